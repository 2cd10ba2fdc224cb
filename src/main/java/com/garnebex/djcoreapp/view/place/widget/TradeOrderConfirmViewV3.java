/*
 * Shows a buy or sell order for the user to check before it is sent: account, one or two symbol
 * rows, trade condition, price with its unit, quantity with its unit and the trade date, all
 * styled by order side. A host passes state in through the setters (account, OrderEntry, product
 * type, symbol style, trade date and flags) and then calls clear(). clear() resets the per-session
 * flags and, when both the account and the entry are set, fills the views through
 * refreshConfirmViews. The send and cancel buttons report back through ConfirmViewActionListener,
 * and closing the view unregisters the trade-date query callback. Trade-date query results arrive
 * in onQueryResult and are matched by a shared cookie object and by order id before the
 * TDateLoader updates the date row; showContent releases the loader and drops all order state.
 */
package com.garnebex.djcoreapp.view.place.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.TDateLoader;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.model.OrderEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 確認下單的 UI
 */
public class TradeOrderConfirmViewV3 extends AbsBaseTradeOrderConfirmView implements QueryResultListener, NewOrderHandler.ResultListener {

    protected static final int FONTINDEX_ACTION_MSG = 2;
    protected static final long DELAY_CANCEL_BTN_TIMMER = 5000;//取消下單按鈕，在送單後，幾秒後可按

    protected static final String FORMAT_STK_TT = "(%s)";
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name; onError uses it
     * in its log line.
     */
    private String TAG = getClass().getSimpleName();

    protected TextView mCancelBtn;
    protected TextView mSendBtn;

    protected ViewGroup mConfirmTitleDock;
    protected UIFontTextView mConfirmTitle;
    protected TextView mInfoAccount;
    protected UIFontTextView mInfoPrice;
    protected UIFontTextView mInfoQty;
    protected UIFontTextView mInfoTTOTCond;
    protected FieldTextView mInfoSymbol;
    protected FieldTextView mInfoSymbol_2;//多標
    protected TextView mInfoTDate;//成交日
    protected ViewGroup mInfoSymbolDock_2;
    /**
     * Receives onSymbolSelected when send is pressed, onCancel when the view closes or cancel is
     * pressed, and onConfirm when cancel is pressed after an order has been marked as sent.
     */
    protected ConfirmViewActionListener mConfirmViewActionListener;
    /**
     * Trade-date order info handed to the TDateLoader; handleTDateRefResult replaces it when a
     * matching trade-date record arrives.
     */
    protected TradeOrder mTDate;
    protected TradeAccount mCurrentAccount;
    protected OrderEntry mConfirmData;
    protected StockMarginInfo mStockMarginInfoData = null;
    protected ProductType mTradeType;//交易產品別
    protected String mPreOrderSuccessMsg;//下單成功訊息
    protected ViewGroup mInfoMsgDock;
    protected ViewGroup mTableContainer;
    protected ThemeManager mUITheme = ThemeManager.getInstance();
    protected Handler mHandler;
    /**
     * Defaults to the buy title. updateConfirmTitle swaps in the sell title only while this still
     * holds that default id, so a subclass that sets another id keeps its own title on both sides.
     */
    protected int mTitleResId = AppResources.StringRes.string_trade_order_confirm_buy_title;
    protected int mTitleForSysTradeResId = AppResources.StringRes.string_trade_order_confirm_systrade_title;
    protected int mSendBtnResId = AppResources.StringRes.trade_sendorder;
    protected int mSendBtnForSysTradeResId = AppResources.StringRes.trade_systrade_sendorder;
    /**
     * Applied to the second symbol row by clear() through updateSymbolViewWithStyle.
     */
    protected ConfirmSymbolStyle mSymbolStyle = ConfirmSymbolStyle.SINGLE;
    /**
     * When false, buildTradeCondText returns an empty condition text, unless the custom day-trade
     * text applies.
     */
    protected boolean mIsInfoTTOTCondFieldEnable = true;
    /**
     * When true, normal, after-hours and emerging stock quantities get a unit from the symbol info
     * instead of the fixed stock unit.
     */
    protected boolean mIsNonLotSize = false;

    /**
     * Created once by the constructor and set to null by showContent.
     */
    protected TDateLoader mDisplayTDateHelper;
    protected boolean mIsDisconnect = false;

    /**
     * Filled once in initViews from the field schema; it stays an empty string when the schema has
     * no such field.
     */
    protected String mOrderNumberName;          //委托書號/單號
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderConfirmViewV3.class);
    protected CancelEnableTask mCancelBtnHandlerTask;
    protected boolean mIsTransfer = false;
    /**
     * Read with mIsTransfer by onCancelClicked to decide between onConfirm and onCancel; onError
     * and clear set it back to false.
     */
    protected boolean mIsSendOrder = false; //是否有送單
    protected String mOrderToken;
    /**
     * Used only for its identity: onQueryResult handles a result only when its cookie is this
     * exact object.
     */
    protected Object mQueryDateRefEntry = new Object();
    /**
     * Set by closeConfirmView so that late trade-date results are ignored; clear sets it back to
     * false.
     */
    private boolean mIsConfirmViewClosed = false;
    /**
     * Also gates onQueryResult and is passed on to the TDateLoader on each update.
     */
    private boolean mIsNeedTDate = true;//沒有要取成交日就設為 false
    private boolean mIsAutoCloseForSendClick = true;//按送出後，自己關閉
    /**
     * Blocks repeated send presses; reset, clear and showContent set it back to false.
     */
    private boolean mIsConfirmSendClicked = false;

    public TradeOrderConfirmViewV3(Context context) {
        this(context, null);
    }

    public TradeOrderConfirmViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first, because the TDateLoader is built around mInfoTDate, which
        // initViews looks up.
        initViews();
        initDateHelper();
    }

    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_trade_order_confirm_view_v3;
    }

    protected void initViews() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so every findViewById below searches that
        // layout.
        inflater.inflate(getLayoutRes(), this);

        setOrientation(VERTICAL);
        // Being clickable, this view consumes touches on its own area, so they do not reach views
        // beneath it.
        setClickable(true);

        mConfirmTitleDock = findViewById(AppResources.IdRes.id_trade_order_confirm_title_dock);
        mConfirmTitle = findViewById(AppResources.IdRes.id_trade_order_confirm_title);
        mTableContainer = findViewById(AppResources.IdRes.id_confirm_table_container);

//        labels
        mInfoAccount = findViewById(AppResources.IdRes.id_trade_order_confirm_info_account);
        mInfoTDate = findViewById(AppResources.IdRes.id_trade_order_confirm_info_tdate);

//        infos
        mInfoSymbol = findViewById(AppResources.IdRes.id_trade_order_confirm_info_symbol);
        mInfoSymbolDock_2 = findViewById(AppResources.IdRes.id_trade_order_confirm_info_symbol_dock_2);
        mInfoSymbol_2 = findViewById(AppResources.IdRes.id_trade_order_confirm_info_symbol_2);

        mInfoTTOTCond = findViewById(AppResources.IdRes.id_trade_order_confirm_info_tt_ot);
        mInfoPrice = findViewById(AppResources.IdRes.id_trade_order_confirm_info_price);
        mInfoQty = findViewById(AppResources.IdRes.id_trade_order_confirm_info_qty);
        mInfoMsgDock = findViewById(AppResources.IdRes.id_trade_order_confirm_info_msg_dock);

        mCancelBtn = findViewById(AppResources.IdRes.id_trade_order_confirm_cancel_btn);
        mSendBtn = findViewById(AppResources.IdRes.id_trade_order_confirm_send_btn);

        // Needs mTableContainer, so it runs after the lookups above.
        initTableBackground();

        // 指定名稱及報價欄位的顏色
        MultipleLineTextField symbolField = new MultipleLineTextField();
        symbolField.setOptionalColor(AppResources.ColorRes.color_ConfirmTextFG);
        mInfoSymbol.setField(symbolField);

        // A separate field instance, so each of the two symbol rows keeps its own value.
        symbolField = new MultipleLineTextField();
        symbolField.setOptionalColor(AppResources.ColorRes.color_ConfirmTextFG);
        mInfoSymbol_2.setField(symbolField);

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsConfirmSendClicked) {//防止快速連點
                    return;
                }
                // With no entry there is nothing to confirm; the click flag stays unset, so a
                // later press still works once data is set.
                if (mConfirmData == null) {
                    return;
                }
                // Marks that the order was handed to the listener; onCancelClicked reads this
                // flag.
                mIsTransfer = true;
                if (mConfirmViewActionListener != null) {
                    mConfirmViewActionListener.onSymbolSelected(mConfirmData.bs);
                }

                // closeConfirmView also calls onCancel, so a host with auto-close receives
                // onSymbolSelected and then onCancel, in that order.
                if (mIsAutoCloseForSendClick) {//按送出後，自己關閉
                    closeConfirmView();
                }
                // Set after the listener calls and kept until reset, clear or showContent.
                mIsConfirmSendClicked = true;
            }
        });


        // The cast assumes the object stored under QuoteFieldSchema is a FieldTableLoader.
        FieldTableLoader fieldSchema = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        // The locale string selects which language of the field's display name is used.
        String pageId = AppContextHolder.getAppBuildInfo().getLocale().toString();
        // The field is looked up by its numeric id and may be null when the schema lacks it.
        FieldDefinition orderNoField = fieldSchema.getField(40009);

        mOrderNumberName = "";

        if (orderNoField != null) {
            mOrderNumberName = orderNoField.getDisplay(pageId);
        }
    }

    private void initDateHelper() {
        mDisplayTDateHelper = new TDateLoader(getContext(), mInfoTDate);
    }

    private void initTableBackground() {
        ColorPair mTradeOrderDefaultBgTheme = mUITheme
                .getUiColor(AppResources.ColorRes.color_TRA_TradeOrderDefaultBG);
        GradientDrawable roundGDColorStyle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{mTradeOrderDefaultBgTheme.background, mTradeOrderDefaultBgTheme.background});
        roundGDColorStyle.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        // The table container is drawn transparent, so the side-specific background that
        // applySideTheme sets on this view shows through it.
        ViewUtils.setBackground(mTableContainer, new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setConfirmEnabled(boolean isAutoCloseForSendClick) {
        // Despite the name, this only stores whether pressing send closes the view.
        mIsAutoCloseForSendClick = isAutoCloseForSendClick;
    }

    @Override
    public void reset() {
        // Re-arms the send button for another press.
        mIsConfirmSendClicked = false;
    }

    @Override
    public void refresh() {
        // Refreshing closes the view, which unregisters the callback and calls the listener's
        // onCancel.
        closeConfirmView();
    }

    private void closeConfirmView() {
        // Set first, so any trade-date result that arrives during or after closing is dropped by
        // onQueryResult.
        mIsConfirmViewClosed = true;
        // The callback is only unregistered when the trade-date lookup feature is switched on.
        if (AppConfig.mEnableTDateRef) {
            removeTDateRefCallback(mCurrentAccount);
        }
        if (mConfirmViewActionListener != null) {
            mConfirmViewActionListener.onCancel();
        }
    }

    public void removeTDateRefCallback(TradeAccount currentAccount){

        // With no account or an empty TSID there is no service to look up, so nothing is
        // unregistered.
        if (currentAccount == null || DjHelper.isNullOrEmpty(currentAccount.getTSID())) {
            return ;
        }

        try {
            // Finds the trade-date query service for this account's TSID; any exception from the
            // lookup or the cast is caught below.
            TradeQuery mTradeQuery =
                    (TradeQuery) DataAgentFactory.getTradeManager(null).getTradeSvc(currentAccount.getTSID()).getService(SubSvcType.TDateRef);
            mTradeQuery.unregisterCallback(this);
        } catch (Exception ex) {
            // A failure is only logged, and closing continues normally.
            logger.error("removeTDateRefCallback, Exception, ex.msg={}", ex.getMessage());
        }
    }

    private void onCancelClicked() {
        // Only after the order was both handed over and marked as sent does cancel report
        // onConfirm; in every other case it reports onCancel.
        if (mIsTransfer && mIsSendOrder) {
            if (mConfirmViewActionListener != null) {
                mConfirmViewActionListener.onConfirm();
            }
        } else {
            if (mConfirmViewActionListener != null) {
                mConfirmViewActionListener.onCancel();
            }
        }
    }

    @Override
    public void setTradeType(ProductType tradeType) {
        this.mTradeType = tradeType;

    }

    public void setOrderToken(String orderToken) {
        this.mOrderToken = orderToken;
    }

    @Override
    public void setOnConfirmViewActionListener(ConfirmViewActionListener oListener) {
        this.mConfirmViewActionListener = oListener;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.mCurrentAccount = account;
    }

    @Override
    public void setOrderConfirmData(OrderEntry confirmData) {
        this.mConfirmData = confirmData;
    }

    @Override
    public void setStockMarginInfo(StockMarginInfo stockMarginInfoData) {
        this.mStockMarginInfoData = stockMarginInfoData;
    }

    @Override
    public void setConfirmSymbolStyle(ConfirmSymbolStyle oConfirmSymbolType) {
        mSymbolStyle = oConfirmSymbolType;
    }

    @Override
    public void setTDate(TradeOrder tdate) {
        mTDate = tdate;
    }

    @Override
    public void setLoading(boolean isShowLoading) {
        // Stores whether the trade date is wanted; it does not show a loading indicator itself.
        mIsNeedTDate = isShowLoading;
    }

    @Override
    public void setIsNonLotSize(boolean isNonLotSize) {
        mIsNonLotSize = isNonLotSize;
    }

    @Override
    public void setInfoVisible(boolean isDisconnect) {
        mIsDisconnect = isDisconnect;
    }

    public void updateSymbolViewWithStyle(ConfirmSymbolStyle symbolStyle) {

        logger.debug("updateSymbolViewWithStyle, symbolStyle={}", symbolStyle);
        // SINGLE and any unlisted value hide the second symbol row, and MULTI shows it; for
        // example, MULTI makes mInfoSymbolDock_2 visible.
        switch (symbolStyle) {
            case SINGLE:
            default:
                mInfoSymbolDock_2.setVisibility(GONE);
                break;
            case MULTI:
                mInfoSymbolDock_2.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void clear() {
        // Starts a new confirmation session, so the flags and the token from the last order are
        // cleared.
        this.mIsConfirmViewClosed = false;
        this.mIsConfirmSendClicked = false;
        this.mIsTransfer = false;
        this.mIsSendOrder = false;
        this.mOrderToken = null;

        // Recomputed even when the account is null; only the debug log is skipped then.
        updatePreOrderMsg(mCurrentAccount, mTradeType);

        // Views are filled only when both account and entry are set, so the setters must be called
        // before clear(); otherwise the views keep their earlier contents.
        if (mCurrentAccount != null && mConfirmData != null) {
            // A new main-thread handler is created on each clear.
            mHandler = new Handler(Looper.getMainLooper());
            updateSymbolViewWithStyle(mSymbolStyle);
            refreshConfirmViews();

        }
    }

    private void updatePreOrderMsg(TradeAccount oAccount, ProductType tradeType) {
        // The success text is derived from the account and the product type through TradeDefaults.
        mPreOrderSuccessMsg = TradeDefaults.getBrokerTradeTypeName(oAccount, tradeType);
        if (oAccount != null) {
            logger.debug("updatePreOrderMsg, mPreOrderSuccessMsg={}, account={}, tradeType={}",
                    mPreOrderSuccessMsg, oAccount.getDisplayName(), tradeType);
        }
    }

    /**
     * 填入要顯示給投資人確認的數據，
     */
    protected void refreshConfirmViews() {
        // Every builder below dereferences the account and the entry, so both must be present.
        if (mCurrentAccount == null || mConfirmData == null) {
            return;
        }

        // Runs first because it also sets the title; updateConfirmTitle runs last, so its choice
        // wins.
        applySideTheme(mConfirmData.bs);

        mInfoAccount.setText(TradeUtil.getBrokerShortName(mCurrentAccount));
        // Passes the session and the product type so the TDateLoader can update the trade-date
        // row.
        setOrderInfo(mIsNeedTDate, mTDate, mConfirmData.session, mConfirmData.tt);
        updateSymbolValues(mConfirmData.dispSymbolPair, mSymbolStyle);
        // Besides returning the text, buildTradeCondText may show or hide the day-trade message
        // dock.
        mInfoTTOTCond.setText(buildTradeCondText(mTradeType, mConfirmData.tt,
                mConfirmData.ot, mConfirmData.cond, mConfirmData.bs));

        String priceValue = mConfirmData.price;

        mInfoPrice.setText(buildPriceTypeLabel(mConfirmData.tt,
                mConfirmData.ot, mConfirmData.qty, mConfirmData.pt, priceValue, mConfirmData.currencyCode));

        String qtyValue = mConfirmData.qty;
        mInfoQty.setText(appendQtyUnit(mConfirmData.tt, mConfirmData.ot, qtyValue));

        updateConfirmTitle(mCurrentAccount);
    }

    protected void updateConfirmTitle(TradeAccount account) {
        // Cert-related accounts always show the system-trade title. Otherwise a sell order with
        // the default buy title id shows the sell title; for example, side S with the default id
        // gives the sell title, while side B keeps mTitleResId.
        if (TradeUtil.isCertRelated(account)) {
            mConfirmTitle.setText(mTitleForSysTradeResId);
        } else {
            mConfirmTitle.setText(mConfirmData.bs == OrderSide.S && mTitleResId == AppResources.StringRes.string_trade_order_confirm_buy_title
                    ? AppResources.StringRes.string_trade_order_confirm_sell_title : mTitleResId);
        }
    }

    private void updateSymbolValues(Pair2<String, String> oDispSymbolPair, ConfirmSymbolStyle oStyle) {

        // A null pair returns early, so both symbol rows keep their previous values.
        if (oDispSymbolPair == null) {
            return;
        }
        // Writes into the field models; the first value goes to the main row and the second to the
        // row that only MULTI shows.
        mInfoSymbol.getField().value = oDispSymbolPair.first;
        mInfoSymbol_2.getField().value = oDispSymbolPair.second;
    }


    protected void applySideTheme(OrderSide side) {

        // Only sides B and S change the backgrounds and the title colour; any other side leaves
        // them unchanged, but the send button colour is still updated below.
        if (side == OrderSide.B) {
            ViewUtils.setBackground(this, getContext().getResources().getDrawable(AppResources.DrawableRes.bg_trade_order_confirm_view_v3_buy));

            mConfirmTitle.setTextColor(ViewUtils.getColor(getContext(),
                    AppResources.ColorRes.text_color_trade_order_confirm_buy_title));

            ViewUtils.setBackground(mConfirmTitleDock, getResources().getDrawable(AppResources.DrawableRes.bg_trade_order_confirm_view_v3_title_buy));
            mConfirmTitle.setText(mTitleResId);
        } else if (side == OrderSide.S) {
            ViewUtils.setBackground(this, getContext().getResources().getDrawable(AppResources.DrawableRes.bg_trade_order_confirm_view_v3_sell));


            mConfirmTitle.setTextColor(ViewUtils.getColor(getContext(),
                    AppResources.ColorRes.text_color_trade_order_confirm_sell_title));

            ViewUtils.setBackground(mConfirmTitleDock, getResources().getDrawable(AppResources.DrawableRes.bg_trade_order_confirm_view_v3_title_sell));
            mConfirmTitle.setText(mTitleResId);
        }

        updateSendBtnColor(side);
    }

    /**
     * 更新『確認送單』根據下單買賣別
     */
    private void updateSendBtnColor(OrderSide oSide) {
        // The colour is chosen by TradeViewHelper's buy and sell checks; when neither matches, the
        // button keeps its current colour.
        if (TradeViewHelper.isBuyAction(oSide)) {
            mSendBtn.setTextColor(
                    ViewUtils.getColor(getContext(), AppResources.ColorRes.text_color_trade_order_confirm_send_btn_buy));
        } else if (TradeViewHelper.isSellAction(oSide)) {
            mSendBtn.setTextColor(
                    ViewUtils.getColor(getContext(), AppResources.ColorRes.text_color_trade_order_confirm_send_btn_sell));
        }
    }

    protected String buildTradeCondText(ProductType tradeType, com.garnebex.djcoretrade.data.order.ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, TimeInForce cond, OrderSide side) {

        // A non-empty custom day-trade string replaces the whole condition text; on this path the
        // message dock visibility is left as it is.
        if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE &&
                !DjHelper.isNullOrEmpty(getContext().getResources().getString(AppResources.StringRes.string_confirm_view_custom_day_trade_text))) {
            return getContext().getResources().getString(AppResources.StringRes.string_confirm_view_custom_day_trade_text);
        } else {
            //填入交易條件的文字
            if (mIsInfoTTOTCondFieldEnable && tradeType != null) {
                // Reads mConfirmData.bs and mConfirmData.ot rather than the side parameter.
                // Example: a Stock buy with STK_CASH, or any STK_DAYTRADE order, shows the dock; a
                // Stock sell with STK_CASH hides it.
                boolean isDayTradeMsg = tradeType == ProductType.Stock && (ot != null && ((mConfirmData.bs == OrderSide.B
                        && mConfirmData.ot == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) || ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE));
                setInfoMsgVisible(isDayTradeMsg);
                return OrderPlaceText.buildOrderConfirmText(getContext(), mCurrentAccount, tradeType, tt, ot, cond, side);
            }
        }

        // Reached when the field is disabled or the product type is null.
        return "";
    }

    protected void setInfoMsgVisible(boolean isMsgVisible) {
        // Visibility is changed only when it differs from the wanted state; hiding uses GONE, so
        // the dock takes no space.
        if (isMsgVisible) {
            if (mInfoMsgDock.getVisibility() != View.VISIBLE) {
                mInfoMsgDock.setVisibility(View.VISIBLE);
            }
        } else {
            if (mInfoMsgDock.getVisibility() == View.VISIBLE) {
                mInfoMsgDock.setVisibility(View.GONE);
            }
        }
    }

    private String buildPriceTypeLabel(com.garnebex.djcoretrade.data.order.ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, String qty, PriceType pt, String priceValue, String currencyCode) {

        String priceLabel = "";
        // After-hours orders show the after-price label and ignore both the price type and the
        // price value.
        if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            priceLabel += getContext().getResources().getString(AppResources.StringRes.string_after_price);
        } else if (pt != null) {
            // Only None and LIMIT show the numeric price; they need mCurrentAccount to be
            // non-null, which refreshConfirmViews ensures.
            if (pt == PriceType.None || pt == PriceType.LIMIT) {
                String priceUnitLabel = "";
                if (mCurrentAccount.getAccType() == AccountType.Future) {
                    priceUnitLabel = getContext().getResources().getString(AppResources.StringRes.future_unit);
                } else if (mCurrentAccount.getAccType() == AccountType.Sub && !DjHelper.isNullOrEmpty(currencyCode)) {
                    // For Sub accounts with a currency code, the unit text comes from
                    // TradeUtil.resolveBrokerName using the TSID and that code.
                    priceUnitLabel = TradeUtil.resolveBrokerName(mCurrentAccount.getTSID(), currencyCode);
                } else {
                    priceUnitLabel = getContext().getResources().getString(AppResources.StringRes.price_unit);
                }
                // Example: price "25.5" on a stock account gives "25.5" followed by the price_unit
                // string.
                priceLabel = priceValue + priceUnitLabel;
            } else if (pt == PriceType.UPLIMIT) {
                priceLabel += getContext().getResources().getString(AppResources.StringRes.string_uplimit_price);
            } else if (pt == PriceType.DOWNLIMIT) {
                priceLabel += getContext().getResources().getString(AppResources.StringRes.string_downlimit_price);
            } else if (pt == PriceType.REFPRICE) {
                priceLabel += getContext().getResources().getString(AppResources.StringRes.string_pre_price);
            } else if (pt == PriceType.MARKET) {
                priceLabel += getContext().getResources().getString(AppResources.StringRes.string_market_price);
            } else if (pt == PriceType.MARKETRANGE) {
                priceLabel += getContext().getResources().getString(AppResources.StringRes.string_marketrange_price);
            }
        }
        // A null price type, or one not listed above, gives an empty label.
        return priceLabel;
    }

    protected String appendQtyUnit(com.garnebex.djcoretrade.data.order.ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, String qty) {
        String qtyText = qty;
        if (mCurrentAccount.getAccType() == AccountType.Stock) {
            // A null product type leaves the quantity without a unit.
            if (tt == null) {

            } else if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || tt == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER || tt == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {//盤後、現股
                // Example: qty "3" on a normal stock order, with mIsNonLotSize false, gives "3"
                // followed by the stock_unit string.
                if (!mIsNonLotSize) {
                    qtyText += getContext().getResources().getString(AppResources.StringRes.stock_unit);
                } else {
                    if (mConfirmData.symbolInfo != null) {
                        qtyText += TradeUtil.getUnitText(getContext(), mTradeType, mConfirmData.symbolInfo.getMarketType(), mConfirmData.symbolInfo.getSubType());
                    } else {
                        qtyText += getContext().getResources().getString(AppResources.StringRes.string_unit);
                    }
                }
                // Returns early, so the odd-lot branch below never adds a second unit.
                return qtyText;
            } else {
                // The odd-lot check reads mConfirmData.tt, not the tt parameter.
                if (TradeUtil.isOddType(mConfirmData.tt)) {
                    qtyText += getContext().getResources().getString(AppResources.StringRes.odd_unit);
                }
            }
        } else if (mCurrentAccount.getAccType() == AccountType.Future) {
            // Only these four order types get the futures/options unit; other types keep the raw
            // quantity.
            if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO || ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE || ot == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET || ot == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {//期貨、選擇權
                qtyText += getContext().getResources().getString(AppResources.StringRes.ftropt_unit);
            }
        } else if (mCurrentAccount.getAccType() == AccountType.Sub) {//複委託
            qtyText += getContext().getResources().getString(AppResources.StringRes.odd_unit);
        }
        // Account types not listed above return the quantity unchanged.
        return qtyText;
    }

    @Override
    public void showContent() {
        // Stops any loading in progress before the reference is dropped.
        if (null != mDisplayTDateHelper) {
            mDisplayTDateHelper.stopLoading();
            mDisplayTDateHelper = null;
        }

        // Drops all order data, so nothing from the last order can be shown again by accident.
        mCurrentAccount = null;
        mConfirmData = null;
        mTDate = null;
        mStockMarginInfoData = null;
        mPreOrderSuccessMsg = null;
        mHandler = null;
        mCancelBtnHandlerTask = null;
        mIsDisconnect = false;
        mIsConfirmSendClicked = false;

    }

    @Override
    public void setOrderInfo(boolean isNeedTDate, TradeOrder tdate, String session, com.garnebex.djcoretrade.data.order.ProductType oTT) {
        // Delegates to the TDateLoader, which must still exist, that is, showContent must not have
        // run yet.
        mDisplayTDateHelper.updateTDate(isNeedTDate, tdate, session, oTT);
    }

    private String chooseByMarketState(com.garnebex.djcoretrade.data.order.ProductType oTt, String taiwanText, String overseaText) {
        // Overseas product types take the overseas text; every other type takes the domestic text.
        return TradeUtil.isOverseaType(oTt) ? overseaText : taiwanText;
    }

    @Override
    public void onQueryResult(Object o, Object o1) {

        // Results are ignored when there is no entry or product type, when the view has closed, or
        // when the trade date is not wanted.
        if(mConfirmData == null|| mConfirmData.tt == null|| mIsConfirmViewClosed || !mIsNeedTDate)
            return ;

        // The second argument is cast to QueryResult without a check.
        QueryResult mQueryResult = (QueryResult) o1;
        // This is a reference comparison, so results carrying any other cookie are skipped.
        if (mQueryResult.cookie == mQueryDateRefEntry) {
            // Matches on tradeId1 for overseas products and on xqId1 otherwise.
            handleTDateRefResult(mQueryResult, chooseByMarketState(mConfirmData.tt, mConfirmData.xqId1, mConfirmData.tradeId1));
        }

    }

    public void handleTDateRefResult(QueryResult oResult, String orderNo) {
        // A missing result or an empty order id leaves the trade date unchanged.
        if (oResult == null || DjHelper.isNullOrEmpty(orderNo)) {
            return;
        }

        if (oResult.error == null) {
            logger.debug("handleTDateRefResult, id={}, result.bValid={}, result.mTDateRefResult.size()={}",
                    orderNo, oResult.bValid, oResult.mTDateRefResult.size());
            // Records are searched only when the result is valid and not empty.
            if (oResult.bValid && oResult.mTDateRefResult.size() > 0) {
                for (TDateRefRecord oDept : oResult.mTDateRefResult) {
                    logger.debug("handleTDateRefResult, id={}, tDateRefRecord={}", orderNo, oDept.toString());
                    // Compares the order id against both ids without regard to case; the break
                    // means the first matching record wins.
                    if (orderNo.compareToIgnoreCase(oDept.getXqId()) == 0 || orderNo.compareToIgnoreCase(oDept.getTradeId()) == 0) {
                        TradeOrder oInfo = TradeHelper.createQuoteInfo(oDept);
                        // The matched record replaces mTDate, and its order number is passed as
                        // the session argument when the date row is updated.
                        mTDate = oInfo;
                        setOrderInfo(mIsNeedTDate, oInfo, oInfo.getOrderNo(), mConfirmData.tt);
                        break;
                    }
                }
            }
        } else {
            // On error the result is only logged, and the trade date stays unchanged.
            logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, " +
                            "result.mTDateRefResult.size()={}", oResult.error.getCode(), oResult.error.getName(),
                    oResult.bValid, oResult.mTDateRefResult.size());
        }
    }

    @Override
    public void onQueryError(Object o, NamedItem namedItem) {
        // Query errors are only logged; the date row is not changed.
        logger.error("onTDateRefDataError, error.errCode={}, error.errMsg={}", namedItem.getCode(), namedItem.getName());
    }

    @Override
    public void onResult3(String orderToken, boolean isTimeout, OrderResponse orderResponseProtocol, boolean isSelectAccepted) {
        // Only logs the result; the view state is unchanged.
        logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, onNewOrderResult, token={}, mOrderToken={}, status={}",
                orderToken, mOrderToken, orderResponseProtocol);
    }

    @Override
    public void onError(NamedItem namedItem) {
        logger.error("{}, TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", TAG, namedItem.getCode(), namedItem.getName());
        // Clearing both flags makes the cancel button report onCancel again instead of onConfirm.
        if (mIsSendOrder) {
            mIsTransfer = false;
            mIsSendOrder = false;
        }
    }

    private void setCancelEnabled(boolean bEnabled) {
        mCancelBtn.setEnabled(bEnabled);
    }

    /**
     * 恢復取消按鈕可按的排程
     */
    private class CancelEnableTask implements Runnable {

        /**
         * Starts false, so by default run() re-enables the cancel button.
         */
        private boolean isCancel;

        @Override
        public void run() {

            if (!isCancel) {//如沒中途取消，則恢復取消按鈕
                setCancelEnabled(true);
            }
        }

    }

}
