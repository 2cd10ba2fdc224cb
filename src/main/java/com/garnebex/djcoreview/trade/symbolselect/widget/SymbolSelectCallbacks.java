/*
 * Groups two package-private callback interfaces: one receives a loaded node, a page of symbol
 * details keyed by string, and loading and success signals; the other issues a paged request and
 * takes back a record, a raw response or an error message.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;

import java.util.Map;

public class SymbolSelectCallbacks
{
    interface DataLoadCallback
    {
        void onDataLoaded(SymbolNode node);

        void onItemsLoaded(Map<String, SymbolDetail> mSymbolSearchItem, int currentPage);

        void notifyLoading();

        void setSuccessGetData(boolean ret);
    }

    interface DataRequestApi
    {
        void requestData(String fn, String url, int page);

        SymbolNode getRowData();

        void onResultReceived(OrderRecord result);

        void onRawResult(Object response);

        void onError(String errorMessage);
    }
}
