/*
 * Validates and steps order quantities for symbols that trade only in whole lots, using one
 * lot-based algorithm for all stepping. Default limits are built in shares from the data center's
 * quantity-limit item and lot size, then passed through divideQty with the lot size before
 * stepping. validateQty does all of its checks itself without calling the base checker: presence,
 * number format, upper and lower bounds, and a billing-unit multiple. Each failed check sets a UI
 * text message. Trade volumes from the base class are scaled from lots into shares.
 */
package com.garnebex.djcoretrade.i.c.a.checker;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.algorithm.BaseQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.algorithm.LotQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;

import pkt.field.values.Omits;

public class SingleRuleQtyValidator extends BaseOrderQtyChecker {

    /**
     * Handles every step up and down, whatever the current quantity.
     */
    private BaseQtyAlgorithm mTradeOrderQtyRuleAlgorithm;

    public SingleRuleQtyValidator(TradeOrderQtyRuleDataCenter dataSource) {
        super(dataSource);
        mTradeOrderQtyRuleAlgorithm = new LotQtyAlgorithm();
        // Must come after the algorithm is assigned, because the override forwards the digit limit
        // to it.
        setMaxDigit(9);
    }

    @Override
    protected void initRules() {

    }

    @Override
    public void setMaxDigit(int maxDigit) {
        super.setMaxDigit(maxDigit);
        mTradeOrderQtyRuleAlgorithm.setUplimitDigits(maxDigit);
    }

    @Override
    public int getNextQty(String currentQty, int stepSize, Pair2<String, String> limit) {
        String maxQty;
        String minQty;
        if (limit != null) {
            maxQty = limit.first;
            minQty = limit.second;
        } else {
            // Default limits are in shares and go through divideQty with the lot size; limits
            // given by the caller reach the algorithm unchanged.
            maxQty = TradeUtil.divideQty(getDefaultMaxQty(), getLotSizeValue());
            minQty = TradeUtil.divideQty(getDefaultMinQty(), getLotSizeValue());
        }

        return mTradeOrderQtyRuleAlgorithm.getNextQty(currentQty, stepSize, maxQty, minQty, getLotSizeValue());
    }

    @Override
    public int getPrevQty(String currentQty, int stepSize, Pair2<String, String> limit) {
        String maxQty;
        String minQty;
        if (limit != null) {
            maxQty = limit.first;
            minQty = limit.second;
        } else {
            maxQty = TradeUtil.divideQty(getDefaultMaxQty(), getLotSizeValue());
            minQty = TradeUtil.divideQty(getDefaultMinQty(), getLotSizeValue());
        }

        return mTradeOrderQtyRuleAlgorithm.getPrevQty(currentQty, stepSize, maxQty, minQty, getLotSizeValue());
    }

    @Override
    protected String getDefaultMaxQty() {
        ProductType productType = mDataCenter.getCurrentTT();
        StockDetail symbolInfo = mDataCenter.getSymbolInfo();
        QtyItem qtyLimitItem = mDataCenter.getQtyLimitItem();
        String lotSize = mDataCenter.getLotSize();
        // If the limit item, its max or a positive lot size is missing, the default upper limit is
        // returned unscaled. For example, a max of 300 with lot size 1000 gives "300000".
        String defaultMaxQty = getDefaultUplimitQty(productType, symbolInfo);
        if (qtyLimitItem != null && TradeUtil.isPositiveNumber(lotSize)) {
            int intLotSize = Integer.parseInt(lotSize);
            if (qtyLimitItem.max != Omits.OmitInt) {
                defaultMaxQty = String.valueOf(qtyLimitItem.max * intLotSize);
            }
        }
        return defaultMaxQty;
    }

    @Override
    protected String getDefaultMinQty() {
        QtyItem qtyLimitItem = mDataCenter.getQtyLimitItem();
        String lotSize = mDataCenter.getLotSize();
        // A limit item min of 2 with lot size 1000 gives "2000"; if any piece is missing, the
        // result falls back to "1".
        if (qtyLimitItem != null && TradeUtil.isPositiveNumber(lotSize)) {
            int intLotSize = Integer.parseInt(lotSize);
            if (qtyLimitItem.min != Omits.OmitInt) {
                return String.valueOf(qtyLimitItem.min * intLotSize);
            }
        }
        return "1";
    }

    @Override
    protected int getTradeVolume(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, ProductType productType, boolean isSell, boolean userSetting) {
        int volume = super.getTradeVolume(tradeAccount, orderType, productType, isSell, userSetting);
        String lotSize = mDataCenter.getLotSize();
        // A volume of 3 with lot size 1000 becomes 3000; -1 or a non-positive lot size passes
        // through unchanged.
        if (volume != -1 && TradeUtil.isPositiveNumber(lotSize)) {
            return Integer.valueOf(lotSize) * volume;
        }
        return volume;
    }

    @Override
    public int getTradeVolumeOrDefault(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, ProductType productType, boolean isSell, boolean isFix, boolean userSetting) {
        // Calls the override above, so any volume other than -1 is already in shares; -1 with
        // isFix set falls back to one lot.
        int volume = getTradeVolume(tradeAccount, orderType, productType, isSell, userSetting);
        String lotSize = mDataCenter.getLotSize();
        if (isFix && volume == -1 && TradeUtil.isPositiveNumber(lotSize)) {
            return Integer.valueOf(lotSize);
        }
        return volume;
    }

    @Override
    public QtyCheckResult validateQty(Context context, TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, SymbolInfo symbolInfo, String billingUnit, ProductType productType, String orderQty, String maxQty, String minQty, String unit) {
        // Starts as valid with an empty message, and each failing check below replaces both.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
        result.msg = "";

        if (DjHelper.isNullOrEmpty(orderQty)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_empty_qty);
        } else if (!TradeUtil.isNumeric(orderQty)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_empty_qty);
        } else if (TradeUtil.isNumeric(billingUnit)) {
            //最大張數
            int maxBid;
            // The bound and multiple checks all run only with a numeric billing unit; otherwise
            // any numeric quantity is valid. Missing bounds fall back to 999 and 1.
            if (TradeUtil.isNumeric(maxQty)) {
                maxBid = Integer.parseInt(maxQty);
            } else {
                maxBid = Integer.parseInt("999");
            }
            //最小張數
            int minBid;
            if (TradeUtil.isNumeric(minQty)) {
                minBid = Integer.parseInt(minQty);
            } else {
                minBid = Integer.parseInt("1");
            }
            // The upper bound is enforced only when it is not below the lower bound, so with max 5
            // and min 10 only the minimum check applies. Example: with max 999, a quantity of 1000
            // fails with the max text followed by "(999", the unit and ")".
            if (maxBid >= minBid && Integer.parseInt(orderQty) > maxBid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_order_max_qty) + "(" + maxBid;
                // A caller-supplied unit goes into the message; otherwise the unit text comes from
                // TradeUtil.getTradeUnit.
                if (!DjHelper.isNullOrEmpty(unit)) {
                    result.msg += unit + ")";
                } else {
                    result.msg += TradeUtil.getTradeUnit(context, tradeAccount, orderType, productType, billingUnit, symbolInfo) + ")";
                }
                // Returns at once so the billing-unit check cannot overwrite this message.
                return result;
            }
            //驗證最小許買張數
            else if (Integer.parseInt(orderQty) < minBid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_order_min_qty) + "(" + minBid;
                if (!DjHelper.isNullOrEmpty(unit)) {
                    result.msg += unit + ")";
                } else {
                    result.msg += TradeUtil.getTradeUnit(context, tradeAccount, orderType, productType, billingUnit, symbolInfo) + ")";
                }
                return result;
            }
            int intBillingUnit = Integer.parseInt(billingUnit);
            int intOrderQty = Integer.parseInt(orderQty);

            // A zero billing unit skips this check, which keeps the modulus from dividing by zero.
            // With unit 100, 300 passes and 250 fails because 250 % 100 = 50; unlike the dual-rule
            // checker, quantities below one unit fail too.
            if (intBillingUnit != 0 && intOrderQty % intBillingUnit != 0) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_invalid_oversea_qty_prefix) + billingUnit + ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_invalid_oversea_qty_suffix);
            }
        }

        return result;
    }

    @Override
    public String formatQty(String value) {
        // Returns the quantity unchanged.
        return value;
    }
}
