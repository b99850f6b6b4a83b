/*
 * Builds a popup that lists the user's bank cards, with an add-card entry and a cancel area. The
 * constructor turns each card map into a label, inflates the layout, wires the list and click
 * handlers, and creates an inner PopupWindow that does all the showing and hiding. Callers
 * register both listeners before showing the window, because row taps and add-card taps call them
 * directly. A row tap hands the caller the label and its index, and that index matches the
 * caller's list.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SafepassPopWindow extends PopupWindow implements OnDismissListener, OnClickListener{
	private OnAddClickListener listener;
	private onListItemClickListener listListener;
	/**
	 * The window that is actually displayed. showAsDropDown and dissmiss act on this field, not on
	 * this object's own PopupWindow state.
	 */
	private PopupWindow popupWindow;
	/**
	 * Holds one display label per map in listMap, in the same order, so a list position is also an
	 * index into listMap.
	 */
	private List<String> BankList = new ArrayList<String>();
	private Context context;
	private List<Map<String, String>> listMap;
	private ListView listView;
	private TextView addCard;
	private LinearLayout cancel;
	private RelativeLayout body;
	
	@SuppressWarnings("deprecation")
	public SafepassPopWindow(Context context, List<Map<String, String>> list){
		this.context = context;
		this.listMap = list;
		// Runs before the adapter is built, so the adapter wraps a list that already holds every
		// card label.
		initBank();
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_layout, null);
		listView = (ListView) view.findViewById(R.id.listview);
		addCard = (TextView) view.findViewById(R.id.add_bankcard);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		body = (RelativeLayout) view.findViewById(R.id.body);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item, R.id.list_tv, BankList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) listView.getItemAtPosition(position);
				// The position comes from the list view, so it matches the entry in the caller's
				// list that produced this label.
				listListener.onListClick(s,position);
				dissmiss();
			}
		});
		cancel.setOnClickListener(this);
		addCard.setOnClickListener(this);
		body.setOnClickListener(this);
		
		// Full width and content height. ColorDrawable(0) is fully transparent, so only the
		// inflated layout is visible.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}
	
	/**
	 * Each map needs a non-null bankAbbr and a bankCard of at least four characters; otherwise
	 * matchBank or substring throws. For example, bankAbbr "ICBC", cardType "1" and bankCard
	 * "6222020200001234" give "中国工商银行 信用卡  (1234)", with two spaces before the bracket.
	 */
	private void initBank() {
		int l = listMap.size();
		for(int i = 0; i < l; i++){
			String bank = listMap.get(i).get("bankAbbr");
			String bankCard = listMap.get(i).get("bankCard");
			String cardType = listMap.get(i).get("cardType");
			cardType = getCardType(cardType);
			bankCard = bankCard.substring(bankCard.length() - 4);
			BankList.add(matchBank(bank) + " " + cardType + "  ("+bankCard + ")");
		}
	}
	
	/**
	 * 获取卡类别描述
	 */
	public static String getCardType(String cardType) {
		// Only the exact string "1" maps to the credit label. Null or any other value gets the
		// debit label.
		if ("1".equals(cardType)) {
			return "信用卡";
		} else {
			return "储蓄卡";
		}
	}
	
	/**
	 * 银行匹配
	 */
	public static String matchBank(String bank) {

		// Stays null when no abbreviation matches, so initBank then builds a label that starts
		// with "null". The bank argument must be non-null for equals to be called on it.
		String bankName = null;
		if (bank.equals("ICBC")) {
			bankName = "中国工商银行";
		} else if (bank.equals("ABC")) {
			bankName = "中国农业银行";
		} else if (bank.equals("BOC")) {
			bankName = "中国银行";
		} else if (bank.equals("CCB")) {
			bankName = "中国建设银行";
		} else if (bank.equals("BCOM")) {
			bankName = "中国交通银行";
		} else if (bank.equals("CMB")) {
			bankName = "中国招商银行";
		} else if (bank.equals("GDB")) {
			bankName = "广东发展银行";
		} else if (bank.equals("CITIC")) {
			bankName = "中信银行";
		} else if (bank.equals("CMBC")) {
			bankName = "中国民生银行";
		} else if (bank.equals("CEB")) {
			bankName = "中国光大银行";
		} else if (bank.equals("PABC")) {
			bankName = "平安银行";
		} else if (bank.equals("SPDB")) {
			bankName = "上海浦东发展银行";
		} else if (bank.equals("PSBC")) {
			bankName = "中国邮政储蓄银行";
		} else if (bank.equals("HXB")) {
			bankName = "华夏银行";
		} else if (bank.equals("CIB")) {
			bankName = "兴业银行";
		} else if (bank.equals("BOB")) {
			bankName = "北京银行";
		} else if (bank.equals("BOS")) {
			bankName = "上海银行";
		} else if (bank.equals("CBHB")) {
			bankName = "渤海银行";
		} else if (bank.equals("CZB")) {
			bankName = "浙商银行";
		} else if (bank.equals("HSCB")) {
			bankName = "徽商银行股份有限公司";
		} else if (bank.equals("SRCB")) {
			bankName = "上海农商银行";
		}
		return bankName;
	}
	
	public void setOnAddClickListener(OnAddClickListener listener){
		this.listener = listener;
	}
	
	public void setOnListItemClickListener(onListItemClickListener listener){
		this.listListener = listener;
	}
	
	
	/**
	 * Despite the name, this places the popup at the bottom of the window that holds parent. Focus
	 * and outside touch are set after showing, so update() is what applies them to the visible
	 * window.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
	}

	// 隐藏菜单
	public void dissmiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onClick(View v) {
		// cancel and body only close the window. add_bankcard calls the listener first, so the
		// callback runs while the popup is still on screen.
		switch (v.getId()) {
		case R.id.cancel:
			dissmiss();
			break;
		case R.id.body:
			dissmiss();
			break;
		case R.id.add_bankcard:
			listener.onClickAddCard();
			dissmiss();
			break;
		default:
			break;
		}
	}
	public interface OnAddClickListener{
		public void onClickAddCard();
	}
	
	public interface onListItemClickListener{
		public void onListClick(String bankString, int position);
	}
}
