/*
 * A pop-up search panel: an edit box with live suggestions, a cloud of hot keywords and a cloud of
 * recent searches kept in the app-private file "history". Typed text goes through
 * afterTextChanged, which uses the cached suggestion lists in map or asks SearchTextModel for
 * them; model results come back through the event listeners registered in initListener. A search
 * can start from a newline or Enter in the box, or from a tap on a hot word, a recent word or a
 * suggestion. Each search path records the term in mList, saves the list and reports the term and
 * item to the SearchListener. setVisibility is where showing and hiding take effect: it moves the
 * keyboard, reloads the history, schedules the hot-word refresh and clears the box.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.data.entity.BLHotSearch;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.data.entity.BLSearchText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class BLSearchView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText search_text;
	private ImageView delete_text;
	private ListView shoplist;
	private View layout;
	private Button search_btn;
	private WordWrapView wwv_recent_search;
	private WordWrapView hot;
	/**
	 * Main-thread handler shared by both models and by the delayed hot-word refresh; deleteView
	 * sets it to null.
	 */
	private Handler handler = new Handler();
	private String prompt = "请输入查询条件";
	private SearchViewModel searchViewModel;
	private SearchTextModel searchTextModel;
	private SearchListener Search;
	/**
	 * Recent search terms, newest first. Tag positions in wwv_recent_search match indices in this
	 * list, because the tags are built in list order.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private Bundle data;
	private ImageView iv_trash;
	/**
	 * First advertised entry from the resource query. Every search reports it, and getShop() lets
	 * an empty box through when it is set.
	 */
	private BLResourceItem item;
	private LinearLayout ll_unsearch;
	/**
	 * Set false while getSaveData restores text, so the text watcher does not fetch suggestions
	 * and replace the restored list.
	 */
	private boolean isdata = true;
	/**
	 * Suggestion cache keyed by the typed text; the same instance is handed to searchTextModel in
	 * init.
	 */
	private Map<String, List<BLSearchText>> map = new HashMap<String, List<BLSearchText>>();
	private View middle_layout;
	/**
	 * Time the view was last hidden. It starts at 0, so on the first show 0 + 180000 is behind the
	 * clock and the refresh is delayed.
	 */
	private long last_time;
	/**
	 * Hot words from the last successful fetch; tap positions in the hot view index into this
	 * list.
	 */
	private List<BLHotSearch> list;
	private ViewVisibilityListener visibilityListener;

	/**
	 * Delayed hot-word refresh posted by setVisibility; hiding the view, stopHandler and
	 * deleteView remove it.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			searchViewModel.doGetHotSearch(false);
		}
	};

	/**
	 * init must come before initListener, because the listeners use the views and models that init
	 * creates.
	 */
	public BLSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initListener();

	}

	public BLSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLSearchView(Context context) {
		this(context, null);
	}

	/**
	 * 触摸屏幕隐藏输入法
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch, not only a touch outside the box, hides the keyboard before the event is
		// dispatched as usual.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 搜索框弹出效果
	 */
	private void initmaxanimation(float from, float to, final int tagType) {
		// Scales the title edit area from 'from' to 'to' about its centre over 300 ms, with no
		// repeat.
		ScaleAnimation sa = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		sa.setRepeatCount(0);
		sa.setRepeatMode(Animation.REVERSE);
		switch (tagType) {
			// Only type 1, used by the search button, attaches a listener that hides the panel
			// when the animation ends. Hiding then runs setVisibility, which starts the 0.8-to-1.0
			// animation as well.
			case 1:
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						BLSearchView.this.setVisibility(View.GONE);
					}
				});
				break;
		}
		findViewById(R.id.rl_title_edit).startAnimation(sa);

	}

	private void initListener() {
		// Back on the edit box hides the panel and consumes the key event.
		search_text.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					BLSearchView.this.setVisibility(GONE);
					return true;
				}
				return false;
			}
		});
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 获取联想
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// A typed newline starts the search. setText with the newline removed calls this
				// watcher again with the stripped text; the search then hides the view, which
				// clears the box.
				if (str.endsWith("\n")) {
					// The shorter text sets off the watcher again, which handles the remaining
					// text as plain input.
					search_text.setText(str.substring(0, str.length() - 1));
					getShop();
				} else if (str.length() > 15) {
					search_text.setText(str.substring(0, 15));
					search_text.setSelection(15);
				} else {
					// A cache hit shows the stored suggestions at once. On a miss the list is
					// emptied and the model is asked for this text.
					if (isdata && str.length() != 0) {
						List<BLSearchText> list = map.get(str);
						if (list != null) {
							shoplist.setAdapter(new ShopListAdapter(getContext(), map.get(str)));
							BLUtils.setListViewHeightBasedOnChildren(shoplist);
							ShowShopList();

						} else {
							shoplist.setAdapter(new ShopListAdapter(getContext(), new ArrayList<BLSearchText>()));
							BLUtils.setListViewHeightBasedOnChildren(shoplist);
							searchTextModel.doGetText(str);
						}
					}
					// An empty box restores the hot and recent area and hides the clear icon.
					if (str.length() == 0) {
						shoplist.setAdapter(new ShopListAdapter(getContext(), new ArrayList<BLSearchText>()));
						BLUtils.setListViewHeightBasedOnChildren(shoplist);
						HideShopList();
						delete_text.setVisibility(GONE);
					} else {
						delete_text.setVisibility(VISIBLE);
					}
				}
			}
		});
		searchViewModel.addEventLisenter(SearchViewModel.QUERYADDEPLOY, new BLViewModelEventListener() {
			@Override
			public void onEvent(String name, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
				if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
					if (status != null) {
						@SuppressWarnings("unchecked")
						List<BLResource> blResource = (List<BLResource>) extra;
						// Only the first advertised entry of the first resource is used. A deploy
						// name of 20 characters becomes its first 15 plus "..." in the hint.
						List<BLResourceItem> list = blResource.get(0).getAdvList();
						if (list == null || list.size() == 0) {
							return;
						}
						String hint = list.get(0).getDeployName();
						if (hint.length() > 15) {
							search_text.setHint(hint.substring(0, 15) + "...");
						} else {
							search_text.setHint(hint);
						}
						item = list.get(0);
					}

				}
			}
		});
		searchViewModel.addEventLisenter(SearchViewModel.EVENT_GET_HOT_SEARCH, new BLViewModelEventListener() {
			@Override
			public void onEvent(String name, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
				if (extra != null) {
					if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
						list = (List<BLHotSearch>) extra;
						if (list == null || list.size() == 0) {
							return;
						}
						// The tags are rebuilt in list order, so a tag's position equals its index
						// in list.
						hot.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							initTextView(list.get(i).getKeyword(), hot);

						}
					}
				}
			}
		});
		searchTextModel.addEventLisenter(SearchTextModel.EVENT_GET_HOT_TEXT, new BLViewModelEventListener() {
			@Override
			public void onEvent(String name, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
				if (extra != null) {
					if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
						// This local map is the model's result and shadows the field, so the put
						// below writes into the result map. The key is the current trimmed box
						// text, not the text of the request.
						Map<String, List<BLSearchText>> map = (Map<String, List<BLSearchText>>) extra;
						List<BLSearchText> list = map.get(search_text.getText().toString().trim());
						shoplist.setAdapter(new ShopListAdapter(getContext(), list));
						BLUtils.setListViewHeightBasedOnChildren(shoplist);
						map.put(search_text.getText().toString().trim(), list);
						ShowShopList();
					}
				}
			}
		});
		hot.setListener(new WordWrapView.ItemViewClickListener() {
			@Override
			public void Click(View v, int position) {
				// Hot and recent tags search their own text directly, without putting it in the
				// box.
				getShop(list.get(position).getKeyword());
			}
		});
		hot.setTEXT_MARGIN(30);
		wwv_recent_search.setListener(new WordWrapView.ItemViewClickListener() {
			@Override
			public void Click(View v, int position) {
				getShop(mList.get(position));
			}
		});
		// The first hot-word fetch and the hint resource fetch start as soon as the listeners are
		// registered.
		searchViewModel.doGetHotSearch(true);
		searchViewModel.doGetResources();
		wwv_recent_search.setTEXT_MARGIN(30);
	}

	/**
	 * 初始化热词的TextView
	 */
	private void initTextView(String text, WordWrapView wwv) {
		// Builds a 12sp tag whose background and text colour come from the hot-item selectors, and
		// appends it as the last child of wwv.
		TextView tx = new TextView(getContext());
		tx.setText(text);
		tx.setTextSize(12);
		tx.setBackgroundResource(R.drawable.selector_search_hot_item);
		tx.setTextColor(getResources().getColorStateList(R.drawable.selector_text_hot_item));
		wwv.addView(tx);
	}

	private void init() {
		searchViewModel = new SearchViewModel(handler);
		searchTextModel = new SearchTextModel(handler);
		searchTextModel.setMap(map);
		// Inflating with this as root attaches the layout, which is why the findViewById calls
		// below resolve.
		layout = LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);
		search_text = (EditText) findViewById(R.id.search_text);
		delete_text = (ImageView) findViewById(R.id.delete_text);
		shoplist = (ListView) findViewById(R.id.shoplist);
		hot = (WordWrapView) findViewById(R.id.hot);
		wwv_recent_search = (WordWrapView) findViewById(R.id.wwv_recent_search);
		search_btn = (Button) findViewById(R.id.search_btn);
		middle_layout = findViewById(R.id.middle_layout);
		iv_trash = (ImageView) findViewById(R.id.iv_trash);
		ll_unsearch = (LinearLayout) findViewById(R.id.ll_unsearch);
		// Runs while mList is still empty, so the "no recent searches" block shows until the
		// history is read.
		unsearch(); // 确定是否要显示热门搜索
		delete_text.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		shoplist.setOnItemClickListener(this);
		iv_trash.setOnClickListener(this);
		getHistoryList();// 获取历史数据
	}

	/**
	 * 获取历史记录
	 */
	private void getHistoryList() {
		FileInputStream in = null;
		ByteArrayOutputStream bout = null;

		try {

			// The stored history is a Gson JSON array of strings in UTF-8. A missing file leaves
			// mList as it is.
			File file = new File(getContext().getFilesDir(), "history");
			if (file.isFile()) {
				in = getContext().getApplicationContext().openFileInput("history");
				bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = in.read(buf)) != -1) {
					bout.write(buf, 0, len);
				}
				byte[] content = bout.toByteArray();
				String str = new String(content, "UTF-8");
				// An empty file keeps the current list. A parse failure is caught below, and mList
				// keeps its previous value.
				if (!TextUtils.isEmpty(str)) {
					Gson gson = new Gson();
					mList = gson.fromJson(str, new TypeToken<List<String>>() {
					}.getType());
				}
				if (mList.size() > 0) {
					// The tags are rebuilt only for a non-empty list, so clearing the history
					// relies on the trash handler removing them.
					wwv_recent_search.removeAllViews();
					unsearch();
					for (int i = 0; i < mList.size(); i++) {
						initTextView(mList.get(i), wwv_recent_search);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (bout != null)
					bout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用搜索
	 */
	private void getShop() {
		// With an empty box and no advertised item the prompt is shown as a toast. With only the
		// item, the listener gets "" and the item, and the history is left alone.
		String shop = search_text.getText().toString().trim();
		if (TextUtils.isEmpty(shop) && item == null) {
			BLToast.showToast(getContext(), prompt);
			search_text.setText("");
			return;
		}
		DigitalAnalytics(shop);
		// isrepeat adds a new term to mList as a side effect, so a save happens only when the list
		// has changed.
		if (!TextUtils.isEmpty(shop) && !isrepeat(shop)) {
			saveDate();
		}
		if (Search != null) {
			Search.getShop(shop, item);
		}
	}

	/**
	 * No empty check here: tags and suggestions always carry text, and every new term is recorded.
	 */
	private void getShop(String shop) {
		DigitalAnalytics(shop);
		if (!isrepeat(shop)) {
			saveDate();
		}
		if (Search != null) {
			Search.getShop(shop, item);
		}
	}

	/** 搜索数字化分析 */
	private void DigitalAnalytics(String shop) {
		// 来源页面位置类型
		DigitalAnalyUtils.getInstance().setSourcePageLocationType("5");
		// 来源页面位置标识
		DigitalAnalyUtils.getInstance().setSourcePageLocationID("A668822");
		// 来源页面位置内容标识 搜索词
		DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(shop);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_text:
				// Clearing the text runs the watcher with "", which hides the suggestion list and
				// the clear icon.
				shoplist.setAdapter(new ShopListAdapter(getContext(), null));
				BLUtils.setListViewHeightBasedOnChildren(shoplist);
				search_text.setText("");
				break;
			case R.id.iv_trash:
				// Writes an empty array to the history file and shows the "no recent searches"
				// block again.
				mList.clear();
				saveDate();
				wwv_recent_search.removeAllViews();
				unsearch();

				break;
			case R.id.search_btn:
				// The button does not search; it zooms the box from 1x to 2x and then hides the
				// panel.
				initmaxanimation(1.0f, 2.0f, 1);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.shoplist:
				// The tapped row's display keyword is searched, not the typed text.
				BLSearchText shopSearch = (BLSearchText) shoplist.getAdapter().getItem(position);
				getShop(shopSearch.getShowKeyWord());
				break;
		}
	}

	/**
	 * 保存搜索过的数据
	 */
	private void saveDate() {
		FileOutputStream out;
		try {
			// MODE_PRIVATE overwrites the file each time with the whole of mList. unsearch then
			// brings the trash icon and the empty block in line with the list.
			out = getContext().getApplicationContext().openFileOutput("history",
					Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String json = gson.toJson(mList, new TypeToken<List<String>>() {
			}.getType()).toString();
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		unsearch();
	}

	public interface SearchListener {
		public void getShop(String shop, BLResourceItem item);
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * 添加搜索数据过滤重数据
	 */
	private boolean isrepeat(String str) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(str)) {
				return true;
			}
		}
		mList.add(0, str);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Enter are consumed; other keys go to the superclass.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.setVisibility(GONE);
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
			getShop();
		else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setVisibility(GONE);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public SearchListener getSearch() {
		return Search;
	}

	public void setSearch(SearchListener search) {
		Search = search;
	}

	/**
	 * 设置数据
	 */
	public void setData(Bundle data) {
		// Restores the box text from the "text" key, which sets off the watcher and a suggestion
		// lookup.
		this.data = data;
		if (data != null) {
			search_text.setText(data.getString("text", ""));
		}
	}

	/**
	 * Writes the box text to "text" and the adapter's items to "list", the keys getSaveData reads
	 * back.
	 */
	public void setSaveData(Bundle outState) {
		outState.putString("text", search_text.getText().toString());
		if (shoplist.getAdapter() != null) {
			ShopListAdapter adapter = (ShopListAdapter) shoplist.getAdapter();
			outState.putSerializable("list", (Serializable) adapter.getrIdItems());
		}
	}

	public void getSaveData(Bundle outState) {
		isdata = false;
		if (outState != null) {
			search_text.setText(outState.getString("text", ""));
			shoplist.setAdapter(new ShopListAdapter(getContext(),(List<BLSearchText>) outState.getSerializable("list")));
			BLUtils.setListViewHeightBasedOnChildren(shoplist);
		}
		isdata = true;
	}

	@Override
	public void setVisibility(int visibility) {
		// 添加动画效果
		initmaxanimation(0.8f, 1.0f, 0);

		// The superclass call comes first, so the panel's visibility is settled before the
		// keyboard, focus and listener steps below.
		super.setVisibility(visibility);
		InputMethodManager manger = (InputMethodManager) search_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visibility == VISIBLE) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();

			getHistoryList();// 重新获取历史数据
			// 1000 * 60 * 3 is 180000 ms. If the panel was hidden less than three minutes ago the
			// hot words are fetched now; otherwise the fetch is posted to run in three minutes.
			if ((last_time + 1000 * 60 * 3) > System.currentTimeMillis()) {
				searchViewModel.doGetHotSearch(false);
			} else {
				handler.postDelayed(run, 1000 * 60 * 3);
			}
			search_text.setFocusable(true);
			search_text.setFocusableInTouchMode(true);
			search_text.requestFocus();
			if (visibilityListener != null) {
				visibilityListener.Visibility();
			}
			// The cursor moves to the end of the trimmed text before the keyboard is requested.
			search_text.setSelection(search_text.getText().toString().trim().length());
			manger.showSoftInput(search_text, 0);
		} else if (visibility == GONE) {
			last_time = System.currentTimeMillis();
			manger.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
			// Clearing the box sets off the watcher, which empties the suggestions and shows the
			// hot and recent area again.
			search_text.setText("");
			handler.removeCallbacksAndMessages(null);
			if (visibilityListener != null) {
				visibilityListener.Gone();
			}
		}
	}

	public ViewVisibilityListener getVisibilityListener() {
		return visibilityListener;
	}

	public void setVisibilityListener(ViewVisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	/**
	 * 清除所有数据和关联事件
	 */
	public void deleteView() {
		// Unregisters the model listeners and nulls the models, handler and word views.
		// setVisibility and the text watcher use these fields, so this has to be the panel's last
		// use.
		if (searchTextModel != null) {
			searchTextModel.removeListner();
			searchTextModel = null;
		}
		if (searchViewModel != null) {
			searchViewModel.removeListner();
			searchViewModel = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		Search = null;
		hot.removeAllViews();
		hot.setListener(null);
		hot = null;
		wwv_recent_search.removeAllViews();
		wwv_recent_search.setListener(null);
		wwv_recent_search = null;
	}

	/**
	 * 显示搜索联想词
	 */
	private void ShowShopList() {
		middle_layout.setVisibility(GONE);
	}

	/**
	 * Shows the hot and recent area again, in place of the suggestions.
	 */
	private void HideShopList() {
		middle_layout.setVisibility(VISIBLE);
	}

	/**
	 * 是否显示热门搜索
	 */
	public void unsearch() {
		// 判断是否有数据。如果没有，影藏最近搜索、删除按钮
		if (mList.size() > 0) {
			ll_unsearch.setVisibility(GONE);
			iv_trash.setVisibility(VISIBLE);
		} else {
			ll_unsearch.setVisibility(VISIBLE);
			iv_trash.setVisibility(GONE);
		}
	}

	/**
	 * 停止handler
	 */
	public void stopHandler() {
		// Removes the pending hot-word refresh and any other handler messages; the handler stays
		// usable afterwards.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public interface ViewVisibilityListener {
		void Visibility();

		void Gone();
	}

}
