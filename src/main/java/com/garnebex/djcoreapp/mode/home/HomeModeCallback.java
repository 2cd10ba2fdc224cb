/*
 * Delivers a typed result, or reports through onEmpty that there is nothing to deliver.
 */
package com.garnebex.djcoreapp.mode.home;

public interface HomeModeCallback<T> {
    void onResult(T data);
    void onEmpty();
}
