/*
 * Login screen for the TISC trade system built on XtPidLoginView: it relabels the open-account
 * link, shows the password-area link and the divider that the base hides, and opens the broker's
 * password-centre page in the in-app browser. The broker tag that the link needs is attached in
 * prepareLoginParam after the base fills the view.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;

import java.util.Map;

public class TiscLoginView extends XtPidLoginView {

    public TiscLoginView(Context context, PageWindowListener listener, LoginStore store) {
        super(TradeSystem.TISC.getSID(), context, listener, store);
    }

    @Override
    protected void initOpenAccountView() {
        super.initOpenAccountView();

        // Keeps the base click handling and only changes the label.
        mOpenAccountTextView.setText(AppResources.StringRes.string_login_openAccountOnline);
    }

    /**
     * Replaces the base setup, which hides this view; the broker tag is set later in
     * prepareLoginParam.
     */
    @Override
    protected void initModifyPasswordView() {
        mModifyPasswordTextView = (TextView) findViewById(AppResources.IdRes.id_login_xt_pid_modifyPasswordTextView);
        mModifyPasswordTextView.setVisibility(VISIBLE);
        mModifyPasswordTextView.setText(AppResources.StringRes.string_login_xt_passwordArea);
        mModifyPasswordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before prepareLoginParam has set a broker tag are ignored.
                if (!(v.getTag() instanceof Broker)) {
                    return;
                }

                openPasswordCenter((Broker) v.getTag());
            }
        });
    }

    private void openPasswordCenter(Broker broker) {
        // Returns silently when the broker has no URL map or no non-empty PasswordCenter entry.
        Map<String, String> urlMap = broker.addSubUserLoginDefine.urlMap;
        if (urlMap == null) {
            return;
        }
        String url = urlMap.get("PasswordCenter");
        if (DjHelper.isNullOrEmpty(url)) {
            return;
        }
        openInAppBrowser(url);
    }

    @Override
    protected void initFunctionDividerView() {
        // Made visible here, where the base hides it.
        mFunctionDividerView = findViewById(AppResources.IdRes.id_login_xt_pid_functionDividerView);
        mFunctionDividerView.setVisibility(VISIBLE);
    }

    @Override
    public void prepareLoginParam(LoginViewParam viewParam) {
        super.prepareLoginParam(viewParam);
        // Set after super, so the broker in this parameter replaces any earlier tag; the base tags
        // the open-account link the same way.
        mModifyPasswordTextView.setTag(viewParam.broker);
    }
}
