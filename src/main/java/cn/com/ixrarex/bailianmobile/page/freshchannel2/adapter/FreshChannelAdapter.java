/*
 * Builds the rows of a list page from a map of resources keyed by id. getItemViewType maps each
 * resource id to one of nine row kinds. getView inflates the matching layout once, keeps its views
 * in a holder stored as the tag, and then binds the resource's advert list on every call, whether
 * the row is new or recycled. Image rows go through addBitmap, whose listener resizes the
 * ImageView to a fraction of the screen width at the bitmap's aspect ratio; slider rows go through
 * initAdapter; list rows nest a ListView with its own adapter. Clicks either open the
 * freshchannel2 page or turn an advert item into a jump request.
 */
package cn.com.ixrarex.bailianmobile.page.freshchannel2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.CircleFlowIndicator;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for the fresh channel page. Each entry of mResource becomes one of nine row layouts,
 * chosen by its resource id. Entries are taken in key order by index, so a slot missing from the
 * reply is skipped instead of breaking the rows after it.
 */
public class FreshChannelAdapter extends BaseAdapter {
    /**
     * Held as passed in, not copied, so changes the caller makes show up on the next layout; every
     * lookup here is by index through valueAt, never by key.
     */
    private LongSparseArray<BLResource> mResource;
    /**
     * Weak, so the adapter alone does not keep the Context reachable; get() is read each time a
     * nested adapter is built or the more link is clicked.
     */
    private WeakReference<Context> context;

    /**
     * Row kinds returned by getItemViewType; they must stay within 0..8 because getViewTypeCount
     * returns 9 and ListView expects every type below that count.
     */
    public static final int VALUE_SLIDER_VIEW = 0;
    public static final int VALUE_TITLE_IMAGE = 1;
    public static final int VALUE_IMAGE_TIP = 2;
    public static final int VALUE_TITLE_TEXT_MORE = 3;
    public static final int VALUE_LISTVIEW = 4;
    public static final int VALUE_TITLE_TEXT_MORE2 = 5;
    public static final int VALUE_LISTVIEW2 = 6;
    public static final int VALUE_TITLE_IMAGE2 = 7;
    public static final int VALUE_LISTVIEW3 = 8;

    private LayoutInflater mInflater;

    /**
     * Screen width in pixels, read once in the constructor; image rows are sized as a fraction of
     * it.
     */
    private int dmwidth;
    /**
     * Same object as context, held weakly as an Activity for the advert jump in addOnClick.
     */
    private WeakReference<Activity> mActivity;

    public FreshChannelAdapter(Context cntext, LongSparseArray<BLResource> dataSet) {
        this.context = new WeakReference<Context>(cntext);
        this.mResource = dataSet;
        this.dmwidth = cntext.getResources().getDisplayMetrics().widthPixels;
        // The cast makes an Activity context a precondition; any other Context throws
        // ClassCastException here.
        mActivity = new WeakReference<Activity>((Activity) cntext);
        mInflater = (LayoutInflater) cntext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResource.size();
    }

    @Override
    public Object getItem(int position) {
        return mResource.valueAt(position);
    }

    /**
     * Ids are positions, not the resource keys of mResource.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BLResource resoure = mResource.valueAt(position);
        // The type decides which layout to inflate and which holder class the tag is cast back to
        // below.
        int type = getItemViewType(position);

        // First use of this row: inflate the layout for its kind, bind it, and store the holder as
        // the tag so a recycled view can skip findViewById.
        if (convertView == null) { //还没被初始化过
            switch (type) {
                case VALUE_SLIDER_VIEW:
                    ViewHolderSliderView mSliderView = new ViewHolderSliderView();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_viewflow, null);
                    mSliderView.mViewFlow = (ViewFlow) convertView.findViewById(R.id.freshorder_bannerview);
                    mSliderView.mIndicator = (CircleFlowIndicator) convertView.findViewById(R.id.freshorder_indicator);

                    // The slider's adapter is built from the resource's advert list, with the
                    // row's resource id passed along as a string.
                    initAdapter(mSliderView.mViewFlow, mSliderView.mIndicator, resoure.getAdvList(), mResource.valueAt(position).getResourceId() + "");
                    convertView.setTag(mSliderView);
                    break;
                case VALUE_TITLE_IMAGE:
                    ViewHolderTitleImage mTitleImage = new ViewHolderTitleImage();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_titleimage, null);
                    mTitleImage.mImgae = (ImageView) convertView.findViewById(R.id.imageView1);

                    // Image rows read only the first advert, so the advert list must hold at least
                    // one item. Width factor 1 makes the image span the whole screen width.
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleImage.mImgae, 1);
                    convertView.setTag(mTitleImage);
                    break;
                case VALUE_IMAGE_TIP:
                    ViewHolderImageTip mImageTip = new ViewHolderImageTip();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_imagetip, null);
                    mImageTip.mImage = (ImageView) convertView.findViewById(R.id.imageView);
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mImageTip.mImage, 1);
                    // The click target is bound to that same first advert.
                    addOnClick(mImageTip.mImage, resoure.getAdvList().get(0), mResource.valueAt(position).getResourceId() + "");
                    convertView.setTag(mImageTip);
                    break;
                case VALUE_TITLE_TEXT_MORE:
                    ViewHolderTitleTextMore mTitleTextMore = new ViewHolderTitleTextMore();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_titletextmore, null);
                    mTitleTextMore.mImgae = (ImageView) convertView.findViewById(R.id.imageView);
                    mTitleTextMore.mMore = (TextView) convertView.findViewById(R.id.textView);

                    // Factor .5f sizes the title image to half the screen width, for example 540
                    // px on a 1080 px screen.
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleTextMore.mImgae, .5f);
                    // The more link uses the shared listener, which opens freshchannel2 whichever
                    // row it sits on.
                    mTitleTextMore.mMore.setOnClickListener(moreListener);
                    convertView.setTag(mTitleTextMore);
                    break;
                case VALUE_LISTVIEW:
                    ViewHolderListView mListView = new ViewHolderListView();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_listview, null);
                    mListView.mListView = (ListView) convertView.findViewById(R.id.listview1);
                    // The nested ListView gets a new FreshFoodsAdapter over the whole advert list.
                    mListView.mListView.setAdapter(new FreshFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    // Runs after setAdapter so the height is worked out from the new adapter's
                    // rows.
                    BLUtils.setListViewHeightBasedOnChildren(mListView.mListView);
                    convertView.setTag(mListView);
                    break;
                case VALUE_TITLE_TEXT_MORE2:
                    // Same layout and holder as VALUE_TITLE_TEXT_MORE; only the resource id that
                    // selects it differs.
                    ViewHolderTitleTextMore mTitleTextMore2 = new ViewHolderTitleTextMore();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_titletextmore, null);
                    mTitleTextMore2.mImgae = (ImageView) convertView.findViewById(R.id.imageView);
                    mTitleTextMore2.mMore = (TextView) convertView.findViewById(R.id.textView);

                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleTextMore2.mImgae, .5f);
                    mTitleTextMore2.mMore.setOnClickListener(moreListener);
                    convertView.setTag(mTitleTextMore2);
                    break;
                case VALUE_LISTVIEW2:
                    ViewHolderListView mListView2 = new ViewHolderListView();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_listview, null);
                    mListView2.mListView = (ListView) convertView.findViewById(R.id.listview1);
                    mListView2.mListView.setAdapter(new FreshFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    BLUtils.setListViewHeightBasedOnChildren(mListView2.mListView);
                    convertView.setTag(mListView2);
                    break;
                case VALUE_TITLE_IMAGE2:
                    // Same layout as VALUE_TITLE_IMAGE, but the image is drawn at half the screen
                    // width instead of the full width.
                    ViewHolderTitleImage mTitleImage2 = new ViewHolderTitleImage();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_titleimage, null);
                    mTitleImage2.mImgae = (ImageView) convertView.findViewById(R.id.imageView1);

                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleImage2.mImgae, .5f);
                    convertView.setTag(mTitleImage2);
                    break;
                case VALUE_LISTVIEW3:
                    ViewHolderListView mListView3 = new ViewHolderListView();
                    convertView = mInflater.inflate(R.layout.item_freshchannel_lv_listview, null);
                    mListView3.mListView = (ListView) convertView.findViewById(R.id.listview1);
                    // The only row kind that nests FreshHotFoodsAdapter instead of
                    // FreshFoodsAdapter.
                    mListView3.mListView.setAdapter(new FreshHotFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    BLUtils.setListViewHeightBasedOnChildren(mListView3.mListView);
                    convertView.setTag(mListView3);
                    break;
            }
        } else { //被初始化过，走同样类型更新操作
            Log.d("baseAdapter", "Adapter_:" + (convertView == null));
            switch (type) {
                case VALUE_SLIDER_VIEW:
                    ViewHolderSliderView mSliderView = (ViewHolderSliderView) convertView.getTag();
                    initAdapter(mSliderView.mViewFlow, mSliderView.mIndicator, resoure.getAdvList(), mResource.valueAt(position).getResourceId() + "");
                    break;
                case VALUE_TITLE_IMAGE:
                    ViewHolderTitleImage mTitleImage = (ViewHolderTitleImage) convertView.getTag();
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleImage.mImgae, 1);
                    break;
                case VALUE_IMAGE_TIP:
                    ViewHolderImageTip mImageTip = (ViewHolderImageTip) convertView.getTag();
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mImageTip.mImage, 1);
                    // The click listener is set again so the recycled image jumps to this row's
                    // advert, not the one it showed before.
                    addOnClick(mImageTip.mImage, resoure.getAdvList().get(0), mResource.valueAt(position).getResourceId() + "");
                    break;
                case VALUE_TITLE_TEXT_MORE:
                    ViewHolderTitleTextMore mTitleTextMore = (ViewHolderTitleTextMore) convertView.getTag();
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleTextMore.mImgae, .5f);
                    mTitleTextMore.mMore.setOnClickListener(moreListener);
                    break;
                case VALUE_LISTVIEW:
                    ViewHolderListView mListView = (ViewHolderListView) convertView.getTag();
                    // A new adapter replaces the old one, then the height is recomputed for the
                    // new items.
                    mListView.mListView.setAdapter(new FreshFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    BLUtils.setListViewHeightBasedOnChildren(mListView.mListView);
                    break;
                case VALUE_TITLE_TEXT_MORE2:
                    ViewHolderTitleTextMore mTitleTextMore2 = (ViewHolderTitleTextMore) convertView.getTag();
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleTextMore2.mImgae, .5f);
                    mTitleTextMore2.mMore.setOnClickListener(moreListener);
                    break;
                case VALUE_LISTVIEW2:
                    ViewHolderListView mListView2 = (ViewHolderListView) convertView.getTag();
                    mListView2.mListView.setAdapter(new FreshFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    BLUtils.setListViewHeightBasedOnChildren(mListView2.mListView);
                    break;
                case VALUE_TITLE_IMAGE2:
                    ViewHolderTitleImage mTitleImage2 = (ViewHolderTitleImage) convertView.getTag();
                    addBitmap(resoure.getAdvList().get(0).getMediaUrl(), mTitleImage2.mImgae, .5f);
                    break;
                case VALUE_LISTVIEW3:
                    ViewHolderListView mListView3 = (ViewHolderListView) convertView.getTag();
                    mListView3.mListView.setAdapter(new FreshHotFoodsAdapter(context.get(), resoure.getAdvList(), mResource.valueAt(position).getResourceId() + ""));
                    BLUtils.setListViewHeightBasedOnChildren(mListView3.mListView);

                    break;
            }
        }
        return convertView;
    }

    /**
     * Compares the resource id against nine fixed ids; any id not listed falls through to
     * VALUE_SLIDER_VIEW, so that resource is drawn as a slider row. Example: a resource with id
     * 2209 gives VALUE_LISTVIEW2, which is 6.
     */
    @Override
    public int getItemViewType(int position) {
        BLResource dataSet = mResource.valueAt(position);
        int tmp = VALUE_SLIDER_VIEW;

        if (2203l == dataSet.getResourceId()) {
            tmp = VALUE_SLIDER_VIEW;
        } else if (2204l == dataSet.getResourceId()) {
            tmp = VALUE_TITLE_IMAGE;
        } else if (2205l == dataSet.getResourceId()) {
            tmp = VALUE_IMAGE_TIP;
        } else if (2206l == dataSet.getResourceId()) {
            tmp = VALUE_TITLE_TEXT_MORE;
        } else if (2207l == dataSet.getResourceId()) {
            tmp = VALUE_LISTVIEW;
        } else if (2208l == dataSet.getResourceId()) {
            tmp = VALUE_TITLE_TEXT_MORE2;
        } else if (2209l == dataSet.getResourceId()) {
            tmp = VALUE_LISTVIEW2;
        } else if (2310l == dataSet.getResourceId()) {
            tmp = VALUE_TITLE_IMAGE2;
        } else if (2311l == dataSet.getResourceId()) {
            tmp = VALUE_LISTVIEW3;
        }

        return tmp;
    }

    /**
     * Must exceed every value getItemViewType can return, which runs from 0 to 8.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Creates a looping slider adapter over the items, wires it to the ViewFlow and the indicator,
     * selects a starting position and starts the auto-flow timer.
     */
    protected FreshSliderVPAdapter initAdapter(ViewFlow vf, CircleFlowIndicator cfi, List<BLResourceItem> resources, String id) {

        FreshSliderVPAdapter tmp = new FreshSliderVPAdapter(context.get(), resources, id).setInfiniteLoop(true);
        tmp.setViewFlow(vf);
        vf.setAdapter(tmp);
        vf.setViewCount(resources.size());
        // The side buffer is the item count capped at 3: 2 items give 2, and 5 items give 3.
        vf.setmSideBuffer(resources.size() > 3 ? 3 : resources.size());
        vf.setFlowIndicator(cfi);
        // Starts at the item count times 1000, a multiple of the count, far from position 0. For
        // example, 4 items give 4000, and 0 items give 0.
        vf.setSelection(resources.size() * 1000);
        vf.startAutoFlowTimer();
        return tmp;
    }

    /**
     * Holders live in the view tag; one holder class serves every row kind that shares its layout.
     */
    class ViewHolderSliderView {
        private CircleFlowIndicator mIndicator;
        private ViewFlow mViewFlow;
    }

    class ViewHolderTitleImage {
        private ImageView mImgae;
    }

    class ViewHolderImageTip {
        private ImageView mImage;
    }

    class ViewHolderTitleTextMore {
        private ImageView mImgae;
        private TextView mMore;
    }

    class ViewHolderListView {
        private ListView mListView;
    }

    /**
     * One listener shared by every more link; it casts the weak context to Activity and opens the
     * freshchannel2 page with no extra data.
     */
    View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageManager.getInstance().navigate((Activity) context.get(), "freshchannel2", null);
        }
    };

    /**
     * Loads uri into img with placeholders for loading, empty uri and failure, RGB_565 bitmaps and
     * disk caching. The width argument is the fraction of the screen width the image should take,
     * 1 for full width and .5f for half. Does nothing when img is null.
     */
    private void addBitmap(String uri, ImageView img, float width) {
        if (img != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_banner_loading) // 默认图片
                    .showImageForEmptyUri(R.drawable.icon_banner_expect)
                    .showImageOnFail(R.drawable.icon_banner_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();

            // Each call gets its own listener, carrying the width factor and a weak reference to
            // the target view.
            FreshImageLoadingListener imageLoading = new FreshImageLoadingListener(width);
            imageLoading.weak = new WeakReference<ImageView>(img);
            ImageLoader.getInstance().displayImage(uri, img, options, imageLoading);
        }
    }

    /**
     * Only onLoadingComplete acts; the other callbacks leave the view's size as it was.
     */
    class FreshImageLoadingListener implements ImageLoadingListener {

        WeakReference<ImageView> weak;
        float mwidth = 1;

        public FreshImageLoadingListener(float width) {
            this.mwidth = width;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Skips resizing if the ImageView has been collected or no bitmap came back.
            if (weak.get() != null) {
                if (loadedImage != null) {
                    // FIT_XY stretches the bitmap to the bounds set below, which already keep its
                    // aspect ratio.
                    weak.get().setScaleType(ImageView.ScaleType.FIT_XY);
                    // Width is the screen width times the factor, and height keeps the bitmap's
                    // ratio. Example: a 1080 px screen with factor .5f gives w = 540, and a
                    // 400x200 bitmap gives 540 / 400 * 200 = 270. The float cast before dividing
                    // stops integer division from truncating 540 / 400 to 1.
                    int w = (int) (dmwidth * mwidth);
                    float height = (float) w / loadedImage.getWidth() * loadedImage.getHeight();
                    // The loader's view params are changed in place and set again so the next
                    // layout pass uses the new size.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = (int) height;
                    lp.width = w;
                    weak.get().setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Binds a click on the view that copies the advert's fields into a ResourcesIDItem, tags it
     * with the row's resource id, and hands it to the common jump manager along with the weakly
     * held activity.
     */
    private void addOnClick(View view, final BLResourceItem rItem, final String resourceId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLHomeResources1.ResourcesIDItem rIDItem = new BLHomeResources1.ResourcesIDItem();
                rIDItem.setContentText(rItem.getContentText());
                rIDItem.setDeployName(rItem.getDeployName());
                rIDItem.setHint(rItem.getHint());
                rIDItem.setJumpId(rItem.getJumpId());
                // The jump type is stored in the request as a string.
                rIDItem.setJumpType(String.valueOf(rItem.getJumpType()));
                rIDItem.setJumpUrl(rItem.getJumpUrl());
                rIDItem.setResourceId(resourceId);
                rIDItem.setDeployId(rItem.getDeployId());

                //跳转
                IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(mActivity.get(), rIDItem);
            }
        });
    }

}
