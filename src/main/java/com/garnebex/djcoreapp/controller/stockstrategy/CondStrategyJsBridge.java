/*
 * Exposes two methods to page JavaScript under the name CondStrategyApi, and each answers by
 * calling back into the page. getCondStrategyInfo passes back the string given at construction.
 * getUserInfo builds a UserRequest from the current session and serializes it with Gson. Each
 * looks up a JavaScript function name in mJsEventRegister under its own method name, then runs
 * that function on the main thread with the payload as its argument; what the page returns is only
 * logged.
 */
package com.garnebex.djcoreapp.controller.stockstrategy;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.garnebex.djappbase.widget.inappwebview.JsBridge;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djmodestockstrategy.model.login.UserRequest;
import org.slf4j.LoggerFactory;

import org.slf4j.Logger;

public class CondStrategyJsBridge extends JsBridge {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private String mConStrategyInfoObjStr;

    public CondStrategyJsBridge(String condStrategyInfoObjStr) {
        super("CondStrategyApi");
        mConStrategyInfoObjStr = condStrategyInfoObjStr;
    }


    @JavascriptInterface
    public void getCondStrategyInfo() {
        logger.info("getCondStrategyInfo");

        // JavascriptInterface methods are called on a WebView background thread, so the script is
        // posted to the main thread before it runs.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // Example: if the page registered myCb for getCondStrategyInfo, this runs
                // javascript:myCb(<stored string>); the string goes in unquoted, so it must
                // already be a valid JavaScript expression such as a JSON object.
                evaluateJs(String.format("javascript:%s(%s);", mJsEventRegister.get("getCondStrategyInfo"),  mConStrategyInfoObjStr), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        logResult(result); //debug
                    }

                    void logResult(String result) {
                        logger.debug(result);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void getUserInfo() {
        logger.info("getUserInfo");

        UserRequest userRequest = new UserRequest();

        //set userInfo
        UserSession ui = AccountService.getInstance().getUserInfo();
        // Without a session, the unfilled UserRequest is still serialized and sent to the page.
        if(ui != null) {
            userRequest.setUserId(ui.getEncryptUserFullID())
                    .setAppId(AppContextHolder.getAppBuildInfo().getAppId())
                    .setJdKey(ui.getJDKey());
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                evaluateJs(String.format("javascript:%s(%s);", mJsEventRegister.get("getUserInfo"),  GsonUtil.toJson(userRequest)), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        logResult(result); //debug
                    }

                    void logResult(String result) {
                        logger.debug(result);
                    }
                });
            }
        });
    }
}
