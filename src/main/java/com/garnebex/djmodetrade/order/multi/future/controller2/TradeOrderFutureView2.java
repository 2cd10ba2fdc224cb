/*
 * Builds the futures order panel: a single-order and a multi-order sub view, radio groups for
 * side, order type, condition and single/multi mode, and clear, buy and sell buttons. All four
 * groups report to onCheckedChanged2, which routes each change to listeners and sub views, while
 * mSMType decides which sub view receives price, quantity and side updates. The chosen order type
 * and condition are kept in mOrderType and mCondType, so onOTSelected and onCondSelected can check
 * them again after the button groups are rebuilt. initView must run first, and initState sets the
 * flag that lets mode changes reach their listener.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureView2 extends AbsTradeOrderMultiView2 {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefix for most log lines, giving the runtime class name rather than this one.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Told of single/multi mode changes only once mIsInitFinished is true.
     */
    protected OnSMTypeChangeListener mSMTypeChangeListener;
    protected OnCondTypeChangeListener mCondTypeChangeListener;
    protected OnLimitPriceClickListener mLimitPriceClickListener;
    protected OnOrderTypeChangeListener mOrderTypeChangeListener;

    protected DJRadioGroup mOrderOrSellGroup;
    protected DJRadioGroup mOrderTypeGroup;
    protected DJRadioGroup mCondGroup;
    protected DJRadioGroup mOrderSingleMultiGroup;

    /**
     * Last condition chosen or pushed in; onCondSelected checks it again if the rebuilt group
     * still supports it, else selects mDefaultCond.
     */
    protected TimeInForce mCondType;
    /**
     * Last order type; set by notifyOrderTypeChanged and by showQuote(AccountType), the latter
     * even when no button exists for it yet.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    /**
     * Active mode; it picks which sub view gets quantity, price and side calls, and whether Future
     * or FutureM buttons are built.
     */
    protected OrderMode mSMType;

    /**
     * Stays false until initState ends, so mode changes handled before then do not reach
     * mSMTypeChangeListener.
     */
    protected boolean mIsInitFinished = false;
    /**
     * True means the ROD condition button may be enabled; false while the active price is a market
     * price.
     */
    protected boolean mIsEnableRODBtn;
    private TradeOrderFutureSingleView2 mSingleTabContent;
    private TradeOrderFutureMultiView2 mMultiTabContent;
    private View mTabContentView;
    protected int mOTBtnWidth;

    protected XButton mClearBtn, mBuyBtn, mSellBtn;

    public TradeOrderFutureView2(Context context) {
        this(context, null);
    }

    public TradeOrderFutureView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region initialize
    @Override
    protected void initView() {
        // Inflates into this view itself, so the lookups below search its new children; the layout
        // must supply the two concrete sub view classes the casts expect.
        mInflater.inflate(R.layout.layout_trade_order_future_subview_2, this);
        mTabContentView = findViewById(R.id.id_trade_order_future_tab_content);
        mSingleTabContent = (TradeOrderFutureSingleView2) findViewById(R.id.id_tradebar_tab_content_single);
        mMultiTabContent = (TradeOrderFutureMultiView2) findViewById(R.id.id_tradebar_tab_content_multi);
        mOrderOrSellGroup = (DJRadioGroup) findViewById(R.id.id_tabview_indicator_dock);
        mOrderTypeGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_ordertypegroup);
        mCondGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_condgroup);
        mOrderSingleMultiGroup = (DJRadioGroup) findViewById(R.id.id_tradebar_single_multi_group);

        mClearBtn = findViewById(R.id.id_trade_order_future_clear_btn);
        mBuyBtn = findViewById(R.id.id_trade_order_future_buy_btn);
        mSellBtn = findViewById(R.id.id_trade_order_future_sell_btn);

        // Starts in single mode, matching the single button that initState checks.
        mSMType = OrderMode.SINGLE;

        // Both sub views get a reference back to this panel.
        mSingleTabContent.setParentView(this);
        mMultiTabContent.setParentView(this);

        // One listener serves all four groups; onCheckedChanged2 tells them apart by view id, so
        // each id must differ.
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mOrderTypeGroup.setOnCheckedChangedListener(this);
        mCondGroup.setOnCheckedChangedListener(this);
        mOrderSingleMultiGroup.setOnCheckedChangedListener(this);

        // The clear button reuses its own background as the pressed look, while buy and sell get
        // side-specific drawables.
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(),true,false);
        mClearBtn.setOnClickListener(this);
        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_buy_btn),true,false);
        mBuyBtn.setOnClickListener(this);
        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(R.drawable.bg_trade_order_sell_btn),true,false);
        mSellBtn.setOnClickListener(this);
    }

    public void updateSingleMultiVisibility(int res) {
        // INVISIBLE rather than GONE keeps the mode group's space in the layout when futures
        // multi-order authority is missing.
        if (checkMultiAuthority(res, ProductType.Future)) {
            mOrderSingleMultiGroup.setVisibility(VISIBLE);
        } else {
            mOrderSingleMultiGroup.setVisibility(INVISIBLE);
        }
    }
    //endregion

    public TradeOrderFutureSingleView2 getSingleTabContent() {
        return mSingleTabContent;
    }

    public TradeOrderFutureMultiView2 getMultiTabContent() {
        return mMultiTabContent;
    }

    public void resetTabContents() {
        // Both sub views are reset, not just the active one, so switching modes later shows fresh
        // account views.
        mSingleTabContent.initAccountView();
        mMultiTabContent.initAccountView();
    }

    public void setTabBackground(int resId) {
        mTabContentView.setBackgroundResource(resId);
    }

    public AccountType getAccountType() {
        // Any mode other than SINGLE reads the account type from the multi sub view.
        return mSMType == OrderMode.SINGLE ? mSingleTabContent.getAccountType() : mMultiTabContent.getAccountType();
    }

    public void initState() {
        logger.debug("{}, init", TAG);
        // Order matters: single mode is selected, buy and sell stay disabled until updateView
        // enables them, both sub views reset, and only then is the init flag set.
        checkSingleTabBtn();
        disableBuySellButtons();
        mSingleTabContent.resetView();
        mMultiTabContent.resetView();
        mIsInitFinished = true;
    }

    private void checkSingleTabBtn() {
        mOrderSingleMultiGroup.check(mSingleBtnId);
    }

    private void disableBuySellButtons() {
        setQuickBtnEnabled(QuickPriceType.BUY, false);
        setQuickBtnEnabled(QuickPriceType.SELL, false);
    }

    public void setOnSMTypeChangeListener(OnSMTypeChangeListener listener) {
        this.mSMTypeChangeListener = listener;
    }

    public void setOnCondTypeChangeListener(OnCondTypeChangeListener listener) {
        this.mCondTypeChangeListener = listener;
    }


    public void setOnOrderChangeListener(OnOrderTypeChangeListener listener) {
        this.mOrderTypeChangeListener = listener;
    }

    @Override
    public void setSelectAccount(TradeAccount account) {
        // Reference comparison: passing the same account object again skips the rebuild of the
        // order-type and condition groups.
        if (mSelectAccount == account) {
            return;
        }
        super.setSelectAccount(account);
        // Rebuilds both groups for the current mode, using FutureM buttons in multi mode and
        // Future buttons in single mode.
        updateOtGroupVisibility(mSMType);
        updateCondGroupVisibility(mSMType);
    }

    private void updateOtGroupVisibility(OrderMode smType) {
        logger.debug("TRACE_OT, updateOTButtonGroupVisibilityWithSMType, smType={}", smType);
        if (smType == OrderMode.MULTI) {
            updateOTButtons(mSelectAccount, ProductType.FutureM, mOrderTypeGroup);
        }
        else {
            updateOTButtons(mSelectAccount, ProductType.Future, mOrderTypeGroup);
        }
    }

    private void updateCondGroupVisibility(OrderMode smType) {
        logger.debug("TRACE_Cond, updateCondButtonGroupVisibilityWithSMType, smType={}", smType);
        if (smType == OrderMode.MULTI) { // 多筆
            updateCondButtons(mSelectAccount, ProductType.FutureM, mCondGroup);
        }
        else { // 單筆
            updateCondButtons(mSelectAccount, ProductType.Future, mCondGroup);
        }
    }


    @Override
    public void setOnAccountChangeListener(AccountChangeListener listener) {
        super.setOnAccountChangeListener(listener);
    }

    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if(group.getId() == mOrderTypeGroup.getId()) {
            logger.debug("onCheckedChanged, mOrderTypeGroup");
            // The notification carries the mode active when the button was checked, together with
            // the order type mapped from the button id.
            notifyOrderTypeChanged(mSMType, getOTByViewId(mOrderTypeGroup, checkedId));
        }
        else if(group.getId() == mCondGroup.getId()) {
            logger.debug("onCheckedChanged, onCondGroupChanged");
            notifyCondTypeChanged(mSMType, getCondByViewId(mCondGroup, checkedId));
        }
        else if(group.getId() == mOrderSingleMultiGroup.getId()) {
            logger.debug("TRACE_CHECK_CHANGE, onCheckedChanged, onSingleMultiGroupChanged, checkedId={}", checkedId);
            handleSingleMultiChanged(checkedId);
        }else if(group.getId() == mOrderOrSellGroup.getId()){
            logger.debug("TRACE_CHECK_CHANGE, onCheckedChanged, onTabChanged, checkedId={}", checkedId);
            // A side change applies only to the active mode; the other mode keeps its own
            // remembered side.
            updateTab(mSMType, getTabTypeById(checkedId));
        }
    }

    private void notifyOrderTypeChanged(OrderMode mode, com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // Stored before the listener runs, so state read during the callback already holds the new
        // order type.
        mOrderType = orderType;
        logger.debug("{}, onOrderTypeChanged, mOrderType={}", TAG, orderType);
        if (mOrderTypeChangeListener != null) {
            mOrderTypeChangeListener.onOrderTypeChanged(mode, orderType);
        }
    }

    private void notifyCondTypeChanged(OrderMode mode, TimeInForce condType) {
        // Stored first so getCondType already returns the new condition inside the listener
        // callback.
        mCondType = condType;
        logger.debug("{}, onCondGroupChanged, mCond={}", TAG, condType);
        if (mCondTypeChangeListener != null) {
            mCondTypeChangeListener.onCondTypeChanged(mode, condType);
        }
    }

    /**
     * Each mode remembers its side: single restores mTabType and multi restores mTabType_M, so
     * switching back keeps the earlier buy or sell choice. Any other id changes nothing.
     */
    private void handleSingleMultiChanged(int checkedId) {
        OrderMode newSMType = null;
        OrderSide newTabType = null;
        if(checkedId == mSingleBtnId) {
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, SMType.SINGLE", TAG);
            newSMType = OrderMode.SINGLE;
            newTabType = mTabType;
        }
        else if(checkedId == mMultiBtnId) {
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, SMType.MULTI", TAG);
            newSMType = OrderMode.MULTI;
            newTabType = mTabType_M;
        }
        if (newSMType != null) {
            // mSMType is set before the groups are rebuilt and before updateDayTradeButton, both
            // of which read the mode.
            mSMType = newSMType;
            updateOtGroupVisibility(newSMType);
            updateCondGroupVisibility(newSMType);

            if (mSMTypeChangeListener != null && mIsInitFinished) {
                mSMTypeChangeListener.onSMTypeChanged(newSMType);
            }
            // Shows the matching sub view, then checks the side button for the side restored
            // above.
            changeSingleMultiLayout(newSMType, newTabType);
            updateDayTradeButton(); // 當沖按鈕僅在單筆模式可用
        }
    }

    @Override
    protected void onOTSelected(int width) {
        // After the order-type buttons are rebuilt, the stored type is checked again if still
        // supported; a null or unsupported mOrderType falls back to mDefaultOT. Font size is then
        // fitted to the reported width.
        super.onOTSelected(width);

        logger.debug("TRACE_OT, handleTradeOrderOTRadioBtnWidthReady, mOT={}", mOrderType);
        if (!mSupportOTList.contains(mOrderType)) {
            selectOTButton(mOrderTypeGroup, mDefaultOT);
        }
        else {
            DJToolbarRadioButton btn = findOTButton(mOrderTypeGroup, mOrderType);
            if (btn != null) {
                mOrderTypeGroup.check(btn.getId());
            }
        }
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), width, mSupportOTBtnList);
    }

    @Override
    protected void onCondSelected(int width) {
        // Like onOTSelected, but it also applies the stored ROD state again, since a rebuilt ROD
        // button would not keep its earlier enabled flag.
        super.onCondSelected(width);

        logger.debug("TRACE_Cond, handleTradeOrderCondRadioBtnWidthReady, mCondType={}", mCondType);
        if (!mSupportCondList.contains(mCondType)) {
            selectCondButton(mCondGroup, mDefaultCond);
        }
        else {
            DJToolbarRadioButton btn = findCondButton(mCondGroup, mCondType);
            if (btn != null) {
                mCondGroup.check(btn.getId());
            }
        }
        setRodButtonEnabled(mIsEnableRODBtn);
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), width, mSupportCondBtnList);
    }

    private void updateDayTradeButton() {
        // Does nothing unless day trade is a supported order type and its button exists; the
        // button is enabled in single mode and disabled in multi mode.
        if (!hasDayTradeOT()) {
            return;
        }

        DJToolbarRadioButton dayTradeBtn = findOTButton(mOrderTypeGroup, com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE);
        if (dayTradeBtn != null) {
            if (mSMType == OrderMode.SINGLE) {
                dayTradeBtn.setEnabled(true);
            }
            else {
                dayTradeBtn.setEnabled(false);
            }
        }
    }

    private boolean hasDayTradeOT() {
        return mSupportOTList != null && mSupportOTList.contains(com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE);
    }

    private void changeSingleMultiLayout(OrderMode smType, OrderSide tabType) {
        logger.debug("{}, TRACE_CHECK_CHANGE, changeSingleMultiLayout, smType={}, tabType={}, mTabType_M={}", TAG, smType, mTabType,
                mTabType_M);
        if (smType == OrderMode.SINGLE) { // 單筆
            // INVISIBLE keeps both sub views laid out while showing only the active one.
            mSingleTabContent.setVisibility(VISIBLE);
            mMultiTabContent.setVisibility(INVISIBLE);
        }
        else if (smType == OrderMode.MULTI) { // 多筆
            mSingleTabContent.setVisibility(INVISIBLE);
            mMultiTabContent.setVisibility(VISIBLE);
        }
        setTabType(tabType);
    }

    @Override
    public void updateView(boolean enable, OrderSide tabType, OrderMode smType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}, smType={}, mSMType={}", TAG, enable, tabType, smType, mSMType);
        // Updates meant for the inactive mode are dropped; for example, enabling BUY for MULTI
        // while single mode is shown changes nothing.
        if (smType != mSMType) {
            return;
        }
        // Only B and S map to a button here, so the clear button's state is untouched by this
        // path.
        if (tabType == OrderSide.B) {
            setQuickBtnEnabled(QuickPriceType.BUY, enable);
        }
        else if (tabType == OrderSide.S) {
            setQuickBtnEnabled(QuickPriceType.SELL, enable);
        }
    }

    /**
     * Maps each quick-button kind to its XButton; an unknown kind changes nothing.
     */
    private void setQuickBtnEnabled(QuickPriceType btnType, boolean enable) {
        if (btnType == QuickPriceType.BUY) {
            mBuyBtn.setEnabled(enable);
        }
        else if (btnType == QuickPriceType.SELL) {
            mSellBtn.setEnabled(enable);
        }
        else if (btnType == QuickPriceType.CLEAR) {
            mClearBtn.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        // Each press goes to mFuntionClickListener as first, second or third button; with no
        // listener set, presses do nothing.
        if(v == mBuyBtn){
            if(mFuntionClickListener != null){
                mFuntionClickListener.onFirstButtonClick(); // 買進
            }
        }else if(v == mSellBtn){
            if(mFuntionClickListener != null){
                mFuntionClickListener.onSecondButtonClick(); // 賣出
            }
        }else if(v == mClearBtn){
            if(mFuntionClickListener != null){
                mFuntionClickListener.onThirdButtonClick(); // 清除
            }
        }
    }

    /**
     * Order: remember the side for the mode, push it to the sub view and the buy/sell buttons,
     * then run the inherited onTabChanged.
     */
    public void updateTab(OrderMode mode, OrderSide tabType) {
        logger.debug("{}, TRACE_CHECK_CHANGE, updateTab, tabType={}, mSMType={}", TAG, tabType, mode);
        updateOrderMode(mode, tabType);
        applyOrderMode(mode, tabType);
        onTabChanged(tabType);
    }

    @Override
    public void setTabType(OrderSide tabType) {
        // Checking the side button goes through the shared group listener, which leads on to
        // updateTab for the active mode.
        mOrderOrSellGroup.check(getTabIdByType(tabType));
    }

    @Override
    public void updateOrderMode(OrderMode mode, OrderSide tabType) {
        if (mode == OrderMode.SINGLE) {
            mTabType = tabType;
        }
        else if (mode == OrderMode.MULTI) {
            mTabType_M = tabType;
        }
    }

    @Override
    protected void applyOrderMode(OrderMode newMode, OrderSide newType) {
        logger.debug("{}, updateTabContent, smType={}, tabType={}", TAG, newMode, newType);
        if (newMode == OrderMode.SINGLE) {
            mSingleTabContent.setTabType(newType);
        }
        else if (newMode == OrderMode.MULTI) {
            mMultiTabContent.setTabType(newType);
        }
        // Runs for either mode, since the buy and sell buttons are shared by both sub views.
        updateSellBuyBtnVisibility(newType);
    }

    private void updateSellBuyBtnVisibility(OrderSide tabType) {
        // Only the button for the current side shows; GONE lets it take the freed space. Any other
        // side leaves both buttons as they are.
        if(tabType == OrderSide.S) {
            mSellBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setVisibility(View.GONE);
        }
        else if (tabType == OrderSide.B) {
            mSellBtn.setVisibility(View.GONE);
            mBuyBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getCurrentPrice() {
        return null;
    }

    @Override
    public void setCurrentPrice(String price) {
    }

    @Override
    public void setCurrentQty(String qty) {
        // A sub view in the NORMAL state has its controls re-enabled before the quantity is set;
        // in any other state only the quantity is written.
        if (mSMType == OrderMode.SINGLE) {
            if (mSingleTabContent.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
                mSingleTabContent.setControlsEnabled(true, true);
            }
            mSingleTabContent.setCurrentQty(qty);
        }
        else if (mSMType == OrderMode.MULTI) {
            if (mMultiTabContent.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
                mMultiTabContent.setControlsEnabled(true, true);
            }
            mMultiTabContent.setCurrentQty(qty);
        }
    }

    /**
     * Routes the quantity to the active sub view only; the other keeps its own value.
     */
    public void setHoldingToOrderQty(String qty) {
        if (mSMType == OrderMode.SINGLE) {
            mSingleTabContent.setHoldingToOrderQty(qty);
        }
        else if (mSMType == OrderMode.MULTI) {
            mMultiTabContent.setHoldingToOrderQty(qty);
        }
    }

    public TimeInForce getCondType() {
        return mCondType;
    }
    

    @Override
    public String getCurrentQty() {
        return null;
    }

    /**
     * Only the active sub view receives the price and hint.
     */
    public void setPriceText(String price) {
        if (mSMType == OrderMode.SINGLE) {
            mSingleTabContent.setPriceAndHint(price);
        }
        else if (mSMType == OrderMode.MULTI) {
            mMultiTabContent.setPriceAndHint(price);
        }
    }

    public void clearSymbolData() {
        // Dropping the symbol also resets the condition through the inherited resetCond.
        mSymbolData = null;
        resetCond();
    }

    //region cond

    @Override
    public void updateCondition(TimeInForce cond) {
        logger.debug("{}, updateCondGroupDefaultButton, mSymbolData={}", TAG, mSymbolData);
        boolean isShowRodButton;
        if (mSMType == OrderMode.SINGLE) { // 單筆
            if ( mSingleTabContent.getCurrentPrice() == null ||
                    (!mSingleTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_market_price)) &&
                    !mSingleTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_marketrange_price)))) {
                isShowRodButton = true;
            }
            else {
                if (cond == TimeInForce.ROD) {
                    // checkAccountPermission decides whether selectAvailableCond must pick IOC or
                    // FOK or may use the default condition.
                    selectAvailableCond(checkAccountPermission(ProductType.Future, mSMType));
                }
                isShowRodButton = false;
            }
        }
        else if(mSMType == OrderMode.MULTI) { // 多筆
            if (mMultiTabContent.getCurrentPrice() == null ||
                    (!mMultiTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_market_price)) &&
                    !mMultiTabContent.getCurrentPrice().equals(getContext().getResources().getString(R.string.string_marketrange_price)))) {
                isShowRodButton = true;
            }
            else {
                if (cond == TimeInForce.ROD) {
                    selectAvailableCond(checkAccountPermission(ProductType.Future, mSMType));
                }
                isShowRodButton = false;
            }
        }
        else {
            // Any mode other than SINGLE or MULTI leaves ROD enabled.
            isShowRodButton = true;
        }
        logger.debug("{}, condTrack, updateCondGroupDefaultButton, showRODButton={}, mCond={}", TAG, isShowRodButton, mCondType);

        // Stored so that onCondSelected can re-apply it after the buttons are rebuilt.
        mIsEnableRODBtn = isShowRodButton;
        setRodButtonEnabled(isShowRodButton);
    }

    private void setRodButtonEnabled(boolean isEnabled) {
        // Acts only when ROD is a supported condition and its button exists in the group.
        if (isRodSupported()) {
            DJToolbarRadioButton rodBtn = findCondButton(mCondGroup, TimeInForce.ROD);
            if (rodBtn != null) {
                rodBtn.setEnabled(isEnabled);
            }
        }
    }

    private boolean isRodSupported() {
        return mSupportCondList != null && mSupportCondList.contains(TimeInForce.ROD);
    }

    public void showQuote(TradeParams params) {
        // Set even when params is null, so a null quote still marks the condition for reset.
        mIsResetCond = true;
        if (params == null) {
            return;
        }

        logger.debug("{}, onHoldingToOrder, symbolInfo1={}, symbolInfo2={}, mBS={}", TAG, params.mSymbolData.symbolBaseInfo,
                params.mSymbolData.symbolBaseInfo2, params.mBS);

        // A second symbol base info marks a multi-leg quote, which selects multi mode; otherwise
        // single mode is used.
        if (params.mSymbolData.symbolBaseInfo2 != null) {
            logger.debug("{}, onHoldingToOrder, smType=Multi", TAG);
            // The side is stored before the mode button is checked, so handleSingleMultiChanged
            // restores this side for the mode.
            mTabType_M = params.mBS;
            // With trade settings on, the saved FutureM default condition is used and params.mCond
            // is ignored; with them off, params.mCond applies unless it is None.
            if (TradeUtil.isTradeSettingEnabled()) {
                Object setting = TradeSettingHelper.getInstance().getSettingValue(ProductType.FutureM, TradeSettingKey.DEFAULT_COND);
                if (setting != null && setting instanceof TimeInForce) {
                    notifyCondTypeChanged(OrderMode.MULTI, (TimeInForce) setting);
                }
            }
            else {
                if (params.mCond != TimeInForce.None) {
                    notifyCondTypeChanged(OrderMode.MULTI, params.mCond);
                }
            }
            // The group is cleared before checking the multi button, so that button is checked
            // anew even if it was already selected.
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mMultiBtnId);
        }
        else {
            logger.debug("{}, onHoldingToOrder, smType=Single", TAG);
            mTabType = params.mBS;
            if (TradeUtil.isTradeSettingEnabled()) {
                Object setting = TradeSettingHelper.getInstance().getSettingValue(ProductType.Future, TradeSettingKey.DEFAULT_COND);
                if (setting != null && setting instanceof TimeInForce) {
                    notifyCondTypeChanged(OrderMode.SINGLE, (TimeInForce) setting);
                }
            }
            else {
                if (params.mCond != TimeInForce.None) {
                    notifyCondTypeChanged(OrderMode.SINGLE, params.mCond);
                }
            }
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }

        // Only a None condition in the quote turns the reset flag off.
        if (params.mCond == TimeInForce.None) {
            mIsResetCond = false;
        }
        else {
            mIsResetCond = true;
        }

        // If the order type has no button in the group, it is only recorded through
        // showQuote, which sets mOrderType but checks no button; None is skipped.
        DJToolbarRadioButton otBtn = findOTButton(mOrderTypeGroup, params.mOT);
        if (otBtn != null) {
            mOrderTypeGroup.check(otBtn.getId());
        }
        else {
            if (params.mOT != com.garnebex.djcoretrade.data.order.AccountType.None) {
                showQuote(params.mOT);
            }
        }
    }

    /**
     * Returns to single mode only when another mode is active; in single mode nothing is checked
     * again.
     */
    public void resetSingleMultiType() {
        if(mSMType != OrderMode.SINGLE){
            logger.debug("{}, resetSMType, smType={}", TAG, mSMType);
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }
    }
    @Override
    public void showQuote(com.garnebex.djcoretrade.data.order.AccountType newOrderType) {
        logger.debug("TRACE_OT, switchToOrderTypeGroup, mOrderTypeGroup.size={}, mSupportOTList.size={}, mOT={}", mOrderTypeGroup.getChildCount(), mSupportOTList.size(), newOrderType);
        if (newOrderType == null) {
            return;
        }
        mOrderType = newOrderType;
    }
    @Override
    public void updateConditionWithReset(TimeInForce cond, boolean sendNotification) {
        logger.debug("{}, condTrack, switchToCondTypeGroup, mCond={}", TAG, cond);
        if(cond == null){
            return;
        }
        mCondType = cond;
        if (sendNotification) {
            DJToolbarRadioButton condBtn = findCondButton(mCondGroup, cond);
            if (condBtn != null) {
                mCondGroup.check(condBtn.getId());
            }
        }
    }

    /**
     * With isIocFok true, the first IOC or FOK in mSupportCondList order is chosen; otherwise
     * mDefaultCond is used unless it is ROD. Example: supported [ROD, IOC, FOK] with default ROD
     * yields IOC either way. If nothing matches, the condition stays as it is.
     */
    private void selectAvailableCond(boolean isIocFok) {
        TimeInForce cond = null;
        if (isIocFok) {
            for (TimeInForce condType : mSupportCondList) {
                if (condType == TimeInForce.IOC || condType == TimeInForce.FOK) {
                    cond = condType;
                    break;
                }
            }
        }
        else {
            if (mDefaultCond != TimeInForce.ROD) {
                cond = mDefaultCond;
            }
            else {
                // ROD is not allowed here, fall back to the first supported IOC/FOK
                for (TimeInForce condType : mSupportCondList) {
                    if (condType == TimeInForce.IOC || condType == TimeInForce.FOK) {
                        cond = condType;
                        break;
                    }
                }
            }
        }

        if (cond != null) {
            updateConditionWithReset(cond, true);
        }
    }
    //endregion

    public interface OnSMTypeChangeListener {
        void onSMTypeChanged(OrderMode smType);
    }
    /**
     * Receives the mode active at the time and the new condition, after mCondType is updated.
     */
    public interface OnCondTypeChangeListener {
        void onCondTypeChanged(OrderMode smType, TimeInForce cond);
    }
    /**
     * Receives the mode active at the time and the new order type, after mOrderType is updated.
     */
    public interface OnOrderTypeChangeListener {
        void onOrderTypeChanged(OrderMode smType, com.garnebex.djcoretrade.data.order.AccountType ot);
    }
    public interface OnLimitPriceClickListener {
    }
}
