/*
 * Maps warrant type letters "C" and "P", in either case, to call and put string resource ids;
 * anything else, including null, returns -1.
 */
package com.garnebex.djcoreview.util;

import com.garnebex.djcoreview.view.ResourceIds;

public class WarrantNameMapper {

    public static int getWarrantNameId(String itemName) {
        if ("C".equalsIgnoreCase(itemName)) {
            return ResourceIds.StringResources.warrant_name_call;
        } else if ("P".equalsIgnoreCase(itemName)) {
            return ResourceIds.StringResources.warrant_name_put;
        } else {
            return -1;
        }
    }
}
