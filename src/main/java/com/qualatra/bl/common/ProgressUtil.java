/*
 * Shows one loading dialog for the whole app, held in static fields. show always dismisses the
 * previous dialog first, setMessage changes its text, and hide dismisses it and clears both
 * fields. The methods synchronize on the class, so dialog and message always change together.
 */
package com.qualatra.bl.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.qualatra.bl.R;

/**
 * 全模块共用的一个加载对话框 (布局 nav_indoor_progress). 再次 show 会先关掉前一个; hide 在未显示时也可调用.
 */
public class ProgressUtil {

	private static Dialog dialog;
	private static TextView message;

	public static void show(Context context, String msg) {
		show(context, msg, true);
	}

	public static synchronized void show(Context context, String msg, boolean cancelable) {
		hide();
		// A finishing Activity can't show a window. Since hide has already run, nothing is left
		// showing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			dialog = new Dialog(context, R.style.IndoorMapCustomProgressDialog);
			dialog.setContentView(R.layout.nav_indoor_progress);
			message = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
			message.setText(msg == null ? "" : msg);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// If building or showing the dialog fails, the fields are cleared so that setMessage
			// and hide act as if there is no dialog.
			dialog = null;
			message = null;
		}
	}

	public static synchronized void setMessage(String msg) {
		if (message != null) {
			message.setText(msg);
		}
	}

	public static synchronized void hide() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The fields are cleared even when dismiss throws, so a dead dialog is never reused.
		dialog = null;
		message = null;
	}
}
