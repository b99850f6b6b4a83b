/*
 * Reacts to system Bluetooth adapter state changes while the "isstartservice" preference is on.
 * Turning on starts beacon scanning through BeaconScanProccessManager, and turning off stops it.
 * Reaching off either turns Bluetooth back on, hints the user, or schedules a restart broadcast by
 * alarm. Whether the off case acts depends on the manager's auto-close flag and the static
 * PROCCESS_TYPE, and lastHintTime throttles repeated hints.
 */
package com.galronor.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;

/**
 * 	蓝牙开关状态监听
 */
public class BluetoothStateBroadcast extends BroadcastReceiver {

	/**
	 * Only PROCCESS_NOT is tested, so any other PROCCESS_TYPE value enables the off-state
	 * handling.
	 */
	public static final int PROCCESS_HINT = 1;
	public static final int PROCCESS_RESTART = 2;
	public static final int PROCCESS_NOT = 3;
	/**
	 * In milliseconds (30000): the delay of the restart alarm and the minimum gap between hints.
	 */
	public static int RESTART_INTERAL = 30 * 1000;
	public static int PROCCESS_TYPE = PROCCESS_NOT;


	/**
	 * 0 means no hint has been shown yet, so the first hint is never throttled.
	 */
	private static long lastHintTime = 0;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// The preference counts as true when unset. With it false, every state change is ignored.
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)&&PreferenceUtil.getBooleanValue("isstartservice", true, context)) {
			final int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);

			// This switch only builds log text: on and turning on versus every other value,
			// including -1.
			StringBuffer buffer = new StringBuffer();
			switch (state) {
			case BluetoothAdapter.STATE_ON:
			case BluetoothAdapter.STATE_TURNING_ON:
				buffer.append("正在打开或已打开蓝牙");
				break;
			default:
				buffer.append("正在关闭或关闭蓝牙");
				break;
		}
			LogUtil.v("BluetoothStateBroadcast", "蓝牙发生变更,变更状态为:" + state + buffer.toString());


			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				//蓝牙关闭
				//如果为自动关闭关闭,恢复状态
				if(BeaconScanProccessManager.getInstance().isAutoCloseBlueTooth()){
					if(BeaconScanProccessManager.getInstance().startBlueTooth(true)){
						BeaconScanProccessManager.getInstance().setAutoCloseBlueTooth(false);
					}else{
						AlarmManager alaramManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						Intent intentBC=new Intent("com.galronor.beacon.BLUETOOTH_RESTART");
						// Request code 0 and the same action give an equal PendingIntent, so
						// AlarmManager replaces any pending restart alarm instead of adding
						// another.
						PendingIntent operation = PendingIntent.getBroadcast(context, 0, intentBC, PendingIntent.FLAG_IMMUTABLE);
						alaramManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+RESTART_INTERAL, operation);
					}
					break;
				}else if (PROCCESS_TYPE != PROCCESS_NOT){
					//屏幕点亮且不在飞行模式时提示用户
					if (StartBeaconBroadcast.isScreenOn 
							&& !StartBeaconBroadcast.isAirplane) {
						// Example: after a hint at t, another off event at t+20000 is skipped, but
						// one at t+31000 hints again.
						if(lastHintTime != 0 && (System.currentTimeMillis()-lastHintTime)<=RESTART_INTERAL)
							break;
						lastHintTime = System.currentTimeMillis();
						BeaconScanProccessManager.getInstance().hintBluetoothClose();
					}else {
						//定时在后台重启蓝牙
						if(RESTART_INTERAL >0){
							AlarmManager alaramManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
							Intent intentBC=new Intent("com.galronor.beacon.BLUETOOTH_RESTART");
							PendingIntent operation = PendingIntent.getBroadcast(context, 0, intentBC, PendingIntent.FLAG_IMMUTABLE);
							alaramManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+RESTART_INTERAL, operation);
							break;
						}else{
							BeaconScanProccessManager.getInstance().startBlueTooth(false);
						}
					}
				}
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				//正在打开
				if(LogUtil.dialog!=null){
					LogUtil.dialog.cancel();
					LogUtil.dialog=null;
				}
				break;
			case BluetoothAdapter.STATE_ON:
				BeaconScanProccessManager.getInstance().startBeaconScan(context);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				//正在关闭
				BeaconScanProccessManager.getInstance().stopBeaconScan();
				break;
			default:
				break;
			}
		}
	}

}
