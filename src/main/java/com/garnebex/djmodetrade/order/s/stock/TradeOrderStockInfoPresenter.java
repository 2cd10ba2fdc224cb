/*
 * Drives the information block of the stock order form. It decides which notes are shown
 * (short-sell mark, warning message, margin quantity, day-trade mark and the share-calculation
 * row) and fills their texts from a StockMarginInfo. Visibility is handled by
 * refreshInfoGroupLayout, which branches on the inherited mTabType side and the stored account
 * type, while refreshInfoGroupValue only writes texts, so the two are refreshed separately. The
 * fields mCurrentOT, mCurrentStockInfo and the inherited mSymbolData hold the shared state, and
 * setOrderType must run before a layout refresh for a new type to take effect. The overridden unit
 * hooks at the end pass their arguments straight to matching view calls.
 */
package com.garnebex.djmodetrade.order.s.stock;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djmodetrade.order.controller.AbsTradeUnitPresenter;

public class TradeOrderStockInfoPresenter extends AbsTradeUnitPresenter{
    protected TradeOrderStockView mView;
    /**
     * Read by both layout branches and by updateStockInfoVisibility. While it is still null, no
     * account-type branch matches, so in the non-forced layout only the day-trade text is touched.
     */
    protected AccountType mCurrentOT;//委託類別
    /**
     * Null means no margin data: the layout branches then hide the data-driven notes, and the text
     * refreshes write empty strings.
     */
    protected StockMarginInfo mCurrentStockInfo;

    public TradeOrderStockInfoPresenter(Context ctx, OrderSide tab, TradeOrderStockView view) {
        super(ctx, tab);
        mView = view;
    }

    /**
     * Recomputes visibility only. The day-trade text is emptied through refreshDayTradeDesc, but
     * the short-sell, warning and quantity texts keep their old strings until
     * refreshInfoGroupValue or reset runs.
     */
    public void refreshUnitMode() {
        //清除symbol資料
        mSymbolData = null;

        //清除資訊部分
        mCurrentStockInfo = null;

        //刷新資訊顯示
        refreshInfoGroupLayout();
    }

    /**
     * reset runs first so the texts are blanked and the info is null. The layout is then computed
     * for the no-data case, which hides the data-driven notes.
     */
    public void refreshAll() {
        reset();
        refreshInfoGroupLayout();
    }

    //for abs presenter
    @Override
    public void reset() {
        // The base reset runs before the local info is dropped. Only texts are refreshed here, not
        // visibility; refreshAll adds the layout pass.
        super.reset();

        mCurrentStockInfo = null;

        refreshInfoGroupValue();
    }

    /**
     * Only the three texts are refreshed here. Visibility that depends on whether info exists or
     * its descriptions are empty, and the day-trade text, wait for the next
     * refreshInfoGroupLayout.
     */
    public void setStockMarginInfo(StockMarginInfo data) {
        logger.debug("{}, setStockMarginInfo, data={}", TAG, data);
        mCurrentStockInfo = data;
        refreshInfoGroupValue();
    }

    /**
     * Sets the visibility of the share-calculation row. For a sell with margin long, or a buy with
     * margin short, the row is forced hidden once info exists. Example: sell tab, STK_MARGIN_LONG,
     * info present, visible=true gives hidden; with no info the row follows visible.
     */
    private void updateStockInfoVisibility(boolean visible) {
        logger.debug("{}, updateInfoCalcStock, visible={}, mCurrentStockInfo={}", TAG, visible, mCurrentStockInfo);
        if ((mTabType == OrderSide.S && mCurrentOT == AccountType.STK_MARGIN_LONG) ||
                (mTabType == OrderSide.B && mCurrentOT == AccountType.STK_MARGIN_SHORT)) {
            //已有資訊時不顯示股數計算
            if (mCurrentStockInfo != null) {
                mView.setInfoCalcStockVisible(false);
            }
            else {
                mView.setInfoCalcStockVisible(visible);
            }
        }
        else {
            mView.setInfoCalcStockVisible(visible);
        }
    }

    /**
     * Only stores the type; call refreshInfoGroupLayout afterwards to apply it.
     */
    public void setOrderType(AccountType ot) {
        mCurrentOT = ot;
    }

    /**
     * If mTabType is neither B nor S, no view call is made at all, including the day-trade text.
     */
    public void refreshInfoGroupLayout() {
        logger.debug("{}, refreshInfoGroupLayout, mTabType={}", TAG, mTabType);
        if (mTabType == OrderSide.B) {
            refreshBuyLayout();
        }
        else if (mTabType == OrderSide.S) {
            refreshSellLayout();
        }
    }

    /**
     * Buy-side visibility rules, chosen first by the AppConfig force flag and then by account
     * type.
     */
    private void refreshBuyLayout() {
        logger.debug("refreshBuyLayout, mCurrentOT={}, mSymbolData={}", mCurrentOT, mSymbolData);
        AppContextHolder.getAppBuildInfo();
        // Forced mode shows the warning, quantity and day-trade marks for every account type. The
        // short-sell mark is set only when info exists, so with null info it keeps its previous
        // visibility. The calculation row is shown for cash, day-trade and margin long, and hidden
        // for margin short.
        if (AppConfig.mForceShowStockQtyDescForAllOT) {
            mView.setInfoMarkWarnMsgVisible(true);
            mView.setInfoQtyMargesVisible(true);
            if (mCurrentStockInfo != null) {
                if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                    mView.setInfoMarkShortSellVisible(false);
                }
                else {
                    mView.setInfoMarkShortSellVisible(true);
                }
            }

            mView.setInfoMarkDTVisible(true);

            //calc stock
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) {
                //現金，現沖
                updateStockInfoVisibility(true);
            }
            else if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                //融資
                updateStockInfoVisibility(true);
            }
            else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                //信用交易(融券)
                updateStockInfoVisibility(false);
            }
        }
        else {
            // Cash or day-trade buy hides every margin note and shows the calculation row. The
            // day-trade mark is shown only when info exists with a non-empty dtDesc; for example,
            // dtDesc "" hides it.
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) {
                logger.debug("{}, refreshBuyLayout, mCurrentOT=現股, mSymbolData={}", TAG, mSymbolData);
                mView.setInfoMarkShortSellVisible(false);
                mView.setInfoMarkWarnMsgVisible(false);
                mView.setInfoQtyMargesVisible(false);
                updateStockInfoVisibility(true);

                //隱藏日沖描述
                if (mSymbolData == null) {
                    mView.setInfoMarkDTVisible(false);
                }

                if (mCurrentStockInfo != null) {
                    if (mCurrentStockInfo.dtDesc.length() == 0) {
                        mView.setInfoMarkDTVisible(false);
                    }
                    else {
                        mView.setInfoMarkDTVisible(true);
                    }
                }
                else {
                    mView.setInfoMarkDTVisible(false);
                }
            }
            else if (mCurrentOT == AccountType.STK_MARGIN_LONG || mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                // Both margin types show the warning and quantity notes. The short-sell mark
                // follows whether markShortDellDesc is non-empty, and the day-trade mark is shown
                // whenever info exists, whatever dtDesc holds. Margin long shows the calculation
                // row; margin short hides it.
                logger.debug("{}, refreshBuyLayout, mCurrentOT=融資融券", TAG);
                if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                    //隱藏日沖描述
                    if (mSymbolData == null) {
                        mView.setInfoMarkDTVisible(false);
                    }

                    //顯示警語
                    mView.setInfoMarkWarnMsgVisible(true);
                    mView.setInfoQtyMargesVisible(true);

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setInfoMarkShortSellVisible(false);
                        }
                        else {
                            mView.setInfoMarkShortSellVisible(true);
                        }

                        mView.setInfoMarkDTVisible(true);
                    }
                    else {
                        mView.setInfoMarkShortSellVisible(false);

                        mView.setInfoMarkDTVisible(false);
                    }

                    //融買要秀股數計算
                    updateStockInfoVisibility(true);
                }
                else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                    //隱藏日沖描述
                    if (mSymbolData == null) {
                        mView.setInfoMarkDTVisible(false);
                    }

                    //顯示警語
                    mView.setInfoMarkWarnMsgVisible(true);
                    mView.setInfoQtyMargesVisible(true);

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setInfoMarkShortSellVisible(false);
                        }
                        else {
                            mView.setInfoMarkShortSellVisible(true);
                        }

                        mView.setInfoMarkDTVisible(true);
                    }
                    else {
                        mView.setInfoMarkShortSellVisible(false);

                        mView.setInfoMarkDTVisible(false);
                    }

                    //融券不要秀股數計算
                    updateStockInfoVisibility(false);
                }
            }
        }

        // Runs for every account type on the buy side; the sell side runs it in both modes as well.
        refreshDayTradeDesc();
    }

    /**
     * Sell-side counterpart of refreshBuyLayout, with the calculation row flipped: only margin
     * short shows it, in both modes.
     */
    private void refreshSellLayout() {

        AppContextHolder.getAppBuildInfo();
        // Forced mode shows the warning, quantity and day-trade marks for any account type. The
        // short-sell mark is updated only when info is present.
        if (AppConfig.mForceShowStockQtyDescForAllOT) {
            mView.setInfoMarkWarnMsgVisible(true);
            mView.setInfoQtyMargesVisible(true);
            if (mCurrentStockInfo != null) {
                if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                    mView.setInfoMarkShortSellVisible(false);
                }
                else {
                    mView.setInfoMarkShortSellVisible(true);
                }
            }

            mView.setInfoMarkDTVisible(true);

            //calc stock
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) {
                //現金，現沖
                updateStockInfoVisibility(false);
            }
            else if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                //融資
                updateStockInfoVisibility(false);
            }
            else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                //信用交易(融券)
                updateStockInfoVisibility(true);
            }
        }
        else {
            //現股 or 現沖
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.STK_DAYTRADE) {
                // Cash sell hides the calculation row and all margin notes. The day-trade mark
                // appears only for info with a non-empty dtDesc.
                logger.debug("{}, refreshSellLayout, mCurrentOT=現股 or 現賣", TAG);
                updateStockInfoVisibility(false);
                //隱藏日沖描述
                if (mSymbolData == null) {
                    mView.setInfoMarkDTVisible(false);
                }

                mView.setInfoMarkShortSellVisible(false);
                mView.setInfoMarkWarnMsgVisible(false);
                mView.setInfoQtyMargesVisible(false);

                if (mCurrentStockInfo != null) {
                    if (mCurrentStockInfo.dtDesc.length() == 0) {
                        mView.setInfoMarkDTVisible(false);
                    }
                    else {
                        mView.setInfoMarkDTVisible(true);
                    }
                }
                else {
                    mView.setInfoMarkDTVisible(false);
                }
            }//融資融券
            else if (mCurrentOT == AccountType.STK_MARGIN_LONG || mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                // Margin sells show the warning and quantity notes. With info, the short-sell mark
                // follows markShortDellDesc being non-empty and the day-trade mark is shown;
                // without info, both are hidden.
                logger.debug("{}, refreshSellLayout, mCurrentOT=融資融券, mSymbolData={}", TAG, mSymbolData);
                if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                    //隱藏日沖描述
                    if (mSymbolData == null) {
                        mView.setInfoMarkDTVisible(false);
                    }

                    //顯示警語
                    mView.setInfoMarkShortSellVisible(true);
                    mView.setInfoMarkWarnMsgVisible(true);
                    mView.setInfoQtyMargesVisible(true);

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setInfoMarkShortSellVisible(false);
                        }
                        else {
                            mView.setInfoMarkShortSellVisible(true);
                        }

                        mView.setInfoMarkDTVisible(true);                        
                    }
                    else {
                        mView.setInfoMarkShortSellVisible(false);

                        mView.setInfoMarkDTVisible(false);
                    }

                    //融資不要秀股數計算
                    updateStockInfoVisibility(false);
                }
                else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                    //隱藏日沖描述
                    if (mSymbolData == null) {
                        mView.setInfoMarkDTVisible(false);
                    }

                    //顯示警語
                    mView.setInfoMarkShortSellVisible(true);
                    mView.setInfoMarkWarnMsgVisible(true);
                    mView.setInfoQtyMargesVisible(true);

                    mView.setInfoMarkDTVisible(true);

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setInfoMarkShortSellVisible(false);
                        }
                        else {
                            mView.setInfoMarkShortSellVisible(true);
                        }

                        mView.setInfoMarkDTVisible(true);
                    }
                    else {
                        mView.setInfoMarkShortSellVisible(false);

                        mView.setInfoMarkDTVisible(false);
                    }

                    //融券要秀股數計算
                    updateStockInfoVisibility(true);
                }
            }
        }

        refreshDayTradeDesc();
    }

    /**
     * Writes dtDesc, or an empty string when there is no info. Layout refreshes call it, which is
     * why refreshUnitMode blanks this text.
     */
    private void refreshDayTradeDesc() {
        if (mCurrentStockInfo != null) {
            mView.setInfoMarkDTText(mCurrentStockInfo.dtDesc);
        }
        else {
            mView.setInfoMarkDTText("");
        }
    }

    /**
     * Writes the short-sell, warning and quantity texts from the info, or empty strings when it is
     * null; the day-trade text is not set here.
     */
    public void refreshInfoGroupValue() {
        logger.debug("{}, refreshInfoGroupValue, mCurrentStockInfo={}", TAG, mCurrentStockInfo);
        if (mCurrentStockInfo != null) {
            mView.setInfoMarkShortSellText(mCurrentStockInfo.markShortDellDesc);
            mView.setInfoMarkWarnMsgText(mCurrentStockInfo.markWarnMsgDesc);
            mView.setInfoQtyMargesText(mCurrentStockInfo.qtyMargesDesc);
        }
        else {
            mView.setInfoMarkShortSellText("");
            mView.setInfoMarkWarnMsgText("");
            mView.setInfoQtyMargesText("");
        }
    }

    /**
     * Puts "-" in the calculation value as the cleared placeholder.
     */
    @Override
    public void clearUnitText() {
        mView.setInfoCalcStockValue("-");
    }

    @Override
    protected void applyUnitText(String unitText) {
        mView.setInfoCalcStockValue(unitText);
    }

    /**
     * The enabled flag is shown as the calculation row's progress indicator.
     */
    @Override
    protected void applyUnitEnabled(boolean enabled) {
        mView.setInfoCalcStockProgressVisible(enabled);
    }

    @Override
    protected void applyTradeUnitValue(String value) {
        mView.refreshInfoTradeUnitValue(value);
    }

    /**
     * The trade-unit row is visible only in odd-lot mode.
     */
    @Override
    protected void applyOddLotMode(boolean isOdd) {
        mView.setInfoTradeUnitVisible(isOdd);
    }
}
