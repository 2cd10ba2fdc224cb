/*
 * Renders a tappable symbol picker for futures and options order entry, either as one symbol row
 * with buy/sell buttons or as two rows each tagged with its own side, picked from a styled
 * trade-type attribute at construction. A tap either calls an injected launcher or posts a search
 * request over the event bus, handing along a wrapper listener that first redraws this view with
 * the picked data and then forwards it to the caller's listener. Each of the four set*Data paths
 * stores its selection, draws a name at once or after lookups, and fetches fuller symbol info
 * asynchronously, dropping replies that no longer match the stored selection. The current buy/sell
 * side lives in mCheckedBS, and every change reported through notifyOrderButtonChecked reaches the
 * registered OrderButtonListeners. clearSelection drops listeners, view references and selection
 * state together.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.garnebex.djcoreapp.AppResources;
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
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeOrderFOSelectSymbolControl extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderFutureMSelectSymbolControl.class);
    /* ================= */
    /* Public Members */
    /* ================= */
    public final static int CONTROL_TYPE_SINGLE = 1; // 期貨和選擇權用的layout結構
    public final static int CONTROL_TYPE_MULTI = 2; // 多商品的layout結構

    /**
     * Values of the search_icon_align attribute; any value other than ALIGN_RIGHT keeps the search
     * icon on the left.
     */
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_RIGHT = 1;

    /* ================= */
    /* Protected Members */
    /* ================= */
    protected ViewGroup mMainDock;
    /* 顯示動作類型的控制項 */
    protected DJToolbarRadioButton[] mActionBtnArray;
    /* 顯示商品代號的控制項 */
    protected UIFontTextView[] mSymbolTextArray;
    /**
     * Row views of the two-row layout; they stay null when the single layout is inflated, and
     * resetRowHints and updateActionButtons test them to tell which layout is live.
     */
    protected UIFontTextView mRow1SymbolText;
    protected UIFontTextView mRow2SymbolText;
    protected DJToolbarRadioButton mRow1ActionIcon;
    protected DJToolbarRadioButton mRow2ActionIcon;
    protected ProgressBar mRow1SymbolTextProgressBar;
    protected ProgressBar mRow2SymbolTextProgressBar;
    /**
     * Buy/sell radio group and its two buttons, found only in the single layout and left null in
     * the two-row layout.
     */
    protected DJRadioGroup mActionBtnGroup;
    protected DJToolbarRadioButton mActionBuyBtn;
    protected DJToolbarRadioButton mActionSellBtn;
    /**
     * Symbol label of the single layout; showHintState skips its text update when this is null, as
     * it is in the two-row layout.
     */
    protected UIFontTextView mSymbolText;
    protected ProgressBar mSymbolTextProgressBar;
    /* 各種呼叫模式時，有設定的參數紀錄 */
    protected ProductType mTradeType;
    /**
     * Created on the first addOrderButtonListener call; while it is null, tab clicks are ignored
     * and notifications reach no one.
     */
    protected List<OrderButtonListener> mOBListenerCollector;
    /**
     * Opaque object handed unchanged to the search mediator in openSymbolSearch.
     */
    protected Object mSender;
    /* --------- */
    /* Callbacks */
    /* --------- */
    protected ExtendedResultListener mSelectCallback_Future;
    protected DeprecatedResultListener mSelectCallback_FutureM;
    protected SymbolSelectListener mSelectCallback_Option;
    protected SymbolFilterListener mSelectCallback_OptionM;
    /**
     * Passed to the search mediator together with the select listener.
     */
    protected TradeRefreshListener mCloseSymbolSearchListener;
    /* -------- */
    /* UI Setup */
    /* -------- */
    protected int mSelectSymbolHintRes = AppResources.StringRes.string_hint_select_symbol_fo;
    protected String mSelectSymbolHintStr = null;
    /* symbol icon */
    protected SymbolBoxLauncher mSymbolBoxLauncher;
    /**
     * Currently selected side shared by every path: tab clicks, the data setters, the search
     * defaults and clearSymbolState all write it, and notifyOrderButtonChecked reports it. Null
     * means no side is chosen.
     */
    protected OrderSide mCheckedBS;
    protected int mIconAlign = ALIGN_LEFT;
    /* ------------------ */
    /* 多商品控制項Layout */
    /* ------------------ */
    protected int mControlType;

    /* 單一商品資料記錄 */
    protected SymbolQuery mSymbolData = null;
    /* 多商品資料記錄 */
    protected SymbolChangeInfo mFutureMSelectData = null;
    /* 選擇權單一商品資料記錄 */
    protected SymbolSelectionData mOptionSymbolData = null;
    /* 選擇權多商品資料記錄 */
    protected SymbolSelection mOptionMSymbolData = null;
    /* 期貨多商品記錄的名稱 */
    protected String mFutureFirstSymbolName;
    /**
     * Names filled in by the two lookups of setSymbolDataM; an empty value means that reply has
     * not arrived yet, which holds back applySymbolChangeInfo.
     */
    protected String mFutureSecondSymbolName;
    /* 選擇權多商品記錄的名稱 */
    private String mOptionFirstSymbolName;
    /**
     * Option two-row labels; each starts as the selection's symbol name or, failing that, its ID,
     * and is replaced by the fetched name when the lookup answers.
     */
    private String mOptionSecondSymbolName;
    /* Proxy of symbol information request control */
    protected SymbolInfoWrapper mSymbolInfoWrapper;
    /**
     * IDs of the buy and sell buttons; getBuySellForButton and the button lookups compare against
     * these.
     */
    protected int ID_BUY_TAB = AppResources.IdRes.id_action_type_buy;
    protected int ID_SELL_TAB = AppResources.IdRes.id_action_type_sell;


    /* ========================== */
    /* Constructor & Initializing */
    /* ========================== */
    public DaqTradeOrderFOSelectSymbolControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before inflating because the layout choice depends on the trade type
        // they carry.
        init(attrs, defStyle);
    }

    /**
     * Delegates with a zero default style, so XML inflation reaches the same init path.
     */
    public DaqTradeOrderFOSelectSymbolControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads trade type, hint and icon alignment from the styled attributes. A trade type value of
     * 0 or less leaves mTradeType null and mControlType at its default 0; otherwise FutureM and
     * OptionM select the two-row layout and every other type the single one.
     */
    protected void initAttributes(AttributeSet attrSet, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrSet, AppResources.Styleable.TradeOrder_FO_SelectSymbol_Control);

        /// Trade Type
        final int tradeTypeID = a.getInt(AppResources.Styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_TradeType, 0);

        if (tradeTypeID > 0) {
            mTradeType = ProductType.fromValue(tradeTypeID);
            if (mTradeType == ProductType.OptionM || mTradeType == ProductType.FutureM) {
                mControlType = CONTROL_TYPE_MULTI;
            } else {
                mControlType = CONTROL_TYPE_SINGLE;
            }
        } else {
            mTradeType = null;
        }

        /* Symbol select hint */
        final int selectHintRes = a.getResourceId(
                AppResources.Styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint, 0);
        // A zero resource ID means the attribute is absent or not a resource reference, so the
        // default hint stays.
        if (selectHintRes > 0) {
            mSelectSymbolHintRes = selectHintRes;
        }
        mSelectSymbolHintStr = a.getString(AppResources.Styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint);

        // Only an explicit ALIGN_RIGHT changes the alignment; unknown values keep the left
        // default.
        int iconAlign = a.getInt(AppResources.Styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_search_icon_align, 0);
        if (iconAlign == ALIGN_RIGHT) {
            mIconAlign = ALIGN_RIGHT;
        }

        // The TypedArray must be recycled after the last read, so no attribute can be read below
        // this line.
        a.recycle();
    }

    protected void init(AttributeSet attrs, int defStyle) {
        initAttributes(attrs, defStyle);

        // A null trade type takes the single layout here, since mControlType is then 0 and neither
        // multi type matches.
        if (mControlType == CONTROL_TYPE_MULTI || mTradeType == ProductType.FutureM || mTradeType == ProductType.OptionM) {
            inflateMultiLayout();
        } else {
            inflateSingleLayout();
        }

        // Tapping anywhere on the control opens the picker; an injected launcher takes priority
        // over the event-bus search.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSymbolBoxLauncher != null) {
                    mSymbolBoxLauncher.openSymbolBox();
                } else {
                    openSymbolSearch();
                }
            }
        });
    }

    /**
     * Inflates the single-symbol layout as children of this view, wires the buy/sell group and
     * buttons, and resets the label to the hint for Future or Option types.
     */
    protected void inflateSingleLayout() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.layout_widget_daq_trade_order_fo_select_symbol_control_single, this);
        // Right alignment flips the RelativeLayout rules: passing 0 removes ALIGN_PARENT_LEFT from
        // the icon dock, and the symbol dock is placed left of the icon instead of right of it.
        if (mIconAlign == ALIGN_RIGHT) {/* icon右對齊 */
            ViewGroup iconDock = (ViewGroup) findViewById(AppResources.IdRes.id_select_symbol_control_search_btn_dock);
            RelativeLayout.LayoutParams iconLParam = (RelativeLayout.LayoutParams) iconDock.getLayoutParams();
            iconLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            iconLParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            ViewGroup symDock = (ViewGroup) findViewById(AppResources.IdRes.id_select_symbol_control_symbol_dock);
            RelativeLayout.LayoutParams symLParam = (RelativeLayout.LayoutParams) symDock.getLayoutParams();
            symLParam.addRule(RelativeLayout.LEFT_OF, AppResources.IdRes.id_select_symbol_control_search_btn_dock);
            symLParam.addRule(RelativeLayout.RIGHT_OF, 0);
        }

        // mMainDock is where the background overrides draw in single mode.
        mMainDock = findViewById(AppResources.IdRes.id_fo_select_symbol_control_main_dock);
        mSymbolText = findViewById(AppResources.IdRes.id_select_symbol_control_text);
        mSymbolTextProgressBar = findViewById(AppResources.IdRes.id_select_symbol_control_text_progressbar);
        mActionBtnGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_gp);
        // Each checked change maps the new button ID to a side; an ID other than the two tabs
        // yields null, which is still reported to listeners.
        mActionBtnGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int checkedId) {
                mCheckedBS = getBuySellForButton(checkedId);
                notifyOrderButtonChecked();
            }
        });
        mActionBuyBtn = (DJToolbarRadioButton) findViewById(ID_BUY_TAB);
        mActionSellBtn = (DJToolbarRadioButton) findViewById(ID_SELL_TAB);

        // Runs alongside the group's checked listener; it only sets a side and notifies when
        // listeners exist and the tapped side differs from mCheckedBS, so repeat taps on the
        // already chosen tab stay silent.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOBListenerCollector == null) return;
                OrderSide btn = null;
                if (mActionBuyBtn == v) {
                    btn = OrderSide.B;
                } else if (mActionSellBtn == v) {
                    btn = OrderSide.S;
                }

                if (btn != null && mCheckedBS != btn) {
                    mCheckedBS = btn;
                    notifyOrderButtonChecked();
                }
            }
        };
        mActionBuyBtn.setOnClickListener(tabClickListener);
        mActionSellBtn.setOnClickListener(tabClickListener);
        mActionBtnArray = new DJToolbarRadioButton[]{
                mActionBuyBtn,
                mActionSellBtn
        };
        // The single layout has one label; the two-row layout fills this array with both row
        // labels instead.
        mSymbolTextArray = new UIFontTextView[]{
                mSymbolText
        };

        // Passing null here shows the hint state, which also clears mCheckedBS and every stored
        // selection.
        if (ProductType.Future == mTradeType) {
            applySymbolData(null, mCheckedBS);
        } else if (ProductType.Option == mTradeType) {
            setOptionSymbolData(null);
        }
    }

    private void setActionBSGroup(DJRadioGroup actionTypeGroup) {
        if (actionTypeGroup == null) return;
        mActionBtnGroup = actionTypeGroup;
        mActionBuyBtn = (DJToolbarRadioButton) actionTypeGroup.findViewById(ID_BUY_TAB);
        mActionSellBtn = (DJToolbarRadioButton) actionTypeGroup.findViewById(ID_SELL_TAB);
        if (mActionBtnGroup == null || mActionBuyBtn == null || mActionSellBtn == null) return;

        mActionBtnGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int checkedId) {
                mCheckedBS = getBuySellForButton(checkedId);
                notifyOrderButtonChecked();
            }
        });
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOBListenerCollector == null) return;
                OrderSide btn = null;
                if (mActionBuyBtn == v) {
                    btn = OrderSide.B;
                } else if (mActionSellBtn == v) {
                    btn = OrderSide.S;
                }

                if (btn != null && mCheckedBS != btn) {
                    mCheckedBS = btn;
                    notifyOrderButtonChecked();
                }
            }
        };
        mActionBuyBtn.setOnClickListener(tabClickListener);
        mActionSellBtn.setOnClickListener(tabClickListener);
        mActionBtnArray = new DJToolbarRadioButton[]{
                mActionBuyBtn,
                mActionSellBtn
        };
        mSymbolTextArray = new UIFontTextView[]{
                mSymbolText
        };

        if (ProductType.Future == mTradeType) {
            applySymbolData(null, mCheckedBS);
        } else if (ProductType.Option == mTradeType) {
            setOptionSymbolData(null);
        }
    }


    /**
     * Returns the buy/sell group of the single layout, or null in the two-row layout.
     */
    public ViewGroup getBSGroup() {
        return mActionBtnGroup;
    }

    /**
     * Maps a button ID to a side: ID_BUY_TAB gives B, ID_SELL_TAB gives S, and any other ID gives
     * null.
     */
    protected OrderSide getBuySellForButton(int buttonID) {
        if (buttonID == ID_BUY_TAB) {
            return OrderSide.B;
        } else if (buttonID == ID_SELL_TAB) {
            return OrderSide.S;
        } else {
            return null;
        }
    }

    /**
     * Inflates the two-row layout. Both rows reuse the same child IDs, so each lookup is scoped to
     * its row view rather than to the whole control.
     */
    protected void inflateMultiLayout() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.layout_widget_daq_trade_order_fo_select_symbol_control_multi, this);

        View row1 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row1);
        mRow1SymbolText = row1.findViewById(AppResources.IdRes.id_select_symbol_control_text);
        mRow1ActionIcon = row1.findViewById(AppResources.IdRes.id_action_type);
        mRow1SymbolTextProgressBar = row1.findViewById(AppResources.IdRes.id_select_symbol_control_text_progressbar);

        View row2 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row2);
        mRow2SymbolText = row2.findViewById(AppResources.IdRes.id_select_symbol_control_text);
        mRow2ActionIcon = row2.findViewById(AppResources.IdRes.id_action_type);
        mRow2SymbolTextProgressBar = row2.findViewById(AppResources.IdRes.id_select_symbol_control_text_progressbar);

        mSymbolTextArray = new UIFontTextView[]{
                mRow1SymbolText,
                mRow2SymbolText
        };

        // With null data these calls only reset the rows to hints; the FutureM call also leaves
        // mCheckedBS at S and mSymbolData null.
        if (ProductType.FutureM == mTradeType) {
            applySymbolDataRows(null, OrderSide.B, OrderSide.S);
        } else if (ProductType.OptionM == mTradeType) {
            setOptionMSymbolData(null);
        }
    }

    /* ================= */
    /* Callback Setters  */
    /* ================= */
    public void setSender(Object sender) {
        mSender = sender;
    }

    /**
     * When set, taps call this launcher instead of openSymbolSearch.
     */
    public void setTradeSymbolBoxLauncher(SymbolBoxLauncher sbLauncher) {
        mSymbolBoxLauncher = sbLauncher;
    }

    public void setCloseSymbolSearchListener(TradeRefreshListener closeSearchListener) {
        mCloseSymbolSearchListener = closeSearchListener;
    }

    /**
     * Wraps the caller's listener so the picked future is drawn with the current side before the
     * caller sees it; the wrapper must exist before openSymbolSearch runs for Future.
     */
    public void setSelectFutureListener(final ExtendedResultListener selectCallback) {
        mSelectCallback_Future = new ExtendedResultListener() {
            @Override
            public void onResult(SymbolQuery base) {
                applySymbolData(base, mCheckedBS);
                if (selectCallback != null) {
                    selectCallback.onResult(base);
                }
            }
        };
    }

    /**
     * Wraps the caller's listener for the two-row future picker; the picked data is drawn with
     * mCheckedBS as the side of both rows before forwarding.
     */
    public void setSelectFutureMListener(final DeprecatedResultListener selectCallback) {
        mSelectCallback_FutureM = new DeprecatedResultListener() {
            @Override
            public void onLegacyResult(SymbolQuery base) {
                applySymbolDataRows(base, mCheckedBS, mCheckedBS);
                if (selectCallback != null) {
                    selectCallback.onLegacyResult(base);
                }
            }
        };
    }

    /**
     * Option wrapper: the picked data sets the side from its own getBSType and redraws the label
     * before forwarding.
     */
    public void setSelectOptionListener(final SymbolSelectListener selectCallback) {
        mSelectCallback_Option = new SymbolSelectListener() {
            @Override
            public void onSymbolSelected(SymbolSelectionData data) {
                setOptionSymbolData(data);
                if (selectCallback != null) {
                    selectCallback.onSymbolSelected(data);
                }
            }
        };
    }

    /**
     * Two-row option wrapper: redraws the rows and starts the name lookups before forwarding.
     */
    public void setSelectOptionMListener(final SymbolFilterListener selectCallback) {
        mSelectCallback_OptionM = new SymbolFilterListener() {
            @Override
            public void onSymbolFilter(SymbolSelection data) {
                setOptionMSymbolData(data);
                if (selectCallback != null) {
                    selectCallback.onSymbolFilter(data);
                }
            }
        };
    }

    /**
     * Listeners are kept in add order and duplicates are not filtered, so a listener added twice
     * gets two calls per notification.
     */
    public void addOrderButtonListener(OrderButtonListener listener) {
        if (mOBListenerCollector == null) {
            mOBListenerCollector = new LinkedList<>();
        }
        mOBListenerCollector.add(listener);
    }

    /* ============== */
    /* Open a pop box */
    /* openSymbolSearch有用到mSymbolData不能先清空 */
    /* ============== */
    protected void openSymbolSearch() {
        // Nothing happens when mTradeType is null, such as after clearSelection or when the
        // attribute gave no type.
        if (this.mTradeType != null) {
            // Converts the selected side to the search side; null stays null until a type-specific
            // default applies below.
            TradeSide tSide = null;
            if (mCheckedBS == OrderSide.B) {
                tSide = TradeSide.Buy;
            } else if (mCheckedBS == OrderSide.S) {
                tSide = TradeSide.Sell;
            }
            Object listener = null;
            switch (this.mTradeType) {
                case Future:
                    listener = mSelectCallback_Future;
                    // Future with no side defaults to Buy and also records B in mCheckedBS, so
                    // later redraws check the buy tab.
                    if (tSide == null) {
                        /* Default is Buy */
                        tSide = TradeSide.Buy;
                        mCheckedBS = OrderSide.B;
                    }

                    break;
                case FutureM:
                    listener = mSelectCallback_FutureM;
                    // FutureM with no side defaults to Sell and records S in mCheckedBS.
                    if (tSide == null) {
                        /* Default is Sell */
                        tSide = TradeSide.Sell;
                        mCheckedBS = OrderSide.S;
                    }
                    break;
                // Option types forward a null side when none is chosen.
                case Option:
                    listener = mSelectCallback_Option;
                    break;
                case OptionM:
                    listener = mSelectCallback_OptionM;
                    break;
            }
            // Fails fast when the matching setSelect*Listener was never called for this type.
            if (listener == null) {
                throw new IllegalStateException("Never give a Symbol Selected Listener for " + mTradeType.name());
            }

            // The list ID seeds the search: stored symbol data wins (set by both future paths),
            // then the single option selection, which also supplies a month ID, then the two-row
            // option selection; with none of them an empty ID and null month are sent.
            String listID = "";
            String monthID = null;
            if (this.mSymbolData != null) {
                listID = this.mSymbolData.listID;
            } else if (this.mOptionSymbolData != null) {
                listID = this.mOptionSymbolData.getChangeSymbolData().listID;
                monthID = this.mOptionSymbolData.getMonthid();

            } else if (this.mOptionMSymbolData != null) {
                listID = this.mOptionMSymbolData.mListID;
            }

            // The request goes out only when exactly one receiver is registered under this key;
            // with zero or several receivers the tap does nothing.
            LinkedList<Object> mediators = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if (mediators.size() == 1) {
                TradeDataCallback mediator = (TradeDataCallback) mediators.get(0);
                mediator.notifyResult(mSender, this.mTradeType, mCloseSymbolSearchListener, listener, listID, tSide, monthID);
            }
        }
    }

    /* ======================= */
    /* Interfaces for Controls */
    /* ======================= */

    /* -------------- */
    /* 期貨 - 單次 */
    /* -------------- */
    public void setSymbolData(BsTypeChangeInfo bsTypeInfo) {
        // Unpacks a side-tagged future selection; bsTypeInfo must be non-null since its fields are
        // read directly.
        this.applySymbolData(bsTypeInfo.changeSymbolData, bsTypeInfo.bsType);
    }

    /**
     * Stores the selection and side first, then draws the name from the base info at once and
     * again from fetched info. Null data shows the hint state, which clears mCheckedBS even though
     * it was just set to action.
     */
    public void applySymbolData(final SymbolQuery data, OrderSide action) {
        mSymbolData = data;
        mCheckedBS = action;

        if (data != null) {
            updateSymbolFromInfo(data.symbolBaseInfo);

            // The lookup answers asynchronously; by then mSymbolData may be null or a different
            // symbol, so the reply is applied only when its ID still matches, ignoring case.
            requestSymbolInfo(data.symbolBaseInfo.getSymbolId(), new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
                    if (mSymbolData == null) {
                        return;
                    }
                    String which = mSymbolData.symbolBaseInfo.getSymbolId();
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    updateSymbolFromInfo(symbolInfo);
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    // Errors are only logged; the label keeps the base-info name drawn earlier.
                    logger.error("setSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });

        } else {
            showHintState(false);
        }
    }

    /**
     * Skips the request for a null or empty ID, in which case the callback never fires. The
     * wrapper instance is fetched once and reused.
     */
    private void requestSymbolInfo(String symbolID, SymbolInfoCallback callback) {
        if (TextUtils.isEmpty(symbolID)) {
            return;
        }
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        mSymbolInfoWrapper.requestSymbolInfo(symbolID, callback);
    }

    /* -------------- */
    /* 期貨 - 多重 */
    /* -------------- */
    public void setSymbolDataM(final SymbolChangeInfo data) {
        // Both names are reset to empty so applySymbolChangeInfo waits for both lookups of this
        // selection, in whichever order they answer.
        mFutureFirstSymbolName = "";
        mFutureSecondSymbolName = "";
        mFutureMSelectData = data;

        if (data != null) {
            // The tracked side is the second leg's side.
            mCheckedBS = data.bsTypePair.second;
            requestSymbolInfo(data.changeSymbolData.symbolBaseInfo.getSymbolId(), new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
                    if (mFutureMSelectData == null) {
                        return;
                    }
                    String which = mFutureMSelectData.changeSymbolData.symbolBaseInfo.getSymbolId();
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    // Example: the first reply fills mFutureFirstSymbolName while the second is
                    // still empty, so applySymbolChangeInfo returns; when the second reply lands
                    // both are filled and the rows are drawn and listeners notified.
                    mFutureFirstSymbolName = symbolInfo.getSymbolName();
                    applySymbolChangeInfo(data);
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    logger.error("setSymbolDataM, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });
            requestSymbolInfo(data.changeSymbolData.symbolBaseInfo2.getSymbolId(), new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback,
                                              TradeSymbolInfo symbolInfo) {
                    if (mFutureMSelectData == null) {
                        return;
                    }
                    String which = mFutureMSelectData.changeSymbolData.symbolBaseInfo2.getSymbolId();
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    mFutureSecondSymbolName = symbolInfo.getSymbolName();
                    applySymbolChangeInfo(data);
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    logger.error("setSymbolDataM, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });
        } else {
            // Null data resets both rows to the hint without touching mCheckedBS.
            resetRowHints();
        }
    }

    /**
     * The fetched names act only as a readiness gate; the row text is drawn by applySymbolDataRows
     * from the selection's own base infos, with the pair's first and second sides.
     */
    protected void applySymbolChangeInfo(SymbolChangeInfo symbolSelectionInfo) {
        if (TextUtils.isEmpty(mFutureFirstSymbolName) || TextUtils.isEmpty(mFutureSecondSymbolName)) {
            // Not ready yet
            return;
        }
        applySymbolDataRows(symbolSelectionInfo.changeSymbolData, symbolSelectionInfo.bsTypePair.first, symbolSelectionInfo.bsTypePair.second);
        notifyOrderButtonChecked();
    }

    /**
     * Draws both rows of a two-leg selection and stores it in mSymbolData with mCheckedBS set to
     * the second side. Each row prefers the exchange from the symbol detail, then the market name,
     * then the symbol name; for example an empty exchange and a market name M shows M.
     */
    public void applySymbolDataRows(final SymbolQuery data, OrderSide action1, OrderSide action2) {
        mCheckedBS = action2;
        mSymbolData = data;

        if (data != null) {
            String symbolName1 = data.symbolBaseInfo.getSymbolName();
            String symbolName2 = data.symbolBaseInfo2.getSymbolName();
            String info1Market = null;
            String info2Market = null;
            if (data.symbolBaseInfo.getDetail() != null) {
                if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo.getDetail().getExchange())) {
                    info1Market = data.symbolBaseInfo.getDetail().getExchange();
                } else if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo.getDetail().getMarketName())) {
                    info1Market = data.symbolBaseInfo.getDetail().getMarketName();
                }
            }
            if (!DjHelper.isNullOrEmpty(info1Market)) {
                symbolName1 = info1Market;
            }
            if (data.symbolBaseInfo2.getDetail() != null) {
                if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo2.getDetail().getExchange())) {
                    info2Market = data.symbolBaseInfo2.getDetail().getExchange();
                } else if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo2.getDetail().getMarketName())) {
                    info2Market = data.symbolBaseInfo2.getDetail().getMarketName();
                }
            }
            if (!DjHelper.isNullOrEmpty(info2Market)) {
                symbolName2 = info2Market;
            }

            mRow1SymbolText.setText(symbolName1);
            showRowSymbols(symbolName1, action1, symbolName2, action2);
        } else {
            resetRowHints();
        }
    }


    /* ----------- */
    /* 選擇權 - 單次 */
    /* ----------- */
    public void setOptionSymbolData(final SymbolSelectionData data) {
        // Stores the option selection; its own side becomes mCheckedBS and the label is drawn from
        // the base info before the fetched info refines it.
        mOptionSymbolData = data;

        if (data != null) {
            mCheckedBS = data.getBSType();
            SymbolQuery subData = mOptionSymbolData.getChangeSymbolData();
            updateSymbolFromInfo(subData.symbolBaseInfo);

            requestSymbolInfo(subData.symbolBaseInfo.getSymbolId(), new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
                    if (mOptionSymbolData == null) {
                        return;
                    }
                    String which = mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getSymbolId();
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    updateSymbolFromInfo(symbolInfo);
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    logger.error("setOptionSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });
        } else {
            // Null shows the hint and clears every stored selection and the side.
            showHintState(false);
        }
    }

    /* ----------- */
    /* 選擇權 - 多重 */
    /* ----------- */
    public void setOptionMSymbolData(final SymbolSelection data) {
        // The field is assigned before the null checks so the lookup callbacks below compare
        // replies against this selection.
        mOptionMSymbolData = data;
        mOptionFirstSymbolName = null;
        mOptionSecondSymbolName = null;
        if (data != null) {
            // Starting labels use the selection's names, falling back to the IDs when a name is
            // null or empty, so the rows can be drawn before any lookup answers.
            mOptionFirstSymbolName = mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolName)
                    ? mOptionMSymbolData.mFirstSymbolName : mOptionMSymbolData.mFirstSymbolID;
            mOptionSecondSymbolName = mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mSecondSymbolName)
                    ? mOptionMSymbolData.mSecondSymbolName : mOptionMSymbolData.mSecondSymbolID;
        }

        if (mOptionMSymbolData != null) {
            // The tracked side is the second leg's side, as for futures.
            mCheckedBS = data.mSecondBS;

            // Draws at once with the starting labels; each lookup reply below swaps in its fetched
            // name and redraws, so rows and listeners may update up to three times for one
            // selection.
            applyOptionMSymbols();

            requestSymbolInfo(mOptionMSymbolData.mFirstSymbolID, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
                    if (mOptionMSymbolData == null) {
                        return;
                    }
                    String which = mOptionMSymbolData.mFirstSymbolID;
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    mOptionFirstSymbolName = symbolInfo.getSymbolName();
                    applyOptionMSymbols();
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    logger.error("setOptionMSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });
            // The second leg follows the same rule, matching replies against mSecondSymbolID.
            requestSymbolInfo(mOptionMSymbolData.mSecondSymbolID, new SymbolInfoCallback() {
                @Override
                public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
                    if (mOptionMSymbolData == null) {
                        return;
                    }
                    String which = mOptionMSymbolData.mSecondSymbolID;
                    if (!which.equalsIgnoreCase(symbolInfo.getSymbolId())) {
                        return;
                    }
                    mOptionSecondSymbolName = symbolInfo.getSymbolName();
                    applyOptionMSymbols();
                }

                @Override
                public void onSymbolInfoError(String symbolID, String errorCode, String message) {
                    logger.error("setOptionMSymbolData, onSymbolInfoError, symbolId={}, errorCode={}, errorMsg={}", symbolID, errorCode, message);
                }
            });
        } else {
            resetRowHints();
        }
    }

    /**
     * Draws only when both labels are non-empty, then notifies listeners with mCheckedBS.
     */
    private void applyOptionMSymbols() {
        if (TextUtils.isEmpty(mOptionFirstSymbolName) || TextUtils.isEmpty(mOptionSecondSymbolName)) {
            // Not Ready
            return;
        }
        showRowSymbols(mOptionFirstSymbolName, mOptionMSymbolData.mFirstBS, mOptionSecondSymbolName, mOptionMSymbolData.mSecondBS);
        notifyOrderButtonChecked();
    }

    /* -------- */
    /* 更新組件 */
    /* -------- */
    public void updateActionButtons(boolean isEnable, ViewStateItemGroup viewStateItemGroup) {
        // The single-layout path runs when the button array exists; otherwise, with both row icons
        // present, only the default side is applied.
        if (this.mActionBtnArray != null && viewStateItemGroup != null) {
            mActionBtnGroup.setEnabled(isEnable);

            if (viewStateItemGroup.viewItemMap != null && viewStateItemGroup.viewItemMap.size() > 0) {
                // Each item's value is the side it controls and dispValue its label. Example:
                // items for B and S with default S leave the sell button checked and the buy
                // button unchecked; with no default item the check states stay as they were.
                ViewStateItem[] viewStateItemArray = viewStateItemGroup.viewItemMap.values().toArray(new ViewStateItem[viewStateItemGroup.viewItemMap.size()]);
                OrderSide defOrderSide = null;
                if (viewStateItemGroup.defaultViewItem != null) {
                    defOrderSide = (OrderSide) viewStateItemGroup.defaultViewItem.value;
                }
                for (int i = 0; i < viewStateItemArray.length; i++) {
                    OrderSide orderSide = (OrderSide) viewStateItemArray[i].value;
                    switch (orderSide) {
                        case S:
                            mActionSellBtn.setTimeText(viewStateItemArray[i].dispValue);
                            mActionSellBtn.setEnabled(isEnable);
                            if (defOrderSide != null) {
                                mActionSellBtn.setChecked(defOrderSide == OrderSide.S);
                            }
                            break;
                        case B:
                            mActionBuyBtn.setTimeText(viewStateItemArray[i].dispValue);
                            mActionBuyBtn.setEnabled(isEnable);
                            if (defOrderSide != null) {
                                mActionBuyBtn.setChecked(defOrderSide == OrderSide.B);
                            }
                            break;
                        // A None item clears the group only when None is also the default.
                        case None:
                            if (defOrderSide != null && defOrderSide == orderSide) {
                                mActionBtnGroup.clearCheck();
                            }
                            break;
                    }
                }
            }
        } else if (mRow1ActionIcon != null && mRow2ActionIcon != null) {
            // Two-row path: only the default side matters, and a missing default leaves mCheckedBS
            // untouched.
            OrderSide defOrderSide = null;
            if (viewStateItemGroup.defaultViewItem != null) {
                defOrderSide = (OrderSide) viewStateItemGroup.defaultViewItem.value;
            }

            if (defOrderSide != null) {
                applyBSType(defOrderSide);
            }
        }
    }

    /**
     * A buy or sell side, as judged by TradeViewHelper, becomes mCheckedBS; any other side resets
     * the rows and clears it. Listeners are notified in both cases.
     */
    private void applyBSType(OrderSide bsType) {
        if (TradeViewHelper.isBuyAction(bsType) || TradeViewHelper.isSellAction(bsType)) {
            mCheckedBS = bsType;
        } else {
            resetRowHints();
            mCheckedBS = null;
        }
        notifyOrderButtonChecked();
    }

    /**
     * Picks the single-layout label: the exchange, else the market name, else a symbol name, and
     * redraws it with the side for Future or Option. Other trade types and a null trade type draw
     * nothing.
     */
    private void updateSymbolFromInfo(SymbolInfo symbolInfo) {
        String symbolName = null;
        if (symbolInfo.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbolInfo.getDetail().getExchange())) {
                symbolName = symbolInfo.getDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(symbolInfo.getDetail().getMarketName())) {
                symbolName = symbolInfo.getDetail().getMarketName();
            }
        }
        if (mTradeType == null) {
            return;
        }
        if (!DjHelper.isNullOrEmpty(symbolName)) {
            switch (mTradeType) {
                case Option:
                    // Option reads its side from mOptionSymbolData, so that field must be set
                    // before this runs, as setOptionSymbolData does.
                    applySymbolName(symbolName, mOptionSymbolData.getBSType());
                    break;
                case Future:
                    updateSingleSymbol(symbolName, this.mCheckedBS);
                    break;
            }
        } else {
            switch (mTradeType) {
                case Option:
                    applySymbolName(symbolInfo.getSymbolName(), mOptionSymbolData.getBSType());
                    break;
                case Future:
                    // For Future the fallback name comes from mSymbolData's base info rather than
                    // the passed info, so mSymbolData must be set.
                    updateSingleSymbol(mSymbolData.symbolBaseInfo.getSymbolName(), this.mCheckedBS);
                    break;
            }
        }
    }

    private void applySymbolName(String name, OrderSide orderSide) {
        updateSingleSymbol(name, orderSide);
    }

    /**
     * Shows the name in the enabled color and checks the tab for the side; None clears the group
     * and null leaves the checks as they are.
     */
    private void updateSingleSymbol(String name, OrderSide selectBS) {
        mSymbolText.setText(name); // 更新名稱
        mSymbolText.setTextColor(ViewUtils.getColor(getContext(),AppResources.ColorRes.tradebar_sell_button_hint_text_color_enable));

        // 更新買賣超
        if (OrderSide.B == selectBS) {
            mActionBuyBtn.setChecked(true);
        } else if (OrderSide.S == selectBS) {
            mActionSellBtn.setChecked(true);
        } else if (OrderSide.None == selectBS) {
            mActionBtnGroup.clearCheck();
        }
    }

    /**
     * Each row gets its name and a checked icon labelled and coloured for its side; a side other
     * than B or S unchecks the icon and leaves its label and background from before.
     */
    protected void showRowSymbols(String symbolName1, OrderSide action1, String symbolName2, OrderSide action2) {
        mRow1SymbolText.setText(symbolName1);
        mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(),AppResources.ColorRes.tradebar_sell_button_hint_text_color_enable));
        mRow1ActionIcon.setChecked(true);
        if (OrderSide.B == action1) {
            mRow1ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_buy));
            mRow1ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left_no_border);
        } else if (OrderSide.S == action1) {
            mRow1ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_sell));
            mRow1ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left_no_border);
        } else {
            mRow1ActionIcon.setChecked(false);
        }

        mRow2SymbolText.setText(symbolName2);
        mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(),AppResources.ColorRes.tradebar_sell_button_hint_text_color_enable));
        mRow2ActionIcon.setChecked(true);
        if (OrderSide.B == action2) {
            mRow2ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_buy));
            mRow2ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left_no_border);
        } else if (OrderSide.S == action2) {
            mRow2ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_sell));
            mRow2ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left_no_border);
        } else {
            mRow2ActionIcon.setChecked(false);
        }
    }

    /**
     * Reports mCheckedBS, possibly null, to each listener in add order.
     */
    protected void notifyOrderButtonChecked() {
        logger.debug("TRACE_FUTURE_M_CONTROL_BS, onOrderButtonChecked, mCheckedBS={}", this.mCheckedBS);
        if (mOBListenerCollector != null) {
            for (OrderButtonListener listener : mOBListenerCollector) {
                listener.onOrderButtonChecked(this.mCheckedBS);
            }
        }
    }

    /**
     * Returns the single label to the hint in the disabled color, optionally clearing the tab
     * checks, resets rows if present, and wipes every stored selection and the side.
     */
    protected void showHintState(boolean isClearButton) {
        setProgressVisible(mTradeType, false);
        if (mSymbolText != null) {
            if (isClearButton) {
                mActionBtnGroup.clearCheck();
            }
            mSymbolText.setText(mSelectSymbolHintRes);
            mSymbolText.setTextColor(ViewUtils.getColor(getContext(),AppResources.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mSymbolText.setEnabled(false);
        }
        // This is a no-op on the single layout, where the row labels are null.
        this.resetRowHints();

        // 清除商品資訊
        clearSymbolState();
    }

    /* RowHints */
    protected void resetRowHints() {
        // Rows return to the hint text in the disabled color, row 1 styled as buy and row 2 as
        // sell with both icons unchecked. Only mRow1SymbolText is tested, as both rows are
        // inflated together.
        setProgressVisible(mTradeType, false);

        if (this.mRow1SymbolText != null) {
            this.mRow1SymbolText.setText(this.mSelectSymbolHintRes);
            this.mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_disable));
            this.mRow1SymbolText.setEnabled(false);
            mRow1ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left_no_border);
            mRow1ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_buy));
            mRow1ActionIcon.setChecked(false);

            this.mRow2SymbolText.setText(this.mSelectSymbolHintRes);
            this.mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_disable));
            this.mRow2SymbolText.setEnabled(false);
            mRow2ActionIcon.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_left_no_border);
            mRow2ActionIcon.setTimeText(getContext().getString(AppResources.StringRes.string_sell));
            mRow2ActionIcon.setChecked(false);
        }
    }

    /* ================ */
    /* 清除Listener彼此 */
    /* ================ */
    public void clearSelection() {
        // Drops the trade type, every callback and listener, the button click handlers and the
        // view references, then clears selection state. Afterwards openSymbolSearch does nothing,
        // as mTradeType is null.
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

        if (this.mActionBuyBtn != null) {
            mActionBuyBtn.setOnClickListener(null);
            mActionBuyBtn = null;
        }

        if (this.mActionSellBtn != null) {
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

    private void clearSymbolState() {
        mCheckedBS = null;
        mSymbolData = null;
        mFutureMSelectData = null;
        mOptionSymbolData = null;
        mOptionMSymbolData = null;

        // Empty rather than null names keep both readiness gates closed until fresh names arrive.
        mFutureFirstSymbolName = "";
        mFutureSecondSymbolName = "";
        mOptionFirstSymbolName = "";
        mOptionSecondSymbolName = "";
    }


    /* ======================================= */
    /* Unique method for outsider call to set. */
    /* ======================================= */
    public void setSymbolDataByType(ProductType tradeType, Object symbolData) {
        // Dispatches by type with a cast, so symbolData must match: SymbolSelectionData for
        // Option, SymbolSelection for OptionM, BsTypeChangeInfo for Future and SymbolChangeInfo
        // for FutureM, otherwise a ClassCastException is thrown. Null is accepted for all but
        // Future, whose setter reads the object's fields.
        switch (tradeType) {
            case Option:
                this.setOptionSymbolData((SymbolSelectionData) symbolData);
                break;
            case OptionM:
                this.setOptionMSymbolData((SymbolSelection) symbolData);
                break;
            case Future:
                this.setSymbolData((BsTypeChangeInfo) symbolData);
                break;
            case FutureM:
                this.setSymbolDataM((SymbolChangeInfo) symbolData);
                break;
        }
    }

    /* ===============================================================================
     * 在特定的情況或時限下，顯示未確定資料時的等待狀態組件(Progress Bar)
     * =============================================================================== */
    public void setProgressVisible(ProductType tradeType, boolean visibility) {
        // A null type leaves the progress bars as they are.
        if (tradeType == null) {
            return;
        }
        switch (tradeType) {
            case Option:
            case Future:
                // Single-layout types toggle the one bar; hiding uses INVISIBLE so the bar keeps
                // its space, and visibility is checked first to skip redundant calls.
                if (visibility) {
                    if (this.mSymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mSymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mSymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        mSymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Two-row types toggle both row bars together.
            case OptionM:
            case FutureM:
                if (visibility) {
                    if (mRow1SymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mRow1SymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (mRow2SymbolTextProgressBar.getVisibility() != View.VISIBLE) {
                        mRow2SymbolTextProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mRow1SymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        mRow1SymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }
                    if (mRow2SymbolTextProgressBar.getVisibility() == View.VISIBLE) {
                        mRow2SymbolTextProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, so a disabled control stops being clickable for
        // the tap that opens search.
        setClickable(enabled);
    }


    /**
     * True only when the attribute gave a single-layout type; a missing trade type leaves
     * mControlType at 0, which counts as not single.
     */
    protected boolean isSingleControl() {
        return mControlType == CONTROL_TYPE_SINGLE;
    }

    @Override
    public void setBackground(Drawable background) {
        // Backgrounds go to the inner docks rather than this view: the main dock in single mode,
        // or each row's symbol dock, looked up on every call, in two-row mode.
        if (isSingleControl()) {
            mMainDock.setBackground(background);
        } else {
            View row1 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row1);
            View symDockRow1 = row1.findViewById(AppResources.IdRes.id_select_symbol_control_symbol_dock);
            symDockRow1.setBackground(background);

            View row2 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row2);
            View symDockRow2 = row2.findViewById(AppResources.IdRes.id_select_symbol_control_symbol_dock);
            symDockRow2.setBackground(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Same redirection as setBackground for the older setter.
        if (isSingleControl()) {
            mMainDock.setBackgroundDrawable(background);
        } else {
            View row1 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row1);
            View symDockRow1 = row1.findViewById(AppResources.IdRes.id_select_symbol_control_symbol_dock);
            symDockRow1.setBackgroundDrawable(background);

            View row2 = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row2);
            View symDockRow2 = row2.findViewById(AppResources.IdRes.id_select_symbol_control_symbol_dock);
            symDockRow2.setBackgroundDrawable(background);
        }
    }

    /* ================= */
    /* Callback Listener */
    /* ================= */
    public interface OrderButtonListener {
        /**
         * Receives the current side on each change; it may be null when no side is chosen.
         */
        void onOrderButtonChecked(OrderSide orderType);
    }

    public static interface SymbolBoxLauncher {
        /**
         * Called on tap in place of openSymbolSearch when a launcher is set.
         */
        void openSymbolBox();
    }
}
