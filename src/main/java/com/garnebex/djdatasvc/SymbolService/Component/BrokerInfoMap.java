/*
 * Builds an id-keyed lookup of BrokerInfo from parsed broker data and answers GroupFinder queries
 * from it; the entries are filled once in the constructor and dropped by release.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.BrokerInfo;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJEmgBrokerData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EBrokerItem;

import java.util.HashMap;

public class BrokerInfoMap implements GroupFinder {

    /**
     * Returns null for an id that no broker item carried.
     */
    @Override
    public BrokerInfo findGroup(String id) {
        return mBrokerInfoMap.get(id);
    }

    public BrokerInfoMap(DJEmgBrokerData model) {
        // Each item becomes a fresh BrokerInfo; if two items share an id, the later one replaces
        // the earlier in the map.
        for (EBrokerItem item : model.mEBrokerItems) {
            BrokerInfo info = new BrokerInfo();
            info.setID(item.mId);
            info.setName(item.mName);
            info.setUser(item.mUser);
            info.setPhoneNumber(item.mPhone);
            info.setIDs(item.mIDs);
            mBrokerInfoMap.put(item.mId, info);
        }
        mInfoType = model.mInfoType;
        mAttr = model.mAttr;
    }

    public void release() {
        if (mBrokerInfoMap != null) {
            mBrokerInfoMap.clear();
            mBrokerInfoMap = null;
        }
        mInfoType = "";
        mAttr = "";
    }

    private HashMap<String, BrokerInfo> mBrokerInfoMap = new HashMap<>();
    private String mInfoType;
    private String mAttr;
}
