/*
 * Screen that, on creation, binds the member saved by the plugin to the beacon SDK, asks for the
 * current check-in area, and then waits for beacon events. A push event shows a short toast. A
 * show event ends the activity with result code REQUEST_CODE and the show URL in the "value"
 * extra, which IbeacomPluginEntrance.onActivityResult passes on to JavaScript when it receives
 * that result.
 */
package cn.com.ixrarex.weiken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.Push;
import com.galronor.beacon.sdk.AppUser;
import com.galronor.beacon.sdk.BeaconCallBack;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.sdk.ResponseCallback;

import org.apache.cordova.utils.ActivityUtils;

public class IbeancomActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(IbeancomActivity.this, (String)msg.obj, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		
		// The member that the H5 pages saved (saveUserId, setUser), so the SDK keeps that binding.
		String userId = ActivityUtils.getUserId(this, "UserId");
		// An empty stored id passes a null user to bindAppAccount; any other id must parse as a
		// long.
		AppUser user = userId.isEmpty() ? null : BeaconManager.getInstance().initAppUser(Long.parseLong(userId), "13800000000", 1, 0,"","黄金会员","描述",0,0);
		BeaconManager.getInstance().bindAppAccount(IbeancomActivity.this, user,
			new ResponseCallback() {
				@Override
				public void responseCallback(int state) {
				}
			});
		
		//获取当前所在区域
		BeaconManager.getInstance().getCurrentCheckInArea();
		
		BeaconManager.getInstance().setBeaconCallBack(new BeaconCallBack() {
		
		@Override
		public void beaconPushCallBack(Push push) {
				Toast.makeText(IbeancomActivity.this, "欢迎光临," + push.getTitle() , Toast.LENGTH_SHORT).show();
			}
		
			@Override
			public void beaconShowCallBack(BeaconShow beaconShow) {
				// The result code reuses REQUEST_CODE (200), the value that
				// IbeacomPluginEntrance.onActivityResult checks for before it replies.
				Intent it = new Intent();
		         // 把扫描到的内容设置到intent里，并带给调用方
		         it.putExtra("value", beaconShow.getShowUrl());
		         // 设置result为REQUEST_CODE，调用方的onActivityResult()会被调用
		         setResult(IbeacomPluginEntrance.REQUEST_CODE, it);
		         // 关闭当前页面
		         finish();
			}
		});
	}
}
