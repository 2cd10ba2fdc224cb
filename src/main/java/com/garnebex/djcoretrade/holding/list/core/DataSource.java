/*
 * List source for a view: it holds a query item set together with an index, and exposes indexed
 * field lookups and a count.
 */
package com.garnebex.djcoretrade.holding.list.core;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoretrade.schema.FieldLookup;

public interface DataSource<T> extends BasePresenter.View2 {
    public T getItem();
    public void setItem(T pvSource, int pvIndex);
    public FieldLookup getItemAt(int pvIndex);
    public int getCount();
}
