/*
 * Displays the symbol or symbols picked for a futures or options order, along with the buy/sell
 * side, and starts the symbol search when the widget is clicked. At construction, XML attributes
 * pick one of two layouts: a single row with a buy/sell radio group for Future and Option, or two
 * rows, each with its own side icon, for FutureM and OptionM. A search goes to an injected
 * SymbolBoxLauncher or to the lone EventBus receiver of "TRADE_FO_OPEN_SEARCH", which is handed
 * the wrapped selection listener for the current type. Results come back through those wrappers
 * into the set/apply methods, which request symbol info asynchronously and drop replies whose
 * symbol no longer matches the stored selection. mCheckedBS holds the current side, and changes
 * from the radio group, the buttons and completed two-row lookups are pushed to BsChangeListeners.
 */
package com.garnebex.djmodetrade2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;
import com.garnebex.djcoreview.trade.callback.DeprecatedResultListener;
import com.garnebex.djcoreview.trade.callback.ExtendedResultListener;
import com.garnebex.djcoreview.trade.callback.SymbolFilterListener;
import com.garnebex.djcoreview.trade.callback.SymbolSelectListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The layout is fixed when the view is constructed, so a trade type that moves between the single
 * and two-row families needs a new instance.
 */
public class TradeOrderFOSelectSymbolControl extends LinearLayout {
    /**
     * Values of the search_icon_align attribute; only ALIGN_RIGHT changes anything, by swapping
     * the RelativeLayout rules in initSingleView.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;

    /**
     * CONTROL_TYPE_MULTI is set only for OptionM and FutureM. When the trade type attribute is 0
     * or missing, mControlType stays 0, which matches neither constant, and init falls through to
     * the single view.
     */
    public static final int CONTROL_TYPE_SINGLE = 1;
    public static final int CONTROL_TYPE_MULTI = 2;

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderFOSelectSymbolControl.class);

    /* 無固定初始值，會根據目前使用者點的交易功能作調整 */
    protected int mControlType;
    /**
     * Null when the trade type attribute is 0 or absent, and after reset. openSymbolSearch returns
     * early on null, so clicks then do nothing unless a launcher is set.
     */
    protected ProductType mTradeType;

    /* 會跟著目拿顯示的控制項作變動，以便讓使用者知目前是在選什麼交易功能的商品 */
    protected int mSelectSymbolHintRes = AppResIds.StringIds.string_hint_select_symbol_fo;
    /* 如果 mSelectSymbolHintRes 有值，mSelectSymbolHintStr便會無效 */
    protected String mSelectSymbolHintStr = null;

    /* 預設向左，另一個選項為向右 */
    protected int mIconAlign = ALIGN_LEFT;

    /* 選擇商品回來後記錄哪個交易動作 */
    private OrderSide mCheckedBS;

    /* 點搜尋回來後，執行它 */
    protected TradeRefreshListener mCloseSymbolSearchListener;

    /**
     * Wrapper built by setSelectFutureListener. It is handed to the search receiver as the result
     * listener, and openSymbolSearch throws if it is still null for a Future search.
     */
    protected ExtendedResultListener mSelectCallback_Future;
    /**
     * The last Option selection. It supplies both the list ID and the month ID for the next
     * search, and acts as the live-request token checked by the lookup callback.
     */
    protected SymbolSelectionData mOptionSymbolData = null;
    protected DeprecatedResultListener mSelectCallback_FutureM;
    protected SymbolSelectListener mSelectCallback_Option;
    /**
     * Shared by the Future and FutureM display paths. openSymbolSearch checks it before the option
     * fields, so its listID wins whenever it is set.
     */
    protected SymbolQuery mSymbolData = null;
    protected SymbolFilterListener mSelectCallback_OptionM;
    /**
     * Stored by setSymbolDataM only so that the two lookup callbacks can reject stale replies by
     * comparing symbol IDs against it.
     */
    protected SymbolChangeInfo mFutureMSelectData = null;
    /**
     * The current OptionM selection. Its first and second IDs are the keys the two lookup
     * callbacks compare against, and its side fields drive the row icons.
     */
    protected SymbolSelection mOptionMSymbolData = null;

    /* 交易功能有比較動作變化的，在這邊做後續的事情 (改變字體、Icon之類的) */
    protected List<BsChangeListener> mOBListenerCollector;

    /**
     * 此 View 的 id
     */
    protected int ID_BUY_TAB = AppResIds.IdRes.id_action_type_buy;
    /**
     * Compared with the radio group's checked id in bsForActionId and used to find the buttons.
     * Both tab ids are field initialisers, so they are already set when the constructor calls
     * init.
     */
    protected int ID_SELL_TAB = AppResIds.IdRes.id_action_type_sell;

    /**
     * 於多種交易功能畫面共用，因此有時候不會用到，只在使用期貨功能時才要注意顯示的東西
     */
    protected DJRadioGroup mActionBtnGroup;
    /**
     * The single-view buy/sell controls. They are null in the two-row layout, where
     * setActionButtons returns early because mActionBtnArray is also null there.
     */
    protected DJOrderRadioButton mActionBuyBtn;
    protected DJOrderRadioButton mActionSellBtn;

    /**
     * Assigned only in initSingleView. setActionButtons uses its nullness to detect the two-row
     * layout.
     */
    protected DJOrderRadioButton[] mActionBtnArray;
    /**
     * Holds one text view in the single layout and two in the two-row layout.
     */
    protected UIFontTextView[] mSymbolTextArray;

    /**
     * Exists only in the single layout. showEmptyState tests mSymbolText for null before touching
     * the radio group, so the same method also works for the two-row layout.
     */
    protected UIFontTextView mSymbolText;
    /**
     * Only meaningful for Future and Option in setProgressByType, which reaches it without a null
     * check.
     */
    protected ProgressBar mSymbolTextProgressBar;

    /**
     * The row fields are assigned only by initMultiView. showEmptyRows tests mRow1SymbolText to
     * skip them in the single layout.
     */
    protected UIFontTextView mRow1SymbolText;
    protected DJOrderRadioButton mRow1ActionIcon;
    protected ProgressBar mRow1SymbolTextProgressBar;

    protected UIFontTextView mRow2SymbolText;
    protected DJOrderRadioButton mRow2ActionIcon;
    protected ProgressBar mRow2SymbolTextProgressBar;

    /* 允許外接 Activity / Fragment 等類別，使用自訂義的方式打開商品搜尋 Box*/
    protected SymbolBoxLauncher mSymbolBoxLauncher;

    /**
     * Opaque to this class; it is passed unchanged as the first argument of notifyResult.
     */
    protected Object mSender;

    /* 商品資訊 - 商品資訊服務 */
    protected SymbolInfoWrapper mSymbolInfoWrapper;

    /* 顯示商品名字之類用 */
    private String mFutureFirstSymbolName;
    /**
     * Empty means that symbol's lookup has not answered yet. applyFutureMSelection waits until
     * both are non-empty, and setSymbolDataM and clearSymbolState reset them to "".
     */
    private String mFutureSecondSymbolName;
    /**
     * Seeded from the raw IDs and then replaced by lookup results. applyOptionMNames renders only
     * when both this and the second name are non-empty.
     */
    private String mOptionFirstSymbolName;
    private String mOptionSecondSymbolName;


    /**
     * 當按下商品範圍時，若有設定則由它取代預設的商品搜尋
     */
    public interface SymbolBoxLauncher {
        /**
         * Replaces openSymbolSearch entirely when set, so the launcher must start whatever search
         * and result delivery it needs.
         */
        void launch();
    }

    /**
     * Receives the current mCheckedBS, which can be null, for example after a radio group change
     * to an id that is neither tab.
     */
    public interface BsChangeListener {
        void onBsChanged(OrderSide bs);
    }

    /**
     * Inflation constructor; the three-argument form reads the attributes and builds the layout.
     */
    public TradeOrderFOSelectSymbolControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeOrderFOSelectSymbolControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Translates the styleable attributes into fields before any view is inflated. A positive
     * trade type goes through ProductType.fromValue, and OptionM or FutureM selects the two-row
     * control. For example, a FutureM value yields CONTROL_TYPE_MULTI, while 0 leaves mTradeType
     * null.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, AppResIds.StyleableRes.TradeOrder_FO_SelectSymbol_Control);
        int type = array.getInt(AppResIds.StyleableRes.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_TradeType, 0);
        // 0 為未用
        if (type > 0) {
            mTradeType = ProductType.fromValue(type);
            if (mTradeType == ProductType.OptionM || mTradeType == ProductType.FutureM) {
                mControlType = CONTROL_TYPE_MULTI;
            } else {
                mControlType = CONTROL_TYPE_SINGLE;
            }
        } else {
            mTradeType = null;
        }

        // getResourceId returns 0 when the attribute is absent or not a resource reference, so the
        // default hint resource is kept in that case.
        int selectSymbolHintRes = array.getResourceId(AppResIds.StyleableRes.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint, 0);
        if (selectSymbolHintRes > 0) {
            mSelectSymbolHintRes = selectSymbolHintRes;
        }
        // Reads the same hint attribute again as text; the display paths shown here render only
        // mSelectSymbolHintRes.
        mSelectSymbolHintStr = array.getString(AppResIds.StyleableRes.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint);

        // Any value other than 1 leaves the default left alignment.
        int alignRight = array.getInt(AppResIds.StyleableRes.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_search_icon_align, 0);
        if (alignRight == ALIGN_RIGHT) {
            mIconAlign = alignRight;
        }

        // The TypedArray must be recycled after the last read and cannot be used afterwards.
        array.recycle();
    }

    /**
     * readAttributes must run first because the layout choice depends on mControlType and
     * mTradeType.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);

        // The trade type is tested as well as mControlType, though readAttributes already sets
        // MULTI for both of these types.
        if (mControlType == CONTROL_TYPE_MULTI || mTradeType == ProductType.FutureM || mTradeType == ProductType.OptionM) {
            initMultiView();
        } else {
            initSingleView();
        }

        /**
         * 不想用外部給予開啟 Select Symbol Box 功能，可直接呼叫 {@link #openSymbolSearch()} 來打開
         */
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An injected launcher takes priority; otherwise the built-in EventBus search
                // runs.
                if (mSymbolBoxLauncher != null) {
                    mSymbolBoxLauncher.launch();
                } else {
                    openSymbolSearch();
                }
            }
        });
    }

    /**
     * Inflates the one-row layout, optionally mirrors the search icon, wires the buy/sell
     * controls, and shows the hint for Future or Option.
     */
    protected void initSingleView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResIds.LayoutRes.layout_widget_trade_order_fo_select_symbol_control_single, this);

        // 搜尋圖示靠右
        if (mIconAlign == ALIGN_RIGHT) {
            // In RelativeLayout, addRule with 0 removes a rule and -1 equals RelativeLayout.TRUE.
            // These four calls move the search dock from the parent's left edge to its right, and
            // anchor the symbol dock to the left of it.
            ViewGroup searchBtnDock = (ViewGroup) findViewById(AppResIds.IdRes.id_select_symbol_control_search_btn_dock);
            RelativeLayout.LayoutParams searchBtnDockParams = (RelativeLayout.LayoutParams) searchBtnDock.getLayoutParams();
            searchBtnDockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            searchBtnDockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

            ViewGroup symbolGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_select_symbol_control_symbol_dock);
            RelativeLayout.LayoutParams symbolGroupParams = (RelativeLayout.LayoutParams) symbolGroup.getLayoutParams();
            symbolGroupParams.addRule(RelativeLayout.LEFT_OF, AppResIds.IdRes.id_select_symbol_control_search_btn_dock);
            symbolGroupParams.addRule(RelativeLayout.RIGHT_OF, 0);
        }

        mSymbolText = (UIFontTextView) findViewById(AppResIds.IdRes.id_select_symbol_control_text);
        mSymbolTextProgressBar = (ProgressBar) findViewById(AppResIds.IdRes.id_select_symbol_control_text_progressbar);

        mActionBtnGroup = (DJRadioGroup) findViewById(AppResIds.IdRes.id_action_type_gp);
        // Every checked-id change, including one caused by setChecked in updateSingleView,
        // rewrites mCheckedBS and notifies listeners.
        mActionBtnGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View group, int checkedId) {
                // Any id other than the two tabs yields a null side.
                mCheckedBS = bsForActionId(checkedId);

                notifyBsListeners();
            }
        });

        mActionBuyBtn = (DJOrderRadioButton) findViewById(ID_BUY_TAB);
        mActionSellBtn = (DJOrderRadioButton) findViewById(ID_SELL_TAB);
        // Button clicks act only when listeners exist and only when the side actually changes.
        // Without listeners, mCheckedBS is still kept current by the group listener.
        OnClickListener actionClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOBListenerCollector != null) {
                    OrderSide bs = null;
                    if (mActionBuyBtn == v) {
                        bs = OrderSide.B;
                    } else if (mActionSellBtn == v) {
                        bs = OrderSide.S;
                    }
                    if (bs != null && mCheckedBS != bs) {
                        mCheckedBS = bs;
                        notifyBsListeners();
                    }
                }
            }
        };
        mActionBuyBtn.setOnClickListener(actionClick);
        mActionSellBtn.setOnClickListener(actionClick);

        // Buy comes before sell in this array.
        mActionBtnArray = new DJOrderRadioButton[] {mActionBuyBtn, mActionSellBtn };
        mSymbolTextArray = new UIFontTextView[] {mSymbolText};

        // 呈現固定對應 mSelectSymbolHintRes 內容
        if (ProductType.Future == mTradeType) {
            applySingleSymbol(null, mCheckedBS);
        } else if (ProductType.Option == mTradeType) {
            setOptionSymbolData(null);
        }
    }

    /**
     * Maps a checked view id to a side using the configurable tab ids; unknown ids give null.
     */
    protected OrderSide bsForActionId(int selectedId) {
        if (selectedId == ID_BUY_TAB) {
            return OrderSide.B;
        } else if (selectedId == ID_SELL_TAB) {
            return OrderSide.S;
        }
        return null;
    }

    /**
     * Inflates the two-row layout and shows empty rows for FutureM or OptionM. Both rows contain
     * children with the same ids, so each one is looked up inside its own row container.
     */
    protected void initMultiView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResIds.LayoutRes.layout_widget_trade_order_fo_select_symbol_control_multi, this);

        View row1Dock = findViewById(AppResIds.IdRes.id_trade_order_select_symbol_control_row1);
        // findViewById on the row container is required here; a lookup on this view would return
        // the first row's child both times.
        mRow1SymbolText = (UIFontTextView) row1Dock.findViewById(AppResIds.IdRes.id_select_symbol_control_text);
        mRow1ActionIcon = (DJOrderRadioButton) row1Dock.findViewById(AppResIds.IdRes.id_action_type);
        mRow1SymbolTextProgressBar = (ProgressBar) row1Dock.findViewById(AppResIds.IdRes.id_select_symbol_control_text_progressbar);

        View row2Dock = findViewById(AppResIds.IdRes.id_trade_order_select_symbol_control_row2);
        mRow2SymbolText = (UIFontTextView) row2Dock.findViewById(AppResIds.IdRes.id_select_symbol_control_text);
        mRow2ActionIcon = (DJOrderRadioButton) row2Dock.findViewById(AppResIds.IdRes.id_action_type);
        mRow2SymbolTextProgressBar = (ProgressBar) row2Dock.findViewById(AppResIds.IdRes.id_select_symbol_control_text_progressbar);

        mSymbolTextArray = new UIFontTextView[] {mRow1SymbolText, mRow2SymbolText};

        // 呈現固定對應 mSelectSymbolHintRes 內容
        if (ProductType.FutureM == mTradeType) {
            applyDualSymbols(null, OrderSide.B, OrderSide.S);
        } else if (ProductType.OptionM == mTradeType) {
            setOptionMSymbolData(null);
        }
    }

    /**
     * Any object the search receiver needs to identify the caller.
     */
    public void setSender(Object sender) {
        mSender = sender;
    }

    public void setTradeSymbolBoxLauncher(SymbolBoxLauncher launcher) {
        mSymbolBoxLauncher = launcher;
    }

    public void setCloseSymbolSearchListener(TradeRefreshListener closeSymbolSearchListener) {
        mCloseSymbolSearchListener = closeSymbolSearchListener;
    }

    /**
     * The view is updated before the caller's listener runs, so the caller sees the new display.
     * The side kept is the current mCheckedBS, not one carried by the result. A null lis is
     * allowed.
     */
    public void setSelectFutureListener(final ExtendedResultListener lis) {
        mSelectCallback_Future = new ExtendedResultListener() {
            @Override
            public void onResult(final SymbolQuery symbolQuery) {
                applySingleSymbol(symbolQuery, mCheckedBS);
                if (lis != null) {
                    lis.onResult(symbolQuery);
                }
            }
        };
    }

    /**
     * Both rows receive the same side, mCheckedBS, because the result carries no side of its own.
     */
    public void setSelectFutureMListener(final DeprecatedResultListener lis) {
        mSelectCallback_FutureM = new DeprecatedResultListener() {
            @Override
            public void onLegacyResult(final SymbolQuery symbolData) {
                applyDualSymbols(symbolData, mCheckedBS, mCheckedBS);
                if (lis != null) {
                    lis.onLegacyResult(symbolData);
                }
            }
        };
    }

    /**
     * setOptionSymbolData runs first and takes its side from the result itself.
     */
    public void setSelectOptionListener(final SymbolSelectListener lis) {
        mSelectCallback_Option = new SymbolSelectListener() {
            @Override
            public void onSymbolSelected(SymbolSelectionData data) {
                setOptionSymbolData(data);
                if (lis != null) {
                    lis.onSymbolSelected(data);
                }
            }
        };
    }

    /**
     * setOptionMSymbolData runs first and starts the two name lookups before the caller's listener
     * is invoked.
     */
    public void setSelectOptionMListener(final SymbolFilterListener lis) {
        mSelectCallback_OptionM = new SymbolFilterListener() {
            @Override
            public void onSymbolFilter(SymbolSelection result) {
                setOptionMSymbolData(result);
                if (lis != null) {
                    lis.onSymbolFilter(result);
                }
            }
        };
    }

    /**
     * The list is created lazily. Duplicates are kept, so a listener added twice is notified twice
     * per change.
     */
    public void addBsListener(BsChangeListener lis) {
        if (mOBListenerCollector == null) {
            mOBListenerCollector = new LinkedList<BsChangeListener>();
        }
        mOBListenerCollector.add(lis);
    }

    /**
     * Builds the search request from the current type, side and last selection. With no side
     * chosen, a Future search defaults to buy and a FutureM search to sell, and that default is
     * stored in mCheckedBS. Option types pass null. The list ID comes from the first non-null of
     * mSymbolData, mOptionSymbolData (which also supplies the month ID) and mOptionMSymbolData,
     * and is "" when there is none.
     */
    protected void openSymbolSearch() {
        if (mTradeType == null) return;

        TradeSide potTS = null;
        if (mCheckedBS == OrderSide.B) {
            potTS = TradeSide.Buy;
        } else if (mCheckedBS == OrderSide.S) {
            potTS = TradeSide.Sell;
        }

        Object listener = null;

        // All four product types are covered, so listener stays null only when its setter was
        // never called.
        switch (mTradeType) {
            case Future:
                if (potTS == null) {
                    potTS = TradeSide.Buy;
                    mCheckedBS = OrderSide.B;
                }
                listener = mSelectCallback_Future;
                break;
            case FutureM:
                if (potTS == null) {
                    potTS = TradeSide.Sell;
                    mCheckedBS = OrderSide.S;
                }
                listener = mSelectCallback_FutureM;
                break;
            case Option:
                listener = mSelectCallback_Option;
                break;
            case OptionM:
                listener = mSelectCallback_OptionM;
                break;
        }
        // Fails loudly instead of opening a search whose result has nowhere to go.
        if (listener == null) {
            throw new IllegalStateException("Never give a Symbol Selected Listener for " + mTradeType.name());
        }

        String listID = "";
        String monthID = null;
        if (mSymbolData != null) {
            listID = mSymbolData.listID;
        } else if (mOptionSymbolData != null) {
            listID = mOptionSymbolData.getChangeSymbolData().listID;
            monthID = mOptionSymbolData.getMonthid();
        } else if (mOptionMSymbolData != null) {
            listID = mOptionMSymbolData.mListID;
        }

        // The request is sent only when exactly one receiver is registered. With zero or several
        // receivers nothing opens, though any default side set above remains.
        LinkedList<Object> data = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
        if (data.size() == 1) {
            ((TradeDataCallback) data.get(0)).notifyResult(mSender, mTradeType
                    , mCloseSymbolSearchListener, listener, listID, potTS, monthID);
        }
    }

    /**
     * Unpacks a Future selection into its symbol and side.
     */
    public void setSymbolData(BsTypeChangeInfo symbolData) {
        applySingleSymbol(symbolData.changeSymbolData, symbolData.bsType);
    }

    /**
     * Stores the selection and side, shows the name or ID already present in the base info, then
     * requests fresh info. A reply is shown only if the stored selection still has the same symbol
     * ID, ignoring case. For example, if A is picked and then B, A's late reply fails the
     * comparison. Null shows the hint and clears every stored selection.
     */
    public void applySingleSymbol(final SymbolQuery symbolData, OrderSide pot) {

        mSymbolData = symbolData;
        mCheckedBS = pot;

        if (mSymbolData != null) {
            // 先暫時顯示現有資料
            applySymbolInfoText(mSymbolData.symbolBaseInfo);

            // 取得商品名稱
            String symbolId = mSymbolData.symbolBaseInfo.getSymbolId();
            requestSymbolInfo(symbolId, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mSymbolData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(info.getSymbolId()) == false) return;

                    applySymbolInfoText(info);
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });
        } else {
            showEmptyState(false);
        }
    }

    /**
     * Null or empty IDs send no request, so the callback is never invoked and the display keeps
     * whatever was shown before. The wrapper instance is fetched once and reused.
     */
    private void requestSymbolInfo(final String symbolId, SymbolInfoCallback handler) {
        if (TextUtils.isEmpty(symbolId)) {
            return ;
        }

        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        mSymbolInfoWrapper.requestSymbolInfo(symbolId, handler);
    }

    /**
     * The two rows are not drawn here. Both lookups must succeed before applyFutureMSelection
     * draws them, and each stored name is the ID from the reply rather than a display name. If
     * either lookup fails or has an empty ID, the rows stay unchanged. The side becomes the second
     * leg's side.
     */
    public void setSymbolDataM(final SymbolChangeInfo data) {
        mFutureFirstSymbolName = "";
        mFutureSecondSymbolName = "";
        mFutureMSelectData = data;

        if (data != null) {
            mCheckedBS = data.bsTypePair.second;

            // 取得第一個商品名稱
            String symbolId = data.changeSymbolData.symbolBaseInfo.getSymbolId();
            requestSymbolInfo(symbolId, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mFutureMSelectData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mFutureMSelectData.changeSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(info.getSymbolId()) == false) return;

                    mFutureFirstSymbolName = info.getSymbolId();
                    applyFutureMSelection(data);
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setSymbolDataM, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });

            // 取得第二個商品名稱
            String symbolId2 = data.changeSymbolData.symbolBaseInfo2.getSymbolId();
            requestSymbolInfo(symbolId2, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mFutureMSelectData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mFutureMSelectData.changeSymbolData.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(info.getSymbolId()) == false) return;

                    mFutureSecondSymbolName = info.getSymbolId();
                    applyFutureMSelection(data);
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setSymbolDataM, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });
        } else {
            showEmptyRows();
        }
    }

    /**
     * Acts as a join for the two lookups. For example, if the first reply arrives, the second name
     * is still "" and the method returns; the second reply then finds both names set, redraws both
     * rows and notifies listeners.
     */
    private void applyFutureMSelection(final SymbolChangeInfo data) {
        if (TextUtils.isEmpty(mFutureFirstSymbolName) || TextUtils.isEmpty(mFutureSecondSymbolName)) {
            return ;
        }

        applyDualSymbols(data.changeSymbolData, data.bsTypePair.first, data.bsTypePair.second);
        notifyBsListeners();
    }

    /**
     * Each row shows the primary name, or the secondary name if the primary is empty, or else the
     * symbol ID. The side stored is the second leg's.
     */
    public void applyDualSymbols(SymbolQuery symbolData, OrderSide firstPot, OrderSide secondPot) {
        mCheckedBS = secondPot;
        mSymbolData = symbolData;

        if (mSymbolData != null) {
            String firstSymbolText = mSymbolData.symbolBaseInfo.getSymbolId();
            String secondSymbolText = mSymbolData.symbolBaseInfo2.getSymbolId();

            String firstName = null;
            if (mSymbolData.symbolBaseInfo.getStockDetail() != null) {
                if (!DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getStockDetail().getPrimaryName())) {
                    firstName = mSymbolData.symbolBaseInfo.getStockDetail().getPrimaryName();
                } else if (!DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getStockDetail().getSecondaryName())) {
                    firstName = mSymbolData.symbolBaseInfo.getStockDetail().getSecondaryName();
                }
            }

            if (!DjHelper.isNullOrEmpty(firstName)) {
                firstSymbolText = firstName;
            }

            String secondName = null;
            if (mSymbolData.symbolBaseInfo2.getStockDetail() != null) {
                if (!DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo2.getStockDetail().getPrimaryName())) {
                    secondName = mSymbolData.symbolBaseInfo2.getStockDetail().getPrimaryName();
                } else if (!DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo2.getStockDetail().getSecondaryName())) {
                    secondName = mSymbolData.symbolBaseInfo2.getStockDetail().getSecondaryName();
                }
            }

            if (!DjHelper.isNullOrEmpty(secondName)) {
                secondSymbolText = secondName;
            }

            mRow1SymbolText.setText(firstSymbolText);
            // Sets the texts again along with their colours and the side icons for both legs.
            applyRowSymbols(firstSymbolText, firstPot, secondSymbolText, secondPot);
        } else {
            showEmptyRows();
        }
    }

    /**
     * Follows the same immediate-then-refresh pattern as applySingleSymbol. mOptionSymbolData is
     * assigned before applySymbolInfoText runs because its Option branch reads the side from that
     * field.
     */
    public void setOptionSymbolData(SymbolSelectionData optionData) {
        mOptionSymbolData = optionData;

        if (optionData != null) {
            mCheckedBS = optionData.getBSType();

            // 先暫時顯示現有資料
            final SymbolQuery item = optionData.getChangeSymbolData();
            applySymbolInfoText(item.symbolBaseInfo);

            // 取得商品名稱
            String symbolId = item.symbolBaseInfo.getSymbolId();
            requestSymbolInfo(symbolId, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mOptionSymbolData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getSymbolId().equalsIgnoreCase(info.getSymbolId()) == false) return;

                    applySymbolInfoText(info);
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setOptionSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });
        } else {
            showEmptyState(false);
        }
    }

    public void setOptionMSymbolData(SymbolSelection optionMData) {
        mOptionMSymbolData = optionMData;
        mOptionFirstSymbolName = null;
        mOptionSecondSymbolName = null;

        if (mOptionMSymbolData != null) {
            if (mOptionMSymbolData != null) {
                if (DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID) == false) {
                }
            }
            // Seeding the names from the raw IDs lets applyOptionMNames draw the rows at once,
            // before any reply arrives.
            mOptionFirstSymbolName = mOptionMSymbolData.mFirstSymbolID;

            if (mOptionMSymbolData != null) {
                if (DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID) == false) {
                }
            }
            mOptionSecondSymbolName = mOptionMSymbolData.mSecondSymbolID;
        }

        if (mOptionMSymbolData != null) {
            // The second leg's side becomes the current side reported to listeners.
            mCheckedBS = mOptionMSymbolData.mSecondBS;

            // 先暫時顯示現有資料
            applyOptionMNames();

            // 搜尋第一個商品名稱
            String symbolId = mOptionMSymbolData.mFirstSymbolID;
            // Each reply overwrites one name and redraws. A selection with both IDs set can
            // therefore notify listeners up to three times: once immediately and once per reply.
            requestSymbolInfo(symbolId, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mOptionMSymbolData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mOptionMSymbolData.mFirstSymbolID.equalsIgnoreCase(info.getSymbolId()) == false) return;

                    mOptionFirstSymbolName = info.getSymbolId();
                    applyOptionMNames();
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setOptionMSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });

            // 搜尋第二個商品名稱
            symbolId = mOptionMSymbolData.mSecondSymbolID;
            requestSymbolInfo(symbolId, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo info) {
                    // 回來時，有可能頁面已被回收了，因此要再一次檢查，不然容易有 NPE 問題產生
                    if (mOptionMSymbolData == null) return;

                    // 回來時有可能不是我現在在查的商品，因此我要再一次檢查再現顯示
                    if (mOptionMSymbolData.mSecondSymbolID.equalsIgnoreCase(info.getSymbolId()) == false) return;

                    mOptionSecondSymbolName = info.getSymbolId();
                    applyOptionMNames();
                }

                @Override
                public void onSymbolInfoError(String symbolId, String errCode, String errText) {
                    logger.error("setOptionMSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolId, errCode, errText);
                }
            });
        } else {
            showEmptyRows();
        }
    }

    /**
     * Requires mOptionMSymbolData to be non-null. Every caller either checks it or runs just after
     * it has been set.
     */
    private void applyOptionMNames() {
        if (TextUtils.isEmpty(mOptionFirstSymbolName) || TextUtils.isEmpty(mOptionSecondSymbolName)) {
            return ;
        }

        applyRowSymbols(mOptionFirstSymbolName, mOptionMSymbolData.mFirstBS, mOptionSecondSymbolName, mOptionMSymbolData.mSecondBS);
        notifyBsListeners();
    }

    /**
     * Configures the single-view buy/sell buttons from a state group. Each item labels and enables
     * its button, and the group's default item decides which one is checked. For example, with
     * items for B and S and a default of S, the sell button ends up checked. A default of None
     * clears the check when a None item is present.
     */
    public void setActionButtons(boolean enable, ViewStateItemGroup actionState) {
        if (mActionBtnArray == null || actionState == null) return;

        // The group's enabled state is set even when the item map is empty.
        mActionBtnGroup.setEnabled(enable);

        if (actionState.viewItemMap == null || actionState.viewItemMap.size() <= 0) return;

        // The map values are copied into an array. Their order decides which setChecked call runs
        // last when several items match the default.
        ViewStateItem[] actionArray = actionState.viewItemMap.values().toArray(new ViewStateItem[actionState.viewItemMap.size()]);

        OrderSide defBS = null;
        if (actionState.defaultViewItem != null) {
            defBS = (OrderSide) actionState.defaultViewItem.value;
        }

        for (int i = 0, size = actionArray.length; i < size; i++) {
            OrderSide action = (OrderSide) actionArray[i].value;
            switch (action) {
                case B:
                    mActionBuyBtn.setTimeText(actionArray[i].dispValue);
                    mActionBuyBtn.setEnabled(enable);
                    if (defBS != null && TradeViewHelper.isBuyAction(defBS)) {
                        mActionBuyBtn.setChecked(true);
                    }
                    break;
                case S:
                    mActionSellBtn.setTimeText(actionArray[i].dispValue);
                    mActionSellBtn.setEnabled(enable);
                    if (defBS != null && TradeViewHelper.isSellAction(defBS)) {
                        mActionSellBtn.setChecked(true);
                    }
                    break;
                case None:
                    if(defBS != null && defBS == OrderSide.None){
                        mActionBtnGroup.clearCheck();
                    }
                    break;
            }
        }
    }

    /**
     * Chooses the display text: the primary name, then the secondary name, then the symbol ID. For
     * Future, the fallback ID is read from mSymbolData rather than from the argument. Future uses
     * mCheckedBS and Option uses the side of the stored option selection; other types draw
     * nothing.
     */
    private void applySymbolInfoText(SymbolInfo symbolInfo) {
        String symbolName = null;
        if (symbolInfo.getStockDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbolInfo.getStockDetail().getPrimaryName())) {
                symbolName = symbolInfo.getStockDetail().getPrimaryName();
            } else if (!DjHelper.isNullOrEmpty(symbolInfo.getStockDetail().getSecondaryName())) {
                symbolName = symbolInfo.getStockDetail().getSecondaryName();
            }
        }

        if (!DjHelper.isNullOrEmpty(symbolName)) {
            switch (mTradeType) {
                case Future:
                    updateSingleView(symbolName, mCheckedBS);
                    break;
                case Option:
                    setSingleSymbolText(symbolName, mOptionSymbolData.getBSType());
                    break;
                default:
                    /* no-op */
                    break;
            }
        } else {
            switch (mTradeType) {
                case Future:
                    updateSingleView(mSymbolData.symbolBaseInfo.getSymbolId(), mCheckedBS);
                    break;
                case Option:
                    setSingleSymbolText(symbolInfo.getSymbolId(), mOptionSymbolData.getBSType());
                    break;
                default:
                    /* no-op */
                    break;
            }
        }
    }

    /**
     * Option-path entry point; it draws exactly like the Future path.
     */
    private void setSingleSymbolText(String name, OrderSide pot) {
        updateSingleView(name, pot);
    }

    /**
     * Switches the text to the enabled colour and checks the matching button. A null side leaves
     * the current check untouched.
     */
    private void updateSingleView(String displayName, OrderSide pot) {
        mSymbolText.setText(displayName);
        mSymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_enable));
        if (OrderSide.B == pot) {
            mActionBuyBtn.setChecked(true);
        } else if (OrderSide.S == pot) {
            mActionSellBtn.setChecked(true);
        } else if (OrderSide.None == pot) {
            mActionBtnGroup.clearCheck();
        }
    }

    /**
     * For each row, a side of B or S checks the icon and gives it the matching label and
     * background. Any other side unchecks the icon but keeps its previous label and background.
     */
    private void applyRowSymbols(String firstID, OrderSide firstBS, String secondID, OrderSide secondBS) {
        mRow1SymbolText.setText(firstID);
        mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_enable));
        mRow1ActionIcon.setChecked(true);
        if(OrderSide.B == firstBS){
            mRow1ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_buy));
            mRow1ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left);
        }else if(OrderSide.S == firstBS){
            mRow1ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_sell));
            mRow1ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left);
        }else{
            mRow1ActionIcon.setChecked(false);
        }

        mRow2SymbolText.setText(secondID);
        mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_enable));
        mRow2ActionIcon.setChecked(true);
        if(OrderSide.B == secondBS){
            mRow2ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_buy));
            mRow2ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left);
        }else if(OrderSide.S == secondBS){
            mRow2ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_sell));
            mRow2ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left);
        }else{
            mRow2ActionIcon.setChecked(false);
        }
    }

    /**
     * All listeners receive the same mCheckedBS value. Adding a listener from inside onBsChanged
     * would make the LinkedList iterator throw ConcurrentModificationException.
     */
    private void notifyBsListeners() {
        if (mOBListenerCollector != null) {
            for (BsChangeListener lis : mOBListenerCollector) {
                lis.onBsChanged(mCheckedBS);
            }
        }
    }

    /**
     * Shows the hint in the disabled colour and hides the progress bar. It also calls
     * showEmptyRows, which does nothing in the single layout, and finally drops every stored
     * selection.
     */
    private void showEmptyState(boolean clearAction) {
        setProgressByType(mTradeType, false);

        if (mSymbolText != null) {
            if (clearAction) {
                mActionBtnGroup.clearCheck();
            }

            mSymbolText.setText(mSelectSymbolHintRes);
            mSymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mSymbolText.setEnabled(false);
        }

        showEmptyRows();
        clearSymbolState();
    }

    /**
     * Does nothing to the rows in the single layout. Otherwise row 1 returns to a buy label and
     * row 2 to a sell label, both unchecked. mCheckedBS is not reset.
     */
    private void showEmptyRows() {
        setProgressByType(mTradeType, false);
        if (mRow1SymbolText != null) {
            mRow1SymbolText.setText(mSelectSymbolHintRes);
            mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mRow1SymbolText.setEnabled(false);
            mRow1ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left);
            mRow1ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_buy));
            mRow1ActionIcon.setChecked(false);

            mRow2SymbolText.setText(mSelectSymbolHintRes);
            mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mRow2SymbolText.setEnabled(false);
            mRow2ActionIcon.setBackgroundResource(AppResIds.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left);
            mRow2ActionIcon.setTimeText(getContext().getString(AppResIds.StringIds.string_sell));
            mRow2ActionIcon.setChecked(false);
        }
    }

    /**
     * Detaches callbacks and drops view references so that the widget no longer reaches its owner.
     * Nothing in the class re-inflates the views afterwards. With mTradeType and the launcher both
     * null, later clicks do nothing.
     */
    public void reset() {
        mTradeType = null;

        mSelectCallback_Future = null;
        mSelectCallback_FutureM = null;
        mSelectCallback_Option = null;
        mSelectCallback_OptionM = null;
        mCloseSymbolSearchListener = null;

        if (mOBListenerCollector != null) {
            mOBListenerCollector.clear();
            mOBListenerCollector = null;
        }

        if (mActionBuyBtn != null) {
            mActionBuyBtn.setOnClickListener(null);
            mActionBuyBtn = null;
        }
        if (mActionSellBtn != null) {
            mActionSellBtn.setOnClickListener(null);
            mActionSellBtn = null;
        }

        mSymbolText = null;
        mRow1SymbolText = null;
        mRow1ActionIcon = null;
        mRow2SymbolText = null;
        mRow2ActionIcon = null;

        mSymbolBoxLauncher = null;

        mSender = null;

        clearSymbolState();
    }

    /**
     * mCheckedBS is left as is. The names are reset to "" so that the two-row join methods stay
     * closed until new data arrives.
     */
    private void clearSymbolState() {
        if (mActionBtnGroup != null) {
            mActionBtnGroup.clearCheck();
        }

        mSymbolData = null;
        mFutureMSelectData = null;

        mOptionSymbolData = null;
        mOptionMSymbolData = null;

        mFutureFirstSymbolName = "";
        mFutureSecondSymbolName = "";
        mOptionFirstSymbolName = "";
        mOptionSecondSymbolName = "";
    }

    /**
     * Dispatches untyped data to the setter for the type. Data of the wrong class throws
     * ClassCastException at the cast.
     */
    public void setSymbolByType(ProductType type, Object symbolData) {
        switch (type) {
            case Future:
                setSymbolData((BsTypeChangeInfo) symbolData);
                break;
            case FutureM:
                setSymbolDataM((SymbolChangeInfo) symbolData);
                break;
            case Option:
                setOptionSymbolData((SymbolSelectionData) symbolData);
                break;
            case OptionM:
                setOptionMSymbolData((SymbolSelection) symbolData);
                break;
        }
    }

    /**
     * The type must match the inflated layout: Future and Option use the single bar, and the M
     * types use the row bars. INVISIBLE keeps each bar's space, so the text does not shift when
     * loading starts or stops.
     */
    public void setProgressByType(ProductType type, boolean activate) {
        switch (type) {
            case Future:
            case Option:
                if (activate) {
                    if (mSymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mSymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mSymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        // 將它設定成不顯示，卻依然占位置
                        mSymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case FutureM:
            case OptionM:
                if (activate) {
                    if (mRow1SymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mRow1SymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }

                    if (mRow2SymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mRow2SymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mRow1SymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        // 將它設定成不顯示，卻依然占位置
                        mRow1SymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }

                    if (mRow2SymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        // 將它設定成不顯示，卻依然占位置
                        mRow2SymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Clickability follows the enabled state, so a disabled widget also ignores the click that
     * opens the search.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);
    }
}
