package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

import java.util.List;
import java.util.Map;

/**
 * The flash-order symbol menu page (FlashPlaceMenuView) and its presenter (FlashSymbolPresenter):
 * the view forwards data events and typed keywords, the presenter loads groups, symbols, futures
 * contracts and search results and hands them back.
 */
public interface FlashContract {

    interface FlashView {
        void showLoading();

        /** The group tree of the page's product type. */
        void showQuote(SymbolNode data);

        /** Search results by symbol id, for the page at that position. */
        void showSymbolList(Map<String, SymbolDetail> symbolMap, int position);

        /** The symbols of an opened group are in the SymbolDataEntry. */
        void hideLoading();

        void setFutureOrderDataList(List<ContractDetail> data);

        void setSuccessGetData(boolean successGetData);

        void setIsInitActiveRange(boolean isInitActiveRange);

        /** Quotes of the listed symbols changed. */
        void showEmpty();

        /** The quote of the symbol at this list position changed. */
        void showPage(int position);
    }

    interface FlashPresenter {
        /** Loads the group tree of the product type, or asks for it. */
        void getQuote();

        /** Loads the symbols of the group with this id. */
        void removeSymbol(String groupId);

        /** Loads the futures contracts of the product with this id. */
        void selectSymbol(String symbolId);

        /** A group request was answered. */
        void loadSymbol(String requestId);

        void handleResult(Object data);

        /** A keyword search was answered. */
        void showOrder(OrderRecord record);

        /** Symbol information (quotes) of listed symbols arrived. */
        void handleError(Object data);

        /** Futures contract information arrived. */
        void clear();

        void loadRange(String keyword, String groupId, int position);

        /** The visible range of the list changed. */
        void refresh();
    }
}
