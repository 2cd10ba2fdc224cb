/*
 * Opens registration-related web pages in a popup web view and reacts to the page's JavaScript
 * callbacks. The context constructor reads three URLs from the cached broker configuration. Each
 * open method builds a popup-window command carrying the URL, a close callback and a JavaScript
 * bridge, and sends it through the command bus. The bridge callbacks run on the UI handler, notify
 * the registration manager, navigate back and release the controller. Release nulls the URL map
 * and the handler, so one instance serves one popup session.
 */
package com.garnebex.djappbase.controller.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.support.RegistrationManager;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.view.popupwebview.CloseWindowNotify;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupWebViewController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    private RegistrationManager mHelper;
    private MessageHandler mUIThreadHandler;
    private PopupCloseCallback mClosePopupWndCallback;
    private static final String TRANSFORM_URL = "TRANSFORM_URL";
    private static final String SIGNUP_URL = "SIGNUP_URL";
    private static final String FORGETPASSWORD_URL = "FORGETPASSWORD_URL";
    /**
     * Filled only by loadUrls, using the three constants above as keys. A key is absent when the
     * broker configuration has no matching entry, and the open methods then get null for it.
     */
    private HashMap<String, String> mUrls = new HashMap<>();

    /**
     * Loads no URLs and creates no handler or close callback; only the context constructor
     * prepares an instance for the open methods.
     */
    public PopupWebViewController() {

    }

    public PopupWebViewController(Context context) {
        mContext = context;
        mClosePopupWndCallback = new PopupCloseCallback();
        mHelper = RegistrationManager.getInstance();
        mUIThreadHandler = new MessageHandler();
        loadUrls();
    }

    /**
     * Drops every reference, clears pending handler messages and logs out of Facebook if a session
     * is active. It runs both when the window closes and after each bridge callback, so it can run
     * more than once, and the null check on the handler lets a second call pass.
     */
    public void release() {
        mClosePopupWndCallback = null;
        mContext = null;
        mHelper = null;
        if(mUIThreadHandler != null) {
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }
        mUrls = null;
        if (FacebookHelper.isLoggedIn()) {
            FacebookHelper.logOut2();
        }
    }

    public void openTransformWindow(String userID) {
        String url = mUrls.get(TRANSFORM_URL);
        // Keeps the configured URL up to, but not including, the first '[' and appends the user
        // ID. For example, a value ending in ?id=[ID] with user u1 yields ...?id=u1. The stored
        // value must contain '['.
        url = url.substring(0, url.indexOf("["));
        logger.debug("transform url = {}", url);
        CommandBus.dispatchCommand(createPopupWindow(url + userID));
    }

    public void openSignUpWindow() {
        CommandBus.dispatchCommand(createPopupWindow(mUrls.get(SIGNUP_URL)));
    }

    public void openForgetPasswordWindow(String userID) {
        String url = mUrls.get(FORGETPASSWORD_URL);
        url = url.substring(0, url.indexOf("["));
        logger.debug("forget password url = {}", url);
        CommandBus.dispatchCommand(createPopupWindow(url + userID));
    }


    /**
     * Packs the popup parameters into the command's user object: the URL, a hidden caption bar,
     * the close callback, and one bridge exposed to page scripts under the name XQLiteHelper.
     */
    private UrlCommand createPopupWindow(String url) {
        UrlCommand command = new UrlCommand(CommandId.POPUP_WEBVIEW_WINDOW);
        HashMap<String, Object> param = new HashMap<>();
        param.put("URL", url);
        param.put("SHOWCAPTIONBAR", false);
        param.put("CLOSE_WINDOW_NOTIFY", mClosePopupWndCallback);
        ArrayList<Pair2<Object, String>> jsInterfaceList = new ArrayList<>();
        jsInterfaceList.add(new Pair2<Object, String>(new JsBridge(), "XQLiteHelper"));
        param.put("ADD_JS_INTERFACE", jsInterfaceList);
        command.mUserObj = param;

        return command;
    }

    private void loadUrls() {
        ArrayList<UrlConfig.UrlEntry> urlEntries;
        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        // With no cached configuration or URL list, the map stays empty. Entries with a null or
        // empty key are skipped, and when a key repeats, the later entry wins.
        if (brokerConfig != null && brokerConfig.urls.urlList != null) {
            urlEntries = brokerConfig.urls.urlList;
            for (UrlConfig.UrlEntry urlEntr : urlEntries) {
                if (urlEntr.key != null   && !urlEntr.key.isEmpty() ) {
                    if (urlEntr.key.equals("XQLiteTransformLink")) {
                        mUrls.put(TRANSFORM_URL, urlEntr.value);
                        continue;
                    }
                    if (urlEntr.key.equals("XQLiteSignUpLink")) {
                        mUrls.put(SIGNUP_URL, urlEntr.value);
                        continue;
                    }
                    if (urlEntr.key.equals("XQLiteForgetPasswordLink")) {
                        mUrls.put(FORGETPASSWORD_URL, urlEntr.value);
                    }
                }
            }
        }
    }

    /**
     * Handed to the popup so that closing the window releases this controller.
     */
    private class PopupCloseCallback implements CloseWindowNotify {
        @Override
        public void close() {
            logger.debug("RegisterContentView pressed back-key");
            release();
        }
    }

    private class JsBridge {

        @JavascriptInterface
        public void Cancel() {
            logger.debug("js call cancel");

            mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The manager is fetched again because release may already have cleared it.
                    if (mHelper == null) {
                        mHelper = RegistrationManager.getInstance();
                    }
                    mHelper.notifyAccountChanged("");
                    // 处理结束, 退出页面
                    CommandBus.dispatchCommandId(CommandId.NAV_BACK);
                    release();
                }
            });
        }

        @JavascriptInterface
        public void SignUpFinish(String data) {
            logger.debug("js call signupfinish, data={}", data);
            // Parsed before posting, so the runnable captures a final value.
            final String xqliteID = parseXqliteId(data);

            mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 通知已注册成功
                    if (mHelper == null) {
                        mHelper = RegistrationManager.getInstance();
                    }
                    mHelper.notifyUserChanged(xqliteID);
                    // 处理结束, 退出页面
                    CommandBus.dispatchCommandId(CommandId.NAV_BACK);
                    release();
                }
            });
        }

        @JavascriptInterface
        public void ForgetPasswordFinish(String data) {
            logger.debug("js call forgetpasswordfinish, data={}", data);
            final String xqliteID = parseXqliteId(data);

            mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 通知已修改成功
                    if (mHelper == null) {
                        mHelper = RegistrationManager.getInstance();
                    }
                    mHelper.notifyFacebookChanged(xqliteID);
                    // 处理结束, 退出页面
                    CommandBus.dispatchCommandId(CommandId.NAV_BACK);
                    release();
                }
            });
        }

        /**
         * Returns the xqliteID string from the JSON payload, or an empty string when the payload
         * is not valid JSON or lacks that key. For example, {"xqliteID":"a1"} gives a1.
         */
        private String parseXqliteId(String data) {
            String xqliteID = "";
            try {
                JSONObject json = new JSONObject(data);
                xqliteID = json.getString("xqliteID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return xqliteID;
        }
    }


}
