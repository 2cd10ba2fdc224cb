/*
 * Builds and drives the input panel for emerging-stock orders. It wires an account toolbar, a
 * symbol selector, quantity and price pickers, a buy/sell tab group, a board-lot/odd-lot
 * trade-type group and action buttons. User input is forwarded to listener fields, most of them
 * inherited from AbsTradeOrderView, and controller calls push values back through the setters.
 * initView must run before any other method because it fills every view field. Shared order state
 * lives in inherited fields: mSymbolData, mCurrentQty, mCurrentPrice, mPriceType and
 * mSelectAccount. Trade-type availability is recomputed whenever the account or the symbol
 * changes.
 */
package com.garnebex.djmodetrade.order.s.emerge;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.garnebex.djmodetrade.AppResources.DrawableIds;
import com.garnebex.djmodetrade.AppResources.IdRes;
import com.garnebex.djmodetrade.AppResources.LayoutIds;
import com.garnebex.djmodetrade.AppResources.StringIds;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.controller.TradeOrderSelectSymbolControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The order state used here lives in AbsTradeOrderView rather than in this class, as do the
 * listener fields other than the two declared below. Those inherited fields are mSymbolData,
 * mCurrentQty, mCurrentPrice, mPriceType, mSelectAccount and mTabType.
 */
public class TradeOrderEmergeView extends AbsTradeOrderView {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = getClass().getSimpleName();
    /**
     * Becomes true only when onTradeTypeChecked sees the odd-lot button checked, and false when
     * the board-lot button is checked. updateTradeTypeState reads it to decide whether to fall
     * back to the board-lot type.
     */
    private boolean mIsOddSelected = false;

    protected ViewGroup mTabContent;

    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;

    protected DJRadioGroup mOrderOrSellGroup;
    protected DJRadioGroup mTradeTypeGroup;
    protected DJToolbarRadioButton mTTSetBtn;
    protected DJToolbarRadioButton mTTOddBtn;

    protected XButton mFivePriceButton;
    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;

    /**
     * May stay null; reloadLimitPrice checks it before calling.
     */
    protected LimitPriceListener mLimitPriceClickListener;

    /**
     * May stay null; onTradeTypeChecked checks it before reporting the new product type.
     */
    protected TradeTypeChangeListener mTradeTypeChangeListener;

    protected TradeQueryToolbarView mAccountSpinner;
    protected TradeOrderSelectSymbolControl mSelectSymbolControl;


    // INFO
    protected ViewGroup mInfoCalcStockViewGroup;          // 可用庫存
    protected XProgressBar mInfoCalcStockProgress;        // 可用庫存 - 載入
    protected UIFontTextView mInfoCalcStockValueView;     // 可用庫存 - 值
    protected ViewGroup mInfoTradeUnitGroup;              // 交易單位
    protected UIFontTextView mInfoTradeUnitView;          // 交易單位 - 值
    // DECL - PRODUCT TYPE
    protected ProductType mTradeType;

    public TradeOrderEmergeView(Context context) {
        this(context, null);
    }

    public TradeOrderEmergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout into this view first, because every findViewById below depends on it. If
     * an id is missing, findViewById returns null and the first call on that field throws a
     * NullPointerException.
     */
    @Override
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.layout_trade_order_emerge_subview, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTabContent = (ViewGroup) findViewById(IdRes.id_tab_content);

        mAccountSpinner = (TradeQueryToolbarView) findViewById(IdRes.id_tradebar_combobox_account);
        mSelectSymbolControl = (TradeOrderSelectSymbolControl) findViewById(IdRes.id_tradebar_symbolselect_control);

        mFivePriceButton = (XButton) findViewById(IdRes.id_tradebar_emerge_btn_five_price);
        mInfoCalcStockViewGroup = (ViewGroup) findViewById(IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockValueView = (UIFontTextView) findViewById(IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(IdRes.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = (ViewGroup) findViewById(IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitView = (UIFontTextView) findViewById(IdRes.id_tradebar_trade_unit_value);

        mQtySelectPicker = (XNumberPicker) findViewById(IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(IdRes.id_tradebar_priceselect_picker);

        mOrderOrSellGroup = (DJRadioGroup) findViewById(IdRes.id_tabview_indicator_dock);

        mTradeTypeGroup = (DJRadioGroup) findViewById(IdRes.id_tradebar_tradetypegroup);
        mTTSetBtn = (DJToolbarRadioButton) findViewById(IdRes.id_tradebar_emerge_btn_tt_set);
        mTTOddBtn = (DJToolbarRadioButton) findViewById(IdRes.id_tradebar_emerge_btn_tt_odd);

        mClearBtn = (XButton) findViewById(IdRes.id_trade_order_emerge_clear_btn);
        mBuyBtn = (XButton) findViewById(IdRes.id_trade_order_emerge_buy_btn);
        mSellBtn = (XButton) findViewById(IdRes.id_trade_order_emerge_sell_btn);


        final Resources resources = getContext().getResources();

        mSelectSymbolControl.setSearchEditActive(false);
        // This is the djcore.data.trade ProductType, a different enum from the djcoretrade
        // ProductType that onTradeTypeChecked stores in mTradeType.
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControl.OnEventListener() {
            @Override
            public void onSearchEvent(Object obj) {
                // Symbol search events are forwarded only when a listener has been set through
                // setOnSelectSymbolClickListener; otherwise they are dropped.
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(obj);
                }
            }
        });

        if (AppConfig.ENABLE_PATENT) {
            setTradeTypeButtonBackground();
        }

        // With side None, onTabTypeChanged changes neither the background nor the buy/sell buttons
        // until the B or S tab is applied.
        mTabType = OrderSide.None;

        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TAG, mQtySelectPicker.getCurrentValue());
                // mCurrentQty mirrors the picker text even when no symbol is loaded, but the
                // listener is told only once a symbol exists. For example, typing 1000 before
                // choosing a symbol stores "1000" and fires no callback.
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
            }
        });
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mPriceSelectPicker, onValueChanged, value={}", TAG, mPriceSelectPicker.getCurrentValue());
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                final String F_unitStr = mPriceSelectPicker.getCurrentValue();
                // The price type follows the picker text. With a symbol loaded, "12.5" is numeric,
                // so mPriceType becomes PriceType.None. An empty string, non-numeric text or a
                // missing symbol sets it to null. The listener is told in both cases.
                if (mSymbolData != null && F_unitStr != null && !F_unitStr.equals("") && TradeUtil.isNumeric(F_unitStr)) {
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
                mIsPricePickerEdit = hasFocus;
                // Losing focus only clears mIsPricePickerEdit. The progress view hidden here stays
                // hidden until setPriceLoading(true) is called, and isOrderValid reads that
                // state.
                if (hasFocus) {
                    setPriceLoading(false);
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                // The quantity keyboard gets null as its third argument, whereas the price
                // keyboard below gets the five-price button.
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The plus and minus buttons change no value in this class; they only forward to
                // mQtySelectClickListener, so without a listener they do nothing here.
                logger.debug("{}, mQtySelectPicker, doIncrease, mQtySelectClickListener={}", TAG, mQtySelectClickListener);
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyUp();
                }
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mQtySelectPicker, doDecrease, mQtySelectClickListener={}", TAG, mQtySelectClickListener);
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyDown();
                }
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Same forwarding as for quantity: the price step comes from
                // mPriceSelectClickListener, and without it the arrows have no effect here.
                logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TAG, mPriceSelectClickListener);
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mPriceSelectPicker, doDecrease, mPriceSelectClickListener={}", TAG, mPriceSelectClickListener);
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceDown();
                }
            }
        });

        mFivePriceButton.setPressedDrawable(resources.getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mFivePriceButton.setOnClickListener(this);

        // Both radio groups report to this view's onCheckedChanged2, which tells them apart by the
        // view it receives.
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mTradeTypeGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its current background as its pressed drawable, unlike the buy,
        // sell and five-price buttons, which load their own drawables.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        mClearBtn.setOnClickListener(this);

        mBuyBtn.setPressedDrawable(resources.getDrawable(DrawableIds.bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);

        mSellBtn.setPressedDrawable(resources.getDrawable(DrawableIds.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
    }

    /**
     * Gives both trade-type buttons the same single-button background; it is called only from
     * initView when AppConfig.ENABLE_PATENT is set.
     */
    private void setTradeTypeButtonBackground() {
        mTTSetBtn.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        mTTOddBtn.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
    }

    /**
     * Needs initView to have run, because it uses mAccountSpinner. A change in the spinner calls
     * handleAccountChanged(false), and the toolbar button calls handleAccountChanged(true); that
     * flag is passed on as the dropped argument.
     */
    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);

        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();

        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                handleAccountChanged(false);
            }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true);
            }
        });

        // Seeds mSelectAccount only when setAccountType(AccountType.Stock) returns true and no
        // account has been chosen yet, so calling this again after a selection keeps the current
        // account.
        if ((mAccountSpinner.setAccountType(AccountType.Stock)) && (mSelectAccount == null)) {
            handleAccountChanged(false);
        }
    }

    public void refreshAccountSpinner() {
        mAccountSpinner.showNoAccountHint(true);
    }

    /**
     * Compares accounts by reference, so reselecting the same instance does nothing and the
     * listener fires once for each real change. A null selection counts as a change when an
     * account was set before.
     */
    private void handleAccountChanged(boolean dropped) {
        if (mAccountSpinner != null) {
            TradeAccount selectedAccount = mAccountSpinner.getSelectedAccount();
            if (mSelectAccount != selectedAccount) {
                mSelectAccount = selectedAccount;
                logger.debug("handleAccountChanged");
                // Trade-type state is recalculated before the listener is notified, so the
                // listener sees the odd-lot button already updated for the new account.
                updateTradeTypeState(selectedAccount, mTTOddBtn);

                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(dropped);
                }
            }
        }
    }

    /**
     * Does nothing when the account is already the selected instance. Otherwise it hands the
     * account to the spinner, and mSelectAccount is updated only if that leads back to
     * handleAccountChanged.
     */
    public void setSelectedAccount(TradeAccount account) {
        if (account != mSelectAccount) {
            mAccountSpinner.setSelectedAccountAndNofity(account);
        }
    }

    /**
     * Brings the inputs back to defaults: board-lot type checked, buy and sell disabled, and the
     * five-price button enabled only if symbol data is present.
     */
    @Override
    protected void resetInputs() {
        selectDefaultTradeType();
        disableBuySellButtons();
        updateFivePriceButton(false);
    }

    /**
     * Decides whether the odd-lot button can be used, from the symbol's type pair and the UIConfig
     * table. The result goes to the base class through hasTradeType, and the board-lot type is
     * forced when needed.
     */
    protected void updateTradeTypeState(final TradeAccount account, final DJToolbarRadioButton oddBtn) {
        boolean hasTradeType = true;
        boolean isSupportOdd = false;
        if (mSymbolData != null) {
            // With no symbol data, or a null pair, hasTradeType stays true, isSupportOdd stays
            // false and this method does not touch the odd button.
            Pair2<Integer, Integer> psID = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
            if (psID != null) {
                final String P = String.valueOf(psID.first);
                final String S = String.valueOf(psID.second);

                final UIConfig UI_CFG = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
                isSupportOdd = UI_CFG.isSupportEmergeOdd(P, S);
                // Worked case: if isSupportEmergeOdd returns true for the pair, the odd button is
                // disabled and hasTradeType becomes false; if it returns false, the odd button is
                // enabled and hasTradeType becomes true.
                if (isSupportOdd) {
                    hasTradeType = false;
                    mTTOddBtn.setEnabled(false);
                } else {
                    mTTOddBtn.setEnabled(true);
                    hasTradeType = true;
                }
            }
        }

        // The isEnabled check below runs after this base-class call, so it sees whatever enabled
        // state updateButtonEnabled leaves on the odd button.
        super.updateButtonEnabled(account, oddBtn, hasTradeType);

        // fall back to the set (board lot) type when odd is selected but no longer available
        if ((!mTTOddBtn.isEnabled() && mIsOddSelected) || isSupportOdd) {

            // Reached whenever isSupportOdd is true, even if odd lot was never selected. The
            // isChecked guard keeps check from being called again on a board-lot button that is
            // already checked.
            if (!mTTSetBtn.isChecked()) {
                mTradeTypeGroup.check(mTTSetBtn.getId());
            }
        }
    }


    /**
     * The button is enabled only when forceDisabled is false and mSymbolData is not null; every
     * other combination disables it.
     */
    private void updateFivePriceButton(boolean forceDisabled) {
        if (!forceDisabled) {
            if (mSymbolData != null) {
                setButtonEnabled(QuickPriceAction.FIVEPRICE, true);
            } else {
                setButtonEnabled(QuickPriceAction.FIVEPRICE, false);
            }
        } else {
            setButtonEnabled(QuickPriceAction.FIVEPRICE, false);
        }
    }

    private void selectDefaultTradeType() {
        mTradeTypeGroup.check(mTTSetBtn.getId());
    }

    private void disableBuySellButtons() {
        setButtonEnabled(QuickPriceAction.BUY, false);
        setButtonEnabled(QuickPriceAction.SELL, false);
    }

    /**
     * getTabId turns the side into the id of the radio button to check in the buy/sell group.
     */
    @Override
    protected void applyTabType(OrderSide tabType) {
        mOrderOrSellGroup.check(getTabId(tabType));
    }

    /**
     * Only B and S are handled. OrderSide.None, the value set in initView, leaves the background
     * and the button visibility as they are.
     */
    @Override
    protected void onTabTypeChanged(OrderSide tabType) {
        if (tabType == OrderSide.B) {
            mTabContent.setBackgroundResource(DrawableIds.style_buytab_background);
            updateBuySellVisibility(OrderSide.B);
        } else if (tabType == OrderSide.S) {
            mTabContent.setBackgroundResource(DrawableIds.style_selltab_background);
            updateBuySellVisibility(OrderSide.S);
        }
    }

    /**
     * Shows exactly one of the two action buttons; GONE also removes the hidden one from the
     * layout. Any other side changes nothing.
     */
    private void updateBuySellVisibility(OrderSide orderSide) {
        if (orderSide == OrderSide.S) {        //sell
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);
        } else if (orderSide == OrderSide.B) { //buy
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the checked button of a radio group has changed.
     *
     * @param view      The radio group whose checked button has changed.
     * @param checkedId The id of the newly checked button.
     */
    @Override
    public void onCheckedChanged2(View view, int checkedId) {
        // The trade-type group is matched by id and the buy/sell group by reference; a view that
        // matches neither is ignored.
        if (view.getId() == mTradeTypeGroup.getId()) {
            onTradeTypeChecked(checkedId);
        } else if (view == mOrderOrSellGroup) {
            onTabChanged(checkedId);
        }
    }

    /**
     * An id that matches neither button leaves mTradeType and mIsOddSelected unchanged. The
     * listener is still called with the old value, which is null if no type was ever checked.
     */
    private void onTradeTypeChecked(final int radioBtnID) {

        if (radioBtnID == IdRes.id_tradebar_emerge_btn_tt_set) {
            mTradeType = ProductType.STK_EMG;
            mIsOddSelected = false;
        } else if (radioBtnID == IdRes.id_tradebar_emerge_btn_tt_odd) {
            mTradeType = ProductType.STK_ODD;
            mIsOddSelected = true;
        }
        if (mTradeTypeChangeListener != null) {
            mTradeTypeChangeListener.onTradeTypeChanged(mTradeType);
        }
    }

    public void setOnSelectSymbolClickListener(SymbolSelectClickListener onSelectSymbolClickListener) {
        mSelectSymbolClickListener = onSelectSymbolClickListener;
    }

    public void setOnLimitPriceClickListener(LimitPriceListener limitPriceClickListener) {
        mLimitPriceClickListener = limitPriceClickListener;
    }

    public void setSelectStockListener(ResultReceiver stockListener) {
        mSelectSymbolControl.addSelectedCallback(stockListener);
    }

    public void setOnTradeTypeChangeListener(TradeTypeChangeListener tradeTypeChangeListener) {
        mTradeTypeChangeListener = tradeTypeChangeListener;
    }

    /**
     * Each listener setter just stores its argument; null is allowed because every call site
     * checks for null first.
     */
    public void setOnQtyChangeListener(QtyChangeListener changeListener) {
        mQtyChangeListener = changeListener;
    }

    public void setOnPriceChangeListener(PriceChangeListener priceChangeListener) {
        mPriceChangeListener = priceChangeListener;
    }

    public void setOnQtySelectClickListener(QtySelectClickListener qtySelectClickListener) {
        mQtySelectClickListener = qtySelectClickListener;
    }

    public void setOnPriceSelectClickListener(PriceSelectClickListener priceSelectClickListener) {
        mPriceSelectClickListener = priceSelectClickListener;
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    /**
     * Keeps the field and the picker's displayed value in step; setPriceHintAndValue relies on
     * this.
     */
    @Override
    public void setCurrentPrice(String price) {
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        // Arguments follow the valueVisible, unitVisible order used by
        // setQtyUnitAndValueVisibility, so the price value is shown and the unit hidden.
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    /**
     * The string "-1" means no quantity: for example, setCurrentQty("-1") stores "" and blanks the
     * picker. A null argument throws a NullPointerException at the equals call.
     */
    @Override
    public void setCurrentQty(String qty) {
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    /**
     * The same progress view is also hidden by the price picker's focus listener whenever the
     * picker gains focus.
     */
    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }


    @Override
    public boolean isOrderValid() {
        // Order validity is read straight from the price picker's progress visibility, which is
        // the state toggled by setPriceLoading and the focus listener.
        return mPriceSelectPicker.isProgressVisible();
    }

    /**
     * The hint is reset before the listener runs, so anything the listener sets on the picker is
     * not overwritten by it.
     */
    @Override
    public void reloadLimitPrice() {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    /**
     * The hint text always comes from the fixed string resource.
     */
    public void setPriceHintAndValue(String price) {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
        // Goes through setCurrentPrice so that mCurrentPrice matches the value shown in the
        // picker.
        setCurrentPrice(price);
    }

    @Override
    public void setLimitPriceData(Pair2<String, String> data, Pair2<String, String> data1) {
        // Both pairs go to the symbol control unchanged; this view keeps neither of them.
        mSelectSymbolControl.showSelectedSymbol(data, data1);
    }

    public void setSymbolInfo(SettleState state) {
        mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public void setSelectedTabIndex(int index) {
        // The tab index is forwarded to the symbol control as its search mode.
        mSelectSymbolControl.setSearchMode(index);
    }

    @Override
    public void refreshQuote() {
        mSelectSymbolControl.resetEditControl();
    }

    /**
     * Only the button for the given side is changed; a None side has no effect.
     */
    public void updateBuySellButton(boolean enable, OrderSide tabType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}", TAG, enable, tabType);
        if (tabType == OrderSide.B) {
            setButtonEnabled(QuickPriceAction.BUY, enable);
        } else if (tabType == OrderSide.S) {
            setButtonEnabled(QuickPriceAction.SELL, enable);
        }
    }

    /**
     * Only FIVEPRICE, BUY, SELL and CLEAR map to buttons; any other action is ignored.
     */
    public void setButtonEnabled(final QuickPriceAction action, boolean enable) {
        if (action == QuickPriceAction.FIVEPRICE) {
            mFivePriceButton.setEnabled(enable);
        } else if (action == QuickPriceAction.BUY) {
            mBuyBtn.setEnabled(enable);
        } else if (action == QuickPriceAction.SELL) {
            mSellBtn.setEnabled(enable);
        } else if (action == QuickPriceAction.CLEAR) {
            mClearBtn.setEnabled(enable);
        }
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        // Always passes true as the second flag; setPriceEnabledFlags lets the caller choose it.
        mPriceSelectPicker.setActiveModeAndReset(enabled, true);
    }

    @Override
    public void setPriceEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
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

    @Override
    public void setQtyEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mQtySelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    @Override
    public void setQtyHasUnit(boolean hasUnit) {
        mQtySelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setQtyUnitText(String unitText) {
        mQtySelectPicker.setUnitText(unitText);
    }

    @Override
    public void setSymbolCode(String code) {
        mQtySelectPicker.setHintText(code);
    }

    @Override
    public void setQtyUnitAndValueVisibility(boolean valueVisible, boolean unitVisible) {
        mQtySelectPicker.setUnitAndValueVisibility(valueVisible, unitVisible);
    }

    /**
     * INVISIBLE keeps the group's space in the layout, whereas the progress view below uses GONE
     * and gives up its space.
     */
    public void setInfoCalcStockVisible(boolean visible) {
        if (visible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    public void setInfoCalcStockProgressVisible(boolean visible) {
        if (visible) {
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    public void setInfoCalcStockValue(String value) {
        mInfoCalcStockValueView.setText(value);
    }

    /**
     * Uses INVISIBLE like the calc-stock group, so hiding the trade-unit row does not shift the
     * layout.
     */
    public void setInfoTradeUnitVisible(boolean visible) {
        if (visible) {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshInfoTradeUnitValue(String newValue) {
        logger.debug("{}, refreshInfoTradeUnitValue, value={}", TAG, newValue);
        mInfoTradeUnitView.setText(newValue);
    }

    /**
     * Checks only that the text is numeric according to TradeUtil.isNumeric; no range, sign or
     * tick-size check happens here.
     */
    public boolean isValidPrice(String price) {
        boolean isValid = true;
        if ((!TradeUtil.isNumeric(price))) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Can be "" after setCurrentQty("-1") or after updateAccountInfo, not only a number.
     */
    @Override
    public String getCurrentQty() {
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    /**
     * The five-price button is forced off here whatever the symbol data, unlike setSymbolData,
     * which enables it when a symbol is present.
     */
    public void refreshTradeTypeState() {
        updateFivePriceButton(true);
        updateTradeTypeState(mSelectAccount, mTTOddBtn);
    }

    /**
     * Clears the inherited order fields and disables buy and sell. The pickers' displayed text and
     * the five-price button are left as they are.
     */
    @Override
    protected void updateAccountInfo() {
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
        disableBuySellButtons();
    }

    @Override
    public void onClick(View v) {
        // Opens the five-price keyboard on the price picker's own edit text, with the clicked
        // button passed as the third argument.
        if (v == mFivePriceButton) {
            showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), v);
        } else if (v == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onResetOrder();
            }
        } else if (v == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onQuickOrder();
            }
        } else if (v == mClearBtn) {
            // The symbol control is cleared before onCancelOrder, so the listener already sees an
            // empty selection.
            mSelectSymbolControl.clearData();
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onCancelOrder();
            }
        }
    }

    /**
     * The base call runs first so that mSymbolData is set before updateTradeTypeState and
     * updateFivePriceButton read it.
     */
    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        super.setSymbolData(symbolData);
        updateTradeTypeState(mSelectAccount, mTTOddBtn);
        updateFivePriceButton(false);
    }

    /**
     * params must not be null. Any mTT other than STK_EMG, including null, checks the odd-lot
     * button. The quantity is applied only when it is non-empty, and no price is applied here.
     */
    public void setOrderData(TradeParams params) {
        applyTabType(params.mBS);
        if (params.mTT == ProductType.STK_EMG) {
            mTradeTypeGroup.check(IdRes.id_tradebar_emerge_btn_tt_set);
        } else {
            mTradeTypeGroup.check(IdRes.id_tradebar_emerge_btn_tt_odd);
        }

        if (!DjHelper.isNullOrEmpty(params.mQty)) {
            setCurrentQty(params.mQty);
        }
    }

    /**
     * Called only from reloadLimitPrice in this class.
     */
    public interface LimitPriceListener {
        void onLimitPriceClick();
    }

    /**
     * Receives mTradeType from onTradeTypeChecked, which can be null if no trade-type button has
     * been recognized yet.
     */
    public interface TradeTypeChangeListener {
        void onTradeTypeChanged(ProductType tradeType);
    }
}
