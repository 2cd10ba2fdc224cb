/*
 * Process-wide holder of title tables per TSID, with a global table as fallback. Nothing is merged
 * or cached: getTableFor returns the table stored for the TSID, or the global one when none is
 * stored. getCurrentTable and setCurrentTable both use the TSID last passed to setTSID.
 */
package com.garnebex.djcore.data.schema;

import com.garnebex.djcore.data.titletable.TitleTableManager;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 試精精神，大部分會用Global 的設定，只有不同的在放Patch上去，這樣可以確保一定有Base 的東西
 *
 */
public class TradeTitleTableManager {
    private static final Logger logger = LoggerFactory.getLogger(TradeTitleTableManager.class);

    private static TradeTitleTableManager ourInstance = new TradeTitleTableManager();

    private TitleTableManager mGlobalTradeTitleTable = null;

    HashMap<String, TitleTableManager> mTradeTitleTableMap = new HashMap<String, TitleTableManager>();

    private boolean mbInit = false;
    private String mTSID = "";

    public static TradeTitleTableManager getInstance() {
        return ourInstance;
    }

    public void setTSID(String tsid) {
        mTSID = tsid;
    }

    public void setGlobalTable(TitleTableManager globalTable) {
        mGlobalTradeTitleTable = globalTable;
    }

    public TitleTableManager getCurrentTable() {
        return getTableFor(mTSID);
    }

    public TitleTableManager getTableFor(String tsid) {
        TitleTableManager tittleTableManager =  mTradeTitleTableMap.get(tsid);
        if (tittleTableManager == null)
            return mGlobalTradeTitleTable;
        return tittleTableManager;
    }

    public void putTable(String tsid, TitleTableManager tb) {
        mTradeTitleTableMap.put(tsid, tb);
    }

    public void setCurrentTable(TitleTableManager table) {
        // Stores under the current TSID, so setTSID must come first; the entry then hides the
        // global table for that TSID.
        mTradeTitleTableMap.put(mTSID, table);
    }
}
