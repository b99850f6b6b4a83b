/*
 * Wraps a list of BLCategory under categorys and defines equality by that list alone.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CategoryModelEntity extends BLEntity
{
	private static final long serialVersionUID = -7021689463323938660L;
	@Expose
	protected List<BLCategory>	categorys;

	/**
	 * The same instance is equal at once; otherwise only another CategoryModelEntity qualifies,
	 * and the two categorys lists are compared through Utils.isEquals.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else
		{
			if (!(o instanceof CategoryModelEntity))
			{
				return false;
			}
			CategoryModelEntity tmp = (CategoryModelEntity) o;

			return Utils.isEquals(tmp.categorys, this.categorys);
		}
	}

	public List<BLCategory> getCategorys()
	{
		return categorys;
	}

	public void setCategorys(List<BLCategory> categorys)
	{
		this.categorys = categorys;
	}
}
