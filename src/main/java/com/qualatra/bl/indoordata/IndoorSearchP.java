/*
 * Keeps a page counter and an accumulated Shop list and pushes that list to a RefreshListV view.
 * Online requests go through loadData, which advances the page and starts an AsyncOnlineSearchTask
 * that is handed this object. refreshData and searchData reset the page and clear the list first,
 * while loadMoreData keeps both. fillData sets the view's load-more switch and stops the spinner
 * that matches the request type.
 */
package com.qualatra.bl.indoordata;

import com.qualatra.bl.asynctask.AsyncOnlineSearchTask;
import com.qualatra.bl.support.Shop;

import java.util.ArrayList;
import java.util.List;

public class IndoorSearchP {

	protected static final int TYPE_LOAD = 1000000;
	protected static final int TYPE_REFRESH = 10000001;
	public Boolean isoffline = true;
	private int pageSize = 20;
	private int pageNo = 0;
	private List<Shop> data = new ArrayList<>();
	public RefreshListV<Shop> _ShopV;

	public IndoorSearchP(RefreshListV<Shop> _ShopV) {
		this._ShopV = _ShopV;
	}

	private void loadData(int type, String keyword, int mode,
			Boolean issearchspace, Boolean issearchpoi, Boolean issearchclass) {
		// The page is advanced before the task starts, so after a reset to 0 the first request
		// asks for page 1.
		pageNo++;
		AsyncOnlineSearchTask task = new AsyncOnlineSearchTask(this, type,
				keyword, mode, issearchspace, issearchpoi, issearchclass);
		task.execute();
	}

	public void offLineSearch(String key, int mode, Boolean issearchspace,
			Boolean issearchpoi, Boolean issearchclass) {
		// Matches are appended without clearing, in this order: POI names (type 2), then class
		// names (type 0), then spaces.
		if (issearchpoi) {
			if (mode == SearchUtil.MODE_ALL) {
				SearchUtil.searchByAllMode(data, key, 2);
			} else {
				SearchUtil.searchByFastMode(data, key, 2);
			}
		}
		if (issearchclass) {
			if (mode == SearchUtil.MODE_ALL) {
				SearchUtil.searchByAllMode(data, key, 0);
			} else {
				SearchUtil.searchByFastMode(data, key, 0);
			}
		}
		if (issearchspace) {
			SearchUtil.searchSpace(data, key, -999, -1, -1, -1);
		}

	}

	public void loadMoreData(String keyword, int mode, Boolean issearchspace,
			Boolean issearchpoi, Boolean issearchclass) {

		// An empty list restarts paging: pageNo becomes 0 here and loadData raises it to 1.
		if (data.size() == 0) {
			pageNo = 0;
		}
		loadData(TYPE_LOAD, keyword, mode, issearchspace, issearchpoi,
				issearchclass);
	}

	public void refreshData(String keyword, int mode, Boolean issearchspace,
			Boolean issearchpoi, Boolean issearchclass) {
		_ShopV.setLoadMoreEnable(false);
		pageNo = 0;
		data.clear();
		loadData(TYPE_REFRESH, keyword, mode, issearchspace, issearchpoi,
				issearchclass);
	}

	public void searchData(String keyword, int mode, Boolean issearchspace,
			Boolean issearchpoi, Boolean issearchclass) {
		pageNo = 0;
		data.clear();
		loadData(TYPE_REFRESH, keyword, mode, issearchspace, issearchpoi,
				issearchclass);
	}

	public void fillData(int type) {
		if (isoffline) {
			_ShopV.setLoadMoreEnable(false);
		} else if (data.size() < pageSize) {
			_ShopV.setLoadMoreEnable(false);
		} else {
			_ShopV.setLoadMoreEnable(true);
		}
		_ShopV.setAdapterData(data);
		switch (type) {
		case TYPE_LOAD:
			_ShopV.stopLoadMore();
			break;
		case TYPE_REFRESH:
			_ShopV.stopRefresh();
			break;
		}
	}
}
