/*
 * Turns each battery broadcast into a whole percent and stores it on the shared DeviceState.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps DeviceState's battery figure (percent) current from the sticky ACTION_BATTERY_CHANGED
 * broadcast. A broadcast without level or scale leaves it unchanged.
 */
final class BatteryChangeReceiver extends BroadcastReceiver {

    private DeviceState deviceState;

    BatteryChangeReceiver(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1 and a zero scale would divide by zero, so both cases are
        // skipped.
        if (level >= 0 && scale > 0) {
            // Integer division rounds down: level 37 of scale 50 gives 74, and level 1 of scale 3
            // gives 33.
            deviceState.systemAvailableBattery = level * 100 / scale;
        }
    }
}
