/*
 * A task registers itself as its presenter's latest in the constructor and does nothing in the
 * background. In onPostExecute it runs the search only if no newer task replaced it. Because
 * registration happens at construction, a task that is created but never executed still silences
 * every earlier one.
 */
package com.qualatra.bl.asynctask;

import android.os.AsyncTask;

import com.qualatra.bl.indoordata.IndoorSearchP;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 搜索任务: 每次输入发起一个, 同一个 presenter 只有最后发起的任务把结果交给页面, 所以快速连续输入只搜最后的关键字.
 * 在线搜索未开通 (isoffline 始终为 true), 结果来自地图数据的离线搜索; 离线搜索写入 presenter 与页面共用的列表,
 * 所以在主线程 (onPostExecute) 进行.
 */
public class AsyncOnlineSearchTask extends AsyncTask<Void, Void, Void> {

	/** 每个 presenter 最后发起的任务 */
	private static final Map<IndoorSearchP, AsyncOnlineSearchTask> LATEST = new WeakHashMap<IndoorSearchP, AsyncOnlineSearchTask>();

	private final IndoorSearchP presenter;
	private final int type;
	private final String keyword;
	private final int mode;
	private final Boolean issearchspace;
	private final Boolean issearchpoi;
	private final Boolean issearchclass;

	public AsyncOnlineSearchTask(IndoorSearchP presenter, int type, String keyword, int mode,
			Boolean issearchspace, Boolean issearchpoi, Boolean issearchclass) {
		this.presenter = presenter;
		this.type = type;
		this.keyword = keyword;
		this.mode = mode;
		this.issearchspace = issearchspace;
		this.issearchpoi = issearchpoi;
		this.issearchclass = issearchclass;
		synchronized (LATEST) {
			// The map holds presenters weakly, so a presenter no longer referenced elsewhere drops
			// out together with its task.
			LATEST.put(presenter, this);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		synchronized (LATEST) {
			// Identity comparison: a superseded task returns without searching, and the newest
			// task removes its own entry so the map does not keep it.
			if (LATEST.get(presenter) != this) {
				return;
			}
			LATEST.remove(presenter);
		}
		presenter.offLineSearch(keyword, mode, issearchspace, issearchpoi, issearchclass);
		presenter.fillData(type);
	}
}
