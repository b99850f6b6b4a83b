/*
 * An ImageView that ties a boolean select flag to its visibility: selected shows the image, and
 * unselected makes it INVISIBLE, so it keeps its layout space. The flag starts false, but the
 * visibility changes only once setSelectState or changeSelectState is called.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectStateImageView extends ImageView {

   private boolean selectState = false;


   public SelectStateImageView(Context context) {
       super(context);
   }

   public SelectStateImageView(Context context, AttributeSet attrs) {
       super(context, attrs);
   }

   public SelectStateImageView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
   }

   public boolean getSelectState() {
       return selectState;
   }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;

        if (selectState) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

   /**
    * Toggles through setSelectState, so the flag and the visibility stay in step.
    */
   public void changeSelectState() {
       setSelectState(!this.selectState);
   }

}
