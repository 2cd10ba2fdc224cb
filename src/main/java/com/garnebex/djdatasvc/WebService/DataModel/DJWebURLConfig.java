/*
 * Holds web URL settings read from Item elements placed directly under the root, and finds one of
 * them by its ID; the constants name ID values to look up.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebUrlItem;

import java.util.Iterator;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;

@Root(strict = false)
public class DJWebURLConfig {

    public static final String WEBURL_KEY_PUSHTOKEN = "1";
    public static final String WEBURL_KEY_PUSHLOGIN = "2";
    public static final String WEBURL_KEY_STRATEGY_BT = "4";
    public static final String WEBURL_KEY_STRATEGY_SCRIPT = "5";

    @ElementList(entry = "Item", inline = true)
    public Dictionary<ElemWebUrlItem> mWebUrls;



    //依照ID取得網址設定
    public ElemWebUrlItem getElemWebUrlItemById(String pID) {

        ElemWebUrlItem pItem;

        // Scans entries in iteration order and returns the first whose mID equals pID, e.g. pID
        // "4" matches the item with ID "4"; a null dictionary or no match returns null.
        if (mWebUrls != null) {

            for (Iterator<ElemWebUrlItem> it = mWebUrls.iterator(); it.hasNext(); ) {
                pItem = it.next();
                if (pItem.mID.equals(pID)){
                    return pItem;
                }
            }
        }
        return null;
    }

}
