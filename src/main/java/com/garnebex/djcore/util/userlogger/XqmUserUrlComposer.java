/*
 * Turns TradeOrder track events into URL-style log entries using per-event patterns from
 * ActionLogConfig. After register() creates the config and subscribes to the event bus, onEvent
 * sends TradeOrder events to composeAndSend and resets the remembered last URL and parameters on
 * Empty events. composeAndSend fills the pattern's path segments and parameters from the event's
 * UserLogInfo, hands the result to XqmUserLogger and remembers it as the last entry.
 */
package com.garnebex.djcore.util.userlogger;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.TrackEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XqmUserUrlComposer {

    private static final Logger logger = LoggerFactory.getLogger(XqmUserUrlComposer.class);

    private static XqmUserUrlComposer gInstance = new XqmUserUrlComposer();
    public static XqmUserUrlComposer getInstance() { return gInstance; }

    private ActionLogConfig mLogConfig;

    private Timer mTimer;

    private String mLastUrl = "";
    /**
     * Holds the parameters of the last entry sent; the Empty event clears it.
     */
    private LinkedTreeMap<String,Object> mLastParams = new LinkedTreeMap<>();


    /**
     * Builds the config from the current full-screen activity; until this runs, composeAndSend
     * returns without sending.
     */
    public void register() {
        mLogConfig = new ActionLogConfig(FullScreenHelper.getActivity());

        EventBus.register(gInstance);
    }

    public void unregister() {
        EventBus.unregister(gInstance);
    }


    public void onEvent(TrackEvent event) {

        switch (event.mKind) {

            case Empty:
                mLastUrl = "";
                if (mLastParams != null) {
                    mLastParams.clear();
                } else {
                    mLastParams = new LinkedTreeMap<>();
                }
                break;

            case TradeOrder:
                composeAndSend(event, null);
                break;

            default:
                break;
        }
    }

    /**
     * customValue entries take precedence over the event's UserLogInfo for the same key.
     */
    private void composeAndSend(TrackEvent event, HashMap<UserLogInfo.InfoKey, String> customValue) {

        if (mLogConfig == null) {
            return;
        }
        LinkedTreeMap<String, Object> config = ActionLogConfig.findPattern(event.mKind);
        if (config == null || event.mInfoObj == null) {
            return;
        }

        UserLogInfo info = (UserLogInfo)event.mInfoObj;

        String Url = (String)config.get("Url");

        LinkedTreeMap<String, String> keyParams =
                (LinkedTreeMap<String, String>)config.get("Params");

        String Enabled = (String)config.get("Enabled");
        // Only an Enabled value of exactly Y lets the entry be sent.
        boolean isEnabled = DjHelper.isNullOrEmpty(Enabled) ? false : config.get("Enabled").equals("Y");

        if (!isEnabled) {
            return;
        }

        // Replace each URL segment that names an info key with its value
        String[] composer = Url.split("/");

        for (int i = 0; i < composer.length; i++) {

            UserLogInfo.InfoKey k = UserLogInfo.InfoKey.fromValue(composer[i]);
            if (k != null && k != UserLogInfo.InfoKey.NoSupport) {

                String val = null;

                if (customValue != null) {
                    val = customValue.get(k);
                }

                if (val == null) {

                    val = (String)info.get(k);

                    if (DjHelper.isNullOrEmpty(val)) {
                        // An empty value stops the loop, so this segment and any later ones keep
                        // their key names.
                        break;
                    }
                    composer[i] = val;

                } else {

                    composer[i] = val;
                }
            }
        }

        String url = TextUtils.join("/", composer);

        if (keyParams != null) {

            Set<String> keys = keyParams.keySet();

            // Values are written back into the pattern's Params map under the same keys; keys that
            // name no InfoKey keep the value from the pattern.
            for (String key : keys) {

                UserLogInfo.InfoKey k = UserLogInfo.InfoKey.fromValue(key);
                if (k != null) {

                    String val = null;

                    if (customValue != null) {
                        val = customValue.get(k);
                    }

                    if (val == null) {

                        val = (String)info.get(k);

                        if (val == null) {
                            keyParams.put(key, "");
                        } else {
                            keyParams.put(key, val);
                        }

                    } else {

                        keyParams.put(key, val);
                    }
                }
            }
        }

        // The URL is sent even if some segments were left unfilled.
        sendLog(url, keyParams, event.mSourceObj);

        mLastUrl = url;
        mLastParams.clear();

        if (keyParams != null) {
            mLastParams.putAll(keyParams);
        }
    }

    private void sendLog(String url, LinkedTreeMap<String, String> keyParams, Object source) {

        XqmUserLogger.getInstance().insertLog(url, keyParams, source);
    }

}
