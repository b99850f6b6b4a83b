/*
 * Shows one launcher item as a full page: its image, a button that leads to the main page, and an
 * activity button whose visibility and label come from the item. onCreateView inflates the layout,
 * then initViews binds the widgets, loads the image and sets the click handlers, and initData
 * fills in the button labels. The item is set only by the one-argument constructor, so without it
 * the layout's defaults stay in place. genOpenViewBundle packs an item's jump fields into a
 * Bundle.
 */
package cn.com.ixrarex.bailianmobile.page.Root.view;

import android.os.Bundle;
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

	private View v;
	private ImageView im_show;
	private Button jump_to_act, jump_to_main;

	private BLLauncherList.LauncherItem item;

	public LauncherFragment(){

	}
	public LauncherFragment(BLLauncherList.LauncherItem item) {
		this.item = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's root layout attributes are not resolved against the
		// container; the fragment manager attaches the returned view itself.
		v = inflater.inflate(R.layout.launcher_fragment_layout, null);
		// initViews must run first, because it assigns jump_to_act and jump_to_main, which
		// initData then reads.
		initViews();
		initData();
		return v;
	}

	private void initData() {
		// No item (the fragment was re-created by the system) or a jump type of "" or "0" hides the
		// activity button; any other value shows it. getJumpType() must not be null here.
		if (item == null || item.getJumpType().equals("") || item.getJumpType().equals("0")) {
			jump_to_act.setVisibility(View.GONE);
		} else {
			jump_to_act.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.getPicDesc2())) {
				jump_to_act.setText(item.getPicDesc2());
			}
		}
		if (item != null && !TextUtils.isEmpty(item.getPicDesc1())) {
			jump_to_main.setText(item.getPicDesc1());
		}
	}

	private void initViews() {
		im_show = (ImageView) v.findViewById(R.id.im_show_act);
		jump_to_act = (Button) v.findViewById(R.id.jump_to_act);
		jump_to_main = (Button) v.findViewById(R.id.jump_to_mian);
		// With no item or an empty URL, the image view keeps whatever the layout gives it.
		if (item != null && !TextUtils.isEmpty(item.getMediaUrl())) {
			ImageLoader.getInstance().displayImage(item.getMediaUrl(), im_show);
		}
		jump_to_act.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(item.getJumpType())) {
				}
			}
		});
		jump_to_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast requires the hosting activity to be a RootPage2; any other activity
				// throws ClassCastException.
				RootPage2 rp = (RootPage2) getActivity();
				RootPage2.goMainPage(rp);
			}
		});
	}

    /**
     * Jump type, id and URL are always put, even when null. Title, hint and deploy id are put only
     * when non-empty, so a reader finds those keys absent rather than empty.
     */
    protected Bundle genOpenViewBundle(BLLauncherList.LauncherItem li){
        Bundle b = new Bundle();
        b.putString(PageForwardParameters.JUMP_TYPE_AD, li.getJumpType());
        b.putString(PageForwardParameters.JUMP_ID, li.getJumpId());
        b.putString(PageForwardParameters.JUMP_URL, li.getJumpUrl());
        if(!TextUtils.isEmpty(li.getDeployName())){
            b.putString(PageForwardParameters.JUMP_TITLE, li.getDeployName());
        }
       if(!TextUtils.isEmpty(li.getHint())){
            b.putString(PageForwardParameters.JUMP_HINT, li.getHint());
        }
        b.putString(PageForwardParameters.JUMP_RESOURCE_Id, "259");
        if(!TextUtils.isEmpty(li.getDeployId())){
            b.putString(PageForwardParameters.JUMP_DEPLOY_ID, li.getDeployId());
        }
        return b;
    }
}
