/*
 * Declares the two-way contract of the strategy monitor screen: the view forwards lifecycle,
 * search, refresh, connection and stop requests to Presenter, and the presenter answers through
 * View2 with list, empty, error, connection and stop-progress callbacks.
 */
package com.garnebex.djcoreapp.mode.xsat;

import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.webservice.ServiceException;

import java.util.List;

public class StrategyMonitorContract {

    interface Presenter {

        void onVisible();

        void refresh();

        void search(String s);

        /**
         * isClearOrder carries the clear-orders checkbox state; showSendError gets it back so a
         * resend repeats the same choice.
         */
        void stopStrategy(StoppedListResponse.StoppedListResult.StoppedStrategyItem item, boolean isClearOrder);

        void onOpenFullScreen();

        void stopAll(boolean isClearOrder);

        void onUserDataUpdate();

        void onConnectionChanged(boolean isConnect);

        void onInvisible();
    }

    interface View2 {

        void showContent();

        void showUpdateTime(StoppedListResponse data);

        void showConnectionError(boolean isConnect, String pcName);

        void showStrategies(List<StoppedListResponse.StoppedListResult.StoppedStrategyItem> stoppingStrategyList, boolean stopAllSent);

        void showNoData();

        void showRequestError(ServiceException e);

        void showStoppingProgress();

        void showCommandSent(StoppedListResponse.StoppedListResult.StoppedStrategyItem item);

        void showSendError(StoppedListResponse.StoppedListResult.StoppedStrategyItem toStopItem, boolean isClearOrder);

        void showStopAllSent();

        void showStopAllError(boolean isClearOrder);
    }

}
