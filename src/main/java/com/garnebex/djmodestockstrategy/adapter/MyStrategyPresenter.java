/*
 * Loads the broker strategy package list through fetchPkgKgi and hands it to the view. On success
 * each package gets its category text from buildStrategyNames, the list is cached in
 * StrategyPkgManager, and the response headers go back to StrategyCheckSum; only then is the view
 * updated. A 304 status arrives through onError and is answered with the cached list, while other
 * errors open a retry dialog that runs refresh again. Every view call from the callbacks is posted
 * through MainThread.post.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.view.View;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodestockstrategy.StrategyResources;
import com.garnebex.djmodestockstrategy.manager.StrategyPkgManager;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackageResponse;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.List;

public class MyStrategyPresenter extends BasePresenter implements ReportContract.ReportDetailPresenter {
    public MyStrategyPresenter(ReportContract.ReportBrowser view) {
        super(view);
    }

    @Override
    public void refresh() {
        // The loading indicator is hidden only on the two paths that display a list.
        mView.showLoading();
        StrategyCheckSum.getInstance().fetchPkgKgi(new RequestCallback<StockPackageResponse>() {
            @Override
            public void onSuccess(Response<StockPackageResponse> response) {
                try {
                    // A missing part of the response, or a group type outside the lookup tables,
                    // throws here and goes to the catch below. Cache and checksum are then left
                    // untouched.
                    final List<StockPackage> stockStrategyPkgList = response.getData().getResult().getPackageList();
                    for (StockPackage stockPackage : stockStrategyPkgList) {
                        stockPackage.setCategory(buildStrategyNames(stockPackage.getSimpleStrategyList()));
                    }
                    StrategyPkgManager.getInstance().setBrokerStockStrategyPkgList(stockStrategyPkgList);
                    // Headers are stored only once the list is cached, so a body that throws
                    // above leaves the old checksum and the next refresh fetches the list again.
                    StrategyCheckSum.getInstance().setPkgKgi(response.getHeaders());

                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showConditions(stockStrategyPkgList);
                            mView.hideLoading();
                        }
                    });
                } catch (Exception e) {
                    // Any failure in reading or labelling the list shows the generic internal
                    // error text.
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
                // 304 Not Modified means the server sent no new list, so the list cached by the
                // last successful load is shown as if it had just arrived.
                if (HttpURLConnection.HTTP_NOT_MODIFIED == error.getStatusCode()) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showConditions(StrategyPkgManager.getInstance().getBrokerStockStrategyPkgList());
                            mView.hideLoading();
                        }
                    });
                } else {
                    logger.error(error.getMessage(), error);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog shows the server message and a network error text. Its
                            // button calls refresh, which shows loading and repeats the whole
                            // request.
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
}
