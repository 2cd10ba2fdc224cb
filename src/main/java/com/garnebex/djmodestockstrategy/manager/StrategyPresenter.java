/*
 * Drives a toggle view over the strategy module and loads the strategy catalog before the view is
 * shown. start loads the data and then shows the view on. A connection-status callback reloads the
 * data once the trade connection is connected and then shows it off. loadStrategyData reuses the
 * cached group data while isGroupDataExpired is false. Otherwise it fetches the index, stores the
 * result, the expiry and the headers, and treats a 304 as still valid. Each path ends in
 * ensureHiddenSetLoaded, which runs the caller's action on MainThread. stop clears every module
 * singleton, so the next load fetches again.
 */
package com.garnebex.djmodestockstrategy.manager;

import android.view.View;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodestockstrategy.StrategyResources;
import com.garnebex.djmodestockstrategy.common.FieldCache;
import com.garnebex.djmodestockstrategy.product.quote.QuoteSubscriptionManager;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.model.login.LoginResponse;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.mvp.contract.Toggle;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class StrategyPresenter
        implements SpotConnectionManager.StatusChangeListener,
        Toggle.TogglePresenter {

    /**
     * True means no status callback is registered. It starts true, so nothing listens until
     * setEnabled(false).
     */
    private boolean mIsDestroyAll = true;
    private Toggle.ToggleView mView;
    private final Logger logger = new LoggerWrapper(getClass());

    public StrategyPresenter(Toggle.ToggleView view) {
        mView = view;
    }

    @Override
    public boolean isEnabled() {
        return mIsDestroyAll;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsDestroyAll = enabled;

        if (mIsDestroyAll) {
            TradeServiceHost.removeStatusCallback(this);
        } else {
            // The remove comes before the add so a repeated setEnabled(false) call goes through
            // the same remove-then-add pair.
            TradeServiceHost.removeStatusCallback(this);
            TradeServiceHost.addStatusCallback(this);
        }
    }

    // 確保 hidden set 已載入後才執行 callback
    private void ensureHiddenSetLoaded(final Runnable callback) {
        // A non-empty set counts as loaded. If the server returns an empty list, the set stays
        // empty and every later call fetches again.
        if (!StrategyInfoManager.getInstance().getHiddenSet().isEmpty()) {
            MainThread.post(callback);
            return;
        }
        StrategyCheckSum.getInstance().fetchStrategyList(new RequestCallback<LoginResponse>() {
            @Override
            public void onSuccess(Response<LoginResponse> loginResponse) {
                try {
                    Set<String> allStrategySet = new HashSet<>();
                    // Builds a fresh set that replaces the old one instead of merging into it;
                    // duplicate ids collapse.
                    for (String strategyID : loginResponse.getData().getResult().getList()) {
                        allStrategySet.add(strategyID);
                    }
                    StrategyInfoManager.getInstance().setHiddenSet(allStrategySet);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                } finally {
                    // Posted in finally, so the callback still runs when reading the response
                    // throws, though the hidden set may then still be empty.
                    MainThread.post(callback);
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.error(e.getMessage(), e);
                MainThread.post(callback);
            }
        });
    }

    @Override
    public void start() {
        loadStrategyData(new Runnable() {
            @Override
            public void run() {
                mView.showOn();
            }
        });
    }

    @Override
    public void stop() {
        QuoteSubscriptionManager.getInstance().clearSubscriptions();
        FieldCache.getInstance().clearFields();
        StrategyInfoManager.getInstance().reset();
        StrategyPkgManager.getInstance().clearAll();
        StrategyResponseCache.getInstance().clear();
        StrategyCheckSum.getInstance().reset();
    }

    @Override
    public void onStatusChange(Object o, String id,
                               SpotConnectionManager.SpotStatus spotStatus,
                               ConnectionInfo connectionInfo) {
        // Only connected states trigger a reload. Afterwards setEnabled(false) keeps this
        // presenter registered for later status changes.
        if (!SpotConnectionManager.SpotStatus.isConnectedState(spotStatus)) {
            return;
        }
        refreshView();
        setEnabled(false);
    }

    private void refreshView() {
        loadStrategyData(new Runnable() {
            @Override
            public void run() {
                mView.showOff();
            }
        });
    }

    private void loadStrategyData(final Runnable runnable) {
        if (!StrategyInfoManager.getInstance().isGroupDataExpired()) {
            // cache 有效，只需要確保 hidden set 已載入
            ensureHiddenSetLoaded(runnable);
            return;
        }

        // cache 無效，需要重新取得 GroupData
        mView.showLoading();

        StrategyCheckSum.getInstance().fetchInfo(new RequestCallback<StrategyIndex>() {
            @Override
            public void onSuccess(Response<StrategyIndex> strategyInfoListResponse) {
                try {
                    // Any exception from here to the setInfo call is caught below and shown as the
                    // internal-error message.
                    strategyInfoListResponse.getData().rebuildIndex();
                    StrategyInfoManager.getInstance().setGroupExpDate(
                            strategyInfoListResponse.getData().getResult().getExpireTime());
                    StrategyInfoManager.getInstance().setStrategyInfoListResult(
                            strategyInfoListResponse.getData());
                    // The response headers are stored once the result is held, so a later
                    // fetchInfo can get a 304 for unchanged data.
                    StrategyCheckSum.getInstance().setInfo(
                            strategyInfoListResponse.getHeaders());

                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // hideLoading runs right after this call returns, while a hidden-set
                            // fetch may still be pending, so the action can run later.
                            ensureHiddenSetLoaded(runnable);
                            mView.hideLoading();
                        }
                    });
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showErrorMessage(
                                    ThemeManager.getInstance().getUIText(
                                            StrategyResources.StringRes.internal_error));
                        }
                    });
                }
            }

            @Override
            public void onError(final ServiceException e) {
                // A 304 leaves the stored index and expiry as they are and continues as if the
                // fetch had succeeded.
                if (HttpURLConnection.HTTP_NOT_MODIFIED == e.getStatusCode()) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ensureHiddenSetLoaded(runnable);
                            mView.hideLoading();
                        }
                    });
                    return;
                }

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.error(e.getMessage(), e);
                        mView.showRetryDialog(e.getMessage(),
                                ThemeManager.getInstance().getUIText(
                                        StrategyResources.StringRes.string_GEN_Net_Error),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retries with the same runnable, so showOn or showOff
                                        // still fires after a retry succeeds.
                                        loadStrategyData(runnable);
                                    }
                                });
                    }
                });
            }
        });
    }
}
