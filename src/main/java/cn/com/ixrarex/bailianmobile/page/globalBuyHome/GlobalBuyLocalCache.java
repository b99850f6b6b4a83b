/*
 * Holds three cached parts of the global-buy home page: hot-category adverts, the deal items, and
 * a map from a category item to its rows of goods, exposed as a BLEntity through plain getters and
 * setters.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLResourceItem;

import java.util.List;
import java.util.Map;

public class GlobalBuyLocalCache extends BLEntity {
	
	//首页热门分类模块
    private List<BLResourceItem> AdvList;
    //今明天超值抢购
    private List<BLResourceItem> mList;
    //分类及分类列表模块
    private Map<BLResourceItem, List<List<BLGoods>>> map;
    
    
	public List<BLResourceItem> getAdvList() {
		return AdvList;
	}
	public void setAdvList(List<BLResourceItem> advList) {
		AdvList = advList;
	}
	public List<BLResourceItem> getmList() {
		return mList;
	}
	public void setmList(List<BLResourceItem> mList) {
		this.mList = mList;
	}
	public Map<BLResourceItem, List<List<BLGoods>>> getMap() {
		return map;
	}
	/**
	 * Keys are BLResourceItem objects, so in a hash-based map lookups depend on that class's
	 * equals and hashCode.
	 */
	public void setMap(Map<BLResourceItem, List<List<BLGoods>>> map) {
		this.map = map;
	}
	
    
    

}
