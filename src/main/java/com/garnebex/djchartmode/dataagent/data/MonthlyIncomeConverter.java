/*
 * Maps monthly revenue data points onto chart bar dates. fullConvert2 first builds a
 * yyyyMM-to-value map from mTAItems. It then walks the combined history and realtime bars, adding
 * one value per bar to the result line: the bar month's revenue, or INVALID_VALUE when there is
 * none. Dates that are not 8 characters long carry a time and are left out of the map, or marked
 * invalid on the bar side. getValue scales every valid stored value by 10000 when read.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.DataPoint;

/**
 * 月營收 Indicator Converter，依年月將月營收資料對應到K線日期
 */
public class MonthlyIncomeConverter extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(MonthlyIncomeConverter.class);

    // 資料標籤1個，1線
    protected int INDEX_SOURCE_MONTHLY_INCOME = 0;
    /**
     * The source index selects an entry of DataPoint.values, while the result index selects a line
     * in mLineMap; both are 0 here.
     */
    protected int INDEX_RESULT_MONTHLY_INCOME = 0;
    
    @Override
    protected boolean fullConvert2() {
        
        // 線數目對不上，不顯示
        if (mParam.getLineCount() > mLineMap.size()) {
            // If the parameter asks for more lines than mLineMap holds, there is no place for a
            // result and conversion fails.
            logger.debug("fullConvert: check line count error."); //$NON-NLS-1$
            return false;
        }
        
        // 沒有儲存資料，馬上離開
        if (mTAItems.size() == 0) {
            // With no source data the call still succeeds but stays not-ready, and the result line
            // keeps its previous contents because the clear below is not reached.
            mbIsConvertReady = false;
            return true;
        }
        
        // 月營收結果陣列
        ArrayList<Object> arrayIncome = (ArrayList<Object>) this.mLineMap.get(INDEX_RESULT_MONTHLY_INCOME);
        if (arrayIncome == null) {
            logger.debug("fullConvert:arrayIncome is invalid"); //$NON-NLS-1$
            return false;
        }
        // Cleared so that, after the loop, entry i of the result corresponds to bar i of the
        // combined list.
        arrayIncome.clear(); 
        
        /************************************************************
         * 歷史+即時合併的組裝陣列
         * 
         ************************************************************/
        ArrayList<KLineItem> combineKlineItems = mKLineInfo.getCombineItems();
        
        /************************************************************
         * 建立月營收 年月對照表
         * 
         ************************************************************/
        
        HashMap<String, Double> hashMapForInstInvestor = this.buildDateIncomeMap();

        /************************************************************
         * 依"組裝陣列"的日期填入月營收
         * 
         ************************************************************/
        int s = combineKlineItems.size();

        // Every bar adds exactly one entry, valid or INVALID_VALUE, so the result line ends with
        // the same length s as the combined list.
        for (int i=0; i<s ;i++) {

			String kiDate = combineKlineItems.get(i).mDate;
     		if(8 != kiDate.length()){
    			// 不是8碼代表有夾帶時間，例如 202001160805
    			arrayIncome.add(DataConstants.INVALID_VALUE);
    			continue;
    		}
            // 組裝陣列的 yyyyMM
            kiDate = kiDate.substring(0, 6);
         

            // A bar dated 20200116 looks up key 202001, so every bar in January 2020 shows the
            // same revenue.
            Double instInsterInfo = hashMapForInstInvestor.get(kiDate);
            // 當月找不到營收資料，給 INVALID_VALUE
            if (instInsterInfo == null) {
                arrayIncome.add(DataConstants.INVALID_VALUE);
            } else {

                arrayIncome.add(instInsterInfo);
            }
        }

        mbIsConvertReady = true;
        return true;
    }
    
    @Override
    public boolean isConvertReady() {

        // This is ready only after a successful fullConvert2 and while no previous parameter is
        // recorded.
        if (false == mbIsConvertReady) {
            return mbIsConvertReady;
        }
        
        // 如果mLastParam == null，執行全部計算
        if (this.isParamUnset()) {
            return true;
        }

        return false;
    }
    
    
    /**
     * Returns true only when mLastParam is null.
     */
    protected boolean isParamUnset() {
    	if(mLastParam == null)
    		return true;
    	else
    		return false;
    }
    
    

    /**
     * When two data points fall in the same month, put overwrites, so the later one in mTAItems
     * wins.
     */
    private HashMap<String, Double> buildDateIncomeMap() { // 以 yyyyMM 作為 key
    	
    	HashMap<String, Double> hashMap = new HashMap<String, Double>();

    	int s = mTAItems.size();

        for (int i=0 ; i<s ; i++) {
        	DataPoint ta = mTAItems.get(i);    
        	
        	// A date of 20200116 gives an 8-character string and is used; 202001160805 gives 12
        	// characters and is skipped.
        	String taDate = Long.toString(ta.date);
     		if(8 != taDate.length()){
    			// 不是8碼代表有夾帶時間，例如 202001160805
    			continue;
    		}
     		taDate = taDate.substring(0, 6);
            
            double income = ta.values.get(INDEX_SOURCE_MONTHLY_INCOME);

            hashMap.put(taDate, income);
        }
        
        return hashMap;
    }
    
    @Override
    public double getValue(int line, int index) {
        // ERROR_VALUE is passed through unscaled so callers can still recognise it; any other
        // value is multiplied, for example 1234.5 becomes 12,345,000.
        double value = super.getValue(line, index);
        
        if (ERROR_VALUE == value) {
            return ERROR_VALUE;
        }

        // 統一轉成元
        return value * 10000;
    }
    
    @Override
    protected boolean addEmptyFirstItems(int n) {
        // No leading filler is added; the result line already has one entry per bar from
        // fullConvert2.
        return true;
    }
}
