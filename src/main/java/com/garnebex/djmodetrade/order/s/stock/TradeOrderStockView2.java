/*
 * Builds the stock order-entry panel and forwards what the user does to listener fields that a
 * controller sets. It wires the account selector, symbol search, quantity and price pickers,
 * quick-price buttons, trade-type and order-type radio groups, a day-trade switch, and buy, sell
 * and clear buttons. Shared state lives in mTradeType, mOrderType, mSelectAccount and
 * mStockMarginInfo. A change to any of them re-runs updateDayTradeBtnState, updateMarginLongState
 * and updateMarginShortState, so the switch and the margin buttons match the current selection.
 * Price text is turned into a PriceType by matching it against the localized up-limit, down-limit
 * and previous-close labels. Every other method dereferences the views bound in initView, so
 * initView must have run first, and account changes are only seen after initAccountSpinner.
 */
package com.garnebex.djmodetrade.order.s.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade.AppResources.DrawableIds;
import com.garnebex.djmodetrade.AppResources.LayoutIds;
import com.garnebex.djmodetrade.AppResources.StringIds;
import com.garnebex.djmodetrade.AppResources.ViewIds;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.controller.TradeOrderSelectSymbolControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderStockView2 extends AbsTradeOrderView2 {
    /**
     * Created from getClass(), so a subclass logs under its own class name rather than this one.
     */
    private final Logger logger;
    protected ViewGroup mTabContent;
    protected DJRadioGroup mOrderOrSellGroup;
    protected TradeOrderSelectSymbolControl mSelectSymbolControl;
    protected XNumberPicker mQtySelectPicker;
    protected XButton mLimitButton;
    protected XButton mUplimitButton;
    protected XButton mDownlimitButton;
    protected XButton mPreCloseButton;
    protected XButton mFivePriceButton;
    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;
    protected XNumberPicker mPriceSelectPicker;
    protected DJRadioGroup mTradeTypeGroup;
    protected DJRadioGroup mOrderTypeGroup;
    protected TextView mInfoMarkDT;
    protected TextView mInfoMarkShortSellDesc;
    protected TextView mInfoMarkWarnMsgDesc;
    protected TextView mInfoQtyMargesDesc;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoCalcStockLabel;
    protected TextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitView;
    protected TextView mInfoMainControlDesc;
    protected StockMarginInfo mStockMarginInfo;
    protected TradeTypeChangeListener mTradeTypeChangeListener;
    protected OrderTypeChangeListener mOrderTypeChangeListener;
    protected Switch mDayTradeBtn;
    /**
     * Current trade type. It is written by setTradeType, or directly by applyOrderParams when no
     * matching button exists, and it stays null until one of those runs.
     */
    protected com.garnebex.djcoretrade.data.order.ProductType mTradeType;
    /**
     * Current order type. setOrderType compares against it and returns early when the value is
     * unchanged, which stops the day-trade switch and order-type updates from calling each other
     * again.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    protected TradeQueryToolbarView mAccountSpinner;
    /**
     * Set only by setTradeType. updateTradeTypeButtons reads it to tell whether a now-disabled
     * after-hours button was the selected one.
     */
    protected boolean mIsAfterSelected;
    /**
     * The odd-lot counterpart of mIsAfterSelected, maintained by the same setTradeType branches.
     */
    protected boolean mIsOddSelected;
    /**
     * Simple class name used as the prefix in debug log lines.
     */
    private String TAG;
    /**
     * Set true by every limit-button click and cleared only by resetLimitBtnClicked, so the
     * controller can poll it and then reset it.
     */
    private boolean mIsLimitBtnClicked;
    protected LimitPriceClickListener mLimitPriceClickListener;
    /**
     * The logger, TAG and flags are assigned only after the superclass constructor returns.
     */
    public TradeOrderStockView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        logger = LoggerFactory.getLogger(getClass());
        TAG = getClass().getSimpleName();
        mIsAfterSelected = false;
        mIsOddSelected = false;
        mIsLimitBtnClicked = false;
    }

    public TradeOrderStockView2(Context context) {
        // The cast to AttributeSet picks the two-argument constructor, which passes no XML
        // attributes.
        this(context, (AttributeSet) null);
    }

    @Override
    protected void initView() {
        // The layout is inflated with this view as root, so its children attach directly under
        // this vertical LinearLayout.
        mInflater.inflate(LayoutIds.layout_trade_order_stock_subview_2, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTabContent = (ViewGroup) findViewById(ViewIds.id_tab_content);
        mAccountSpinner = findViewById(ViewIds.id_tradebar_combobox_account);
        mSelectSymbolControl = (TradeOrderSelectSymbolControl) findViewById(ViewIds.id_tradebar_symbolselect_control);
        mQtySelectPicker = (XNumberPicker) findViewById(ViewIds.id_tradebar_qtyselect_picker);
        mLimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_limit_price);
        mUplimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_uplimit_price);
        mDownlimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_downlimit_price);
        mPreCloseButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_preclose_price);
        mFivePriceButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_five_price);
        mPriceSelectPicker = (XNumberPicker) findViewById(ViewIds.id_tradebar_priceselect_btn);

        // Informational text views. They are only shown, hidden or filled by the setters further
        // down.
        mInfoMarkDT = findViewById(ViewIds.id_tradebar_info_mark_short_sell_dt);
        mInfoMarkShortSellDesc = findViewById(ViewIds.id_tradebar_info_mark_short_sell_desc);
        mInfoMarkWarnMsgDesc = findViewById(ViewIds.id_tradebar_info_mark_warn_msg_desc);
        mInfoQtyMargesDesc = findViewById(ViewIds.id_tradebar_info_qty_marges_desc);
        mInfoMainControlDesc = findViewById(ViewIds.id_tradebar_info_main_control_desc);
        mInfoCalcStockViewGroup = findViewById(ViewIds.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = findViewById(ViewIds.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = findViewById(ViewIds.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = findViewById(ViewIds.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = findViewById(ViewIds.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = findViewById(ViewIds.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = findViewById(ViewIds.id_tradebar_trade_unit_value);

        mOrderOrSellGroup = (DJRadioGroup) findViewById(ViewIds.id_tabview_indicator_dock);
        mTradeTypeGroup = (DJRadioGroup) findViewById(ViewIds.id_tradebar_tradetypegroup);
        mOrderTypeGroup = (DJRadioGroup) findViewById(ViewIds.id_tradebar_ordertypegroup);
        mDayTradeBtn = (Switch) findViewById(ViewIds.id_tradebar_day_trade_btn);
        // The switch labels come from string resources, so they follow the device locale.
        mDayTradeBtn.setTextOn(getContext().getResources().getString(StringIds.string_day_trade_on));
        mDayTradeBtn.setTextOff(getContext().getResources().getString(StringIds.string_day_trade_off));
        // Android also calls this listener when setChecked changes the state from code. Unchecking
        // from code can therefore switch the order type back to cash through
        // handleDayTradeBtnChange.
        mDayTradeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleDayTradeBtnChange((Switch) buttonView, isChecked);
            }
        });
        mClearBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_clear_btn);
        mBuyBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_buy_btn);
        mSellBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_sell_btn);

        // The symbol control is limited to stock products and starts with its search edit
        // inactive.
        mSelectSymbolControl.setSearchEditActive(false);
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControl.OnEventListener() {
            @Override
            public void onSearchEvent(Object bean) {
                // A search result reaches the controller only if setOnSelectSymbolClickListener
                // has stored a listener; otherwise it is dropped.
                if (mSelectSymbolClickListener != null)
                    mSelectSymbolClickListener.onSymbolSelected(bean);
            }
        });
        // Keyboard show and hide events for the symbol edit are only logged.
        mSelectSymbolControl.setOnEdittextKeyboardEventListener(new XKeyboardEditText.OnKeyboardEventListener() {
            @Override
            public void onKeyboardShown() {
                logger.debug("onKeyboardOpened");
            }

            @Override
            public void onKeyboardHidden() {
                logger.debug("onKeyboardClosed");
            }
        });

        // The tab starts as None. Until a tab is checked, updateBuySellButton and onTabTypeChanged
        // do nothing.
        mTabType = OrderSide.None;
        // With this helper flag set, the picker keeps showing its value while disabled.
        if (SymbolTradeHelper.isForceClearNoAccountHint())
            mQtySelectPicker.setEnableValueWithDisableState(true);
        // mCurrentQty is updated on every change, but the listener is notified only once a symbol
        // is loaded.
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null && mQtyChangeListener != null)
                    mQtyChangeListener.onQtyChanged();
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint())
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        // Maps the new price text to a PriceType. An exact up-limit label gives UPLIMIT,
        // down-limit gives DOWNLIMIT, previous-close gives REFPRICE, and a numeric string gives
        // None. Any other text, empty text, or no loaded symbol leaves the type null. The result
        // is stored and passed to the listener in every case.
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String newPrice = mPriceSelectPicker.getCurrentValue();
                PriceType tmpPT = null;
                if (mSymbolData != null && newPrice != null && !newPrice.equals("")) {
                    // The hint is cleared only when the picker is not being edited. Each matched
                    // branch below then puts the select-price hint back.
                    if (!mIsPricePickerEdit)
                        setPriceHintText(null);
                    if (newPrice.equals(getContext().getResources().getString(StringIds.string_uplimit_price))) {
                        tmpPT = PriceType.UPLIMIT;
                        setPriceHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
                        // Moves the cursor to the end so further keypresses append after the
                        // current text.
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    } else if (newPrice.equals(getContext().getResources().getString(StringIds.string_downlimit_price))) {
                        tmpPT = PriceType.DOWNLIMIT;
                        setPriceHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    } else if (newPrice.equals(getContext().getResources().getString(StringIds.string_pre_price))) {
                        tmpPT = PriceType.REFPRICE;
                        setPriceHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    } else if (TradeUtil.isNumeric(newPrice)) {
                        tmpPT = PriceType.None;
                        setPriceHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    }
                    logger.debug("{}, tmpPT={}, isKeyboardOpened={}", TAG, tmpPT, TradeKeyboardController.isKeyboardOpen());
                    // Typing over a quick-price label keeps only the last typed character as the new price
                    if (TradeKeyboardController.isKeyboardOpen() && tmpPT != PriceType.None) {
                        String oldPrice = mPriceSelectPicker.getCurrentValue();
                        boolean maybeInput = false;
                        if (oldPrice.length() > 2 && (oldPrice.contains(getContext().getResources().getString(StringIds.string_uplimit_price)) || oldPrice.contains(getContext().getResources().getString(StringIds.string_downlimit_price))
                                || oldPrice.contains(getContext().getResources().getString(StringIds.string_pre_price))))
                            maybeInput = true;
                        if (maybeInput) {
                            tmpPT = PriceType.None;
                            oldPrice = oldPrice.substring(oldPrice.length() - 1);
                            // Shows the typed value and hides the unit, because the price is now a
                            // number again.
                            mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                            setCurrentPrice(oldPrice);
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        }
                    }
                }
                // Stored even when null, so code reading mPriceType sees that the text matched
                // nothing.
                mPriceType = tmpPT;
                if (mPriceChangeListener != null)
                    mPriceChangeListener.onPriceTypeChanged(tmpPT);
            }
        });
        // mIsPricePickerEdit follows focus, and the listener above reads it to decide whether to
        // clear the hint. Gaining focus hides the progress indicator, which makes isOrderValid
        // return false. The hint is not set during after-hours trading.
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    setPriceFocusMode(false);
                    if (mTradeType != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
                        setPriceHintText(getContext().getResources().getString(StringIds.string_hint_select_price));
                }
            }
        });
        // Tapping the quantity edit opens the plain numeric keyboard with no companion view.
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText numericEt) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, numericEt, null);
            }
        });
        // The price edit opens the same keyboard but passes the five-price button as the third
        // argument, where the quantity picker passes null.
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText numericEt) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, numericEt, mFivePriceButton);
            }
        });
        // The arrows do not change the value themselves. The controller's listener does the
        // stepping, and nothing happens if no listener is set.
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {

            @Override
            public void onIncrease() {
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
        // Price stepping is delegated the same way, to mPriceSelectPicker's listener.
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {

            @Override
            public void onIncrease() {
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
        // Every quick-price, buy, sell and clear button shares this view's onClick, which tells
        // them apart by view id or reference.
        mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mLimitButton.setOnClickListener(this);
        mUplimitButton.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mUplimitButton.setOnClickListener(this);
        mDownlimitButton.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mDownlimitButton.setOnClickListener(this);
        mPreCloseButton.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mPreCloseButton.setOnClickListener(this);
        mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mFivePriceButton.setOnClickListener(this);
        // All three radio groups report to onCheckedChanged2, which routes by group.
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mTradeTypeGroup.setOnCheckedChangedListener(this);
        mOrderTypeGroup.setOnCheckedChangedListener(this);
        // The clear button reuses its own background as its pressed drawable.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        mClearBtn.setOnClickListener(this);
        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);
        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
        // Builds the trade-type and order-type buttons for whatever account is selected when the
        // view is built.
        updateTTButtons(mSelectAccount, ProductType.Stock, mTradeTypeGroup);
        updateOTButtons(mSelectAccount, ProductType.Stock, mOrderTypeGroup);
    }

    /**
     * Must be called after initView, because it uses mAccountSpinner. A spinner selection calls
     * onAccountChanged(false) and the toolbar button calls onAccountChanged(true). If
     * setAccountType returns true and no account is held yet, the current selection is pulled
     * once.
     */
    public void initAccountSpinner() {
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                TradeOrderStockView2.this.onAccountChanged(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                onAccountChanged(true);
            }
        });
        if (mAccountSpinner.setAccountType(AccountType.Stock)) {
            if (mSelectAccount == null) {
                onAccountChanged(false);
            }
        }
    }

    /**
     * Turning the switch on changes the order type only on the sell tab and only from cash to day
     * trade. Turning it off reverts day trade to cash on any tab. Example: on sell with cash,
     * checking gives STK_DAYTRADE, and unchecking later gives STK_CASH. The alert appears on every
     * check when the build info enables it.
     */
    private void handleDayTradeBtnChange(Switch view, boolean isChecked) {
        logger.debug("TEST_DAY_TRADE, handleDayTradeBtnChange, isChecked={}", isChecked);
        if (isChecked && AppContextHolder.getAppBuildInfo().mShowDayTradeAlert)
            showDayTradeAlert();
        if (isChecked && mTabType == OrderSide.S && mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH)
            setOrderType(com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE);
        else if (!isChecked && mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE)
            setOrderType(com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);
    }

    /**
     * Shows a single-OK dialog on the activity from FullScreenHelper, with the app name as title.
     */
    private void showDayTradeAlert() {
        MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                .setTitle(FullScreenHelper.getActivity().getString(StringIds.app_name))
                .setType(MessageBox.MessageType.MB_OK)
                .setMessage(getContext().getResources().getString(StringIds.string_can_day_trade_alert_default), Gravity.CENTER)
                .setButtonText(MessageBox.ButtonType.OK, StringIds.messageBoxConfirm)
                .build()
                .show();
    }

    /**
     * Does nothing when the spinner returns the same reference that is already held. Otherwise the
     * buttons are rebuilt for the new account. A non-credit account cannot keep margin long,
     * margin short or day trade, so the cash button is checked, which reaches setOrderType through
     * onCheckedChanged2. The listener is told even when the new account is null.
     */
    private void onAccountChanged(boolean showDialog) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            if (mSelectAccount != account) {
                this.mSelectAccount = account;
                updateTTButtons(mSelectAccount, ProductType.Stock, mTradeTypeGroup);
                updateOTButtons(mSelectAccount, ProductType.Stock, mOrderTypeGroup);
                if (account != null) {
                    if (!account.isStockCredit()) {
                        if (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG || mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT
                                || mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                            DJToolbarRadioButton button = findOTButton(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);//股票 - 普通 - 現股
                            if (button != null)
                                mOrderTypeGroup.check(button.getId());
                        }
                    }
                }
                if (mAccountChangeListener != null)
                    mAccountChangeListener.onAccountCheckedChanged(showDialog);
            }
        }
    }

    /**
     * Re-applies the no-account hint and every enable rule for the current state, then asks the
     * listener to refresh without a dialog.
     */
    public void refreshAll() {
        mAccountSpinner.showNoAccountHint(true);
        updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mSelectAccount, mStockMarginInfo);
        updateMarginLongState(mTradeType, mSelectAccount);
        updateMarginShortState(mTradeType, mSelectAccount);
        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    /**
     * Goes through the spinner, so its account listener drives onAccountChanged rather than this
     * method setting the field itself.
     */
    public void setSelectedAccount(TradeAccount selectAccount) {
        if (selectAccount != this.mSelectAccount) {
            mAccountSpinner.setSelectedAccountAndNofity(selectAccount);
        }
    }


    @Override
    public void resetInputs() {
        disableBuySellButtons();
    }

    // Falls back to the default trade type when the selected after-hours or odd-lot button got disabled.
    private void updateTradeTypeButtons() {
        DJToolbarRadioButton afterButton = findTTButton(mTradeTypeGroup, com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER);
        DJToolbarRadioButton oddButton = findTTButton(mTradeTypeGroup, com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
        // Re-evaluates whether each button is enabled for the current account before reading
        // isEnabled below. A missing button is skipped by the null checks.
        updateButtonEnabled(mSelectAccount, afterButton, true);
        updateButtonEnabled(mSelectAccount, oddButton, true);
        boolean needResetTT = true;
        if (afterButton != null && !afterButton.isEnabled() && mIsAfterSelected)
            needResetTT = true;
        else if (oddButton != null && !oddButton.isEnabled() && mIsOddSelected)
            needResetTT = true;
        else
            needResetTT = false;
        if (needResetTT)
            selectTTButton(mTradeTypeGroup, mDefaultTT);
    }

    private void disableBuySellButtons() {
        setButtonEnabled(QuickPriceAction.BUY, false);
        setButtonEnabled(QuickPriceAction.SELL, false);
    }


    @Override
    protected void applyTabType(OrderSide bs) {
        mOrderOrSellGroup.check(getTabId(bs));
    }

    @Override
    protected void onTabTypeChanged(OrderSide bs) {
        if (bs == OrderSide.B) { //買
            mTabContent.setBackgroundResource(DrawableIds.style_buytab_background);
            updateBuySellVisibility(OrderSide.B);
        } else if (bs == OrderSide.S) { //賣
            mTabContent.setBackgroundResource(DrawableIds.style_selltab_background);
            updateBuySellVisibility(OrderSide.S);
        }
    }

    private void updateBuySellVisibility(OrderSide bs) {
        if (bs == OrderSide.S) {
            mSellBtn.setVisibility(VISIBLE);
            mBuyBtn.setVisibility(GONE);
        } else if (bs == OrderSide.B) {
            mSellBtn.setVisibility(GONE);
            mBuyBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Day trade counts as supported only when the supported order-type list exists and contains
     * STK_DAYTRADE.
     */
    private boolean isBrokerSupportDayTrade() {
        return mSupportOTList != null && mSupportOTList.contains(com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE);
    }

    /**
     * Unchecking before disabling lets the switch listener revert a day-trade order type to cash.
     */
    private void enableDayTradeBtn(boolean enable) {
        logger.debug("TRACE_DAY_TRADE, enableDayTradeBtn, show={}", enable);
        if (!enable) {
            uncheckDayTradeBtn();
        }
        mDayTradeBtn.setEnabled(enable);
    }

    private void uncheckDayTradeBtn() {
        // When day trade is unsupported the switch is left as it is, and only disabled.
        if (isBrokerSupportDayTrade()) {//現股當沖是否支援
            mDayTradeBtn.setChecked(false);
        }
    }

    /**
     * Returns early with the switch disabled and unchecked if the order-type list lacks day trade.
     * Without margin info the symbol counts as not day-tradable. If TradeDefaults allows the sell
     * day-trade option, the switch is enabled and checked only when the order type is already day
     * trade. It is never unchecked on this enabled path.
     */
    public void updateDayTradeBtnState(OrderSide bs, com.garnebex.djcoretrade.data.order.ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, TradeAccount selAccount, StockMarginInfo marginInfo) {
        logger.debug("TRACE_DAY_TRADE, updateDayTradeBtnState, isBrokerSupportDayTrade={}", isBrokerSupportDayTrade());
        if (!isBrokerSupportDayTrade()) {
            enableDayTradeBtn(false);
            return;
        }
        boolean canSymbolDayTrade = false;
        if (marginInfo != null) {
            canSymbolDayTrade = marginInfo.canDayTrade;
        }
        logger.debug("TRACE_DAY_TRADE, updateDayTradeBtnState, stockMarginInfo={}, canSymbolDayTrade={}",
                marginInfo, canSymbolDayTrade
        );
        logger.debug("TRACE_DAY_TRADE, updateDayTradeBtnState, isBrokerSupportDayTrade={}, isShowDayTrade={}",
                isBrokerSupportDayTrade(), TradeDefaults.isShowSellDayTrade(bs, tt, selAccount, canSymbolDayTrade));
        if (TradeDefaults.isShowSellDayTrade(bs, tt, selAccount, canSymbolDayTrade)) {//現股當沖顯示
            enableDayTradeBtn(true);
            if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {//現股當沖
                mDayTradeBtn.setChecked(true);
            }
        } else {
            enableDayTradeBtn(false);
        }
    }

    /**
     * A None trade type leaves the margin-long button untouched; a null one still proceeds.
     * Otherwise canOrderStock decides whether the button is enabled.
     */
    public void updateMarginLongState(com.garnebex.djcoretrade.data.order.ProductType tt, TradeAccount selectAccount) {
        if (tt == com.garnebex.djcoretrade.data.order.ProductType.None)
            return;
        if (canOrderStock(tt, selectAccount)) {
            setOTButtonEnabled(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG, true);
        } else {
            setOTButtonEnabled(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG, false);
        }
    }

    /**
     * Same pattern as updateMarginLongState, but the margin-short button follows
     * canOrderStockAfter.
     */
    public void updateMarginShortState(com.garnebex.djcoretrade.data.order.ProductType tt, TradeAccount selectAccount) {
        if (tt == com.garnebex.djcoretrade.data.order.ProductType.None)
            return;
        if (canOrderStockAfter(tt, selectAccount)) {
            setOTButtonEnabled(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT, true);
        } else {
            setOTButtonEnabled(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT, false);
        }
    }

    @Override
    protected void onTTSelected(int resId) {
        // The superclass handles the selection first. The checks below then make the group show
        // mTradeType, or the default when that type is not in the supported list.
        super.onTTSelected(resId);

        if (!mSupportTTList.contains(mTradeType)) {
            selectTTButton(mTradeTypeGroup, mDefaultTT);
        } else {
            DJToolbarRadioButton selectedTT = findTTButton(mTradeTypeGroup, mTradeType);
            if (selectedTT != null) {
                mTradeTypeGroup.check(selectedTT.getId());
            }
        }
        // Refreshes the after-hours and odd-lot enablement before the dependent order-type state
        // is recomputed.
        updateTradeTypeButtons();
        updateTradeTypeState(mTradeType);
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), resId, mSupportTTBtnList);
    }

    @Override
    protected void onOTSelected(int resId) {
        // If the current order type is not supported, the default comes from TradeDefaults when
        // trade settings are enabled, or from mDefaultOT otherwise.
        super.onOTSelected(resId);

        if (!mSupportOTList.contains(mOrderType)) {
            if (TradeUtil.isTradeSettingEnabled())
                selectOrderType(TradeDefaults.getDefaultStockOT(ProductType.Stock, mSelectAccount));
            else
                selectOTButton(mOrderTypeGroup, mDefaultOT);
        } else {
            DJToolbarRadioButton selectedOT = findOTButton(mOrderTypeGroup, mOrderType);
            if (selectedOT != null) {
                mOrderTypeGroup.check(selectedOT.getId());
            }
        }
        updateOrderTypeGroupView(mOrderType);
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), resId, mSupportOTBtnList);
    }

    @Override
    public void onCheckedChanged2(View radioGroup, int checkedId) {
        if (radioGroup.getId() == mTradeTypeGroup.getId()) {
            setTradeType(getTTByViewId(mTradeTypeGroup, checkedId));
        } else if (radioGroup.getId() == mOrderTypeGroup.getId()) {
            setOrderType(getOrderTypeByButtonId(checkedId));
        } else if (radioGroup == mOrderOrSellGroup) {
            onTabChanged(checkedId);
        }
    }

    /**
     * The order type is read from the button's tag. An id with no matching child, such as a
     * cleared check, returns null.
     */
    private com.garnebex.djcoretrade.data.order.AccountType getOrderTypeByButtonId(int checkedId) {
        DJToolbarRadioButton ttButton = mOrderTypeGroup.findViewById(checkedId);
        if (ttButton != null) {
            return (com.garnebex.djcoretrade.data.order.AccountType) ttButton.getTag();
        }
        return null;
    }

    // 設定交易型態
    private void setTradeType(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        mTradeType = tradeType;

        if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
            mIsOddSelected = false;
            mIsAfterSelected = false;
        } else if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            mIsOddSelected = false;
            mIsAfterSelected = true;
        } else if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            mIsOddSelected = true;
            mIsAfterSelected = false;
        }

        if (mTradeTypeChangeListener != null)
            mTradeTypeChangeListener.onTradeTypeChanged(mTradeType);

        updateTradeTypeState(mTradeType);
    }

    /**
     * A null type does nothing. Odd-lot on a credit account forces cash. The day-trade,
     * margin-long and margin-short state is then recomputed for the given type.
     */
    public void updateTradeTypeState(com.garnebex.djcoretrade.data.order.ProductType aTradeType) {
        if (aTradeType == null)
            return;

        // Odd-lot orders on a credit account fall back to the cash order type
        if (mSelectAccount != null && mSelectAccount.isStockCredit() && aTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            DJToolbarRadioButton ttButton = findOTButton(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);
            if (ttButton != null) {
                // Checking the cash button fires onCheckedChanged2 and then setOrderType, so it is
                // skipped when cash is already the type.
                if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.STK_CASH)
                    mOrderTypeGroup.check(ttButton.getId());
            }
        }
        updateDayTradeBtnState(mTabType, aTradeType, mOrderType, mSelectAccount, mStockMarginInfo);
        updateMarginLongState(aTradeType, mSelectAccount);
        updateMarginShortState(aTradeType, mSelectAccount);
    }

    /**
     * 設定委託類型
     */
    private void setOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        logger.debug("{}, TEST_DAY_TRADE, TRACE_ORDER_TYPE, onOrderTypeChanged, orderType={}, mOrderType={}",
                TAG, orderType, mOrderType);
        if (mOrderType == orderType) {
            return;
        }

        mOrderType = orderType;
        if (mOrderTypeChangeListener != null)
            mOrderTypeChangeListener.onOrderTypeChanged(orderType);

        updateOrderTypeGroupView(orderType);
    }

    /**
     * A null type does nothing. Otherwise the given order type is combined with the stored trade
     * type, tab and account to reset the switch and margin buttons.
     */
    public void updateOrderTypeGroupView(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (orderType == null)
            return;
        logger.debug("TRACE_ORDER_TYPE, updateOrderTypeGroupView, orderType={}", orderType);

        updateDayTradeBtnState(mTabType, mTradeType, orderType, mSelectAccount, mStockMarginInfo);
        updateMarginLongState(mTradeType, mSelectAccount);
        updateMarginShortState(mTradeType, mSelectAccount);
    }

    @Override
    public void reloadLimitPrice() {
        if (mLimitPriceClickListener != null)
            mLimitPriceClickListener.onLimitPriceClick();

    }

    @Override
    public boolean isPricePickerEdit() {
        return mIsPricePickerEdit;
    }

    //region Callbacks
    public interface TradeTypeChangeListener {
        void onTradeTypeChanged(com.garnebex.djcoretrade.data.order.ProductType tradeType);
    }

    public interface OrderTypeChangeListener {
        void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType);
    }

    public interface LimitPriceClickListener {
        void onLimitPriceClick();
    }

    /**
     * Each setter simply stores its listener, and null is accepted.
     */
    public void setOnSelectSymbolClickListener(SymbolSelectClickListener listener) {
        this.mSelectSymbolClickListener = listener;
    }

    public void setOnTradeTypeChangeListener(TradeTypeChangeListener listener) {
        this.mTradeTypeChangeListener = listener;
    }


    public void setOnOrderChangeListener(OrderTypeChangeListener listener) {
        this.mOrderTypeChangeListener = listener;
    }

    public void setOnQtyChangeListener(QtyChangeListener listener) {
        this.mQtyChangeListener = listener;
    }


    public void setOnPriceChangeListener(PriceChangeListener listener) {
        this.mPriceChangeListener = listener;
    }

    public void setOnQtySelectClickListener(QtySelectClickListener listener) {
        this.mQtySelectClickListener = listener;
    }

    public void setOnPriceSelectClickListener(PriceSelectClickListener listener) {
        this.mPriceSelectClickListener = listener;
    }

    public void setOnLimitPriceClickListener(LimitPriceClickListener listener) {
        this.mLimitPriceClickListener = listener;
    }

    //endregion


    public void setSelectStockListener(ResultReceiver receiver) {
        // Adds the receiver to the symbol control rather than replacing it, so several receivers
        // can be registered.
        this.mSelectSymbolControl.addSelectedCallback(receiver);
    }

    /**
     * Returns true for a numeric price or for any of the three quick-price labels compared
     * exactly. Example: "12.5" is true when TradeUtil.isNumeric accepts it. Any other text returns
     * false.
     */
    public boolean isPriceSpecial(String price) {
        String limitUp = getContext().getResources().getString(StringIds.string_uplimit_price);
        String limitDown = getContext().getResources().getString(StringIds.string_downlimit_price);
        String prePrice = getContext().getResources().getString(StringIds.string_pre_price);
        if (TradeUtil.isNumeric(price) || price.equals(limitUp) || price.equals(limitDown) || price.equals(prePrice)) {
            return true;
        }
        return false;
    }


    @Override
    public void setViewNormal() {
        // After the base handling, price entry stays disabled when no symbol is loaded or the
        // trade type is after-hours.
        super.setViewNormal();
        mSelectSymbolControl.setEnabled(true);
        if (mSymbolData == null || mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            setPriceEnabled(false);
        } else {
            setPriceEnabled(true);
        }
    }

    @Override
    public void setViewDisabled() {
        // Disables the symbol control, quantity, every quick-price button and the price picker,
        // plus the order button for the current tab.
        super.setViewDisabled();
        mSelectSymbolControl.setEnabled(false);
        setQtyPickerState(false, true, false);
        setButtonEnabled(QuickPriceAction.FIVEPRICE, false);
        setButtonEnabled(QuickPriceAction.LIMIT, false);
        setButtonEnabled(QuickPriceAction.UPLIMIT, false);
        setButtonEnabled(QuickPriceAction.DOWNLIMIT, false);
        setButtonEnabled(QuickPriceAction.PRECLOSE, false);
        setPriceState(false, false, false);
        updateBuySellButton(false, mTabType);
    }

    @Override
    public String getCurrentQty() {
        logger.debug("{}, getCurrentQty, currentQty={}", TAG, mCurrentQty);
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        logger.debug("{}, getCurrentPrice, mCurrentPrice={}", TAG, mCurrentPrice);
        return mCurrentPrice;
    }

    public boolean getCurrentPriceEnable() {
        // Reports the price picker's active mode, not whether a price has been entered.
        return mPriceSelectPicker.getActiveMode();
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    @Override
    public void setCurrentPrice(String price) {
        logger.debug("{}, setCurrentPrice, mPrice={}, mCurrentPrice={}", TAG, price, mCurrentPrice);
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        // Shows the price value and hides its unit.
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }


    public void setPriceFocusMode(boolean isFocus) {
        // Toggles the progress indicator that isOrderValid reads. Focusing the price picker sets
        // it false.
        mPriceSelectPicker.setProgressVisible(isFocus);
    }

    @Override
    public boolean isOrderValid() {
        return mPriceSelectPicker.isProgressVisible();
    }


    public boolean isPriceEditing() {
        // True when the picker reports its text changed by editing.
        return mPriceSelectPicker.hasTextChanged();
    }

    @Override
    public void setCurrentQty(String qty) {
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }
        logger.debug("TRACE_QTY, setCurrentQty, currentQty={}", mCurrentQty);
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    /**
     * Only stored here. Callers must re-run updateDayTradeBtnState or refreshAll for the switch to
     * reflect it.
     */
    public void setStockMarginInfo(StockMarginInfo stockMarginInfo) {
        this.mStockMarginInfo = stockMarginInfo;
    }

    @Override
    public void setLimitPriceData(Pair2<String, String> up, Pair2<String, String> down) {
        mSelectSymbolControl.showSelectedSymbol(up, down);
    }

    public void setSymbolState(SettleState state) {
        mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public void refreshQuote() {
        mSelectSymbolControl.resetEditControl();
    }

    @Override
    public void setSelectedTabIndex(int index) {
        mSelectSymbolControl.setSearchMode(index);
    }

    /**
     * Only the button for the given side changes. OrderSide.None leaves both buttons as they are.
     */
    public void updateBuySellButton(boolean enable, OrderSide tabType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}", TAG, enable, tabType);
        if (tabType == OrderSide.B)
            setButtonEnabled(QuickPriceAction.BUY, enable);
        else if (tabType == OrderSide.S)
            setButtonEnabled(QuickPriceAction.SELL, enable);
    }

    /**
     * Maps each QuickPriceAction to its button. An action not listed here is ignored.
     */
    public void setButtonEnabled(QuickPriceAction action, boolean enabled) {
        if (action == QuickPriceAction.LIMIT) {
            mLimitButton.setEnabled(enabled);
        } else if (action == QuickPriceAction.UPLIMIT) {
            mUplimitButton.setEnabled(enabled);
        } else if (action == QuickPriceAction.DOWNLIMIT) {
            mDownlimitButton.setEnabled(enabled);
        } else if (action == QuickPriceAction.PRECLOSE) {
            mPreCloseButton.setEnabled(enabled);
        } else if (action == QuickPriceAction.FIVEPRICE) {
            mFivePriceButton.setEnabled(enabled);
        } else if (action == QuickPriceAction.BUY) {
            mBuyBtn.setEnabled(enabled);
        } else if (action == QuickPriceAction.SELL) {
            mSellBtn.setEnabled(enabled);
        } else if (action == QuickPriceAction.CLEAR) {
            mClearBtn.setEnabled(enabled);
        }
    }

    @Override
    public void setQtyEnabledFlags(boolean enabled, boolean showUnitByValue) {
        logger.debug("{}, enableQtySelectPicker, enable={}, currentQty={}", TAG, enabled, getCurrentQty());

        String currentQty = getCurrentQty();
        if (currentQty.length() > 0) {
            setCurrentQty(getCurrentQty());
        }
        mQtySelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    public void setQtyPickerState(boolean isEnable, boolean hasUnit, boolean showKeyboard) {
        // Sets enabled state, unit display and keyboard behaviour in a single picker call.
        mQtySelectPicker.setActiveMode(isEnable, hasUnit, showKeyboard);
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

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    public void setPriceHintColor(int color) {
        mPriceSelectPicker.setHintColor(color);
    }

    @Override
    public void setPriceEnabled(boolean isEnable) {
        mPriceSelectPicker.setActiveModeAndReset(isEnable, true);
    }

    @Override
    public void setPriceEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    public void setPriceState(boolean isEnableUp, boolean hasUnit, boolean showKeyboard) {
        mPriceSelectPicker.setActiveMode(isEnableUp, hasUnit, showKeyboard);
    }

    @Override
    public void setPriceHasUnit(boolean hasUnit) {
        mPriceSelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setPriceUnitText(String unitText) {
        mPriceSelectPicker.setUnitText(unitText);
    }

    /**
     * INVISIBLE keeps the view's space, so the info rows below do not shift.
     */
    public void setMarkDTVisible(boolean show) {
        if (show) {
            mInfoMarkDT.setVisibility(VISIBLE);
        } else {
            mInfoMarkDT.setVisibility(INVISIBLE);
        }
    }

    public void setShortSellDescVisible(boolean show) {
        if (show) {
            mInfoMarkShortSellDesc.setVisibility(VISIBLE);
        } else {
            mInfoMarkShortSellDesc.setVisibility(INVISIBLE);
        }
    }
    public void setWarnMsgVisible(boolean show) {
        if (show) {
            mInfoMarkWarnMsgDesc.setVisibility(VISIBLE);
        } else {
            mInfoMarkWarnMsgDesc.setVisibility(INVISIBLE);
        }
    }
    public void setQtyMargesVisible(boolean show) {
        if (show) {
            mInfoQtyMargesDesc.setVisibility(VISIBLE);
        } else {
            mInfoQtyMargesDesc.setVisibility(INVISIBLE);
        }
    }

    /**
     * Unlike the other rows this one uses GONE and freeing its space, and it changes visibility
     * only when the state actually differs.
     */
    public void setMainControlDescVisible(boolean show) {
        if (show) {
            if (mInfoMainControlDesc.getVisibility() != VISIBLE) {
                mInfoMainControlDesc.setVisibility(VISIBLE);
            }
        } else {
            if (mInfoMainControlDesc.getVisibility() == VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.GONE);
            }
        }
    }
    public void setCalcStockVisible(boolean show) {
        if (show) {
            mInfoCalcStockViewGroup.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(INVISIBLE);
        }
    }
    public void setCalcStockProgressVisible(boolean show) {
        if (show) {
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(INVISIBLE);
        }
    }
    public void setCalcStockValue(String value) {
        // requestLayout lets the row resize for longer or shorter text.
        mInfoCalcStockValueView.setText(value);
        mInfoCalcStockValueView.requestLayout();
    }

    /**
     * Also uses GONE, so a hidden trade-unit row takes no space.
     */
    public void setTradeUnitVisible(boolean show) {
        if (show) {
            mInfoTradeUnitGroup.setVisibility(VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(View.GONE);
        }
    }
    public void setTradeUnitValue(String value) {
        logger.debug("{}, refreshInfoTradeUnitValue, value={}", TAG, value);
        mInfoTradeUnitView.setText(value);
        mInfoTradeUnitView.requestLayout();
    }

    public void setMarkDTText(String text) {
        mInfoMarkDT.setText(text);
        mInfoMarkDT.requestLayout();
    }
    public void setShortSellDescText(String text) {
        mInfoMarkShortSellDesc.setText(text);
        mInfoMarkShortSellDesc.requestLayout();
    }
    public void setWarnMsgText(String text) {
        mInfoMarkWarnMsgDesc.setText(text);
        mInfoMarkWarnMsgDesc.requestLayout();
    }
    public void setQtyMargesText(String text) {
        mInfoQtyMargesDesc.setText(text);
        mInfoQtyMargesDesc.requestLayout();
    }
    public void setMainControlDescText(String text) {
        // Null or empty text is shown as an empty string rather than passed on.
        if (!DjHelper.isNullOrEmpty(text)) {
            mInfoMainControlDesc.setText(text);
            mInfoMainControlDesc.requestLayout();
        } else {
            mInfoMainControlDesc.setText("");
            mInfoMainControlDesc.requestLayout();
        }
    }

    /**
     * Called by the controller once it has consumed the limit-click flag.
     */
    public void resetLimitBtnClicked() {
        mIsLimitBtnClicked = false;
    }

    public boolean isLimitBtnClicked() {
        return mIsLimitBtnClicked;
    }

    @Override
    public void onClick(View view) {
        // The limit button sends LIMIT only when a listener exists and the type differs.
        // mPriceType is updated only in that case. The click flag is always set and the limit
        // price is reloaded every time.
        if (view.getId() == ViewIds.id_tradebar_stock_btn_limit_price) {
            if (mPriceChangeListener != null && mPriceType != PriceType.LIMIT) {
                mPriceType = PriceType.LIMIT;
                mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
            }
            mIsLimitBtnClicked = true;
            reloadLimitPrice();

        } else if (view.getId() == ViewIds.id_tradebar_stock_btn_uplimit_price) {
            // Writes the up-limit label as the price text, which is the exact text the price
            // listener maps to UPLIMIT. The unit is hidden because the value is not a number.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(StringIds.string_uplimit_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view.getId() == ViewIds.id_tradebar_stock_btn_downlimit_price) {
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(StringIds.string_downlimit_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view.getId() == ViewIds.id_tradebar_stock_btn_preclose_price) {
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(StringIds.string_pre_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view.getId() == ViewIds.id_tradebar_stock_btn_five_price) {
            // Opens the five-price keyboard on the price edit, with the clicked button as the
            // third argument.
            showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), view);
        } else if (view == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onBuyOrder();
            }
        } else if (view == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onSellOrder();
            }
        } else if (view == mClearBtn) {
            // The symbol control is cleared before the listener runs, so the listener sees empty
            // symbol data.
            mSelectSymbolControl.clearData();
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onClearOrder();
            }
        }
    }

    @Override
    protected void updateAccountInfo() {
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
        mStockMarginInfo = null;
        updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mSelectAccount, mStockMarginInfo);
        disableBuySellButtons();
        uncheckDayTradeBtn();
    }

    public void applyOrderParams(TradeParams tp) {
        // Clears any held quantity first, so a quantity from an earlier call is not reused.
        clearHoldingToOrderQty();
        applyTabType(tp.mBS);
        // When the trade-type button exists, checking it goes through onCheckedChanged2 and
        // setTradeType, and the order type and quantity are applied the same way. Otherwise the
        // values are stored directly without firing listeners, and the quantity is held in
        // mHoldingToOrderQty. None values are skipped.
        DJToolbarRadioButton selectedTT = findTTButton(mTradeTypeGroup, tp.mTT);
        if (selectedTT != null) {
            mTradeTypeGroup.check(selectedTT.getId());

            DJToolbarRadioButton selectedOT = findOTButton(mOrderTypeGroup, tp.mOT);
            if (selectedOT != null) {
                mOrderTypeGroup.check(selectedOT.getId());
            }

            if (!DjHelper.isNullOrEmpty(tp.mQty))
                setCurrentQty(tp.mQty);
        } else {
            if (tp.mTT != com.garnebex.djcoretrade.data.order.ProductType.None)
                mTradeType = tp.mTT;
            if (tp.mOT != com.garnebex.djcoretrade.data.order.AccountType.None)
                mOrderType = tp.mOT;
            if (!DjHelper.isNullOrEmpty(tp.mQty))
                mHoldingToOrderQty = tp.mQty;
        }
    }

    /**
     * If the requested button is disabled, the first child of the group is used instead, but only
     * when it is an enabled radio button. If the requested button does not exist, nothing is
     * checked. Example: a disabled margin-long request falls back to the first enabled child.
     */
    public void selectOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        DJToolbarRadioButton ttButton = findOTButton(mOrderTypeGroup, orderType);
        if (ttButton != null) {
            if (!ttButton.isEnabled()) {
                ttButton = null;
                if (mOrderTypeGroup.getChildCount() > 0) {
                    View child = mOrderTypeGroup.getChildAt(0);
                    if (child != null && child instanceof DJToolbarRadioButton && child.isEnabled()) {
                        ttButton = (DJToolbarRadioButton) child;
                    }
                }
            }
            if (ttButton != null) {
                mOrderTypeGroup.check(ttButton.getId());
            }
        }
    }

}
