/*
 * Wraps the price check result in one result field, so the reply's result object becomes a
 * SubmitCartResult. The field stays null when the reply has none.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 价格校验(247)的应答, 由原始 JSON 经普通 Gson 解析.
 */
public class SubmitCartResponse extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private SubmitCartResult result;

	public SubmitCartResult getResult() {
		return result;
	}

	public void setResult(SubmitCartResult result) {
		this.result = result;
	}
}
