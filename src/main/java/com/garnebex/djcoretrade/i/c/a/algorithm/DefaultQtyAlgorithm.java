/*
 * Steps an order quantity up or down by one within string limits. Both directions first test the
 * current value with isValidQty: a valid value is moved by one and clamped by formatAndLimitQty,
 * and upward also by the digit ceiling through limitToUplimit, while an invalid value is repaired
 * by resolveQty instead of being stepped. An upper limit of 0 means no upper bound in every check,
 * and -1 is the result when a limit is empty or parses to -1.
 */
package com.garnebex.djcoretrade.i.c.a.algorithm;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultQtyAlgorithm extends BaseQtyAlgorithm {
    final protected Logger logger = LoggerFactory.getLogger(DefaultQtyAlgorithm.class);

    @Override
    public int getNextQty(String currentQty, int unitQty, String uplimitQty, String downlimitQty,
                          final int lotSize) {
        int tmpNewQty = -1;
        int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);
        final int nextQty = tmpQty + 1;

        // Out-of-range quantities whose next step would pass the digit ceiling go straight to
        // resolveQty rather than being stepped.
        if (!isValidQty(currentQty, uplimitQty, downlimitQty) && mDefaultUplimit > 0 && nextQty > mDefaultUplimit) {
            return resolveQty(currentQty, unitQty, uplimitQty, downlimitQty);
        }

        if (isValidQty(currentQty, uplimitQty, downlimitQty)) {
            // Clamping runs on the stepped value, so at the top it settles on the limit: current
            // 100 with limits '100'/'1' gives 101, clamped back to 100.
            tmpNewQty = formatAndLimitQty(nextQty, uplimitQty, downlimitQty);
            // The digit ceiling applies after the limit clamp: with upper limit '0' and a 999
            // ceiling, current 999 steps to 1000, passes the open limit, and is cut back to 999.
            tmpNewQty = limitToUplimit(tmpNewQty);
            if (tmpNewQty != -1 && tmpNewQty != tmpQty) {
                return tmpNewQty;
            }
        } else {
            tmpNewQty = resolveQty(currentQty, unitQty, uplimitQty, downlimitQty);
        }
        return tmpNewQty;
    }

    @Override
    public int getPrevQty(String currentQty, int unitQty, String uplimitQty, String downlimitQty,
                          final int lotSize) {
        int tmpNewQty = -1;

        if (isValidQty(currentQty, uplimitQty, downlimitQty)) {
            final int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);

            // At the lower limit the step is undone: current 1 with limits '100'/'1' gives 0,
            // raised back to 1.
            tmpNewQty = formatAndLimitQty(tmpQty - 1, uplimitQty, downlimitQty);
            if (tmpNewQty != -1 && tmpNewQty != tmpQty) {
                return tmpNewQty;
            }
        } else {
            tmpNewQty = resolveQty(currentQty, unitQty, uplimitQty, downlimitQty);
        }
        return tmpNewQty;
    }

    /**
     * Clamps qty into the range from the lower to the upper limit, leaving the top open when the
     * upper limit is 0; empty limits or limits that parse to -1 give -1.
     */
    protected int formatAndLimitQty(int qty, String uplimitQty, String downlimitQty) {
        logger.debug("formatAndLimitQty, qty={}", qty);
        int tmpQty = qty;

        if (uplimitQty.length() <= 0 || downlimitQty.length() <= 0) {
            return -1;
        }

        final int _uplimitQty = TradeUtil.parseIntOrInvalid(uplimitQty);
        final int _downlimitQty = TradeUtil.parseIntOrInvalid(downlimitQty);

        if (_uplimitQty == -1 || _downlimitQty == -1) {
            return -1;
        }

        if (_uplimitQty != -1 && _uplimitQty != 0) {
            tmpQty = tmpQty > _uplimitQty ? _uplimitQty : tmpQty;
        }

        if (_downlimitQty != -1) {
            tmpQty = tmpQty < _downlimitQty ? _downlimitQty : tmpQty;
        }

        return tmpQty;
    }

    /**
     * Repairs a quantity that is out of range. Above a nonzero upper limit it becomes that limit,
     * cut to the digit ceiling; below the lower limit, or parsed as -1, it becomes unitQty;
     * otherwise it is kept. For example, current '600' with limits '499'/'1' gives 499.
     */
    protected int resolveQty(String currentQty, int unitQty, String uplimitQty, String downlimitQty) {
        int tmpNewQty = -1;
        final int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);
        final int tmpUplimit = TradeUtil.parseIntOrInvalid(uplimitQty);
        final int tmpDownlimit = TradeUtil.parseIntOrInvalid(downlimitQty);
        if (tmpUplimit != 0 && tmpQty > tmpUplimit) {
            tmpNewQty = limitToUplimit(tmpUplimit);
        } else if (tmpQty < tmpDownlimit || tmpQty == -1) {
            tmpNewQty = unitQty;
        } else {
            tmpNewQty = tmpQty;
        }
        return tmpNewQty;
    }

    /**
     * True only when all three strings are non-empty, the quantity is not -1, and it is at least
     * the lower limit and at most the upper limit; an upper limit of 0 counts as no upper bound.
     */
    protected boolean isValidQty(String currentQty, String uplimitQty, String downlimitQty) {
        if (DjHelper.isNullOrEmpty(currentQty) ||
                DjHelper.isNullOrEmpty(uplimitQty) ||
                DjHelper.isNullOrEmpty(downlimitQty)) {
            return false;
        }

        final int tmpQty = TradeUtil.parseIntOrInvalid(currentQty);
        final int _uplimitQty = TradeUtil.parseIntOrInvalid(uplimitQty);
        final int _downlimitQty = TradeUtil.parseIntOrInvalid(downlimitQty);
        logger.debug("isValidQty, tmpQty={}, uplimitQty={}, downlimitQty={}", tmpQty,
                _uplimitQty, _downlimitQty);

        if (tmpQty == -1 || tmpQty < _downlimitQty) {
            return false;
        }

        return tmpQty <= _uplimitQty || _uplimitQty == 0;

    }

    /**
     * Applies the digit ceiling only when one has been set.
     */
    protected int limitToUplimit(int qty) {
        if (mDefaultUplimit > 0 && qty > mDefaultUplimit) {
            return mDefaultUplimit;
        }
        return qty;
    }
}
