/*
 * Adds a transient compose flag, so both Gson and Java serialization skip it and it reads false
 * after deserialization.
 */
package cn.com.ixrarex.data.entity;

/**
 * 删除(236)提交的一行商品: 与 BLModifyGoods 同样的字段. compose 只在本地用来区分组合套装, 不提交.
 */
public class BLDeleteGoods extends BLModifyGoods {

	private static final long serialVersionUID = 1L;

	private transient boolean compose;

	public boolean isCompose() {
		return compose;
	}

	public void setCompose(boolean compose) {
		this.compose = compose;
	}
}
