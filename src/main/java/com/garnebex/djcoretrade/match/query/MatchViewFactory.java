/*
 * Creates match views for summary and detail queries, each given a page size and a
 * ResponseCallback.
 */
package com.garnebex.djcoretrade.match.query;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public interface MatchViewFactory {
    MatchView<MatchQueryParam> queryMatches(int pageSize, ResponseCallback callback);
    MatchView<MatchQueryParam> queryMatchDetails(int pageSize, ResponseCallback callback);
}
