/*
 * Finds out whether the user's auto-trade permission is in use on another platform and reports the
 * answer through Callback. checkOtherPlatformOnline queries the web service only when a login is
 * active, the user info's current JD auth index is 0, the user has auto-trade permission and the
 * XQ trade connection is not connected. Every other case answers false at once. The remote answer
 * comes back through the request's onSuccess or onError.
 */
package com.garnebex.djappbase.controller.mainframe;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 檢查使用者的自動交易權限是否已在其他平台使用中的檢查器物件
 *
 */
public class OtherPlatformChecker {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 查詢自動交易權限在線為狀態物件的介面類別
     */
    public interface Callback {
        void onResult(boolean isOnline);
    }

    /**
     * 查詢自動交易權限線上狀態的方法，如果是Login OK 狀態、有自動交易權限且交易連線尚未建立，
     * 則向Web Service查詢該權限是否在其他平台使用中；其餘情況回應false
     */
    public void checkOtherPlatformOnline(final Callback callback) {

        if (TradeAuthManager.getInstance().getCurrentLogin() != null && TradeAuthManager.getInstance().getCurrentLogin().mIsLogined) {
            if (TradeAuthManager.getInstance().getUserInfo() != null && TradeAuthManager.getInstance().getUserInfo().getCurrentJDAuthIndex() == 0 && TradeAuthManager.getInstance().getUserInfo().hasAutoTradeAuth()) {
                boolean connectedMrtAP = isMrtConnected();
                if (!connectedMrtAP) {
                    queryOtherPlatformOnline(callback);
                    return;
                }
            }
        }
        // Every path that does not query ends here, so each of them answers false exactly once.
        notifyCallback(callback, false);
    }

    private void notifyCallback(Callback callback, boolean b) {
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onResult(b);
        }
    }

    /** XQ交易系統是否處於已連線狀態 */
    private boolean isMrtConnected() {
        return SpotStatus.isConnectedState(TradeServiceHost.getConnectionStatus(TradeSystem.XQ.getSID()));
    }

    private void queryOtherPlatformOnline(final Callback callback) {
        String djidentity = AppContextHolder.getAppBuildInfo().getAppID();
        // getUserInfo is non-null here because checkOtherPlatformOnline checked it before calling
        // this method.
        String login_id = TradeAuthManager.getInstance().getUserInfo().getEncryptUserFullID();
        WebServiceHelper.getSvcModel(false).getOtherPlatformUserOnline(djidentity, login_id, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                logger.info("OtherPlatformUserOnline:{}", response.getData().equals("1"));
                // Only data equal to "1" means online; any other value answers false.
                if (response.getData().equals("1")) {
                    notifyCallback(callback, true);
                } else {
                    notifyCallback(callback, false);
                }
            }

            @Override
            public void onError(ServiceException error) {
                logger.error("requestOtherPlatformUserOnline error:{}", error.getMessage());
                // A failed request is reported as not online, so callers cannot tell an error from
                // an offline result.
                notifyCallback(callback, false);
            }
        });
    }
}
