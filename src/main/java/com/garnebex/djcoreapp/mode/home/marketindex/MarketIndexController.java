/*
 * Drives one page of the market-index widget. setMarketIndexPage builds a SymbolState for each
 * configured symbol and a comma-separated ID list, and createView then inflates one
 * MarketIndexItemView row per symbol. startQuotes subscribes each symbol to the quote service,
 * refreshes the symbol keys, schedules a key refresh every 30 seconds, and starts the field
 * carousel every FieldCarouselInterval ms; stopQuotes reverses all of this. onQuoteUpdate copies a
 * QuoteTable into the symbol's state while holding its lock, then posts refreshSymbol to the main
 * thread, which binds that state into the row. setMarketIndexPage must run before createView and
 * startQuotes, and release runs last.
 */
package com.garnebex.djcoreapp.mode.home.marketindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexGroupConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexSymbol;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketIndexController {
    private static final Logger logger = LoggerFactory.getLogger(MarketIndexController.class);
    // 注意單位為毫秒
    public static int FieldCarouselInterval = 2000;
    /**
     * Set to null by release, which makes a second release call return at once.
     */
    ModeHost mModeHost = null;
    protected Context mContext = null;
    protected MarketIndexGroupConfig mMarketIndexPage = null;

    /**
     * 此Widget要顯示哪些商品
     */
    protected List<MarketIndexSymbol> mSymbolItems = null;
    /**
     * Keyed by symbol ID. A symbol listed twice in the config shares one state, and mTitleViewMap
     * keeps only the last row created for it.
     */
    protected HashMap<String, SymbolState> mRefSymbol = new HashMap<>();
    protected HashMap<String/*symbolID*/, MarketIndexItemView> mTitleViewMap = new HashMap<>();
    protected QuoteService mQuoteService = null;
    protected LinearLayout mView = null;
    /**
     * Starts as true so that the first startQuotes runs; together with stopQuotes it keeps
     * subscribe and unsubscribe calls paired.
     */
    protected boolean mStopped = true;
    /**
     * Symbol IDs joined by commas, sent as the group when a row opens a symbol page.
     */
    protected String mSymbolIDList = "";

    /**
     * Kept in fields so that MainThread.cancel can remove the same instances; release sets both to
     * null.
     */
    QuoteRefreshTask mGetQuoteRunnable = new QuoteRefreshTask();
    FieldCarouselTask mDoFieldCarousel = new FieldCarouselTask();

    /**
     * quoteDataItems and fields run parallel to the page's mFieldIDs. They are written by
     * onQuoteUpdate and read by refreshSymbol, and both do so while synchronized on this object.
     */
    public static class SymbolState {
        SymbolKey symbolKey;
        public QuoteValue[] quoteDataItems = null;
        public Field[] fields = null;
        DelayType quotePermission = DelayType.Normal;
        SettleState settleState;
    }

    public MarketIndexController(Context context, ModeHost modeHost) {
        mContext = context;
        mModeHost = modeHost;
    }

    /**
     * Builds a leading comma and then strips it. For symbols A and B the builder holds ",A,B",
     * which becomes "A,B". With no symbols the builder stays empty and mSymbolIDList stays "". The
     * capacity of 10 per symbol is only an initial size.
     */
    public void setMarketIndexPage(MarketIndexGroupConfig marketIndexPage) {
        mMarketIndexPage = marketIndexPage;
        mSymbolItems = marketIndexPage.mSymbolItems;
        StringBuilder sb = new StringBuilder(mSymbolItems.size() * 10);

        for (MarketIndexSymbol marketIndexSymbol : mSymbolItems) {
            SymbolState symbolState = new SymbolState();
            symbolState.quoteDataItems = new QuoteValue[marketIndexPage.mFieldIDs.length];
            symbolState.fields = new Field[marketIndexPage.mFieldIDs.length];
            symbolState.symbolKey = mModeHost.SymbolSvc().getSymbolKey(marketIndexSymbol.mSymbolID);

            mRefSymbol.put(marketIndexSymbol.mSymbolID, symbolState);

            sb.append(",");
            sb.append(marketIndexSymbol.mSymbolID);
        }

        if (sb.length() > 0) {
            mSymbolIDList = sb.toString().substring(1);
        }
    }

    /**
     * Needs setMarketIndexPage to have run, because it reads mSymbolItems and the symbol keys in
     * mRefSymbol.
     */
    public View createView(ViewGroup root) {
        mView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_mode_home_today_market_index_view_page, root, false);
        for (MarketIndexSymbol marketIndexSymbol : mSymbolItems) {
            MarketIndexItemView marketIndexItemView = new MarketIndexItemView(mContext, marketIndexSymbol, mMarketIndexPage);
            mView.addView(marketIndexItemView.getView());
            mTitleViewMap.put(marketIndexSymbol.mSymbolID, marketIndexItemView);

            SymbolKey symbolKey = mRefSymbol.get(marketIndexSymbol.mSymbolID).symbolKey;

            // Only symbols passing isValid() get a click handler; the others are shown in the
            // invalid state instead.
            if (symbolKey.getStockDetail().isValid()) {
                marketIndexItemView.getView().setTag(marketIndexSymbol.mSymbolID);
                marketIndexItemView.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the symbol ID set above, so the listener can find that
                        // symbol's state.
                        if (!(v.getTag() instanceof String)) {
                            return;
                        }
                        String symbol = (String) v.getTag();
                        OpenSymbolRequest selectedSymbol = new OpenSymbolRequest();
                        selectedSymbol.mSymbolID = symbol;
                        SymbolState symbolState = mRefSymbol.get(symbol);
                        if (symbolState != null && symbolState.symbolKey != null) {
                            StockDetail stockDetail = symbolState.symbolKey.getStockDetail();
                            // Market and sub-symbol types are sent only when the stock detail has
                            // a market type; otherwise the request carries just the ID.
                            if (stockDetail.hasMarketType()) {
                                selectedSymbol.mST = stockDetail.getMarketType();
                                selectedSymbol.mSST = stockDetail.getSubSymbolType();
                            }
                        }
                        selectedSymbol.mGroupSymbolIDs = mSymbolIDList;
                        selectedSymbol.mModeID = SymbolModes.Mode.SymbolSummary.getName();
                        selectedSymbol.mForceChangeMode = true;
                        // Here this refers to the click listener, not the controller.
                        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, selectedSymbol);
                    }
                });
            }else{
                marketIndexItemView.showInvalidState(symbolKey.getStockDetail());
            }

        }

        return mView;
    }

    /**
     * Runs on the main thread. A detail that lacks a market type is reloaded once before binding,
     * and the bind happens under the state's lock so that onQuoteUpdate cannot change the arrays
     * halfway through.
     */
    public void refreshSymbol(String symbolID) {
        MarketIndexItemView itemView = mTitleViewMap.get(symbolID);
        final SymbolState symbolState = mRefSymbol.get(symbolID);
        if (symbolState == null || symbolState.symbolKey == null) {
            return;
        }
        StockDetail detail = symbolState.symbolKey.getStockDetail();
        if (!detail.hasMarketType()) {
            symbolState.symbolKey.reload();
            detail = symbolState.symbolKey.getStockDetail();
        }

        synchronized (symbolState) {
            itemView.bindState(symbolState, detail);
        }
    }

    class QuoteRefreshTask implements Runnable {

        @Override
        public void run() {
            refreshQuotes();
        }
    }

    /**
     * The carousel index is stored on the page config and wraps around. For example, with 3
     * entries the index goes from 2 to 0, and each row then hides entry 2 and shows entry 0. The
     * method schedules itself again, so it keeps running until stopQuotes cancels it.
     */
    protected void advanceCarousel() {
        if (mMarketIndexPage.mFieldCarousel == null || mMarketIndexPage.mFieldCarousel.length == 0) {
            return;
        }

        final int prevIndex = mMarketIndexPage.mFieldCarouselIndex;

        mMarketIndexPage.mFieldCarouselIndex++;
        if (mMarketIndexPage.mFieldCarouselIndex >= mMarketIndexPage.mFieldCarousel.length) {
            mMarketIndexPage.mFieldCarouselIndex = 0;
        }
        int currentIndex = mMarketIndexPage.mFieldCarouselIndex;

        for (MarketIndexItemView view : mTitleViewMap.values()) {
            view.switchCarouselField(prevIndex, currentIndex);
        }

        MainThread.postDelayed(mDoFieldCarousel, FieldCarouselInterval);
    }

    public class FieldCarouselTask implements Runnable {

        @Override
        public void run() {
            advanceCarousel();

        }
    }

    /**
     * Subscribes before reloading so that the refreshed keys and the quote pushes start together;
     * the carousel begins one interval later.
     */
    public void startQuotes() {
        if (mStopped == false) {
            return;
        }

        mStopped = false;
        QuoteService quoteService = mModeHost.QuoteSvc();
        for (MarketIndexSymbol marketIndexSymbol : mSymbolItems) {
            quoteService.subscribe(marketIndexSymbol.mSymbolID);
        }

        reloadQuotes();

        MainThread.postDelayed(mDoFieldCarousel, FieldCarouselInterval);
    }

    /**
     * Cancels both scheduled tasks after unsubscribing, so neither the refresh nor the carousel
     * keeps running while stopped.
     */
    public void stopQuotes() {
        if (mStopped) {
            return;
        }

        mStopped = true;
        QuoteService quoteService = mModeHost.QuoteSvc();
        for (MarketIndexSymbol marketIndexSymbol : mSymbolItems) {
            quoteService.unsubscribe(marketIndexSymbol.mSymbolID);
        }

        MainThread.cancel(mGetQuoteRunnable);
        MainThread.cancel(mDoFieldCarousel);
    }

    /**
     * Refreshes every symbol key. While running, it cancels and then re-posts itself 30 × 1000 ms
     * = 30 s later, so only one refresh is ever pending; when stopped, it refreshes once and does
     * not reschedule.
     */
    protected void refreshQuotes() {
        if (mRefSymbol == null || mRefSymbol.size() == 0) {
            return;
        }

        for (SymbolState symbolState : mRefSymbol.values()) {
            if (symbolState != null && symbolState.symbolKey != null) {
                symbolState.symbolKey.refresh();
            }
        }

        if (mStopped == false && mGetQuoteRunnable != null) {
            MainThread.cancel(mGetQuoteRunnable);
            MainThread.postDelayed(mGetQuoteRunnable, 30 * 1000);
        }
    }

    /**
     * Releases the symbol keys back to the symbol service and then the child views. mView is read
     * here, so createView must have run first.
     */
    public void release() {
        if (mModeHost == null) {
            return;
        }

        SymbolState symbolState;
        for (Iterator<SymbolState> it = mRefSymbol.values().iterator(); it.hasNext(); ) {
            symbolState = it.next();
            if (symbolState != null && symbolState.symbolKey != null) {
                mModeHost.SymbolSvc().releaseSymbolKey(symbolState.symbolKey);
            }
        }

        for (int i = 0; i < mView.getChildCount(); i++) {
            ViewUtils.releaseView(mView.getChildAt(i));
        }

        mModeHost = null;
        mGetQuoteRunnable = null;
        mDoFieldCarousel = null;
    }

    /**
     * Returns null until a page has been set.
     */
    public int[] getFieldIDs() {
        return mMarketIndexPage != null ? mMarketIndexPage.mFieldIDs : null;
    }

    /**
     * Null tables and unknown symbols are ignored. Values are stored in the order of the page's
     * field IDs, and the UI update is posted afterwards because this method may be called off the
     * main thread.
     */
    public void onQuoteUpdate(final String symbolID, QuoteTable quoteTable) {
        if (quoteTable == null) {
            return;
        }
        SymbolState symbolState = mRefSymbol.get(symbolID);
        if (symbolState == null) {
            return;
        }
        synchronized (symbolState) {
            symbolState.settleState = quoteTable.getDataSource();
            for (int i = 0; i < mMarketIndexPage.mFieldIDs.length; ++i) {
                symbolState.quoteDataItems[i] = quoteTable.getRowValue(mMarketIndexPage.mFieldIDs[i]);
                symbolState.fields[i] = quoteTable.getField(mMarketIndexPage.mFieldIDs[i]);
            }
            symbolState.quotePermission = QuoteFormatUtil.getDelayInfo(quoteTable.getLayout(), symbolID);
        }

        MainThread.post(new Runnable() { // must run on main thread
            @Override
            public void run() {
                refreshSymbol(symbolID);
            }
        });
    }

    /**
     * Same as refreshQuotes; it also schedules the next 30-second refresh while running.
     */
    public void reloadQuotes() {
        refreshQuotes();
    }
}
