/*
 * Registers the device's FCM push token with up to three kinds of backend once a user is logged
 * in. initXpns is the entry point: it drops empty tokens and calls made without a session. It then
 * sends the same app ID, encrypted user ID, device ID, OS release and token to the main data
 * service. It also sends them to the XTM service when the server registry reports XTM, and to each
 * eligible broker's own data model. Every request is asynchronous and shares one pair of handlers
 * that only log the parsed result or the failure; nothing is retried or returned to the caller.
 */
package com.garnebex.djappbase.service.gcm;

import android.os.Build;

import com.garnebex.djappbase.support.PushSettings;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJDeviceTokenResult;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceTokenUploader {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Register FCM token to server. if failed, log error message
     *
     * @param fcmDeviceToken the token from FCM service
     */
    public void initXpns(String fcmDeviceToken) {
        // An empty or null token would register nothing useful, so the call ends before the
        // session is even read.
        if (DjHelper.isNullOrEmpty(fcmDeviceToken)) {
            return;
        }

        UserSession userInfo = TradeAuthManager.getInstance().getUserInfo();
        // Without a logged-in session there is no encrypted user ID to register the token against,
        // so all three uploads are skipped.
        if (userInfo == null) {
            return;
        }

        AppConfig config = AppContextHolder.getAppBuildInfo();
        String releaseVersion = Build.VERSION.RELEASE;
        // The enabled push types string is sent as-is to the main and XTM services; broker uploads
        // compute their own flags per broker instead.
        String type = PushSettings.getEnabledTypes();

        logger.info("initXPNS {}", type);

        // The three uploads are fired back to back without waiting, so their callbacks may
        // complete in any order.
        uploadToWebService(config, userInfo, releaseVersion, fcmDeviceToken, type);

        uploadToXtm(config, userInfo, releaseVersion, fcmDeviceToken, type);

        uploadToBrokers(config, userInfo, releaseVersion, fcmDeviceToken);
    }

    private void uploadToWebService(AppConfig config, UserSession userInfo,
                                    String releaseVersion, String fcmDeviceToken, String type) {
        logger.info("setDeviceToken flags {}", type);

        WebServiceHelper.getDataModel().setDeviceToken(
                config.getAppID(), userInfo.getEncryptUserFullID(), DeviceInfo.getDeviceId(), releaseVersion,
                fcmDeviceToken, type, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                 		handleUploadResponse(response);
                    }

					@Override
					public void onError(ServiceException e) {
						handleUploadFailure(e);
					}
                });
	}

	public void uploadToXtm(AppConfig config, UserSession userInfo,
							String releaseVersion, String fcmDeviceToken, String type) {
		if (!ServerRegistry.isXtm()) {
			return;
		}

		logger.info("setDeviceToken XTM flags {}", type);

		WebServiceHelper.getXtmDataModel().setDeviceToken(
				config.getAppID(), userInfo.getEncryptUserFullID(), DeviceInfo.getDeviceId(), releaseVersion,
				fcmDeviceToken, type, new RequestCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						handleUploadResponse(response);
					}

					@Override
					public void onError(ServiceException e) {
						handleUploadFailure(e);
					}
				});
	}

    public void uploadToBrokers(AppConfig config, UserSession userInfo,
                                String osVersion, String token) {
        // Broker registration only happens in default-broker builds; this reads the build info
        // again rather than using the config argument.
        if (!AppContextHolder.getAppBuildInfo().isDefaultBroker()) {
            return;
        }

        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        // A missing level anywhere in the cached broker configuration means there is no list to
        // walk, so nothing is sent.
        if (brokerConfig == null || brokerConfig.brokers == null || brokerConfig.brokers.brokers == null) {
            return;
        }

        //current login broker system.
        String tsid = userInfo.getTSID();
        // A home-broker login registers the token with every cached broker; any other login only
        // with brokers whose TSID equals its own, so a session matching one of five cached brokers
        // sends one request.
        boolean isHomeBroker = TradeSystem.isXqOrMdj(tsid);
        for (BrokerList.Broker broker : brokerConfig.brokers.brokers) {
            if (isHomeBroker || broker.tsid.equals(tsid)) {
            	uploadToBroker(config, userInfo, osVersion, token, broker.tsid);
            }
        }
    }

	private void uploadToBroker(AppConfig config, UserSession userInfo,
								String osVersion, String token, String brokerTsid) {
		PushMsgRegistry registry = PushMsgRegistry.getInstance();
		// Brokers unknown to the push-message registry get no request, even when uploadToBrokers
		// selected them.
		if (!registry.hasBroker(brokerTsid))
			return;

		// Flags are looked up per broker, so each broker can receive a different set of enabled
		// push types.
		String type = PushSettings.getEnabledFlagsFor(brokerTsid);
		logger.info("request Set Multi XTM: {} DeviceToken: {}", brokerTsid, type);

		// The request goes to the data model keyed by the broker TSID rather than to the main or
		// XTM one.
		WebServiceHelper.getDataModelByKey(brokerTsid).setDeviceToken(
				config.getAppID(), userInfo.getEncryptUserFullID(), DeviceInfo.getDeviceId(), osVersion,
				token, type, new RequestCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						handleUploadResponse(response);
					}

					@Override
					public void onError(ServiceException e) {
						handleUploadFailure(e);
					}
				});
	}

	private void handleUploadResponse(Response<String> response) {
		try {
			// The body is XML parsed into DJDeviceTokenResult; a non-null error block marks a
			// server-side rejection even though the transport succeeded.
			DJDeviceTokenResult result = DjHelper.readXml(DJDeviceTokenResult.class, response.getStream());
			if (result.error != null) {
				logger.info("SetDeviceToken Fail! {} {} ({})", result.error.Desc, result.error.Msg,result.error.Code);
			} else {
				logger.info("SetDeviceToken Success! {}", result.data);
			}
		} catch (Exception e) {
			// Parse and stream errors are caught here and only logged, so they do not propagate
			// out of the callback.
			logger.error("SetDeviceToken error {}", e.getMessage());
		}
	}

	private void handleUploadFailure(ServiceException e) {
		// Transport-level failures are converted to ErrorInfo only so they can be logged.
		ErrorInfo error = DjHelper.toErrorResult(e);
		logger.error("SetDeviceToken Fail! {}", error);
	}
}
