/*
 * Runs offline searches into one accumulated Shop list and hands it to a RefreshListV view.
 * loadMoreData searches on top of the existing list, while refreshData and searchData clear it
 * first. fillData pushes the list and stops the matching indicator.
 */
package com.qualatra.bl.indoordata;

import com.qualatra.bl.support.Shop;

import java.util.ArrayList;
import java.util.List;

public class IndoorInputP {
	protected static final int TYPE_LOAD = 1000000;
	protected static final int TYPE_REFRESH = 10000001;
	private int pageNo = 0;
	// 维系数据的集合
	private List<Shop> data = new ArrayList<Shop>();
	public RefreshListV<Shop> _ShopV;

	public IndoorInputP(RefreshListV<Shop> _ShopV) {
		this._ShopV = _ShopV;
	}

	/**
	 * 加载POI数据
	 * 
	 * @param type
	 *            数据操作类型 TYPE_LOAD 或 TYPE_REFRESH
	 */
	private void loadData(int type, String searchKey) {
		pageNo++;
		offLineSearch(searchKey);
		fillData(type);
	}

	public void offLineSearch(String searchKey) {
		// Both SearchUtil calls receive the same shared list, in this order, with the search key.
		SearchUtil.searchByAllMode(data, searchKey, 2);
		SearchUtil.searchSpace(data, searchKey, -999.0f, -1.0, -1.0, -1.0);
	}

	/**
	 * 加载更多数据
	 * 
	 */
	public void loadMoreData(String searchKey) {
		// pageNo restarts only when the list is empty.
		if (data.size() == 0) {
			pageNo = 0;
		}
		loadData(TYPE_LOAD, searchKey);
	}

	public void refreshData(String searchKey) {
		// Unlike searchData, a refresh disables load-more before clearing.
		_ShopV.setLoadMoreEnable(false);
		pageNo = 0;
		data.clear();
		loadData(TYPE_REFRESH, searchKey);
	}

	public void searchData(String searchKey) {
		pageNo = 0;
		data.clear();
		loadData(TYPE_REFRESH, searchKey);
	}

	/**
	 * 填充List的数据
	 * 
	 * @param type
	 *            数据操作类型 TYPE_LOAD 或 TYPE_REFRESH
	 */
	public void fillData(int type) {
		// Load-more is always disabled here. An unknown type stops neither indicator.
		_ShopV.setLoadMoreEnable(false);
		// 设置数据集合到Adapter里
		_ShopV.setAdapterData(data);
		// 根据操作类型结束加载或刷新
		switch (type) {
		case TYPE_LOAD:
			_ShopV.stopLoadMore();
			break;
		case TYPE_REFRESH:
			_ShopV.stopRefresh();
			break;

		default:
			break;
		}

	}

}
