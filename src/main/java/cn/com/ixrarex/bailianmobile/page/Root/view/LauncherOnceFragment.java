/*
 * Shows a single launcher image with two buttons that navigate through PageManager, one to "Main"
 * and one to "storeGuide". The item is set only by the one-argument constructor. With no item or
 * empty fields, the image keeps the layout's default picture and gets no content description.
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
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLLauncherList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LauncherOnceFragment extends Fragment {

	private View v;
	private ImageView im;
	private Button toMain, toFollow;

	private BLLauncherList.LauncherItem item;

	public LauncherOnceFragment() {
	}

	public LauncherOnceFragment(BLLauncherList.LauncherItem item) {
		this.item = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.launcher_once_fragment, null);
		initView();
		return v;
	}

	private void initView() {
		im = (ImageView) v.findViewById(R.id.launcher_once_show);
		toMain = (Button) v.findViewById(R.id.jump_to_ixrarex);
		toFollow = (Button) v.findViewById(R.id.follow_store);
		// Both item checks also cover the empty constructor, which leaves item null.
		if (item != null && !TextUtils.isEmpty(item.getDeployName())) {
			// The deploy name becomes the image's accessibility text.
			im.setContentDescription(item.getDeployName());
		}
		if (item != null && !TextUtils.isEmpty(item.getMediaUrl())) {
			ImageLoader.getInstance().displayImage(item.getMediaUrl(), im);
		}
        toMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither navigation passes extra data.
                PageManager.getInstance().navigate(getActivity(), "Main", null);
            }
        });
        toFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.getInstance().navigate(getActivity(), "storeGuide",null);
            }
        });
	}
}
