/*
 * Ties the commodity detail page to BLBaseViewModel. Both parseData overloads, one for a raw
 * string result and one for a BLEntity result, return null.
 */
package cn.com.ixrarex.bailianmobile.page.commoditydetailpage;

import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

public class BLCommodityDetailViewModel extends BLBaseViewModel {

    @Override
    protected String[] parseData(BLRequest request, String result) {
        return null;
    }

    @Override
    protected String[] parseData(BLRequest request, BLEntity result) {
        return null;
    }
}
