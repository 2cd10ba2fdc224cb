/*
 * Validates and steps order quantities for symbols traded in lots while still allowing quantities
 * below one lot. Limits come from the shared data center: a quantity-limit item if there is one,
 * otherwise a default upper limit, scaled by the lot size so checks and stepping work in shares.
 * Stepping switches between two algorithms depending on where the current quantity sits relative
 * to the lot size. validateQty adds a lot-multiple check on top of the base checker's result, and
 * trade volumes from the base class are scaled from lots into shares.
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
import com.garnebex.djcoretrade.i.c.a.algorithm.DefaultQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.algorithm.LotQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;

import pkt.field.values.Omits;

public class DualRuleQtyValidator extends BaseOrderQtyChecker {

    /**
     * Used with a step of 1 for quantities under one lot.
     */
    private BaseQtyAlgorithm mTradeOrderQtyRuleAlgorithm1;
    /**
     * Used with the caller's step size once a full lot is reached, against a maximum divided by
     * the lot size.
     */
    private BaseQtyAlgorithm mTradeOrderQtyRuleAlgorithm2;

    public DualRuleQtyValidator(TradeOrderQtyRuleDataCenter dataSource) {
        super(dataSource);

        mTradeOrderQtyRuleAlgorithm1 = new DefaultQtyAlgorithm();
        mTradeOrderQtyRuleAlgorithm2 = new LotQtyAlgorithm();
        // Must follow the two assignments above, because the override forwards the digit limit to
        // both algorithms.
        setMaxDigit(9);
    }

    @Override
    protected void initRules() {

    }

    @Override
    public void setMaxDigit(int maxDigit) {
        super.setMaxDigit(maxDigit);
        mTradeOrderQtyRuleAlgorithm1.setUplimitDigits(maxDigit);
        mTradeOrderQtyRuleAlgorithm2.setUplimitDigits(maxDigit);
    }

    @Override
    public int getNextQty(String currentQty, int stepSize, Pair2<String, String> limit) {
        String maxQty;
        String minQty;
        if (limit != null) {
            maxQty = limit.first;
            minQty = limit.second;
        } else {
            maxQty = getDefaultMaxQty();
            minQty = getDefaultMinQty();
        }
        // 未滿一單位時逐股遞增，否則以單位為步進
        if (TradeUtil.parseIntOrInvalid(currentQty) < getLotSizeValue()) {
            return mTradeOrderQtyRuleAlgorithm1.getNextQty(currentQty, 1, maxQty, minQty, getLotSizeValue());
        } else {
            // Only the maximum goes through divideQty with the lot size; the minimum is passed on
            // unchanged.
            String newMax = TradeUtil.divideQty(maxQty, getLotSizeValue());
            return mTradeOrderQtyRuleAlgorithm2.getNextQty(currentQty, stepSize, newMax, minQty, getLotSizeValue());
        }
    }

    @Override
    public int getPrevQty(String currentQty, int stepSize, Pair2<String, String> limit) {
        String maxQty;
        String minQty;
        if (limit != null) {
            maxQty = limit.first;
            minQty = limit.second;
        } else {
            maxQty = getDefaultMaxQty();
            minQty = getDefaultMinQty();
        }
        // Uses <= where getNextQty uses <, so a quantity of exactly one lot steps up by lots but
        // steps down share by share: with lot 1000, a quantity of 1000 goes up through the lot
        // algorithm and down through the per-share one.
        if (TradeUtil.parseIntOrInvalid(currentQty) <= getLotSizeValue()) {
            return mTradeOrderQtyRuleAlgorithm1.getPrevQty(currentQty, 1, maxQty, minQty, getLotSizeValue());
        } else {
            String newMax = TradeUtil.divideQty(maxQty, getLotSizeValue());
            return mTradeOrderQtyRuleAlgorithm2.getPrevQty(currentQty, stepSize, newMax, minQty, getLotSizeValue());
        }
    }

    @Override
    protected String getDefaultMaxQty() {
        ProductType productType = mDataCenter.getCurrentTT();
        // An EmgStock trade type swaps in STK_EMG before the default upper limit is looked up.
        if (mDataCenter.getTradeType() == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
            productType = ProductType.STK_EMG;
        }
        StockDetail symbolInfo = mDataCenter.getSymbolInfo();
        QtyItem itemCondition = getQtyItem(); // 取得數量限制
        String lotSize = mDataCenter.getLotSize();
        String defaultMaxQty = getDefaultUplimitQty(productType, symbolInfo);

        // Scaling happens only with a positive lot size; otherwise the default upper limit is
        // returned as is. A limit item's max wins over the default: max 500 with lot 1000 gives
        // "500000", and with no usable max a numeric default of 50 becomes "50000".
        if (TradeUtil.isPositiveNumber(lotSize)) {
            int intLotSize = Integer.parseInt(lotSize);
            if (null != itemCondition && itemCondition.max != Omits.OmitInt) {
                defaultMaxQty = String.valueOf(itemCondition.max * intLotSize);
            } else if (TradeUtil.isNumeric(defaultMaxQty)) {
                defaultMaxQty = String.valueOf(Integer.valueOf(defaultMaxQty) * intLotSize);
            }
        }
        return defaultMaxQty;
    }

    private QtyItem getQtyItem() {
        return mDataCenter.getQtyLimitItem();
    }

    @Override
    protected String getDefaultMinQty() {
        QtyItem itemCondition = getQtyItem(); // 取得數量限制
        // Unlike the maximum, the minimum is not scaled by the lot size; with no limit item it is
        // "1".
        return itemCondition != null ? String.valueOf(itemCondition.min) : "1";
    }

    @Override
    public QtyCheckResult validateQty(Context context, TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, SymbolInfo symbolInfo, String billingUnit, ProductType product, String orderQty, String maxQty, String minQty, String unit) {
        QtyCheckResult result = super.validateQty(context, tradeAccount, orderType, symbolInfo, billingUnit, product, orderQty, maxQty, minQty, unit);
        // The extra check runs only after the base checks pass, and only for a numeric quantity
        // and a positive billing unit.
        if (result.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID && !DjHelper.isNullOrEmpty(orderQty) && TradeUtil.isNumeric(orderQty) && TradeUtil.isPositiveNumber(billingUnit)) {
            int intBillingUnit = Integer.parseInt(billingUnit);
            int intOrderQty = Integer.parseInt(orderQty);
            // Quantities at or below one billing unit are accepted as they are, and larger ones
            // must be whole multiples: with unit 1000, both 500 and 2000 pass, but 1500 fails
            // because 1500 % 1000 = 500.
            if (intOrderQty > intBillingUnit && intOrderQty % intBillingUnit != 0) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_invalid_oversea_qty_prefix) + billingUnit + ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_invalid_oversea_qty_suffix);
            }
        }
        return result;
    }

    @Override
    public int getTradeVolumeOrDefault(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, ProductType productType, boolean isSell, boolean isFix, boolean userSetting) {
        // Dispatches to this class's getTradeVolume, so any volume other than -1 is already in
        // shares.
        int volume = getTradeVolume(tradeAccount, orderType, productType, isSell, userSetting);
        String lotSize = mDataCenter.getLotSize();
        // With isFix set and no volume (-1), one lot is returned as the default.
        if (isFix && volume == -1 && TradeUtil.isPositiveNumber(lotSize)) {
            return Integer.valueOf(lotSize);
        }
        return volume;
    }

    @Override
    protected int getTradeVolume(TradeAccount tradeAccount, com.garnebex.djcore.data.trade.ProductType orderType, ProductType productType, boolean isSell, boolean userSetting) {
        int volume = super.getTradeVolume(tradeAccount, orderType, productType, isSell, userSetting);
        String lotSize = mDataCenter.getLotSize();
        // A volume of 2 with lot size 1000 becomes 2000; -1 or a non-positive lot size passes
        // through unchanged.
        if (volume != -1 && TradeUtil.isPositiveNumber(lotSize)) {
            return Integer.valueOf(lotSize) * volume;
        }
        return volume;
    }

    @Override
    public String formatQty(String value) {
        return value;
    }
}
