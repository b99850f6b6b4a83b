package cn.com.ixrarex.bailianmobile.view.widget.bannerview;

/**
 * 为viewFlow提供autoFlow的提示指示器组件的接口。<br>
 * 包含选择事件的listener接口继承自ViewSwitchListener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * 为此flow指定相应的viewFlow。
     * @param viewFlow 相应的viewFlow。
     */
    public void setViewFlow(ViewFlow viewFlow);

    /**
     * 滚动时调用此函数。
     * @param h 当前水平滚动位置。
     * @param v 当前垂直滚动位置。
     * @param oldh 之前的水平滚动位置。
     * @param oldv 之前的垂直滚动位置。
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
}
