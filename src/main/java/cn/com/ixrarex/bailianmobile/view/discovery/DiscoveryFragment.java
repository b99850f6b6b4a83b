/*
 * Builds the discovery menu from the bundled discovery.xml asset: onCreate parses it once into
 * numbered groups of entries plus a text-to-entry map, and onCreateView turns each group into a
 * stack of clickable TextView rows. Each row carries its entry text as its tag. The shared click
 * listener uses that tag to pick a special action or navigate through PageManager to the entry's
 * target. onDestroyView cancels pending delayed navigation and detaches the listeners.
 */
package cn.com.ixrarex.bailianmobile.view.discovery;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.bailianmobile.utils.ScanUtil;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DiscoveryFragment extends Fragment {

	private TVClickListener listern;

	private Handler handler = new Handler();

	/**
	 * Keyed by group number, counted from 1 in document order, so the first group is at key 1.
	 */
	private SparseArray<ArrayList<DiscoveryConfigEntry>> groups;

	private LinearLayout container;

	/**
	 * Maps each entry's display text to its entry; the click listener looks rows up here by their
	 * tag, and a repeated text keeps only the last entry parsed.
	 */
	private HashMap<String, DiscoveryConfigEntry> tags = new HashMap<>();

	private String path = "discovery.xml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listern = new TVClickListener();
		try {
			// Parsing happens in onCreate rather than per view, so groups and tags survive view
			// recreation; on a parse error both exceptions are only printed and groups keeps its
			// current value.
			groups = parse();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.fragment_discovery, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		container = (LinearLayout) v.findViewById(R.id.discovery_container);
		int group_len = groups.size();
		for(int i = 0; i < group_len; i++) {
			// valueAt walks the SparseArray in ascending key order, which here is the order the
			// groups appear in the XML.
			ArrayList<DiscoveryConfigEntry> gp = groups.valueAt(i);
			initByGroup(gp);
		}
	}


	private class TVClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only rows built from parsed entries have a tag present in tags, so clicks on other
			// views do nothing.
			if (tags.containsKey(v.getTag())) {
				System.out.println(v.getTag());
				String key = (String) v.getTag();
				if (key.equals("扫一扫")) {
					ScanUtil.scan(getActivity());
					return;
				} else if(key.equals("百宝箱")) {
					PageManager.getInstance().navigate(getActivity(), "TreasureBox", null);
					return;
				}

				String params = null;
				if (key.equals("逛百联")) {
					// String.format with no arguments just returns the JSON literal unchanged.
					params = String.format("{\"number\":\"100\"}");
				} else if(key.equals("领券中心")) {
					params = String.format("{\"param\":\"0,0\"}");
				} else if(key.equals("摇一摇")) {
					// When not logged in, a toast is shown and the login page opens 3000 ms later;
					// onDestroyView cancels that post if the view goes away first.
					if (!AppContext.getInstance().isLogin()) {
						BLToast.showToast(getActivity(), getActivity().getString(R.string.nologin_msg));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								PageManager.getInstance().navigate(getActivity(), "login", null);
							}
						}, 3000);
						return;
					}
				}
				PageManager.getInstance().navigate(getActivity(), tags.get(key).getTo(), params);
			}
		}
	}

	private void initByGroup(ArrayList<DiscoveryConfigEntry> group) {
		TextView tv;
		for (int i = 0; i< group.size(); i++) {
			tv = new TextView(getActivity());
			tv.setOnClickListener(listern);
			tv.setTag(group.get(i).getText());
			tv.setTextColor(0xFF000000);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(Displays.dp2px(getActivity(), 8), 0, Displays.dp2px(getActivity(), 8), 0);
			// getIdentifier returns 0 for an unknown name, and 0 means no left drawable, while the
			// right side always shows the jt arrow.
			tv.setCompoundDrawablesWithIntrinsicBounds(getIdByResourceName(group.get(i).getIcon()), 0, R.drawable.jt, 0);
			tv.setCompoundDrawablePadding(Displays.dp2px(getActivity(), 5));
			if (group.get(i).getHint() != null && !group.get(i).getHint().equals("")) {
				tv.setText(splitText(group.get(i).getText(), group.get(i).getHint()));
			} else {
				tv.setText(group.get(i).getText());
			}
			// For three items this gives a top background, a plain white middle (-1 is 0xFFFFFFFF)
			// and a bottom background.
			if (i == 0) {
				tv.setBackgroundResource(R.drawable.discovery_btn_bg_top);
			} else if(i == group.size() - 1) {
				tv.setBackgroundResource(R.drawable.discovery_btn_bg_bottom);
			} else {
				tv.setBackgroundColor(-1);
			}
			// A lone item is both first and last, so this overrides the top background chosen
			// above.
			if (1 == group.size()) {
				tv.setBackgroundResource(R.drawable.discovery_one_item);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Displays.dp2px(getActivity(), 50));
			if (i == 0) {
				// 10 dp separates the first row from the previous group; later rows are only 1 dp
				// apart.
				params.setMargins(0, Displays.dp2px(getActivity(), 10), 0, 0);
			} else {
				params.setMargins(0, Displays.dp2px(getActivity(), 1), 0, 0);
			}
			tv.setLayoutParams(params);
			container.addView(tv);
		}
	}


	private SparseArray<ArrayList<DiscoveryConfigEntry>> parse() throws XmlPullParserException, IOException {
		SparseArray<ArrayList<DiscoveryConfigEntry>> groups = new SparseArray<>();
		int group_nm = 0;
		ArrayList<DiscoveryConfigEntry> group = null;
		DiscoveryConfigEntry item = null;

		InputStream input = null;
		/* 分析xml文件 */
		try {
			input = getActivity().getAssets().open(path);
			XmlPullParserFactory factory = null;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(input, "utf-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the following next() moves past it.
					if (xpp.getName().equals("group")) {
						group_nm++;
						group = new ArrayList<>();
					} else if (xpp.getName().equals("item")) {
						item = new DiscoveryConfigEntry();
					} else if (xpp.getName().endsWith("icon")) {
						if (item != null) {
							item.setIcon(xpp.nextText());
						}
					} else if (xpp.getName().equals("text")) {
						if (item != null) {
							item.setText(xpp.nextText());
						}
					} else if (xpp.getName().equals("hint")) {
						if (item != null) {
							item.setHint(xpp.nextText());
						}
					} else if (xpp.getName().equals("to")) {
						if (item != null) {
							item.setTo(xpp.nextText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("group")) {
						// A group is stored only when its end tag is reached, under its number
						// from the start tag.
						groups.append(group_nm, group);
						group = null;
					} else if (xpp.getName().endsWith("item")) {
						if (item != null) {
							// Items are added to the current group, so an item needs an enclosing
							// group element.
							group.add(item);
							tags.put(item.getText(), item);
							item = null;
						}
					}
				}
				eventType = xpp.next();
			}
		}finally {
			// Runs even when parsing throws, so the asset stream is closed on every path.
			Utils.close(input);
		}
		return groups;
	}

	private int getIdByResourceName(String name) {
		int res;
		res = getActivity().getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
		return res;
	}

	private Spanned splitText(String partA, String partB) {
		// The text is shown in black and the hint in light grey, separated by two spaces.
		String result = "<font color='black'>"  + partA + "</font>  " + "<font color='#BBBBBB'>" + partB + "</font>";
		return Html.fromHtml(result);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		if (container.getChildCount() > 0) {
			// Clearing the listeners keeps the removed rows from holding this fragment's listener.
			for (int i = 0; i < container.getChildCount(); i++) {
				container.getChildAt(i).setOnClickListener(null);
			}
		}
		super.onDestroyView();
	}
}
