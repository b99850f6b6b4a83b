/*
 * Shows a grid of pictures to pick from and hands the chosen paths back to the caller. The list
 * comes from the Intent extra or, without it, from every bucket AlbumHelper returns.
 * ImageGridAdapter keeps the selection in its map and reports the count through TextCallback,
 * which relabels the finish button. Finishing adds selected paths to Bimp.drr, up to
 * TestPicActivity.maxAmount, and returns all of them under URL_LIST with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
package cn.com.ixrarex.customGallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 这个类主要是用来显示具体相册里面的图片列
 * 
 *
 */
public class ImageGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	TextView bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// ImageItem is Serializable so the list can arrive as an Intent extra; without the extra the
		// grid lists every picture on the device (AlbumHelper, MediaStore).
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
			// The images of every bucket are flattened into one list for the adapter.
			for (ImageBucket bucket : helper.getImagesBucketList(true)) {
				dataList.addAll(bucket.imageList);
			}
		}
		initView();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bt = (TextView) findViewById(R.id.finish);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i = 0;
				ArrayList<String> list = new ArrayList<String>();

				// The values of the adapter's map are taken as the selected image paths, in that
				// map's iteration order.
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				while (it.hasNext()) {
					list.add(it.next());
					i++;
				}

				if (Bimp.act_bool) {
					Bimp.act_bool = false;
				}
				// A path goes into Bimp.drr only while it holds fewer than maxAmount entries. For
				// example, with a maximum of 9 and 7 already held, only the first 2 of 5
				// selections are added, though all 5 are still returned in URL_LIST.
				for (i = 0; i < list.size(); i++) {
					if (Bimp.drr.size() < TestPicActivity.maxAmount){
						Bimp.drr.add(list.get(i));
					}
				}

				Intent intent = new Intent();
				intent.putExtra("URL_LIST", list);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	ImageView back;

	/**
	 * 初始化view视图
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.imagegrid);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList);

		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// With three pictures selected, the button reads "完成(3)".
				bt.setText("完成(" + count + ")");
			}
		});

	}

}
