/*
 * Holds service sites keyed by TSID string, each with a mutable list of BrokerEntry locations.
 */
package com.garnebex.djcoretrade.spot.connection;

import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotSvcSiteManager {
    public HashMap<String, SpotSvcSite> mSpotSvcSiteMap = new HashMap<String, SpotSvcSite>();
    public static class SpotSvcSite{
        public String mTSID;
        public ArrayList<BrokerEntry> mListSvcLocation = new ArrayList<BrokerEntry>();

        public List<BrokerEntry> getListSvcLocation() {
            return mListSvcLocation;
        }
    }
    public SpotSvcSite findSite(String strTSID) {
        // A plain HashMap lookup that returns null for an unknown key.
        return mSpotSvcSiteMap.get(strTSID);
    }
}
