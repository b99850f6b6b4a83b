/*
 * Home-page resource ids: a list of BLHomeResources1 slots and a loosely typed bActivity value
 * that getbActivity converts into BLBActivity objects on demand. Equality considers resource1
 * only, through Utils.isEquals.
 */
package cn.com.ixrarex.data.entity;

import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.data.BLEntity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页的资源ID
 */

public class BLHomeResourcesID extends BLEntity {
	private static final long serialVersionUID = -717895872594147936L;

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof BLHomeResourcesID)) {
			return false;
		}

		BLHomeResourcesID cmp = (BLHomeResourcesID) object;

		return Utils.isEquals(cmp.resource1, resource1);
	}

	@Expose
	private Object						bActivity;

	public void setbActivity(Object bActivity) {
		this.bActivity = bActivity;
	}

	@Expose
	private ArrayList<BLHomeResources1>	resource1;

	public ArrayList<BLHomeResources1> getResource1() {
		return resource1;
	}

	public void setResource1(ArrayList<BLHomeResources1> resource1) {
		this.resource1 = resource1;
	}

	/**
	 * A string, null or any non-list value yields null. A list, which is how Gson decodes a JSON
	 * array into an Object field, holds generic maps. Each element is therefore written back to
	 * JSON and read as a BLBActivity. An empty list returns an empty list, and a null element
	 * becomes a null entry.
	 */
	public ArrayList<BLBActivity> getbActivity() {
		if (bActivity instanceof String) {
			String bActivity2 = bActivity.toString();
			if (TextUtils.isEmpty(bActivity2)) {
				return null;
			}
			return null;
		} else if (bActivity == null || !(bActivity instanceof ArrayList)) {
			return null;
		}

		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> list2 = (ArrayList<Map<String, Object>>) bActivity;

		ArrayList<BLBActivity> data = new ArrayList<BLBActivity>();
		for (int i = 0; i < list2.size(); i++) {
			Gson gson = new Gson();
			String string = gson.toJson(list2.get(i));
			BLBActivity fromJson = gson.fromJson(string, BLBActivity.class);
			data.add(fromJson);
		}

		return data;
	}
}
