/*
 * Callback that receives the symbol number string when a symbol is selected.
 */
package com.garnebex.djmodetick;

public interface SymbolCallback {
	void onSymbolSelected(String symbolNo);
}
