/*
 * Static helpers for building strings: joining int ids, turning a map into a URL query string, and
 * filling {placeholder} path segments with values. None of them percent-encodes names or values.
 */
package cn.com.ixrarex.bailianmobile.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Strings {
    /**
     * {1,2,3} with ',' gives 1,2,3. An empty array gives an empty string, because the trailing
     * separator is removed only when something was appended.
     */
    public static String join(int[] ids, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(id).append(separator);
        }

        if (sb.length() > 0) {
            // 去除结尾的分隔符
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Builds a query that starts with ? and is joined by &, in the map's iteration order, so
     * a=1,b=2 gives ?a=1&b=2. A null or empty map gives an empty string, and a null value is
     * appended as the text null.
     */
    public static String getUrlParams(Map<String, String> paramValues) {
        String param = "";
        int i = 0;
        StringBuilder sb = new StringBuilder();
        if (paramValues != null) {
            for (Iterator<?> iter = paramValues.entrySet().iterator(); iter.hasNext(); ) {
                if (i > 0) {
                    sb.append('&');
                } else {
                    sb.append('?');
                }

                i++;

                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                sb.append(name).append('=');
                Object value = entry.getValue();
                sb.append(value);
            }
        }

        if (sb.length() > 0) {
            param = sb.toString();
        }

        return param;
    }

    /**
     * Returns only the query part to append to url, not url itself. The first separator is & when
     * url already has a ? and ? otherwise. Null values become empty, a null or empty map returns
     * null, and url must be non-null whenever params is.
     */
    public static String getUrlParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        if (params != null) {
            String s = url.indexOf('?') == -1 ? "?" : "&";
            for (String name : params.keySet()) {
                sb.append(s);
                sb.append(name).append("=");

                String param = params.get(name);
                if (param == null) {
                    param = "";
                }

                sb.append(param);

                s = "&";
            }
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Replaces each brace-wrapped path segment with the next list value in order, then rejoins
     * with a trailing slash: values [7, 9] and user/{id}/order/{no} give user/7/order/9/. More
     * placeholders than values throws IndexOutOfBoundsException, and a null or empty list returns
     * urlParam unchanged.
     */
    public static String getNormalUrl(List<String> urlValues, String urlParam) {
        if (urlValues != null && urlValues.size() != 0) {
            String[] arrays = urlParam.split("/");
            if (arrays != null && arrays.length > 0) {
                int j = 0;
                for (int i = 0; i < arrays.length; i++) {
                    if (arrays[i].startsWith("{") && arrays[i].endsWith("}")) {
                        arrays[i] = urlValues.get(j);
                        j++;
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String str : arrays) {
                    sb.append(str).append("/");
                }

                urlParam = sb.toString();
            }
        }

        return urlParam;
    }
}
