/*
 * Launches the Intent passed in the "params" extra, collects its result, may insert an image crop
 * step, and hands the final result back through PageManager. onCreate launches the target only on
 * first creation; oldIntent, the embedded original Intent holding the crop settings, is saved in
 * onSaveInstanceState and restored in onCreate so it survives recreation. onActivityResult either
 * starts the crop or stores an annotated result in myPluginResult. onResume, which runs after the
 * result arrives, then posts a delayed PageManager.back call carrying that result.
 */
package cn.com.ixrarex.bailianmobile.page.pluginproxy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;

import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;

/**
 * 拦截rosi page页的onActivityResult，防止rosi数据丢失
 */
public class PluginProxyPage extends NativePage {


    private static final String TAG = "PluginProxyPage";

    // pluginPage裁剪之前的intent数据
    private Intent oldIntent;

    /**
     * Set in onActivityResult and read by onResume's posted runnable; null means no result yet, so
     * resume does nothing.
     */
    private volatile Intent myPluginResult = null;

    private Handler myHandler = new Handler();

    // 裁剪后返回结果
    private int CROPrequest = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时插件页面已经启动过, 结果仍会返回到这里
        if (savedInstanceState == null) {
            launchPluginPage();
        }
        // 恢复裁剪前的 intent，
        if (savedInstanceState != null) {
            this.oldIntent = savedInstanceState.getParcelable("oldIntent");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myPluginResult != null) {
            // The runnable reads myPluginResult when it runs 10 ms later, not when it is posted.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageManager.getInstance().back(PluginProxyPage.this, null, myPluginResult);
                }
            }, 10);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.myPluginResult = null;
    }

    private void launchPluginPage() {
        // The target Intent comes from the "params" extra; its own "requestCode" extra, defaulting
        // to 0, becomes the request code.
        Intent params = (Intent) getIntent().getExtras().get("params");
        if (params != null) {
            int requestCode = params.getIntExtra("requestCode", 0);
            // 裁剪之前的Intent
            this.oldIntent = params.getParcelableExtra(Intent.EXTRA_INTENT);
            startActivityForResult(params, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 17 can start the crop; every other result
        // falls through and is forwarded with added extras.
        if (requestCode == 17 && resultCode == RESULT_OK) {

            if (data != null && data.getData() != null) {
                // 打开裁剪页面
                if (oldIntent != null && oldIntent.getParcelableExtra("fileuri") != null) {
                    Intent intent2 = new Intent("com.android.camera.action.CROP");
                    intent2.setDataAndType(data.getData(), "image/*");
                    intent2.putExtra("crop", true);
                    intent2.putExtra("aspectX", oldIntent.getIntExtra("aspectX", 1));
                    intent2.putExtra("aspectY", oldIntent.getIntExtra("aspectY", 1));
                    intent2.putExtra("outputX", oldIntent.getIntExtra("outputX", 100));// 输出图片宽度
                    intent2.putExtra("outputY", oldIntent.getIntExtra("outputY", 100));
                    intent2.putExtra("scale", true);// 是否保留比例
                    intent2.putExtra("return-data", false);
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, (Parcelable) oldIntent.getParcelableExtra("fileuri"));// 定义输出文件
                    startActivityForResult(intent2, CROPrequest);
                    // Returning keeps the picked image from being forwarded; the cropped result
                    // arrives later under CROPrequest.
                    return;
                }
            } else {
                // With no picked URI, a toast appears only when cropping was configured; the
                // result still falls through and is forwarded.
                if (oldIntent != null && oldIntent.getParcelableExtra("fileuri") != null) {
                    BLToast.showToast(getApplicationContext(), "获取图片失败！");
                }
            }

        }

        // A null result is replaced so the extras below can always be attached.
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("resultCode", resultCode);
        // Crop results are relabelled as 17, and because return-data is false the Intent may have
        // no URI, so the fileuri target is set as its data; e.g. pick under 17, crop under 9999,
        // forwarded as 17 with data set to fileuri.
        if(requestCode == CROPrequest) {
            data.putExtra("requestCode", 17);
            if(data.getData() == null){
                Uri uri =  oldIntent.getParcelableExtra("fileuri");
                data.setData(uri);
            }
        }else{
            data.putExtra("requestCode", requestCode);
        }
        this.myPluginResult = data;
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate so crop settings survive page recreation.
        outState.putParcelable("oldIntent", oldIntent);
        super.onSaveInstanceState(outState);
    }

}
