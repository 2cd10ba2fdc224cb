/*
 * Implements a futures order bar that lets the user pick an order type, a time-in-force condition,
 * single or multi mode and a buy or sell tab, and shows the buy, sell and clear buttons. initView
 * inflates the layout and binds every child view into fields, so it must run before any other
 * method here. All four radio groups report to onCheckedChanged2. That method turns each check
 * into the fields mOrderType, mCondType and mSMType and tells any registered listener. Two content
 * views, single and multi, share the same space, and one is shown at a time. The per-mode methods
 * send their work to whichever content view matches mSMType. initialize() picks the defaults and
 * then sets mIsInitFinished, and handleCommand(TradeParams) drives the same selection path from
 * code.
 */
package com.garnebex.djmodetrade.order.m.future;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureView extends AbsTradeOrderMultiView {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefix used in the debug log lines so they can be told apart by subclass.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * The order type last resolved from the order type group. It stays null until
     * handleOrderTypeChecked first runs.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;

    /**
     * The time-in-force last resolved from the condition group. It stays null until
     * handleCondTypeChecked first runs.
     */
    protected com.garnebex.djcoretrade.data.order.TimeInForce mCondType;

    /**
     * Which content view is active. initView sets it to SINGLE and handleSingleMultiChecked
     * updates it; most delegating methods branch on it.
     */
    protected TradeMode mSMType;

    protected DJRadioGroup mOrderSingleMultiGroup;

    protected DJRadioGroup mOrderOrSellGroup;

    protected DJRadioGroup mOrderTypeGroup;

    protected DJToolbarRadioButton mOTAutoBtn;

    protected DJToolbarRadioButton mOTOpenIntBtn;

    protected DJToolbarRadioButton mOTOffsetBtn;

    protected DJToolbarRadioButton mOTDayTradeBtn;

    protected DJRadioGroup mCondGroup;

    protected DJToolbarRadioButton mCondRODBtn;

    protected DJToolbarRadioButton mCondIOCBtn;

    protected DJToolbarRadioButton mCondFOKBtn;

    /**
     * The three listeners are optional; each call site checks for null before notifying.
     */
    protected OrderTypeChangeListener mOrderTypeChangeListener;

    protected SMTypeChangeListener mSMTypeChangeListener;

    protected CondTypeChangeListener mCondTypeChangeListener;

    protected LimitPriceClickListener mLimitPriceClickListener;

    protected XButton mClearBtn;

    protected XButton mBuyBtn;

    protected XButton mSellBtn;

    /**
     * Container of both content views; only setTabContentBackground touches it.
     */
    private View mTabContentView;

    private TradeOrderFutureSingleView mSingleTabContent;
    private TradeOrderFutureMultiView mMultiTabContent;

    /**
     * Pixel width given to every order type button in high-contrast mode. It is first estimated
     * from text, then capped to fit the group.
     */
    protected int mOTBtnWidth;
    /**
     * The four order type buttons, in the order they are added. Its size is the divisor when the
     * group width is shared out.
     */
    private List<DJToolbarRadioButton> mVisibleOTButtonList;

    /**
     * False until initialize finishes, so single/multi changes made while setting defaults do not
     * reach mSMTypeChangeListener.
     */
    protected boolean mIsInitFinished = false;

    public TradeOrderFutureView(Context context) {
        this(context, null);
    }

    public TradeOrderFutureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflates the future layout into this view itself, so the findViewById calls below search
        // the inflated children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutIds.layout_trade_order_future_subview, this);

        // TradeBar
        mTabContentView = findViewById(AppResources.IdRes.id_trade_order_future_tab_content);
        mSingleTabContent = (TradeOrderFutureSingleView) findViewById(AppResources.IdRes.id_tradebar_tab_content_single);
        mMultiTabContent = (TradeOrderFutureMultiView) findViewById(AppResources.IdRes.id_tradebar_tab_content_multi);

        mOrderOrSellGroup = (DJRadioGroup)findViewById(AppResources.IdRes.id_tabview_indicator_dock);

        // 委託選擇 group
        mOrderTypeGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_ordertypegroup);

        // 自動委託
        mOTAutoBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_auto);
        // 新倉委託
        mOTOpenIntBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_openint);
        // 平倉委託
        mOTOffsetBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_offset);
        // 當沖委託
        mOTDayTradeBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_daytrade);

        // 委託條件 group
        mCondGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_condgroup);

        // ROD: Rest until trading day end
        mCondRODBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_rod);
        // IOC: Immediate or Cancel
        mCondIOCBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_ioc);
        // FOK: Fill or Kill
        mCondFOKBtn = (DJToolbarRadioButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_fok);

        // single or multi group
        mOrderSingleMultiGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_single_multi_group);

        mClearBtn = (XButton) findViewById(AppResources.IdRes.id_trade_order_future_clear_btn);
        mBuyBtn   = (XButton) findViewById(AppResources.IdRes.id_trade_order_future_buy_btn);
        mSellBtn  = (XButton) findViewById(AppResources.IdRes.id_trade_order_future_sell_btn);

        // Fixed list used by the width measuring and text fitting helpers below.
        mVisibleOTButtonList = new ArrayList<>();
        mVisibleOTButtonList.add(mOTAutoBtn);
        mVisibleOTButtonList.add(mOTOpenIntBtn);
        mVisibleOTButtonList.add(mOTOffsetBtn);
        mVisibleOTButtonList.add(mOTDayTradeBtn);

        // High-contrast mode gives all order type buttons one equal width. The width is measured
        // first because the layout listener compares mOTBtnWidth against the group width.
        if( ThemeManager.getInstance().isHighContrast() )
        {
            measureOTBtnWidth();
            setupOTLayoutListener();
        }

        if(AppConfig.ENABLE_PATENT)
        {
            applyPatentBackgrounds();
        }

        // Set before any listener is attached, so getAccountType and the delegating methods have a
        // mode from the start.
        mSMType = TradeMode.SINGLE;

        // Both content views get a back reference to this bar.
        mSingleTabContent.setParentView(TradeOrderFutureView.this);
        mMultiTabContent.setParentView(TradeOrderFutureView.this);

        // listen on DJ radio group click event
        mOrderOrSellGroup.setOnCheckedChangedListener(this);
        mOrderTypeGroup	 .setOnCheckedChangedListener(this);
        mCondGroup		 .setOnCheckedChangedListener(this);
        mOrderSingleMultiGroup   .setOnCheckedChangedListener(this);

        // initialize listener on buttons

        // pressed bg drawable for XButton
        // 清除
        mClearBtn.setPressedDrawable(mClearBtn.getBackground(), true, false);
        // The clear button reuses its current background as its pressed drawable. Buy and sell get
        // their own pressed drawables below.
        mClearBtn.setOnClickListener(this);

        // 買入
        mBuyBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds
                .bg_trade_order_buy_btn), true, false);
        mBuyBtn.setOnClickListener(this);

        // 賣出
        mSellBtn.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_trade_order_sell_btn), true, false);
        mSellBtn.setOnClickListener(this);
    }

    /**
     * Shows the single/multi switch only when the superclass allows futures for this tab position.
     */
    public void updateSingleMultiGroupVisibility(int tabPosition) {

        if(isProductTabAllowed(tabPosition, ProductType.Future) == true) {
            // 有資料 & 允許切換至該商品, 則顯示
            mOrderSingleMultiGroup.setVisibility(VISIBLE);
        } else {
            // 改置為 INVISIBLE 而非 GONE (避免選單位置改變)
            mOrderSingleMultiGroup.setVisibility(INVISIBLE);
        }
    }

    /**
     * Estimates a button width as the rounded pixel width of a sample resource string, drawn in
     * the first button's time-text font at sizeInPx. It returns early, leaving mOTBtnWidth
     * unchanged, if the list is empty or the first button has no layout params yet.
     */
    private void measureOTBtnWidth()
    {
        if( mVisibleOTButtonList.size() <= 0 )
        {
            return;
        }

        DJToolbarRadioButton btn = mVisibleOTButtonList.get(0);
        if( btn.getLayoutParams() == null ) return; // not ready

        // text used to estimate the button width
        String widestStr = getContext().getResources().getString(AppResources.StringIds.estWidthText_Text_2);

        // init paint use to retrieve width
        Paint paint = new Paint();

        TextStyle mobileTextStyle = ThemeManager.getInstance().getFont(btn.getTimeTextFont());
        paint.setTypeface(mobileTextStyle.typeface);
        paint.setTextSize(mobileTextStyle.sizeInPx);

        mOTBtnWidth = Math.round(paint.measureText(widestStr));
    }

    /**
     * Waits for the first layout pass that gives the order type group a real width, then sizes the
     * buttons. It does nothing if the group has no layout params.
     */
    private void setupOTLayoutListener()
    {
        if( mOrderTypeGroup.getLayoutParams() == null ) {
            return; // not ready
        }

        mOrderTypeGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Before layout the width is 0, so the listener keeps waiting on later passes.
                if( mOrderTypeGroup.getWidth() > 0 )
                {
                    // Removed first so the layout change made by applyOTButtonLayoutParams does
                    // not fire this handler again.
                    ViewUtils.removeOnGlobalLayoutListener(mOrderTypeGroup, this);

                    // make sure group width is enough, or else use group width
                    if( (mOTBtnWidth * mVisibleOTButtonList.size()) > mOrderTypeGroup.getWidth() )
                    {
                        mOTBtnWidth = mOrderTypeGroup.getWidth()/mVisibleOTButtonList.size();
                    }
                    applyOTButtonLayoutParams();
                }
            }
        });
    }

    private void applyOTButtonLayoutParams()
    {
        // One LayoutParams instance is shared by every button: fixed width, full height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( mOTBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT );

        // apply all visible button with same mOTBtnWidth width
        for(DJToolbarRadioButton btn : mVisibleOTButtonList)
        {
            btn.setLayoutParams(params);
        }
        // ensure button text will fit into mOTBtnWidth width
        fitAllOTButtonTexts();
    }


    /**
     * Shrinks a button's time text one size unit at a time until it fits in width. Each step
     * starts again from the theme font size. The text width is measured as the left bearing plus
     * the advance width, rounded up. Example: a text measuring 110, 104 and then 97 px at sizes
     * 14, 13 and 12 in a 100 px slot ends at size 12. Padding is not counted.
     */
    private void fitButtonTimeText(DJToolbarRadioButton btn, int width )
    {
        TextStyle timeTextFont = ThemeManager.getInstance().getFont( btn.getTimeTextFont() );

        float textSize = timeTextFont.size;

        // apply initial text size
        btn.getTimeTextView().setTextSize(timeTextFont.unit, textSize);
        // Also sets the paint size directly, converting the unit through the display metrics, so
        // the measurement below uses the new size at once.
        btn.getTimeTextView().getPaint().setTextSize(
                TypedValue.applyDimension(timeTextFont.unit, textSize, ThemeManager.getInstance().getDisplayMetrics2()));

        String text = btn.getTimeText();

        Rect rect = new Rect();
        btn.getTimeTextView().getPaint().getTextBounds(text, 0, text.length(), rect);
        float measureWidth = btn.getTimeTextView().getPaint().measureText(text);
        // The right edge is taken from the advance width rather than the tight bounds, so trailing
        // spacing counts toward the width.
        int endPoint = (int)Math.ceil(rect.left + measureWidth);
        rect = new Rect( rect.left, rect.top, endPoint, rect.bottom );

        // we do not consider padding, just reduce text size
        while( rect.width() > width )
        {
            // Stops shrinking once the size reaches 0, and the text is drawn even if it still
            // overflows.
            if( textSize == 0 ) break; // at least draw it!

            --textSize;

            btn.getTimeTextView().setTextSize(timeTextFont.unit, textSize);
            btn.getTimeTextView().getPaint().setTextSize(
                    TypedValue.applyDimension(timeTextFont.unit, textSize, ThemeManager.getInstance().getDisplayMetrics2()));
            btn.getTimeTextView().getPaint().getTextBounds( text, 0, text.length(), rect );
            measureWidth = btn.getTimeTextView().getPaint().measureText(text);
            endPoint = (int)Math.ceil(rect.left + measureWidth);
            rect = new Rect( rect.left, rect.top, endPoint, rect.bottom );
        }
    }

    /**
     * Applies fitButtonTimeText to the four buttons in mVisibleOTButtonList.
     */
    private void fitAllOTButtonTexts()
    {
        // fit text of all visible buttons into mOTBtnWidth width
        for(DJToolbarRadioButton btn : mVisibleOTButtonList)
        {
            fitButtonTimeText(btn, mOTBtnWidth);
        }
    }

    
    /**
     * When the flag is set, all seven order type and condition buttons get the same single-button
     * background.
     */
    private void applyPatentBackgrounds()
    {
        // 自動委託
        mOTAutoBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        // 當沖委託
        mOTDayTradeBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        // 平倉委託
        mOTOffsetBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        // 新倉委託
        mOTOpenIntBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);

        // ROD: Rest until trading day end
        mCondRODBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        // IOC: Immediate or Cancel
        mCondIOCBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
        // FOK: Fill or Kill
        mCondFOKBtn.setBackgroundResource(AppResources.DrawableIds.bg_order_tradetype_stock_tradetype_button_single);
    }

    public TradeOrderFutureSingleView getSingleTabContent() {
        return mSingleTabContent;
    }

    public TradeOrderFutureMultiView getMultiTabContent() {
        return mMultiTabContent;
    }

    /**
     * Resets the account views of both content views, whatever the current mode.
     */
    public void resetTabContents(){
        mSingleTabContent.initAccountView();
        mMultiTabContent.initAccountView();
    }

    public void setTabContentBackground(int resId){
        mTabContentView.setBackgroundResource(resId);
    }

    /**
     * Returns the account type of the active content view. This is the core account type, not the
     * trade AccountType enum used for order types.
     */
    public com.garnebex.djcore.data.account.AccountType getAccountType(){
        if (mSMType == TradeMode.SINGLE) {
            return mSingleTabContent.getAccountType();
        } else {
            return mMultiTabContent.getAccountType();
        }
    }

    /**
     * Sets the defaults in order: single mode, then the auto order type (which notifies
     * mOrderTypeChangeListener), then buy and sell disabled, then both content views reset.
     * mIsInitFinished turns true only at the end, so the default mode selection is not reported as
     * a user change.
     */
    public void initialize() {
        logger.debug("{}, init", TAG);

        // default single
        selectSingleMode();

        selectDefaultOrderType();

        disableBuySellButtons();

        mSingleTabContent.resetView();
        mMultiTabContent.resetView();

        mIsInitFinished = true;
    }

    /**
     * Goes through handleCommand so the auto button is checked and mOrderType and its listener are
     * updated the same way as for a user choice.
     */
    private void selectDefaultOrderType() {
        // default to auto
        handleCommand(com.garnebex.djcoretrade.data.order.AccountType.F_AUTO);
    }

    /**
     * Checks the matching condition button and updates mCondType. Null is ignored, and values
     * other than ROD, IOC and FOK leave the selection as it is.
     */
    public void setCondType(com.garnebex.djcoretrade.data.order.TimeInForce type) {
        hideTradeEvent(type);
    }

    /**
     * 選擇 Single mode
     */
    private void selectSingleMode() {
        mOrderSingleMultiGroup.check(mSingleBtnId);
    }

    /**
     * Clear keeps whatever enabled state it has.
     */
    private void disableBuySellButtons() {
        setBuySellEnabled(FunctionType.BUY, false);
        setBuySellEnabled(FunctionType.SELL, false);
    }

    public void setOnSMTypeChangeListener(SMTypeChangeListener listener) {
        mSMTypeChangeListener = listener;
    }

    public void setOnCondTypeChangeListener(CondTypeChangeListener listener) {
        mCondTypeChangeListener = listener;
    }

    public void setOnOrderChangeListener(OrderTypeChangeListener listener) {
        mOrderTypeChangeListener = listener;
    }

    @Override
    public void setOnAccountChangeListener(AccountChangeListener listener) {
        super.setOnAccountChangeListener(listener);
    }

    // 覆寫 parent method
    @Override
    public void onCheckedChanged2(View dynamicGroup, int checkedId) {

        if (dynamicGroup.getId() == mOrderTypeGroup.getId()) {
            // 委託選項(自動/新倉/平倉/當沖)
            logger.debug("onCheckedChanged, mOrderTypeGroup");
            handleOrderTypeChecked(checkedId);
        } else if (dynamicGroup.getId() == mCondGroup.getId()) {
            logger.debug("onCheckedChanged, onCondGroupChanged");
            // 委託條件(ROD/IOC/FOK)
            handleCondTypeChecked(checkedId);
        } else if (dynamicGroup.getId() == mOrderSingleMultiGroup.getId()) {
            logger.debug("TRACE_CHECK_CHANGE, onCheckedChanged, onSingleMultiGroupChanged, checkedId={}", checkedId);
            // single or multi
            handleSingleMultiChecked(checkedId);
        } else if (dynamicGroup.getId() == mOrderOrSellGroup.getId()) {
            // buy/sell tab
            logger.debug("TRACE_CHECK_CHANGE, onCheckedChanged, onTabChanged, checkedId={}", checkedId);
            // Turns the checked tab button into a buy/sell side and refreshes it for the current
            // mode.
            updateTab(mSMType, getTabTypeById(checkedId));
        }
    }

    /**
     * An id matching none of the four buttons keeps the previous mOrderType, but the listener is
     * still called with it.
     */
    private void handleOrderTypeChecked(int checkedId) {
        if (checkedId == AppResources.IdRes.id_tradebar_future_btn_auto) {           // 自動
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
        } else if (checkedId == AppResources.IdRes.id_tradebar_future_btn_openint) { // 新倉
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT;
        } else if (checkedId == AppResources.IdRes.id_tradebar_future_btn_offset) {  // 平倉
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET;
        } else if (checkedId == AppResources.IdRes.id_tradebar_future_btn_daytrade) {// 當沖
            mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE;
        }

        logger.debug("{}, onOrderTypeChanged, mOrderType={}", TAG, mOrderType);
        if (mOrderTypeChangeListener != null) {
            mOrderTypeChangeListener.onOrderTypeChanged(mOrderType);
        }
    }

    /**
     * Same pattern for conditions: an id that matches no button keeps the old mCondType and still
     * notifies. The listener method receives the condition type.
     */
    private void handleCondTypeChecked(int checkedId) {
        if (checkedId == AppResources.IdRes.id_tradebar_future_btn_rod) {           // ROD
            mCondType = com.garnebex.djcoretrade.data.order.TimeInForce.ROD;
        } else if (checkedId == AppResources.IdRes.id_tradebar_future_btn_ioc) {    // IOC
            mCondType = com.garnebex.djcoretrade.data.order.TimeInForce.IOC;
        } else if (checkedId == AppResources.IdRes.id_tradebar_future_btn_fok) {    // FOK
            mCondType = com.garnebex.djcoretrade.data.order.TimeInForce.FOK;
        }
        logger.debug("{}, onCondGroupChanged, mCond={}", TAG, mCondType);
        if (mCondTypeChangeListener != null) {
            mCondTypeChangeListener.onSymbolSelected(mCondType);
        }
    }

    /**
     * Each mode brings back its own remembered tab, mTabType for single and mTabType_M for multi,
     * so switching modes keeps each side's choice. An id matching neither button leaves mode and
     * layout unchanged and only refreshes the day-trade button.
     */
    private void handleSingleMultiChecked(int checkedId) {
        if (checkedId == mSingleBtnId) {
            // 單式選項
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, SMType.SINGLE", TAG);
            mSMType = TradeMode.SINGLE;

            // 通知 TradeOrder 大 view
            if (mSMTypeChangeListener != null && mIsInitFinished) { // 此行為 by User
                mSMTypeChangeListener.onSMTypeChanged(TradeMode.SINGLE);
            }
            changeSingleMultiLayout(TradeMode.SINGLE, mTabType);
        } else if (checkedId == mMultiBtnId) {
            // 複式選項
            logger.debug("{}, TRACE_CHECK_CHANGE, onSingleMultiGroupChanged, SMType.MULTI", TAG);
            mSMType = TradeMode.MULTI;

            // 通知 TradeOrder 大 view
            if (mSMTypeChangeListener != null &&
                mIsInitFinished) { // 此行為 by User
                mSMTypeChangeListener.onSMTypeChanged(TradeMode.MULTI);
            }
            changeSingleMultiLayout(TradeMode.MULTI, mTabType_M);
        }
        // Adjust daytrade button's enabled state
        updateDayTradeEnabled();
    }

    /**
     * Day trade is offered only in single mode, so it is enabled exactly when mSMType is SINGLE.
     */
    private void updateDayTradeEnabled() {
        if (mSMType == TradeMode.SINGLE) {
            // 單式允許當沖
            mOTDayTradeBtn.setEnabled(true);
        } else {
            // 複式無當沖交易
            mOTDayTradeBtn.setEnabled(false);
        }
    }

    /**
     * Uses INVISIBLE so both content views keep their space while one is hidden. It then checks
     * the tab button for the given side.
     */
    private void changeSingleMultiLayout(TradeMode mode, OrderSide type) {
        logger.debug("{}, TRACE_CHECK_CHANGE, changeSingleMultiLayout, smType={}, tabType={}, mTabType_M={}",
                TAG, mode, mTabType, mTabType_M);
        if (mode == TradeMode.SINGLE) {
            // 單式選項
            mSingleTabContent.setVisibility(VISIBLE);
            mMultiTabContent.setVisibility(INVISIBLE);

        } else if (mode == TradeMode.MULTI) {
            // 複式選項
            mSingleTabContent.setVisibility(INVISIBLE);
            mMultiTabContent.setVisibility(VISIBLE);
        }

        // check the tab button of the given tab type
        setTabType(type);
    }

    @Override
    public void updateTabState(boolean isEnabled, OrderSide tabType, TradeMode smType) {
        logger.debug("{}, updateBuySellButton, enable={}, tabType={}, smType={}, mSMType={}",
                TAG, isEnabled, tabType, smType, mSMType);
        if (smType == mSMType) {
            if (tabType == OrderSide.B) {
                setBuySellEnabled(FunctionType.BUY, isEnabled);
            } else if (tabType == OrderSide.S) {
                setBuySellEnabled(FunctionType.SELL, isEnabled);
            }    
        }
    }

    /**
     * Turns a function type into its button. Types other than BUY, SELL and CLEAR do nothing.
     */
    private void setBuySellEnabled(FunctionType type, boolean isEnabled) {
        if (type == FunctionType.BUY) {
            mBuyBtn.setEnabled(isEnabled);
        } else if (type == FunctionType.SELL) {
            mSellBtn.setEnabled(isEnabled);
        } else if (type == FunctionType.CLEAR) {
            mClearBtn.setEnabled(isEnabled);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBuyBtn) {
            if (mFuntionClickListener != null) mFuntionClickListener.onPrimaryClick();
        } else if (v == mSellBtn) {
            if (mFuntionClickListener != null) mFuntionClickListener.onSecondaryClick();
        } else if (v == mClearBtn) {
            if (mFuntionClickListener != null) mFuntionClickListener.onTertiaryClick();
        }
    }

    /**
     * First stores the side for the mode, then pushes it to the matching content view and swaps
     * the buy/sell buttons, and last notifies through the superclass.
     */
    public void updateTab(TradeMode mode, OrderSide tabType) {
        logger.debug("{}, TRACE_CHECK_CHANGE, updateTab, tabType={}, mSMType={}", TAG, tabType, mode);

        // A.1.設置 tab mode
        setTabMode(mode, tabType);

        // A.4.更新 tab content
        hideTabMode(mode, tabType);

        // A.5.以 tab type 顯示 更新 group tab type
        notifyTabChanged(tabType);
    }

    @Override
    public void setTabType(OrderSide type) {
        mOrderOrSellGroup.check(getTabButtonId(type));
    }

    @Override
    public void setTabMode(TradeMode mode,OrderSide tabType) {
        if (mode == TradeMode.SINGLE) {
            mTabType = tabType;
        } else if (mode == TradeMode.MULTI) {
            mTabType_M
                    = tabType;
        }
    }

    @Override
    protected void hideTabMode(TradeMode mode, OrderSide tabType) {
        logger.debug("{}, updateTabContent, smType={}, tabType={}", TAG, mode, tabType);
        if (mode == TradeMode.SINGLE) {
            mSingleTabContent.setTabType(tabType);
        } else if (mode == TradeMode.MULTI) {
            mMultiTabContent.setTabType(tabType);
        }
        updateBuySellVisibility(tabType);
    }

    /**
     * Only the button for the current side is shown. The other one is GONE, so the visible button
     * takes its space.
     */
    private void updateBuySellVisibility(OrderSide tabType){
        if (tabType == OrderSide.S) {
            mSellBtn.setVisibility(VISIBLE);
            mBuyBtn.setVisibility(GONE);
        } else if (tabType == OrderSide.B) {
            mSellBtn.setVisibility(GONE);
            mBuyBtn.setVisibility(VISIBLE);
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
     * Enables the active content view's controls before it sets the quantity.
     */
    @Override
    public void setCurrentQty(String textQty) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setControlsEnabled(true, true);
            mSingleTabContent.setCurrentQty(textQty);
        } else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setControlsEnabled(true, true);
            mMultiTabContent.setCurrentQty(textQty);
        }
    }

    /**
     * Passes a quantity from a holding to the active content view.
     */
    public void setHoldingToOrderQty(String textQty) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setHoldingToOrderQty(textQty);
        } else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setHoldingToOrderQty(textQty);
        }
    }

    public com.garnebex.djcoretrade.data.order.TimeInForce getCondType() {
        return mCondType;
    }

    /**
     * Reloads the limit price in the active content view only.
     */
    public void resetInput() {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.reloadLimitPrice();
        } else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.reloadLimitPrice();
        }
    }

    /**
     * Sets the price with hint on the active content view only.
     */
    public void setTabPrice(String price) {
        if (mSMType == TradeMode.SINGLE) {
            mSingleTabContent.setPriceWithHint(price);
        } else if (mSMType == TradeMode.MULTI) {
            mMultiTabContent.setPriceWithHint(price);
        }
    }

    @Override
    public void setCurrentPrice(String text) {
        // noop
    }

    /**
     * Drops the symbol held in the superclass and resets the condition through the superclass.
     */
    public void clearSymbolData() {
        mSymbolData = null;
        resetCond();
    }

    // enables the ROD button unless the current price is market or market-range price
    @Override
    public void showTradeEvent(com.garnebex.djcoretrade.data.order.TimeInForce type) {
        // A null current price counts as a non-market price and enables ROD. If the active content
        // shows either the market or the market-range price string, ROD is disabled. When ROD was
        // the requested type, the selection moves to IOC first, which updates mCondType and
        // notifies. Example: single mode, market price shown, type ROD, so IOC gets checked and
        // ROD is disabled.
        logger.debug("{}, updateCondGroupDefaultButton, mSymbolData={}", TAG, mSymbolData);

        boolean toShowRODEvent;

        if (mSMType == TradeMode.SINGLE) {
            if (mSingleTabContent.getCurrentPrice() == null ||
                    (!mSingleTabContent.getCurrentPrice().equals(getContext().getResources()
                            .getString(AppResources.StringIds.string_market_price)) &&
                       !mSingleTabContent.getCurrentPrice().equals(
                            getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)))) {
                toShowRODEvent = true;
            } else { // 市價 && 範圍市價不顯示 ROD
                if (type == com.garnebex.djcoretrade.data.order.TimeInForce.ROD) {
                    hideTradeEvent(com.garnebex.djcoretrade.data.order.TimeInForce.IOC);
                }
                toShowRODEvent = false;
            }
        } else if (mSMType == TradeMode.MULTI) {
            if (mMultiTabContent.getCurrentPrice() == null ||
                    (!mMultiTabContent.getCurrentPrice().equals(getContext().getResources()
                            .getString(AppResources.StringIds.string_market_price)) &&
                            !mMultiTabContent.getCurrentPrice().equals(
                                getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)))) {
                toShowRODEvent = true;
            } else { // 市價&範圍市價不顯示 ROD Button
                if (type == com.garnebex.djcoretrade.data.order.TimeInForce.ROD) {
                    hideTradeEvent(com.garnebex.djcoretrade.data.order.TimeInForce.IOC);
                }
                toShowRODEvent = false;
            }
        } else {
            // Reached only if mSMType is neither mode; then ROD stays enabled.
            toShowRODEvent = true;
        }

        logger.debug("{}, condTrack, updateCondGroupDefaultButton, showRODButton={}, mCond={}",
                TAG, toShowRODEvent, mCondType);

        if (toShowRODEvent) {
            // 顯示 ROD 選項
            mCondRODBtn.setEnabled(true);
        } else {
            // 市價&範圍市價不顯示 ROD Button
            mCondRODBtn.setEnabled(false);
        }
    }

    /**
     * Applies a full order preset. mIsResetCond is set to true even for a null preset, which then
     * returns at once. tradeParams.mSymbolData must be non-null because it is read for logging. A
     * second symbol info means a multi order.
     */
    public void handleCommand(TradeParams tradeParams) {
        mIsResetCond = true;
        if (tradeParams == null) {
            return;
        }
        logger.debug("{}, onHoldingToOrder, symbolInfo1={}, symbolInfo2={}, mBS={}", TAG,
                tradeParams.mSymbolData.symbolBaseInfo, tradeParams.mSymbolData.symbolBaseInfo2, tradeParams.mBS);
        if (tradeParams.mSymbolData.symbolBaseInfo2 != null) {
            logger.debug("{}, onHoldingToOrder, smType=Multi", TAG);
            // 設定 tabType
            mTabType_M = tradeParams.mBS;
            // single/multi 切換至 multi
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mMultiBtnId);
        } else {
            logger.debug("{}, onHoldingToOrder, smType=Single", TAG);
            // 設定 tabType
            mTabType = tradeParams.mBS;
            // single/multi 切換至 single
            mOrderSingleMultiGroup.clearCheck();
            mOrderSingleMultiGroup.check(mSingleBtnId);
        }
        // A None condition marks the condition as not to be reset, and hideTradeEvent below leaves
        // the current selection as it is.
        if (tradeParams.mCond == com.garnebex.djcoretrade.data.order.TimeInForce.None) {
            mIsResetCond = false;
        } else {
            mIsResetCond = true;
        }

        // order type group - auto/open/close/daytrade

        handleCommand(tradeParams.mOT);

        // 委託條件
        hideTradeEvent(tradeParams.mCond);
    }

    /**
     * Switches back to single only when another mode is active.
     */
    public void resetSMType() {
        if (mSMType != TradeMode.SINGLE) {
            logger.debug("{}, resetSMType, smType={}", TAG, mSMType);
            mOrderSingleMultiGroup.check(mSingleBtnId);    
        }
    }

    @Override
    public void handleCommand(com.garnebex.djcoretrade.data.order.AccountType type) {
        logger.debug("{}, switchToOrderTypeGroup, mOT={}", TAG, type);
        if (type == null) { return; }
        if (type == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO) {
            mOTAutoBtn.setChecked(true);
            handleOrderTypeChecked(mOTAutoBtn.getId());
        } else if (type == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
            mOTOpenIntBtn.setChecked(true);
            handleOrderTypeChecked(mOTOpenIntBtn.getId());
        } else if (type == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            mOTOffsetBtn.setChecked(true);
            handleOrderTypeChecked(mOTOffsetBtn.getId());
        } else if (type == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE) {
            mOTDayTradeBtn.setChecked(true);
            handleOrderTypeChecked(mOTDayTradeBtn.getId());
        }
    }

    @Override
    public void hideTradeEvent(com.garnebex.djcoretrade.data.order.TimeInForce type) {
        logger.debug("{}, condTrack, switchToCondTypeGroup, mCond={}", TAG, type);
        if (type == null) { return; }
        if (type == com.garnebex.djcoretrade.data.order.TimeInForce.ROD) {
            mCondRODBtn.setChecked(true);
            handleCondTypeChecked(mCondRODBtn.getId());
        } else if (type == com.garnebex.djcoretrade.data.order.TimeInForce.IOC) {
            mCondIOCBtn.setChecked(true);
            handleCondTypeChecked(mCondIOCBtn.getId());
        } else if (type == com.garnebex.djcoretrade.data.order.TimeInForce.FOK) {
            mCondFOKBtn.setChecked(true);
            handleCondTypeChecked(mCondFOKBtn.getId());
        }
    }

    /**
     * Receives each order type that handleOrderTypeChecked resolves, whether it came from a user
     * click or from handleCommand.
     */
    public interface OrderTypeChangeListener {
        void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType);
    }

    /**
     * Called only after initialize has finished, for switches between single and multi mode.
     */
    public interface SMTypeChangeListener {
        void onSMTypeChanged(TradeMode smType);
    }

    /**
     * Receives the time-in-force that handleCondTypeChecked resolves.
     */
    public interface CondTypeChangeListener {
        void onSymbolSelected(com.garnebex.djcoretrade.data.order.TimeInForce condType);
    }

    public interface LimitPriceClickListener {
        void onLimitPriceClick();
    }

}
