/*
 * Wraps one list of shop groups in the field save. The field has no @Expose, so conversions that
 * honour that annotation would skip it.
 */
package cn.com.ixrarex.data.entity;


import java.util.List;

/**
 * 修改前购物车的备份, 经 Gson 来回转换得到一份深拷贝.
 */
public class TempData {

	private List<BLShoppingCart> save;

	public List<BLShoppingCart> getSave() {
		return save;
	}

	public void setSave(List<BLShoppingCart> save) {
		this.save = save;
	}
}
