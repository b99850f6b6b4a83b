/*
 * Wraps one CategoryModelEntity under resultInfo and compares packs by it.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

public class CategoryPackEntity extends BLEntity
{
	private static final long	serialVersionUID	= 5236188324013291705L;

	@Expose
	protected CategoryModelEntity resultInfo;

	/**
	 * Two packs with null resultInfo are equal; otherwise the comparison goes to
	 * CategoryModelEntity.equals, so two packs match when their categorys lists match under
	 * Utils.isEquals.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else
		{
			if (!(o instanceof CategoryPackEntity))
			{
				return false;
			}
			CategoryPackEntity tmp = (CategoryPackEntity) o;

			return this.resultInfo == null ? tmp.resultInfo == null : this.resultInfo.equals(tmp.resultInfo);
		}
	}

	public CategoryModelEntity getResultInfo()
	{
		return resultInfo;
	}

	public void setResultInfo(CategoryModelEntity resultInfo)
	{
		this.resultInfo = resultInfo;
	}
}
