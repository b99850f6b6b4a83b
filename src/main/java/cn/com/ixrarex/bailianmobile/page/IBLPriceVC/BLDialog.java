/*
 * A dialog built with a fixed theme whose content is inflated from a layout resource ID passed by
 * the caller. On creation it becomes cancelable by back or by an outside touch, and it sets its
 * window attributes to right gravity, nine tenths of the screen width and full height.
 */
package cn.com.ixrarex.bailianmobile.page.IBLPriceVC;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import cn.com.ixrarex.bailianmobile.R;

public class BLDialog extends Dialog {

    private Context context = null;
    private int ID;

    public BLDialog(Context context, int ID) {
        super(context, R.style.selct_ridght_style);
        this.context = context;
        this.ID = ID;
        setContentView(ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        lp.gravity = Gravity.RIGHT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px wide display gives 1080 *
        // 9 / 10 = 972.
        lp.width = width * 9 / 10;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

}
