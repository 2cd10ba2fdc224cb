/*
 * Contract each order box meets: refresh, test against a SymbolSelection, and clear.
 */
package com.garnebex.djcoreview.trade.symbolselect.orderbox;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;

public interface OrderBox {
	void refresh();

	boolean matches(SymbolSelection symbolSelection);

	void clear();
}
