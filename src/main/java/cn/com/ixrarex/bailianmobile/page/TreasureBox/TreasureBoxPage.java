/*
 * Shows a reorderable grid of treasure box entries whose list and order come from a bundled XML
 * config merged with a JSON copy cached on disk. onCreate builds the title bar, a go-home popup
 * and a one-time tips overlay, then the grid, whose items come from loadData. loadData parses the
 * config, which also sets the version field, and reads the cache. When the config version is newer
 * than the one saved in preferences, it merges the two lists by id. Dropping a dragged item
 * reorders the list and rewrites the cache, and onStop saves the config version so later loads use
 * the cache as it stands.
 */
package cn.com.ixrarex.bailianmobile.page.TreasureBox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.cache.BLSimpleCacheBlock;

import com.cooldraganddrop.CoolDragAndDropGridView;
import com.cooldraganddrop.SimpleScrollingStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TreasureBoxPage extends NativePage implements CoolDragAndDropGridView.DragAndDropListener,AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "TreasureBoxPage";
	private CoolDragAndDropGridView mCoolDragAndDropGridView;
    /**
     * Backing list shared with the adapter; onDropItem mutates it in place and onItemClick indexes
     * it by grid position, so both rely on it matching what the grid shows.
     */
    private List<TreasureBoxItem> mItems;
    private TreasureBoxItemAdapter mItemAdapter;
    private TextView title;
    private RelativeLayout pup_gohome;
    private ImageButton more;
    private ImageButton back;
    private ImageView im;
    private CountDownTimer timer;
    private String path = TreasureBoxManager.TREASURE_BOX_PATH;
    /**
     * Config version read from the XML's version tag by loadDefaultData; null until that runs,
     * then compared in isChange and saved in onStop.
     */
    private String version;
    private SharedPreferences sp;
    private String sp_name=TreasureBoxManager.TREASURE_BOX_SP_NAME;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DigitalAnalyticsCommon.uploadTag(this, "APP_百宝箱", "APP_Discover");
		 setContentView(R.layout.activity_treasure_box);
		 // Must be opened before initTips and initGridView, which read it for the tips_on flag and
		 // the saved version.
		 sp = getSharedPreferences(sp_name, MODE_PRIVATE);
		 initTitle();
		 initBack();
		 initMore();
		 initTips();
		 initGridView();
	}
	private void initTitle() {
		title = (TextView) findViewById(R.id.title_content);
		title.setText("百宝箱");
	}
	private void initMore() {
		// The popup content is inflated once here and reused by every popup opened from the more
		// button, so the go-home listener below is set only once.
		final View contentView = LayoutInflater.from(this).inflate(  
				R.layout.pup_go_home, null); 
		pup_gohome = (RelativeLayout) contentView.findViewById(R.id.pup_gohome);	
		more = (ImageButton) findViewById(R.id.title_btn_right);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupWindow popupWindow = new PopupWindow(contentView, 
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
				popupWindow.setTouchable(true); 
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the popup handle the touch itself, which is how a
						// tap outside it can dismiss it.
						return false;
					}
				});
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_visiable)); 
				popupWindow.showAsDropDown(more, -5,-20); 

			}
		});
		pup_gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageManager.getInstance().back(TreasureBoxPage.this,"Main","home");
			}
		});
	}

	private void initBack() {
		back = (ImageButton) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("back");
				onBackPressed();
			}
		});
	}

	private void initGridView() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        mCoolDragAndDropGridView = (CoolDragAndDropGridView) findViewById(R.id.coolDragAndDropGridView);
        mItems = loadData();
        mItemAdapter = new TreasureBoxItemAdapter(this,mItems);
        mCoolDragAndDropGridView.setAdapter(mItemAdapter);
        mCoolDragAndDropGridView.setScrollingStrategy(new SimpleScrollingStrategy(scrollView));
        mCoolDragAndDropGridView.setDragAndDropListener(this);
        mCoolDragAndDropGridView.setOnItemLongClickListener(this);
        mCoolDragAndDropGridView.setOnItemClickListener(this);
        // Called here at start and again in onDropItem after each reorder.
        mCoolDragAndDropGridView.startDragAndDrop();
	}

	private void initTips() {
		// The overlay shows on every visit until it is tapped once; tips_on defaults to true and
		// the tap stores false with a synchronous commit.
		if(sp.getBoolean("tips_on", true)){
			im = (ImageView) findViewById(R.id.tips_in_treasure);
			im.setImageResource(R.drawable.tips);
			im.setVisibility(View.VISIBLE);
			im.setImageAlpha(200);
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("tips_on", false);
					ed.commit();
				}
			});
		}
	}

	/**
	 * Returns the config list as parsed when there is no cache, the cache unchanged when the
	 * config version is not newer, and the merged list otherwise. The config must be parsed first
	 * because that sets version, which isChange reads.
	 */
	private List<TreasureBoxItem> loadData() {
		List<TreasureBoxItem> temp = new ArrayList<TreasureBoxItem>();
		List<TreasureBoxItem> items_source = loadDefaultData();
		List<TreasureBoxItem> cachData = loadDataFromCach();
		if (items_source == null) {
			Toast.makeText(this, "配置文件错误", Toast.LENGTH_SHORT).show();
			items_source = null;
		} else if (cachData == null) {
			// With no cache the config order is used and nothing is written; the cache is first
			// written by a merge or by a drop.
			System.out.println("磁盘缓存为空");
		}else if (!isChange()) {
			System.out.println("没有变化");
			items_source = cachData;
		}else{
			// Merges by id. A cached item still in the config keeps its cached copy when the
			// config marks it "0" and takes the config copy when it marks it "1". A cached item
			// whose id is gone from the config is dropped; config items not in the cache are
			// appended. The merged order is saved so that it is the cache from now on.
			HashMap<String, TreasureBoxItem> map = prepareData(items_source);
			// Example: cache [A,B,C] and config [B marked 1, A marked 0, D] give A from the cache
			// and B from the config; C is dropped and D is appended, so the result is [A,B,D].
			Iterator<TreasureBoxItem> iterator = cachData.iterator();
			while (iterator.hasNext()) {
				TreasureBoxItem item = iterator.next();
				TreasureBoxItem item_t = map.get(item.getId());
				if (item_t != null) {
					// A change value other than "0" or "1" adds neither copy, yet the config item
					// is still removed below, so that id disappears from the result.
					if (item_t.getChange().equals("0")) {
						temp.add(item);
					} else if (item_t.getChange().equals("1")) {
						temp.add(item_t);
					}
					// Removing matched config items leaves only the ones the cache has never held,
					// which are appended after the loop.
					items_source.remove(item_t);
				}
			}
			if (items_source.size() > 0) {
				temp.addAll(items_source);
			}
			items_source = temp;
			saveData(items_source);
		}
		return items_source;
	}

	/**
	 * Indexes the config items by id; if two items share an id, the later one wins.
	 */
	private HashMap<String, TreasureBoxItem> prepareData(
			List<TreasureBoxItem> items_source) {
		HashMap<String, TreasureBoxItem> map = new HashMap<String, TreasureBoxItem>();
		for (TreasureBoxItem obj : items_source) {
			map.put(obj.getId(), obj);
		}
		return map;
	}

	/**
	 * Serialises the whole list to JSON and stores it on disk under the treasurebox key, replacing
	 * the previous order; loadDataFromCach reads the same key.
	 */
	private void saveData(List<TreasureBoxItem> items) {
		Gson gson = new Gson();
		String equipmentToJson = gson.toJson(items,
				new TypeToken<List<TreasureBoxItem>>() {
				}.getType());
		BLCacheManager.instance().cacheData("treasurebox", "", null,
				equipmentToJson, "disk", 0);
	}

	/**
	 * Returns null when nothing is cached under the key or the JSON parses to null, which loadData
	 * treats as no cache.
	 */
	private List<TreasureBoxItem> loadDataFromCach() {
		BLSimpleCacheBlock b = BLCacheManager.instance().fetchCache(
				"treasurebox", "", "disk");
		if (b == null || b.getRaw() == null) {
			return null;
		}
		String evipString = b.getRaw();
		Gson gson = new Gson();
		List<TreasureBoxItem> equipmentlist = gson.fromJson(evipString,
				new TypeToken<List<TreasureBoxItem>>() {
				}.getType());
		if (equipmentlist != null) {
			return equipmentlist;
		} else
			return null;
	}

	/**
	 * Streams the config with a pull parser. An item start tag opens a new entry, and id, icon,
	 * title, desc and change tags fill it only while an entry is open. The matching end tag
	 * appends the entry. A version tag sets the version field wherever it appears. Returns an
	 * empty list when there are no items and null on an I/O or XML error.
	 */
	private List<TreasureBoxItem> loadDefaultData() {
		List<TreasureBoxItem> items = new ArrayList<TreasureBoxItem>();
		TreasureBoxItem item = null;
		try {
			InputStream is = getAssets().open(path);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, "utf-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("item")) {
						item = new TreasureBoxItem();
					} else if (xpp.getName().equals("id")) {
						if (item != null)
							item.setId(xpp.nextText());
					} else if (xpp.getName().equals("icon")) {
						if (item != null) {
							item.setmIcon(xpp.nextText());
						}
					} else if (xpp.getName().equals("title")) {
						if (item != null) {
							item.setmTitle(xpp.nextText());
						}
					} else if (xpp.getName().equals("desc")) {
						if (item != null) {
							item.setmDescription(xpp.nextText());
						}
					} else if (xpp.getName().equals("change")) {
						if (item != null) {
							item.setChange(xpp.nextText());
						}
					} else if (xpp.getName().equals("version")) {
						version = xpp.nextText();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("item") && item != null) {
						items.add(item);
						item = null;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return items;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Example: saved "3" and config "4" give true and trigger a merge, while equal values give
	 * false. With nothing saved, the default "0" makes any positive config version count as a
	 * change.
	 */
	private boolean isChange() {
		int pre = Integer.parseInt(sp.getString("version", "0"));
		int now = Integer.parseInt(version);
		return now > pre;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		// Saving the version here rather than during the merge means the merge repeats each time
		// the page is created until it has stopped once.
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("version", version);
		ed.commit();
		if(timer!=null)timer.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onDragItem(int position) {
		
	}

	@Override
	public void onDraggingItem(int from,int to) {
		
	}

	/**
	 * Example: with [A,B,C,D] and a drop from 0 to 2, removing A leaves [B,C,D] and inserting at 2
	 * gives [B,C,A,D]. The new order is shown and written to the cache at once; a drop on the same
	 * cell does nothing.
	 */
	@Override
	public void onDropItem(final int start_position, final int end_position) {
		if (start_position != end_position) {
			mItems.add(end_position, mItems.remove(start_position));
			mItemAdapter.notifyDataSetChanged();
			saveData(mItems);
			mCoolDragAndDropGridView.startDragAndDrop();
		}
	}

	@Override
	public boolean isDragAndDropEnabled(int position) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String param = null;
		TreasureBoxItem item = mItems.get(position);
		int i = Integer.parseInt(item.getId());
		boolean canJump = true;
		switch (i) {
		case 6:
			param = "{\"flag\":0}";
			break;
		case 7:
			param = "{\"param\":\"0,0\"}";
			break;
		case 13:
			param = "{\"number\":\"100\"}";
			break;
		case 21:
			canJump = AppContext.getInstance().isLogin();
			break;
		default:
			break;
		}
		if(canJump){
			// The item's description serves as the name of the page to open.
			PageManager.getInstance().navigate(this,item.getDescription(),param);
		}else{
			BLToast.showToast(this, getString(R.string.nologin_msg));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PageManager.getInstance().navigate(TreasureBoxPage.this,"login", null);
				}
			}, 3000);
		}
	}
}
