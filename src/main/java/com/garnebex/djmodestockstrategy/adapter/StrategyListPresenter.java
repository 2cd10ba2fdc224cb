/*
 * Presenter for the user's own strategy package list. refresh follows the same steps as the broker
 * presenter but uses fetchPkgMy and setMyStockStrategyPkgList. Each time it displays a result, it
 * also enables the mode host's title button only when the list is non-empty. buildStrategyName
 * sends a package list through queryStrategy and refreshes when that succeeds. onAction reloads
 * packages through StrategyPkgManager before passing the default package name to the view.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.view.View;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodestockstrategy.StrategyResources;
import com.garnebex.djmodestockstrategy.manager.StrategyPkgManager;
import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackageResponse;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class StrategyListPresenter extends BasePresenter implements ReportContract.ReportCompletion {
    public StrategyListPresenter(ReportContract.ReportListView view) {
        super(view);
    }

    @Override
    public void refresh() {
        // Loading is hidden only when a list is displayed, whether new or cached.
        mView.showLoading();
        StrategyCheckSum.getInstance().fetchPkgMy(new RequestCallback<StockPackageResponse>() {
            @Override
            public void onSuccess(Response<StockPackageResponse> response) {
                try {

                    // A missing part of the response or an out-of-range group type throws before
                    // anything is cached, so the catch leaves the stored list and checksum as they
                    // were.
                    final List<StockPackage> stockStrategyPkgList = response.getData().getResult().getPackageList();
                    for (StockPackage stockPackage : stockStrategyPkgList) {
                        stockPackage.setCategory(buildStrategyNames(stockPackage.getSimpleStrategyList()));
                    }
                    StrategyPkgManager.getInstance().setMyStockStrategyPkgList(stockStrategyPkgList);
                    // Headers are stored only once the list is cached, so a body that fails to
                    // parse leaves the old checksum and the next refresh fetches the list again.
                    StrategyCheckSum.getInstance().setPkgMy(response.getHeaders());

                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // The title button is enabled only when at least one package exists,
                            // and this runs on the main thread together with the list update; a
                            // screen destroyed meanwhile has no mode host left.
                            if (StockStrategyMode.getModeHost() != null) {
                                StockStrategyMode.getModeHost().updateTitleButton(!stockStrategyPkgList.isEmpty());
                            }
                            mView.showConditions(stockStrategyPkgList);
                            mView.hideLoading();
                        }
                    });

                } catch (Exception e) {
                    // Failures while reading or labelling the list show the generic internal error
                    // text.
                    logger.error(e.getMessage(), e);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showErrorMessage(ThemeManager.getInstance().getUIText(StrategyResources.StringRes.internal_error));
                        }
                    });
                }
            }

            @Override
            public void onError(final ServiceException error) {
                // 304 Not Modified means no new list was sent, so the cached list is shown and the
                // title button is set from it.
                if (HttpURLConnection.HTTP_NOT_MODIFIED == error.getStatusCode()) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read inside the posted runnable, so the list shown is whatever the
                            // cache holds when the main thread runs it.
                            final List<StockPackage> pkgList = StrategyPkgManager.getInstance().getMyStockStrategyPkgList();
                            if (StockStrategyMode.getModeHost() != null) {
                                StockStrategyMode.getModeHost().updateTitleButton(!pkgList.isEmpty());
                            }
                            mView.showConditions(pkgList);
                            mView.hideLoading();
                        }
                    });
                } else {
                    logger.error(error.getMessage(), error);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Retry repeats the whole refresh, including showing loading again.
                            mView.showRetryDialog(
                                    error.getMessage(),
                                    ThemeManager.getInstance().getUIText(StrategyResources.StringRes.string_GEN_Net_Error),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            refresh();
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void buildStrategyName(StrategyPackageList pkgList) {
        StrategyCheckSum.getInstance().queryStrategy(pkgList, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main thread because refresh calls the view's showLoading
                        // directly.
                        refresh();
                    }
                });
            }

            @Override
            public void onError(ServiceException error) {
                logger.error(error.getMessage(), error);
            }
        });
    }

    @Override
    public void onAction() {
        // The view must also implement ReportContract.ReportCallback, since the posted runnable
        // casts mView to it. The default package name is read only after fetchStrategyPkgList
        // reports completion.
        StrategyPkgManager.getInstance().fetchStrategyPkgList(new Runnable() {
            @Override
            public void run() {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ReportContract.ReportCallback)mView).onItemSelected(StrategyPkgManager.getInstance().getDefaultPkgName());
                    }
                });
            }
        });
    }
}
