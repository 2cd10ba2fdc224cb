/*
 * Declares the package-private presenter and view interfaces of the stopped-strategy screen. The
 * presenter calls showLoading, then showUpdateTime and either showList or showEmpty, or showError
 * on failure.
 */
package com.garnebex.djcoreapp.mode.xsat.view;

import com.garnebex.webservice.ServiceException;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse.StoppedListResult.StoppedStrategyItem;

import java.util.List;

public class StoppedStrategyContract {
    interface Presenter {
        void onVisible();

        void search(String query);
    }

    interface View2 {

        void showLoading();

        void showError(ServiceException e);

        void showUpdateTime(StoppedListResponse body);

        void showList(List<StoppedStrategyItem> list);

        void showEmpty();

    }

}
