/*
 * Keeps a static list of listeners of an interface with no methods; listeners can be added and
 * removed, but nothing here ever calls them.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class EmptyCallbacks {

    public interface Callback {
    }

    protected static CallbackList<Callback> mCallbackHolder = new CallbackList<Callback>();

    public static void addListener(final Callback cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final Callback cb) {
        mCallbackHolder.removeCallback(cb);
    }

}
