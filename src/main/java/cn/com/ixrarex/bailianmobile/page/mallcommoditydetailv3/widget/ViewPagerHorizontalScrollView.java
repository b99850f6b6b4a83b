/*
 * A horizontally scrolling pager. After the first changed layout, it builds a horizontal
 * LinearLayout with one FrameLayout slot per adapter page, each the size of this view. Only the
 * slots within cacheNums of lastIndex are filled with adapter views. A down event records the time
 * and raw x. On up or cancel, StopScrollView picks a page, either as a quick swipe or by snapping
 * to the nearer page edge, and smooth-scrolls there. When a listener is set, setCurrentPage then
 * notifies it, moves lastIndex and refills the window; setCurrentView offers the same jump to
 * callers after init.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 自定义 水平viewpager
 */
public class ViewPagerHorizontalScrollView extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; its children are the page slots, at the same indices as the
     * adapter positions.
     */
    LinearLayout linearLayout;
    /**
     * Makes initView run on one layout pass only. initView's own addView triggers further layouts,
     * and this flag keeps them from rebuilding the pages.
     */
    boolean isOnce = true;
    /**
     * Page width in pixels, read once in initView. Every scroll target is a multiple of it, so
     * page i starts at x = i * mWitdh.
     */
    int mWitdh;
    /**
     * Number of pages on each side of lastIndex that keep their content. With 1, at most three
     * slots hold views at once.
     */
    int cacheNums = 1;
    /**
     * Set only after initView, so setCurrentView does nothing while mWitdh is still unset.
     */
    boolean isInit = false;
    Context context;
    PagerScrollAdapter pagerScrollAdapter;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Given to every adapter view so that it fills its page slot.
     */
    FrameLayout.LayoutParams layoutParams2;
    /**
     * Index of the current page, starting at 0. It is moved only by setCurrentPage.
     */
    int lastIndex;
    onPageChangeListener mListener;

    /**
     * Down position and time, used by StopScrollView to tell a quick swipe from a slow drag.
     */
    int xDown;
    long startTime;
    long endTime;


    public ViewPagerHorizontalScrollView(Context context, PagerScrollAdapter pagerScrollAdapter) {
        super(context);
        this.context = context;
        this.pagerScrollAdapter = pagerScrollAdapter;
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 首次布局变化时初始化view（只执行一次）
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The width is known only once layout has happened, so init waits for a changed layout
        // rather than running in the constructor.
        if (changed && isOnce) {
            isOnce = false;
            initView();
            isInit = true;
        }
    }

    /**
     * 初始化view
     */
    public void initView() {
        //获取控件的宽度
        mWitdh = getWidth();
        //动态创建 linearLayout添加到horizaontalScrollView上
        linearLayout = new LinearLayout(context);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
        // A HorizontalScrollView may hold only one direct child, so anything already there is
        // removed first.
        removeAllViews();
        addView(linearLayout);
        //校验child 个数为零的时候全部移除  给予线性布局添加子viwegroup
        if (pagerScrollAdapter.getCount() <= 0) {
            linearLayout.removeAllViews();
        } else {
            linearLayout.removeAllViews();
            for (int i = 0; i < pagerScrollAdapter.getCount(); i++) {
                // Each slot gets this view's exact width and height, so the pages tile end to end
                // with no gap.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWitdh, getHeight());
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(layoutParams);
                linearLayout.addView(frameLayout);
            }
            // Fills the slots around lastIndex, which is 0 on the first pass.
            RecylerAddView();
        }
    }


    /**
     * 添加view到view pager
     */
    void RecylerAddView() {
        // 缓存范围的起始位置
        int preNum = lastIndex - cacheNums;
        // 移除缓存范围之前页面上的view
        if (preNum > 0) {
            // Worked example: with lastIndex 3, cacheNums 1 and 6 pages, preNum is 2, so slots 0
            // and 1 are emptied here.
            for (int i = 0; i < preNum; i++) {
                int childNum = ((FrameLayout) linearLayout.getChildAt(i)).getChildCount();
                if (childNum > 0)
                    ((FrameLayout) linearLayout.getChildAt(i)).removeAllViews();
            }
        }
        // 缓存范围的结束位置，移除其后页面上的view
        int nextNum = lastIndex + cacheNums;
        // Continuing the example, nextNum is 4, so slot 5 is emptied; nothing is emptied when the
        // window already reaches the last page.
        if (nextNum < pagerScrollAdapter.getCount() - 1) {
            for (int i = (nextNum + 1); i <= pagerScrollAdapter.getCount() - 1; i++) {
                int childNum = ((FrameLayout) linearLayout.getChildAt(i)).getChildCount();
                if (childNum > 0)
                    ((FrameLayout) linearLayout.getChildAt(i)).removeAllViews();
            }
        }

        // The window can run below 0 or past the last page, for example -1 to 1 when lastIndex is
        // 0; the range check below skips those indices.
        for (int i = preNum; i <= nextNum; i++) {
            if (i >= 0 && (i <= pagerScrollAdapter.getCount() - 1)) {
                int childNum = ((FrameLayout) linearLayout.getChildAt(i)).getChildCount();
                // The adapter is asked only for empty slots, so pages that stay inside the window
                // keep their existing view.
                if (childNum == 0) {
                    View view = pagerScrollAdapter.getView(i);
                    view.setLayoutParams(layoutParams2);
                    ((FrameLayout) linearLayout.getChildAt(i)).addView(view);
                }
            }
        }
    }

    /**
     * 判断滑动状态和move开始
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean downPage = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis();
            xDown = (int) ev.getRawX();
        }
        // super never receives up or cancel, so StopScrollView's snapping takes the place of the
        // scroll view's own release handling, and true is returned.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
            StopScrollView(ev);
        else
            downPage = super.onTouchEvent(ev);
        return downPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is also recorded here, because when a child consumes it, onTouchEvent may never
        // see the down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis();
            xDown = (int) ev.getRawX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 滚动到指定页面
     *
     * @param position 页面位置
     */
    public void setCurrentView(int position) {
        if (isInit) {
            smoothScrollTo(mWitdh * position, 0);
            if (mListener != null)
                if (lastIndex != position)
                    setCurrentPage(position);
        }
    }

    /**
     * 动态 移动加载view   判断左右切换
     */
    void StopScrollView(MotionEvent ev) {
        // With no pages nothing happens, which also avoids dividing by an unset width.
        if (pagerScrollAdapter.getCount() > 0) {
            endTime = System.currentTimeMillis();
            int xUp = (int) ev.getRawX();
            int distance = Math.abs(xUp - xDown);
            // A negative value means the finger moved left, that is, toward the next page.
            int moveNums = xUp - xDown;
            int moveX = getScrollX();
            // Worked example: with mWitdh 1000 and scrollX 2600, nums is 2 and leftorright is 600.
            int leftorright = moveX % mWitdh;
            int nums = moveX / mWitdh;//当前滚动位置所在的page
            // On the last page, a leftward drag of more than 20 px also reports goRight. The snap
            // below still runs.
            if (lastIndex == (pagerScrollAdapter.getCount() - 1) && moveNums < -20) {
                if (mListener != null) {
                    mListener.goRight();
                }
            }
            //通过时间差判断（是否为滑动）
            if (endTime - startTime < 470L && distance > 50) {
                if (moveNums < 0) {
                    // The target is capped at the last page, so a leftward swipe there stays put.
                    int target = Math.min(nums + 1, pagerScrollAdapter.getCount() - 1);
                    smoothScrollTo(target * mWitdh, 0);
                    if (mListener != null)
                        if (lastIndex != target) {
                            setCurrentPage(target);
                        }
                } else {
                    // A rightward swipe goes to nums, the page whose left edge is at or left of
                    // the current scroll position.
                    smoothScrollTo(mWitdh * nums, 0);
                    if (mListener != null)
                        if (lastIndex != nums)
                            setCurrentPage(nums);
                }
            } else {
                // In the example, 600 is not below 500, so a slow release goes to page 3.
                if (leftorright < mWitdh / 2) {
                    smoothScrollTo(mWitdh * nums, 0);
                    if (mListener != null)
                        if (lastIndex != nums)
                            setCurrentPage(nums);
                } else {
                    smoothScrollTo((nums + 1) * mWitdh, 0);
                    if (mListener != null)
                        if (lastIndex != (nums + 1)) {
                            setCurrentPage(nums + 1);
                        }
                }
            }
        }
    }

    /**
     * 具体跳转的page
     *
     * @param index 跳转到第几个Page
     */
    void setCurrentPage(int index) {
        // The order matters: the listener hears the new index first, then lastIndex moves, then
        // the cache window is rebuilt around it. Callers check that mListener is non-null.
        mListener.currentPgae(index);
        lastIndex = index;
        RecylerAddView();
    }


    /**
     * 设置切换监听
     *
     * @param mChangeListener 监听方法
     */
    public void setPageListener(onPageChangeListener mChangeListener) {
        // Page changes from touch and setCurrentView are applied only while a listener is set.
        mListener = mChangeListener;

    }

    /**
     * 切换监听
     */
    public interface onPageChangeListener {
        /**
         * @param position 当前页面位置
         */
        void currentPgae(int position);

        /**
         * Called when the user drags left past the last page.
         */
        void goRight();
    }


    /**
     * 设置viewPager 的简易Adapter
     */
    public interface PagerScrollAdapter {

        /**
         * Called on every layout rebuild and every snap, so it should be cheap and stable.
         */
        int getCount();

        /**
         * Called each time a slot inside the window is empty, so the same index can be requested
         * again after its slot was emptied.
         */
        View getView(int index);
    }


}
