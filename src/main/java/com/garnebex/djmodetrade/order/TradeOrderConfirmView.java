/*
 * Shows a pending trade order for confirmation (buy/sell side, account, trade date, symbol, trade
 * and order type, quantity and price), lets the user send or cancel it, and then displays the
 * order's outcome. The caller fills the view through the setters, then calls populate(), which
 * resets the per-order flags, puts the buttons and message into the INIT state and fills every
 * row. A send click only sets mIsTransfer and asks the ConfirmViewActionListener to submit.
 * onResult3 and onError act only after setIsSendOrder(true), and onResult3 also needs a token
 * equal to mOrderToken. The trade date comes either synchronously from the TDate service or
 * asynchronously from a TDateRef query whose result reaches onQueryResult, matched by the
 * mQueryDateRefEntry cookie. The match-report listener is added in populate and removed on close,
 * cancel and reset.
 */
package com.garnebex.djmodetrade.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.order.AccountType;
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
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.model.OrderEntry;

import java.util.Date;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as three listeners at once: match-report callbacks (a notification click and the
 * leave-dialog question), TDateRef query results, and new-order results.
 */
public class TradeOrderConfirmView extends LinearLayout implements
		MatchReportCallbacks.MatchReportListener, QueryResultListener, NewOrderHandler.ResultListener {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Prefix for debug log lines.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Chooses the symbol layout: SINGLE and MULTI put the joined id and name into mInfoSymbol, and
	 * OVERSEA shows the separate id and name views in mOverseaSymbolDock.
	 */
	public enum SymbolStyle { SINGLE, MULTI, OVERSEA }
	/**
	 * Font index shared by the status text, the action message and the pre-order success title.
	 */
	protected static final int FONTINDEX_ACTION_MSG = 2;
	protected static final long DELAY_CANCEL_BTN_TIMMER = 5000;

	/**
	 * Drives updateButtons, updateActionMsg and updateDispNoVisibility. INIT shows the send and
	 * cancel buttons, and every other state shows the close and query buttons.
	 */
	protected enum ViewState {
		INIT, TRANSFER, TRANSFER_CANCELED, RESULT_SUCCESS, RESULT_FAIL
	}
	protected UIFontTextView mConfirmTitle;
	protected UIFontTextView mInfoBSType;
	protected ViewGroup mConfirmDock;
	protected LinearLayout mTable;
	protected FieldTextView mInfoAccount;
	protected UIFontTextView mInfoDispNo;
	protected ViewGroup mTableContainer;
	protected UIFontTextView mInfoTDate;
	protected FieldTextView mInfoSymbol;
	protected ViewGroup mOverseaSymbolDock;
	protected UIFontTextView mOverseaSymbolIDView;
	protected FieldTextView mOverseaSymbolNameView;
	protected UIFontTextView mInfoTTOTCond;
	protected UIFontTextView mInfoPrice;
	protected TextView mInfoStatus;
	protected UIFontTextView mActionMsgTitle;
	protected TextView mActionMsg;
	protected XButton mCancelBtn;
	protected View mCancelBtnGap;
	protected XButton mSendBtn;
	protected XButton mCloseBtn;
	protected XButton mQueryBtn;
	protected TradeAccount mCurrentAccount;
	protected OrderEntry mConfirmData;
	/**
	 * Compared against EmgStock and Oversea in getTTOTCondText and updateInfoStatus, and passed
	 * into the day-trade and unit-text helpers.
	 */
	protected com.garnebex.djcore.data.trade.ProductType mTradeType;	//用於區分是處一般交易還是海外股
	/**
	 * Trade-date record for the order. It is set by setTDate and replaced after a successful send
	 * by queryTDate or handleTDateRefResult. Its date, order type and serial number feed the
	 * trade-date row.
	 */
	protected TradeOrder mTDate;
	protected ThemeManager mUITheme = ThemeManager.getInstance();
	/**
	 * When non-null, its non-empty warning becomes the status row text in updateInfoStatus.
	 */
	protected StockMarginInfo mStockMarginInfoData = null;
	protected SymbolStyle mSymbolStyle = SymbolStyle.SINGLE;
	/**
	 * When false, getTTOTCondText returns an empty string, except for the custom day-trade text.
	 */
	protected boolean mIsInfoTTOTCondFieldEnable = true;
	/**
	 * Broker trade-type name computed in populate and shown as the action message after a
	 * successful pre-order.
	 */
	protected String mPreOrderSuccessMsg;
	protected boolean mIsNonLotSize = false;
	protected boolean mIsDisconnet = false;
	/**
	 * Set on a send click and cleared when a result or error arrives. onCancelClicked treats a
	 * click as cancelling an in-flight order only when both this flag and mIsSendOrder are true.
	 */
	protected boolean mIsTransfer = false;
	/**
	 * Set by the caller through setIsSendOrder and cleared by populate and by every handled
	 * result. onResult3 and onError ignore callbacks while it is false.
	 */
	protected boolean mIsSendOrder = false;
	/**
	 * Main-looper handler created in populate and dropped in reset.
	 */
	protected Handler mHandler;
	protected EnableCancelTask mCancelBtnHandlerTask;
	/**
	 * Identity cookie passed with each TDateRef query. Results are accepted only when their cookie
	 * is this exact object (==), so replies to other queries are ignored.
	 */
	protected Object mQueryDateRefEntry = new Object();
	protected ViewGroup mInfoAccountGroup;
	/**
	 * Set by closeView and cleared by populate. While true, onQueryResult drops TDateRef results
	 * that arrive late.
	 */
	private boolean mIsConfirmViewClosed = false;
	/**
	 * When false, the trade-date row shows the custom pre-order text, no trade date is fetched
	 * after success, and the margin warning row stays hidden.
	 */
	private boolean mIsNeedTDate = true;
	/**
	 * Label read from the field schema in initViews (empty when the field is absent). It is
	 * printed before status.dispNo as "label: number".
	 */
	protected String mOrderNumberName;
	/**
	 * onResult3 ignores every result while this is null or empty, and any result whose token
	 * differs from it.
	 */
	protected String mOrderToken;
	protected ConfirmViewActionListener mConfirmViewActionListener;

	/**
	 * Callbacks raised by the buttons. The view changes its own UI but leaves the actual submit,
	 * query, cancel and dismissal to the implementer.
	 */
	public interface ConfirmViewActionListener {
		/** 傳送下單指令時 */
		void onSendOrder(OrderSide buySell);

		/** 查詢下單資料時 */
		void onQuery();

		/** 關閉確認畫面時 */
		void onDismiss();

		/** 傳送中點擊取消時 */
		void onCancelOrder();
	}

	/**
	 * Inflation from XML and code construction both go through initViews, so every child view
	 * reference is set before any setter or populate runs.
	 */
	public TradeOrderConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TradeOrderConfirmView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the layout into this view, caches the child views, applies theme fonts and
	 * backgrounds, wires the four buttons and resolves the order-number label. Every later update
	 * method depends on these references being non-null.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResources.LayoutIds.layout_trade_order_confirm_2, this);

		mConfirmTitle = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_title);
		mInfoBSType = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_bstype);
		mConfirmDock = (ViewGroup) findViewById(AppResources.IdRes.id_confirm_dock);
		mTableContainer = (ViewGroup) findViewById(AppResources.IdRes.id_confirm_table_container);
		mTable = (LinearLayout)findViewById(AppResources.IdRes.id_trade_order_confirm_info_table);
		mInfoAccountGroup = (ViewGroup)findViewById(AppResources.IdRes.id_trade_order_confirm_info_account_group);
		mInfoAccount = (FieldTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_account);
		mInfoDispNo = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_dispNo);
		mInfoTDate = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_tdate);
		mInfoSymbol = (FieldTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_symbol);
		mOverseaSymbolDock = (ViewGroup) findViewById(AppResources.IdRes.id_oversea_disp_symbol_dock);
		mOverseaSymbolIDView = (UIFontTextView) findViewById(AppResources.IdRes.id_select_oversea_symbol_id);
		mOverseaSymbolNameView = (FieldTextView) findViewById(AppResources.IdRes.id_select_oversea_symbol_name);
		mInfoTTOTCond = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_tt_ot);
		mInfoPrice = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_price);
		mInfoStatus = (TextView) findViewById(AppResources.IdRes.id_trade_order_confirm_info_status);
		mActionMsgTitle = (UIFontTextView) findViewById(AppResources.IdRes.id_trade_order_confirm_action_msg_title);
		mActionMsg = (TextView) findViewById(AppResources.IdRes.id_trade_order_confirm_action_msg);
		mCancelBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_confirm_cancel_btn);
		mCancelBtnGap = findViewById(AppResources.IdRes.id_cancel_btn_gap);
		mSendBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_confirm_send_btn);
		mCloseBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_confirm_close_btn);
		mQueryBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_confirm_query_btn);

		applyDockBackground();
		initAccountField();

		// Font index 10 sets only the size of the buy/sell label.
		TextStyle tsBsTypeFont = ThemeManager.getInstance().getFont(10);
		mInfoBSType.setTextSize(tsBsTypeFont.unit, tsBsTypeFont.size);

		// The symbol view and the oversea name view each get their own MultipleLineTextField.
		// updateSymbolFields later writes field.value into whichever one the style uses.
		MultipleLineTextField mlTextField = new MultipleLineTextField();
		mlTextField.setOptionalColor(AppResources.ColorIds.color_SYM_TitleTextFG);
		mInfoSymbol.setField(mlTextField);

		MultipleLineTextField mlTextField2 = new MultipleLineTextField();
		mlTextField2.setOptionalColor(AppResources.ColorIds.color_SYM_TitleTextFG);
		mOverseaSymbolNameView.setField(mlTextField2);

		TextStyle tsActionFont = ThemeManager.getInstance().getFont(FONTINDEX_ACTION_MSG);
		mInfoStatus.setTextSize(tsActionFont.unit, tsActionFont.size);
		mActionMsg.setTextSize(tsActionFont.unit, tsActionFont.size);

		mSendBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_trade_order_confirm_btn_enable), true, true);
		mQueryBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_trade_order_confirm_btn_enable), true, true);
		// The close and cancel buttons reuse their current background as the pressed drawable,
		// while send and query get the enabled confirm drawable.
		mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, true);
		mCancelBtn.setPressedDrawable(mCancelBtn.getBackground(), true, true);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelClicked();
			}
		});

		// Only marks the transfer as started and hands the order side to the listener. Nothing is
		// sent when no listener is set.
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsTransfer = true;
				logger.debug(TAG+", mSendBtn click, mIsDisconnect="+mIsDisconnet);
				if(mConfirmViewActionListener != null) {
					mConfirmViewActionListener.onSendOrder(mConfirmData.bs);
				}
			}
		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeView();
			}
		});

		mQueryBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mConfirmViewActionListener != null) {
					mConfirmViewActionListener.onQuery();
				}
			}
		});

		// Looks up schema field 40009 for the current app language. mOrderNumberName stays "" when
		// the field is missing.
		FieldTableLoader fieldTable = (FieldTableLoader)AppObjectStore.get(DataTableType.QuoteFieldSchema);
		String lang = AppContextHolder.getAppBuildInfo().getLanguage().toString();
		FieldDefinition field = fieldTable.getField(40009);
		mOrderNumberName = "";
		if(field != null) {
			mOrderNumberName = field.getDisplay(lang);
		}
	}

	/**
	 * Switches to TRANSFER with the "sending" text. updateButtons hides send and cancel and shows
	 * close and query.
	 */
	public void showSending() {
		updateActionMsg(ViewState.TRANSFER, false, getContext().getResources().getString(AppResources.StringIds.action_msg_sending), "");
		updateButtons(ViewState.TRANSFER);
	}

	public void setIsSendOrder(boolean isSendOrder) {
		mIsSendOrder = isSendOrder;
	}

	/**
	 * Both gradient stops use the same color, so the dock gets a solid fill with rounded corners.
	 * The 5dp radius is converted to pixels, for example 10px at a density of 2.0.
	 */
	private void applyDockBackground() {
		ColorPair colors = mUITheme.getUiColor(AppResources.ColorIds.color_TRA_TradeOrderDefaultBG);
		GradientDrawable bgDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors.background, colors.background});
		float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics());
		bgDrawable.setCornerRadius(cornerRadius);
		ViewUtils.setBackgroundDrawable(mConfirmDock, bgDrawable);
	}

	/**
	 * Marks the view closed first so TDateRef results that arrive later are dropped. It then
	 * unregisters from TDateRef (when that feature is on), tells the listener to dismiss and stops
	 * listening for match reports.
	 */
	private void closeView() {
		mIsConfirmViewClosed = true;
		if(AppConfig.mEnableTDateRef) {
			queryTDateRef(mCurrentAccount);
		}
		if(mConfirmViewActionListener != null) {
			mConfirmViewActionListener.onDismiss();
		}
		MatchReportCallbacks.removeListener(TradeOrderConfirmView.this);
	}

	/**
	 * Removes this view from the account's TDateRef service callbacks; it does not issue a query.
	 * It returns early when the account or its TSID is null or empty.
	 */
	public void queryTDateRef(TradeAccount a) {
		if(a == null || DjHelper.isNullOrEmpty(a.getTSID())) return;
		DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(a.getTSID());
		TradeQuery services = (TradeQuery)dataProvider.getService(SubSvcType.TDateRef);
		services.unregisterCallback(this);
	}

	/**
	 * When an order is in flight (both flags true), shows the cancelled state locally and leaves
	 * the real cancellation to onCancelOrder. Otherwise it simply dismisses. The match-report
	 * listener is removed in both cases.
	 */
	private void onCancelClicked() {
		MatchReportCallbacks.removeListener(TradeOrderConfirmView.this);
		if(mIsTransfer && mIsSendOrder) {
			cancelOrderTransfer();
			if(mConfirmViewActionListener != null) {
				mConfirmViewActionListener.onCancelOrder();
			}
		} else {
			if(mConfirmViewActionListener != null) {
				mConfirmViewActionListener.onDismiss();
			}
		}
	}

	/**
	 * UI-only change: shows the cancel message, hides the order number, switches to the close and
	 * query buttons and hides the status row.
	 */
	private void cancelOrderTransfer() {
		updateActionMsg(ViewState.TRANSFER_CANCELED, false, getContext().getResources().getString(AppResources.StringIds.action_msg_order_cancel), "");
		updateDispNoVisibility(ViewState.TRANSFER_CANCELED);
		updateButtons(ViewState.TRANSFER_CANCELED);
		updateStatusDivider(false);
	}

	/**
	 * Gives the account row its own multi-line field in the account color. updateInfoFields later
	 * sets its value to the broker display name.
	 */
	private void initAccountField() {
		MultipleLineTextField mlTextField = new MultipleLineTextField();
		mlTextField.setOptionalColor(AppResources.ColorIds.color_TRA_TradeConfirmAccountFG);
		mInfoAccount.setField(mlTextField);
	}

	/** 設定交易種類用於區分是處一般交易還是海外股 */
	public void setTradeType(com.garnebex.djcore.data.trade.ProductType tradeType) {
		mTradeType = tradeType;
	}

	public void setOrderToken(String token) {
		mOrderToken = token;
	}

	public void setOnConfirmViewActionListener(ConfirmViewActionListener listener) {
		mConfirmViewActionListener = listener;
	}

	public void setAccount(TradeAccount a) {
		mCurrentAccount = a;
	}

	public void setOrderConfirmData(OrderEntry data) {
		mConfirmData = data;
	}

	public void setStockMarginInfo(StockMarginInfo stockMarginInfoData) {
		mStockMarginInfoData = stockMarginInfoData;
	}

	public void setConfirmSymbolStyle(SymbolStyle style) {
		mSymbolStyle = style;
	}

	public void setTDate(TradeOrder tDate) {
		mTDate = tDate;
	}

	public void setIsNeedTDate(boolean flag) {
		mIsNeedTDate = flag;
	}

	public void setIsNonLotSize(boolean isNonLotSize) {
		mIsNonLotSize = isNonLotSize;
	}

	public void setIsDisconnect(boolean isDisconnect) {
		mIsDisconnet = isDisconnect;
	}

	/**
	 * Fixes the symbol area's height as a multiple of the symbol font height. With a fontHeight of
	 * 20, SINGLE sets mInfoSymbol to round(30)=30px, MULTI to round(36)=36px, and OVERSEA sets the
	 * oversea dock to 40px.
	 */
	public void updateSymbolView(SymbolStyle symbolStyle) {
		logger.debug("updateSymbolViewWithStyle, symbolStyle=" + symbolStyle);
		if(symbolStyle == SymbolStyle.SINGLE) {
			setOverseaSymbolVisible(false);
			float fixedSymbolHeight = 1.5f * mInfoSymbol.getUIFont().fontHeight;
			mInfoSymbol.getLayoutParams().height = Math.round(fixedSymbolHeight);
		} else if(symbolStyle == SymbolStyle.MULTI) {
			setOverseaSymbolVisible(false);
			float fixedSymbolHeight = 1.8f * mInfoSymbol.getUIFont().fontHeight;
			mInfoSymbol.getLayoutParams().height = Math.round(fixedSymbolHeight);
		} else if(symbolStyle == SymbolStyle.OVERSEA) {
			setOverseaSymbolVisible(true);
			float fixedSymbolHeight = 2f * mInfoSymbol.getUIFont().fontHeight;
			mOverseaSymbolDock.getLayoutParams().height = Math.round(fixedSymbolHeight);
		}
	}

	/**
	 * Keeps exactly one of the two symbol areas visible. The visibility checks skip setVisibility
	 * calls that would not change anything.
	 */
	private void setOverseaSymbolVisible(boolean visible) {
		if(visible) {
			if(mOverseaSymbolDock.getVisibility() != View.VISIBLE) {
				mOverseaSymbolDock.setVisibility(View.VISIBLE);
			}
			if(mInfoSymbol.getVisibility() == View.VISIBLE) {
				mInfoSymbol.setVisibility(View.GONE);
			}
		} else {
			if(mOverseaSymbolDock.getVisibility() == View.VISIBLE) {
				mOverseaSymbolDock.setVisibility(View.GONE);
			}
			if(mInfoSymbol.getVisibility() != View.VISIBLE) {
				mInfoSymbol.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Call after the setters. It always clears the closed, transfer and send flags and recomputes
	 * the pre-order message. Without an account or order data it only registers for match reports
	 * and leaves the rows as they were. Otherwise it builds the handler, shows the INIT state with
	 * the day-trade alert and fills every row.
	 */
	public void populate() {
		mIsConfirmViewClosed = false;
		mIsTransfer = false;
		mIsSendOrder = false;
		updatePreOrderMsg(mCurrentAccount, mTradeType);
		if(mCurrentAccount == null || mConfirmData == null) {
			MatchReportCallbacks.addListener(this);
			return;
		}

		mHandler = new Handler(Looper.getMainLooper());
		updateDispNoVisibility(ViewState.INIT);
		updateSymbolView(mSymbolStyle);
		// The INIT message is the day-trade alert in red, or an empty string when TradeDefaults
		// says no alert applies.
		updateActionMsg(ViewState.INIT, false, getDayTradeAlert(mTradeType, mConfirmData.bs, mConfirmData.tt, mConfirmData.ot, mCurrentAccount, mConfirmData.canSymbolDayTrade) , "");
		updateButtons(ViewState.INIT);
		updateInfoFields();
		MatchReportCallbacks.addListener(this);
	}

	/**
	 * Returns the localized "can day trade" alert when TradeDefaults.isShowBuyDayTrade accepts
	 * this side, product, account type and symbol, otherwise "".
	 */
	private String getDayTradeAlert(com.garnebex.djcore.data.trade.ProductType tradeType, OrderSide buySell,
									ProductType tradeTypeCode, AccountType orderType, TradeAccount currentAccount,
									Boolean canSymbolDayTrade) {
		boolean enable = TradeDefaults.isShowBuyDayTrade(tradeType, buySell, tradeTypeCode, orderType, currentAccount, canSymbolDayTrade);
		return enable? getContext().getResources().getString(AppResources.StringIds.string_can_day_trade_alert):"";
	}

	/**
	 * The message is computed even for a null account; only the debug log needs an account.
	 */
	private void updatePreOrderMsg(TradeAccount currentAccount, com.garnebex.djcore.data.trade.ProductType tradeType) {
		mPreOrderSuccessMsg = TradeDefaults.getBrokerTradeTypeName(currentAccount, tradeType);
		if(currentAccount != null) logger.debug("updatePreOrderMsg, mPreOrderSuccessMsg=" + mPreOrderSuccessMsg + ", account=" + currentAccount.getDisplayName() + ", tradeType=" + tradeType);
	}

	/**
	 * The order number shows only in the two result states. Other states make it INVISIBLE rather
	 * than GONE, so its space in the layout is kept.
	 */
	private void updateDispNoVisibility(ViewState status) {
		if((status == ViewState.RESULT_SUCCESS) || (status == ViewState.RESULT_FAIL)) {
			if(mInfoDispNo.getVisibility() != View.VISIBLE) {
				mInfoDispNo.setVisibility(View.VISIBLE);
			}
		} else {
			if(mInfoDispNo.getVisibility() == View.VISIBLE) {
				mInfoDispNo.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * INIT shows send and cancel and hides close and query. TRANSFER, TRANSFER_CANCELED and both
	 * result states do the reverse. The gap view is shown in every handled state.
	 */
	private void updateButtons(ViewState status) {
		if(status == ViewState.INIT) {
			if(mSendBtn.getVisibility() != View.VISIBLE) {
				mSendBtn.setVisibility(View.VISIBLE);
			}
			if(mCancelBtn.getVisibility() != View.VISIBLE) {
				mCancelBtn.setVisibility(View.VISIBLE);
			}

			if(mCloseBtn.getVisibility() == View.VISIBLE) {
				mCloseBtn.setVisibility(View.GONE);
			}
			if(mQueryBtn.getVisibility() == View.VISIBLE) {
				mQueryBtn.setVisibility(View.GONE);
			}
			mCancelBtnGap.setVisibility(View.VISIBLE);
		} else if(status == ViewState.RESULT_SUCCESS || status == ViewState.RESULT_FAIL
				|| status == ViewState.TRANSFER_CANCELED || status == ViewState.TRANSFER) {
			if(mCancelBtn.getVisibility() == View.VISIBLE) {
				mCancelBtn.setVisibility(View.GONE);
			}
			if(mSendBtn.getVisibility() == View.VISIBLE) {
				mSendBtn.setVisibility(View.GONE);
			}
			if(mCloseBtn.getVisibility() != View.VISIBLE) {
				mCloseBtn.setVisibility(View.VISIBLE);
			}
			if(mQueryBtn.getVisibility() != View.VISIBLE) {
				mQueryBtn.setVisibility(View.VISIBLE);
			}
			mCancelBtnGap.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the message area for each state. INIT shows red text, left-aligned when isMultiLineText
	 * says it is wider than the screen, else centered. TRANSFER and TRANSFER_CANCELED show white
	 * text; the title is GONE in the first and INVISIBLE in the second. Success shows a title only
	 * for a pre-order with a non-null message, and otherwise hides both views. Failure with a null
	 * message leaves both views unchanged.
	 */
	private void updateActionMsg(ViewState status, boolean isPreOrder, String msg, String title) {
		logger.debug("{}, updateActionMsgView, status={}, isPreOrder={}, msg={}, isActionMsgMultiLine={}", TAG, status, isPreOrder, msg, isMultiLineText(mActionMsg, msg));
		if(status == ViewState.INIT) {
			mActionMsgTitle.setVisibility(View.GONE);
			mActionMsg.setVisibility(View.VISIBLE);

			if(isMultiLineText(mActionMsg, msg)) {
				mActionMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				mActionMsg.setGravity(Gravity.CENTER);
			}
			mActionMsg.setTextColor(Color.RED);
			mActionMsg.setText(msg);
		} else if(status == ViewState.TRANSFER) {
			mActionMsgTitle.setVisibility(View.GONE);
			mActionMsg.setVisibility(View.VISIBLE);

			setActionMsgGravity(mActionMsg, msg, false);
			mActionMsg.setTextColor(Color.WHITE);
			mActionMsg.setText(msg);
		} else if(status == ViewState.TRANSFER_CANCELED) {
			mActionMsgTitle.setVisibility(View.INVISIBLE);
			mActionMsg.setVisibility(View.VISIBLE);

			setActionMsgGravity(mActionMsg, msg, false);
			mActionMsg.setTextColor(Color.WHITE);
			mActionMsg.setText(msg);
		} else if(status == ViewState.RESULT_SUCCESS) {
			if(isPreOrder && msg != null) {
				mActionMsgTitle.setVisibility(View.VISIBLE);
				mActionMsg.setVisibility(View.VISIBLE);

				mActionMsgTitle.setLineNum(1.2f);
				mActionMsgTitle.setUIFont(FONTINDEX_ACTION_MSG);
				mActionMsgTitle.setTextColor(ViewUtils.resolveColor(getContext(), AppResources.ColorIds.text_color_trade_order_confirm_status));

				if(!DjHelper.isNullOrEmpty(title)) {
					// The prefix is added only to a non-empty title. An empty or null title falls
					// through firstNonEmpty to the default pre-order success string; a title "X"
					// becomes prefix + "X".
					title = getContext().getResources().getString(AppResources.StringIds.action_msg_preorder_prefix) + title;
				}
				mActionMsgTitle.setText(firstNonEmpty(
						title,
						getContext().getResources().getString(AppResources.StringIds.action_msg_preorder_success)));
				mActionMsgTitle.requestLayout();

				setActionMsgGravity(mActionMsg, msg, true);
				logger.debug("msg={}, isActionMsgMultiLine={}", msg, isMultiLineText(mActionMsg, msg));
				mActionMsg.setTextColor(Color.WHITE);
				mActionMsg.setText(msg);
			} else {
				mActionMsgTitle.setVisibility(View.INVISIBLE);
				mActionMsg.setVisibility(View.INVISIBLE);
			}
		} else if(status == ViewState.RESULT_FAIL) {
			if (msg != null) {
				mActionMsgTitle.setVisibility(View.VISIBLE);
				mActionMsg.setVisibility(View.VISIBLE);

				mActionMsgTitle.setLineNum(1.5f);
				// Failure uses font index 13 with a red "error" title, unlike the success title's
				// index 2 and status color.
				mActionMsgTitle.setUIFont(13);
				mActionMsgTitle.setTextColor(ViewUtils.resolveColor(getContext(), AppResources.ColorIds.Red));
				mActionMsgTitle.setText(getContext().getResources().getString(AppResources.StringIds.action_msg_title_error));
				mActionMsgTitle.requestLayout();
				logger.debug("msg={}, isActionMsgMultiLine={}", msg, isMultiLineText(mActionMsg, msg));
				setActionMsgGravity(mActionMsg, msg, true);
				mActionMsg.setTextColor(Color.WHITE);
				mActionMsg.setText(msg);
			}
		}
	}

	/**
	 * Compares the text's measured pixel width with the full display width, not the TextView's own
	 * width. The rect starts at 0, so its width is ceil(measureText): text measuring 1080.4px on a
	 * 1080px display gives 1081 > 1080, which returns true. Null or empty text returns false.
	 */
	private boolean isMultiLineText(TextView tv, String text) {
		if(!DjHelper.isNullOrEmpty(text)) {
			// get the display size
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displaywidth = 0;
			// API 13 and later read the width through Display.getSize; older versions use the
			// deprecated getWidth.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point displaysize = new Point();
				display.getSize(displaysize);
				displaywidth = displaysize.x;
			} else {
				displaywidth = display.getWidth();
			}
			Rect mTxtRect = new Rect();
			mTxtRect.set(mTxtRect.left, mTxtRect.top, (int)Math.ceil(mTxtRect.left + tv.getPaint().measureText(text)), mTxtRect.bottom);
			if(mTxtRect.width() > displaywidth) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Text wider than the screen goes to the top-left. Narrower text is centered horizontally at
	 * the top when the flag is true (both result states pass true), and centered both ways
	 * otherwise.
	 */
	private void setActionMsgGravity(TextView tv, String msg, boolean isPreOrder) {
		if(isMultiLineText(tv, msg)) {
			tv.setGravity(Gravity.LEFT | Gravity.TOP);
		} else {
			if(isPreOrder) {
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			} else {
				tv.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * Fills every row from mConfirmData and ends with the status row. It needs both the account
	 * and the order data, and does nothing without them.
	 */
	private void updateInfoFields() {
		if(mCurrentAccount == null || mConfirmData == null) {
			return;
		}
		
		updateBsType(mConfirmData.bs);
		mConfirmTitle.setText(getContext().getResources().getString(AppResources.StringIds.string_trade_order_confirm));
		mInfoAccount.getField().value = TradeUtil.getBrokerDisplayName(mCurrentAccount);
		// Three cases. A needed date with mTDate present is formatted. A date that is not needed
		// shows the custom pre-order text. A needed date with mTDate still null leaves the row
		// unchanged until a later result fills it.
		if(mIsNeedTDate && mTDate != null) {
			String tradeConfirmDate = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);
			mInfoTDate.setText(formatTDateField(mTDate.getOrderDate(), mTDate.getOrderType(), mConfirmData.session, tradeConfirmDate));
		} else if(!mIsNeedTDate) {
			mInfoTDate.setText(getContext().getResources().getString(AppResources.StringIds.string_custom_preorder));
		}

		updateSymbolFields(mConfirmData.dispSymbolPair, mSymbolStyle);
		mInfoTTOTCond.setText(getTTOTCondText(mConfirmData.tt, mConfirmData.ot, mConfirmData.cond));
		mInfoPrice.setText(getPriceText(mConfirmData.tt, mConfirmData.ot, mConfirmData.qty, mConfirmData.pt, mConfirmData.price, mConfirmData.currencyCode));

		updateInfoStatus();
	}

	/**
	 * A null pair leaves the fields unchanged. OVERSEA writes the id and name into separate views.
	 * Other styles join them with a space, so ("A1", "Alpha") becomes "A1 Alpha" and ("A1", null)
	 * stays "A1".
	 */
	private void updateSymbolFields(Pair2<String,String> dispSymbolPair, SymbolStyle symbolStyle) {
		if(dispSymbolPair == null) {
			return;
		}
		if(symbolStyle == SymbolStyle.OVERSEA) {
			mOverseaSymbolIDView.setText(dispSymbolPair.first);
			mOverseaSymbolNameView.getField().value = dispSymbolPair.second;
		} else {
			String symbol = dispSymbolPair.first;
			if(!DjHelper.isNullOrEmpty(dispSymbolPair.second)) {
				symbol += (" " + dispSymbolPair.second);
			}
			mInfoSymbol.getField().value = symbol;
		}
	}

	/**
	 * Buy and sell get their own text color and table background. Any other side sets a null table
	 * background and keeps the previous text color.
	 */
	private void updateBsType(OrderSide buysell) {
		mInfoBSType.setText(getBsTypeText(buysell));
		Drawable tableDrawable = null;
		if(buysell == OrderSide.B) {
			mInfoBSType.setTextColor(ViewUtils.resolveColor(getContext(), AppResources.ColorIds.text_color_trade_order_confirm_buy));
			tableDrawable = getResources().getDrawable(AppResources.DrawableIds.bg_orderquery_table_buy);
		} else if(buysell == OrderSide.S){
			mInfoBSType.setTextColor(ViewUtils.resolveColor(getContext(), AppResources.ColorIds.text_color_trade_order_confirm_sell));
			tableDrawable = getResources().getDrawable(AppResources.DrawableIds.bg_orderquery_table_sell);
		}
		ViewUtils.setBackgroundDrawable(mTableContainer, tableDrawable);
	}

	/**
	 * Decides from mConfirmData.bs rather than its argument. The only caller passes that same
	 * value. It returns "" for any side other than B or S.
	 */
	private String getBsTypeText(OrderSide buysell) {
		if(mConfirmData.bs == OrderSide.B) {
			return getContext().getResources().getString(AppResources.StringIds.oq_buy);
		} else if(mConfirmData.bs == OrderSide.S){
			return getContext().getResources().getString(AppResources.StringIds.oq_sell);
		}
		return "";
	}

	/**
	 * Formats the date as yyyy/MM/dd. A non-empty tradeConfirmDate is appended as is, and the
	 * order-type label and session are then skipped. Otherwise the Trade, PreOrder or Stop label
	 * is appended, and for futures and options, when session display is enabled, the session name
	 * in parentheses, such as "<date> <trade label>(<normal session label>)".
	 */
	private String formatTDateField(Date tdate, OrderType state, String session, String tradeConfirmDate) {
		String tdateString = DateUtils.format(tdate, "yyyy/MM/dd");

		if(!DjHelper.isNullOrEmpty(tradeConfirmDate)) {
			return tdateString + " " + tradeConfirmDate;
		}
		logger.debug("getTDateFieldString, tdateString={}, tdateState={}, tdateState.value={}", tdateString, state, state.getVersionCode());
		if(state == OrderType.Trade) {
			tdateString += " " + getContext().getResources().getString(AppResources.StringIds.oq_TT_Trade);
		} else if(state == OrderType.PreOrder) {
			tdateString += " " + getContext().getResources().getString(AppResources.StringIds.oq_TT_PreOrder);
		} else if(state == OrderType.Stop) {
			tdateString += " " + getContext().getResources().getString(AppResources.StringIds.oq_TT_Stop);
		}
		AppContextHolder.getAppBuildInfo();
		if(AppConfig.mEnableTradeOrderConfirmSession &&
				(mConfirmData.tt == ProductType.F_FUTURE || mConfirmData.tt == ProductType.F_OPTION)) {
			String sessionText = getSessionText(session);
			if(!DjHelper.isNullOrEmpty(sessionText)) {
				tdateString += ("(" + sessionText + ")");
			}
		}
		return tdateString;
	}

	/**
	 * Maps "0" to the normal session name and "1" to the after-hours session name. Any other
	 * value, including null or empty, gives "", which formatTDateField then leaves out.
	 */
	private String getSessionText(String session) {
		if(!DjHelper.isNullOrEmpty(session)) {
			if(session.compareToIgnoreCase("0") == 0) {
				return getContext().getResources().getString(AppResources.StringIds.oq_session_normal);
			} else if(session.compareToIgnoreCase("1") == 0) {
				return getContext().getResources().getString(AppResources.StringIds.oq_session_after);
			}
		}
		return "";
	}

	/**
	 * An STK_DAYTRADE order type with a non-empty custom string returns that string alone, before
	 * the enable and trade-type checks. Otherwise emerging stock shows a fixed label, oversea
	 * shows the exchange area name, and other products join the trade type, order type and
	 * condition, each followed by a space only when text has built up. STK_NORMAL + STK_CASH + ROD
	 * gives "<normal> <cash> <ROD>".
	 */
	private String getTTOTCondText(ProductType tradeTypeCode, AccountType orderType, TimeInForce cond) {
		if(orderType == AccountType.STK_DAYTRADE) {
			String customDayTradeText = getContext().getResources().getString(AppResources.StringIds.string_confirm_view_custom_day_trade_text);
			if(!DjHelper.isNullOrEmpty(customDayTradeText)) {
				return customDayTradeText;	
			}
		}
		String text = "";
		if(!mIsInfoTTOTCondFieldEnable) return text;
		if(mTradeType == null) return text;

		if(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
			text += getContext().getResources().getString(AppResources.StringIds.string_emerge);
		} else if(mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
			// Oversea text needs the account's TSID to find the exchange area, so a null account
			// yields an empty string.
			if(mCurrentAccount == null) return text;
			BrokerList.Broker.OverseaSetting.ExchangeCodeType overseaArea = TradeUtil.findOverseaArea(mCurrentAccount.getTSID(), tradeTypeCode);
			if(overseaArea != null) {
				text += overseaArea.name;
			}
		} else {
			if(tradeTypeCode != null) {
				if(tradeTypeCode == ProductType.STK_NORMAL) {
					text += getContext().getResources().getString(AppResources.StringIds.string_tt_normal);
				} else if(tradeTypeCode == ProductType.STK_AFTER) {
					text += getContext().getResources().getString(AppResources.StringIds.string_tt_after);
				} else if(tradeTypeCode == ProductType.STK_ODD) {
					text += getContext().getResources().getString(AppResources.StringIds.string_tt_odd);
				} else if(tradeTypeCode == ProductType.STK_EMG) {
					text += getContext().getResources().getString(AppResources.StringIds.string_tt_set);
				}
				if(text.length() > 0) text += " ";
			}

			if(orderType != null) {
				if(orderType == AccountType.STK_CASH) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_cash);
				} else if(orderType == AccountType.STK_DAYTRADE) {
					text += getContext().getResources().getString(AppResources.StringIds.string_day_trade_on);
				} else if(orderType == AccountType.STK_MARGIN_LONG) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_margin_long);
				} else if(orderType == AccountType.STK_MARGIN_SHORT) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_margin_short);
				} else if(orderType == AccountType.F_AUTO) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_auto);
				} else if(orderType == AccountType.F_OPENINT) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_openint);
				} else if(orderType == AccountType.F_OFFSET) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_offset);
				} else if(orderType == AccountType.F_DAYTRADE) {
					text += getContext().getResources().getString(AppResources.StringIds.string_ot_f_daytrade);
				}
				if(text.length() > 0) text += " ";
			}

			if(cond != null) {
				if(cond == TimeInForce.ROD) {
					text += getContext().getResources().getString(AppResources.StringIds.string_cond_rod);
				} else if(cond == TimeInForce.IOC) {
					text += getContext().getResources().getString(AppResources.StringIds.string_cond_ioc);
				} else if(cond == TimeInForce.FOK) {
					text += getContext().getResources().getString(AppResources.StringIds.string_cond_fok);
				}
			}
		}
		return text;
	}

	/**
	 * Builds "quantity+unit price+unit" by appending to qty. A stock account with STK_NORMAL, lot
	 * sizes, qty "3", LIMIT and price "50" gives "3<stock unit> 50<price unit>". After-hours
	 * orders always show the after-price label whatever the price type. Only limit (or None)
	 * prices include the number. It reads mCurrentAccount without a null check, so it runs only
	 * from updateInfoFields, which has already checked it.
	 */
	private String getPriceText(ProductType tradeTypeCode, AccountType orderType, String qty, PriceType priceType, String price, String currencyCode) {
		//====== qty相關 =====//

		if(mCurrentAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Stock) {
			if(tradeTypeCode != null) {
				if(tradeTypeCode == ProductType.STK_NORMAL || tradeTypeCode == ProductType.STK_AFTER || tradeTypeCode == ProductType.STK_EMG) {
					// In non-lot-size mode the unit comes from the symbol's market and stock type
					// when symbolInfo exists, else from a generic unit string.
					if (!mIsNonLotSize) {
						qty += getContext().getResources().getString(AppResources.StringIds.stock_unit);
					}else{
						if(mConfirmData.symbolInfo != null) {
							qty += TradeUtil.getUnitText(getContext(), mTradeType, mConfirmData.symbolInfo.getMarketType(), mConfirmData.symbolInfo.getStockType());
						}else{
							qty += getContext().getResources().getString(AppResources.StringIds.string_unit);
						}
					}
				} else if(tradeTypeCode == ProductType.STK_ODD) {
					qty += getContext().getResources().getString(AppResources.StringIds.odd_unit);
				}
			}
		} else if(mCurrentAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Future) {
			if(orderType == AccountType.F_AUTO || orderType == AccountType.F_DAYTRADE
					|| orderType == AccountType.F_OFFSET || orderType == AccountType.F_OPENINT) {
				qty += getContext().getResources().getString(AppResources.StringIds.ftropt_unit);
			}

		} else if(mCurrentAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub) {
			qty += getContext().getResources().getString(AppResources.StringIds.odd_unit);
		}
		// The separator is added only when the quantity text is non-empty.
		if(qty.length() > 0) qty += " ";

		//====== priceType相關 =====//
		if(tradeTypeCode == ProductType.STK_AFTER) {
			qty += getContext().getResources().getString(AppResources.StringIds.string_after_price);
		} else if(priceType != null) {
			if(priceType == PriceType.None || priceType == PriceType.LIMIT) {
				if(mCurrentAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Future) {
					qty += price + getContext().getResources().getString(AppResources.StringIds.future_unit);
				} else if(mCurrentAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub) {
					// Sub accounts with a currency code use TradeUtil.resolveBrokerName for the
					// account TSID and that code as the price suffix, and otherwise use the
					// default price unit.
					if(!DjHelper.isNullOrEmpty(currencyCode)) {
						qty += price + TradeUtil.resolveBrokerName(mCurrentAccount.getTSID(), currencyCode);
					} else {
						qty += price + getContext().getResources().getString(AppResources.StringIds.price_unit);
					}
				} else {
					qty += price + getContext().getResources().getString(AppResources.StringIds.price_unit);
				}
			} else if(priceType == PriceType.UPLIMIT) {
				qty += getContext().getResources().getString(AppResources.StringIds.string_uplimit_price);
			} else if(priceType == PriceType.DOWNLIMIT) {
				qty += getContext().getResources().getString(AppResources.StringIds.string_downlimit_price);
			} else if(priceType == PriceType.REFPRICE) {
				qty += getContext().getResources().getString(AppResources.StringIds.string_pre_price);
			} else if(priceType == PriceType.MARKET){
				qty += getContext().getResources().getString(AppResources.StringIds.string_market_price);
			} else if(priceType == PriceType.MARKETRANGE){
				qty += getContext().getResources().getString(AppResources.StringIds.string_marketrange_price);
			}
		}

		return qty;
	}

	/**
	 * Decides the status row in priority order. An emerging gold stock with a non-empty custom
	 * info text shows that text. Otherwise, a needed but missing trade date hides the row.
	 * Otherwise, a margin warning is written into the row, but the row is shown only when a trade
	 * date is needed and its order type is Trade.
	 */
	private void updateInfoStatus() {
		if(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock 
				&& mConfirmData != null  && mConfirmData.symbolInfo != null) {
			boolean isGoldStock = TradeUtil.isEmgGoldStock(mTradeType, mConfirmData.symbolInfo.getMarketType(), mConfirmData.symbolInfo.getStockType());
			String infoText = getContext().getResources().getString(AppResources.StringIds.string_custom_trade_confirm_info_text);
			if(!DjHelper.isNullOrEmpty(infoText) && isGoldStock) {
				updateStatusDivider(true);
				mInfoStatus.setText(infoText);
				return;
			}
		}
		if(mIsNeedTDate && mTDate == null) {
			logger.debug(TAG+", handleInfoStatus, mTDate is null");
			updateStatusDivider(false);
			return;
		}

		boolean isShowStatus = false;
		if(mStockMarginInfoData != null && mStockMarginInfoData.warning.length() > 0) {
			if(mIsNeedTDate && mTDate.getOrderType() == OrderType.Trade) {
				isShowStatus = true;
			}
			// The empty first argument makes this set the warning text itself.
			mInfoStatus.setText(firstNonEmpty("", mStockMarginInfoData.warning));
		}
		updateStatusDivider(isShowStatus);
	}
	
	/**
	 * Clears the per-order data, the token and the match-report registration. The views keep their
	 * current contents until the next populate, and populate resets the transfer and send flags.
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
		MatchReportCallbacks.removeListener(this);
	}

	/**
	 * Handles a new-order result only when a token is set, the call succeeded, a send is pending
	 * and the tokens match. It first refreshes the trade date, then sets a ViewState from
	 * status.state. A state other than OK, Cancelled or Error keeps INIT, so the send and cancel
	 * buttons come back.
	 */
	@Override
	public void onResult3(String token, boolean isSuccess, OrderResponse status, boolean isCancelSuccess) {
		logger.debug("TRACE_NEWORDER_STATE"+", onNewOrderResult, onNewOrderResult, token=" + token+", mOrderToken="+mOrderToken+", status=" + status);
		if(DjHelper.isNullOrEmpty(mOrderToken)) return;
		if(isSuccess && mIsSendOrder && mOrderToken.equals(token)) {
			mIsTransfer = false;
			mIsSendOrder = false;
			if(mIsNeedTDate) {
				String id = selectDateParam(mConfirmData.tt, mConfirmData.xqId1, mConfirmData.tradeId1);
				// When TDateRef is disabled, queryTDate returns the record now. When it is
				// enabled, it returns null and the row is filled later through onQueryResult.
				TradeOrder tdate = queryTDate(mCurrentAccount.getTSID(), mConfirmData.tt, id);
				if(tdate != null) {
					mTDate = tdate;
					String tradeConfirmDate = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);
					// The fetched record's serial number is passed as the session argument of
					// formatTDateField.
					mInfoTDate.setText(formatTDateField(tdate.getOrderDate(), tdate.getOrderType(), tdate.getSerialNo(), tradeConfirmDate));
				}
			}

			ViewState viewState = ViewState.INIT;
			// OK with isCancelSuccess shows the cancelled state with the cancel message. Plain OK
			// shows the success text (or stateMsg), the order number and the pre-order success
			// message.
			if(status.state == OrderState.OK) {
				if(isCancelSuccess) {
					viewState = ViewState.TRANSFER_CANCELED;
					updateStatusDivider(false);
					updateActionMsg(viewState, status.isPreOrder, getContext().getResources().getString(AppResources.StringIds.action_msg_order_cancel_fail), status.stateMsg);
				} else {
					viewState = ViewState.RESULT_SUCCESS;
					mInfoStatus.setText(firstNonEmpty(status.stateMsg, getContext().getResources().getString(AppResources.StringIds.string_trade_order_success)));
					updateStatusDivider(true);
					mInfoDispNo.setText(String.format("%s: %s", mOrderNumberName, status.dispNo));
					logger.debug("{}, onNewOrderResult, success", TAG);
					updateActionMsg(viewState, status.isPreOrder, mPreOrderSuccessMsg, status.stateMsg);
				}
				// isAutoCloseEnabled returns true unless the broker's setting exists and differs
				// from "1", so by default the view closes right after an OK result.
				if(isAutoCloseEnabled(mCurrentAccount)) {
					closeView();
				}
			} else if(status.state == OrderState.Cancelled) {
				viewState = ViewState.TRANSFER_CANCELED;
				updateStatusDivider(false);
				updateActionMsg(viewState, false, getContext().getResources().getString(AppResources.StringIds.action_msg_order_cancel_success), status.stateMsg);
				logger.debug("{}, onNewOrderResult, Cancelled", TAG);
			} else if(status.state == OrderState.Error) {
				viewState = ViewState.RESULT_FAIL;
				mInfoStatus.setText(firstNonEmpty(status.stateMsg, getContext().getResources().getString(AppResources.StringIds.string_trade_order_fail)));
				updateStatusDivider(true);
				mInfoDispNo.setText(String.format("%s: %s", mOrderNumberName, status.dispNo));
				logger.debug("{}, onNewOrderResult, errorCode={}, errorMsg={}", TAG, status.error.getCode(), status.error.getName());
				updateActionMsg(viewState, false, TradeStatusText.getOrderCmdText(getContext(), status.error), status.stateMsg);
			}
			updateDispNoVisibility(viewState);
			updateButtons(viewState);
		}
	}

	/**
	 * Returns null when the product type or the trading service for tsID is missing.
	 * Emerging-stock orders map the type through TradeUtil.getEffectiveType first. With TDateRef
	 * off, it returns whatever the TDate factory creates for the type and id, or null. With
	 * TDateRef on, it needs a non-empty id, registers this view for results, starts an
	 * asynchronous query and always returns null.
	 */
	public TradeOrder queryTDate(String tsID, ProductType xq, String id) {
		logger.debug("TRACE_TDATE_REF, updateTDate, tsID={}, tt={}, id={}", tsID, xq, id);
		DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(tsID);

		if(xq == null || dataProvider == null) return null;
		ProductType tt = xq;
		if(mConfirmData != null && mConfirmData.tradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
			tt = TradeUtil.getEffectiveType(mCurrentAccount, mConfirmData.tradeType, xq);
		}
		if(!AppConfig.mEnableTDateRef) {
			TradeOrderFactory services = (TradeOrderFactory)dataProvider.getService(SubSvcType.TDate);
			if(services != null) {
				TradeOrder tDate = services.createOrder(tt, id);
				logger.debug("updateTDate, tDate={}", tDate);
				if(tDate != null) {
					logger.debug("updateTDate, tDate.date={}", tDate.getOrderDate());
					return tDate;
				}
			}
		} else {
			if(DjHelper.isNullOrEmpty(id)) {
				return null;
			}
			logger.debug("updateTDate, tradeType={}, tt={}, ttParam={}", mConfirmData.tradeType, xq, tt);
			TradeQuery availableTDateRef = (TradeQuery) DataAgentFactory.getTradeManager(null).getTradeSvc(tsID).getService(SubSvcType.TDateRef);
			ProductType tts[] = {tt};
			String ids[] = {id};
			// Registering here is what routes the query's result into onQueryResult. closeView
			// undoes it through queryTDateRef.
			availableTDateRef.registerCallback(this);

			// The inline callback only logs errors for this view's cookie. Matching records are
			// applied through onQueryResult.
			availableTDateRef.query(tts, ids, new TradeQuery.QueryCallback() {
				@Override
				public void onQueryComplete(TradeQuery query, QueryResult result, Object param) {
					if (param == mQueryDateRefEntry) {
						if (result.error != null) {
							logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}", result.error.getCode(), result.error.getName(), result.bValid, result.mTDateRefResult.size());
						}
					}
				}
			}, mQueryDateRefEntry);
		}
		return null;
	}

	/**
	 * Oversea product types use the second id (tradeId1) and all other types the first (xqId1).
	 * Both onResult3 and onQueryResult pick the id this way, so they agree.
	 */
	private String selectDateParam(ProductType tradeTypeCode, String tag, String tag2) {
		if(TradeUtil.isOverseaType(tradeTypeCode)) {
			return tag2;
		}
		return tag;
	}

	/**
	 * Drops results once the view is closed, when there is no order data or product type, or when
	 * no trade date is needed. param is cast to QueryResult and must carry this view's cookie.
	 */
	@Override
	public void onQueryResult(Object object, Object param) {
		if(mConfirmData != null && mConfirmData.tt != null && !mIsConfirmViewClosed && mIsNeedTDate) {
			QueryResult result = (QueryResult) param;
			if (result.cookie == mQueryDateRefEntry) {
				handleTDateRefResult(result, selectDateParam(mConfirmData.tt, mConfirmData.xqId1, mConfirmData.tradeId1));
			}
		}
	}

	/**
	 * Scans the records for the first whose xqId or tradeId equals id, ignoring case. That record
	 * is converted into mTDate and shown, and the break stops after the first match. With no
	 * match, an error, an invalid result or a null or empty id, the current date row is kept.
	 */
	public void handleTDateRefResult(QueryResult result, String id) {
		if(result == null || DjHelper.isNullOrEmpty(id)) return;
		if(result.error != null) {
			logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}", result.error.getCode(), result.error.getName(), result.bValid, result.mTDateRefResult.size());
			return;
		}

		logger.debug("handleTDateRefResult, id={}, result.bValid={}, result.mTDateRefResult.size()={}", id, result.bValid, result.mTDateRefResult.size());
		TDateRefRecord tDateRefRecord = null;
		if(result.bValid && result.mTDateRefResult.size() > 0) {
			Iterator<TDateRefRecord> iter = result.mTDateRefResult.iterator();
			while(iter.hasNext()) {
				tDateRefRecord = iter.next();
				logger.debug("handleTDateRefResult, id={}, tDateRefRecord={}", id, tDateRefRecord.toString());
				if(id.compareToIgnoreCase(tDateRefRecord.getXqId())==0 || id.compareToIgnoreCase(tDateRefRecord.getTradeId())==0) {
					mTDate = OrderDataConverter.toOrderRequest(tDateRefRecord);
					String tradeConfirmDate = TradeUtil.getTradeConfirmDate(getContext(), mConfirmData.tt);
					mInfoTDate.setText(formatTDateField(mTDate.getOrderDate(), mTDate.getOrderType(), mTDate.getSerialNo(), tradeConfirmDate));
					break;
				}
			}
		}
	}
	
	/**
	 * Query errors are only logged; the trade-date row is left as it was.
	 */
	@Override
	public void onQueryError(Object object, NamedItem error) {
		logger.error("onTDateRefDataError, error.errCode={}, error.errMsg={}", error.getCode(), error.getName());
	}
	
	/**
	 * Returns true for a null account or when the broker, its default settings or the auto-close
	 * entry is missing. Otherwise it returns true only when the newOrder value is exactly "1".
	 */
	private boolean isAutoCloseEnabled(TradeAccount a) {
		if(a != null) {
			BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(a.getTSID());
			if(broker != null && broker.tradeDefaultSetting != null && broker.tradeDefaultSetting.defaultConfirmUIAutoClose != null) {
				return broker.tradeDefaultSetting.defaultConfirmUIAutoClose.newOrder.equals("1");
			}

		}
		return true;
	}

	/**
	 * Acts only while a send is pending. It shows the failed state with text derived from the
	 * error, switches the buttons and hides the status row.
	 */
	@Override
	public void onError(NamedItem error) {
		logger.error(TAG+", TRACE_NEWORDER_STATE"+", onNewOrderError, errorCode=" + error.getCode() + ", errorMsg=" + error.getName());
		if(mIsSendOrder) {
			mIsTransfer = false;
			mIsSendOrder = false;
			updateActionMsg(ViewState.RESULT_FAIL, false, TradeStatusText.getOrderCmdText(getContext(), error), "");
			updateDispNoVisibility(ViewState.RESULT_FAIL);
			updateButtons(ViewState.RESULT_FAIL);
			updateStatusDivider(false);
		}
	}

	/**
	 * Showing the status row switches the table to the line divider. Hiding it uses the second
	 * divider and also makes the price row transparent.
	 */
	private void updateStatusDivider(boolean isShown) {
		Drawable lintDrawable = getResources().getDrawable(AppResources.DrawableIds.divider_order_confirm_horizontal);
		Drawable dummyDrawable = getResources().getDrawable(AppResources.DrawableIds.divider_order_confirm_horizontal_2);
		if(isShown) {
			mInfoStatus.setVisibility(View.VISIBLE);
			mTable.setDividerDrawable(lintDrawable);
		} else {
			mInfoStatus.setVisibility(View.GONE);
			mInfoPrice.setBackGroundColor(Color.TRANSPARENT);
			mTable.setDividerDrawable(dummyDrawable);
		}
	}
	
	/**
	 * Returns text unless it is null or empty, otherwise msg, which may itself be null or empty.
	 */
	private String firstNonEmpty(String text, String msg) {
		if(!DjHelper.isNullOrEmpty(text)) {
			return text;
		}
		return msg;
	}

	/**
	 * When run, re-enables the cancel button unless its isCancel flag is set.
	 */
	private class EnableCancelTask implements Runnable {
		private boolean isCancel;
		public void run() {
			if(!isCancel) {
				setCancelEnabled(true);
			}
		}
	}

	private void setCancelEnabled(boolean enabled) {
		mCancelBtn.setEnabled(enabled);
	}

	/**
	 * Goes through the close button's click listener, so a notification click follows the same
	 * closeView path as a tap.
	 */
	@Override
	public void onMatchReportNotificationClick(PushMsgType pushMsg) {
		mCloseBtn.performClick();
	}

	/**
	 * Returns true while the query button is hidden. updateButtons hides it only in the INIT
	 * state, before any send or result.
	 */
	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return mQueryBtn.getVisibility() != VISIBLE;
	}
}
