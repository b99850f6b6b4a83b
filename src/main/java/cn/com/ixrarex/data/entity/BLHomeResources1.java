/*
 * Models one home-page resource slot decoded from JSON: a resource id plus a list of
 * ResourcesIDItem entries. Equality is content-based at both levels. The slot compares its advList
 * through Utils.isEquals, and each item compares its display and jump fields one by one, so slots
 * decoded from identical payloads compare equal even as separate objects. Items keep loosely typed
 * JSON values in Object fields and return them unconverted, except getMediaUrl, which renders its
 * value as text.
 */
package cn.com.ixrarex.data.entity;

import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BLHomeResources1 extends BLEntity {

	private static final long serialVersionUID = 4662960878085154079L;

	/**
	 * Only advList takes part in equality; resourceId is ignored. Two slots with different ids but
	 * equal lists compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof BLHomeResources1)) {
			return false;
		}
		BLHomeResources1 cmp = (BLHomeResources1) object;

		return Utils.isEquals(cmp.advList, advList);
	}

	@Expose
	private List<ResourcesIDItem>				   advList;
	
	public List<ResourcesIDItem> getAdvList() {
		return advList;
	}
	public void setAdvList(List<ResourcesIDItem> advList) {
		this.advList = advList;
	}
	@Expose
	private String									resourceId;


	public String getResourceId() {
		return resourceId;
	}

	
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public static class ResourcesIDItem implements Serializable {
		private static final long serialVersionUID = -4622734637137223335L;
		/**
		 * Fields typed Object accept any JSON shape. With Gson's defaults, a string arrives as
		 * String, a number as Double and an object as a map.
		 */
		@Expose
		private Object									mediaUrl;
		@Expose
		private Object									jumpUrl;
		@Expose
		private String									deployId;
		/**
		 * 推广名称
		 */
		@Expose
		private String									deployName;
		@Expose
		private Object									hint;
		@Expose
		private Object									picDesc1;
		@Expose
		private Object									picDesc2;
		/**
		 * 跳转类型
		 */
		@Expose
		private String									jumpType;

		@Expose
		private Object									jumpId;
		@Expose
		private String									priority;
		@Expose
		private Object									contentText;
		
		
		
		public String getDeployId() {
			return deployId;
		}
		public void setDeployId(String deployId) {
			this.deployId = deployId;
		}
		
		private String resourceId;
		
		public String getResourceId() {
			return resourceId;
		}
		
		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}

		/**
		 * Null-aware comparison: two nulls give true, one null gives false, and two non-null
		 * values defer to object1.equals. For example, null against "a" fails the first test and
		 * returns false, while "a" against "a" returns true.
		 */
		protected boolean isEqual(Object object1, Object object2) {
			return (object1 != null ? true : false) == (object2 != null ? true
					: false) ? (object1 == null || object1.equals(object2) ? true
					: false) : false;
		}

		/**
		 * Seven Object fields go through isEqual, and three String fields go through
		 * TextUtils.equals, which also treats two nulls as equal. deployId and resourceId are not
		 * compared.
		 */
		@Override
		public boolean equals(Object object) {

			if (object == this) {
				return true;

			}
			if (!(object instanceof ResourcesIDItem)) {
				return false;
			}
			ResourcesIDItem a = (ResourcesIDItem) object;

			if (!isEqual(a.contentText, contentText)) {
				return false;
			}
			if (!isEqual(a.hint, hint)) {
				return false;
			}
			if (!isEqual(a.jumpId, jumpId)) {
				return false;
			}
			if (!isEqual(a.jumpUrl, jumpUrl)) {
				return false;
			}
			if (!isEqual(a.mediaUrl, mediaUrl)) {
				return false;
			}
			if (!isEqual(a.picDesc1, picDesc1)) {
				return false;
			}
			if (!isEqual(a.picDesc2, picDesc2)) {
				return false;
			}
			if (!TextUtils.equals(deployName, a.deployName)) {
				return false;
			}
			if (!TextUtils.equals(jumpType, a.jumpType)) {
				return false;
			}
			if (!TextUtils.equals(priority, a.priority)) {
				return false;
			}
			return true;
		}
		
		public Object getMediaUrlObject() {
			return mediaUrl;
		}

		public void setMediaUrlObject(Object mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		/**
		 * Renders whatever was decoded as text. A JSON number 5 read as a Double comes back as
		 * "5.0", and null stays null.
		 */
		public String getMediaUrl() {
			return mediaUrl == null ? null : mediaUrl.toString();
		}

		public Object getJumpUrl() {
			return jumpUrl;
		}

		public void setJumpUrl(Object jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		public String getDeployName() {
			return deployName;
		}

		public void setDeployName(String deployName) {
			this.deployName = deployName;
		}

		public Object getHint() {
			return hint;
		}

		public void setHint(Object hint) {
			this.hint = hint;
		}

		public Object getPicDesc1() {
			return picDesc1;
		}

		public void setPicDesc1(Object picDesc1) {
			this.picDesc1 = picDesc1;
		}

		public Object getPicDesc2() {
			return picDesc2;
		}

		public void setPicDesc2(Object picDesc2) {
			this.picDesc2 = picDesc2;
		}

		public String getJumpType() {
			return jumpType;
		}

		public void setJumpType(String jumpType) {
			this.jumpType = jumpType;
		}

		public Object getJumpId() {
			return jumpId;
		}

		public void setJumpId(Object jumpId) {
			this.jumpId = jumpId;
		}

		public String getPriority() {
			return priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public Object getContentText() {
			return contentText;
		}

		public void setContentText(Object contentText) {
			this.contentText = contentText;
		}

		/**
		 * Lists every field except deployId and resourceId.
		 */
		@Override
		public String toString() {
			return "ResourcesIDItem [mediaUrl=" + mediaUrl + ", jumpUrl=" + jumpUrl + ", deployName="
					+ deployName + ", hint=" + hint + ", picDesc1=" + picDesc1
					+ ", picDesc2=" + picDesc2 + ", jumpType=" + jumpType
					+ ", jumpId=" + jumpId + ", priority=" + priority
					+ ", contentText=" + contentText + "]";
		}
		
	}
}
