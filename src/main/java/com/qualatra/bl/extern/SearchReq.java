/*
 * Gson search request of keyword, pageNo, onePageCount and storeCode, all strings marked @Expose.
 */
package com.qualatra.bl.extern;

import com.google.gson.annotations.Expose;

/**
*
* 搜索请求
*
*/
public class SearchReq {
    @Expose
    public String keyword = null;

    @Expose
    public String pageNo = null;

    @Expose
    public String onePageCount = null;
    
	@Expose
	public String storeCode = null;
}
