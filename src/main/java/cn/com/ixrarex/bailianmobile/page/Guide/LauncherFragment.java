/*
 * Shows one advert page: an image loaded from the item's media URL and, when the item has a jump
 * type other than "0", a button that cancels the launcher's pending timers and opens the main page
 * with a bundle describing the jump target. The Handler in h is the one set by
 * GuideViewController, so clicking here stops its auto-advance.
 */
package cn.com.ixrarex.bailianmobile.page.Guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageForwardParameters;
import cn.com.ixrarex.bailianmobile.page.Root.RootPage2;
import cn.com.ixrarex.data.entity.BLLauncherList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LauncherFragment extends Fragment {


    private BLLauncherList.LauncherItem item;
    private View view;
    private Button jump_to_act;
    private ImageView im_show;
    /**
     * Assigned by the creator after construction; this class never sets it.
     */
    public Handler h;

    /**
     * Public no-arg constructor for framework re-creation; such an instance has a null item, which
     * the checks below turn into an imageless page with a hidden button.
     */
    public LauncherFragment() {
    }

    public LauncherFragment(BLLauncherList.LauncherItem item) {
        this.item=item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.launcher_fragment_layout,null);
        initViews();
        initData();
        return view;
    }

    private void initData(){
        // The button shows only for a non-null item with a non-empty jump type other than "0"; its
        // label keeps the layout default unless picDesc2 is non-empty.
        if(item!=null && !TextUtils.isEmpty(item.getJumpType())&&!item.getJumpType().equals("0")){
            jump_to_act.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(item.getPicDesc2())){
                jump_to_act.setText(item.getPicDesc2());
            }
        }else{
            jump_to_act.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        im_show= (ImageView) view.findViewById(R.id.im_show_act);
        jump_to_act= (Button) view.findViewById(R.id.jump_to_act);
        if(item!=null && !TextUtils.isEmpty(item.getMediaUrl())){
            ImageLoader.getInstance().displayImage(item.getMediaUrl(),im_show);
        }
        jump_to_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only when item is non-null, so item is set here; clearing
                // the Handler first stops the timer from navigating as well.
                if(!TextUtils.isEmpty(item.getJumpType())) {
                    h.removeCallbacksAndMessages(null);
                    RootPage2.goMainPage(getActivity(), genOpenViewBundle(item));
                }
            }
        });
    }

    /**
     * Jump type, id and url are always put, even when null; title, hint and deploy id only when
     * non-empty; the resource id is always the fixed string "259".
     */
    protected Bundle genOpenViewBundle(BLLauncherList.LauncherItem li) {
        Bundle b = new Bundle();
        /* jump information */
        b.putString(PageForwardParameters.JUMP_TYPE_AD, li.getJumpType());
        b.putString(PageForwardParameters.JUMP_ID, li.getJumpId());
        b.putString(PageForwardParameters.JUMP_URL, li.getJumpUrl());

        if (!TextUtils.isEmpty(li.getDeployName())) {
            b.putString(PageForwardParameters.JUMP_TITLE, li.getDeployName());
        }
        if (!TextUtils.isEmpty(li.getHint())) {
            b.putString(PageForwardParameters.JUMP_HINT, li.getHint());
        }
        if (!TextUtils.isEmpty(li.getDeployId())) {
            b.putString(PageForwardParameters.JUMP_DEPLOY_ID, li.getDeployId());
        }
        b.putString(PageForwardParameters.JUMP_RESOURCE_Id, "259");
        return b;
    }

}
