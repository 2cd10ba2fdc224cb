/*
 * Drives the quantity field of a stock order form, across listed, emerging and overseas stocks.
 * setQtyEnabled is the entry point: a quantity carried over from holdings wins, otherwise the call
 * goes to a per-product refresh method chosen by mSymbolType. Each refresh method reads the
 * inherited state mSymbolData, mCurrentTT, mLotSize and isResetToDefault to decide which hint,
 * unit and enabled flags the view shows. With force set, or through resetQty2, the quantity is
 * reset before the controls are redrawn. When there is no symbol data, showQtyHint disables the
 * field instead.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2.ViewState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * use case : 設定證券的數量
 */
public class StockQtyPresenter extends QtyHandler {
    /**
     * Both logger and TAG use the runtime class, so a subclass's log lines carry the subclass name
     * as their prefix.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();// 做為debug是否為此派生物件使用

    //================================================================================
    // Constructor
    //================================================================================

    public StockQtyPresenter(Context context, AbsTradeOrderView2 view, ProductType productType) {
        super(context, view, productType);
    }

    /**
     * Clears the non-lot flag and turns off both quantity flags on the view; refreshQtyLimit only
     * ever sets mIsNonLotSize to true, so this is where it goes back to false.
     */
    @Override
    public void refreshLimits(){
        mIsNonLotSize = false;
        mView.setQtyEnabledFlags(false, false);
    }


    /**
     * 【覆寫】
     * 清除全部控制項完成後，數量要做的UI處理
     */
    @Override
    public void updateQtyUI(){
        // Only blanks the displayed value; unit, hint and enabled flags stay as they were.
        mView.setCurrentQty("");
    }

    /**
     * 【覆寫】reset the state
     * 重置數量部分的控制項狀態
     */
    @Override
    public void resetQty() {

        // 清除狀態內容
        clearSymbolState();

        // Passing false means the normal branch logic runs instead of a forced reset, and with
        // mSymbolData now null every product branch falls through to showQtyHint.
        setQtyEnabled(false);
    }

    /**
     * The order matters: symbol and quantity data are dropped first, then the quantity rule
     * checker for the view's current account is refreshed so later formatting starts from a clean
     * rule.
     */
    private void clearSymbolState(){
        // clear symbol data
        mSymbolInfo = null;

        // clear qty data
        mSymbolData = null;
        mLotSize 	= "";
        mTradeIDResult = null;
        getQtyRulePattern(mView.getTradeAccount()).refresh();
    }
    //================================================================================


    //================================================================================
    // Methods
    //================================================================================

    /**
     * 【覆寫】依商品類型刷新數量的控制項，
     * 若有由庫存帶入的數量，則直接套用
     */
    @Override
    public void setQtyEnabled(boolean force) {

        // mSymbolType and the holding quantity are logged before the branch so the chosen path can
        // be traced.
        logger.debug("{}, refreshQtyView, mSymbolType={}, mView.getHoldingToOrderQty()={}", TAG, mSymbolType,
                mView.getHoldingToOrderQty());

        // A quantity brought in from holdings takes priority over every product branch and is
        // applied as is.
        if(mView.getHoldingToOrderQty() != null){
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            // Cleared right after use so it is applied once; the next call goes through the
            // product branches.
            mView.clearHoldingToOrderQty();
        }else{
            // Only Stock, EmgStock and Oversea are handled; any other product type leaves the
            // controls untouched.
            if(mSymbolType == ProductType.Stock) {
                refreshStockQtyView(force);
            }
            else if(mSymbolType == ProductType.EmgStock){
                refreshEmergeQtyView(force);
            }
            else if(mSymbolType == ProductType.Oversea) {
                refreshOverseaQtyView(force);
            }
        }
    }

    /**
     * 【實作】抽象方法：取得目前在view上的交易帳號
     * @return
     */
    @Override
    protected TradeAccount getBrokerInfo() {
        return mView.getTradeAccount();
    }



    //================================================================================
    // Methods of Implement
    //================================================================================
    /**
     * 刷新證券的數量控制項
     *
     * @param force true時，直接重置數量
     */
    private void refreshStockQtyView(boolean force) {

        // 刷新數量以及記算限額，
        logger.debug("{}, refreshStockQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}, mView.getCurrentQty().length()={}",
                TAG, mCurrentTT, mSymbolData, mLotSize, mView.getCurrentQty().length());

        // force skips the trade-type checks below and rebuilds the controls through resetQty2.
        if(force){

            resetQty2();

        }else{

            //-----------------
            // 一般交易
            //-----------------
            if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                    || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {

                // 委託類型為整股，數量選擇為一般整股的時候
                if(mSymbolData != null) {
                    // 處理數量差異
                    if(isResetToDefault){

                        // The quantity is reset only when isResetToDefault is set; otherwise the
                        // user's current entry is kept.
                        resetCurrentQty(false);


                    }

                    mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_qty));

                    // Lot-sized orders finish by letting the base class recompute the non-lot-size
                    // state, unlike the odd-lot branch, which sets unit and flags directly.
                    updateNonLotSizeState();

                }else{

                    // Reached for normal or after-hours orders with no symbol data; a trade type
                    // other than normal, after-hours or odd lot does nothing at all here.
                    showQtyHint(mSymbolType, mCurrentTT);
                }

            }

            //-------------
            // 零股
            //-------------
            else if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD){

                // 委託類型為零股時，數量選擇為零股的時候
                if(mSymbolData != null) {

                    // Odd-lot orders always show a unit, set before any reset so the unit text
                    // below applies to it.
                    mView.setQtyHasUnit(true);

                    // 處理數量差異
                    if(isResetToDefault){
                        resetCurrentQty(false);
                    }

                    logger.debug("{}, refreshStockQtyView, STK_ODD, length={}", TAG,
                            mView.getCurrentQty().length());

                    // This check runs after the optional reset, so it sees the quantity that the
                    // reset left. For example, if a reset clears the value to "", the value is
                    // hidden and only the first enabled flag is set.
                    if(mView.getCurrentQty().length() == 0){

                        logger.debug("{}, refreshStockQtyView, STK_ODD 2", TAG);

                        mView.setQtyUnitAndValueVisibility(true, false);
                        mView.setQtyEnabledFlags(true, false);

                    }else{
                        // A non-empty quantity turns on both flags; unlike the emerging and
                        // overseas paths, this path does not check the view state first.
                        mView.setQtyEnabledFlags(true, true);
                    }

                    mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));
                    mView.setQtyUnitText(mContext.getResources().getString(R.string.odd_unit));

                }else{

                    showQtyHint(mSymbolType, mCurrentTT);
                }
            }
        }
    }

    /**
     * 刷新興櫃股票的數量控制項
     *
     * @param force true時，直接重置數量
     */
    private void refreshEmergeQtyView(boolean force) {

        // Mirrors refreshStockQtyView, but emerging stocks use STK_EMG instead of normal or
        // after-hours as their lot-based trade type.
        logger.debug("{}, refreshEmergeQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}", TAG, mCurrentTT,
                mSymbolData, mLotSize);

        if(force){

            resetQty2();

        }else{

            //-----------------
            // 興櫃股票
            //-----------------
            if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {

                if(mSymbolData != null) {
                    // 處理數量差異
                    if(isResetToDefault){

                        resetCurrentQty(false);

                    }

                    mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_qty));

                    updateNonLotSizeState();

                }else{
                    showQtyHint(mSymbolType, mCurrentTT);
                }
            }

            //-------------
            // 零股
            //-------------
            else if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD){

                // 委託類型為零股時，數量選擇為零股的時候
                if(mSymbolData != null) {

                    mView.setQtyHasUnit(true);

                    // 處理數量差異
                    if(isResetToDefault){
                        resetCurrentQty(false);
                    }

                    logger.debug("{}, refreshEmergeQtyView, STK_ODD, length={}", TAG,
                            mView.getCurrentQty().length());

                    if(mView.getCurrentQty().length() == 0){

                        logger.debug("{}, refreshEmergeQtyView, STK_ODD 2", TAG);

                        mView.setQtyUnitAndValueVisibility(true, false);

                        // In the odd-lot path, enabled flags change only while the view is in
                        // NORMAL state; in any other state the flags stay as they were.
                        if(mView.getViewState() == ViewState.NORMAL) {
                            mView.setQtyEnabledFlags(true, false);
                        }

                    }else{
                        if(mView.getViewState() == ViewState.NORMAL) {
                            mView.setQtyEnabledFlags(true, true);
                        }
                    }

                    mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));
                    mView.setQtyUnitText(mContext.getResources().getString(R.string.odd_unit));

                }else{
                    showQtyHint(mSymbolType, mCurrentTT);

                }
            }
        }
    }

    /**
     * 刷新海外股票的數量控制項
     *
     * @param force true時，直接重置數量
     */
    private void refreshOverseaQtyView(boolean force) {

        // Overseas orders ignore mCurrentTT here and always take the unit-based path, but without
        // setting the odd-lot unit text.
        logger.debug("{}, refreshOverseaQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}, isResetToDefault={}", TAG,
                mCurrentTT, mSymbolData, mLotSize, isResetToDefault);

        if(force){

            resetQty2();

        }else{

            // With symbol data present, the unit is shown and the quantity may be reset, as in the
            // odd-lot branches.
            if(mSymbolData != null) {

                mView.setQtyHasUnit(true);

                // 處理數量差異
                if(isResetToDefault){
                    resetCurrentQty(false);
                }

                logger.debug("{}, refreshOverseaQtyView, STK_ODD, length={}", TAG,
                        mView.getCurrentQty().length());

                if(mView.getCurrentQty().length() == 0){

                    logger.debug("{}, refreshOverseaQtyView, STK_ODD 2", TAG);

                    mView.setQtyUnitAndValueVisibility(true, false);

                    // As in the emerging odd-lot path, flags change only while the view is in
                    // NORMAL state.
                    if(mView.getViewState() == ViewState.NORMAL) {
                        mView.setQtyEnabledFlags(true, false);
                    }

                }else{
                    if(mView.getViewState() == ViewState.NORMAL) {
                        mView.setQtyEnabledFlags(true, true);
                    }
                }

                mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));

            }else{
                // With no symbol data, showQtyHint picks the stock hint because productType is
                // Oversea.
                showQtyHint(mSymbolType, mCurrentTT);
            }
        }
    }

    /**
     * 依目前的委託類型重置數量並刷新數量控制項
     */
    public void resetQty2() {

        // Shared by all three refresh methods when force is true, and callable directly.
        logger.debug("{}, TRACE_QTY_UNIT, resetQty, mCurrentTT={}, mSymbolData={}", TAG, mCurrentTT, mSymbolData);

        // Without symbol data nothing is reset; only the hint is shown.
        if(mSymbolData != null) {

            // Oversea is tested first, so an overseas order takes this lot-size path even when
            // mCurrentTT is STK_ODD. This differs from refreshOverseaQtyView, which treats
            // overseas orders like odd lots.
            if(mSymbolType == ProductType.Oversea
            || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                    || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                    || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG){

                // Unlike the refresh methods, the reset here does not depend on isResetToDefault.
                resetCurrentQty(false);

                mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_qty));

                updateNonLotSizeState();

            }

            else if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD){

                mView.setQtyHasUnit(true);

                // 刪除目前的數量設定
                resetCurrentQty(false);

                // The value was just reset, so the empty case is the usual one: unit shown, value
                // hidden, and only the first flag set in NORMAL state.
                if(mView.getCurrentQty().length() == 0){
                    mView.setQtyUnitAndValueVisibility(true, false);
                    if(mView.getViewState() == ViewState.NORMAL) {
                        mView.setQtyEnabledFlags(true, false);
                    }
                }else{
                    if(mView.getViewState() == ViewState.NORMAL) {
                        mView.setQtyEnabledFlags(true, true);
                    }
                }

                mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));
                mView.setQtyUnitText(mContext.getResources().getString(R.string.odd_unit));
            }
        }else{

            // With symbol data present but a trade type outside the listed cases, neither branch
            // above runs and the controls stay unchanged.
            showQtyHint(mSymbolType, mCurrentTT);
        }
    }

    /**
     * Formats quantity text by the quantity rule of the view's current trade account.
     */
    public String translateText(String text) {
        BaseOrderQtyChecker checker = getQtyRulePattern(mView.getTradeAccount());
        // Text is formatted only when it is numeric and a checker exists; otherwise it comes back
        // unchanged, so "abc" returns "abc".
        return (TradeUtil.isNumeric(text) && checker != null) ? checker.formatQty(text) : text;
    }

    /**
     * 沒有商品資料時，顯示提示並停用功能
     */
    private void showQtyHint(ProductType productType, com.garnebex.djcoretrade.data.order.ProductType tt){

        // Because && binds tighter than ||, this reads as (odd-lot trade type) or (overseas
        // product): either one gets the stock hint, and a null tt still gets it when the product
        // is Oversea.
        if(tt != null && tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD || productType == ProductType.Oversea){
            mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));
        }else{
            mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_qty));
        }

        // With no symbol data the unit is hidden and the first flag is turned off, while the
        // second flag is set true.
        mView.setQtyHasUnit(false);
        mView.setQtyEnabledFlags(false, true);
    }

    /**
     * case : refresh
     * 依委託類型更新數量提示及功能是否啟用
     */
    @Override
    public void refreshQtyLimit() {

        // Lot-based trade types are tested first, so an overseas order with one of these types
        // uses this branch rather than the Oversea branch below.
        if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG){

            mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_qty));

            // TradeUtil.isOddQtyLot decides this from mLotSize; after clearSymbolState, mLotSize
            // is "".
            if(TradeUtil.isOddQtyLot(mLotSize)){

                // This only ever sets the flag to true; it stays true until refreshLimits clears
                // it.
                mIsNonLotSize = true;

                mView.setQtyHasUnit(true);
            }
            else{

                // When the lot size is not odd, the unit is hidden and mIsNonLotSize is left as it
                // was.
                mView.setQtyHasUnit(false);
            }
        }
        else if(mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD
                || mSymbolType == ProductType.Oversea){

            mView.setSymbolCode(mContext.getResources().getString(R.string.string_hint_select_stk));

            mView.setQtyHasUnit(true);

        }
    }

}
