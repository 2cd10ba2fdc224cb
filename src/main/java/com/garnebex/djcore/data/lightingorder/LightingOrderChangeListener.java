/*
 * Callback contract fired when lighting-order options change; the second method also reports
 * whether a grand-total setting exists.
 */
package com.garnebex.djcore.data.lightingorder;

public interface LightingOrderChangeListener
{
	public final static String NAME = "LightingOrderOptionChangeListener";
	
	public void onChanged();
	
	public void onChangedState(boolean hasGrandTotalSetting);
}
