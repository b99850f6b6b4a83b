/*
 * View contract for a list that a presenter fills, with refresh and load-more controls.
 */
package com.qualatra.bl.indoordata;

import java.util.List;

public interface RefreshListV<T> extends CommonV {

	void setAdapterData(List<T> data);

	void stopRefresh();

	void setRefreshEnable(boolean enable);

	void stopLoadMore();

	void setLoadMoreEnable(boolean enable);
	
}
