/*
 * Holds the nearest-store reply as a list of Store entries. Each entry has ids, a type code, a
 * name, a distance, service codes, a picture, an address and parking charge text. Store implements
 * Serializable with a fixed version id, so single stores can be written with Java serialization
 * apart from the list.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 附近门店（请求193）：按离当前位置的距离由近到远排列。
 */
public class BLNearestStoreList extends BLEntity {

	private static final long serialVersionUID = -5181520360420926158L;

	@Expose
	private List<Store> list;

	/** 可修改的门店列表，HomeResourcesIDViewModel.filterStore 会就地裁成一家 */
	public List<Store> getList() {
		return list;
	}

	/**
	 * 一家门店。o2oArray 是逗号分隔的服务代码：3 WiFi，4 室内导航，6/7 停车找车，8 缴停车费，13 领券。
	 */
	public static class Store implements Serializable {

		private static final long serialVersionUID = 2409551624837310671L;

		@Expose
		private String storeId;

		@Expose
		private String storeCode;

		/** 业态：1010/1020 购物中心，1030 奥特莱斯，2010/2020 标超，2030 便利店 */
		@Expose
		private String storeType;

		@Expose
		private String storeName;

		/** 距离（米） */
		@Expose
		private String distance;

		/**
		 * To test for a service, split on commas and compare whole entries. A plain substring test
		 * would find "3" inside "13".
		 */
		@Expose
		private String o2oArray;

		/** 门店图片地址 */
		@Expose
		private String detailImage;

		@Expose
		private String addr;

		/** 停车收费说明 */
		@Expose
		private String charge;

		public String getStoreId() {
			return storeId;
		}

		public String getStoreCode() {
			return storeCode;
		}

		public String getStoreType() {
			return storeType;
		}

		public String getStoreName() {
			return storeName;
		}

		/**
		 * Meters as text, so it needs parsing before sorting or unit changes; for example "1500"
		 * becomes 1.5 km.
		 */
		public String getDistance() {
			return distance;
		}

		public String getO2oArray() {
			return o2oArray;
		}

		public String getDetailImage() {
			return detailImage;
		}

		public String getAddr() {
			return addr;
		}

		public String getCharge() {
			return charge;
		}
	}
}
