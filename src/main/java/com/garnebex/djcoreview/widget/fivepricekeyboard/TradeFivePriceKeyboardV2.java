/*
 * Shows a price keyboard for placing trade orders and turns each tap on it into a FivePriceInfo
 * carrying a price, an optional price type and an optional side. onTypeChanged inflates one of
 * three layouts by product type and binds whichever current, bid, ask, price-type and five-row
 * table views that layout has. checkSymbolInfo registers this view with the TradePriceQueryRef
 * entry (except Oversea) and with a BidAskPresenter. Later callbacks such as onTradePriceReceived,
 * update and onSymbolInfoChanged redraw through updatePriceFromItem, updateOptionMSpread and
 * updateFivePriceTableData. The PriceField objects keep the displayed values, and
 * resolveClickEvent reads them back, so a tap emits exactly the text on screen. A layout must be
 * inflated before any method that touches the bound views.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQueryRef;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import price.step.PriceLimitCalculator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 五檔報價的鍵盤
 */
public class TradeFivePriceKeyboardV2 extends TradeFivePriceKeyboardBase {

    /**
     * Row count of the bid/ask table: bindPriceItems builds this many row holders, and
     * updateFivePriceTableData caps the presenter's rows to it, so a presenter with 10 rows still
     * fills only rows 0 to 4.
     */
    protected final int FIVE_TABLE_ITEM_COUNT = 5;
    protected final static Logger logger = LoggerFactory.getLogger(TradeFivePriceKeyboardV2.class);

    /**
     * Only the stock and oversea layouts bind this table; the switch listener reads its visibility
     * to choose between showKeyboard and stopTrading.
     */
    protected FrameLayout mFivePriceTable;

    //現價
    protected TextView mMarketPriceButton; //市價鈕
    /**
     * Bound in the OptionM and Oversea layouts; a tap sends this view's tag, not its text, as the
     * price.
     */
    protected TextView mNoValueCurrentPriceButton;
    protected FieldTextView mCurrentPriceButton;
    /**
     * Reused for every redraw of the current price; resolveClickEvent takes its value as the order
     * price, so it must always match what the button shows.
     */
    protected PriceField mCurrentPriceField = new PriceField();

    protected TextView mCurrentPriceButtonDate;
    protected ViewGroup mCurrentPriceButtonContainer;

    //買價
    protected ViewGroup mBidPriceButtonContainer;
    protected FieldTextView mBidPriceButton;
    /**
     * Holds the displayed bid (or, for OptionM, the bid spread); read back by resolveClickEvent
     * for the bid container.
     */
    protected PriceField mBidPriceField = new PriceField();

    //賣價
    protected ViewGroup mAskPriceButtonContainer;
    protected FieldTextView mAskPriceButton;
    /**
     * Holds the displayed ask (or, for OptionM, the ask spread); read back by resolveClickEvent
     * for the ask container.
     */
    protected PriceField mAskPriceField = new PriceField();

    //PT Button

    protected ViewGroup mPTButtonContainer;
    /**
     * Label and PriceType tag are chosen per product type in bindPtButtons; resolveClickEvent
     * sends both.
     */
    protected TextView mPTButton1;
    protected TextView mPTButton2;
    protected ProgressBar mFiveTableProgressBar;
    /**
     * Swapped between the up and down arrow drawables by onShowTable and onHideTable.
     */
    protected ImageView mSwitchIcon;

    /**
     * Created in each inflate method before any view is bound, because every bind method attaches
     * this listener.
     */
    protected View.OnClickListener mButtonClickListener;

    protected QuoteFields mPriceItem;   //單一商品
    /**
     * Both legs must be non-null and ready before updateOptionMSpread draws anything.
     */
    protected QuoteFields mOptionMPriceItem1;   //選擇權複式單腳1
    protected QuoteFields mOptionMPriceItem2;   //選擇權複式單腳2
    /**
     * One holder per table row; index i maps to the views whose ids end in i + 1. Stays null until
     * bindPriceItems runs.
     */
    protected FivePriceClearer[] mPriceItems;
    /**
     * Feeds the five-row table. It stays null for OptionM and when a service is missing, so each
     * use checks for null first.
     */
    protected BidAskPresenter mBidAskWrapper;

    /**
     * Defers to the base class; no layout is inflated until onTypeChanged runs.
     */
    public TradeFivePriceKeyboardV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeFivePriceKeyboardV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only redraws the table from the presenter; with no presenter it just logs an error.
     */
    @Override
    public void update() {
        //更新五檔報價格
        updateFivePriceTableData();
    }

    /**
     * 重設畫面的狀態
     */
    @Override
    public void reset() {
        // Values are cleared first; the whole keyboard is then disabled, and only
        // enableButtonsState and the set*PriceField calls with true turn parts back on.
        resetPriceDisplay();
        clearPriceItems();
        ViewUtils.setViewEnabled(this, false);
        startTrading();
        setPriceFieldColor(ResourceIds.ColorIds.color_text_five_price_default_button_disabled);
        // The true flag is inverted, so each bound field view gets setUIColorEnabled(false) while
        // the disabled colour key set above is in place; enableButtonsState passes false to undo
        // it.
        setFieldTextViewCustomColor(true);
        releaseSymbolKeys();
    }

    @Override
    protected void onTypeChanged() {
        // Stock, EmgStock, Future, Option and FutureM share one layout. OptionM and Oversea have
        // their own. Any other type inflates nothing, and reset then works on whatever views are
        // already bound.
        switch (mTradeType) {
            case Stock:
            case EmgStock:
            case Future:
            case Option:
            case FutureM:
                inflateStockView();
                break;
            case OptionM:
                inflateOptionMView();
                break;
            case Oversea:
                inflateOverseaView();
                break;
            default:
                break;
        }
        // Runs after inflation so the newly bound views start empty and disabled.
        reset();
    }

    @Override
    protected void onSymbolChanged(String pSymbolID1) {
        // Only symbol 1 is replaced here. The displays and table rows are emptied before
        // refreshPrices, so values from the previous symbol don't stay on screen.
        startTrading();
        this.mSymbolID1 = pSymbolID1;
        resetPriceDisplay();
        clearPriceItems();
        refreshPrices();
        enableButtonsState();
    }

    @Override
    protected void bindSymbolPair(String pID1, OrderSide pBS1, String pID2, OrderSide pBS2) {
        startTrading();
        resetPriceDisplay();
        // Both leg items are dropped so updateOptionMSpread waits until both legs of the new pair
        // have been fetched, instead of combining a new leg with an old one.
        this.mOptionMPriceItem1 = null;
        this.mOptionMPriceItem2 = null;
        this.mSymbolID1 = pID1;
        this.mSymbol1BS = pBS1;
        this.mSymbolID2 = pID2;
        this.mSymbol2BS = pBS2;
        refreshPrices();
        enableButtonsState();
    }


    @Override
    protected void refreshSymbols() {
        // checkSymbolInfo does nothing while mIsRef is set, so repeated refreshes don't register
        // twice.
        checkSymbolInfo();
    }

    /**
     * Oversea never registers with the price entry in checkSymbolInfo, so only the other types
     * unregister. subscribeFiveTable then detaches the presenter from the quote service and
     * removes this callback.
     */
    @Override
    protected void detachRef() {
        /**
         * 只有非國外的狀況才有解除Reference的必要
         */
        if (mTradeType != ProductType.Oversea)
            unregisterPriceEntry();
        subscribeFiveTable();
    }


    @Override
    protected void onHideTable() {
        // The switch icon is changed together with the visibility so the arrow always matches the
        // table state.
        mFivePriceTable.setVisibility(GONE);
        mSwitchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.selector_five_price_table_switch_icon_down));
    }

    @Override
    protected void onShowTable() {
        mFivePriceTable.setVisibility(VISIBLE);
        mSwitchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.selector_five_price_table_switch_icon_up));
    }

    @Override
    protected void onDestroy() {
        // Symbol keys are released while the fields are still set; afterwards every view,
        // presenter, item and listener reference is dropped.
        startTrading();
        releaseSymbolKeys();

        if (mBidAskWrapper != null)
            mBidAskWrapper = null;
        mSymbol1BS = null;
        mSymbol2BS = null;
        mPriceItems = null;
        mPriceItem = null;
        mOptionMPriceItem1 = null;
        mOptionMPriceItem2 = null;
        mCurrentPriceField = null;
        mBidPriceField = null;
        mAskPriceField = null;
        mButtonClickListener = null;
        mSwitchIcon = null;
        mMarketPriceButton = null;
        mPTButton1 = null;
        mPTButton2 = null;
        mNoValueCurrentPriceButton = null;
        mFivePriceTable = null;
        mCurrentPriceButtonContainer = null;
        mBidPriceButtonContainer = null;
        mAskPriceButtonContainer = null;
        mBidPriceButton = null;
        mAskPriceButton = null;
        mPTButtonContainer = null;
    }
    /**
     *  股票的version
     */
    protected void inflateStockView() {
        // The listener must exist before the bind calls, because each one attaches it.
        // bindPtButtons reads mTradeType to pick labels, so the type must already be set.
        inflate(mContext, ResourceIds.LayoutIds.layout_trade_five_price_keyboard_stock_view, this);
        mButtonClickListener = createClickListener();
        mFiveTableProgressBar = (ProgressBar) findViewById(ResourceIds.IdRes.id_five_progress_bar);
        bindPtButtonContainer();
        bindBidPriceViews();
        bindAskPriceViews();
        bindCurrentPriceViews();
        bindPtButtons();
        bindSwitchIcon();
        bindPriceItems();
    }

    /**
     * 選擇權複式的版本
     */
    protected void inflateOptionMView() {
        // This layout has no table, no switch icon and no current-price field. Bid and ask show
        // combined leg spreads, and a market button replaces the price-type pair. bindPriceItems
        // isn't called here.
        inflate(mContext, ResourceIds.LayoutIds.layout_trade_five_price_keyboard_option_m_view, this);
        mButtonClickListener = createClickListener();
        mFiveTableProgressBar = (ProgressBar) findViewById(ResourceIds.IdRes.id_five_progress_bar);
        bindPtButtonContainer();
        bindBidPriceViews();
        bindAskPriceViews();
        bindNoValueCurrentPriceView();
        bindMarketPriceButton();
    }

    /**
     * 國外的version
     */
    protected void inflateOverseaView() {
        // This layout binds no current, bid or ask field view, which is why resetPriceDisplay and
        // checkSymbolInfo skip their price work for Oversea.
        inflate(mContext, ResourceIds.LayoutIds.layout_trade_five_price_keyboard_oversea_view, this);
        mButtonClickListener = createClickListener();
        mFiveTableProgressBar = (ProgressBar) findViewById(ResourceIds.IdRes.id_five_progress_bar);
        bindPtButtonContainer();
        bindNoValueCurrentPriceView();
        bindSwitchIcon();
        bindPriceItems();

    }

    /**
     * Enabled as a whole by enableButtonsState after a symbol is set.
     */
    protected void bindPtButtonContainer() {
        mPTButtonContainer = findViewById(ResourceIds.IdRes.id_five_price_pt_button_container);
    }


    protected void bindBidPriceViews() {
        // The click is set on the container, and resolveClickEvent matches the container's id, not
        // the inner field view's.
        mBidPriceButtonContainer = findViewById(ResourceIds.IdRes.id_five_price_buy_price_linear_layout);
        mBidPriceButtonContainer.setOnClickListener(mButtonClickListener);
        mBidPriceButton = findViewById(ResourceIds.IdRes.id_fiveprice_bid_price_field_text_view);
    }

    protected void bindAskPriceViews() {
        mAskPriceButtonContainer = findViewById(ResourceIds.IdRes.id_five_price_sell_price_linear_layout);
        mAskPriceButtonContainer.setOnClickListener(mButtonClickListener);
        mAskPriceButton = findViewById(ResourceIds.IdRes.id_fiveprice_ask_price_field_text_view);
    }

    /**
     * Same pattern as bid and ask: the container takes the click, and the inner views only display
     * the price and its date.
     */
    protected void bindCurrentPriceViews() {
        mCurrentPriceButtonContainer = findViewById(ResourceIds.IdRes.id_five_price_current_price_button_linear_layout);
        mCurrentPriceButtonContainer.setOnClickListener(mButtonClickListener);
        mCurrentPriceButton = findViewById(ResourceIds.IdRes.id_five_price_current_price_button);
        mCurrentPriceButtonDate = findViewById(ResourceIds.IdRes.id_five_price_current_price_button_date);
    }

    protected void bindNoValueCurrentPriceView() {
        // Bound with the empty default value as its tag, because resolveClickEvent sends the tag
        // as the price.
        mNoValueCurrentPriceButton = findViewById(ResourceIds.IdRes.id_five_price_current_price_button_no_value);
        mNoValueCurrentPriceButton.setOnClickListener(mButtonClickListener);
        mNoValueCurrentPriceButton.setTag(mDefaultButtonEmptyValue);
    }

    protected void bindPtButtons() {
        mPTButton1 = findViewById(ResourceIds.IdRes.id_five_price_pt_button1_text_view);
        mPTButton1.setOnClickListener(mButtonClickListener);
        mPTButton2 = findViewById(ResourceIds.IdRes.id_five_price_pt_button2_text_view);
        mPTButton2.setOnClickListener(mButtonClickListener);
        // Stock types get up-limit and down-limit buttons; Future, Option and FutureM get market
        // and market-range buttons with the default text colour selector. The tags are cast back
        // to PriceType in resolveClickEvent. The Oversea branch only clears the backgrounds and
        // sets no text or tag.
        switch (mTradeType) {
            case Stock:
            case EmgStock:
                mPTButton1.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_uplimit_button_text));
                mPTButton1.setTag(PriceType.UPLIMIT);
                mPTButton2.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_downlimit_button_text));
                mPTButton2.setTag(PriceType.DOWNLIMIT);
                break;
            case Future:
            case Option:
            case FutureM:
                mPTButton1.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_market_button_text));
                mPTButton1.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_default_button_text));
                mPTButton1.setTag(PriceType.MARKET);
                mPTButton2.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_market_range_button_text));
                mPTButton2.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_default_button_text));
                mPTButton2.setTag(PriceType.MARKETRANGE);
                break;
            case Oversea:
                mPTButton1.setBackgroundColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.Transparent));
                mPTButton2.setBackgroundColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.Transparent));
                break;
            case OptionM:
            default:
                break;
        }
    }

    protected void bindMarketPriceButton() {
        mMarketPriceButton = findViewById(ResourceIds.IdRes.id_five_price_market_text_view);
        mMarketPriceButton.setOnClickListener(mButtonClickListener);
        // resolveClickEvent reads this tag as the price type and the button text as the price.
        mMarketPriceButton.setTag(PriceType.MARKET);
    }

    protected void bindSwitchIcon() {
        // Only the frame takes the click; the icon view is kept so onShowTable and onHideTable can
        // swap its drawable.
        ViewGroup mSwitchIconFrameLayout = findViewById(ResourceIds.IdRes.id_five_price_table_switch_frame_layout);
        mSwitchIconFrameLayout.setOnClickListener(createSwitchClickListener());
        mSwitchIcon = findViewById(ResourceIds.IdRes.id_five_price_switch_icon_image_view);
    }

    protected void bindPriceItems() {
        mFivePriceTable = findViewById(ResourceIds.IdRes.id_five_price_table);
        // A new array is built on every call, so rows from an earlier layout are replaced rather
        // than reused.
        mPriceItems = new FivePriceClearer[FIVE_TABLE_ITEM_COUNT];
        for (int i = 0; i < FIVE_TABLE_ITEM_COUNT; i++) {
            mPriceItems[i] = new FivePriceClearer();
        }
        mPriceItems[0].mBidCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_buyprice1);
        mPriceItems[0].mBidButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_buybtn1);
        mPriceItems[0].mAskButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_sellbtn1);
        mPriceItems[0].mAskCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_sellprice1);

        mPriceItems[1].mBidCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_buyprice2);
        mPriceItems[1].mBidButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_buybtn2);
        mPriceItems[1].mAskButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_sellbtn2);
        mPriceItems[1].mAskCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_sellprice2);

        mPriceItems[2].mBidCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_buyprice3);
        mPriceItems[2].mBidButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_buybtn3);
        mPriceItems[2].mAskButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_sellbtn3);
        mPriceItems[2].mAskCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_sellprice3);

        mPriceItems[3].mBidCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_buyprice4);
        mPriceItems[3].mBidButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_buybtn4);
        mPriceItems[3].mAskButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_sellbtn4);
        mPriceItems[3].mAskCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_sellprice4);

        mPriceItems[4].mBidCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_buyprice5);
        mPriceItems[4].mBidButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_buybtn5);
        mPriceItems[4].mAskButton = (FivePriceButtonV2) findViewById(ResourceIds.IdRes.id_five_sellbtn5);
        mPriceItems[4].mAskCountTextView = (TextView) findViewById(ResourceIds.IdRes.id_five_sellprice5);

        // Every table button shares the keyboard's click listener and gets the table-style
        // drawable as its empty background.
        for (FivePriceClearer theFivePriceClearer : mPriceItems) {
            theFivePriceClearer.mBidButton.setOnClickListener(mButtonClickListener);
            theFivePriceClearer.mBidButton.setEmptyBackgroundDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
            theFivePriceClearer.mAskButton.setOnClickListener(mButtonClickListener);
            theFivePriceClearer.mAskButton.setEmptyBackgroundDrawable(ContextCompat.getDrawable(mContext, ResourceIds.DrawableRes.bg_five_price_table_type_button));
        }
    }


    /**
     * Fetched once from TradePriceQueryRef.getInstance() and kept for later registrations and
     * lookups.
     */
    protected void ensurePriceEntry() {
        if (mTradePriceEntryV2 == null)
            mTradePriceEntryV2 = TradePriceQueryRef.getInstance();
    }

    /**
     * Reads mSymbolInfo1.getSymbolId(), so mSymbolInfo1 must be set whenever the entry exists.
     */
    protected void unregisterPriceEntry() {
        if (mTradePriceEntryV2 != null) {
            mTradePriceEntryV2.removeCallback(this);
            mTradePriceEntryV2.removeSymbols(mSymbolInfo1.getSymbolId());
        }
    }

    /**
     * OptionM never gets a presenter. When either service is missing, the error is logged and no
     * presenter is created. The presenter is built once with the current symbol info; later symbol
     * info reaches it through setSymbolInfo in checkSymbolInfo.
     */
    protected void ensureBidAskWrapper() {
        if (mTradeType == ProductType.OptionM)
            return;
        if (mQuoteService == null || mSymbolService == null) {
            logger.error("缺少SymbolService或QuoteService");
            return;
        }
        if (mBidAskWrapper == null) {
            mBidAskWrapper = new BidAskPresenter(mSymbolInfo1);
        }
    }

    protected void subscribeFiveTable() {
        //選擇權複式並沒有五檔
        if (mTradeType != ProductType.OptionM) {
            // The progress bar is hidden before detaching, so it doesn't stay visible if no
            // further table data arrives.
            setFiveTableProgressBarVisible(View.INVISIBLE);
            if (mBidAskWrapper != null) {
                mBidAskWrapper.detachQuoteService(mQuoteService);
                mBidAskWrapper.removeCallback(this);
            }
        }
    }


    /**
     * The container is enabled first; for EmgStock both price-type buttons are then disabled
     * again, so that type keeps them off.
     */
    protected void enableButtonsState() {
        ViewUtils.setViewEnabled(mPTButtonContainer, true);
        if (mTradeType == ProductType.EmgStock) {
            mPTButton1.setEnabled(false);
            mPTButton2.setEnabled(false);
        }
        setFieldTextViewCustomColor(false);
    }

    /**
     * Three early exits. With no symbol info, an existing presenter is refreshed. Symbol info that
     * isn't ready waits for a later onSymbolInfoChanged. With mIsRef already set, nothing is
     * registered twice. Otherwise the symbol is queried, prices are drawn at once from cached
     * items, and the table is attached.
     */
    protected void checkSymbolInfo() {
        if (mSymbolInfo1 == null) {
            logger.info("checkSymbolInfo : SymbolInfo = Null");
            if (mBidAskWrapper != null)
                mBidAskWrapper.refresh();
            return;
        } else if (!mSymbolInfo1.isReady()) {
            logger.info("checkSymbolInfo : SymbolInfo尚未Ready");
            return;
        } else if (mIsRef) {
            logger.info("checkSymbolInfo : Ref狀態不需要重複Ref");
            return;
        }

        // Oversea skips the price entry; its layout has no current, bid or ask fields to fill.
        if (mTradeType != ProductType.Oversea) {
            ensurePriceEntry();
            mTradePriceEntryV2.addCallback(this);
            mTradePriceEntryV2.querySymbols(mSymbolInfo1.getSymbolId());
            updatePriceByTradeType();
        }

        // ensureBidAskWrapper can return without creating the wrapper, for example when a service
        // is missing. In that case the calls below are skipped unless a wrapper is left over from
        // an earlier call.
        if (mSupportFunctionManager.isFivePriceTableSupported()) {
            ensureBidAskWrapper();
            if (mBidAskWrapper != null) {
                setFiveTableProgressBarVisible(View.VISIBLE);
                mBidAskWrapper.addCallback(this);
                mBidAskWrapper.attachQuoteService(mQuoteService);
                mBidAskWrapper.setSymbolInfo(mSymbolInfo1);
                updateFivePriceTableData();
            }
        } else {
            logger.debug("checkSymbolInfo : 沒支援五檔表格");
        }
        // Set even when the table is unsupported or no presenter exists, so later calls return
        // early from the mIsRef check.
        mIsRef = true;
    }

    /**
     * mPriceItems stays null until bindPriceItems has run, for example when only the OptionM
     * layout has been inflated.
     */
    protected void clearPriceItems() {
        if (mPriceItems != null)
            for (FivePriceClearer theFivePriceClearer : mPriceItems) {
                theFivePriceClearer.clear();
            }
    }


    /**
     * Oversea is skipped because its layout binds none of the three price fields.
     */
    protected void resetPriceDisplay() {
        if (mTradeType != ProductType.Oversea) {
            resetCurrentPriceDisplay();
            resetBidPriceDisplay();
            resetAskPriceDisplay();
        }
    }

    protected void resetCurrentPriceDisplay() {
        // OptionM has no current-price field, so only the tag that resolveClickEvent sends is
        // reset. Other types get the empty date label and the empty value with colour 0, disabled.
        if (mTradeType == ProductType.OptionM) {
            mNoValueCurrentPriceButton.setTag(mDefaultButtonEmptyValue);
        } else {
            setCurrentPriceButtonDate(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_current_price_button_empty_text));
            setCurrentPriceField(mDefaultButtonEmptyValue, 0, false);
        }
    }

    protected void resetBidPriceDisplay() {
        setBidPriceField(mDefaultButtonEmptyValue, 0, false);
    }

    protected void resetAskPriceDisplay() {
        setAskPriceField(mDefaultButtonEmptyValue, 0, false);
    }


    /**
     * For each of current, bid and ask: a blank value resets that field to empty and disabled; a
     * value with a non-zero colour is shown, enabled and styled; a non-blank value with colour 0
     * leaves the previous display. Example: bid "100.5" with colour 4 is shown and its container
     * gets the up-limit background.
     */
    protected void updatePriceFromItem() {
        if (mPriceItem != null && mPriceItem.mIsReady) {
            if (QuoteFormatUtil.isBlankValue(mPriceItem.mPriceValue)) {
                resetCurrentPriceDisplay();
            } else if (mPriceItem.mPriceColor.intValue() != 0) {
                setCurrentPriceButtonDate(mPriceItem.mTradeExactDate);
                setCurrentPriceField(mPriceItem.mPriceValue, mPriceItem.mPriceColor.intValue(), true);
                applyPriceButtonStyle(mCurrentPriceButtonContainer, mPriceItem.mPriceColor.intValue(), false);
            }

            if (QuoteFormatUtil.isBlankValue(mPriceItem.mBidValue)) {
                resetBidPriceDisplay();
            } else if (mPriceItem.mBidColor != 0) {
                setBidPriceField(mPriceItem.mBidValue, mPriceItem.mBidColor, true);
                applyPriceButtonStyle(mBidPriceButtonContainer, mPriceItem.mBidColor, false);
            }

            if (QuoteFormatUtil.isBlankValue(mPriceItem.mAskValue)) {
                resetAskPriceDisplay();
            } else if (mPriceItem.mAskColor != 0) {
                setAskPriceField(mPriceItem.mAskValue, mPriceItem.mAskColor, true);
                applyPriceButtonStyle(mAskPriceButtonContainer, mPriceItem.mAskColor, false);
            }
        }
    }

    /**
     * Oversea and any unlisted type draw nothing here; OptionM refreshes both legs, and each leg
     * refresh recomputes the spread.
     */
    protected void updatePriceByTradeType() {
        switch (mTradeType) {
            case OptionM:
                updateOptionMPrice1();
                updateOptionMPrice2();
                break;
            case Stock:
            case EmgStock:
            case Future:
            case Option:
            case FutureM:
                updateStockPrice();
                break;
            case Oversea:
            default:
                break;
        }
    }


    /**
     * Needs mTradePriceEntryV2. It is reached from checkSymbolInfo after ensurePriceEntry, or from
     * price callbacks that are only registered there.
     */
    protected void updateStockPrice() {
        mPriceItem = mTradePriceEntryV2.getTradePriceItem(mSymbolID1);
        updatePriceFromItem();
    }

    /**
     * Stores leg 1 and recomputes; nothing is drawn until leg 2 is also present and ready.
     */
    protected void updateOptionMPrice1() {
        mOptionMPriceItem1 = mTradePriceEntryV2.getTradePriceItem(mSymbolID1);
        updateOptionMSpread();
    }

    protected void updateOptionMPrice2() {
        mOptionMPriceItem2 = mTradePriceEntryV2.getTradePriceItem(mSymbolID2);
        updateOptionMSpread();
    }

    /**
     * Row i is taken from presenter item i, for at most five rows. Empty rows are skipped and keep
     * their previous content. A blank price clears that side; a non-zero colour updates the count
     * text, the button, the side tag and the field id; colour 0 leaves the side unchanged.
     */
    protected void updateFivePriceTableData() {
        if (mBidAskWrapper != null) {
            int mBidAskSize = mBidAskWrapper.getItems().size();

            if (mBidAskSize > FIVE_TABLE_ITEM_COUNT) {
                mBidAskSize = FIVE_TABLE_ITEM_COUNT;
            }
            for (int i = 0; i < mBidAskSize; i++) {
                BidAskItem theItem = mBidAskWrapper.getItem(i);
                if (mBidAskWrapper.isEmptyRow(theItem))
                    continue;
                //買的那一排
                if (QuoteFormatUtil.isBlankValue(theItem.mBidPrice.value)) {
                    mPriceItems[i].clearBid();
                } else if (theItem.mBidPrice.color != 0) {
                    mPriceItems[i].mBidCountTextView.setText(theItem.mShowBidSize.value);
                    mPriceItems[i].mBidButton.update(theItem.mBidPrice.value, theItem.mBidPrice.color, theItem.mBidPrice.state);
                    // resolveClickEvent reads this tag back as the order side for the row's bid
                    // button.
                    mPriceItems[i].mBidButton.setTag(OrderSide.B);
                    // When the price text equals QuoteFormatUtil.volumeText(48), the button is
                    // still updated and then setEmpty is called on it.
                    if (theItem.mBidPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                        mPriceItems[i].mBidButton.setEmpty();
                    }
                    mPriceItems[i].mBidButton.setBidAskFieldID(theItem.mBidFieldID);
                    applyPriceButtonStyle(mPriceItems[i].mBidButton, theItem.mBidPrice.color, true);
                }
                //賣的那一排
                if (QuoteFormatUtil.isBlankValue(theItem.mAskPrice.value)) {
                    mPriceItems[i].clearAsk();
                } else if (theItem.mAskPrice.color != 0) {
                    mPriceItems[i].mAskButton.update(theItem.mAskPrice.value, theItem.mAskPrice.color, theItem.mAskPrice.state);
                    mPriceItems[i].mAskButton.setTag(OrderSide.S);
                    mPriceItems[i].mAskButton.setBidAskFieldID(theItem.mAskFieldID);
                    if (theItem.mAskPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                        mPriceItems[i].mAskButton.setEmpty();
                    }
                    mPriceItems[i].mAskCountTextView.setText(theItem.mShowAskSize.value);
                    applyPriceButtonStyle(mPriceItems[i].mAskButton, theItem.mAskPrice.color, true);
                }
            }
            // Hidden only after the rows are filled, so the bar shown in checkSymbolInfo stays up
            // until the first table draw.
            setFiveTableProgressBarVisible(View.INVISIBLE);
        } else {
            logger.error("updateFivePriceTableData : BidAskWrapper = null");
        }
    }


    /**
     * Scans the direct children, keeping the last FieldTextView and the last other TextView found;
     * FieldTextView is tested first. Colours 4 and 5 use the limit backgrounds and skip the
     * field's own background. Every other colour uses the default text selector, with the table
     * background when fromTable is true and the keyboard button background otherwise.
     */
    protected void applyPriceButtonStyle(ViewGroup container, int pType, boolean fromTable) {
        // Containers that are null or have no children are left unstyled.
        if (container == null || container.getChildCount() == 0)
            return;

        FieldTextView mFieldTextView = null;
        TextView mTextView = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FieldTextView) {
                mFieldTextView = (FieldTextView) container.getChildAt(i);
            } else if (container.getChildAt(i) instanceof TextView) {
                mTextView = (TextView) container.getChildAt(i);
            }
        }
        switch (pType) {
            case 4: // up limit
                if (mFieldTextView != null) mFieldTextView.setSkipDrawBackground(true);
                if (mTextView != null) {
                    mTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_up_down_limit_text));
                }
                container.setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_keyboard_button_uplimit);
                break;
            case 5: // down limit
                if (mFieldTextView != null) mFieldTextView.setSkipDrawBackground(true);
                if (mTextView != null) {
                    mTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_up_down_limit_text));
                }
                container.setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_keyboard_button_downlimit);
                break;
            default:
                if (mFieldTextView != null) mFieldTextView.setSkipDrawBackground(false);

                if (mTextView != null) {
                    mTextView.setTextColor(ContextCompat.getColorStateList(mContext, ResourceIds.ColorIds.color_selector_five_price_default_button_text));
                }
                if (fromTable) {
                    container.setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_table_type_button);
                } else {
                    container.setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_keyboard_default_button);
                }
                break;
        }
    }

    /**
     * Runs only when both legs are present and ready. Each non-blank leg value is parsed with
     * Double.parseDouble, which throws NumberFormatException on non-numeric text. A spread is
     * computed only when both inputs it needs are present, and otherwise stays null.
     */
    protected void updateOptionMSpread() {
        if (mOptionMPriceItem1 != null && mOptionMPriceItem1.mIsReady && mOptionMPriceItem2 != null && mOptionMPriceItem2.mIsReady) {

            Double mBid1 = null;
            Double mBid2 = null;
            Double mAsk1 = null;
            Double mAsk2 = null;
            Double mClose1 = null;
            Double mClose2 = null;

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem1.mBidValue))
                mBid1 = Double.parseDouble(mOptionMPriceItem1.mBidValue);

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem2.mBidValue))
                mBid2 = Double.parseDouble(mOptionMPriceItem2.mBidValue);

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem1.mAskValue))
                mAsk1 = Double.parseDouble(mOptionMPriceItem1.mAskValue);

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem2.mAskValue))
                mAsk2 = Double.parseDouble(mOptionMPriceItem2.mAskValue);

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem1.mPreClose))
                mClose1 = Double.parseDouble(mOptionMPriceItem1.mPreClose);

            if (!QuoteFormatUtil.isBlankValue(mOptionMPriceItem2.mPreClose))
                mClose2 = Double.parseDouble(mOptionMPriceItem2.mPreClose);

            Double mBidSpread = null;
            Double mAskSpread = null;
            Double mCloseSpread = null;

            // Same-side legs add: bid is bid1 + bid2, ask is ask1 + ask2, close is close1 +
            // close2. Opposite sides subtract: bid is bid2 - ask1, ask is ask2 - bid1, close is
            // close2 - close1. Example: leg 1 bid 10, ask 12, close 11 and leg 2 bid 15, ask 16,
            // close 14 on opposite sides give bid 3, ask 6 and close 3.
            if (mSymbol1BS == mSymbol2BS) {
                if (mBid1 != null && mBid2 != null)
                    mBidSpread = PriceLimitCalculator.add(mBid1, mBid2);

                if (mAsk1 != null && mAsk2 != null)
                    mAskSpread = PriceLimitCalculator.add(mAsk1, mAsk2);

                if (mClose1 != null && mClose2 != null)
                    mCloseSpread = PriceLimitCalculator.add(mClose1, mClose2);
            } else {
                if (mBid2 != null && mAsk1 != null)
                    mBidSpread = PriceLimitCalculator.subtract(mBid2, mAsk1);

                if (mAsk2 != null && mBid1 != null)
                    mAskSpread = PriceLimitCalculator.subtract(mAsk2, mBid1);

                if (mClose1 != null && mClose2 != null)
                    mCloseSpread = PriceLimitCalculator.subtract(mClose2, mClose1);
            }

            // 1: unchanged, 2: above the previous close spread, 3: below it
            int mBidPriceColor = 1;
            int mAskPriceColor = 1;

            // Without a close spread both colours stay 1. Continuing the example: bid 3 equals
            // close 3 and stays 1, while ask 6 is above 3 and becomes 2.
            if (mCloseSpread != null) {
                if (mBidSpread != null) {
                    if (mBidSpread > mCloseSpread) {
                        mBidPriceColor = 2;
                    } else if (mBidSpread < mCloseSpread) {
                        mBidPriceColor = 3;
                    }
                }
                if (mAskSpread != null) {
                    if (mAskSpread > mCloseSpread) {
                        mAskPriceColor = 2;
                    } else if (mAskSpread < mCloseSpread) {
                        mAskPriceColor = 3;
                    }
                }
            }
            // Double.toString formats the text, so a spread of 3 shows and is sent as "3.0". A
            // missing spread resets the side to empty and disabled.
            if (mBidSpread != null) {
                setBidPriceField(mBidSpread.toString(), mBidPriceColor, true);
            } else {
                resetBidPriceDisplay();
            }

            if (mAskSpread != null) {
                setAskPriceField(mAskSpread.toString(), mAskPriceColor, true);
            } else {
                resetAskPriceDisplay();
            }
        }
    }

    @Override
    protected void onSymbolInfoChanged(Object pSymbolInfo) {
        // Expects a Pair2 whose first value is a comma-separated id string, for example "A,B".
        // Each id that matches symbol key 1 refreshes the key, reloads mSymbolInfo1 and rechecks.
        // If an id appears twice, the second check returns early once the first one has set
        // mIsRef.
        if (mSymbolKey1 == null) {
            logger.error("updateSymbolInfo ： SymbolKey為Null");
            return;
        }
        if (pSymbolInfo instanceof Pair2) {
            Pair2 data = (Pair2) pSymbolInfo;
            if (data.first instanceof String) {
                String ids_string = (String) data.first;
                String[] ids = ids_string.split(",");

                for (String id : ids) {
                    if (mSymbolKey1.matches(id)) {
                        mSymbolKey1.refresh();
                        mSymbolInfo1 = mSymbolKey1.getSymbolInfo();
                        checkSymbolInfo();
                    }
                }
            }
        }
    }

    @Override
    protected void onTradePriceReceived(String pSymbolID) {
        if (mSymbolID1.equals(pSymbolID)) {
            if (mTradeType == ProductType.OptionM)
                updateOptionMPrice1();
            else
                updateStockPrice();
        }
        if (mSymbolID2.equals(pSymbolID))
            updateOptionMPrice2();
    }

    protected void setCurrentPriceButtonDate(String mDate) {
        // A blank date shows the empty label instead, the same text resetCurrentPriceDisplay uses.
        if (QuoteFormatUtil.isBlankValue(mDate)) {
            mCurrentPriceButtonDate.setText(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_five_price_current_price_button_empty_text));
        } else {
            mCurrentPriceButtonDate.setText(mDate);
        }
    }

    /**
     * The same PriceField instance is filled and passed to setField on each call; settleState is
     * always Normal, and pEnable turns the whole container on or off.
     */
    protected void setCurrentPriceField(String pValue, int pColor, boolean pEnable) {
        mCurrentPriceField.color = pColor;
        mCurrentPriceField.settleState = SettleState.Normal;
        mCurrentPriceField.value = pValue;
        mCurrentPriceButton.setField(mCurrentPriceField);
        ViewUtils.setViewEnabled(mCurrentPriceButtonContainer, pEnable);
    }

    protected void setBidPriceField(String pValue, int pColor, boolean pEnable) {
        mBidPriceField.color = pColor;
        mBidPriceField.settleState = SettleState.Normal;
        mBidPriceField.value = pValue;
        mBidPriceButton.setField(mBidPriceField);
        ViewUtils.setViewEnabled(mBidPriceButtonContainer, pEnable);
    }

    protected void setAskPriceField(String pValue, int pColor, boolean pEnable) {
        mAskPriceField.color = pColor;
        mAskPriceField.settleState = SettleState.Normal;
        mAskPriceField.value = pValue;
        mAskPriceButton.setField(mAskPriceField);
        ViewUtils.setViewEnabled(mAskPriceButtonContainer, pEnable);
    }

    /**
     * Only clears the price type when TradeUtil.isNumeric rejects the text, for example the empty
     * placeholder value; numeric text leaves the event's type as it was.
     */
    protected void applyOrderPrice(FivePriceInfo event, String pPrice) {
        if (!TradeUtil.isNumeric(pPrice)) {
            event.setPriceType((PriceType) null);
        }
    }

    @Override
    protected void onOptionInvalid() {
        // do nothing
    }

    /**
     * Each view is checked for null because the OptionM and Oversea layouts don't bind all three
     * field views.
     */
    protected void setPriceFieldColor(int pColorID) {
        if (mAskPriceButton != null)
            mAskPriceButton.setOptionalColorKey(pColorID);
        if (mBidPriceButton != null)
            mBidPriceButton.setOptionalColorKey(pColorID);
        if (mCurrentPriceButton != null)
            mCurrentPriceButton.setOptionalColorKey(pColorID);
    }

    /**
     * The flag is inverted: true turns UI colour off on each bound field view, and false turns it
     * back on.
     */
    protected void setFieldTextViewCustomColor(boolean pEnable) {
        if (mAskPriceButton != null)
            mAskPriceButton.setUIColorEnabled(!pEnable);
        if (mBidPriceButton != null)
            mBidPriceButton.setUIColorEnabled(!pEnable);
        if (mCurrentPriceButton != null)
            mCurrentPriceButton.setUIColorEnabled(!pEnable);
    }

    /**
     * The clicked id is matched against the fixed buttons first. Bid and ask set the side, and the
     * current price sets none. The price-type and market buttons send their label text and
     * PriceType tag. Otherwise each table row's ask and then bid button is tried, returning at the
     * first match with the button's value and tagged side. An unmatched id returns an event with
     * nothing set.
     */
    @Override
    protected FivePriceInfo resolveClickEvent(View pParentView) {
        int mClickedId = pParentView.getId();
        FivePriceInfo event = new FivePriceInfo();

        if (mClickedId == ResourceIds.IdRes.id_five_price_buy_price_linear_layout) {
            applyOrderPrice(event, mBidPriceField.value);
            event.setPrice(mBidPriceField.value);
            event.setBuySell(OrderSide.B);
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_sell_price_linear_layout) {
            applyOrderPrice(event, mAskPriceField.value);
            event.setPrice(mAskPriceField.value);
            event.setBuySell(OrderSide.S);
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_current_price_button_linear_layout) {
            applyOrderPrice(event, mCurrentPriceField.value);
            event.setPrice(mCurrentPriceField.value);
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_current_price_button_no_value) {
            // The tag, not the text, is the price for this button; resetCurrentPriceDisplay and
            // bindNoValueCurrentPriceView set it.
            event.setPrice((String) mNoValueCurrentPriceButton.getTag());
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_pt_button1_text_view) {
            event.setPrice(mPTButton1.getText().toString());
            event.setPriceType((PriceType) pParentView.getTag());
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_pt_button2_text_view) {
            event.setPrice(mPTButton2.getText().toString());
            event.setPriceType((PriceType) pParentView.getTag());
        } else if (mClickedId == ResourceIds.IdRes.id_five_price_market_text_view) {
            event.setPrice(mMarketPriceButton.getText().toString());
            event.setPriceType((PriceType) pParentView.getTag());
        } else {
            for (FivePriceClearer theFivePriceClearer : mPriceItems) {
                if (mClickedId == theFivePriceClearer.mAskButton.getId()) {
                    String mAskPrice = theFivePriceClearer.mAskButton.getValue();
                    applyOrderPrice(event, mAskPrice);
                    event.setPrice(mAskPrice);
                    event.setBuySell((OrderSide) theFivePriceClearer.mAskButton.getTag());
                    return event;
                } else if (mClickedId == theFivePriceClearer.mBidButton.getId()) {
                    String mBidPrice = theFivePriceClearer.mBidButton.getValue();
                    applyOrderPrice(event, mBidPrice);
                    event.setPrice(mBidPrice);
                    event.setBuySell((OrderSide) theFivePriceClearer.mBidButton.getTag());
                    return event;
                }
            }
        }
        return event;
    }

    /**
     * The table's current visibility decides the action: hidden calls showKeyboard, and visible
     * calls stopTrading.
     */
    protected OnClickListener createSwitchClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View pParentView) {
                if (mFivePriceTable.getVisibility() != View.VISIBLE) {
                    showKeyboard();
                } else {
                    stopTrading();
                }
            }
        };
    }

}
