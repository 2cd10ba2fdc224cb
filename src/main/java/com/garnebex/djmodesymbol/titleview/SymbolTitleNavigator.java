/*
 * Callback that a swipe-driven title view uses to move to the next or previous symbol.
 */
package com.garnebex.djmodesymbol.titleview;

public interface SymbolTitleNavigator {
	public enum Direction {
		Next,
		Previous
	};
	
	public abstract void navigate(SymbolTitleNavigator.Direction dir);
}
