/*
 * Backs an image grid in which tapping a cell toggles that image's selection. The constructor
 * counts items that arrive already flagged, and each tap updates the item's flag, selectTotal and
 * the path map together, then reports the new total through TextCallback. The limit check adds
 * Bimp.drr.size() to selectTotal, so images picked earlier still take up places.
 */
package cn.com.ixrarex.customGallery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片网格的适配器：点一格选中或取消，已选的路径放在map中（按选中顺序），
 * 连同Bimp.drr中已有的最多TestPicActivity.maxAmount张
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Optional; while it is null, count changes are simply not reported.
	 */
	private TextCallback textcallback = null;
	Activity act;
	List<ImageItem> dataList;
	/**
	 * Public so the host can read the chosen paths; key and value are both the path, so a path
	 * appears at most once.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * Counts selections made through this adapter; it is added to Bimp.drr.size() when checking
	 * the limit.
	 */
	private int selectTotal = 0;

	public static interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		dataList = list;
		if (list != null) {
			// 传入时已选中的图片也算已选
			for (ImageItem item : list) {
				if (item.isSelected) {
					map.put(item.imagePath, item.imagePath);
					selectTotal++;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list; getCount returns 0 for a null list, so no positions are
		// requested then.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Rows are recycled: a view is inflated only when none is passed in, and the Holder kept
		// in its tag saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);

		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		// Clearing first stops a recycled cell from showing the previous image while the new one
		// loads.
		holder.iv.setImageDrawable(null);
		// When ImageLoader has not been initialized, the cell stays blank.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage("file://" + path, holder.iv);
		}
		showSelected(holder, item.isSelected);
		// A fresh listener is set on every bind and captures this position's holder and item, so a
		// recycled view never toggles the item it showed before.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = dataList.get(position).imagePath;
				// Below the limit any tap toggles: with maxAmount 9, three paths in Bimp.drr and
				// five selected here, 8 < 9, so one more can be added.
				if ((Bimp.drr.size() + selectTotal) < TestPicActivity.maxAmount) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						selectTotal++;
						map.put(path, path);
					} else {
						selectTotal--;
						map.remove(path);
					}
					showSelected(holder, item.isSelected);
					if (textcallback != null) {
						textcallback.onListen(selectTotal);
					}
				} else if (item.isSelected) {
					// At the limit a tap on a selected image still deselects it and frees one
					// place; only adding a new image is refused.
					item.isSelected = false;
					selectTotal--;
					map.remove(path);
					showSelected(holder, false);
					if (textcallback != null) {
						textcallback.onListen(selectTotal);
					}
				} else {
					Toast.makeText(act, "最多选择" + TestPicActivity.maxAmount + "张图片", Toast.LENGTH_SHORT).show();
				}
			}

		});

		return convertView;
	}

	/**
	 * The check mark and the text overlay always show or hide together.
	 */
	private void showSelected(Holder holder, boolean selected) {
		holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.text.setVisibility(selected ? View.VISIBLE : View.GONE);
	}
}
