/*
 * ImageView holding two independent flags. selectState switches visibility between VISIBLE and
 * INVISIBLE, which keeps the layout space. selectState0 drives a 100 ms rotation about the centre
 * between 0 and 180 degrees. Each change method flips its flag and reapplies it.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class SelectStateImageView extends ImageView{

    private boolean selectState = false;
	/**
	 * Tracks only the arrow rotation, separate from selectState, so visibility and rotation can
	 * differ.
	 */
	private boolean selectState0 = false;

    public SelectStateImageView(Context context) {
        super(context);
    }

    public SelectStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getSelectState(){
        return selectState;
    }

    public void setSelectState(boolean selectState){
        this.selectState = selectState;
        if (selectState){
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置箭头状态：true--旋转到180度，false--旋转回0度
     */
    public void setImagViewAnimationData(boolean selectState){
    	this.selectState0 = selectState;
    	if (selectState) {
    		setRotateAnimationData(0, 180);
		}else {
			setRotateAnimationData(180, 0);
		}
    }

    /**
     * 切换箭头状态
     */
    public void changeAnimation(){
        // Example: starting from false, the first call rotates 0 to 180 and the next rotates 180
        // back to 0.
        setImagViewAnimationData(!selectState0);
    }
    
    public void changeSelectState(){
        setSelectState(!selectState);
    }
    
    private void setRotateAnimationData(int fromDegeees, int toDegrees) {
    	// A pivot at 0.5 of the view's own width and height rotates it about its centre.
    	RotateAnimation ra = new RotateAnimation(fromDegeees,toDegrees,
    			Animation.RELATIVE_TO_SELF, 0.5f,
    			Animation.RELATIVE_TO_SELF, 0.5f);
    	ra.setDuration(100);//设置动画持续时间
    	ra.setStartTime(1);//设置动画开始时间（0为立即开始）
    	ra.setFillAfter(true);//设置保持动画最后的状态
    	startAnimation(ra);//开始动画
	}

}
