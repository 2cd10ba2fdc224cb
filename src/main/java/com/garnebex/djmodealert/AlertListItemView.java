/*
 * Renders one pushed alert message as a list row and turns clicks on it into host actions. Rows
 * are built through create(), which inflates the layout into the view and resolves the child
 * views. setIModeHost must supply the host before clicks are handled, and before bind shows a type
 * icon. Each bind fills the name, trigger time, hit price, price change and trade button from the
 * message and the symbol info. A null message collapses the row instead of filling it. Clicks
 * reach the host through onModeWindowNotify, or reach the quote menu controller for trading, until
 * release drops the host.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.ClickEffectTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as click listener for the trade and settings buttons, and as the quote menu controller's
 * item callback.
 */
public class AlertListItemView extends LinearLayout implements View.OnClickListener, QuoteMenuController.ItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(AlertListItemView.class);

    /**
     * When true, trade clicks and quote menu item clicks first ask the host to end its full-screen
     * popup.
     */
    private boolean mInSearchMode = false;
    private Context mContext = null;
    private View mJumpToSymbol = null;

    /**
     * Message from the latest non-null bind; the jump-to-symbol click reads its symbol ID when it
     * fires.
     */
    private SensorPushMsg mSensorRowData = null;

    /**
     * Symbol info from the latest bind, used by isTradeEnabled, the trade request and
     * openSymbolPage.
     */
    private TradeSymbolInfo mSymbolInfo = null;

    private AutoFitTextView mSensorName = null;
    private AutoFitTextView mSymbolName = null;
    private AutoFitTextView mUnknownTypeDescription = null;

    private FieldTextView mHitTime = null;
    private FieldTextView mHitPrice = null;
    /**
     * These field objects are reused across binds: each bind clears them, refills them and hands
     * them back to their text views.
     */
    private PriceField mPriceField = new PriceField();
    private TextField   mHitTimeField = new TextField();


    private ClickEffectTextView mGoTrade = null;

    /**
     * A single static formatter shared by every row; trigger times show as hours, minutes and
     * seconds.
     */
    static SimpleDateFormat gDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private TextView mDebugPos = null;
    private XIconButton mSetting = null;

    private BitmapFitImageView mTypeIcon = null;
    /**
     * Side derived from the message direction in bind; onClick sends a neutral side as a buy.
     */
    private OrderSide mBS = OrderSide.None;

    // Sensor 漲跌幅顯示
    private FieldTextView    mPriceChangeFieldTextView = null;
    private PriceChangeField mPriceChangeField = new PriceChangeField();

    private QuoteMenuController mQuotePopupMenuController = null;

    /**
     * Captured once when the row is built; isTradeEnabled needs it and its brokers list to be
     * non-null.
     */
    private final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

    private ModeHost mHost = null;

    public AlertListItemView(Context context) {
        super(context);
        mContext = this.getContext();

        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setInSearchMode(boolean inSearchMode){
        mInSearchMode = inSearchMode;
    }

    /**
     * The layout is inflated with the view itself as root, so its children attach here and
     * bindViews can find them. A row made with the plain constructor has null child fields, so
     * bind must only run on rows from create.
     */
    public static AlertListItemView create(Context context) {
        AlertListItemView view = new AlertListItemView(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(QtyHandler.layout.layout_alert_list_item, view);
        view.bindViews();
        return view;
    }

    /**
     * The controller is built only on the first call, with the host given then. Later calls
     * replace mHost but not the controller.
     */
    public void setIModeHost(ModeHost host) {
        mHost = host;
        if (mQuotePopupMenuController == null) {
            mQuotePopupMenuController = new QuoteMenuController(getContext(), mHost);
            mQuotePopupMenuController.setItemClickCallback(this);
        }
    }

    protected void bindViews() {
        mJumpToSymbol = findViewById(QtyHandler.id.id_warning_list_item_jump_to_symbol);
        mJumpToSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The symbol ID is read at click time, so it follows whatever message was bound
                // last.
                openSymbolPage(mSensorRowData.mSymbolID);
            }
        });
        mSensorName = (AutoFitTextView) findViewById(QtyHandler.id.id_warning_list_item_sensor_name);

        // Lets long sensor descriptions wrap onto several lines.
        mSensorName.setSingleLine(false);
        mSymbolName = (AutoFitTextView) findViewById(QtyHandler.id.id_warning_list_item_symbol_name);
        mHitTime = (FieldTextView) findViewById(QtyHandler.id.id_warning_list_item_hit_time);
        mHitPrice = (FieldTextView) findViewById(QtyHandler.id.id_warning_list_item_hit_price);

        // Sensor 顯示漲跌幅
        mPriceChangeFieldTextView = (FieldTextView) findViewById(QtyHandler.id.id_warning_list_item_price_change_field);

        mGoTrade = (ClickEffectTextView) findViewById(QtyHandler.id.id_warning_list_item_go_trade);
        mGoTrade.setOnClickListener(this);
        mGoTrade.setEnableClickEffect(true);
        mSetting = (XIconButton) findViewById(QtyHandler.id.id_warning_list_item_setting);
        mSetting.setOnClickListener(this);
        mTypeIcon  = (BitmapFitImageView) findViewById(QtyHandler.id.id_warning_list_item_type_icon);
        mDebugPos  = (TextView)findViewById(QtyHandler.id.id_warning_list_item_debug_pos);
        // The debug position label is shown only in debuggable builds; bind fills its text.
        if (AppDebug.isDebuggable()) {
            mDebugPos.setVisibility(View.VISIBLE);
        }
        mUnknownTypeDescription = (AutoFitTextView)findViewById(QtyHandler.id.id_warning_list_item_unknown_type_description);
    }


    /**
     * Returns true only when symbol info, broker config and its brokers list all exist, the build
     * enables trading, and TradeUtil accepts the symbol's detail as tradeable.
     */
    private boolean isTradeEnabled() {

        if (mSymbolInfo != null && mBrokerConfig != null && mBrokerConfig.brokers != null) {

            //不管分析下單按鈕有沒有開啟只要有開啟交易就顯示交易按鈕
            if ( AppContextHolder.getAppBuildInfo().isTradeEnabled() == false) {
                return false;
            }

            //Product/Flag/SubProduct
            StockDetail detail = mSymbolInfo.getDetail();

            return detail != null && TradeUtil.isTradeableSymbol(detail);


        }
        return false;
    }

    public void bind(SensorPushMsg rowdata, TradeSymbolInfo symbolInfo) {
        // Update the data.
        if (rowdata == null) {
            // A null message shrinks the row to one pixel high rather than removing it. It returns
            // before mSensorRowData changes, so the previous content and click target remain.
            this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            return;
        }

        mSensorRowData = rowdata;

        // A height of 1 marks a row collapsed by an earlier null bind; restore its natural height.
        if (getLayoutParams() != null && getLayoutParams().height == 1) {
            this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        // Unsupported sensor types return early after taking the new symbol info, disabling the
        // trade button and clearing the price fields; the icon keeps whatever a previous bind set.
        if (!PushMsgType.isRegistered(mSensorRowData.mSensorType)){
            // unsupported sensor type: show its description only
            mUnknownTypeDescription.setVisibility(VISIBLE);
            mUnknownTypeDescription.setText(mSensorRowData.mDesc);
            mSetting.setVisibility(INVISIBLE);
            mSymbolInfo = symbolInfo;
            mGoTrade.setEnabled(false);
            mPriceField.clear();
            mHitPrice.setField(mPriceField);
            mPriceChangeField.clear();
            mPriceChangeFieldTextView.setField(mPriceChangeField);

            return;
        }

        // A registered type hides the fallback description and fills the full row below.
        mUnknownTypeDescription.setVisibility(GONE);

        // 這邊需要將 mSymbolInfo 拿到, 因為要做買進表格操作時, 需要傳入商品資料
        mSymbolInfo = symbolInfo;

        if (AppDebug.isDebuggable()) {
            // Produces text like "label-3-msgid": the label, the global index and the message ID.
            final String debugString = String.format("%s-%d-%s", mSensorRowData.getLabel(), mSensorRowData.mGIndex, mSensorRowData.mMsgid);
            mDebugPos.setText(debugString);
        }

        mSensorName.setText(mSensorRowData.getDescription());

        String bsString = "";
        mBS = OrderSide.None;
        // Directions E, B and S map to none, buy and sell with matching button text. Any other
        // value keeps OrderSide.None and an empty label.
        if (mSensorRowData.mDir == BsFlag.E) {
            // none
            mBS = OrderSide.None;
            bsString =  getContext().getString(QtyHandler.string.string_sensor_bs_dec_none);

        } else if (mSensorRowData.mDir == BsFlag.B) {
            // buy
            mBS = OrderSide.B;
            bsString = getContext().getString(QtyHandler.string.string_sensor_bs_dec_buy);

        } else if (mSensorRowData.mDir == BsFlag.S) {
            // sell
            mBS = OrderSide.S;
            bsString = getContext().getString(QtyHandler.string.string_sensor_bs_dec_sell);
        }

        String price = mSensorRowData.mPrice;
        String priceChange = mSensorRowData.mPriceRatio;

        // 預先判斷交易權限
        boolean isTradeEnable = isTradeEnabled();

        mGoTrade.setText(bsString);

        // 依據交易權限調整"買"按鈕畫面
        Drawable bkDrawable = mContext.getResources().getDrawable(QtyHandler.drawable.alert_list_item_trade_disable_bg);
        if (mBS == OrderSide.B) {
            bkDrawable = mContext.getResources().getDrawable(QtyHandler.drawable.alert_list_item_trade_buy_bg);
        } else if (mBS == OrderSide.S) {
            bkDrawable = mContext.getResources().getDrawable(QtyHandler.drawable.alert_list_item_trade_sell_bg);
        } else {
            bkDrawable = mContext.getResources().getDrawable(QtyHandler.drawable.alert_list_item_trade_bg);
            mGoTrade.setTextColor(ThemeManager.getInstance().getFieldColor(16).foreground);
        }

        // Trading allowed: show and enable the button with the trade text color. Otherwise the
        // disabled background overrides the side background and the button ignores taps.
        if (isTradeEnable) {
            mGoTrade.setTextColor(ViewUtils.getColor(mContext, QtyHandler.UiConstants.warning_list_item_trade_text_color));
            mGoTrade.setVisibility(View.VISIBLE);
            mGoTrade.setEnabled(true);
        } else {
            mGoTrade.setTextColor(ViewUtils.getColor(mContext, QtyHandler.UiConstants.alert_list_item_beware_color));
            AppContextHolder.getAppBuildInfo().isTradeEnabled();
            bkDrawable = mContext.getResources().getDrawable(QtyHandler.drawable.alert_list_item_trade_disable_bg);

            mGoTrade.setEnabled(false);
        }

        // The background is applied only after both decisions, so the disabled look wins over the
        // side colour.
        ViewUtils.setBackground(mGoTrade, bkDrawable);


        String name = mSensorRowData.mSymbolName;

        // For TE and TW symbols the base code is appended. For example, name "ABC" with base ID
        // "1234" shows as "ABC(1234)".
        Exchange exchange = SymbolId.parseExchange(mSensorRowData.mSymbolID, false);
        if (exchange == Exchange.TE || exchange == Exchange.TW) {
            String symbalCode = SymbolId.getBaseId(mSensorRowData.mSymbolID, false);
            name = String.format("%s(%s)", mSensorRowData.mSymbolName, symbalCode);
        }

        mSymbolName.setText(name);
        mHitTimeField.clear();
        // A null trigger time leaves the cleared field, so the time shows blank.
        if (mSensorRowData.mTriggerTime!=null) {
            mHitTimeField.value = gDateFormat.format(mSensorRowData.mTriggerTime);
        }
        mHitTime.setField(mHitTimeField);
        // An empty ratio string counts as zero and gives neutral colors; a non-numeric one makes
        // parseDouble throw NumberFormatException.
        double fchange = 0;
        if (priceChange.length()>0) {
            fchange = Double.parseDouble(priceChange);
        }
        mPriceField.clear();
        mPriceField.value  = price;
        mPriceField.settleState = SettleState.Normal;

        // Price color codes: a falling ratio gives 3, or 5 when the price string equals the down
        // limit; a rising ratio gives 2, or 4 at the up limit; zero gives 1. The limit test is
        // exact string equality. For example, ratio "-2.5", price "45.10" and down limit "45.10"
        // give 5, but a limit of "45.1" gives 3.
        if (fchange < 0) {
            if (price.equals(mSensorRowData.mDownLimit)) {
                // 下限
                mPriceField.color = 5;
            } else {
                mPriceField.color = 3;
            }
        } else if (fchange > 0) {
            if (price.equals(mSensorRowData.mUpLimit)) {
                // 上限
                mPriceField.color = 4;
            } else {
                mPriceField.color = 2;
            }

        } else {
            mPriceField.color = 1;
        }

        mHitPrice.setField(mPriceField);

        // Sensor 取得漲跌幅 顯示
        mPriceChangeField.clear();
        // The minus sign is stripped and the direction is carried by color and updownState. For
        // example, "-1.23" shows "1.23" with color 3 and state 5.
        mPriceChangeField.value = priceChange.replace("-", "");
        if (fchange < 0) {
            mPriceChangeField.color = 3;
            mPriceChangeField.updownState = 5;
        } else if (fchange > 0) {
            mPriceChangeField.color = 2;
            mPriceChangeField.updownState = 4;
        } else {
            mPriceChangeField.color = 1;
            mPriceChangeField.updownState = 1;
        }
        mPriceChangeFieldTextView.setField(mPriceChangeField);

        // SC_Sensor Settings.
        if (mSensorRowData.mSensorType == PushMsgType.SC_Sensor) {
            mSetting.setVisibility(View.VISIBLE);
        } else {
            mSetting.setVisibility(View.INVISIBLE);
        }

        String iconKey = "";
        // Types other than these three leave the key empty, so the icon is hidden below.
        switch (mSensorRowData.mSensorType.getEnum()) {
            case SC_Sensor:
                iconKey = "ICON_PUSH_MSG_SENSOR";
                break;
            case SC_Radar:
                iconKey = "ICON_PUSH_MSG_RADAR";
                break;

            case SC_Alert:
                iconKey = "ICON_PUSH_MSG_ALERT";
                break;
        }

        if (!iconKey.isEmpty()) {
            // Needs mHost, so setIModeHost must have run before a bind that reaches an icon.
            mTypeIcon.setImageBitmap(mHost.BundleManager().getBitmap(iconKey));
            mTypeIcon.setVisibility(View.VISIBLE);
        } else {
            mTypeIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The trade button is enabled only when isTradeEnabled found symbol info, so mSymbolInfo
        // is set when this branch runs from a tap.
        if (viewId == QtyHandler.id.id_warning_list_item_go_trade) {
            if (mInSearchMode) {
                // 因為要執行交易 必須取消 symbol search
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }

            // A neutral alert opens the order as a buy.
            OrderSide side = (mBS == OrderSide.None) ? OrderSide.B : mBS;

            mQuotePopupMenuController.requestTradeNormal(side, mSymbolInfo.getSymbolId(), "", "");

        } else if (viewId == QtyHandler.id.id_warning_list_item_setting) {
            // The settings button is visible only for SC_Sensor rows; the host opens the sensor
            // settings web view.
            mHost.onModeWindowNotify(this, ModeAction.SC_SensorSettingWebView, null, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onItemClick(int position) {
        if (mInSearchMode) {
            mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }

    /**
     * Builds the same symbol target in two forms, a positional extras list and an
     * OpenSymbolRequest, and sends both to the host. A null or empty ID does nothing.
     */
    protected void openSymbolPage(String symbolID) {
        if (symbolID == null || symbolID.isEmpty()) {
            return;
        }

        OpenSymbolRequest request = new OpenSymbolRequest();
        List<Object> extras = new ArrayList<>();

        // Entries follow the order given by the inline labels: ID, ST, SST, activity, mode, list,
        // column group, force flag, name.
        extras.add(symbolID); //Symbol ID
        int vcode = 0;
        int scode = 0;

        request.mSymbolID = symbolID;

        // Without bound symbol info the type is looked up through the symbol service; the key is
        // released in both cases, and a symbol with no detail opens nothing.
        if (mSymbolInfo == null) {
            // With no bound symbol info, the market and subtype come from the symbol service. The
            // key is released on both paths, and a symbol with no detail opens nothing.
            SymbolKey symbolKey = mHost.SymbolSvc().getSymbolKey(symbolID);
            StockDetail symbolInfo = symbolKey.getDetail();
            if (symbolInfo != null) {
                // This path sends the market type's version code. The bound-info path below sends
                // mSymbolInfo.getMarket() and converts it with MarketType.fromValue for the
                // request.
                vcode = symbolInfo.getMarketType().getVersionCode();
                scode = symbolInfo.getSubType();

                request.mST = symbolInfo.getMarketType();
                request.mSST = symbolInfo.getSubType();

                mHost.SymbolSvc().release(symbolKey);
            } else {
                mHost.SymbolSvc().release(symbolKey);
                return;
            }
        } else {
            vcode = mSymbolInfo.getMarket();
            scode = mSymbolInfo.getSubType();
            MarketType ST = MarketType.fromValue(mSymbolInfo.getMarket());
            int SubT = mSymbolInfo.getSubType();

            request.mST = ST;
            request.mSST = SubT;
        }

        extras.add(vcode); //ST
        extras.add(scode); //SST
        extras.add("");  //ActivityName
        extras.add(SymbolModes.Mode.SymbolSummary.getName()); //ModeId
        extras.add(DataCategory.Sidebar.toString());  //ListId
        extras.add(""); //Table ColGroup Name
        extras.add(false); //ForcifyChangeMode
        extras.add("");  //SymbolName
        // The request always opens the symbol summary mode in the sidebar list, matching the mode
        // and list entries in extras.
        request.mModeID = SymbolModes.Mode.SymbolSummary.getName();
        request.mListID = DataCategory.Sidebar.toString();
        request.mForceChangeMode = true;



        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, extras, request);
    }


    /**
     * After release, the host is gone, so clicks and any bind that shows an icon need a new
     * setIModeHost first.
     */
    public void release() {
        mHost = null;

        if (mQuotePopupMenuController != null) {
            mQuotePopupMenuController.release();
        }
    }


}
