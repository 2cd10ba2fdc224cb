/*
 * Tracks holding-info entries for every trade account, grouped first by TSID and then by user ID,
 * and forwards their query results to registered listeners as symbol lists. The constructor fills
 * this two-level map from the trade manager. Each HoldingGroup owns one HoldingInfoEntry per
 * account key, created from the TSID's HoldingInfo service with this manager as its response
 * callback. When an entry completes, onComplete2 turns its rows into a deduplicated symbol list
 * and sends it to every listener, while errors, removal and disposal send an empty list instead.
 * The refresh and activation methods walk the groups and re-query entries, and some first replace
 * an entry whose state is Dispose with a new one.
 */
package com.garnebex.djmodequote;

import android.util.SparseArray;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.holdinginfo.HoldingInfoDataAgent;
import com.garnebex.djcoretrade.dataagent.holdinginfo.HoldingInfoEntry;
import com.garnebex.djcoretrade.dataagent.holdinginfo.HoldingInfoRow;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingQuoteManager implements ResponseCallback {

    private static final Logger logger = LoggerFactory.getLogger(HoldingQuoteManager.class);
    /**
     * Listeners notified for every entry result. The copy-on-write list iterates over a snapshot,
     * so a listener added during a callback does not break the loop. addCallback keeps the list
     * free of duplicates.
     */
    private CopyOnWriteArrayList<HoldingQuoteListener> mCallList = new CopyOnWriteArrayList<>();
    /**
     * TSID, then user ID, then HoldingGroup. A user appears at most once per TSID because addEntry
     * reuses an existing group.
     */
    private HashMap<String, HashMap<String, HoldingGroup>> mTSIDMap = new HashMap<>();
    /**
     * disposeAll disposes each entry held here and sends its listeners an empty list before
     * clearing it.
     */
    private LinkedList<HoldingInfoEntry> mEnrtyList = new LinkedList<>();

    /**
     * Construction at once builds groups and entries for every account the trade manager reports,
     * which happens before any listener can be registered through addCallback.
     */
    public HoldingQuoteManager() {
        loadInitialEntries();
    }

    private void loadInitialEntries() {

        // The trade manager is looked up with an empty key, the same way requestEntry looks it up.
        TradeManagerService holding = DataAgentFactory.getTradeManager("");
        List<String> tsid = holding.getTSIDList();//取得所有帳務的TSID

        for (String tid : tsid) {
            List<UserAccountData> list = holding.getAccounts(tid);
            for (UserAccountData data : list) {
                this.addEntry(data);
            }
        }
    }

    /**
     * Creates the TSID bucket on first use, then either builds a new HoldingGroup for the user or
     * rebuilds the existing one through applyHolding, which disposes all its old entries first.
     * Example: two calls with the same TSID and user ID leave one group whose entries come from
     * the second call's account list.
     */
    public void addEntry(UserAccountData data) {

        HashMap<String, HoldingGroup> userholding = mTSIDMap.get(data.getTSID());
        if (userholding == null) {
            userholding = new HashMap<>();
            mTSIDMap.put(data.getTSID(), userholding);
        }
        HoldingGroup hold = userholding.get(data.getUserID());
        if (hold == null) {
            hold = new HoldingGroup(data, this);
            userholding.put(data.getUserID(), hold);
        } else {
            hold.applyHolding(data);
        }
    }

    /**
     * Drops the user's group under the TSID. For each of its entries, every listener gets an empty
     * symbol list, and then the group is released. An unknown TSID or user ID does nothing.
     */
    public void removeHolding(String tsid, String userID) {

        HashMap<String, HoldingGroup> mHoldingEntryMap = mTSIDMap.get(tsid);
        if (mHoldingEntryMap != null) {

            HoldingGroup hold = mHoldingEntryMap.remove(userID);
            if (hold != null) {

                if (hold.mHoldingEntryMap != null) {
                    for (int i = 0; i < hold.mHoldingEntryMap.size(); i++) {
                        HoldingInfoEntry entry = hold.mHoldingEntryMap.valueAt(i);
                        for (HoldingQuoteListener call : mCallList) {
                            logger.info("test", "removeAccount dispose=> rowkey:" + entry.getAccountName());
                            call.onHoldingUpdate(entry.getTSID(), entry.getAccKey(), entry.getAccountName(), new LinkedList<String>());
                        }

                    }
                }
                // Release comes after the notifications because release nulls the entry map that
                // the loop above reads.
                hold.release();
            }
        }
    }

    /**
     * Tears everything down in this order: entries in mEnrtyList, then the entries of every group,
     * each followed by an empty-list notification, then both maps, and last the listener list.
     * After this call, no listeners remain until addCallback is called again.
     */
    public void disposeAll() {
        for (HoldingInfoEntry entry : mEnrtyList) {
            if (entry != null) {
                entry.dispose();
                for (HoldingQuoteListener call : mCallList) {
                    logger.info("test", "dispose=> rowkey:" + entry.getAccountName());
                    call.onHoldingUpdate(entry.getTSID(), entry.getAccKey(), entry.getAccountName(), new LinkedList<String>());
                }
            }
        }
        mEnrtyList.clear();

        for (HashMap<String, HoldingGroup> mHoldingEntryMap : mTSIDMap.values()) {
            for (HoldingGroup entry : mHoldingEntryMap.values()) {
                if (entry.mHoldingEntryMap != null) {
                    for (int i = 0; i < entry.mHoldingEntryMap.size(); i++) {
                        HoldingInfoEntry info = entry.mHoldingEntryMap.valueAt(i);
                        if (info == null)
                            continue;
                        for (HoldingQuoteListener call : mCallList) {
                            call.onHoldingUpdate(info.getTSID(), info.getAccKey(), info.getAccountName(), new LinkedList<String>());
                        }
                    }
                }
                // release disposes the group's entries only after their empty notifications were
                // sent.
                entry.release();
            }
            mHoldingEntryMap.clear();
        }
        mTSIDMap.clear();

        // Cleared last, because clearing earlier would silence the empty-list notifications above.
        mCallList.clear();
    }

    /**
     * A listener that is already registered, compared with equals, is not added a second time.
     */
    public void addCallback(HoldingQuoteListener listener) {

        if (!mCallList.contains(listener)) {
            mCallList.add(listener);
        }
    }

    /**
     * Re-queries every entry of every user under the TSID through refreshAll. An unknown TSID is a
     * no-op.
     */
    public void refreshHoldings(String TSID) {
        HashMap<String, HoldingGroup> mHoldingEntryMap = mTSIDMap.get(TSID);
        if (mHoldingEntryMap != null) {
            for (HoldingGroup entry : mHoldingEntryMap.values()) {
                if (entry != null)
                    entry.refreshAll();
            }
        }

    }

    /**
     * Works in two passes. First, every entry across all TSIDs and users is re-queried if isRef()
     * is true, except the one matching the account's TSID, userID and account key; the TSID and
     * user comparisons ignore case. Then the matching entry goes through refreshEntry. Example:
     * for TSID A, user u1 and key 3, entry A/u1/3 is skipped in the loop and handled by
     * refreshEntry.
     */
    public void updateHoldingQuery(String userID, TradeAccount account) {
        if (account == null) {
            logger.info("query, account is null ");
            return;
        }
        logger.info("query {}, {}", account.getAccType(), account.getTSID());

        for (Map.Entry<String, HashMap<String, HoldingGroup>> tsid : mTSIDMap.entrySet()) {
            String id = tsid.getKey();
            HashMap<String, HoldingGroup> holding = tsid.getValue();
            if (holding == null)
                continue;

            for (Map.Entry<String, HoldingGroup> user : holding.entrySet()) {
                String key = user.getKey();
                HoldingGroup entry = user.getValue();
                if (entry == null || entry.mHoldingEntryMap == null)
                    continue;
                for (int i = 0; i < entry.mHoldingEntryMap.size(); i++) {
                    HoldingInfoEntry info = entry.mHoldingEntryMap.valueAt(i);
                    if (info == null)
                        continue;
                    int accKey = entry.mHoldingEntryMap.keyAt(i);
                    if (!(id.equalsIgnoreCase(account.getTSID()) && userID.equalsIgnoreCase(key) && account.getAccKey() == accKey)) {
                        if (info.isRef())
                            info.query();
                    }
                }
            }
        }

        // These map lookups use the TSID and user ID exactly as given. A missing TSID bucket ends
        // the call silently, and a missing user is logged.
        HashMap<String, HoldingGroup> mHoldingEntryMap = mTSIDMap.get(account.getTSID());
        if (mHoldingEntryMap != null) {

            HoldingGroup holdingInfo = mHoldingEntryMap.get(userID);
            if (holdingInfo == null) {
                logger.info("query, holdingInfo is null: {}", userID);
                return;
            }

            holdingInfo.refreshEntry(account.getAccKey());

        }
    }

    /**
     * With true, each group runs refreshStale, which recreates disposed entries and queries those
     * whose isRef() is false. With false, each group runs subscribeActive, which queries only
     * entries whose isRef() is true.
     */
    public void setAllActive(boolean active) {

        for (HashMap<String, HoldingGroup> tsidHold : mTSIDMap.values()) {

            for (HoldingGroup hol : tsidHold.values()) {

                if (active) {
                    hol.refreshStale();
                } else {
                    hol.subscribeActive();
                }
            }
        }
    }

    /**
     * Does nothing. Listeners are notified only from onComplete2 and onError.
     */
    @Override
    public void onSuccess(Object o, Object o1, CommandStatus commandStatus) {

    }

    /**
     * p is cast to HoldingInfoEntry; null returns early. Listeners receive the entry's distinct
     * symbol IDs.
     */
    @Override
    public void onComplete2(Object p, Object p1) {

        HoldingInfoEntry entry = (HoldingInfoEntry) p;
        if (entry == null)
            return;

        List<String> ids = collectSymbolIds(entry);

        for (HoldingQuoteListener call : mCallList) {
            call.onHoldingUpdate(entry.getTSID(), entry.getAccKey(), entry.getAccountName(), ids);
        }
    }

    /**
     * Any failure sends listeners an empty list for the account, and the error item itself is not
     * examined.
     */
    @Override
    public void onError(Object p, NamedItem error) {

        HoldingInfoEntry entry = (HoldingInfoEntry) p;
        if (entry == null)
            return;

        for (HoldingQuoteListener call : mCallList) {
            call.onHoldingUpdate(entry.getTSID(), entry.getAccKey(), entry.getAccountName(), new LinkedList<String>());
        }
    }

    /**
     * Keeps symbols in first-seen order and drops repeats. Example: rows with symbols X, Y, X give
     * the list X, Y.
     */
    protected List<String> collectSymbolIds(HoldingInfoEntry entry) {
        List<String> ids = new LinkedList<>();
        for (HoldingInfoRow row : entry.getHoldingList()) {
            if (!ids.contains(row.symbolID)) {
                ids.add(row.symbolID);
            }
        }
        return ids;
    }

    /**
     * Holds one user's entries, keyed by account key. mHoldingEntryMap is null until the first
     * putEntry and is set back to null by clearEntries, so every reader checks it for null.
     */
    private static class HoldingGroup {

        /**
         * Passed to each entry that requestEntry creates. release sets it to null.
         */
        ResponseCallback mCallback = null;
        SparseArray<HoldingInfoEntry> mHoldingEntryMap = null;

        HoldingGroup(UserAccountData data, ResponseCallback callback) {
            super();
            mCallback = callback;
            applyHolding(data);
        }

        /**
         * Replaces rather than merges: all current entries are disposed, and one new entry is
         * created per account in the list.
         */
        void applyHolding(UserAccountData holding) {
            clearEntries();
            List<TradeAccount> accounts = holding.getAccounts();
            for (TradeAccount acc : accounts) {
                int accKey = acc.getAccKey();
                putEntry(holding.getTSID(), accKey);
            }
        }

        /**
         * Every call creates a new entry from the TSID's HoldingInfo service, bound to mCallback.
         * The cast requires that service to be a HoldingInfoDataAgent.
         */
        protected HoldingInfoEntry requestEntry(String tsid, int ackKey) {
            HoldingInfoDataAgent filter = (HoldingInfoDataAgent) DataAgentFactory.getTradeManager(
                    "").getTradeSvc(tsid).getService(SubSvcType.HoldingInfo);
            return filter.createEntry(ackKey, mCallback);
        }

        /**
         * Creates the map on first use, disposes any entry already stored for the key, then stores
         * a new one, so each account key maps to exactly one entry.
         */
        public HoldingInfoEntry putEntry(String tsid, int accKey) {

            if (mHoldingEntryMap == null) {
                mHoldingEntryMap = new SparseArray<>();
            }

            if (mHoldingEntryMap.indexOfKey(accKey) >= 0) {
                HoldingInfoEntry entry = mHoldingEntryMap.get(accKey);
                if (entry != null)
                    entry.dispose();
            }
            HoldingInfoEntry entry = requestEntry(tsid, accKey);
            mHoldingEntryMap.put(accKey, entry);

            return entry;
        }

        /**
         * Disposes every entry, then sets the map to null; the next putEntry builds a new map.
         */
        void clearEntries() {
            if (mHoldingEntryMap != null) {

                for (int i = 0; i < mHoldingEntryMap.size(); i++) {
                    HoldingInfoEntry entry = mHoldingEntryMap.valueAt(i);
                    if (entry != null) {
                        entry.dispose();
                    }
                }
                mHoldingEntryMap.clear();
                mHoldingEntryMap = null;
            }
        }

        void release() {
            mCallback = null;
            clearEntries();
        }

        /**
         * Queries every entry. An entry in the Dispose state is first replaced by a new entry
         * under the same key. Putting a value under an existing key leaves the size and indexes
         * unchanged, so the loop index stays valid.
         */
        void refreshAll() {

            if (mHoldingEntryMap != null && mHoldingEntryMap.size() > 0) {

                for (int i = 0; i < mHoldingEntryMap.size(); i++) {
                    HoldingInfoEntry entry = mHoldingEntryMap.valueAt(i);
                    if (entry != null) {
                        if (entry.getState().equals(BasePresenter.View2.ViewState.Dispose)) {
                            entry = requestEntry(entry.getTSID(), entry.getAccKey());
                            mHoldingEntryMap.put(entry.getAccKey(), entry);
                        }
                        entry.query();
                    }
                }
            }
        }

        /**
         * An unknown account key does nothing. A disposed entry is replaced and queried, and then
         * the entry, replaced or not, is queried again if isRef() is false.
         */
        void refreshEntry(int accKey) {
            if (mHoldingEntryMap == null)
                return;

            HoldingInfoEntry entry = mHoldingEntryMap.get(accKey);//取得該帳務
            if (entry != null) {
                if (entry.getState().equals(BasePresenter.View2.ViewState.Dispose)) {
                    entry = requestEntry(entry.getTSID(), entry.getAccKey());
                    mHoldingEntryMap.put(entry.getAccKey(), entry);
                    entry.query();
                }
                if (!entry.isRef()) {
                    entry.query();
                }
            }
        }

        /**
         * Covers all entries and queries each one at most once. A disposed entry is replaced and
         * queried, and any other entry is queried only when isRef() is false.
         */
        void refreshStale() {
            if (mHoldingEntryMap == null || mHoldingEntryMap.size() <= 0)
                return;

            for (int i = 0; i < mHoldingEntryMap.size(); i++) {
                HoldingInfoEntry entry = mHoldingEntryMap.valueAt(i);
                if (entry == null)
                    continue;
                if (entry.getState().equals(BasePresenter.View2.ViewState.Dispose)) {
                    entry = requestEntry(entry.getTSID(), entry.getAccKey());
                    mHoldingEntryMap.put(entry.getAccKey(), entry);
                    entry.query();
                } else if (!entry.isRef()) {
                    entry.query();
                }
            }
        }

        /**
         * Queries only entries whose isRef() is true. Disposed entries are not replaced here.
         */
        void subscribeActive() {
            if (mHoldingEntryMap == null || mHoldingEntryMap.size() <= 0)
                return;

            for (int i = 0; i < mHoldingEntryMap.size(); i++) {
                HoldingInfoEntry entry = mHoldingEntryMap.valueAt(i);
                if (entry != null && entry.isRef()) {
                    entry.query();
                }
            }
        }
    }
}
