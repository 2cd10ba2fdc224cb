/*
 * One display row: an ordered list of cells addressed by field position, a DisplayData for values
 * that features add, and an index used for sorting.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.theme.IntegerProvider;
import com.garnebex.djcoretrade.calculate.PriceTrend;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排显示信息
 */
public class TickRow implements Comparable {
	
	private List<ValueCell> m_aValue = new ArrayList<ValueCell>();
	
	/**除了TextCell, VolumeCell外的附加数据。比如 顯示的價格, 外盘和内盘*/
	private DisplayData m_featureData = new DisplayData();
	/**排序用的index*/
	private int				m_nIndex;
	
	@Override
	public int compareTo(Object another) {
		return compareIndex((TickRow)another);
	}
	public TickRow(int nIndex, String[] aValue){
		this.m_nIndex = nIndex;
		for (int i = 0; i < aValue.length; i++) {
			// Each string becomes a TextCell with null state, so getFeature and getUpDownState
			// return null until setState is called.
			m_aValue.add(new TextCell(aValue[i], null));
		}
	}
	public int getIndex(){
		return m_nIndex;
	}
	public String getValue(int nField){
		return m_aValue.get(nField).getValue();
	}
	
	/**
	 * Casts the cell's state, so a cell holding a VolumeTrend throws ClassCastException here;
	 * getUpDownState is the VolumeTrend counterpart. A position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public PriceTrend getFeature(int nField){
		return (PriceTrend) m_aValue.get(nField).getState();
	}
	
	public VolumeTrend getUpDownState(int nField){
		return (VolumeTrend) m_aValue.get(nField).getState();
	}

	public void setValue(int nField, String strValue) {
		m_aValue.get(nField).setValue(strValue);
	}
	
	public void setState(int nField, IntegerProvider state) {
		m_aValue.get(nField).setState(state);
	}
	
	/**
	 * Returns a new array on each call, but the cells themselves are shared with the row.
	 */
	public ValueCell[] getValues(){
		return m_aValue.toArray(new ValueCell[0]);
	}
	
	
	public DisplayData getFeatureData(){
		return m_featureData;
	}
	
	public int compareIndex(TickRow other){
        // Orders rows by ascending index: index 3 compared with index 5 gives -2.
        return this.m_nIndex - other.m_nIndex;
	}
		
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("index= " + m_nIndex + " [");
		for(ValueCell value: getValues()) {
			if (value.getState() == null)
				sb.append(" " + value + "(null)");
			else
				sb.append(" " + value + "(" + value.getState() + ")");
		}
		sb.append("]");
		return sb.toString();
	}
}
