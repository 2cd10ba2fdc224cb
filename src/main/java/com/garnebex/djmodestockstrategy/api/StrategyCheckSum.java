package com.garnebex.djmodestockstrategy.api;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djmodestockstrategy.model.login.LoginResponse;
import com.garnebex.djmodestockstrategy.model.filter.FilterResultResponse;
import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.model.packagelist.StockPackageMap;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackageResponse;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.webservice.api.RequestCallback;

import java.util.Map;

/**
 * 策略相關 API 呼叫與其 checksum 管理
 *
 */
public class StrategyCheckSum {

    /**
     * Eagerly created singleton, so every caller shares the same checksum state.
     */
    private static StrategyCheckSum sInstance = new StrategyCheckSum();

    /**
     * Each checksum starts empty and is sent with its matching request; an empty value is what is
     * sent before any response header has been seen or after reset.
     */
    private String mCheckSumStrategyInfo = "";
    private String mCheckSumStrategyResultAll = "";
    private String mCheckSumStrategyResultStockOnly = "";
    private String mCheckSumStrategyPkgMy = "";
    private String mCheckSumStrategyPkgKGI = "";

    /**
     * Values passed to getStrategyPkg to pick whose packages are returned: 0 for the KGI set, 1
     * for the user's own.
     */
    private static final int USER_TYPE_KGI = 0;
    private static final int USER_TYPE_MY = 1;

    private StrategyCheckSum() {}

    public static StrategyCheckSum getInstance() {
        return sInstance;
    }

    /**
     * 依據 header 更新我的選股組合 checksum
     *
     * @param headers 回應 header
     */
    public void setPkgMy(Map<String, String> headers) {
        // Overwritten on every call; a response without the header clears the stored value to
        // empty.
        mCheckSumStrategyPkgMy = extractLastModified(headers);
    }

    /**
     * 依據 header 更新 KGI 選股組合 checksum
     *
     * @param headers 回應 header
     */
    public void setPkgKgi(Map<String, String> headers) {
        mCheckSumStrategyPkgKGI = extractLastModified(headers);
    }

    /**
     * 依據 header 更新僅含股票的選股結果 checksum
     *
     * @param headers 回應 header
     */
    public void setResultStockOnly(Map<String, String> headers) {
        mCheckSumStrategyResultStockOnly = extractLastModified(headers);
    }

    /**
     * 依據 header 更新所有我的選股結果 checksum
     *
     * @param headers 回應 header
     */
    public void setResultAll(Map<String, String> headers) {
        mCheckSumStrategyResultAll = extractLastModified(headers);
    }

    /**
     * 依據 header 更新選股策略 checksum
     *
     * @param headers 回應 header
     */
    public void setInfo(Map<String, String> headers) {
        mCheckSumStrategyInfo = extractLastModified(headers);
    }

    /**
     * Missing header maps to empty string rather than null, so the fields never hold null.
     */
    private String extractLastModified(Map<String, String> headers) {
        // Header names are looked up by exact key, so a differently cased key in the map is not
        // found.
        String checkSum = headers.get("X-USERMSGSVC-LASTMODIFIED");
        if (checkSum == null) return "";
        return checkSum;
    }

    /**
     * Reset checksums.
     */
    public void reset() {
        mCheckSumStrategyInfo = "";
        mCheckSumStrategyResultAll = "";
        mCheckSumStrategyResultStockOnly = "";
        mCheckSumStrategyPkgMy = "";
        mCheckSumStrategyPkgKGI = "";
    }

    /**
     * api call: 使用 web service 呼叫選股查詢
     *
     * @param params   所有選股資料
     * @param callback 回應資料
     */
    public void queryStrategy(StrategyPackageList params, RequestCallback<Object> callback) {
        // With no user info there is no encrypted user id to send, so the call returns silently
        // and the callback is never invoked.
        if (isLoggedOut()) return;

        String json = GsonUtil.toJson(params);

        WebServiceHelper.getWebStockStrategyModel().updateMyStrategyPackage(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), json, callback);
    }

    /**
     * api call: 呼叫 web service 取得使用者 pkgs
     *
     * @param callback 回應資料
     */
    public void fetchPkgMy(RequestCallback<StockPackageResponse> callback) {
        // Uses the stored checksum for the user's own packages; fetchPkg with USER_TYPE_MY.
        fetchPkg(mCheckSumStrategyPkgMy, callback);
    }

    /**
     * api call: 取得選股條件組合
     *
     * @param checkSum checkSum string
     * @param callback callback，回傳結果
     */
    public void fetchPkg(String checkSum, RequestCallback<StockPackageResponse> callback) {
        if (isLoggedOut()) return;

        WebServiceHelper.getWebStockStrategyModel().getStrategyPackage(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), USER_TYPE_MY, checkSum, callback);
    }


    /**
     * api call: 使用 web service 呼叫選股條件組合
     *
     * @param callback callback，回傳結果
     */
    public void fetchPkgKgi(RequestCallback<StockPackageResponse> callback) {
        // Uses the stored KGI checksum; fetchPkgByType always sends USER_TYPE_KGI despite its
        // name.
        fetchPkgByType(mCheckSumStrategyPkgKGI, callback);
    }

    /**
     * api call: 取得 KGI 選股條件組合
     *
     * @param checkSum checksum string
     * @param callback callback，回傳結果
     */
    public void fetchPkgByType(String checkSum, RequestCallback<StockPackageResponse> callback) {
        if (isLoggedOut()) return;

        WebServiceHelper.getWebStockStrategyModel().getStrategyPackage(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), USER_TYPE_KGI, checkSum, callback);
    }

    /**
     * api call: 呼叫 web service 取得選股策略
     *
     * @param callback callback，回傳結果
     */
    public void fetchInfo(RequestCallback<StrategyIndex> callback) {
        // Same silent return as the other calls: callers must not wait on the callback when logged
        // out.
        if (isLoggedOut()) return;

        WebServiceHelper.getWebStockStrategyModel().getStrategyInfo(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), mCheckSumStrategyInfo, callback);
    }

    /**
     * api call: 呼叫 web service 取得所有選股結果
     *
     * @param isIntraday 選股 API 包含即時行情
     * @param checkSum   checkSum 字串
     * @param callback   callback，回傳結果
     */
    public void fetchResultAll(boolean isIntraday, String checkSum, RequestCallback<FilterResultResponse> callback) {
        if (isLoggedOut()) return;

        // "0" selects all results; the intraday flag is sent as "1" or "0". Both the stored
        // checksum and the caller's checksum are sent.
        WebServiceHelper.getWebStockStrategyModel().getStrategyResult(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(),
                "0", isIntraday ? "1" : "0", mCheckSumStrategyResultAll, checkSum, callback);
    }

    /**
     * api call: 呼叫 web service 取得僅含股票的選股結果
     *
     * @param isIntraday 選股 API 包含即時行情
     * @param checkSum   checkSum 字串
     * @param callback   callback，回傳結果
     */
    public void fetchResultStockOnly(boolean isIntraday, String checkSum, RequestCallback<StockPackageMap> callback) {
        if (isLoggedOut()) return;

        // "1" selects stock-only results, sent with the stock-only checksum.
        WebServiceHelper.getWebStockStrategyModel().getStrategyResult(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(),
                "1", isIntraday ? "1" : "0", mCheckSumStrategyResultStockOnly, checkSum, callback);
    }

    /**
     * api call: 取得選股策略列表
     *
     * @param callback callback，回傳結果
     */
    public void fetchStrategyList(RequestCallback<LoginResponse> callback) {
        if (isLoggedOut()) return;

        WebServiceHelper.getWebStockStrategyModel().getStrategyScriptHidden(AppContextHolder.getAppBuildInfo().getAppId(),
                AccountService.getInstance().getUserInfo().getEncryptUserFullID(), callback);
    }

    /**
     * Logged out is judged only by getUserInfo() returning null.
     */
    private boolean isLoggedOut() {
        return AccountService.getInstance().getUserInfo() == null;
    }

}
