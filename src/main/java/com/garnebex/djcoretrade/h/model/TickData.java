/*
 * Groups one symbol's tick rows with the field ids that describe their columns, plus a date and a
 * tick id.
 */
package com.garnebex.djcoretrade.h.model;

/**
 * 报价信息的节点
 */
public class TickData {
	/** 商品代码 */
	private String m_SymbolID;
	/** TickId的日期 */
	private int m_TDate;
	private int m_TickId;
	private int[] m_FieldId = null;
	/** TickRow 数据 */
	private TickRow[] m_data;
	
	public TickData(String symbolID, int tDate,
			int tickId, int[] fieldId,
			TickRow[] tickRow) {
		super();
		this.m_SymbolID = symbolID;
		m_TDate = tDate;
		m_TickId = tickId;
		// The field ids are copied element by element, so later changes to the caller's array do
		// not show here. A null array throws NullPointerException. The row array is kept as
		// passed.
		m_FieldId = new int[fieldId.length];
		for (int i = 0; i < fieldId.length; i++) {
			m_FieldId[i] = fieldId[i];
		}
		m_data = tickRow;
	}
	public String getSymbolId(){
		return m_SymbolID;
	}
	public int getTickId(){
		return m_TickId;
	}
	public int[] getFieldIds(){
		return m_FieldId;
	}
	public TickRow[] getData(){
		return m_data;
	}
	
	/**
	 * 这一组一大块日期的tick的debug资讯
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(m_SymbolID + " date=" + m_TDate + " tick=" + m_TickId + " field=[");
		for (int i : m_FieldId) {
			sb.append(" " + i);
		}
		sb.append("]\n");
		
		for(TickRow value: getData()) {
			sb.append(value + "\n");
		}
		return sb.toString();
	}
}
