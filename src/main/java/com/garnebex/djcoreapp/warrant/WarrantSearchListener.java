/*
 * Callbacks a warrant search panel fires when it closes and when its condition changes.
 */
package com.garnebex.djcoreapp.warrant;

import com.garnebex.djcore.data.warrant.model.Condition;

/** Callback */
interface WarrantSearchListener {
	public void onSearchFinished();
	public void onConditionChanged(Condition condition);
}
