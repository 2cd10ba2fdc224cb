/*
 * Builds and drives the stock order form: initView inflates the layout into this view, looks up
 * every control, and wires listeners. The pickers, buttons and radio groups write the current
 * quantity, price and price type into fields shared with the base view, then forward events to
 * listeners the owner registers. Trade type and order type buttons are rebuilt from the trade
 * defaults whenever the selected account changes. Checking one of them flows through setTradeType
 * or setOrderType into the day-trade switch and the margin buttons. The account spinner's
 * listeners are attached only in initAccountView, and account changes then reach
 * handleAccountChanged. Public setters let a controller push prices, quantities, limit data and
 * info-row text back into the form.
 */
package com.garnebex.djmodetrade.order.s.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.DefaultTradeOTItem;
import com.garnebex.djcoretrade.defaults.DefaultTradeTTItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade.AppResources.DrawableIds;
import com.garnebex.djmodetrade.AppResources.LayoutIds;
import com.garnebex.djmodetrade.AppResources.StringIds;
import com.garnebex.djmodetrade.AppResources.ViewIds;
import com.garnebex.djmodetrade.order.OnSelectedListener;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.controller.TradeOrderSelectSymbolControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock order view of the first order page (TradeOrderStockController): account, symbol,
 * quantity and price pickers, quick-price buttons, trade type (整股/盤後/零股) and order type
 * (現股/融資/融券, day trade switch) groups, and the info rows.
 * initView runs in the super constructor, before the field initializers of this class.
 */
public class TradeOrderStockView extends AbsTradeOrderView {
    /**
     * None of these fields has an initializer, so the values initView assigns during the super
     * constructor are not reset once this class's constructor body runs.
     */
    protected ViewGroup mTabContent;
    /**
     * Buy/sell tab group; its check changes reach onTabChanged through onCheckedChanged2.
     */
    protected DJRadioGroup mOrderOrSellGroup;
    protected TradeQueryToolbarView mAccountSpinner;
    protected TradeOrderSelectSymbolControl mSelectSymbolControl;
    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    protected XButton mLimitButton;
    protected XButton mUplimitButton;
    protected XButton mDownlimitButton;
    protected XButton mPreCloseButton;
    protected XButton mFivePriceButton;
    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;
    /**
     * Its buttons are created at runtime by fillTypeButtons, and each is tagged with its
     * ProductType.
     */
    protected DJRadioGroup mTradeTypeGroup;
    /**
     * Runtime buttons tagged with the order AccountType; the STK_DAYTRADE button exists but is
     * hidden, because the switch stands for it.
     */
    protected DJRadioGroup mOrderTypeGroup;
    /**
     * Toggling it, by the user or through setChecked, runs handleDayTradeBtnChange, which can move
     * the order type between cash and day trade.
     */
    protected Switch mDayTradeBtn;

    // INFO
    protected TextView mInfoMarkDT;
    protected TextView mInfoMarkShortSellDesc;
    protected TextView mInfoMarkWarnMsgDesc;
    protected TextView mInfoQtyMargesDesc;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitView;

    /**
     * Callbacks from the owner; each may be null, and every call site checks for that.
     */
    protected LimitPriceClickListener mLimitPriceClickListener;
    protected TradeTypeChangeListener mTradeTypeChangeListener;
    protected OrderTypeChangeListener mOrderTypeChangeListener;

    /**
     * The last trade type set by a radio check, or stored directly by restoreOrderState when no
     * matching button can be checked; null until then.
     */
    protected ProductType mTradeType;
    /**
     * Current order type; setOrderType ignores repeats of the same value, so listeners hear only
     * real changes.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    /**
     * Only its canDayTrade flag is read here; updateAccountInfo clears it when the account
     * changes.
     */
    protected StockMarginInfo mStockMarginInfo;
    /**
     * Copies of the supported lists from the trade defaults, replaced on every updateTypeButtons;
     * mSupportOTList also decides isBrokerSupportDayTrade.
     */
    protected List<ProductType> mSupportTTList;
    protected List<com.garnebex.djcoretrade.data.order.AccountType> mSupportOTList;
    /**
     * Fallbacks checked in onTypeButtonsAdded when the current type has no enabled button.
     */
    protected ProductType mDefaultTT;
    protected com.garnebex.djcoretrade.data.order.AccountType mDefaultOT;

    /**
     * Delegates with no attributes, for creation from code.
     */
    public TradeOrderStockView(Context context) {
        this(context, null);
    }

    public TradeOrderStockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflating with this as root attaches the layout's views as children, which every
        // findViewById below depends on.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.layout_trade_order_stock_subview_2, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTabContent = (ViewGroup) findViewById(ViewIds.id_tab_content);
        mAccountSpinner = (TradeQueryToolbarView) findViewById(ViewIds.id_tradebar_combobox_account);
        mSelectSymbolControl = (TradeOrderSelectSymbolControl) findViewById(ViewIds.id_tradebar_symbolselect_control);
        mQtySelectPicker = (XNumberPicker) findViewById(ViewIds.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(ViewIds.id_tradebar_priceselect_btn);
        mLimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_limit_price);
        mUplimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_uplimit_price);
        mDownlimitButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_downlimit_price);
        mPreCloseButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_preclose_price);
        mFivePriceButton = (XButton) findViewById(ViewIds.id_tradebar_stock_btn_five_price);
        mClearBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_clear_btn);
        mBuyBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_buy_btn);
        mSellBtn = (XButton) findViewById(ViewIds.id_trade_order_stock_sell_btn);
        mOrderOrSellGroup = (DJRadioGroup) findViewById(ViewIds.id_tabview_indicator_dock);
        mTradeTypeGroup = (DJRadioGroup) findViewById(ViewIds.id_tradebar_tradetypegroup);
        mOrderTypeGroup = (DJRadioGroup) findViewById(ViewIds.id_tradebar_ordertypegroup);
        mDayTradeBtn = (Switch) findViewById(ViewIds.id_tradebar_day_trade_btn);

        mInfoMarkDT = (TextView) findViewById(ViewIds.id_tradebar_info_mark_short_sell_dt);
        mInfoMarkShortSellDesc = (TextView) findViewById(ViewIds.id_tradebar_info_mark_short_sell_desc);
        mInfoMarkWarnMsgDesc = (TextView) findViewById(ViewIds.id_tradebar_info_mark_warn_msg_desc);
        mInfoQtyMargesDesc = (TextView) findViewById(ViewIds.id_tradebar_info_qty_marges_desc);
        mInfoCalcStockViewGroup = (ViewGroup) findViewById(ViewIds.id_tradebar_info_calcstock_group);
        mInfoCalcStockValueView = (TextView) findViewById(ViewIds.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(ViewIds.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = (ViewGroup) findViewById(ViewIds.id_tradebar_trade_unit_group);
        mInfoTradeUnitView = (TextView) findViewById(ViewIds.id_tradebar_trade_unit_value);

        // The switch's on and off labels come from string resources rather than from the layout.
        mDayTradeBtn.setTextOn(getContext().getResources().getString(StringIds.string_day_trade_on));
        mDayTradeBtn.setTextOff(getContext().getResources().getString(StringIds.string_day_trade_off));
        // A CompoundButton listener fires on any change of checked state, including the setChecked
        // calls in enableDayTradeBtn and updateDayTradeBtnState.
        mDayTradeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleDayTradeBtnChange(isChecked);
            }
        });

        // Typing in the symbol control is turned off; a chosen symbol arrives through
        // onSearchEvent and is handed on as an opaque object.
        mSelectSymbolControl.setSearchEditActive(false);
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControl.OnEventListener() {
            @Override
            public void onSearchEvent(Object obj) {
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(obj);
                }
            }
        });

        // The side starts as None, so neither buy nor sell visibility is set until a tab is
        // chosen.
        mTabType = OrderSide.None;

        // mCurrentQty mirrors the picker text on every change; the owner is told only once a
        // symbol is loaded.
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
            }
        });
        // Recomputes mPriceType on every text change, whether typed, set by setCurrentPrice or
        // written by a quick-price button.
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String newPrice = mPriceSelectPicker.getCurrentValue();
                PriceType tmpPT = null;
                // The quick-price labels written by the buttons below give their price types; a
                // number gives None; anything else (or no symbol) gives null.
                if (mSymbolData != null && newPrice != null && !newPrice.equals("")) {
                    if (newPrice.equals(getContext().getResources().getString(StringIds.string_uplimit_price))) {
                        tmpPT = PriceType.UPLIMIT;
                    } else if (newPrice.equals(getContext().getResources().getString(StringIds.string_downlimit_price))) {
                        tmpPT = PriceType.DOWNLIMIT;
                    } else if (newPrice.equals(getContext().getResources().getString(StringIds.string_pre_price))) {
                        tmpPT = PriceType.REFPRICE;
                    } else if (TradeUtil.isNumeric(newPrice)) {
                        tmpPT = PriceType.None;
                    }
                }
                // The field is updated even when no listener is set, so getters and onClick see
                // the latest type; for example "12.5" with a symbol loaded stores None, while
                // "abc" stores null.
                mPriceType = tmpPT;
                if (mPriceChangeListener != null) {
                    mPriceChangeListener.onPriceTypeChanged(tmpPT);
                }
            }
        });
        // mIsPricePickerEdit follows the picker's focus; gaining focus also calls
        // setPriceEditEnabled(false), which hides the picker's progress indicator.
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    setPriceEditEnabled(false);
                }
            }
        });
        // Both pickers open the same numeric keyboard; the quantity one has no anchor view, while
        // the price one passes the five-price button.
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
            }
        });
        // The plus and minus buttons of both pickers only forward to the owner's listeners; the
        // new values come back through setCurrentQty or setCurrentPrice.
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyUp();
                }
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyDown();
                }
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceDown();
                }
            }
        });

        // The five quick-price buttons share one pressed drawable and one click handler, onClick,
        // which tells them apart by reference.
        XButton[] priceButtons = {mLimitButton, mUplimitButton, mDownlimitButton, mPreCloseButton, mFivePriceButton};
        for (XButton button : priceButtons) {
            button.setPressedDrawable(getContext().getResources().getDrawable(DrawableIds.bg_tradebar_stock_subview_button), true, false);
            button.setOnClickListener(this);
        }
        // All three groups report to onCheckedChanged2, which dispatches by group.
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

        // Builds the type buttons once, before the account spinner has been hooked up.
        updateTypeButtons();
    }

    /**
     * Styles and initialises the account toolbar, then routes its changes here: a plain account
     * change passes showDialog false, and a toolbar button click passes true.
     */
    public void initAccountView() {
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
        // Only when the stock account type is accepted and nothing is selected yet is the first
        // account pulled in without a dialog.
        if (mAccountSpinner.setAccountType(AccountType.Stock) && (mSelectAccount == null)) {
            handleAccountChanged(false);
        }
    }

    /**
     * Runs only when the spinner's account differs from the cached one by reference.
     */
    private void handleAccountChanged(boolean showDialog) {
        // Guards against the spinner being absent.
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            if (mSelectAccount != account) {
                mSelectAccount = account;
                // The supported types depend on the account, so the groups are rebuilt before the
                // order type is adjusted.
                updateTypeButtons();
                // Non-credit accounts cannot hold margin or day-trade orders.
                if (account != null && !account.isStockCredit()
                        && (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG
                        || mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT
                        || mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE)) {
                    checkTypeButton(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);
                }
                // The showDialog flag tells the owner whether the change came from the toolbar
                // button.
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(showDialog);
                }
            }
        }
    }

    /**
     * Rebuilds the trade type and order type buttons for the selected account, from the trade
     * defaults for stock. Each button carries its type as tag. The buttons are added on the
     * group's first layout; the current type (or else the default) is checked then.
     */
    private void updateTypeButtons() {
        // The defaults are looked up for the selected account, which may be null, and give the
        // supported list, the default type and whether the group is shown.
        DefaultTradeTTItem ttItem = TradeDefaults.getDefaultTradeTTItem(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.Stock);
        mSupportTTList = new ArrayList<>(ttItem.list);
        mDefaultTT = ttItem.tt;
        // When the group is not enabled it is made INVISIBLE, which keeps its space in the layout,
        // rather than GONE.
        fillTypeButtons(mTradeTypeGroup, new ArrayList<Object>(mSupportTTList), ttItem.enable);
        DefaultTradeOTItem otItem = TradeDefaults.getDefaultTradeOTItem(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.Stock);
        mSupportOTList = new ArrayList<>(otItem.list);
        mDefaultOT = otItem.ot;
        fillTypeButtons(mOrderTypeGroup, new ArrayList<Object>(mSupportOTList), otItem.enable);
    }

    /**
     * Called from the layout callback once the buttons are in place. The current type is checked
     * first and the default second; updateTradeTypeState then reapplies the switch and margin
     * states for mTradeType.
     */
    private void onTypeButtonsAdded(DJRadioGroup radioGroup) {
        if (radioGroup == mTradeTypeGroup) {
            if (!checkTypeButton(mTradeTypeGroup, mTradeType)) {
                checkTypeButton(mTradeTypeGroup, mDefaultTT);
            }
            updateTradeTypeState(mTradeType);
        } else if (!checkTypeButton(mOrderTypeGroup, mOrderType)) {
            checkTypeButton(mOrderTypeGroup, mDefaultOT);
        }
    }

    /**
     * Clears and refills the group from the given types and defers the check to the layout
     * callback, so the new buttons are not yet in the group when this returns.
     */
    private void fillTypeButtons(final DJRadioGroup radioGroup, List<Object> types, boolean enable) {
        radioGroup.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        radioGroup.removeAllViews();
        final List<DJToolbarRadioButton> buttons = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < types.size(); i++) {
            Object type = types.get(i);
            DJToolbarRadioButton buttonView = (DJToolbarRadioButton) inflater.inflate(LayoutIds.layout_trade_order_radio_btn, null);
            // The background depends on position. With ENABLE_PATENT every button is single;
            // otherwise three types give left, middle and right. A single type gets left, because
            // i == 0 is tested first.
            if (AppConfig.ENABLE_PATENT) {
                buttonView.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
            } else if (i == 0) {
                buttonView.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_left);
            } else if (i == types.size() - 1) {
                buttonView.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_right);
            } else {
                buttonView.setBackgroundResource(DrawableIds.bg_order_tradetype_stock_tradetype_button_middle);
            }
            buttonView.setTimeText(getTypeText(type));
            // The tag is what findTypeButton matches with findViewWithTag, so a type is found only
            // if a button was built for it.
            buttonView.setTag(type);
            // Day trade is the switch, not a button; a GONE button is left out of the layout.
            if (type == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                buttonView.setVisibility(View.GONE);
            }
            buttons.add(buttonView);
        }
        // The width is measured from the first button, or from null when the list is empty, and
        // applied to all of them.
        final int width = TradeButtonLayoutUtil.measureButtonWidth(getContext(), buttons.size() > 0 ? buttons.get(0) : null);
        TradeButtonLayoutUtil.layoutButtons(width, radioGroup, buttons, new OnSelectedListener() {
            @Override
            public void onSelected(int selectedWidth) {
                // Font size is fitted to the width chosen by the layout helper before the initial
                // check is made.
                TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), selectedWidth, buttons);
                onTypeButtonsAdded(radioGroup);
            }
        });
    }

    /**
     * Matches by identity against the known enum constants; any other type, such as STK_DAYTRADE
     * or None, gets resource 0 and so an empty label.
     */
    private String getTypeText(Object type) {
        int resId = type == ProductType.STK_NORMAL ? StringIds.string_tt_normal :
                type == ProductType.STK_AFTER ? StringIds.string_tt_after :
                        type == ProductType.STK_ODD ? StringIds.string_tt_odd :
                                type == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH ? StringIds.string_ot_cash_s :
                                        type == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG ? StringIds.string_ot_margin_long_s :
                                                type == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT ? StringIds.string_ot_margin_short_s : 0;
        return resId != 0 ? getContext().getResources().getString(resId) : "";
    }

    private DJToolbarRadioButton findTypeButton(DJRadioGroup radioGroup, Object type) {
        // A null type returns null without searching the group.
        return type != null ? (DJToolbarRadioButton) radioGroup.findViewWithTag(type) : null;
    }

    /**
     * Checks the type's button when it exists and is enabled; false otherwise.
     */
    private boolean checkTypeButton(DJRadioGroup radioGroup, Object type) {
        // A disabled button counts as a failure, so callers fall back to the default or to the
        // first child.
        DJToolbarRadioButton button = findTypeButton(radioGroup, type);
        if (button != null && button.isEnabled()) {
            radioGroup.check(button.getId());
            return true;
        }
        return false;
    }

    private void setOTButtonEnabled(com.garnebex.djcoretrade.data.order.AccountType ot, boolean enable) {
        // A type with no button is ignored.
        DJToolbarRadioButton button = findTypeButton(mOrderTypeGroup, ot);
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    private void handleDayTradeBtnChange(boolean isChecked) {
        // The alert is shown on each switch-on when the build info asks for it, before the order
        // type changes.
        if (isChecked && AppContextHolder.getAppBuildInfo().mShowDayTradeAlert) {
            showDayTradeAlert();
        }
        // Turning the switch on while selling with a cash order moves it to day trade; turning it
        // off moves day trade back to cash.
        if (isChecked && mTabType == OrderSide.S && mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) {
            setOrderType(com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE);
        } else if (!isChecked && mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
            setOrderType(com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);
        }
    }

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
     * Reads the order-type list from the last updateTypeButtons, so the answer follows the
     * selected account; it is false before that list exists.
     */
    private boolean isBrokerSupportDayTrade() {
        return mSupportOTList != null && mSupportOTList.contains(com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE);
    }

    private void enableDayTradeBtn(boolean enable) {
        // Disabling unchecks first, so a disabled switch never stays on.
        if (!enable && isBrokerSupportDayTrade()) {
            mDayTradeBtn.setChecked(false);
        }
        mDayTradeBtn.setEnabled(enable);
    }

    /**
     * Enables the switch only when the broker supports day trade and TradeDefaults allows it for
     * this side, trade type and account, given the symbol's canDayTrade. That flag is false when
     * no margin info is known.
     */
    public void updateDayTradeBtnState(OrderSide bs, ProductType tt, com.garnebex.djcoretrade.data.order.AccountType ot, TradeAccount selAccount, StockMarginInfo marginInfo) {
        if (!isBrokerSupportDayTrade()) {
            enableDayTradeBtn(false);
            return;
        }
        boolean canSymbolDayTrade = marginInfo != null && marginInfo.canDayTrade;
        if (TradeDefaults.isShowSellDayTrade(bs, tt, selAccount, canSymbolDayTrade)) {
            enableDayTradeBtn(true);
            // Re-checks the switch when the order type is already day trade. Otherwise the current
            // check is kept, so a sell cash order leaves it off until the user turns it on.
            if (ot == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                mDayTradeBtn.setChecked(true);
            }
        } else {
            enableDayTradeBtn(false);
        }
    }

    /**
     * Odd-lot orders on a credit account fall back to cash; margin buttons follow the trade type
     * and account (a None trade type leaves them as they are).
     */
    private void updateTradeTypeState(ProductType tt) {
        // A null trade type occurs when the checked id matches no button; nothing is changed then.
        if (tt == null) {
            return;
        }
        if (mSelectAccount != null && mSelectAccount.isStockCredit() && tt == ProductType.STK_ODD
                && mOrderType != com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) {
            // Checking cash goes through the order group's listener and so through setOrderType.
            checkTypeButton(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH);
        }
        // The switch is recomputed for every non-null trade type, including None.
        updateDayTradeBtnState(mTabType, tt, mOrderType, mSelectAccount, mStockMarginInfo);
        if (tt != ProductType.None) {
            // Margin long and margin short are enabled by the base view's checks for this trade
            // type and account.
            setOTButtonEnabled(com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG, canOrderStock(tt, mSelectAccount));
            setOTButtonEnabled(com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT, canOrderStockAfter(tt, mSelectAccount));
        }
    }

    private void setTradeType(ProductType tradeType) {
        // Unlike setOrderType there is no equality check, so the listener hears every check, even
        // of the same type.
        mTradeType = tradeType;
        if (mTradeTypeChangeListener != null) {
            mTradeTypeChangeListener.onTradeTypeChanged(tradeType);
        }
        updateTradeTypeState(tradeType);
    }

    /**
     * An unchanged order type returns early, so the listener does not run again when the same
     * button is re-checked.
     */
    private void setOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (mOrderType == orderType) {
            return;
        }
        mOrderType = orderType;
        if (mOrderTypeChangeListener != null) {
            mOrderTypeChangeListener.onOrderTypeChanged(orderType);
        }
        // The switch is recomputed with the new order type, so a change away from day trade can
        // disable it.
        updateDayTradeBtnState(mTabType, mTradeType, orderType, mSelectAccount, mStockMarginInfo);
    }

    /**
     * Selects the given order type (the default one of the account); a disabled or missing button
     * falls back to the first enabled one of the group.
     */
    public void onTradeTypeUpdated(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (!checkTypeButton(mOrderTypeGroup, orderType) && mOrderTypeGroup.getChildCount() > 0) {
            // Only child 0 is tried; if it is disabled or not a radio button, the group keeps
            // whatever it had.
            View child = mOrderTypeGroup.getChildAt(0);
            if (child instanceof DJToolbarRadioButton && child.isEnabled()) {
                mOrderTypeGroup.check(child.getId());
            }
        }
    }

    @Override
    public void onCheckedChanged2(View radioGroup, int checkedId) {
        // Trade and order groups are matched by id, the buy/sell group by reference.
        if (radioGroup.getId() == mTradeTypeGroup.getId()) {
            // An id not found in the group, for example after a check is cleared, gives a null
            // type and reaches setTradeType(null).
            View button = mTradeTypeGroup.findViewById(checkedId);
            setTradeType(button != null ? (ProductType) button.getTag() : null);
        } else if (radioGroup.getId() == mOrderTypeGroup.getId()) {
            View button = mOrderTypeGroup.findViewById(checkedId);
            // A null order type is stored like any other unless it is already the current value.
            setOrderType(button != null ? (com.garnebex.djcoretrade.data.order.AccountType) button.getTag() : null);
        } else if (radioGroup == mOrderOrSellGroup) {
            onTabChanged(checkedId);
        }
    }

    public void setSelectedAccount(TradeAccount selectAccount) {
        // The spinner's notify is expected to reach handleAccountChanged through the listener set
        // in initAccountView; the same reference does nothing.
        if (selectAccount != mSelectAccount) {
            mAccountSpinner.setSelectedAccountAndNofity(selectAccount);
        }
    }

    /**
     * Recomputes the day-trade switch and margin buttons from cached state, then notifies the
     * account listener without a dialog.
     */
    public void refreshAccountState() {
        // Asks the toolbar to show its no-account hint.
        mAccountSpinner.showNoAccountHint(true);
        updateTradeTypeState(mTradeType);
        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    /**
     * Delegates to the spinner, whose type initAccountView sets to stock.
     */
    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    @Override
    protected void applyTabType(OrderSide tabType) {
        // Checking the tab makes the group's listener call onTabChanged.
        mOrderOrSellGroup.check(getTabId(tabType));
    }

    @Override
    protected void onTabTypeChanged(OrderSide tabType) {
        // Only one action button is visible per side; OrderSide.None changes neither the
        // background nor the buttons.
        if (tabType == OrderSide.B) {
            mTabContent.setBackgroundResource(DrawableIds.style_buytab_background);
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        } else if (tabType == OrderSide.S) {
            mTabContent.setBackgroundResource(DrawableIds.style_selltab_background);
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetInputs() {
        // Only the buy and sell buttons are disabled; the quick-price and clear buttons keep their
        // state.
        setButtonEnabled(QuickPriceAction.BUY, false);
        setButtonEnabled(QuickPriceAction.SELL, false);
    }

    public void setOnSelectSymbolClickListener(SymbolSelectClickListener listener) {
        mSelectSymbolClickListener = listener;
    }

    public void setOnTradeTypeChangeListener(TradeTypeChangeListener listener) {
        mTradeTypeChangeListener = listener;
    }

    public void setOnOrderChangeListener(OrderTypeChangeListener listener) {
        mOrderTypeChangeListener = listener;
    }

    public void setOnQtyChangeListener(QtyChangeListener listener) {
        mQtyChangeListener = listener;
    }

    public void setOnPriceChangeListener(PriceChangeListener listener) {
        mPriceChangeListener = listener;
    }

    public void setOnQtySelectClickListener(QtySelectClickListener listener) {
        mQtySelectClickListener = listener;
    }

    public void setOnPriceSelectClickListener(PriceSelectClickListener listener) {
        mPriceSelectClickListener = listener;
    }

    public void setOnLimitPriceClickListener(LimitPriceClickListener listener) {
        mLimitPriceClickListener = listener;
    }

    public void setSelectStockListener(ResultReceiver receiver) {
        mSelectSymbolControl.addSelectedCallback(receiver);
    }

    /**
     * True for a numeric price or one of the three quick-price labels. A null price throws.
     */
    public boolean isSpecialPriceText(String price) {
        return TradeUtil.isNumeric(price)
                || price.equals(getContext().getResources().getString(StringIds.string_uplimit_price))
                || price.equals(getContext().getResources().getString(StringIds.string_downlimit_price))
                || price.equals(getContext().getResources().getString(StringIds.string_pre_price));
    }

    /**
     * Price selection is allowed once the picker reports that its text has changed.
     */
    public boolean isPriceSelectAllowed() {
        return mPriceSelectPicker.hasTextChanged();
    }

    public void setPriceEditEnabled(boolean value) {
        mPriceSelectPicker.setProgressVisible(value);
    }

    @Override
    public boolean isOrderValid() {
        return mPriceSelectPicker.isProgressVisible();
    }

    /**
     * Returns the price picker's active mode, as set by setPriceEnabled and setPriceEnabledFlags.
     */
    public boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    @Override
    public String getCurrentQty() {
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String price) {
        // The field is set first; writing the picker then runs its change listener, which
        // recomputes mPriceType from this text.
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void setCurrentQty(String qty) {
        // A quantity of "-1" means empty; a null qty throws.
        if (qty.equals(String.valueOf(-1))) {
            // For example "-1" shows an empty picker, while "5" is stored and shown as is.
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void refreshPrice() {
        // Shows the price value and hides its unit.
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void reloadLimitPrice() {
        // Does nothing when no listener is set; onClick calls it for the limit button.
        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    public void setStockMarginInfo(StockMarginInfo stockMarginInfo) {
        // Only stored here; it takes effect on the next updateDayTradeBtnState, as run by
        // setOrderType or updateTradeTypeState.
        mStockMarginInfo = stockMarginInfo;
    }

    @Override
    public void setLimitPriceData(Pair2<String, String> up, Pair2<String, String> down) {
        // The up and down pairs are shown by the symbol control.
        mSelectSymbolControl.showSelectedSymbol(up, down);
    }

    public void setSymbolInfo(SettleState state) {
        mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public void refreshQuote() {
        mSelectSymbolControl.resetEditControl();
    }

    @Override
    public void setSelectedTabIndex(int index) {
        // The index becomes the symbol control's search mode.
        mSelectSymbolControl.setSearchMode(index);
    }

    public void updateBuySellButton(boolean enable, OrderSide tabType) {
        // Any other side, including None, leaves both buttons unchanged.
        if (tabType == OrderSide.B) {
            setButtonEnabled(QuickPriceAction.BUY, enable);
        } else if (tabType == OrderSide.S) {
            setButtonEnabled(QuickPriceAction.SELL, enable);
        }
    }

    public void setButtonEnabled(QuickPriceAction action, boolean enabled) {
        // An action not listed here is ignored.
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
        // Sets the quantity picker's active mode and resets it; the second flag controls how the
        // unit is shown.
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

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    public void setPriceHintColor(int color) {
        mPriceSelectPicker.setHintColor(color);
    }

    @Override
    public void setPriceEnabled(boolean isEnable) {
        // Same as setPriceEnabledFlags with showUnitByValue true.
        mPriceSelectPicker.setActiveModeAndReset(isEnable, true);
    }

    @Override
    public void setPriceEnabledFlags(boolean enabled, boolean showUnitByValue) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, showUnitByValue);
    }

    /**
     * Sets the price picker's unit flag, as the other order views do.
     */
    @Override
    public void setPriceHasUnit(boolean hasUnit) {
        mPriceSelectPicker.setHasUnit(hasUnit);
    }

    @Override
    public void setPriceUnitText(String unitText) {
        mPriceSelectPicker.setUnitText(unitText);
    }

    private void setInfoVisible(View view, boolean visible) {
        // INVISIBLE keeps the row's space; the calc-stock progress and trade-unit group below use
        // GONE and collapse instead.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setInfoMarkDTVisible(boolean visible) {
        setInfoVisible(mInfoMarkDT, visible);
    }

    public void setInfoMarkDTText(String text) {
        mInfoMarkDT.setText(text);
    }

    public void setInfoMarkShortSellVisible(boolean visible) {
        setInfoVisible(mInfoMarkShortSellDesc, visible);
    }

    public void setInfoMarkShortSellText(String text) {
        mInfoMarkShortSellDesc.setText(text);
    }

    public void setInfoMarkWarnMsgVisible(boolean visible) {
        setInfoVisible(mInfoMarkWarnMsgDesc, visible);
    }

    public void setInfoMarkWarnMsgText(String text) {
        mInfoMarkWarnMsgDesc.setText(text);
    }

    public void setInfoQtyMargesVisible(boolean visible) {
        setInfoVisible(mInfoQtyMargesDesc, visible);
    }

    public void setInfoQtyMargesText(String text) {
        mInfoQtyMargesDesc.setText(text);
    }

    public void setInfoCalcStockVisible(boolean visible) {
        setInfoVisible(mInfoCalcStockViewGroup, visible);
    }

    public void setInfoCalcStockProgressVisible(boolean visible) {
        mInfoCalcStockProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setInfoCalcStockValue(String value) {
        mInfoCalcStockValueView.setText(value);
    }

    public void setInfoTradeUnitVisible(boolean visible) {
        mInfoTradeUnitGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshInfoTradeUnitValue(String value) {
        mInfoTradeUnitView.setText(value);
    }

    @Override
    public void onClick(View view) {
        if (view == mLimitButton) {
            // The price type switches to LIMIT only when a listener is set and it is not already
            // LIMIT, while the limit price is reloaded on every click.
            if (mPriceChangeListener != null && mPriceType != PriceType.LIMIT) {
                mPriceType = PriceType.LIMIT;
                mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
            }
            reloadLimitPrice();
        } else if (view == mUplimitButton || view == mDownlimitButton || view == mPreCloseButton) {
            // Quick-price buttons write their label as the price, which fires onValueChanged and
            // sets the matching price type.
            int label = view == mUplimitButton ? StringIds.string_uplimit_price
                    : view == mDownlimitButton ? StringIds.string_downlimit_price : StringIds.string_pre_price;
            // The unit is dropped before the label is written. For example the up-limit label
            // passes through onValueChanged and becomes UPLIMIT; the picker is then made active
            // and reset.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(label));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view == mFivePriceButton) {
            // The five-price keyboard edits the price picker's field and is anchored to the
            // clicked button.
            showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), view);
        } else if (view == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onResetOrder();
            }
        } else if (view == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onQuickOrder();
            }
        } else if (view == mClearBtn) {
            // The symbol control is cleared before the owner is told, so the owner sees an empty
            // selection.
            mSelectSymbolControl.clearData();
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onCancelOrder();
            }
        }
    }

    /**
     * Forgets symbol, quantity, price and margin info for the new account; the day-trade switch
     * then ends up disabled.
     */
    @Override
    protected void updateAccountInfo() {
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
        mStockMarginInfo = null;
        // Passes null margin info explicitly, so canDayTrade counts as false whatever was cached
        // before.
        updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mSelectAccount, null);
        resetInputs();
    }

    /**
     * Applies a holding's side, trade type, order type and quantity. Types with no button are only
     * stored; None values keep the current types.
     */
    public void restoreOrderState(TradeParams tp) {
        // Checking the side tab runs the normal tab-change flow.
        applyTabType(tp.mBS);
        // When an enabled button exists, checking it runs the usual listeners; otherwise the type
        // is stored silently, without notifying anyone or updating the switch and margin buttons.
        if (!checkTypeButton(mTradeTypeGroup, tp.mTT) && tp.mTT != ProductType.None) {
            mTradeType = tp.mTT;
        }
        if (!checkTypeButton(mOrderTypeGroup, tp.mOT) && tp.mOT != com.garnebex.djcoretrade.data.order.AccountType.None) {
            mOrderType = tp.mOT;
        }
        // A null or empty quantity leaves the picker unchanged, and "-1" becomes empty through
        // setCurrentQty.
        if (!DjHelper.isNullOrEmpty(tp.mQty)) {
            setCurrentQty(tp.mQty);
        }
    }

    /**
     * Called by onClick for the limit button and by reloadLimitPrice.
     */
    public interface LimitPriceClickListener {
        void onLimitPriceClick();
    }

    /**
     * Called by setOrderType only when the order type really changes; the value may be null.
     */
    public interface OrderTypeChangeListener {
        void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType);
    }

    /**
     * Called by setTradeType on every check of the trade group, even for the same or a null type.
     */
    public interface TradeTypeChangeListener {
        void onTradeTypeChanged(ProductType tradeType);
    }
}
