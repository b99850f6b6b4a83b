/*
 * Array adapter for a list of payable goods bundles in which one row can be marked selected. For
 * each row it highlights the image only at the stored checked position and sums the quantities of
 * every goods item in the bundle's order collection. It then picks a label layout from the
 * bundle's type code. Setting the checked position only stores it; rows read it the next time they
 * are drawn.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.ViewHolderUtil;
import cn.com.ixrarex.data.entity.BLGoodsListToPay;
import cn.com.ixrarex.data.entity.BLGoodsToPay;
import cn.com.ixrarex.data.entity.Goos;

import java.util.List;

public class ChooseAdapter extends ArrayAdapter<BLGoodsListToPay> {

	/**
	 * -1 means no row is selected.
	 */
	private int checkedPostion = -1;

	public ChooseAdapter(Context context) {
		super(context, R.layout.item_choose_to_pay);
	}

	public void setCheckedPostion(int checkedPostion) {
		this.checkedPostion = checkedPostion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_to_pay, null);
		}
		BLGoodsListToPay goods = getItem(position);
		ImageView im = (ImageView) ViewHolderUtil.getAdapterView(convertView, R.id.selectImgView_in_choose);
		TextView tv = (TextView) ViewHolderUtil.getAdapterView(convertView, R.id.tv_in_choose);
		TextView tv2 = (TextView) ViewHolderUtil.getAdapterView(convertView, R.id.tv2_in_choose);
		if (checkedPostion != -1) {
			if (position == checkedPostion) {
				im.setSelected(true);
			} else
				im.setSelected(false);
		} else
			im.setSelected(false);

		// Quantities are parsed from strings. For example, items of 2 and 3 spread over two orders
		// give 5, and a non-numeric quantity makes parseInt throw.
		int num = 0;
		for (BLGoodsToPay item :
				goods.getOrdercollection()) {
			List<Goos> goosList = item.getGoodsList();
			for (Goos goos :
					goosList) {
				num += Integer.parseInt(goos.getGoodsNumber());
			}
		}


		StringBuffer sb = new StringBuffer();
		// Types "5" and "6" show the name plus a second line with a fixed label and the count.
		// Type "10" puts the count after the name. Any other type hides the second line and shows
		// a fixed label with the count.
		if (goods.getType().equals("5") || goods.getType().equals("6")) {
			tv.setText(goods.getName());
			sb.append("包含直邮商品/保税商品");
			sb.append("(" + num + ")");
			tv2.setText(sb.toString());
			tv2.setVisibility(View.VISIBLE);

		} else if (goods.getType().equals("10")) {
			tv.setText(goods.getName() + "(" + num + ")");
			tv2.setVisibility(View.GONE);

		} else {
			tv2.setVisibility(View.GONE);
			sb.append("其他商品" + "(" + num + ")");
			tv.setText(sb.toString());
		}
		return convertView;
	}
}
