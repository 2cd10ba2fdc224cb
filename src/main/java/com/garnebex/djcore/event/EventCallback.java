/*
 * Callback contract that reports either an ErrorInfo failure or a result object.
 */
package com.garnebex.djcore.event;

public interface EventCallback {
    void onError(ErrorInfo error);
    void onResult(Object result);
}
