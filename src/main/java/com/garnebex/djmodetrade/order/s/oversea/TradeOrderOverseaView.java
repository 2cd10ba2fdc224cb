/*
 * Builds and drives an order-entry panel for overseas trades. initView inflates the layout, binds
 * each child widget to a field, and wires picker, button and radio-group listeners back into this
 * view. User actions leave through listener fields: the symbol, limit-price and currency listeners
 * are declared here, and the qty, price, account and function-click listeners are inherited from
 * AbsTradeOrderView. The owner pushes state in through setters such as setCurrentPrice,
 * setCurrentQty, setSymbolData and updateFromTradeData. The selected account decides the currency
 * buttons and whether the symbol control is enabled, while loaded symbol data decides whether the
 * limit and five-price buttons are enabled.
 */
package com.garnebex.djmodetrade.order.s.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardType;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.OverseaArea;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.TradeOrderOverseaSelectSymbolControl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view is its own click and checked-change listener, so onClick and onCheckedChanged2 dispatch
 * by matching the source view against the bound fields.
 */
public class TradeOrderOverseaView extends AbsTradeOrderView {
    private final Logger logger;
    /**
     * Holds the runtime simple class name, so debug lines from a subclass are tagged with the
     * subclass name.
     */
    private String TAG;
    protected TradeQueryToolbarView mAccountSpinner;
    protected XButton mBuyBtn;
    protected XButton mClearBtn;
    protected DJRadioGroup mCurrencyGroup;
    protected XButton mFivePriceButton;
    protected XProgressBar mInfoCalcStockProgress;
    protected UIFontTextView mInfoCalcStockValueView;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected ViewGroup mInfoTradeUnitGroup;
    protected UIFontTextView mInfoTradeUnitView;
    protected XButton mLimitButton;
    /**
     * This and the other listener fields below may stay null; every call site checks for null
     * before notifying.
     */
    protected LimitPriceClickListener mLimitPriceClickListener;
    protected CurrencyChangeListener mOnCurrencyChangeListener;
    protected DJRadioGroup mOrderOrSellGroup;
    protected XNumberPicker mPriceSelectPicker;
    protected XNumberPicker mQtySelectPicker;
    /**
     * Reset to null whenever updateCurrencyGroup rebuilds the buttons, and set by
     * notifyCurrencyChanged to the tag of the checked currency button.
     */
    protected String mSelectCurrencyID;
    protected SelectSymbolClickListener mSelectSymbolClickListener;
    protected TradeOrderOverseaSelectSymbolControl mSelectSymbolControl;
    protected XButton mSellBtn;
    protected ViewGroup mTabContent;

    /**
     * Receives the tag string of the currency button the user checks.
     */
    public interface CurrencyChangeListener {
        void onCurrencyChanged(String currencyID);
    }

    /**
     * Fired from reloadLimitPrice, which runs when the limit button is clicked, so the owner can
     * supply a limit price.
     */
    public interface LimitPriceClickListener {
        void onLimitPriceClick();
    }

    /**
     * Receives the symbol control's arguments unchanged when a symbol in the control is clicked.
     */
    public interface SelectSymbolClickListener {
        void onSymbolSelected(Object control, OverseaArea overseaArea, String keyWord, String brokerId, int queryCount);
    }

    public TradeOrderOverseaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.logger = LoggerFactory.getLogger(getClass());
        this.TAG = getClass().getSimpleName();
    }

    /**
     * Delegates with a null attribute set, for creation from code rather than XML.
     */
    public TradeOrderOverseaView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the subview layout with this view as the root, so the layout's children become
     * direct children of this view and can be found with findViewById.
     */
    @Override
    protected void initView() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(AppResources.LayoutIds.layout_trade_order_oversea_subview, this);
        setOrientation(LinearLayout.VERTICAL);
        // Fills the parent in both directions, replacing any layout params supplied by the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mTabContent = (ViewGroup) findViewById(AppResources.IdRes.id_tab_content);
        this.mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);
        this.mSelectSymbolControl = (TradeOrderOverseaSelectSymbolControl) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
        this.mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        this.mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_oversea_btn_limit_price);
        this.mFivePriceButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_oversea_btn_five_price);
        this.mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);
        this.mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
        this.mInfoCalcStockValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
        this.mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);
        this.mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
        this.mInfoTradeUnitView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
        this.mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        this.mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
        this.mOrderOrSellGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tabview_indicator_dock);
        this.mCurrencyGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_oversea_currency_group);
        this.mClearBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_oversea_clear_btn);
        this.mBuyBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_oversea_buy_btn);
        this.mSellBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_oversea_sell_btn);
        // Runs before any account is handled here, so while mSelectAccount is still null this
        // disables the symbol control.
        updateSymbolControlEnabled();
        // Clicking a symbol is forwarded to mSelectSymbolClickListener. Choosing a new area goes
        // through the same path as the Clear button.
        this.mSelectSymbolControl.setOnEventListener(new TradeOrderOverseaSelectSymbolControl.OnEventListener() {
            @Override
            public void onSymbolClick(Object control, OverseaArea overseaArea, String keyWord, String brokerId, int queryCount) {
                if (TradeOrderOverseaView.this.mSelectSymbolClickListener != null) {
                    TradeOrderOverseaView.this.mSelectSymbolClickListener.onSymbolSelected(control, overseaArea, keyWord, brokerId, queryCount);
                }
            }

            @Override
            public void onAreaSelected(OverseaArea overseaArea) {
                TradeOrderOverseaView.this.onClearClicked();
            }
        });
        // No side is selected until applyTabType checks one of the buy or sell tabs.
        this.mTabType = OrderSide.None;
        // mCurrentQty mirrors the picker text on every change, even before a symbol is loaded.
        // mQtyChangeListener is only told once symbol data exists.
        this.mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                TradeOrderOverseaView.this.logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mQtySelectPicker.getCurrentValue());
                TradeOrderOverseaView tradeOrderOverseaView = TradeOrderOverseaView.this;
                tradeOrderOverseaView.mCurrentQty = tradeOrderOverseaView.mQtySelectPicker.getCurrentValue();
                if (TradeOrderOverseaView.this.mSymbolData == null || TradeOrderOverseaView.this.mQtyChangeListener == null) {
                    return;
                }
                TradeOrderOverseaView.this.mQtyChangeListener.onQtyChanged();
            }
        });
        // With symbol data loaded, a non-empty numeric value such as "12.5" marks the price as
        // user-entered (PriceType.None). Empty text, non-numeric text or missing symbol data set
        // mPriceType to null. In both cases the price listener receives the same value that was
        // just stored.
        this.mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                TradeOrderOverseaView.this.logger.debug("{}, mPriceSelectPicker, onValueChanged, value={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mPriceSelectPicker.getCurrentValue());
                TradeOrderOverseaView tradeOrderOverseaView = TradeOrderOverseaView.this;
                tradeOrderOverseaView.mCurrentPrice = tradeOrderOverseaView.mPriceSelectPicker.getCurrentValue();
                String currentValue = TradeOrderOverseaView.this.mPriceSelectPicker.getCurrentValue();
                if (TradeOrderOverseaView.this.mSymbolData != null && currentValue != null && !currentValue.equals("") && TradeUtil.isNumeric(currentValue)) {
                    TradeOrderOverseaView.this.mPriceType = PriceType.None;
                    if (TradeOrderOverseaView.this.mPriceChangeListener != null) {
                        TradeOrderOverseaView.this.mPriceChangeListener.onPriceTypeChanged(PriceType.None);
                        return;
                    }
                    return;
                }
                TradeOrderOverseaView.this.mPriceType = null;
                if (TradeOrderOverseaView.this.mPriceChangeListener != null) {
                    TradeOrderOverseaView.this.mPriceChangeListener.onPriceTypeChanged(null);
                }
            }
        });
        // mIsPricePickerEdit follows the focus of the price field. Gaining focus also turns off
        // the price progress indicator; losing focus leaves it as it is.
        this.mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                TradeOrderOverseaView.this.logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TradeOrderOverseaView.this.TAG, Boolean.valueOf(hasFocus));
                TradeOrderOverseaView.this.mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    TradeOrderOverseaView.this.setPriceLoading(false);
                }
            }
        });
        // Tapping the qty field opens the plain numeric keyboard with no anchor view.
        this.mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText numericEditText) {
                TradeOrderOverseaView.this.showNumericKeyboard(KeyboardType.KEYBOARD_NUMERIC, numericEditText, null);
            }
        });
        // The price keyboard is also given mFivePriceButton as its third argument, which the qty
        // keyboard is not.
        this.mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText numericEditText) {
                TradeOrderOverseaView.this.showNumericKeyboard(KeyboardType.KEYBOARD_NUMERIC, numericEditText, TradeOrderOverseaView.this.mFivePriceButton);
            }
        });
        // The step buttons on both pickers do nothing here beyond forwarding to
        // mQtySelectClickListener or mPriceSelectClickListener. With no listener set, a step click
        // has no effect.
        this.mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                TradeOrderOverseaView.this.logger.debug("{}, mQtySelectPicker, doIncrease, mQtySelectClickListener={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mQtySelectClickListener);
                if (TradeOrderOverseaView.this.mQtySelectClickListener != null) {
                    TradeOrderOverseaView.this.mQtySelectClickListener.onQtyUp();
                }
            }
        });
        this.mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                TradeOrderOverseaView.this.logger.debug("{}, mQtySelectPicker, doDecrease, mQtySelectClickListener={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mQtySelectClickListener);
                if (TradeOrderOverseaView.this.mQtySelectClickListener != null) {
                    TradeOrderOverseaView.this.mQtySelectClickListener.onQtyDown();
                }
            }
        });
        this.mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                TradeOrderOverseaView.this.logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mPriceSelectClickListener);
                if (TradeOrderOverseaView.this.mPriceSelectClickListener != null) {
                    TradeOrderOverseaView.this.mPriceSelectClickListener.onPriceUp();
                }
            }
        });
        this.mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                TradeOrderOverseaView.this.logger.debug("{}, mPriceSelectPicker, doDecrease, mPriceSelectClickListener={}", TradeOrderOverseaView.this.TAG, TradeOrderOverseaView.this.mPriceSelectClickListener);
                if (TradeOrderOverseaView.this.mPriceSelectClickListener != null) {
                    TradeOrderOverseaView.this.mPriceSelectClickListener.onPriceDown();
                }
            }
        });
        // The limit and five-price buttons share one pressed drawable. The Clear button below
        // reuses its own background as its pressed drawable.
        this.mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        this.mLimitButton.setOnClickListener(this);
        this.mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        this.mFivePriceButton.setOnClickListener(this);
        // Both radio groups report to onCheckedChanged2, which tells them apart by id or by
        // reference.
        this.mOrderOrSellGroup.setOnCheckedChangedListener(this);
        this.mCurrencyGroup.setOnCheckedChangedListener(this);
        this.mClearBtn.setPressedDrawable(this.mClearBtn.getBackground(), true, false);
        this.mClearBtn.setOnClickListener(this);
        this.mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_trade_order_buy_btn), true, false);
        this.mBuyBtn.setOnClickListener(this);
        this.mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_trade_order_sell_btn), true, false);
        this.mSellBtn.setOnClickListener(this);
    }

    /**
     * The control is enabled only when an account is selected and the control reports at least one
     * supported area. A null area list counts the same as an empty one.
     */
    private void updateSymbolControlEnabled() {
        if (this.mSelectAccount == null) {
            this.mSelectSymbolControl.setEnabled(false);
        } else if (this.mSelectSymbolControl.getSupportAreaList() != null && this.mSelectSymbolControl.getSupportAreaList().size() != 0) {
            this.mSelectSymbolControl.setEnabled(true);
        } else {
            this.mSelectSymbolControl.setEnabled(false);
        }
    }

    /**
     * Both spinner callbacks lead to handleAccountChanged; only the button callback flags the
     * change as coming from a button click.
     */
    public void initAccountView() {
        this.logger.debug("{}, initAccountView", this.TAG);
        this.mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        this.mAccountSpinner.initView();
        this.mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                TradeOrderOverseaView.this.handleAccountChanged(false);
            }
        });
        this.mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                TradeOrderOverseaView.this.handleAccountChanged(true);
            }
        });
        // When setAccountType(AccountType.Sub) returns true and no account has been adopted yet,
        // the spinner's current selection is taken over once, without waiting for a change
        // callback.
        if (!this.mAccountSpinner.setAccountType(AccountType.Sub) || this.mSelectAccount != null) {
            return;
        }
        handleAccountChanged(false);
    }

    /**
     * Only asks the spinner to show its no-account hint; no enabled state is changed here.
     */
    public void setAccountSpinnerEnabled() {
        this.mAccountSpinner.showNoAccountHint(true);
    }

    /**
     * Accounts are compared by reference, so reselecting the same object does nothing. Otherwise
     * the symbol control gets the new account, the currency buttons are rebuilt from its row key
     * (null when no account is selected), and the control's enabled state is re-evaluated. Only
     * after that is the account listener told.
     */
    private void handleAccountChanged(boolean fromButtonClick) {
        TradeQueryToolbarView tradeQueryToolbarView = this.mAccountSpinner;
        if (tradeQueryToolbarView != null) {
            TradeAccount selectedAccount = tradeQueryToolbarView.getSelectedAccount();
            this.logger.debug("handleAccountChanged, tmpAccount={}, mSelectAccount={}", selectedAccount, this.mSelectAccount);
            if (this.mSelectAccount == selectedAccount) {
                return;
            }
            this.mSelectAccount = selectedAccount;
            String rowKey = selectedAccount != null ? selectedAccount.getRowKey() : null;
            this.mSelectSymbolControl.setTradeAccount(selectedAccount);
            updateCurrencyGroup(rowKey);
            updateSymbolControlEnabled();
            if (this.mAccountChangeListener != null) {
                this.mAccountChangeListener.onAccountCheckedChanged(fromButtonClick);
            }
        }
    }

    /**
     * Unlike handleAccountChanged, this updates only the field and the spinner, and always
     * notifies with false. The symbol control, the currency group and the enabled state are left
     * as they are. If the spinner reports the change back, handleAccountChanged returns early
     * because the references already match.
     */
    public void setSelectAccount(TradeAccount tradeAccount) {
        if (tradeAccount == this.mSelectAccount) {
            return;
        }
        this.mSelectAccount = tradeAccount;
        this.mAccountSpinner.setSelectedTradeAccount(tradeAccount);
        if (this.mAccountChangeListener != null) {
            this.mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    /**
     * Clears the current currency and all buttons first, so a null or empty support list leaves no
     * buttons and mSelectCurrencyID null. Only the first entry of the support list is split into
     * currency codes. Each button gets the same width, measured from a reference string in font 7,
     * and a height of -1 (MATCH_PARENT).
     */
    private void updateCurrencyGroup(String rowKey) {
        List<String> supportCurrencyList = TradeDefaults.getSupportCurrencyList(rowKey);
        this.mSelectCurrencyID = null;
        this.mCurrencyGroup.removeAllViews();
        if (supportCurrencyList != null && supportCurrencyList.size() > 0) {
            String string = getContext().getResources().getString(AppResources.StringIds.estWidthText_Text_3);
            float textWidth = ThemeManager.getInstance().getFont(7).measureWidth(string);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(textWidth), -1);
            List<String> splitToList = TradeDefaults.splitToList(supportCurrencyList.get(0));
            if (splitToList.size() > 0) {
                for (DJToolbarRadioButton dJToolbarRadioButton : createCurrencyButtons(7, TradeDefaults.getBrokerFieldPairs(rowKey, splitToList))) {
                    int round = Math.round(getContext().getResources().getDimension(AppResources.DimenIds.dimen_trade_button_padding));
                    dJToolbarRadioButton.setPadding(round, round, round, round);
                    this.mCurrencyGroup.addView(dJToolbarRadioButton, layoutParams);
                }
                // Checks the first button when there is one. If the group reports this check,
                // onCheckedChanged2 sets mSelectCurrencyID to that button's tag.
                if (this.mCurrencyGroup.getChildAt(0) != null) {
                    DJRadioGroup dJRadioGroup = this.mCurrencyGroup;
                    dJRadioGroup.check(dJRadioGroup.getChildAt(0).getId());
                }
            }
        }
    }

    private List<DJToolbarRadioButton> createCurrencyButtons(int i, List<Pair2<String, String>> list) {
        return new ArrayList<>();
    }

    /**
     * Always disables buy and sell. The limit and five-price buttons follow the presence of symbol
     * data.
     */
    @Override
    protected void resetInputs() {
        updateBuySellButtons();
        updateLimitButton(false);
        updateFivePriceButton(false);
    }

    /**
     * Passing true always disables the button. Passing false enables it only when symbol data is
     * loaded. resetLimitAndFivePrice uses true, and setSymbolData and resetInputs use
     * false.
     */
    private void updateLimitButton(boolean forceDisabled) {
        if (!forceDisabled) {
            if (this.mSymbolData != null) {
                setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, true);
                return;
            } else {
                setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, false);
                return;
            }
        }
        setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, false);
    }

    /**
     * Applies the same rule as updateLimitButton to the five-price button.
     */
    private void updateFivePriceButton(boolean forceDisabled) {
        if (!forceDisabled) {
            if (this.mSymbolData != null) {
                setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, true);
                return;
            } else {
                setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, false);
                return;
            }
        }
        setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, false);
    }

    /**
     * Disables both order buttons unconditionally. They are only turned back on through
     * updateBuySellButton or setButtonEnabled.
     */
    private void updateBuySellButtons() {
        setButtonEnabled(AbsTradeOrderView.QuickPriceAction.BUY, false);
        setButtonEnabled(AbsTradeOrderView.QuickPriceAction.SELL, false);
    }

    /**
     * Only checks the matching radio button. Background and button visibility change through
     * onTabTypeChanged, not here.
     */
    @Override
    protected void applyTabType(OrderSide orderSide) {
        this.mOrderOrSellGroup.check(getTabId(orderSide));
    }

    /**
     * Only OrderSide.B and OrderSide.S are handled. For any other side the background and the
     * buy/sell visibility stay as they were.
     */
    @Override
    protected void onTabTypeChanged(OrderSide orderSide) {
        if (orderSide == OrderSide.B) {
            this.mTabContent.setBackgroundResource(AppResources.DrawableIds.style_buytab_background);
            updateBuySellVisibility(OrderSide.B);
        } else if (orderSide == OrderSide.S) {
            this.mTabContent.setBackgroundResource(AppResources.DrawableIds.style_selltab_background);
            updateBuySellVisibility(OrderSide.S);
        }
    }

    /**
     * Exactly one of buy and sell is shown for B or S. GONE lets the visible button take the freed
     * space.
     */
    private void updateBuySellVisibility(OrderSide orderSide) {
        if (orderSide == OrderSide.S) {
            this.mSellBtn.setVisibility(View.VISIBLE);
            this.mBuyBtn.setVisibility(View.GONE);
        } else if (orderSide == OrderSide.B) {
            this.mSellBtn.setVisibility(View.GONE);
            this.mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The currency group is matched by id and the side group by reference. The checked currency
     * button's tag is cast to String and used as the currency ID; a button without a tag would
     * pass null.
     */
    @Override
    public void onCheckedChanged2(View view, int checkedId) {
        if (view.getId() == this.mCurrencyGroup.getId()) {
            notifyCurrencyChanged((String) view.findViewById(checkedId).getTag());
        } else if (view == this.mOrderOrSellGroup) {
            onTabChanged(checkedId);
        }
    }

    /**
     * The field is stored before the listener runs, so the listener already sees the new value in
     * mSelectCurrencyID.
     */
    private void notifyCurrencyChanged(String currencyID) {
        this.mSelectCurrencyID = currencyID;
        CurrencyChangeListener currencyChangeListener = this.mOnCurrencyChangeListener;
        if (currencyChangeListener != null) {
            currencyChangeListener.onCurrencyChanged(currencyID);
        }
    }

    public void setOnOverseaSelectSymbolClickListener(SelectSymbolClickListener selectSymbolClickListener) {
        this.mSelectSymbolClickListener = selectSymbolClickListener;
    }

    public void setOnLimitPriceClickListener(LimitPriceClickListener limitPriceClickListener) {
        this.mLimitPriceClickListener = limitPriceClickListener;
    }

    public void setOnCurrencyChangeListener(CurrencyChangeListener currencyChangeListener) {
        this.mOnCurrencyChangeListener = currencyChangeListener;
    }

    public void setOnQtyChangeListener(AbsTradeOrderView.QtyChangeListener qtyChangeListener) {
        this.mQtyChangeListener = qtyChangeListener;
    }

    public void setOnPriceChangeListener(AbsTradeOrderView.PriceChangeListener priceChangeListener) {
        this.mPriceChangeListener = priceChangeListener;
    }

    public void setOnQtySelectClickListener(AbsTradeOrderView.QtySelectClickListener qtySelectClickListener) {
        this.mQtySelectClickListener = qtySelectClickListener;
    }

    public void setOnPriceSelectClickListener(AbsTradeOrderView.PriceSelectClickListener priceSelectClickListener) {
        this.mPriceSelectClickListener = priceSelectClickListener;
    }

    /**
     * Only the numeric check is applied. Unlike the price picker listener, this does not check for
     * loaded symbol data or treat empty text specially.
     */
    public boolean isPriceValid(String price) {
        if (TradeUtil.isNumeric(price)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the mirrored field, which is updated by the qty picker listener and by
     * setCurrentQty. The picker is not read live, so after updateAccountInfo this returns "" even
     * if the picker still shows text.
     */
    @Override
    public String getCurrentQty() {
        return this.mCurrentQty;
    }

    public OverseaArea getSelectArea() {
        return this.mSelectSymbolControl.getSelectArea();
    }

    /**
     * Returns the mirrored field, set by the price picker listener, setCurrentPrice and
     * updateAccountInfo.
     */
    @Override
    public String getCurrentPrice() {
        return this.mCurrentPrice;
    }

    public AccountType getAccountType() {
        return this.mAccountSpinner.getAccountType();
    }

    /**
     * The field is written before the picker. If the picker fires its change listener, that
     * listener rewrites mCurrentPrice with the same value and recomputes mPriceType.
     */
    @Override
    public void setCurrentPrice(String price) {
        this.mCurrentPrice = price;
        this.mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        this.mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    /**
     * The value "-1" is turned into an empty string: "-1" clears both the field and the picker,
     * while "100" is stored as it is. qty must not be null, since equals is called on it.
     */
    @Override
    public void setCurrentQty(String qty) {
        if (qty.equals(String.valueOf(-1))) {
            this.mCurrentQty = "";
        } else {
            this.mCurrentQty = qty;
        }
        this.mQtySelectPicker.setCurrentValue(this.mCurrentQty);
    }

    /**
     * Toggles the spinner inside the price picker. Focusing the price field always turns it off.
     */
    public void setPriceLoading(boolean progressVisible) {
        this.mPriceSelectPicker.setProgressVisible(progressVisible);
    }

    @Override
    public boolean isOrderValid() {
        return this.mPriceSelectPicker.isProgressVisible();
    }

    /**
     * Resets the price hint before asking the owner for a limit price. This is the path taken when
     * the limit button is clicked.
     */
    @Override
    public void reloadLimitPrice() {
        this.mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        LimitPriceClickListener limitPriceClickListener = this.mLimitPriceClickListener;
        if (limitPriceClickListener != null) {
            limitPriceClickListener.onLimitPriceClick();
        }
    }

    /**
     * Resets the price hint the same way as reloadLimitPrice, but sets the given price directly
     * instead of notifying a listener.
     */
    public void setPriceText2(String price) {
        this.mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(price);
    }

    public void clearQty() {
        this.mQtySelectPicker.invokeEditClick();
    }

    @Override
    public void setLimitPriceData(Pair2<String, String> pair2, Pair2<String, String> pair22) {
        this.mSelectSymbolControl.refreshSymbol(pair2);
    }

    @Override
    public void refreshQuote() {
        this.mSelectSymbolControl.clearSelection();
    }

    /**
     * Only B and S map to a button; any other side is ignored apart from the log line.
     */
    public void updateBuySellButton(boolean enabled, OrderSide orderSide) {
        this.logger.debug("{}, updateBuySellButton, enable={}, tabType={}", this.TAG, Boolean.valueOf(enabled), orderSide);
        if (orderSide == OrderSide.B) {
            setButtonEnabled(AbsTradeOrderView.QuickPriceAction.BUY, enabled);
        } else if (orderSide == OrderSide.S) {
            setButtonEnabled(AbsTradeOrderView.QuickPriceAction.SELL, enabled);
        }
    }

    /**
     * Maps each action to its button. An action not listed here changes nothing.
     */
    public void setButtonEnabled(AbsTradeOrderView.QuickPriceAction quickPriceAction, boolean enabled) {
        if (quickPriceAction == AbsTradeOrderView.QuickPriceAction.LIMIT) {
            this.mLimitButton.setEnabled(enabled);
        } else if (quickPriceAction == AbsTradeOrderView.QuickPriceAction.FIVEPRICE) {
            this.mFivePriceButton.setEnabled(enabled);
        } else if (quickPriceAction == AbsTradeOrderView.QuickPriceAction.BUY) {
            this.mBuyBtn.setEnabled(enabled);
        } else if (quickPriceAction == AbsTradeOrderView.QuickPriceAction.SELL) {
            this.mSellBtn.setEnabled(enabled);
        } else if (quickPriceAction == AbsTradeOrderView.QuickPriceAction.CLEAR) {
            this.mClearBtn.setEnabled(enabled);
        }
    }

    /**
     * Shorthand for setPriceEnabledFlags(active, true).
     */
    @Override
    public void setPriceEnabled(boolean active) {
        this.mPriceSelectPicker.setActiveModeAndReset(active, true);
    }

    @Override
    public void setPriceEnabledFlags(boolean active, boolean showUnitByValue) {
        this.mPriceSelectPicker.setActiveModeAndReset(active, showUnitByValue);
    }

    @Override
    public void setPriceHasUnit(boolean hasUnit) {
        this.mPriceSelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setPriceUnitText(String unitText) {
        this.mPriceSelectPicker.setUnitText(unitText);
    }

    @Override
    public void setPriceHintText(String hintText) {
        this.mPriceSelectPicker.setHintText(hintText);
    }

    @Override
    public void setQtyEnabledFlags(boolean active, boolean showUnitByValue) {
        this.mQtySelectPicker.setActiveModeAndReset(active, showUnitByValue);
    }

    @Override
    public void setQtyHasUnit(boolean hasUnit) {
        this.mQtySelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setQtyUnitText(String unitText) {
        this.mQtySelectPicker.setUnitText(unitText);
    }

    @Override
    public void setSymbolCode(String hintText) {
        this.mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void setQtyUnitAndValueVisibility(boolean valueVisibility, boolean unitVisibility) {
        this.mQtySelectPicker.setUnitAndValueVisibility(valueVisibility, unitVisibility);
    }

    /**
     * Hides with INVISIBLE, so the group keeps its space in the layout. The progress bar below
     * uses GONE instead.
     */
    public void setInfoCalcStockVisible(boolean visible) {
        if (visible) {
            this.mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            this.mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    public void setInfoCalcStockProgressVisible(boolean visible) {
        if (visible) {
            this.mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            this.mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    public void setInfoCalcStockValue(String value) {
        this.mInfoCalcStockValueView.setText(value);
    }

    /**
     * Visibility is only written when it actually changes. Hiding uses GONE, and a group already
     * not VISIBLE is left alone.
     */
    public void setInfoTradeUnitVisible(boolean visible) {
        if (visible) {
            if (this.mInfoTradeUnitGroup.getVisibility() != View.VISIBLE) {
                this.mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
            }
        } else if (this.mInfoTradeUnitGroup.getVisibility() == View.VISIBLE) {
            this.mInfoTradeUnitGroup.setVisibility(View.GONE);
        }
    }

    public void refreshInfoTradeUnitValue(String value) {
        this.logger.debug("{}, refreshInfoTradeUnitValue, value={}", this.TAG, value);
        this.mInfoTradeUnitView.setText(value);
    }

    public void setSelectStockListener(ResultReceiver resultReceiver) {
    }

    /**
     * Forces both quick-price buttons off regardless of symbol data. The next setSymbolData or
     * resetInputs re-evaluates them.
     */
    public void resetLimitAndFivePrice() {
        updateLimitButton(true);
        updateFivePriceButton(true);
    }

    /**
     * Clears the symbol, the mirrored qty and price, and the price type, then disables buy and
     * sell. The picker widgets' displayed text is not touched here.
     */
    @Override
    protected void updateAccountInfo() {
        this.mSymbolData = null;
        this.mCurrentQty = "";
        this.mCurrentPrice = "";
        this.mPriceType = null;
        updateBuySellButtons();
    }

    /**
     * Buttons are matched by reference. The three order buttons each fire one callback on
     * mFuntionClickListener, and nothing is sent while that listener is null.
     */
    @Override
    public void onClick(View view) {
        if (view == this.mLimitButton) {
            reloadLimitPrice();
        } else if (view == this.mFivePriceButton) {
            // Opens the five-price keyboard on the price picker's edit field, anchored to the
            // clicked button.
            showNumericKeyboard(KeyboardType.KEYBOARD_FIVE_PRICE, this.mPriceSelectPicker.getNumericEditText(), view);
        } else if (view == this.mBuyBtn) {
            if (this.mFuntionClickListener != null) {
                this.mFuntionClickListener.onResetOrder();
            }
        } else if (view == this.mSellBtn) {
            if (this.mFuntionClickListener != null) {
                this.mFuntionClickListener.onQuickOrder();
            }
        } else if (view == this.mClearBtn) {
            onClearClicked();
        }
    }

    /**
     * The symbol control is reset before the listener is told, so onCancelOrder sees an empty selection.
     */
    private void onClearClicked() {
        this.mSelectSymbolControl.reset();
        if (this.mFuntionClickListener != null) {
            this.mFuntionClickListener.onCancelOrder();
        }
    }

    /**
     * The base class stores the symbol first, so both button updates see the new value. A null
     * symbol disables them.
     */
    @Override
    public void setSymbolData(SymbolQuery symbolQuery) {
        super.setSymbolData(symbolQuery);
        updateLimitButton(false);
        updateFivePriceButton(false);
    }

    /**
     * The side is always applied from the trade parameters. The qty is applied only when
     * non-empty, so a missing qty keeps the current one. tradeParams must not be null.
     */
    public void updateFromTradeData(TradeParams tradeParams) {
        applyTabType(tradeParams.mBS);
        if (DjHelper.isNullOrEmpty(tradeParams.mQty)) {
            return;
        }
        setCurrentQty(tradeParams.mQty);
    }

    @Override
    public void setSelectedTabIndex(int index) {
    }

    /**
     * An exchange that maps to no overseas area leaves the selection unchanged. Otherwise the
     * area's index for this TSID is selected. If the control reports that as an area selection,
     * the Clear path runs as well.
     */
    public void selectSymbol(String TSID, int exchangeId) {
        BrokerList.Broker.OverseaSetting.ExchangeCodeType overseaAreaByExch = TradeDefaults.getOverseaAreaByExch(TSID, exchangeId);
        if (overseaAreaByExch == null) {
            return;
        }
        this.mSelectSymbolControl.selectArea(Integer.valueOf(TradeDefaults.getAreaIndex(TSID, overseaAreaByExch)));
    }

    /**
     * Does nothing for an empty TSID or a null exchange type; otherwise it selects by index the
     * same way as selectSymbol.
     */
    public void selectSymbolArea(String TSID, BrokerList.Broker.OverseaSetting.ExchangeCodeType exchangeCodeType) {
        if (DjHelper.isNullOrEmpty(TSID) || exchangeCodeType == null) {
            return;
        }
        this.mSelectSymbolControl.selectArea(Integer.valueOf(TradeDefaults.getAreaIndex(TSID, exchangeCodeType)));
    }
}
