/*
 * Runs the strategy list screen's network and sorting work for a non-null StrategyListView.
 * queryStrategy fetches one tab's results through StrategyCheckSum, caches them, and on 304 Not
 * Modified shows the cached copy. saveStrategy posts a JSON package through WebServiceHelper, and
 * deleteStrategy sends a package list through StrategyCheckSum. In all three, view updates are
 * posted to the main thread. sortStocks runs synchronously and shows a sorted copy of the list.
 */
package com.garnebex.djmodestockstrategy.presenter.strategy;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djmodestockstrategy.mvp.contract.StrategyListContract.StrategyListView;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.manager.StrategyResponseCache;
import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.model.strategylist.StrategyListItem;
import com.garnebex.djmodestockstrategy.model.strategylist.StrategyListRequest;
import com.garnebex.djmodestockstrategy.model.filter.FilterResultResponse;
import com.garnebex.djmodestockstrategy.model.filter.FilterSymbolResult;
import com.garnebex.djmodestockstrategy.model.save.StrategySaveRequest;
import com.garnebex.djmodestockstrategy.presenter.sort.LocaleNameComparator;
import com.garnebex.djmodestockstrategy.presenter.sort.NumericStockComparator;
import com.garnebex.djmodestockstrategy.presenter.sort.SortOrder;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class StrategyPresenter {

    /**
     * An rtSort of -1 selects the name sort. Any other value is used as a column index into each
     * entry's result list.
     */
    private static final int SORT_INDEX_PRODUCT = -1;

    private final Logger logger = new LoggerWrapper(getClass());
    private StrategyListView mView;

    public StrategyPresenter(StrategyListView view) {
        if (null == view)
            throw new RuntimeException("Should not assign null view to init presenter!");
        else
            this.mView = view;
    }

    /**
     * The request holds a single item with the tab id and date, and forceUpdate is passed to
     * fetchResultAll unchanged.
     */
    public void queryStrategy(String strategyTabId, String strategyTabDate, boolean forceUpdate) {
        mView.showLoading();

        List<StrategyListItem> items = new ArrayList<>();
        StrategyListItem item = new StrategyListItem();
        item.setStrategyId(strategyTabId);
        item.setDate(strategyTabDate);
        items.add(item);
        StrategyListRequest strategyRequest = new StrategyListRequest();
        strategyRequest.setStrategyList(items);
        String body = GsonUtil.toJson(strategyRequest);
        StrategyCheckSum.getInstance().fetchResultAll(forceUpdate, body, new RequestCallback<FilterResultResponse>() {
            @Override
            public void onSuccess(Response<FilterResultResponse> response) {
                StrategyCheckSum.getInstance().setResultAll(response.getHeaders());
                final FilterResultResponse strategyResponseResult = response.getData();

                // The stored result is what the 304 branch below shows when the server reports no
                // change.
                StrategyResponseCache.getInstance().setStrategyResponseResult(strategyResponseResult);

                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        mView.showStrategy(strategyResponseResult);
                        mView.hideLoading();
                    }
                });
            }

            @Override
            public void onError(final ServiceException error) {
            	if (HttpURLConnection.HTTP_NOT_MODIFIED == error.getStatusCode()) {
            		MainThread.post(new Runnable() {

						@Override
						public void run() {
	                        mView.showStrategy(StrategyResponseCache.getInstance().getStrategyResponseResult());
	                        mView.hideLoading();
						}
            			
            		});
            	} 
            	else {
                	// Other errors show the raw error message, with no retry, and loading is not
                	// hidden on this path.
                	MainThread.post(new Runnable() {
    
                		@Override
                		public void run() {
                			logger.error(error.getMessage(), error);
                			mView.showErrorMessage(error.getMessage());
                		}
                	});
            	}
            }
        });
    }

    /**
     * The request is sent with the app id and the user's encrypted full id. The response body is
     * not read, and only success or failure matters.
     */
    public void saveStrategy(StrategySaveRequest request) {
        mView.showLoading();

        String json = GsonUtil.toJson(request);
        WebServiceHelper.getWebStockStrategyModel().addStrategyPackage(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), json, new RequestCallback<Object>() {

                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            // onStrategySaved and hideLoading are posted to the main thread.
                            MainThread.post(new Runnable() {

                                @Override
                                public void run() {
                                    mView.onStrategySaved();
                                    mView.hideLoading();
                                }
                            });
                        } catch (Exception e) {
                            MainThread.post(new Runnable() {

                                @Override
                                public void run() {
                                    mView.hideLoading();
                                }
                            });
                            logger.error(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(ServiceException error) {
                        // A failed save only hides loading and logs the error, so the view gets no
                        // error message.
                        MainThread.post(new Runnable() {

                            @Override
                            public void run() {
                                mView.hideLoading();
                            }
                        });
                        logger.error(error.getMessage(), error);
                    }
                });
    }

    /**
     * Deletion goes through StrategyCheckSum.queryStrategy with the package list, and success
     * calls onStrategiesDeleted.
     */
    public void deleteStrategy(StrategyPackageList request) {
        mView.showLoading();

        StrategyCheckSum.getInstance().queryStrategy(request, new RequestCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        mView.onStrategiesDeleted();
                        mView.hideLoading();
                    }
                });
            }

            @Override
            public void onError(final ServiceException error) {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        logger.error(error.getMessage(), error);
                        mView.showErrorMessage(error.getMessage());
                    }
                });
            }

        });
    }

    public void sortStocks(List<FilterSymbolResult> pkgs, int rtSort, SortOrder order) {
        mView.showLoading();
        // The sort works on a copy, so the caller's list keeps its order. Collections.sort is
        // stable, so entries that compare equal keep their relative order.
        List<FilterSymbolResult> pkgList = new ArrayList<FilterSymbolResult>(pkgs);

        if (SORT_INDEX_PRODUCT == rtSort) {
            Collections.sort(pkgList, new LocaleNameComparator(order));
        } else {
            // For example, rtSort 2 compares entries by getResult().get(2) as decimals.
            Collections.sort(pkgList, new NumericStockComparator(order, rtSort));
        }

        // Sorting is synchronous on the caller's thread, so the view gets the sorted list and
        // hides loading without posting to MainThread.
        mView.showStrategies(pkgList);
        mView.hideLoading();
    }

}
