/*
 * Paged data source of fill reports that declares refresh, a row-range load for given parameters,
 * result intake through addEntry and access to the MatchQueryAttr behind it.
 */
package com.garnebex.djcoretrade.match.query;

import android.util.Pair;

import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.dataagent.query.MatchQueryAttr;
import com.garnebex.djcoretrade.holding.list.core.DataSource;

/**
 * 成交回報
 */
public interface MatchView<T> extends DataSource<T> {
    void refresh();

    void loadPage(MatchQueryParam param, Pair<Integer, Integer> range);

    void addEntry(ResultListener result);

    MatchQueryAttr getDataAgent();
}
