/*
 * Callback with a single onDismiss method that takes no arguments.
 */
package com.garnebex.djcoreapp.controller.trade.account;

public interface ViewDismissListener {
    public void onDismiss();
}
