/*
 * Keeps resultInfo as a raw Gson JsonObject, with any nested shape untouched. It is null when the
 * reply lacks that key.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * 只取 resultInfo 的应答; resultInfo 的内容由调用者再解析.
 */
public class BLResponse extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private JsonObject resultInfo;

	public JsonObject getResultInfo() {
		return resultInfo;
	}
}
