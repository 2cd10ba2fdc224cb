/*
 * Shows keyword search results over sensor summaries and switches between a progress bar, a hint
 * view and the list. Calls must come in order: initView builds the layout and adapter,
 * setIModeHost hands the host to that adapter, checkSubscription enables searching, and search
 * builds a filter, gets a new store from the host's symbol service and starts its first page.
 * Updates arrive through onSensorData, which applies accepted ones to the current store and
 * refreshes the state. Scrolling near the end asks the store for more pages, and mCheckingData
 * keeps scrolling from requesting another page while one is pending.
 */
package com.garnebex.djmodesearch.warning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushFilterKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummary;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodesearch.R2;
import com.garnebex.djcoreview.view.nodata.NoDataView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertSearchListView extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected ViewGroup mLayout = null;
    protected ListView mListView = null;
    /**
     * True from a page request until onSensorData accepts an update, which clears it.
     */
    protected boolean mCheckingData = false;
    protected View mProgressBar = null;
    protected NoDataView mNoDataView = null;
    protected AlertSearchListAdapter mAdapter = null;

    protected SensorSummaryStore mSensorSummaryKey = null;

    protected String mKeywordResult = "";
    protected String mKeyword = "";

    protected ModeHost mHost = null;
    /**
     * Set only by checkSubscription once the symbol service reports at least one sensor; nothing
     * here resets it to false.
     */
    protected boolean mHasSubscrition = false;


    public interface SearchResultListener {
    }

    protected SearchResultListener mSearchResult = null;

    public AlertSearchListView(Context context) {
        super(context);
    }

    public AlertSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertSearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initView must have run first, because the host goes straight to the adapter created there.
     */
    public void setIModeHost(ModeHost hostImpl) {
        mHost = hostImpl;
        mAdapter.setHost(hostImpl);
    }

    /**
     * Inflates the layout into this view and wires the scroll and click callbacks. The progress
     * bar stays visible until updateViewState picks another state.
     */
    public void initView(SearchResultListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = (ViewGroup) inflater.inflate(R2.Layout2.layout_warning_search_list_view, null);
        addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mListView = (ListView) findViewById(R2.Id.id_warning_search_listView);
        mProgressBar = findViewById(R2.Id.id_warning_list_progressbar_layout);
        mNoDataView = (NoDataView) findViewById(R2.Id.id_warning_list_nodata_view);
        mNoDataView.setHintTextAutoFit(false);
        mNoDataView.setHintTextMultipleLines(true);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);


        mSearchResult = listener;

        mAdapter = new AlertSearchListAdapter();
        mAdapter.setContext(getContext());
        mListView.setAdapter(mAdapter);
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Passes the current store back to the symbol service and clears the reference, so later
     * updates, scrolls and clicks no longer reach it.
     */
    protected void releaseSummary() {
        if (mSensorSummaryKey != null) {
            mHost.SymbolSvc().addSensorSummary(mSensorSummaryKey);
            mSensorSummaryKey = null;
        }
    }


    /**
     * Does nothing until checkSubscription has found a sensor. The old store is released before
     * the new one is made, and the adapter gets the new store before loadNext runs, so incoming
     * rows are already tied to the list.
     */
    protected void searchSensor() {
        if (!mHasSubscrition) {
            return;
        }
        releaseSummary();
        mCheckingData = true;
        updateViewState();
        HashMap<Object, Object> filt = new HashMap<>();
        // The symbol and sensor ID entries are present with null values; the keyword from search
        // is the only caller-supplied value in the filter.
        filt.put(PushFilterKey.SymbolID, null);
        filt.put(PushFilterKey.SensorID, null);
        filt.put(PushFilterKey.BSFlag, BsFlag.N);
        filt.put(PushFilterKey.Token, mKeyword);
        mSensorSummaryKey = mHost.SymbolSvc().parsePushResult(filt);
        mAdapter.setSensorSummary(mSensorSummaryKey);
        mSensorSummaryKey.loadNext();
    }

    public void checkSubscription() {
        // is there any sensor?
        Object[] sets = mHost.SymbolSvc().extractFields(PushMsgType.SC_Sensor);
        // A null or empty array leaves the flag as it was, so a subscription found earlier stays
        // in effect.
        if (sets != null && sets.length > 0) {
            mHasSubscrition = true;
        }
        updateViewState();
    }

    public void onDetach() {
        releaseSummary();
    }

    public void search(String keyword) {
        mKeyword = keyword;
        searchSensor();
    }

    /**
     * Updates the store rejects through merge are dropped without touching the view. An accepted
     * update ends the checking state, is applied, and redraws the list and hint.
     */
    public void onSensorData(SymbolSummaryUpdate update) {
        if (mSensorSummaryKey == null) {
            return;
        }

        if (mSensorSummaryKey.merge(update)) {
            mCheckingData = false;
            mSensorSummaryKey.apply(update);
            mAdapter.notifyDataSetChanged();
            updateViewState();
        }
    }

    /**
     * Checked in order: progress while checking; otherwise a missing subscription wins, then any
     * rows show the list, then an empty keyword shows the no-trigger hint and a non-empty one the
     * no-search-result hint.
     */
    protected void updateViewState() {
        if (mCheckingData) {
            mProgressBar.setVisibility(VISIBLE);
            mNoDataView.setVisibility(INVISIBLE);
        } else {
            mProgressBar.setVisibility(INVISIBLE);
            if (!mHasSubscrition) {
                showNoSubscribe(getContext().getString(R2.StringResources.string_sensor_no_subscribe));
            } else if (mAdapter.getCount() > 0) {
                showList();
            } else {
                if (mKeyword.isEmpty()) {
                    showNoTrigger(getContext().getString(R2.StringResources.string_sensor_no_trigger));
                } else {
                    showNoSearchResult(getContext().getString(R2.StringResources.string_sensor_no_search_result));
                }
            }

        }
    }

    public void showNoSubscribe(String hint) {
        mNoDataView.setHintImg(R2.Drawable2.icon_warning_no_subscribe);
        mNoDataView.setHintText(hint);
        mNoDataView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(INVISIBLE);
    }

    public void showNoTrigger(String hint) {
        mNoDataView.setHintImg(R2.Drawable2.icon_warning_no_msg);
        mNoDataView.setHintText(hint);
        mNoDataView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(INVISIBLE);
    }

    /**
     * Unlike the other two hint methods, this one also hides the list.
     */
    public void showNoSearchResult(String hint) {
        mNoDataView.setHintImg(R2.Drawable2.icon_warning_no_search_result);
        mNoDataView.setHintText(hint);
        mNoDataView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(INVISIBLE);
        mListView.setVisibility(INVISIBLE);
    }

    public void showList() {
        mListView.setVisibility(VISIBLE);
        mNoDataView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Asks for the next page when the last visible row reaches the store's count, more rows exist
     * and no request is pending. Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 =
     * 20 meets the count, so loadNext runs. No request is made while position 0 is the first
     * visible row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAdapter == null) {
            return;
        }
        if (mSensorSummaryKey == null) {
            return;
        }
        if (firstVisibleItem > 0) {
            if (!mCheckingData && mSensorSummaryKey.hasMore() &&
                    firstVisibleItem + visibleItemCount >= mSensorSummaryKey.getCount()) {
                // Set before loading so that repeated scroll callbacks do not request the same
                // page twice. updateViewState is not called here, so these page loads do not show
                // the progress bar.
                mCheckingData = true;
                mSensorSummaryKey.loadNext();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * A null row from the store is ignored. Otherwise the host gets two notifications in this
     * order: the end of the full-screen popup, then the search result with a two-element list of
     * symbol ID and name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SymbolSummary summary = mSensorSummaryKey.getRow(position);
        if (summary == null) {
            return;
        }
        ArrayList params = new ArrayList();
        params.add(summary.mSymbolID);
        params.add(summary.mSymbolName);

        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        mHost.onModeWindowNotify(this, ModeAction.SensorSearchResult, params, null);
    }

    /**
     * Trade events are accepted but have no effect on this view.
     */
    public void onTradeEvent(Object sender, String symbol, SpotConnectionManager.SpotStatus type, ConnectionInfo token) {
    }

}
