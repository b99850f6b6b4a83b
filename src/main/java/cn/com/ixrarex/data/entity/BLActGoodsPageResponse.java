/*
 * Outer wrapper with one exposed field, resultInfo, so Gson keeps nothing else from the top level
 * of the reply.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 可叠加商品查询 (13) 的应答: {"resultInfo":{"count":n,"rows":[...]}}.
 */
public class BLActGoodsPageResponse extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private BLActGoodsPage resultInfo;

	public BLActGoodsPage getResultInfo() {
		return resultInfo;
	}
}
