/*
 * Listener interface that receives the new AppState together with one accompanying string.
 */
package com.garnebex.djcore.base.callbacks;

public interface AppStateCallback {

    public void onStateChanged(AppState state, String o);

    public enum AppState {
        None, Startup, Main, LowMemory,
    }
}
