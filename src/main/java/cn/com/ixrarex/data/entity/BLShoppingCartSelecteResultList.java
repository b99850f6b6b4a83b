/*
 * Wraps a single BLShoppingCartSelecteResult under resultInfo, the outer layer Gson maps before
 * reaching the cart result itself.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

public class BLShoppingCartSelecteResultList extends BLEntity
{
	@Expose
	private BLShoppingCartSelecteResult resultInfo;

	public BLShoppingCartSelecteResult getResultInfo()
	{
		return resultInfo;
	}

	public void setResultInfo(BLShoppingCartSelecteResult resultInfo)
	{
		this.resultInfo = resultInfo;
	}
}
