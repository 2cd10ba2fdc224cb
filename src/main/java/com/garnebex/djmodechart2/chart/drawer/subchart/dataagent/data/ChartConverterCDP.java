/*
 * Computes the CDP levels AH, NH, NL and AL from one historical bar and keeps them as four
 * single-value lines rather than a series. convertLatestCDP picks the first bar in mHistItems
 * whose timestamp is before mTDate, and convertCDPValue prepends the four results to their lines
 * under mLock. The overridden accessors ignore the row index and serve element 0, the value most
 * recently prepended, so every row of the chart reads the same level. getRange gives the highest
 * and lowest of the four.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartConverterCDP extends ChartConverterBase {

	private static final Logger logger = LoggerFactory.getLogger(ChartConverterCDP.class);
			
	public int INDEX_AH;
	public int INDEX_NH;
	public int INDEX_NL;
	public int INDEX_AL;
	
	public ChartConverterCDP() {
		super();
		INDEX_AH = 0;
		INDEX_NH = 1;
		INDEX_NL = 2;
		INDEX_AL = 3;
	}
	
	@Override
	public boolean convert(StockDetail symbolInfo) {
		logger.info("<CHART> ChartConverter_CDP.doConvert");
		
		if (checkParam() == false) {
			return false;
		}
		super.convert(symbolInfo);
		convertLatestCDP();

		mbIsConvertReady = true;

		return true;
	}

	
	private boolean convertLatestCDP(){
		int sz = mHistItems.size();
        // Nothing is added when there is no history, when mTDate is 0, or when no bar's timestamp
        // is below mTDate.
        if( sz==0 ) return true;
        if( mTDate == 0 ) return true;
        int idx = -1;
        for( int i=0; i<sz; i++ ) {
            if( mHistItems.get(i).getTimestamp() < mTDate ) {
                idx = i;
                break;
            }
        }
        if( idx==-1 ) 	return true;
        
        convertCDPValue( mHistItems.get(idx) );
		return true;
	}

	
	// 計算 CDP Value
	private boolean convertCDPValue(HistItem item)
	{
		if( item==null ){
			logger.info("convertCDPValue, item is null");
			return false;
		}
			
		double high = item.high;
		double low = item.low;
		double close = item.close;

		double dislow = high - low;
		ArrayList<Double> ahValue = mLineMap.get(INDEX_AH);
		ArrayList<Double> nhValue = mLineMap.get(INDEX_NH);
		ArrayList<Double> nlValue = mLineMap.get(INDEX_NL);
		ArrayList<Double> alValue = mLineMap.get(INDEX_AL);
		
		// Worked example with high 110, low 100 and close 105: CDP is 105, AH 115, NH 110, NL 100
		// and AL 95.
		Double CDP = (high + low + close * 2.0) / 4.0;
		Double AH = CDP + dislow;
		Double NH = CDP * 2.0 - low;
		Double NL = CDP * 2.0 - high;
		Double AL = CDP - dislow;
		
		synchronized (mLock) {
			// Inserting at index 0 puts the newest levels where the getters read them; each
			// convert that finds a bar adds one more element per line.
			ahValue.add(0, AH);
			nhValue.add(0, NH);
			nlValue.add(0, NL);
			alValue.add(0, AL);
		}
		
		return true;
	}

	@Override
	public int getDataCountFor(int lineIndex) {

		if (mLineMap == null) {
			return 0;
		}

		// Valid line indexes run from 0 to mParam.getLineCount() minus 1; any other index counts
		// as empty.
		if (lineIndex < 0 || lineIndex >= mParam.getLineCount()) {
			return 0;
		}

		synchronized (this.mLock) {
			ArrayList<Double> list = mLineMap.get(lineIndex);
			if (list == null) {
				return 0;
			}
			return list.size();
		}
	}

	@Override
	public double getValueAt(int rowIndex, int columnIndex) {
		if (mLineMap == null)
		{
			return ERROR_VALUE;
		}
		

		if (mParam == null)
		{
			return ERROR_VALUE;
		}	
		
		if (columnIndex < 0 || columnIndex >= mParam.getLineCount())
		{
			return ERROR_VALUE;
		}
			
		
		synchronized (mLock) {
			ArrayList<Double> list = mLineMap.get(columnIndex);
			if (list == null || list.size() == 0)
				return ERROR_VALUE;
			// The row index is not used; every row gets the current level.
			return list.get(0);
		}
	}
	



	@Override
	public double getSecondaryValueAt(int rowIndex, int columnIndex) {
		
		if (mLineMap == null)
		{
			return ERROR_VALUE;
		}
		

		if (mParam == null)
		{
			return ERROR_VALUE;
		}	
		
		if (columnIndex < 0 || columnIndex >= mParam.getLineCount())
		{
			return ERROR_VALUE;
		}
			
		
		synchronized (mLock) {
			ArrayList<Double> list = mLineMap.get(columnIndex);
			if (list == null || list.size() == 0)
				return ERROR_VALUE;
			return list.get(0);
		}
	}

	

	@Override
	public int findIndex(int rowIndex, int columnIndex) {
		
		if (mLineMap == null) {
			return -1;
		}
		
		if (mParam == null) {
			return -1;
		}
		
		if (columnIndex < 0 || columnIndex >= mParam.getLineCount()) {
			return -1;
		}
		// Any valid column maps to index 0, the only position the getters read.
		return 0;
	}

	@Override
	public int getIndexAt(int lineIndex) {
		
		if (mLineMap == null) {
			return -1;
		}
		
		if (mParam == null) {
			return -1;
		}
		
		if (lineIndex < 0 || lineIndex >= mParam.getLineCount()) {
			return -1;
		}
		
		synchronized (this.mLock) {
			ArrayList<Double> list = mLineMap.get(lineIndex);
			if (list == null) {
				return -1;
			}
			
			// Size minus one, so an empty line gives -1.
			return (list.size() - 1);
		}
	}

	@Override
	public Pair2<Double, Double> getRange() {
		synchronized (mLock) {
		
			if( mLineMap.size() <= 0 ){
				return null;
			}
			
		    if (mLineMap.get(0).size() == 0)
		    {
				return null;
		    }
		    
			ArrayList<Double> ahValue = mLineMap.get(INDEX_AH);
			ArrayList<Double> nhValue = mLineMap.get(INDEX_NH);
			ArrayList<Double> nlValue = mLineMap.get(INDEX_NL);
			ArrayList<Double> alValue = mLineMap.get(INDEX_AL);	
	
			double ah = ahValue.get(0);
			double nh = nhValue.get(0);
			double nl = nlValue.get(0);
			double al = alValue.get(0);
			
			double[] value = { 	ah, nh, nl, al }; 
			double maxDouble = value[0];
	   	 	for(int i=1; i < value.length;i++)
	   	 	{
	   	 		if(value[i] > maxDouble)
	   	 		{
	   	 			maxDouble = value[i];
	   	 		}
	   	 	}
	   	 	double minDouble = value[0];
	   	 	for(int i=1; i < value.length;i++)
	   	 	{
	   	 		if(value[i] < minDouble)
	   	 		{
	   	 			minDouble = value[i];
	   	 		}
	   	 	}
	   	 	// The pair is ordered maximum first, then minimum; with the example levels it is 115
	   	 	// and 95.
	   	 	return new Pair2<Double, Double>(maxDouble, minDouble);

		}
	}
}
