/*
 * Shows one guide page: an image from the item's media URL, labelled for accessibility with its
 * deploy name, and a button to the main page that is made visible only when the "show" argument is
 * true, which GuideViewController sets for the last page alone.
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
import cn.com.ixrarex.bailianmobile.page.Root.RootPage2;
import cn.com.ixrarex.data.entity.BLLauncherList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LauncherOnceFragment extends Fragment {

    private View view;
    private BLLauncherList.LauncherItem item;
    /**
     * Handler from GuideViewController; cleared before navigating so its queued advance does not
     * also fire.
     */
    public Handler h;
    private ImageView im;
    private Button toMain;

    public LauncherOnceFragment() {
    }

    public LauncherOnceFragment(BLLauncherList.LauncherItem item) {
        this.item=item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.launcher_once_fragment,null);
        initView();
        return view;
    }

    private void initView(){
        // Stays false when no arguments were set, as for every guide page but the last.
        boolean show=false;
        if(getArguments()!=null){
            show=getArguments().getBoolean("show");
        }
        im= (ImageView) view.findViewById(R.id.launcher_once_show);
        toMain= (Button) view.findViewById(R.id.jump_to_ixrarex);
        if(show){
            toMain.setVisibility(View.VISIBLE);
        }
        if(item!=null && !TextUtils.isEmpty(item.getDeployName())){
            im.setContentDescription(item.getDeployName());
        }
        if(item!=null && !TextUtils.isEmpty(item.getMediaUrl())){
            ImageLoader.getInstance().displayImage(item.getMediaUrl(),im);
        }

        toMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(h!=null){
                    h.removeCallbacksAndMessages(null);
                }
                // Unlike LauncherFragment, no jump bundle is passed here.
                RootPage2.goMainPage(getActivity());
            }
        });
    }
}
