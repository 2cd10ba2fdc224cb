/*
 * Helpers for the symbol SA page. One writes login and exchange-permission cookies for a page's
 * host; the other checks a symbol and asks the host listener to open the SA web page. The cookie
 * step runs before each WebView load so the page sees the user's key and the names of the
 * exchanges the user may access.
 */
package com.garnebex.djcoreapp.mode.sa.symbol2;

import android.webkit.CookieManager;

import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPageParam;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolSaLauncher {
    public static final Logger logger = LoggerFactory.getLogger(SymbolSaLauncher.class);

    //更新Cookies(依可用交易所列出權限)
    public static void updateCookies(String url) {
        UserSession userSession = AccountService.getInstance().getUserInfo();
        CookieManager manager = CookieManager.getInstance();
        // Cookies are enabled before any are written, and this setting stays on even when the URL
        // turns out to be malformed.
        manager.setAcceptCookie(true);
        try {
            String host = new URL(url).getHost();
            StringBuilder strbPermission = new StringBuilder();
            boolean isFirstPermission = true;
            String[] availableExchanges = userSession.getExchs();
            Exchange[] availableQQGroup = SymbolDataManager.getInstance().getSymbolIds();
            // If either list is null or empty, the permission string stays empty, but all four
            // cookies are still written.
            if ((availableQQGroup != null && availableQQGroup.length != 0) && (availableExchanges != null && availableExchanges.length != 0)) {
                for (String availableExchange : availableExchanges) {
                    for (Exchange exchange : availableQQGroup) {
                        // Each exchange id string from the user is parsed and matched by number
                        // against the known exchanges, and break stops at the first match.
                        // Example: user ids {"1","3"} with known ids 1 (name A) and 3 (name B)
                        // give "A,B". A non-numeric id throws NumberFormatException, which this
                        // catch does not handle.
                        if (exchange != null && Integer.parseInt(availableExchange) == exchange.getId()) {
                            if (!isFirstPermission) {
                                strbPermission.append(",");
                            }
                            strbPermission.append(exchange.getName());
                            isFirstPermission = false;
                            break;
                        }
                    }
                }
            }
            // Cookies are keyed by host, and the permission value is the comma-joined list of
            // names built above.
            manager.setCookie(host, "Domain=" + host);
            manager.setCookie(host, "Path=");
            manager.setCookie(host, "XQMRWD-JD-COOKIE=" + userSession.getJDKey());
            manager.setCookie(host, "XQMRWD-PERMISSION=" + strbPermission.toString());
        } catch (MalformedURLException e) {
            logger.error("updateUrlCookie：MalformedURLException ErrorMessage：{}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks the listener to open the SA web page; returns without notifying when the listener,
     * apiID or symbol is missing, or when hasMarketType() is false.
     */
    public static void openSymbolSaView(Object source, ModeWindowListener modeWindowListener, String apiID, StockDetail symbolInfo, String listID, String symbolChangeSrc, boolean isNeedStack) {
        if (modeWindowListener == null) {
            logger.error("openSymbolSAView：ModeHost為Null");
            return;
        }
        if (DjHelper.isNullOrEmpty(apiID)) {
            logger.error("openSymbolSAView：apiID為Null");
            return;
        }
        if (symbolInfo == null) {
            logger.error("openSymbolSAView：SymbolInfo為Null");
            return;
        }
        if (!symbolInfo.hasMarketType()) {
            logger.error("openSymbolSAView：尚未準備完成");
            return;
        }
        // The params carry the SymbolSa source plus the list and stack settings. The host receives
        // them with the OpenSaWebPage action and null as the third argument.
        SaWebPageParam saParam = new SaWebPageParam(SaApi.SaSource.SymbolSa);
        saParam.setApiID(apiID);
        saParam.setListID(listID);
        saParam.setSymbolChangeSrc(symbolChangeSrc);
        saParam.setSymbolInfo(symbolInfo);
        saParam.setIsNeedStack(isNeedStack);
        saParam.setModeWindowNotify(modeWindowListener);
        modeWindowListener.onModeWindowNotify(source, ModeAction.OpenSaWebPage, null, saParam);
    }
}
