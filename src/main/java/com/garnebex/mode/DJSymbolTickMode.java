/*
 * A list mode that shows the tick rows of the current symbol in a TickListView, with the data
 * supplied by a SymbolTickDataWrapper. When the symbol ID changes, onSymbolIDChange swaps the
 * SymbolKey and calls loadSymbolData. That method builds the wrapper, picks its tick type through
 * selectPriceType, takes the field IDs and header names from UIConfig, and opens a SymbolRef for
 * quotes. Tick and TickList data events and quote-table updates are passed into the wrapper, which
 * calls back through onTickRange and onTickChanged to refresh the view. onVisible and onInVisible
 * pair the retain and release of the quote reference with registering and unregistering the quote
 * service, and a SunRise event or a changed trade date resets the list. onCreateModeView must run
 * before loadSymbolData, because loading uses the list view and the UIConfig fetched there.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodesymbol.R;
import com.garnebex.djmodesymbol.quote2.SymbolTickDataWrapper;
import com.garnebex.djmodesymbol.tick.OddLotData;
import com.garnebex.djmodesymbol.tick.TickListener;
import com.garnebex.djmodesymbol.tick.TickListView;
import com.garnebex.djmodesymbol.tick.TickPair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the callback target for both the wrapper (onTickRange, onTickChanged) and the list
 * view (onItemAdded, onItemRemoved); subclasses change the tick type, field configuration, adapter
 * handling and wrapper class by overriding the protected hooks.
 */
public class DJSymbolTickMode extends DalnoRoBase implements
        SymbolTickDataWrapper.TickCallback,
        TickListener {

    protected ShadowTextView mTitleTextView;
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTickMode.class);
    protected SymbolTickDataWrapper mSymbolTickDataWrapper;
    protected TickListView mTickListView = null;
    protected UIConfig mUIConfig = null;
    protected List<String> mTickFieldList = null;
    /**
     * Field IDs returned unchanged by getCalculateFieldID.
     */
    protected int[] mQuoteFieldIDs = new int[]{6, 10, 11, 226, 227, 228, 229, 16};
    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    /**
     * Quote subscription for mSymbolID; it is retained while the mode is visible and active, and
     * released when the mode is hidden or the symbol is released.
     */
    protected SymbolRef mQuoteRef = null;
    /**
     * Comes from the visibleTickRowCount attribute (0 when unset) and is passed to the list view
     * as its maximum visible row count.
     */
    protected int mMaxVisibleRowCount = 0;
    /**
     * When true, applyUIConfig swaps the first header label for the tick submode title, but only
     * when the first field index is 1.
     */
    protected boolean mReplaceHeaderTimeToModeName = false;
    protected boolean mShowHeader = true;
    protected boolean mShowTitle = false;
    protected Drawable mHeaderBackgroundDrawable = null;
    protected Drawable mListViewRowBackgroundDrawable = null;
    protected int mHeaderTextResID = 0;
    /**
     * Recreated by every loadSymbolData and updated from quote tables in onQuoteData; whether it
     * is settled decides if the list adapter is enabled.
     */
    protected OddLotData mSymbolTickListAttr = null;

    /**
     * Trade date from the last quote table that had a layout; it stays 0 until the first such
     * table, which is why that first table is never treated as a date change.
     */
    protected int mTDate = 0;

    public DJSymbolTickMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJSymbolTickMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each attribute falls back to its field's initial value when the XML does not set it, and
        // the TypedArray is recycled once everything is read.
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.DJSymbolTickMode);
        mMaxVisibleRowCount = a
                .getInt(R.styleable.DJSymbolTickMode_visibleTickRowCount, 0);
        mReplaceHeaderTimeToModeName = a.getBoolean(R.styleable.DJSymbolTickMode_replaceHeaderTimeToTickName,
                mReplaceHeaderTimeToModeName);

        mShowTitle = a.getBoolean(R.styleable.DJSymbolTickMode_tickShowTitle, mShowTitle);
        mShowHeader = a.getBoolean(R.styleable.DJSymbolTickMode_tickShowHeader, mShowHeader);

        if (a.hasValue(R.styleable.DJSymbolTickMode_tickHeaderBackgroundDrawable)) {
            mHeaderBackgroundDrawable = a.getDrawable(R.styleable.DJSymbolTickMode_tickHeaderBackgroundDrawable);
        }

        mHeaderTextResID = a.getResourceId(R.styleable.DJSymbolTickMode_tickHeaderTextLayout, mHeaderTextResID);

        if (a.hasValue(R.styleable.DJSymbolTickMode_tickListViewRowBackgroundDrawable)) {
            mListViewRowBackgroundDrawable = a.getDrawable(R.styleable.DJSymbolTickMode_tickListViewRowBackgroundDrawable);
        }
        a.recycle();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is built only once; later calls return the cached mView with its listeners and
        // settings already in place.
        if (mView == null) {
            // UIConfig is fetched only here, so applyUIConfig and loadSymbolData depend on this
            // method having run first.
            mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mTickListView = new TickListView(mContext);
            mTickListView.setMaxVisibleRowCount(mMaxVisibleRowCount);
            mTickListView.setHelper(this);
            mView = mTickListView.createView(parent);
            mTickListView.setFieldVisible(mShowHeader);
            mTickListView.setTitleBarVisible(mShowTitle);

            // The more button and the title bar both send clicks to onTickListClick; either may be
            // missing from the created layout, so each is null-checked.
            View vMore = mTickListView.getMoreButton();
            if (vMore != null) {
                vMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onTickListClick();
                    }
                });
            }

            View titleBarLayout = mTickListView.getTitleBar();
            if (titleBarLayout != null) {
                titleBarLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onTickListClick();

                    }
                });
            }

            if (mHeaderBackgroundDrawable != null) {
                mTickListView.setFieldBackground(mHeaderBackgroundDrawable);
            }
            if (mHeaderTextResID != 0) {
                mTickListView.setHeaderFieldResId(mHeaderTextResID);
            }
            // Unlike the header background, the row background is always applied, even as null
            // when the attribute was absent.
            mTickListView.setRowBackground(mListViewRowBackgroundDrawable);
            if (attachToParent) {
                parent.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The title view is looked up after the view is created so that subclasses can set its
            // text once super returns; it is null when the layout has no view with this ID.
            mTitleTextView = (ShadowTextView) mView.findViewById(R.id.id_symbol_mode_tick_title_bar_text_view);
        }
        return mView;
    }

    /**
     * Needs mSymbolInfo and mSymbolTickDataWrapper to be set, as loadSymbolData ensures;
     * onDataEvent compares incoming ticks against the tick type chosen here.
     */
    protected void selectPriceType() {
        if (QuoteFormatUtil.isHkNonIndex(mSymbolInfo.getMarket(), mSymbolInfo.getMarketType())) {
            mSymbolTickDataWrapper.setTickID1(QuoteDataType.PricePlusEx);
        } else {
            mSymbolTickDataWrapper.setTickID1(QuoteDataType.Price);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSymbol();
    }

    @Override
    protected void onActive(boolean isSet, boolean isVisible) {
        super.onActive(isSet, isVisible);
    }

    /**
     * Balances the release in onInVisible by retaining the quote ref again. It then either does
     * the first load (when the symbol arrived before the view existed or before its key was ready)
     * or asks the existing wrapper's list for data.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        registerQuoteService();
        if (mSymbolKey != null) {
            if (mQuoteRef != null) {
                mQuoteRef.retain();
            }
            if (mSymbolTickDataWrapper == null) {
                loadSymbolData();
            } else {
                mTickListView.requestData();
            }
        }
    }

    /**
     * Stops the quote service, drops this mode's hold on the quote ref and pauses the wrapper's
     * tick reference without disposing of it, so onVisible can resume with requestData.
     */
    @Override
    protected void onInVisible() {
        super.onInVisible();
        unregisterQuoteService();
        if (mQuoteRef != null) {
            mQuoteRef.release();
        }

        if (mSymbolTickDataWrapper != null) {
            mSymbolTickDataWrapper.pauseTickRef();
        }
    }

    @Override
    public void onDataEvent(DataEvent evt) {
        super.onDataEvent(evt);
        // The SunRise check comes before the active test, so the list is reset even while the mode
        // is inactive.
        if (evt.mKind == DataEvent.DataEventKind.SunRise) {
            resetTickData();
        }
        if (!isModeActive()) {
            return;
        }

        Object typeObj = evt.mTypeObj;
        switch (evt.mKind) {
            // Retries loadSymbolData when an earlier attempt returned on a key that was not ready,
            // which left mSymbolInfo null.
            case SymbolInfo:
                if (this.mSymbolInfo == null) {
                    loadSymbolData();
                }
                break;
            case Tick: {
                if (mSymbolTickDataWrapper == null) {
                    return;
                }
                // Each tick is an ArrayList whose element 2 holds its QuoteDataType; ticks of any
                // type other than the one selectPriceType chose are dropped.
                ArrayList<Object> tickArray = (ArrayList<Object>) typeObj;
                QuoteDataType tickType = mSymbolTickDataWrapper.getTickID1();
                QuoteDataType type = (QuoteDataType) tickArray.get(2);
                if (type != tickType) {
                    return;
                }
                // A single tick is wrapped in a one-element list so that both event kinds go
                // through handleTickList.
                List<ArrayList<Object>> tickList = new LinkedList<>();
                tickList.add(tickArray);
                handleTickList(tickList);
                break;
            }
            case TickList: {
                if (mSymbolTickDataWrapper == null) {
                    return;
                }
                QuoteDataType tickType = mSymbolTickDataWrapper.getTickID1();
                List<ArrayList<Object>> tickList = (List<ArrayList<Object>>) typeObj;
                if (tickList == null || tickList.size() == 0) {
                    return;
                }
                // Only the first entry's type is checked, and the whole list is accepted or
                // dropped on that basis.
                ArrayList<Object> arr = tickList.get(0);
                QuoteDataType type = (QuoteDataType) arr.get(2);
                if (type != tickType) {
                    return;
                }
                handleTickList(tickList);

                break;
            }
            default:
                break;
        }

    }

    /**
     * The view lets go of the wrapper before the wrapper is disposed. The wrapper, key and quote
     * ref are torn down only when a key exists. mSymbolID is reset so that a later change back to
     * the same ID is not skipped by onSymbolIDChange.
     */
    protected void releaseSymbol() {
        // 釋放上一支商品報價
        if (mTickListView != null) {
            mTickListView.clearData();
            mTickListView.setTickDataWrapper(null);
        }
        if (mSymbolKey != null) {
            if (mSymbolTickDataWrapper != null) {
                mSymbolTickDataWrapper.dispose();
                mSymbolTickDataWrapper = null;
            }
            mHost.SymbolSvc().releaseKey(mSymbolKey);
            mSymbolKey = null;
            mSymbolInfo = null;
            if (mQuoteRef != null) {
                mQuoteRef.release();
                mQuoteRef = null;
            }
        }
        mSymbolID = "";
    }

    @Override
    protected void onSymbolIDChange(String symbolId, String listID, String source) {
        super.onSymbolIDChange(symbolId, listID, source);
        // Repeated notifications for the current symbol are ignored, so the list is not reloaded.
        if (mSymbolID.equals(symbolId)) {
            return;
        }
        releaseSymbol();
        mSymbolID = symbolId;
        mSymbolKey = mHost.SymbolSvc().createSymbolKey(mSymbolID);
        // With no view yet, loading waits for onVisible, which calls loadSymbolData when a key
        // exists but no wrapper does.
        if (mView != null) {
            loadSymbolData();
        }
    }

    /**
     * Factory hook; the day-trade odd modes override it to return a SymbolQuoteDetail.
     */
    protected SymbolTickDataWrapper createTickDataWrapper() {
        return new SymbolTickDataWrapper(mContext, mHost.SymbolSvc());
    }

    public void loadSymbolData() {
        // 檢查代號是否存在
        if (mSymbolKey == null) {
            return;
        }
        mSymbolTickListAttr = new OddLotData();
        mTickListView.setCanPullHistData(true);
        // 清除舊資料
        mTickListView.clearData();
        mSymbolKey.refresh();
        // 清除欄位定義
        mTickListView.setFieldNames((List<String>) null);

        if (mSymbolTickDataWrapper != null) {
            mSymbolTickDataWrapper.dispose();
            mSymbolTickDataWrapper = null;
        }
        // When the key is not ready, the list has been cleared and the mode is left with no
        // wrapper and a null mSymbolInfo; a later SymbolInfo data event calls this method again.
        if (!mSymbolKey.isReady()) {
            return;
        }
        mSymbolInfo = mSymbolKey.getStockDetail();

        // 初始化新資料
        mSymbolTickDataWrapper = createTickDataWrapper();
        // selectPriceType runs before changeSymbolId, so the tick type is already set when the
        // wrapper is given the symbol.
        mSymbolTickDataWrapper.setCallback(this);
        selectPriceType();
        mSymbolTickDataWrapper.changeSymbolId(mSymbolID);
        mTickListView.setTickDataWrapper(mSymbolTickDataWrapper);

        // 欄位設定，取得表格欄位設定，標題
        applyUIConfig(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getKey());
        // Called with no table so that, before any quote arrives, the adapter's enabled state is
        // set from the fresh OddLotData.
        onQuoteData(null);
        // 初始化報價資料
        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
        // The new quote ref starts unretained; it is retained here only when the mode is active,
        // and otherwise onVisible retains it later.
        if (isModeActive()) {
            // 要求資料
            mTickListView.requestData();
            // 更新報價
            mQuoteRef.retain();
        }
    }

    @Override
    public int[] getCalculateFieldID() {
        return mQuoteFieldIDs;
    }

    @Override
    public void onQuoteTableUpdate(final String symbolID, final QuoteTable pQuoteTable) {
        // Tables for other symbols, or any table arriving while no key is set, are ignored.
        if (mSymbolKey == null || !mSymbolKey.matches(symbolID)) {
            return;
        }

        // a changed trade date resets the tick list and reloads the quote
        MarketData layout = pQuoteTable.getLayout();
        if (null != layout) {

            // mTDate is overwritten before the comparison is used, so after a change the next
            // table with the same date passes through normally. Example: from 0, a table dated D
            // only records D; a later table dated E, not equal to D, posts a reset and refresh,
            // and that table is not forwarded.
            final int oldTDate = mTDate;
            final int newTDate = mTDate = layout.getTradeDate();

            if (oldTDate > 0 && oldTDate != newTDate) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isModeActive()) {
                            resetTickData();
                            mHost.QuoteSvc().requestRefresh(mSymbolID);
                        }
                    }
                });
                return;
            }
        }

        // The wrapper may be null when the key was not ready; in that case the table still reaches
        // onQuoteData, which then disables the adapter.
        if (mSymbolTickDataWrapper != null) {
            mSymbolTickDataWrapper.updateQuoteData(symbolID, pQuoteTable);

        }
        onQuoteData(pQuoteTable);
    }

    /**
     * loadSymbolData passes the market type's version code as the first argument and the market
     * key as the second. Example: with replacement on, indexes {1, 4} and names ["a", "b"] become
     * [submode title, "b"]; if the index list or the name list is empty, the names are left as
     * they are.
     */
    protected void applyUIConfig(int marketId, int typeId) {

        Integer[] indexes = mUIConfig.getSymbolTickIndexes(marketId,
                typeId);
        mTickListView.setFieldIds(indexes);
        // 一般
        mTickFieldList = mUIConfig.getSymbolTickList(marketId, typeId);

        if (mReplaceHeaderTimeToModeName && indexes != null && indexes.length >= 1 && indexes[0] == 1) {
            if (mTickFieldList != null && mTickFieldList.size() >= 1) {
                mTickFieldList.set(0, ThemeManager.getInstance().getUIText(R.string.string_SYM_Tick_Submode_Title));
            }
        }
        mTickListView.setFieldNames(mTickFieldList);
    }

    @Override
    public void onItemAdded(int pos) {
        if (mSymbolTickDataWrapper == null) {
            return;
        }
        // Requests tick data from the wrapper for the row the list view has just added; ignored
        // until a wrapper exists.
        mSymbolTickDataWrapper.requestTickData(pos);
    }

    @Override
    public void onItemRemoved(int position) {

    }

    /**
     * An index below this value turns history pulling off; the field is public, static and not
     * final, so changing it affects every instance.
     */
    public static int FIRST_TICK_INDEX = 1;

    /**
     * Only switches history pulling on the list view: an index below FIRST_TICK_INDEX turns it
     * off, and any other index turns it on.
     */
    private void updateHeaderVisibility(int index) {
        if (index < FIRST_TICK_INDEX) {
            mTickListView.setCanPullHistData(false);
        } else {
            mTickListView.setCanPullHistData(true);
        }
    }

    /**
     * Shared by the SunRise event and a trade-date change. It needs both a wrapper and a view, and
     * it leaves the adapter disabled until a later onQuoteData decides otherwise.
     */
    private void resetTickData() {
        if (mSymbolTickDataWrapper == null) return;
        if (mTickListView == null) return;

        mTickListView.resetData();
        mSymbolTickDataWrapper.notifySunrise();
        if (isModeActive()) {
            onTickChanged();
        }
        mTickListView.setAdapterEnabled(false);
    }

    private void handleTickList(List<ArrayList<Object>> list) {
        forwardTicks(list);
    }


    /**
     * The odd-lot attributes are updated on the calling thread, but the adapter decision is posted
     * through MainThread. The adapter is enabled only for TW_STOCK symbols whose OddLotData is
     * settled. The subclasses override this method to keep the adapter disabled.
     */
    protected void onQuoteData(QuoteTable quoteTable) {
        if (mSymbolTickDataWrapper == null) {
            mTickListView.setAdapterEnabled(false);
            return;
        }
        if (quoteTable != null) {
            mSymbolTickListAttr.update(quoteTable);
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mSymbolInfo != null
                        && mSymbolInfo.getMarketType() == MarketType.TW_STOCK
                        && mSymbolTickListAttr.isSettled()
                        ) {
                    mTickListView.setAdapterEnabled(true);
                    mTickListView.setAdapterConfig(mSymbolTickListAttr);
                } else {
                    mTickListView.setAdapterEnabled(false);
                }
            }
        });

    }

    private void forwardTicks(List<ArrayList<Object>> list) {
        if (mSymbolTickDataWrapper != null) {
            mSymbolTickDataWrapper.updateTickDataArray(list);

        }
    }

    /**
     * Tick count reported by the wrapper, or 0 when no symbol is loaded.
     */
    public int getTotal() {
        if (mSymbolTickDataWrapper != null) {
            return mSymbolTickDataWrapper.getTickCount();
        } else {
            return 0;
        }
    }

    @Override
    protected Object onAction(ModeEvent action, Object sender, List<?> listArgs, Object objArgs) {
        Object retValue = super.onAction(action, sender, listArgs, objArgs);

        switch (action) {
            // A Refresh action makes the list load more rows; it does not reload the symbol.
            case Refresh:
                mTickListView.loadMore();
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Ranges for any other symbol are dropped. Example: a pair with first 50 and second value 30
     * gives index 20, which keeps history pulling on; first 30 with second value 30 gives 0, which
     * turns it off. A second value of 0 leaves the setting as it was.
     */
    @Override
    public void onTickRange(String sid, TickPair pair) {
        if (sid == null || !sid.equals(mSymbolID)) {
            return;
        }
        if (null != mTickListView) {
            mTickListView.setData(pair);
            if (pair.getSecondValue() > 0) { // 資料筆數大於0才需要處理
                // 更新TableRow標題
                updateHeaderVisibility(pair.first - pair.getSecondValue());
            }
        }
        onTickListChanged();
    }

    private void onTickListChanged() {
    }

    /**
     * Defers requestData through MainThread.post and skips it when no list view has been created.
     */
    @Override
    public void onTickChanged() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mTickListView != null) {
                    mTickListView.requestData();
                }
            }
        });
    }

    /**
     * Frees only the list view's resources; the symbol key, the wrapper and the quote ref are left
     * as they are.
     */
    @Override
    protected void onClearMemory() {
        if (mTickListView != null) {
            mTickListView.onDestroy();
        }
    }

    /**
     * Does nothing here; both click listeners set in onCreateModeView call it, and subclasses can
     * override it to react to taps.
     */
    protected void onTickListClick() {

    }
}
