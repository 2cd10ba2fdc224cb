/*
 * Hosts an AlertSensorView as a mode page and relays lifecycle, actions and trade connection
 * status into it. The view is built lazily in onCreateView and kept in one field that most
 * callbacks check before use. onInitialize registers for events and for TradeServiceHost status
 * callbacks, and onTerminate undoes both, destroys the view and clears the field so a later
 * onCreateView builds a fresh one. Active and foreground changes resume or pause the view, and
 * onStatusChange forwards connection updates to it.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodealert.AlertSensorView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJAlertMode2 extends DalnoRoBase implements SpotConnectionManager.StatusChangeListener {

    private static final String FLAG_PUSH_MSG_TYPE = "PushMsgType";

    private static final Logger logger = LoggerFactory.getLogger(DJAlertMode2.class);
    private AlertSensorView mWarningListViewContainer;

    public DJAlertMode2(Context context) {
        super(context);
    }

    public DJAlertMode2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJAlertMode2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        logger.debug("onCreateView ");
        // Reusing the existing view means repeated onCreateView calls return the same instance
        // with its state; the host is bound only when the view is first built.
        if (mWarningListViewContainer == null) {
            mWarningListViewContainer = new AlertSensorView(getContext());
            mWarningListViewContainer.setIModeHost(mHost);
        }
        return mWarningListViewContainer;
    }

    @Override
    protected void onSymbolIDChange(String newSymbolID, String oldSymbolID, String message) {
        super.onSymbolIDChange(newSymbolID, oldSymbolID, message);
        logger.debug("onSymbolIDChange symbolID={} listID={}", newSymbolID, oldSymbolID);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        registerEvent();
        // Registers this object as a StatusChangeListener so onStatusChange receives connection
        // updates; onTerminate removes it with the matching call.
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    protected void onTerminate() {
        unregisterEvent();
        TradeServiceHost.removeStatusCallback(this);
        // The view exists only if onCreateView ran.
        if (mWarningListViewContainer != null) {
            mWarningListViewContainer.destroy();
        }
        mWarningListViewContainer = null;
        super.onTerminate();
    }

    @Override
    protected void onActive(boolean isActive, boolean inForeground) {
        super.onActive(isActive, inForeground);
        if (mWarningListViewContainer == null)
            return;

        // After super.onActive, the base-class fields mIsActive and mInForeground are read rather
        // than the parameters. Both true resumes the view, both false pauses it, and a mixed state
        // such as active but in background changes nothing.
        boolean isVisibleActive = mIsActive && mInForeground;
        if (isVisibleActive) {
            mWarningListViewContainer.onResume();
        } else if (!mIsActive && !mInForeground) {
            mWarningListViewContainer.onPause();
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        logger.debug("onDataEvent {}", event);
    }

    @Override
    protected Object onAction(ModeEvent itemAction, Object itemObj, List<?> list, Object mapObj) {
        switch (itemAction) {
            // AlertKeywordChange expects list to hold two strings, passed in order as the two
            // startSearch arguments.
            case AlertKeywordChange:
                mWarningListViewContainer.startSearch((String) list.get(0), (String) list.get(1));
                break;

            case ActivateClick:
                mWarningListViewContainer.onStop();
                break;

            case ModeFlag:
                if (mapObj != null) {
                    // mapObj is treated as a String-to-String map; only its PushMsgType entry is
                    // read, converted through PushMsgType.fromValue and handed to the view if one
                    // exists.
                    HashMap<String, String> flags = (HashMap<String, String>) mapObj;
                    if (flags.containsKey(FLAG_PUSH_MSG_TYPE)) {
                        String typeStr = flags.get(FLAG_PUSH_MSG_TYPE);
                        PushMsgType type = PushMsgType.fromValue(typeStr);
                        if (mWarningListViewContainer != null) {
                            mWarningListViewContainer.setPushTypeMode(type);
                        }
                    }
                }
                break;
        }
        // Every action, handled here or not, is still passed to the base class and its result
        // returned.
        return super.onAction(itemAction, itemObj, list, mapObj);
    }

    @Override
    public void onStatusChange(Object api, String accountId, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        if (mWarningListViewContainer != null) {
            mWarningListViewContainer.onUpdate(api, accountId, status, connectionInfo);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as not handled by this mode.
        return false;
    }
}
