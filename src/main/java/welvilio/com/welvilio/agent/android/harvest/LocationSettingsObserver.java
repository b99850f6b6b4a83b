/*
 * Reacts to changes in the location settings by refreshing DeviceState's gpsOpen flag and
 * reattaching the network location updates. It reads and writes DeviceState's fields directly, on
 * the thread of the handler it was given.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;

/**
 * Watches the location settings DeviceState registered it for: keeps gpsOpen current, and starts
 * the network location updates again once that provider is switched back on (LocationUpdateListener
 * detaches itself when it is switched off).
 */
final class LocationSettingsObserver extends ContentObserver {

    private DeviceState deviceState;

    LocationSettingsObserver(DeviceState deviceState, Handler handler) {
        super(handler);
        this.deviceState = deviceState;
    }

    @Override
    public void onChange(boolean selfChange) {
        LocationManager lm = deviceState.locationManager;
        // Without a LocationManager there is no flag to refresh and no update to restart.
        if (lm == null) {
            return;
        }
        deviceState.gpsOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Updates restart only while DeviceState holds no listener, so a change that leaves a
        // listener attached adds nothing.
        if (deviceState.locationListener == null) {
            deviceState.startLocationUpdates();
        }
    }
}
