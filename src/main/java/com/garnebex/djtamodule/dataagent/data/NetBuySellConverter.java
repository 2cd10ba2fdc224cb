/*
 * Turns per-bar buy, sell and grand-total values into two lines, net buy/sell (buy minus sell) and
 * grand total, plus a separate running total used for markets other than TW_TSE. fullConvert3
 * rebuilds all three lists from mTAItems in the same index order. addEmptyFirstItems prepends
 * placeholders so the lists stay aligned. getValueAt reads them under mClearLock, picks the stored
 * or running grand total by market, and scales TW_TSE values by 100,000,000.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetBuySellConverter extends TADataConverter {
	private static final Logger logger = LoggerFactory.getLogger(NetBuySellConverter.class);

	// Constant -- Start
	protected int INDEX_NETBUYSELL = 0;
	/**
	 * INDEX_ values are line keys into mLineMap; SOURCE_ values are positions inside each TA
	 * item's values list.
	 */
	protected int INDEX_GRANDTOTAL = 1;
	protected int SOURCE_INDEX_BUY = 0;
	protected int SOURCE_INDEX_SELL = 1;
	protected int SOURCE_INDEX_GRANDTOTAL = 2;

	// Constant -- End
    private ArrayList<Double> mNonTSEAccumulate = new ArrayList<Double>();

	@Override
	protected boolean fullConvert3() {
		if(null == mParam) {
			return false;
		}
		if(mParam.getLineCount() > mLineMap.size()) {
			if(AppDebug.isDebuggable()) {
				logger.debug("fullConvert: check line count error.");
			}
			return false;
		}
		// An empty source is not a failure: the method returns true but leaves the converter
		// marked not ready.
		if(0 == mTAItems.size()) {
			mbIsConvertReady = false;
			return true;
		}
        ArrayList<Double> arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList<Double> arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);
        if(null == arrayNetBuySell || null == arrayGrandTotal) {
			if(AppDebug.isDebuggable()) {
				logger.debug("fullConvert:arrayNetBuySell or arrayGrandTotal is invalid");
			}
			return false;
        }
		arrayNetBuySell.clear();
		arrayGrandTotal.clear();
        mNonTSEAccumulate.clear();
        Double dAccumulate = 0.0;
		int nCount = mTAItems.size();
		// Walks from the last item to the first and inserts at the front, so every output list
		// keeps the index order of mTAItems. The running total builds from the end toward index 0:
		// grand totals [5, 3, 2] give accumulate values [10, 5, 2].
		for(int i =  nCount - 1; i >= 0; i--) {
			Double dBuy = mTAItems.get(i).values.get(SOURCE_INDEX_BUY);
			Double dSell = mTAItems.get(i).values.get(SOURCE_INDEX_SELL);
			arrayNetBuySell.add(0, dBuy - dSell);
			// Accumulate the grand total for non-TSE markets.
    		Double dGrandTotal = mTAItems.get(i).values.get(SOURCE_INDEX_GRANDTOTAL);
	    	arrayGrandTotal.add(0, dGrandTotal);
    		dAccumulate += dGrandTotal;
            mNonTSEAccumulate.add(0, dAccumulate);
		}
		mbIsConvertReady = true;
		return true;
	}

	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		if(0 == nCount) {
			return true;
		}
        ArrayList<Double> arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList<Double> arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);
        if(null == arrayNetBuySell || null == arrayGrandTotal) {
			if(AppDebug.isDebuggable()) {
				logger.debug("addEmptyFirstItem:arrayNetBuySell or arrayGrandTotal is invalid");
			}
			return false;
        }
		// All three lists get the same number of leading placeholders, so one index still refers
		// to the same bar in each.
		Double dEmptyValue = DataConstants.INVALID_VALUE;
		for(int i = 0; i < nCount; i++){
			arrayNetBuySell.add(0, dEmptyValue);
	        arrayGrandTotal.add(0, dEmptyValue);
            mNonTSEAccumulate.add(0, dEmptyValue);
		}
		return true;
	}

    // Overwrite getValueAt(), add accumulate value.
	@Override
	public double getValueAt(int index, int nLineIndex) {
		synchronized (mClearLock) 
		{
			if(null == mLineMap) {
				return ERROR_VALUE;
			}
			if(null == mParam) {
				return ERROR_VALUE;
			}
			if(nLineIndex <0 || nLineIndex >= mParam.getLineCount()) {
				return ERROR_VALUE;
			}
			ArrayList<Double> list = mLineMap.get(nLineIndex); 
			if(null == list || index < 0 || index >= list.size()) {
				return ERROR_VALUE;
			}

			// Check calculation -- Add special calculation for accumulate values.
            double dRet = ERROR_VALUE.doubleValue();
			// TW_TSE serves the stored per-bar grand total. Other markets get the running total,
			// which is bounds-checked against its own list.
			if(INDEX_GRANDTOTAL == nLineIndex) {
				if(MarketType.TW_TSE == mST) {
					try {
                        dRet = list.get(index).doubleValue();
					} catch(Exception e) {
						logger.info("<TA>OBBSAmount-no need to handle_1. index({}), e={}", index, e.toString());
						return ERROR_VALUE;
					}
				} else {
					// Check index here.
                    int nIndex = index;
					if(0 <= nIndex && mNonTSEAccumulate.size() > nIndex) {
						dRet = mNonTSEAccumulate.get(nIndex).doubleValue();
					} else {
						return ERROR_VALUE;
					}
				}
			} else {
				try {
                    dRet = list.get(index).doubleValue();
				} catch(Exception e) {
					logger.info("<TA>OBBSAmount-no need to handle_2 index({}), e={}", index, e.toString());
					return ERROR_VALUE;
				}
			}
			// The error check runs before scaling, so the sentinel is returned unscaled.
			if(ERROR_VALUE == dRet) {
				return ERROR_VALUE;
			}
			if(MarketType.TW_TSE == mST) {
				// Example: a stored 2.5 becomes 250,000,000.0.
				dRet = dRet * 100000000.0;	// Data convert, 億->元
			}
			return dRet;
        }
	}
};
