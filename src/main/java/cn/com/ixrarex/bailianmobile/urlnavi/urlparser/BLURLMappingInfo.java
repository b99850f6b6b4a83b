/*
 * Plain holder for one URL rule: the match pattern, the target page id, the query item names and
 * the parameter format string.
 */
package cn.com.ixrarex.bailianmobile.urlnavi.urlparser;

import java.util.List;

public class BLURLMappingInfo {
    public String regExp;
    public String mappingPageId;
    public List<String> queryItems;
    public String paramsBase;
}
