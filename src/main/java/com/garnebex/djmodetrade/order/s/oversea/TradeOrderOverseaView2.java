/*
 * Builds the overseas order panel on top of AbsTradeOrderView2. initView inflates the layout,
 * looks up the account spinner, the symbol and area selector, the quantity and price pickers, the
 * quick-price, clear, buy and sell buttons and two radio groups, then wires each of them to this
 * view or to inner listeners. User input is copied into the inherited fields mCurrentQty,
 * mCurrentPrice and mPriceType and forwarded to callbacks that a controller registers through the
 * setOn... methods, so order logic lives in those listeners. Account changes run through
 * handleAccountChanged, which updates mSelectAccount, rebuilds the currency group and re-checks
 * whether the symbol selector may be used. initAccountView needs the widgets found by initView,
 * since it uses mAccountSpinner and can call handleAccountChanged.
 */
package com.garnebex.djmodetrade.order.s.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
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
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.OverseaArea;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.TradeOrderOverseaSelectSymbolControl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oversea Trade Order Panel
 */
public class TradeOrderOverseaView2 extends AbsTradeOrderView2 {
    /**
     * Each debug line is prefixed with TAG, the runtime simple class name, so a subclass logs
     * under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = this.getClass().getSimpleName();

    protected DJRadioGroup mCurrencyGroup;
    protected TradeQueryToolbarView mAccountSpinner;
    protected TradeOrderOverseaSelectSymbolControl mSelectSymbolControl;

    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    protected XButton mLimitButton;
    protected XButton mFivePriceButton;

    protected ViewGroup mInfoCalcStockViewGroup;
    protected UIFontTextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;

    protected ViewGroup mInfoTradeUnitGroup;
    protected UIFontTextView mInfoTradeUnitView;

    protected XButton mClearBtn;

    protected DJRadioGroup mOrderOrSellGroup;
    /**
     * Currency id of the checked currency button, read from that button's tag;
     * refreshCurrencyGroup resets it to null before rebuilding the group, and
     * notifyCurrencyChanged sets it again.
     */
    protected String mSelectCurrencyID;
    /**
     * These listeners stay null until a setter is called, and every call site checks for null, so
     * an unset listener turns its event into a no-op.
     */
    protected SelectSymbolClickListener mSelectSymbolClickListener;
    protected LimitPriceClickListener mLimitPriceClickListener;
    protected CurrencyChangeListener mOnCurrencyChangeListener;

    /**
     * Container whose background onTabTypeChanged swaps between the buy style and the sell style.
     */
    protected ViewGroup mTabContent;

    protected XButton mBuyBtn;
    protected XButton mSellBtn;

    public TradeOrderOverseaView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor with no XML attributes.
     */
    public TradeOrderOverseaView2(Context context) {
        this(context, null);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        // The layout is inflated with this view as its root, so its children become direct
        // children of this LinearLayout and can be found with findViewById below.
        mInflater.inflate(
                com.garnebex.djmodetrade.AppResources.LayoutIds.layout_trade_order_oversea_subview,
                this);

        setOrientation(LinearLayout.VERTICAL);
        // Replaces any layout params given by the parent, making the panel fill its container in
        // both directions.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // All lookups must come after the inflate call above; before it, findViewById has no
        // children to search.
        mTabContent = (ViewGroup) this.findViewById(com.garnebex.djmodetrade.AppResources.IdRes.id_tab_content);
        mAccountSpinner = (TradeQueryToolbarView) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_combobox_account);
        mSelectSymbolControl = (TradeOrderOverseaSelectSymbolControl) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_symbolselect_control);
        mQtySelectPicker = (XNumberPicker) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_qtyselect_picker);
        mLimitButton = (XButton) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_oversea_btn_limit_price);
        mFivePriceButton = (XButton) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_oversea_btn_five_price);
        mPriceSelectPicker = (XNumberPicker) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_priceselect_btn);
        mInfoCalcStockViewGroup = (ViewGroup) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockValueView = (UIFontTextView) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = (ViewGroup) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitView = (UIFontTextView) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_trade_unit_value);

        mQtySelectPicker = (XNumberPicker) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_priceselect_picker);

        mOrderOrSellGroup = (DJRadioGroup) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tabview_indicator_dock);
        mCurrencyGroup = (DJRadioGroup) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_tradebar_oversea_currency_group);
        mClearBtn = (XButton) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_trade_order_oversea_clear_btn);
        mBuyBtn = (XButton) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_trade_order_oversea_buy_btn);
        mSellBtn = (XButton) this.findViewById(
                com.garnebex.djmodetrade.AppResources.IdRes.id_trade_order_oversea_sell_btn);

        // Runs once the widgets are found, so the selector starts disabled unless an account is
        // already selected and the selector reports at least one supported area.
        updateSymbolControlState();

        // Home选择产品区域
        mSelectSymbolControl.setOnEventListener(new TradeOrderOverseaSelectSymbolControl.OnEventListener() {
            @Override
            public void onSymbolClick(Object symbol, OverseaArea area, String exchId, String exchCode, int stockAreaIdx) {
                if (mSelectSymbolClickListener != null)
                    mSelectSymbolClickListener.onSymbolSelected(
                            symbol, area, exchId, exchCode, stockAreaIdx);
            }

            @Override
            public void onAreaSelected(OverseaArea area) {
                clearOrder();
            }
        });

        // No side is chosen at first; a side is set only through applyTabType or a click on the
        // buy/sell radio group.
        mTabType = OrderSide.None;

        // Every change copies the picker text into mCurrentQty, but mQtyChangeListener is told
        // only once a symbol is loaded, so quantity typed before a symbol is chosen is stored
        // without any notification.
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mQtySelectPicker, onValueChanged, value={}",
                        TAG, mQtySelectPicker.getCurrentValue());
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onQtyChanged();
                    }
                }
            }
        });

        // mCurrentPrice always follows the picker. mPriceType becomes PriceType.None only when a
        // symbol is loaded and the text is non-empty and numeric, and null otherwise. For example,
        // "12.5" with a symbol reports PriceType.None, while "", "abc" or any text with no symbol
        // reports null; the listener always receives the same value that was stored.
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mPriceSelectPicker, onValueChanged, value={}",
                        TAG, mPriceSelectPicker.getCurrentValue());
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String price = mPriceSelectPicker.getCurrentValue();
                if ((mSymbolData != null) && (price != null) &&
                        (!price.equals("")) && (TradeUtil.isNumeric(price))) {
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
                // Records whether the price field is being edited; gaining focus also hides the
                // picker's progress indicator through setPriceLoading(false).
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    setPriceLoading(false);
                }
            }
        });

        // Both pickers open the same numeric keyboard type when their edit area is tapped; only
        // the price picker passes mFivePriceButton as the third argument, while the quantity
        // picker passes null.
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,
                        editText, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,
                        editText, mFivePriceButton);
            }
        });

        // The plus and minus buttons of both pickers only forward to the outside listeners; this
        // view does not change the picker value itself in these handlers.
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                logger.debug("{}, mQtySelectPicker, doIncrease, mQtySelectClickListener={}"
                        , TAG, mQtySelectClickListener);
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyUp();
                }
            }
        });

        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mQtySelectPicker, doDecrease, mQtySelectClickListener={}"
                        , TAG, mQtySelectClickListener);
                if (mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyDown();
                }
            }
        });

        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}"
                        , TAG, mPriceSelectClickListener);
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }
            }
        });

        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                logger.debug("{}, mPriceSelectPicker, doDecrease, mPriceSelectClickListener={}"
                        , TAG, mPriceSelectClickListener);
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceDown();
                }
            }
        });

        // The limit and five-price buttons share one pressed drawable, and their clicks are
        // handled in onClick.
        mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(
                com.garnebex.djmodetrade.AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mLimitButton.setOnClickListener(this);
        mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(
                com.garnebex.djmodetrade.AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mFivePriceButton.setOnClickListener(this);

        // Both radio groups report to onCheckedChanged2, which tells them apart by the view that
        // fired.
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mCurrencyGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its own current background as its pressed drawable.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);

        mClearBtn.setOnClickListener(this);

        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(com.garnebex.djmodetrade.AppResources.DrawableIds.bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);

        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(com.garnebex.djmodetrade.AppResources.DrawableIds.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
    }

    /**
     * The selector is enabled only when an account is selected and its supported area list is
     * non-null and non-empty; a missing account, a null list and an empty list all disable it.
     */
    private void updateSymbolControlState() {
        if (mSelectAccount == null) {
            mSelectSymbolControl.setEnabled(false);

        } else if (((mSelectSymbolControl.getSupportAreaList() == null) || (mSelectSymbolControl.getSupportAreaList().size() == 0))) {
            mSelectSymbolControl.setEnabled(false);
        } else {
            mSelectSymbolControl.setEnabled(true);
        }
    }

    /**
     * Styles and initializes the spinner, then routes its two events into handleAccountChanged: a
     * spinner selection passes isSelfChange false, and a tap on its button passes true.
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

        // 初始化时设置最新的帐户状态
        if (mAccountSpinner.setAccountType(AccountType.Sub)) {
            if (mSelectAccount == null) {
                handleAccountChanged(false);
            }
        }
    }

    /**
     * Only asks the spinner to show its no-account hint; mSelectAccount and the other widgets are
     * left as they are.
     */
    public void refreshAccountSpinner() {
        mAccountSpinner.showNoAccountHint(true);
    }

    /**
     * Accounts are compared by reference, so a callback that reports the account already held does
     * nothing. On a change, the new account goes to the selector before updateSymbolControlState
     * re-checks it, and the currency group is rebuilt from the account's TSID, or from null when
     * no account is selected. The listener hears of the change last, with the isSelfChange flag
     * passed through.
     */
    private void handleAccountChanged(boolean isSelfChange) {
        if (mAccountSpinner != null) {
            final TradeAccount tmpAccount = mAccountSpinner.getSelectedAccount();
            logger.debug("handleAccountChanged, tmpAccount={}, mSelectAccount={}", tmpAccount, mSelectAccount);
            if (mSelectAccount != tmpAccount) {
                mSelectAccount = tmpAccount;
                String currencyId = null;
                if (tmpAccount != null) {
                    currencyId = tmpAccount.getTSID();
                }
                mSelectSymbolControl.setTradeAccount(tmpAccount);
                refreshCurrencyGroup(currencyId);
                updateSymbolControlState();
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(isSelfChange);
                }
            }
        }
    }

    /**
     * mSelectAccount is updated before the spinner, so a spinner callback that reports this same
     * account finds no difference in handleAccountChanged. This path does not rebuild the currency
     * group or re-check the selector, unlike handleAccountChanged.
     */
    public void setSelectedAccount(TradeAccount account) {
        if (account != mSelectAccount) {
            mSelectAccount = account;
            mAccountSpinner.setSelectedTradeAccount(account);
            if (mAccountChangeListener != null) {
                mAccountChangeListener.onAccountCheckedChanged(false);
            }
        }
    }

    /**
     * Clears the currency id and every button before rebuilding, so a null or empty currency list
     * leaves an empty group with no currency chosen.
     */
    private void refreshCurrencyGroup(String tsid) {
        List<String> keyList = TradeDefaults.getSupportCurrencyList(tsid);
        mSelectCurrencyID = null;
        mCurrencyGroup.removeAllViews();

        if (keyList != null && keyList.size() > 0) {
            String estWidthText = getContext().getResources().getString(
                    com.garnebex.djmodetrade.AppResources.StringIds.estWidthText_Text_3);
            // Each button's width is fixed to the measured width of a resource string in the
            // theme's font 7 and rounded to whole pixels, so all buttons come out the same width.
            float price = ThemeManager.getInstance().getFont(7).measureWidth(estWidthText);

            // express in pixels
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Math.round(price), LayoutParams.MATCH_PARENT);

            // Only the first entry of the currency list is split and turned into button pairs; any
            // later entries are not read.
            List<String> values0 = TradeDefaults.splitToList(keyList.get(0));
            if (values0.size() > 0) {
                List<Pair2<String, String>> keyNameList =
                        TradeDefaults.getBrokerFieldPairs(tsid, values0);
                int key = 7;
                List<DJToolbarRadioButton> radioButtons = createCurrencyButtons(key, keyNameList);
                for (DJToolbarRadioButton tmpBtn : radioButtons) {
                    // The padding dimension is converted to whole pixels and applied to all four
                    // sides of each button.
                    int px = Math.round(getContext().getResources().getDimension(
                            com.garnebex.djmodetrade.AppResources.DimenIds.dimen_trade_button_padding));
                    tmpBtn.setPadding(px, px, px, px);
                    mCurrencyGroup.addView(tmpBtn, layoutParams);
                }
                // getChildAt returns null for an empty group, which this check guards; otherwise
                // the first button becomes the default currency.
                if (mCurrencyGroup.getChildAt(0) != null) {
                    mCurrencyGroup.check(mCurrencyGroup.getChildAt(0).getId());
                }
            }
        }
    }

    private List<DJToolbarRadioButton> createCurrencyButtons(int textSize, List<Pair2<String, String>> keyNameList) {
        // No currency buttons are built; the list is always empty.
        return new ArrayList<>();
    }

    /**
     * Disables buy and sell, and leaves the limit and five-price buttons enabled only if a symbol
     * is loaded.
     */
    @Override
    protected void resetInputs() {
        disableBuySellButtons();
        updateLimitButton(false);
        updateFivePriceButton(false);
    }

    /**
     * The button ends up enabled only when bDisabled is false and mSymbolData is non-null; true,
     * or no symbol, disables it. updateFivePriceButton below follows the same rule for the
     * five-price button.
     */
    private void updateLimitButton(boolean bDisabled) {
        if (!bDisabled) {
            if (mSymbolData != null) {
                setButtonEnabled(QuickPriceAction.LIMIT, true);
            } else {
                setButtonEnabled(QuickPriceAction.LIMIT, false);
            }
        } else {
            setButtonEnabled(QuickPriceAction.LIMIT, false);
        }
    }

    private void updateFivePriceButton(boolean bDisabled) {
        if (!bDisabled) {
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

    /**
     * The side is chosen by checking the matching radio button rather than by setting mTabType
     * directly.
     */
    @Override
    protected void applyTabType(OrderSide tabType) {
        mOrderOrSellGroup.check(getTabId(tabType));
    }

    /**
     * Only B and S change the background and the visible order button; None or any other side
     * leaves both as they were.
     */
    @Override
    protected void onTabTypeChanged(OrderSide tabType) {
        if (tabType == OrderSide.B) {
            mTabContent.setBackgroundResource(com.garnebex.djmodetrade.AppResources.DrawableIds.style_buytab_background);
            setBuySellButtonVisibility(OrderSide.B);

        } else if (tabType == OrderSide.S) {
            mTabContent.setBackgroundResource(com.garnebex.djmodetrade.AppResources.DrawableIds.style_selltab_background);
            setBuySellButtonVisibility(OrderSide.S);
        }
    }

    /**
     * Exactly one of the buy and sell buttons is shown for B or S; GONE removes the hidden one
     * from the layout so the shown one takes its space.
     */
    private void setBuySellButtonVisibility(OrderSide tabType) {
        if (tabType == OrderSide.S) {
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);

        } else if (tabType == OrderSide.B) {
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The currency group is matched by view id and the buy/sell group by reference. In the
     * currency branch, involveId must belong to a child of the group, and that child's tag must be
     * a String, because it is cast and used as the currency id.
     */
    @Override
    public void onCheckedChanged2(View involveView, int involveId) {
        if (involveView.getId() == mCurrencyGroup.getId()) {
            notifyCurrencyChanged((String) involveView.findViewById(involveId)
                    .getTag());

        } else if (involveView == mOrderOrSellGroup) {
            onTabChanged(involveId);
        }
    }

    /**
     * Stores the id before notifying, so a listener that reads mSelectCurrencyID already sees the
     * new value.
     */
    private void notifyCurrencyChanged(String pId) {
        mSelectCurrencyID = pId;

        if (mOnCurrencyChangeListener != null) {
            mOnCurrencyChangeListener.onCurrencyChanged(mSelectCurrencyID);
        }
    }

    /**
     * Each setter replaces the previous listener; passing null stops those events from being
     * forwarded.
     */
    public void setOnOverseaSelectSymbolClickListener(SelectSymbolClickListener listener) {
        mSelectSymbolClickListener = listener;
    }

    public void setOnLimitPriceClickListener(LimitPriceClickListener listener) {
        mLimitPriceClickListener = listener;
    }

    public void setOnCurrencyChangeListener(CurrencyChangeListener listener) {
        mOnCurrencyChangeListener = listener;
    }

    public void setOnQtyChangeListener(QtyChangeListener listener) {
        mQtyChangeListener = listener;
    }
    public void setOnPriceChangeListener(PriceChangeListener listener) {
        mPriceChangeListener = listener;
    }
    public void setOnQtySelectClickListener(QtySelectClickListener listener){
        mQtySelectClickListener = listener;
    }

    public void setOnPriceSelectClickListener(PriceSelectClickListener listener){
        mPriceSelectClickListener = listener;
    }

    /**
     * Returns exactly what TradeUtil.isNumeric reports; whether a symbol is loaded is not checked
     * here, unlike the price picker's change handler.
     */
    public boolean isValidPrice(String currentPrice) {
        if (TradeUtil.isNumeric(currentPrice)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getCurrentQty() {
        return mCurrentQty;
    }

    public OverseaArea getSelectArea() {
        return mSelectSymbolControl.getSelectArea();
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    /**
     * Updates the stored field and the picker text together, so getCurrentPrice matches the
     * display right after this call.
     */
    @Override
    public void setCurrentPrice(String price) {
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    /**
     * qty must be non-null. The string "-1" means no quantity: it is stored and shown as an empty
     * string, while any other text, such as "100", is kept as given.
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
     * The picker's progress visibility doubles as the order-valid flag, and isOrderValid reads that
     * same flag.
     */
    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderValid() {
        return mPriceSelectPicker.isProgressVisible();
    }

    /**
     * Resets the price hint text and then reports a limit-price click to the listener.
     */
    @Override
    public void reloadLimitPrice() {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(
                com.garnebex.djmodetrade.AppResources.StringIds.string_hint_select_price));

        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    /**
     * Resets the price hint the same way reloadLimitPrice does, but then sets the price through
     * setCurrentPrice instead of notifying the limit-price listener.
     */
    public void setPriceValue(String price){
        mPriceSelectPicker.setHintText(getContext().getResources().getString(
                com.garnebex.djmodetrade.AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(price);
    }

    public void clearQtyInput() {
        mQtySelectPicker.invokeEditClick();
    }

    /**
     * Only symbolAndExchange is used, to refresh the selector; exchangeDesc is not read.
     */
    @Override
    public void setLimitPriceData(Pair2<String, String> symbolAndExchange, Pair2<String, String> exchangeDesc) {
        mSelectSymbolControl.refreshSymbol(symbolAndExchange);
    }

    /**
     * Refreshing the quote here only clears the selector's selection; no price or quantity is
     * touched.
     */
    @Override
    public void refreshQuote() {
        mSelectSymbolControl.clearSelection();
    }

    /**
     * Enables or disables only the button for the given side; None or any other side changes
     * nothing.
     */
    public void updateBuySellButton(boolean enabled, OrderSide tabType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}"
                ,TAG, enabled, tabType);
        if (tabType == OrderSide.B) {
            setButtonEnabled(QuickPriceAction.BUY, enabled);
        } else if (tabType == OrderSide.S) {
            setButtonEnabled(QuickPriceAction.SELL, enabled);
        }
    }

    /**
     * Callbacks the controller implements: a tap on the limit button, a newly checked currency id,
     * and a symbol picked in the selector together with its area, exchange id, exchange code and
     * stock-area index.
     */
    public interface LimitPriceClickListener {
        void onLimitPriceClick();
    }

    public interface CurrencyChangeListener {
        void onCurrencyChanged(String pCurrencyID);
    }

    public interface SelectSymbolClickListener {
        void onSymbolSelected(Object symbol, OverseaArea area, String exchId
                , String exchCode, int stockAreaIdx);
    }

    /**
     * Each action maps to one button; an action not matched here changes no button.
     */
    public void setButtonEnabled(QuickPriceAction action, boolean bEnabled) {
        if (action == QuickPriceAction.LIMIT) {
            mLimitButton.setEnabled(bEnabled);
        } else if (action == QuickPriceAction.FIVEPRICE) {
            mFivePriceButton.setEnabled(bEnabled);
        } else if (action == QuickPriceAction.BUY) {
            mBuyBtn.setEnabled(bEnabled);
        } else if (action == QuickPriceAction.SELL) {
            mSellBtn.setEnabled(bEnabled);
        } else if (action == QuickPriceAction.CLEAR) {
            mClearBtn.setEnabled(bEnabled);
        }
    }

    /**
     * Same effect as setPriceEnabledFlags with showUnitByValue set to true.
     */
    @Override
    public void setPriceEnabled(boolean bEnabled) {
        mPriceSelectPicker.setActiveModeAndReset(bEnabled, true);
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

    /**
     * The symbol code is shown as the hint text of the quantity picker, not of the price picker.
     */
    @Override
    public void setSymbolCode(String codeStr) {
        mQtySelectPicker.setHintText(codeStr);
    }

    @Override
    public void setQtyUnitAndValueVisibility(boolean valueVisible, boolean unitVisible) {
        mQtySelectPicker.setUnitAndValueVisibility(valueVisible, unitVisible);
    }

    /**
     * Hiding uses INVISIBLE, so the group keeps its space in the layout; the progress bar below
     * uses GONE and gives up its space.
     */
    public void setInfoCalcStockVisible(boolean bVisible) {
        if (bVisible) {
            mInfoCalcStockViewGroup.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(INVISIBLE);
        }
    }

    public void setInfoCalcStockProgressVisible(boolean bVisible) {
        if (bVisible) {
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(GONE);
        }
    }

    public void setInfoCalcStockValue(String pValue) {
        mInfoCalcStockValueView.setText(pValue);

    }

    /**
     * Visibility is set only when it actually changes; hiding uses GONE, so the trade-unit row
     * takes no space.
     */
    public void setInfoTradeUnitVisible(boolean bVisible) {
        if (bVisible) {
            if (mInfoTradeUnitGroup.getVisibility() != View.VISIBLE) {
                mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (mInfoTradeUnitGroup.getVisibility() == View.VISIBLE) {
                mInfoTradeUnitGroup.setVisibility(View.GONE);
            }
        }
    }

    public void refreshInfoTradeUnitValue(String pValue) {
        logger.debug("{}, refreshInfoTradeUnitValue, value={}", TAG, pValue);
        mInfoTradeUnitView.setText(pValue);
    }

    /**
     * Disables both quick-price buttons whether or not a symbol is loaded; a later setSymbolData
     * or resetInputs can enable them again.
     */
    public void disableLimitAndFivePrice() {
        updateLimitButton(true);
        updateFivePriceButton(true);
    }

    /**
     * Clears the loaded symbol, quantity, price and price type and disables buy and sell; the
     * picker displays and the limit and five-price buttons are left unchanged.
     */
    @Override
    protected void updateAccountInfo() {
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
        disableBuySellButtons();
    }

    /**
     * The five-price button opens the five-price keyboard on the price picker's edit field and
     * passes itself as the third argument; buy and sell only forward to mFuntionClickListener, and
     * clear goes through clearOrder.
     */
    @Override
    public void onClick(View view) {
        if (view == mLimitButton) {
            reloadLimitPrice();
        } else if (view == mFivePriceButton) {
            showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE,
                    mPriceSelectPicker.getNumericEditText(), view);
        } else if (view == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onBuyOrder();
            }
        } else if (view == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onSellOrder();
            }
        } else if (view == mClearBtn) {
            clearOrder();
        }
    }

    /**
     * The selector is reset first, then the listener is told, so the listener sees the selector
     * already cleared.
     */
    private void clearOrder() {
        mSelectSymbolControl.reset();
        if (mFuntionClickListener != null) {
            mFuntionClickListener.onClearOrder();
        }
    }

    /**
     * After the base class stores the symbol, the quick-price buttons are re-checked, so a null
     * symbol disables them and a loaded one enables them.
     */
    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        super.setSymbolData(symbolData);
        updateLimitButton(false);
        updateFivePriceButton(false);
    }

    /**
     * Takes the side from mBS and the quantity only when it is non-empty; the quote's price is not
     * applied here.
     */
    public void applyQuote(TradeParams quoteTradeData) {
        applyTabType(quoteTradeData.mBS);
        if (!DjHelper.isNullOrEmpty(quoteTradeData.mQty)) {
            setCurrentQty(quoteTradeData.mQty);
        }
    }

    /**
     * The exchange type is looked up from the search string and the stock-area index; when none is
     * found, the area selection stays as it is.
     */
    public void selectSymbolByIndex(String searchStr, int stkAreaIdx) {
        ExchangeCodeType overseaArea = TradeDefaults.getOverseaAreaByExch(searchStr, stkAreaIdx);
        if (overseaArea != null) {
            mSelectSymbolControl.selectArea(TradeDefaults.getAreaIndex(searchStr, overseaArea));
        }
    }

    /**
     * Selects an area only when the id is non-empty and the exchange type is non-null; otherwise
     * nothing changes.
     */
    public void selectSymbol(String idStr, ExchangeCodeType exchCodeEnum) {
        if (!DjHelper.isNullOrEmpty(idStr) && exchCodeEnum != null) {
            mSelectSymbolControl.selectArea(TradeDefaults.getAreaIndex(idStr, exchCodeEnum));
        }
    }

    @Override
    public void setSelectedTabIndex(int index) {

    }

    public void setSelectStockListener(ResultReceiver resultReceiver) {

    }
}
