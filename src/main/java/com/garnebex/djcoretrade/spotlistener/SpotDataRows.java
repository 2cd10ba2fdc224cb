package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcore.field.IDataRow;

public interface SpotDataRows {
	/**
	 * getFirstRow() 會回傳第0個row
	 * 而回傳null有可能是 a-)沒有row 或 b-)發生錯誤 (當error發生)
	 */
	IDataRow getFirstRow();
	/**
	 * Valid indexes for getRow run from 0 to getRowCount() minus 1.
	 */
	int getRowCount();
	IDataRow getRow(int idx);
	
}
