/*
 * Fetches only strategies with the STOPPED code and caches them in mDataList. It shows them, and
 * search filters the names in that cache on the client. onVisible shows loading, then replaces or
 * clears the cache from the reply. It passes a fresh copy to the view, so the adapter never holds
 * the cache list. The callbacks call the view directly without posting to MainThread, and there is
 * no automatic reload.
 */
package com.garnebex.djcoreapp.mode.xsat.view;

import com.garnebex.webservice.ServiceException;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.xsat.StrategyStatus;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse.StoppedListResult.StoppedStrategyItem;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoppedStrategyListPresenter implements StoppedStrategyContract.Presenter {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private List<StoppedStrategyItem> mDataList = new ArrayList<>();
    private StoppedStrategyContract.View2 mView;

    public StoppedStrategyListPresenter(StoppedStrategyContract.View2 view) {
        this.mView = view;
    }

    @Override
    public void onVisible() {
        mView.showLoading();
        String mXSATFunID = AppContextHolder.getAppBuildInfo().getAppID();
        String mXSATUserID = TradeAuthManager.getInstance2().getUserInfo().getUserFullID();
        // The third argument is the STOPPED code "0", which restricts the request to stopped
        // strategies.
        WebServiceHelper.getXsatModel().getAutoTradeList(mXSATFunID, mXSATUserID, StrategyStatus.STOPPED.getStatus(),
                new RequestCallback<StoppedListResponse>() {
                    @Override
                    public void onSuccess(Response<StoppedListResponse> response) {
                        StoppedListResponse data = response.getData();
                        // Called before the null check. The fragment ignores a null body.
                        mView.showUpdateTime(data);
                        // isEmpty also covers a null Result, so getResult() below is never null.
                        if (data == null || data.isEmpty()) {
                            mDataList.clear();
                        } else {
                            // Keeps the reply's own list object. The views only get copies of it.
                            mDataList = data.getResult().getList();
                        }
                        showItems(new ArrayList<>(mDataList));
                    }

                    @Override
                    public void onError(ServiceException error) {
                        logger.error("Refresh XSAT List error:{}", error.getMessage());
                        // Cleared so that a later search shows the empty state instead of stale
                        // rows.
                        mDataList.clear();
                        mView.showError(error);
                    }
                });
    }

    private void showItems(List<StoppedStrategyItem> list) {
        if (list.isEmpty()) {
            mView.showEmpty();
        } else {
            mView.showList(list);
        }
    }

    @Override
    public void search(String query) {
        if (DjHelper.isNullOrEmpty(query)) {
            showItems(new ArrayList<>(mDataList));
        } else {
            List<StoppedStrategyItem> list = new ArrayList<>();
            query = query.toLowerCase();
            for (StoppedStrategyItem data : mDataList) {
                // Case-insensitive substring match on the name. For example, "ma" matches "Alpha
                // MA".
                if (data.getName().toLowerCase().contains(query)) {
                    list.add(data);
                }
            }
            showItems(list);
        }
    }
}
