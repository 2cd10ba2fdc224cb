/*
 * Keeps one StockSubscriptionInfo per received quote item and a map of subscription-type event
 * conditions keyed by condition id, and turns a group position (stock) and child position
 * (condition) from a list UI into add, enable or remove calls on the alert controller. attach must
 * run first, because it fetches the alert services and fills the condition map that getCondition
 * reads. register subscribes this object to the subscribe manager's update events. Each operation
 * turns loading on before its request; a caught exception or a failed response in
 * onSubscribeUpdate turns it off again, while a successful response only reports onUpdated to the
 * callback.
 */
package com.garnebex.djmodestocksubscription.model;

import android.content.Context;

import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.AlertSubType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.CondsResult;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.data.alert.SimpleResponse;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.model.item.QuoteItem;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.dalnoro.R;
import com.garnebex.djmodestocksubscription.SubscriptionCallback;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionPresenter implements SubscribeUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(SubscriptionPresenter.class);
    private AlertController mAlertSvc;
    private AlertDataSource mAlertCondSvc;
    private AlertRepository mAlertSubsSvc;
    private ModeHost mModeHost;
    /**
     * The user's last-update time formatted as yyyy/MM/dd; it stays empty until attach runs.
     */
    private String mCurrDate = "";
    private SubscriptionCallback mBehaviourCallback;
    /**
     * Index in this list is the group position used by isSubscribed, subscribe, unsubscribe and
     * the getters below.
     */
    private List<StockSubscriptionInfo> mInfoList = new ArrayList<>();

    /**
     * Set by onDataReceived and used to build toasts; release sets it back to null.
     */
    private Context mContext;
    /**
     * Holds only conditions of subtype SUBSCRIPTION or NO_SYMBOL_REQUIRED, so getCondition and
     * getMatchingSubscriptions see nothing else.
     */
    private Map<String, AlertCondition> mCondMap = new HashMap<>();

    /**
     * Must run before any method that reads the services or the condition map; the date is read
     * once here and not refreshed later.
     */
    public void attach(ModeHost modeHost) {
        mModeHost = modeHost;
        mCurrDate = DjHelper.formatDate(mModeHost.UserSvc().getLastUpdate(), "yyyy/MM/dd");
        mAlertSvc = mModeHost.SymbolSvc().getAlertController();
        mAlertCondSvc = mModeHost.SymbolSvc().getAlertConditionSvc();
        mAlertSubsSvc = mModeHost.SymbolSvc().getSubscribeManager();

        loadConditionMap();

    }

    /**
     * Adds to the existing map without clearing it, so a condition with an id already present
     * replaces the earlier entry.
     */
    private void loadConditionMap() {
        if (mAlertCondSvc == null) {
            return;
        }
        // fill condMap
        List<AlertCondition> condList = mAlertCondSvc.getConditionsByType(ConditionCategory.EVENT);
        if (condList != null) {
            for (AlertCondition cond : condList) {
                AlertSubType subType = cond.getSubType();
                if (subType == AlertSubType.SUBSCRIPTION || subType == AlertSubType.NO_SYMBOL_REQUIRED) {
                    mCondMap.put(cond.CondID, cond);
                }
            }
        }
    }

    public void setCallback(SubscriptionCallback behaviourCallback)
    {
        mBehaviourCallback = behaviourCallback;
    }

    /**
     * Builds the list only while it is empty: a first result with three items gives three groups,
     * and later results are ignored until clearAll empties the list.
     */
    public void onDataReceived(Context context, QuoteItemResult result)
    {
        mContext = context;

        List<QuoteItem> dataList = result.dataList;
        if (dataList != null && mInfoList.isEmpty()) {
            for (QuoteItem quoteItem : dataList) {
                mInfoList.add(new StockSubscriptionInfo(mContext, quoteItem));
            }
            // Clearing before the reload keeps the map identical to what the condition service
            // currently returns.
            mCondMap.clear();
            loadConditionMap();
        }
    }

    /**
     * Pairs with unregister; without it, onSubscribeUpdate is never called and the UI gets no
     * result for its requests.
     */
    public void register() {
        if (mAlertSubsSvc != null) {
            mAlertSubsSvc.addListener(this);
        }
    }

    public void unregister() {
        if (mAlertSubsSvc != null) {
            mAlertSubsSvc.removeListener(this);
        }
    }

    /**
     * Drops the context and the service references; the info list and the condition map stay until
     * clearAll.
     */
    public void release() {
        mContext = null;

        mModeHost = null;
        mAlertSvc = null;
        mAlertCondSvc = null;
        mAlertSubsSvc = null;
    }

    public boolean hasStock(String symbol) {
        return findItem(symbol) != null;
    }

    /**
     * The child's condition id is the first element of its triple, and the symbol is compared
     * ignoring case. Matches are OR-ed, so any matching alert whose ActType is null or equals the
     * ENABLE name makes the result true, even if other matches are disabled.
     */
    public boolean isSubscribed(int groupPosition, int childPosition) {
        StockSubscriptionInfo itemInfo = getItemAt(groupPosition);
        if (itemInfo == null) {
            return false;
        }
        String symbol = itemInfo.getOrigData().V1;

        if (mAlertSubsSvc == null) {
            return false;
        }
        List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
        if (subscribeList == null) {
            return false;
        }

        boolean result = false;

        // Check if already subscribed
        for (Cond item : subscribeList) {
            if (symbol.equalsIgnoreCase(item.SymID)) {
                if (itemInfo.getChildInfo().get(childPosition).get1().equalsIgnoreCase(item.CondID)) {
                    result |= item.ActType == null || item.ActType.equals(ActionType.ENABLE.getName());
                }
            }
        }
        return result;
    }

    /**
     * Loading stays on after a request is sent and is turned off by a failure event or by the
     * callback after onUpdated. An unknown condition id makes getCondition throw, which lands in
     * the catch block below.
     */
    public void subscribe(int groupPosition, int childPosition) {
        setLoading(true);

        try {
            StockSubscriptionInfo itemInfo = getItemAt(groupPosition);
            if (itemInfo == null) {
                throw new Exception("Subscription info is null");
            }

            AlertCondition cond = getCondition(itemInfo.getChildInfo().get(childPosition).get1());

            // Only subscriptions whose condition is in the map are considered, sorted by condition
            // id.
            List<Cond> subscribeList = getSubscriptionsForSymbol(itemInfo.getOrigData().V1);
            if (subscribeList != null) {
                for (Cond item : subscribeList) {
                    String tq = item.TriggerQuota;
                    // A stored subscription for this condition with trigger quota "1" is
                    // re-enabled instead of being added a second time; this path shows no toast.
                    if (tq != null && item.CondID.equals(cond.CondID) && tq.equals("1")) {
                        mAlertSvc.setAlertEnabled(item.SubID, true);
                        return;
                    }
                }
            }

            Cond subData = new Cond();
            subData.CondID = cond.CondID;
            subData.SymID = itemInfo.getOrigData().V1;
            // Takes the first trigger quota of the condition; an empty array throws, and the catch
            // block below handles it.
            subData.TriggerQuota = cond.Trigger_Quotas[0];
            subData.ParamCnt = cond.ParamCnt;
            subData.ExtCnt = cond.ExtCnt;
            subData.ExtID = cond.ExtID;
            subData.ExtVal = cond.ExtVal;
            subData.setOrderVol("");
            mAlertSvc.addAlert(subData);

            String stockName = itemInfo.getGroupInfo().get(StockSubscriptionInfo.GroupField.STOCK_NAME).second;
            String condName = itemInfo.getChildInfo().get(childPosition).get2();
            // The toast detail is the stock name followed directly by the condition name (the
            // second element of the child triple), with no separator.
            ToastHelper.showWithAction(mContext, mContext.getString(R.string.string_stock_subscription_active), stockName + condName);

        } catch (Exception e)  {
            logger.error("subscribeAlert: {}", e.getMessage());
            setLoading(false);
        }
    }

    /**
     * Scans every alert, not only those with known conditions, and removes each one whose symbol
     * and condition id both match exactly, so duplicates are all removed. An empty or null alert
     * list counts as an error and turns loading off.
     */
    public void unsubscribe(int groupPosition, int childPosition) {
        setLoading(true);

        try {
            StockSubscriptionInfo itemInfo = getItemAt(groupPosition);
            if (itemInfo == null) {
                throw new Exception("Subscription info is null");
            }

            AlertCondition cond = getCondition(itemInfo.getChildInfo().get(childPosition).get1());

            List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
            if (subscribeList == null) {
                throw new Exception("Subscribe list is null");
            }
            if (subscribeList.isEmpty()) {
                throw new Exception("Subscribe list is empty");
            }

            String symbol = itemInfo.getOrigData().V1;

            for (Cond item : subscribeList) {
                // Unlike isSubscribed, this symbol comparison is case-sensitive.
                if (!item.SymID.equals(symbol) || !item.CondID.equals(cond.CondID)) {
                    continue;
                }
                mAlertSvc.removeAlert(item.SubID);
            }

            String stockName = itemInfo.getGroupInfo().get(StockSubscriptionInfo.GroupField.STOCK_NAME).second;
            String condName = itemInfo.getChildInfo().get(childPosition).get2();
            // Reached even when no alert matched, so the inactive toast can appear without a
            // remove request.
            ToastHelper.showWithAction(mContext, mContext.getString(R.string.string_stock_subscription_inactive), stockName + condName);

        } catch (Exception e)  {
            logger.debug("unsubscribeAlert: {}", e.getMessage());
            setLoading(false);
        }
    }

    /**
     * Same removal as unsubscribe, but it takes the stock info and condition directly and shows no
     * toast.
     */
    public void unsubscribeCondition(StockSubscriptionInfo itemInfo, AlertCondition cond) {
        setLoading(true);

        try {
            if (cond == null) {
                throw new Exception("condition is null");
            }

            List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
            if (subscribeList == null) {
                throw new Exception("Subscribe list is null");
            }
            if (subscribeList.isEmpty()) {
                throw new Exception("Subscribe list is empty");
            }

            String symbol = itemInfo.getOrigData().V1;

            for (Cond item : subscribeList) {
                if (!item.SymID.equals(symbol) || !item.CondID.equals(cond.CondID)) {
                    continue;
                }
                mAlertSvc.removeAlert(item.SubID);
            }

        } catch (Exception e)  {
            logger.error("unsubscribeAlert: {}", e.getMessage());
            setLoading(false);
        }
    }

    /**
     * True if any alert has this condition id, whatever its symbol or ActType. It returns false
     * when the condition is not in the map, because getCondition throws.
     */
    public boolean isNewListingSubscribed() {
        boolean result = false;

        try {
            AlertCondition cond = getCondition("ConditionID_33");

            List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
            if (subscribeList == null) {
                return false;
            }

            for (Cond item : subscribeList) {
                if (item.CondID.equals(cond.CondID)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e)  {
            logger.error("checkIfSubscribedNewListing: {}", e.getMessage());
            return false;
        }
        return result;
    }

    /**
     * Skips the request when a matching alert already exists, so loading is never turned on for a
     * duplicate.
     */
    public void subscribeNewListing() {
        if (isNewListingSubscribed()) {
            return;
        }

        setLoading(true);

        try {
            AlertCondition cond = getCondition("ConditionID_33");

            Cond subData = new Cond();
            subData.CondID = cond.CondID;
            // No symbol is set, because this alert is not tied to a stock.
            subData.SymID = "";
            subData.TriggerQuota = cond.Trigger_Quotas[0];
            subData.ParamCnt = cond.ParamCnt;
            subData.ExtCnt = cond.ExtCnt;
            subData.ExtID = cond.ExtID;
            subData.ExtVal = cond.ExtVal;
            subData.setOrderVol("");
            mAlertSvc.addAlert(subData);

        } catch (Exception e)  {
            logger.error("subscribeNewListingAlert: {}", e.getMessage());
            setLoading(false);
        }
    }

    /**
     * Matches on the literal condition id rather than going through the map, and removes every
     * alert with that id.
     */
    public void unsubscribeNewListing() {
        if (!isNewListingSubscribed()) {
            return;
        }

        setLoading(true);

        try {
            List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
            if (subscribeList == null) {
                throw new Exception("Subscribe list is null");
            }
            if (subscribeList.isEmpty()) {
                throw new Exception("Subscribe list is empty");
            }

            for (Cond item : subscribeList) {
                if (!item.CondID.equals("ConditionID_33")) {
                    continue;
                }
                mAlertSvc.removeAlert(item.SubID);
            }

        } catch (Exception e)  {
            logger.error("unsubscribeNewListingAlert: {}", e.getMessage());
            setLoading(false);
        }
    }

    /**
     * The callback is optional; without one, loading changes are dropped.
     */
    private void setLoading(boolean loading) {
        if (mBehaviourCallback != null) {
            mBehaviourCallback.setLoading(loading);
        }
    }

    @Override
    public void onSyncSubscribeUpdate() {
        if(mBehaviourCallback != null) {
            mBehaviourCallback.onUpdated();
        }
    }

    /**
     * Each of the three event kinds carries a different response type in mTypeObj. On failure,
     * loading is turned off and the server's StatusMsg is shown. On success, only onUpdated is
     * called. With no callback set, events are ignored, as are all other kinds.
     */
    @Override
    public void onSubscribeUpdate(DataEvent event) {
        switch (event.mKind) {
            case SetUserConditionData:
                CondsResponse resp = (CondsResponse) event.mTypeObj;
                if (mBehaviourCallback != null) {
                    if (!resp.isSuccess()) {
                        mBehaviourCallback.setLoading(false);
                        mBehaviourCallback.showMessage(resp.StatusMsg);
                        break;
                    }
                    mBehaviourCallback.onUpdated();
                }
                break;
            case RemoveUserSubscribe:
                CondsResult removeInfo = (CondsResult) event.mTypeObj;
                if (mBehaviourCallback != null) {
                    if (!removeInfo.isSuccess()) {
                        mBehaviourCallback.setLoading(false);
                        mBehaviourCallback.showMessage(removeInfo.StatusMsg);
                        break;
                    }
                    mBehaviourCallback.onUpdated();
                }
                break;
            case EnableUserSubscribe:
                SimpleResponse simpleResponse = (SimpleResponse) event.mTypeObj;
                if (mBehaviourCallback != null) {
                    if (!simpleResponse.isSuccess()) {
                        mBehaviourCallback.setLoading(false);
                        mBehaviourCallback.showMessage(simpleResponse.StatusMsg);
                        break;
                    }
                    mBehaviourCallback.onUpdated();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the symbol exactly against V1 of each item's original data and returns the first
     * match, or null.
     */
    public StockSubscriptionInfo findItem(String symbol) {
        if (mInfoList != null) {
            for (StockSubscriptionInfo item : mInfoList) {
                if (item.getOrigData().V1.equals(symbol)) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<StockSubscriptionInfo> getInfoList() {
        return mInfoList;
    }

    public String getCurrDate() {
        return mCurrDate;
    }

    /**
     * The code is the text before the first dot: a symbol "ABC.X" named "Foo" gives "Foo (ABC)",
     * and a symbol without a dot is used whole. An unknown symbol gives an empty string.
     */
    public String getDisplayNameWithCode(String symbol) {
        StockSubscriptionInfo itemInfo = findItem(symbol);
        if (itemInfo == null) {
            return "";
        }

        String name = (itemInfo.getGroupInfo().get(StockSubscriptionInfo.GroupField.STOCK_NAME)).second;
        String code = (symbol.split("\\."))[0];
        return String.format("%s (%s)", name, code);
    }

    /**
     * Same lookup as above, but the name and code are joined by a space: "Foo ABC".
     */
    public String getDisplayName(String symbol) {
        StockSubscriptionInfo itemInfo = findItem(symbol);
        if (itemInfo == null) {
            return "";
        }

        String name = (itemInfo.getGroupInfo().get(StockSubscriptionInfo.GroupField.STOCK_NAME)).second;
        String code = (symbol.split("\\."))[0];
        return String.format("%s %s", name, code);
    }

    /**
     * A position at or past the list size gives null rather than throwing.
     */
    public StockSubscriptionInfo getItemAt(int position) {
        if (mInfoList != null && position < mInfoList.size()) {
            return mInfoList.get(position);
        }
        return null;
    }

    /**
     * Returns the group's column map keyed by GroupField, or null when the position is out of
     * range.
     */
    public Map<StockSubscriptionInfo.GroupField, Pair2<String, String>> getColumns(int position) {
        if (mInfoList != null && position < mInfoList.size()) {
            return mInfoList.get(position).getGroupInfo();
        }
        return null;
    }

    /**
     * Returns the child triples; the first element is the condition id and the second the
     * condition name, as used by subscribe.
     */
    public List<Triple<String, String, String>> getConditionTriples(int position) {
        if (mInfoList != null && position < mInfoList.size()) {
            return mInfoList.get(position).getChildInfo();
        }
        return null;
    }

    /**
     * Returns the child sub-info triples of the group, or null when the position is out of range.
     */
    public List<Triple<String, String, String>> getDetailTriples(int position) {
        if (mInfoList != null && position < mInfoList.size()) {
            return mInfoList.get(position).getChildSubInfo();
        }
        return null;
    }

    public int getItemCount() {
        return mInfoList != null ? mInfoList.size() : 0;
    }

    /**
     * Checks both the group and child upper bounds and returns null when either is out of range.
     */
    public Triple<String, String, String> getConditionTriple(int groupPosition, int childPosition) {
        if (mInfoList != null && groupPosition < mInfoList.size()) {
            StockSubscriptionInfo info = mInfoList.get(groupPosition);
            if (info != null && childPosition < info.getChildInfo().size()) {
                return info.getChildInfo().get(childPosition);
            }
        }
        return null;
    }

    public int getConditionCount(int position) {
        return mInfoList != null ? mInfoList.get(position).getChildInfo().size() : 0;
    }

    /**
     * Throws when the id was not loaded, either because attach has not yet run or because the
     * condition has another subtype; callers catch this generic Exception.
     */
    public AlertCondition getCondition(String condId) throws Exception {
        AlertCondition cond = mCondMap.get(condId);
        if (cond == null) {
            throw new Exception("condition initial not ready");
        }
        return cond;
    }

    /**
     * Keeps only alerts whose condition id is in the map and returns a new list each call, empty
     * if the manager has none.
     */
    public List<Cond> getMatchingSubscriptions() {
        List<Cond> result = new ArrayList<>();

        List<Cond> subscribeList = mAlertSubsSvc.getAllAlerts();
        if(subscribeList == null) {
            return result;
        }

        for (Cond item : subscribeList) {
            if (mCondMap.containsKey(item.CondID)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The raw Comparator's compare(Object, Object) casts both arguments and delegates to the typed
     * overload. Sorting compares strings, so "ConditionID_10" comes before "ConditionID_9".
     */
    public List<Cond> getSubscriptionsForSymbol(String symbol) {
        List<Cond> subs = new ArrayList<>();
        List<Cond> subscribeList = getMatchingSubscriptions();
        for (Cond item : subscribeList) {
            if (item.SymID.equals(symbol)) {
                subs.add(item);
            }
        }

        Collections.sort(subs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((Cond) o1, (Cond) o2);
            }

            public int compare(Cond hs1, Cond hs2) {
                return hs1.CondID.compareTo(hs2.CondID);
            }
        });

        return subs;
    }

    /**
     * After this, the next onDataReceived rebuilds the list; the condition map is refilled by
     * onDataReceived or attach.
     */
    public void clearAll() {
        if (mInfoList != null) {
            mInfoList.clear();
        }
        if (mCondMap != null) {
            mCondMap.clear();
        }
    }
}
