/*
 * Keeps match-report listeners in one static CallbackList shared by every caller and dispatches to
 * them. notifyNotificationClick passes the push message type to each registered listener, while
 * shouldShowLeaveDialog asks them in the list's order whether the leave-app warning should appear.
 */
package com.garnebex.djcoretrade.callback;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.CallbackList;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the match report listeners and dispatches notification clicks and
 * leave-dialog queries to them.
 */
public class MatchReportCallbacks {
    private static final Logger logger = LoggerFactory.getLogger(MatchReportCallbacks.class);


    //////////////////////////////////////////////////////////////////////////////////////////////

    public interface MatchReportListener{
        // 有點擊行為時觸發此事件
        void onMatchReportNotificationClick(PushMsgType msgType);

        // true: 顯示離開 App 的提示警告
        boolean onMatchReportShowLeaveDialog();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    protected static CallbackList<MatchReportListener> mCallbackHolder = new CallbackList<>();

    /**
     * Private so the class is used only through its static methods.
     */
    private MatchReportCallbacks(){}

    public static void addListener(MatchReportListener callback){
        mCallbackHolder.addCallback(callback);
    }
    public static void removeListener(MatchReportListener callback){
        mCallbackHolder.removeCallback(callback);
    }

    /**
     * Copies the listeners into a LinkedList first, so a listener that registers or unregisters
     * during its callback changes only later dispatches.
     */
    public static void notifyNotificationClick(PushMsgType msgType){
        LinkedList<MatchReportListener> callbacks = new LinkedList<>();
        callbacks.addAll(mCallbackHolder.getCallbacks());
        for (MatchReportListener listener : callbacks) {
            listener.onMatchReportNotificationClick(msgType);
        }
    }

    public static boolean shouldShowLeaveDialog(){
        // With no listeners the answer is false, the same result the loop below would give.
        if (mCallbackHolder.getCallbacks().size() <= 0){
            return false;
        }

        LinkedList<MatchReportListener> callbacks = new LinkedList<>();
        callbacks.addAll(mCallbackHolder.getCallbacks());
        for (MatchReportListener listener : callbacks) {
            // The first true wins and later listeners are not asked.
            if (listener.onMatchReportShowLeaveDialog()){
                return true;
            }
        }
        return false;
    }

}
