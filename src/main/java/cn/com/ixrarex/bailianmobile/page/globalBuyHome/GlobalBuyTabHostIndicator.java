/*
 * A tab indicator that inflates its layout into a full-width row 30 dp tall (converted to pixels
 * by Displays.dp2px) and shows its title in the view carrying the platform title id.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.Displays;

public class GlobalBuyTabHostIndicator extends RelativeLayout {
    private TextView mTitle;
    public GlobalBuyTabHostIndicator(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        View v = View.inflate(getContext(), R.layout.globalbuy_actgoods_tabhost_indicator, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Displays.dp2px(getContext(), 30.0F)
        );
        addView(v, lp);
        mTitle = (TextView)findViewById(android.R.id.title);
    }

    /**
     * Returns this, so creating the indicator and setting its title can chain in one expression.
     */
    public GlobalBuyTabHostIndicator setTitle(String title) {
        mTitle.setText(title);
        return this;
    }
}
