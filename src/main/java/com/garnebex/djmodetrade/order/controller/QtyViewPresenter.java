/*
 * Drives the quantity field of a trade order form, using state kept by OverseaQtyHandler: symbol,
 * trade type, lot size, limits and the reset-to-default flag. setQtyEnabled routes by symbol type
 * to a refresh routine. With isClear the routine goes through clampQtyToLimits; otherwise it
 * handles its trade types by resetting the quantity when isResetToDefault is set, choosing the
 * hint text and unit, and setting the enabled flags. Without a symbol, the handled cases end in
 * showQtyHint, which disables the field. A current quantity of -1 marks that no quantity is set.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtyViewPresenter extends OverseaQtyHandler {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    public QtyViewPresenter(Context context, AbsTradeOrderView view, ProductType symbolType) {
        super(context, view, symbolType);
    }

    @Override
    public void refreshQtyLimit() {
        // Clears the non-lot flag and quantity and disables both view flags, leaving the view text
        // alone. updateQtyUI is the one that blanks the text.
        mIsNonLotSize = false;
        mCurrentQty = -1;

        mView.setQtyEnabledFlags(false, false);
    }

    @Override
    public void updateQtyUI() {
        mCurrentQty = -1;
        mView.setCurrentQty("");
    }

    @Override
    public void resetQty() {
        // With mSymbolData now null, setQtyEnabled(false) reaches showQtyHint for the trade types
        // each routine handles. For example, Stock with STK_NORMAL ends disabled with the
        // select-qty hint.
        clearSymbolState();
        setQtyEnabled(false);
    }

    private void clearSymbolState() {
        mSymbolData = null;
        mCurrentQty = -1;
        mLotSize = "";
        mTradeIDResult = null;
    }

    @Override
    public void setQtyEnabled(boolean isClear) {
        logger.debug("{}, refreshQtyView, mSymbolType={}", TAG, mSymbolType);

        // Stock symbols go through stepOverseaQty. Symbol types other than these three leave the
        // view untouched.
        if (mSymbolType == ProductType.Stock) {
            stepOverseaQty(isClear);
        } else if (mSymbolType == ProductType.EmgStock) {
            refreshEmergeQtyView(isClear);
        } else if (mSymbolType == ProductType.Oversea) {
            refreshOverseaQtyView(isClear);
        }
    }

    private void stepOverseaQty(boolean isClear) {
        logger.debug("{}, refreshStockQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}, mView.getCurrentQty().length()={}",
            TAG, mCurrentTT, mSymbolData, mLotSize, mView.getCurrentQty().length());

        // isClear takes the clampQtyToLimits path whatever the trade type.
        if (isClear) {
            clampQtyToLimits();
        } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            if (mSymbolData != null) {
                if (isResetToDefault) {
                    resetCurrentQty(false);
                }
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_qty));
                updateNonLotSizeState();
            } else {
                showQtyHint(mSymbolType, mCurrentTT);
            }
        } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            // For odd lots the unit is shown. An empty quantity shows the unit with its value
            // hidden and the second enabled flag false; a filled quantity sets both flags true.
            if (mSymbolData != null) {
                mView.setQtyHasUnit(true);

                if (isResetToDefault)
                    resetCurrentQty(false);

                logger.debug("{}, refreshStockQtyView, STK_ODD, length={}", TAG, mView.getCurrentQty().length());
                if (mView.getCurrentQty().length() == 0) {
                    logger.debug("{}, refreshStockQtyView, STK_ODD 2", TAG);
                    mView.setQtyUnitAndValueVisibility(true, false);
                    mView.setQtyEnabledFlags(true, false);
                } else {
                    mView.setQtyEnabledFlags(true, true);
                }
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
                mView.setQtyUnitText(mContext.getResources().getString(AppResources.StringIds.odd_unit));
            } else {
                showQtyHint(mSymbolType, mCurrentTT);
            }
        }
    }

    /**
     * Mirrors the stock routine with STK_EMG in place of NORMAL/AFTER. Its odd-lot branch does not
     * set the odd-unit text. Other trade types do nothing.
     */
    private void refreshEmergeQtyView(boolean isClear) {

        logger.debug("{}, refreshEmergeQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}", TAG, mCurrentTT, mSymbolData, mLotSize);

        if (isClear) {
            clampQtyToLimits();
        } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {

            if (mSymbolData != null) {
                if (isResetToDefault) {
                    resetCurrentQty(false);
                }
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_qty));

                updateNonLotSizeState();
            } else {
                showQtyHint(mSymbolType, mCurrentTT);
            }
        } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            if (mSymbolData != null) {
                mView.setQtyHasUnit(true);

                if (isResetToDefault)
                    resetCurrentQty(false);

                logger.debug("{}, refreshEmergeQtyView, STK_ODD, length={}", TAG, mView.getCurrentQty().length());
                if (mView.getCurrentQty().length() == 0) {
                    logger.debug("{}, refreshEmergeQtyView, STK_ODD 2", TAG);
                    mView.setQtyUnitAndValueVisibility(true, false);
                    mView.setQtyEnabledFlags(true, false);
                } else {
                    mView.setQtyEnabledFlags(true, true);
                }
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
            } else {
                showQtyHint(mSymbolType, mCurrentTT);
            }
        }
    }

    /**
     * Trade type is ignored: any loaded oversea symbol gets the odd-lot style layout, without
     * setting unit text.
     */
    private void refreshOverseaQtyView(boolean isClear) {
        logger.debug("{}, refreshOverseaQtyView, mCurrentTT={}, mSymbolData={}, mLotSize={}, isResetToDefault={}", TAG, mCurrentTT, mSymbolData, mLotSize, isResetToDefault);

        if (isClear) {
            clampQtyToLimits();
        } else if (mSymbolData != null) {
            mView.setQtyHasUnit(true);

            if (isResetToDefault)
                resetCurrentQty(false);

            logger.debug("{}, refreshOverseaQtyView, STK_ODD, length={}", TAG, mView.getCurrentQty().length());
            if (mView.getCurrentQty().length() == 0) {
                logger.debug("{}, refreshOverseaQtyView, STK_ODD 2", TAG);
                mView.setQtyUnitAndValueVisibility(true, false);
                mView.setQtyEnabledFlags(true, false);
            } else {
                mView.setQtyEnabledFlags(true, true);
            }
            mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
        } else {
            showQtyHint(mSymbolType, mCurrentTT);
        }
    }

    @Override
    public boolean isQtyValid(String strQty) {
        int tmpQty;
        int uplimitQty;
        int downlimitQty;

        // Both limits must be non-empty, otherwise the result is false. With down "1" and up
        // "1000", "500" passes, while "1001" and a parsed -1 fail.
        if (!DjHelper.isNullOrEmpty(strQty)
            && (mUplimitQty != null && mUplimitQty.length() > 0)
            && (mDownlimitQty != null && mDownlimitQty.length() > 0)) {

            tmpQty = parseQty(strQty);
            uplimitQty = parseQty(mUplimitQty);
            downlimitQty = parseQty(mDownlimitQty);

            logger.debug("{}, isValidQty, tmpQty={}, uplimitQty={}, downlimitQty={}", TAG, tmpQty, uplimitQty, downlimitQty);

            if (tmpQty != -1 && tmpQty >= downlimitQty && tmpQty <= uplimitQty) {
                return true;
            }
        }
        return false;
    }

    /**
     * The quantity is reset here even when isResetToDefault is false. Oversea is checked before
     * the trade type, so oversea symbols take the lot-size path here, unlike
     * refreshOverseaQtyView. With a symbol loaded, trade types outside both lists change nothing.
     */
    public void clampQtyToLimits() {
        logger.debug("{}, resetQty", TAG);
        if (mSymbolData != null) {

            if (mSymbolType == ProductType.Oversea
                || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
                resetCurrentQty(false);
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_qty));
                updateNonLotSizeState();
            } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                mView.setQtyHasUnit(true);
                resetCurrentQty(false);

                if (mView.getCurrentQty().length() == 0) {
                    mView.setQtyUnitAndValueVisibility(true, false);
                    mView.setQtyEnabledFlags(true, false);
                } else {
                    mView.setQtyEnabledFlags(true, true);
                }
                mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
                mView.setQtyUnitText(mContext.getResources().getString(AppResources.StringIds.odd_unit));
            }

        } else {
            showQtyHint(mSymbolType, mCurrentTT);
        }
    }

    private void showQtyHint(ProductType symbolType, com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        // && binds tighter than ||, so this reads as "odd-lot trade type, or an oversea symbol".
        if (tradeType != null && tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD
            || symbolType == ProductType.Oversea) {
            mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
        } else {
            mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_qty));
        }
        // The hint state hides the unit and calls setQtyEnabledFlags(false, true).
        mView.setQtyHasUnit(false);
        mView.setQtyEnabledFlags(false, true);
    }

    @Override
    public void refreshLimits() {
        if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
            mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_qty));
            // A numeric lot size that is not a multiple of 1000 marks the symbol as non-lot and
            // shows the unit. For example, "500" gives 500 % 1000 = 500, so the unit is shown,
            // while "1000" hides it. This method never resets mIsNonLotSize to false.
            if (TradeUtil.isNumeric(mLotSize) && Integer.parseInt(mLotSize) % 1000 != 0) {
                mIsNonLotSize = true;
                mView.setQtyHasUnit(true);
            } else {
                mView.setQtyHasUnit(false);
            }
        } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD || mSymbolType == ProductType.Oversea) {
            mView.setSymbolCode(mContext.getResources().getString(AppResources.StringIds.string_hint_select_stk));
            mView.setQtyHasUnit(true);
        }
    }
}
