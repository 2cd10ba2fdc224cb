/*
 * Fetches the user's auto-trade strategy list, filters it and sends it to the view. It reschedules
 * a silent reload 60 s after every reply while the screen is visible, and sends stop commands for
 * one strategy or for all. Replies arrive on the request thread and are re-posted to MainThread,
 * so mDataList, mShowStoppedXSSet and mComputerName are only touched there. onVisible clears
 * mHidden and requests the list. Each reply, success or error, queues the next reload. onInvisible
 * sets mHidden and cancels any pending reload, which stops the cycle.
 */
package com.garnebex.djcoreapp.mode.xsat;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.mode.xsat.model.StopStrategyResponse;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse.StoppedListResult.StoppedStrategyItem;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ### Requests and updates the XSAT strategy list, refreshing it automatically
 */
public class StoppedStrategyPresenter implements StrategyMonitorContract.Presenter {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 60 * 1000 = 60000, the delay given to MainThread.postDelayed for each automatic reload.
     */
    private static final int AUTO_REFRESH_PERIOD = 60 * 1000;

    private final StrategyMonitorContract.View2 mView;
    /**
     * Last list shown. A successful reply replaces it with a new filtered list, and an empty, null
     * or failed reply clears it. search, stopStrategy and stopAll read it, and the stop methods
     * change its items' state in place.
     */
    private List<StoppedStrategyItem> mDataList = new ArrayList<>();
    /**
     * Ids of strategies that stay listed even when their state is STOPPED. onUserDataUpdate,
     * stopStrategy and markAllStopping add to it, and only onOpenFullScreen empties it.
     */
    private final Set<String> mShowStoppedXSSet = new HashSet<>();
    /**
     * Kept from the last reply that had a result, so onConnectionChanged can pass it on. It stays
     * empty until then.
     */
    private String mComputerName = "";
    /**
     * The one pending reload, or null when none is queued. It is guarded by the synchronized
     * schedule and cancel methods.
     */
    private Runnable mRefreshRunnable;
    /**
     * Written by onVisible and onInvisible, and read in scheduleAutoRefresh from a posted
     * runnable.
     */
    private volatile boolean mHidden;

    public StoppedStrategyPresenter(StrategyMonitorContract.View2 view) {
        mView = view;
    }

    @Override
    public void onVisible() {
        // Cleared before the request, so the reply's scheduleAutoRefresh does not return early.
        mHidden = false;
        refresh();
    }

    @Override
    public void onInvisible() {
        // Set first, so a reply that arrives after this point cancels and does not requeue.
        mHidden = true;
        cancelAutoRefresh();
    }

    @Override
    public void onUserDataUpdate() {
        // Every id now shown is added to the set, so an item that has turned STOPPED is still kept
        // by filterStopped after the silent reload. For example, shown item A becomes state "0"
        // and remains in the list.
        for (StoppedStrategyItem data : mDataList) {
            mShowStoppedXSSet.add(data.getId());
        }
        requestStoppedList(true);
    }

    @Override
    public void refresh() {
        requestStoppedList(false);
    }

    /**
     * With silence false, the view is first switched to showContent. Automatic reloads and
     * onUserDataUpdate pass true and leave the view as it is.
     */
    private void requestStoppedList(boolean silence) {
        if (!silence) {
            mView.showContent();
        }
        String mXSATFunID = AppContextHolder.getAppBuildInfo().getAppID();
        String mXSATUserID = TradeAuthManager.getInstance2().getUserInfo().getUserFullID();
        // The third argument is empty here, while StoppedStrategyListPresenter passes the STOPPED
        // code.
        WebServiceHelper.getXsatModel().getAutoTradeList(mXSATFunID, mXSATUserID, "",
                new RequestCallback<StoppedListResponse>() {
                    @Override
                    public void onSuccess(final Response<StoppedListResponse> response) {
                        // The replies come on the request's thread; they are handled on the main
                        // thread, which owns the views.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // Scheduled before any branch, so a null body also leads to the
                                // next reload.
                                scheduleAutoRefresh();
                                StoppedListResponse responseBody = response.getData();
                                // A null body or null result empties the list before getResult() is read.
                                if (responseBody == null || responseBody.getResult() == null) {
                                    mDataList.clear();
                                    showItems(mDataList);
                                    return;
                                }
                                mComputerName = responseBody.getResult().getComputerName();
                                mView.showUpdateTime(responseBody);
                                // The first argument is true when either monitor flag in the
                                // result is 0.
                                mView.showConnectionError(isMonitorInactive(responseBody), mComputerName);
                                // 安控主機不正常的錯誤訊息，即使庫存是空仍要顯示
                                if (responseBody.isEmpty()) {
                                    mDataList.clear();
                                } else {
                                    // Each reply builds a new list rather than changing the old
                                    // one in place.
                                    mDataList = filterStopped(responseBody.getResult().getList(), mShowStoppedXSSet);
                                }
                                showItems(mDataList);
                            }
                        });
                    }

                    @Override
                    public void onError(final ServiceException error) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                logger.error("Refresh XSAT List error:{}", error.getMessage());
                                scheduleAutoRefresh();
                                // The list is cleared so that a search after an error shows no
                                // data.
                                mDataList.clear();
                                mView.showRequestError(error);
                            }
                        });
                    }
                });
    }

    /**
     * 移除不在 stoppedIDs 中的已停止策略
     */
    private List<StoppedStrategyItem> filterStopped(List<StoppedStrategyItem> list, Set<String> stoppedIDs) {
        // Items that are not STOPPED are always kept, including unknown codes, which fromCode maps
        // to ERROR. A STOPPED item is kept only if its id is in stoppedIDs. For example, [A "0" in
        // set, B "0" not in set, C "2"] gives [A, C].
        List<StoppedStrategyItem> filteredList = new ArrayList<>();
        for (StoppedStrategyItem item : list) {
            StrategyStatus status = StrategyStatus.fromCode(item.getState());
            if (StrategyStatus.STOPPED == status && !stoppedIDs.contains(item.getId())) {
                continue;
            }
            filteredList.add(item);
        }
        return filteredList;
    }

    private boolean isMonitorInactive(StoppedListResponse data) {
        // Only called after the result was checked as non-null. IsMonitor 1 with IsSentWarnMsg 0
        // gives true.
        return data.getResult().getIsMonitor() == 0 || data.getResult().getIsSentWarnMsg() == 0;
    }

    private synchronized void scheduleAutoRefresh() {
        // Cancelled first, so at most one reload is queued. Once hidden, the cancel still runs but
        // nothing new is queued.
        cancelAutoRefresh();
        if (mHidden) {
            return;
        }
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                requestStoppedList(true);
                // Drops the reference to itself after it has run. The next reload is queued by the
                // reply to this request.
                cancelAutoRefresh();
            }
        };
        MainThread.postDelayed(mRefreshRunnable, AUTO_REFRESH_PERIOD);
    }

    private synchronized void cancelAutoRefresh() {
        if (mRefreshRunnable != null) {
            MainThread.cancel(mRefreshRunnable);
            mRefreshRunnable = null;
        }
    }

    private void showItems(List<StoppedStrategyItem> list) {
        if (list.isEmpty()) {
            mView.showNoData();
        } else {
            // The second argument tells the view whether every shown item is stopped or stopping.
            mView.showStrategies(list, allStopped(list));
        }
    }

    /**
     * Compares the raw state strings with "0" or "4". A null state counts as not stopped. An empty
     * list would return true, but showItems never passes one here.
     */
    private boolean allStopped(List<StoppedStrategyItem> list) {
        for (StoppedStrategyItem data : list) {
            if (!StrategyStatus.STOPPED.getStatus().equals(data.getState())
                    && !StrategyStatus.STOPPING.getStatus().equals(data.getState())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void search(String query) {
        if (DjHelper.isNullOrEmpty(query)) {
            // With an empty query, a copy of the whole cached list is shown.
            showItems(new ArrayList<>(mDataList));
        } else {
            List<StoppedStrategyItem> list = new ArrayList<>();
            query = query.toLowerCase();
            for (StoppedStrategyItem data : mDataList) {
                // Case-insensitive substring match on the name. For example, "ab" matches "MyAbc".
                if (data.getName().toLowerCase().contains(query)) {
                    list.add(data);
                }
            }
            showItems(list);
        }
    }

    @Override
    public void stopStrategy(final StoppedStrategyItem data, final boolean clearOrder) {
        mView.showStoppingProgress();
        final String strategyID = data.getId();
        // The id is added and the item marked STOPPING before the request. The next reload then
        // keeps the item even once it reports STOPPED.
        mShowStoppedXSSet.add(strategyID);
        data.setState(StrategyStatus.STOPPING.getStatus());
        // The full cached list is redrawn, not any filtered search result.
        showItems(mDataList);
        String mXSATFunID = AppContextHolder.getAppBuildInfo().getAppID();
        String mXSATUserID = TradeAuthManager.getInstance2().getUserInfo().getUserFullID();
        WebServiceHelper.getXsatModel().setAutoTradeState(mXSATFunID, mXSATUserID, strategyID, false, clearOrder,
                new RequestCallback<StopStrategyResponse>() {

                    @Override
                    public void onSuccess(final Response<StopStrategyResponse> response) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                StopStrategyResponse body = response.getData();
                                // A null body or an error result counts as failure. The item stays
                                // marked STOPPING locally until the next reload replaces it.
                                if (body == null || body.isError()) {
                                    mView.showSendError(data, clearOrder);
                                } else {
                                    mView.showCommandSent(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final ServiceException error) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                logger.error("Stop XSAT Strategy error:{}\n{}", strategyID, error.getMessage());
                                mView.showSendError(data, clearOrder);
                            }
                        });
                    }
                });
    }

    @Override
    public void stopAll(final boolean clearOrder) {
        mView.showStoppingProgress();
        // Every cached item becomes STOPPING, and its id is kept for later reloads.
        markAllStopping(mDataList);
        showItems(mDataList);
        String mXSATFunID = AppContextHolder.getAppBuildInfo().getAppID();
        String mXSATUserID = TradeAuthManager.getInstance2().getUserInfo().getUserFullID();
        // Sends an empty id, where stopStrategy sends one strategy's id.
        WebServiceHelper.getXsatModel().setAutoTradeState(mXSATFunID, mXSATUserID, "", false, clearOrder,
                new RequestCallback<StopStrategyResponse>() {

                    @Override
                    public void onSuccess(final Response<StopStrategyResponse> response) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                StopStrategyResponse data = response.getData();
                                if (data == null || data.isError()) {
                                    mView.showStopAllError(clearOrder);
                                } else {
                                    mView.showStopAllSent();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final ServiceException error) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                logger.error("Stop All XSAT Strategy error:{}", error.getMessage());
                                mView.showStopAllError(clearOrder);
                            }
                        });
                    }
                });
    }

    private void markAllStopping(List<StoppedStrategyItem> list) {
        for (StoppedStrategyItem item : list) {
            mShowStoppedXSSet.add(item.getId());
            item.setState(StrategyStatus.STOPPING.getStatus());
        }
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
        // Forwards the flag together with the last known computer name.
        mView.showConnectionError(isOnline, mComputerName);
    }

    @Override
    public void onOpenFullScreen() {
        // Emptying the set means the next reload drops STOPPED items again, unless they are added
        // back.
        mShowStoppedXSSet.clear();
    }
}
