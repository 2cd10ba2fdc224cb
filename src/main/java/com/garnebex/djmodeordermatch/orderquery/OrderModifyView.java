/*
 * Builds the panel that deletes an order, changes its quantity or changes its price, for one row
 * of an order query list. The caller sets the services and trade account, then calls bindOrder;
 * that inflates the layout, wires the controls, fills the order table and starts the quote,
 * symbol-info and oversea-info requests. Their callbacks (onEvent, onSymbolInfoReady,
 * onOverseaResult) later refine the price, lot size, spread and symbol text held in the shared
 * fields. Pressing the action button validates the input, builds a ModifyOrder and hands it to the
 * query adapter for signing. Certificate callbacks may resend it, and onResponse shows the result.
 */
package com.garnebex.djmodeordermatch.orderquery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.FillStatus;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djcoretrade.order.tracking.ExchangeMarket;
import com.garnebex.djcoretrade.order.tracking.TradeEventTracker;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardConfig;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardType;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodeordermatch.R;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderDetailPage;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController.OrderTextFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one order's delete or modify panel and receives the quote, symbol-info, info-query,
 * certificate, match-report, key and order-result callbacks that feed it.
 */
public class OrderModifyView extends RelativeLayout implements EventReceiver, KeyEventListener,
        MatchReportCallbacks.MatchReportListener,
        ICertFlowCallback,
        SymbolInfoCallback,
        TradeService.TradeCallback,
        RequestListener,
        OrderDetailPage.OrderDetailListener,
        OrderQueryView.OrderQueryServiceListener
{
    /**
     * One logger for every instance; bindOrder logs the order's two trade IDs through it.
     */
    private static final Logger logger = LoggerFactory.getLogger(OrderModifyView.class);

    /**
     * Callbacks to the host: onClose when the panel should be dismissed, and onOrderSubmitted when
     * the server reports the modification as OK.
     */
    public static interface OrderActionListener {
        public void onClose();
        public void onOrderSubmitted();
    }

    /**
     * Wraps the localized buy or sell word in parentheses after an oversea exchange name.
     */
    protected static final String FORMAT_OVERSEA_BS = "(%s)";
    /**
     * Milliseconds the cancel button stays disabled after a modification is sent, before
     * CancelTimerTask enables it again.
     */
    protected static final long DELAY_CANCEL_BTN_TIMMER = 5000;
    /**
     * Tick parameter passed to the tick helpers when no symbol info has arrived yet, so they know
     * there is no symbol step.
     */
    protected static final int INVALID_SP = Integer.MIN_VALUE;

    /**
     * Quote field schema taken from AppObjectStore in bindOrderInfo; it supplies the label for the
     * order's display number.
     */
    protected FieldTableLoader mFieldSchemaConfig;
    private OrderQueryView mOrderQuerySvcAdapter;
    private OrderDetailPage mOrderDetailServiceAdapter;
    private OrderQueryAgent mTradeEntryAgent;
    protected OrderTextFormatter mTableInfo;

    protected TextView mActionMsgTitle;
    protected TextView mActionMsg;

    /** 委託查詢的資料列，內含委託資料 OrderEntry */
    protected PlainOptions mOrderQueryRow;
    /**
     * Position of the bound row in the adapter's data entry, read once in bindOrder.
     */
    private int mDataIndex;
    /**
     * Oversea symbol details for the order; bindOrderInfo clears it, and onOverseaResult sets it
     * when the info query returns a match for the order's symbol.
     */
    protected OverseaItem mOverseaItem;

    /**
     * Latest quote for the order's symbol; selectLimitPrice and getPrice read it only when its
     * ready flag is set.
     */
    protected QuoteFields mTradePriceItem;
    /**
     * Shared price query; created and subscribed lazily in queryTradePrice, and unsubscribed in
     * close, onOrderDone and the back key handler.
     */
    protected TradePriceQuery mTradePriceEntry;
    protected DataManager mSymbolService;
    protected QuoteService mQuoteService;
    /**
     * Symbol info for the first leg, or the only one; it supplies the tick step, lot size,
     * exchange ID and spread parameters.
     */
    protected TradeSymbolInfo mSuperSymbolInfo;
    /**
     * Symbol info for the second leg of a two-leg order, passed to the leg views only.
     */
    protected TradeSymbolInfo mSuperSymbolInfo2;

    protected final String FORMAT_STK_TT = "%s";

    private XButton mDelOrderBtn;
    private XButton mModPriceBtn;
    private XButton mModVolumnBtn;
    private XButton mLimitPriceBtn;
    private XButton mMarketPriceBtn;
    private XButton mRangePriceBtn;
    private XButton mUpLimitPriceBtn;
    private XButton mDownLimitPriceBtn;
    private XButton mPreClosePriceBtn;
    private XButton mBestBidAsk;
    protected XButton mDoActionBtn;
    protected XButton mCancelBtn;

    private View mActionBtnGap;
    protected ViewGroup mCancelActionGroup;
    protected ViewGroup mViewDock;

    private boolean mIsTransferModOrder = false;

    private UIFontTextView mChangeQtyDesc;
    private UIFontTextView mModCondGroupDesc;
    protected UIFontTextView mTableDisplayNo;
    private UIFontTextView mAvailModQty;
    protected LinearLayout mTableSymbolGroup;
    protected UIFontTextView mTableSymbol1;
    protected UIFontTextView mTableSymbol2;
    protected UIFontTextView mTableOT;
    protected UIFontTextView mTableDateTT;
    protected UIFontTextView mTableAccount;
    private TextView mTableBuyType;
    protected UIFontTextView mQtyPrice;
    /** 其他說明字串 */
    private FieldTextView mQtyDescription;
    private RelativeLayout mTableGroup;

    private LinearLayout mDelNumTexGroup;
    private RelativeLayout mPriceBtnGroup;
    protected LinearLayout mQtySelectGroup;
    protected LinearLayout mPriceSelectGroup;
    protected LinearLayout mModCondGroup;
    private DJRadioGroup mCondRadioGroup;
    private DJToolbarRadioButton mCondRODRadioBtn;
    private DJToolbarRadioButton mCondIOCRadioBtn;
    private DJToolbarRadioButton mCondFOKRadioBtn;
    private LinearLayout mFutureChangePriceGroup;
    private LinearLayout mStockChangePriceGroup;

    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;

    /**
     * Set when a limit price was asked for before the quote was ready; onEvent clears it and
     * retries selectLimitPrice once a quote arrives.
     */
    protected boolean mRequestingPrice;
    /**
     * Holds this view so the anonymous listeners and the cleanup paths unregister the same object
     * they registered.
     */
    private final OrderModifyView mSelf;

    private OrderActionListener mOnButtonClickListener;

    /**
     * Quantity parsed from the quantity picker; falls back to 0 when the text is not an integer.
     */
    protected Integer mCurQty = 0; // For selected qty
    /**
     * Price parsed from the price picker and stepped by the tick buttons; it keeps its previous
     * value when the text cannot be parsed.
     */
    protected Double mCurPrice = 0.0; // For selected price
    protected TradeAccount mSelectedAccount;

    protected ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Which action the panel is in; it starts as Cancel so the delete layout shows first, and it
     * decides validation, request content and tracking.
     */
    protected OrderAction mCurOrderType = OrderAction.Cancel;

    /**
     * Price type of the modification; the select methods, typing a number and the step buttons
     * change it, and only LIMIT sends the picker's number.
     */
    protected PriceType mCurPT = PriceType.LIMIT;

    /**
     * True when the symbol's lot size is not a multiple of 1000; it switches the quantity unit
     * text and the quantity description.
     */
    protected boolean mIsNonLotSize = false;
    /**
     * Size of one round lot; getMaxQty divides by it and setOrderQty multiplies by it for
     * emerging-stock round-lot orders. onSymbolInfoReady replaces it when the symbol reports a lot
     * size that is not a multiple of 1000.
     */
    protected int mLotSize = 1000;

    /**
     * Tick table for the symbol, looked up in onSymbolInfoReady; while null, price stepping does
     * not update the picker and the tick check in validatePrice is skipped.
     */
    protected Spread mSpread;
    /**
     * Pending task that re-enables the cancel button; only the newest one may run.
     */
    protected CancelTimerTask mCancelBtnHandlerTask;
    protected Handler mHandler;

    private Handler mTextFocusHandler = new Handler();

    /**
     * True once signOrderMod or signOrderModAsync has accepted the request; onCertFlowNotify
     * checks it so a successful certificate flow does not send the same order twice.
     */
    protected boolean mIsSendOrderMod;
    private SymbolInfoWrapper mSymbolInfoWrapper;
    private TradeService mTSInfoSvc;

    /**
     * Only stores the formatter; layout and data wait for bindOrder, so the view is empty until
     * then.
     */
    public OrderModifyView(Context cx, AttributeSet attrs, OrderTextFormatter fmt) {
        super(cx, attrs);
        this.mIsSendOrderMod = false;
        this.mSelf = this;
        this.mTableInfo = fmt;
    }

    public OrderModifyView(Context cx, OrderTextFormatter fmt) {
        this(cx, (AttributeSet) null, fmt);
    }

    public void setQuoteService(QuoteService svc) {
        this.mQuoteService = svc;
    }

    public void setSymbolService(DataManager ss) {
        this.mSymbolService = ss;
    }

    /**
     * Entry point after construction. setTradeAccount must be called before this, because
     * initViews and bindOrderInfo read the account, and the adapter must already hold the row at
     * index. The layout is inflated before initViews looks up its children, and the views exist
     * before bindOrderInfo writes to them.
     */
    public void bindOrder(OrderQueryView svcAdapter,int index) {
        this.mOrderQuerySvcAdapter = svcAdapter;
        // Registers this view for the adapter's order-query callbacks, such as the change-price
        // timeout.
        this.mOrderQuerySvcAdapter.setTradeOrderQueryServiceListener(this);
        this.mDataIndex = index;
        this.mOrderQueryRow = (PlainOptions) this.mOrderQuerySvcAdapter.getTradeDataEntry().getItemAt(this.mDataIndex);

        // Main-looper handler used to post the cancel-button timer, so the button is always
        // re-enabled on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());

        this.inflateLayout();
        this.initViews();
        this.bindOrderInfo();

        OrderEntry orderEntry = this.mOrderQueryRow.getOrder();
        if (orderEntry != null) logger.info("setOrderQureyServiceAdapter=> tradeID1:{} tradeID2:{}",
                orderEntry.tradeID, orderEntry.tradeID2);

        // Only sub (oversea) accounts ask the info service for the symbol; the answer arrives in
        // onOverseaResult and adds the name and currency.
        if (mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Sub && orderEntry != null) {
            this.startInfoQuery(mSelectedAccount.getAccountTypeId(), orderEntry.symbol);
        }
        // Always requested, even when the order is null; onSymbolInfoReady later sets the lot
        // size, the spread and the symbol text.
        this.requestSymbolInfo();
    }

    /**
     * Inflates straight into this RelativeLayout, so findViewById in initViews finds every child.
     */
    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_oq_del_mod, this);
    }

    /**
     * Looks up every child view, installs the click and picker listeners, sets the initial button
     * and condition state, and registers for back-key and match-report events. The event-bus
     * registration is undone in close, onOrderDone or the back key handler, and the match-report
     * listener in onDetachedFromWindow.
     */
    protected void initViews() {
        this.mDelOrderBtn = (XButton) findViewById(R.id.btn_del_order);
        this.mModVolumnBtn = (XButton) findViewById(R.id.btn_mod_volumn);
        this.mModPriceBtn = (XButton) findViewById(R.id.btn_mod_price);
        // Uses each button's current background as its pressed drawable too; switchOrderAction
        // resets this after it swaps backgrounds.
        this.mDelOrderBtn.setPressedDrawable(this.mDelOrderBtn.getBackground(), true, false);
        this.mModVolumnBtn.setPressedDrawable(this.mModVolumnBtn.getBackground(), true,
                false);
        this.mModPriceBtn.setPressedDrawable(this.mModPriceBtn.getBackground(), true,
                false);

        //訂單背景
        this.mViewDock = (ViewGroup) findViewById(R.id.id_oq_del_mod_dock);
        this.initDockBackground();

        //修改刪除單資訊
        this.mTableBuyType = (TextView) findViewById(R.id.table_delmod_buytype);
        // The buy/sell cell is resized only on screens wider than 480 pixels; narrower screens
        // keep the layout values.
        final int winWidth = getResources().getDisplayMetrics().widthPixels;
        if(winWidth>480){
            float buyTypeWidth = (float) winWidth * 0.17f;// 調整該欄位寬度是螢幕寬*17%
            mTableBuyType.getLayoutParams().width = (int) ((float) winWidth * 0.17);
            // Integer division: a width of 1080 gives 1080/640 = 1, so 16pt; a width of 1280 gives
            // 2, so 32pt.
            final float textSize = winWidth / 640 * 16; //字級依螢幕寬度倍數放大
            mTableBuyType.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);
        }

        this.mTableAccount = (UIFontTextView) findViewById(R.id.table_delmod_account);
        this.mTableDisplayNo = (UIFontTextView) findViewById(R.id.table_delmod_disp_no);
        this.mTableDateTT = (UIFontTextView) findViewById(R.id.table_delmod_date_tt);
        this.mTableSymbolGroup = (LinearLayout) findViewById(R.id.table_delmod_symbol_group);
        this.mTableSymbol1 = (UIFontTextView) findViewById(R.id.table_delmod_symbol1);
        this.mTableSymbol2 = (UIFontTextView) findViewById(R.id.table_delmod_symbol2);
        this.mTableOT = (UIFontTextView) findViewById(R.id.table_delmod_ot);
        this.mQtyPrice = (UIFontTextView) findViewById(R.id.table_delmod_qty_price);
        this.mQtyDescription = (FieldTextView) findViewById(R.id.table_delmod_qtyDescription);
        this.mAvailModQty = (UIFontTextView) findViewById(R.id.avail_mod_vol);
        this.mActionMsgTitle = (TextView) findViewById(R.id.action_msg_title);
        this.mActionMsg = (TextView) findViewById(R.id.action_msg);
        this.mQtySelectPicker = (XNumberPicker) findViewById(R.id.qty_select_picker);
        this.mPriceSelectPicker = (XNumberPicker) findViewById(R.id.price_select_picker);

        this.mChangeQtyDesc = (UIFontTextView) findViewById(R.id.order_del_mod_change_qty_desc);

        this.mTableGroup = (RelativeLayout) findViewById(R.id.del_mod_table_container);
        this.mDelNumTexGroup = (LinearLayout) findViewById(R.id.del_num_group);
        this.mPriceBtnGroup = (RelativeLayout) findViewById(R.id.price_btn_group);
        this.mQtySelectGroup = (LinearLayout) findViewById(R.id.qty_select_group);
        this.mPriceSelectGroup = (LinearLayout) findViewById(R.id.price_select_group);
        this.mModCondGroup = (LinearLayout) findViewById(R.id.mod_condition_group);
        this.mCancelActionGroup = (LinearLayout) findViewById(R.id.cancel_action_group);
        this.mCondRadioGroup = (DJRadioGroup) findViewById(R.id.mod_condition_DJRadioGroup);
        this.mModCondGroupDesc = (UIFontTextView) findViewById(R.id.mod_condition_group_desc);
        // ROD is checked by default; initConditionButtons may move the check to IOC or FOK when
        // ROD is not allowed.
        this.mCondRadioGroup.check(R.id.mod_cond_rod);
        this.mCondRODRadioBtn = (DJToolbarRadioButton) findViewById(R.id.mod_cond_rod);
        this.mCondIOCRadioBtn = (DJToolbarRadioButton) findViewById(R.id.mod_cond_ioc);
        this.mCondFOKRadioBtn = (DJToolbarRadioButton) findViewById(R.id.mod_cond_fok);
        // Mod Price
        this.mFutureChangePriceGroup = (LinearLayout) findViewById(R.id.oq_future_change_price_group);
        this.mStockChangePriceGroup = (LinearLayout) findViewById(R.id.oq_stock_change_price_group);
        this.mLimitPriceBtn = (XButton) findViewById(R.id.limitPriceBtn);
        this.mMarketPriceBtn = (XButton) findViewById(R.id.marketPriceBtn);
        this.mRangePriceBtn = (XButton) findViewById(R.id.rangePriceBtn);
        this.mUpLimitPriceBtn = (XButton) findViewById(R.id.oq_stock_btn_uplimit_price);
        this.mDownLimitPriceBtn = (XButton) findViewById(R.id.oq_stock_btn_downlimit_price);
        this.mPreClosePriceBtn = (XButton) findViewById(R.id.oq_stock_btn_preclose_price);
        this.mBestBidAsk = (XButton) findViewById(R.id.bestBidAsk);
        this.mBestBidAsk.setTextColor(ViewUtils.getColor(getContext(), R.color.text_color_tradebar_stock_subview_button_enable_five_price));
        this.mActionBtnGap = findViewById(R.id.doAction_btn_gap);
        this.mDoActionBtn = (XButton) findViewById(R.id.doAction_btn);
        this.mCancelBtn = (XButton) findViewById(R.id.cancel_btn);
        // The cancel button starts as Cancel; after a send it becomes Close, and switchOrderAction
        // sets it back.
        this.mCancelBtn.setText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Cancel));

        // With the patent flag on, each condition button gets the single-button background instead
        // of the layout's grouped look.
        if (AppConfig.ENABLE_PATENT) {
            this.applySingleCondButtonBackground();
        }
        // Both bottom buttons get drawn gradient backgrounds before any listener can fire.
        this.initCancelButtonBackground();
        this.initActionButtonBackground();
        // The three action tabs only record the chosen action and relayout; nothing is sent until
        // the action button is pressed.
        mDelOrderBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurOrderType = OrderAction.Cancel;
                switchOrderAction(mCurOrderType);
            }
        });
        mModVolumnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurOrderType = OrderAction.ChangeQty;
                switchOrderAction(mCurOrderType);
            }
        });
        mModPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurOrderType = OrderAction.ChangePrice;
                switchOrderAction(mCurOrderType);
            }
        });

        // Limit pairs with ROD; market and range price below pair with IOC. Each button first
        // fills the picker, then checks the condition.
        mLimitPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.limitPriceBtn) {
                    selectLimitPrice();
                    mCondRODRadioBtn.setChecked(true);
                }
            }
        });
        mMarketPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.marketPriceBtn) {
                    selectMarketPrice();
                    mCondIOCRadioBtn.setChecked(true);
                }
            }
        });
        mRangePriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rangePriceBtn) {
                    selectMarketRangePrice();
                    mCondIOCRadioBtn.setChecked(true);
                }
            }
        });
        // Up-limit, down-limit and reference price only set the price type and a text marker; no
        // number is written, and the request carries price 0.0.
        mUpLimitPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUpLimitPrice();
            }
        });
        mDownLimitPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDownLimitPrice();
            }
        });
        mPreClosePriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRefPrice();
            }
        });
        // Opens the best bid/ask keyboard on the price field, anchored to this button.
        mBestBidAsk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTradeKeyboard(KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), mBestBidAsk);
            }
        });
        //ROD RadioBtn
        mCondRODRadioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLimitPrice();
            }
        });
        //IOC RadioBtn
        mCondIOCRadioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureMarketPrice();
            }
        });
        //FOK RadioBtn
        mCondFOKRadioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureMarketPrice();
            }
        });

        // validateInput returns false both on errors and when the tick warning dialog is open; in
        // that case the dialog's YES sends the order.
        this.mDoActionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()) {
                    sendOrderMod();
                }
            }
        });

        // The host decides whether the panel closes; close does nothing without a listener.
        this.mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify caller the UI should be closed
                close();
            }
        });

        //買賣口數選擇器
        this.mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            // Runs on every picker change; text such as an empty string or a unit marker makes the
            // quantity 0, which checkQty rejects.
            @Override
            public void onValueChanged() {
                try {
                    mCurQty = Integer.parseInt(mQtySelectPicker.getCurrentValue());
                } catch (Exception e) {
                    mCurQty = 0;
                }
            }
        });
        //編輯買賣口數
        this.mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(final XNumberPicker picker, final NumericEditText editText) {
                showTradeKeyboard(KeyboardType.KEYBOARD_NUMERIC, mQtySelectPicker.getNumericEditText(), null);
            }
        });
        //口數增加值
        this.mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                increaseQty();
            }
        });
        //口數減少值
        this.mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                decreaseQty();
            }
        });
        //委託價格選擇器
        this.mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // If the picker shows a price-type marker and the user types a digit, the last
                // character is numeric. The type then switches to LIMIT and the full text is
                // written back with the caret at the end.
                String priceText = mPriceSelectPicker.getCurrentValue();
                //當現在的priceTableType不等於LIMIT，且輸入的priceText是數字的話，則將priceTableType調整到LIMIT，並把編輯區的數字顯示出來。
                if (priceText.length() > 0) {
                    // 判斷是否為數字
                    String checkedText = priceText.substring(priceText.length() - 1);
                    // mCurPT is already LIMIT after a numeric entry here, so the check below only
                    // matters for other kinds of text.
                    if (mCurPT != null && mCurPT != PriceType.LIMIT && TradeUtil.isNumeric(checkedText)) {
                        mCurPT = PriceType.LIMIT;
                        mPriceSelectPicker.setUnitAndValueVisibility(true, true);
                        mPriceSelectPicker.setCurrentValue(priceText);
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    }
                }

                // Parse failures are swallowed on purpose: for a marker such as market price,
                // mCurPrice keeps its last number.
                try {
                    if (TradeUtil.isNumeric(mPriceSelectPicker.getCurrentValue())) {
                        mCurPT = PriceType.LIMIT;
                    }
                    mCurPrice = Double.parseDouble(mPriceSelectPicker.getCurrentValue());
                } catch (Exception e) {
                }
            }
        });

        // Price editing uses the numeric keyboard anchored to the best bid/ask button.
        this.mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(final XNumberPicker picker, final NumericEditText editText) {
                // 鍵盤地CallBack
                showTradeKeyboard(KeyboardType.KEYBOARD_NUMERIC, editText, mBestBidAsk);
            }
        });
        //委託價格向上調整
        this.mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                increasePrice();
            }
        });
        //委託價格向下調整
        this.mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                decreasePrice();
            }
        });

        initQtyDescriptionField();
        updateActionButtons();
        initConditionButtons();
        switchOrderAction(mCurOrderType);
        // For handle back button
        EventBus.register("CALLBACK_KEYEVENT",this);
        MatchReportCallbacks.addListener(this);
    }

    /**
     * IOC and FOK need a market-style price unless one is already shown. Market or market-range
     * text is kept, and anything else, including a typed number, becomes market price.
     */
    protected void ensureMarketPrice() {
        String p = mPriceSelectPicker.getCurrentValue();
        if (!getResources().getString(R.string.string_market_price).equalsIgnoreCase(p) &&
                !getResources().getString(R.string.string_marketrange_price).equalsIgnoreCase(p)) {
            selectMarketPrice();
        }
    }

    /**
     * Gives each time-in-force button its own standalone background; called only when the patent
     * flag is on.
     */
    protected void applySingleCondButtonBackground() {
        mCondRODRadioBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mCondIOCRadioBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mCondFOKRadioBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
    }

    /**
     * Tells the host to close, then unsubscribes from price updates and key events. None of this
     * runs when no listener is set. The match-report listener is removed later, in
     * onDetachedFromWindow.
     */
    public void close() {
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClose();
            if (mTradePriceEntry != null) {
                this.mTradePriceEntry.removeCallback(this);
            }
            EventBus.unregister("CALLBACK_KEYEVENT",mSelf);
        }
    }

    /**
     * Installs the multi-line field with its colour before any setFieldValue call writes the
     * quantity text.
     */
    protected void initQtyDescriptionField() {
        final MultipleLineTextField field = new MultipleLineTextField();
        field.setOptionalColor(R.color.color_TRA_TradeDelModQtyMsgFG);

        mQtyDescription.setField(field);
    }

    /**
     * The two gradient stops are the same theme background colour, so the dock gets a solid fill
     * with 5dp rounded corners.
     */
    protected void initDockBackground() {
        ColorPair cpTheme = mUITheme.getColorPair(R.color.color_TRA_TradeOrderDefaultBG);

        Drawable bgDockView = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM
                , new int[] { cpTheme.background,cpTheme.background});

        ((GradientDrawable) bgDockView).setCornerRadius (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources ().getDisplayMetrics ()));

        ViewUtils.setBackground (mViewDock, bgDockView);

    }

    /**
     * Pulls focus to the account cell, which is focusable in touch mode, so no input field holds
     * focus.
     */
    public void requestTableFocus() {
        this.mTableAccount.setFocusableInTouchMode(true);
        this.mTableAccount.requestFocus();
    }

    /**
     * The shader factory builds a vertical gradient with four stops at 0, 0.5, 0.55 and 1. It is
     * recreated on each resize, so it always spans the button's current height. The corners are
     * rounded by 4dp.
     */
    protected void initCancelButtonBackground() {
        LayerDrawable lds;
        int radius;
        PaintDrawable durgerRect;

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(width / 2,
                        0, width / 2, height,
                        new int[] { 0xff8e8e8e, 0xff505050, 0xff353535,0xff000000 },
                        new float[] { 0, 0.5f, 0.55f, 1 },
                        Shader.TileMode.REPEAT);
                return lg;
            }
        };
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        p.setCornerRadius(radius);
        durgerRect = p;

        // A single-layer LayerDrawable wraps the shaped paint.
        Drawable[] dlist = {durgerRect};

        lds = new LayerDrawable(dlist);
        ViewUtils.setBackground(mCancelBtn, lds);
        // The new gradient is also used as the pressed state, so pressing does not change the
        // look.
        mCancelBtn.setPressedDrawable(mCancelBtn.getBackground(), true, false);
    }

    /**
     * Same construction as the cancel button, with the action button's own gradient colours.
     */
    protected void initActionButtonBackground() {
        LayerDrawable lds;
        int radius;
        PaintDrawable durgerRect;

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(width / 2, 0, width / 2, height,
                        new int[] { 0xffc19b1e, 0xff8a6a00, 0xff6c5604,0xff433500 },
                        new float[] { 0, 0.5f, 0.55f, 1 },
                        Shader.TileMode.REPEAT);
                return lg;
            }
        };
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        p.setCornerRadius(radius);
        durgerRect = p;

        Drawable[] dlist = {durgerRect};

        lds = new LayerDrawable(dlist);
        ViewUtils.setBackground(mDoActionBtn, lds);
        mDoActionBtn.setPressedDrawable(mDoActionBtn.getBackground(), true, false);
    }

    /**
     * Called by the order-query adapter when a price change times out; shows an OK-only box with
     * the failure message.
     */
    @Override
    public void onChangePriceTimeout() {
        MessageBox dlg = MessageBox.MessageBoxFactory.create(getContext(), true);
        dlg.setTitle(getContext().getString(R.string.app_name));
        dlg.setType(MessageBox.MessageType.MB_OK);
        dlg.buildAndShow();
        // The message is set after buildAndShow and before the final show, so it appears when the
        // box is shown.
        dlg.setMessageResource(R.string.trade_order_query_del_mod_change_price_fail_msg);
        dlg.show();
    }

    /**
     * Writes the live quote into the picker when it is ready. Otherwise it sets mRequestingPrice,
     * and onEvent calls this method again when a quote for the symbol arrives while the type is
     * still LIMIT.
     */
    protected void selectLimitPrice() {
        mCurPT = PriceType.LIMIT;
        if(mTradePriceItem != null && mTradePriceItem.mIsReady) {
            mPriceSelectPicker.setCurrentValue(mTradePriceItem.mPriceValue);
            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
        }
        else {
            mRequestingPrice = true;
        }
    }

    /**
     * The market, market-range, up-limit, down-limit and reference-price selectors write a
     * localized marker into the picker, move the caret to the end and set the matching price type.
     */
    protected void selectMarketPrice() {
        mPriceSelectPicker.setCurrentValue(getResources().getString(R.string.string_market_price));
        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
        mCurPT = PriceType.MARKET;
    }

    protected void selectMarketRangePrice() {
        mPriceSelectPicker.setCurrentValue(getResources().getString(R.string.string_marketrange_price));
        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
        mCurPT = PriceType.MARKETRANGE;
    }

    protected void selectUpLimitPrice() {
        mCurPT = PriceType.UPLIMIT;
        mPriceSelectPicker.setCurrentValue(getResources().getString(R.string.string_uplimit_price));
        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
    }

    protected void selectDownLimitPrice() {
        mCurPT = PriceType.DOWNLIMIT;
        mPriceSelectPicker.setCurrentValue(getResources().getString(R.string.string_downlimit_price));
        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
    }

    protected void selectRefPrice() {
        mCurPT = PriceType.REFPRICE;
        mPriceSelectPicker.setCurrentValue(getResources().getString(R.string.string_pre_price));
        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
    }

    /**
     * Decides which time-in-force buttons show and which is checked. Stock and sub accounts hide
     * the whole condition group. Other accounts use the defaults for the account and product type.
     * FOK is removed for pre-orders and for partly filled orders.
     */
    protected void initConditionButtons() {
        boolean canRod = false;
        boolean canIoc = false;
        boolean canFok = false;

        if((mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Stock) || mSelectedAccount.getAccountType() == AccountType.Sub) {
            mCondRadioGroup.setVisibility(View.GONE);
            mModCondGroupDesc.setVisibility(View.GONE);
        }
        else {
            OrderEntry order = mOrderQueryRow.getOrder();
            ProductType productType = this.getProductType(order);
            DefaultTradeConditionItem dtci = TradeDefaults.getDefaultTradeConditionItem(mSelectedAccount, productType);
            if(dtci.list != null) {
                canRod = dtci.list.contains(TimeInForce.ROD);
                canIoc = dtci.list.contains(TimeInForce.IOC);
                canFok = dtci.list.contains(TimeInForce.FOK);
            }

            if (order.isPreOrder) {
                canFok = false;
            } else if (order.matchFlag == FillStatus.Partial ) {
                canFok = false;
            }

            mCondRODRadioBtn.setVisibility(canRod ? View.VISIBLE : View.GONE);
            mCondIOCRadioBtn.setVisibility(canIoc ? View.VISIBLE : View.GONE);
            mCondFOKRadioBtn.setVisibility(canFok ? View.VISIBLE : View.GONE);

            // Checks the first allowed condition in the order ROD, IOC, FOK; when none is allowed,
            // the layout's ROD check stays.
            if (canRod) {
                mCondRODRadioBtn.setChecked(true);
            } else if (canIoc) {
                mCondIOCRadioBtn.setChecked(true);
            } else if (canFok) {
                mCondFOKRadioBtn.setChecked(true);
            }
        }
    }

    /**
     * Maps the order to the product type used by defaults and layout. The emerging-stock check
     * comes first. Then stock order types give Stock, futures and options become their multi-leg
     * kinds when symbol2 is not empty, and the oversea order types give Oversea. Any other order
     * type gives None.
     */
    protected ProductType getProductType(OrderEntry orderEntry) {
        ProductType pt = ProductType.None;

        if (TradeDefaults.isEmgTTType(mSelectedAccount == null ? null : mSelectedAccount.getAccountTypeId(), orderEntry.tt)) {
            pt = ProductType.EmgStock;
        }
        else {
            switch(orderEntry.tt) {
                case STK_ODD:
                case STK_AFTER:
                case STK_QUOTE_ODD:
                case STK_NORMAL:
                    pt = ProductType.Stock;
                    break;
                case F_FUTURE:
                    // For example an F_FUTURE order with a non-empty symbol2 gives FutureM, which
                    // hides the side text in getOrderTypeWithSide.
                    pt = DjHelper.isNullOrEmpty(orderEntry.symbol2) ? ProductType.Future : ProductType.FutureM;
                    break;
                case F_OPTION:
                    pt = DjHelper.isNullOrEmpty(orderEntry.symbol2) ? ProductType.Option : ProductType.OptionM;
                    break;
                case SUB_HK:
                case SUB_US:
                case SUB_JP:
                case SUB_SHHK:
                case SUB_SZHK:
                    pt = ProductType.Oversea;
                    break;
                default:
                    break;
            }
        }
        return pt;
    }

    /**
     * Opens the trade keyboard for the given field with the order's symbols, so symbol-aware
     * keyboards such as best bid/ask can load prices. Either keyboard moves this view up.
     */
    protected void showTradeKeyboard(KeyboardType type, NumericEditText editText, View anchor) {
        OrderEntry order = mOrderQueryRow.getOrder();
        if (order == null) return;
        KeyboardConfig config = new KeyboardConfig(type, editText, null,
                order.symbol, order.symbol2, anchor);

        // The app config flag picks which keyboard controller opens; the config is the same either
        // way.
        if (AppConfig.mEnableNewTradeKeyboard) {
            config.mViewToMoveUp = this;
            TradeKeyboardController2.openKeyboard(
                    getContext(), config
            );
        }
        else {
            config.mViewToMoveUp = this;
            TradeKeyboardController.openKeyboard(
                    getContext(), config
            );
        }
    }

    /**
     * Steps the quantity up with the rule checker for this account, product and order type. The
     * upper bound is the order's remaining quantity from getMaxQty; for emerging round-lot orders
     * that bound is in lots. The picker shows whatever the checker returns, and its change
     * listener updates mCurQty.
     */
    protected void increaseQty() {
        OrderEntry order = mOrderQueryRow.getOrder();
        int adjustQty = 0;
        ProductType productType = getProductType(order);
        String curOrderLot = String.valueOf(getMaxQty(order));
        // The pair carries the maximum quantity as text and the string "1", so the checker keeps
        // the result within that bound.
        Pair2<String, String> interestPair = new Pair2<String, String>(curOrderLot, "1");
        BaseOrderQtyChecker checker = QtyRuleCenter.getPattern(
                mSelectedAccount,
                productType.getVersionCode(),
                order.tt.getVersionCode(),
                order.isEMGRound?1:0);

        // Step size from the checker's default trade volume, with force set to true.
        adjustQty = this.calcAdjustedQty(mSelectedAccount, true);

        // The lot size is set on QtyRuleCenter just before the checker runs, so the checker uses
        // this order's lot size.
        QtyRuleCenter.setLotSize(String.valueOf(order.lotSize));

        int intIncQty = checker.getNextQty(
                mCurQty.toString(),
                adjustQty,
                interestPair);
        mQtySelectPicker.setCurrentValue(String.valueOf(intIncQty));
    }

    /**
     * Returns the checker's default trade volume for the account, product and order type, which
     * the step methods use as the amount to move by.
     */
    protected int calcAdjustedQty(TradeAccount activeAcc, boolean force)
    {
        int adjustedQty = 0;
        OrderEntry order = mOrderQueryRow.getOrder();
        ProductType productType = getProductType(order);
        BaseOrderQtyChecker checker = QtyRuleCenter.getPattern(
                mSelectedAccount,
                productType.getVersionCode(),
                order.tt.getVersionCode(),
                order.isEMGRound?1:0);
        adjustedQty = checker.getTradeVolumeOrDefault(activeAcc,
                productType,
                order.tt,
                order.isEMGRound,
                force,
                false);

        return adjustedQty;
    }

    /**
     * Mirrors increaseQty with getPrevQty, using the same checker, step and bound.
     */
    protected void decreaseQty() {
        OrderEntry order = mOrderQueryRow.getOrder();
        int adjustQty = 0;
        ProductType productType = this.getProductType(order);
        String curOrderLot = String.valueOf(getMaxQty(order));
        Pair2<String, String> interestPair = new Pair2<String, String>(curOrderLot, "1");
        BaseOrderQtyChecker checker = QtyRuleCenter.getPattern(
                mSelectedAccount,
                productType.getVersionCode(),
                order.tt.getVersionCode(),
                order.isEMGRound?1:0);

        adjustQty = this.calcAdjustedQty(mSelectedAccount, true);

        QtyRuleCenter.setLotSize(String.valueOf(order.lotSize));

        int intDecQty = checker.getPrevQty(
                mCurQty.toString(),
                adjustQty,
                interestPair);
        mQtySelectPicker.setCurrentValue(String.valueOf(intDecQty));
    }

    /**
     * For a LIMIT price, adds one tick taken from the symbol step and the spread table, with
     * INVALID_SP when no symbol info has arrived. For any other type it switches to LIMIT and
     * starts from getPrice, so the first press turns a market marker into a number.
     */
    protected void increasePrice() {
        // Calc normal price
        if (mCurPT == PriceType.LIMIT) {
            // 使用商品的step
            final int sp = (mSuperSymbolInfo != null)? mSuperSymbolInfo.getSp() : INVALID_SP;
            double priceTick = SymbolTradeHelper.getNextTickUp(mCurPrice, sp, mSpread);
            mCurPrice += priceTick;
        } else {
            mCurPT = PriceType.LIMIT;
            mCurPrice = getPrice();
        }

        // Without a spread table the internal price still changes, but the picker is not rewritten
        // and shows the old value.
        if(this.mSpread != null)
            mPriceSelectPicker.setCurrentValue(mSpread.formatSpread(mCurPrice));
    }

    /**
     * Mirrors increasePrice: one tick down for LIMIT, otherwise switch to LIMIT at getPrice.
     */
    protected void decreasePrice() {
        // Calc normal price
        if (mCurPT == PriceType.LIMIT) {
            // 使用商品的step
            final int sp = (mSuperSymbolInfo != null)? mSuperSymbolInfo.getSp() : INVALID_SP;
            double priceTick = SymbolTradeHelper.getNextTickDown(mCurPrice, sp, mSpread);
            mCurPrice -= priceTick;
        } else {
            mCurPT = PriceType.LIMIT;
            mCurPrice = getPrice();
        }
        if(this.mSpread != null)
            mPriceSelectPicker.setCurrentValue(mSpread.formatSpread(mCurPrice));
    }

    /**
     * Returns the order's price, or the live quote when the order price is 0 (as for market
     * orders) and a ready quote parses. If the quote does not parse, 0 is returned.
     */
    protected double  getPrice () {
        PlainOptions queryRow = mOrderQueryRow;
        OrderEntry order = queryRow.getOrder();
        double oldPrice = order.price;
        if(oldPrice == 0) {
            if (mTradePriceItem != null && mTradePriceItem.mIsReady) {
                try {
                    oldPrice = Double.parseDouble(mTradePriceItem.mPriceValue);
                }
                catch (NumberFormatException e) {
                }
            }
        }
        return oldPrice;
    }

    /**
     * Fills the order table from the bound row: colours, buy/sell, account, display number, order
     * type, symbol, date, quantity text and unit, and the price. It then seeds the price picker
     * and mCurPT from the order and clears the per-order state.
     */
    protected void bindOrderInfo() {
        //取得委託書欄位資料
        final PlainOptions queryRow = mOrderQueryRow;
        final OrderEntry order = queryRow.getOrder();

        this.setTableColor(order);
        this.mTableBuyType.setText(this.mTableInfo.getBsText(order));
        this.mTableAccount.setText(TradeUtil.getBrokerDisplayName(mSelectedAccount));

        // The label for field 40009 comes from the quote field schema in the app's build language;
        // an empty label is used when the field is missing.
        mFieldSchemaConfig = (FieldTableLoader)AppObjectStore.get(DataTableType.QuoteFieldSchema);
        String lang = AppContextHolder.getAppBuildInfo().getLanguage().toString();
        FieldDefinition def = mFieldSchemaConfig.getField(40009);
        String displayName = (def != null) ? def.getDisplay(lang) : "";
        this.mTableDisplayNo.setText(String.format("%s : %s", displayName, order.dispNo));

        // For stock accounts whose default condition is off, the condition is left out of the
        // order type text.
        TimeInForce condType = order.cond;
        if (mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Stock  && !TradeDefaults.isDefaultConditionEnabled(mSelectedAccount, ProductType.Stock)) {
            condType = null;
        }

        final String ordertype = getOrderTypeText(
                getContext(),
                mSelectedAccount,
                this.getProductType(order),
                order.tt,
                order.ot,
                condType,
                order.bs);
        this.mTableOT.setText(ordertype);
        this.updateSymbolText();
        this.showOrderDateTT(order);

        // A sub account, an odd-lot order, or an emerging-stock order that is not round-lot counts
        // in odd units. Other orders show the plain unit only when the lot size is not a multiple
        // of 1000. onSymbolInfoReady later sets mIsNonLotSize and redoes this unit setup.
        String accType = mSelectedAccount == null ? null : mSelectedAccount.getAccountTypeId();
        mQtyDescription.setFieldValue(mTableInfo.getQtyText(order, mCurOrderType));
        if ((mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Sub)//海外
                || order.tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD //股票
                || (TradeDefaults.isEmgTTType(accType, order.tt) && !order.isEMGRound)) { //股票緊急單
            mQtySelectPicker.setHasUnit(true);
            mQtySelectPicker.setHintText(getResources().getString(R.string.odd_unit));
            mQtySelectPicker.setUnitText(getResources().getString(R.string.odd_unit));
        } else if (mIsNonLotSize && order.tt != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            mQtySelectPicker.setHasUnit(true);
            mQtySelectPicker.setHintText(getResources().getString(R.string.string_unit));
            mQtySelectPicker.setUnitText(getResources().getString(R.string.string_unit));
        }
        mAvailModQty.setText(order.getMaxQtyDesc());

        // The start price comes from the float price field; onSymbolInfoReady sets it again once
        // the spread is known.
        this.mCurPrice = (double) order.pricef;
        this.setPickerPrice(order);

        this.mQtyPrice.setText(this.mTableInfo.getPriceText(order, mSpread));

        // mCurPT follows the order's own price type when there is one, so editing a market order
        // starts out non-LIMIT.
        if (order.pt != null) {
            this.mCurPT = order.pt;
        }
        // A fresh bind drops any oversea details and the sent flag from an earlier order.
        mOverseaItem = null;
        mIsSendOrderMod = false;
    }

    /**
     * Builds the order type label in this order: an after-hours or odd-lot prefix, the order kind
     * with its side, the time-in-force, then a normal or odd-lot suffix. Emerging-stock and
     * oversea products use their own short forms. For example, a normal cash buy with ROD gives
     * cash+bid, then ROD, then the normal suffix.
     */
    public String getOrderTypeText(Context context, TradeAccount accType, ProductType type, com.garnebex.djcoretrade.data.order.ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, TimeInForce cond, OrderSide buysell) {
        final String format = "%s";

        // A configured custom day-trade text replaces the whole label; an empty resource falls
        // through to the usual build.
        if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE &&
                !DjHelper.isNullOrEmpty(context.getResources().getString(R.string.string_confirm_view_custom_day_trade_text))) {
            return context.getResources().getString(R.string.string_confirm_view_custom_day_trade_text);
        }

        // A null product type gives an empty label. getProductType never returns null, so this
        // applies only to other callers.
        if (type == null) {
            return "";
        }

        String typeString = "";

        if (type == ProductType.EmgStock) {
            typeString += context.getResources().getString(R.string.string_emerge);

            if (buysell == OrderSide.B) {
                typeString += context.getResources().getString(R.string.string_GEN_Bid);
            }
            else if (buysell == OrderSide.S) {
                typeString += context.getResources().getString(R.string.string_GEN_Ask);
            }
        }
        // 海外需要如盤中零股般，需要註明賣買字串
        else if (type == ProductType.Oversea) {
            // Oversea labels need the account to find the exchange; without it the label stays
            // empty.
            if (accType != null) {
                ExchangeCodeType exchangeCode = TradeUtil.findOverseaArea(accType.getAccountTypeId(), tt);
                if (exchangeCode != null)
                    typeString += exchangeCode.name;

                //加註BS
                if (isBuy(buysell)) // For Bid
                    typeString += String.format(FORMAT_OVERSEA_BS, context.getResources().getString(R.string.string_TRA_Buy));
                else if (isSell(buysell))  // For Ask
                    typeString += String.format(FORMAT_OVERSEA_BS, context.getResources().getString(R.string.string_TRA_Sell));
            }
        }
        else {
            // After-hours orders always get the prefix; odd-lot orders get it only when
            // TradeUtil's feature flag is on.
            if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER ||
                    (TradeUtil.isFeatureEnabled() && tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) ) {
                typeString += String.format(format, context.getResources().getString(R.string.string_trade_order_confirm_stk_tt_after));
            }

            // Without an order kind no condition or suffix is added either; the label keeps only
            // the prefix.
            if (ot != null) {
                if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_stk_ot_cash, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                    typeString += context.getResources().getString(R.string.string_trade_order_confirm_stk_day_trade);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_SELL_SHORT) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_stk_ot_sell_short, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_stk_ot_margin_long, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_stk_ot_margin_short, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_fo_ot_openint, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
                    typeString += getOrderTypeWithSide(context, type, R.string.string_trade_order_confirm_fo_ot_offset, buysell);
                }
                else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO || ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE) {
                    int locstringid = R.string.string_trade_order_confirm_fo_ot_auto;
                    if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE) {
                        locstringid = R.string.string_trade_order_confirm_fo_day_trade;
                    }
                    typeString += getOrderTypeWithSide(context, type, locstringid, buysell);
                }

                // For stock order types other than normal, the condition is left out.
                if (cond != null) {
                    if (type == ProductType.Stock && !TradeUtil.isStockNormal(tt)) {
                        typeString += "";
                    } else if (cond == TimeInForce.ROD) {
                        typeString += context.getResources().getString(R.string.string_cond_rod);
                    } else if (cond == TimeInForce.IOC) {
                        typeString += context.getResources().getString(R.string.string_cond_ioc);
                    } else if (cond == TimeInForce.FOK) {
                        typeString += context.getResources().getString(R.string.string_cond_fok);
                    }
                }

                if (tt != null) {
                    if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
                        typeString += String.format(format, context.getResources().getString(R.string.string_trade_order_confirm_stk_tt_normal));
                    } else if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                        typeString += String.format(format, context.getResources().getString(R.string.string_tt_odd_s));
                    }
                }
            }
        }

        return typeString;
    }

    /**
     * Market-style buys (MB) count as buys too; isSell treats MS the same way.
     */
    public static boolean isBuy(OrderSide bs)
    {
        return bs == OrderSide.B || bs == OrderSide.MB;
    }

    public static boolean isSell(OrderSide bs)
    {
        return bs == OrderSide.S || bs == OrderSide.MS;
    }

    /**
     * Adds the side word after the order kind. Multi-leg futures and options, and a null side, get
     * no side word. Only B and S produce a word; MB and MS add an empty string.
     */
    private static String getOrderTypeWithSide(Context context, ProductType type, int resId, OrderSide buysell)  {
        String typeString = "";
        String orderTypeString = "";

        if (resId != 0) {
            orderTypeString = context.getResources().getString(resId);
        }

        if (type == ProductType.FutureM || type == ProductType.OptionM || buysell == null) {
            typeString += orderTypeString;
        } else {
            String bsType = "";
            if (buysell == OrderSide.B) {
                bsType = context.getResources().getString(R.string.string_GEN_Bid);
            } else if (buysell == OrderSide.S) {
                bsType = context.getResources().getString(R.string.string_GEN_Ask);
            }

            typeString += orderTypeString + bsType;
        }

        return typeString;

    }

    /**
     * Fills the price picker from the order's price type, with a null type treated as LIMIT. Only
     * LIMIT writes a number; the other types reuse the select methods, which also set mCurPT.
     */
    protected void  setPickerPrice(OrderEntry order) {
        PriceType currentPricePT = (order.pt != null) ? order.pt : PriceType.LIMIT;

        // Handle price
        switch (currentPricePT) {
            case LIMIT:
                Float priceBound = order.pricef;
                String priceStr = "";
                int priceInt = priceBound.intValue();
                // Whole prices drop the decimal: 25.0f shows as "25", while 25.5f shows as "25.5".
                if (priceBound.floatValue() == priceInt) {
                    priceStr = Integer.toString(priceInt);
                } else {
                    priceStr = Float.toString(priceBound);
                }
                mPriceSelectPicker.setCurrentValue(priceStr);
                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                break;
            case UPLIMIT:
                selectUpLimitPrice();
                break;
            case DOWNLIMIT:
                selectDownLimitPrice();
                break;
            case REFPRICE:
                selectRefPrice();
                break;
            case MARKET:
                selectMarketPrice();
                break;
            case MARKETRANGE:
                selectMarketRangePrice();
                break;
            default:
                break;
        }
    }

    /**
     * Same whole-number rule as setPickerPrice: a float price of 100.0f gives "100".
     */
    protected String formatPrice(OrderEntry order) {
        String priceStr = "";
        Float priceBound = order.pricef;
        int priceInt = priceBound.intValue();
        if (priceBound.floatValue() == priceInt) {
            priceStr = Integer.toString(priceInt);
        } else {
            priceStr = Float.toString(priceBound);
        }
        return priceStr;
    }

    /**
     * Maximum quantity shown in the picker's units. For emerging round-lot orders it is in lots:
     * qtyMax 5000 with lot size 1000 gives 5. Other orders keep qtyMax.
     */
    private int getMaxQty (OrderEntry order) {
        int qty = order.qtyMax;
        String accType = mSelectedAccount == null ? null : mSelectedAccount.getAccountTypeId();
        if(TradeDefaults.isEmgTTType(accType, order.tt)) {
            if(order.isEMGRound) {
                qty = order.qtyMax/mLotSize;
            }
        }
        return qty;
    }

    /**
     * Picks the buy or sell table background and text colour, with MB counted as a buy. It then
     * sets cell borders and left padding. With a second leg, the border and padding go on the
     * second symbol cell instead of the first.
     */
    private void setTableColor (OrderEntry oInfo) {
        Drawable title_db = getResources().getDrawable(R.drawable.bg_oq_table_buy_bottom_border);
        Drawable item_db = getResources().getDrawable(R.drawable.bg_oq_table_buy_bottom_border2);
        Drawable type_db = getResources().getDrawable(R.drawable.bg_oq_table_buy_right_bottom_border);
        Drawable bg_drawable;

        if (oInfo.bs == OrderSide.B || oInfo.bs == OrderSide.MB) {
            bg_drawable = getResources().getDrawable(R.drawable.bg_orderquery_table_buy);
            mTableBuyType.setTextColor(ViewUtils.getColor(getContext(), R.color.query_table_buy_text));
        } else {
            bg_drawable = getResources().getDrawable(R.drawable.bg_orderquery_table_sell);
            mTableBuyType.setTextColor(ViewUtils.getColor(getContext(), R.color.query_table_sell_text));
        }

        int padding = (int) getResources().getDimension(R.dimen.order_query_view_left_right);

        ViewUtils.setBackground(this.mTableGroup, bg_drawable);
        ViewUtils.setBackground(this.mTableBuyType, type_db);
        ViewUtils.setBackground(this.mTableDisplayNo, item_db);
        ViewUtils.setBackground(this.mTableDateTT, title_db);
        if(hasSecondLeg(oInfo)){
            ViewUtils.setBackground((View) this.mTableSymbol1, null);
            ViewUtils.setBackground(this.mTableSymbol2, title_db);
        } else {
            ViewUtils.setBackground(this.mTableSymbol1, title_db);
            ViewUtils.setBackground((View) this.mTableSymbol2, null);
        }
        ViewUtils.setBackground(this.mTableOT, title_db);
        ViewUtils.setBackground(this.mQtyPrice, item_db);

        this.mTableAccount.setPadding(0, 0, 0, 0);
        this.mTableDisplayNo.setPadding(0, 0, padding, 0);
        this.mTableDateTT.setPadding(padding, 0, 0, 0);
        if(hasSecondLeg(oInfo)) {
            this.mTableSymbol2.setPadding(padding, 0, 0, 0);
        }else {
            this.mTableSymbol1.setPadding(padding, 0, 0, 0);
        }
        this.mTableOT.setPadding(padding, 0, 0, 0);
        this.mQtyPrice.setPadding(padding, 0, 0, 0);
    }

    /**
     * Subscribes once to the shared price query, then reads the cached item and asks for a
     * refresh. Updates arrive in onEvent.
     */
    protected void queryTradePrice() {
        if(mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
        mTradePriceItem = mTradePriceEntry.getTradePriceItem(mOrderQueryRow.getOrder().symbol);
        mTradePriceEntry.querySymbols(mOrderQueryRow.getOrder().symbol);//也順便Query
    }

    /**
     * Asks for symbol info for each leg; onSymbolInfoReady sorts the answers by symbol.
     */
    private void requestSymbolInfo() {
        if(mSymbolInfoWrapper == null){
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        final PlainOptions queryRow = mOrderQueryRow;
        final OrderEntry order = queryRow.getOrder();
        if(hasSecondLeg(order)){
            mSymbolInfoWrapper.requestSymbolInfo(order.symbol, this);
            mSymbolInfoWrapper.requestSymbolInfo(order.symbol2, this);
        }else {
            mSymbolInfoWrapper.requestSymbolInfo(mOrderQueryRow.getOrder().symbol, this);
        }
    }

    /**
     * Sends an info-query symbol list request for one symbol through the account type's trade
     * service. The service is kept so onOverseaResult can ignore answers from other services. An
     * empty symbol sends nothing.
     */
    private void startInfoQuery(String accType, String symbol) {
        if(DjHelper.isNullOrEmpty(symbol)) return;
        this.mTSInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(accType).getService(SubSvcType.InfoQuery);
        Object reqTag = new Object();

        List<String> symbols = new ArrayList<String>();

        symbols.add(symbol);
        this.mTSInfoSvc.requestSymbolList(symbols, null, this, reqTag);
    }

    /**
     * Relayouts the panel for the chosen action. All tabs are reset to off, the actions and
     * message are restored, and then the chosen tab is styled and only its input groups are shown.
     * The focus moves to the account cell at the end so no picker keeps the keyboard focus.
     */
    protected void switchOrderAction(final OrderAction orderType) {
        ViewUtils.setBackground(this.mDelOrderBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        ViewUtils.setBackground(this.mModVolumnBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        ViewUtils.setBackground(this.mModPriceBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        this.mDelOrderBtn.setPressedDrawable(this.mDelOrderBtn.getBackground(), true, false);
        this.mModVolumnBtn.setPressedDrawable(this.mModVolumnBtn.getBackground(), true, false);
        this.mModPriceBtn.setPressedDrawable(this.mModPriceBtn.getBackground(), true, false);

        this.mActionBtnGap.setVisibility(View.VISIBLE);
        this.mDoActionBtn.setVisibility(View.VISIBLE);

        this.mCancelBtn.setText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Cancel));

        // The quantity text depends on the action, so it is recomputed on every switch.
        this.mQtyDescription.setFieldValue(mTableInfo.getQtyText(mOrderQueryRow.getOrder(), orderType));

        hideActionMsg();

        if (orderType == OrderAction.Cancel) {
            // For a detail row that is not refreshing or sorted, the delete tab gets no background
            // instead of the on drawable.
            if (mOrderQueryRow.isDetail() && !mOrderQueryRow.isRefreshing() && !mOrderQueryRow.isSorted()) {
                ViewUtils.setBackground((View)this.mDelOrderBtn, null);
            } else {
                ViewUtils.setBackground(this.mDelOrderBtn, getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_on));
            }

            this.mDelNumTexGroup.setVisibility(View.GONE);
            this.mPriceBtnGroup.setVisibility(View.GONE);
            this.mQtySelectGroup.setVisibility(View.GONE);
            this.mPriceSelectGroup.setVisibility(View.GONE);
            this.mModCondGroup.setVisibility(View.GONE);
            this.mDelOrderBtn.setTextColor(Color.WHITE);
            this.mModVolumnBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mModPriceBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mDoActionBtn.setText(this.getResources().getString(R.string.oq_send_del_order));
        } else if (orderType == OrderAction.ChangeQty) {
            ViewUtils.setBackground(this.mModVolumnBtn, getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_on));

            this.mDelNumTexGroup.setVisibility(View.VISIBLE);
            this.mQtySelectGroup.setVisibility(View.VISIBLE);
            this.mPriceBtnGroup.setVisibility(View.GONE);
            this.mModCondGroup.setVisibility(View.GONE);
            this.mPriceSelectGroup.setVisibility(View.GONE);

            this.mDelOrderBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mModVolumnBtn.setTextColor(Color.WHITE);
            this.mModPriceBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mDoActionBtn.setText(this.getResources().getString(R.string.oq_send_mod_vol));
            this.mChangeQtyDesc.setText(R.string.oq_mod_cancel_vol_description);
        } else {
            ViewUtils.setBackground(this.mModPriceBtn, getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_on));

            // With the combined flag on, stock, emerging-stock and oversea orders can also change
            // their quantity on the price tab; validateInput and buildOrderRequest then use that
            // quantity too.
            if (AppConfig.mSupportChangeQtyWhenChangePrice) {
                ProductType productType = this.getProductType(mOrderQueryRow.getOrder());
                if ( (productType == ProductType.Stock || productType == ProductType.EmgStock
                        || productType == ProductType.Oversea) ) {
                    this.mQtySelectGroup.setVisibility(View.VISIBLE);
                }
                else {
                    this.mQtySelectGroup.setVisibility(View.GONE);
                }
            }  else {
                this.mQtySelectGroup.setVisibility(View.GONE);
            }
            this.mDelNumTexGroup.setVisibility(View.VISIBLE);
            this.mPriceBtnGroup.setVisibility(View.VISIBLE);
            this.mPriceSelectGroup.setVisibility(View.VISIBLE);

            // Hides the condition row when initConditionButtons hid every condition button, for
            // example on stock accounts.
            if (this.mCondRODRadioBtn.getVisibility() == View.GONE &&
                    this.mCondFOKRadioBtn.getVisibility() == View.GONE &&
                    this.mCondIOCRadioBtn.getVisibility() == View.GONE) {
                this.mModCondGroup.setVisibility(View.GONE);
            } else {
                this.mModCondGroup.setVisibility(View.VISIBLE);
            }
            this.updatePriceButtons();

            this.mDelOrderBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mModVolumnBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
            this.mModPriceBtn.setTextColor(Color.WHITE);
            this.mDoActionBtn.setText(this.getResources().getString(R.string.oq_send_mod_price));
            this.mChangeQtyDesc.setText(R.string.oq_mod_modify_vol_description);
        }

        this.mTableAccount.setFocusableInTouchMode(true);
        this.mTableAccount.requestFocus();
    }

    /**
     * Shows the price shortcut buttons that suit the product type. None and emerging stock get no
     * shortcuts. Stock gets limit plus the stock group. Futures, single-leg options and multi-leg
     * futures get limit, range and the futures group. Multi-leg options lose range, and oversea
     * gets only limit.
     */
    protected void updatePriceButtons() {
        ProductType productType = this.getProductType(this.mOrderQueryRow.getOrder());
        switch (productType) {
            case None:
            case EmgStock:
                this.mLimitPriceBtn.setVisibility(View.GONE);
                this.mFutureChangePriceGroup.setVisibility(View.GONE);
                this.mStockChangePriceGroup.setVisibility(View.GONE);
                break;
            case Stock:
                this.mLimitPriceBtn.setVisibility(View.VISIBLE);
                this.mFutureChangePriceGroup.setVisibility(View.GONE);
                this.mStockChangePriceGroup.setVisibility(View.VISIBLE);
                break;
            case Future:
            case FutureM:
            case Option:
                this.mLimitPriceBtn.setVisibility(View.VISIBLE);
                this.mRangePriceBtn.setVisibility(View.VISIBLE);
                this.mFutureChangePriceGroup.setVisibility(View.VISIBLE);
                this.mStockChangePriceGroup.setVisibility(View.GONE);
                break;
            case OptionM:
                this.mLimitPriceBtn.setVisibility(View.VISIBLE);
                this.mRangePriceBtn.setVisibility(View.GONE);
                this.mFutureChangePriceGroup.setVisibility(View.VISIBLE);
                this.mStockChangePriceGroup.setVisibility(View.GONE);
                break;
            case Oversea:
                this.mLimitPriceBtn.setVisibility(View.VISIBLE);
                this.mFutureChangePriceGroup.setVisibility(View.GONE);
                this.mStockChangePriceGroup.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows an OK-only warning on the full-screen helper's activity with the given text.
     */
    protected void showWarning(String msg) {
        MessageBox dlg = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true);
        dlg.setType(MessageBox.MessageType.MB_OK).
                setMessage(msg).
                setButtonText(MessageBox.ButtonType.OK, R.string.messageBoxConfirm).
                buildAndShow();
        dlg.setTitle(getResources().getString(R.string.messageWarning));
        dlg.show();
    }

    /**
     * Cancel needs no input and always passes. The quantity tab checks the quantity, and the price
     * tab checks the price, plus the quantity when the combined flag is on.
     */
    protected boolean validateInput() {
        OrderEntry order = mOrderQueryRow.getOrder();

        if (mCurOrderType == OrderAction.ChangeQty) {
            return this.checkQty(order,false);
        } else if (mCurOrderType == OrderAction.ChangePrice) {
            if (AppConfig.mSupportChangeQtyWhenChangePrice) {
                // With skipEmpty, an empty picker passes, and a bad quantity shows a warning and
                // stops validation before the price is checked.
                if (!this.checkQty(order, true)) {
                    return false;
                }
                return this.validatePrice();
            } else {
                return this.validatePrice();
            }
        }
        return true;
    }

    /**
     * Rejects an empty picker unless skipEmpty is set, a quantity of 0 or less, or one above
     * getMaxQty. Each rejection shows a warning. For example, a maximum of 5 lots with 6 entered
     * shows the maximum warning.
     */
    private boolean checkQty (OrderEntry oInfo, boolean skipEmpty) {
        if (DjHelper.isNullOrEmpty(mQtySelectPicker.getCurrentValue())) {
            if(skipEmpty) return true;
            this.showWarning(this.getResources().getString(R.string.action_msg_empty_qty));
            return false;
        }

        // Also catches non-integer text, because the picker listener sets mCurQty to 0 when
        // parsing fails.
        if (mCurQty <= 0) {
            this.showWarning(String.format("%s(%d%s)", this.getResources().getString(R.string.action_msg_order_min_qty), 1, this.mTableInfo.getUnitText(oInfo, mIsNonLotSize)));
            return false;
        }

        if (mCurQty > getMaxQty(oInfo)) {
            this.showWarning(this.getResources().getString(R.string.action_msg_order_max_qty) + String.format("(%s)", oInfo.getMaxQtyDesc()));
            return false;
        }
        return true;
    }

    /**
     * Checks a LIMIT price in this order: empty text, off-tick value, non-numeric text, and
     * unchanged price. Other price types pass. An off-tick price shows a YES/NO box and returns
     * false; YES sends the order without further checks.
     */
    protected boolean validatePrice() {
        BigDecimal priceStep;
        BigDecimal rtnStep = BigDecimal.ZERO;

        // 尚未取得價差表時不檢查跳動點
        if (mSpread != null) {
            // BigDecimal keeps the remainder exact: 10.03 with a 0.05 tick leaves 0.03, so the box
            // is shown; 10.05 leaves 0 and passes.
            priceStep = BigDecimal.valueOf(mSpread.getTickSize(mCurPrice));
            rtnStep = BigDecimal.valueOf(mCurPrice).remainder(priceStep);
        }

        if (mCurPT == PriceType.LIMIT) {
            if (mPriceSelectPicker.getCurrentValue().isEmpty()) {
                this.showWarning(this.getResources().getString(R.string.action_msg_empty_price));
                return false;
            } else if (TradeUtil.isNumeric(mPriceSelectPicker.getCurrentValue()) && mSpread != null && rtnStep.compareTo(BigDecimal.valueOf(0)) != 0) {
                MessageBox dlg = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false).
                        setType(MessageBox.MessageType.MB_YESNO).
                        setMessage(this.getResources().getString(R.string.action_msg_invalid_step)).
                        setButtonText(MessageBox.ButtonType.YES, R.string.messageBox_yes).
                        setButtonText(MessageBox.ButtonType.NO, R.string.messageBox_no).
                        buildAndShow();

                dlg.setResultCallback(new MessageBox.ResultCallback() {
                    @Override
                    public void onResult(MessageBox.DialogResult result, Object data) {
                        if (result == MessageBox.DialogResult.IDYES) {
                            sendOrderMod();
                        }
                    }
                });
                return false;
            } else if (!TradeUtil.isNumeric(mPriceSelectPicker.getCurrentValue())) {
                this.showWarning(this.getResources().getString(R.string.action_msg_invalid_price));
                return false;
            } else if (mCurPrice == mOrderQueryRow.getOrder().price) {
                this.showWarning(this.getResources().getString(R.string.action_msg_same_price));
                return false;
            }
        }

        return true;
    }

    /**
     * Hides the quantity tab unless the row is refreshing. Sorted rows start the price query;
     * other rows lose the price tab.
     */
    protected void updateActionButtons() {
        final PlainOptions pInfo = this.mOrderQueryRow;
        if (pInfo == null) return;
        if (!pInfo.isRefreshing()) {
            this.mModVolumnBtn.setVisibility(View.GONE);
        }
        if (pInfo.isSorted()) {
            this.queryTradePrice();
        } else {
            this.mModPriceBtn.setVisibility(View.GONE);
        }
    }

    public void setTradeAccount(TradeAccount accountObj) {
        this.mSelectedAccount = accountObj;
    }

    public void setButtonClickListener(OrderActionListener listener) {
        this.mOnButtonClickListener = listener;
    }

    /**
     * Starts from the original order's price, condition and price type, then overrides them for
     * the action. Cancel sends the full remaining quantity. The price tab sets price and
     * condition, plus quantity when the combined flag is on. The quantity tab sets only quantity.
     * Identifiers and the session are always copied, with session "0" when the order has none.
     */
    protected ModifyOrder buildOrderRequest() {
        ModifyOrder orderMod = new ModifyOrder ();
        OrderEntry order = mOrderQueryRow.getOrder();

        orderMod.qty = 0;
        orderMod.price = order.price;
        orderMod.cond = order.cond;
        orderMod.pt = order.pt;

        // This is the raw picker value; without the combined flag the price action sends it
        // unconverted.
        orderMod.qty = mCurQty;
        orderMod.tradeId1 = order.tradeID;
        orderMod.tradeId2 = order.tradeID2;
        orderMod.action = mCurOrderType;

        if (mCurOrderType == OrderAction.Cancel) {
            orderMod.qty = order.qtyMax;
        } else if (mCurOrderType == OrderAction.ChangePrice) {
            if (AppConfig.mSupportChangeQtyWhenChangePrice) {
                this.setOrderQty(orderMod, order);
            }
            this.setPriceToOrderMod(orderMod);
        }else {
            this.setOrderQty(orderMod, order);
        }

        // The account type comes from the adapter's account, not mSelectedAccount.
        orderMod.accType = mOrderQuerySvcAdapter.getTradeAccount().getAccountType();
        orderMod.orderKey = order.rid;
        orderMod.isPreOrder = order.isPreOrder;
        orderMod.tdate = order.tdate;
        orderMod.aid = order.aid;
        orderMod.tt = order.tt;
        orderMod.session = order.session != null ? order.session : "0";
        orderMod.orderNo = order.orderNo;

        return orderMod;
    }

    /**
     * Converts lots back to shares for emerging round-lot orders: 5 lots times lot size 1000 gives
     * 5000. Any other order sends mCurQty unchanged.
     */
    private void setOrderQty(ModifyOrder orderMod, OrderEntry order) {
        TradeAccount activeAcc = mOrderQuerySvcAdapter.getTradeAccount();
        if(TradeDefaults.isEmgTTType(activeAcc == null ? null : activeAcc.getAccountTypeId(), order.tt) && order.isEMGRound) {
            orderMod.qty = mCurQty * mLotSize;		//轉成實際單位
        }else {
            orderMod.qty = mCurQty;
        }
    }

    /**
     * Only LIMIT sends the picker number; marker-based types send price 0.0. A checked button
     * other than ROD or IOC, including none, sends FOK.
     */
    protected void setPriceToOrderMod(ModifyOrder orderMod) {
        if (mCurPT == PriceType.LIMIT) {
            orderMod.price = Double.parseDouble(mPriceSelectPicker.getCurrentValue());
        } else {
            orderMod.price = 0.0;
        }
        // The price type is rebuilt from its version code, not copied.
        orderMod.pt = PriceType.fromCode(this.mCurPT.getVersionCode());

        if (mCondRadioGroup.getCheckedRadioButtonId() == R.id.mod_cond_rod) {
            orderMod.cond = TimeInForce.ROD;
        } else if (mCondRadioGroup.getCheckedRadioButtonId() == R.id.mod_cond_ioc) {
            orderMod.cond = TimeInForce.IOC;
        } else {
            orderMod.cond = TimeInForce.FOK;
        }
    }

    /**
     * Hands the request to the adapter for signing, with this view as the certificate and result
     * callback. If the adapter accepts it, the view shows the sending state and the cancel button
     * becomes Close and is disabled for five seconds. The tracking event is recorded even when the
     * adapter refuses.
     */
    protected void sendOrderMod() {
        OrderEntry orderForLog= mOrderQueryRow.getOrder();
        ModifyOrder orderMod = this.buildOrderRequest();

        mIsSendOrderMod = mOrderQuerySvcAdapter.signOrderMod(orderForLog, orderMod, this,this);
        if (mIsSendOrderMod) {
            mIsTransferModOrder = true;
            this.mCancelBtn.setText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Close));
            this.startCancelBtnTimer();
            this.showSendingState();
        }
        notifyOrderAction(orderForLog);
    }

    /**
     * Same as sendOrderMod through the adapter's async signing path.
     */
    protected void sendOrderModAsync() {
        OrderEntry orderForLog= mOrderQueryRow.getOrder();
        ModifyOrder orderMod = this.buildOrderRequest();

        mIsSendOrderMod = mOrderQuerySvcAdapter.signOrderModAsync(orderForLog, orderMod, this,this);
        if (mIsSendOrderMod) {
            mIsTransferModOrder = true;
            this.mCancelBtn.setText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Close));
            this.startCancelBtnTimer();
            this.showSendingState();
        }
        notifyOrderAction(orderForLog);
    }

    /**
     * Records a delete, price-change or quantity-change event with the exchange parsed from the
     * symbol, or null when parsing fails. Nothing is tracked without a selected account.
     */
    protected void notifyOrderAction(OrderEntry order) {
        Exchange exchange = SymbolId.parseExchange(order.symbol, false);
        ExchangeMarket exchangeId = (exchange != null) ? TradeEventTracker.toExchangeMarket(exchange) : null;

        if (mSelectedAccount != null) {
            switch (mCurOrderType) {
                case Cancel:
                    TradeEventTracker.trackOrder(this, mSelectedAccount, com.garnebex.djcoretrade.order.tracking.OrderAction.DELETE, exchangeId);
                    break;
                case ChangePrice:
                    TradeEventTracker.trackOrder(this, mSelectedAccount, com.garnebex.djcoretrade.order.tracking.OrderAction.MOD_PRICE, exchangeId);
                    break;
                case ChangeQty:
                    TradeEventTracker.trackOrder(this, mSelectedAccount, com.garnebex.djcoretrade.order.tracking.OrderAction.MOD_QTY, exchangeId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Automatic certificate result: auto-send is on by default and is looked up only when the
     * account has no CA. A NOERROR result carrying a CertSignature rebuilds the request from the
     * current inputs and places it asynchronously. Nothing happens without a certificate callback.
     */
    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult message) {
        ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
        boolean mNeedAutoSend = true;

        if (callback != null) {
            if (mSelectedAccount != null) {
                if (!callback.isCaExists(mSelectedAccount)) {
                    mNeedAutoSend = callback.isNeedAutoSendOrder(mSelectedAccount.getAccountTypeId());
                }
            }

            if(mNeedAutoSend) {
                if(message != null) {
                    if (message.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                        if (message.resultData() instanceof CertSignature) {
                            CertSignature result = (CertSignature) message.resultData();
                            ModifyOrder orderMod = this.buildOrderRequest();
                            this.mOrderQuerySvcAdapter.placeOrderModAsync(orderMod, result, true, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * After a successful certificate flow, sends the order once when the account needs auto-send
     * and nothing has been sent yet. A missing callback or account stops the send.
     */
    @Override
    public void onCertFlowNotify(ICertProvider provider, CertFlowContext context) {
        ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
        boolean mNeedAutoSend = true;

        if (callback != null && mSelectedAccount != null) {
            if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
                mNeedAutoSend = callback.isNeedAutoSendOrder(mSelectedAccount.getAccountTypeId());
                if (mNeedAutoSend && !mIsSendOrderMod) {
                    sendOrderMod();
                }
            }
        }
    }

    @Override
    public void onCertFlowCancel() {

    }

    @Override
    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {

    }

    /**
     * Only final responses are handled. OK hides the message and tells the host. Error or
     * Cancelled shows the error text, leaves only the Close button and hides the action button.
     * Other states change nothing except clearing the adapter's pending request.
     */
    @Override
    public void onResponse(String orderId, boolean isDone, OrderResponse response)
    {
        if(isDone) {
            mIsTransferModOrder = false;
            this.mOrderQuerySvcAdapter.clearPlacementRequest();

            if (response.state == OrderState.OK) {
                this.setOrderResultMsg(true);
                onOrderDone();
            } else if (response.state == OrderState.Error || response.state == OrderState.Cancelled) {
                // Expects an error object on Error and Cancelled responses.
                this.setActionMsg(response.error.getMessage());
                this.disableActionViews();
                this.setOrderResultMsg(false);
                this.mCancelActionGroup.setVisibility(View.VISIBLE);
                this.mCancelBtn.setText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Close));
                this.mDoActionBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells the host the order went through, then unsubscribes from price updates and key events,
     * as close does.
     */
    protected void onOrderDone() {
        if(mOnButtonClickListener != null) {
            mOnButtonClickListener.onOrderSubmitted();
        }
        if (mTradePriceEntry != null) {
            this.mTradePriceEntry.removeCallback(this);
        }
        EventBus.unregister("CALLBACK_KEYEVENT",mSelf);
    }

    /**
     * Marks any earlier task cancelled and removes it before posting a new one, so a stale timer
     * cannot re-enable the button early. The new task disables the button at once and re-enables
     * it after DELAY_CANCEL_BTN_TIMMER.
     */
    private void startCancelBtnTimer() {
        if (this.mCancelBtnHandlerTask != null) {
            this.mCancelBtnHandlerTask.markCancelled();
            this.mHandler.removeCallbacks(this.mCancelBtnHandlerTask);
        }
        this.mCancelBtnHandlerTask = new CancelTimerTask();
        this.mCancelBtnHandlerTask.disableCancel();
        this.mHandler.postDelayed(this.mCancelBtnHandlerTask, DELAY_CANCEL_BTN_TIMMER);
    }

    /**
     * Hides every input and shows the sending message; onResponse or onError replaces the text
     * later.
     */
    protected void showSendingState() {
        this.disableActionViews();
        this.setActionMsg(this.getResources().getString(R.string.action_msg_sending));
        this.mActionMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the inputs and action button, and disables and greys all three tabs. Until a new bind,
     * only the cancel/close button can be used.
     */
    protected void disableActionViews() {
        this.mDelNumTexGroup.setVisibility(View.GONE);
        this.mPriceBtnGroup.setVisibility(View.GONE);
        this.mQtySelectGroup.setVisibility(View.GONE);
        this.mPriceSelectGroup.setVisibility(View.GONE);
        this.mModCondGroup.setVisibility(View.GONE);
        this.mActionBtnGap.setVisibility(View.GONE);
        this.mDoActionBtn.setVisibility(View.GONE);

        this.mDelOrderBtn.setEnabled(false);
        this.mModVolumnBtn.setEnabled(false);
        this.mModPriceBtn.setEnabled(false);

        ViewUtils.setBackground(this.mDelOrderBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        ViewUtils.setBackground(this.mModVolumnBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        ViewUtils.setBackground(this.mModPriceBtn, this.getResources().getDrawable(R.drawable.bg_orderquery_delmod_btn_off));
        this.mDelOrderBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
        this.mModVolumnBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
        this.mModPriceBtn.setTextColor(ViewUtils.getColor(this.getContext(), R.color.query_del_mod_account));
    }

    protected void showActionMsg() {
        this.mActionMsg.setVisibility(View.VISIBLE);
        this.mActionMsgTitle.setVisibility(View.VISIBLE);
    }

    protected void hideActionMsg() {
        this.mActionMsgTitle.setVisibility(View.INVISIBLE);
        this.mActionMsg.setVisibility(View.INVISIBLE);
    }

    protected void setActionMsg(String msg) {
        this.mActionMsg.setText(msg);
    }

    /**
     * Chooses the symbol display: oversea format for sub accounts, both legs for futures and
     * options, and the domestic format otherwise. It is called again as symbol and oversea info
     * arrive.
     */
    protected void updateSymbolText() {
        final PlainOptions queryRow = mOrderQueryRow;
        final OrderEntry order = queryRow.getOrder();
        if (mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Sub) {
            this.showOverseaSymbol(order.symbol);
        } else if (order.tt == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION || order.tt == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE) {
            this.mTableInfo.bindLegViews( getContext(), order,this.mTableSymbolGroup.getLayoutParams(), this.mTableSymbol1, this.mTableSymbol2, this.mSuperSymbolInfo, this.mSuperSymbolInfo2);
        } else {
            showDomesticSymbol(order.symbol);
        }
    }

    /**
     * A second leg exists when bs2 is set to a side other than None.
     */
    protected boolean hasSecondLeg(OrderEntry order){
        return order.bs2 != null && order.bs2 != OrderSide.None;
    }

    /**
     * Shows the display ID and symbol ID once symbol info is known, and the normalized base ID
     * before that. The second-leg cell is hidden.
     */
    protected void showDomesticSymbol(String mBaseSymbolId) {
        if (mTableSymbol2 != null) mTableSymbol2.setVisibility(View.GONE);
        if (mTableSymbol1 == null) return;
        if (mSuperSymbolInfo != null) {
            mTableSymbol1.setText(String.format("%s %s", mSuperSymbolInfo.getDisplaySymbolId(), mSuperSymbolInfo.getSymbolId()));
        } else {
            mTableSymbol1.setText(String.format("%s", SymbolId.normalizeBaseId(mBaseSymbolId)));
        }
    }

    /**
     * Uses the parent code and name from the oversea item when it has an ID; before that, the
     * parent code comes from the raw symbol.
     */
    protected void showOverseaSymbol(String mBaseSymbolId) {
        if (mTableSymbol2 != null) mTableSymbol2.setVisibility(View.GONE);
        if (mTableSymbol1 == null) return;
        if(mOverseaItem != null && !DjHelper.isNullOrEmpty(mOverseaItem.xqId)) {
            String name = "";
            if (mOverseaItem.name != null) {
                name = mOverseaItem.name;
            }
            mTableSymbol1.setText(String.format("%s %s",
                    TradeUtil.getParentCode(
                            mOverseaItem.xqId,
                            mOverseaItem.tradeId),
                    name
            ));
        } else {
            mTableSymbol1.setText(String.format("%s",
                    TradeUtil.getParentCode(mBaseSymbolId, mBaseSymbolId)));
        }

    }

    /**
     * Asks the account's info service about both legs with the given info type. Results come back
     * through this view's TradeService callbacks, and no tag is kept.
     */
    protected void sendInfoQuery(String symbol, String symbol2, int infoType) {
        TradeService tsInfo = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mSelectedAccount.getAccountTypeId()).getService(SubSvcType.InfoQuery);
        tsInfo.requestWithType(symbol, symbol2, infoType, this, null);
    }

    /**
     * Success hides the message area; failure shows the title and message.
     */
    protected void setOrderResultMsg(boolean status) {
        if(status) {
            this.hideActionMsg();
        } else {
            this.showActionMsg();
        }
    }

    /**
     * Shows the command error text from the trade service.
     */
    @Override
    public void onError(NamedItem err) {
        this.mIsTransferModOrder = false;
        this.setActionMsg(TradeStatusText.getOrderCmdText(getContext(), err));
        this.showActionMsg();
    }

    @Override
    public boolean onKeyDown (int keyCode , KeyEvent event){
        return false;
    }

    /**
     * Back closes an open trade keyboard first. A second back closes the panel and unsubscribes,
     * as close does. The key is consumed only when a host listener is set.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mOnButtonClickListener != null) {
                if (TradeKeyboardController.isKeyboardOpen()) {
                    TradeKeyboardController.closeKeyboard();
                } else {
                    this.mOnButtonClickListener.onClose();
                    if (mTradePriceEntry != null) {
                        this.mTradePriceEntry.removeCallback(this);
                    }
                    EventBus.unregister("CALLBACK_KEYEVENT",mSelf);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables the cancel button; the timer task calls it.
     */
    private void onTradingChanged(boolean allowToCancel) {
        mCancelBtn.setEnabled(allowToCancel);
    }

    /**
     * 用來判斷是否允許“取消”按鈕生效的內部 Runnable
     */
    private class CancelTimerTask implements Runnable {
        /**
         * Set when a newer timer replaces this one, so run does nothing if it still fires.
         */
        private boolean isCancel = false;
        public void markCancelled() {
            isCancel = true;
        }

        public void disableCancel() {
            OrderModifyView.this.onTradingChanged(false);
        }

        @Override
        public void run() {
            if(!isCancel) {
                OrderModifyView.this.onTradingChanged(true);
            }
        }
    }

    /**
     * Tapping a match-report notification closes the panel.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType orderType) {
        this.close();
    }

    /**
     * Removes the match-report listener added in initViews once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        MatchReportCallbacks.removeListener(this);

    }

    /**
     * Takes the oversea item for the order's symbol, but only from the service saved by
     * startInfoQuery. It then refreshes the symbol text and fills a missing currency.
     */
    @Override
    public void onOverseaResult(TradeService svc, OverseaItemMapResult overseaItemMapResult) {
        if(svc == this.mTSInfoSvc) {
            OrderEntry order = mOrderQueryRow.getOrder();
            if (overseaItemMapResult != null && overseaItemMapResult.mOverseaItemMap.size() > 0
                    && order != null && overseaItemMapResult.mOverseaItemMap.containsKey(order.symbol)) {
                mOverseaItem = overseaItemMapResult.mOverseaItemMap.get(order.symbol);
                updateSymbolText();
                updateCurrencyDesc();
            }
        }
    }

    /**
     * Fills the order's currency description from the broker data when it is empty, then redraws
     * the price text. This writes to the shared order entry.
     */
    private void updateCurrencyDesc() {
        OrderEntry order = mOrderQueryRow.getOrder();
        if (order != null && DjHelper.isNullOrEmpty(order.currenyDesc) && mOverseaItem != null) {
            order.currenyDesc = TradeUtil.resolveBrokerName(mSelectedAccount.getAccountTypeId(), mOverseaItem.currencyCode);
            // 幣別解析出來之後，重新整理價格
            this.mQtyPrice.setText(this.mTableInfo.getPriceText(order, mSpread));
        }
    }

    @Override
    public void onStrResult(TradeService svc, StrResult strResult, Object tag) {

    }

    @Override
    public void onInfoResult(TradeService svc, MarginInfoResult infoResult) {

    }

    @Override
    public void onLotSizeResult(TradeService svc, PairLotSizeResult lotSizeResult) {

    }

    @Override
    public void onOrderQueryReady(OrderQueryAgent orderQueryAgent) {
    }

    /**
     * Shows the formatted date followed by the formatter's order type text; a null order leaves
     * the cell unchanged.
     */
    protected void showOrderDateTT(OrderEntry order) {
        if(order == null)
            return;
        OrderTextFormatter ti = mTableInfo;

        this.mTableDateTT.setText(String.format("%s %s", ti.formatDate(order), ti.getOrderTypeText(order)));

    }

    @Override
    public void onEventWithData(Object sender, String eventName, String data) {
    }

    /**
     * Stores the info for the matching leg by case-insensitive symbol. Once first-leg info exists,
     * it sends the info query, decides the lot size and unit, loads the spread and resets the
     * price. The symbol text is refreshed in every case.
     */
    @Override
    public void onSymbolInfoReady(String symbol, SymbolInfoCallback symbolInfoCallback, TradeSymbolInfo symbolInfo) {
        final PlainOptions queryRow = mOrderQueryRow;
        final OrderEntry order = queryRow.getOrder();

        if(hasSecondLeg(order)){
            if(symbol.equalsIgnoreCase(order.symbol)){
                mSuperSymbolInfo = symbolInfo;
            }else if(symbol.equalsIgnoreCase(order.symbol2)){
                mSuperSymbolInfo2 = symbolInfo;
            }
        }else {
            if(symbol.equalsIgnoreCase(order.symbol))
                mSuperSymbolInfo = symbolInfo;
        }

        if(mSuperSymbolInfo != null){
            sendInfoQuery(order.symbol, order.symbol2, mSuperSymbolInfo.getExchangeID());
            // Sub accounts always show odd units. Elsewhere a numeric lot size that is not a
            // multiple of 1000 turns on non-lot mode: "100" gives mLotSize 100, while "1000" keeps
            // the default.
            String lots = mSuperSymbolInfo.getLotSize();
            if(mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Sub) {
                mQtySelectPicker.setHintText(getResources().getString(R.string.odd_unit));
                mQtySelectPicker.setUnitText(getResources().getString(R.string.odd_unit));
            } else if (!lots.isEmpty() && TradeUtil.isNumeric(lots) && Integer.parseInt(lots) % 1000 != 0) {
                this.mIsNonLotSize = true;
                this.mLotSize = Integer.parseInt(lots);

                if(mQtyDescription != null){
                    mQtyDescription.setFieldValue(mTableInfo.getQtyText(order, mCurOrderType));
                }
                if (mQtySelectPicker != null && order.tt != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                    mQtySelectPicker.setHasUnit(true);
                    String unit = TradeUtil.getUnitTextByType(getContext(), order.tt, symbolInfo.getMarketType(), symbolInfo.getSubType());
                    mQtySelectPicker.setHintText(unit);
                    mQtySelectPicker.setUnitText(unit);
                }
            }else {
                mIsNonLotSize = false;
            }
            // The symbol step and decimals pick the spread from the shared spread table; a null
            // result leaves stepping and the tick check off.
            final int sp = mSuperSymbolInfo.getSp();
            final int dp = mSuperSymbolInfo.getDp();
            mSpread = ((SpreadTable)AppObjectStore.get(DataTableType.SpreabTable)).getSpread(sp, dp);
            if (mSpread != null) {
                if (mQtyPrice != null)
                    this.mQtyPrice.setText(this.mTableInfo.getPriceText(order,mSpread));
                if(mPriceSelectPicker != null) {
                    // LIMIT writes the formatted order price into the picker. Other types keep
                    // their marker, and mCurPrice becomes getPrice so a later step starts from a
                    // real number.
                    this.mCurPrice = (double) order.pricef;
                    if(this.mCurPT == PriceType.LIMIT) {
                        mPriceSelectPicker.setCurrentValue(this.formatPrice(order));
                    }else {
                        this.mCurPrice = getPrice();
                    }
                }
            }
        }
        this.updateSymbolText();
    }

    @Override
    public void onSymbolInfoError(String symbol, String exCode, String msg) {

    }

    @Override
    public void onStatusChanged(CancelStatus status) {

    }

    /**
     * Handles price query updates only. It updates the cached quote when the symbol matches. A
     * pending limit request is cleared on any update and retried only while the type is still
     * LIMIT.
     */
    @Override
    public void onEvent(Object sender, Object data) {
        if (mTradePriceEntry == sender && data instanceof String) {
            String symbolId = (String) data;

            PlainOptions queryRow = mOrderQueryRow;
            OrderEntry order = queryRow.getOrder();
            if(symbolId.equals(order.symbol)) {
                mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolId);//只需要更新現價即可
            }

            if (mRequestingPrice) {
                mRequestingPrice = false;
                if(this.mCurPT == PriceType.LIMIT) {
                    selectLimitPrice();
                }
            }
        }
    }

    /**
     * Always returns true to the match-report callbacks for the leave-dialog question.
     */
    @Override
    public boolean onMatchReportShowLeaveDialog () {
        return true;
    }

}
