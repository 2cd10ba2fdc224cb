/*
 * Base for order quantity checkers built on a TradeOrderQtyRuleDataCenter. Subclasses supply the
 * default max and min limit strings and step quantities through getNextQty and getPrevQty. This
 * class provides default upper limits by product type, the broker trade-volume lookup, the numeric
 * lot size from the data center, and validateQty, which turns a quantity and its limits into a
 * QtyCheckResult carrying a UI message. The constructor loads the volume map and calls initRules
 * before any subclass constructor body runs.
 */
package com.garnebex.djcoretrade.i.c.a.checker;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseOrderQtyChecker {
    public static final int DEFAULT_MAX_DIGIT = 9;
    /**
     * The quantity algorithms read an upper limit of 0 as having no upper bound.
     */
    public static final int NO_UPLIMIT_QTY = 0;
    protected TradeOrderQtyRuleDataCenter mDataCenter;
    /**
     * Volume strings keyed by broker and product, read by getTradeVolume.
     */
    private Map<String, String> mTradeTypeVolumeMap;
    protected final Logger logger = LoggerFactory.getLogger(BaseOrderQtyChecker.class);
    /**
     * Stays 0 until setMaxDigit receives a valid digit count.
     */
    protected int mMaxDigit;

    public BaseOrderQtyChecker(TradeOrderQtyRuleDataCenter dc) {
        mDataCenter = dc;
        // initRules runs here, before subclass fields are assigned, so overrides must not rely on
        // those fields.
        init();
    }

    private void init() {
        mTradeTypeVolumeMap = TradeDefaults.getTradeVolumeMap();
        initRules();
    }

    /**
     * Only counts from 1 to 9 are accepted; LotOrderQtyChecker and UplimitOrderQtyChecker override
     * this to pass the count on to their algorithms as the digit ceiling.
     */
    public void setMaxDigit(int digit) {
        if (digit > 0 && digit < 10) {
            mMaxDigit = digit;
        }
    }

    /**
     * Chooses an upper limit string by product type. Futures and options use the market value from
     * the stock detail's sub info, or the null-key value when the detail is null. Oversea types
     * get '0', meaning no upper bound, and odd-lot stock gets '999'. Every other type, including
     * null, gets '499'.
     */
    protected String getDefaultUplimitQty(final ProductType currentTT, final StockDetail data) {
        String ret = "499";
        if (currentTT != null) {
            if (currentTT == ProductType.F_FUTURE || currentTT == ProductType.F_OPTION) {
                if (data != null) {
                    ret = getDefaultUplimitByMarket(data.getSubInfo());
                } else {
                    ret = getDefaultUplimitByMarket((OptionKey) null);
                }
            } else if (TradeUtil.isOverseaType(currentTT)) {
                ret = String.valueOf(NO_UPLIMIT_QTY);
            } else if (currentTT == ProductType.STK_ODD) {
                ret = "999";
            }
        }
        return ret;
    }

    /**
     * FutureStock and OptionStock give '499' and OptionIndex gives '200'; any other key, including
     * null, gives '100'.
     */
    private String getDefaultUplimitByMarket(final OptionKey key) {
        String uplimitQty = "100";
        if (key == OptionKey.FutureStock || key == OptionKey.OptionStock) {
            uplimitQty = "499";
        } else if (key == OptionKey.OptionIndex) {
            uplimitQty = "200";
        } else {
            uplimitQty = "100";
        }
        return uplimitQty;
    }

    protected abstract void initRules();

    public abstract int getNextQty(final String tcode, int unit, Pair2<String, String> minmaxQty);

    public abstract int getPrevQty(final String tcode, int unit, Pair2<String, String> minmaxQty);

    public abstract String formatQty(final String qty);

    public void refresh() {
        initRules();
    }

    public String getMaxQtyText() {
        return getDefaultMaxQty();
    }

    public String getMinQtyText() {
        return getDefaultMinQty();
    }

    protected abstract String getDefaultMaxQty();

    protected abstract String getDefaultMinQty();

    protected int getTradeVolume(final TradeAccount ba, final com.garnebex.djcore.data.trade.ProductType _tradeType,
                                 final ProductType tradeType, final boolean isTW, boolean isShortSell) {
        // For a short sell with trade settings enabled on a non-oversea type, the volume comes
        // from TradeSettingHelper instead of the map.
        if (TradeUtil.isTradeSettingEnabled() && isShortSell && _tradeType != com.garnebex.djcore.data.trade.ProductType.Oversea) {
            return TradeSettingHelper.getInstance().getDefaultQty(_tradeType, tradeType);
        }
        int ret = -1;
        try {
            // The account's broker id wins over the default broker's; an id that TradeDefaults
            // rejects maps to the INVALID_BROKER key.
            String _tsid = TradeDefaults.getDefaultBroker().tsid;

            if (ba != null) {
                _tsid = ba.getTSID();
            }

            String key = _tsid;

            if (!TradeDefaults.isBrokerValid(_tsid)) {
                key = TradeDefaults.INVALID_BROKER;
            } else {
                // Emerging-stock types build the key with STK_EMG's version code in place of
                // tradeType's; isTW becomes 1 or 0 in the key.
                key = _tradeType
                        == com.garnebex.djcore.data.trade.ProductType.EmgStock ?
                        TradeDefaults.buildVolumeKey(_tsid,
                                _tradeType.getVersionCode(),
                                ProductType.STK_EMG.getVersionCode(), isTW ? 1 : 0)
                        : TradeDefaults.buildVolumeKey(_tsid, _tradeType.getVersionCode(),
                        tradeType.getVersionCode(), isTW ? 1 : 0);
            }
            // A missing key gives null, which Integer.parseInt rejects with an exception, so any
            // absent or non-numeric entry ends as -1.
            ret = Integer.parseInt(mTradeTypeVolumeMap.get(key));
        } catch (Exception e) {
            ret = -1;
        }
        return ret;

    }

    /**
     * 取出交易張數，若沒有且 defaultWhenNoVolume 為 true 則回傳預設交易張數為1
     */
    public int getTradeVolumeOrDefault(final TradeAccount ba, final com.garnebex.djcore.data.trade.ProductType _tradeType,
                                       final ProductType tradeType, final boolean isTW, boolean defaultWhenNoVolume,
                                       boolean isShortSell) {
        // Turns the -1 no-volume result into 1 only when the caller asks for a default.
        int ret = getTradeVolume(ba, _tradeType, tradeType, isTW, isShortSell);
        if (defaultWhenNoVolume && ret == -1) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Returns -1 when the data center's lot size is not numeric; both checkers pass this value to
     * their algorithm as lotSize.
     */
    public int getLotSizeValue() {
        if (TradeUtil.isNumeric(mDataCenter.getLotSize())) {
            return Integer.parseInt(mDataCenter.getLotSize());
        }

        return -1;
    }

    /**
     * The result starts as valid with an empty message and is marked invalid by the first failing
     * check.
     */
    public QtyCheckResult validateQty(final Context context, final TradeAccount ba, final com.garnebex.djcore.data.trade.ProductType _tradeType,
                                      final SymbolInfo stockInfo, final String tcode, final ProductType tradeType,
                                      final String curQty,
                                      final String uplimitQty,
                                      final String downlimitQty, final String customText) {
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
        result.msg = "";

        // Empty quantities and those that are not whole numbers give the same empty-quantity
        // message.
        if (DjHelper.isNullOrEmpty(curQty)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_empty_qty);
        } else if (!TradeUtil.isInteger(curQty)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_empty_qty);
        } else {
            int max, min;
            // A numeric uplimitQty wins; otherwise the product-type default is used. A non-numeric
            // downlimitQty falls back to 1.
            String defaultUplimitQty = getDefaultUplimitQty(tradeType, stockInfo != null ? stockInfo.getDetail() : null);
            if (TradeUtil.isNumeric(uplimitQty)) {
                max = Integer.parseInt(uplimitQty);
            } else {
                max = Integer.parseInt(defaultUplimitQty);
            }
            if (TradeUtil.isNumeric(downlimitQty)) {
                min = Integer.parseInt(downlimitQty);
            } else {
                min = Integer.parseInt("1");
            }

            logger.debug("TRACE_QTY_MAX, checkQty, defaultUplimitQty={}, maxValue={}, max={}", defaultUplimitQty, uplimitQty, max);

            // The maximum is checked only when max is at least min, so limits '0'/'1' skip it and
            // check only the minimum, as for oversea types. With an odd-lot type, no numeric upper
            // limit and current '1000', max 999 fails, and the message ends with '(999' followed
            // by customText or the trade unit and ')'.
            if (max >= min && Integer.parseInt(curQty) > max) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_order_max_qty) + "(" + max;

                if (!DjHelper.isNullOrEmpty(customText)) {
                    result.msg += customText + ")";
                } else {
                    result.msg += TradeUtil.getTradeUnit(context, ba, _tradeType, tradeType, tcode, stockInfo) + ")";
                }
            } else if (Integer.parseInt(curQty) < min) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.action_msg_order_min_qty) + "(" + min;

                if (!DjHelper.isNullOrEmpty(customText)) {
                    result.msg += customText + ")";
                } else {
                    result.msg += TradeUtil.getTradeUnit(context, ba, _tradeType, tradeType, tcode, stockInfo) + ")";
                }
            }
        }

        return result;
    }
}
