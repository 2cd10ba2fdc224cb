/*
 * Extends the warrant search presenter with one call that renames the current condition list.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

public interface WarrantSearchPresenter2 extends com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchPresenter {
    void renameCondition(String newName);
}
