/*
 * Drives the order view's quantity up/down buttons and keeps the entered quantity inside limits.
 * Each click calls refreshLimits() first, then reads the view's quantity and takes one of two
 * paths. Oversea products step by whole lots within per-product min/max limits, held as lot counts
 * in an LRU cache and multiplied by the lot size when read. Other products step by one within the
 * inherited mUplimitQty/mDownlimitQty. The helpers return -1 to mean the limits are unknown, and
 * in that case the view is left alone.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.base.OrderQtyBase;

import dj.util.LRUCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * 数量 1.有整股/非整股之分；2.有普通数量/海外数量之分。
 * 普通数量处理 currentQty (1) uplimitQty, (2) downlimitQty
 * 海外数量处理 currentQty (1) max, (2) min
 */
public abstract class OverseaQtyHandler extends OrderQtyBase
        implements AbsTradeOrderView.QtySelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();
    /**
     * A max of 0 in a stored limit item, and "0" from getOverseaMaxAmount, both mean the quantity
     * has no upper bound.
     */
    private static final int NO_UPLIMIT_QTY = 0;
    /**
     * A max of -1 arriving in setOverseaQtyLimit is rewritten to NO_UPLIMIT_QTY.
     */
    private static final int SPOT_NO_UPLIMIT_QTY = -1;
    private static final int OVERSEA_QTY_CACHE_SIZE = 10;
    /**
     * setOverseaQtyLimit also treats any max above this count as unbounded.
     */
    private static final String MAX_VALID_QTY = "1000000";
    protected AbsTradeOrderView mView;
    protected Context mContext;

    protected SymbolQuery mSymbolData;
    protected AccountType mCurrentOT;
    protected PairLotSizeResult mTradeIDResult;
    protected boolean mIsNonLotSize;

    /**
     * Per-product oversea limit items, capped at ten entries; min and max are counted in lots, not
     * shares.
     */
    protected LRUCache<com.garnebex.djcoretrade.data.order.ProductType, QtyItem> mOverseaQtyLimitItemMap = new LRUCache<>(OVERSEA_QTY_CACHE_SIZE);

    public OverseaQtyHandler(Context context, AbsTradeOrderView view, ProductType productType) {
        this.mContext = context;
        this.mView = view;
        this.mSymbolType = productType;
        mTradeTypeVolumeMap = TradeDefaults.getTradeVolumeMap();
    }

    public void setIsEmgTTTypeNormal(boolean isEmgTRTypeNormal) {
        this.mIsEmgTTTypeNormal = isEmgTRTypeNormal;
    }

    /**
     * 調整數量前先更新上下限
     */
    public abstract void refreshLimits();

    /**
     * Unlike QtyHandler, this enables both buttons regardless of view state, even when data is
     * null.
     */
    public void setSymbolData(SymbolQuery data) {
        this.mSymbolData = data;
        this.mView.setQtyEnabledFlags(true, true);
    }

    public void setCurrentOT(AccountType currentOT) {
        mCurrentOT = currentOT;
    }

    public void setTradeIDResult(PairLotSizeResult value) {
        mTradeIDResult = value;
    }

    public boolean isNonLotSize() {
        return mIsNonLotSize;
    }

    /**
     * An empty field counts as 0. Oversea example: lot 100, min 1 lot and max 5 lots give limits
     * 100..500. From 200 the next value is clampOverseaQty(300) = 300. From 500 the clamp returns
     * 500, the same as the current value, so the view is not rewritten. An off-lot or out-of-range
     * value goes through stepOverseaQty instead.
     */
    @Override
    public void onQtyUp() {
        logger.debug("TRACE_QTY_HANDLER, onQtyIncreaseClicked");
        refreshLimits();

        String qty = mView.getCurrentQty();
        if (DjHelper.isNullOrEmpty(qty)) {
            qty = "0";
        }

        if (mSymbolType == ProductType.Oversea) {
            int decimalQty = parseQty(qty);
            if (isValidQty(decimalQty, getLotSize())) {
                decimalQty = clampOverseaQty(getLotSize() + decimalQty);
                if (decimalQty != -1 && decimalQty != parseQty(qty)) {
                    mView.setCurrentQty(String.valueOf(decimalQty));
                }
            } else {
                stepOverseaQty(true);
            }
        } else {
            // Non-oversea quantities step by one and are clamped by formatAndLimitQty; if the
            // limits are unavailable it returns -1 and the view stays unchanged.
            if (isQtyValid(qty)) {
                int value = parseQty(qty) + 1;
                value = formatAndLimitQty(value);
                if (value != -1 && value != parseQty(qty)) {
                    mView.setCurrentQty(String.valueOf(value));
                }
            } else {
                // 即使不更新，仍確保在範圍內
                clampQtyToLimits();
            }
        }
    }

    /**
     * Mirrors onQtyUp with a step of minus one lot (oversea) or minus one. An empty field is not
     * replaced by "0" here, so parseQty yields -1 and the oversea path falls to stepOverseaQty,
     * which resets to the default quantity.
     */
    @Override
    public void onQtyDown() {
        logger.debug("TRACE_QTY_HANDLER, onQtyDecreaseClicked");
        refreshLimits();

        String qty = mView.getCurrentQty();

        if (mSymbolType == ProductType.Oversea) {
            int decimalQty = parseQty(qty);
            if (isValidQty(decimalQty, getLotSize())) {
                decimalQty = clampOverseaQty(decimalQty - getLotSize());
                if (decimalQty != -1 && decimalQty != parseQty(qty)) {
                    mView.setCurrentQty(String.valueOf(decimalQty));
                }
            } else {
                stepOverseaQty(false);
            }
        } else {
            if (isQtyValid(qty)) {
                int value = parseQty(qty) - 1;
                value = formatAndLimitQty(value);
                if (value != -1 && value != parseQty(qty)) {
                    mView.setCurrentQty(String.valueOf(value));
                }
            } else {
                // 即使不更新，仍確保在範圍內
                clampQtyToLimits();
            }
        }
    }

    /**
     * 檢查數量是否是:
     * 1. 在最大值與最小值之間，而且
     * 2. 能被整股股數的整除
     */
    private boolean isValidQty(int qty, int lotSize) {
        // True only when all of these hold: the symbol data carries a lot size or trade ID; the
        // lot size is known (not OmitInt or -1); qty is a whole multiple of it and not below the
        // oversea minimum; and either the max is "0" or qty is at most the max. With lot 100 and
        // limits 100..500, 300 passes while 250 and 600 fail.
        if (mSymbolData != null
                && mSymbolData.symbolBaseInfo != null) {
            if ((DjHelper.isNullOrEmpty(mSymbolData.lotSize) == false)
                    || (DjHelper.isNullOrEmpty(mSymbolData.tradeID) == false)) {
                if (lotSize != Omits.OmitInt && lotSize != -1) {
                    int uplimitQty = parseQty(getOverseaMaxAmount(mCurrentTT));
                    int downlimitQty = parseQty(getOverseaMinAmount(mCurrentTT));
                    return ((uplimitQty == NO_UPLIMIT_QTY && qty % lotSize == 0 && qty >= downlimitQty)
                            || (qty % lotSize == 0 && qty >= downlimitQty && qty <= uplimitQty));
                }
            }
        }
        return false;
    }

    /**
     * Used when a non-oversea value fails isQtyValid. A value above a parseable inherited upper
     * limit is capped. A value below the lower limit, or unparsable text, is replaced by
     * resetCurrentQty(true)'s default. Values within range stay as typed.
     */
    private void clampQtyToLimits() {
        int qty = parseQty(mView.getCurrentQty());
        int uplimitQty = parseQty(mUplimitQty);
        int downlimitQty = parseQty(mDownlimitQty);
        if (uplimitQty != -1 && qty > uplimitQty) {
            qty = uplimitQty;
            applyCurrentQty(qty);
        } else if (qty < downlimitQty || qty == -1) {
            resetCurrentQty(true);
        }
    }

    /**
     * max: no uplimit (0), not available (-1)
     */
    private void stepOverseaQty(boolean isIncrement) {
        // Handles an oversea value that is off the lot grid or out of range. Too large (against a
        // real max) is capped, and too small or unparsable is reset to the default. Otherwise the
        // value snaps to the next or previous multiple of the lot: with lot 100, 250 becomes 300
        // up or 200 down.
        int qty = parseQty(mView.getCurrentQty());
        int uplimitQty = parseQty(getOverseaMaxAmount(mCurrentTT));
        int downlimitQty = parseQty(getOverseaMinAmount(mCurrentTT));
        if (uplimitQty != -1 && uplimitQty != NO_UPLIMIT_QTY && qty > uplimitQty) {
            qty = uplimitQty;
            applyCurrentQty(qty);
        } else if (qty < downlimitQty || qty == -1) {
            resetCurrentQty(true);
        } else if (uplimitQty == NO_UPLIMIT_QTY || (qty > downlimitQty && qty < uplimitQty && getLotSize() != -1)) {
            // If the snapped value exceeds the max, isValidQty rejects it and the view keeps its
            // current text.
            qty = (isIncrement) ? ((qty / getLotSize()) + 1) * getLotSize() : qty - qty % getLotSize(); // not beyond max
            if (isValidQty(qty, getLotSize())) {
                mView.setCurrentQty(String.valueOf(qty));
            }
        }
    }

    /**
     * Returns -1, meaning do not update, when either limit string parses to -1; otherwise caps at
     * a real max and lifts low values. Example: min 100 and lot 100, stepping down from 100 gives
     * 0, lifted to max(100, 100) = 100, equal to the current value, so onQtyDown writes nothing.
     */
    private int clampOverseaQty(int qty) {
        int uplimitQty = parseQty(getOverseaMaxAmount(mCurrentTT));
        int downlimitQty = parseQty(getOverseaMinAmount(mCurrentTT));
        if (uplimitQty != -1 && downlimitQty != -1) {  // otherwise, don't update
            if (uplimitQty != -1 && uplimitQty != NO_UPLIMIT_QTY
                    && qty > uplimitQty) {
                qty = uplimitQty;
            }
            if (downlimitQty != -1 && qty < downlimitQty) {
                // Below the minimum falls back to the minimum or one lot, whichever is larger; with
                // no lot size known, the account's default quantity replaces the lot.
                qty = Math.max(downlimitQty, (getLotSize() != -1) ? getLotSize() : getCurrentMaxQty(mView.getTradeAccount(), true));
            }
            return qty;
        }
        return -1;
    }

    /**
     * Needs both inherited limit strings non-empty and parseable, then clamps into [down, up]:
     * with limits 1..999, 0 becomes 1 and 1000 becomes 999. Otherwise it returns -1.
     */
    private int formatAndLimitQty(int qty) {
        logger.debug("{}, formatAndLimitQty, qty={}", TAG, qty);
        if (mUplimitQty.length() > 0 && mDownlimitQty.length() > 0) {
            int uplimitQty = parseQty(mUplimitQty);
            int downlimitQty = parseQty(mDownlimitQty);
            if (uplimitQty != -1 && downlimitQty != -1) {  // otherwise, don't update
                qty = (qty > uplimitQty)
                        ? uplimitQty
                        : (qty < downlimitQty) ? downlimitQty : qty;
                return qty;
            }
        }
        return -1;
    }

    /**
     * Stores the account default from getCurrentMaxQty in mCurrentQty as well as the view, so the
     * field and the displayed text stay in step; applyCurrentQty does the same for an explicit
     * value.
     */
    protected void resetCurrentQty(boolean isInit) {
        mCurrentQty = getCurrentMaxQty(mView.getTradeAccount(), isInit);
        mView.setCurrentQty(String.valueOf(mCurrentQty));
    }

    protected void applyCurrentQty(int qty) {
        mCurrentQty = qty;
        mView.setCurrentQty(String.valueOf(mCurrentQty));
    }

    /**
     * Null, empty and QuoteFormatUtil blank values become -1, the "unavailable" value the callers
     * test for; any other non-integer text makes Integer.parseInt throw NumberFormatException.
     */
    public int parseQty(String qty) {
        if (qty != null && qty.length() > 0 && !QuoteFormatUtil.isBlankValue(qty)) {
            return Integer.parseInt(qty);
        }
        return -1;
    }

    /**
     * Oversea products return at once and keep their flag. A lot size of -1 or a multiple of 1000
     * (e.g. 1000, 2000) counts as whole lots and shows no unit label. Others, such as 100, set
     * mIsNonLotSize and show a unit text derived from the trade-ID result and the symbol base
     * info, so mSymbolData must be set here.
     */
    protected void updateNonLotSizeState() {
        // 無整股以外的考量
        if (mSymbolType == ProductType.Oversea) return;

        int lotSize = getLotSize();
        if (lotSize == -1 || (lotSize % 1000 == 0)) {
            mIsNonLotSize = false;
            mView.setQtyHasUnit(false);
            mView.setQtyEnabledFlags(true, true);
        } else {
            mIsNonLotSize = true;
            Pair2<Integer, Integer> stockType
                    = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
            if (stockType != null) {
                mView.setQtyUnitText(TradeUtil.getUnitText(mContext, mSymbolType, stockType.first, stockType.second));
            } else {
                mView.setQtyUnitText("");
            }
            mView.setQtyHasUnit(true);
            mView.setQtyEnabledFlags(true, true);
        }
    }

    /**
     * Caches a default item for tt with a minimum of one lot and no maximum; a null tt is ignored.
     */
    public void resetOverseaQtyLimit(
            com.garnebex.djcoretrade.data.order.ProductType tt,
            String reason) {
        if (tt != null) {
            int minQty = Integer.parseInt("1");
            QtyItem item = new QtyItem(
                    tt.getVersionCode(), "", "", minQty, NO_UPLIMIT_QTY);
            mOverseaQtyLimitItemMap.flash(tt, item);
        }
    }

    /**
     * Normalizes the item in place before caching it, so the caller's object also sees max changed
     * to 0 when it was -1 or above 1000000. qtyItem must be non-null whenever tt is.
     */
    public void setOverseaQtyLimit(com.garnebex.djcoretrade.data.order.ProductType tt, QtyItem qtyItem) {
        if (tt != null) {
            if (qtyItem.max > Integer.parseInt(MAX_VALID_QTY) || qtyItem.max == SPOT_NO_UPLIMIT_QTY) {
                qtyItem.max = NO_UPLIMIT_QTY;
            }
            mOverseaQtyLimitItemMap.flash(tt, qtyItem);
            logger.debug("setOverseaQtyLimit, tt={}, qtyItem.tt={}, qtyItem.min={}, qtyItem.max={}",
                    tt, qtyItem.tt, qtyItem.min, qtyItem.max);
        }
    }

    public void clearOverseaQtyLimits() {
        // A fresh cache makes every lookup fall back to "0" (no max) and "1" until limits are set
        // again.
        mOverseaQtyLimitItemMap = new LRUCache<>(OVERSEA_QTY_CACHE_SIZE);
    }

    /**
     * Converts the cached max lot count into shares using the inherited mLotSize: max 5 with lot
     * "100" gives "500". A missing item, an OmitInt max or a non-numeric lot size yields "0",
     * which callers read as no upper limit.
     */
    public String getOverseaMaxAmount(com.garnebex.djcoretrade.data.order.ProductType tt) {
        if (tt != null && mOverseaQtyLimitItemMap.containsKey(tt)) {
            QtyItem qtyItem = mOverseaQtyLimitItemMap.get(tt);

            if (qtyItem != null) {
                int lotSize = Omits.OmitInt;
                if (TradeUtil.isNumeric(this.mLotSize)) {
                    lotSize = Integer.parseInt(this.mLotSize);
                }

                String maxQty = (qtyItem.max != Omits.OmitInt) ? String.valueOf(qtyItem.max) : "";

                if (TradeUtil.isNumeric(maxQty) && lotSize != Omits.OmitInt) {
                    return String.valueOf(Integer.parseInt(maxQty) * lotSize);
                }
            }
        }
        return String.valueOf(NO_UPLIMIT_QTY);
    }

    /**
     * Same conversion for the minimum: min 1 with lot "100" gives "100". Without a usable item or
     * lot size it returns "1".
     */
    public String getOverseaMinAmount(com.garnebex.djcoretrade.data.order.ProductType tt) {
        if (tt != null && mOverseaQtyLimitItemMap.containsKey(tt)) {
            QtyItem qtyItem = mOverseaQtyLimitItemMap.get(tt);
            if (qtyItem != null) {
                int lotSize = Omits.OmitInt;
                if (TradeUtil.isNumeric(this.mLotSize)) {
                    lotSize = Integer.parseInt(this.mLotSize);
                }

                String minQty = (qtyItem.min != Omits.OmitInt) ? String.valueOf(qtyItem.min) : "";

                if (TradeUtil.isNumeric(minQty) && lotSize != Omits.OmitInt) {
                    return String.valueOf(Integer.parseInt(minQty) * lotSize);
                }
            }
        }
        return "1";
    }
}
