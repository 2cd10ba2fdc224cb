/*
 * Keeps a static registry of order-quantity checkers, keyed by a volume key built from a TSID,
 * broker, data type and ct, plus one shared data center passed to every checker it creates. init()
 * must run before getPattern, which reads the map without a null check. The setters push the
 * current trade type, symbol, stock detail, quantity limit and lot size into that shared data
 * center. release() drops both the map and the data center; after that, every setter only logs an
 * error.
 */
package com.garnebex.djcoretrade.qtyrule;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djcoretrade.i.c.a.checker.DualRuleQtyValidator;
import com.garnebex.djcoretrade.i.c.a.checker.LotOrderQtyChecker;
import com.garnebex.djcoretrade.i.c.a.checker.SingleRuleQtyValidator;
import com.garnebex.djcoretrade.i.c.a.checker.UplimitOrderQtyChecker;
import com.garnebex.djcoretrade.i.c.a.datacenter.DefaultTradeOrderQtyRuleDataCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;
import com.garnebex.djcoretrade.response.QtyItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtyRuleCenter {

    private static final Logger logger = LoggerFactory.getLogger(QtyRuleCenter.class);
    /**
     * Single data center handed to each checker at construction; setters and clear act on this one
     * instance.
     */
    private static TradeOrderQtyRuleDataCenter mDataCenter;
    /**
     * Volume key to checker; keys and types come from TradeDefaults.getTradeVolumeAdjustMap at
     * init.
     */
    private static Map<String, BaseOrderQtyChecker> mQtyRulePatternMap;

    public static void init() {
        // The data center must exist before the loop, because createPattern passes it to every
        // checker it builds.
        mDataCenter = new DefaultTradeOrderQtyRuleDataCenter();
        logger.info("TRACE_QTY_RULE_DATACENTER_NULL, mDataCenter={}", mDataCenter);
        Map<String, String> patternMap = TradeDefaults.getTradeVolumeAdjustMap();
        Iterator<String> iter = patternMap.keySet().iterator();

        mQtyRulePatternMap = new HashMap<>();
        while (iter.hasNext()) {
            String key = iter.next();
            // The configured value, "0" to "3", picks the checker type for that key.
            QtyPatternType patternType = QtyPatternType.fromValue(patternMap.get(key));
            mQtyRulePatternMap.put(key, createPattern(patternType));
        }
    }

    /**
     * 不用此物件時，手動release mDataCenter
     */
    public static void release() {
        if (null != mQtyRulePatternMap) {
            mQtyRulePatternMap.clear();
            mQtyRulePatternMap = null;
        }
        if (mDataCenter!=null){
            mDataCenter.clear();
            mDataCenter = null;
        }
        logger.info("TRACE_QTY_RULE_DATACENTER_NULL, mDataCenter={}", mDataCenter);
    }


    /**
     * Types map as 0 to uplimit, 1 to lot, 2 to single rule and 3 to dual rule. The default branch
     * cannot be reached by the four constants but also gives an uplimit checker. Each call returns
     * a new instance.
     */
    private static BaseOrderQtyChecker createPattern(QtyPatternType type) {
        checkDataCenter("getQtyRulePatternWithType, type=" + type);
        switch (type) {
            case QTY_PATTERN_TYPE_0:
                return new UplimitOrderQtyChecker(mDataCenter);
            case QTY_PATTERN_TYPE_1:
                return new LotOrderQtyChecker(mDataCenter);
            case QTY_PATTERN_TYPE_2:
                return new SingleRuleQtyValidator(mDataCenter);
            case QTY_PATTERN_TYPE_3:
                return new DualRuleQtyValidator(mDataCenter);
            default:
                break;
        }

        return new UplimitOrderQtyChecker(mDataCenter);
    }

    public enum QtyPatternType implements NamedItem {
        QTY_PATTERN_TYPE_0("0"),
        QTY_PATTERN_TYPE_1("1"),
        QTY_PATTERN_TYPE_2("2"),
        QTY_PATTERN_TYPE_3("3");

        private String mValue;
        QtyPatternType(String value) {
            mValue = value;
        }

        @Override
        public String getName() {
            return mValue;
        }

        /**
         * Lookup table keyed by getName, so fromValue("2") gives QTY_PATTERN_TYPE_2.
         */
        static NamedMap<QtyPatternType> BY_VALUE_MAP = new NamedMap<>(QtyPatternType.values());

        public static QtyPatternType fromValue(String value) {
            return BY_VALUE_MAP.get(value);
        }
    }

    /**
     * A null account uses the default broker's TSID in the key. A configured key returns the
     * shared checker built at init; otherwise a new checker is created on each call, single rule
     * for oversea product types and uplimit for all others.
     */
    public static BaseOrderQtyChecker getPattern(
            TradeAccount account,
            int broker,
            int dataType,
            int ct)
    {
        String tsid = TradeDefaults.getDefaultBroker().tsid;
        String accountVolumeKey = TradeDefaults.buildVolumeKey(
                                    account!=null? account.getTSID():tsid,
                                    broker,
                                    dataType,
                                    ct);
       BaseOrderQtyChecker checker;
        if (mQtyRulePatternMap.containsKey(accountVolumeKey)) {
            checker = mQtyRulePatternMap.get(accountVolumeKey);
        }
        else {
            com.garnebex.djcoretrade.data.order.ProductType productType = com.garnebex.djcoretrade.data.order.ProductType.fromCode(dataType);
            if (TradeUtil.isOverseaType(productType)){
                checker = createPattern(QtyPatternType.QTY_PATTERN_TYPE_2);
            } else {
                checker = createPattern(QtyPatternType.QTY_PATTERN_TYPE_0);
            }
        }
        return checker;
    }

    /**
     * Passes the symbol to setSymbolData on the shared data center.
     */
    public static void clearData(String symbol) {
        checkDataCenter("clearDataCenterData");
        if (mDataCenter!=null){
            mDataCenter.setSymbolData(symbol);
        }
    }

    public static void setTradeType(ProductType productType) {
        checkDataCenter("setTradeType, tradeType=" + productType);
        if (mDataCenter!=null){
            mDataCenter.setTradeType(productType);
        }
    }

    public static void setTradeTypeCode(com.garnebex.djcoretrade.data.order.ProductType tt) {
        checkDataCenter("setTT, tt=" + tt);
        if (mDataCenter!=null){
            mDataCenter.setCurrentTT(tt);
        }
    }

    public static void setSymbolInfo(StockDetail stockDetail) {
        checkDataCenter("setSymbolInfo, symbolInfo=" + stockDetail);
        if (mDataCenter!=null) {
            mDataCenter.setSymbolInfo(stockDetail);
        }
    }

    public static void setQtyLimitItem(QtyItem item) {
        checkDataCenter("setQtyLimitItem, qtyItem=" + item);
        if (mDataCenter!=null) {
            mDataCenter.setQtyLimitItem(item);
        }
    }

    public static void setLotSize(String lotSize) {
        checkDataCenter("setLotSize, lotSize=" + lotSize);
        if (mDataCenter!=null){
            mDataCenter.setLotSize(lotSize);
        }
    }

    /**
     * Sets all six values in one call, in the same order as the separate setters, and does nothing
     * beyond logging when init has not run.
     */
    public static void updateDataCenter(ProductType tradeType,
                                        String symbol,
                                        com.garnebex.djcoretrade.data.order.ProductType tt,
                                        StockDetail stockDetail,
                                        QtyItem item,
                                        String lotSize) {
        checkDataCenter("updateDataCenterData");
        if (mDataCenter!=null){
            mDataCenter.setTradeType(tradeType);
            mDataCenter.setSymbolData(symbol);
            mDataCenter.setCurrentTT(tt);
            mDataCenter.setSymbolInfo(stockDetail);
            mDataCenter.setQtyLimitItem(item);
            mDataCenter.setLotSize(lotSize);
        }
    }

    /**
     * Empties the shared data center but keeps the instance and the checker map, unlike release.
     */
    public static void clearDataCenter() {
        checkDataCenter("clearDataCenterData");
        if (mDataCenter!=null){
            mDataCenter.clear();
        }
    }

    /**
     * Only logs an error; each caller checks mDataCenter again before using it.
     */
    private static void checkDataCenter(String msg) {
        if (mDataCenter==null){
            logger.error("TRACE_QTY_RULE_DATACENTER_NULL, {}, mDataCenter=null", msg);
        }
    }
}
