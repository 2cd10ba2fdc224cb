/*
 * Holds the state behind a billing filter panel and keeps two maps of the query config's first
 * filter group in step: the value map (filter key to selected value) and the display map (filter
 * key to label). updateModel and refreshModel restore saved choices from the billing_pref
 * preferences, seed defaults and recompute labels. onQueryChanged and onDataReceived store new
 * values, save them and push the value map to the operation controller. The symbol filter's label
 * is filled asynchronously through the SymbolInfoCallback methods, with results cached per symbol
 * id. Subclasses supply the popup through showFilterWindow and attachView.
 */
package com.garnebex.djmodebilling2.view.controller.filter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.FilterGroup;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.controller2.AbstractBillingController;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 對帳單filter控制器
 */
public abstract class BillingFilterControllerBase extends AbstractBillingController implements SymbolInfoCallback {
    protected static final String BILLING_FILTER_POSTFIX = "_Filter";

    /** parent Window */
    protected PopupView mPopWindow;
    /** Filter Content viewGroup */
    protected ListView mSettingView;
    /** Model name */
    protected String mIDName = "";
    /** QueryConfig FilterGroup */
    protected FilterGroup mFilterConfig;

    /**
     * Receives each filter change and refresh request; every call to it in these controllers is
     * skipped while it is null.
     */
    protected TradeBillingViewControllerBase mOperationController;

    @SuppressWarnings("all")
    protected SymbolInfoWrapper mSymbolInfoWrapper = null;
    //商品info
    @SuppressWarnings("all")
    protected HashMap<String, TradeSymbolInfo> mSymbolInfoMap = new HashMap<>();
    //商品filter
    protected String mFilterSymbolKey = "";

    public BillingFilterControllerBase(Context ctx, QueryConfig filterConfig) {
        super(ctx, filterConfig.mViewID, filterConfig);
        // The id given to super is replaced afterwards with the model's id plus the suffix, e.g.
        // "Stock" becomes "Stock_Filter".
        mViewID = filterConfig.mViewID + BILLING_FILTER_POSTFIX;  //set ViewID
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        //clear symbol data
        if(null != mSymbolInfoMap) {
            mSymbolInfoMap.clear();
        }
    }

    //update QueryConfig
    public void updateModel(String viewID, QueryConfig modelConfig) {
        //set ViewID
        if(!DjHelper.isNullOrEmpty(viewID)) {
            // A null or empty viewID keeps the current id.
            mViewID = viewID;
        }
        mIDName = modelConfig.mModelName;

        // Only the first filter group is used, and with none the steps below are skipped. Restore
        // runs before seeding: it writes every configured key into the value map, so
        // initFilterValues(false) seeds values only when restore left that map empty.
        mFilterConfig = modelConfig.getFilter(0);
        if(mFilterConfig !=null) {
            restoreFilterPrefs();
            initFilterValues(false);
            updateDisplayValues();
            getDisplayValue(String.valueOf(modelConfig.mFilterSrc));
        }
    }

    public void refreshModel(String fSrc, QueryConfig modelConfig) {
        // Repeats the updateModel sequence on the current group and then pushes the value map to
        // the operation controller.
        if(null != mFilterConfig) {
            restoreFilterPrefs();
            initFilterValues(false);
            updateDisplayValues();
            if(null != mOperationController) {
                mOperationController.applyFilter(mFilterConfig.getFilterTypeMap(), true);
            }
        }
    }

    @Override
    public void onRefresh2() {
        if(mOperationController!=null) {
            mOperationController.onRefresh2();
        }
    }

    public void sendFilterMap(HashMap<String, String> map) {
        if(mOperationController!=null) {
            mOperationController.applyFilter(map, true);
        }
    }

    /**
     * With resetValues false, existing values are kept and only an empty value map is seeded with
     * getKeyAt(-1) of each plain and custom filter. The display map is seeded the same way on
     * every call, and updateDisplayValues later replaces those entries with labels.
     */
    protected void initFilterValues(boolean resetValues) {
        //將filters 預設值設定
        if(resetValues||mFilterConfig.getFilterTypeMap().isEmpty()) {
            for(Map.Entry<String, QueryFilter> entry : mFilterConfig.getFilterMap().entrySet()) {
                mFilterConfig.getFilterTypeMap().put(entry.getKey(), entry.getValue().getKeyAt(-1));
            }
            for(Map.Entry<String, QueryFilter> entry : mFilterConfig.getCustomFilterMap().entrySet()) {
                mFilterConfig.getFilterTypeMap().put(entry.getKey(), entry.getValue().getKeyAt(-1));
            }
        }
        //filter 頁面setting顯示的值
        for(Map.Entry<String, QueryFilter> entry : mFilterConfig.getFilterMap().entrySet()) {
            mFilterConfig.getFilterDisplayTypeMap().put(entry.getKey(), entry.getValue().getKeyAt(-1));
        }

        for(Map.Entry<String, QueryFilter> entry : mFilterConfig.getCustomFilterMap().entrySet()) {
            mFilterConfig.getFilterDisplayTypeMap().put(entry.getKey(), entry.getValue().getKeyAt(-1));
        }

        for(Map.Entry<String, QueryFilter> entry : mFilterConfig.getCustomFilterMap().entrySet()) {
            // If several custom filters carry the {FilterSymbol} tag, the last one in iteration
            // order becomes mFilterSymbolKey.
            if(entry.getValue().hasTag("{FilterSymbol}")) {
                mFilterSymbolKey = entry.getKey();
            }
        }
    }

    public void prepareQueryParams() {
        HashMap<String, String> queryConfigs = getFilterTypeConfig();
        // The symbol filter key is removed from the map returned by getFilterTypeConfig, and
        // models with a symbol query toolbar also get kind=-1.
        queryConfigs.remove(getFilterSymbolKey());
        //add Billing query type
        if(mModelConfig.mHasSymbolQueryToolbar) {
            //for search type
            queryConfigs.put("kind", String.valueOf(-1));
        }
    }

    /** [key,value] FilterGroup config */
    public HashMap<String, String> getFilterTypeConfig() {
        return mFilterConfig.getFilterTypeMap();
    }

    /** [key,lableName] FilterGroup config */
    public HashMap<String, String> getFilterDisplayTypeConfig() {
        return mFilterConfig.getFilterDisplayTypeMap();
    }

    /** @return 該選項名稱 ex:datePeriod */
    public String getDisplayValue(String key) {
        return mFilterConfig.getFilterDisplayTypeMap().get(key);
    }

    /** set display value 改變filter顯示的值 */
    public void setDisplayValue(String key, String value) {
        mFilterConfig.getFilterDisplayTypeMap().put(key, value);
    }

    //filter value changge
    @Override
    public void onQueryChanged(String key, String value) {
        // Choosing datePeriod removes the key named by mDatePeriodNotShowFilterKey, if the config
        // sets one, before the map is passed on.
        mFilterConfig.getFilterTypeMap().put(key, value);
        if(key.equals("datePeriod")) {
            String datePeriodNotShowFilterKey = mModelConfig.mDatePeriodNotShowFilterKey;
            if(!DjHelper.isNullOrEmpty(datePeriodNotShowFilterKey)) {
                mFilterConfig.getFilterTypeMap().remove(datePeriodNotShowFilterKey);
            }
        }
        onDataReceived(mFilterConfig.getFilterTypeMap());
    }


    @Override
    public void onDataReceived(HashMap<String, String> data) {
        // With a null map nothing is stored or saved, but labels are still recomputed and the
        // filter still applied. Keys with no label yet get their raw value as a provisional one,
        // and existing labels are left to updateDisplayValues.
        if(null!=data) {
            mFilterConfig.setFilterTypeMap(data);
            //更新filter顯示的值
            for (String k : mFilterConfig.getFilterTypeMap().keySet()) {
                if (mFilterConfig.getFilterDisplayTypeMap().containsKey(k)) continue;
                mFilterConfig.getFilterDisplayTypeMap().put(k, mFilterConfig.getFilterTypeMap().get(k));
            }
            //儲存這次filter的結果
            saveFilterPrefs();
        }
        updateDisplayValues();
        if(mOperationController!=null) {
            mOperationController.applyFilter(mFilterConfig.getFilterTypeMap(), true);
            // The popup is closed only when an operation controller is set, and by then it must
            // have been created.
            mPopWindow.dismiss();
        }
    }

    //更新顯示filter的值
    @SuppressWarnings("unchecked")
    protected void updateDisplayValues() {
        // The value map is first replaced by the billing helper's result for this model. Display
        // keys missing from that map are then dropped, so afterwards the display map holds only
        // keys present in the value map.
        mFilterConfig.setFilterTypeMap(mBillingHelper.getFilterConfig(mModelConfig, this));

        //clean remove value
        Iterator<Map.Entry<String, String>> iter = mFilterConfig.getFilterDisplayTypeMap().entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            if(!mFilterConfig.getFilterTypeMap().containsKey(e.getKey())) {
                iter.remove();
            }
        }

        // put here only overwrites keys already present, which a HashMap does not count as a
        // structural change, so iterating keySet stays valid.
        for(String k : mFilterConfig.getFilterDisplayTypeMap().keySet()) {
            // datePeriod always shows a fixed resource string in place of its value.
            if(k.equals("datePeriod")) {
                //DatePeriod特殊處理 "日期區間"
                String v = mContext.getResources().getString(R.string.string_billing_filter_date_period);
                mFilterConfig.getFilterDisplayTypeMap().put(k, v);
            } else if(k.equals("xqId")) {
                String xqId = mFilterConfig.getFilterTypeMap().get(k);
                try {
                    // An uncached symbol is requested and keeps its current label until
                    // onSymbolInfoReady fills it. A cached one shows as name(id), e.g. name X and
                    // id 1234 give "X(1234)". Any exception falls back to the raw id.
                    if (!mSymbolInfoMap.containsKey(xqId)) {
                        loadSymbolInfo(xqId);
                    } else {
                        TradeSymbolInfo symbolInfo = mSymbolInfoMap.get(xqId);
                        String v = String.format("%s(%s)", symbolInfo.getSymbolName(), symbolInfo.getSymbolId());
                        mFilterConfig.getFilterDisplayTypeMap().put(k, v);
                    }
                } catch (Exception e) {
                    mFilterConfig.getFilterDisplayTypeMap().put(k, xqId);
                }
            } else {          //其他處理
                QueryFilter queryFilter = mFilterConfig.getFilterMap().get(k);
                QueryFilter customQueryFilter = mFilterConfig.getCustomFilterMap().get(k);
                String v = mFilterConfig.getFilterTypeMap().get(k);
                // An empty value leaves the current label. Plain filters map the value through
                // getDisplayValue and custom ones through getSummaryDetailLabel, and a key found
                // in neither map shows its raw value.
                if(!DjHelper.isNullOrEmpty(v)) {
                    if(null != queryFilter) {
                        v = mFilterConfig.getDisplayValue(k, v);
                    } else if(null != customQueryFilter) {
                        v = mFilterConfig.getSummaryDetailLabel(k, v);
                    }
                    mFilterConfig.getFilterDisplayTypeMap().put(k, v);
                }
            }
        }
    }

    public String getQueryCondition() {
        updateDisplayValues();
        StringBuilder values = new StringBuilder();
        for(String k : mFilterConfig.getFilterDisplayTypeMap().keySet()) {
            String v = mFilterConfig.getFilterDisplayTypeMap().get(k);

            // A comma goes in before each non-empty value once something has been written, so
            // labels "A", "" and "B" give "A,B".
            if(!DjHelper.isNullOrEmpty(v) && values.length() > 0) {
                values.append(",");
            }
            values.append(v);
        }

        return values.toString();
    }

    //call BillingHelper getQueryConditionText
    public String buildModelQuery(QueryConfig modelConfig) {
        return ((BillingModeBase) BillingConfigManager.getInstance().getBillingHelper()).getQueryConditionText(modelConfig, this);
    }

    //request SymbolInfo
    protected void loadSymbolInfo(String symbolId) {
        if(null==mSymbolInfoWrapper) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        // Null or empty ids and ids already cached are not requested; answers arrive through
        // onSymbolInfoReady.
        if (symbolId != null && !symbolId.isEmpty() && !mSymbolInfoMap.containsKey(symbolId)) {
            mSymbolInfoWrapper.requestSymbolInfo(symbolId, this);
        }
    }

    //SymbolInfoReady Callback
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback caller, TradeSymbolInfo symbolInfo) {
        // The result is cached first and then written as the label of mFilterSymbolKey, whatever
        // id was requested. An empty symbol id is stored as the label unchanged; otherwise the
        // label is name(id).
        mSymbolInfoMap.put(symbolID, symbolInfo);
        if(DjHelper.isNullOrEmpty(symbolInfo.getSymbolId())) {
            String v = symbolInfo.getSymbolId();
            mFilterConfig.getFilterDisplayTypeMap().put(mFilterSymbolKey, v);
        } else {
            String v = String.format("%s(%s)", symbolInfo.getSymbolName(), symbolInfo.getSymbolId());
            mFilterConfig.getFilterDisplayTypeMap().put(mFilterSymbolKey, v);
        }
    }

    //operation controller
    public void setOperController(TradeBillingViewControllerBase controller2) {
        mOperationController = controller2;
    }

    /** 組成RESTful Query String */
    public String toQueryString(HashMap<String, String> queryMap) {
        StringBuilder sbQueryString = new StringBuilder();
        // Pairs are joined as k=v with & in the map's iteration order, with keys and values
        // appended as they are, e.g. a=1 and b=2 give "a=1&b=2".
        for(String k : queryMap.keySet()) {
            if (sbQueryString.length() > 0) {
                sbQueryString.append("&");
            }
            sbQueryString.append(k).append("=").append(queryMap.get(k));
        }
        return sbQueryString.toString();
    }

    /** Has filters*/
    public boolean hasFilters() {
        return mFilterConfig.getFilterTypeMap().size() > 0;
    }

    /** Restore saved filter preferences */
    public HashMap<String, String> restoreFilterPrefs() {
        // Preference keys join account TSID, model name and filter key, as in
        // "T1_Orders_filter_market"; with no current account the TSID part is empty, giving
        // "_Orders_filter_market".
        TradeAccount ta = mBillingHelper.getCurrentAccount();
        String tid = ta == null ? "" : ta.getTSID();
        String allKey, ret;
        //restore filter
        LinkedHashMap<String, QueryFilter> fm = mFilterConfig.getFilterMap();
        for(String k : fm.keySet()) {
            allKey = tid + "_" + mIDName + "_filter_" + k;
            ret = TradeUtil.getPrefStringCompat(getContext(), "billing_pref", allKey, "");
            // For filters whose config value mentions datePeriod or yearPeriod, non-empty saved
            // text is used directly as the value; all others hold a dropdown index that getKeyAt
            // turns back into a key.
            String v = fm.get(k).getValue();

            //儲存的是Dropdown index值；可輸入的filter(含datePeriod或yearPeriod)則直接使用儲存的內容
            if(v != null && !DjHelper.isNullOrEmpty(ret) && (v.contains("datePeriod") || v.contains("yearPeriod"))) {
                mFilterConfig.getFilterTypeMap().put(k, ret);
            } else {
                try {
                    // parseIntOr is given -1 as the fallback for unreadable text, and any
                    // exception from the lookup stores the saved text itself.
                    int i = DjHelper.parseIntOr(ret, -1);
                    mFilterConfig.getFilterTypeMap().put(k, fm.get(k).getKeyAt(i));
                } catch (Exception e) {
                    mFilterConfig.getFilterTypeMap().put(k, String.valueOf(ret));
                }
            }
        }

        LinkedHashMap<String, QueryFilter> cfm = mFilterConfig.getCustomFilterMap();
        for(String k : cfm.keySet()) {
            allKey = tid + "_" + mIDName + "_filter_" + k;
            ret = TradeUtil.getPrefStringCompat(getContext(), "billing_pref", allKey, "");
            // Tagged custom filters are restored only when the tag is {SummaryDetail}, defaulting
            // to "0" when nothing was saved; other tagged ones are skipped, and untagged ones
            // restore like dropdowns.
            String tag = cfm.get(k).getTag();
            if(!DjHelper.isNullOrEmpty(tag)) {
                if(tag.equals("{SummaryDetail}")) {
                    mFilterConfig.getFilterTypeMap().put(k, DjHelper.isNullOrEmpty(ret)?"0":ret);
                }
            } else {
                //儲存的是Dropdown index值
                try {
                    int i = DjHelper.parseIntOr(ret, -1);
                    mFilterConfig.getFilterTypeMap().put(k, cfm.get(k).getKeyAt(i));
                } catch (Exception e) {
                    mFilterConfig.getFilterTypeMap().put(k, String.valueOf(ret));
                }
            }
        }
        return mFilterConfig.getFilterTypeMap();
    }

    /** Save filter preferences */
    public void saveFilterPrefs() {
        TradeAccount ta = mBillingHelper.getCurrentAccount();
        String tid = ta == null ? "" : ta.getTSID();
        String allKey;
        // Each value is saved as its dropdown index from indexOfKey, under the same key scheme
        // that restoreFilterPrefs reads.
        for(String k : mFilterConfig.getFilterTypeMap().keySet()) {
            allKey = tid + "_" + mIDName + "_filter_" + k;
            //儲存Dropdown index值
            int i = mFilterConfig.indexOfKey(k, mFilterConfig.getFilterTypeMap().get(k));
            TradeUtil.putPrefStringEditor(getContext(), "billing_pref", allKey, String.valueOf(i));
        }
    }
    
    public String getFilterSymbolKey() {return mFilterSymbolKey;};

    //===================================abstract method================================================
    /** show filter window */
    public abstract void showFilterWindow(int topBase);

    /** attach anchor view */
    @Override
    public abstract  void attachView(View anchor);

    @Override
    public void onSymbolInfoError(String symbolID, String errorMsg, String caller) { }
}
