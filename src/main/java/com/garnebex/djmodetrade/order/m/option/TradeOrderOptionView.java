/*
 * Hosts the option order panel: a single/multi mode switch, a buy/sell tab group, order-type and
 * time-in-force radio groups, and clear, buy and sell buttons above two content views, one for
 * each mode. initView inflates the layout and routes every group's selection changes into
 * onCheckedChanged2. The handlers record the choice in mOrderType, mCondType or mSMType and tell
 * the matching listener. Most setters are forwarded to whichever content view matches mSMType.
 * Callers run initialize after inflation, and handleCommand(TradeParams) replays a prepared order
 * into the same controls.
 */
package com.garnebex.djmodetrade.order.m.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOptionView extends AbsTradeOrderMultiView {

    public interface SMTypeChangeListener {
        void onSMTypeChanged(TradeMode oldType);
    }

    public interface OrderTypeChangeListener {
        void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType type);
    }

    public interface CondTypeChangeListener {
        void onCondTypeChanged(TimeInForce type);
    }

    public interface LimitPriceClickListener {

    }

    /**
     * Parent of both content views; setTabBackground recolours this container.
     */
    private View mTabContentView;
    private TradeOrderOptionSingleView mSingleTabContent;
    private TradeOrderOptionMultiView mMultiTabContent;
    protected DJRadioGroup mOrderOrSellGroup;
    protected DJRadioGroup mOrderTypeGroup;
    protected DJToolbarRadioButton mOTAutoBtn;
    protected DJToolbarRadioButton mOTOpenIntBtn;
    protected DJToolbarRadioButton mOTOffsetBtn;

    protected DJRadioGroup mCondGroup;
    protected DJToolbarRadioButton mCondRODBtn;
    protected DJToolbarRadioButton mCondIOCBtn;
    protected DJToolbarRadioButton mCondFOKBtn;
    protected DJRadioGroup mOrderSingleMultiGroup;

    protected XButton mClearBtn;
    protected XButton mBuyBtn;
    protected XButton mSellBtn;

    /**
     * Optional; each listener below is checked for null before use, so leaving it unset only
     * silences notifications.
     */
    protected OrderTypeChangeListener mOrderTypeChangeListener;

    protected CondTypeChangeListener mCondTypeChangeListener;

    protected SMTypeChangeListener mSMTypeChangeListener;

    protected LimitPriceClickListener mLimitPriceClickListener;

    /**
     * Null until an order-type button is handled; initialize sets it to F_AUTO through
     * selectDefaultOrderType.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    /**
     * Null until a time-in-force button is handled; initialize does not set a default.
     */
    protected TimeInForce mCondType;
    /**
     * Decides which content view receives quantities, prices and account queries; initView starts
     * it at SINGLE.
     */
    protected TradeMode mSMType;
    /**
     * Stays false during initialize, so the single/multi restore done there does not notify
     * mSMTypeChangeListener.
     */
    protected boolean mIsInitFinished = false;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    public TradeOrderOptionView(Context context) {
        this(context, null);
    }

    public TradeOrderOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The layout is inflated into this view itself, so the findViewById lookups below search
        // its children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_trade_order_option_subview, this);
        mTabContentView = findViewById(R.id.id_trade_order_future_tab_content);
        mSingleTabContent = (TradeOrderOptionSingleView) findViewById(R.id.id_tradebar_tab_content_single);
        mMultiTabContent = (TradeOrderOptionMultiView) findViewById(R.id.id_tradebar_tab_content_multi);

        mOrderOrSellGroup = (DJRadioGroup) findViewById(R.id.id_tabview_indicator_dock);
        mOrderTypeGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_ordertypegroup);
        mOTAutoBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_auto);
        mOTOpenIntBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_openint);
        mOTOffsetBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_offset);

        mCondGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_condgroup);
        mCondRODBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_rod);
        mCondIOCBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_ioc);
        mCondFOKBtn = (DJToolbarRadioButton) findViewById(R.id.id_tradebar_option_btn_fok);
        mOrderSingleMultiGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_single_multi_group);

        mClearBtn = (XButton) findViewById(R.id.id_trade_order_option_clear_btn);
        mBuyBtn = (XButton) findViewById(R.id.id_trade_order_option_buy_btn);
        mSellBtn = (XButton) findViewById(R.id.id_trade_order_option_sell_btn);
        
        // All six option buttons get the same single-button background only when this flag is on;
        // otherwise the layout's backgrounds are kept.
        if (AppConfig.ENABLE_PATENT) {
        	applyButtonBackground();
        }
        
        // Set directly rather than through the group, so no mode listener fires here.
        mSMType = TradeMode.SINGLE;
        mSingleTabContent.setParentView(this);
        mMultiTabContent.setParentView(this);

        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mOrderTypeGroup.setOnCheckedChangedListener(this);
        mCondGroup.setOnCheckedChangedListener(this);
        mOrderSingleMultiGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its current background as its pressed drawable, while buy and
        // sell get dedicated drawables.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        mClearBtn.setOnClickListener(this);

        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);

        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
    }
    
    private void applyButtonBackground() {
        mOTAutoBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mOTOffsetBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mOTOpenIntBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mCondRODBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mCondIOCBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
        mCondFOKBtn.setBackgroundResource(R.drawable.bg_order_tradetype_stock_tradetype_button_single);
    }

    /**
     * INVISIBLE rather than GONE keeps the switch's space in the layout when the option product
     * tab is not allowed at this position.
     */
    public void setSingleMultiGroupVisible(int position) {
        if (isProductTabAllowed(position, ProductType.Option)) {
            mOrderSingleMultiGroup.setVisibility(View.VISIBLE);
        }
        else {
            mOrderSingleMultiGroup.setVisibility(View.INVISIBLE);
        }
    }

    public TradeOrderOptionSingleView getSingleTabContent() {
        return mSingleTabContent;
    }

    public TradeOrderOptionMultiView getMultiTabContent() {
        return mMultiTabContent;
    }

    public void resetTabContent() {
        mSingleTabContent.initAccountView();
        mMultiTabContent.initAccountView();
    }

    public void setTabBackground(int drawableID) {
        mTabContentView.setBackgroundResource(drawableID);
    }

    /**
     * Returns the djcore account type from the visible content view, which is a different type
     * from the order AccountType used by the order-type group.
     */
    public AccountType getAccountType() {
        if (mSMType == TradeMode.SINGLE){
            return mSingleTabContent.getAccountType();
        } else {
            return mMultiTabContent.getAccountType();
        }
    }

    /**
     * Order matters: mode and order type are restored first, then buy and sell are disabled and
     * both content views are reset, and mIsInitFinished is only set at the end so that mode-change
     * notifications start after setup.
     */
    public void initialize() {
        logger.debug("{}, init", TAG);

        restoreSingleMultiSelection();
        selectDefaultOrderType();

        disableBuySellButtons();

        mSingleTabContent.resetView();
        mMultiTabContent.resetView();

        mIsInitFinished = true;
    }

    /**
     * select the default order type
     */
    private void selectDefaultOrderType() {
        handleCommand(com.garnebex.djcoretrade.data.order.AccountType.F_AUTO);
    }

    /**
     * Delegates to hideTradeEvent, which checks the matching time-in-force button and updates
     * mCondType and its listener.
     */
    public void setCondType(TimeInForce cond) {
        hideTradeEvent(cond);
    }

    private void restoreSingleMultiSelection() {
        mOrderSingleMultiGroup.check(mSingleBtnId);
    }

    private void disableBuySellButtons() {
        enableButton(FunctionType.BUY, false);
        enableButton(FunctionType.SELL, false);
    }

    public void setOnSMTypeChangeListener(SMTypeChangeListener changeListener) {
        mSMTypeChangeListener = changeListener;
    }

    public void setOnCondTypeChangeListener(CondTypeChangeListener changeListener) {
        mCondTypeChangeListener = changeListener;
    }

    public void setOnOrderChangeListener(OrderTypeChangeListener changeListener) {
        mOrderTypeChangeListener = changeListener;
    }

    @Override
    public void setOnAccountChangeListener(AccountChangeListener l) {
        super.setOnAccountChangeListener(l);
    }

    /**
     * Dispatches by comparing the group instance. A change in the buy/sell group updates the tab
     * for the current mode, with the side looked up from the checked button id.
     */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if ((group) == mOrderTypeGroup) {
            onOrderTypeChanged(checkedId);
        }
        else if ((group) == mCondGroup) {
            onCondTypeChanged(checkedId);
        }
        else if ((group) == mOrderSingleMultiGroup) {
            onSingleMultiChanged(checkedId);
        }

        else if ((group) == mOrderOrSellGroup) {
            updateTab(this.mSMType, getTabTypeById(checkedId));
        }
    }

    /**
     * Ids outside the three buttons leave mOrderType unchanged, but the listener is still told the
     * current value.
     */
    private void onOrderTypeChanged(int checkedId) {
        if (checkedId == R.id.id_tradebar_option_btn_auto) {
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
        }
        else if (checkedId == R.id.id_tradebar_option_btn_openint) {
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT;
        }
        else if (checkedId == R.id.id_tradebar_option_btn_offset) {
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET;
        }

        if (mOrderTypeChangeListener != null) {
            mOrderTypeChangeListener.onOrderTypeChanged(mOrderType);
        }
    }

    /**
     * Same pattern as onOrderTypeChanged: an unknown id keeps the previous mCondType, which may
     * still be null, and that value is still passed to the listener.
     */
    private void onCondTypeChanged(int checkedId) {

        if (checkedId == R.id.id_tradebar_option_btn_rod) {
            mCondType = TimeInForce.ROD;
        }
        else if (checkedId == R.id.id_tradebar_option_btn_ioc) {
            mCondType = TimeInForce.IOC;
        }
        else if (checkedId == R.id.id_tradebar_option_btn_fok) {
            mCondType = TimeInForce.FOK;
        }

        if (mCondTypeChangeListener != null) {
            mCondTypeChangeListener.onCondTypeChanged(mCondType);
        }
    }

    /**
     * Each mode keeps its own remembered side: single restores mTabType and multi restores
     * mTabType_M. The listener receives the newly chosen mode, not the previous one.
     */
    private void onSingleMultiChanged(int checkedId) {
        logger.debug("{}, onSingleMultiGroupChanged, mSMTypeChangeListener={}", TAG, mSMTypeChangeListener);
        if (checkedId == mSingleBtnId) {
            mSMType = TradeMode.SINGLE;
            if (mSMTypeChangeListener != null) {
                if (mIsInitFinished) {
                    mSMTypeChangeListener.onSMTypeChanged(TradeMode.SINGLE);
                }
            }
            showTab(TradeMode.SINGLE, mTabType);
        }
        else if (checkedId == mMultiBtnId) {
            mSMType = TradeMode.MULTI;
            if (mSMTypeChangeListener != null) {
                if (mIsInitFinished) {
                    mSMTypeChangeListener.onSMTypeChanged(TradeMode.MULTI);
                }
            }
            showTab(TradeMode.MULTI, mTabType_M);
        }
    }

    /**
     * Only single mode shows the buy/sell group. Multi hides it and relies on the side stored in
     * mTabType_M.
     */
    private void showTab(TradeMode stockMode, OrderSide orderSide) {
        if (stockMode == TradeMode.SINGLE) {
            mOrderOrSellGroup.setVisibility(View.VISIBLE);
            mSingleTabContent.setVisibility(View.VISIBLE);
            mMultiTabContent.setVisibility(View.INVISIBLE);
        }
        else if (stockMode == TradeMode.MULTI) {

            mOrderOrSellGroup.setVisibility(View.INVISIBLE);
            mSingleTabContent.setVisibility(View.INVISIBLE);
            mMultiTabContent.setVisibility(View.VISIBLE);
        }
        // Checking the tab button goes through the group, so when the group reports the change the
        // side also reaches updateTab through onCheckedChanged2.
        setTabType(orderSide);
    }

    /**
     * Updates for a mode that is not currently shown are dropped. For example, enabling buy for
     * MULTI while mSMType is SINGLE leaves both buttons unchanged.
     */
    @Override
    public void updateTabState(boolean isEnabled, OrderSide tabType, TradeMode smType) {
        logger.debug("{}, updateBuySellButton, tabType={}, smType={}, mSMType={}, enable={}", TAG, tabType, smType, this.mSMType, isEnabled);
        if (smType == mSMType) {
            if (tabType == OrderSide.B) {
                enableButton(FunctionType.BUY, isEnabled);
            }
            else if (tabType == OrderSide.S) {
                enableButton(FunctionType.SELL, isEnabled);
            }
        }
    }

    /**
     * A buttonType outside BUY, SELL and CLEAR changes nothing.
     */
    public void enableButton(FunctionType buttonType, boolean isEnable) {
        logger.debug("{}, enableButton, buttonType={}, enable={}", TAG, buttonType, isEnable);
        if (buttonType == FunctionType.BUY) {
            mBuyBtn.setEnabled(isEnable);
        }
        else if (buttonType == FunctionType.SELL) {
            mSellBtn.setEnabled(isEnable);
        }
        else if (buttonType == FunctionType.CLEAR) {
            mClearBtn.setEnabled(isEnable);
        }
    }

    /**
     * Maps buy, sell and clear to the inherited function listener's primary, secondary and
     * tertiary callbacks; a click with no listener set does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mBuyBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onPrimaryClick();
            }
            return;
        }
        else if (v == mSellBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onSecondaryClick();
            }
            return;
        }
        else if (v == mClearBtn) {
            if (mFuntionClickListener != null) {
                mFuntionClickListener.onTertiaryClick();
            }
            return;
        }
    }

    /**
     * Steps run in order: store the side for the given mode, pass it to that mode's content view
     * and toggle buy/sell, then notify of the tab change.
     */
    public void updateTab(TradeMode stockMode, OrderSide otype) {
        logger.debug("{}, updateTab, smType={}, tabType={}", TAG, stockMode, otype);
        setTabMode(stockMode, otype);
        hideTabMode(stockMode, otype);
        notifyTabChanged(otype);
    }

    @Override
    public void setTabType(OrderSide otype) {
        mOrderOrSellGroup.check(this.getTabButtonId(otype));
    }

    @Override
    public void setTabMode(TradeMode stockMode, OrderSide tabType) {
        if (stockMode == TradeMode.SINGLE) {
            mTabType = tabType;
        }
        else if (stockMode == TradeMode.MULTI) {
            mTabType_M = tabType;
        }
    }

    /**
     * Besides setting the content view's side, this shows only the button for that side, so buy
     * and sell are never visible together after a B or S update.
     */
    @Override
    protected void hideTabMode(TradeMode stockMode, OrderSide tabType) {
        if (stockMode == TradeMode.SINGLE) {
            mSingleTabContent.setTabType(tabType);
        }
        else if (stockMode == TradeMode.MULTI) {
            mMultiTabContent.setTabType(tabType);
        }
        updateBuySellVisibility(tabType);
    }

    /**
     * A side other than B or S leaves both buttons as they were.
     */
    private void updateBuySellVisibility(OrderSide otype){
        if (otype == OrderSide.S) {
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);
        }
        else if (otype == OrderSide.B) {
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The active content view's controls are enabled before the quantity is written into it.
     */
    @Override
    public void setCurrentQty(String qty) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setControlsEnabled(true, true);
            mSingleTabContent.setCurrentQty(qty);
        }
        else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setControlsEnabled(true, true);
            mMultiTabContent.setCurrentQty(qty);
        }
    }

    public void setHoldingToOrderQty(String holdingqty) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setHoldingToOrderQty(holdingqty);
        }
        else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setHoldingToOrderQty(holdingqty);
        }
    }

    @Override
    public void setCurrentPrice(String price) {

    }

    public TimeInForce getCondType() {
        return mCondType;
    }

    /**
     * The symbol code is passed to the active content view's setPriceWithHint.
     */
    public void setSymbolCode(String symbolCode) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setPriceWithHint(symbolCode);
        }
        else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setPriceWithHint(symbolCode);
        }

    }

    @Override
    public String getCurrentPrice() {
        return null;
    }

    @Override
    public String getCurrentQty() {
        return null;
    }

    /**
     * Drops the inherited symbol data and then calls the inherited resetCond.
     */
    public void clearSymbol() {
        mSymbolData = null;
        resetCond();
    }

    /**
     * Decides whether the ROD button can be used. In single mode it is enabled unless the single
     * view's price text equals the market-price or market-range-price string. In that market case,
     * or at any time in multi mode, ROD is disabled, and a requested ROD is switched to IOC. For
     * example, with a market price in single mode and cond ROD, the IOC button ends up checked and
     * mCondType becomes IOC.
     */
    @Override
    public void showTradeEvent(TimeInForce cond) {
        boolean priceDisabled = true;

        if (mSMType == TradeMode.SINGLE) {
            if (mSingleTabContent.getCurrentPrice() != null && (mSingleTabContent.getCurrentPrice().equals
                    (getContext().getResources().getString(R.string.string_market_price)) || mSingleTabContent
                    .getCurrentPrice
                            ().equals(getContext().getResources().getString(R.string.string_marketrange_price)))) {

                priceDisabled = false;

                if (cond == TimeInForce.ROD) {
                    hideTradeEvent(TimeInForce.IOC);
                }
            }
            else {
                priceDisabled = true;
            }

            if (priceDisabled) {
                mCondRODBtn.setEnabled(true);
            }
            else {
                mCondRODBtn.setEnabled(false);
            }
        }
        else if (mSMType == TradeMode.MULTI) {
            mCondRODBtn.setEnabled(false);

            if (cond == TimeInForce.ROD) {
                hideTradeEvent(TimeInForce.IOC);
            }
        }
    }

    /**
     * mIsResetCond is set before the null check, so a null request still sets it to true. A
     * non-null symbolBaseInfo2 marks a multi-leg order: its side goes to mTabType_M and the multi
     * button is checked. Otherwise the side goes to mTabType and the single button is checked.
     */
    public void handleCommand(TradeParams tradeParams) {
        mIsResetCond = true;
        if (tradeParams == null){
            return;
        }
        
        if (tradeParams.mSymbolData.symbolBaseInfo2 != null) {//multi
            this.mTabType_M = tradeParams.mBS;
            // The group is cleared first so that checking the button is a change from no selection
            // rather than a repeat of the current one.
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mMultiBtnId);
        }
        else {//single
            this.mTabType = tradeParams.mBS;
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }       

        // A None time-in-force turns mIsResetCond off. Passing None below then matches no
        // condition button, so the current condition selection is kept.
        if (tradeParams.mCond == TimeInForce.None) {
            mIsResetCond = false;
        }
        else {
            mIsResetCond = true;
        }

        // Order type is applied before time-in-force, and both go through the same paths the
        // buttons use, so listeners are notified.
        this.handleCommand(tradeParams.mOT);
        this.hideTradeEvent(tradeParams.mCond);
    }

    /**
     * Only re-checks the single button when another mode is active, which routes through
     * onSingleMultiChanged.
     */
    public void restoreSingleTab() {
        if (mSMType != TradeMode.SINGLE) {
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }
    }

    /**
     * Checks the button for the requested order type and calls onOrderTypeChanged with its id
     * directly, so mOrderType and the listener are updated even if the group does not report the
     * change. Null or unmatched types are ignored.
     */
    @Override
    public void handleCommand(com.garnebex.djcoretrade.data.order.AccountType otpye) {
        logger.debug("{}, switchToOrderTypeGroup, mOT={}", TAG, otpye);
        if (otpye == null){
            return;
        }
        if (otpye == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO) {
            mOTAutoBtn.setChecked(true);
            onOrderTypeChanged(mOTAutoBtn.getId());
        }
        else if (otpye == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
            mOTOpenIntBtn.setChecked(true);
            onOrderTypeChanged(mOTOpenIntBtn.getId());
        }
        else if (otpye == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            mOTOffsetBtn.setChecked(true);
            onOrderTypeChanged(mOTOffsetBtn.getId());
        }
    }

    /**
     * Despite its name, this selects a time-in-force button: it checks ROD, IOC or FOK and updates
     * mCondType through onCondTypeChanged. Null or any other value, such as None, changes nothing.
     */
    @Override
    public void hideTradeEvent(TimeInForce tef) {
        logger.debug("{}, switchToCondTypeGroup={}", TAG, tef);
        if (tef == null){
            return;
        }
        if (tef == TimeInForce.ROD) {
            mCondRODBtn.setChecked(true);
            onCondTypeChanged(mCondRODBtn.getId());
        }
        else if (tef == TimeInForce.IOC) {
            mCondIOCBtn.setChecked(true);
            onCondTypeChanged(mCondIOCBtn.getId());
        }
        else if (tef == TimeInForce.FOK) {
            mCondFOKBtn.setChecked(true);
            onCondTypeChanged(mCondFOKBtn.getId());
        }
    }

}
