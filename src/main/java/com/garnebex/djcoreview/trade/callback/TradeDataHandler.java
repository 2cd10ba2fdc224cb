/*
 * Contract for handling a trade data result of a given ProductType. All three methods take the
 * caller, refresh listener, data and key. They differ in what accompanies those arguments: a
 * ResultReceiver, a SearchParams, or a ResultReceiver together with an OverseaDataParam.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.params.SearchParams;

public interface TradeDataHandler {

    void handleResult(Object caller, ProductType type, TradeRefreshListener refreshListener, ResultReceiver resultReceiver, Object data, String key);

    void handleResultWithSource(Object caller, ProductType type, TradeRefreshListener refreshListener, SearchParams searchParams, Object data, String key);

    void handleResultWithOptions(Object caller, ProductType type, TradeRefreshListener refreshListener, ResultReceiver resultReceiver, Object data, String key, OverseaDataParam overseaParams);
}
