/*
 * Displays one pushed alert, sensor or radar message as a list row. It shows the description,
 * symbol, trigger time, hit price and change, a buy/sell colour bar and optional quick buy/sell
 * buttons. create inflates the layout and then wires the child views. bind fills them from a
 * SensorPushMsg and may be called again when the row is reused, so every field it sets is reset on
 * each pass. Touches on the wired children go through onTouch, which turns an UP, or a CANCEL that
 * did not move, into handleClick. handleClick forwards symbol and order requests to the
 * AlertCallback and setting taps to the ModeHost. The host must be set before alert rows are bound
 * or clicked, because those paths call mHost without a null check.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import dj.util.StringUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertListItemView2 extends FrameLayout implements View.OnTouchListener
{

	private static final Logger logger = LoggerFactory.getLogger(AlertListItemView2.class);
	
	// 報警群組的 callback
	public interface AlertCallback
	{
		// 通知商品部分的按鈕
		public void onSymbolRequest(String aSymbol, StockDetail aStockDetail, String aAction, Object aMode);

		// 通知交易部分的按鈕回應
		public void onOrderRequest(OrderSide aBS, String aSymbol, String aQty, String aPrice);
	}

	/**
	 * May be null; notifyTradeOrder and notifySymbolCallback then return without doing anything.
	 */
	private AlertCallback	mCallback = null;
	private boolean			mInSearchMode = false;
	private Context			mContext = null;
	private View			mJumpToSymbol = null;
	/**
	 * Message from the last non-null bind; the click handlers read its symbol id and sensor type.
	 */
	private SensorPushMsg	mSensorRowData = null;
	/**
	 * Assigned only for registered message types; isTradeEnabled reads it to decide whether the
	 * trade controls are enabled.
	 */
	private TradeSymbolInfo	mSymbolInfo = null;
	private AutoFitTextView	mSensorName = null;
	private AutoFitTextView	mSymbolID = null;
	private AutoFitTextView	mSymbolName = null;
	private AutoFitTextView	mUnknownTypeDescription = null;
	private View			mKnownTypeLayout = null;
	private TextView		mHitTime = null;
	private FieldTextView	mHitPrice = null;
	/**
	 * Reused across binds and cleared at the start of each price update, so values from a previous
	 * message are not carried over.
	 */
	private PriceField		mPriceField = new PriceField();
	private View			mPriceFieldLayout = null;
	private TextView		mGoTrade = null;
	private XIconButton		mSetting = null;
	private BitmapFitImageView mTypeIcon = null;
	/**
	 * Side derived in bind from the message direction; it selects the colour-bar drawable and the
	 * label text colour.
	 */
	private OrderSide		mBS = OrderSide.None;
	
	private FieldTextView	mPriceChangeFieldTextView = null;
	private PriceChangeField mPriceChangeField = new PriceChangeField();

	// 交易資訊
	protected View			mTradeContainer = null;
	protected TextView		mTradeBuyTextView = null;
	protected TextView		mTradeAskTextView = null;
	protected TextView		mTradeQtyTextView = null;
	/**
	 * Bid and ask values copied from the trade price array in bind; onBuyClick and onSellClick
	 * send these values as order prices.
	 */
	private ColorTextField	mTradePriceBidField = new ColorTextField();
	private FieldTextView	mTradePriceBuyTextView = null;
	private ColorTextField	mTradePriceAskField = new ColorTextField();
	private FieldTextView	mTradePriceAskTextView = null;

	private TextView		mDebugPos = null;
	private View			m_BSColorBar = null;
	private final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

	private ModeHost		mHost = null;

	/**
	 * View id of the pending press, with 0 meaning none; a CANCEL only becomes a click while this
	 * is non-zero.
	 */
	private int				mLastClickViewID = 0;
	/**
	 * Event time of the last accepted setting tap, used for the 500 ms debounce in handleClick.
	 */
	private long			mLastClickTime = 0;
	/**
	 * Raw screen position of the last ACTION_DOWN, compared with the CANCEL position to tell a tap
	 * from a scroll.
	 */
	private Point			mLastDownPoint = new Point(0, 0);

	/**
	 * Two fixed decimals with US symbols, so the separator is always a dot; for example -2.5
	 * formats as "-2.50".
	 */
	private static final DecimalFormat	gDecimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

	static
	{
		gDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
	}




	/**
	 * Inflates the layout with the new view as its root, so initViews can find the children;
	 * initViews must run after the inflate.
	 */
	public static AlertListItemView2 create(final Context aContext, final AlertCallback aCallback)
	{
		AlertListItemView2 self = new AlertListItemView2(aContext, aCallback);
		LayoutInflater vi = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.layout_alert_list_item_v2, self);
		self.initViews();
		return self;
	}

	public void setIModeHost(ModeHost aHost)
	{
		mHost = aHost;
	}



	/**
	 * Does not inflate anything; rows built with this constructor alone have no child views, so
	 * create is the intended entry point.
	 */
	public AlertListItemView2(final Context aContext, final AlertCallback aCallback)
	{
		super(aContext);
		mContext = getContext();
		mCallback = aCallback;
	}



	public void setInSearchMode(boolean inSearchMode)
	{
		mInSearchMode = inSearchMode;
	}



	/**
	 * Every child given this view as touch listener is dispatched by id in handleClick; a child
	 * without a listener never reaches it.
	 */
	protected void initViews()
	{
		mJumpToSymbol = findViewById(R.id.id_warning_list_item_jump_to_symbol);
		mJumpToSymbol.setOnTouchListener(this);

		mSensorName = (AutoFitTextView) findViewById(R.id.id_warning_list_item_sensor_name);
		mSensorName.setSingleLine(false);
		mSensorName.setOnTouchListener(this);

		mSymbolName = (AutoFitTextView) findViewById(R.id.id_warning_list_item_symbol_name);
		mSymbolID = (AutoFitTextView) findViewById(R.id.id_warning_list_item_symbol_id);
		mHitTime = (TextView) findViewById(R.id.id_warning_list_item_hit_time);
		mHitPrice = (FieldTextView) findViewById(R.id.id_warning_list_item_hit_price);
		mPriceChangeFieldTextView = (FieldTextView) findViewById(R.id.id_warning_list_item_price_change_field);
		mPriceFieldLayout = findViewById(R.id.id_warning_list_item_price_field_layout);
		mGoTrade = (TextView) findViewById(R.id.id_warning_list_item_go_trade);


		mSetting = (XIconButton) findViewById(R.id.id_warning_list_item_setting);
		mSetting.setOnTouchListener(this);
		mSetting.resetBackground();
		mTypeIcon = (BitmapFitImageView) findViewById(R.id.id_warning_list_item_type_icon);

		mKnownTypeLayout = findViewById(R.id.id_alert_list_item_layout_known);
		mUnknownTypeDescription = (AutoFitTextView) findViewById(R.id.id_alert_list_item_layout_unknown);

		m_BSColorBar = findViewById(R.id.id_warning_list_item_bs_color_bar);

		mTradeContainer = findViewById(R.id.id_alert_list_item_trade_container);

		mTradeBuyTextView = (TextView) findViewById(R.id.id_alert_list_item_trade_buy);
		mTradeBuyTextView.setOnTouchListener(this);
		mTradeAskTextView = (TextView) findViewById(R.id.id_alert_list_item_trade_sell);
		mTradeAskTextView.setOnTouchListener(this);
		mTradeQtyTextView = (TextView) findViewById(R.id.id_alert_list_item_trade_count);
		mTradePriceBuyTextView = (FieldTextView) findViewById(R.id.id_alert_list_item_trade_buy_price);
		mTradePriceBuyTextView.setFillBackgroundEnable(true);
		mTradePriceBuyTextView.setOnTouchListener(this);

		mTradePriceAskTextView = (FieldTextView) findViewById(R.id.id_alert_list_item_trade_sell_price);
		mTradePriceAskTextView.setFillBackgroundEnable(true);
		mTradePriceAskTextView.setOnTouchListener(this);

		// The debug position label is shown only in debuggable builds; bind fills it under the
		// same check.
		mDebugPos = (TextView) findViewById(R.id.id_warning_list_item_debug_pos);
		if (AppDebug.isDebuggable())
			mDebugPos.setVisibility(View.VISIBLE);
	}



	protected void onBuyClick()
	{
		// The quantity text may still be the "-" placeholder from bind; notifyTradeOrder turns it
		// into an empty string.
		notifyTradeOrder(OrderSide.B, mTradeQtyTextView.getText().toString(), mTradePriceBidField.value);
	}



	protected void onSellClick()
	{
		notifyTradeOrder(OrderSide.S, mTradeQtyTextView.getText().toString(), mTradePriceAskField.value);
	}

	public void notifyTradeOrder(OrderSide aType, String aQty, String aPrice)
	{
		// A quantity whose first character is not a digit is blanked, so "-" becomes "" and "10"
		// is sent unchanged; a null quantity is passed through as null.
		if (mCallback == null)
			return;

		if ((aQty != null) && (!aQty.isEmpty()))
			if (!StringUtil.isDigit(aQty.charAt(0)))
				aQty = "";
		mCallback.onOrderRequest(aType, mSensorRowData.mSymbolID, aQty, aPrice);
	}


	/** 判斷該商品是否可以交易 true:可以交易 */
	private boolean isTradeEnabled()
	{
		// Returns false when there is no symbol info or no stock detail; otherwise TradeUtil
		// decides from the detail.
		StockDetail stockDetail;
		boolean isTradable = false;
		if (mSymbolInfo != null)
		{
			stockDetail = mSymbolInfo.getStockDetail();
			if (stockDetail == null)
				return false;

			isTradable = TradeUtil.isTradeableSymbol(stockDetail);
		}
		return isTradable;
	}


	/** 根據部位資訊的 type 來顯示不同的界面 */
	public void bind(final SensorPushMsg aSensor, final TradeSymbolInfo aSymbol, final Field[] aTradePrice)
	{
		int tSensorIconId = 0;
		// A null message collapses the row to 1 pixel high and returns. The next non-null bind
		// sees height 1 and restores WRAP_CONTENT, so the row reappears.
		if (aSensor == null)
		{
			setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			return;
		}

		android.view.ViewGroup.LayoutParams curLp = getLayoutParams();
		if ((curLp != null) && (curLp.height == 1))
		{
			curLp.height = LayoutParams.WRAP_CONTENT;
			setLayoutParams(curLp);
		}

		mSensorRowData = aSensor;
		// Unregistered types show only the raw description and hide the known-type layout. The
		// remaining views keep whatever the previous binding left in them.
		if (!PushMsgType.isRegistered(aSensor.mSensorType))
		{
			mUnknownTypeDescription.setVisibility(VISIBLE);
			mUnknownTypeDescription.setText(mSensorRowData.mDesc);

			mKnownTypeLayout.setVisibility(GONE);
			return;
		}
		else
		{
			mKnownTypeLayout.setVisibility(VISIBLE);
			mUnknownTypeDescription.setVisibility(GONE);
		}






		mSymbolInfo = aSymbol;
		mSensorName.setText(mSensorRowData.getDescription());
		mBS = OrderSide.None;
		String qStr = "";

		// 計算部位提示
		if (aSensor.mSensorType == PushMsgType.SC_Alert)
		{
			// Alert rows are labelled with the type name of the condition found by mCondID, and
			// mBS stays None, giving neutral colours. Other types take the label and side from the
			// E/B/S direction.
			if (aSensor.mCondID != null)
			{
				AlertDataSource sf = mHost.SymbolSvc().getAlertConditionSvc();
				if (sf != null)
				{
					AlertCondition cond = sf.getCondition(aSensor.mCondID);
					if (cond != null)
					{
						qStr = cond.TypeName;
					}
				}
			}
		}
		else if (aSensor.mDir == BsFlag.E)
		{
			qStr = getContext().getString(R.string.string_sensor_bs_dec_none);
		}
		else if (aSensor.mDir == BsFlag.B)
		{
			qStr = getContext().getString(R.string.string_sensor_bs_dec_buy);
			mBS = OrderSide.B;
		}
		else if (aSensor.mDir == BsFlag.S)
		{
			qStr = getContext().getString(R.string.string_sensor_bs_dec_sell);
			mBS = OrderSide.S;
		}
		mGoTrade.setText(qStr);

		// The drawable chosen here is applied to the colour bar after the trade section, whether
		// or not the trade buttons are shown.
		Drawable frame = null;
		if (mBS == OrderSide.B)
		{
			frame = ViewUtils.getDrawable(mContext, R.drawable.alert_list_item_top_separator_bg_buy);
			mGoTrade.setTextColor(ThemeManager.getInstance().getFieldColor(17).foreground);
		}
		else if (mBS == OrderSide.S)
		{
			frame = ViewUtils.getDrawable(mContext, R.drawable.alert_list_item_top_separator_bg_sell);
			mGoTrade.setTextColor(ThemeManager.getInstance().getFieldColor(18).foreground);
		}
		else
		{
			frame = ViewUtils.getDrawable(mContext, R.drawable.alert_list_item_top_separator_bg);
			mGoTrade.setTextColor(ViewUtils.getColor(mContext, R.color.alert_list_item_beware_color));
		}



		// Trade buttons appear only when the preference is on; it defaults to false.
		if (AppContextHolder.getAppSetting().getBoolean(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON, false) == true)
		{
			boolean tEnable = isTradeEnabled();
			mTradeContainer.setVisibility(VISIBLE);
			// Both prices are cleared first, so a null array or a null entry leaves them empty
			// instead of keeping the previous row's prices.
			mTradePriceBidField.clear();
			mTradePriceAskField.clear();
			if (aTradePrice != null)
			{
				// Index 0 is read as the bid and index 1 as the ask, so a non-null array needs at
				// least two elements.
				if (aTradePrice[0] != null)
				{
					mTradePriceBidField.color = aTradePrice[0].color;
					mTradePriceBidField.value = aTradePrice[0].value;
				}
				if (aTradePrice[1] != null)
				{
					mTradePriceAskField.color = aTradePrice[1].color;
					mTradePriceAskField.value = aTradePrice[1].value;
				}
			}
			// The "-" placeholder is replaced only for alert rows whose subscribed condition has a
			// non-empty order volume.
			mTradeQtyTextView.setText("-");
			if (mSensorRowData.mSensorType == PushMsgType.SC_Alert)
			{
				Cond cond = mHost.SymbolSvc().getSubscribeManager().getAlert(mSensorRowData.mCondSubscribeID);
				if (cond != null)
				{
					if ((cond.getOrderVol() != null) && (!cond.getOrderVol().isEmpty()))
						mTradeQtyTextView.setText(cond.getOrderVol());
				}
			}

			// When the symbol is not tradable, both buttons and both price views are disabled
			// together.
			mTradeBuyTextView.setEnabled(tEnable);
			mTradeAskTextView.setEnabled(tEnable);
			mTradePriceBuyTextView.setEnabled(tEnable);
			mTradePriceAskTextView.setEnabled(tEnable);
			mTradePriceBuyTextView.setField(mTradePriceBidField);
			mTradePriceAskTextView.setField(mTradePriceAskField);
		}
		else
		{
			mTradeContainer.setVisibility(GONE);
		}
		ViewUtils.setBackground(m_BSColorBar, frame);


		String id = mSensorRowData.mSymbolID;
		String name = mSensorRowData.mSymbolName;

		String dispID = id;
		// Parses the exchange without the option the base-id call also takes as false; only TE and
		// TW symbols are shortened.
		Exchange ex = SymbolId.parseExchange(mSensorRowData.mSymbolID, false);
		if (ex == Exchange.TE || ex == Exchange.TW)
			dispID = SymbolId.getBaseId(mSensorRowData.mSymbolID, false);	// 只顯示主ID，不顯示 cfi

		mSymbolName.setText(name);
		mSymbolID.setText(dispID);

		// A null trigger time clears the text, so a reused row does not show an old time.
		if (mSensorRowData.mTriggerTime != null)
			mHitTime.setText(gDateFormat.format(mSensorRowData.mTriggerTime));
		else
			mHitTime.setText("");

		// Only sensor and alert rows have a settings action; other types hide the button but keep
		// its space.
		if ( (mSensorRowData.mSensorType == PushMsgType.SC_Sensor)  ||
			 (mSensorRowData.mSensorType == PushMsgType.SC_Alert) )
		{
			mSetting.setVisibility(View.VISIBLE);
		}
		else
		{
			mSetting.setVisibility(View.INVISIBLE);
		}




		// Types outside these three leave the id at 0, and the icon is hidden.
		switch (aSensor.mSensorType.getEnum())
		{
			case SC_Sensor:
				tSensorIconId = R.drawable.icon_source_strategy;
				break;
			case SC_Radar:
				tSensorIconId = R.drawable.icon_source_radar;
				break;
			case SC_Alert:
				tSensorIconId = R.drawable.icon_source_alert;
				break;
			default:
				break;
		}

		if (tSensorIconId != 0)
		{
			mTypeIcon.setBitmap(tSensorIconId);
			mTypeIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mTypeIcon.setVisibility(View.INVISIBLE);
		}


		if (AppDebug.isDebuggable())
		{
			String dataDebugInfo = String.format("%s-%d-%s", mSensorRowData.getLabel(), mSensorRowData.mGIndex, mSensorRowData.mMsgid);
			mDebugPos.setText(dataDebugInfo);
		}


		// If the price layout is not visible, the hit price and change fields are not updated at
		// all.
		if (mPriceFieldLayout.getVisibility() != View.VISIBLE)
			return;



		String pri = mSensorRowData.mPrice;

		// A null or empty price, or one starting with '0', is shown as "--"; for example "0"
		// becomes "--".
		if (pri == null || pri.isEmpty() || pri.charAt(0) == '0')
			pri = "--";

		// 現價 field
		mPriceField.clear();
		mPriceField.value = pri;
		mPriceField.settleState = SettleState.Normal;

		// 漲跌幅
		double tRatioInDouble = mSensorRowData.mPriceRatioChange;
		// Colour codes: a fall uses 5 when the price string equals the down limit and 3 otherwise;
		// a rise uses 4 at the up limit and 2 otherwise; no change uses 1.
		if (tRatioInDouble < 0)	// 跌
		{
			if (pri.equals(mSensorRowData.mDownLimit) == true)
				mPriceField.color = 5;
			else
				mPriceField.color = 3;
		}
		else if (tRatioInDouble > 0)	// 漲
		{
			if (pri.equals(mSensorRowData.mUpLimit) == true)
				mPriceField.color = 4;
			else
				mPriceField.color = 2;
		}
		else
		{
			mPriceField.color = 1;
		}
		mHitPrice.setField(mPriceField);


		// 現價(%)
		mPriceChangeField.clear();
		// 漲跌幅加上 % 號

		if ((mSensorRowData.mPriceRatio != null) && (!mSensorRowData.mPriceRatio.isEmpty()))
			mPriceChangeField.value = String.format(Locale.US, "%s(%s%%)", mSensorRowData.mPriceRatio, gDecimalFormat.format(tRatioInDouble)).replace("-", "");
		else
			mPriceChangeField.value = "--(--)";

		// updownState mirrors the colour code: 3 for down, 2 for up and 1 for flat.
		if (tRatioInDouble < 0)	// 跌
		{
			mPriceChangeField.color = 3;
			mPriceChangeField.updownState = 3;
		}
		else if (tRatioInDouble > 0)
		{
			mPriceChangeField.color = 2;
			mPriceChangeField.updownState = 2;
		}
		else
		{
			mPriceChangeField.color = 1;
			mPriceChangeField.updownState = 1;
		}
		mPriceChangeFieldTextView.setField(mPriceChangeField);
	}



	@Override
	public boolean onTouch(final View aView, final MotionEvent aEvent)
	{
		// Returning true on DOWN makes the rest of the gesture come to this listener. UP and
		// CANCEL return false after handling the click themselves.
		boolean tConsume = false;
		switch (aEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				logger.debug("event.getAction() == MotionEvent.ACTION_DOWN {} {}", aEvent.getRawX(), aEvent.getRawY());
				mLastClickViewID = aView.getId();

				if (mLastClickViewID == R.id.id_warning_list_item_setting)
				{
					mSetting.applyPaintBackground();
				}

				// 紀錄按下時的位置
				mLastDownPoint.set((int)aEvent.getRawX(), (int)aEvent.getRawY());

				tConsume = true;
				break;

			case MotionEvent.ACTION_MOVE:
				logger.debug("event.getAction() == MotionEvent.ACTION_MOVE {} {}", aEvent.getRawX(), aEvent.getRawY());
				tConsume = false;
				break;

			case MotionEvent.ACTION_UP:
				logger.debug("event.getAction() == MotionEvent.ACTION_UP {} {}", aEvent.getRawX(), aEvent.getRawY());
				// The pending id is cleared before handleClick, so a CANCEL arriving later in the
				// same gesture does not fire a second click.
				mLastClickViewID = 0;
				handleClick(aView.getId(), aEvent);
				tConsume = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				logger.debug("event.getAction() == MotionEvent.ACTION_CANCEL {} {}", aEvent.getRawX(), aEvent.getRawY());

				// A CANCEL at exactly the DOWN position counts as a click. Any change in position
				// is treated as a scroll, and only the setting button's pressed background is
				// reset.
				if (mLastClickViewID != 0)
				{
					// 判斷是在 UP 點擊，還是滑動時的 cancel
					if ((mLastDownPoint.x != (int)aEvent.getRawX()) || (mLastDownPoint.y != (int)aEvent.getRawY()))
					{
						if (mLastClickViewID == R.id.id_warning_list_item_setting)
						{
							mSetting.resetBackground();
							mLastClickViewID = 0;
						}
					}
					else
					{
						// 位置未移動，視為點擊
						handleClick(mLastClickViewID, aEvent);
						mLastClickViewID = 0;
					}
				}

				logger.debug("event.getAction() == MotionEvent.ACTION_MOVE {} {}", aEvent.getRawX(), aEvent.getRawY());
				tConsume = false;
				break;
		}

		return tConsume;
	}



	/**
	 * parm1 : SensorPushMsg
	 * parm2 : String
	 */
	private void notifyPushMsg(String action)
	{
		// The list holds the message first and the action string second; the host reads them in
		// that order.
		final List<Object> list = new ArrayList<Object>();
		list.add(mSensorRowData);
		list.add(action);

			// Posted to the main thread, and mHost is checked when the runnable runs, so a host
			// removed in the meantime is skipped.
			MainThread.post( new Runnable()
			{
				@Override
				public void run()
				{
					if (mHost != null)
					{
						mHost.onModeWindowNotify(AlertListItemView2.this, ModeAction.PushMsgAction, list, null);
					}
				}
			});
	}



	private void handleClick(final int aViewId, final MotionEvent event)
	{
		// The action codes "41" and "36" are passed unchanged to the callback together with the
		// row's symbol id.
		if (aViewId == R.id.id_warning_list_item_sensor_name)
		{
			notifySymbolCallback(mSensorRowData.mSymbolID, "41", null);
		}
		else if (aViewId == R.id.id_warning_list_item_jump_to_symbol)
		{
			notifySymbolCallback(mSensorRowData.mSymbolID, "36", null);
		}
		else if (aViewId == R.id.id_warning_list_item_go_trade)
		{

		}
		else if (aViewId == R.id.id_warning_list_item_setting)
		{
			long nowtime = event.getEventTime();

			// Debounced on event time. If the last accepted tap was at 10000 ms, a tap at 10300 is
			// ignored and one at 10500 is accepted. The time is stored only when a tap is
			// accepted.
			if (nowtime >= (mLastClickTime + 500))
			{
				if (mSensorRowData.mSensorType == PushMsgType.SC_Sensor)
				{
					mHost.onModeWindowNotify(this, ModeAction.SC_SensorSettingWebView, null, null);
				}
				else if (mSensorRowData.mSensorType == PushMsgType.SC_Alert)
				{
					notifyPushMsg("1");
				}

				mLastClickTime = nowtime;
			}

			// The pressed background set on DOWN is reset even when the tap is ignored by the
			// debounce.
			mSetting.resetBackground();
		}
		else if (aViewId == R.id.id_alert_list_item_trade_buy || aViewId == R.id.id_alert_list_item_trade_buy_price)
		{
			onBuyClick();
		}
		else if (aViewId == R.id.id_alert_list_item_trade_sell || aViewId == R.id.id_alert_list_item_trade_sell_price)
		{
			onSellClick();
		}
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}



	/** 通知外部快捷選單點擊的事件 */
	protected void notifySymbolCallback(String aSymbol, String aAction, Object aMode)
	{
		// Does nothing for a null or empty symbol or when there is no callback.
		if ((aSymbol != null) && (!aSymbol.isEmpty()))
		{
			if (mCallback == null)
				return;

			// The key taken from the symbol service is released after use, even when it has no
			// stock detail, so each lookup is paired with one release.
			SymbolKey key = mHost.SymbolSvc().getSymbolKey(aSymbol);
			if (key != null)
			{
				StockDetail stockDetail = key.getStockDetail();
				if (stockDetail != null)
				{
					mCallback.onSymbolRequest(aSymbol, stockDetail, aAction, aMode);
				}
				mHost.SymbolSvc().releaseSymbolKey(key);
			}
		}
	}


	/**
	 * Shared by all rows and built once with the device locale at class load, so a later locale
	 * change does not affect it.
	 */
	private static final SimpleDateFormat gDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

}
