/*
 * Keeps an ordered list of URL adapters, which the constructor fills with the goods adapter.
 * parseURL and isRecognized scan the list in order and stop at the first adapter that recognizes
 * the URL, so that adapter's parse result is returned even when it is null. getAdapterTypes builds
 * a new list of the adapters' type names in the same order.
 */
package cn.com.ixrarex.bailianmobile.urlnavi.urlparser;

import java.util.ArrayList;
import java.util.List;

public class URLSchemaManager {

    protected ArrayList<URLSchemaAdapter> adps;

    public URLSchemaManager(){
        adps = new ArrayList<>();
        adps.add(new GoodsURLAdapter());
    }

    public List<String> getAdapterTypes(){
        ArrayList<String> ids = new ArrayList<>();
        for (URLSchemaAdapter adp : adps){
            ids.add(adp.getAdapterType());
        }
        return ids;
    }

    public InnerComponentDesc parseURL(String url){
            InnerComponentDesc icd = null;
            for (URLSchemaAdapter adp:adps){
                if (adp.isRecognized(url)){
                    icd = adp.parseURL(url);
                    break;
                }
            }
            return icd;
    }

    public boolean isRecognized(String url){
        boolean ret = false;
        for (URLSchemaAdapter adp:adps){
            if (adp.isRecognized(url)){
                ret = true;
                break;
            }
        }
        return ret;
    }


}
