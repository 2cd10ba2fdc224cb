/*
 * Drives a strategy report screen. load passes the category and index-group columns to the view.
 * applyFilters turns the chosen strategy ids into a JSON list request, then caches, indexes and
 * shows the stock result. refresh re-fetches the strategy index only when StrategyInfoManager
 * reports the group data expired, and otherwise shows the held index at once. buildConditions
 * sorts strategies into one package list per category for the pager adapters. Inside the network
 * callbacks, every view update is posted through MainThread.post. A 304 Not Modified error shows
 * the held copy, and any other error offers a retry dialog that repeats the same call.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.view.View;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djmodestockstrategy.StrategyResources;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract.ReportPresenter;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract.ReportView;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.manager.StrategyResponseCache;
import com.garnebex.djmodestockstrategy.model.Strategy;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.model.strategylist.StrategyListItem;
import com.garnebex.djmodestockstrategy.model.strategylist.StrategyListRequest;
import com.garnebex.djmodestockstrategy.model.packagelist.StockPackageMap;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;
import com.garnebex.djmodestockstrategy.stockpackage.SubFolderPackage;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ConditionStrategyPresenter extends BasePresenter implements ReportPresenter {

    private final Logger logger = new LoggerWrapper(getClass());
    /**
     * Read once in the constructor, so its length fixes how many category buckets buildConditions
     * returns for this presenter's lifetime.
     */
    private String[] mCategoryStrArray;

    public ConditionStrategyPresenter(ReportView view) {
        super(view);
        this.mCategoryStrArray = StrategyInfoManager.getInstance().getCategoryStrArray();
    }

    @Override
    public void load() {
        // If the view is not a ReportView, load does nothing at all.
        if (this.mView instanceof ReportView) {
            ((ReportView) this.mView).showColumns(StrategyInfoManager.getInstance().getCategoryStrArray(),
                    StrategyInfoManager.getInstance().getIndexGroupTypeArray());
        }
    }

    @Override
    public void applyFilters(final List<String> filterStrategies) {
        // An empty selection returns before showLoading, so no request is sent and the view state
        // is unchanged.
        if (filterStrategies.isEmpty()) {
            return;
        }
        mView.showLoading();
        // Each id becomes one request item with only its strategy id set, in the order given.
        List<StrategyListItem> strategies = new ArrayList<>();
        for (String filterStrategy : filterStrategies) {
            StrategyListItem item = new StrategyListItem();
            item.setStrategyId(filterStrategy);
            strategies.add(item);
        }
        StrategyListRequest request = new StrategyListRequest();
        request.setStrategyList(strategies);
        String requestString = GsonUtil.toJson(request);
        StrategyCheckSum.getInstance().fetchResultStockOnly(false, requestString, new RequestCallback<StockPackageMap>() {

            @Override
            public void onSuccess(Response<StockPackageMap> response) {
                try {
                    final StockPackageMap strategyResponseResult = response.getData();

                    // The response is cached before buildMap runs. A null body therefore fails in
                    // buildMap and reaches the catch, which shows the internal-error text.
                    StrategyResponseCache.getInstance().setStrategyStockResponseResult(strategyResponseResult);
                    strategyResponseResult.buildMap();
                    // The response headers go to StrategyCheckSum only after the data has been
                    // cached and indexed without error.
                    StrategyCheckSum.getInstance().setResultStockOnly(response.getHeaders());
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            ((ReportView) mView).showReport(strategyResponseResult);
                            mView.hideLoading();
                        }
                    });
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            mView.showErrorMessage(ThemeManager.getInstance().getUIText(
                                    StrategyResources.StringRes.internal_error));
                        }
                    });
                }
            }

            @Override
            public void onError(final ServiceException error) {
                // 結果表單未修改
                if (HttpURLConnection.HTTP_NOT_MODIFIED == error.getStatusCode()) {
                    // The report shown is whatever StrategyResponseCache holds from the last
                    // successful stock-result fetch.
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            ((ReportView) mView).showReport(StrategyResponseCache.getInstance()
                                    .getStrategyStockResponseResult());
                            mView.hideLoading();
                        }
                    });
                } else {
                    // Any non-304 error is logged, and the retry dialog shows the error message
                    // with the network-error text. Its click calls applyFilters again with the
                    // same captured filter list.
                    logger.error(error.getMessage(), error);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showRetryDialog(error.getMessage(), ThemeManager.getInstance().getUIText(
                                    StrategyResources.StringRes.string_GEN_Net_Error), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applyFilters(filterStrategies);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns an array indexed by group type, with one list per category. For three categories, a
     * strategy with group type 1 lands in result[1]. Strategies with group type -2 are left out.
     * Any other group type outside 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public List<StockPackage>[] buildConditions(List<Strategy> strategies) {

        @SuppressWarnings("UnnecessaryLocalVariable")
        int length = mCategoryStrArray.length;
        // Every slot is filled with an empty list first, so a category with no strategies yields
        // an empty list rather than null.
        List<StockPackage>[] result = new ArrayList[length];
        for (int i = 0; i < length; i++) {
            result[i] = new ArrayList<>();
        }

        for (Strategy cond : strategies) {
            if (-2 == cond.getGroupType()) {
                continue;
            }

            // Each strategy becomes one SubFolderPackage that wraps exactly one StrategyItem and
            // carries the strategy's sub-folder name and index.
            SubFolderPackage pkg = new SubFolderPackage();
            pkg.setId(getStrategyName(cond));
            pkg.setName(cond.getFmtDefName());
            pkg.setBuySellType(cond.getBuySellType());

            List<StrategyItem> strategyDbs = new ArrayList<>();
            StrategyItem db = new StrategyItem();
            // If the deep copy fails, the error is logged and the item is still built and added,
            // just without an original strategy.
            try {
                db.setOriStrategy(cond.copyDeep());
            } catch (CloneNotSupportedException e) {
                logger.error(e.getMessage(), e);
            }
            db.setId(cond.getEffectiveId());
            db.setGroupType(cond.getGroupType());
            // buildStrategyName is called only after db has its id and group type.
            pkg.setCategory(buildStrategyName(db));
            strategyDbs.add(db);
            pkg.setSimpleStrategyList(strategyDbs);
            pkg.setSubFolder(cond.getSubFolder());
            pkg.setSubFolderIdx(cond.getSubFolderIdx());
            result[cond.getGroupType()].add(pkg);

        }
        return result;
    }

    /**
     * The package id is the strategy's effective id, so it matches the id of the single
     * StrategyItem inside the package.
     */
    private String getStrategyName(Strategy db) {
        return db.getEffectiveId();
    }

    @Override
    public void refresh() {

        // castView stays null when the view is not a ReportView. Both the callbacks and the
        // non-expired branch call it directly, so refresh needs a ReportView.
        ReportView castView;
        if (this.mView instanceof ReportView) {
            castView = (ReportView) this.mView;
        } else {
            castView = null;
        }

        // The network fetch and loading indicator happen only for expired group data. Otherwise
        // the held index is shown synchronously.
        if (StrategyInfoManager.getInstance().isGroupDataExpired()) {
            this.mView.showLoading();

            final ReportView finalCondStrategyView = castView;
            StrategyCheckSum.getInstance().fetchInfo(new RequestCallback<StrategyIndex>() {
                @Override
                public void onSuccess(Response<StrategyIndex> response) {
                    try {
                        final StrategyIndex result = response.getData();
                        // The index is rebuilt before it is stored. The group expiry date comes
                        // from the response result's expire time, and the info headers are saved
                        // last.
                        result.rebuildIndex();
                        StrategyInfoManager.getInstance().setGroupExpDate(response.getData().getResult().getExpireTime());
                        StrategyInfoManager.getInstance().setStrategyInfoListResult(response.getData());
                        StrategyCheckSum.getInstance().setInfo(response.getHeaders());
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                finalCondStrategyView.showReportDetail(result);
                                mView.hideLoading();
                            }
                        });
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.showErrorMessage(ThemeManager.getInstance().getUIText(
                                        StrategyResources.StringRes.internal_error));
                            }
                        });
                    }
                }

                @Override
                public void onError(final ServiceException error) {
                    // 策略指標檔未修改
                    if (HttpURLConnection.HTTP_NOT_MODIFIED == error.getStatusCode()) {
                        // The held result is shown on the main thread, and loading is hidden.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                finalCondStrategyView.showReportDetail(StrategyInfoManager.getInstance().getStrategyInfoListResult());
                                mView.hideLoading();
                            }
                        });
                    } else {
                        logger.error(error.getMessage(), error);
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.showRetryDialog(error.getMessage(), ThemeManager.getInstance().getUIText(
                                        StrategyResources.StringRes.string_GEN_Net_Error), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry re-runs refresh as a whole, so the expiry
                                        // check is made again before any fetch.
                                        refresh();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // No loading indicator is shown on this path, because nothing waits on the network.
            castView.showReportDetail(StrategyInfoManager.getInstance().getStrategyInfoListResult());
        }
    }
}
