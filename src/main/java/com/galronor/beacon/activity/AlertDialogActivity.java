/*
 * Shows a dialog-styled screen whose title, message and buttons come from the launching Intent,
 * and returns the pressed button to the caller through setResult. onCreate reads the title, level
 * and message extras. It hides the first button for the hint level and relabels both buttons for
 * the restart level. onClick then returns status 1 or 2 in a result Intent. For the restart level,
 * the second button instead restarts Bluetooth through the shared scan manager and finishes
 * without a result.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.util.Constants;

/**
 * 开Activity的方式实现 Android通用Alert样式对话框
 */
public class AlertDialogActivity extends Activity  implements View.OnClickListener{
    private Button firstButton;

    private Button secondButton;

    private TextView messageView;

    private TextView titleView;

    /**
     * Read from the Intent in onCreate before the click listeners are attached, so onClick always
     * sees the launched level; stays 0 when the extra is absent.
     */
    public int level = 0;//表示当前界面接收的类型 默认为单个按钮

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Returns status 1 with RESULT_OK; setResult must run before finish for the caller to
        // receive it.
        case R.id.first_button://确定，关闭界面设置 “-1”
            Intent intent = new Intent();
            intent.putExtra(Constants.IntentParam.INTENT_ALERT_STATUS, 1);
            setResult(RESULT_OK, intent);
            this.finish();
            break;
        case R.id.second_button://取消，关闭界面设置“-1”
            // For the restart level, startBlueTooth(true) replaces the result, so the caller gets
            // the Activity default RESULT_CANCELED with no status extra.
            if(level == Constants.ALERT_LEVEL_RESTART){
                BeaconScanProccessManager.getInstance().startBlueTooth(true);
                this.finish();
            }else{
                // Any other level returns status 2, which lets the caller tell this button from
                // the first one's status 1.
                intent = new Intent();
                intent.putExtra(Constants.IntentParam.INTENT_ALERT_STATUS, 2);
                setResult(RESULT_OK, intent);
                this.finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boomsale);

        firstButton = (Button) findViewById(R.id.first_button);
        secondButton = (Button) findViewById(R.id.second_button);
        messageView = (TextView) findViewById(R.id.message_textview);
        titleView = (TextView) findViewById(R.id.alert_title_tx);

        //标题
        String title = getIntent().getStringExtra(Constants.IntentParam.INTENT_ALERT_TITLE);
        // Blank or whitespace-only titles are skipped, so the layout's own title text stays.
        if(title != null && !title.trim().equals(""))
        titleView.setText(title);

        //实现两个按钮的AlertDialog  0-表示单个按钮，1-表示两个按钮
        level = getIntent().getIntExtra(Constants.IntentParam.INTENT_ALERT_LEVEL, 0);
        // The hint level shows only the second button; every other level, including the default 0,
        // shows both.
        if(level == Constants.ALERT_LEVEL_HINT){
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.VISIBLE);
        }else{
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
        }
        if(level == Constants.ALERT_LEVEL_RESTART){//蓝牙的界面
            firstButton.setText(this.getString(R.dimen.tabbar_height));
            secondButton.setText(this.getString(R.dimen.tabbar_btn_height));
        }
        //弹出框消息,可能为空
        String message = getIntent().getStringExtra(Constants.IntentParam.INTENT_ALERT_MESSAGE);
        // A missing message extra is turned into an empty string before it is shown.
        message = message == null ? "":message;
        messageView.setText(message);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }
}
