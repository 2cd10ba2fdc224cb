package com.garnebex.djcoretrade.tradeapi;

import com.garnebex.djcoretrade.data.order.ProductType;

import java.util.Date;
import java.util.List;

public interface TradeOrder {
	/**
	 * 回傳交易單號	
	 */
	String getSerialNo();
	/**
	 * 回傳委託單號
	 */
	String getOrderNo();
	/**
	 * 回傳交易日期
	 */
	Date getOrderDate();
	
	/**
	 * Tells which kind of order this is, from trade, pre-order or stop; None marks an unknown
	 * value.
	 */
	OrderType getOrderType();
	/**
	 * 回傳交易帳號ID	
	 */
	ProductType getAccountInfo();
	/**
	 * Detail lines of the order, kept as plain strings.
	 */
	List<String> getDetails();
	
	void setMessage(String msg);

	/**
	 * The session of the trade date ("0" regular, "1" after hours), as getOrderNo gives it.
	 */
	default String getSession() {
		return getOrderNo();
	}

	/**
	 * The trade date, as getOrderDate gives it.
	 */
	default Date getTDate() {
		return getOrderDate();
	}
}
