/*
 * Holds a list of launcher items whose fields lack @Expose and are mostly typed Object. Their
 * getters turn any non-string value into an empty string.
 */
package cn.com.ixrarex.data.entity;

import java.util.List;

public class BLLauncherList {
	
	private List<LauncherItem> documents1;


	public List<LauncherItem> getDocuments1() {
		return documents1;
	}

	public void setDocuments1(List<LauncherItem> documents1) {
		this.documents1 = documents1;
	}

	/**
	 * Declared as a non-static inner class, so creating one in code needs an enclosing
	 * BLLauncherList instance.
	 */
	public class LauncherItem {
		private String deployId;
		private Object deployName;
		private Object hint;
		private Object mediaUrl;
		private Object jumpUrl;
		private Object jumpId;
		private Object picDesc2;
		private Object picDesc1;
		private Object jumpType;

		public String getDeployId() {
			return deployId;
		}

		public void setDeployId(String deployId) {
			this.deployId = deployId;
		}

		/**
		 * Each Object-backed getter returns the value only when it is a String. Null, a number or
		 * a nested object all give "", so these getters never return null, but callers cannot tell
		 * an absent key from a non-text one. With Gson's defaults, a JSON number 3 decodes to a
		 * Double and reads back here as "".
		 */
		public String getDeployName() {
			return deployName instanceof String ? (String) deployName : "";
		}

		public void setDeployName(Object deployName) {
			this.deployName = deployName;
		}

		public String getHint() {
			return hint instanceof String ? (String) hint : "";
		}

		public void setHint(Object hint) {
			this.hint = hint;
		}

		public String getMediaUrl() {
			return mediaUrl instanceof String ? (String) mediaUrl : "";
		}

		public void setMediaUrl(Object mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		public String getJumpUrl() {
			return jumpUrl instanceof String ? (String) jumpUrl : "";
		}

		public void setJumpUrl(Object jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		public String getJumpId() {
			return jumpId instanceof String ? (String) jumpId : "";
		}

		public void setJumpId(Object jumpId) {
			this.jumpId = jumpId;
		}

		public String getPicDesc2() {
			return picDesc2 instanceof String ? (String) picDesc2 : "";
		}

		public void setPicDesc2(Object picDesc2) {
			this.picDesc2 = picDesc2;
		}

		public String getPicDesc1() {
			return picDesc1 instanceof String ? (String) picDesc1 : "";
		}

		public void setPicDesc1(Object picDesc1) {
			this.picDesc1 = picDesc1;
		}

		public String getJumpType() {
			return jumpType instanceof String ? (String) jumpType : "";
		}

		public void setJumpType(Object jumpType) {
			this.jumpType = jumpType;
		}
	}
}
