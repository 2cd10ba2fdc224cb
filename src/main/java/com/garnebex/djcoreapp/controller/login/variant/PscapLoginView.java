/*
 * Login screen for the PSCAP trade system: passes that system's id to AidPidLoginView, whose
 * layout and behaviour it uses unchanged.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import android.content.Context;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.trade.TradeSystem;

public class PscapLoginView extends AidPidLoginView {

    public PscapLoginView(Context context, PageWindowListener listener, LoginStore store) {
        super(TradeSystem.PSCAP.getSID(), context, listener, store);
    }

}
