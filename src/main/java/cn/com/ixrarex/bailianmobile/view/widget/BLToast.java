/*
 * Shows a short text toast centred horizontally near the bottom of the screen. One static Toast
 * and its text view are reused across calls, so each new message replaces the text and shows the
 * same toast again.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

public class BLToast {
	private static Toast toast;
	private static TextView tv;

	public static void showToast(Context mContext, String text) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.custom_toast_layout, null);


		// Only the first call's context and inflated layout are kept; layouts inflated on later
		// calls are never attached.
		if (toast == null) {
			toast = new Toast(mContext);
			toast.setView(view);
			tv = (TextView) view.findViewById(R.id.custom_toast_text);
			toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
		}


		tv.setText(text);


		toast.show();

	}
}
