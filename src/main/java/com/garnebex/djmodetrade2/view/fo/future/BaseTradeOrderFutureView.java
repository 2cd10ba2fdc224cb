/*
 * Base for a futures order-entry panel. It inflates a layout chosen by the subclass and wires the
 * quantity and price pickers, the validity-condition selector, the account-type radio buttons, the
 * five-price keyboard and a re-quote button. Each user action becomes a ChangeType plus a field
 * map built by mPresenter, which is then passed to onChange. A new symbol goes through
 * setSymbolData and changeSymbolData, which resolve a quote id, refresh ids, cost, price mode and
 * trade info, and then apply any price or quantity carried over from a holding. mFieldFlagFixed is
 * a FieldFlag bitmask of fields set explicitly; quote-driven updates skip a fixed price, and
 * quantity steps, a condition choice and an account change clear their bits.
 */
package com.garnebex.djmodetrade2.view.fo.future;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTradeOrderFutureView extends AbsTradeOrderViewV2 implements ActionSheet.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(BaseTradeOrderFutureView.class);

    // 戶頭按鈕
    protected DJRadioGroup mBtnGroupOT;
    // 有效委託條件Layout
    protected View mCondBlock;
    // 有效委託條件
    protected TextView mCondTxt;
    // 有效委託條件 图标
    protected View mCondIcon;
    // 數量選取器
    protected XNumberPicker mQtySelectPicker;
    // 下單商品資訊容器
    protected ViewGroup mTradeInfoContainer;
    // 下單商品資訊標籤
    protected TextView mTradeInfoLabel;
    // 下單商品資訊
    protected TextView mTradeInfoValue;
    // 下單商品資訊加載progress
    protected View mTradeInfoProgress;
    // 價格選取器
    protected XNumberPicker mPriceSelectPicker;
    // 上排商品搜尋控件
    protected TradeOrderFOSelectSymbolControl mTradeBarSymbolSelectControl;

    // TSID
    protected String mSymbolQuoteID = "";
    // 有效委託條件清單
    protected Vector<ViewStateItem> mConds;
    /**
     * List id of the last SymbolQuery given to preChangeSymbolData; createSymbolData copies it
     * into every query it builds.
     */
    protected String mListID;

    // 單一商品分析結果
    protected SymbolConversion mCurrentFutureMakeSplitResult = null;

    /**
     * Cleared after each pass of updateTradePriceItemView and by refreshPriceInfo.
     */
    protected boolean mIsTradePriceDataDirty = false;
    /**
     * Set when the price type becomes LIMIT. Together with mIsPriceSelectNeedUpdate it lets
     * updateTradePriceItemView write a quoted price into the picker once, after which both are
     * cleared.
     */
    protected boolean mIsPriceUpdate = false;
    protected boolean mIsPriceSelectNeedUpdate = false;
    /**
     * Passed to getTradePriceString when a quoted price is chosen; requestPriceRefresh sets it to
     * false.
     */
    protected boolean isTradePriceUpdateWithSetting = true;
    protected boolean isCostDirty = true;
    protected boolean isTSInfoDirty = true;
    protected boolean mIsLotSizeUpdate = false;
    /**
     * Set again through markSymbolInfoDirty.
     */
    protected boolean isSymbolInfoDataDirty = true;

    // flag
    protected boolean mIsLimitButtonClicked = false; // value flag, 限價按鈕是否被點擊(限價按鈕定位到特定報價)

    // 重新報價按鈕
    protected TextView mRequestPriceBtn;

    // 已固定值的欄位 (FieldFlag 的位元組合)
    protected int mFieldFlagFixed = 0;
    // 強制不響應價格更新（Holding to Order 時設置）
    protected boolean mForceNoUpdatePriceUI = false; // flag
    // 戶頭按鈕容器
    protected List<DJOrderRadioButton> mVisibleOTButtonList;
    // 商品搜尋
    protected TradeSymbolSelectView mSearchBox;
    // 搜尋請求callback
    protected TradeDataCallback mFOSearchCallback;
    // 五檔鍵盤
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    // 預設期貨
    protected static final String DEFAULT_SYMBOL_SELECT_LISTID = "FITXN";
    /**
     * Created on the main looper in initTradeOrderSettings and dropped in onRelease.
     */
    protected Handler mHandler;

    /**
     * The layout inflated into this view by initView. It must contain every id looked up there,
     * because the casts and the later listener setup dereference those views.
     */
    protected abstract int getLayoutRes();

    public BaseTradeOrderFutureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        mInflater.inflate(getLayoutRes(), this);
        setBackgroundColor(ViewUtils.resolveColor(getContext(),
                AppResIds.color.Black));

        // 戶頭按鈕
        mBtnGroupOT = (DJRadioGroup) findViewById(AppResIds.id.id_trade_order_btn_gp_ot);

        // 有效委託條件
        mCondBlock = findViewById(AppResIds.id.id_tradebar_cond_block);
        mCondTxt = (TextView) findViewById(AppResIds.id.id_tradebar_cond_text);
        mCondIcon = findViewById(AppResIds.id.id_id_tradebar_cond_icon);

        // 數量選取器
        mQtySelectPicker = (XNumberPicker) findViewById(AppResIds.id.id_tradebar_qtyselect_picker);

        // 下單商品資訊容器
        mTradeInfoContainer = (ViewGroup) findViewById(AppResIds.id.id_ll_trade_info_container);
        // 下單商品資訊標籤
        mTradeInfoLabel = (TextView) findViewById(AppResIds.id.id_ll_trade_info_label);
        // 下單商品資訊
        mTradeInfoValue = (TextView) findViewById(AppResIds.id.id_tv_trade_info_value);
        // 下單商品資訊加載progress
        mTradeInfoProgress = findViewById(AppResIds.id.id_tradebar_info_calcstock_progress);

        // 價格選取器
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResIds.id.id_tradebar_priceselect_btn);

        // 上排商品搜尋控件
        mTradeBarSymbolSelectControl = (TradeOrderFOSelectSymbolControl) findViewById(
                AppResIds.id.id_tradebar_symbolselect_control);

        // 五檔鍵盤
        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(
                AppResIds.id.id_trade_order_five_price_keyboard);

        // The init calls below dereference the views found above, so they must stay after the
        // findViewById block.
        initQtyPicker();

        initPricePicker();

        // Registers the five-price keyboard callback, so it needs mTradeFivePriceKeyboard to be
        // resolved already.
        hideAutoSuggestionMask();

        // Attaches the click handler of the validity-condition block.
        registerKeyboardReceivers();

        initRequestPriceButton();

        // updateOTButtons and changeOT read this list, so they rely on initView having run first.
        mVisibleOTButtonList = new ArrayList<>();
        // 此為預設期貨單
        mTT = ProductType.F_FUTURE;
    }

    /**
     * Pairs the i-th child of mBtnGroupOT with the i-th key in the map's iteration order. Children
     * past the key count are hidden. For example, with 3 children and 2 keys, children 0 and 1 are
     * shown and child 2 is GONE. A key whose value is null leaves its button's visibility and tag
     * as they were and keeps it out of mVisibleOTButtonList.
     */
    protected void updateOTButtons(Map<Object, ViewStateItem> map,
                                   final AccountType acctAccountType) {
        // A null or empty map returns here, leaving the buttons, the list and mOT untouched.
        if (map == null || map.size() <= 0) {
            return;
        }

        // The listener is detached while check states are set below, so these programmatic changes
        // do not reach changeOT. It is reattached at the end.
        mBtnGroupOT.setOnCheckedChangedListener(null);
        mVisibleOTButtonList.clear();
        // mOT is rebuilt only from a button that ends up checked in the loop.
        mOT = null;

        Object[] keys = map.keySet().toArray();
        int count = mBtnGroupOT.getChildCount();
        int i = 0;
        DJOrderRadioButton rb;
        while (i < count && keys != null) {
            rb = (DJOrderRadioButton) mBtnGroupOT.getChildAt(i);
            if (keys.length > i) {
                // Keys must be AccountType. The key becomes the button tag, but mOT is taken from
                // item.value.
                AccountType at = (AccountType) keys[i];
                ViewStateItem item = map.get(at);

                if (item != null) {
                    mVisibleOTButtonList.add(rb);
                    rb.setVisibility(VISIBLE);

                    rb.setTimeText(item.dispValue);

                    // With no acctAccountType, a button keeps its previous check state, so mOT may
                    // come from an earlier selection.
                    if (acctAccountType != null) {
                        rb.setChecked(at.equals(acctAccountType));
                    }

                    rb.setTag(at);

                    if (rb.isChecked()) {
                        mOT = (AccountType) item.value;
                    }
                }
            } else {
                rb.setVisibility(GONE);
            }
            i++;
        }

        // When no shown button is checked, the group is cleared so that no stale selection stays
        // visible.
        if (mOT == null) {
            mBtnGroupOT.clearCheck();
        }

        mBtnGroupOT.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View group, int radioButtonId) {
                // Only buttons shown by the last update are matched. The AccountType stored as tag
                // is handed to changeOT.
                for (DJOrderRadioButton btn : mVisibleOTButtonList) {
                    if (btn.getId() == radioButtonId) {
                        changeOT((AccountType) btn.getTag());
                        break;
                    }
                }
            }
        });
    }

    protected void initQtyPicker() {
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }

        // Text typed or stepped into the picker reaches onQtyChanged as the raw string.
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug(" mQtySelectPicker, onValueChanged, value={}", mQtySelectPicker.getCurrentValue());
                onQtyChanged(mQtySelectPicker.getCurrentValue());
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Records whether the quantity picker is being edited.
                mIsQtyPickerEdit = hasFocus;
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker qtyPicker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // A manual step releases the QTY bit, so a quantity fixed by a holding or a
                // default is no longer treated as fixed.
                clearFieldFlag(FieldFlag.QTY);
                // Snapshot of account, current quantity text, symbol, product type, lot size and
                // quantity limit. addQtyParam adds it to the QTY_INCREASE map before the change is
                // dispatched.
                OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
                orderQtyInfo.tradeAccount = mSelectAccount;
                orderQtyInfo.viewQty = mCurrentQty;
                orderQtyInfo.symbolID = mSymbolID;
                // symbolInfo is null when no symbol detail is loaded yet.
                orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                orderQtyInfo.tt = mTT;
                orderQtyInfo.lotSize = mLotSize;
                orderQtyInfo.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                addQtyParam(map, orderQtyInfo);
                onChange(ChangeType.QTY_INCREASE, map);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Same snapshot as the increase path, dispatched as QTY_DECREASE.
                clearFieldFlag(FieldFlag.QTY);
                OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
                orderQtyInfo.tradeAccount = mSelectAccount;
                orderQtyInfo.viewQty = mCurrentQty;
                orderQtyInfo.symbolID = mSymbolID;
                orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                orderQtyInfo.tt = mTT;
                orderQtyInfo.lotSize = mLotSize;
                orderQtyInfo.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(map, orderQtyInfo);
                onChange(ChangeType.QTY_DECREASE, map);
            }
        });
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
    }

    protected void initPricePicker() {
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // 解析輸入值以判斷價格類型
                onPriceChanged(mPriceSelectPicker.getCurrentValue());
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug(", mPriceSelectPicker onValueFocusChanged, hasFocus={}", hasFocus);
                // On gaining focus the hint is reset to the select-price text and the price
                // progress is hidden.
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    updatePriceHint(false);
                }
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker qtyPicker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Packs the symbol, the current price text and the limit pair (first up limit,
                // second down limit) for the step. The PRICE bit is left as it is.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(map, orderInfo);
                onChange(ChangeType.PRICE_INCREASE, map);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(map, orderInfo);
                onChange(ChangeType.PRICE_DECREASE, map);
            }
        });
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
    }

    protected void initRequestPriceButton() {
        mRequestPriceBtn = (TextView) this.findViewById(AppResIds.id.id_trade_order_request_price_btn);
        mRequestPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // refresh price
                // Runs the same reset-and-requote sequence that changeSymbolData uses for an empty
                // carried-over price.
                requestPriceRefresh();
            }
        });
    }

    /**
     * Disabling also closes the numeric keyboard if it is editing the price, so no input stays
     * aimed at an inactive picker.
     */
    protected void setPriceSelectEnabled(boolean enabled) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, false);
        if (enabled == false) {
            closeKeyboardIfPriceEditing();
        }
    }

    /**
     * Same rule as the price picker, applied to quantity editing.
     */
    protected void setQtySelectEnabled(boolean enabled) {
        mQtySelectPicker.setActiveModeAndReset(enabled, false);
        if (enabled == false) {
            closeKeyboardIfQtyEditing();
        }
    }

    protected void hideAutoSuggestionMask() {
        mTradeFivePriceKeyboard.setKeyboardEventCallback(new FivePriceWidget.FivePriceWidgetListener() {
            @Override
            public void onPriceSelected(FivePriceInfo info) {
                // A tapped keyboard price goes through onFivePriceButtonClick as a
                // PRICE_BUTTON_CLICK change.
                onFivePriceButtonClick(info);
            }

            @Override
            public void onTradingChanged(boolean isTrading) {
                // The parent is asked to lay out again when it is a
                // RequestLayoutBlockRelativeLayout.
                final ViewParent parent = getParent();
                if (parent instanceof RequestLayoutBlockRelativeLayout) {
                    ((RequestLayoutBlockRelativeLayout) parent).requestLayoutSuper();
                }
                if (isTrading) {
                    if (mOuterScrollView == null) return;
                    // The scroll is posted so it runs after the pending layout, and FOCUS_DOWN
                    // then reaches the new bottom of the content.
                    mOuterScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mOuterScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
    }

    protected void registerKeyboardReceivers() {
        mCondBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 至少兩種條件時才可選取
                if (mConds == null || mConds.size() < 2) {
                    return;
                }

                // The current choice is built from mCond and its label so the picker can mark it.
                ViewStateItem current = new ViewStateItem(TradeViewHelper
                        .getTimeInForceLabel(getContext(), mCond), mCond);

                // The picked item comes back through onItemClick2, because this view is passed as
                // the listener.
                TradeViewHelper.showOptionPicker(getContext(),
                        mConds, current, BaseTradeOrderFutureView.this);
            }
        });
    }

    @Override
    public void setIQuoteService(QuoteService quoteService) {
        super.setIQuoteService(quoteService);
        // The keyboard can be null after releaseViews, hence the check.
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    @Override
    public void setISymbolService(DataManager symbolService) {
        super.setISymbolService(symbolService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(symbolService);
        }
    }

    /**
     * itemIndex is one-based with respect to mConds, so index 1 selects mConds.get(0). The chosen
     * condition clears the COND bit, releasing a condition fixed by a holding.
     */
    @Override
    public void onItemClick2(int itemIndex, int viewId) { // set cond
        int position = itemIndex - 1;
        mCondTxt.setText(mConds.get(position).dispValue);
        mCond = (TimeInForce) mConds.get(position).value;
        clearFieldFlag(FieldFlag.COND);
    }

    protected String getFormattedString(int stringId, Object... formatArgs) {
        // Without arguments the plain getString is used, so no format expansion is applied.
        if (formatArgs != null && formatArgs.length > 0) {
            return getContext().getString(stringId, formatArgs);
        } else {
            return getContext().getString(stringId);
        }
    }

    /**
     * 設置當前欄位為固定值
     *
     * @param fieldFlag field id
     */
    protected final void setFieldFlag(FieldFlag fieldFlag) {
        // Bitwise OR adds the bit. For example, QTY (0x10) set on top of PRICE (0x20) gives 0x30.
        mFieldFlagFixed |= fieldFlag.flag;
    }

    /**
     * 取消當前欄位的固定值
     *
     * @param fieldFlag field id
     */
    protected final void clearFieldFlag(FieldFlag fieldFlag) {
        // XOR would toggle, so it runs only when the bit is set. For example, 0x30 ^ 0x10 gives
        // 0x20, while clearing an unset bit leaves the mask unchanged.
        if (isFieldFlagSet(fieldFlag)) {
            mFieldFlagFixed ^= fieldFlag.flag;
        }
    }

    /**
     * 確認當前欄位的固定值是否存在
     *
     * @param fieldFlag field id
     * @return true 表示當前欄位為固定值
     */
    protected final boolean isFieldFlagSet(FieldFlag fieldFlag) {
        // Every flag is a single bit, so this is true exactly when that bit is on.
        return (mFieldFlagFixed & fieldFlag.flag) == fieldFlag.flag;
    }

    /**
     * Only the fixed-field mask is reset here; the condition click handler stays attached.
     */
    protected void unregisterKeyboardReceivers() {
        // 重置控制元件固定值狀態
        mFieldFlagFixed = 0;
    }

    @Override
    protected void initTradeOrderSettings() {
        // The handler posts to the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void clearTradeSettings() {
        // do nothing
    }

    @Override
    protected void refreshTradeSettings() {
        // Without symbol data there is nothing to refresh.
        if (mSymbolData == null) {
            return;
        }

        // The trade date is refreshed only when the config switch is on and an account is
        // selected.
        if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, ProductType.F_FUTURE);
        }
        logger.debug("TRACE_SYMBOL_ID: doVisible - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
        // Both the cost request and the trade-info request are non-forced on this path.
        requestTradeCost(false);
        logger.debug("TRACE_TRADE_ORDER_STATE: doVisible - forceRequest={} ", false);
        requestTradeInfo(false);
    }

    @Override
    protected void onRelease() {
        // Views are released before the handler is dropped. releaseViews ends with the subclass's
        // releaseResources.
        releaseViews();
        mHandler = null;
    }

    @Override
    protected void onClearButtonClicked() {
        // 清除資料
        unregisterKeyboardReceivers();
        // Fixed-field bits and subclass state are cleared before the base class handles the clear.
        clearState();
        super.onClearButtonClicked();
    }

    protected abstract void clearState();

    protected abstract void releaseResources();

    /**
     * LIMIT sets mIsPriceUpdate so the next quote pass fills the picker. null clears
     * mIsPriceUpdate and stores null. None and the other types are only stored.
     */
    public void onPriceTypeChanged(final PriceType priceType) {
        if (priceType != null) {
            if (priceType == PriceType.None) {
                mPriceType = priceType;
            } else if (priceType == PriceType.LIMIT) { // 限價
                mPriceType = priceType;
                mIsPriceUpdate = true;
            } else {
                if (mPriceType != priceType) {
                    mPriceType = priceType;
                }
            }
        } else {
            mIsPriceUpdate = false;
            mPriceType = priceType;
        }

        logger.debug("TRACE_PRICE_CHANGED, onPriceChanged, changeType={}, mPriceType={}", priceType, mPriceType);
    }

    @Override
    public void onTradeParamsChanged(final TradeAccount tradeAccount, final TradeParams params) {
        super.onTradeParamsChanged(tradeAccount, params);
        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - start >>\n " +
                        "openTradePagePotion.mSymbolData.symbolBaseInfo={}, openTradePagePotion.mSymbolData.symbolBaseInfo2={} ",
                params.mSymbolData.symbolBaseInfo, params.mSymbolData.symbolBaseInfo2);
        // 若是原本有該欄位值，要先清除flag才可設定該price
        unregisterKeyboardReceivers();

        // Drops subclass state, the quantity view, the symbol control and the quantity limit
        // before the new symbol is applied.
        resetSymbolSelect();

        setTradeBarSymbolSelectControl(params.mSymbolData);
        resetPriceInput();
        // True for numeric text or either market label. The price is then fixed and stored, and
        // changeSymbolData writes it through setPrice. Otherwise an empty pending price makes
        // changeSymbolData request a fresh quote instead.
        if (isMarketPrice(params.mPrice)) {
            setFieldFlag(FieldFlag.PRICE);
            mForceNoUpdatePriceUI = true;
            setHoldingToOrderPrice(params.mPrice);
        } else {
            setHoldingToOrderPrice("");
        }

        logger.debug("TRACE_HOLDING_QTY, onHoldingToOrder, openTradePagePotion.mQty={}", params.mQty);
        // setQty marks QTY fixed even for "". A non-empty quantity is stored for changeSymbolData;
        // an empty one makes it call resetQtyToDefault.
        clearQtyInput();
        if (!DjHelper.isNullOrEmpty(params.mQty)) {
            setFieldFlag(FieldFlag.QTY);
            setHoldingToOrderQty(params.mQty);
        } else {
            setHoldingToOrderQty("");
        }

        if (isBuyOrSellAction(params.mBS)) {
            setBSType(params.mBS);
        }
        // Runs after the pending price and quantity are stored so that changeSymbolData applies
        // them. If preChangeSymbolData returns false they stay pending.
        setSymbolData(params.mSymbolData);
        if (TimeInForce.isPresent(params.mCond)) {
            // A present None condition refreshes the text but does not fix COND.
            if (TimeInForce.None != params.mCond) {
                // set cond
                mCond = params.mCond;
                setFieldFlag(FieldFlag.COND);
            }

            updateCondText();
        }
        if (AccountType.isPresent(params.mOT)) {
            // changeOT clears the OT bit, so the bit is set only after the call.
            changeOT(params.mOT);
            setFieldFlag(FieldFlag.OT);
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - >> openTradePagePotion.mOT={}, openTradePagePotion.mCond={}, " +
                        "openTradePagePotion.mPrice={}, openTradePagePotion.mQty={} , " +
                        "openTradePagePotion.mBS={}, openTradePagePotion.mBS1={}, openTradePagePotion.mBS2={}, openTradePagePotion.mSymbolData.listID={}",
                params.mOT, params.mCond,
                params.mPrice, params.mQty,
                params.mBS, params.mBS1, params.mBS2, params.mSymbolData.listID
        );
        refreshViewStateByAccount();

    }

    /**
     * With a symbol id, a forced cost request is made and price updates are re-enabled with a
     * real, quoted price mode.
     */
    @Override
    public void refresh() {
        super.refresh();

        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
            requestTradeCost(true);
            setIsUpdatePrice(true);
            setPriceSelectMode(true, true);
        }
    }

    @Override
    public void refreshAfterSymbolUpdate(String updateTsId) {
        super.refreshAfterSymbolUpdate(updateTsId);
        // A trade date refresh also needs a symbol id on this path.
        if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: onXTContinuedFAIL - forceRequest={}, tsID={} ", false, updateTsId);
        requestTradeInfo(false);
    }

    @Override
    public void onAccountChanged(boolean forceRequest, TradeAccount tradeAccount) {
        super.onAccountChanged(forceRequest, tradeAccount);
        // Trade info is re-requested with the forced flag after the base class handles the
        // account.
        requestTradeInfo(true);
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        // 依據商品類型切換商品區樣式
        if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Future) {
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmViewV2.SymbolStyle.SINGLE);
        } else if (mTradeType == com.garnebex.djcore.data.trade.ProductType.FutureM) {
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmViewV2.SymbolStyle.MULTI);
        }
    }

    @Override
    public void onSymbolSelected(SymbolQuery data) {
        super.onSymbolSelected(data);
        setSymbolData(data);          // 更新商品集
    }

    @Override
    protected void setSymbolData(SymbolQuery data) {
        // Changes made through this method always force the cost, price-mode and trade-info
        // requests.
        changeSymbolData(data, true);
    }

    protected void changeSymbolData(SymbolQuery data, final boolean forceRequest) {
        // preChangeSymbolData returns false after starting requestSymbolQuery. In that case
        // nothing below runs, including the application of pending holding values.
        if (!preChangeSymbolData(data)) {
            return;
        }
        // The same instance skips the reload, but pending price and quantity are still applied
        // below.
        if (mSymbolData != data) {
            // 變更名稱
            setSymbolIds(data.symbolBaseInfo != null ? data.symbolBaseInfo.getSymbolId() : "",
                    data.symbolBaseInfo2 != null ? data.symbolBaseInfo2.getSymbolId() : "");

            super.setSymbolData(data);             // 更新商品集
            setTradeBarSymbolSelectControl(data);       // 更新上排商品選單
            if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }

            // super.setSymbolData must leave mSymbolData.symbolBaseInfo non-null, or this
            // dereference fails.
            mExchID = mSymbolData.symbolBaseInfo.getExchangeID();

            requestTradeCost(forceRequest);
            setPriceSelectMode(forceRequest, forceRequest);
            requestTradeInfo(forceRequest);

            updateSymbolInfo();
            logger.debug("TRACE_TRADE_ORDER_STATE: changeSymbolData - forceRequest={}, mSymbolData={} ", forceRequest, mSymbolData);
            // Listeners hear CHANGE_PRODUCT only after ids, cost, price mode, trade info and
            // symbol info are refreshed.
            dispatchEvent(EventType.CHANGE_PRODUCT);
        }

        // 套用持倉下單帶入的價格與數量
        if (getHoldingToOrderPrice() != null) {
            if (!getHoldingToOrderPrice().isEmpty()) {
                setPrice(getHoldingToOrderPrice());
                clearHoldingToOrderPrice();
            } else {
                requestPriceRefresh();
                clearHoldingToOrderPrice();
            }
        }

        // Same scheme for quantity. An empty value falls back to resetQtyToDefault, which leaves
        // QTY fixed.
        if (getHoldingToOrderQty() != null) {
            if (!getHoldingToOrderQty().isEmpty()) {
                setQty(getHoldingToOrderQty());
                clearHoldingToOrderQty();
            } else {
                resetQtyToDefault();
                clearHoldingToOrderQty();
            }
        }
    }

    /**
     * When the detail has a code or a trade id, a symbol query is started and false is returned.
     * Only data with neither continues directly in changeSymbolData.
     */
    protected boolean preChangeSymbolData(SymbolQuery data) {
        mListID = data.listID;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} ", data, mListID);
        Pair2<String, String> symbolQuoteIDs = getQuoteIds(data);
        mSymbolQuoteID = symbolQuoteIDs.first;

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolQuery(mSymbolQuoteID);
            return false;
        }
        return true;
    }

    /**
     * 取出當下商品的 quote id
     *
     * @param data 商品清單當下商品選擇結果
     * @return pair 物件, first 為主要報價, second 為次要報價
     */
    protected Pair2<String, String> getQuoteIds(SymbolQuery data) {
        // second is always null here. first is the detail code, otherwise the trade id, otherwise
        // null. For example, an empty code with a non-empty trade id yields the trade id.
        // data.symbolBaseInfo must be non-null.
        String first, second = null;

        if (data.symbolBaseInfo.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo.getDetail().getCode())) {
                first = data.symbolBaseInfo.getDetail().getCode();
            } else if (!DjHelper.isNullOrEmpty(data.symbolBaseInfo.getDetail().getTradeId())) {
                first = data.symbolBaseInfo.getDetail().getTradeId();
            } else {
                first = null;
            }
        } else {
            first = null;
        }

        return new Pair2<>(first, second);
    }

    /**
     * 以目前的 listID 與給定的商品組成 SymbolQuery
     *
     * @param s 第一與第二個商品
     */
    protected SymbolQuery createSymbolData(SymbolInfo... s) {
        // With no argument only listID is set. Arguments past the second are ignored.
        SymbolQuery symbolQuery = new SymbolQuery();
        symbolQuery.listID = mListID;

        if (s.length > 0) {
            symbolQuery.symbolBaseInfo = s[0];
        }

        if (s.length > 1) {
            symbolQuery.symbolBaseInfo2 = s[1];
        }

        return symbolQuery;
    }

    // set OT
    protected void changeOT(AccountType OT) {
        // The OT bit is cleared even when the type is unchanged.
        clearFieldFlag(FieldFlag.OT);
        // An unchanged type returns before any request or dispatch.
        if (mOT == OT) {
            return;
        }
        // mOT is assigned before setChecked, so a call that comes back through the group listener
        // stops at the equality check above.
        mOT = OT;
        for (DJOrderRadioButton btn : mVisibleOTButtonList) {
            if (mOT.equals(btn.getTag())) {
                btn.setChecked(true);
                break;
            }
        }

        requestTradeInfo(true);
        Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        // The OT change map carries a cost info parameter, and trade info is re-requested with the
        // forced flag.
        addInfoParams(map, true, new TradeInfoType[]{TradeInfoType.TRADE_INFO_COST});
        onChange(ChangeType.OT_CHANGE, map);
    }

    // change qty
    protected void onQtyChanged(final String qty) {
        // The picker's "-1" value is treated as an empty quantity. For example, "-1" clears the
        // quantity view, while "3" forces a trade-info request.
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }

        if (DjHelper.isNullOrEmpty(mCurrentQty)) {
            clearQtyView();
        } else { // change case
            requestTradeInfo(true);
        }
        // QTY_CHANGE is dispatched in both cases.
        onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
    }

    protected void onPriceChanged(String price) {

        logger.debug("TRACE_PRICE_CHANGED, doPriceChange, price={}", price);
        mCurrentPrice = price;
        PriceType oldPriceType = mPriceType;
        // The presenter derives the type from the old type and the new text. onPriceTypeChanged
        // runs only on a real change, so mIsPriceUpdate is set only on a change into LIMIT.
        final PriceType changeType = mPresenter.resolvePriceType(oldPriceType, mCurrentPrice);

        if (changeType != oldPriceType) {
            onPriceTypeChanged(changeType);
        }

        onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
    }

    // ======= 五檔鍵盤 =======
    // 五檔鍵盤price button點擊
    protected void onFivePriceButtonClick(FivePriceInfo fivePriceInfo) {

        Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        // The keyboard's price type and price go into the map as one pair.
        addPriceParam(map, new Pair2(fivePriceInfo.getPriceType(), fivePriceInfo.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, map);
    }

    protected void setBsAction(final OrderSide bs, boolean showKeyboard) {
        setBSType(bs);
        if (showKeyboard) {
            // The BS change is dispatched with a null map only when showKeyboard is true;
            // otherwise only the side is stored.
            onChange(ChangeType.BS_CHANGE, (Map<TradeFieldId, Vector<Object>>) null);
        }
    }

    /**
     * Callers pass true for forced requests, such as on a symbol change with forceRequest or an
     * explicit refresh.
     */
    protected abstract void requestTradeCost(boolean hasChangeAccount);

    /**
     * Called with (true, true) by refresh and requestPriceRefresh, and with (forceRequest,
     * forceRequest) by changeSymbolData.
     */
    protected abstract boolean setPriceSelectMode(boolean isRealRequest, final boolean hasQuotes);

    protected abstract boolean checkTradeEnabled(boolean hasChangeAccount);

    protected abstract void clearTradeInfo();

    protected abstract void requestTradeInfo(boolean hasChangeAccount);

    protected abstract void updateSymbolInfo();

    protected abstract void setTradeBarSymbolSelectControl(SymbolQuery symbolQuery);

    protected abstract void clearQtyView();

    protected abstract void refreshOrderState();

    protected abstract boolean updatePriceInfo(boolean isRealRequest, String... tsIDs);

    protected abstract boolean hasValidQuotes(String... tsIDs);

    protected void markSymbolInfoDirty() {
        isSymbolInfoDataDirty = true;
    }

    /** 判斷目前輸入的字是否為數字、市價或指定範圍 */
    public boolean isMarketPrice(String price) {
        // True for any numeric text or an exact match of either localized market label. Used to
        // decide whether a carried-over holding price is applied.
        return TradeUtil.isNumeric(price)
                || price.equals(getFormattedString(AppResIds.StringIds.string_market_price))
                || price.equals(getFormattedString(AppResIds.StringIds.string_marketrange_price));
    }

    protected boolean isSymbolReady() {

        if (mSymbolData == null) {
            return false;
        }

        // Future needs the first symbol and FutureM needs both symbols. Any other trade type is
        // never ready.
        switch (mTradeType) {
            case Future:
                return isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo);
            case FutureM:
                return isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo) && isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo2);
            default:
                return false;
        }
    }

    protected boolean isValidSymbolBaseInfo(SymbolInfo symbolInfo) {
        // A SimpleSymbolInfo instance is not accepted as valid symbol info.
        return symbolInfo != null && !(symbolInfo instanceof SimpleSymbolInfo);
    }

    protected void refreshPriceInfo() {
        // The input is reset only while price updates are enabled; the three price flags and the
        // hint are reset in every case.
        if (getIsUpdatePrice()) {
            resetPriceInput();
        }
        mIsTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        updatePriceHint(false);
    }

    protected boolean isSymbolBaseValid() { // single symbol
        // Checks only the first symbol, and mSymbolData must be non-null.
        return checkSymbolTradeable(mSymbolData.symbolBaseInfo);
    }

    /**
     * Each constant is a distinct single bit, so any set of them fits in mFieldFlagFixed. A new
     * flag needs an unused power of two.
     */
    protected enum FieldFlag {
        SYMBOL_NAME(0x01),
        SYMBOL_BS(0x02),
        OT(0x04),
        COND(0x08),
        QTY(0x10),
        PRICE(0x20);

        private int flag;

        FieldFlag(int value) {
            flag = value;
        }
    }

    protected boolean hasValidPrice(QuoteFields priceItem) {
        // A quote counts as valid when either the previous close or the price is non-blank.
        return priceItem != null && (!QuoteFormatUtil.isBlankValue(priceItem.mPreClose)
                || !QuoteFormatUtil.isBlankValue(priceItem.mPriceValue));
    }

    protected boolean isSymbolChanged(SymbolConversion lastSymbolConverstion, SymbolConversion newSymbolConversion) {
        // Compares the first result id of each conversion, ignoring case. A null or empty list on
        // either side gives false, so missing data never counts as a change.
        return lastSymbolConverstion != null
                && lastSymbolConverstion.mResultSymbolID != null
                && lastSymbolConverstion.mResultSymbolID.size() > 0
                && newSymbolConversion != null
                && newSymbolConversion.mResultSymbolID != null
                && newSymbolConversion.mResultSymbolID.size() > 0
                && !(lastSymbolConverstion.mResultSymbolID.get(0).equalsIgnoreCase(newSymbolConversion.mResultSymbolID.get(0)));
    }

    @Override
    protected boolean isVisibleMatchMode() {
        return mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        // Trading on the five-price keyboard is stopped only while the five-price table is shown.
        if (isVisibleMatchMode()) {
            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.stopTrading();
            }
        }
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget fivePriceKeyboard) {
        // Identity check, so only this view's own keyboard instance is handled.
        return fivePriceKeyboard != null && fivePriceKeyboard == mTradeFivePriceKeyboard;
    }

    protected void updateTradePriceItemView() {
        // Hidden views and missing quotes are skipped. Both price flags then stay set for a later
        // pass.
        if (!mIsVisible || mTradePriceItem == null) {
            return;
        }
        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady) {
            return;
        }

        // Limits change only on a valid quote, so a blank quote keeps the previous up and down
        // limits.
        if (hasValidPrice(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        // A quoted price is written only after a request through the LIMIT type change or
        // requestPriceRefresh.
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A trading state of -1 resets the input instead of filling a price.
            if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                resetPriceInput();
            } else {
                logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - mTradePriceItem={} ", mTradePriceItem);
                if (hasValidPrice(mTradePriceItem)) {
                    logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - update price limit mUplimit={}, mDownLimit={} ", mUplimit, mDownLimit);

                    // Default price chosen from the order side and the current setting flag.
                    String priceString = getTradePriceString(mBSType,
                            mTradePriceItem, isTradePriceUpdateWithSetting);
                    if (mIsLimitButtonClicked) { // 點選限價
                        PriceType priceType = PriceType.LIMIT;
                        // With the limit button flag, the account's default LIMIT field is read.
                        // -1 means no such field, and a blank field value keeps the side-based
                        // price.
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, priceType);
                        if (fieldID != -1) {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, priceString);
                            // 無有效值時, 則以 BS 推出來的價格為主
                            if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                priceString = tmpPrice;
                            }
                        }

                        // The limit-button flag is consumed by a single pass.
                        mIsLimitButtonClicked = false;
                    }

                    if (priceString != null && priceString.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString)) {
                        // 價格欄位未固定時才更新
                        if (getIsUpdatePrice() && !isFieldFlagSet(FieldFlag.PRICE)) {
                            setPrice(priceString);
                        }
                    }
                }
            }
            // Both flags are cleared even when no price was written, so later quotes do not fill
            // the picker until a new request is made.
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }
        updatePriceHint(false);     // 顯示選擇價格提示
        mIsTradePriceDataDirty = false;
    }

    /**
     * Clears the no-update flag, resets the input, marks the picker for update and turns off the
     * setting-based price before a real, quoted price mode. The next quote pass then writes a
     * price unless the PRICE bit is still set.
     */
    protected void requestPriceRefresh() {
        // 重設價格選取器並重新取價
        mForceNoUpdatePriceUI = false;
        resetPriceInput();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = false;
        setIsUpdatePrice(true);
        setPriceSelectMode(true, true);
    }

    @Override
    protected void resetQtyToDefault() {
        // The bit is cleared so the base default is applied, and set again so that default counts
        // as fixed.
        clearFieldFlag(FieldFlag.QTY);
        super.resetQtyToDefault();
        setFieldFlag(FieldFlag.QTY);
    }

    protected void onViewStateChanged(ViewStateItemGroup items) {
        resetSymbolSelect();
    }

    @Override
    protected String getRequestTDateID() {
        return mSymbolID;
    }

    protected String getSelectSymbolListID() { //預設國內期貨
        return SymbolUtils.resolveName(mSymbolInfo, DEFAULT_SYMBOL_SELECT_LISTID);
    }

    /**
     * The quantity view is cleared only when a symbol id exists. The symbol control gets null
     * symbol and side, and the quantity limit is dropped.
     */
    protected void resetSymbolSelect() {
        clearState();
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            clearQtyView();
        }

        mTradeBarSymbolSelectControl.applySingleSymbol((SymbolQuery) null, (OrderSide) null);

        mQtyLimitItem = null;
    }

    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    protected void resetPriceInput() {
        // Restores the select-price hint and hides the progress before the picker's unit and value
        // visibility is changed.
        updatePriceHint(false);

        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    protected void clearQtyInput() {
        // Clear qty数字输入框
        setQty("");
    }

    private void releaseViews() {

        if (mBtnGroupOT != null) {
            // The listener is detached before the buttons are removed. After this, methods that
            // dereference these fields must not be called.
            mBtnGroupOT.setOnCheckedChangedListener(null);
            mBtnGroupOT.removeAllViews();
            mBtnGroupOT = null;
        }

        mCondBlock = null;
        mCond = null;
        mConds = null;
        mCondTxt = null;
        mTradeInfoValue = null;
        mQtySelectPicker = null;

        mPriceSelectPicker = null;

        if (mTradeFivePriceKeyboard != null) {
            // The keyboard is hidden before the reference is dropped.
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }

        if (mVisibleOTButtonList != null) {
            mVisibleOTButtonList.clear();
            mVisibleOTButtonList = null;
        }

        // Subclass resources are released last, after the base references are cleared.
        releaseResources();
    }

    protected void updateCondText() {
        // The text is blanked first, so a condition missing from mConds shows empty. mConds must
        // be non-null whenever mCond is set.
        mCondTxt.setText("");

        if (mCond != null) {
            for (int i = 0; i < mConds.size(); i++) {
                if (mConds.get(i).value.equals(mCond)) {
                    mCondTxt.setText(mConds.get(i).dispValue);
                    break;
                }
            }
        }
    }

    protected void setTradeInfoValue(String tradeInfoValue) {
        // null is ignored and the previous text stays.
        if (tradeInfoValue != null) {
            mTradeInfoValue.setText(tradeInfoValue);
        }
    }

    protected void setTradeInfoProgressVisible(boolean visible) {
        if (visible) {
            mTradeInfoProgress.setVisibility(VISIBLE);
        } else {
            // GONE also frees the space the progress occupied.
            mTradeInfoProgress.setVisibility(GONE);
        }
    }

    protected void setPrice(String overridePrice) {
        // Writing a price also fixes it, so quote updates leave it alone until the PRICE bit is
        // cleared.
        mPriceSelectPicker.setCurrentValue(overridePrice);
        setFieldFlag(FieldFlag.PRICE);
    }

    protected void setQty(String overrideQty) {
        logger.debug("TRACE_HOLDING_QTY, setQty, qty={}", overrideQty);
        // Same rule for quantity, including the empty value written by clearQtyInput.
        mQtySelectPicker.setCurrentValue(overrideQty);
        setFieldFlag(FieldFlag.QTY);
    }

    protected void updateViewWithCostRequesting(boolean isRealRequest) {
        // The progress shows only for real requests and is hidden otherwise.
        if (isRealRequest) {
            setTradeInfoProgressVisible(true);
        } else {
            setTradeInfoProgressVisible(false);
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: updateViewWithCostRequesting - isRealRequest={}, true:null, false:empty ", isRealRequest);
    }

    protected void updateFivePriceSymbol() {
        mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
    }

    protected void updatePriceHint(boolean showPriceProgress) {
        // While progress shows the hint is empty; otherwise the select-price hint is shown and the
        // progress hidden.
        if (showPriceProgress) {
            mPriceSelectPicker.setHintText("");
        } else {
            mPriceSelectPicker.setHintText(getFormattedString(AppResIds.StringIds.string_hint_select_price));
        }
        mPriceSelectPicker.setProgressVisible(showPriceProgress);
    }
}
