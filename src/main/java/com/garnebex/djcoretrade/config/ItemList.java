/*
 * Turns one comma-separated list of field ids into an ordered list of (field id, display text)
 * pairs. Each id is resolved against the trade field schema for the given tsid, in the app's
 * language.
 */
package com.garnebex.djcoretrade.config;

import android.text.TextUtils;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.util.Pair2;

import java.util.LinkedList;

public class ItemList {
    private LinkedList<Pair2<Integer, String>> mItemList = new LinkedList<>();

    public ItemList(String tsid, String fids) {
        TradeFieldSchema fieldSchema = TradeFieldSchemaManager.getInstance().getSchemaFor(tsid);
        // The app's language decides which display text each field definition returns.
        String appUserLogInfo = AppContextHolder.getAppBuildInfo().getLang().toString();

        // only numeric field ids are resolved; anything else is skipped
        for (String fid : fids.split(",")) {
            if (!TextUtils.isEmpty(fid) && TextUtils.isDigitsOnly(fid)) {
                // A digit string beyond int range makes parseInt throw, which
                // QueryConfig.setAttrItem catches and logs.
                int fidValue = Integer.parseInt(fid);
                FieldDefinition fieldDefinition = fieldSchema.getField(fidValue);
                mItemList.add(new Pair2<>(fidValue, fieldDefinition.getDisplay(appUserLogInfo)));
            }
        }
    }

    public LinkedList<Pair2<Integer, String>> getItems() {
        return mItemList;
    }
}
