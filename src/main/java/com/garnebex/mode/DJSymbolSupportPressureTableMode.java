/*
 * Displays a compact support/pressure table for the current symbol, limited to two rows, and opens
 * the full list when its title bar or "more" button is tapped. On a symbol change it releases the
 * old SymbolKey and acquires a new one. refreshSymbolState then decides from the symbol info and
 * UI config whether the table applies, hiding the view when it does not, and asks the shared data
 * host for the data. The data host answers through onUpdate, and quote rows for the current symbol
 * are forwarded to it from onQuoteTableUpdate. Becoming visible registers the quote service, the
 * data callback and the quote retain, and becoming invisible undoes all three.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.supportpressure.DJSymbolSupportPressureTableDataHost;
import com.garnebex.djmodesymbol.supportpressure.table.PressureItem;
import com.garnebex.djmodesymbol.supportpressure.table.PressureTableAdapter;

import java.util.ArrayList;
import java.util.Vector;

public class DJSymbolSupportPressureTableMode extends DalnoRoBase implements DJSymbolSupportPressureTableDataHost.PressureCallback {
    //DataHOst
    protected DJSymbolSupportPressureTableDataHost mDataHost;

    //UIConfig
    protected UIConfig mUIConfig;

    // UI
    protected FrameLayout mTitleBar;
    protected LinearLayoutListView mLinearLayoutListView;
    protected Button mFullModeButton;
    protected  PressureTableAdapter mAdapter;

    protected String mSymbolID;
    protected String mListID;
    protected String mSymbolChangeSrc;
    /**
     * Acquired from the host's symbol service in onSymbolIDChange and released in releaseSymbol;
     * mSymbolInfo is read from it on each refresh.
     */
    protected SymbolKey mSymbolKey;
    protected StockDetail mSymbolInfo;
    /**
     * Created once a symbol proves to have a pressure view; retained while visible or active and
     * released when going invisible or on symbol change.
     */
    protected SymbolRef mQuoteRef;

    /**
     * Returned by getCalculateFieldID as the quote fields this mode asks for.
     */
    protected int[] mQuoteFieldIDs = new int[]{48,
                                               6};

    public DJSymbolSupportPressureTableMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJSymbolSupportPressureTableMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUIConfig = null;
        mLinearLayoutListView = null;
        mSymbolID = "";
        mSymbolKey = null;
        mSymbolInfo = null;
        mQuoteRef = null;

        TypedArray a = context.obtainStyledAttributes(attrs, SymbolResources.StyleableRes.DJSymbolSupportPressureTableMode);
        a.recycle();

        // hasPressureView reads its view mapping from this config, so it must be present before
        // any refresh.
        this.mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    }

    protected void createAdapter() {
        mAdapter = new PressureTableAdapter(SymbolResources.LayoutRes.layout_mode_symbol_support_pressure_table_list_item);
        // Caps the summary at two rows; the full-list subclass skips this call.
        mAdapter.setMaxCount(2);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (mView == null) {
            this.mModeName = "DJSymbolSupportPressureTableMode";
            this.mDataHost = DJSymbolSupportPressureTableDataHost.getInstance();

            mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_support_pressure_table, container, attachToRoot);

            mTitleBar = mView.findViewById(SymbolResources.IdRes.id_symbol_mode_support_pressure_table_title_bar);
            mTitleBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullList();
                }
            });

            mLinearLayoutListView = mView.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view);

            mFullModeButton = mView.findViewById(SymbolResources.IdRes.id_symbol_mode_support_pressure_table_title_bar_more_button);
            mFullModeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullList();
                }
            });

            createAdapter();

            mLinearLayoutListView.setAdapter(mAdapter);
            // The compact list is display-only; taps go through the title bar and the more button
            // instead.
            mLinearLayoutListView.setEnabled(false);
        }
        return mView;
    }

    protected void openFullList() {
        // The new mode is handed the current symbol, list and change source through its fields,
        // and its onCreateModeView replays them once its view exists.
        DJSymbolSupportPressureTableFullListMode fullListModule = new DJSymbolSupportPressureTableFullListMode(getContext());
        fullListModule.mSymbolID = mSymbolID;
        fullListModule.mListID = mListID;
        fullListModule.mSymbolChangeSrc = mSymbolChangeSrc;
        fullListModule.mSymbolChangedListener = new DJSymbolSupportPressureTableFullListMode.SymbolChangedListener() {
            @Override
            public void onSymbolChanged(String symbolId) {
                // Fires when the full list is closed; a host symbol change is requested only if
                // the user navigated to a different symbol, passing symbol, list ID and change
                // source in that order.
                if (!DjHelper.isNullOrEmpty(symbolId) && !DJSymbolSupportPressureTableMode.this.mSymbolID.equals(symbolId)) {
                    ArrayList<String> symbolConfig = new ArrayList<>();
                    symbolConfig.add(symbolId);
                    symbolConfig.add(mListID);
                    symbolConfig.add(mSymbolChangeSrc);
                    mHost.onModeWindowNotify(DJSymbolSupportPressureTableMode.this, ModeAction.ChangeSymbolID, symbolConfig, null);
                }
            }
        };

        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_SUPPORT_PRESSURE_TABLE.getValue());

        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, fullListModule);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the key and quote reference first, then detaches from the data host and drops
        // it so later calls see null and skip it.
        releaseSymbol();

        if (mDataHost != null) {
            mDataHost.removeCallback(this);
            mDataHost.release();
            mDataHost = null;
        }
    }

    @Override
    protected void onActive(boolean isActive, boolean isVisible) {
        super.onActive(isActive, isVisible);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        this.registerQuoteService();

        if (mDataHost != null) {
            mDataHost.addCallback(this);
        }

        // Rebalances the release done in onInVisible; the reference exists only after
        // refreshSymbolState found a pressure view.
        if (mSymbolKey != null && mQuoteRef != null) {
            mQuoteRef.retain();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();

        this.unregisterQuoteService();

        if (mDataHost != null) {
            mDataHost.removeCallback(this);
        }

        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
    }

    @Override
    public void onDataEvent(DataEvent ev) {
        super.onDataEvent(ev);

        if (!isModeActive()) {
            return;
        }

        Object theEventByModule = ev.mTypeObj;
        switch (ev.mKind) {
            case SymbolInfo:
                if (ev.mTypeObj != null && ev.mTypeObj instanceof Pair2) {
                    if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                        Pair2 result = (Pair2) ev.mTypeObj;

                        // Symbol info for the current symbol may arrive after the key was acquired
                        // but was not ready, so the state is re-evaluated then.
                        if (mSymbolID.equals(result.first)) {
                            refreshSymbolState();
                        }
                    }
                }
                break;
        }
    }

    protected void releaseSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
            mSymbolInfo = null;
        }

        if (mQuoteRef != null) {
            mQuoteRef.release();
            mQuoteRef = null;
        }
        // Clearing the ID ensures the next onSymbolIDChange never matches a stale value and always
        // acquires a fresh key.
        mSymbolID = "";
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String symbolListID, String symbolChangeSrc) {
        super.onSymbolIDChange(symbolID, symbolListID, symbolChangeSrc);

        // The list and change source are recorded even when the symbol is unchanged, so navigation
        // uses the latest source.
        mListID = symbolListID;
        mSymbolChangeSrc = symbolChangeSrc;
        if (mSymbolID.equals(symbolID)) return;

        //relese在更新...
        releaseSymbol();

        mSymbolID = symbolID;
        mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);

        // Before the view exists there is no adapter to fill, so the refresh is skipped here.
        if (mView != null) {
            refreshSymbolState();
        }
    }

    public void refreshSymbolState() {
        if (mSymbolKey == null) return;

        if (mAdapter != null) {
            // Clears the rows of the previous state right away so they never show under a new
            // symbol while its data is requested.
            mAdapter.setData(null);
        }

        mSymbolKey.refresh();
        mSymbolInfo = mSymbolKey.getSymbolInfo();
        if (mSymbolInfo == null || !mSymbolInfo.isValid()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            // Stays visible but waits; the SymbolInfo event path calls back in here when the key
            // becomes ready.
            if (!mSymbolKey.isReady()) return;

            if (hasPressureView(mSymbolInfo)) {
                setVisibility(View.VISIBLE);

                if (mQuoteRef == null) {
                    mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
                }

                if (isModeActive() && mQuoteRef != null) {
                    mQuoteRef.retain();
                }

                //取得支壓資料
                mDataHost.requestData(mHost, mSymbolID, mSymbolInfo.getMarketType());
            } else {
                setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int[] getCalculateFieldID() {
        return mQuoteFieldIDs;
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable rowData) {
        // Rows for any other symbol are dropped, so the data host only sees quotes for the symbol
        // whose table it is building.
        if (!mSymbolID.contentEquals(symbolID)) {
            return;
        }

        if (mDataHost != null) mDataHost.onQuoteUpdate(rowData);
    }

    @Override
    public void onUpdate(int position, Vector<PressureItem> data) {
        //For mAdapter
        if (mAdapter != null) mAdapter.setData(data);
    }

    @Override
    public boolean accepts(String symbolId) {
        // Only updates for the current symbol are accepted; a null ID returns false.
        if (symbolId != null && mSymbolID.equals(symbolId)) return true;
        return false;
    }

    @Override
    public boolean isUpDownOnly() {
        return true;
    }


    /**
     * Looks up the summary view mapping keyed by the market type's version code, the market ID and
     * the sub symbol type. It returns true as soon as any mapped view equals 6. A missing mapping,
     * a null array or an empty one gives false.
     */
    protected boolean hasPressureView(StockDetail symbol) {
        boolean find = false;
        ViewConfig.ViewMappingItem mappingItem = mUIConfig.getSymbolSummaryViewMapping(symbol.getMarketType().getVersionCode(),
                symbol.getMarket().getID(),
                symbol.getSubSymbolType());
        if (mappingItem != null && mappingItem.views != null && mappingItem.views.length > 0) {

            for (int i = 0; i < mappingItem.views.length; i++) {
                int view = mappingItem.views[i];

                // 6 marks the support/pressure view in the mapping
                if (view == 6) {
                    return true;
                }
            }

            return find;
        }
        return false;
    }
}
