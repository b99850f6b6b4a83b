/*
 * Recognizes product-detail URLs by regular expression and turns the number between the slash
 * after the host and ".html" into the parameter for the commodity detail page. parseURL checks
 * isRecognized again before extracting, so it can be called directly as well as through the
 * manager.
 */
package cn.com.ixrarex.bailianmobile.urlnavi.urlparser;

import java.util.ArrayList;

/**
 * 商品URL的适配器
 */
public class GoodsURLAdapter implements URLSchemaAdapter {
    protected BLURLMappingInfo bi;

    public GoodsURLAdapter(){
        bi = new BLURLMappingInfo();
        bi.regExp = "BLApp://product.bl.com/?[1-9][0-9]*.html";
        bi.mappingPageId = "mallcommoditydetailv2";
        bi.paramsBase = "{\"goodsid\":\"%s\"}";
        bi.queryItems = new ArrayList<>();
    }

    @Override
    public String getAdapterType() {
        return "mallcommoditydetailv2";
    }

    @Override
    public InnerComponentDesc parseURL(String url) {
        InnerComponentDesc icd = null;
        if (isRecognized(url)){
            String id = url.substring(url.indexOf("/",9)+1,url.indexOf(".html"));
            try {
                // The parse only validates: an id too large for an int, such as 9999999999,
                // throws, and the URL yields null.
                Integer.valueOf(id);
            }
            catch (NumberFormatException e){
                return null;
            }
            icd = new InnerComponentDesc();
            icd.pageId = "mallcommoditydetailv2";
            // For id 123 this gives {"goodsid":"123"}.
            icd.param = String.format(bi.paramsBase,id);
        }
        return icd;
    }

    @Override
    public boolean isRecognized(String url) {
        return url.matches(bi.regExp);
    }


}
