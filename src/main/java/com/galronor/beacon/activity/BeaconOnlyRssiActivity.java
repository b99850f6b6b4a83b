/*
 * Shows a live log of scanned beacons while switching the shared beacon services into an RSSI-only
 * mode. onCreate sets the static flags MonitoringCheckPointService.onlyBeaconRssi and
 * InitGalronorBeacon.isSensor, resets the not-move counter, starts one scan and registers itself
 * as the scan manager's NotifyBeacon listener. Each notified beacon is then appended to logView by
 * LogAppendRunnable. The options menu toggles the same flags, and onDestroy restores them and
 * unregisters the listener, so these process-wide values stay changed only while this screen
 * lives.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.BeaconScanProccessManager.NotifyBeacon;
import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.MonitoringCheckPointService;
import com.galronor.beacon.model.Beacon;

/**
 * 只显示最新的Rssi值区域
 *
 */
public class BeaconOnlyRssiActivity extends Activity implements NotifyBeacon{

    /**
     * Package-visible so LogAppendRunnable and ScrollToBottomRunnable can reach the views.
     */
    ScrollView scrollView;
    TextView logView;

    /**
     * Built while the activity is constructed on the main thread, so the delayed scroll it posts
     * runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * runOnUiThread runs the append at once when already on the UI thread and posts it otherwise,
     * so logView is only touched on the UI thread whatever thread the scan manager calls from.
     */
    @Override
    public void notifyScanBeaconResult(Beacon beacon) {
        //更新日志
        this.runOnUiThread(new LogAppendRunnable(this,beacon));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globalbuy_home);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        logView = (TextView)findViewById(R.id.log_view);

        // These static flags are shared with the scanning services, which is why both onDestroy
        // and the menu toggle must set them back.
        MonitoringCheckPointService.onlyBeaconRssi = true;
        InitGalronorBeacon.isSensor = false;
        InitGalronorBeacon.getInstance().setNotMoveNumber(0);
        BeaconScanProccessManager.getInstance().onlyStartOneScan(true);
        //加上监听实时监听beacon
        BeaconScanProccessManager.getInstance().setNotifyBeacon(this);
        //滚动条
        mHandler.postDelayed(new ScrollToBottomRunnable(this),500);



    }

    @Override public boolean onCreateOptionsMenu(Menu menu){
        // Adds one item with id 0, which onOptionsItemSelected matches; the item's title doubles
        // as its on/off state.
        menu.addSubMenu(0, 0, 0, this.getString(R.dimen.beacon_only_rssi_off));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the shared flags and clears the listener, so no further scan results are
        // delivered to the destroyed activity.
        MonitoringCheckPointService.onlyBeaconRssi = false;
        InitGalronorBeacon.isSensor = true;
        BeaconScanProccessManager.getInstance().setNotifyBeacon(null);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId()==0){
            // The current title decides the direction: with the off title showing, the mode is
            // switched off and the title changes; otherwise the same steps as onCreate turn it
            // back on and the off title returns.
            if(item.getTitle().equals(this.getString(R.dimen.beacon_only_rssi_off))){
                MonitoringCheckPointService.onlyBeaconRssi = false;
                InitGalronorBeacon.isSensor = true;
                item.setTitle(this.getString(R.dimen.appraisal_dimen_mar2));
            }else{
                MonitoringCheckPointService.onlyBeaconRssi = true;
                InitGalronorBeacon.isSensor = false;
                InitGalronorBeacon.getInstance().setNotMoveNumber(0);
                BeaconScanProccessManager.getInstance().onlyStartOneScan(true);
                item.setTitle(this.getString(R.dimen.beacon_only_rssi_off));
            }
        }
        return super.onOptionsItemSelected(item);
    }



}
