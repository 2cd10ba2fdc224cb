/*
 * Keeps the billing filter state in the base class's two maps: a type map of raw values and a
 * display map of labels. Each selection is stored per account and per mIDName as a string index in
 * the "billing_pref" store, and restoring turns those indexes back into values. The date-period
 * picker writes a range into the "datePeriod" key and pushes it to the FilterSettingView, so
 * setSettingView must run before the picker is shown. onDataReceived merges incoming values,
 * rebuilds the labels, saves the preferences and hands the type map to the operation controller.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.view.DatePeriodView;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingFilterController extends BillingFilterControllerBase {
    private static final Logger logger = LoggerFactory.getLogger(BillingFilterController.class);
    /**
     * Matches only a whole value of eight digits, a hyphen and eight more digits, which is the
     * shape onConfirm builds from two yyyyMMdd dates.
     */
    public static final String DATE_PERIOD_REG = "^[0-9]{8}-[0-9]{8}$";
    public static final String DATE_PERIOD_FORMAT = "%s-%s";

    /**
     * Receives picked values and reset requests; the picker callbacks use it without a null check.
     */
    private FilterSettingView mCurrSettingView;

    /**
     * Callbacks through which the controller pushes filter changes into a settings view, which
     * gets a back reference through setHostFilterController.
     */
    public interface FilterSettingView {
        void setHostFilterController(BillingFilterControllerBase controller);
        void updateFilterValue(String key, String value, String note);
        void resetFilterValue();
    }

    public BillingFilterController(Context context, QueryConfig queryConfig) {
        super(context, queryConfig);
    }

    /**
     * Registers this controller as the view's host at once, so v must be non-null.
     */
    public void setSettingView(FilterSettingView v) {
        mCurrSettingView = v;
        mCurrSettingView.setHostFilterController(this);
    }

    /**
     * Opens a DatePeriodView in a dimmed popup, preselecting the dates parsed from value, and
     * routes its confirm, cancel and dismiss events back into the filter maps.
     */
    public void showDatePeriodPicker(final String filterKey, String value) {
        DatePeriodView datePeriodView2 = new DatePeriodView(getContext());
        final BillingModeBase billingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        Date startDate = null, endDate = null;
        // Only a value containing a hyphen is parsed, and each half is read as yyyyMMdd. A half
        // that fails to parse ends parsing and leaves the rest null, so the picker opens with only
        // the dates that parsed.
        if (!DjHelper.isNullOrEmpty(value) && value.contains("-")) {
            String [] dateStrs = value.split("-");
            SimpleDateFormat formatter = DateUtils.getFormat("yyyyMMdd");
            try {
                if (!DjHelper.isNullOrEmpty(dateStrs[0])) {
                    startDate = formatter.parse(dateStrs[0]);
                }
                if (!DjHelper.isNullOrEmpty(dateStrs[1])) {
                    endDate = formatter.parse(dateStrs[1].trim());
                }
            } catch (ParseException e) {
                logger.warn("{}", e);
            }
        }
        datePeriodView2.initPickers(startDate, endDate, mModelConfig.mDatePeriodMaxDay);
        datePeriodView2.setDatePeriodViewListener(new DatePeriodView.DatePeriodListener() {
            @Override
            public void onConfirm(Date start, Date end) {
                // The callbacks first end the popup before touching filter state.
                billingHelper.getBillingModel().endFullScreenPopup(this);
                String note = "";
                // note stays empty unless both dates are set. Otherwise it is each date formatted
                // as yyyyMMdd and joined by "-", so it passes DATE_PERIOD_REG later.
                if (start != null && end != null) {
                    SimpleDateFormat formatter2 = DateUtils.getFormat("yyyyMMdd");
                    note = String.format(DATE_PERIOD_FORMAT, formatter2.format(start), formatter2.format(end));
                }
                // Drops any "kind" entry from the type map, so the query issued next carries the
                // date period without it.
                mFilterConfig.getFilterTypeMap().remove("kind");
                // The query change goes out before the view is told. The view receives
                // "datePeriod" as both key and note, with the range string as value.
                onQueryChanged("datePeriod", note);
                mCurrSettingView.updateFilterValue("datePeriod", note, "datePeriod");
            }

            @Override
            public void onCancel() {
                billingHelper.getBillingModel().endFullScreenPopup(this);
                // An empty stored value or one that is already an explicit range leaves the view
                // alone. Any other stored value makes the view reset.
                String note = mFilterConfig.getFilterTypeMap().get(filterKey);
                if (!DjHelper.isNullOrEmpty(note) && !note.matches(DATE_PERIOD_REG)) {
                    mCurrSettingView.resetFilterValue();
                }
            }
        });

        datePeriodView2.setOnDismissListener(new DatePeriodView.OnDismissListener() {
            @Override
            public void onDismiss() {
                billingHelper.getBillingModel().endFullScreenPopup(this);
                // A dismissal applies the same reset rule as a cancel.
                String note = mFilterConfig.getFilterTypeMap().get(filterKey);
                if (!DjHelper.isNullOrEmpty(note) && !note.matches(DATE_PERIOD_REG)) {
                    mCurrSettingView.resetFilterValue();
                }
            }
        });

        billingHelper.getBillingModel().showDimmedPopup(this, datePeriodView2);
    }

    @Override
    public void prepareQueryParams() {
        HashMap<String, String> map = getFilterTypeConfig();

        map.remove(getFilterSymbolKey());
        mFilterConfig.getFilterDisplayTypeMap().remove(getFilterSymbolKey());
        map.remove("xqId");
        mFilterConfig.getFilterDisplayTypeMap().remove("xqId");
        map.remove("xqIds");
        mFilterConfig.getFilterDisplayTypeMap().remove("xqIds");
        // Replace the first explicit date period with the filter's default value
        for (Map.Entry<String, String> entry : map.entrySet()) {
            final String key = entry.getKey();
            String value = entry.getValue();
            // With mDatePeriodNotShowFilterKey set, the range entry is removed and that key gets
            // its filter's default key. Without it, the range's own filter default overwrites the
            // range in place.
            if (!DjHelper.isNullOrEmpty(value) && value.matches(DATE_PERIOD_REG)) {
                if (!DjHelper.isNullOrEmpty(mModelConfig.mDatePeriodNotShowFilterKey)) {
                    map.remove(key);
                    QueryFilter queryFilter = mFilterConfig.getFilterMap().get(mModelConfig.mDatePeriodNotShowFilterKey);
                    if (queryFilter == null) {
                        // The range key is already removed, so the loop stops here.
                        break;
                    }
                    map.put(mModelConfig.mDatePeriodNotShowFilterKey, queryFilter.getDefaultKey());
                } else {
                    QueryFilter queryFilter = mFilterConfig.getFilterMap().get(key);
                    if (queryFilter == null) {
                        // A range with no matching filter stays as it is, and the scan moves on to
                        // look for another range.
                        continue;
                    }
                    map.put(key, queryFilter.getDefaultKey());
                }
                // Stopping after the first handled range is also required, because map.remove
                // changed the map's structure. Advancing the for-each iterator after that would
                // throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void onDataReceived(HashMap<String, String> map) {
        if (map != null) {
            mFilterConfig.getFilterTypeMap().putAll(map);

            // Keys new to the display map get their raw value as a first label. Existing labels
            // are kept for updateDisplayValues to rewrite.
            for (String key : mFilterConfig.getFilterTypeMap().keySet()) {
                if (mFilterConfig.getFilterDisplayTypeMap().containsKey(key)) {
                    continue;
                }
                mFilterConfig.getFilterDisplayTypeMap().put(key, mFilterConfig.getFilterTypeMap().get(key));
            }

            saveFilterPrefs();
        }
        updateDisplayValues();

        if (mOperationController != null) {
            mOperationController.applyFilter(mFilterConfig.getFilterTypeMap(), true);
        }
    }

    @Override
    protected void updateDisplayValues() {
        Iterator<Map.Entry<String, String>> iterator = mFilterConfig.getFilterDisplayTypeMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!mFilterConfig.getFilterTypeMap().containsKey(entry.getKey())) {
                iterator.remove();
            }
        }

        // The second pass only replaces values of existing keys, so iterating keySet is not
        // disturbed.
        Iterator<String> displayKeys = mFilterConfig.getFilterDisplayTypeMap().keySet().iterator();
        while (displayKeys.hasNext()) {
            String k = displayKeys.next();
            // "datePeriod" always shows the fixed string resource, whatever range it holds, and
            // "xqId"/"xqIds" keep their current label.
            if (k.equals("datePeriod")) {
                String s = mContext.getResources().getString(BillingResources.StringRes.string_billing_filter_date_period);
                mFilterConfig.getFilterDisplayTypeMap().put(k, s);
            } else if (k.equals("xqId") || k.equals("xqIds")) {
                continue;
            } else {
                // The label comes from the main filter map when it has the key, then from the
                // custom map, and otherwise is the raw value.
                QueryFilter filterInfo = mFilterConfig.getFilterMap().get(k);
                QueryFilter filterInfo2 = mFilterConfig.getCustomFilterMap().get(k);
                String s = mFilterConfig.getFilterTypeMap().get(k);
                if (filterInfo != null) {
                    s = mFilterConfig.getDisplayValue(k, s);
                } else if (filterInfo2 != null) {
                    s = mFilterConfig.getSummaryDetailLabel(k, s);
                }
                mFilterConfig.getFilterDisplayTypeMap().put(k, s);
            }
        }
    }

    @Override
    public HashMap<String, String> restoreFilterPrefs() {
        String tsId = "";
        TradeAccount account = mBillingHelper.getCurrentAccount();

        // With no current account tsId stays empty, so keys start with "_" and are shared by all
        // accountless sessions.
        if (account != null)
            tsId = account.getTSID();

        LinkedHashMap<String, QueryFilter> filterMap = mFilterConfig.getFilterMap();
        for (String key : filterMap.keySet()) {
            if (key.equals("xqIds") || key.equals("datePeriod")) {
                continue;
            }
            // This key format must match saveFilterPrefs exactly, or saved values are never found.
            String prefKey = tsId + "_" + mIDName + "_filter_" + key;
            String pref = TradeUtil.getPrefStringCompat(getContext(), "billing_pref", prefKey, "");
            // pref is parsed as an int, with -1 when it is empty or not a number. If the resolved
            // filter key contains "datePeriod" or "yearPeriod", it is stored as is.
            String prefValue = mFilterConfig.getFilterKeyAt(key, DjHelper.parseIntOr(pref, -1));
            if (prefValue != null && (!DjHelper.isNullOrEmpty(pref)) && (prefValue.contains("datePeriod") || prefValue.contains("yearPeriod"))) {
                mFilterConfig.getFilterTypeMap().put(key, prefValue);
            } else {
                // Otherwise the index is mapped through getValueAt. Any exception there, including
                // a missing filter, stores the raw pref string instead.
                try {
                    int i = DjHelper.parseIntOr(pref, -1);
                    mFilterConfig.getFilterTypeMap().put(key, filterMap.get(key).getValueAt(i));
                } catch (Exception e) {
                    mFilterConfig.getFilterTypeMap().put(key, String.valueOf(pref));
                }
            }
        }

        LinkedHashMap<String, QueryFilter> filterMap2 = mFilterConfig.getCustomFilterMap();
        for (String key : filterMap2.keySet()) {
            if (key.equals("xqIds") || key.equals("datePeriod")) {
                continue;
            }
            String prefKey = tsId + "_" + mIDName + "_filter_" + key;
            String pref = TradeUtil.getPrefStringCompat(getContext(), "billing_pref", prefKey, "");
            QueryFilter queryFilter = filterMap2.get(key);
            String url = queryFilter.getTag();
            // Custom filters with a non-empty tag are not index-mapped. A "{SummaryDetail}" tag
            // stores pref directly, using "0" when it is empty, and any other tagged filter is
            // left out entirely.
            if (!DjHelper.isNullOrEmpty(url)) {
                if (url.equals("{SummaryDetail}")) {
                    mFilterConfig.getFilterTypeMap().put(key, DjHelper.isNullOrEmpty(pref) ? "0" : pref);
                }
                continue;
            }
            try {
                int i = DjHelper.parseIntOr(pref, -1);
                mFilterConfig.getFilterTypeMap().put(key, filterMap2.get(key).getValueAt(i));
            } catch (Exception e) {
                mFilterConfig.getFilterTypeMap().put(key, String.valueOf(pref));
            }
        }
        // Returns the controller's live type map, so callers that change it change the filter
        // state.
        return mFilterConfig.getFilterTypeMap();
    }

    @Override
    public void saveFilterPrefs() {
        String tsId;
        TradeAccount account = mBillingHelper.getCurrentAccount();
        if (account == null) {
            tsId = "";
        } else {
            tsId = account.getTSID();
        }
        for (String key : mFilterConfig.getFilterTypeMap().keySet()) {
            if (key.equals("xqIds") || key.equals("datePeriod")) {
                continue;
            }
            String prefKey = tsId + "_" + mIDName + "_filter_" + key;
            int index = mFilterConfig.indexOfKey(key, mFilterConfig.getFilterTypeMap().get(key));
            TradeUtil.putPrefStringEditor(getContext(), "billing_pref", prefKey, String.valueOf(index));
        }
    }

    /**
     * Left empty; this controller gets its view through setSettingView instead.
     */
    @Override
    public void attachView(View view) {

    }

    /**
     * Left empty, so a request to show a filter window by index has no effect here.
     */
    @Override
    public void showFilterWindow(int index) {

    }
}
