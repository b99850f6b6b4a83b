/*
 * Lists brand models as checkable rows, in either heat order or letter order, and allows at most
 * five to be checked. Checked rows are recorded in map by position string, while mMap, supplied by
 * the caller, marks preselected names, and binding such a row also records it in map. After each
 * click the optional OnSetPageState callback runs. In letter mode a row shows a header with its
 * first pinyin letter when that letter differs from the previous row's.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.HeatAndLetterSearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HeatAndLetterSearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HeatAndLetterSearchModel> list;
	/**
	 * Holds the checked positions as decimal strings, such as "2"->"2"; its size is what the
	 * five-item cap is checked against.
	 */
	public HashMap<String,String> map = new HashMap<>();
	/**
	 * Optional listener; when it is null, clicks only update the selection.
	 */
	private OnSetPageState onSetPageState;
	public OnSetPageState getOnSetPageState() {
		return onSetPageState;
	}

	public void setOnSetPageState(OnSetPageState onSetPageState) {
		this.onSetPageState = onSetPageState;
	}

	public interface OnSetPageState{
		void setOnSetPageStateData();
	}
	/**
	 * The exact value "letter" turns on the letter headers; any other value, including null, hides
	 * them.
	 */
	private String isLetter;
	/**
	 * Preselected names, each mapped to itself; the click handler never clears it, so while a name
	 * stays here every bind shows that row as checked, whatever map says.
	 */
	public Map<String,String> mMap;
	public HeatAndLetterSearchAdapter(Context context,ArrayList<HeatAndLetterSearchModel> list, String isLetter, Map<String,String> mMap) {
		this.context = context;
		this.list = list;
		this.isLetter = isLetter;
		this.mMap = mMap;
	}

	/**
	 * Empties both maps but binds nothing again itself, so visible rows keep their old look until
	 * they are next bound.
	 */
	public void clearMap(){
		map.clear();
		if(mMap != null){
			mMap.clear();
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.heat_and_letter_search_item,null);
			mViewHolder = new ViewHolder();
			mViewHolder.i_heat_and_letter_check = (SelectStateImageView) convertView.findViewById(R.id.i_heat_and_letter_check);
			mViewHolder.i_heat_and_letter_name = (SelectStateTextView) convertView.findViewById(R.id.i_heat_and_letter_name);
			mViewHolder.i_heat_and_letter_title = (TextView) convertView.findViewById(R.id.i_heat_and_letter_title);
			mViewHolder.i_heat_and_letter_item = (RelativeLayout) convertView.findViewById(R.id.i_heat_and_letter_item);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.i_heat_and_letter_name.setText(list.get(position).getName());

		// A preselected row is added to map only once it has been bound, and only from then on
		// does it count toward the five.
		if (mMap != null && mMap.get(list.get(position).getName()) != null) {
			if(mMap.get(list.get(position).getName()).equals(mViewHolder.i_heat_and_letter_name.getText().toString().trim())) {
				mViewHolder.i_heat_and_letter_name.setSelectStateText(true);
				mViewHolder.i_heat_and_letter_check.setSelectState(true);
				map.put(position+"",position+"");
			} else {
				mViewHolder.i_heat_and_letter_check.setSelectState(false);
				mViewHolder.i_heat_and_letter_name.setSelectStateText(false);
			}
		} else {
			if((position+"").equals(map.get(position+""))) {
				mViewHolder.i_heat_and_letter_check.setSelectState(true);
				mViewHolder.i_heat_and_letter_name.setSelectStateText(true);
			} else {
				mViewHolder.i_heat_and_letter_check.setSelectState(false);
				mViewHolder.i_heat_and_letter_name.setSelectStateText(false);
			}
		}

		final ViewHolder holder = mViewHolder;


		// 最终选中item条数的限制
		mViewHolder.i_heat_and_letter_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below five, the row toggles and map follows its new state. At five, a selected
				// row is deselected and dropped from map. An unselected row only shows
				// the toast.
				if(map.size() < 5) {
					holder.i_heat_and_letter_check.changeSelectState();
					holder.i_heat_and_letter_name.changeSelectStateText();
					// Reads the state after the toggle, so map follows what the row now shows.
					if(holder.i_heat_and_letter_check.getSelectState()) {
						map.put(position+"",position+"");
					} else {
						map.remove(position+"");
					}
				} else {
					// At the cap, the row's current checked state shows whether it is one of the
					// five.
					if (holder.i_heat_and_letter_check.getSelectState()){
						holder.i_heat_and_letter_check.changeSelectState();
						holder.i_heat_and_letter_name.changeSelectStateText();
						map.remove(position+"");
					}else{
						SidesUtiles.showToast(context,"最多选五个品牌");
					}
				}
				// Runs after every click, including one that only shows the toast.
				if(onSetPageState != null){
					onSetPageState.setOnSetPageStateData();
				}
			}
		});
		if("letter".equals(isLetter)){
			// Takes the first pinyin character, so every model needs a non-empty pinyin.
			String currentStr = list.get(position).getPinyin().charAt(0) + "";
			String preStr =null;
			// Example: for pinyin "anta", "adidas", "baidu", row 0 shows "a", row 1 hides its
			// header and row 2 shows "b"; a letter that appears in two separate runs gets two
			// headers.
			if(position==0){
				preStr = currentStr;
			}else {
				 preStr = list.get(position - 1).getPinyin().charAt(0) + "" ;
				if(TextUtils.equals(preStr,currentStr)){
					preStr = null;
				}else{
					preStr = currentStr;
				}
			}

			// preStr serves only as a flag here: null hides the header and any other value shows
			// currentStr.
			mViewHolder.i_heat_and_letter_title.setVisibility(preStr == null? View.GONE:View.VISIBLE);
			mViewHolder.i_heat_and_letter_title.setText(currentStr);
		}else{
			// Resets visibility explicitly because a recycled view may still show a header from
			// letter mode.
			mViewHolder.i_heat_and_letter_title.setVisibility(View.GONE);

		}
		return convertView;
	}

	public class ViewHolder {
		SelectStateImageView i_heat_and_letter_check;
		SelectStateTextView i_heat_and_letter_name;
		TextView i_heat_and_letter_title;
		RelativeLayout i_heat_and_letter_item;

	}
}
