/*
 * Abstract LinearLayout base for five-price keyboards: it checks the trade type, single symbol and
 * option-pair input from the host, then passes valid input to subclass hooks (onTypeChanged,
 * onSymbolChanged, bindSymbolPair) and invalid pair input to onOptionInvalid. Symbol data is held
 * in two slots, slot 1 for the buy (call) side and slot 2 for the sell (put) side. refreshPrices
 * releases both slots, recreates them from mSymbolID1 and mSymbolID2, then calls refreshSymbols.
 * Price results arrive through onEvent from mTradePriceEntryV2, and symbol-info changes arrive
 * through the DataEventDispatcher listener; each is forwarded to an abstract hook. showKeyboard
 * and stopTrading act only when SupportFunctions enables the table, and setSymbolService must
 * precede refreshPrices for any key to be created, while hideKeyboard calls onDestroy and then
 * nulls the shared state.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQueryRef;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TradeFivePriceKeyboardBase extends LinearLayout implements EventReceiver,
        DataEventDispatcher.SymbolDataListener, FivePriceList.FivePriceItem, FivePriceWidget {

    public static final Logger logger = LoggerFactory.getLogger(TradeFivePriceKeyboardBase.class);

    protected Context mContext;
    /**
     * Each SymbolKey and its StockDetail are set together by createSymbolKeys and cleared together
     * by releaseSymbolKeys.
     */
    protected SymbolKey mSymbolKey1;
    protected SymbolKey mSymbolKey2;
    protected StockDetail mSymbolInfo1;
    protected StockDetail mSymbolInfo2;
    /**
     * These start empty, so createSymbolKeys creates no key for a slot until its ID is assigned.
     */
    protected String mSymbolID1 = "";
    protected String mSymbolID2 = "";
    protected OrderSide mSymbol1BS;
    protected OrderSide mSymbol2BS;

    /**
     * Receives onTradingChanged and onPriceSelected; every use checks it for null because
     * hideKeyboard clears it.
     */
    protected FivePriceWidgetListener mIKeyboardEventCallback;
    protected QuoteService mQuoteService;
    protected DataManager mSymbolService;

    /**
     * Created by initSupportFunctions; while it is null, showKeyboard and stopTrading do nothing
     * at all.
     */
    protected TradeFivePriceKeyboardBase.SupportFunctions mSupportFunctionManager;

    protected boolean mIsContinuousTrading = false;
    protected boolean mIsRef = false;

    /**
     * EventBus receiver name; stopTrading posts the hide message to it and showKeyboard posts the
     * show message, each with this view as payload.
     */
    public static final String TRADE_FIVE_PRICE_KEYBOARDV2_RECEIVER = "TradeFivePriceKeyboardV2Receiver";
    public static final String TRADE_FIVE_PRICE_KEYBOARDV2_HIDE_TABLE = "TradeFivePriceKeyboardV2HideTable";
    public static final String TRADE_FIVE_PRICE_KEYBOARDV2_SHOW_TABLE = "TradeFivePriceKeyboardV2ShowTable";

    protected com.garnebex.djcoretrade.data.order.ProductType mTT;
    protected ProductType mTradeType;
    /**
     * onEvent and onEventWithData compare the sender against this reference by identity, and they
     * ignore events from any other sender.
     */
    protected TradePriceQueryRef mTradePriceEntryV2;

    /**
     * Loaded once from ThemeManager in the constructor; hideKeyboard sets it to null.
     */
    protected String mDefaultButtonEmptyValue;

    protected ProgressBar mFiveTableProgressBar;

    public TradeFivePriceKeyboardBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeFivePriceKeyboardBase(Context context, AttributeSet attrs, int defStyle) {
        super(context , attrs , defStyle);
        // With clipping off, child views may draw beyond their own bounds inside this layout.
        setClipChildren(false);
        mContext = context;
        mDefaultButtonEmptyValue = ThemeManager.getInstance()
                .getUIText(ResourceIds.StringResources.string_five_price_default_button_empty_value);
    }

    @Override
    public void setSymbolService(DataManager dataManager) {
        mSymbolService = dataManager;
    }

    @Override
    public void setQuoteService(QuoteService quoteService) {
        mQuoteService = quoteService;
    }

    @Override
    public void setFlashPlaceButtonClickListener(View.OnClickListener flashPlaceButtonClickListener) {

    }

    @Override
    public void setKeyboardEventCallback(FivePriceWidgetListener iKeyboardEventCallback) {
        mIKeyboardEventCallback = iKeyboardEventCallback;
    }

    /**
     * 鍵盤更改初始化時呼叫
     *
     * @param type 指定初始化的鍵盤
     */
    @Override
    public void setTradeInfo(final ProductType type) {
        // A null or None type only logs, leaving views, stored type and flags as they were.
        // Otherwise the flags object must exist before the type is stored and the old views are
        // removed, so onTypeChanged rebuilds on an empty layout.
        if (type != null && type != ProductType.None) {
            initSupportFunctions(type);
            mTradeType = type;

            removeAllViews();
            onTypeChanged();
            return;
        }
        logger.error("init : TradeType有問題");
    }

    protected abstract void onTypeChanged();

    /**
     * The base ignores type and keeps the first instance, so flags set earlier carry over to later
     * type changes unless an override replaces this.
     */
    protected void initSupportFunctions(ProductType type) {
        if (mSupportFunctionManager != null) {
            return;
        }
        mSupportFunctionManager = new TradeFivePriceKeyboardBase.SupportFunctions();
    }

    @Override
    public void setLastPrice(String symbolId) {
        // A null or empty ID only logs; onSymbolChanged is not called.
        if (symbolId != null && !symbolId.isEmpty()) {
            onSymbolChanged(symbolId);
            return;
        }
        logger.error("changeSymbol : SymbolID有問題");
    }

    /**
     * 更換 Option 的合約 id
     *
     * @param buySymbolId  call 的 SymbolID
     * @param buyBS        call 的買賣口字
     * @param sellSymbolId put 的 SymbolID
     * @param sellBS       put 的買賣口字
     */
    @Override
    public void setPriceInfo(String buySymbolId, OrderSide buyBS, String sellSymbolId, OrderSide sellBS) {
        // ("A", B, "C", S) passes and reaches bindSymbolPair; ("A", B, "", S), or any side that is
        // neither B nor S, logs and calls onOptionInvalid instead.
        if (buySymbolId != null && !buySymbolId.isEmpty()
                && sellSymbolId != null && !sellSymbolId.isEmpty()
                && (buyBS == OrderSide.B || buyBS == OrderSide.S)
                && (sellBS == OrderSide.B || sellBS == OrderSide.S)) {
            bindSymbolPair(buySymbolId, buyBS, sellSymbolId, sellBS);
            return;
        }
        logger.error("changeOptionSymbols：SymbolID為有問題 or BS有問題");
        onOptionInvalid();
    }

    protected abstract void onSymbolChanged(String symbolId);

    protected abstract void bindSymbolPair(String buySymbolId, OrderSide buyBS, String sellSymbolId, OrderSide sellBS);

    protected abstract void onOptionInvalid();

    @Override
    public void update() {

    }

    @Override
    public void refreshPrices() {
        // Order matters: listen for symbol data, release the keys of earlier IDs, create keys for
        // the current IDs, then let refreshSymbols read mSymbolInfo1 and mSymbolInfo2.
        DataEventDispatcher.addListener(this);
        releaseSymbolKeys();
        createSymbolKeys();
        refreshSymbols();
    }

    protected abstract void refreshSymbols();

    @Override
    public void startTrading() {
        // Does nothing unless mIsRef is true. When it is, it detaches the price reference,
        // unregisters from DataEventDispatcher and clears the flag, so a repeat call is a no-op.
        if (!mIsRef) return;
        detachRef();
        DataEventDispatcher.removeListener(this);
        mIsRef = false;
    }

    @Override
    public void stopTrading() {

        // With no flags object or the table flag off, nothing happens: no hook, callback or post.
        // Otherwise the order is hide hook, callback with false, then the hide message.
        if (mSupportFunctionManager != null && mSupportFunctionManager.isSupportFivePriceTable()) {
            onHideTable();
            if (mIKeyboardEventCallback != null)
                mIKeyboardEventCallback.onTradingChanged(false);

            // 通知隱藏五檔表格
            EventBus.post(TRADE_FIVE_PRICE_KEYBOARDV2_RECEIVER , TRADE_FIVE_PRICE_KEYBOARDV2_HIDE_TABLE , this);
        }
    }

    @Override
    public void showKeyboard() {
        if (mSupportFunctionManager != null && mSupportFunctionManager.isSupportFivePriceTable()) {
            onShowTable();

            if (mIKeyboardEventCallback != null)
                mIKeyboardEventCallback.onTradingChanged(true);

            // The shared TradeKeyboardController keyboard is closed if it is open, before the show
            // message goes out.
            if (TradeKeyboardController.isKeyboardOpen()) {
                TradeKeyboardController.closeKeyboard();
            }

            // 通知開啟五檔表格
            EventBus.post(TRADE_FIVE_PRICE_KEYBOARDV2_RECEIVER , TRADE_FIVE_PRICE_KEYBOARDV2_SHOW_TABLE , this);
        }
    }

    @Override
    public void setContinuousTrading(boolean isContinusTrading) {
        mIsContinuousTrading = isContinusTrading;
    }

    @Override
    public void hideKeyboard() {
        // onDestroy runs while subclasses can still reach the fields nulled below.
        // mSupportFunctionManager, mTradeType and the two flags are left as they were.
        onDestroy();

        mContext = null;
        mSymbolService = null;
        mQuoteService = null;

        mSymbolKey1 = null;
        mSymbolKey2 = null;
        mSymbolInfo1 = null;
        mSymbolInfo2 = null;

        mTradePriceEntryV2 = null;

        mSymbolID1 = null;
        mSymbolID2 = null;
        mSymbol1BS = null;
        mSymbol2BS = null;

        mIKeyboardEventCallback = null;

        mDefaultButtonEmptyValue = null;

        mFiveTableProgressBar = null;
    }


    abstract protected void onHideTable();


    abstract protected void onShowTable();


    abstract protected void onDestroy();

    @Override
    public void onEvent(Object sender, Object data) {
        // Data that is not a String leaves price null and calls no hook; for example, an Integer
        // payload from the right sender is ignored.
        if (sender == mTradePriceEntryV2) {
            String price = null;
            if (data instanceof String) {
                price = (String) data;
            }
            if (price != null) {
                onTradePriceReceived(price);
            }
        }
    }

    abstract protected void onTradePriceReceived(String price);

    @Override
    public void onEventWithData(Object sender, String errCode, String errorMsg) {
        // Only errors from the price reference are logged; other senders are ignored.
        if (mTradePriceEntryV2 == sender) {
            logger.error("onDataError errCode = {}, errorMsg = {}", errCode, errorMsg);
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent dataEvent) {
        // Only SymbolInfo events are forwarded; mTypeObj goes on as a plain Object, and casting it
        // is left to the subclass.
        if (dataEvent.mKind == DataEvent.DataEventKind.SymbolInfo) {
            onSymbolInfoChanged(dataEvent.mTypeObj);
        }
    }

    abstract protected void onSymbolInfoChanged(Object typeObj);


    protected void releaseSymbolKeys() {
        // For each held key, the slot's info is cleared and the key is returned to mSymbolService
        // before being nulled, so mSymbolService must be set whenever a key is held. Empty slots
        // are skipped.
        if (mSymbolKey1 != null) {
            mSymbolInfo1 = null;
            mSymbolService.releaseSymbolKey(mSymbolKey1);
            mSymbolKey1 = null;
        }

        if (mSymbolKey2 != null) {
            mSymbolInfo2 = null;
            mSymbolService.releaseSymbolKey(mSymbolKey2);
            mSymbolKey2 = null;
        }
    }


    protected void createSymbolKeys() {
        // Without a service, no key is made; after refreshPrices both slots then stay null.
        if (mSymbolService == null) {
            logger.error("createSymbolKey ： SymbolService為Null");
            return;
        }

        // 買權表格的商品
        if (!DjHelper.isNullOrEmpty(mSymbolID1)) {
            // An untradeable ID is logged and its slot stays null. createSymbolKey may also return
            // null, in which case the info stays null as well.
            if (!TradeUtil.isSymbolTradeable(mSymbolID1, false)) {
                logger.error("createSymbolKey ： 未支援該商品 ID：{}", mSymbolID1);
            } else {
                mSymbolKey1 = mSymbolService.createSymbolKey(mSymbolID1);
                if (mSymbolKey1 != null) {
                    mSymbolInfo1 = mSymbolKey1.getSymbolInfo();
                }
            }
        }

        // 賣權表格的商品
        if (!DjHelper.isNullOrEmpty(mSymbolID2)) {
            if (!TradeUtil.isSymbolTradeable(mSymbolID2, false)) {
                logger.error("createSymbolKey ： 未支援該商品 ID：{}", mSymbolID2);
            } else {
                mSymbolKey2 = mSymbolService.createSymbolKey(mSymbolID2);
                if (mSymbolKey2 != null) {
                    mSymbolInfo2 = mSymbolKey2.getSymbolInfo();
                }
            }
        }
    }

    protected void setFiveTableProgressBarVisible(int visible) {
        // visible takes a View visibility constant such as VISIBLE or GONE; the call is a no-op
        // while no progress bar is assigned.
        if (mFiveTableProgressBar != null) {
            mFiveTableProgressBar.setVisibility(visible);
        }
    }

    abstract protected void detachRef();

    /**
     * 是否支援鍵盤的功能
     */
    public static class SupportFunctions {
        /**
         * Every flag defaults to false, so a feature stays off until a setter enables it.
         */
        private boolean mIsSupportFirstColumnView = false;
        private boolean mIsSupportCurrentPriceButton = false;
        private boolean mIsSupportLimitPriceButton = false;
        private boolean mIsSupportDownLimitButton = false;
        private boolean mIsSupportRefPriceButton = false;
        private boolean mIsSupportUpLimitButton = false;
        private boolean mIsSupportMarketButton = false;
        private boolean mIsSupportMarketRangeButton = false;
        private boolean mIsSupportFlashPlaceButton = false;

        private boolean mIsSupportOddQuote = false;
        private boolean mIsSupportTickView = false;
        private boolean mIsSupportFivePriceTable = false;
        private boolean mIsSupportVirtualOnePrice = false;   //是否支援一檔行情

        public void setSupportFirstColumnView(boolean isSupport) {
            mIsSupportFirstColumnView = isSupport;
        }
        /**
         * The getters in this first set are package-private except three; the second set below
         * exposes every flag publicly.
         */
        boolean isSupportFirstColumnView() {
            return mIsSupportFirstColumnView;
        }

        /**
         * This style has no setter for the current-price flag; setCurrentPriceButtonSupported
         * writes it.
         */
        public boolean isSupportCurrentPriceButton() {
            return mIsSupportCurrentPriceButton;
        }

        public void setSupportLimitPriceButton(boolean isSupport) {
            mIsSupportLimitPriceButton = isSupport;
        }
        public boolean isSupportLimitPriceButton() {
            return mIsSupportLimitPriceButton;
        }

        public void setSupportDownLimitButton(boolean isSupport) {
            mIsSupportDownLimitButton = isSupport;
        }
        boolean isSupportDownLimitButton() {
            return mIsSupportDownLimitButton;
        }

        public void setSupportRefPriceButton(boolean isSupport) {
            mIsSupportRefPriceButton = isSupport;
        }
        boolean isSupportRefPriceButton() {
            return mIsSupportRefPriceButton;
        }

        public void setSupportUpLimitButton(boolean isSupport) {
            mIsSupportUpLimitButton = isSupport;
        }
        boolean isSupportUpLimitButton() {
            return mIsSupportUpLimitButton;
        }

        public void setSupportMarketButton(boolean isSupport) {
            mIsSupportMarketButton = isSupport;
        }
        public boolean isSupportMarketButton() {
            return mIsSupportMarketButton;
        }

        public void setSupportMarketRangeButton(boolean isSupport) {
            mIsSupportMarketRangeButton = isSupport;
        }
        boolean isSupportMarketRangeButton() {
            return mIsSupportMarketRangeButton;
        }

        /**
         * This flag is written only by setFlashPlaceSupported below.
         */
        boolean isSupportFlashPlaceButton() {
            return mIsSupportFlashPlaceButton;
        }

        public void setSupportOddQuote(boolean isSupport) {
            mIsSupportOddQuote = isSupport;
        }
        boolean isSupportOddQuote() {
            return mIsSupportOddQuote;
        }

        public void setSupportTickView(boolean isSupport) {
            mIsSupportTickView = isSupport;
        }
        boolean isSupportTickView() {
            return mIsSupportTickView;
        }

        /**
         * setSupportFivePriceTable and setSupportVirtualOnePrice are the only setters for their
         * flags; the second set only reads them.
         */
        public void setSupportFivePriceTable(boolean isSupport) {
            mIsSupportFivePriceTable = isSupport;
        }
        boolean isSupportFivePriceTable() {
            return mIsSupportFivePriceTable;
        }

        public void setSupportVirtualOnePrice(boolean isSupport) {
            mIsSupportVirtualOnePrice = isSupport;
        }
        boolean isSupportVirtualOnePrice() {
            return mIsSupportVirtualOnePrice;
        }

        // The same flags under the names the keyboards use (the default button row is the first
        // column view).
        public void setDefaultButtonRowSupported(boolean isSupport) {
            mIsSupportFirstColumnView = isSupport;
        }
        public boolean isDefaultButtonRowSupported() {
            return mIsSupportFirstColumnView;
        }
        public void setCurrentPriceButtonSupported(boolean isSupport) {
            mIsSupportCurrentPriceButton = isSupport;
        }
        public boolean isCurrentPriceButtonSupported() {
            return mIsSupportCurrentPriceButton;
        }
        public void setLimitPriceButtonSupported(boolean isSupport) {
            mIsSupportLimitPriceButton = isSupport;
        }
        public boolean isLimitPriceButtonSupported() {
            return mIsSupportLimitPriceButton;
        }
        public void setDownLimitButtonSupported(boolean isSupport) {
            mIsSupportDownLimitButton = isSupport;
        }
        public boolean isDownLimitButtonSupported() {
            return mIsSupportDownLimitButton;
        }
        public void setRefPriceButtonSupported(boolean isSupport) {
            mIsSupportRefPriceButton = isSupport;
        }
        public boolean isRefPriceButtonSupported() {
            return mIsSupportRefPriceButton;
        }
        public void setUpLimitButtonSupported(boolean isSupport) {
            mIsSupportUpLimitButton = isSupport;
        }
        public boolean isUpLimitButtonSupported() {
            return mIsSupportUpLimitButton;
        }
        public void setMarketButtonSupported(boolean isSupport) {
            mIsSupportMarketButton = isSupport;
        }
        public boolean isMarketButtonSupported() {
            return mIsSupportMarketButton;
        }
        public void setMarketRangeButtonSupported(boolean isSupport) {
            mIsSupportMarketRangeButton = isSupport;
        }
        public boolean isMarketRangeButtonSupported() {
            return mIsSupportMarketRangeButton;
        }
        public void setFlashPlaceSupported(boolean isSupport) {
            mIsSupportFlashPlaceButton = isSupport;
        }
        public boolean isFlashPlaceSupported() {
            return mIsSupportFlashPlaceButton;
        }
        public void setOddQuoteSupported(boolean isSupport) {
            mIsSupportOddQuote = isSupport;
        }
        public boolean isOddQuoteSupported() {
            return mIsSupportOddQuote;
        }
        public void setTickViewSupported(boolean isSupport) {
            mIsSupportTickView = isSupport;
        }
        public boolean isTickViewSupported() {
            return mIsSupportTickView;
        }
        public boolean isFivePriceTableSupported() {
            return mIsSupportFivePriceTable;
        }
        public boolean isVirtualOnePriceSupported() {
            return mIsSupportVirtualOnePrice;
        }
    }

    protected OnClickListener createClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // resolveClickEvent maps the clicked view to price info. The result is passed on
                // as it is, even if it is null, and with no callback the click is resolved and
                // dropped.
                FivePriceInfo fivePriceInfo = resolveClickEvent(v);

                if (mIKeyboardEventCallback != null) {
                    mIKeyboardEventCallback.onPriceSelected(fivePriceInfo);
                }
            }
        };
    }

    abstract protected FivePriceInfo resolveClickEvent(View v);

}
