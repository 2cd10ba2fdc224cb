/*
 * Login screen for the CTS trade system: passes that system's id to the shared XtPidLoginView,
 * whose layout and behaviour it uses unchanged.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import android.content.Context;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.trade.TradeSystem;

public class CtsLoginView extends XtPidLoginView {

    public CtsLoginView(Context context, PageWindowListener listener, LoginStore store) {
        super(TradeSystem.CTS.getSID(), context, listener, store);
    }

}
