/*
 * Abstract quantity-entry base that keeps the trade type, symbol type, lot size and quantity
 * limits for an order form, and works out a default quantity. queryMaxQty first tries the
 * trade-setting default, then an overseas lot size, then a lookup in mTradeTypeVolumeMap under a
 * key built from the broker, symbol type, trade type and emerging-market flag. getCurrentMaxQty
 * adds further fallbacks when a reset is requested.
 */
package com.garnebex.djmodetrade.order.base;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Map;

abstract public class  OrderQtyBase {
    public static final int INVALID_INTEGER = -1;
    public final static int DEFAULT_QTY = 1;
    public final static String DEFALUT_QTY_UPLIMIT_SET = "499";
    public final static String DEFALUT_QTY_UPLIMIT_ODD = "999";
    public final static String DEFAULT_QTY_DOWNLIMIT = "1";
    public static final int INVALID_LOTSIZE = -1;
    public static final int INVALID_QTY = -1;

    protected com.garnebex.djcoretrade.data.order.ProductType mCurrentTT;
    protected ProductType mSymbolType;
    protected String mLotSize;
    protected String mUplimitQty;
    /**
     * The lower limit starts at "1" until setDownlimitQty replaces it.
     */
    protected String mDownlimitQty = DEFAULT_QTY_DOWNLIMIT;
    protected int mCurrentQty;
    protected boolean isResetToDefault = false;
    protected boolean mIsEmgTTTypeNormal = true;
    /**
     * queryMaxQty parses the values as integers, and its keys must match those made by
     * TradeDefaults.buildVolumeKey.
     */
    protected Map<String, String> mTradeTypeVolumeMap;

    public void setResetToDefault(boolean reset) {
    	isResetToDefault = reset;
	}

    abstract public void refreshQtyLimit();

    abstract public boolean isQtyValid(String tmpQty);

    abstract public void updateQtyUI();

    abstract public void resetQty();

    abstract public void setQtyEnabled(boolean enabled);

    protected int queryMaxQty(TradeAccount brokerInfo, com.garnebex.djcore.data.trade.ProductType symbolType, com.garnebex.djcoretrade.data.order.ProductType tradeType, boolean emgTtTypeNormal) {
    	// 啟用交易設定時, 非海外商品直接取交易設定的預設數量
    	if(TradeUtil.isTradeSettingEnabled() && symbolType != com.garnebex.djcore.data.trade.ProductType.Oversea) {
    		return TradeSettingHelper.getInstance().getDefaultQty(symbolType, tradeType);
    	}


		int defaultQty = INVALID_QTY;
		try {
			// The default broker's tsid is used unless a brokerInfo is given.
			String tsid = TradeDefaults.getDefaultBroker().tsid;
			if(brokerInfo != null) {
				tsid = brokerInfo.getTSID();
			}
			// An overseas symbol with a numeric lot size returns the lot size without any key
			// lookup, so a lot of "100" gives 100.
			if(symbolType == com.garnebex.djcore.data.trade.ProductType.Oversea && getLotSize() != INVALID_LOTSIZE){
				return getLotSize();
			};
			String preKey;
			if (!TradeDefaults.isBrokerValid(tsid)) {
                preKey = TradeDefaults.INVALID_BROKER;
			} else if (symbolType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
				// Emerging stocks always use the STK_EMG trade-type code, whatever tradeType was
				// passed.
				preKey = TradeDefaults.buildVolumeKey(tsid, symbolType.getVersionCode(),
                        com.garnebex.djcoretrade.data.order.ProductType.STK_EMG.getVersionCode(), emgTtTypeNormal ? 1 : 0);
			} else {
				preKey = TradeDefaults.buildVolumeKey(tsid, symbolType.getVersionCode(), tradeType.getVersionCode(), emgTtTypeNormal ? 1 : 0);
			}
			// A null map, a missing key (parseInt of null) or a non-numeric value throws and lands
			// in the catch, which returns INVALID_QTY.
			defaultQty = Integer.parseInt(mTradeTypeVolumeMap.get(preKey));
			return defaultQty;
		} catch (Exception e) {
			return defaultQty;
		}


    }

    protected int getCurrentMaxQty(TradeAccount brokerInfo, boolean resetToDefault) {
        int maxQty = queryMaxQty(brokerInfo, mSymbolType, mCurrentTT, mIsEmgTTTypeNormal);
        // INVALID_QTY is replaced only when resetToDefault is set: an overseas symbol with lot
        // "100" gives 100, and any other case gives 1. Without resetToDefault, -1 is returned as
        // is.
        if (resetToDefault && maxQty == INVALID_QTY) {
			if(mSymbolType == com.garnebex.djcore.data.trade.ProductType.Oversea && getLotSize() != INVALID_LOTSIZE){
				maxQty = getLotSize();
			} else {
				maxQty = DEFAULT_QTY;
			}
        }

        return maxQty;
    }

    public void setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType tradeType, String queryCode) {
        this.mCurrentTT = tradeType;
    }

    public void setLotSize(String lotSize) {
        this.mLotSize = lotSize;
    }

    public int getLotSize() {
        // Null or non-numeric text yields INVALID_LOTSIZE, so callers compare the result against
        // -1.
        if (TradeUtil.isNumeric(mLotSize)) {
			return Integer.parseInt(mLotSize);
		}
		return INVALID_LOTSIZE;
    }

    public void setUplimitQty(String upLimit) {
        mUplimitQty = upLimit;
    }

    public void setDownlimitQty(String downLimit) {
        mDownlimitQty = downLimit;
    }

    public String getUplimitQty() {
        return mUplimitQty;
    }

    public String getDownlimitQty() {
        return mDownlimitQty;
    }
}
