/*
 * Drives a trading price keyboard made of preset price-type buttons, a last-trade tick strip, a
 * five-level bid/ask table and a combined quote for a symbol pair, and turns taps on them into a
 * FivePriceInfo through resolveClickEvent. initSupportFunctions sets per-product flags in
 * mSupportFunctionManager, and initViews reads them with no null check, so they must exist before
 * onTypeChanged inflates and resets the views. onSymbolChanged or bindSymbolPair enables the
 * keyboard and stores the ids. checkSymbolInfo, guarded by mIsRef, then attaches BidAskPresenter
 * wrappers and the TradePriceQueryRef entry once symbol info is ready. Callbacks reach update and
 * onTradePriceReceived to redraw, and closeKeyboard, detachRef and onDestroy clear views and
 * subscriptions.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.lightingorder.LightingOrderChangeListener;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQueryRef;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.toast.ActionToast;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import price.step.PriceLimitCalculator;

/**
 * Implements FlashPlaceWidget by routing flash-order clicks and the flash setting to the flash
 * button and its disabled-state overlay. Everything else overrides hooks of
 * TradeFivePriceKeyboardBase. Base fields such as mSymbolID1, mSymbolInfo1, mIsRef,
 * mTradePriceEntryV2 and mSupportFunctionManager are shared with that class and read and written
 * here.
 */
public class TradeFivePriceKeyboardV3 extends TradeFivePriceKeyboardBase implements FlashPlaceWidget {
    public static final Logger logger = LoggerFactory.getLogger(TradeFivePriceKeyboardV3.class);

    /**
     * Number of bid/ask levels. It sizes mPriceItems, caps how many wrapper rows
     * updateFivePriceTableData draws and bounds setFivePriceRowsVisible. It also marks the fully
     * expanded table: when the fitted row count equals it, the switch is hidden and onHideTable
     * leaves mIsOpen untouched.
     */
    protected final int FIVE_TABLE_ITEM_COUNT = 5;

    /**
     * Text written into the volume cells of the pair quote when it is cleared. The tick updaters
     * also compare incoming volume strings against it and show the empty placeholder instead when
     * they match.
     */
    protected final String VOLUME_VALUE_DEFAULT = "0";

    /**
     * Detail ids sent with the table-switch log event from createSwitchClickListener: this one
     * when the switch expands the table, the next one when it collapses an open table.
     */
    protected final String FIVE_KEYBOARD_LOG_PV_ID_SHOW_TABLE = "1";

    protected final String FIVE_KEYBOARD_LOG_PV_ID_HIDE_TABLE = "2";

    /**
     * Whether the table is fully expanded. onShowTable sets it, and onHideTable clears it unless
     * all five rows already fit by default. isTrading reports it, the switch listener reads it to
     * choose between stopTrading and showKeyboard, and onTouchKeyboard returns it to claim or pass
     * on touch events.
     */
    protected boolean mIsOpen = false;

    /**
     * True from enableKeyboard until reset. The table and its switch, the flash button's enabled
     * state, the market button and the disabled-flash overlay all consult it before becoming
     * visible or active.
     */
    protected boolean mIsEnabled = false;

    /**
     * 閃電下單按鈕開關
     */
    protected boolean mIsFlashPlaceSettingEnabled = true;

    /**
     * Quote presenter for the first symbol, shared by the five-level table and the pair quote.
     * ensureBidAskWrappers creates it lazily. It is kept across detachBidAskWrappers so that
     * checkSymbolInfo can attach it again, and it is set back to null only in onDestroy.
     */
    protected BidAskPresenter mBidAskWrapper;

    /**
     * Quote presenter for the second symbol, created only when the pair quote is supported.
     * updateVirtualOnePriceData returns early while it is null.
     */
    protected BidAskPresenter mBidAskWrapper2;

    /**
     * Rows of the table that fit on screen, as computed by calculateFivePriceTableCount. It stays
     * 0 until setCalculateFivePriceVisibleCountParent runs. At 0 the collapsed table is hidden
     * entirely. At five there is nothing to collapse, so the switch is hidden.
     */
    protected int mFivePriceTableDefaultShowCount = 0;

    /**
     * Built in both constructors. initFlashPlaceButton registers it on the event bus under the key
     * LightingOrderOptionChangeListener, and onDestroy unregisters it under the same key.
     */
    private LightingOrderChangeListener mLightingOrderOptionChangeListener;

    /**
     * Y position of the previous move event in onTouchKeyboard. 0 means no move has been seen
     * since the last up or cancel, so a move at exactly y 0 also counts as a fresh start.
     */
    protected float mLastTouchY = 0;

    /**
     * Last pre-close strings of the paired symbols as read in updateTickData, empty until a ready
     * value arrives. Comparing against them lets updateTickData recompute the pair quote only when
     * a close actually changes. clearVirtualOnePrice empties them, so the next ready value counts
     * as a change.
     */
    protected String mSymbol1Close = "";

    protected String mSymbol2Close = "";

    /**
     * One entry per level, index 0 being the first level. Each entry bundles the bid count text,
     * bid button, ask button and ask count text wired up in initFivePriceTable.
     */
    protected FivePriceClearer[] mPriceItems;

    /**
     * The same kind of bundle for the single combined level of the pair quote, filled by
     * updateVirtualOnePriceData and matched by id in resolveClickEvent.
     */
    protected FivePriceClearer mVirtualOncePriceItem;

    protected ViewGroup mFivePriceBuyContainer;
    protected ViewGroup mFivePriceSellContainer;
    protected ViewGroup mFivePriceTable;
    protected ViewGroup mFivePriceTableSwitch;
    protected ViewGroup mPTButtonContainer;
    protected ViewGroup mVirtualOnePrice;
    protected ViewGroup mVirtualOnePriceSymbol1Buy1Container;
    protected ViewGroup mVirtualOnePriceSymbol1Sell1Container;
    protected ViewGroup mVirtualOnePriceSymbol2Buy1Container;
    protected ViewGroup mVirtualOnePriceSymbol2Sell1Container;
    protected ViewGroup mTickViewContainer;
    /**
     * Outer container holding the odd-quote description, the table and the tick strip.
     * setOddDesAndFiveTableAndTickViewContainerVisible shows it only when the tick view, the table
     * or the pair quote is supported.
     */
    protected ViewGroup mOddDesAndFivePriceTableAndTickViewContainer;
    protected ViewGroup mFivePriceTableAndTickViewContainer;
    protected ViewGroup mFlashPlaceButton;
    protected ViewGroup mOddQuoteDesView;

    protected ImageView mSwitchIcon;

    protected TextView mCurrentPriceButton;
    protected TextView mLimitPriceButton;
    protected TextView mDownLimitButton;
    protected TextView mRefPriceButton;
    protected TextView mUpLimitButton;
    protected TextView mMarketButton;
    protected TextView mMarketRangButton;
    protected TextView mVirtualOnePriceSymbol1Buy1Volume;
    protected TextView mVirtualOnePriceSymbol1Name;
    protected TextView mVirtualOnePriceSymbol1Sell1Volume;
    protected TextView mVirtualOnePriceSymbol2Buy1Volume;
    protected TextView mVirtualOnePriceSymbol2Name;
    protected TextView mVirtualOnePriceSymbol2Sell1Volume;

    protected View.OnClickListener mButtonClickListener;
    protected View.OnClickListener mFlashPlaceButtonClickListener;
    protected View.OnClickListener mFlashPlaceSettingButtonClickListener;
    /**
     * Overlay over the flash button that catches taps while the flash setting is off and answers
     * them with a toast that offers the settings action.
     */
    protected View mDisableFlashPlaceButtonClickTrigger;

    protected FieldTextView mVirtualOnePriceSymbol1Buy1Price;
    protected FieldTextView mVirtualOnePriceSymbol1Sell1Price;
    protected FieldTextView mVirtualOnePriceSymbol2Buy1Price;
    protected FieldTextView mVirtualOnePriceSymbol2Sell1Price;
    protected FieldTextView mTickVolume;
    protected FieldTextView mTickPriceChange;
    protected FieldTextView mTickPrice;
    protected FieldTextView mTickTime;

    /**
     * 該商品可交易類型
     */
    protected ProductType mTT;

    /**
     * Spinner in the tick strip. checkSymbolInfo shows it when it queries trade prices, and it is
     * hidden once ready trade fields are drawn or the strip is reset.
     */
    protected ProgressBar mTickProgressBar;

    /**
     * The lighting-order listener is built here rather than in initViews, so one instance is
     * registered by initFlashPlaceButton and the same one is later found by onDestroy to
     * unregister.
     */
    public TradeFivePriceKeyboardV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLightingOrderOptionChangeListener = createLightingOrderOptionListener();
    }

    public TradeFivePriceKeyboardV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLightingOrderOptionChangeListener = createLightingOrderOptionListener();
    }

    /**
     * Redraws from whatever the wrappers currently hold. The table and the pair quote are
     * refreshed independently according to their support flags, and nothing happens before
     * mSupportFunctionManager exists.
     */
    @Override
    public void update() {
        if (null == mSupportFunctionManager) {
            return;
        }
        if (mSupportFunctionManager.isFivePriceTableSupported()) {
            updateFivePriceTableData();
        }
        if (mSupportFunctionManager.isVirtualOnePriceSupported()) {
            updateVirtualOnePriceData();
        }
    }

    /**
     * Returns to the unbound state. closeKeyboard first clears data and releases symbol keys, then
     * each section is hidden; setFiveTableVisible(false) also calls stopTrading. mIsEnabled is
     * cleared last, after the whole view tree and the flash overlay have been switched off.
     */
    @Override
    public void reset() {
        closeKeyboard();
        setFiveTableVisible(false);
        setTickViewVisible(false);
        setOddDesAndFiveTableAndTickViewContainerVisible(false);
        ViewUtils.setViewEnabled(this, false);
        setDisableFlashPlaceButtonClickTriggerVisible(false);
        mIsEnabled = false;
    }

    /**
     * Inflates a fresh layout with initViews, which reads the current support flags, then resets
     * so the new views start hidden and disabled until a symbol arrives.
     */
    @Override
    protected void onTypeChanged() {
        initViews();
        reset();
    }

    /**
     * Single-symbol binding. enableKeyboard runs before setFiveTableVisible because the table and
     * its switch appear only while mIsEnabled is true. Old tick and table values are wiped before
     * refreshPrices asks for the new symbol's prices.
     */
    @Override
    protected void onSymbolChanged(String symbolID) {
        enableKeyboard();
        startTrading();
        mSymbolID1 = symbolID;
        resetTickView();
        clearPriceItems();
        setFiveTableVisible(true);
        setTickViewVisible(true);
        setOddDesAndFiveTableAndTickViewContainerVisible(true);
        refreshPrices();
    }

    /**
     * Pair binding. A non-empty mSymbolID2 makes checkSymbolInfo take the pair branch, and the
     * five-level table is hidden because the combined one-level quote takes its place. Each
     * symbol's side, B or S, decides how updateVirtualOnePriceData signs that leg's prices.
     */
    @Override
    protected void bindSymbolPair(String symbolID1, OrderSide symbol1BS, String symbolID2, OrderSide symbol2BS) {
        enableKeyboard();
        startTrading();
        mSymbolID1 = symbolID1;
        mSymbol1BS = symbol1BS;
        mSymbolID2 = symbolID2;
        mSymbol2BS = symbol2BS;
        clearVirtualOnePrice();
        setOddDesAndFiveTableAndTickViewContainerVisible(true);
        setFiveTableVisible(false);
        refreshPrices();
    }

    /**
     * Clears the displayed data and releases keys through closeKeyboard, but leaves the sections
     * visible and mIsEnabled unchanged.
     */
    @Override
    protected void onOptionInvalid() {
        closeKeyboard();
    }

    /**
     * Retries the quote setup; it returns at once while mIsRef is set.
     */
    @Override
    protected void refreshSymbols() {
        checkSymbolInfo();
    }

    /**
     * Drops the live data sources. requestTickData removes this view's trade-price callback when
     * the tick strip is supported, and each wrapper is detached from the quote service and stops
     * calling back.
     */
    @Override
    protected void detachRef() {
        requestTickData();
        detachBidAskWrappers();
    }

    /**
     * Collapsed layout. The table is visible only when the keyboard is enabled and at least one
     * row fits, and rows past mFivePriceTableDefaultShowCount are hidden. For example, a count of
     * 3 shows levels 1 to 3 and clears mIsOpen. A count of five keeps every row and leaves mIsOpen
     * as it was.
     */
    @Override
    protected void onHideTable() {
        if (null == mFivePriceTable) {
            logger.error("doShowFivePriceTable ： FivePriceTable為Null");
            return;
        }

        if (null == mFivePriceBuyContainer) {
            logger.error("doShowFivePriceTable ： FivePriceBuyContainer為Null");
            return;
        }

        if (mIsEnabled && mFivePriceTableDefaultShowCount > 0) {
            mFivePriceTable.setVisibility(VISIBLE);
        } else {
            mFivePriceTable.setVisibility(GONE);
        }

        setFivePriceRowsVisible(mFivePriceTableDefaultShowCount);
        if (mFivePriceTableDefaultShowCount != FIVE_TABLE_ITEM_COUNT) {
            mIsOpen = false;
        }
        mSwitchIcon.setBackgroundResource(ResourceIds.DrawableRes.drawable_28_g_04);
    }

    /**
     * Expanded layout: all five rows are visible whatever the fitted count, mIsOpen is set, and
     * the switch icon changes to the counterpart of the one set by onHideTable.
     */
    @Override
    protected void onShowTable() {
        if (null == mFivePriceTable) {
            logger.error("doShowFivePriceTable ： FivePriceTable為Null");
            return;
        }

        if (null == mFivePriceBuyContainer) {
            logger.error("doShowFivePriceTable ： FivePriceBuyContainer為Null");
            return;
        }
        mFivePriceTable.setVisibility(VISIBLE);
        setFivePriceRowsVisible(FIVE_TABLE_ITEM_COUNT);
        mIsOpen = true;
        mSwitchIcon.setBackgroundResource(ResourceIds.DrawableRes.drawable_28_g_03);
    }

    /**
     * The base-class calls run before any field is set to null. The listener is unregistered under
     * the key used in initFlashPlaceButton, so lighting-order events stop reaching this view.
     */
    @Override
    protected void onDestroy() {
        startTrading();
        releaseSymbolKeys();
        mBidAskWrapper = null;
        mBidAskWrapper2 = null;
        mPriceItems = null;
        mVirtualOncePriceItem = null;
        mButtonClickListener = null;
        mFlashPlaceButtonClickListener = null;
        mFlashPlaceSettingButtonClickListener = null;
        mSymbol1Close = null;
        mSymbol2Close = null;
        mTT = null;

        if (null != mLightingOrderOptionChangeListener) {
            EventBus.unregister("LightingOrderOptionChangeListener", mLightingOrderOptionChangeListener);
            mLightingOrderOptionChangeListener = null;
        }

        mFivePriceTableSwitch = null;
        mSwitchIcon = null;
        mDownLimitButton = null;
        mRefPriceButton = null;
        mCurrentPriceButton = null;
        mFivePriceTable = null;
        mFivePriceSellContainer = null;
        mFivePriceBuyContainer = null;
        mPTButtonContainer = null;
        mUpLimitButton = null;
        mMarketButton = null;
        mMarketRangButton = null;
        mTickTime = null;
        mTickPrice = null;
        mTickPriceChange = null;
        mTickVolume = null;
        mTickProgressBar = null;
        mTickViewContainer = null;
        mOddDesAndFivePriceTableAndTickViewContainer = null;
        mFivePriceTableAndTickViewContainer = null;
        mDisableFlashPlaceButtonClickTrigger = null;
    }

    /**
     * Only turning continuous trading on has an effect here. The market flag is set, and the
     * market button, found by the PriceType.MARKET tag that setTextViewToMarket gave it, is shown.
     * The row weights are then recomputed so it gets a share of the width. Turning it off leaves
     * the market button as it was.
     */
    @Override
    public void setContinuousTrading(boolean isContinuousTrading) {
        super.setContinuousTrading(isContinuousTrading);
        if (null == mSupportFunctionManager) {
            return;
        }
        if (isContinuousTrading) {
            // 連續交易台提供市價功能
            mSupportFunctionManager.setMarketButtonSupported(true);
            View marketView = findViewWithTag(PriceType.MARKET);

            if(null == marketView) {
                return;
            }

            marketView.setVisibility(View.VISIBLE);
            setLinearLayoutWeight(mPTButtonContainer);
        }
    }

    /**
     * Stores the caller's listener and installs a wrapper from createFlashPlaceClickListener,
     * which logs the tap before delegating. If the button is not inflated yet,
     * initFlashPlaceButton installs the wrapper later.
     */
    @Override
    public void setFlashPlaceButtonClickListener(View.OnClickListener listener) {
        mFlashPlaceButtonClickListener = listener;
        if (null != mFlashPlaceButton) {
            mFlashPlaceButton.setOnClickListener(createFlashPlaceClickListener());
        }
    }

    /**
     * Used by the toast action shown when a tap hits the disabled-flash overlay. It is read at tap
     * time, so it may be set after the views exist.
     */
    @Override
    public void setFlashPlaceSettingButtonClickListener(View.OnClickListener flashPlaceSettingButtonClickListener) {
        mFlashPlaceSettingButtonClickListener = flashPlaceSettingButtonClickListener;
    }

    /**
     * Clears the tick strip, the table values and the pair quote, then hands control back through
     * startTrading and releaseSymbolKeys. Section visibility is not changed here.
     */
    @Override
    public void closeKeyboard() {
        resetTickView();
        clearPriceItems();
        clearVirtualOnePrice();
        startTrading();
        releaseSymbolKeys();
    }

    /**
     * The market button and the flash button both depend on TradeUtil.isOddType of this value, so
     * both are refreshed as soon as it changes.
     */
    @Override
    public void setTT(ProductType tt) {
        mTT = tt;
        updateMarketButtonState();
        updateFlashPlaceButtonState();
    }

    /**
     * Two ProductType types meet here. The trade-data one goes to setTradeInfo, and the
     * trading-package one is stored in mTT before that call.
     */
    @Override
    public void setFlashPlaceTrade(com.garnebex.djcore.data.trade.ProductType productType, ProductType tt) {
        mTT = tt;
        setTradeInfo(productType);
    }

    /**
     * Logs and returns when called before initFlashPlaceButton has found the button.
     */
    public void setFlashPlaceButtonVisible(boolean visible) {
        if (null == mFlashPlaceButton) {
            logger.error("setFlashPlaceButtonVisible ： 閃電下單按鈕未初始化");
            return;
        }

        if (visible) {
            mFlashPlaceButton.setVisibility(VISIBLE);
        } else {
            mFlashPlaceButton.setVisibility(GONE);
        }
    }

    /**
     * Applies one background resource to the flash button, the tick strip and both table halves.
     * Each setter skips a view that has not been inflated yet.
     */
    public void setCustomBackgroundResource(int backgroundResource) {
        setFlashPlaceButtonBackgroundResource(backgroundResource);
        setTickViewBackgroundResource(backgroundResource);
        setFivePriceBuyViewBackgroundResource(backgroundResource);
        setFivePriceSellViewBackgroundResource(backgroundResource);
    }

    public void setFlashPlaceButtonBackgroundResource(int backgroundResource) {
        if (null != mFlashPlaceButton) {
            mFlashPlaceButton.setBackgroundResource(backgroundResource);
        }
    }

    public void setTickViewBackgroundResource(int backgroundResource) {
        if (null != mTickViewContainer) {
            mTickViewContainer.setBackgroundResource(backgroundResource);
        }
    }

    public void setFivePriceBuyViewBackgroundResource(int backgroundResource) {
        if (null != mFivePriceBuyContainer) {
            mFivePriceBuyContainer.setBackgroundResource(backgroundResource);
        }
    }

    public void setFivePriceSellViewBackgroundResource(int backgroundResource) {
        if (null != mFivePriceSellContainer) {
            mFivePriceSellContainer.setBackgroundResource(backgroundResource);
        }
    }

    /**
     * Reports whether the table is fully expanded, not whether a symbol is bound.
     */
    @Override
    public boolean isTrading() {
        return mIsOpen;
    }

    /**
     * A change re-evaluates the flash button and its overlay right away.
     */
    public void setFlashPlaceSettingEnabled(boolean enabled) {
        mIsFlashPlaceSettingEnabled = enabled;
        updateFlashPlaceButtonState();
    }

    /**
     * Meaningful only after layout, since calculateFivePriceTableCount uses screen positions and
     * heights. When all five rows fit, the table is expanded and the switch hidden. Otherwise the
     * table collapses to the fitted count and the switch is offered, subject to the checks in
     * setFivePriceTableSwitchVisible.
     */
    @Override
    public void setCalculateFivePriceVisibleCountParent(View parentView) {
        if (null == parentView) {
            return;
        }

        mFivePriceTableDefaultShowCount = calculateFivePriceTableCount(parentView);
        if (mFivePriceTableDefaultShowCount == FIVE_TABLE_ITEM_COUNT) {
            onShowTable();
            setFivePriceTableSwitchVisible(false);
        } else {
            onHideTable();
            setFivePriceTableSwitchVisible(true);
        }
    }

    /**
     * Returning true consumes the gesture. The first move only records its y. While the table is
     * expanded, a downward move (y growing, say from 100 to 130) calls stopTrading and returns
     * whatever mIsOpen is afterward, and an upward move is consumed. While collapsed, moves are
     * passed on. Up and cancel reset the recorded y.
     */
    @Override
    public boolean onTouchKeyboard(MotionEvent ev) {
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mLastTouchY == 0) {
                    mLastTouchY = y;
                    return true;
                }
                if (mIsOpen) {
                    if (y - mLastTouchY > 0) {
                        // 畫面向下滑動，收起五檔
                        stopTrading();
                        mLastTouchY = y;
                        return mIsOpen;
                    }
                    mLastTouchY = y;
                    return true;
                }

                mLastTouchY = y;
                return false;
            case MotionEvent.ACTION_CANCEL:
                mLastTouchY = 0;
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchY = 0;
                break;
        }

        return mIsOpen;
    }

    /**
     * userData is accepted only as a Pair2 whose first element is a comma-separated id string,
     * such as X,Y. Each id is checked against both symbol keys. A matching key is reloaded, its
     * info is refreshed and checkSymbolInfo is retried; that call returns early once mIsRef is
     * set.
     */
    @Override
    protected void onSymbolInfoChanged(Object userData) {
        if (!(userData instanceof Pair2)) {
            return;
        }

        final Pair2 pair2 = (Pair2) userData;
        if (!(pair2.first instanceof String)) {
            return;
        }

        String pairSymbolID1 = (String) pair2.first;
        String[] symbolIDs = pairSymbolID1.split(",");
        for (String id : symbolIDs) {
            if (null != mSymbolKey1 && mSymbolKey1.containsSymbol(id)) {
                mSymbolKey1.reload();
                mSymbolInfo1 = mSymbolKey1.getSymbolInfo();
                checkSymbolInfo();
            }

            if (null != mSymbolKey2 && mSymbolKey2.containsSymbol(id)) {
                mSymbolKey2.reload();
                mSymbolInfo2 = mSymbolKey2.getSymbolInfo();
                checkSymbolInfo();
            }
        }
    }

    /**
     * Base flags are set first, then each product type adds its own, and types without a case keep
     * only the base flags. For Stock, isOdd reads mTT: the up-limit button is turned on only in
     * continuous, non-odd trading, and the market-range button only for odd trading. OptionM gets
     * the tick strip but does not turn on the flash button here.
     */
    @Override
    protected void initSupportFunctions(com.garnebex.djcore.data.trade.ProductType productType) {
        super.initSupportFunctions(productType);
        switch (productType) {
            default:
                break;
            case Oversea:
                mSupportFunctionManager.setFlashPlaceSupported(true);
                break;
            case Stock:
                boolean isOdd = TradeUtil.isOddType(mTT);

                mSupportFunctionManager.setDefaultButtonRowSupported(true);
                mSupportFunctionManager.setLimitPriceButtonSupported(true);
                mSupportFunctionManager.setDownLimitButtonSupported(true);
                mSupportFunctionManager.setRefPriceButtonSupported(true);
                mSupportFunctionManager.setUpLimitButtonSupported(mIsContinuousTrading && !isOdd);
                mSupportFunctionManager.setMarketRangeButtonSupported(isOdd);
                mSupportFunctionManager.setFlashPlaceSupported(true);
                mSupportFunctionManager.setOddQuoteSupported(true);
                break;
            case EmgStock:
                mSupportFunctionManager.setFlashPlaceSupported(true);
                mSupportFunctionManager.setOddQuoteSupported(true);
                break;
            case Future:
            case FutureM:
            case Option:
                mSupportFunctionManager.setDefaultButtonRowSupported(true);
                mSupportFunctionManager.setCurrentPriceButtonSupported(true);
                mSupportFunctionManager.setUpLimitButtonSupported(true);
                mSupportFunctionManager.setMarketButtonSupported(true);
                mSupportFunctionManager.setFlashPlaceSupported(true);
                mSupportFunctionManager.setOddQuoteSupported(true);
                break;
            case OptionM:
                mSupportFunctionManager.setDefaultButtonRowSupported(true);
                mSupportFunctionManager.setCurrentPriceButtonSupported(true);
                mSupportFunctionManager.setUpLimitButtonSupported(true);
                mSupportFunctionManager.setTickViewSupported(true);
                break;
        }
    }

    /**
     * Trade updates for symbols this keyboard is not showing are ignored.
     */
    @Override
    protected void onTradePriceReceived(String tag) {
        if (!(mSymbolID1.equals(tag) || mSymbolID2.equals(tag))) {
            return;
        }

        updateTickData();
    }

    /**
     * The up-limit and down-limit label colors depend on each button's enabled state, so they are
     * recomputed on every draw rather than once at setup.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateUpLimitTextColor();
        updateDownLimitTextColor();
    }

    /**
     * 初始化元件
     */
    protected void initViews() {
        // Order matters here. mButtonClickListener must exist before the buttons take it, and
        // mPTButtonContainer must be found before initLimitButtons recomputes its weight. The
        // support flags must already be set, because every init step reads them.
        inflate(mContext, getLayoutRes(), this);
        setOrientation(VERTICAL);

        // Initialize view
        setBackgroundColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_bg_five_price_keyboard));
        mButtonClickListener = createClickListener();
        mFiveTableProgressBar = findViewById(ResourceIds.IdRes.id_five_progress_bar);
        initFirstColumn();
        initPTButtonContainer();
        initLimitButtons();
        initCurrentPriceButton();
        initLimitPriceButton();
        initFlashPlaceButton();
        initOddAndTickContainers();
        initTickViews();
        initTableSwitch();
        initFivePriceTable();
        initVirtualOnePrice();
    }

    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_trade_five_price_keyboard_default_view;
    }

    protected void initPTButtonContainer() {
        mPTButtonContainer = findViewById(ResourceIds.IdRes.id_five_price_pt_button_container);
    }

    /**
     * The first column is pulled left by the default button margin through a negative left margin,
     * and it is hidden when the default button row is not supported.
     */
    protected void initFirstColumn() {
        int marginValue = - ThemeManager.getInstance().getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_default_button_left_right_margin);
        View firstColumnView = findViewById(ResourceIds.IdRes.id_five_price_first_column_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) firstColumnView.getLayoutParams();

        params.leftMargin = marginValue;
        if (mSupportFunctionManager.isDefaultButtonRowSupported()) {
            firstColumnView.setVisibility(VISIBLE);
        } else {
            firstColumnView.setVisibility(GONE);
        }
    }

    /**
     * Tagged with the empty placeholder. resolveClickEvent only logs a tap on it and leaves the
     * price and the price type unset.
     */
    protected void initCurrentPriceButton() {
        mCurrentPriceButton = (TextView) findViewById(ResourceIds.IdRes.id_five_price_current_price_button_no_value);
        mCurrentPriceButton.setOnClickListener(mButtonClickListener);
        mCurrentPriceButton.setTag(mDefaultButtonEmptyValue);
        if (mSupportFunctionManager.isCurrentPriceButtonSupported()) {
            mCurrentPriceButton.setVisibility(VISIBLE);
        } else {
            mCurrentPriceButton.setVisibility(GONE);
        }
    }

    /**
     * A tap here yields PriceType.LIMIT with no price in resolveClickEvent.
     */
    private void initLimitPriceButton() {
        mLimitPriceButton = (TextView) findViewById(ResourceIds.IdRes.id_five_price_limit_price_button);
        mLimitPriceButton.setOnClickListener(mButtonClickListener);
        mLimitPriceButton.setTag(mDefaultButtonEmptyValue);
        if (mSupportFunctionManager.isLimitPriceButtonSupported()) {
            mLimitPriceButton.setVisibility(VISIBLE);
        } else {
            mLimitPriceButton.setVisibility(GONE);
        }
    }

    /**
     * Each field is assigned before its setTextViewTo call, because those setters change
     * visibility through the field and not through their argument. The row weight is recomputed
     * last, once every button's visibility is final.
     */
    protected void initLimitButtons() {
        mDownLimitButton = findViewById(ResourceIds.IdRes.id_five_price_down_limit_button_text_view);
        mDownLimitButton.setOnClickListener(mButtonClickListener);
        setTextViewToDownLimit(mDownLimitButton);
        mRefPriceButton = findViewById(ResourceIds.IdRes.id_five_price_ref_price_button_text_view);
        mRefPriceButton.setOnClickListener(mButtonClickListener);
        setTextViewToRefPrice(mRefPriceButton);
        mUpLimitButton = findViewById(ResourceIds.IdRes.id_five_price_up_limit_button_text_view);
        mUpLimitButton.setOnClickListener(mButtonClickListener);
        setTextViewToUpLimit(mUpLimitButton);
        mMarketButton = findViewById(ResourceIds.IdRes.id_five_price_market_button_text_view);
        mMarketButton.setOnClickListener(mButtonClickListener);
        setTextViewToMarket(mMarketButton);
        mMarketRangButton = findViewById(ResourceIds.IdRes.id_five_price_market_range_button_text_view);
        mMarketRangButton.setOnClickListener(mButtonClickListener);
        setTextViewToMarketRange(mMarketRangButton);
        setLinearLayoutWeight(mPTButtonContainer);
    }

    /**
     * The stored flash listener may still be null on the first inflate;
     * setFlashPlaceButtonClickListener attaches it later. The preference goes through
     * setFlashPlaceSettingEnabled so the button and overlay reflect it at once, and the
     * lighting-order listener is registered for later changes.
     */
    protected void initFlashPlaceButton() {
        mFlashPlaceButton = findViewById(ResourceIds.IdRes.id_five_price_flash_place);
        if (null != mFlashPlaceButtonClickListener) {
            mFlashPlaceButton.setOnClickListener(createFlashPlaceClickListener());
        }
        if (mSupportFunctionManager.isFlashPlaceSupported()) {
            mFlashPlaceButton.setVisibility(VISIBLE);
        } else {
            mFlashPlaceButton.setVisibility(GONE);
        }

        mDisableFlashPlaceButtonClickTrigger = findViewById(ResourceIds.IdRes.id_five_price_flash_place_disable_click_trigger);
        mDisableFlashPlaceButtonClickTrigger.setOnClickListener(createFlashPlaceDisabledClickListener());

        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        setFlashPlaceSettingEnabled(appPreferences.isLightingOrderEnable());

        EventBus.register("LightingOrderOptionChangeListener", mLightingOrderOptionChangeListener);
    }

    /**
     * The odd description follows its own flag, while the outer container is shown when either the
     * tick strip or the table is supported. The inner table-and-tick container is only looked up
     * here.
     */
    protected void initOddAndTickContainers() {
        mOddDesAndFivePriceTableAndTickViewContainer = findViewById(ResourceIds.IdRes.id_five_price_odd_des_and_tick_and_table_container);
        mOddQuoteDesView = findViewById(ResourceIds.IdRes.id_five_price_odd_quote_des_view);
        if (mSupportFunctionManager.isOddQuoteSupported()) {
            mOddQuoteDesView.setVisibility(VISIBLE);
        } else {
            mOddQuoteDesView.setVisibility(GONE);
        }

        mFivePriceTableAndTickViewContainer = findViewById(ResourceIds.IdRes.id_five_price_tick_and_table_container);
        if (mSupportFunctionManager.isTickViewSupported() || mSupportFunctionManager.isFivePriceTableSupported()) {
            mOddDesAndFivePriceTableAndTickViewContainer.setVisibility(VISIBLE);
        } else {
            mOddDesAndFivePriceTableAndTickViewContainer.setVisibility(GONE);
        }
    }

    /**
     * The tick price gets its own createClickListener instance, of the same kind the other buttons
     * share. resolveClickEvent has a branch that matches its id and takes the displayed value as
     * the price.
     */
    protected void initTickViews() {
        mTickTime = findViewById(ResourceIds.IdRes.id_five_price_tick_time);
        mTickPrice = findViewById(ResourceIds.IdRes.id_five_price_tick_price);
        mTickPrice.setOnClickListener(createClickListener());
        mTickPriceChange = findViewById(ResourceIds.IdRes.id_five_price_tick_price_change);
        mTickVolume = findViewById(ResourceIds.IdRes.id_five_price_tick_price_volume);
        mTickProgressBar = findViewById(ResourceIds.IdRes.id_five_price_tick_progress_bar);
        mTickViewContainer = findViewById(ResourceIds.IdRes.id_five_price_tick_container);
        if (mSupportFunctionManager.isTickViewSupported()) {
            mTickViewContainer.setVisibility(VISIBLE);
        } else {
            mTickViewContainer.setVisibility(GONE);
        }
    }

    /**
     * Hidden from the start when there is no table or when all five rows already fit, since then
     * there is nothing to expand or collapse.
     */
    protected void initTableSwitch() {
        mFivePriceTableSwitch = findViewById(ResourceIds.IdRes.id_five_price_table_switch_frame_layout);
        mFivePriceTableSwitch.setOnClickListener(createSwitchClickListener());
        mSwitchIcon = findViewById(ResourceIds.IdRes.id_five_price_switch_icon_image_view);

        if (!mSupportFunctionManager.isFivePriceTableSupported() || mFivePriceTableDefaultShowCount == FIVE_TABLE_ITEM_COUNT) {
            setFivePriceTableSwitchVisible(false);
        }
    }

    /**
     * Row i of mPriceItems is wired to the views whose ids end in i+1. All bid and ask buttons
     * share mButtonClickListener; resolveClickEvent tells them apart by view id and reads the side
     * from the tag set in updateFivePriceTableData.
     */
    protected void initFivePriceTable() {
        mFivePriceTable = findViewById(ResourceIds.IdRes.id_five_price_table);
        mFivePriceBuyContainer = findViewById(ResourceIds.IdRes.id_five_price_table_buy_container);
        mFivePriceSellContainer = findViewById(ResourceIds.IdRes.id_five_price_table_sell_container);

        if (mSupportFunctionManager.isFivePriceTableSupported()) {
            mFivePriceTable.setVisibility(VISIBLE);
        } else {
            mFivePriceTable.setVisibility(GONE);
        }
        mPriceItems = new FivePriceClearer[FIVE_TABLE_ITEM_COUNT];
        for (int i = 0; i < mPriceItems.length; i++) {
            mPriceItems[i] = new FivePriceClearer();
        }

        mPriceItems[0].mBidCountTextView = findViewById(ResourceIds.IdRes.id_five_buyprice1);
        mPriceItems[0].mBidButton = findViewById(ResourceIds.IdRes.id_five_buybtn1);
        mPriceItems[0].mAskButton = findViewById(ResourceIds.IdRes.id_five_sellbtn1);
        mPriceItems[0].mAskCountTextView = findViewById(ResourceIds.IdRes.id_five_sellprice1);

        mPriceItems[1].mBidCountTextView = findViewById(ResourceIds.IdRes.id_five_buyprice2);
        mPriceItems[1].mBidButton = findViewById(ResourceIds.IdRes.id_five_buybtn2);
        mPriceItems[1].mAskButton = findViewById(ResourceIds.IdRes.id_five_sellbtn2);
        mPriceItems[1].mAskCountTextView = findViewById(ResourceIds.IdRes.id_five_sellprice2);

        mPriceItems[2].mBidCountTextView = findViewById(ResourceIds.IdRes.id_five_buyprice3);
        mPriceItems[2].mBidButton = findViewById(ResourceIds.IdRes.id_five_buybtn3);
        mPriceItems[2].mAskButton = findViewById(ResourceIds.IdRes.id_five_sellbtn3);
        mPriceItems[2].mAskCountTextView = findViewById(ResourceIds.IdRes.id_five_sellprice3);

        mPriceItems[3].mBidCountTextView = findViewById(ResourceIds.IdRes.id_five_buyprice4);
        mPriceItems[3].mBidButton = findViewById(ResourceIds.IdRes.id_five_buybtn4);
        mPriceItems[3].mAskButton = findViewById(ResourceIds.IdRes.id_five_sellbtn4);
        mPriceItems[3].mAskCountTextView = findViewById(ResourceIds.IdRes.id_five_sellprice4);

        mPriceItems[4].mBidCountTextView = findViewById(ResourceIds.IdRes.id_five_buyprice5);
        mPriceItems[4].mBidButton = findViewById(ResourceIds.IdRes.id_five_buybtn5);
        mPriceItems[4].mAskButton = findViewById(ResourceIds.IdRes.id_five_sellbtn5);
        mPriceItems[4].mAskCountTextView = findViewById(ResourceIds.IdRes.id_five_sellprice5);

        for (FivePriceClearer item : mPriceItems) {
            item.mBidButton.setOnClickListener(mButtonClickListener);
            item.mBidButton.setEmptyBackgroundDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
            item.mAskButton.setOnClickListener(mButtonClickListener);
            item.mAskButton.setEmptyBackgroundDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
        }
    }

    /**
     * Builds the combined one-level item plus the per-symbol best bid/ask views shown beside it.
     * Only the combined bid and ask buttons get the click listener, which they share with the
     * table.
     */
    protected void initVirtualOnePrice() {
        mVirtualOnePrice = findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price);
        mVirtualOncePriceItem = new FivePriceClearer();
        mVirtualOncePriceItem.mBidCountTextView =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_buy_volume1);
        mVirtualOncePriceItem.mBidButton =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_buy_price1);
        mVirtualOncePriceItem.mBidButton.setOnClickListener(mButtonClickListener);
        mVirtualOncePriceItem.mBidButton.setEmptyBackgroundDrawable(
            ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
        mVirtualOncePriceItem.mAskButton =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_sell_price1);
        mVirtualOncePriceItem.mAskCountTextView =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_sell_volume1);
        mVirtualOncePriceItem.mAskButton.setOnClickListener(mButtonClickListener);
        mVirtualOncePriceItem.mAskButton.setEmptyBackgroundDrawable(
            ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
        mVirtualOnePriceSymbol1Buy1Container =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_buy1_container);
        mVirtualOnePriceSymbol1Buy1Volume =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_buy1_volume);
        mVirtualOnePriceSymbol1Buy1Price =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_buy1_price);
        mVirtualOnePriceSymbol1Name =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_name);
        mVirtualOnePriceSymbol1Sell1Container =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_sell1_container);
        mVirtualOnePriceSymbol1Sell1Price =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_sell1_price);
        mVirtualOnePriceSymbol1Sell1Volume =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol1_sell1_volume);
        mVirtualOnePriceSymbol2Buy1Container =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_buy1_container);
        mVirtualOnePriceSymbol2Buy1Volume =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_buy1_volume);
        mVirtualOnePriceSymbol2Buy1Price =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_buy1_price);
        mVirtualOnePriceSymbol2Name =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_name);
        mVirtualOnePriceSymbol2Sell1Container =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_sell1_container);
        mVirtualOnePriceSymbol2Sell1Price =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_sell1_price);
        mVirtualOnePriceSymbol2Sell1Volume =
                findViewById(ResourceIds.IdRes.id_five_price_keyboard_virtual_one_price_symbol2_sell1_volume);
        if (mSupportFunctionManager.isVirtualOnePriceSupported()) {
            mVirtualOnePrice.setVisibility(VISIBLE);
        } else {
            mVirtualOnePrice.setVisibility(GONE);
        }
    }

    /**
     * Fetches the shared TradePriceQueryRef instance on first use; later calls reuse it.
     */
    protected void ensureTradePriceEntry() {
        if (null == mTradePriceEntryV2) {
            mTradePriceEntryV2 = TradePriceQueryRef.getInstance();
        }
    }

    /**
     * Stops trade-price updates by removing this view as callback and removing the symbols, joined
     * as id1;id2, the same form checkSymbolInfo queries in pair mode. It does nothing when the
     * entry was never fetched.
     */
    protected void subscribeTradePrice() {
        if (null != mTradePriceEntryV2) {
            mTradePriceEntryV2.removeCallback(this);
            mTradePriceEntryV2.removeSymbols(mSymbolID1 + ";" + mSymbolID2);
        }
    }

    /**
     * Creates only the missing presenters, and none at all unless both services exist. The table
     * needs just the first presenter, the pair quote needs both. Existing presenters are reused
     * after a symbol change; checkSymbolInfo hands them the new info through setSymbolInfo.
     */
    protected void ensureBidAskWrappers() {
        if (null == mQuoteService || null == mSymbolService) {
            logger.error("缺少SymbolService或QuoteService");
            return;
        }
        if (mSupportFunctionManager.isFivePriceTableSupported()) {
            if (null == mBidAskWrapper) {
                mBidAskWrapper = new BidAskPresenter(mSymbolInfo1);
            }
        }

        if (mSupportFunctionManager.isVirtualOnePriceSupported()) {
            if (null == mBidAskWrapper) {
                mBidAskWrapper = new BidAskPresenter(mSymbolInfo1);
            }
            if (null == mBidAskWrapper2) {
                mBidAskWrapper2 = new BidAskPresenter(mSymbolInfo2);
            }
        }
    }

    /**
     * Detaches from mQuoteService and removes the callback but keeps the objects, so a later
     * checkSymbolInfo can attach them again.
     */
    protected void detachBidAskWrappers() {
        // Detach BidAsk Wrapper
        if (null != mBidAskWrapper) {
            mBidAskWrapper.detachQuoteService(mQuoteService);
            mBidAskWrapper.removeCallback(this);
        }

        if (null != mBidAskWrapper2) {
            mBidAskWrapper2.detachQuoteService(mQuoteService);
            mBidAskWrapper2.removeCallback(this);
        }
    }

    /**
     * 檢查SymbolInfo
     * 1. Symbol2為空時，更新五檔報價
     * 2. 有Symbol1及Symbol2時，才顯示為虛擬一檔價
     */
    protected void checkSymbolInfo() {
        // Once wrappers and trade prices are attached, further calls stop here while mIsRef stays
        // true.
        if (mIsRef) {
            logger.info("checkSymbolInfo : Ref狀態不需要重複Ref");
            return;
        }

        // Without symbol info, only an existing wrapper is refreshed. Nothing is attached and
        // mIsRef stays false, so a later call can finish the setup.
        if (null == mSymbolInfo1) {
            logger.info("checkSymbolInfo : SymbolInfo1 = Null");
            if (null != mBidAskWrapper) {
                mBidAskWrapper.refresh();
            }
            return;
        }

        // Not ready yet: returning without setting mIsRef lets the call from onSymbolInfoChanged,
        // made after the info reloads, complete the setup.
        if (!mSymbolInfo1.isReady()) {
            logger.info("checkSymbolInfo : SymbolInfo尚未Ready");
            return;
        }

        // An empty second id means single-symbol mode, which feeds the tick strip and the
        // five-level table; otherwise the pair branch feeds the combined quote.
        if (DjHelper.isNullOrEmpty(mSymbolID2)) {
            // 單一商品
            // 更新最後一筆交易商品
            if (mSupportFunctionManager.isTickViewSupported()) {
                // The spinner stays visible until the first ready trade data is drawn.
                // updateTickData, called right after the query, draws whatever the entry already
                // holds.
                ensureTradePriceEntry();
                setTickProgressBarVisibility(VISIBLE);
                mTradePriceEntryV2.addCallback(this);
                mTradePriceEntryV2.querySymbols(mSymbolInfo1.getSymbolId());
                updateTickData();
            } else {
                logger.debug("checkSymbolInfo : 沒支援成交明細");
            }

            // 更新報價器資訊
            if (mSupportFunctionManager.isFivePriceTableSupported()) {
                ensureBidAskWrappers();

                if (mSupportFunctionManager.isOddQuoteSupported()) {
                    // Odd mode is enabled before the wrapper is attached and before it receives
                    // the symbol info.
                    mBidAskWrapper.enableOddMode();
                }

                // Ref第一商品
                mBidAskWrapper.addCallback(this);
                mBidAskWrapper.attachQuoteService(mQuoteService);
                mBidAskWrapper.setSymbolInfo(mSymbolInfo1);
                // Draws at once from whatever the wrapper holds; later quote callbacks redraw
                // through update.
                updateFivePriceTableData();
            } else {
                logger.debug("checkSymbolInfo : 沒支援五檔表格");
            }
            // Set even when neither the tick strip nor the table is supported, so the
            // single-symbol setup runs once.
            mIsRef = true;
        } else {
            // 雙一商品
            if (null == mSymbolInfo2) {
                // Second symbol info is missing, or not ready below: mIsRef stays false and a
                // later call retries.
                return;
            }
            if (mSymbolInfo2.isReady()) {
                // 虛擬一檔

                if (mSupportFunctionManager.isVirtualOnePriceSupported()) {
                    ensureBidAskWrappers();

                    // Ref第一商品
                    mBidAskWrapper.addCallback(this);
                    mBidAskWrapper.attachQuoteService(mQuoteService);
                    // setSymbolInfo for each symbol is posted to the view's message queue instead
                    // of running inline. The second runnable is posted after the first and runs
                    // after it, so updateVirtualOnePriceData sees both wrappers holding their
                    // symbol info.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mBidAskWrapper.setSymbolInfo(mSymbolInfo1);
                        }
                    });

                    // Ref第二商品
                    mBidAskWrapper2.addCallback(this);
                    mBidAskWrapper2.attachQuoteService(mQuoteService);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            mBidAskWrapper2.setSymbolInfo(mSymbolInfo2);
                            updateVirtualOnePriceData();
                        }
                    });
                    // The display name drops its suffix, so a name ABC.X with suffix .X shows as
                    // ABC. String.replace removes every occurrence of the suffix, not only a
                    // trailing one.
                    mVirtualOnePriceSymbol1Name.setText(mSymbolInfo1.getName().replace(mSymbolInfo1.getNameSuffix(), ""));
                    mVirtualOnePriceSymbol2Name.setText(mSymbolInfo2.getName().replace(mSymbolInfo2.getNameSuffix(), ""));

                    ensureTradePriceEntry();
                    mTradePriceEntryV2.addCallback(this);
                    // Both symbols are queried in one call, joined with a semicolon.
                    // updateTickData then reads each symbol's pre-close from the entry.
                    mTradePriceEntryV2.querySymbols(mSymbolID1 + ";" + mSymbolID2);
                    updateTickData();
                } else {
                    logger.debug("checkSymbolInfo : 沒支援虛擬一檔");
                }

                // Set once the second symbol is ready, even when the pair quote is not supported.
                mIsRef = true;
            }
        }
    }

    /**
     * Callable before initFivePriceTable has built the array, because the null check skips it.
     */
    protected void clearPriceItems() {
        if (null != mPriceItems) {
            for (FivePriceClearer item : mPriceItems) {
                item.clear();
            }
        }
    }

    /**
     * Unlike clearPriceItems, this uses the per-symbol views without null checks, so
     * initVirtualOnePrice must have run. Emptying the stored closes makes the next ready pre-close
     * in updateTickData count as a change and trigger a recompute.
     */
    private void clearVirtualOnePrice() {
        if (null != mVirtualOncePriceItem) {
            mVirtualOncePriceItem.clear();
        }
        mVirtualOnePriceSymbol1Buy1Volume.setText(VOLUME_VALUE_DEFAULT);
        mVirtualOnePriceSymbol1Buy1Price.setField(new TextField(mDefaultButtonEmptyValue));
        mVirtualOnePriceSymbol1Name.setText("");
        mVirtualOnePriceSymbol1Sell1Volume.setText(VOLUME_VALUE_DEFAULT);
        mVirtualOnePriceSymbol1Sell1Price.setField(new TextField(mDefaultButtonEmptyValue));

        mVirtualOnePriceSymbol2Buy1Volume.setText(VOLUME_VALUE_DEFAULT);
        mVirtualOnePriceSymbol2Buy1Price.setField(new TextField(mDefaultButtonEmptyValue));
        mVirtualOnePriceSymbol2Name.setText("");
        mVirtualOnePriceSymbol2Sell1Volume.setText(VOLUME_VALUE_DEFAULT);
        mVirtualOnePriceSymbol2Sell1Price.setField(new TextField(mDefaultButtonEmptyValue));

        mSymbol1Close = "";
        mSymbol2Close = "";
    }

    /**
     * 更新交易資訊
     */
    protected void updateTickData() {
        // Reads mTradePriceEntryV2 without a null check; the calls in checkSymbolInfo fetch it
        // first. The tick strip shows the first symbol's odd-lot or regular fields, depending on
        // the odd-quote flag.
        if (mSupportFunctionManager.isTickViewSupported()) {
            QuoteFields fields = mTradePriceEntryV2.getTradePriceItem(mSymbolID1);
            if (mSupportFunctionManager.isOddQuoteSupported()) {
                updateOddTickViewFromTradeData(fields);
            } else {
                updateTickViewFromTradeData(fields);
            }
        }

        if (mSupportFunctionManager.isVirtualOnePriceSupported()) {
            QuoteFields fields1 = mTradePriceEntryV2.getTradePriceItem(mSymbolID1);
            QuoteFields fields2 = mTradePriceEntryV2.getTradePriceItem(mSymbolID2);
            // A pre-close defaults to empty when that symbol's fields are missing or not ready.
            // The pair quote is recomputed only when one close changed and both are now non-blank.
            // For example, stored closes of empty and 50 followed by ready values 101 and 50
            // trigger one recompute; the same pair arriving again does nothing.
            String close1 = "";
            String close2 = "";
            boolean isNeedUpdate = false;

            if (null != fields1) {
                if (fields1.mIsReady) {
                    close1 = fields1.mPreClose;
                }
            }

            if (null != fields2) {
                if (fields2.mIsReady) {
                    close2 = fields2.mPreClose;
                }
            }

            if (!mSymbol1Close.equals(close1)) {
                mSymbol1Close = close1;
                isNeedUpdate = true;
            }

            if (!mSymbol2Close.equals(close2)) {
                mSymbol2Close = close2;
                isNeedUpdate = true;
            }

            if (isNeedUpdate) {
                if (!QuoteFormatUtil.isBlankValue(mSymbol1Close)
                        && !QuoteFormatUtil.isBlankValue(mSymbol2Close)) {
                    updateVirtualOnePriceData();
                }
            }
        }
    }

    /**
     * 更新報價器資訊
     */
    protected void updateFivePriceTableData() {
        // Draws at most five wrapper rows into the matching levels, one side at a time. A blank
        // price clears that side. Otherwise the count, price, color and state are written, the
        // OrderSide tag used by resolveClickEvent is set, and the button style follows the price's
        // color value.
        if (null != mBidAskWrapper) {
            int bidAskItemCount = mBidAskWrapper.getItems().size();
            if (bidAskItemCount > FIVE_TABLE_ITEM_COUNT) {
                bidAskItemCount = FIVE_TABLE_ITEM_COUNT;
            }

            for (int i = 0; i < bidAskItemCount; i++) {
                BidAskItem currentBidAskItem = mBidAskWrapper.getItem(i);
                // An empty row is skipped for this pass.
                if (mBidAskWrapper.isEmptyRow(currentBidAskItem)) {
                    // A skipped row keeps whatever it showed before, since nothing here clears it.
                    continue;
                }

                // 買價區
                if (QuoteFormatUtil.isBlankValue(currentBidAskItem.mBidPrice.value)) {
                    mPriceItems[i].clearBid();
                } else {
                    // 買價區
                    mPriceItems[i].mBidCountTextView.setText(currentBidAskItem.mShowBidSize.value);    // 買區數量
                    mPriceItems[i].mBidButton.update(currentBidAskItem.mBidPrice.value, currentBidAskItem.mBidPrice.color, currentBidAskItem.mBidPrice.state);    // 買區按鈕
                    mPriceItems[i].mBidButton.setTag(OrderSide.B);
                    if (currentBidAskItem.mBidPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                        mPriceItems[i].mBidButton.setEmpty();
                    }
                    mPriceItems[i].mBidButton.setBidAskFieldID(currentBidAskItem.mBidFieldID);
                    // The price's color value is passed as the style state. updateButtonStyle
                    // gives states 4 and 5 their own drawables and every other value the default
                    // resource.
                    updateButtonStyle(mPriceItems[i].mBidButton, currentBidAskItem.mBidPrice.color);
                }

                // 賣價區
                if (QuoteFormatUtil.isBlankValue(currentBidAskItem.mAskPrice.value)) {
                    mPriceItems[i].clearAsk();
                } else {
                    mPriceItems[i].mAskButton.update(currentBidAskItem.mAskPrice.value, currentBidAskItem.mAskPrice.color, currentBidAskItem.mAskPrice.state); // 賣區按鈕
                    mPriceItems[i].mAskButton.setTag(OrderSide.S);
                    mPriceItems[i].mAskButton.setBidAskFieldID(currentBidAskItem.mAskFieldID);
                    if (currentBidAskItem.mAskPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                        mPriceItems[i].mAskButton.setEmpty();
                    }
                    mPriceItems[i].mAskCountTextView.setText(currentBidAskItem.mShowAskSize.value); // 賣區數量
                    updateButtonStyle(mPriceItems[i].mAskButton, currentBidAskItem.mAskPrice.color);
                }
            }
        } else {
            logger.error("updateFivePriceTableData : BidAskWrapper = null");
        }
    }

    /**
     * 計算虛擬一檔價
     */
    protected void updateVirtualOnePriceData() {
        // Background resources for the four per-symbol best-price cells; a value of 0 removes the
        // background when applied. The branches below give selected cells the rounded drawable
        // according to each leg's side.
        int symbol1BuyBackground = 0;
        int symbol1SellBackground = 0;
        int symbol2BuyBackground = 0;
        int symbol2SellBackground = 0;

        if (null == mBidAskWrapper) {
            logger.error("updateVirtualOnePriceData : BidAskWrapper為null");
            return;
        }

        if (null == mBidAskWrapper2) {
            logger.error("updateVirtualOnePriceData : BidAskWrapper2為null");
            return;
        }

        // Only the first level of each wrapper is combined.
        BidAskItem currentBidAskItem1 = mBidAskWrapper.getItem(0);
        BidAskItem currentBidAskItem2 = mBidAskWrapper2.getItem(0);
        if (null == currentBidAskItem1) {
            logger.error("updateVirtualOnePriceData : item1為Null");
            return;
        }

        if (null == currentBidAskItem2) {
            logger.error("updateVirtualOnePriceData : item2為Null");
            return;
        }

        // Blank sizes count as 0; any other size is parsed as an integer.
        int symbol1BidSize = QuoteFormatUtil.isBlankValue(currentBidAskItem1.mShowBidSize.value) ? 0 : Integer.parseInt(currentBidAskItem1.mShowBidSize.value);
        int symbol2BidSize = QuoteFormatUtil.isBlankValue(currentBidAskItem2.mShowBidSize.value) ? 0 : Integer.parseInt(currentBidAskItem2.mShowBidSize.value);
        int symbol1AskSize = QuoteFormatUtil.isBlankValue(currentBidAskItem1.mShowAskSize.value) ? 0 : Integer.parseInt(currentBidAskItem1.mShowAskSize.value);
        int symbol2AskSize = QuoteFormatUtil.isBlankValue(currentBidAskItem2.mShowAskSize.value) ? 0 : Integer.parseInt(currentBidAskItem2.mShowAskSize.value);
        // Double.MAX_VALUE marks a missing value. Negating a missing price gives -MAX_VALUE, which
        // is why the final check compares absolute values.
        double symbol1BidPrice = Double.MAX_VALUE;
        double symbol2BidPrice = Double.MAX_VALUE;
        double symbol1AskPrice = Double.MAX_VALUE;
        double symbol2AskPrice = Double.MAX_VALUE;
        double symbol1Close = Double.MAX_VALUE;
        double symbol2Close = Double.MAX_VALUE;

        // 取出本商品的優先買賣價格
        if (!QuoteFormatUtil.isBlankValue(currentBidAskItem1.mBidPrice.value)
            && !QuoteFormatUtil.isBlankValue(currentBidAskItem2.mBidPrice.value)) {
            symbol1BidPrice = Double.parseDouble(currentBidAskItem1.mBidPrice.value);
            symbol2BidPrice = Double.parseDouble(currentBidAskItem2.mBidPrice.value);
        } else {
            // Reached when either leg lacks a bid: the combined bid is cleared and both bid prices
            // stay missing. Asks below follow the same rule.
            mVirtualOncePriceItem.clearBid();
        }

        if (!QuoteFormatUtil.isBlankValue(currentBidAskItem1.mAskPrice.value)
            && !QuoteFormatUtil.isBlankValue(currentBidAskItem2.mAskPrice.value)) {
            symbol1AskPrice = Double.parseDouble(currentBidAskItem1.mAskPrice.value);
            symbol2AskPrice = Double.parseDouble(currentBidAskItem2.mAskPrice.value);
        } else {
            mVirtualOncePriceItem.clearAsk();
        }

        // When both legs sell, prices and closes keep their signs and each symbol's buy cell is
        // highlighted. Otherwise each leg is handled on its own below.
        if ((mSymbol1BS == OrderSide.S) && (mSymbol2BS == OrderSide.S)) {
            if (!QuoteFormatUtil.isBlankValue(mSymbol1Close)) {
                symbol1Close = Double.parseDouble(mSymbol1Close);
            }

            if (!QuoteFormatUtil.isBlankValue(mSymbol2Close)) {
                symbol2Close = Double.parseDouble(mSymbol2Close);
            }

            symbol1BuyBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
            symbol2BuyBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
        } else {
            // A selling first leg has its bid and ask swapped and negated, its sizes swapped, and
            // its close negated. For example, bid 100 and ask 101 with sizes 5 and 8 become bid
            // -101 and ask -100 with sizes 8 and 5, and the buy cell is highlighted.
            if (mSymbol1BS == OrderSide.S) {
                double bidPrice = symbol1BidPrice;
                double bidSize = symbol1BidSize;

                symbol1BidSize = symbol1AskSize;
                symbol1AskSize = (int) bidSize;
                symbol1BidPrice = -symbol1AskPrice;
                symbol1AskPrice = -bidPrice;

                if (!QuoteFormatUtil.isBlankValue(mSymbol1Close)) {
                    symbol1Close = - Double.parseDouble(mSymbol1Close);
                }

                symbol1BuyBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
            } else {
                // A buying first leg keeps its prices and close as they are and highlights its
                // sell cell.
                if (!QuoteFormatUtil.isBlankValue(mSymbol1Close)) {
                    symbol1Close = Double.parseDouble(mSymbol1Close);
                }

                symbol1SellBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
            }

            // The second leg follows the same rules as the first.
            if (mSymbol2BS == OrderSide.S) {
                double bidPrice = symbol2BidPrice;
                double bidSize = symbol2BidSize;

                symbol2BidSize = symbol2AskSize;
                symbol2AskSize = (int) bidSize;
                symbol2BidPrice = -symbol2AskPrice;
                symbol2AskPrice = -bidPrice;

                if (!QuoteFormatUtil.isBlankValue(mSymbol2Close)) {
                    symbol2Close = -Double.parseDouble(mSymbol2Close);
                }

                symbol2BuyBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
            } else {
                if (!QuoteFormatUtil.isBlankValue(mSymbol2Close)) {
                    symbol2Close = Double.parseDouble(mSymbol2Close);
                }

                symbol2SellBackground = ResourceIds.DrawableRes.drawable_corner_3dp_solid_color00_bg;
            }
        }

        // The combined quote is drawn only when all six values are present; otherwise both
        // combined sides are cleared.
        if (Math.abs(symbol1Close) != Double.MAX_VALUE
            && Math.abs(symbol2Close) != Double.MAX_VALUE
            && Math.abs(symbol1BidPrice) != Double.MAX_VALUE
            && Math.abs(symbol2BidPrice) != Double.MAX_VALUE
            && Math.abs(symbol1AskPrice) != Double.MAX_VALUE
            && Math.abs(symbol2AskPrice) != Double.MAX_VALUE) {
            double limitPrice;
            // The reference for the state comparisons comes from PriceLimitCalculator.subtract of
            // the two closes, negated when the first leg buys and the second sells.
            if (mSymbol1BS == OrderSide.B && mSymbol2BS == OrderSide.S) {
                limitPrice = -PriceLimitCalculator.subtract(symbol1Close, symbol2Close);
            } else {
                limitPrice = PriceLimitCalculator.subtract(symbol1Close, symbol2Close);
            }
            mVirtualOncePriceItem.mBidButton.setTag(OrderSide.B);
            // The combined size is the smaller of the two leg sizes, so 3 and 7 give 3.
            mVirtualOncePriceItem.mBidCountTextView.setText(String.valueOf(Math.min(symbol1BidSize, symbol2BidSize)));
            // Prices go through BigDecimal built from their decimal strings, so the shown sum
            // keeps the quoted decimals: 0.1 plus 0.2 gives 0.3 rather than the double result.
            BigDecimal bigSymbol1BidPrice = new BigDecimal(String.valueOf(symbol1BidPrice));
            BigDecimal bigSymbol2BidPrice = new BigDecimal(String.valueOf(symbol2BidPrice));
            double totalBidPrice;
            BigDecimal totalBigPrice = bigSymbol1BidPrice.add(bigSymbol2BidPrice);
            totalBidPrice = totalBigPrice.doubleValue();
            // For a buy-first, sell-second pair, both the shown total and the compared total are
            // negated. For example, a first bid of 100 and a selling second leg with ask 51,
            // turned into bid -51, sum to 49 and are shown as -49.
            if (mSymbol1BS == OrderSide.B && mSymbol2BS == OrderSide.S) {
                totalBigPrice = totalBigPrice.multiply(new BigDecimal(-1));
                totalBidPrice = -totalBidPrice;
            }
            int bidButtonState;
            // The state passed to update is 2 when the total is above the reference, 1 when equal
            // and 3 when below.
            if (totalBidPrice > limitPrice) {
                bidButtonState = 2;
            } else if (totalBidPrice == limitPrice) {
                bidButtonState = 1;
            } else {
                bidButtonState = 3;
            }
            mVirtualOncePriceItem.mBidButton.update(totalBigPrice.toString(), bidButtonState, 0);
            mVirtualOncePriceItem.mAskButton.setTag(OrderSide.S);
            BigDecimal bigSymbol1AskPrice = new BigDecimal(String.valueOf(symbol1AskPrice));
            BigDecimal bigSymbol2AskPrice = new BigDecimal(String.valueOf(symbol2AskPrice));
            double totalAskPrice;
            BigDecimal totalBigAskPrice = bigSymbol1AskPrice.add(bigSymbol2AskPrice);
            // For the ask total, the compared double is negated when the second leg sells and
            // negated again for a buy-first, sell-second pair. The shown BigDecimal is negated
            // only in that second case.
            if (mSymbol2BS == OrderSide.S) {
                totalAskPrice = -totalBigAskPrice.doubleValue();
            } else {
                totalAskPrice = totalBigAskPrice.doubleValue();
            }
            if (mSymbol1BS == OrderSide.B && mSymbol2BS == OrderSide.S) {
                totalBigAskPrice = totalBigAskPrice.multiply(new BigDecimal(-1));
                totalAskPrice = -totalAskPrice;
            }
            int askButtonState;
            if (totalAskPrice > limitPrice) {
                askButtonState = 2;
            } else if (totalAskPrice == limitPrice) {
                askButtonState = 1;
            } else {
                askButtonState = 3;
            }
            mVirtualOncePriceItem.mAskButton.update(totalBigAskPrice.toString(), askButtonState, 0);
            mVirtualOncePriceItem.mAskCountTextView.setText(String.valueOf(Math.min(symbol1AskSize, symbol2AskSize)));
        } else {
            mVirtualOncePriceItem.clearBid();
            mVirtualOncePriceItem.clearAsk();
        }

        // Whenever both first-level items exist, the raw quotes of both legs are shown beside the
        // combined item, whether or not it could be computed, with the cell backgrounds chosen
        // above.
        mVirtualOnePriceSymbol1Buy1Volume.setText(currentBidAskItem1.mShowBidSize.value);
        mVirtualOnePriceSymbol1Buy1Price.setField(currentBidAskItem1.mBidPrice);
        mVirtualOnePriceSymbol1Sell1Price.setField(currentBidAskItem1.mAskPrice);
        mVirtualOnePriceSymbol1Sell1Volume.setText(currentBidAskItem1.mShowAskSize.value);
        mVirtualOnePriceSymbol1Buy1Container.setBackgroundResource(symbol1BuyBackground);
        mVirtualOnePriceSymbol1Sell1Container.setBackgroundResource(symbol1SellBackground);

        mVirtualOnePriceSymbol2Buy1Volume.setText(currentBidAskItem2.mShowBidSize.value);
        mVirtualOnePriceSymbol2Buy1Price.setField(currentBidAskItem2.mBidPrice);
        mVirtualOnePriceSymbol2Sell1Price.setField(currentBidAskItem2.mAskPrice);
        mVirtualOnePriceSymbol2Sell1Volume.setText(currentBidAskItem2.mShowAskSize.value);
        mVirtualOnePriceSymbol2Buy1Container.setBackgroundResource(symbol2BuyBackground);
        mVirtualOnePriceSymbol2Sell1Container.setBackgroundResource(symbol2SellBackground);
    }

    /**
     * 根據漲跌狀態調整按鈕底色。
     *
     * @param button 要調整的按鈕
     * @param state 指標狀態（4 為漲停，5 為跌停）
     */
    protected void updateButtonStyle(ViewGroup button, int state) {
        if (null == button || button.getChildCount() == 0) {
            return;
        }

        FieldTextView priceTextView = null;
        TextView hintTextView = null;

        // The last FieldTextView child becomes the price text and the last other TextView the
        // hint. The FieldTextView test comes first, so such a child is never taken as the hint.
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof FieldTextView) {
                priceTextView = (FieldTextView) button.getChildAt(i);
            } else if (button.getChildAt(i) instanceof TextView) {
                hintTextView = (TextView) button.getChildAt(i);
            }
        }

        // For states 4 and 5, the price text stops drawing its own background so that the button's
        // drawable shows, and a new state-list drawable is built on each call. Any other state
        // restores the default resource and the default hint color.
        switch (state) {
            case 4:
                if (null != priceTextView) {
                    priceTextView.setSkipDrawBackground(true);
                }

                if (null != hintTextView) {
                    hintTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_up_down_limit_text));
                }
                button.setBackground(getFiveTableUpLimitButtonDrawable());
                break;
            case 5:
                if (null != priceTextView) {
                    priceTextView.setSkipDrawBackground(true);
                }

                if (null != hintTextView) {
                    hintTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_up_down_limit_text));
                }

                button.setBackground(getFiveTableDownLimitButtonDrawable());
                break;
            default:
                if (null != priceTextView) {
                    priceTextView.setSkipDrawBackground(false);
                }

                if (null != hintTextView) {
                    hintTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_default_button_text));
                }
                button.setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_table_type_button);
                break;
        }
    }

    /**
     * 若數值有問題，將 FivePriceInfo 的 PriceType 設為 null
     * @param fivePriceInfo 要檢查的FivePriceInfo 物件
     * @param value 數值
     */
    protected void applyValueCheck(FivePriceInfo fivePriceInfo, String value) {
        // A non-numeric value drops the price type, while callers still store the value as the
        // price.
        if (!TradeUtil.isNumeric(value)) {
            fivePriceInfo.setPriceType(null);
        }
    }

    /**
     * Skipped while the bar has not been looked up.
     */
    @Override
    protected void setFiveTableProgressBarVisible(int visibility) {
        if (null != mFiveTableProgressBar) {
            mFiveTableProgressBar.setVisibility(visibility);
        }
    }

    /**
     * 依可見子元件數量設定容器的權重
     *
     * @param layout 水平排列的容器
     */
    protected void setLinearLayoutWeight(ViewGroup layout) {
        // The container's own weight is set to the number of visible children. With three of five
        // buttons visible it gets weight 3, so its share of the row tracks the buttons it shows.
        // Layout params are reassigned only when the weight changes, and a layout that is not a
        // LinearLayout is ignored.
        if (!(layout instanceof LinearLayout)) {
            return;
        }

        int visibleViewCount = 0;
        int viewCount = layout.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleViewCount++;
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

        if (null != layoutParams) {
            if(layoutParams.weight != visibleViewCount) {
                layoutParams.weight = visibleViewCount;
                layout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 把按鈕的文字設為 漲停
     *
     * @param button 要設定的按鈕
     */
    protected void setTextViewToUpLimit(TextView button) {
        // Visibility is applied through mUpLimitButton rather than the argument, so the field must
        // be assigned first. No text color is set here; updateUpLimitTextColor sets it on every
        // draw.
        button.setText(ThemeManager.getInstance()
                .getString(ResourceIds.StringResources.string_five_price_uplimit_button_text));
        button.setTag(PriceType.UPLIMIT);
        if (mSupportFunctionManager.isUpLimitButtonSupported()) {
            mUpLimitButton.setVisibility(VISIBLE);
        } else {
            mUpLimitButton.setVisibility(GONE);
        }
    }

    /**
     * 把按鈕的文字設為 參考價
     *
     * @param button 要設定的按鈕;
     */
    protected void setTextViewToRefPrice(TextView button) {
        // The reference-price button keeps the selector text color set here, and its visibility
        // goes through mRefPriceButton.
        button.setText(ThemeManager.getInstance().getString(
                ResourceIds.StringResources.string_five_price_refprice_button_text));
        button.setTag(PriceType.REFPRICE);
        button.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_ref_price_button_text));
        if (mSupportFunctionManager.isRefPriceButtonSupported()) {
            mRefPriceButton.setVisibility(VISIBLE);
        } else {
            mRefPriceButton.setVisibility(GONE);
        }
    }

    /**
     * 把按鈕的文字設為 跌停
     *
     * @param button 要設定的按鈕
     */
    protected void setTextViewToDownLimit(TextView button) {
        // Visibility goes through mDownLimitButton, as with the up-limit button. The selector
        // color set here is replaced on each draw by updateDownLimitTextColor.
        button.setText(ThemeManager.getInstance().getString(
                ResourceIds.StringResources.string_five_price_downlimit_button_text));
        button.setTag(PriceType.DOWNLIMIT);
        button.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_downlimit_button_text));
        if (mSupportFunctionManager.isDownLimitButtonSupported()) {
            mDownLimitButton.setVisibility(VISIBLE);
        } else {
            mDownLimitButton.setVisibility(GONE);
        }
    }

    /**
     * 把按鈕的文字設為 市價
     *
     * @param button 要設定的按鈕
     */
    protected void setTextViewToMarket(TextView button) {
        // The text color comes from getMarketButtonTextColor, so a subclass can change it.
        // Visibility goes through mMarketButton, and updateMarketButtonState separately controls
        // whether the button is enabled.
        button.setText(ThemeManager.getInstance()
                .getString(ResourceIds.StringResources.string_five_price_market_button_text));
        button.setTag(PriceType.MARKET);
        button.setTextColor(getMarketButtonTextColor());
        if (mSupportFunctionManager.isMarketButtonSupported()) {
            mMarketButton.setVisibility(VISIBLE);
        } else {
            mMarketButton.setVisibility(GONE);
        }
    }

    /**
     * Default market label color; a subclass may return another list.
     */
    protected ColorStateList getMarketButtonTextColor() {
        return ContextCompat.getColorStateList(mContext,
                ResourceIds.ColorIds.color_selector_five_price_default_button_text);
    }

    /**
     * 把按鈕的文字設為 市價範圍
     *
     * @param button 要設定的按鈕
     */
    protected void setTextViewToMarketRange(TextView button) {
        // Visibility goes through mMarketRangButton. initSupportFunctions turns this flag on for
        // odd stock trading.
        button.setText(ThemeManager.getInstance().getString(
                ResourceIds.StringResources.string_five_price_market_range_button_text));
        button.setTag(PriceType.MARKETRANGE);
        button.setTextColor(ContextCompat.getColorStateList(mContext,
                ResourceIds.ColorIds.color_selector_five_price_default_button_text));
        if (mSupportFunctionManager.isMarketRangeButtonSupported()) {
            mMarketRangButton.setVisibility(VISIBLE);
        } else {
            mMarketRangButton.setVisibility(GONE);
        }
    }

    /**
     * 啟用虛擬鍵盤
     */
    protected void enableKeyboard() {
        // mIsEnabled is set before the flash and market buttons are refreshed, because both read
        // it.
        ViewUtils.setViewEnabled(this, true);
        mIsEnabled = true;
        updateFlashPlaceButtonState();
        updateMarketButtonState();
    }

    /**
     * 設定五檔表格是否顯示
     *
     * @param isVisible 是否顯示表格
     */
    protected void setFiveTableVisible(boolean isVisible) {
        // Showing needs the request, an enabled keyboard and table support. With zero fitted rows,
        // the table's current visibility is left alone while the switch may still appear. Any
        // other case hides the table and the switch and calls stopTrading.
        if (isVisible && mIsEnabled &&
                mSupportFunctionManager != null && mSupportFunctionManager.isFivePriceTableSupported()) {
            if (mFivePriceTableDefaultShowCount > 0) {
                mFivePriceTable.setVisibility(VISIBLE);
            }
            setFivePriceTableSwitchVisible(true);
        } else {
            mFivePriceTable.setVisibility(GONE);
            setFivePriceTableSwitchVisible(false);
            stopTrading();
        }
    }

    /**
     * 設定Tick容器是否可見
     *
     * @param visible 是否可見
     */
    protected void setTickViewVisible(boolean visible) {
        // Showing is skipped without tick support; hiding always applies.
        if (visible) {
            if (!mSupportFunctionManager.isTickViewSupported()) {
                return;
            }
            mTickViewContainer.setVisibility(VISIBLE);
        } else {
            mTickViewContainer.setVisibility(GONE);
        }
    }

    /**
     * Hides the tick spinner and stops the trade-price updates through subscribeTradePrice.
     * Nothing happens without tick support.
     */
    protected void requestTickData() {
        if (!mSupportFunctionManager.isTickViewSupported()) {
            return;
        }
        setTickProgressBarVisibility(INVISIBLE);
        subscribeTradePrice();
    }

    /**
     * 更新Tick資訊
     *
     * @param fields 成交明細資訊
     */
    protected void updateTickViewFromTradeData(QuoteFields fields) {
        // Draws the first symbol's last regular trade. Each part falls back to the empty
        // placeholder with color 0 when blank, the change state starts at 1, and the up/down mark
        // is forced on. A volume equal to VOLUME_VALUE_DEFAULT counts as no volume. The spinner
        // hides as soon as ready fields arrive.
        if (!mSupportFunctionManager.isTickViewSupported() || null == fields || !fields.mIsReady) {
            return;
        }

        setTickProgressBarVisibility(INVISIBLE);

        // 時
        String time = fields.mTradeExactDate;
        if (QuoteFormatUtil.isBlankValue(fields.mTradeExactDate)) {
            time  = mDefaultButtonEmptyValue;
        }
        mTickTime.setField(new TextField(time));

        // 價
        String price = mDefaultButtonEmptyValue;
        int priceBackgroundColor = 0;
        SettleState settlement = null;

        if (!QuoteFormatUtil.isBlankValue(fields.mPriceValue)) {
            price = fields.mPriceValue;
            priceBackgroundColor = fields.mPriceColor;
            settlement = fields.mSettle;
        }

        mTickPrice.setField(new PriceField(price, priceBackgroundColor, settlement));

        // 漲跌
        String priceChange = mDefaultButtonEmptyValue;
        int priceChangeBackgroundColor = 0;
        int state = 1;
        if (!QuoteFormatUtil.isBlankValue(fields.mPriceChangeValue)) {
            priceChange = fields.mPriceChangeValue;
            priceChangeBackgroundColor = fields.mPriceChangeColor;
            state = fields.mPriceChangeUpDown;
        }
        PriceChangeField priceChangeObj = new PriceChangeField(priceChange, priceChangeBackgroundColor, state);
        priceChangeObj.mForceShowUpdownState = true;
        mTickPriceChange.setField(priceChangeObj);

        // 量
        String quantity = mDefaultButtonEmptyValue;
        int quantityBackgroundColor = 0;
        if (!VOLUME_VALUE_DEFAULT.contentEquals(fields.mVolumeValue)) {
            quantity = fields.mVolumeValue;
            quantityBackgroundColor = fields.mVolumeColor;
        }

        mTickVolume.setField(new ColorTextField(quantity, quantityBackgroundColor));
    }

    /**
     * 更新零股五檔上方的資訊
     *
     * @param fields 成交明細資訊
     */
    protected void updateOddTickViewFromTradeData(QuoteFields fields) {
        // Same layout as updateTickViewFromTradeData, but fed from the odd-lot intraday time,
        // price, settlement, change and volume fields.
        if (!mSupportFunctionManager.isTickViewSupported() || null == fields || !fields.mIsReady) {
            return;
        }
        setTickProgressBarVisibility(INVISIBLE);

        // 時
        String time = fields.mOddIntradayTime;
        if (QuoteFormatUtil.isBlankValue(fields.mOddIntradayTime)) {
            time  = mDefaultButtonEmptyValue;
        }
        mTickTime.setField(new TextField(time));

        // 價
        String price = mDefaultButtonEmptyValue;
        int priceBackgroundColor = 0;
        SettleState settlement = null;

        if (!QuoteFormatUtil.isBlankValue(fields.mOddIntradayPriceValue)) {
            price = fields.mOddIntradayPriceValue;
            priceBackgroundColor = fields.mOddIntradayPriceColor;
            settlement = fields.mOddSettlement;
        }

        mTickPrice.setField(new PriceField(price, priceBackgroundColor, settlement));

        // 漲跌
        String priceChange = mDefaultButtonEmptyValue;
        int priceChangeBackgroundColor = 0;
        int state = 1;
        if (!QuoteFormatUtil.isBlankValue(fields.mOddIntradayPriceChangeValue)) {
            priceChange = fields.mOddIntradayPriceChangeValue;
            priceChangeBackgroundColor = fields.mOddIntradayPriceChangeColor;
            state = fields.mOddIntradayPriceChangeUpDown;
        }
        PriceChangeField priceChangeObj = new PriceChangeField(priceChange, priceChangeBackgroundColor, state);
        priceChangeObj.mForceShowUpdownState = true;
        mTickPriceChange.setField(priceChangeObj);

        // 量
        String quantity = mDefaultButtonEmptyValue;
        int quantityBackgroundColor = 0;
        if (!VOLUME_VALUE_DEFAULT.contentEquals(fields.mOddIntradayVolumeValue)) {
            quantity = fields.mOddIntradayVolumeValue;
            quantityBackgroundColor = fields.mOddIntradayVolumeColor;
        }

        mTickVolume.setField(new ColorTextField(quantity, quantityBackgroundColor));
    }

    /**
     * 重置Tick View的內容
     */
    protected void resetTickView() {
        // One placeholder field object is shared by all four tick views.
        setTickProgressBarVisibility(INVISIBLE);
        TextField objects2 = new TextField(mDefaultButtonEmptyValue);
        mTickTime.setField(objects2);
        mTickPrice.setField(objects2);
        mTickPriceChange.setField(objects2);
        mTickVolume.setField(objects2);
    }

    /**
     * 設定Tick View上的ProgressBar是否可見
     *
     * @param visibility 是否可見
     */
    protected void setTickProgressBarVisibility(final int visibility) {
        // setVisibility is called only on an actual change.
        if (null != mTickProgressBar && mTickProgressBar.getVisibility() != visibility) {
            mTickProgressBar.setVisibility(visibility);
        }
    }

    /**
     * 更新閃電下單按鈕
     */
    protected void updateFlashPlaceButtonState() {
        if (null == mFlashPlaceButton) {
            return;
        }

        // The enabled state changes only while the keyboard is enabled: on when the setting is on
        // and mTT is not an odd type. The overlay is requested when the setting is off and mTT is
        // not odd, and setDisableFlashPlaceButtonClickTriggerVisible adds its own checks. An odd
        // type therefore disables the button without showing the overlay.
        if (mIsEnabled) {
            ViewUtils.setViewEnabled(mFlashPlaceButton, mIsFlashPlaceSettingEnabled && !TradeUtil.isOddType(mTT));
        }
        setDisableFlashPlaceButtonClickTriggerVisible(
            !(mIsFlashPlaceSettingEnabled || TradeUtil.isOddType(mTT)));
    }

    /**
     * Waits until mTT is set. The market button is enabled only while the keyboard is enabled and
     * mTT is not an odd type.
     */
    protected void updateMarketButtonState() {
        if (null == mTT) {
            return;
        }
        mMarketButton.setEnabled(mIsEnabled && !TradeUtil.isOddType(mTT));
    }

    /**
     * 設定零股說明框以及五檔可見狀態
     * @param visible 是否可見
     */
    protected void setOddDesAndFiveTableAndTickViewContainerVisible(boolean visible) {
        // Showing requires tick view, table or pair-quote support; without any of them the
        // container keeps its current visibility. Hiding is unconditional, except that both cases
        // are skipped while the container or the manager is null.
        if (null != mOddDesAndFivePriceTableAndTickViewContainer &&
                null != mSupportFunctionManager) {
            if (visible) {
                if (mSupportFunctionManager.isTickViewSupported() ||
                    mSupportFunctionManager.isFivePriceTableSupported() ||
                    mSupportFunctionManager.isVirtualOnePriceSupported()) {
                    mOddDesAndFivePriceTableAndTickViewContainer.setVisibility(VISIBLE);
                }
            } else {
                mOddDesAndFivePriceTableAndTickViewContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * 設定開關元件是否顯示
     * @param visible 是否顯示
     */
    protected void setFivePriceTableSwitchVisible(boolean visible) {
        if (null == mFivePriceTableSwitch) {
            return;
        }

        // Visible only when requested, the keyboard is enabled, the table is supported and fewer
        // than five rows fit. Every other case hides it.
        if (visible && mIsEnabled &&
                mFivePriceTableDefaultShowCount != FIVE_TABLE_ITEM_COUNT
                && mSupportFunctionManager != null && mSupportFunctionManager.isFivePriceTableSupported()) {
            mFivePriceTableSwitch.setVisibility(VISIBLE);
        } else {
            mFivePriceTableSwitch.setVisibility(GONE);
        }
    }

    /**
     * 設定顯示的五檔數量
     * @param count 要顯示的五檔數量
     */
    protected void setFivePriceRowsVisible(int count) {
        // Child i of each half is level i+1. A count of 2 shows levels 1 and 2 and hides 3 to 5, 0
        // hides every row, and five or more shows all of them. Missing children are skipped.
        for (int i = 0; i < FIVE_TABLE_ITEM_COUNT; i++) {
            View buyChildView = mFivePriceBuyContainer.getChildAt(i);
            View sellChildView = mFivePriceSellContainer.getChildAt(i);

            int viewVisibility;
            if (i < count) {
                viewVisibility = VISIBLE;
            } else {
                viewVisibility = GONE;
            }

            if (null != buyChildView) {
                buyChildView.setVisibility(viewVisibility);
            }

            if (null != sellChildView) {
                sellChildView.setVisibility(viewVisibility);
            }
        }
    }

    /**
     * 解析五檔點擊的資訊
     * @param view 被點擊的View
     * @return 點擊舉值
     */
    @Override
    protected FivePriceInfo resolveClickEvent(View view) {
        // Maps the tapped view to a FivePriceInfo by comparing ids in order. Preset buttons supply
        // their label text as the price and their PriceType tag. Table and combined-quote buttons
        // supply their value, pass it through applyValueCheck and take the side from their
        // OrderSide tag. An unmatched view returns a FivePriceInfo with nothing set.
        final int id = view.getId();

        FivePriceInfo fivePriceInfo = new FivePriceInfo();
        if (id == ResourceIds.IdRes.id_five_price_current_price_button_no_value) {
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_PRICE.getValue(), "", null);
        } else if (id == ResourceIds.IdRes.id_five_price_limit_price_button) {
            fivePriceInfo.setPriceType(PriceType.LIMIT);
        } else if (id == ResourceIds.IdRes.id_five_price_down_limit_button_text_view) {
            fivePriceInfo.setPrice(mDownLimitButton.getText().toString());
            fivePriceInfo.setPriceType((PriceType) view.getTag());
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_DOWN_LIMIT.getValue(), "", null);
        } else if (id == ResourceIds.IdRes.id_five_price_ref_price_button_text_view) {
            fivePriceInfo.setPrice(mRefPriceButton.getText().toString());
            fivePriceInfo.setPriceType((PriceType) view.getTag());
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_REF_PRICE.getValue(), "", null);
        } else if (id == ResourceIds.IdRes.id_five_price_up_limit_button_text_view) {
            fivePriceInfo.setPrice(mUpLimitButton.getText().toString());
            fivePriceInfo.setPriceType((PriceType) view.getTag());
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_UP_LIMIT.getValue(), "", null);
        } else if (id == ResourceIds.IdRes.id_five_price_market_button_text_view) {
            fivePriceInfo.setPrice(mMarketButton.getText().toString());
            fivePriceInfo.setPriceType((PriceType) view.getTag());
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_MARKET.getValue(), "", null);
        } else if (id == ResourceIds.IdRes.id_five_price_market_range_button_text_view) {
            fivePriceInfo.setPrice(mMarketRangButton.getText().toString());
            fivePriceInfo.setPriceType((PriceType) view.getTag());
            logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_MARKET_RANGE.getValue(), "", null);
        } else if (id == mVirtualOncePriceItem.mBidButton.getId()) {
            final String value = mVirtualOncePriceItem.mBidButton.getValue();
            applyValueCheck(fivePriceInfo, value);
            fivePriceInfo.setPrice(value);
            fivePriceInfo.setBuySell((OrderSide) mVirtualOncePriceItem.mBidButton.getTag());
        } else if (id == mVirtualOncePriceItem.mAskButton.getId()) {
            final String value = mVirtualOncePriceItem.mAskButton.getValue();
            applyValueCheck(fivePriceInfo, value);
            fivePriceInfo.setPrice(value);
            fivePriceInfo.setBuySell((OrderSide) mVirtualOncePriceItem.mAskButton.getTag());
        } else if (id == mTickPrice.getId()) {
            final String value = mTickPrice.getField().value;
            applyValueCheck(fivePriceInfo, value);
            fivePriceInfo.setPrice(value);
        } else {
            // Table levels are logged with a page id offset of ten per level, so the third level
            // (i = 2) logs the first-level id plus 20.
            for (int i = 0; i < mPriceItems.length; i++) {
                FivePriceClearer item = mPriceItems[i];
                if (id == item.mAskButton.getId()) {
                    final String value = item.mAskButton.getValue();
                    applyValueCheck(fivePriceInfo, value);
                    fivePriceInfo.setPrice(value);
                    fivePriceInfo.setBuySell((OrderSide) item.mAskButton.getTag());
                    logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_SELL_1.getValue() + (i*10), "", null);
                    break;
                } else if (id == item.mBidButton.getId()) {
                    final String value = item.mBidButton.getValue();
                    applyValueCheck(fivePriceInfo, value);
                    fivePriceInfo.setPrice(value);
                    fivePriceInfo.setBuySell((OrderSide) item.mBidButton.getTag());
                    logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_BUY_1.getValue() + (i*10), "", null);
                    break;
                }
            }
        }

        return fivePriceInfo;
    }

    /**
     * 計算五檔表格可以完整顯示最多顯示幾檔
     * @param parentView 五檔按鈕顯示容器的上一層父容器
     * @return 五檔表格應該要顯示幾檔
     */
    protected int calculateFivePriceTableCount(View parentView) {
        // Estimates how many rows fit between this view's top and the bottom of parentView, both
        // measured in screen coordinates.
        int []containerOriginLocation = new int[2];
        TradeFivePriceKeyboardV3.this.getLocationOnScreen(containerOriginLocation);

        int[] parentViewLocation = new int[2];
        parentView.getLocationOnScreen(parentViewLocation);

        final int containerPadding =
                ThemeManager.getInstance()
                        .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_default_margin);

        final int defaultMargin =
                ThemeManager.getInstance()
                        .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_default_padding);

        final int defaultFivePriceButtonHeight =
                ThemeManager.getInstance()
                        .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_default_button_height);

        final int defaultFivePriceRowHeight =
                ThemeManager.getInstance()
                        .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_table_button_height);

        // Available height is the parent's bottom minus the keyboard's top. A parent at 1000 with
        // height 800 and a keyboard top at 1100 give 700.
        final int keyboardActualHeight = parentViewLocation[1] + parentView.getHeight() -
                containerOriginLocation[1];

        // 上方預設按鈕列的高度加上間距
        final int defaultFivePriceButtonFullHeight = mSupportFunctionManager.isDefaultButtonRowSupported() ?
                (containerPadding + defaultFivePriceButtonHeight) : 0;
        final int tickViewFullHeight = mSupportFunctionManager.isTickViewSupported() ?
                (containerPadding * 2 + ThemeManager.getInstance()
                        .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_tick_view_height)) : 0;

        // The odd description is measured unconstrained only to read its natural height, which
        // counts only when odd quotes are supported.
        int oddDesViewMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mOddQuoteDesView.measure(oddDesViewMeasureSpec, oddDesViewMeasureSpec);
        final int oddFullHeight = mSupportFunctionManager.isOddQuoteSupported() ? mOddQuoteDesView.getMeasuredHeight() : 0;

        // Top and bottom padding
        final int keyboardPaddingFullSpace = containerPadding * 2;

        // 兩邊各一個 padding
        final int buttonFullSpace = defaultFivePriceRowHeight + containerPadding * 2;
        // 扣除上方按鈕、Tick view、keyboard padding 後剩餘的空間
        int total = keyboardActualHeight - defaultFivePriceButtonFullHeight -
                tickViewFullHeight - oddFullHeight - keyboardPaddingFullSpace -
                defaultMargin  * 2; // Padding of row

        // Continuing the example with containerPadding 8, a 40 button row (48), a 60 tick view
        // (76), no odd text and defaultMargin 4, total is 700-48-76-16-8 = 552. With a row height
        // of 100, each row takes 116, so count starts at 4. Five or more returns five with no
        // switch space; zero or less returns 0.
        int count = total / buttonFullSpace;
        if (count >= FIVE_TABLE_ITEM_COUNT) {
            return FIVE_TABLE_ITEM_COUNT;
        } else if (count <= 0){
            return 0;
        }

        int switchHeight = getFivePriceTableSwitchHeight();

        // Below five, the switch must fit as well and the remainder must stay positive. With a
        // switch of 40, 552-40-464 = 48 keeps 4 rows. A total of 500 gives -4 for 4 rows and falls
        // back to 3, since 500-40-348 = 112.
        for (; count > 0; count--) {
            // 扣除開關高度後，剩餘空間須能放下 count 列
            int countRemains = total - switchHeight - buttonFullSpace * count;
            if (countRemains > 0) {
                return count;
            }
        }

        return 0;
    }

    /**
     * 取得展開開關按鈕的高度
     * @return 展開開關按鈕的高度(pixel)
     */
    protected int getFivePriceTableSwitchHeight() {
        // Protected, so a subclass can report a different switch height to
        // calculateFivePriceTableCount.
        return ThemeManager.getInstance()
                .getDimensionPixelSize(ResourceIds.DimenIds.dimen_five_price_switch_button_height);
    }

    /**
     * 設定禁用閃電下單按鈕點擊觸發
     * @param visible 是否顯示
     */
    protected void setDisableFlashPlaceButtonClickTriggerVisible(boolean visible) {
        if (null == mDisableFlashPlaceButtonClickTrigger) {
            logger.warn("setDisableFlashPlaceButtonClickTriggerVisible ： DisableFlashPlaceButtonClickTrigger為Null");
            return;
        }

        if (null == mSupportFunctionManager) {
            logger.warn("setDisableFlashPlaceButtonClickTriggerVisible ： SupportFunctionManager為Null");
            return;
        }

        // Shown only when requested, flash is supported, the keyboard is enabled and the flash
        // setting is off. It is re-enabled each time it appears so that it can take the tap, and
        // it is hidden in every other case.
        if (visible && mSupportFunctionManager.isFlashPlaceSupported() && mIsEnabled && !mIsFlashPlaceSettingEnabled) {
            mDisableFlashPlaceButtonClickTrigger.setVisibility(VISIBLE);
            mDisableFlashPlaceButtonClickTrigger.setEnabled(true);
        } else {
            mDisableFlashPlaceButtonClickTrigger.setVisibility(GONE);
        }
    }

    /**
     * All page-view logging in this class goes through here, with this view as the source.
     */
    protected void logUserAction(int pageId, String pvID, String shareToService) {
        UserLogDispatcher.logEventWithDetails(this, pageId, pvID, shareToService);
    }

    /**
     * Enabled text uses the theme's state color 4, the same fill as the state-4 table drawable;
     * disabled text uses the shared disabled color.
     */
    private void updateUpLimitTextColor() {
        if (null == mUpLimitButton) {
            logger.warn("updateUpLimitButton：尚未初始化");
            return;
        }

        ThemeManager themeManager = ThemeManager.getInstance();
        int textColor;

        if (mUpLimitButton.isEnabled()) {
            textColor = themeManager.getStateColor(4).background;
        } else {
            textColor = themeManager.getColor(
                    ResourceIds.ColorIds.color_text_five_price_default_button_disabled);
        }

        mUpLimitButton.setTextColor(textColor);
    }

    /**
     * Mirror of updateUpLimitTextColor using state color 5.
     */
    private void updateDownLimitTextColor() {
        if (null == mDownLimitButton) {
            logger.warn("updateDownLimitTextColor：尚未初始化");
            return;
        }

        ThemeManager themeManager = ThemeManager.getInstance();
        int textColor;

        if (mDownLimitButton.isEnabled()) {
            textColor = themeManager.getStateColor(5).background;
        } else {
            textColor = themeManager.getColor(
                    ResourceIds.ColorIds.color_text_five_price_default_button_disabled);
        }

        mDownLimitButton.setTextColor(textColor);
    }

    /**
     * State-list background for table buttons in state 4. StateListDrawable picks the first
     * matching entry, so enabled-and-pressed (fill plus pressed stroke) must precede enabled-only
     * (fill, no stroke). The empty set comes last and catches disabled buttons, drawn with a
     * transparent stroke. A new drawable is built on each call.
     */
    private Drawable getFiveTableUpLimitButtonDrawable() {
        ThemeManager themeManager = ThemeManager.getInstance();
        int radius = themeManager.getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_3dp);
        int contentColor = themeManager.getStateColor(4).background;
        int pressColor =
                themeManager.getColor(ResourceIds.ColorIds.color_bg_five_price_button_pressed_stroke);
        int stroke = themeManager.getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_1dp);
        int strokeColor =
                themeManager.getColor(ResourceIds.ColorIds.color_default_transparent);

        Drawable pressedDrawable;
        GradientDrawable pressedGradientDrawable = new GradientDrawable();
        pressedGradientDrawable.setStroke(stroke, pressColor);
        pressedGradientDrawable.setCornerRadius(radius);
        pressedGradientDrawable.setColor(contentColor);
        pressedDrawable = pressedGradientDrawable;

        Drawable enabledDrawable;
        GradientDrawable enabledGradientDrawable = new GradientDrawable();
        enabledGradientDrawable.setCornerRadius(radius);
        enabledGradientDrawable.setColor(contentColor);
        enabledDrawable = enabledGradientDrawable;

        Drawable defaultDrawable;
        GradientDrawable defaultGradientDrawable = new GradientDrawable();
        defaultGradientDrawable.setStroke(stroke, strokeColor);
        defaultGradientDrawable.setCornerRadius(radius);
        defaultGradientDrawable.setColor(contentColor);
        defaultDrawable = defaultGradientDrawable;

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, enabledDrawable);
        stateListDrawable.addState(new int[] {}, defaultDrawable);

        return stateListDrawable;
    }

    /**
     * Same structure as getFiveTableUpLimitButtonDrawable, filled with state color 5.
     */
    private Drawable getFiveTableDownLimitButtonDrawable() {
        ThemeManager themeManager = ThemeManager.getInstance();
        int radius = themeManager.getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_3dp);
        int contentColor = themeManager.getStateColor(5).background;
        int pressColor =
                themeManager.getColor(ResourceIds.ColorIds.color_bg_five_price_button_pressed_stroke);
        int stroke = themeManager.getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_1dp);
        int strokeColor =
                themeManager.getColor(ResourceIds.ColorIds.color_default_transparent);

        Drawable pressedDrawable;
        GradientDrawable pressedGradientDrawable = new GradientDrawable();
        pressedGradientDrawable.setStroke(stroke, pressColor);
        pressedGradientDrawable.setCornerRadius(radius);
        pressedGradientDrawable.setColor(contentColor);
        pressedDrawable = pressedGradientDrawable;

        Drawable enabledDrawable;
        GradientDrawable enabledGradientDrawable = new GradientDrawable();
        enabledGradientDrawable.setCornerRadius(radius);
        enabledGradientDrawable.setColor(contentColor);
        enabledDrawable = enabledGradientDrawable;

        Drawable defaultDrawable;
        GradientDrawable defaultGradientDrawable = new GradientDrawable();
        defaultGradientDrawable.setStroke(stroke, strokeColor);
        defaultGradientDrawable.setCornerRadius(radius);
        defaultGradientDrawable.setColor(contentColor);
        defaultDrawable = defaultGradientDrawable;

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, enabledDrawable);
        stateListDrawable.addState(new int[] {}, defaultDrawable);

        return stateListDrawable;
    }

    /**
     * Toggles on mIsOpen: an open table goes through stopTrading and a closed one through
     * showKeyboard. Each direction logs the table-switch page with its own detail id.
     */
    protected View.OnClickListener createSwitchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOpen) {
                    stopTrading();
                    // PV
                    logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_TABLE_SWITCH.getValue(), FIVE_KEYBOARD_LOG_PV_ID_HIDE_TABLE, null);
                } else {
                    showKeyboard();
                    // PV
                    logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_TABLE_SWITCH.getValue(), FIVE_KEYBOARD_LOG_PV_ID_SHOW_TABLE, null);
                }
            }
        };
    }

    /**
     * Each tap builds a new toast with a fresh action listener. clickCount lets the settings
     * listener run at most once per toast, even if the action is tapped repeatedly. The tap itself
     * is logged with detail 1.
     */
    protected View.OnClickListener createFlashPlaceDisabledClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionToast actionToast = new ActionToast(mContext);
                actionToast.setMessage(ThemeManager.getInstance().getString(
                        ResourceIds.StringResources.string_five_price_flash_place_setting_disabled_toast_message));
                actionToast.setActionText(ThemeManager.getInstance().getString(
                        ResourceIds.StringResources.string_five_price_flash_place_setting_disabled_toast_action_text));
                actionToast.setActionClickListener(new ActionToast.ActionClickListener() {
                    private int clickCount = 0;
                    @Override
                    public void onActionClick(ActionToast actionToast, TextView actionView) {
                        if (null != mFlashPlaceSettingButtonClickListener) {
                            if (clickCount++ == 0) {
                                mFlashPlaceSettingButtonClickListener.onClick(actionView);
                            }
                        }
                    }
                });
                actionToast.showAtBottom(getRootView());

                // PV
                logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_FLASH_PLACE.getValue(), "1", null);
            }
        };
    }

    /**
     * Every tap is logged, even when no listener is set, before it is delegated.
     */
    protected View.OnClickListener createFlashPlaceClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logUserAction(UserLogConstants.PageId.PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_FLASH_PLACE.getValue(), "", null);
                if (null != mFlashPlaceButtonClickListener) {
                    mFlashPlaceButtonClickListener.onClick(v);
                }
            }
        };
    }

    /**
     * Only state changes matter here: onChangedState feeds the new lighting-order flag to
     * setFlashPlaceSettingEnabled, while onChanged is left empty.
     */
    private LightingOrderChangeListener createLightingOrderOptionListener() {
        return new LightingOrderChangeListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onChangedState(boolean isOpenLightingOrder) {
                setFlashPlaceSettingEnabled(isOpenLightingOrder);
            }
        };
    }
}
