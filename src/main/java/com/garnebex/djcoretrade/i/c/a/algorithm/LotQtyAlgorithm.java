/*
 * Steps an order quantity by whole lots. Both directions first pass the upper and lower limit
 * strings through TradeUtil.multiplyQty with lotSize. They then test the current value with
 * isValidLotQty: a valid multiple inside the range moves by one lot and is clamped by
 * formatAndLimitQty, while any other value is snapped by adjustToLot. The base-class digit ceiling
 * caps upward results.
 */
package com.garnebex.djcoretrade.i.c.a.algorithm;

import com.garnebex.djcoretrade.defaults.TradeUtil;

public class LotQtyAlgorithm extends BaseQtyAlgorithm {

    @Override
    public int getNextQty(String currentQty, int unitQty, String uplimitQty, String downlimitQty,
                          final int lotSize) {
        int tmpNewQty = -1;
        int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);
        // The limits are scaled before any comparison, so every later check, including
        // isValidLotQty and adjustToLot, works on the scaled values.
        uplimitQty = TradeUtil.multiplyQty(uplimitQty, lotSize);
        downlimitQty = TradeUtil.multiplyQty(downlimitQty, lotSize);
        final int nextQty = tmpQty + lotSize;

        // When the current value fails the lot check and the next lot would pass the digit
        // ceiling, the ceiling itself is returned without snapping to a lot multiple.
        if (!isValidLotQty(tmpQty, lotSize, uplimitQty, downlimitQty) && mDefaultUplimit > 0 && nextQty > mDefaultUplimit) {
            return mDefaultUplimit;
        }

        if (isValidLotQty(tmpQty, lotSize, uplimitQty, downlimitQty)) {
            tmpNewQty = formatAndLimitQty(nextQty, unitQty, uplimitQty, downlimitQty, lotSize);
            // A stepped value above the digit ceiling is re-snapped from the ceiling. With lot
            // 1000, a 999999 ceiling and upper limit 0, adjustToLot computes 999999/1000 + 1 =
            // 1000 lots; 1000000 passes the ceiling, so it drops to 999 lots, giving 999000.
            if (mDefaultUplimit > 0 && tmpNewQty > mDefaultUplimit) {
                tmpNewQty = adjustToLot(true, mDefaultUplimit, unitQty, uplimitQty, downlimitQty, lotSize);
            }

            if (tmpNewQty != -1 && tmpNewQty != tmpQty) {
                return tmpNewQty;
            }
        } else {
            tmpNewQty = adjustToLot(true, tmpQty, unitQty, uplimitQty, downlimitQty, lotSize);
        }
        return tmpNewQty;

    }

    @Override
    public int getPrevQty(String currentQty, int unitQty, String uplimitQty, String downlimitQty,
                          final int lotSize) {
        int tmpNewQty = -1;
        final int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);
        uplimitQty = TradeUtil.multiplyQty(uplimitQty, lotSize);
        downlimitQty = TradeUtil.multiplyQty(downlimitQty, lotSize);

        if (isValidLotQty(tmpQty, lotSize, uplimitQty, downlimitQty)) {
            // Stepping below the lower limit makes formatAndLimitQty return one lot, not the lower
            // limit itself.
            tmpNewQty = formatAndLimitQty(tmpQty - lotSize, unitQty, uplimitQty, downlimitQty, lotSize);
            if (tmpNewQty != -1 && tmpNewQty != tmpQty) {
                return tmpNewQty;
            }
        } else {
            tmpNewQty = adjustToLot(false, tmpQty, unitQty, uplimitQty, downlimitQty, lotSize);
        }
        return tmpNewQty;
    }

    /**
     * True when lotSize is positive, qty is a multiple of it and at least minQty, and either
     * maxQty is 0 or qty is at most maxQty. The maximum comes before the minimum in the
     * parameters; with lot 1000 and range 1000 to 499000, 2500 fails as a non-multiple.
     */
    private boolean isValidLotQty(int qty, int lotSize, String maxQty, String minQty) {
        if (!TradeUtil.isPositive(lotSize)) return false;

        final int safeMax = TradeUtil.parseIntOrInvalid(maxQty);
        final int safeMin = TradeUtil.parseIntOrInvalid(minQty);

        if ((safeMax == 0 && qty % lotSize == 0 && qty >= safeMin) ||
                (qty % lotSize == 0 && qty >= safeMin && qty <= safeMax)) {
            return true;
        }

        return false;
    }

    /**
     * Caps qty at a nonzero max; below min it becomes lotSize, or defaultMinQty when lotSize is
     * -1. Returns -1 when either limit parses to -1.
     */
    private int formatAndLimitQty(int qty, int defaultMinQty, String maxQty, String minQty, int lotSize) {
        int tmpQty = qty;
        final int safeMax = TradeUtil.parseIntOrInvalid(maxQty);
        final int safeMin = TradeUtil.parseIntOrInvalid(minQty);
        if (safeMax == -1 || safeMin == -1) {
            return -1;
        }

        if (safeMax != -1 && safeMax != 0) {
            tmpQty = tmpQty > safeMax ? safeMax : tmpQty;
        }

        if (safeMin != -1) {
            tmpQty = tmpQty < safeMin ? (lotSize != -1 ? lotSize : defaultMinQty) : tmpQty;
        }

        return tmpQty;
    }

    /**
     * Snaps a quantity to a lot multiple. Above a nonzero max it returns that max, and below min
     * or at -1 it returns altMinQty. Otherwise, when lotSize is positive and either max is 0 or
     * the value lies strictly between the limits, it rounds up or down, keeping the new value only
     * if isValidLotQty accepts it; in any other case the value is returned unchanged.
     */
    private int adjustToLot(boolean isUp, int currentQty, int altMinQty, String maxQty, String minQty, int lotSize) {
        int _current = currentQty;
        final int _maxLimit = TradeUtil.parseIntOrInvalid(maxQty);
        final int _minLimit = TradeUtil.parseIntOrInvalid(minQty);
        if (_maxLimit != -1 && _maxLimit != 0) {
            if (_current > _maxLimit) {
                return _maxLimit;
            }
        }
        if (_current >= _minLimit && _current != -1) {
            if (TradeUtil.isPositive(lotSize) && (_maxLimit == 0 || (_current > _minLimit && _current < _maxLimit && lotSize != -1))) {
                // Current 2500 with lot 1000 gives 3 lots, so going up yields 3000 and going down
                // yields 2500 - 500 = 2000. A value already on a multiple still goes up a full
                // lot, e.g. 2000 becomes 3000.
                int newVal = (_current / lotSize) + 1;
                final int remainder = _current % lotSize;

                if (isUp) {
                    if (this.mDefaultUplimit > 0 && (newVal * lotSize) > this.mDefaultUplimit) {
                        --newVal;
                    }
                    newVal *= lotSize;
                } else {
                    newVal = _current - remainder;
                }
                if (isValidLotQty(newVal, lotSize, maxQty, minQty)) {
                    _current = newVal;
                }
            }
        } else {
            _current = altMinQty;
        }

        return _current;
    }
}
