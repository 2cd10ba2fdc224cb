/*
 * Adapts the search presenter from the quote package to the quote2 presenter interface, and
 * renames the current group row only when one is set.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchPresenter2;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchUi;

public class WarrantGroupController extends WarrantSearchPresenter2 implements com.garnebex.djcoreapp.mode.quote2.warrant.WarrantSearchPresenter2 {
    public WarrantGroupController(WarrantSearchUi view) {
        super(view);
    }

    @Override
    public void renameCondition(String title) {
        if (mGroupRowData != null)
            mGroupRowData.setName(title);
    }
}
