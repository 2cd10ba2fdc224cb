/*
 * Keeps state listeners in a static CallbackList and passes each boolean state change to every
 * registered listener in turn.
 */
package com.garnebex.djcoretrade.callback;

import com.garnebex.djcore.util.CallbackList;

/**
 * Holds the state listeners and notifies them of boolean state changes.
 */
public class StateNotifier {

    public interface StateListener {
        void onStateChanged(boolean state);
    }

    /**
     * Static, so all callers share one set of listeners; protected lets subclasses reach it.
     */
    protected static CallbackList<StateListener> mCallbackHolder = new CallbackList<>();

    public static void addListener(StateListener callback) {
        mCallbackHolder.addCallback(callback);
    }

    public static void removeListener(StateListener callback) {
        mCallbackHolder.removeCallback(callback);
    }

    public static void notifyStateChanged(boolean state) {
        for (StateListener listener : mCallbackHolder.getCallbacks()) {
            listener.onStateChanged(state);
        }
    }
}
