/*
 * Callback contract that receives a loaded list of untyped items.
 */
package com.garnebex.djcoreapp.warrant;

import java.util.List;

public interface WarrantDataListener {
	public void onItemsLoaded(List<Object> items);
}
