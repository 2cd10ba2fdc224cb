/*
 * Builds and drives a confirmation panel for one trade order. It also follows that order's send
 * result. Callers load the state through the setters (account, OrderEntry, trade type, trade date,
 * margin info, token) and then call prepareView, which fills the rows and registers this view for
 * match reports. After Send is clicked, the caller is expected to call setIsSendOrder(true),
 * setOrderToken and startTransfer; the result then comes back through onResult3 or onError. Every
 * display change moves through ActionStatus: updateActionMsgView, updateButtonVisibility and
 * setDispNoVisibility each branch on it. The trade date is read either at once from a
 * TradeOrderFactory or later from a TDateRef query, which reports back through onQueryResult until
 * the view is closed.
 */
package com.garnebex.djmodetrade2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.model.OrderEntry;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order confirmation view V2.
 *
 */
public class TradeOrderConfirmViewV2 extends LinearLayout implements MatchReportCallbacks.MatchReportListener, QueryResultListener, NewOrderHandler.ResultListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Simple class name, used as a prefix in several debug and error log lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Chooses how the symbol row is sized and whether the oversea dock (id view plus name view)
     * takes the place of the single symbol field; see updateSymbolViewWithStyle.
     */
    public enum SymbolStyle {
        SINGLE,
        MULTI,
        OVERSEA
    }

    /**
     * The stages of the confirm flow. Each UI update method maps a stage to a fixed set of visible
     * buttons, message styling and disp-number visibility, so a new stage needs a branch in all
     * three.
     */
    protected enum ActionStatus {
        INIT,				// 轉送訂單時
        TRANSFER, 			// 待回覆 dispNo
        TRANSFER_CANCELED,	// 取消委託
        RESULT_SUCCESS,		// 委託成功
        RESULT_FAIL,		// 委託失敗
    }

    protected static final long DELAY_CANCEL_BTN_TIMMER = 5000;
    /**
     * Font index passed both to ThemeManager.getFont (status and action message sizes) and to
     * setUIFont for the success title, so these texts share one size.
     */
    protected static final int FONTINDEX_ACTION_MSG = 2;

    protected UIFontTextView mConfirmTitle;
    protected UIFontTextView mInfoBSType;
    protected ViewGroup mConfirmDock;

    protected ViewGroup mTableContainer;
    protected LinearLayout mTable;

    protected ViewGroup mInfoAccountGroup;
    protected FieldTextView mInfoAccount;
    protected UIFontTextView mInfoTDate;
    protected FieldTextView mInfoSymbol;
    protected ViewGroup mOverseaSymbolDock;
    protected UIFontTextView mOverseaSymbolIDView;
    protected FieldTextView mOverseaSymbolNameView;
    protected UIFontTextView mInfoTTOTCond;
    protected UIFontTextView mInfoPrice;
    protected UIFontTextView mInfoDispNo;
    protected TextView mInfoStatus;

    protected UIFontTextView mActionMsgTitle;
    protected TextView mActionMsg;
    
    protected XButton mCancelBtn;
    protected View mCancelBtnGap;
    protected XButton mSendBtn;
    protected XButton mCloseBtn;
    protected XButton mQueryBtn;
    protected CancelBtnEnableTask mCancelBtnHandlerTask;

    /**
     * Broker trade-type name, worked out in prepareView through updatePreOrderMsg. It becomes the
     * action message body when a pre-order result succeeds.
     */
    protected String mPreOrderSuccessMsg;

    protected ConfirmViewActionListener mConfirmViewActionListener;
    protected TradeAccount mCurrentAccount;
    /**
     * The order being confirmed. prepareView and updateInfoFields leave every info row untouched
     * while this or mCurrentAccount is null.
     */
    protected OrderEntry mConfirmData;
    /**
     * Product category of the order. It picks the emerging, oversea or general branch in
     * buildOrderCondText, the unit text in buildPriceText, and the gold-stock check in
     * updateStatus.
     */
    protected com.garnebex.djcore.data.trade.ProductType mTradeType;
    /**
     * Trade-date record whose order date and order type feed the date row. onResult3 (direct
     * factory lookup) and handleTDateRefResult (asynchronous query) can replace it after sending.
     */
    protected TradeOrder mTDate;
    protected ThemeManager mUITheme = ThemeManager.getInstance();
    
    /**
     * Margin info whose non-empty warning text is shown in the status row by updateStatus.
     */
    protected StockMarginInfo mStockMarginInfoData = null;
    protected SymbolStyle mSymbolStyle = SymbolStyle.SINGLE;
    /**
     * When false, buildOrderCondText returns an empty condition text, unless the custom day-trade
     * text applies first.
     */
    protected boolean mIsInfoTTOTCondFieldEnable = true;
    /**
     * When true, buildPriceText takes the stock quantity unit from the symbol's market and sub
     * type instead of the fixed lot unit.
     */
    protected boolean mIsNonLotSize = false;
    
    /**
     * Created on the main looper each time prepareView sees both an account and order data; reset
     * clears it.
     */
    protected Handler mHandler;
    /**
     * Set through setIsDisconnet, logged on Send clicks and cleared by reset.
     */
    protected boolean mIsDisconnet = false;

    /**
     * Set when Send is clicked. Together with mIsSendOrder it makes a Cancel click cancel the
     * pending order instead of just closing. Both flags are cleared by prepareView, by a matched
     * onResult3 and by onError.
     */
    protected boolean mIsTransfer = false;
    protected boolean mIsSendOrder = false;
    
    /**
     * Must equal the token passed to onResult3 for a result to be applied; while it is null or
     * empty, every result is ignored.
     */
    protected String mOrderToken;
    /**
     * Display name of field 40009 from the quote field schema in the app language. It is used as
     * the label in "label: dispNo"; it stays empty when the field is not defined.
     */
    protected String mOrderNumberName;
    
    /**
     * Identity cookie attached to TDateRef queries. Results are compared against it by reference,
     * so only queries issued by this view instance are handled.
     */
    protected Object mQueryDateRefEntry = new Object();
    /**
     * Set by onCloseClicked and cleared by prepareView, so TDateRef results that arrive after
     * closing do not overwrite the date row.
     */
    private boolean mIsConfirmViewClosed = false;
    /**
     * When false, the date row shows the custom pre-order text, updateStatus skips the trade-date
     * checks, and onResult3 does no trade-date lookup.
     */
    private boolean mIsNeedTDate = true;

    public TradeOrderConfirmViewV2(Context context) {
        this(context, null);
    }

    /**
     * The view is inflated in the constructor, so every bound child exists before any setter or
     * prepareView call.
     */
    public TradeOrderConfirmViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this LinearLayout, binds the children, applies fonts, drawables and
     * click handlers, and reads the order-number label. Binding has to come first, because
     * setupDockBackground, initAccountField and the styling calls all use the bound views.
     */
    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResIds.LayoutRes.layout_trade_order_confirm_v2, this);
        mConfirmTitle = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_title);
        mInfoBSType = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_bstype);
        mConfirmDock = (ViewGroup) findViewById(AppResIds.IdRes.id_confirm_dock);
        mTableContainer = (ViewGroup) findViewById(AppResIds.IdRes.id_confirm_table_container);
        mTable = (LinearLayout) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_table);
        
        // <Field>
        mInfoAccountGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_account_group);
        mInfoAccount = (FieldTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_account);
        mInfoDispNo = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_dispNo);
        mInfoTDate = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_tdate);
        mInfoSymbol = (FieldTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_symbol);
        mOverseaSymbolDock = (ViewGroup) findViewById(AppResIds.IdRes.id_oversea_disp_symbol_dock);
        mOverseaSymbolIDView = (UIFontTextView) findViewById(AppResIds.IdRes.id_select_oversea_symbol_id);
        mOverseaSymbolNameView = (FieldTextView) findViewById(AppResIds.IdRes.id_select_oversea_symbol_name);
        mInfoTTOTCond = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_tt_ot);
        mInfoPrice = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_price);
        mInfoStatus = (TextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_info_status);
        mActionMsgTitle = (UIFontTextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_action_msg_title);
        mActionMsg = (TextView) findViewById(AppResIds.IdRes.id_trade_order_confirm_action_msg);
        // </Field>

        // <Button>
        mCancelBtn = (XButton) findViewById(AppResIds.IdRes.id_trade_order_confirm_cancel_btn);
        mCancelBtnGap = findViewById(AppResIds.IdRes.id_cancel_btn_gap);
        mSendBtn = (XButton) findViewById(AppResIds.IdRes.id_trade_order_confirm_send_btn);
        mCloseBtn = (XButton) findViewById(AppResIds.IdRes.id_trade_order_confirm_close_btn);
        mQueryBtn = (XButton) findViewById(AppResIds.IdRes.id_trade_order_confirm_query_btn);
        // </Button>

        setupDockBackground();
        // Fields are attached to the FieldTextViews here; updateInfoFields and updateSymbolField
        // later write into getField().value and would fail on a view without one.
        initAccountField();

        // <Font>
        TextStyle style = ThemeManager.getInstance().getFont(10);
        mInfoBSType.setTextSize(style.unit, style.size);

        MultipleLineTextField mlInfoSymbolField = new MultipleLineTextField();
        mlInfoSymbolField.setOptionalColor(AppResIds.ColorRes.color_SYM_TitleTextFG);
        mInfoSymbol.setField(mlInfoSymbolField);
        
        MultipleLineTextField mlOverseaSymbolName = new MultipleLineTextField();
        mlOverseaSymbolName.setOptionalColor(AppResIds.ColorRes.color_SYM_TitleTextFG);
        mOverseaSymbolNameView.setField(mlOverseaSymbolName);

        style = ThemeManager.getInstance().getFont(FONTINDEX_ACTION_MSG);
        mInfoStatus.setTextSize(style.unit, style.size);
        mActionMsg.setTextSize(style.unit, style.size);
        // </Font>

        // <Background>
        mSendBtn.setPressedDrawable(getContext().getResources().getDrawable(
                        AppResIds.DrawableRes.bg_trade_order_confirm_btn_enable),
                true, true);
        mQueryBtn.setPressedDrawable(getContext().getResources().getDrawable(
                        AppResIds.DrawableRes.bg_trade_order_confirm_btn_enable),
                true, true);
        mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, true);
        mCancelBtn.setPressedDrawable(mCancelBtn.getBackground(), true, true);
        // </Background>
        
        // <Events>
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the listener runs, so a later Cancel click counts as cancelling
                // a sent order once the caller also sets mIsSendOrder through setIsSendOrder.
                mIsTransfer = true;
                logger.debug("{}, mSendBtn click, mIsDisconnect={}", TAG, mIsDisconnet);
                
                // The view itself does not submit anything; it only marks the transfer and hands
                // the click to the listener.
                if(mConfirmViewActionListener != null)
                    mConfirmViewActionListener.onSendClick();
            }
        });

        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        
        // Query is only shown after sending (every non-INIT stage); the listener decides what the
        // query does.
        mQueryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConfirmViewActionListener != null)
                    mConfirmViewActionListener.onQueryClick();
            }
        });
        // </Events>

        FieldTableLoader fieldTable = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        String PRODTYPE = AppContextHolder.getAppBuildInfo().getLanguage().toString();

        FieldDefinition fieldDef = fieldTable.getField(40009);
        // Starts as an empty string so that String.format in onResult3 never receives a null
        // label; without a definition the line reads ": " followed by the dispNo.
        mOrderNumberName = "";
        if(fieldDef != null) {
            mOrderNumberName = fieldDef.getDisplay(PRODTYPE);
        }

    }

    /**
     * Marks the send as in progress: the sending message is shown in white, and TRANSFER hides
     * Send and Cancel while it shows Close and Query.
     */
    public void startTransfer() {
        updateActionMsgView(ActionStatus.TRANSFER, false, getContext().getResources().getString(AppResIds.StringIds.action_msg_sending), "");
        updateButtonVisibility(ActionStatus.TRANSFER);
    }

    public void setIsSendOrder(boolean isSendOrder) {
        this.mIsSendOrder = isSendOrder;
    }

    /**
     * Paints the dock as a flat rounded rectangle. A two-stop gradient with the same colour at
     * both ends gives a solid fill, and the 5 dp radius becomes pixels through the display metrics
     * (10 px at density 2.0).
     */
    private void setupDockBackground() {
        int bgColor = mUITheme.getColorPair(AppResIds.ColorRes.color_TRA_TradeOrderDefaultBG).background;
        Drawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{bgColor, bgColor});
        float radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources().getDisplayMetrics());
        ((GradientDrawable) d).setCornerRadius(radius);
        ViewUtils.setBackgroundDrawable(mConfirmDock, d);
    }

    /**
     * Shared close path for the Close button, auto-close after a successful result, and match
     * report notification clicks. It marks the view closed first, so late TDateRef results are
     * dropped. Without a listener it resets itself; the match report listener is removed in both
     * cases.
     */
    private void onCloseClicked() {
        mIsConfirmViewClosed = true;
        if(AppConfig.mEnableTDateRef){
            unregisterTDateRef(mCurrentAccount);
        }
        
        if(mConfirmViewActionListener != null) {
            mConfirmViewActionListener.onCancel();
        }
        else {
            reset();
        }
        
        MatchReportCallbacks.removeListener(TradeOrderConfirmViewV2.this);
    }

    /**
     * Detaches this view from the account's TDateRef service. Nothing happens for a null account
     * or an empty TSID. Any exception from the service lookup or the unregistration is logged and
     * swallowed, so closing always goes on.
     */
    public void unregisterTDateRef(TradeAccount account) {
        if (account == null || DjHelper.isNullOrEmpty(account.getTSID()))
            return;

        try {
            DataProvider dataProvider = DataAgentFactory.getTradeManager((Object) null).getTradeSvc(account.getTSID());
            TradeQuery tradeQuery = (TradeQuery) dataProvider.getService(SubSvcType.TDateRef);

            tradeQuery.unregisterCallback(TradeOrderConfirmViewV2.this);

        } catch (Exception ex) {
            logger.error("removeTDateRefCallback, Exception, ex.msg={}", ex.getMessage());
        }
    }

    /**
     * Removes the match report listener first. If Send was clicked and the order is marked as
     * sent, the view switches to the cancelled display and reports onConfirm; otherwise it reports
     * onCancel, as a plain leave.
     */
    private void onCancelClicked() {
        MatchReportCallbacks.removeListener(TradeOrderConfirmViewV2.this);
        
        if(mIsTransfer && mIsSendOrder) {
            cancelPendingOrder();
            
            if(mConfirmViewActionListener != null) {
            	mConfirmViewActionListener.onConfirm();
            }
        }
        else {
            if(mConfirmViewActionListener != null) {
            	mConfirmViewActionListener.onCancel();
            }
        }
    }
    
    /**
     * Changes this view only: it shows the order-cancel message, hides the disp number, switches
     * to Close and Query, and hides the status row.
     */
    private void cancelPendingOrder() {
        updateActionMsgView(
                ActionStatus.TRANSFER_CANCELED,
                false,
                getContext().getResources().getString(
                		AppResIds.StringIds.action_msg_order_cancel),
                "");
        setDispNoVisibility(ActionStatus.TRANSFER_CANCELED);

        updateButtonVisibility(ActionStatus.TRANSFER_CANCELED);
        setStatusVisible(false);
    }

    /**
     * Creates the multi-line field for the account row with the confirm-account colour;
     * updateInfoFields later sets its value to the broker display name.
     */
    private void initAccountField() {
        MultipleLineTextField mlAccountField = new MultipleLineTextField();
        mlAccountField.setOptionalColor(AppResIds.ColorRes.color_TRA_TradeConfirmAccountFG);
        mInfoAccount.setField(mlAccountField);
    }

    /**
     * These setters only store state; prepareView and the row builders read it later, so they must
     * be called before prepareView to take effect.
     */
    public void setTradeType(com.garnebex.djcore.data.trade.ProductType tradeType) {
        mTradeType = tradeType;
    }
    
    public void setOrderToken(String token) {
    	mOrderToken = token;
    }

    public void setOnConfirmViewActionListener(ConfirmViewActionListener listener) {
        mConfirmViewActionListener = listener;
    }

    public void setAccount(TradeAccount account) {
        mCurrentAccount = account;
    }

    public void setOrderConfirmData(OrderEntry confirmData) {
        mConfirmData = confirmData;
    }

    public void setStockMarginInfo(StockMarginInfo dataInfo) {
        mStockMarginInfoData = dataInfo;
    }

    public void setConfirmSymbolStyle(SymbolStyle symbolStyle) {
        mSymbolStyle = symbolStyle;
    }

    public void setTDate(TradeOrder tDate) {
        mTDate = tDate;
    }

    public void setIsNeedTDate(boolean isNeedTDate) {
        this.mIsNeedTDate = isNeedTDate;
    }

    public void setIsNonLotSize(boolean isNonLotSize) {
        this.mIsNonLotSize = isNonLotSize;
    }
    
    public void setIsDisconnet(boolean isDisconnet) {
    	mIsDisconnet = isDisconnet;
    }
    
    /**
     * Sizes the symbol area from the symbol font height, rounded: SINGLE uses 1.5 lines and MULTI
     * 1.8 on the symbol field; OVERSEA uses 2.0 on the oversea dock. For a font height of 20 px
     * these give 30, 36 and 40 px. The layout params are changed in place.
     */
    public void updateSymbolViewWithStyle(SymbolStyle symbolStyle) {
        logger.debug("updateSymbolViewWithStyle, symbolStyle={}", symbolStyle);
        
        if(symbolStyle == SymbolStyle.SINGLE) {
            setOverseaVisible(false);
            float displayedLine = mInfoSymbol.getUIFont().fontHeight * 1.5f;
            mInfoSymbol.getLayoutParams().height = Math.round(displayedLine);
        }
        else if(symbolStyle == SymbolStyle.MULTI) {
            setOverseaVisible(false);
            float displayedLine = mInfoSymbol.getUIFont().fontHeight * 1.8f;
            mInfoSymbol.getLayoutParams().height = Math.round(displayedLine);
        }
        else if(symbolStyle == SymbolStyle.OVERSEA) {
            setOverseaVisible(true);
            float displayedLine = mInfoSymbol.getUIFont().fontHeight * 2.0f;
            mOverseaSymbolDock.getLayoutParams().height = Math.round(displayedLine);
        }
    }
    
    /**
     * Keeps the oversea dock and the single symbol field mutually exclusive: one is VISIBLE and
     * the other GONE. Visibility is only set when it actually changes.
     */
    private void setOverseaVisible(boolean visible){
		if(visible){
			if(mOverseaSymbolDock.getVisibility() != View.VISIBLE){
				mOverseaSymbolDock.setVisibility(View.VISIBLE);
			}
			
			if(mInfoSymbol.getVisibility() == VISIBLE) {
				mInfoSymbol.setVisibility(GONE);
			}
			
		}else{
			if(mOverseaSymbolDock.getVisibility() == View.VISIBLE){
				mOverseaSymbolDock.setVisibility(View.GONE);
			}
			if(mInfoSymbol.getVisibility() != VISIBLE) {
				mInfoSymbol.setVisibility(VISIBLE);
			}
		}
	}

    /**
     * Readies the view for a new order. It clears the closed, transfer and send flags left from
     * earlier use and computes the pre-order message even without data. When both account and
     * order data are present, it builds the handler, resets the disp number, the symbol layout,
     * the message and the buttons to INIT, and fills every info row. The match report listener is
     * registered in all cases.
     */
    public void prepareView() {
        mIsConfirmViewClosed = false;
        mIsTransfer = false;
        mIsSendOrder = false;
        
        updatePreOrderMsg(mCurrentAccount, mTradeType);
        
        if (mCurrentAccount != null && mConfirmData != null) {
            mHandler = new Handler(Looper.getMainLooper());

            setDispNoVisibility(ActionStatus.INIT);
            updateSymbolViewWithStyle(mSymbolStyle);
            
            // In INIT the message area shows only the day-trade alert; an empty string leaves the
            // area visible but blank.
            updateActionMsgView(
                    ActionStatus.INIT,
                    false,
                    buildDayTradeAlert(mTradeType, mConfirmData.bs, mConfirmData.tt, mConfirmData.ot, mCurrentAccount, mConfirmData.canSymbolDayTrade),
                    "");
            updateButtonVisibility(ActionStatus.INIT);
            
            updateInfoFields();
        }

        MatchReportCallbacks.addListener(this);
    }

    /**
     * Returns the localized day-trade alert when TradeDefaults says a buy day trade applies to
     * this side, product, account type and symbol; otherwise it returns an empty string.
     */
    private String buildDayTradeAlert(com.garnebex.djcore.data.trade.ProductType tradeType, OrderSide bs, ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot,
                                      TradeAccount accountData, Boolean canSymbolDayTrade) {
        if(TradeDefaults.isShowBuyDayTrade(tradeType, bs, tt, ot, accountData, canSymbolDayTrade)) {
            return getContext().getResources().getString(AppResIds.StringIds.string_can_day_trade_alert);
        }
        else {
            return "";
        }
    }
    
    /**
     * Stores the broker's trade-type name for the account and product. Logging needs the account's
     * display name, so it only happens for a non-null account.
     */
    private void updatePreOrderMsg(TradeAccount account, com.garnebex.djcore.data.trade.ProductType tradeType) {
        mPreOrderSuccessMsg = TradeDefaults.getBrokerTradeTypeName(account, tradeType);

        if(account != null) {
            logger.debug("updatePreOrderMsg, mPreOrderSuccessMsg={}, account={}, tradeType={}",
                    mPreOrderSuccessMsg,
                    account.getDisplayName(),
                    tradeType);
        }
    }
    
    /**
     * The disp number is VISIBLE only in RESULT_SUCCESS and RESULT_FAIL. Every other stage uses
     * INVISIBLE rather than GONE, so the row keeps its space and the table does not jump.
     */
    private void setDispNoVisibility(ActionStatus status) {
        if (status == ActionStatus.RESULT_SUCCESS || status == ActionStatus.RESULT_FAIL) {
        	if(mInfoDispNo.getVisibility() != View.VISIBLE) {
                mInfoDispNo.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(mInfoDispNo.getVisibility() == View.VISIBLE) {
                mInfoDispNo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * INIT shows Send and Cancel and hides Close and Query. Each of the four later stages does the
     * reverse. The gap stays VISIBLE in both cases.
     */
    private void updateButtonVisibility(ActionStatus status) {
    	if (status == ActionStatus.INIT) {
    		if (mSendBtn.getVisibility() != View.VISIBLE) {
    			mSendBtn.setVisibility(View.VISIBLE);
    		}
    		if (mCancelBtn.getVisibility() != View.VISIBLE) {
    			mCancelBtn.setVisibility(View.VISIBLE);
    		}
    		if (mCloseBtn.getVisibility() == View.VISIBLE) {
                mCloseBtn.setVisibility(View.GONE);
            }
            if (mQueryBtn.getVisibility() == View.VISIBLE) {
                mQueryBtn.setVisibility(View.GONE);
            }

            mCancelBtnGap.setVisibility(View.VISIBLE);
    	}
    	else if (status == ActionStatus.RESULT_SUCCESS
    			|| status == ActionStatus.RESULT_FAIL
    			|| status == ActionStatus.TRANSFER_CANCELED
    			|| status == ActionStatus.TRANSFER) {
    		if (mCancelBtn.getVisibility() == View.VISIBLE) {
    			mCancelBtn.setVisibility(View.GONE);
    		}
    		if (mSendBtn.getVisibility() == View.VISIBLE) {
    			mSendBtn.setVisibility(View.GONE);
    		}
    		if (mCloseBtn.getVisibility() != View.VISIBLE) {
	    		mCloseBtn.setVisibility(View.VISIBLE);
	    	}
            if (mQueryBtn.getVisibility() != View.VISIBLE) {
                mQueryBtn.setVisibility(View.VISIBLE);
            }
            
            mCancelBtnGap.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Styles the message area per stage. INIT uses red text, centred unless it is wider than the
     * screen. TRANSFER and TRANSFER_CANCELED use white text. RESULT_SUCCESS shows a title and a
     * body only for pre-orders with a message. RESULT_FAIL shows a red error title above the
     * message, and only when msg is not null.
     */
    private void updateActionMsgView(ActionStatus status, boolean isPreOrder, String msg, String dispMsg) {
        logger.debug("{}, updateActionMsgView, status={}, isPreOrder={}, msg={}, isActionMsgMultiLine={}", TAG, status, isPreOrder, msg, isMultiLineMsg(mActionMsg, msg));

        if(status == ActionStatus.INIT) {
            mActionMsgTitle.setVisibility(View.GONE);
            mActionMsg.setVisibility(View.VISIBLE);

            if(isMultiLineMsg(mActionMsg, msg)) {
                mActionMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            else {
                mActionMsg.setGravity(Gravity.CENTER);
            }

            mActionMsg.setTextColor(Color.RED);
            mActionMsg.setText(msg);
        }
        else if(status == ActionStatus.TRANSFER) {
            mActionMsgTitle.setVisibility(View.GONE);
            mActionMsg.setVisibility(View.VISIBLE);

            setMsgGravity(mActionMsg, msg, false);
            mActionMsg.setTextColor(Color.WHITE);
            mActionMsg.setText(msg);
        }
        else if(status == ActionStatus.TRANSFER_CANCELED) {
            mActionMsgTitle.setVisibility(View.INVISIBLE); // Keep TextView Height
            mActionMsg.setVisibility(View.VISIBLE);

            setMsgGravity(mActionMsg, msg, false);
            mActionMsg.setTextColor(Color.WHITE);
            mActionMsg.setText(msg);
        }
        else if(status == ActionStatus.RESULT_SUCCESS) {
            // A non pre-order success hides both views but keeps their height; in that case
            // onResult3 puts the success text in the status row instead.
            if(isPreOrder && msg != null) {
                mActionMsgTitle.setVisibility(View.VISIBLE);
                mActionMsg.setVisibility(View.VISIBLE);

                mActionMsgTitle.setLineNum(1.2f);
                mActionMsgTitle.setUIFont(FONTINDEX_ACTION_MSG);
                mActionMsgTitle.setTextColor(
                        ViewUtils.getThemeColor(
                                getContext(),
                                AppResIds.ColorRes.text_color_trade_order_confirm_status));

                // The prefix is added only to a non-empty dispMsg, so an empty state message falls
                // through firstNonEmpty to the default pre-order success string.
                if(!DjHelper.isNullOrEmpty(dispMsg)) {
                    dispMsg = getContext().getResources().getString(AppResIds.
                            StringIds.action_msg_preorder_prefix) + dispMsg;
                }

                mActionMsgTitle.setText(
                        firstNonEmpty(
                                dispMsg,
                                                getContext().getResources().
                                                        getString(
                                                                AppResIds.StringIds.action_msg_preorder_success)));


                // Requested after the line count and font change so the title is measured again
                // before its new text is drawn.
                mActionMsgTitle.requestLayout();

                setMsgGravity(mActionMsg, msg, true);
                logger.debug("msg={}, isActionMsgMultiLine={}", msg, isMultiLineMsg(mActionMsg, msg));
                mActionMsg.setTextColor(Color.WHITE);
                mActionMsg.setText(msg);
            }
            else {
                mActionMsgTitle.setVisibility(View.INVISIBLE); // Keep TextView Height
                mActionMsg.setVisibility(View.INVISIBLE);
            }
        }
        else if(status == ActionStatus.RESULT_FAIL) {
            // A null msg leaves both views exactly as the previous stage left them.
            if(msg != null) {
                mActionMsgTitle.setVisibility(View.VISIBLE);
                mActionMsg.setVisibility(View.VISIBLE);

                mActionMsgTitle.setLineNum(1.5f);
                // The error title uses font index 13 and 1.5 lines, unlike the success title's
                // FONTINDEX_ACTION_MSG and 1.2 lines.
                mActionMsgTitle.setUIFont(13);
                mActionMsgTitle.setTextColor(
                        ViewUtils.getThemeColor(getContext(), 
                        		AppResIds.ColorRes.Red));
                mActionMsgTitle.setText(
                        getContext().getResources().getString(AppResIds.StringIds.action_msg_title_error));
                mActionMsgTitle.requestLayout();

                logger.debug("msg={}, isActionMsgMultiLine={}", msg, isMultiLineMsg(mActionMsg, msg));
                setMsgGravity(mActionMsg, msg, true);
                mActionMsg.setTextColor(Color.WHITE);
                mActionMsg.setText(msg);
            }
        }
    }

    /**
     * Treats a message as multi-line when its single-line width, measured with the view's paint,
     * is greater than the whole display width (not the view width). The Rect starts at zero, so
     * its width is ceil(measureText). For example, 1100.3 px becomes 1101 and is multi-line on a
     * 1080 px wide display. Null or empty text is never multi-line.
     */
    private boolean isMultiLineMsg(TextView view, String msg) {
        boolean isMultiLine = false;

        if(!DjHelper.isNullOrEmpty(msg)) {
            final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            final Display d = wm.getDefaultDisplay();

            int w;
            // Display.getSize exists from HONEYCOMB_MR2; older releases fall back to the older
            // getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                final Point size = new Point();
                d.getSize(size);
                w = size.x;

            } else {
                w = d.getWidth();
            }

            Rect rcText = new Rect();
            rcText.set(rcText.left, rcText.top, (int)Math.ceil(rcText.left+view.getPaint().measureText(msg)), rcText.bottom);

            if(rcText.width() > w) {
                isMultiLine = true;
            }
        }

        return isMultiLine;
    }

    /**
     * Multi-line text is aligned top-left so wrapped lines start at one edge. A single line is
     * centred, either pinned to the top (isTop) or fully centred.
     */
    private void setMsgGravity(TextView view, String msg, boolean isTop) {
        if(isMultiLineMsg(view, msg)) {
            view.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        else {
            if(isTop) {
                view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            else {
                view.setGravity(Gravity.CENTER);
            }
        }
    }
    
    /**
     * Fills every info row from the stored state and ends with updateStatus. When the trade date
     * is needed but mTDate is still null, the date row is left unchanged and updateStatus hides
     * the status row.
     */
    private void updateInfoFields() {
        if(mCurrentAccount == null || mConfirmData == null) {
            return;
        }
        
        updateBsType(mConfirmData.bs);
        mConfirmTitle.setText(getContext().getResources().getString(AppResIds.StringIds.string_trade_order_confirm));
        mInfoAccount.getField().value = TradeUtil.getBrokerDisplayName(mCurrentAccount);

        if(mIsNeedTDate && mTDate != null) {
            // The confirm-date text for the product type is passed as requestTDate; when it is
            // non-empty, buildTDateText uses it instead of the order-type label.
            String tradeTimeText = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);
            mInfoTDate.setText(
                    buildTDateText(
                            mTDate.getOrderDate(),
                            mTDate.getOrderType(),
                            mConfirmData.session,
                            tradeTimeText));
        }
        else if(! mIsNeedTDate) {
        	mInfoTDate.setText(getContext().getResources().getString(AppResIds.StringIds.string_custom_preorder));
        }
        
        // Uses mSymbolStyle, the same style prepareView applied to the layout, so the text goes to
        // whichever symbol view is visible.
        updateSymbolField(mConfirmData.dispSymbolPair, mSymbolStyle);
        mInfoTTOTCond.setText(
                buildOrderCondText(
                        mConfirmData.bs,
                        mConfirmData.tt,
                        mConfirmData.ot,
                        mConfirmData.cond));

        mInfoPrice.setText(
                buildPriceText(
                        mConfirmData.tt,
                        mConfirmData.ot,
                        mConfirmData.qty,
                        mConfirmData.pt,
                        mConfirmData.price,
                        mConfirmData.currencyCode));

        updateStatus();
    }
    
    /**
     * A null pair leaves the symbol views unchanged. OVERSEA writes the id and name into separate
     * views; the other styles join them into one value, for example ("X1", "Name") becomes "X1
     * Name", and an empty name leaves just the id.
     */
    private void updateSymbolField(Pair2<String, String> symbolPair, SymbolStyle theSymbolStyle) {
        if (symbolPair == null)
            return;

        if(theSymbolStyle == SymbolStyle.OVERSEA) {
        	mOverseaSymbolIDView.setText(symbolPair.first);
        	mOverseaSymbolNameView.getField().value = symbolPair.second;
        }
        else {
            String symbol = symbolPair.first;
            if (!DjHelper.isNullOrEmpty(symbolPair.second)) {
                // The name is appended to the id, separated by a space.
                symbol = symbolPair.first + " " + symbolPair.second;
            }

            mInfoSymbol.getField().value = symbol;
        }
    }
    
    /**
     * Sets the side label. Buy and sell get their own text colour and table background. For any
     * other side the colour is left unchanged and a null drawable is passed as the table
     * background.
     */
    private void updateBsType(OrderSide bs) {
        mInfoBSType.setText(bsTypeText(bs));
        
        Drawable tableBgDrawable = null;
        if(bs == OrderSide.B) {
            mInfoBSType.setTextColor(
                    ViewUtils.getThemeColor(
                            getContext(),
                            AppResIds.ColorRes.text_color_trade_order_confirm_buy));
            tableBgDrawable =
                    getResources().getDrawable(AppResIds.DrawableRes.bg_orderquery_table_buy);
        }
        else if(bs == OrderSide.S) {
            mInfoBSType.setTextColor(
                    ViewUtils.getThemeColor(
                            getContext(),
                            AppResIds.ColorRes.text_color_trade_order_confirm_sell));
            tableBgDrawable =
                    getResources().getDrawable(AppResIds.DrawableRes.bg_orderquery_table_sell);
        }

        ViewUtils.setBackgroundDrawable(mTableContainer, tableBgDrawable);
    }

    /**
     * Takes the label from mConfirmData.bs, which updateInfoFields has already checked for
     * non-null data; a side other than B or S yields an empty label.
     */
    private String bsTypeText(OrderSide bs) {
        if(mConfirmData.bs == OrderSide.B) {
            return getContext().getResources().getString(AppResIds.StringIds.oq_buy);
        }
        else if(mConfirmData.bs == OrderSide.S) {
            return getContext().getResources().getString(AppResIds.StringIds.oq_sell);
        }
        else {
            return "";
        }
    }

    /**
     * Starts from the order date as yyyy/MM/dd. A non-empty requestTDate is appended after a space
     * and ends the method. Otherwise the label for Trade, PreOrder or Stop is appended, followed
     * by the session in parentheses for futures and options when session display is enabled. The
     * third argument is mConfirmData.session from updateInfoFields and mTDate.getOrderNo() from
     * the result and TDateRef paths.
     */
    private String buildTDateText(Date date, OrderType tt, String dispNo, String requestTDate) {
        String dateStr = DateUtils.format2(date, "yyyy/MM/dd");

        if(! DjHelper.isNullOrEmpty(requestTDate)) {
            dateStr = dateStr + " " + requestTDate;
        }
        else {
            logger.debug("getTDateFieldString, tdateString={}, tdateState={}, tdateState.value={}",
                    dateStr,
                    tt,
                    tt.getVersionCode());

            if (tt == OrderType.Trade) {
                dateStr = dateStr + " " + getContext().getResources().getString(AppResIds.StringIds.oq_TT_Trade);
            } else if (tt == OrderType.PreOrder) {
                dateStr = dateStr + " " + getContext().getResources().getString(AppResIds.StringIds.oq_TT_PreOrder);
            } else if (tt == OrderType.Stop) {
                dateStr = dateStr + " " + getContext().getResources().getString(AppResIds.StringIds.oq_TT_Stop);
            }

            AppContextHolder.getAppBuildInfo();
            if (AppConfig.mEnableTradeOrderConfirmSession) {//showing session on order confirm
                // The product is checked on mConfirmData.tt rather than on a parameter, so
                // mConfirmData must be set on this path.
                if (mConfirmData.tt == ProductType.F_FUTURE || mConfirmData.tt == ProductType.F_OPTION) {
                    String sessionTextTmp = sessionText(dispNo);

                    if (!DjHelper.isNullOrEmpty(sessionTextTmp)) {
                        dateStr = dateStr + "(" + sessionTextTmp + ")";
                    }
                }
            }
        }
        
        return dateStr;
    }
    
    /**
     * Maps "0" to the normal-session label and "1" to the after-hours label, ignoring case. Any
     * other value, including empty, gives an empty string, so buildTDateText adds no parentheses.
     */
    private String sessionText(String dispNo) {

        String sessionText = "";
        
        if(!DjHelper.isNullOrEmpty(dispNo)) {
            if(dispNo.compareToIgnoreCase("0") == 0) {
                sessionText = getContext().getResources().getString(AppResIds.StringIds.oq_session_normal);
            }
            else if(dispNo.compareToIgnoreCase("1") == 0) {
                sessionText = getContext().getResources().getString(AppResIds.StringIds.oq_session_after);
            }
        }
        
        return sessionText;
    }

    /**
     * Builds the condition row by concatenating labels without separators. A non-empty custom
     * day-trade text wins outright for STK_DAYTRADE, even when the row is disabled. A null
     * mTradeType gives an empty string, EmgStock gives only the emerging label, and Oversea gives
     * the exchange area name. Other products give account type, then side, then time-in-force,
     * then session type; for example STK_CASH, a buy, ROD and STK_NORMAL give the four matching
     * labels in that order.
     */
    private String buildOrderCondText(OrderSide bs, ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, TimeInForce cond) {

        if(ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE &&
                !DjHelper.isNullOrEmpty(
                        getContext().getResources().
                                getString(AppResIds.StringIds.string_confirm_view_custom_day_trade_text))) {
            return getContext().getResources().
                    getString(AppResIds.StringIds.string_confirm_view_custom_day_trade_text);
        }

        String orderCondText = "";

        if(!mIsInfoTTOTCondFieldEnable) {
            return orderCondText;
        }

        if(mTradeType != null) {
            if (mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
                orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_emerge);
            }
            else if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
                // The oversea area comes from the account's TSID and the product type; nothing is
                // added when no account is set or no area matches.
                if (mCurrentAccount != null) {
                    BrokerList.Broker.OverseaSetting.ExchangeCodeType overseaType = TradeUtil.findOverseaArea(mCurrentAccount.getTSID(), tt);
                    if (overseaType != null) {
                        orderCondText += overseaType.name;
                    }
                }
            }
            else {
                if (ot != null) {
                    if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_cash_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_trade_order_confirm_stk_day_trade);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_margin_long_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_margin_short_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_auto_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_openint_short_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_offset_short_s);
                    } else if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_ot_f_daytrade_s);
                    }
                }

                // The side label is left out for stock day trades, and for sides that
                // TradeViewHelper counts as neither buy nor sell.
                if (bs != null && ot != com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                    if (TradeViewHelper.isBuyAction(bs)) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_buy);
                    } else if (TradeViewHelper.isSellAction(bs)) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_sell);
                    }
                }

                // Time-in-force is not shown for after-hours or odd-lot stock orders; all other
                // product types show ROD, IOC or FOK when set.
                if (tt != ProductType.STK_AFTER && tt != ProductType.STK_ODD) {
                    if (cond != null) {
                        if (cond == TimeInForce.ROD) {
                            orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_cond_rod);
                        } else if (cond == TimeInForce.IOC) {
                            orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_cond_ioc);
                        } else if (cond == TimeInForce.FOK) {
                            orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_cond_fok);
                        }
                    }
                }

                if (tt != null) {
                    if (tt == ProductType.STK_NORMAL) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_tt_normal_s);
                    } else if (tt == ProductType.STK_AFTER) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_tt_after);
                    } else if (tt == ProductType.STK_ODD) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_tt_odd_s);
                    } else if (tt == ProductType.STK_EMG) {
                        orderCondText += getContext().getResources().getString(AppResIds.StringIds.string_tt_set);
                    }
                }
            }
        }
        
        return orderCondText;
    }

    /**
     * Builds "quantity+unit price-text". Stock accounts take a lot, symbol-based or generic unit
     * (odd-lot has its own); futures take a contract unit for the four futures account types; sub
     * accounts take the odd unit. It is only called from updateInfoFields after mCurrentAccount
     * has been checked. qty should be non-null, because when no unit is appended its length() is
     * called directly.
     */
    private String buildPriceText(ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, String qty, PriceType pt, String price, String currencyCode) {
        if (mCurrentAccount.getAccType() == AccountType.Stock) {
            if (tt != null) {
                if (tt == ProductType.STK_NORMAL
                        || tt == ProductType.STK_AFTER
                        || tt == ProductType.STK_EMG) {
                    if(!mIsNonLotSize) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.stock_unit);
                    }
                    else {
                        // With non-lot sizing, the unit depends on the symbol's market and sub
                        // type; without symbol info the generic unit text is used.
                        if(mConfirmData.symbolInfo != null) {
                            qty = qty + TradeUtil.getUnitText(
                                    getContext(),
                                    mTradeType,
                                    mConfirmData.symbolInfo.getMarketType(),
                                    mConfirmData.symbolInfo.getSubType());
                        }
                        else {
                            qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_unit);
                        }
                    }
                } else if (tt == ProductType.STK_ODD) {
                    qty = qty + getContext().getResources().getString(AppResIds.StringIds.odd_unit);
                }
            }
        } 
        else if (mCurrentAccount.getAccType() == AccountType.Future) {
            if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO
                    || ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE
                    || ot == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET
                    || ot == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
                qty = qty + getContext().getResources().getString(AppResIds.StringIds.ftropt_unit);
            }
        } 
        else if (mCurrentAccount.getAccType() == AccountType.Sub) {
            qty = qty + getContext().getResources().getString(AppResIds.StringIds.odd_unit);
        }

        // The space separates the quantity from the price text only when there is a quantity to
        // separate.
        if (qty.length() > 0) {
            qty += " ";
        }

        // After-hours orders show a fixed after-hours price label instead of the entered price.
        if (tt == ProductType.STK_AFTER) {
            qty += getContext().getResources().getString(AppResIds.StringIds.string_after_price);
        } 
        else {
            if (pt != null) {
                // None and LIMIT both show the numeric price with a unit: a futures unit for
                // futures accounts, the resolved currency name for sub accounts with a currency
                // code, and the plain price unit otherwise. For example "5" plus lot unit and
                // price "100" becomes "5<lot unit> 100<price unit>".
                if (pt == PriceType.None || pt == PriceType.LIMIT) {
                    if (mCurrentAccount.getAccType() == AccountType.Future) {
                        qty = qty + price + getContext().getResources().getString(AppResIds.StringIds.future_unit);
                    } 
                    else if (mCurrentAccount.getAccType() == AccountType.Sub && !DjHelper.isNullOrEmpty(currencyCode)) {
                        qty = qty + price + TradeUtil.resolveBrokerName(mCurrentAccount.getTSID(), currencyCode);
                    }
                    else {
                        qty = qty + price + getContext().getResources().getString(AppResIds.StringIds.price_unit);
                    }
                } 
                else {
                    // Special price types show only their label; any price type not listed here
                    // adds nothing after the quantity.
                    if (pt == PriceType.UPLIMIT) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_uplimit_price);
                    } 
                    else if (pt == PriceType.DOWNLIMIT) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_downlimit_price);
                    } 
                    else if (pt == PriceType.REFPRICE) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_pre_price);
                    } 
                    else if (pt == PriceType.MARKET) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_market_price);
                    } 
                    else if (pt == PriceType.MARKETRANGE) {
                        qty = qty + getContext().getResources().getString(AppResIds.StringIds.string_marketrange_price);
                    }
                }
            }
        }
        
        return qty;
    }

    /**
     * Applies three rules in order. First, a gold emerging stock with non-empty custom text shows
     * that text and stops. Second, when a trade date is needed but missing, the row is hidden and
     * the method stops. Third, a non-empty margin warning fills the text, but the row is only
     * shown when the trade date is needed and of type Trade. The second rule guarantees mTDate is
     * non-null when the third rule reads it.
     */
    private void updateStatus() {
        boolean isStatusVisible = false;
        
        if(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock && mConfirmData != null && mConfirmData.symbolInfo != null) {
            boolean isEmgGold = TradeUtil.isEmgGoldStock(
                    mTradeType,
                    mConfirmData.symbolInfo.getMarketType(),
                    mConfirmData.symbolInfo.getSubType());
            String statusText =
                    getContext().getResources().getString(AppResIds.StringIds.string_custom_trade_confirm_info_text);

            if(!DjHelper.isNullOrEmpty(statusText) && isEmgGold) {
                setStatusVisible(true);

                mInfoStatus.setText(statusText);
                return;
            }
        }

        if(mIsNeedTDate && mTDate == null) {
            logger.debug("{}, handleInfoStatus, mTDate is null", TAG);
            setStatusVisible(false);
            return;
        }
        
        if(mStockMarginInfoData != null && mStockMarginInfoData.warning.length() > 0){
            if(mIsNeedTDate && mTDate.getOrderType() == OrderType.Trade) {
                isStatusVisible = true;
            }
        	// With an empty first argument, firstNonEmpty returns the warning itself.
        	mInfoStatus.setText(firstNonEmpty("", mStockMarginInfoData.warning));
        }

        setStatusVisible(isStatusVisible);
    }

    /**
     * Clears the per-order data, the handler and the token, and detaches from match reports.
     * Views, mTradeType, the symbol style and the transfer flags stay as they are until
     * prepareView resets the flags.
     */
    public void reset() {
        mCurrentAccount = null;
        mConfirmData = null;
        mTDate = null;
        mStockMarginInfoData = null;
        mPreOrderSuccessMsg = null;
        mHandler = null;
        mCancelBtnHandlerTask = null;
        
        mIsDisconnet = false;
        mOrderToken = null;
        
        MatchReportCallbacks.removeListener(TradeOrderConfirmViewV2.this);
    }
    
    /**
     * Applies a new-order result only when a token is set, the call succeeded, the order is marked
     * as sent, and the tokens match; anything else returns without touching the UI. A matched
     * result clears the send flags, refreshes the trade date if needed, and maps the order state
     * to a stage. A state other than OK, Cancelled or Error keeps INIT, which hides the disp
     * number and brings Send and Cancel back.
     */
    @Override
    public void onResult3(String orderToken, boolean isOk, OrderResponse status, boolean multiFronzen) {
        logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, onNewOrderResult, token={}, mOrderToken={}, status={}",
        		orderToken, mOrderToken, status);
        
        if(DjHelper.isNullOrEmpty(mOrderToken)) {
            return;
        }

        if(!isOk) {
            return;
        }
        else {
            if(! mIsSendOrder) {
                return;
            }

            if(!mOrderToken.equals(orderToken)) {
                return;
            }
        }
        
        mIsTransfer = false;
        mIsSendOrder = false;
        
        if(mIsNeedTDate){
        	// Picks the lookup id from the order's two ids by product type (see pickStringByType),
        	// because TDateRef records are matched on either id.
        	String id = pickStringByType(mConfirmData.tt, mConfirmData.xqId1, mConfirmData.tradeId1);
        	TradeOrder quoteInfo = updateTDate(mCurrentAccount.getTSID(), mConfirmData.tt, id);
        	// Only the direct factory lookup returns a record here. With TDateRef enabled,
        	// updateTDate returns null and the date row is updated later in handleTDateRefResult.
        	if(quoteInfo != null){
        		mTDate = quoteInfo ;
	        	String tradeTimeText = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);
	            mInfoTDate.setText(
	                    buildTDateText(
	                    		mTDate.getOrderDate(),
	                            mTDate.getOrderType(),
	                            mTDate.getOrderNo(),
	                            tradeTimeText));
	        }
        }

        ActionStatus newStatus = ActionStatus.INIT;
        if (status.state == OrderState.OK) {
            // An OK state with multiFronzen set is shown as a cancelled order carrying the
            // cancel-fail message, with the status row hidden.
            if (multiFronzen) {
                newStatus = ActionStatus.TRANSFER_CANCELED;
                setStatusVisible(false);
                updateActionMsgView(
                        newStatus,
                        status.isPreOrder,
                        getContext().getResources().getString(
                                AppResIds.StringIds.action_msg_order_cancel_fail),
                        status.stateMsg);
            } else {
                newStatus = ActionStatus.RESULT_SUCCESS;

                // Uses the server state message when there is one, otherwise the generic success
                // text; the disp number row becomes visible through setDispNoVisibility below.
                mInfoStatus.setText(
                        firstNonEmpty(
                                status.stateMsg,
                                getContext().getResources().getString(
                                        AppResIds.StringIds.string_trade_order_success)));
                setStatusVisible(true);

                // Shows the order-number label and the returned dispNo, for example "X: A1".
                mInfoDispNo.setText(
                        String.format("%s: %s", mOrderNumberName, status.dispNo));

                logger.debug("{}, onNewOrderResult, success", TAG);
                updateActionMsgView(
                        newStatus,
                        status.isPreOrder,
                        mPreOrderSuccessMsg,
                        status.stateMsg);
            }
            
            // Auto-close runs onCloseClicked right away. The disp-number and button updates at the
            // end of this method still run on the now-closed view.
            if(shouldAutoClose(mCurrentAccount)) {
                onCloseClicked();
            }
        } else if (status.state == OrderState.Cancelled) {
            newStatus = ActionStatus.TRANSFER_CANCELED;
            setStatusVisible(false);
            updateActionMsgView(
                    newStatus,
                    false,
                    getContext().getResources().getString(
                            AppResIds.StringIds.action_msg_order_cancel_success),
                    status.stateMsg);

            logger.debug("{}, onNewOrderResult, Cancelled", TAG);
        } else if (status.state == OrderState.Error) {
            newStatus = ActionStatus.RESULT_FAIL;
            mInfoStatus.setText(
                    firstNonEmpty(
                            status.stateMsg,
                            getContext().getResources().getString(
                                    AppResIds.StringIds.string_trade_order_fail)));
            setStatusVisible(true);
            
            mInfoDispNo.setText(
                    String.format("%s: %s", mOrderNumberName, status.dispNo));
            
            logger.debug("{}, onNewOrderResult, errorCode={}, errorMsg={}", TAG, status.error.getCode(), status.error.getName());
            // The action message comes from the error item through TradeStatusText, while the
            // status row shows the server message or the generic fail text.
            updateActionMsgView(newStatus, false, TradeStatusText.getOrderCmdText(getContext(), status.error), status.stateMsg);
        }

        setDispNoVisibility(newStatus);
        updateButtonVisibility(newStatus);
    }

    
    /**
     * Looks up the trade date for the service with TSID id. Without TDateRef the TradeOrderFactory
     * builds the record synchronously, and it is returned when non-null. With TDateRef, this view
     * is registered as the query callback, a one-item query is sent with mQueryDateRefEntry as
     * cookie, and null is returned; the answer arrives in onQueryResult. Null is also returned
     * when tt or the data provider is missing, or the reference id is empty.
     */
    public TradeOrder updateTDate(String id, ProductType tt, String tdateRefId){
        logger.debug("TRACE_TDATE_REF, updateTDate, tsID={}, tt={}, id={}", id, tt, tdateRefId);
    	DataProvider dataProvider = DataAgentFactory.getTradeManager((Object)null).getTradeSvc(id);
    	if(tt != null && dataProvider != null){
    		
    		ProductType tdateTradeType = tt;
    		// Emerging-stock orders look up their date with the effective product type for the
    		// account, instead of the order's own type.
    		if(mConfirmData != null && mConfirmData.tradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock){
    			tdateTradeType = TradeUtil.getEffectiveType(mCurrentAccount, mConfirmData.tradeType, tdateTradeType);
    		}
    		
    		if(! AppConfig.mEnableTDateRef){
    			TradeOrderFactory tdateFactory = (TradeOrderFactory)dataProvider.getService(SubSvcType.TDate);
                if(tdateFactory != null) {
                    TradeOrder quoteInfo = tdateFactory.createOrder(tdateTradeType, tdateRefId) ;
                    logger.debug("updateTDate, tDate={}", quoteInfo);

                    if(quoteInfo != null){
                        logger.debug("updateTDate, tDate.date={}", quoteInfo.getOrderDate());
                        return quoteInfo;
                    }
                }
    		}
    		else{
                if(!DjHelper.isNullOrEmpty(tdateRefId)){
                    logger.debug("updateTDate, tradeType={}, tt={}, ttParam={}", mConfirmData.tradeType, tt, tdateTradeType);
                    TradeQuery tdateRefQuery = (TradeQuery)dataProvider.getService(SubSvcType.TDateRef);
                    if(tdateRefQuery != null){
                        ProductType[] priceTypeList = new ProductType[1];
                        priceTypeList[0] = tdateTradeType ;

                        String[] dealIDList = new String[1];
                        dealIDList[0] = tdateRefId;

                        tdateRefQuery.registerCallback(TradeOrderConfirmViewV2.this);
                        // Each query holds exactly one product type and one id; the inline
                        // callback only logs errors, and the date row is updated through
                        // onQueryResult.
                        tdateRefQuery.query(priceTypeList, dealIDList, new TradeQuery.QueryCallback(){

                            @Override
                            public void onQueryComplete(TradeQuery tradeQuery,
                                                        QueryResult result, Object cookie) {
                                // Completions made with another cookie belong to other requesters
                                // and are ignored.
                                if (cookie != mQueryDateRefEntry) {
                                    return;
                                }

                                if(result.error != null){
                                    logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}",
                                    		result.error.getCode(),
                                    		result.error.getName(),
                                            result.bValid,
                                            result.mTDateRefResult.size());
                                }
                            }}, mQueryDateRefEntry);
                    }
                }
            }
    	}
    	
    	return null;
    }
    
    // oversea product types are looked up by the trade id, the others by the XQ id
    private String pickStringByType(ProductType tt, String overseas, String tdate){
		if(TradeUtil.isOverseaType(tt))
			return tdate;
		else
			return overseas;
	}
    
    // interface QueryResultListener
	@Override
	public void onQueryResult(Object entry, Object obj) {
		if(mConfirmData != null && mConfirmData.tt != null && ! mIsConfirmViewClosed && mIsNeedTDate){
			QueryResult result = (QueryResult) obj;
            if (result.cookie == mQueryDateRefEntry) {
            	handleTDateRefResult(result, pickStringByType(mConfirmData.tt, mConfirmData.xqId1, mConfirmData.tradeId1));
            }
    	}
	}

	/**
	 * Updates mTDate and the date row from the first record whose XQ id or trade id equals id,
	 * ignoring case. Null input, an empty id, an error result, an invalid result or an empty list
	 * leave the current date unchanged.
	 */
	public void handleTDateRefResult(QueryResult result, String id){
		if (result == null || DjHelper.isNullOrEmpty(id))
			return;
		
		if(result.error != null) {
			logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}",
					result.error.getCode(),
					result.error.getName(),
					result.bValid,
					result.mTDateRefResult.size());
			
			return;
		}

        logger.debug("handleTDateRefResult, id={}, result.bValid={}, result.mTDateRefResult.size()={}",
        		id,
                result.bValid,
                result.mTDateRefResult.size());

        if (result.bValid && result.mTDateRefResult.size() > 0) {
            for (TDateRefRecord tDateRefRecord : result.mTDateRefResult) {

                logger.debug("handleTDateRefResult, id={}, tDateRefRecord={}", id, tDateRefRecord.toString());

                if(id.compareToIgnoreCase(tDateRefRecord.getXqId()) == 0 ||
                        id.compareToIgnoreCase(tDateRefRecord.getTradeId()) == 0) {

                    mTDate = TradeHelper.createQuoteInfo(tDateRefRecord);

                    String tradeTimeText = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);

                    mInfoTDate.setText(
                            buildTDateText(
                            		mTDate.getOrderDate(),
                            		mTDate.getOrderType(),
                                    mTDate.getOrderNo(),
                                    tradeTimeText));

                    // Only the first matching record is used; later duplicates cannot overwrite
                    // it.
                    break;
                }
            }
        }

	}

	/**
	 * TDateRef errors are only logged; the date row keeps whatever it showed before.
	 */
	@Override
	public void onQueryError(Object entry, NamedItem error) {
		logger.error("onTDateRefDataError, error.errCode={}, error.errMsg={}",
		        error.getCode(),
                error.getName());
	}


    /**
     * Auto-close is the default: it is true when there is no account, no broker entry for the
     * TSID, no trade default setting, or no auto-close configuration. Otherwise it is true only
     * when the new-order flag equals "1".
     */
    private boolean shouldAutoClose(TradeAccount account) {
        if(account != null) {
        	BrokerList.Broker brokerData =
                    TradeDataManager.getInstance().getTradeCache().brokers.findBroker(account.getTSID());

            if (brokerData == null
                    || brokerData.tradeDefaultSetting == null
                    || brokerData.tradeDefaultSetting.defaultConfirmUIAutoClose == null) {
                return true;
            }

            return brokerData.tradeDefaultSetting.defaultConfirmUIAutoClose.newOrder.equals("1");
        }

        return true;
    }
    
    /**
     * Returns s2 whenever s1 is null or empty, even if s2 is empty too; callers pass a resource
     * string as s2 to get a fallback.
     */
    private String firstNonEmpty(String s1, String s2) {
        if(DjHelper.isNullOrEmpty(s1)) {
            return s2;
        }
        else {
            return s1;
        }
    }
    
    // interface MatchReportListener
    @Override
    public void onMatchReportNotificationClick(PushMsgType msgType) {
        mCloseBtn.performClick();
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        if (mQueryBtn.getVisibility() != View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }
    
    
    // interface NewOrderHandler.ResultListener
    @Override
    public void onError(NamedItem error) {
        logger.error("{}, TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", TAG, error.getCode(), error.getName());
        
        if(mIsSendOrder) {
            mIsTransfer = false;
            mIsSendOrder = false;
        
            updateActionMsgView(ActionStatus.RESULT_FAIL, false, TradeStatusText.getOrderCmdText(getContext(), error), "");
            setDispNoVisibility(
                    ActionStatus.RESULT_FAIL);
            updateButtonVisibility(ActionStatus.RESULT_FAIL);
            setStatusVisible(false);
        }
    }
    
    
    
    /**
     * Switches the table divider to match the status row: one divider when the row is visible,
     * another when it is hidden. Hiding the row also sets the price row background to transparent.
     * Both drawables are loaded again on every call.
     */
    private void setStatusVisible(boolean isVisible) {
        Drawable tableDivider =
                getResources().getDrawable(AppResIds.DrawableRes.divider_order_confirm_horizontal_v2);
        Drawable tableNoStatusDivider =
                getResources().getDrawable(AppResIds.DrawableRes.divider_order_confirm_horizontal_2_v2);

        if(isVisible) {
            mInfoStatus.setVisibility(View.VISIBLE);
            
            mTable.setDividerDrawable(tableDivider);
        }
        else {
            mInfoStatus.setVisibility(View.GONE);
            mInfoPrice.setBackGroundColor(Color.TRANSPARENT);

            mTable.setDividerDrawable(tableNoStatusDivider);
        }
    }

    private void setCancelEnabled(boolean enabled) {
        mCancelBtn.setEnabled(enabled);
    }
    
    /**
     * When run, enables the Cancel button unless isCancel is true.
     */
    private class CancelBtnEnableTask implements Runnable {
        private boolean isCancel;
        
        @Override
        public void run() {
            if(!isCancel) {
                setCancelEnabled(true);
            }
        }
    }
    
    /**
     * Callbacks from the view to its host. onSendClick comes from Send and onQueryClick from
     * Query. onCancel comes from Close and from Cancel before an order is sent. onConfirm comes
     * from Cancel after the order was sent and the cancelled display is shown.
     */
    public interface ConfirmViewActionListener {
    	public void onSendClick();
    	public void onQueryClick();
        public void onCancel();
        public void onConfirm();
    }

}
