/*
 * Paged data source for plain entries that declares a row-range load for given parameters, reset,
 * and access to its rid.
 */
package com.garnebex.djcoretrade.plain.query;

import android.util.Pair;

import com.garnebex.djcoretrade.holding.list.core.DataSource;

public interface PlainView<T> extends DataSource<T> {
    void loadPage(PlainQueryParam param, Pair<Integer, Integer> range);
    void reset();
    String getRid();
}
