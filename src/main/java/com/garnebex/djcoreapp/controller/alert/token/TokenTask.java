/*
 * Fetches a token from the push message server and turns it into a URL for an in-app web view
 * loader. The background step runs fetchToken, which reads two URL templates from the web URL
 * config and fills in the current market server's push host. It POSTs the user's login fields as
 * JSON to the first template and splices the returned token into the second. getUrl passes the
 * resulting string through toResult, and an empty string signals that the request failed.
 */
package com.garnebex.djcoreapp.controller.alert.token;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewLoader;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.UrlConnectionStreams;
import com.garnebex.djcore.util.UrlOpener;
import com.garnebex.djdatasvc.WebService.DataModel.DJWebURLConfig;
import com.garnebex.djdatasvc.net.ServerManager;

import dj.util.OutputStreamUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenTask extends InAppWebViewLoader {

    @Override
    protected String getUrl(Object result) {
        return toResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchToken(params);
    }

    protected String fetchToken(Object... params) {
        ServerManager.MarketServer serverInf = ServerManager.getCurrentMarketServer();
        DJWebURLConfig webURLConfig =  BaseApp.getInstance().getWebURLConfig();
        // Config item 1 is the token endpoint and item 2 is the URL returned on success; both
        // carry a [PUSHMSGSERVER] placeholder that is replaced with the current server's push
        // host.
        String url = webURLConfig.getElemWebUrlItemById("1").mUrl.replace("[PUSHMSGSERVER]",serverInf.mPushMsgServer);
        String resultUrl = webURLConfig.getElemWebUrlItemById("2").mUrl.replace("[PUSHMSGSERVER]",serverInf.mPushMsgServer);
        UserSession userSession = AccountService.getInstance().getUserInfo();
        int queryIndex = url.indexOf("?");
        if (queryIndex >= 0) {
            url = url.substring(0, queryIndex);
        }
        String objJSONStr;
        {
            // theme is left unset here, so only appid, userid and jdkey are given values before
            // serialization.
            TokenRequest request =new TokenRequest();
            request.appID = AppContextHolder.getAppBuildInfo().getAppId();
            request.userID = userSession.getUserFullID();
            request.jdKey = userSession.getJDKey();

            objJSONStr = GsonUtil.toJson(request);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) UrlOpener.openConnection(new URL(url));
            // A null connection from UrlOpener ends the fetch with the same empty result used for
            // errors.
            if (conn == null) {
                return "";
            }

            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // The request body is fully written and closed before the response stream is opened.
            DataOutputStream postReq = new DataOutputStream(UrlConnectionStreams.getOutputStream(conn));
            try {
                OutputStreamUtil.writeAll(postReq, objJSONStr.getBytes(StandardCharsets.UTF_8));
                postReq.flush();
            } finally {
                postReq.close();
            }

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(UrlConnectionStreams.getInputStream(conn)));
            StringBuilder bufStr = new StringBuilder();

            String tmpStr;
            try {
                // Lines are joined without separators, since JSON parsing does not need the line
                // breaks.
                while ((tmpStr = bufReader.readLine()) != null) {
                    bufStr.append(tmpStr);
                }
            } finally {
                bufReader.close();
            }

            JSONObject result = new JSONObject(bufStr.toString());

            // The response must be an object containing a Result object that holds a string token;
            // a missing key throws JSONException and yields an empty result.
            result = result.getJSONObject("Result");
            String token = result.getString("token");

            // For example, a template ending in ?id=[TOKENID] with token abc becomes ?id=abc.
            url = resultUrl.replace("[TOKENID]", token);

            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released on success and after each caught exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    /**
     * Hook for subclasses to reshape the fetched URL before getUrl returns it; the base returns it
     * unchanged.
     */
    protected String toResult(String result) {
        return result;
    }
}
