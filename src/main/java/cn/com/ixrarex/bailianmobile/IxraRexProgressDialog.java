package cn.com.ixrarex.bailianmobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 数据加载中的进度对话框. 最近创建的一个可由 DialogDismiss() 关闭.
 */
public class IxraRexProgressDialog extends Dialog {

	private static IxraRexProgressDialog current;

	private TextView message;

	public IxraRexProgressDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(40, 30, 40, 30);
		root.setBackgroundColor(0xCC000000);
		root.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setTextColor(Color.WHITE);
		message.setText("加载中...");
		root.addView(message);
		setContentView(root);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static IxraRexProgressDialog createDialog(Context context) {
		current = new IxraRexProgressDialog(context);
		current.setCanceledOnTouchOutside(false);
		return current;
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	/** 关闭最近创建的进度对话框 */
	public static void DialogDismiss() {
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		current = null;
	}
}
