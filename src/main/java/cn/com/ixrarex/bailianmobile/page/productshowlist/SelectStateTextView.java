/*
 * TextView with one selectState flag shared by several setters that have different visual effects.
 * setSelectState and setImageCheckState both swap the background drawable and switch the text
 * color between #E6133C and #666666. setSelectStateText changes only the color, and
 * setTextViewState stores the flag with no visual change. Each change method flips the shared flag
 * and reapplies it through its setter.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

public class SelectStateTextView extends TextView {

    private boolean selectState = false;
    /**
     * Both strings are parsed by Color.parseColor on every styling call, so they must stay in
     * #RRGGBB form.
     */
    String red = "#E6133C";
    String black = "#666666";

    public SelectStateTextView(Context context) {
        super(context);
    }

    public SelectStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public boolean getSelectState(){
        return selectState;
    }

    // 该方法目前是保存点击后的状态
    public void setTextViewState(boolean selectState){
        // Only the flag changes, so the view keeps whatever appearance the last styling setter
        // left.
        this.selectState = selectState;
    }

    public void changeTextState(){
        setTextViewState(!selectState);
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
        if (selectState) {
            this.setBackgroundResource(R.drawable.shap_pro_title);
            setTextColor(Color.parseColor(red));
        } else {
            this.setBackgroundResource(R.drawable.edittextrct);
            setTextColor(Color.parseColor(black));
        }
    }

    /**
     * Has the same effect as setSelectState.
     */
    public void setImageCheckState(boolean imageCheckState){
        this.selectState = imageCheckState;
        if (imageCheckState){
            this.setBackgroundResource(R.drawable.shap_pro_title);
            setTextColor(Color.parseColor(red));
        } else {
            this.setBackgroundResource(R.drawable.edittextrct);
            setTextColor(Color.parseColor(black));
        }
    }

    public void changeImageCheckState(){
        // Because all setters share the flag, this toggle starts from whatever any setter left;
        // after setTextViewState(true), this call applies unselected styling.
        setImageCheckState(!selectState);
    }

    public void setSelectStateText(boolean selectState){
        this.selectState = selectState;
        if (selectState){
            setTextColor(Color.parseColor(red));
        } else {
            setTextColor(Color.parseColor(black));
        }
    }

    public void changeSelectState(){
        setSelectState(!selectState);
    }
    
    public void changeSelectStateText(){
        // The background is left untouched, so after setSelectState(true) followed by this call,
        // the text is #666666 on the shap_pro_title background.
        setSelectStateText(!selectState);
    }
}
