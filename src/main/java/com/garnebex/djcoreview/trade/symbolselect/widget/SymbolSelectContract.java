package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;

import java.util.Map;

/**
 * The futures/options symbol menu (SymbolSelectMenuView) and its presenter
 * (TradeSymbolSelectPresenter): the view forwards data events and typed keywords, the presenter
 * loads the group tree and the search results and hands them back.
 */
public interface SymbolSelectContract {

    interface View {
        /** Whether the last group data request succeeded. */
        void setSuccessGetData(boolean isSuccessGetData);

        void showProgress();

        void onGroupDataLoaded(SymbolNode groupRow);

        /** Search results by symbol id, for the menu page of that query type. */
        void showSearchResults(Map<String, SymbolDetail> symbolData, int queryType);
    }

    interface Presenter {
        /** The group tree if it is loaded already; otherwise a request is made and null returned. */
        SymbolNode loadGroupRowData();

        void onGroupDataUpdated(String requestId);

        void onWebApiResponse(Object data);

        void searchSymbols(String searchToken, String groupID, int queryMarket);

        void onSymbolSearchResult(OrderRecord record);
    }
}
