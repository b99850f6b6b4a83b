/*
 * Callback interface whose one method receives a single product-list row bean.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import cn.com.ixrarex.data.entity.BLProductShowList;

public interface AddShoppingCart {
    void getData(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsBean);
}
