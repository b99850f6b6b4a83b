package cn.com.ixrarex.bailianmobile;

import android.content.Intent;
import android.os.Bundle;

import com.galronor.beacon.activity.AlertDialogActivity;
import com.galronor.beacon.util.Constants;

/**
 * 蓝牙未开启时的提示框 (Helper 插件的 bluetoothSwitch): 信标工具的提示框, 以蓝牙界面 (alert_level 2) 打开,
 * 选择打开即开启蓝牙.
 */
public class DialogActivity extends AlertDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(Constants.IntentParam.INTENT_ALERT_LEVEL, Constants.ALERT_LEVEL_RESTART);
		if (!intent.hasExtra(Constants.IntentParam.INTENT_ALERT_TITLE)) {
			intent.putExtra(Constants.IntentParam.INTENT_ALERT_TITLE, getString(R.string.dialog_bluetooth_title));
		}
		if (!intent.hasExtra(Constants.IntentParam.INTENT_ALERT_MESSAGE)) {
			intent.putExtra(Constants.IntentParam.INTENT_ALERT_MESSAGE, getString(R.string.hint_bluetooth_restart));
		}
		super.onCreate(savedInstanceState);
	}
}
