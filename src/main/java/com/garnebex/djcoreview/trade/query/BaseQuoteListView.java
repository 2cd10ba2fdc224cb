/*
 * Base adapter for a quote list that links each row to a symbol, caches symbol info, subscribes to
 * trade price updates and redraws rows when prices change, and drives a popup menu and action
 * sheet for a tapped symbol. Subclasses call addSymbolIdIndex while binding rows; that records the
 * row and requests symbol info, which arrives in onSymbolInfoReady or onSymbolInfoError. Once
 * startPriceUpdates subscribes, onEvent either refreshes only the visible rows of the changed
 * symbol or schedules a delayed full redraw, and it holds redraws back while the horizontal
 * scroller is touched. showQuotePopup and applyConfiguration use the objects that initQuotePopups
 * creates, so initQuotePopups has to run first, and release tears everything down.
 */
package com.garnebex.djcoreview.trade.query;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.h.PopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseQuoteListView extends QuoteRowAdapter implements View.OnClickListener,
        EventReceiver, SymbolInfoCallback, XQuoteMenuView.OnQuoteItemClickListener,
        QuoteHorizontalScrollView.TouchListener{

    protected final Logger logger = LoggerFactory.getLogger(BaseQuoteListView.class);
    protected QuoteMenuController mQuotePopupMenuController;
    protected QuoteActionSheet mQuoteActionSheet;
    /**
     * Keys are removed from the price query and the map is emptied in clearPriceSubscriptions.
     */
    protected HashMap<String, Object> mTradePriceQueryMap = new HashMap<>();
    protected TradePriceQuery mTradePriceEntry;
    protected SymbolInfoWrapper mSymbolInfoWrapper = null;
    /**
     * Symbol info cache keyed by symbol ID; its keys are also the symbols queried or removed on
     * the price feed.
     */
    protected HashMap<String, TradeSymbolInfo> mSymbolInfoMap = new HashMap<>();
    /**
     * Symbols whose info lookup failed; the popup falls back to info built from the symbol ID
     * alone.
     */
    protected ArrayList<String> mNoSymbolInfo = new ArrayList<>();

    /**
     * True while the horizontal scroller is touched; price events then only mark the data dirty.
     */
    protected boolean mTouchDown = false;
    /**
     * Set by each price event and cleared once scheduleNotify posts a redraw.
     */
    protected boolean mDataDirty = false;
    /**
     * Symbol whose popup is open; both dismiss listeners reset it to null, so late info callbacks
     * leave closed popups alone.
     */
    protected String mPopupSymbol = "";
    protected SymbolInfo mPopupSymbolInfo;

    protected boolean mNeedQuoteRef;
    protected boolean mPriceRefPreClose;
    protected boolean mEnablePartialUpdateQuote;

    /**
     * Symbol ID to every row position showing it, used for partial row refreshes.
     */
    protected HashMap<String, Set<Integer>> mSymbolIdIndexMap = new HashMap<>();

    protected NotifyUpdateTask mNotifyUpdateRunnable = new NotifyUpdateTask();
    protected MessageHandler mUIThreadHandler = new MessageHandler();

    /**
     * The flags are passed to the superclass constructor; subscribeTradePrice and onEvent read
     * this class's fields, which the setters below set.
     */
    public BaseQuoteListView(Context context, String logo,
                             boolean needQuoteRef,
                             boolean priceRefPreClose,
                             boolean enablePartialUpdateQuote){
        super(context, logo, needQuoteRef, priceRefPreClose, enablePartialUpdateQuote);
    }

    /**
     * The menu controller is rebuilt on each call, but the action sheet is built only on the first
     * call and kept afterwards.
     */
    public void initQuotePopups(final ModeHost host) {
        mQuotePopupMenuController = new QuoteMenuController(mContext, host);
        mQuotePopupMenuController.setQuotePopupItemClickListener(this);

        mQuotePopupMenuController.setOnPopupMenuDismissListener(new PopupView.PopupViewDismissListener() {
            @Override
            public void onDismiss() {
                mPopupSymbol = null;
            }
        });

        if (mQuoteActionSheet == null){
            mQuoteActionSheet = new QuoteActionSheet(mContext, host);
            mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
                @Override
                public boolean onActionSelected(int action, String symbolID, StockDetail symbolDetail,
                                                String listID, String groupSymbolIDs) {
                    // Only action 6 is handled here and returns true; every other action returns
                    // false.
                    switch (action) {
                        // open the symbol's quote page
                        case 6:
                            openSymbolPage(host, symbolID,
                                    symbolDetail, listID,
                                    groupSymbolIDs);
                            return true;
                    }
                    return false;
                }
            });
            mQuoteActionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPopupSymbol = null;
                }
            });
        }
    }

    public void setNeedQuoteRef(boolean needQuoteRef){mNeedQuoteRef = needQuoteRef;}

    public void setPriceRefPreClose(boolean priceRefPreClose){
        mPriceRefPreClose = priceRefPreClose;
    }

    public void setEnablePartialUpdateQuote(boolean enablePartialUpdateQuote){
        mEnablePartialUpdateQuote = enablePartialUpdateQuote;
    }

    /**
     * The handler is cleared first so a pending delayed redraw can't run. Then the cached symbols
     * are dropped from the price query, clearPriceSubscriptions empties the maps, and
     * unsubscribeTradePrice, which now finds an empty cache, only removes the callback.
     */
    @Override
    public void release() {
        super.release();
        if(mUIThreadHandler != null) {
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }

        if (mTradePriceEntry != null) {
            for (String key : mSymbolInfoMap.keySet()) {
                mTradePriceEntry.removeSymbols(key);
            }
        }
        clearPriceSubscriptions();
        unsubscribeTradePrice();
        mNotifyUpdateRunnable = null;

        mSymbolInfoWrapper = null;
        mSymbolInfoMap.clear();
        mNoSymbolInfo.clear();
        mSymbolIdIndexMap.clear();
        mPopupSymbol = null;
        mPopupSymbolInfo = null;

        if (mQuotePopupMenuController != null) {
            mQuotePopupMenuController.release();
            mQuotePopupMenuController = null;
        }
        if(mQuoteActionSheet != null){
            mQuoteActionSheet.dismiss();
        }
        mQuoteActionSheet = null;
    }

    /**
     * Market and sub-symbol types are copied only when the detail carries a market type. The mode
     * IDs are fixed, and the action sheet is dismissed before the host is told to open the page.
     */
    protected void openSymbolPage(final ModeHost host, final String symbolID,
                                  final StockDetail symbolDetail,
                                  final String listID,
                                  final String groupSymbolIDs) {
        OpenSymbolRequest request = new OpenSymbolRequest();
        request.mSymbolID = symbolID;
        if (symbolDetail != null && symbolDetail.hasMarketType()) {
            request.mST = symbolDetail.getMarketType();
            request.mSST = symbolDetail.getSubSymbolType();
        }
        request.mListID = listID;
        request.mGroupSymbolIDs = groupSymbolIDs;
        request.mModeID = "1";
        request.mSubModeID = "5";
        if(mQuoteActionSheet != null){
            mQuoteActionSheet.dismiss();
        }
        host.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }

    /**
     * Does nothing unless mNeedQuoteRef is set. Registration happens only while no entry is held,
     * and it queries every symbol cached at that moment; symbols whose info is cached later are
     * not queried here.
     */
    protected void subscribeTradePrice() {
        if (!mNeedQuoteRef) return;

        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
            for (String key : mSymbolInfoMap.keySet()) {
                mTradePriceEntry.querySymbols(key);
            }
        }
    }

    /**
     * Nulling the entry lets a later subscribeTradePrice register again.
     */
    protected void unsubscribeTradePrice(){
        if(mTradePriceEntry != null) {
            for (String key : mSymbolInfoMap.keySet()) {
                mTradePriceEntry.removeSymbols(key);
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * Runs only while subscribed. It also empties the info cache and the row index map, so rows
     * must register again through addSymbolIdIndex.
     */
    public void clearPriceSubscriptions(){
        if(mTradePriceEntry == null){
            return;
        }
        for(String key:mTradePriceQueryMap.keySet()){
            mTradePriceEntry.removeSymbols(key);
        }
        mTradePriceQueryMap.clear();
        mSymbolInfoMap.clear();
        mSymbolIdIndexMap.clear();
    }

    public void startPriceUpdates() {
        subscribeTradePrice();
    }

    public void stopPriceUpdates() {
        unsubscribeTradePrice();
    }

    //==================報價更新
    @Override
    public void onEvent(Object source, Object data) {
        // Only events from the held price entry count, and a String payload is looked up as a
        // symbol ID in the row index.
        if (mTradePriceEntry == source) {
            if (data instanceof String) {
                mDataDirty = true;
                if(!mTouchDown){
                    // Example: the symbol sits in rows {3, 12} and rows 0–9 are visible, so only
                    // row 3 is refreshed and row 12 is drawn when it scrolls into view. This path
                    // leaves mDataDirty set, so the next scheduleNotify still posts a full redraw.
                    if(mEnablePartialUpdateQuote && mListView != null) {
                        HashSet<Integer> idxSet = getSymbolIndexes((String) data);
                        int first = mListView.getFirstVisiblePosition();
                        int last = mListView.getLastVisiblePosition();
                        for(int idx : idxSet){
                            if( idx >= first && idx <= last) {
                                logger.info("onDataUpdate at {}, first:{}, last:{}",idx, first, last);
                                refreshRow(idx);
                            }
                        }
                    }
                    else{
                        scheduleNotify();
                    }
                }
            }
        }
    }

    @Override
    public void onEventWithData(Object source, String errCode, String errMsg) {
        if (mTradePriceEntry == source) {
            logger.error("onDataError errCode = {}, errorMsg = {}", errCode, errMsg);
        }
    }

    /**
     * Empty IDs are ignored. One symbol may fill several rows, and the set collapses repeat
     * registrations of the same row.
     */
    protected void addSymbolIdIndex(String symbolID, int index)
    {
        if(DjHelper.isNullOrEmpty(symbolID)){
            return;
        }
        if(mSymbolIdIndexMap.get(symbolID) == null){
            mSymbolIdIndexMap.put(symbolID, new HashSet<Integer>());
        }
        mSymbolIdIndexMap.get(symbolID).add(index);
        requestSymbolInfo(symbolID);
    }

    /**
     * The wrapper is fetched lazily. A request goes out only when nothing is cached, so symbols
     * that failed before are requested again.
     */
    protected void requestSymbolInfo(String symbolID){
        if(mSymbolInfoWrapper == null){
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }

        if (symbolID != null && !symbolID.isEmpty()) {
            if(!mSymbolInfoMap.containsKey(symbolID))
                mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    //==============代號正式名稱
    public TradeSymbolInfo getSymbolInfo(String symbolID) {
        if (symbolID != null && !symbolID.isEmpty()) {
            TradeSymbolInfo info = mSymbolInfoMap.get(symbolID);
            if (info == null) {
                requestSymbolInfo(symbolID);
            }
            return info;
        }
        return null;
    }

    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo info) {
        mSymbolInfoMap.remove(symbolID);
        mSymbolInfoMap.put(symbolID, info);

        if(!DjHelper.isNullOrEmpty(mPopupSymbol) &&
                mPopupSymbol.equals(symbolID)){
            loadPopupSymbolInfo(mPopupSymbol);
            mQuotePopupMenuController.initPopup(info.getDetail());
            mQuotePopupMenuController.setLoadingViewVisibility(View.INVISIBLE);
            mQuoteActionSheet.setSymbolInfo(info.getDetail());
        }
    }

    @Override
    public void onSymbolInfoError(String symbolID, String errCode, String errorMsg) {
        if (!mNoSymbolInfo.contains(symbolID)) {
            mNoSymbolInfo.add(symbolID);
        }
        if(!DjHelper.isNullOrEmpty(mPopupSymbol) &&
                mPopupSymbol.equals(symbolID)){
            loadPopupSymbolInfo(mPopupSymbol);
            mQuotePopupMenuController.setLoadingViewVisibility(View.INVISIBLE);
            SymbolInfo info = mPopupSymbolInfo;
            StockDetail detail = info != null ? info.getDetail() : null;
            mQuoteActionSheet.setSymbolInfo(detail);
        }
    }

    @Override
    public void onTouchStateChanged(boolean touched) {
        if(mHScrollViewTouchListener != null){
            mHScrollViewTouchListener.onTouchStateChanged(touched);
        }
        mTouchDown = touched;
        if(mTouchDown){
            mUIThreadHandler.removeCallback(mNotifyUpdateRunnable);
        }
        else{
            scheduleNotify();
        }
        logger.debug("setTouchDown {}",mTouchDown);
    }

    /**
     * Each call removes the earlier post, so a burst collapses into one redraw. Example: events at
     * 0, 100 and 150 ms give one notifyDataSetChanged at about 350 ms.
     */
    protected void scheduleNotify() {
        if(mDataDirty){
            mUIThreadHandler.removeCallback(mNotifyUpdateRunnable);
            mUIThreadHandler.postDelayed(mNotifyUpdateRunnable, 200);
            mDataDirty = false;
        }
    }

    /**
     * Redraws the whole list through the adapter.
     */
    protected class NotifyUpdateTask implements Runnable {
        @Override
        public void run() {
            logger.debug("notifyDataSetChanged");
            notifyDataSetChanged();
        }
    }

    /**
     * The menu is filled at once only when the info is cached or already known to fail; otherwise
     * it keeps its loading view until a symbol info callback arrives. The action sheet is always
     * shown, with a null detail if none is known yet.
     */
    protected void showQuotePopup(String symbolID, View v){
        if(DjHelper.isNullOrEmpty(symbolID)){
            return;
        }
        mPopupSymbolInfo = null;
        mPopupSymbol = null;
        mPopupSymbol = symbolID;

        if(loadPopupSymbolInfo(mPopupSymbol)){
            if(mPopupSymbolInfo == null){
                fetchPopupSymbolInfo(mPopupSymbol);
            }
            mQuotePopupMenuController.initPopup(mPopupSymbolInfo.getDetail());
            mQuotePopupMenuController.setLoadingViewVisibility(View.INVISIBLE);
        }
        SymbolInfo info = mPopupSymbolInfo;
        StockDetail detail = info != null ? info.getDetail() : null;
        mQuoteActionSheet.show(null, null, symbolID, detail, null);
    }

    /**
     * True means popup info was settled now, either from the cache or, for a known failure, built
     * from the ID. False means the caller waits for a callback.
     */
    protected boolean loadPopupSymbolInfo(String symbolID){
        TradeSymbolInfo qInfo = mSymbolInfoMap.get(symbolID);
        if(qInfo != null){
            setPopupSymbolInfo(qInfo);
            return true;
        }
        else if(mNoSymbolInfo.contains(symbolID)){
            fetchPopupSymbolInfo(symbolID);
            return true;
        }

        return false;
    }

    /**
     * Builds base symbol info from the symbol ID alone through TradeUtil.
     */
    protected void fetchPopupSymbolInfo(String symbolID){
        if(DjHelper.isNullOrEmpty(symbolID)){
            return;
        }
        mPopupSymbolInfo = TradeUtil.buildQuoteInfoFromCode(symbolID, "").symbolBaseInfo;
    }

    /**
     * A null argument leaves the previous popup info in place.
     */
    protected void setPopupSymbolInfo(SymbolInfo info){
        if(info == null){
            return;
        }
        mPopupSymbolInfo = info;
    }

    /**
     * Never returns null. When the symbol is indexed it returns the set held in the map itself,
     * otherwise a new empty set.
     */
    protected HashSet<Integer> getSymbolIndexes(String symbolID){
        HashSet<Integer> idxSet;
        if(mSymbolIdIndexMap != null){
            idxSet = (HashSet<Integer>) mSymbolIdIndexMap.get(symbolID);
            if(idxSet == null) idxSet = new HashSet<>();
        }
        else{
            idxSet = new HashSet<>();
        }

        return idxSet;
    }

    /**
     * Forwards the configuration change to the menu controller.
     */
    public void applyConfiguration(Configuration newConfig) {
        mQuotePopupMenuController.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up the field's value field ID in the quote field schema held by AppObjectStore. A
     * result of zero or less falls back to the input, so if fid 101 maps to 0, 101 is returned.
     */
    protected int resolveQuoteField(int fid){
        FieldTableLoader ITable = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        int target_fid = ITable.getField(fid).getValueFID();
        if(target_fid <= 0){
            target_fid = fid;
        }
        return target_fid;
    }
}
