/*
 * Holds one currency entry of a market: order flag, name and enable value.
 */
package com.garnebex.djmodetrade2.widget;

public class CurrencyItem{
	public String currencyOrderFlag;
	public String currencyName;
	public String currencyEnable;
}
