/*
 * Drives the stock order panel of TradeOrderStockView2 from three inputs: the inherited order side
 * mTabType, the account type passed to setOrderType, and the StockMarginInfo passed to
 * setStockInfo. refreshInfoGroup pushes the info's description texts into the view. refreshLayout
 * decides which rows, the day-trade hint and the calculator icon are visible, branching on buy or
 * sell and then on account type, unless AppConfig.mForceShowStockQtyDescForAllOT shows the rows
 * for every type. setOrderType only stores the type, so refreshLayout must run afterwards before
 * the view changes. The remaining overrides forward unit text, progress and odd-lot state to the
 * view.
 */
package com.garnebex.djmodetrade.order.s.stock;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djmodetrade.order.controller.AbsTradeUnitPresenter;

public class StockOrderPresenter
        extends AbsTradeUnitPresenter {
    /**
     * Receives every text and visibility change; it is set once, in the constructor.
     */
    protected TradeOrderStockView2 mView;

    /**
     * Latest margin info; null means none is loaded, so texts are blanked and most hints hidden.
     */
    protected StockMarginInfo mCurrentStockInfo;
    /**
     * Read only when the layout is refreshed; outside forced mode, a null or unmatched value skips
     * every per-type branch.
     */
    protected AccountType mCurrentOT;

    public StockOrderPresenter(Context context, OrderSide tabType, TradeOrderStockView2 view) {
        super(context, tabType);
        mView = view;
    }

    /**
     * Drops symbol and margin info and blanks every description text, including the main control
     * one, then reapplies visibility for the empty state. updateMainControlDesc returns early on
     * null info, so the main control row keeps its previous visibility but now shows blank text.
     */
    public void refreshUnitMode() {
        mSymbolData = null;
        mCurrentStockInfo = null;
        refreshInfoGroup();
        refreshLayout();
    }

    /**
     * reset clears the info and blanks the texts first, so refreshLayout computes visibility from
     * the empty state.
     */
    public void reload() {
        reset();
        refreshLayout();
    }

    /**
     * Extends the base reset by dropping margin info and blanking texts; it leaves visibility
     * alone, which reload then refreshes.
     */
    @Override
    public void reset() {
        super.reset();
        mCurrentStockInfo = null;
        refreshInfoGroup();
    }

    /**
     * Refreshes only the texts; visibility, the day-trade hint text and the main control text wait
     * for the next refreshLayout.
     */
    public void setStockInfo(StockMarginInfo valueStockMarginInfo) {
        logger.debug("{}, setStockMarginInfo, data={}", TAG, valueStockMarginInfo);
        mCurrentStockInfo = valueStockMarginInfo;
        refreshInfoGroup();
    }

    private void updateCalcStock(boolean visible) {
        logger.debug("{}, updateInfoCalcStock, visible={}, mCurrentStockInfo={}", TAG, visible, mCurrentStockInfo);
        // Selling on margin long or buying on margin short while info is loaded hides the
        // calculator icon whatever the caller passed; for example, tab S with STK_MARGIN_LONG and
        // info present ends hidden.
        if ((mTabType == OrderSide.S && mCurrentOT == AccountType.STK_MARGIN_LONG)
                || (mTabType == OrderSide.B && mCurrentOT == AccountType.STK_MARGIN_SHORT)) {
            if (mCurrentStockInfo != null) {
                mView.setCalcStockVisible(false);
                return;
            }
        }
        mView.setCalcStockVisible(visible);
    }

    public void setOrderType(AccountType ot) {
        mCurrentOT = ot;
    }

    /**
     * The main control description goes first, then the side-specific layout; any other side
     * leaves the remaining views unchanged.
     */
    public void refreshLayout() {
        updateMainControlDesc();
        if (mTabType == OrderSide.B) {
            refreshBuyLayout(); // 買進改顯示
        } else if (mTabType == OrderSide.S) {
            refreshSellLayout(); // 賣出改顯示
        }
    }

    private void updateMainControlDesc() {
        if (mCurrentStockInfo == null) {
            return;
        }

        String mainControlDesc = mCurrentStockInfo.mainControlDesc;

        logger.debug("updateInfoMainControlDesc, mainControlDesc={}", mainControlDesc);
        // When the helper reports the text empty, the row is hidden and its old text is left in
        // place.
        if (!DjHelper.isNullOrEmpty(mainControlDesc)) {
            mView.setMainControlDescVisible(true);
            mView.setMainControlDescText(mainControlDesc);
        } else {
            mView.setMainControlDescVisible(false);
        }
    }

    private void refreshBuyLayout() {
        logger.debug("refreshBuyLayout, mCurrentOT={}, mSymbolData={}", mCurrentOT, mSymbolData);

        AppContextHolder.getAppBuildInfo();

        // In forced mode, the warning and notice rows and the day-trade hint show for every
        // account type; only the calculator icon varies: on for cash, F_DAYTRADE and margin long,
        // off for margin short.
        if (AppConfig.mForceShowStockQtyDescForAllOT) {
            mView.setWarnMsgVisible(true);
            mView.setQtyMargesVisible(true);

            updateDayTradeDesc();

            // Without info, the short-sell row keeps whatever visibility it had before.
            if (mCurrentStockInfo != null) {
                if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                    mView.setShortSellDescVisible(false);
                } else {
                    mView.setShortSellDescVisible(true);
                }
            }
            mView.setMarkDTVisible(true);

            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) {
                updateCalcStock(true); // 現股or當沖，需要開關試算圖示
            } else if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                updateCalcStock(true); // 融資
            } else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                updateCalcStock(false); // 融券
            }
        } else {
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) // 現股或當沖
            {
                logger.debug("{}, refreshBuyLayout, mCurrentOT=現股, mSymbolData={}", TAG, mSymbolData);
                mView.setShortSellDescVisible(false); // 現股,融券提示訊息預設關閉
                mView.setWarnMsgVisible(false); // 現股,融資融券資訊欄預設關閉
                mView.setQtyMargesVisible(false); // 現股,注意事項預設關閉
                updateCalcStock(true); // 現股,試算開啟

                // The info check below sets the hint again in every case, so the hint ends visible
                // only when info exists and its dtDesc is non-empty.
                if (mSymbolData == null) {
                    mView.setMarkDTVisible(false); // 現股,若無商品代號,當沖試算提示關閉
                }

                if (mCurrentStockInfo != null) {
                    if (mCurrentStockInfo.dtDesc.length() == 0) {
                        mView.setMarkDTVisible(false);
                    } else {
                        mView.setMarkDTVisible(true); // 現股,當沖試算提示取決於dtDesc
                    }
                } else {
                    mView.setMarkDTVisible(false);
                }
            } else if (mCurrentOT == AccountType.STK_MARGIN_LONG
                    || mCurrentOT == AccountType.STK_MARGIN_SHORT) // 融資融券
            {
                logger.debug("{}, refreshBuyLayout, mCurrentOT=融資融券", TAG);
                // Margin long and short set the same rows and hints and differ only in the
                // calculator icon: on for long, off for short.
                if (mCurrentOT == AccountType.STK_MARGIN_LONG) // 融資
                {
                    if (mSymbolData == null) {
                        mView.setMarkDTVisible(false); // 融資,若無商品代號,當沖試算提示關閉
                    }

                    mView.setWarnMsgVisible(true); // 融資,融資融券資訊欄開啟
                    mView.setQtyMargesVisible(true); // 融資,注意事項開啟

                    // The short-sell row needs info and a non-empty markShortDellDesc, while the
                    // day-trade hint needs only info.
                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setShortSellDescVisible(false);
                        } else {
                            mView.setShortSellDescVisible(true);
                        }
                        mView.setMarkDTVisible(true); // 融資,當沖試算預設開啟
                    } else {
                        mView.setShortSellDescVisible(false);
                        mView.setMarkDTVisible(false);
                    }

                    updateCalcStock(true); // 融資,試算開啟
                } else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) // 融券
                {
                    if (mSymbolData == null) {
                        mView.setMarkDTVisible(false); // 融券,若無商品代號,當沖試算提示關閉
                    }

                    mView.setWarnMsgVisible(true); // 融券,融資融券資訊欄開啟
                    mView.setQtyMargesVisible(true); // 融券,注意事項開啟

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setShortSellDescVisible(false);
                        } else {
                            mView.setShortSellDescVisible(true);
                        }
                        mView.setMarkDTVisible(true); // 融券,當沖試算預設開啟
                    } else {
                        mView.setShortSellDescVisible(false);
                        mView.setMarkDTVisible(false);
                    }

                    updateCalcStock(false); // 融券,試算關閉
                }
            }
        }

        // Runs after every branch, so the hint text follows the current info even when no
        // visibility changed.
        updateDayTradeDesc();
    }

    private void refreshSellLayout() {
        AppContextHolder.getAppBuildInfo();

        // Forced mode mirrors the buy side, but the calculator icon is on only for margin short.
        if (AppConfig.mForceShowStockQtyDescForAllOT) {
            mView.setWarnMsgVisible(true);
            mView.setQtyMargesVisible(true);

            updateDayTradeDesc();

            if (mCurrentStockInfo != null) {
                if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                    mView.setShortSellDescVisible(false);
                } else {
                    mView.setShortSellDescVisible(true);
                }
            }
            mView.setMarkDTVisible(true);

            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.F_DAYTRADE) {
                updateCalcStock(false); // 現股or當沖，需要開關試算圖示
            } else if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                updateCalcStock(false); // 融資
            } else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                updateCalcStock(true); // 融券
            }
        } else {
            // Cash and STK_DAYTRADE hide both info rows and the calculator; the hint shows only
            // when info has a non-empty dtDesc.
            if (mCurrentOT == AccountType.STK_CASH || mCurrentOT == AccountType.STK_DAYTRADE) {
                logger.debug("{}, refreshSellLayout, mCurrentOT=現股 or 現賣", TAG);
                updateCalcStock(false); // 現股,試算關閉

                if (mSymbolData == null) {
                    mView.setMarkDTVisible(false); // 若無商品代號,當沖試算提示關閉
                }

                mView.setShortSellDescVisible(false); // 現股,融券提示訊息預設關閉

                {
                    mView.setWarnMsgVisible(false); // 現股,融資融券資訊欄預設關閉
                    mView.setQtyMargesVisible(false); // 現股,注意事項預設關閉
                }

                if (mCurrentStockInfo != null) {
                    if (mCurrentStockInfo.dtDesc.length() == 0) {
                        mView.setMarkDTVisible(false);
                    } else {
                        mView.setMarkDTVisible(true); // 現股,當沖試算提示取決於dtDesc
                    }
                } else {
                    mView.setMarkDTVisible(false);
                }
            } else if (mCurrentOT == AccountType.STK_MARGIN_LONG || mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                logger.debug("{}, refreshSellLayout, mCurrentOT=融資融券, mSymbolData={}", TAG, mSymbolData);
                if (mCurrentOT == AccountType.STK_MARGIN_LONG) {
                    if (mSymbolData == null) {
                        mView.setMarkDTVisible(false); // 若無商品代號,當沖試算提示關閉
                    }

                    {
                        mView.setWarnMsgVisible(true); // 融資,融資融券資訊欄預設開啟
                        mView.setQtyMargesVisible(true); // 融資,注意事項預設開啟
                    }

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setShortSellDescVisible(false);
                        } else {
                            mView.setShortSellDescVisible(true);
                        }
                        mView.setMarkDTVisible(true); // 融資,當沖試算開啟
                    } else {
                        mView.setShortSellDescVisible(false);
                        mView.setMarkDTVisible(false);
                    }

                    updateCalcStock(false); // 融資,試算關閉
                } else if (mCurrentOT == AccountType.STK_MARGIN_SHORT) {
                    if (mSymbolData == null) {
                        mView.setMarkDTVisible(false); // 若無商品代號,當沖試算提示關閉
                    }

                    mView.setWarnMsgVisible(true); // 融券,融資融券資訊欄預設開啟
                    mView.setQtyMargesVisible(true); // 融券,注意事項預設開啟

                    if (mCurrentStockInfo != null) {
                        if (mCurrentStockInfo.markShortDellDesc.length() == 0) {
                            mView.setShortSellDescVisible(false);
                        } else {
                            mView.setShortSellDescVisible(true);
                        }
                        mView.setMarkDTVisible(true); // 融券,當沖試算顯示
                    } else {
                        mView.setShortSellDescVisible(false);
                        mView.setMarkDTVisible(false);
                    }

                    updateCalcStock(true); // 融券,試算開啟
                }
            }

            // Only the non-forced path sets the hint text here; the forced path set it at its
            // start.
            updateDayTradeDesc();
        }
    }

    /**
     * Sets only the hint text, taken from dtDesc or empty without info; visibility is decided in
     * the layout methods.
     */
    private void updateDayTradeDesc() {
        if (mCurrentStockInfo != null) {
            mView.setMarkDTText(mCurrentStockInfo.dtDesc);
        } else {
            mView.setMarkDTText("");
        }
    }

    /**
     * Sets the short-sell, warning and notice texts from info. The main control text is only
     * blanked here; its value comes from updateMainControlDesc during refreshLayout.
     */
    public void refreshInfoGroup() {
        logger.debug("{}, refreshInfoGroupValue, mCurrentStockInfo={}", TAG, mCurrentStockInfo);

        if (mCurrentStockInfo != null) {
            mView.setShortSellDescText(mCurrentStockInfo.markShortDellDesc);

            mView.setWarnMsgText(mCurrentStockInfo.markWarnMsgDesc);
            mView.setQtyMargesText(mCurrentStockInfo.qtyMargesDesc);
        } else {
            mView.setShortSellDescText("");

            mView.setWarnMsgText("");

            mView.setQtyMargesText("");
            mView.setMainControlDescText("");
        }
    }

    /**
     * A dash stands in the calculator value while no unit value is available.
     */
    @Override
    public void clearUnitText() {
        mView.setCalcStockValue("-");
    }

    @Override
    protected void applyUnitText(String text) {
        mView.setCalcStockValue(text);
    }

    /**
     * The enabled state is shown as calculator progress visibility.
     */
    @Override
    protected void applyUnitEnabled(boolean enabled) {
        mView.setCalcStockProgressVisible(enabled);
    }

    @Override
    protected void applyTradeUnitValue(String value) {
        mView.setTradeUnitValue(value);
    }

    /**
     * The trade unit row is visible only in odd-lot mode.
     */
    @Override
    protected void applyOddLotMode(boolean oddLotMode) {
        mView.setTradeUnitVisible(oddLotMode);
    }
}
