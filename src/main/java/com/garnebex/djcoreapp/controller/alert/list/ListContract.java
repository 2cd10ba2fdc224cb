/*
 * Pairs the list screen with its presenter: the presenter pushes item lists, empty states and
 * quote or min-tick updates to the screen, and the screen forwards visibility, filter, search,
 * symbol, refresh and scroll events to the presenter.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;

import java.util.List;

public class ListContract {

    public interface ListScreen  {
        void showData(List<SensorMessageItem> dataList);
        /**
         * Receives what the empty view needs to explain why there is nothing: group type, filter
         * flag, symbol id, and whether a search keyword is set.
         */
        void showEmptyState(PushMsgType sensorGroupType, String filterFlag, String symbolId, boolean isKeyWordActive);
        void clearList();
        void notifyDataCleared();

        void updateQuote(String symbolId, QuoteTable quoteTable);
        void updateMinTick(String symbolId, Object minTickData);
        void setKeywordActive(boolean isActive);
    }

    public interface ListPresenter {
        void onShow();
        void onHide();
        void onPushTypeChanged(PushMsgType[] pushMsgTypes, String filterFlag, BsFlag bsFlag);
        void onSearchChanged(String keyWord);
        void onSymbolChanged(String symbolId);
        void onRefresh();
        void onScrolled(int firstVisibleItem, int totalItemCount);
        void onDestroy();
        String getSymbolIds();
    }
}
