/*
 * Builds the single-leg option order entry view: symbol selection, price fill-in, the
 * time-in-force (cond) picker and the order or confirmation objects built from the view's fields.
 * A symbol picked in the select box goes through onOptionSymbolSelected, which clears the held
 * values and applies the query. changeSymbolData records the ids and checks the cache of the
 * symbol being replaced. Quotes for the current symbol are buffered in mTradePriceItem and applied
 * by onInitialized once ready. The mIsPriceUpdate, mIsPriceSelectNeedUpdate and
 * mIsTradePriceDataDirty flags, set by requestPriceRefresh and refreshSymbolUI, decide whether a
 * quote overwrites the price. The cond list comes from a view-state group, the user changes it
 * through an option picker, and it is kept in mCond for getOrderSetting and buildConfirmEntry.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.OptionOrderEntry2;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.ModeSymbolSelectBox;
import com.garnebex.djcoreapp.view.place.symbolselect.OptionOrderBox2SymbolSelect;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeOrderOptionSingleView extends DaqBaseTradeOrderOptionPresenterCbView
        implements TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener,
        ActionSheet.OnItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderOptionSingleView.class);
    /**
     * Receives the buy/sell group moved out of the symbol select control in
     * initSymbolSelectControl.
     */
    protected ViewGroup mBSGroupDock;//買賣按鈕容器

    /**
     * The cond row and its label; updateCondItem does nothing when either one was not found in the
     * layout.
     */
    protected View mViewCond;
    protected TextView mTvCond;

    /**
     * Rebuilt by updateCondItem from the non-null TimeInForce keys only. Index 0 is the fallback
     * cond, and onItemClick2 indexes into this list 1-based.
     */
    protected Vector<ViewStateItem> mCondList;

    public DaqTradeOrderOptionSingleView(Context context) {
        this(context, null);
    }

    public DaqTradeOrderOptionSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_option_s_subview;
    }

    @Override
    protected void initView() {
        // The trade type is set before super.initView so the base initialisation already sees
        // Option.
        mTradeType = ProductType.Option;
        super.initView();
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));

        mViewCond = findViewById(AppResources.IdRes.id_cond_container);
        mTvCond = (TextView) findViewById(AppResources.IdRes.id_tv_cond);
    }

    @Override
    protected void initSymbolSelectControl() {
        super.initSymbolSelectControl();
        ViewUtils.setBackgroundRes(getContext(), mTradeBarSymbolSelectControl, AppResources.DrawableRes.drawable_corner_3dp_bg_00);

        // A view that still has a parent cannot be added to another ViewGroup (Android throws
        // IllegalStateException), so the group is detached first and then fills the dock.
        mBSGroupDock = (ViewGroup) findViewById(AppResources.IdRes.id_bs_group_dock);
        // 把買賣按鈕由 mTradeBarSymbolSelectControl.getBSGroup() 取出放到 mBSGroupDock。
        ViewGroup bsGroup = mTradeBarSymbolSelectControl.getBSGroup();
        if(bsGroup.getParent() != null)
        {
            ((ViewGroup) bsGroup.getParent()).removeView(bsGroup);
        }
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mBSGroupDock.addView(bsGroup, viewParams);
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new OptionOrderEntry2(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {
        OrderParams orderParams = new OrderParams();
        orderParams.mTDate = mTDate;
        orderParams.mTradeIDResult = mTradeIDResult;
        orderParams.mChangeSymbolData = mSymbolData;
        orderParams.mTradeAccount = mSelectAccount;
        orderParams.mTradeType = mTradeType;

        // gen trade symbol info
        orderParams.mSymbolInfo = (mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        orderParams.mLotSize = mLotSize;

        orderParams.mBS = mBSType;
        orderParams.mTT = mTT;
        orderParams.mOT = mOT;
        orderParams.mCond = mCond;
        orderParams.mQty = mCurrentQty;
        orderParams.mPT = mPriceType;
        orderParams.mUpLimit = mUplimit;
        orderParams.mDownLimit = mDownLimit;
        orderParams.mPrice = mCurrentPrice;
        return orderParams;
    }

    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Only an OptionOrderEntry2 presenter gets the price picker; other presenter types are
        // left untouched.
        if(presenter instanceof OptionOrderEntry2)
        {
            ((OptionOrderEntry2)presenter).setPriceSelectPicker(mPriceSelectPicker);
        }

    }

    @Override
    public void onTradePriceUpdate(String symbolId, QuoteFields priceItem) {
        // Quotes for other symbols are ignored. The id match ignores case, so "abc" matches "ABC".
        // A null priceItem leaves the buffered quote in place.
        if (!DjHelper.isNullOrEmpty(symbolId))
        {
            // 比對Price的商品id是否吻合
            if(symbolId.equalsIgnoreCase(mSymbolID))
            {
                if(priceItem != null)
                {
                    mTradePriceItem = priceItem;

                    // 統一使用onInitialized() 處理 updateTradePriceItemView();
                    this.onInitialized();
                }
            }
        }
    }

    @Override
    public void openSymbolBox() {
        if(getSelectBoxHandler() == null)
        {
            // The select box is created once and reused; the listener is attached again on every
            // open.
            mSelectBoxHandler = new ModeSymbolSelectBox(getContext(), mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }
        getSelectBoxHandler().setOnOptionSymbolSelectedListener2(this);
        getSelectBoxHandler().launchSymbolSelect(mSymbolInfo);
    }

    private OptionOrderBox2SymbolSelect getSelectBoxHandler()
    {
        if(mSelectBoxHandler != null)
        {
            return (OptionOrderBox2SymbolSelect) mSelectBoxHandler;
        }
        return null;
    }

    @Override
    protected String getOptionTypeText(AccountType ot) {
        // None and LIMIT return the typed price unless it is empty. MARKET and MARKETRANGE return
        // the last price, or the previous close when the last price is blank; for example, a blank
        // mPriceValue and a mPreClose of "12.5" give "12.5". Every other case returns null.
        String priceString = null;
        if(mPriceType == PriceType.None ||
                mPriceType == PriceType.LIMIT)
        {
            // Case 限價 - 顯示目前價格
            priceString = mCurrentPrice;
            if (!priceString.contentEquals(""))
                return priceString;
        }
        else if(mTradePriceItem != null &&
                (mPriceType == PriceType.MARKET ||
                        mPriceType == PriceType.MARKETRANGE))
        {
            if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue))
                return mTradePriceItem.mPriceValue;
            else if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose))
                return mTradePriceItem.mPreClose;
        }
        return null;
    }

    @Override
    protected boolean shouldRefreshCost()
    {
        // All current order fields are passed to requestCostOption, and its answer decides whether
        // the cost is refreshed.
        return requestCostOption(mSelectAccount, mSymbolID, mBSType, mOT, mPriceType,
                mCurrentQty, mCurrentPrice, mTradePriceItem);
    }

    @Override
    protected void clearTradeData() {
        // A reset happens only when a symbol is loaded. showStockInfo runs first because it reads
        // mSymbolData, before the symbol and buffer fields are cleared.
        if(mSymbolData != null)
        {
            cancelCostQuery();
            showStockInfo(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

            clearSymbolData();

            mTradePriceItem = null;
            mIsLotSizeUpdate = false;
            mIsTradeIDUpdate = false;
            mTradeIDResult = null;
            mQtyLimitItem = null;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;

            // Dropping the pending-update flags stops a later onInitialized from applying a stale
            // quote's price.
            mIsPriceUpdate = false; // 清除需更新buffer。
            mIsPriceSelectNeedUpdate = false;

            // 重設商品報價代碼
            mSymbolQuoteID = "";
            mListID = "";
            mIsSendOrderNew = false;

            mForceNoUpdatePriceUI = false;
        }
    }

    /**
     * 查詢商品
     */
    @Override
    protected void querySymbolInfoData()
    {
        requestSymbolInfo(mSymbolID);
    }

    /**
     * 設定(或是重置)商品下單的顯示區
     */
    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery lastSymbolData)
    {
        // 商品代碼。
        String symbolId = getSymbolQuoteId(lastSymbolData).first;
        setTradeBarSymbolSelectControl(mOptionSymbolData);

        // 依照symbolid 是否為空的，判斷該代碼商品代碼是否查詢到資料。
        if(DjHelper.isNullOrEmpty(symbolId))
        {
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, false);
        }
        else
        {
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, true);
        }
    }

    @Override
    protected void onClearButtonClicked()
    {
        // The cache check runs before the base handling, while mSymbolID still names the current
        // symbol; the stored selection is dropped afterwards.
        this.checkCachedSymbol();

        super.onClearButtonClicked();

        mOptionSymbolData = null;
    }

    @Override
    public void onTradeParamsChanged(TradeAccount targetAccount, TradeParams changeTrade) {
        super.onTradeParamsChanged(targetAccount, changeTrade);
        // 若存在，就存入order
        if(TimeInForce.isPresent(changeTrade.mCond))
        {
            setHoldingToOrderCond(changeTrade.mCond);
            mCond = changeTrade.mCond;
            updateCondText();
        }
        refreshViewStateByAccount();
    }

    @Override
    protected void onTradeReset(ViewStateItemGroup itemGroup)
    {
        this.checkCachedSymbol();

        super.onTradeReset(itemGroup);

        mOptionSymbolData = null;
    }

    private void checkCachedSymbol()
    {
        // Nothing is checked when there is no symbol id.
        if (!DjHelper.isNullOrEmpty(mSymbolID))
        {
            checkSymbolsCached(new String[]{mSymbolID});
        }
    }

    @Override
    public void onOptionSymbolSelected(SymbolSelectionData symbolSelectionData) {
        dismissSelectBox();
        // The dialog, quote state and held buy/sell, price, quantity and cond are all cleared, so
        // values pushed for the previous symbol do not carry over.
        clearState(); //初始化... 特別是報價相關

        clearHoldingToOrderBS();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();

        mOptionSymbolData = symbolSelectionData;

        // PUSH 預設買賣
        setBSType(mOptionSymbolData.getBSType());

        this.setTradeBarSymbolSelectControl(mOptionSymbolData);

        // 填入 Symbol Name
        mTradeFivePriceKeyboard.setLastPrice(symbolSelectionData.getChangeSymbolData().symbolBaseInfo.getSymbolId());

        // userlogger
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);

        // The query is applied last, after the toolbar and keyboard already show the new
        // selection.
        applySymbolQuery(symbolSelectionData.getChangeSymbolData());
    }

    @Override
    protected void changeSymbolData(SymbolQuery symbolData, boolean bForceFromServer)
    {
        // 檢查數據合法性
        if(!preChangeSymbolData(symbolData)) return;

        if (isValidSymbolInfo(symbolData.symbolBaseInfo))
        {
            setSymbolIds(symbolData.symbolBaseInfo.getSymbolId(), null);
        }

        SymbolQuery currentSymbolData = mSymbolData;
        // 若商品代碼發生改變，則檢查原商品的快取。
        if(isSymbolChanged(currentSymbolData, symbolData))
        {
            this.checkSymbolsCached(new String[]{ currentSymbolData.symbolBaseInfo.getSymbolId() });
        }
        super.changeSymbolData(symbolData, bForceFromServer);
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.bs = bs;
        // A selected account is required here.
        orderEntry.aid = mSelectAccount.getDisplayAID();
        orderEntry.xqId1 = mSymbolID;
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult,mSymbolInfo);
        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType,
                mBSType, mSymbolData);
        orderEntry.tradeType = mTradeType;
        orderEntry.tt = mTT;
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        // With no trade date the session is an empty string.
        orderEntry.session = (mTDate != null)
                ? mTDate.getSession()
                : "";
        // A price is only carried for None and LIMIT; market price types leave it unset.
        if(PriceType.None == orderEntry.pt ||
                PriceType.LIMIT == orderEntry.pt)
            orderEntry.price = mCurrentPrice;

        return orderEntry;
    }

    @Override
    protected void onInitialized()
    {
        // 檢查buffer中-報價是否更新
        if(mTradePriceItem != null)
        {
            logger.debug("TRACE_PRICE_SETTLE, "
                            + "TEST_SYMBOLQUOTE_READY, "
                            + "updateTradePriceItemView, "
                            + "mTradePriceItem={}, "
                            + "mIsPriceNeedUpdate={}, "
                            + "mIsPriceUpdate={}, "
                            + "isReady={}",
                    mTradePriceItem, mIsPriceSelectNeedUpdate,
                    mIsPriceUpdate, mTradePriceItem.mIsReady);

            // Check can process this data
            if (!mTradePriceItem.mIsReady) return;

            // The up/down limits are only replaced by a valid quote; otherwise the previous limits
            // stay.
            if (hasValidQuote(mTradePriceItem)) {
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }
            // settle 前日結算價
            showStockInfo(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle,
                    mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate)
            {
                // A trading state of -1 resets the price input instead of filling in a price.
                if (mSymbolInfo != null &&
                        mSymbolInfo.getTradingState() == -1)
                {
                    resetPriceInput();
                }
                else if (hasValidQuote(mTradePriceItem)) {
                    String price = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                    // 若是點擊限價按鈕，則改為顯示對應的限價欄位
                    if (mIsLimitButtonClicked) {
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                        if (fieldID != -1) {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
                                    fieldID, tmpPrice, price);

                            price = (!QuoteFormatUtil.isBlankValue(tmpPrice)) ? tmpPrice : price;
                        }

                        mIsLimitButtonClicked = false;
                    }

                    // The price is written only when it is non-blank and getIsUpdatePrice allows
                    // it; refreshSymbolUI turns that off.
                    if ((price != null) && (price.length() > 0) && !QuoteFormatUtil.isBlankValue(price)) {
                        if (getIsUpdatePrice()) {
                            setCurrentPrice(price);
                        }
                    }
                }

                // Both flags are cleared even when no price was written, so later quotes leave the
                // price alone until a refresh sets the flags again.
                mIsPriceUpdate = false; // 完成buffer中更新。
                mIsPriceSelectNeedUpdate = false;
            }

            // Runs for every ready quote, whether or not the price was updated.
            setCurrentPriceEnable(false);

            mIsTradePriceDataDirty = false;
        }
    }

    /**
     * @return 需要更新報價 true 否則 false
     */
    @Override
    protected boolean requestPriceRefresh(boolean supportReject, boolean isForce) {
        // supportReject marks the quote dirty and asks for a price fill. A symbol that cannot be
        // traded ends the update and returns false. Otherwise a refresh is sent only when symbol
        // info exists, the view is visible and the data is dirty.
        if(supportReject)
        {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if(mSymbolData != null)
        {
            boolean supportTrade = checkSymbolTradeable(mSymbolData.symbolBaseInfo);
            if(!supportTrade)
            {
                finishPriceUpdate();
                return false;
            }
        }

        if(mSymbolInfo == null) return false;

        // 判斷須更新報價，且目前為顯示，則馬上執行。
        if(mIsVisible && mIsTradePriceDataDirty)
            return refreshForSymbol(isForce);
        return false;
    }

    @Override
    protected void refreshSymbolUI() {
        // Marks the data dirty but passes supportReject false, so mIsPriceSelectNeedUpdate is not
        // set. Together with setIsUpdatePrice(false), an incoming quote refreshes the display
        // without overwriting the typed price.
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        requestPriceRefresh(false, false);
    }

    @Override
    protected void updateCondItem(Object eventTypeObj, ViewStateItemGroup group) {
        if(group == null || mViewCond == null || mTvCond == null) return;

        logger.debug("updateCondGroupWithOrderViewStateItemGroup, " +
                        "itemGroup.viewItemMap.size={}",
                group.viewItemMap != null ? group.viewItemMap.size() : 0);

        // A Pair2 carries (EventType, ClearMode). Under DEFAULT, a CHANGE_PRODUCT event keeps a
        // held cond. A VISIBLE_CHANGE ChangeType below likewise keeps any held cond.
        if(eventTypeObj instanceof Pair2) {// Type=Pair2
            Pair2 pair = (Pair2) eventTypeObj;
            EventType eventType = (EventType) pair.first;
            ClearMode mode = (ClearMode) pair.second;
            switch(mode) {
                case DEFAULT:
                    // 已有帶入下單的 cond，則不更新
                    if (eventType == EventType.CHANGE_PRODUCT && getHoldingToOrderCond() != null)
                        return;
                    break;
            }
        }
        else if(eventTypeObj instanceof ChangeType ) {
            ChangeType changeType = (ChangeType) eventTypeObj;
            switch(changeType)
            {
                case VISIBLE_CHANGE:
                    // 已有帶入下單的 cond，則不更新
                    if(getHoldingToOrderCond() != null)
                        return;
                    break;
            }
        }

        // The group default seeds mCond, which may still be replaced below by a matching item or
        // by the first item.
        if(group.defaultViewItem != null)
        {
            // 填入預設稍後使用。
            mCond = (TimeInForce) group.defaultViewItem.value;
        }

        //Build Cond List
        if (group.viewItemMap != null && group.viewItemMap.size() > 0) {
            Set<Object> set = group.viewItemMap.keySet();
            mCondList = new Vector<ViewStateItem>();
            // The order follows the map's keySet iteration, and that order decides which item is
            // the index-0 fallback.
            for (Object key : set) {
                if (key != null) {
                    ViewStateItem item;
                    if (key instanceof TimeInForce) {
                        TimeInForce bstype = (TimeInForce) key;
                        item = group.viewItemMap.get(bstype);
                        mCondList.add(item);
                        logger.debug("updateCondGroupWithOrderViewStateItemGroup, " +
                                "key={}, item={}", key, item.toString());
                    }
                }
            }
        }

        if (mCondList == null || mCondList.isEmpty()) return;

        ViewStateItem selectedItem = null;
        boolean findCond = false;
        // 找出目前的 cond
        if(mCond!=null) {
            for (ViewStateItem item : mCondList) {
                if (mCond.equals(item.value)) {
                    findCond = true;
                    selectedItem = item;
                    break;
                }
            }
        }
        // When mCond is null or matches no item (for example, a list of two items where mCond
        // equals neither), the first item and its value are taken.
        if(!findCond){
            selectedItem = mCondList.get(0);
            mCond = (TimeInForce)selectedItem.value;
        }

        // The listener is replaced on each update. The picker opens with the current mCond as the
        // selected item, and the choice comes back through onItemClick2.
        mViewCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStateItem curTimeInForceItem = new ViewStateItem(TradeViewHelper.getTimeInForceLabel(DaqTradeOrderOptionSingleView.this.getContext(),mCond), mCond);
                TradeViewHelper.showOptionPicker(getContext(), mCondList, curTimeInForceItem, DaqTradeOrderOptionSingleView.this);
            }
        });

        mTvCond.setText(selectedItem.dispValue);
    }

    @Override
    public void onItemClick2(int which, int attached) {
        // which is 1-based and must be from 1 to the list size: a which of 1 picks mCondList[0].
        mTvCond.setText(mCondList.get(which-1).dispValue);
        mCond = (TimeInForce)mCondList.get(which-1).value;
    }

    protected void updateCondText() {
        // The label is cleared first, so a null mCond or a cond with no matching item leaves it
        // blank.
        mTvCond.setText("");
        if (mCond != null) {
            for(ViewStateItem vi: mCondList)
                if(vi.value.equals(mCond)) {
                    mTvCond.setText(vi.dispValue);
                    break;
                }
        }
    }
}
