/*
 * Builds and runs the order-entry panel for emergency-stock orders. The panel has an account
 * selector, a symbol picker, quantity and price pickers, a five-price button, a trade-type radio
 * group, and buy, sell and clear buttons. initView inflates the layout and wires the widgets.
 * Picker edits update mCurrentQty, mCurrentPrice and mPriceType and go to the listeners stored by
 * the setter methods, while button clicks go to mFuntionClickListener. The selected account,
 * symbol data, supported trade-type list and current side live in fields inherited from
 * AbsTradeOrderView2, and updateTradeTypeSelection re-derives from them which of the emergency and
 * odd-lot types is enabled and checked. initView must run before any other method, because they
 * all dereference the view fields it assigns.
 */
package com.garnebex.djmodetrade.order.s.emerge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.controller.TradeOrderSelectSymbolControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 急單的下單 subview (有五檔按鈕)
 */
public class TradeOrderEmergeView2 extends AbsTradeOrderView2 {

    /**
     * Debug logger; each message is prefixed with TAG, the runtime simple class name, so a
     * subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = this.getClass().getSimpleName();

    /**
     * Code-only constructor; it passes null attributes so both construction paths go through the
     * two-argument constructor.
     */
    public TradeOrderEmergeView2(Context context) {
        this(context, null);
    }

    public TradeOrderEmergeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 委託書控制項
     */
    protected ViewGroup mTabContent;

    /**
     * 商品選擇控制項
     */
    protected TradeOrderSelectSymbolControl mSelectSymbolControl;

    /**
     * 交易工具列五檔按鈕
     */
    protected XButton mFivePriceButton;

    /**
     * 交易工具列計算庫存
     */
    protected ViewGroup mInfoCalcStockViewGroup;
    protected UIFontTextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;

    /**
     * 交易工具列單位呈現
     */
    protected ViewGroup mInfoTradeUnitGroup;
    protected UIFontTextView mInfoTradeUnitView;

    /**
     * 交易工具列交易數量選擇控制項
     */
    protected XNumberPicker mQtySelectPicker;

    /**
     * 交易工具列交易價格選擇控制項
     */
    protected XNumberPicker mPriceSelectPicker;

    /**
     * 交易工具列交易類別和買賣按鈕Group
     */
    protected DJRadioGroup mOrderOrSellGroup;
    protected DJRadioGroup mTradeTypeGroup;
    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;

    protected TradeQueryToolbarView mAccountSpinner;

    protected OnTradeTypeChangeListener mTradeTypeChangeListener;

    protected OnLimitPriceClickListener mLimitPriceClickListener;

    /**
     * Remembers whether odd-lot was the last trade type chosen. It starts true, so before any
     * choice a disabled odd-lot button makes updateTradeTypeSelection switch to the emergency
     * type. onTradeTypeChanged sets it only for STK_EMG and STK_ODD and leaves it as it was for
     * any other type.
     */
    private boolean mIsOddSelected = true;

    /**
     * Trade type last set by onTradeTypeChanged, or set directly by onOrderPrefill when the
     * matching button is absent; onTTSelected checks its button again while it is still supported.
     */
    protected ProductType mTradeType;

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout's children straight to this
        // LinearLayout, so the findViewById lookups below resolve against them.
        mInflater.inflate(R.layout.layout_trade_order_emerge_subview_2, this);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTabContent = findViewById(R.id.id_tab_content);

        mAccountSpinner = findViewById(R.id.id_tradebar_combobox_account);
        mSelectSymbolControl = findViewById(R.id.id_tradebar_symbolselect_control);
        mFivePriceButton = findViewById(R.id.id_tradebar_emerge_btn_five_price);
        mInfoCalcStockViewGroup = findViewById(R.id.id_tradebar_info_calcstock_group);
        mInfoCalcStockValueView = findViewById(R.id.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = findViewById(R.id.id_tradebar_info_calcstock_progress);

        mInfoTradeUnitGroup = findViewById(R.id.id_tradebar_trade_unit_group);
        mInfoTradeUnitView = findViewById(R.id.id_tradebar_trade_unit_value);
        mQtySelectPicker = findViewById(R.id.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = findViewById(R.id.id_tradebar_priceselect_picker);

        mOrderOrSellGroup = findViewById(R.id.id_tabview_indicator_dock);
        mTradeTypeGroup = findViewById(R.id.id_tradebar_tradetypegroup);
        mClearBtn = findViewById(R.id.id_trade_order_emerge_clear_btn);
        mBuyBtn = findViewById(R.id.id_trade_order_emerge_buy_btn);
        mSellBtn = findViewById(R.id.id_trade_order_emerge_sell_btn);

        // 商品選擇控制項設定
        mSelectSymbolControl.setSearchEditActive(false);

        // Limits the symbol control to emergency-stock symbols using the data-layer ProductType,
        // which is a different type from the order-layer ProductType imported above.
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControl.OnEventListener() {
            @Override
            public void onSearchEvent(Object data) {
                // The selection is forwarded only when a listener was registered through
                // setOnSelectSymbolClickListener; otherwise the event is dropped.
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(data);
                }
            }
        });

        if (AppConfig.ENABLE_PATENT) {
            setupPatent();
        }

        // 交易類別,可動態調整
        mTabType = OrderSide.None;

        // When the helper asks for the no-account hint to be cleared, the picker keeps showing its
        // value even while disabled; the price picker gets the same setting below.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }

        // 交易數量Picker控制項設定
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TAG, mQtySelectPicker.getCurrentValue());
                // mCurrentQty is updated on every change, but the listener hears of it only once a
                // symbol is loaded, so edits made with no symbol are kept silently.
                mCurrentQty = mQtySelectPicker.getCurrentValue();

                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }

        // 交易價格Picker控制項設定
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mPriceSelectPicker, onValueChanged, value={}", TAG,
                        mPriceSelectPicker.getCurrentValue());

                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String value = mPriceSelectPicker.getCurrentValue();
                // The null and empty checks run before TradeUtil.isNumeric, so it never sees those
                // values. A numeric value with a symbol loaded sets PriceType.None, and anything
                // else sets null. For example "12.5" gives None, while "" or a string isNumeric
                // rejects gives null, and the listener always receives the same value that was
                // stored.
                if (mSymbolData != null && value != null && !value.equals("") && TradeUtil.isNumeric(value)) {
                    mPriceType = PriceType.None;
                    if (mPriceChangeListener != null) {
                        mPriceChangeListener.onPriceTypeChanged(PriceType.None);
                    }
                } else {
                    mPriceType = null;
                    if (mPriceChangeListener != null) {
                        mPriceChangeListener.onPriceTypeChanged(null);
                    }
                }
            }
        });

        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);
                // Focus on the price field marks manual editing. setPriceLoading(false) hides the
                // picker progress, and isOrderValid reads that flag, so orders count as invalid
                // while typing.
                mIsPricePickerEdit = hasFocus;
                // Only gaining focus hides the progress indicator; losing focus does not show it
                // again.
                if (hasFocus) {
                    setPriceLoading(false);
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The quantity keyboard is opened with no third view, while the price keyboard
                // below passes mFivePriceButton and the five-price click passes the tapped button;
                // showNumericKeyboard, inherited from the base class, decides what that argument
                // does.
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
            }
        });

        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                logger.debug("{}, mQtySelectPicker, doIncrease, mQtySelectClickListener={}", TAG,
                        mQtySelectClickListener);
                // Nothing in this class changes the quantity on these taps; they are only
                // forwarded, so with no QtySelectClickListener registered the buttons do nothing
                // here.
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyUp();
                }
            }
        });

        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mQtySelectPicker, doDecrease, mQtySelectClickListener={}", TAG,
                        mQtySelectClickListener);
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyDown();
                }
            }
        });

        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TAG,
                        mPriceSelectClickListener);
                // The price step buttons, like the quantity ones, only forward the tap;
                // mPriceSelectClickListener must be set for them to have any effect from this
                // class.
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }
            }
        });

        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mPriceSelectPicker, doDecrease, mPriceSelectClickListener={}", TAG,
                        mPriceSelectClickListener);
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceDown();
                }
            }
        });

        mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(
                R.drawable.bg_tradebar_stock_subview_button), true, false);
        // The five-price, clear, buy and sell buttons all report to onClick, which tells them
        // apart by reference.
        mFivePriceButton.setOnClickListener(this);

        // 交易類別和買賣按鈕Group設定
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        // Both radio groups report to onCheckedChanged2, which matches the trade-type group by
        // view ID and the side group by reference.
        mTradeTypeGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its current background as its pressed drawable instead of a
        // separate resource.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        mClearBtn.setOnClickListener(this);

        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_buy_btn), true,
                false);
        mBuyBtn.setOnClickListener(this);
        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_sell_btn), true,
                false);
        mSellBtn.setOnClickListener(this);

        // 急單交易按鈕
        updateTTButtons(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeTypeGroup);
    }

    /**
     * 初始化帳號選項部分
     */
    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // Spinner selection changes pass false, and the toolbar button below passes true;
                // the flag reaches onAccountCheckedChanged unchanged.
                handleAccountChanged(false);
            }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true);
            }
        });

        // Only when setAccountType reports true and no account is held yet is handleAccountChanged
        // run at once, so an account the spinner already selected is picked up without waiting for
        // a change event.
        if (mAccountSpinner.setAccountType(AccountType.Stock)) {
            if (mSelectAccount == null) {
                handleAccountChanged(false);
            }
        }
    }

    public void updateAccountSpinner() {
        mAccountSpinner.showNoAccountHint(true);
    }

    private void handleAccountChanged(boolean isSystemClick) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            // Acts only when the spinner's selection is a different object from mSelectAccount, by
            // reference, so repeated events for the same account neither rebuild the trade-type
            // buttons nor notify the listener again; a null selection after a non-null one still
            // counts as a change.
            if (mSelectAccount != account) {
                mSelectAccount = account;

                logger.debug("handleAccountChanged");

                // The trade-type buttons are rebuilt for the new account before the listener runs,
                // so the listener already sees the new set.
                updateTTButtons(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeTypeGroup);

                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(isSystemClick);
                }
            }
        }
    }

    public void setSelectedAccount(TradeAccount selectedAccount) {
        if (selectedAccount != mSelectAccount) {
            // The spinner is not touched when the same account object is already selected.
            mAccountSpinner.setSelectedAccountAndNofity(selectedAccount);
        }
    }

    @Override
    protected void resetInputs() {
        // Buy and sell are always disabled, but updateFivePriceEnabled(false) leaves the
        // five-price button enabled when a symbol is loaded and disables it only when mSymbolData
        // is null.
        disableBuySellButtons();
        updateFivePriceEnabled(false);
    }

    protected void updateTradeTypeSelection() {
        // passed on to updateOddLotButton
        boolean oddEnabled = false;
        boolean switchToEmg;

        // auto switch type(emerg or odd)
        // 判斷交易類型開單類型
        if (mSymbolData != null) {

            // The trade-ID result and the symbol's base info become a pair of integers, which go
            // to UIConfig.isSupportEmergeOdd as strings; a null pair, like a missing symbol,
            // leaves odd-lot enabled and asks for no switch.
            Pair2<Integer, Integer> p = OrderDataConverter.toStockTypePair(mTradeIDResult,
                    mSymbolData.symbolBaseInfo);
            if (p != null) {

                boolean isSuptEmergOdd = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                        .isSupportEmergeOdd(String.valueOf(p.first), String.valueOf(p.second));

                // When isSupportEmergeOdd returns true, the odd-lot button is disabled and the
                // emergency type is preferred; otherwise the odd-lot button is enabled. If STK_EMG
                // is not in the supported list, the chosen type is reported straight through
                // onTradeTypeChanged and the method returns, which skips updateOddLotButton and
                // every radio-group change below. Example: pair (1, 2) accepted with STK_EMG
                // unsupported reports STK_EMG and stops.
                if (isSuptEmergOdd) {
                    // force set emerge
                    setOddButtonEnabled(false);

                    if (!isEmgSupported()) {
                        onTradeTypeChanged(ProductType.STK_EMG);
                        return;
                    }
                    switchToEmg = true;
                } else {
                    setOddButtonEnabled(true);

                    if (!isEmgSupported()) {
                        onTradeTypeChanged(ProductType.STK_ODD);
                        return;
                    }
                    switchToEmg = false;
                    oddEnabled = true;
                }
            } else {
                switchToEmg = false;
                oddEnabled = true;
            }
        } else {
            switchToEmg = false;
            oddEnabled = true;
        }

        // oddEnabled reaches updateOddLotButton as false only in the branch where
        // isSupportEmergeOdd returned true and STK_EMG is supported.
        updateOddLotButton(mSelectAccount, mTradeTypeGroup, oddEnabled);

        DJToolbarRadioButton oddButton = findTTButton(mTradeTypeGroup, ProductType.STK_ODD);
        // A disabled odd-lot button while odd-lot is the remembered choice forces a switch to the
        // emergency type, even when the symbol branch above did not ask for one.
        if (oddButton != null && !oddButton.isEnabled() && mIsOddSelected) {
            switchToEmg = true;
        }

        if (switchToEmg) {
            // auto switch to STK_EMG
            if (isEmgSupported()) {
                DJToolbarRadioButton emgButton = findTTButton(mTradeTypeGroup, ProductType.STK_EMG);
                if (emgButton != null && !emgButton.isChecked()) {
                    mTradeTypeGroup.check(emgButton.getId());
                }
            }
        }
    }

    public boolean isEmgSupported() {
        // A null supported list counts as unsupported.
        return mSupportTTList != null && mSupportTTList.contains(ProductType.STK_EMG);
    }

    private void setOddButtonEnabled(boolean enabled) {
        // Does nothing when STK_ODD is not in the supported list or its button is not found.
        if (isOddSupported()) {
            DJToolbarRadioButton oddButton = findTTButton(mTradeTypeGroup, ProductType.STK_ODD);
            if (oddButton != null) {
                oddButton.setEnabled(enabled);
            }
        }
    }

    private boolean isOddSupported() {
        return mSupportTTList != null && mSupportTTList.contains(ProductType.STK_ODD);
    }

    /**
     * 刷新 FivePrice 是否enable
     */
    public void updateFivePriceEnabled(boolean entrustedMarketTime) {
        // Enabled only when entrustedMarketTime is false and a symbol is loaded; true always
        // disables. For example, refreshOrderState passes true and so always disables the button,
        // while setSymbolData and resetInputs pass false.
        if (!entrustedMarketTime) {
            if (mSymbolData != null) {
                setButtonEnabled(QuickPriceAction.FIVEPRICE, true);
            } else {
                setButtonEnabled(QuickPriceAction.FIVEPRICE, false);
            }
        } else {
            setButtonEnabled(QuickPriceAction.FIVEPRICE, false);
        }
    }

    private void disableBuySellButtons() {
        setButtonEnabled(QuickPriceAction.BUY, false);
        setButtonEnabled(QuickPriceAction.SELL, false);
    }

    @Override
    protected void applyTabType(OrderSide type) {
        mOrderOrSellGroup.check(getTabId(type));
    }

    @Override
    protected void onTabTypeChanged(OrderSide type) {
        // Only B and S change anything; OrderSide.None, which initView sets as the starting side,
        // leaves the background and the buttons as they are.
        if (type == OrderSide.B) {
            mTabContent.setBackgroundResource(R.drawable.style_buytab_background);
            updateBuySellVisibility(OrderSide.B);
        } else if (type == OrderSide.S) {
            mTabContent.setBackgroundResource(R.drawable.style_selltab_background);
            updateBuySellVisibility(OrderSide.S);
        }
    }

    private void updateBuySellVisibility(OrderSide mode) {
        // For a given side exactly one of the buy and sell buttons is visible; GONE also frees the
        // hidden button's space.
        if (mode == OrderSide.S) {
            mSellBtn.setVisibility(VISIBLE);
            mBuyBtn.setVisibility(GONE);
        } else if (mode == OrderSide.B) {
            mSellBtn.setVisibility(GONE);
            mBuyBtn.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onTTSelected(int ordinal) {
        // The base handling runs first. Then the previous trade type is checked again if it is
        // still supported, or mDefaultTT is selected instead. updateTradeTypeSelection then
        // applies the emergency and odd-lot rules over that choice, and the button fonts are
        // resized for the ordinal last.
        super.onTTSelected(ordinal);
        // mSupportTTList is read here without the null check that isEmgSupported makes, so it has
        // to be set by the time this runs.
        if (!mSupportTTList.contains(mTradeType)) {
            selectTTButton(mTradeTypeGroup, mDefaultTT);
        } else {
            DJToolbarRadioButton btn = findTTButton(mTradeTypeGroup, mTradeType);
            if (btn != null) {
                mTradeTypeGroup.check(btn.getId());
            }
        }

        updateTradeTypeSelection();

        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), ordinal, mSupportTTBtnList);
    }

    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group.getId() == mTradeTypeGroup.getId()) {
            // The checked view ID is mapped back to a ProductType with getTTByViewId before it is
            // stored.
            onTradeTypeChanged(getTTByViewId(mTradeTypeGroup, checkedId));
        } else if (group == mOrderOrSellGroup) {
            onTabChanged(checkedId);
        }
    }

    private void onTradeTypeChanged(ProductType type) {
        // mIsOddSelected is updated before the listener runs, so it already matches the type the
        // listener receives.
        mTradeType = type;
        if (mTradeType == ProductType.STK_EMG) {
            mIsOddSelected = false;
        } else if (mTradeType == ProductType.STK_ODD) {
            mIsOddSelected = true;
        }
        logger.debug("{}, TRACE_QTY_UNIT, onTradeTypeChanged, tradeType={}", TAG, mTradeType);
        if (mTradeTypeChangeListener != null) {
            mTradeTypeChangeListener.onTradeTypeChanged(mTradeType);
        }
    }

    public void setOnSelectSymbolClickListener(SymbolSelectClickListener selectSymbolClickListener) {
        mSelectSymbolClickListener = selectSymbolClickListener;
    }

    public void setOnLimitPriceClickListener(OnLimitPriceClickListener r) {
        mLimitPriceClickListener = r;
    }

    public void setSelectStockListener(ResultReceiver mReceiver) {
        mSelectSymbolControl.addSelectedCallback(mReceiver);
    }

    public void setOnTradeTypeChangeListener(OnTradeTypeChangeListener l) {
        mTradeTypeChangeListener = l;
    }

    public void setOnQtyChangeListener(QtyChangeListener l) {
        mQtyChangeListener = l;
    }

    public void setOnPriceChangeListener(PriceChangeListener l) {
        mPriceChangeListener = l;
    }

    public void setOnQtySelectClickListener(QtySelectClickListener l) {
        mQtySelectClickListener = l;
    }

    public void setOnPriceSelectClickListener(PriceSelectClickListener l) {
        mPriceSelectClickListener = l;
    }

    /**
     * 判斷交易價格是否為合法有效的數值
     */
    public boolean isValidPrice(String inputStr) {
        // Returns TradeUtil.isNumeric's result unchanged; unlike the price listener it does not
        // check for null or empty input itself.
        if (TradeUtil.isNumeric(inputStr)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setViewNormal() {
        super.setViewNormal();
        mSelectSymbolControl.setEnabled(true);

        // The price picker is activated only when a symbol is loaded, and it goes through
        // setActiveModeAndReset either way.
        if (mSymbolData != null) {
            setPriceEnabled(true);
        } else {
            setPriceEnabled(false);
        }
    }

    @Override
    public void setViewDisabled() {
        super.setViewDisabled();
        mSelectSymbolControl.setEnabled(false);

        // The quantity picker gets (false, true, false) while the price picker gets all false, so
        // the two are disabled with different function flags. Only the current side's buy or sell
        // button is disabled, and with mTabType None neither changes.
        setQtyState(false, true, false);
        mFivePriceButton.setEnabled(false);
        setPriceState(false, false, false);
        updateBuySellButton(false, mTabType);
    }

    @Override
    public String getCurrentQty() {
        // Returns the cached value last written by the picker listener, setCurrentQty or
        // updateAccountInfo, not a fresh read from the picker.
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    @Override
    public void setCurrentPrice(String price) {
        mCurrentPrice = price;
        // The cache is written first, then the picker; if the picker raises its value-change
        // listener, mCurrentPrice and mPriceType are recomputed from what it now shows.
        mPriceSelectPicker.setCurrentValue(mCurrentPrice);
    }

    @Override
    public void refreshPrice() {
        // Shows the price value and hides its unit, by the same parameter order the quantity
        // override passes through (valueVisible, unitVisible).
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String qty) {
        // "-1" means no quantity and is stored as an empty string. For example,
        // setCurrentQty("-1") leaves the picker blank while "0" is kept as "0". qty must not be
        // null, since equals is called on it.
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }

        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderValid() {
        // True only while the price picker's progress indicator is visible; setPriceLoading
        // switches it, and focusing the price field turns it off.
        return mPriceSelectPicker.isProgressVisible();
    }

    @Override
    public void reloadLimitPrice() {
        // The hint is reset before the listener is asked, so the listener sees the default hint
        // already in place.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(R.string.string_hint_select_price));

        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onPriceHintRequested();
        }
    }

    public void resetPrice(String price) {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(R.string.string_hint_select_price));
        // Goes through setCurrentPrice so that the cache and the picker change together.
        setCurrentPrice(price);
    }

    @Override
    public void setLimitPriceData(Pair2<String, String> limitPrice, Pair2<String, String> referencePrice) {
        // Both price pairs are shown by the symbol control, not by the price picker.
        mSelectSymbolControl.showSelectedSymbol(limitPrice, referencePrice);
    }

    public void setSymbolBaseInfo(SettleState b) {
        mSelectSymbolControl.setSettleState(b);
    }

    @Override
    public void setSelectedTabIndex(int index) {
        mSelectSymbolControl.setSearchMode(index);
    }

    @Override
    public void refreshQuote() {
        mSelectSymbolControl.resetEditControl();
    }

    public void updateBuySellButton(boolean enable, OrderSide tabType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}", TAG, enable, tabType);
        // Only B and S map to a button; OrderSide.None is ignored.
        if (tabType == OrderSide.B) {
            setButtonEnabled(QuickPriceAction.BUY, enable);
        } else if (tabType == OrderSide.S) {
            setButtonEnabled(QuickPriceAction.SELL, enable);
        }
    }

    public void setButtonEnabled(QuickPriceAction type, boolean enable) {
        // Each of the four QuickPriceAction values maps to one button; any other value is ignored.
        if (type == QuickPriceAction.FIVEPRICE) {
            mFivePriceButton.setEnabled(enable);
        } else if (type == QuickPriceAction.BUY) {
            mBuyBtn.setEnabled(enable);
        } else if (type == QuickPriceAction.SELL) {
            mSellBtn.setEnabled(enable);
        } else if (type == QuickPriceAction.CLEAR) {
            mClearBtn.setEnabled(enable);
        }
    }

    @Override
    public void setPriceEnabled(boolean enable) {
        // Always passes true as the second flag; setPriceEnabledFlags lets the caller choose it.
        mPriceSelectPicker.setActiveModeAndReset(enable, true);
    }

    @Override
    public void setPriceEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    public void setPriceState(boolean isEnabled, boolean isFunctionAvailable, boolean isInputAdjustAvailable) {
        // Unlike setPriceEnabled, this uses setActiveMode, and the caller picks all three flags.
        mPriceSelectPicker.setActiveMode(isEnabled, isFunctionAvailable, isInputAdjustAvailable);
    }

    @Override
    public void setPriceHasUnit(boolean hasUnit) {
        mPriceSelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setPriceUnitText(String unitText) {
        mPriceSelectPicker.setUnitText(unitText);
    }

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    /**
     * Both flags go straight to the quantity picker's active mode.
     */
    @Override
    public void setQtyEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mQtySelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    public void setQtyState(boolean isEnabled, boolean isFunctionAvailable, boolean isInputAdjustAvailable) {
        mQtySelectPicker.setActiveMode(isEnabled, isFunctionAvailable, isInputAdjustAvailable);
    }

    @Override
    public void setQtyHasUnit(boolean hasUnit) {
        mQtySelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setQtyUnitText(String unitText) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, mCurrentTT={}, unit={}", mTradeType, unitText);
        mQtySelectPicker.setUnitText(unitText);
    }

    @Override
    public void setSymbolCode(String text) {
        // The text becomes the quantity picker's hint; the symbol control is not touched.
        mQtySelectPicker.setHintText(text);
    }

    @Override
    public void setQtyUnitAndValueVisibility(boolean valueVisible, boolean unitVisible) {
        mQtySelectPicker.setUnitAndValueVisibility(valueVisible, unitVisible);
    }

    /**
     * 計算庫存
     */
    public void setInfoCalcStockVisible(boolean visible) {
        // INVISIBLE keeps the group's space in the layout, while the progress indicator below uses
        // GONE and frees it.
        if (visible) {
            mInfoCalcStockViewGroup.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(INVISIBLE);
        }
    }

    public void setInfoCalcStockProgressVisible(boolean visible) {
        if (visible) {
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(GONE);
        }
    }

    public void setInfoCalcStockValue(String text) {
        mInfoCalcStockValueView.setText(text);
    }

    /**
     * 單位顯示
     */
    public void setInfoTradeUnitVisible(boolean visible) {
        if (visible) {
            mInfoTradeUnitGroup.setVisibility(VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(INVISIBLE);
        }
    }

    public void setInfoTradeUnitValue(String text) {
        logger.debug("{}, refreshInfoTradeUnitValue, value={}", TAG, text);
        mInfoTradeUnitView.setText(text);
    }

    public void refreshOrderState() {
        // Passing true disables the five-price button whatever the symbol, and then the trade-type
        // rules are applied again.
        updateFivePriceEnabled(true);
        updateTradeTypeSelection();
    }

    @Override
    protected void updateAccountInfo() {
        // 清空所有資訊
        mSymbolData = null;

        // Only cached values and the buy and sell buttons are cleared; the pickers keep what they
        // display until they are written again.
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;

        disableBuySellButtons();
    }

    @Override
    public void onClick(View v) {
        if (v == mFivePriceButton) {
            // The five-price keyboard edits the price picker's own text field and is given the
            // tapped button.
            showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE,
                    mPriceSelectPicker.getNumericEditText(), v);

        } else if (v == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onBuyOrder();
            }
        } else if (v == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onSellOrder();
            }
        } else if (v == mClearBtn) {
            // The symbol control's data is cleared before the listener is told, so the listener
            // runs after the clear.
            mSelectSymbolControl.clearData();

            if (mFuntionClickListener != null) {
                mFuntionClickListener.onClearOrder();
            }
        }
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        // The base class handles the new symbol first; trade-type selection and the five-price
        // button, which both read mSymbolData, then react to it.
        super.setSymbolData(symbolData);
        updateTradeTypeSelection();
        updateFivePriceEnabled(false);
    }

    public void onOrderPrefill(TradeParams tp) {
        // A quantity held from an earlier prefill is cleared first, and the side is applied
        // whether or not the trade type matches.
        clearHoldingToOrderQty();

        applyTabType(tp.mBS);

        // Nothing more happens unless TradeDefaults treats tp.mTT as an emergency trade type for
        // the account's TSID, with null passed when no account is selected.
        if (TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(), tp.mTT)) {
            DJToolbarRadioButton tradeTypeBtn;

            // isEmgStockOrder chooses between the STK_EMG and STK_ODD buttons. When that button is
            // absent, the type is stored straight in mTradeType and a non-empty quantity is kept
            // in mHoldingToOrderQty instead of being written to the picker.
            if (TradeUtil.isEmgStockOrder(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tp.mTT)) {
                tradeTypeBtn = findTTButton(mTradeTypeGroup, ProductType.STK_EMG);
                if (tradeTypeBtn == null) {
                    mTradeType = ProductType.STK_EMG;

                    if (!DjHelper.isNullOrEmpty(tp.mQty)) {
                        mHoldingToOrderQty = tp.mQty;
                    }
                }
            } else {
                tradeTypeBtn = findTTButton(mTradeTypeGroup, ProductType.STK_ODD);
                if (tradeTypeBtn == null) {
                    mTradeType = ProductType.STK_ODD;

                    if (!DjHelper.isNullOrEmpty(tp.mQty)) {
                        mHoldingToOrderQty = tp.mQty;
                    }
                }
            }

            if (tradeTypeBtn != null) {
                mTradeTypeGroup.check(tradeTypeBtn.getId());
                // With the button present it is checked, and a non-empty quantity goes through
                // setCurrentQty, so "-1" would show as blank.
                if (!DjHelper.isNullOrEmpty(tp.mQty)) {
                    setCurrentQty(tp.mQty);
                }
            }
        }
    }

    /**
     * 價格提示重設後的通知
     */
    public interface OnLimitPriceClickListener {
        /**
         * Called by reloadLimitPrice after the price hint has been reset to the default text.
         */
        void onPriceHintRequested();
    }

    /**
     * 買賣交易類別按鈕選擇事件監聽器
     */
    public interface OnTradeTypeChangeListener {
        /**
         * Receives each type set through onTradeTypeChanged, including types from the radio group
         * and from the early returns in updateTradeTypeSelection.
         */
        void onTradeTypeChanged(ProductType mCurrentTT);
    }

    private void setupPatent() {

    }

}
