/*
 * Drives the tick view of one symbol. It resolves the symbol id to a SymbolKey through the host's
 * symbol service, subscribes to that symbol's quotes, and builds a TickModeView once the key
 * reports its info ready, docking it in the container. show registers for quote updates and loads
 * the symbol; hide destroys the view and releases both the key and the subscription. Data events
 * and quote table updates for the current symbol are forwarded to the view, and submode queries
 * and changes pass through it. Context, container and mode data must be set before the view is
 * built.
 */
package com.garnebex.djmodetick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.dalnoro.DJTickMode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTickMode implements QuoteService.QuoteFieldListener, DJTickMode.IOptionMenuView, SymbolCallback {
    private final static Logger logger = LoggerFactory.getLogger(SymbolTickMode.class);
    protected Context mContext;
    protected ViewGroup mViewContainer;
    protected TickModeView mSymbolHelper;
    protected boolean mVisibility;
    /**
     * Keeps subscribe and unsubscribe paired, so repeated subscribeQuote calls subscribe the code
     * only once.
     */
    protected boolean mQuoteRefed = false;
    public static String mLastSubModeInSymbol = "";
    protected String mSymbolID;
    protected SymbolKey mSymbolKey;
    protected StockDetail mSymbolInfo;
    /**
     * True only while the key exists and reports its info ready; no view is built before that.
     */
    protected boolean mIsSymbolInfoReady;
    protected EMode mModeData;
    protected String mDefaultSubMode = "";
    protected ModeHost mModeHost;

    /**
     * Copied into each TickModeView that gets created.
     */
    protected boolean mUseSymbolViewPagerGesture = true;
    public SymbolTickMode(ModeHost host) {mModeHost = host;}

    public void setUseSymbolViewPagerGesture(boolean enable)
    {
        mUseSymbolViewPagerGesture = enable;
    }

    public void setModeData(EMode mode) {mModeData = mode;}

    public void setContext(Context context) {mContext = context;}

    public void setViewContainer(ViewGroup viewContainer) {mViewContainer = viewContainer;}

    public void setDefaultSubMode(String defaultMode) {mDefaultSubMode = defaultMode;}

    public void setModeUserObject(String key, Object value)
    {
        if ( mSymbolHelper != null) {
            mSymbolHelper.setModeUserObject(key, value);
        }
    }

    /**
     * Order matters: the listener is added before the symbol loads, and the view is refreshed only
     * after readiness is known.
     */
    public void show() {
        mVisibility = true;
        mModeHost.QuoteSvc().addListener(this);
        reloadSymbol();
        refreshView();
        subscribeQuote();
    }

    /**
     * Does nothing until info is ready. An existing view is detached from its parent and released
     * rather than rebuilt; then the container is cleared and the dock re-added.
     */
    protected void refreshView() {
        if ( mIsSymbolInfoReady ) {
            if (mSymbolHelper == null) {
                createHelper();
            } else {
                ViewGroup parentView = (ViewGroup) mSymbolHelper.getViewDock().getParent();
                if (parentView != null) {
                    parentView.removeView(mSymbolHelper.getViewDock());
                }
                mSymbolHelper.release();
            }
            mViewContainer.removeAllViews();
            mViewContainer.addView(mSymbolHelper.getViewDock());
            mSymbolHelper.setVisible(mVisibility);
        }
    }

    public void onDataEvent(DataEvent dataEvent) {
        // Only events for the current symbol pass. A SymbolInfo event that arrives before info is
        // ready goes to handleSymbolChange. Quote events are dropped here, because quote data
        // reaches the view through onQuoteTableUpdate. Any other event, including SymbolInfo once
        // info is ready, reaches the view if one exists.
        if ( mSymbolKey != null && mSymbolKey.containsSymbol(mSymbolID)) {
            if ( dataEvent.mKind == DataEvent.DataEventKind.SymbolInfo && !mIsSymbolInfoReady) {
                handleSymbolChange(dataEvent.mTypeObj);
            } else if (dataEvent.mKind != DataEvent.DataEventKind.Quote) {
                if (mSymbolHelper != null && mIsSymbolInfoReady) {
                    mSymbolHelper.updateSymbolData(mSymbolKey, dataEvent);
                }
            }
        }
    }

    /**
     * The submode is applied only when a view exists, info is ready and the key's stock detail is
     * valid.
     */
    public void setSymbol(String symbol, String mode, String submode) {
        mSymbolID = symbol;
        reloadSymbol();
        rebuildHelper();
        if ( mSymbolHelper != null && mIsSymbolInfoReady ) {
            if ( mSymbolKey != null && mSymbolKey.getStockDetail().isValid()) {
                mSymbolHelper.selectMode(submode);
            }
        }
    }

    protected void releaseSymbolKey() {
        // Unsubscribes before releasing, so the code still comes from the held key. The field is
        // cleared even when no key was held.
        if (mSymbolKey != null) {
            unsubscribeQuote();
            mModeHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
        }
        mSymbolKey = null;
    }

    public StockDetail getSymbolInfo() {
        return mSymbolInfo;
    }

    @Override
    public void onSymbolSelected(String subMode) {
        changeSubMode(subMode);
    }

    @Override
    public String getCurrentSubMode() {
        // Empty while no view exists; getSubModeList likewise returns a new empty list.
        return mSymbolHelper != null ? mSymbolHelper.getCurrentMode() : "";
    }

    @Override
    public String getCurrentSubModeName() {
        String subName = "";
        if ( mSymbolInfo != null ) {
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            int stockType = mSymbolInfo.getMarket().getType();
            int quoteType = mSymbolInfo.getMarketType().getQuoteType();
            // Matches the view type whose id, as text, equals the current submode. The result is
            // empty when there is no info or no match.
            for (ViewType viewType : uiConfig.getTickSubmodeViews(mSymbolInfo.getMarket().getType(), mSymbolInfo.getMarketType().getQuoteType(), mSymbolInfo.getSubSymbolType())) {
                if (String.valueOf(viewType.id).equals(getCurrentSubMode())) {
                    // For the Quote view with market type 1 and quote type 2, a string resource
                    // replaces the configured name.
                    if (viewType.id == ViewType.Quote && stockType == 1 && quoteType == 2) {
                        subName = mContext.getString(TickResourceIds.StringKeys.index_quote_name);
                    } else {
                        subName = viewType.name;
                    }
                    break;
                }
            }
        }
        return subName;
    }

    @Override
    public void changeSubMode(String subField) {
        if ( mSymbolHelper != null )
            mSymbolHelper.setCurrentMode(subField);
    }

    @Override
    public List<ViewType> getSubModeList() {
        if ( mSymbolHelper != null)
            return mSymbolHelper.getTickSubmodeLists();
        return new ArrayList<ViewType>();
    }

    protected void reloadSymbol()
    {
        // Readiness is cleared first, so a failed load leaves the mode not ready.
        mIsSymbolInfoReady = false;

        releaseSymbolKey();
        loadSymbol(mSymbolID);
        updateSymbolInfoReady();
    }

    protected boolean loadSymbol(String codeOrName) {
        // A null id returns false without looking up a key.
        if (codeOrName == null)
            return false;
        mSymbolKey = mModeHost.SymbolSvc().getSymbolKey(codeOrName);
        mSymbolID = codeOrName;
        subscribeQuote();
        return mSymbolKey != null ? true : false;
    }

    protected void updateSymbolInfoReady() {
        if ( (mSymbolKey != null) && mSymbolKey.isInfoReady() ) {
            mIsSymbolInfoReady = true;
            mSymbolInfo = mSymbolKey.getStockDetail();
        } else {
            mIsSymbolInfoReady = false;
            mSymbolInfo = null;
        }
    }

    protected void subscribeQuote() {
        // Needs a key and no subscription already held. The subscription uses the key's stock
        // code, which unsubscribeQuote reuses.
        if ( (mSymbolKey != null) && !mQuoteRefed) {

            mModeHost.QuoteSvc().subscribe(mSymbolKey.getStockDetail().getCode());
            mQuoteRefed = true;
        }
    }

    protected void unsubscribeQuote() {
        if ( (mSymbolKey != null) && mQuoteRefed) {
            mModeHost.QuoteSvc().unsubscribe(mSymbolKey.getStockDetail().getCode());
            mQuoteRefed = false;
        }
    }


    @SuppressWarnings("unchecked")
    protected void handleSymbolChange(Object data) {
        if ( data == null ) return;

        // The payload must be a Pair2 of two comma-separated symbol lists. mSymbolKey is non-null
        // here when this is reached from onDataEvent, which checks it.
        Pair2<String, String> changeSymbol = (Pair2<String, String>) data;
        String[] preSymbols = changeSymbol.first.split(",");
        boolean needRebuild = false;
        // A match in the first list refreshes the key and marks its info ready, which lets
        // rebuildHelper build a view. Example: the first list "A,B" with a key containing B
        // refreshes once, at B.
        for (String preSymbol : preSymbols) {
            if (mSymbolKey.containsSymbol(preSymbol)) {
                mSymbolKey.refresh();
                mSymbolInfo = mSymbolKey.getStockDetail();
                mIsSymbolInfoReady = true;
                break;
            }
        }

        String[] postSymbols = changeSymbol.second.split(",");

        for (String postSymbol : postSymbols) {
            if (mSymbolKey.containsSymbol(postSymbol)) {
                needRebuild = true;
                break;
            }
        }

        // The event's second list holds the symbols found invalid: such a symbol loses its
        // helper, and any other symbol whose info arrived gets a new one.
        if ( needRebuild ) {
            mViewContainer.removeAllViews();
            if ( mSymbolHelper != null ) {
                mSymbolHelper.onDestroy();
            }
            mSymbolHelper = null;
        } else {
            rebuildHelper();
        }
    }

    protected void rebuildHelper() {

        // The current view is always destroyed first. When info is ready, its reference is dropped
        // and refreshView builds a new one.
        if ( mSymbolHelper != null ) {
            mSymbolHelper.onDestroy();
        }
        if (mIsSymbolInfoReady) {
            if ( mSymbolHelper != null ) {
                mSymbolHelper = null;
            }
            refreshView();
        } else if ( (mSymbolKey != null) && !mSymbolKey.getStockDetail().isValid() && (mSymbolHelper != null) ) {
            mSymbolHelper.setSymbolKey(mSymbolKey);
        }
    }

    protected View createHelper()
    {
        // The view starts with an empty string argument and the shared UI config. This object
        // hears its submode changes, and refreshView docks the returned view.
        mSymbolHelper = new TickModeView(mContext, mSymbolKey, mModeHost, "",(UIConfig) AppObjectStore.get(DataTableType.UIConfig));
        mSymbolHelper.setUseSymbolViewPagerGesture(mUseSymbolViewPagerGesture);
        mSymbolHelper.setOnSubModeChangeListener(this);
        mSymbolHelper.setModeData(mModeData);
        mSymbolHelper.release();
        return mSymbolHelper.getViewDock();
    }

    public void hide() {
        // Releasing the key also unsubscribes its quotes.
        mVisibility = false;
        mModeHost.QuoteSvc().removeListener(this);
        if ( mSymbolHelper != null ) {
            mSymbolHelper.onDestroy();
            mSymbolHelper = null;
        }
        releaseSymbolKey();
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        // Both field-id getters return null while no view exists.
        return mSymbolHelper != null ? mSymbolHelper.getQuoteDataItemFieldID() : null;
    }

    @Override
    public int[] getQuoteFieldID() {
        return mSymbolHelper != null ? mSymbolHelper.getQuoteFieldID() : null;
    }

    @Override
    public void onQuoteTableUpdate(String symbol, SettleState phase, QuoteValue[] quoteValData,
            Field[] fieldData) {
        // Updates for any other symbol id are ignored.
        if (mSymbolHelper != null && mSymbolID.equals(symbol)) {
            logger.debug("onQuoteTableUpdate {}", symbol);
            mSymbolHelper.onQuoteTableUpdate(symbol, phase, quoteValData, fieldData);
        }

    }

    /**
     * 檢查submode是否忙碌，不忙碌時刪除SymbolHelper
     * @return 是否有active的SymbolHelper
     */
    public boolean checkHelperBusy() {
        // Also returns false when no view exists. After an idle view is destroyed, the next
        // refreshView builds a new one.
        if ( mSymbolHelper != null) {
            if ( !mSymbolHelper.isSubmodeBusy() ) {
                mSymbolHelper.onDestroy();
                mSymbolHelper = null;
                return false;
            }
            return true;
        }
        return false;
    }

    public void onAnimationStart(boolean isOpenAnim) {
        // Animation calls are dropped while no view exists.
        if (mSymbolHelper != null) {
            mSymbolHelper.onAnimationStart(isOpenAnim);
        }
    }

    public void onAnimationEnd(boolean isOpenAnim) {
        if ( mSymbolHelper != null) {
            mSymbolHelper.onAnimationEnd(isOpenAnim);
        }
    }
}
