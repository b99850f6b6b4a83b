/*
 * A modal update dialog with a message and two buttons whose clicks go to a listener the caller
 * sets. onCreate runs when the dialog is first shown: it looks up the views, wires both buttons to
 * one shared click handler, blocks back-key and outside-touch cancelling, and sizes the window.
 * setCancelButtonGone and setUpdateText use views found in onCreate, so they must be called after
 * it.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

public class CustomUpdateDialog extends Dialog {
    private Button mCancelButton, mOkButton;
    private TextView mMessageTextview;
    private OnCustomDialogClickListener mOnCustomDialogClickListener;
	public CustomUpdateDialog(Context context) {
		super(context,R.style.BLDialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.custom_update_dialog_layout);
	    mCancelButton = (Button) findViewById(R.id.negativeButton);
	    mOkButton = (Button) findViewById(R.id.positiveButton);
	    mMessageTextview = (TextView) findViewById(R.id.message);
	    mCancelButton.setOnClickListener(mOnClickListener);
	    mOkButton.setOnClickListener(mOnClickListener);
	    // Because the dialog cannot be cancelled, the two buttons are the only way the caller
	    // learns the user's choice.
	    setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        // Width is 80% of the display width, truncated: a 1080-pixel display gives 864.
        lp.width = (int) (d.getWidth() * 0.8);
        getWindow().setAttributes(lp);
	}
	public void setCancelButtonGone() {
	    mCancelButton.setVisibility(View.GONE);
	}
	public void setUpdateText(String message) {
	    // The message is parsed as HTML, so any markup in it is rendered rather than shown
	    // literally.
	    mMessageTextview.setText(Html.fromHtml(message));
	}
	/**
	 * Routes clicks by view id. With no listener set, clicks do nothing, and nothing here
	 * dismisses the dialog.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.negativeButton:
                    if (mOnCustomDialogClickListener != null) {
                        mOnCustomDialogClickListener.onClickCancelButton(v);
                    }
                    break;
                case R.id.positiveButton:
                    if (mOnCustomDialogClickListener != null) {
                        mOnCustomDialogClickListener.onClickOkButton(v);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    public void setOnCustomDialogClickListener(OnCustomDialogClickListener mClickListener) {
        this.mOnCustomDialogClickListener = mClickListener;
    }

    public static interface OnCustomDialogClickListener {
        public void onClickCancelButton(View v);
        public void onClickOkButton(View v);
    }
}
