/*
 * Shared base for trade query screens. It gives subclasses default hooks plus helpers for
 * fullscreen attach and detach through the EventBus, a timestamp label, a symbol filter view and
 * saved query filters. The filter path runs from getTradeFilterType to checkTradeFilter, which
 * stores mFilterSymbolKey, and then to updateSymbolFilterView, which shows or hides the view and
 * wires a SymbolFilterList on first use. Saved filters are one preference string per section under
 * getQueryFilterPrefName, written as comma-joined key:value pairs and parsed back by
 * loadQueryFilters. buildDisplayText turns such params into slash-joined labels.
 */
package com.garnebex.djcoreview.trade.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.view.quote.FilterSymbolResultView;
import com.garnebex.djcoreview.view.quote.SymbolFilterList;
import com.garnebex.djcoreview.view.quote.SymbolFilterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base class for trade query controllers.
 * Provides symbol filtering, query-date display, and filter-persistence utilities.
 */
public class TradeQueryBaseController extends TradeScreenController implements TradeQueryListener {

    /** Default no-op implementation. Subclasses override to implement query-specific reset. */
    @Override
    public void onQueryReset() {

    }

    /** Hook for subclasses; does nothing by default. */
    protected void doQuery() {

    }

    /** Returns the filters for the given key; none by default. */
    protected LinkedHashMap<String, String> resolveFilterMap(String prefKey, TradeAccount account, LinkedHashMap<String, String> defaultFilters) {
        return null;
    }

    /** Returns whether the given filter key is enabled; true by default. */
    protected boolean isFilterEnabled(String key) {
        return true;
    }

    /** Get the prefs file name to use for persisted query filters. Subclasses override. */
    protected String getQueryFilterPrefName() {
        // loadQueryFilters and saveQueryFilters both read this name, so a subclass that persists
        // filters must override it.
        return null;
    }

    /** Get the filter type for the trade filter list. Subclasses override. */
    protected BrokerFilters.FilterType getTradeFilterType() {
        // A null type makes checkTradeFilter return false, so updateSymbolFilterView keeps the
        // filter view hidden.
        return null;
    }

    protected TextView mQueryDateTime;

    /**
     * Written as a side effect of checkTradeFilter, holding the account's custom symbol filter
     * key.
     */
    protected String mFilterSymbolKey;
    /**
     * Created lazily once; while it is non-null, later calls skip rewiring the filter view.
     */
    protected SymbolFilterList mSymbolFilterDataProvider;
    /**
     * Not assigned in this class; whatever a subclass stores here is handed to the filter view
     * during first-time wiring.
     */
    protected FilterSymbolResultView mFilterSymbolResultView;

    public TradeQueryBaseController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openFullscreen(ViewGroup parentView) {
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        // Acts only when exactly one receiver is registered; zero or several leave the view
        // untouched. The receiver must implement ViewAttachListener or the cast throws.
        if (list.size() == 1) {
            ((ViewAttachListener) list.get(0)).onAttach2(parentView);
        }
    }

    public void closeFullscreen(ViewGroup parentView) {
        // Looks up the same event name as openFullscreen, so the receiver that attached the view
        // is the one that detaches it.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (list.size() == 1) {
            ((ViewAttachListener) list.get(0)).onDetach2(parentView);
        }
    }

    @Override
    public void updateQueryDateTime() {
        if (mQueryDateTime != null) {
            // The pattern puts an underscore between date and time, which is then swapped for a
            // newline so the label shows the date on one line and the time on the next.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String dateTime = sdf.format(new Date());
            dateTime = dateTime.replace("_", "\n");
            mQueryDateTime.setText(dateTime);
        }
    }

    protected boolean checkTradeFilter(TradeAccount tradeAccount) {
        BrokerFilters.FilterType filterType = getTradeFilterType();
        if (filterType == null) {
            return false;
        }
        // Assigned before the check so the key stays available after this returns.
        mFilterSymbolKey = TradeUtil.getCustomSymbolFilter(tradeAccount, filterType);
        // A null or empty key counts as no filter.
        return mFilterSymbolKey != null && mFilterSymbolKey.length() > 0;
    }

    protected void updateSymbolFilterView(TradeAccount tradeAccount, SymbolFilterView symbolFilterView) {
        if (symbolFilterView == null) {
            return;
        }

        // Visibility follows checkTradeFilter on every call, but the data provider and its view
        // wiring happen only once.
        if (checkTradeFilter(tradeAccount)) {
            if (mSymbolFilterDataProvider == null) {
                mSymbolFilterDataProvider = new SymbolFilterList();
                if (mSymbolFilterDataProvider != null) {
                    LinkedList<Object> list = EventBus.getReceivers("AutoSuggestionControllerFrameLayout");
                    // The mask container is set only when some receiver is registered under that
                    // name, using the first one.
                    if (list.size() > 0) {
                        symbolFilterView.setMaskContainer((ViewGroup) list.get(0));
                    }
                    symbolFilterView.setFilterSymbolResultView(mFilterSymbolResultView);
                    symbolFilterView.setSymbolFilterDataProvider(mSymbolFilterDataProvider);
                }
            }
            symbolFilterView.setVisibility(View.VISIBLE);
        } else {
            symbolFilterView.setVisibility(View.GONE);
        }
    }

    protected LinkedHashMap<String, String> loadQueryFilters(String section) {
        LinkedHashMap<String, String> filters = new LinkedHashMap<>();
        // A missing preference yields "-1", which has no colon and so becomes {kind=-1}.
        String filterValue = TradeUtil.getPrefString(mContext, getQueryFilterPrefName(), section, "-1");
        // A value without a colon is stored whole under "kind". Otherwise it is read as
        // comma-separated key:value pairs, for example "kind:2,dir:B" gives {kind=2, dir=B}.
        if (!filterValue.contains(":")) {
            filters.put("kind", filterValue);
        } else {
            String[] values = filterValue.split(",");
            for (String val : values) {
                if (DjHelper.isNullOrEmpty(val)) continue;
                String[] keyValList = val.split(":");
                // Pairs missing a key or value are dropped. For "a:b:c" only the part before the
                // second colon is kept, storing a=b.
                if (keyValList.length > 1 && !DjHelper.isNullOrEmpty(keyValList[0]) && !DjHelper.isNullOrEmpty(keyValList[1])) {
                    filters.put(keyValList[0], keyValList[1]);
                }
            }
        }
        return filters;
    }

    protected void saveQueryFilters(String section, HashMap<String, String> params) {
        // Null or empty params leave any stored value unchanged.
        if (params == null || params.size() == 0) return;

        StringBuilder sb = new StringBuilder();
        // Pair order follows the HashMap's iteration, not insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (DjHelper.isNullOrEmpty(entry.getKey())) continue;
            if (DjHelper.isNullOrEmpty(entry.getValue())) continue;

            // Each pair is written in the key:value form that loadQueryFilters splits on, for
            // example {kind=2} writes "kind:2,".
            sb.append(String.format("%s:%s", entry.getKey(), entry.getValue()));
            sb.append(",");
        }

        if (sb.length() > 0) {
            // Drops the final comma, so "kind:2,dir:B," becomes "kind:2,dir:B".
            sb.setLength(sb.length() - 1);
        }

        String filterValue = sb.toString();
        // If every entry was skipped, nothing is written and the earlier saved value survives.
        if (!DjHelper.isNullOrEmpty(filterValue)) {
            TradeUtil.putPrefString(mContext, getQueryFilterPrefName(), section, filterValue);
        }
    }

    protected String buildDisplayText(Broker.FilterConfig.FilterAccount.FilterModel basicFilter, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        String text = "";

        // A null model yields an empty string.
        if (basicFilter == null) return text;

        if (basicFilter != null && basicFilter.getFilterList() != null && params != null) {
            FilterList fl = basicFilter.getFilterList();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Each param is matched by key and value; params with no matching FilterItem add
                // nothing.
                FilterItem ft = fl.findFilter(e.getKey(), e.getValue());
                if (ft != null) {
                    sb.append(ft.mDisplayText);
                    sb.append("/");
                }
            }
            if (sb.length() > 0) {
                // Removes the trailing slash, so "A/B/" becomes "A/B".
                sb.setLength(sb.length() - 1);
            }
            text = sb.toString();
        }

        return text;
    }
}
