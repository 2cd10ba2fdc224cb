/*
 * Creates and caches, in static fields, the service clients for the app's web endpoints, and keeps
 * the default headers and query parameters they share. Each getter builds its client on first call
 * from a RequestConfigurer. The base URL comes from ServerManager or ServerRegistry at that
 * moment, and the client is reused until resetModels or releaseNameServerModel clears its field,
 * so the next call rebuilds against the current server. setJDKey and setAppVer change the maps
 * that serviceOption returns, so their effect reaches every request that reads those maps
 * afterwards.
 */
package com.garnebex.djdatasvc.WebService;

import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.request.LogRequester;
import com.garnebex.djdatasvc.WebService.userMsg.UserMsgService;
import com.garnebex.djdatasvc.WebService.autotrade.AutoTradeApi;
import com.garnebex.djdatasvc.WebService.client.xqm.DeviceAccountService;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djdatasvc.WebService.service.login.LoginService;
import com.garnebex.djdatasvc.WebService.service.symbollist.SymbolListService;
import com.garnebex.djdatasvc.WebService.service.strategy.StrategyService;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.ServiceOption;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceHelper {
    private static final Logger logger = LoggerFactory.getLogger(WebServiceHelper.class);

    private static QuoteServiceApi xqmDataModel;                            // XQM QuoteServiceApi Model
    private static DeviceAccountService xtmDataModel;                       // XTM DeviceAccountService Model
    /**
     * The number of releaseNameServerModel calls after which the name server client is dropped and
     * the next server is chosen.
     */
    private static final int RETRY_MAXWEB = 3;

    private static StrategyService xtmWebStockStrategyModel;
    private static LoginService           xqmSvcModel;                     // XQMSVC LoginServiceApi
    private static LoginService xtmSvcModel;                     // XTM LoginServiceApi
    private static com.garnebex.djdatasvc.WebService.service.generic.GenericService xqmNameServerModel;                // XQM GenericService Model

    private static com.garnebex.djdatasvc.WebService.service.file.FileService xqmGetFileModel;                 // XQM GetFile Model
    private static com.garnebex.djdatasvc.WebService.service.file.FileService xtmGetFileModel;                 // XTM GetFile Model

    private static LogRequester xqmUserModel;                               // XQM LogRequester Model

    private static UserMsgService mWebAlertUserDataModel;
    private static SymbolListService xtmPorrtfolioModel;

    private static AutoTradeApi mWebXSATModel;

    private static int xqmNameServerUsage = 0;
    private static int xqmSvcUsage = 0;
    private static int xtmSvcUsage = 0;
    private static int xqmDataUsage = 0;
    private static int xtmDataUsage = 0;
    private static int xqmGetFileUsage = 0;
    private static int xtmGetFileUsage = 0;
    private static int xqmUserUsage = 0;
    private static int mWebAlertUserDataSvcApiUsage = 0;

    /**
     * The last key given to setJDKey, mirrored into the JD-COOKIE header.
     */
    private static String mJDKey = "";

    private static final String APPVER_TAG = "AppVer";
    private static String mAppVerTag = "";

    /**
     * Live maps handed out by serviceOption without copying, so later puts and removes show
     * through to whoever holds them.
     */
    private static Map<String, String> mBaseHeaders = new HashMap<>();
    private static Map<String, String> mBaseQueryParams = new HashMap<>();

    // XTM data models, one per key
    private static Map<String, DeviceAccountService> dataModelXTMiMap = new HashMap<>();

    public static void setJDKey(String keyJD) {
        // A null or empty key removes the JD-COOKIE header instead of sending a blank one.
        // DJMemberInfo.setActiveJDAuth calls this on every switch.
        mJDKey = keyJD;

        if (keyJD == null || keyJD.isEmpty()) {
            mBaseHeaders.remove("JD-COOKIE");
        } else {
            mBaseHeaders.put("JD-COOKIE", mJDKey);
        }
    }

    public static void setAppVer(String appVer) {
        // Unlike setJDKey, only null removes the AppVer parameter. Any other value, empty or not,
        // is put as given.
        mAppVerTag = appVer;

        if (appVer == null) {
            mBaseQueryParams.remove(APPVER_TAG);
        } else {
            mBaseQueryParams.put(APPVER_TAG, mAppVerTag);
        }
    }

    /**
     * The timeout is read from NetworkConfig.TimeoutHttp on each call, so a change there applies
     * to later requests. The maps returned are the static fields themselves.
     */
    public static ServiceOption serviceOption = new ServiceOption() {
        @Override
        public Integer getTimeout() {
            return NetworkConfig.TimeoutHttp;
        }

        @Override
        public Map<String, String> getDefaultHeaders() {
            return mBaseHeaders;
        }

        @Override
        public Map<String, String> getDefaultQueryParams() {
            return mBaseQueryParams;
        }
    };

    // Name Server
    public static com.garnebex.djdatasvc.WebService.service.generic.GenericService getNameServerModel() {
        // The client is built once and reused. releaseNameServerModel or resetModels clears it,
        // and the next call then rebuilds it against the current server.
        if (xqmNameServerModel == null) {
            xqmNameServerModel = new com.garnebex.djdatasvc.WebService.service.generic.GenericService(
                    createNameServerConfig());
        }
        return xqmNameServerModel;
    }

    /**
     * The name server gets its own timeout; its null default headers and query params make the
     * client fall back to the ones given to WebServiceManager.init.
     */
    private static RequestConfigurer createNameServerConfig() {
        // The base URL is fixed when the client is built, from the server ServerRegistry currently
        // points at.
        return new RequestConfigurer.Builder()
                .setBaseUrl(ServerRegistry.getCurrentServer()).setServiceOption(new ServiceOption() {
                    @Override
                    public Integer getTimeout() {
                        return NetworkConfig.TimeoutNameServer;
                    }
                    @Override
                    public Map<String, String> getDefaultHeaders() {
                        return null;
                    }

                    @Override
                    public Map<String, String> getDefaultQueryParams() {
                        return null;
                    }
                }).build();
    }

    public static boolean releaseNameServerModel() {
        // The counter rises on every call. With RETRY_MAXWEB at 3, the first two calls only count,
        // and the third moves to the next server, wrapping to the first index when nextServer
        // reports none left. It then drops the cached client and zeroes the counter. The method
        // returns true in every case.
        if (++xqmNameServerUsage >= RETRY_MAXWEB) {
            if (ServerRegistry.nextServer() == false)
                ServerRegistry.resetServerIndex();

            xqmNameServerModel = null;
            xqmNameServerUsage = 0;
        }

        return true;
    }
    /**
     * 取得全域唯一提供的LoginService模型
     */
    public static LoginService getSvcModel(boolean isXTM) {
        // XTM and XQM logins are cached separately, each bound to its own web server, the XTM one
        // or the current one.
        if (isXTM) {
            if (xtmSvcModel == null) {
                xtmSvcModel = new LoginService(createXtmSvcConfig());
            }
            return xtmSvcModel;
        }
        if (xqmSvcModel == null) {
            xqmSvcModel = new LoginService(createSvcConfig());
        }
        return xqmSvcModel;
    }

    private static RequestConfigurer createSvcConfig() {
        return new RequestConfigurer.Builder()
                .setBaseUrl(ServerManager.getCurrentWebServer().mWebServer)
                .build();
    }

    private static RequestConfigurer createXtmSvcConfig() {
        return new RequestConfigurer.Builder()
                .setBaseUrl(ServerManager.getCurrentXtmWebServer().mWebServer)
                .build();
    }

    public static QuoteServiceApi getDataModel() {

        // Each data-style config built in this class creates its own cached thread pool for
        // callbacks, so every rebuild of a client starts a new pool.
        if (xqmDataModel == null) {
            xqmDataModel = new QuoteServiceApi(createDataConfig());
        }

        return xqmDataModel;
    }


    public static DeviceAccountService getXtmDataModel() {
        if (xtmDataModel == null) {
            xtmDataModel = new DeviceAccountService(createXtmDataConfig());
        }

        return xtmDataModel;
    }

    public static DeviceAccountService getDataModelByKey(String keyJD) {
        // Clients are keyed by the exact key string. A key not seen before gets a new client whose
        // base URL is the server ServerManager maps to that key.
        DeviceAccountService XTMdataModel = dataModelXTMiMap.get(keyJD);

        if ( XTMdataModel == null ) {
            XTMdataModel = new DeviceAccountService(createDataConfigByKey(keyJD));
            dataModelXTMiMap.put(keyJD, XTMdataModel);
        }

        return XTMdataModel;
    }

    public static com.garnebex.djdatasvc.WebService.service.file.FileService getGetFileModel(boolean isXTM) {
        if (isXTM) {
            if (xtmGetFileModel == null) {
                xtmGetFileModel = new com.garnebex.djdatasvc.WebService.service.file.FileService(createXtmGetFileConfig());
            }
            return xtmGetFileModel;
        }
        if (xqmGetFileModel == null) {
            xqmGetFileModel = new com.garnebex.djdatasvc.WebService.service.file.FileService(createGetFileConfig());
        }
        return xqmGetFileModel;
    }

    private static RequestConfigurer createDataConfig() {
        return new RequestConfigurer.Builder()
                .setCallbackExecutor(Executors.newCachedThreadPool())
                .setBaseUrl(ServerManager.getCurrentWebServer().mWebServer)
                .build();
    }

    private static RequestConfigurer createXtmDataConfig() {
        return new RequestConfigurer.Builder()
                .setCallbackExecutor(Executors.newCachedThreadPool())
                .setBaseUrl(ServerManager.getCurrentXtmWebServer().mWebServer)
                .build();
    }

    private static RequestConfigurer createDataConfigByKey(String keyJD ) {
        return new RequestConfigurer.Builder()
                .setCallbackExecutor(Executors.newCachedThreadPool())
                .setBaseUrl(ServerManager.getMultiXtmWebServer(keyJD).mWebServer)
                .build();
    }

    private static RequestConfigurer createGetFileConfig() {
        return new RequestConfigurer.Builder()
                .setCallbackExecutor(Executors.newCachedThreadPool())
                .setBaseUrl(ServerManager.getCurrentWebServer().mWebServer)
                .build();
    }

    private static RequestConfigurer createXtmGetFileConfig() {
        return new RequestConfigurer.Builder()
                .setCallbackExecutor(Executors.newCachedThreadPool())
                .setBaseUrl(ServerManager.getCurrentXtmWebServer().mWebServer)
                .build();
    }


    /**
     * 取得全域唯一提供的LogRequest模型
     */
    public static com.garnebex.djcore.util.userlogger.request.LogRequester getUserModel() {
        if (xqmUserModel == null) {
            xqmUserModel = new LogRequester(createUserConfig());
        }
        return xqmUserModel;
    }

    private static RequestConfigurer createUserConfig() {
        // Every "xqmsvc" in the current web server URL is removed before use. For example, a base
        // ending in "/xqmsvc/" ends in "//" afterwards.
        String serverUrl = ServerManager.getCurrentWebServer().mWebServer;
        if (serverUrl.contains("xqmsvc")) {
            serverUrl = serverUrl.replace("xqmsvc", "");
        }
        return new RequestConfigurer.Builder()
                .setBaseUrl(serverUrl)
                .build();
    }

    /**
     * Shares its base URL source, the current market server's symbol alert server, with
     * getAlertUserDataModel.
     */
    public static StrategyService getWebStockStrategyModel() {
        if ( xtmWebStockStrategyModel == null ) {
            xtmWebStockStrategyModel = new StrategyService(createSymbolAlertConfig());
        }

        return xtmWebStockStrategyModel;
    }

    public static UserMsgService getAlertUserDataModel() {
        if (mWebAlertUserDataModel == null) {
            mWebAlertUserDataModel = new UserMsgService(createSymbolAlertConfig());
        }

        return mWebAlertUserDataModel;
    }

    public static SymbolListService getPortfolioModel() {
        if ( xtmPorrtfolioModel == null ) {
            // Built from the XTM data config, so this client gets its own callback thread pool
            // separate from getXtmDataModel's.
            xtmPorrtfolioModel = new SymbolListService(createXtmDataConfig());
        }

        return xtmPorrtfolioModel;
    }

    private static RequestConfigurer createSymbolAlertConfig() {
        return new RequestConfigurer.Builder()
                .setBaseUrl(ServerManager.getCurrentMarketServer().mSymbolAlertServer)
                .build();
    }

    public static AutoTradeApi getXsatModel() {
        if (mWebXSATModel == null) {
            mWebXSATModel = new AutoTradeApi(createXsatConfig());
        }

        return mWebXSATModel;
    }

    private static RequestConfigurer createXsatConfig() {
        return new RequestConfigurer.Builder()
                .setBaseUrl(ServerManager.getCurrentWebServer().mWebServer)
                .build();
    }

    public static String getValueIgnoreCase(Map<String, String> headers, String key) {
        // Returns an empty string when the map is null or empty, or when no key matches. Null and
        // empty keys are skipped. The first key that equals the given key ignoring case wins, in
        // the map's iteration order, and the value is returned as stored, so it may itself be
        // null.
        final String NA = "";

        if (headers == null || headers.size() <= 0)
            return NA;

        final Set<String> headerFields = headers.keySet();

        for (String tmpKey : headerFields) {
            if (DjHelper.isNullOrEmpty(tmpKey)) {
                continue;
            }

            int result = tmpKey.compareToIgnoreCase(key);
            if (result != 0) {
                continue;
            }

            return headers.get(tmpKey);
        }

        return NA;
    }



    public static void resetModels() {
        // Clears nine cached clients so that each rebuilds on next use. xtmDataModel,
        // xtmPorrtfolioModel, mWebXSATModel, the per-key map, the name server counter, and the
        // base headers and query parameters are left as they are.
        xqmNameServerModel = null;

        xqmSvcModel = null;
        xtmSvcModel = null;
        xqmDataModel = null;
        xtmGetFileModel = null;
        xqmGetFileModel = null;
        xqmUserModel = null;
        xtmWebStockStrategyModel = null;
        mWebAlertUserDataModel = null;
    }
}
