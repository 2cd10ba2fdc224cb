/*
 * Contract for a source of field rows: count, row by index, a view-state holder, reload, and
 * pause, resume and release hooks.
 */
package com.garnebex.djcoreview.trade.view;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoretrade.schema.FieldLookup;

public interface EntryAgent {

    public int getCount();

    public void onPause();

    public void onResume();

    public void reload();

    public BasePresenter.View2.ViewState getFieldHolder();

    public FieldLookup getRow(int id);

    public void release();

}
