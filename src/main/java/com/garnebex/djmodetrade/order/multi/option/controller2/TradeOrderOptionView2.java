/*
 * Drives the option order panel: one view hosts a single-leg and a multi-leg sub-view and switches
 * between them with a single/multi radio group. Checks in the four radio groups all arrive at
 * onCheckedChanged2, which updates the shared state (mSMType, mOrderType, mCondType and the
 * per-mode buy/sell side) and notifies the registered change listeners. Quantity, price and
 * holding calls go to whichever sub-view matches mSMType, while buy, sell and clear clicks go to
 * mFuntionClickListener. initView must have inflated the layout and bound the child views before
 * any other method touches them, and initialize then puts the panel into single mode with both
 * trade buttons disabled.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds option-specific mode switching, order-type and time-in-force handling on top of the shared
 * multi-order base view.
 */
public class TradeOrderOptionView2 extends AbsTradeOrderMultiView2 {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name. It prefixes the
     * debug messages below.
     */
    private String TAG = this.getClass().getSimpleName();

    //tab view and content
    private View mTabContentView;

    /**
     * Buy and sell replace each other on screen through updateBuySellVisibility. Only enable state
     * is ever changed here for the clear button.
     */
    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;

    /**
     * Holds the buy/sell side. A check here reaches updateTab with the current mode.
     */
    protected DJRadioGroup mOrderOrSellGroup;
    protected DJRadioGroup mOrderTypeGroup;
    protected DJRadioGroup mCondGroup; //ROD ,IOC
    protected DJRadioGroup mOrderSingleMultiGroup; //單式,複式

    /**
     * Selects which sub-view receives qty, price, holding and account-type calls. It is set to
     * SINGLE in initView and changed only by onSingleMultiGroupChanged.
     */
    protected OrderMode mSMType;
    /**
     * Keeps the last chosen order type and condition even when the button groups are rebuilt.
     * onOTSelected and onCondSelected use them to reselect the same choice when the new account
     * still supports it.
     */
    protected TimeInForce mCondType;
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    /**
     * Stays false while initialize checks the single button, so that first check does not notify
     * mSMTypeChangeListener.
     */
    protected boolean mIsInitFinished = false;

    private TradeOrderOptionSingleView2 mSingleTabContent;
    private TradeOrderOptionMultiView2 mMultiTabContent;

    protected SMTypeChangeListener mSMTypeChangeListener;
    protected CondTypeChangeListener mCondTypeChangeListener;
    protected OrderTypeChangeListener mOrderTypeChangeListener;
    protected LimitPriceClickListener mLimitPriceClickListener;
    /**
     * Remembered so onCondSelected can re-apply the ROD enable state after the condition buttons
     * are rebuilt.
     */
    protected boolean mIsEnableRODBtn;

    public TradeOrderOptionView2(Context context) {
        this(context, null);
    }

    public TradeOrderOptionView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        //layout
        mInflater.inflate(R.layout.layout_trade_order_option_subview_2, this);

        mTabContentView = findViewById(R.id.id_trade_order_future_tab_content);

        //tabs
        mSingleTabContent = (TradeOrderOptionSingleView2) findViewById(R.id.id_tradebar_tab_content_single);
        mMultiTabContent = (TradeOrderOptionMultiView2) findViewById(R.id.id_tradebar_tab_content_multi);

        //radio group
        //tab
        mOrderOrSellGroup = (DJRadioGroup) this.findViewById(R.id.id_tabview_indicator_dock);
        mOrderTypeGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_ordertypegroup);
        mCondGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_condgroup);
        mOrderSingleMultiGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_single_multi_group);

        //按鈕
        mClearBtn = (XButton) findViewById(R.id.id_trade_order_option_clear_btn);
        mBuyBtn = (XButton) findViewById(R.id.id_trade_order_option_buy_btn);
        mSellBtn = (XButton) findViewById(R.id.id_trade_order_option_sell_btn);

        // Defaults to single mode, so getAccountType and the delegating setters target the single
        // sub-view before any mode button is checked.
        mSMType = OrderMode.SINGLE;

        // Gives both sub-views a back-reference to this container.
        mSingleTabContent.setParentView(this);
        mMultiTabContent.setParentView(this);

        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mOrderTypeGroup.setOnCheckedChangedListener(this);
        mCondGroup.setOnCheckedChangedListener(this);
        mOrderSingleMultiGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its own background as its pressed drawable, while buy and sell
        // get dedicated drawables.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        mClearBtn.setOnClickListener(this);

        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);

        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
    }

    /**
     * The status is checked against multi-leg authority for Option. INVISIBLE, not GONE, keeps the
     * group's layout space when multi-leg orders are not allowed.
     */
    public void updateSingleMultiGroupVisibility(int status) {
        if (checkMultiAuthority(status, ProductType.Option)) {
            mOrderSingleMultiGroup.setVisibility(View.VISIBLE);
        } else { //禁止複式功能
            mOrderSingleMultiGroup.setVisibility(View.INVISIBLE);
        }
    }

    public TradeOrderOptionSingleView2 getSingleTabContent() {
        return mSingleTabContent;
    }

    public TradeOrderOptionMultiView2 getMultiTabContent() {
        return mMultiTabContent;
    }

    public void resetTabContents() {
        mSingleTabContent.initAccountView();
        mMultiTabContent.initAccountView();
    }

    public void setTabContentBackground(int resId) {
        mTabContentView.setBackgroundResource(resId);
    }

    /**
     * Answers from the sub-view of the current mode, so the result follows mSMType.
     */
    public AccountType getAccountType() {
        if (mSMType == OrderMode.SINGLE) {
            return mSingleTabContent.getAccountType();
        } else {
            return mMultiTabContent.getAccountType();
        }
    }

    /**
     * The single button is checked while mIsInitFinished is still false, so no mode-change
     * callback fires during setup. The buy and sell buttons stay disabled until updateView enables
     * them.
     */
    public void initialize() {
        logger.debug("{}, init", TAG);

        selectSingleMode();
        disableBuySellButtons();
        mSingleTabContent.resetView();
        mMultiTabContent.resetView();

        mIsInitFinished = true;
    }

    private void selectSingleMode() {
        mOrderSingleMultiGroup.check(mSingleBtnId);
    }

    private void disableBuySellButtons() {
        enableButton(QuickPriceType.BUY, false);
        enableButton(QuickPriceType.SELL, false);
    }

    //選擇單式,複式
    public void setOnSMTypeChangeListener(SMTypeChangeListener smTypeChangeListener) {
        mSMTypeChangeListener = smTypeChangeListener;
    }

    //選擇ROD,IOC
    public void setOnCondTypeChangeListener(CondTypeChangeListener condTypeChangeListener) {
        mCondTypeChangeListener = condTypeChangeListener;
    }

    public void setOnOrderChangeListener(OrderTypeChangeListener orderTypeChangeListener) {
        mOrderTypeChangeListener = orderTypeChangeListener;
    }

    /**
     * Rebuilds the groups only when a different account object arrives. Passing the same reference
     * skips rebuilding the order-type and condition buttons. Both groups are rebuilt for the
     * product type of the current mode.
     */
    @Override
    public void setSelectAccount(TradeAccount account) {
        if (mSelectAccount != account) {
            super.setSelectAccount(account);
            updateOTButtonGroupVisibility(mSMType);
            updateCondButtonGroupVisibility(mSMType);
        }
    }

    /**
     * Multi mode uses the OptionM product type and single mode uses Option. The same split is used
     * by updateCondButtonGroupVisibility.
     */
    private void updateOTButtonGroupVisibility(OrderMode smType) {
        logger.debug("TRACE_OT, updateOTButtonGroupVisibilityWithSMType, smType={}", smType);
        if (smType == OrderMode.MULTI) {
            updateOTButtons(mSelectAccount, ProductType.OptionM, mOrderTypeGroup);
        } else {
            updateOTButtons(mSelectAccount, ProductType.Option, mOrderTypeGroup);
        }
    }

    private void updateCondButtonGroupVisibility(OrderMode smType) {
        logger.debug("TRACE_Cond, updateCondButtonGroupVisibilityWithSMType, smType={}", smType);
        if (smType == OrderMode.MULTI) {
            updateCondButtons(mSelectAccount, ProductType.OptionM, mCondGroup);
        } else {
            updateCondButtons(mSelectAccount, ProductType.Option, mCondGroup);
        }
    }

    @Override
    public void setOnAccountChangeListener(AccountChangeListener accountListener) {
        super.setOnAccountChangeListener(accountListener);
    }

    /**
     * Tells the groups apart by identity. Each order-type or condition change is reported together
     * with the mode that is current at that moment.
     */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group == mOrderTypeGroup) {
            updateOrderType(mSMType, getOTByViewId(mOrderTypeGroup, checkedId));
        } else if (group == mCondGroup) {
            updateCondType(mSMType, getCondByViewId(mCondGroup, checkedId));
        } else if (group == mOrderSingleMultiGroup) {
            onSingleMultiGroupChanged(checkedId);
        } else if (group == mOrderOrSellGroup) {
            updateTab(mSMType, getTabTypeById(checkedId));
        }
    }

    private void updateOrderType(OrderMode smType, com.garnebex.djcoretrade.data.order.AccountType orderType) {
        mOrderType = orderType;
        if (mOrderTypeChangeListener != null) {
            mOrderTypeChangeListener.onOrderTypeChanged(smType, orderType);
        }
    }

    private void updateCondType(OrderMode smType, TimeInForce condType) {
        mCondType = condType;
        if (mCondTypeChangeListener != null) {
            mCondTypeChangeListener.onCondTypeChanged(smType, condType);
        }
    }

    /**
     * Any id other than the two mode buttons leaves the mode and everything else unchanged.
     * mSMType is assigned before the groups are rebuilt and the listener is called, so callbacks
     * already see the new mode. The tab update runs last and restores the side remembered for that
     * mode. For example, with mTabType = B and mTabType_M = S, switching to multi checks S on the
     * hidden indicator.
     */
    private void onSingleMultiGroupChanged(int checkId) {
        OrderMode smType = null;
        OrderSide currentTabType = null;
        logger.debug("{}, onSingleMultiGroupChanged, mSMTypeChangeListener={}", TAG, mSMTypeChangeListener);
        if (checkId == mSingleBtnId) {
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, OrderMode.SINGLE", TAG);
            smType = OrderMode.SINGLE;
            currentTabType = mTabType;
        } else if (checkId == mMultiBtnId) {
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, OrderMode.MULTI", TAG);
            smType = OrderMode.MULTI;
            currentTabType = mTabType_M;
        }
        if (smType != null) {
            mSMType = smType;

            updateOTButtonGroupVisibility(smType);
            updateCondButtonGroupVisibility(smType);

            if (mSMTypeChangeListener != null && mIsInitFinished) {
                mSMTypeChangeListener.onSMTypeChanged(smType);
            }

            updateTabVisibility(smType, currentTabType);
        }
    }

    /**
     * Runs after the base rebuilds the order-type buttons. If the remembered type is missing from
     * the new supported list, mDefaultOT is selected instead. Otherwise its button, when found, is
     * checked again. Button fonts are then fitted to the reported width.
     */
    @Override
    protected void onOTSelected(int otBtnId) {
        super.onOTSelected(otBtnId);
        logger.debug("TRACE_OT, handleTradeOrderOTRadioBtnWidthReady, mOT={}", mOrderType);
        if (!mSupportOTList.contains(mOrderType)) {
            selectOTButton(mOrderTypeGroup, mDefaultOT);
        } else {
            DJToolbarRadioButton defaultRrder = findOTButton(mOrderTypeGroup, mOrderType);
            if (defaultRrder != null) {
                mOrderTypeGroup.check(defaultRrder.getId());
            }
        }
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), otBtnId, mSupportOTBtnList);
    }

    /**
     * Works the same way as onOTSelected for time-in-force. It also re-applies mIsEnableRODBtn,
     * because a rebuilt ROD button would otherwise lose the enable state set by updateCondition.
     */
    @Override
    protected void onCondSelected(int condBtnWidth) {
        super.onCondSelected(condBtnWidth);
        logger.debug("TRACE_Cond, handleTradeOrderCondRadioBtnWidthReady, mCondType={}", mCondType);
        if (!mSupportCondList.contains(mCondType)) {
            selectCondButton(mCondGroup, mDefaultCond);
        } else {
            DJToolbarRadioButton defaultRCond = findCondButton(mCondGroup, mCondType);
            if (defaultRCond != null) {
                mCondGroup.check(defaultRCond.getId());
            }
        }

        setRODButtonEnabled(mIsEnableRODBtn);

        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), condBtnWidth, mSupportCondBtnList);
    }

    /**
     * The buy/sell indicator is shown only in single mode; in multi mode it is hidden but still
     * keeps its layout space. Checking it through setTabType also fires onCheckedChanged2.
     */
    private void updateTabVisibility(OrderMode type, OrderSide tabType) {
        if (type == OrderMode.SINGLE) {
            mOrderOrSellGroup.setVisibility(View.VISIBLE);

            mSingleTabContent.setVisibility(View.VISIBLE);
            mMultiTabContent.setVisibility(View.INVISIBLE);
        } else if (type == OrderMode.MULTI) {
            mOrderOrSellGroup.setVisibility(View.INVISIBLE);

            mSingleTabContent.setVisibility(View.INVISIBLE);
            mMultiTabContent.setVisibility(View.VISIBLE);
        }

        setTabType(tabType);
    }

    /**
     * Ignores reports meant for the mode that is not shown. For example, a multi sub-view enabling
     * B while mSMType is SINGLE changes nothing. Sides other than B and S are ignored too.
     */
    @Override
    public void updateView(boolean enable, OrderSide tabType, OrderMode smType) {
        logger.debug("{}, updateBuySellButton, tabType={}, smType={}, mSMType={}, enable={}", TAG, tabType, smType, mSMType, enable);
        if (smType == mSMType) {
            if (tabType == OrderSide.B) {
                enableButton(QuickPriceType.BUY, enable);
            } else if (tabType == OrderSide.S) {
                enableButton(QuickPriceType.SELL, enable);
            }
        }
    }

    public void enableButton(QuickPriceType type, boolean enable) {
        logger.debug("{}, enableButton, buttonType={}, enable={}", TAG, type, enable);
        if (type == QuickPriceType.BUY) {
            mBuyBtn.setEnabled(enable);
        } else if (type == QuickPriceType.SELL) {
            mSellBtn.setEnabled(enable);
        } else if (type == QuickPriceType.CLEAR) {
            mClearBtn.setEnabled(enable);
        }
    }

    /**
     * Buy, sell and clear map to the first, second and third callbacks of mFuntionClickListener.
     * Nothing happens when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == mBuyBtn) {
            if (mFuntionClickListener != null)
                mFuntionClickListener.onFirstButtonClick();
        } else if (v == mSellBtn) {
            if (mFuntionClickListener != null)
                mFuntionClickListener.onSecondButtonClick();
        } else if (v == mClearBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onThirdButtonClick();
            }
        }
    }

    /**
     * Stores the side for the given mode, pushes it to that sub-view and to the button visibility,
     * and then lets the base react through onTabChanged.
     */
    public void updateTab(OrderMode smType, OrderSide tabType) {
        logger.debug("{}, updateTab, smType={}, tabType={}", TAG, smType, tabType);
        updateOrderMode(smType, tabType);
        applyOrderMode(smType, tabType);
        onTabChanged(tabType);
    }

    @Override
    public void setTabType(OrderSide tabType) {
        mOrderOrSellGroup.check(getTabIdByType(tabType));
    }

    /**
     * Each mode keeps its own side, so switching modes back and forth restores the side last
     * chosen in each.
     */
    @Override
    public void updateOrderMode(OrderMode smType, OrderSide tabType) {
        if (smType == OrderMode.SINGLE) {
            mTabType = tabType;
        } else if (smType == OrderMode.MULTI) {
            mTabType_M = tabType;
        }
    }

    /**
     * The single sub-view takes the side through updateTabType, and the multi sub-view takes it
     * through setTabType.
     */
    @Override
    protected void applyOrderMode(OrderMode smType, OrderSide tabType) {
        if (smType == OrderMode.SINGLE) {
            mSingleTabContent.updateTabType(tabType);
        } else if (smType == OrderMode.MULTI) {
            mMultiTabContent.setTabType(tabType);
        }

        updateBuySellVisibility(tabType);
    }

    /**
     * A side other than S or B leaves both buttons as they were.
     */
    private void updateBuySellVisibility(OrderSide tabType) {
        if (tabType == OrderSide.S) {
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);
        } else if (tabType == OrderSide.B) {
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables the sub-view's controls only when it reports the NORMAL state. The quantity is
     * set in every state.
     */
    @Override
    public void setCurrentQty(String qty) {
        if (mSMType == OrderMode.SINGLE) {
            if (mSingleTabContent.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
                mSingleTabContent.setControlsEnabled(true, true);
            }
            mSingleTabContent.setCurrentQty(qty);
        } else if (mSMType == OrderMode.MULTI) {
            if (mMultiTabContent.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
                mMultiTabContent.setControlsEnabled(true, true);
            }
            mMultiTabContent.setCurrentQty(qty);
        }
    }

    public void setHoldingToOrderQty(String maxQty) {
        if (mSMType == OrderMode.SINGLE) {
            mSingleTabContent.setHoldingToOrderQty(maxQty);
        } else if (mSMType == OrderMode.MULTI) {
            mMultiTabContent.setHoldingToOrderQty(maxQty);
        }
    }

    public TimeInForce getCondType() {
        return mCondType;
    }

    public void setOrderPrice(String price) {
        if (mSMType == OrderMode.SINGLE) {
            mSingleTabContent.setPriceWithHint(price);
        } else if (mSMType == OrderMode.MULTI) {
            mMultiTabContent.setPriceWithHint(price);
        }
    }

    /**
     * Clearing the symbol also resets the condition selection through resetCond.
     */
    public void clearSymbolData() {
        mSymbolData = null;
        resetCond();
    }

    @Override
    public String getCurrentPrice() {
        return null;
    }

    @Override
    public void setCurrentPrice(String price) {
    }

    /**
     * In single mode, ROD is disabled when the current price text equals the market or
     * market-range label. For example, with a market price and cond ROD, selectDefaultCond moves
     * the choice to IOC or FOK. Any other price text enables ROD. In multi mode ROD is always
     * disabled, and a ROD choice is replaced the same way. The result is stored in mIsEnableRODBtn
     * so later rebuilds can keep it.
     */
    @Override
    public void updateCondition(TimeInForce cond) {
        boolean isEnableRodBtn = false;
        if (mSMType == OrderMode.SINGLE) {
            if (mSingleTabContent.getCurrentPrice() != null && (mSingleTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_market_price)) || mSingleTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_marketrange_price)))) {
                if (cond == TimeInForce.ROD) {
                    selectDefaultCond(checkAccountPermission(ProductType.Option, mSMType));
                }
            } else {
                isEnableRodBtn = true;
            }
        } else if (mSMType == OrderMode.MULTI) {
            if (cond == TimeInForce.ROD) {
                selectDefaultCond(checkAccountPermission(ProductType.Option, mSMType));
            }
        } else {
            isEnableRodBtn = true;
        }
        mIsEnableRODBtn = isEnableRodBtn;
        setRODButtonEnabled(isEnableRodBtn);
    }

    /**
     * Does nothing when ROD is not in the supported list or its button cannot be found.
     */
    private void setRODButtonEnabled(boolean isEnableRodBtn) {
        if (isRODSupported()) {
            DJToolbarRadioButton rodButton = findCondButton(mCondGroup, TimeInForce.ROD);
            if (rodButton != null) {
                rodButton.setEnabled(isEnableRodBtn);
            }
        }
    }

    private boolean isRODSupported() {
        return mSupportCondList != null && mSupportCondList.contains(TimeInForce.ROD);
    }

    @Override
    public String getCurrentQty() {
        return null;
    }

    /**
     * A quote whose symbol data carries symbolBaseInfo2 opens in multi mode, and any other quote
     * opens in single mode. The buy/sell side is stored for that mode before the mode button is
     * checked, so the tab update shows it. When trade settings are enabled, the saved DEFAULT_COND
     * for the matching product type wins. Otherwise the quote's condition is used unless it is
     * None.
     */
    public void showQuote(TradeParams tradeParams) {
        mIsResetCond = true;
        if (tradeParams == null) {
            return;
        }
        if (tradeParams.mSymbolData.symbolBaseInfo2 != null) {
            mTabType_M = tradeParams.mBS;
            if (TradeUtil.isTradeSettingEnabled()) {
                Object defaultCond = TradeSettingHelper.getInstance().getSettingValue(ProductType.OptionM, TradeSettingKey.DEFAULT_COND);
                if (defaultCond != null && defaultCond instanceof TimeInForce)
                    updateCondType(OrderMode.MULTI, (TimeInForce) defaultCond);
            } else if (tradeParams.mCond != TimeInForce.None) {
                updateCondType(OrderMode.MULTI, tradeParams.mCond);
            }
            // Clearing first means the mode button is then checked from an empty selection.
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mMultiBtnId);
        } else {
            mTabType = tradeParams.mBS;
            if (TradeUtil.isTradeSettingEnabled()) {
                Object defaultCond = TradeSettingHelper.getInstance().getSettingValue(ProductType.Option, TradeSettingKey.DEFAULT_COND);
                if (defaultCond != null && defaultCond instanceof TimeInForce)
                    updateCondType(OrderMode.SINGLE, (TimeInForce) defaultCond);
            } else if (tradeParams.mCond != TimeInForce.None) {
                updateCondType(OrderMode.SINGLE, tradeParams.mCond);
            }

            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }

        // mIsResetCond ends up true only when the quote carries a condition other than None.
        if (tradeParams.mCond != TimeInForce.None) {
            mIsResetCond = true;
        } else {
            mIsResetCond = false;
        }

        // If the group has a button for the quote's order type, that button is checked. Otherwise
        // a type other than None is only stored, so onOTSelected can select it once the buttons
        // are rebuilt.
        DJToolbarRadioButton checkBtn = findOTButton(mOrderTypeGroup, tradeParams.mOT);
        if (checkBtn != null) {
            mOrderTypeGroup.check(checkBtn.getId());
        } else if (tradeParams.mOT != com.garnebex.djcoretrade.data.order.AccountType.None) {
            showQuote(tradeParams.mOT);
        }
    }

    /**
     * Checks the single button only when another mode is active, so a panel already in single mode
     * is left untouched.
     */
    public void resetSingleMultiGroup() {
        if (mSMType != OrderMode.SINGLE) {
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }
    }

    /**
     * Only records the order type without checking any button. A null type keeps the previous
     * value.
     */
    @Override
    public void showQuote(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        logger.debug("{}, switchToOrderTypeGroup, mOT={}", TAG, orderType);
        if (orderType == null)
            return;

        mOrderType = orderType;
    }

    /**
     * Always stores the condition. The button is checked, and so the condition listener fires
     * through onCheckedChanged2, only when triggerListener is true and a matching button exists.
     */
    @Override
    public void updateConditionWithReset(TimeInForce cond, boolean triggerListener) {
        logger.debug("{}, switchToCondTypeGroup={}", TAG, cond);
        if (cond == null)
            return;

        mCondType = cond;
        if (triggerListener) {
            DJToolbarRadioButton btn = findCondButton(mCondGroup, cond);
            if (btn != null) {
                mCondGroup.check(btn.getId());
            }
        }
    }

    /**
     * Picks the first IOC or FOK in the supported list's order. When the flag is false and
     * mDefaultCond is not ROD, that default is used instead. For example, with the flag false,
     * default ROD and supported [ROD, FOK, IOC], the result is FOK. With default IOC, the result
     * is IOC. If nothing qualifies, the current condition is kept.
     */
    private void selectDefaultCond(boolean isCheckFOK_IOC) {
        TimeInForce selectTimeInForce = null;

        if (!isCheckFOK_IOC) {
            if (mDefaultCond == TimeInForce.ROD) {
                for (TimeInForce cond : mSupportCondList) {
                    if (cond == TimeInForce.IOC || cond == TimeInForce.FOK) {
                        selectTimeInForce = cond;
                        break;
                    }
                }
            } else {
                selectTimeInForce = mDefaultCond;
            }
        } else {
            //非ROD,有支援IOC或FOK
            for (TimeInForce cond : mSupportCondList) {
                if (cond == TimeInForce.IOC || cond == TimeInForce.FOK) {
                    selectTimeInForce = cond;
                    break;
                }
            }
        }

        if (selectTimeInForce != null) {
            updateConditionWithReset(selectTimeInForce, true);
        }
    }

    /**
     * Receives the mode together with the new time-in-force whenever the condition group or
     * showQuote changes it.
     */
    public interface CondTypeChangeListener {
        void onCondTypeChanged(OrderMode smType, TimeInForce condType);
    }

    /**
     * Receives the mode together with the order type checked in the order-type group.
     */
    public interface OrderTypeChangeListener {
        void onOrderTypeChanged(OrderMode smType, com.garnebex.djcoretrade.data.order.AccountType orderType);
    }

    /**
     * Receives the new mode after initialize has finished, once the button groups have been
     * rebuilt for that mode.
     */
    public interface SMTypeChangeListener {
        void onSMTypeChanged(OrderMode smType);
    }

    public interface LimitPriceClickListener {
    }

}
