/*
 * Holds the outcome of one data request in plain mutable fields: a status code with its message,
 * the resulting BLEntity, and the BLRequest it answers, so a receiver can tell which request a
 * result belongs to.
 */
package cn.com.ixrarex.bailianmobile.viewmodel;

import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

/**
 * 数据请求的结果. code: 0 成功, 1 取得token, -1 失败, -2 token失效.
 */
public class BLBaseDataResponse {

	private int code;
	private String msg;
	private BLEntity entity;
	private BLRequest req;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public BLEntity getEntity() {
		return entity;
	}

	public void setEntity(BLEntity entity) {
		this.entity = entity;
	}

	public BLRequest getReq() {
		return req;
	}

	public void setReq(BLRequest req) {
		this.req = req;
	}
}
