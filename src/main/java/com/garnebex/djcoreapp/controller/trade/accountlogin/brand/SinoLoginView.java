/*
 * Login screen that uses its own layout and adds two buttons to the shared login view. One opens
 * an appointment page whose address is looked up by key, and the other starts the inherited
 * account registration flow.
 */
package com.garnebex.djcoreapp.controller.trade.accountlogin.brand;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeAccountLoginView;

/**
 * account login view with appointment and open-account buttons
 */
public class SinoLoginView extends TradeAccountLoginView {

    /**
     * Key passed to the inherited getUrl to find the appointment page address.
     */
    private static final String APPOINTMENT_OPEN_ACCOUNT_URL_KEY = "AppointmentOpenAccount";

    public SinoLoginView(Context context, ViewController controller) {
        super(context, controller);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_trade_account_login_sino;
    }

    @Override
    protected void initTitleBar() {
        // The base setup must run first, because the layout's views and the shared listeners are
        // found there.
        super.initTitleBar();
        initOpenAccountButtons();
    }

    private void initOpenAccountButtons() {
        TextView b1 = findViewById(AppResources.IdRes.id_trade_account_login_appointmentOpenAccountTextView);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is looked up at click time. If it is null or empty the click does
                // nothing, so no empty address is opened.
                final String url = getUrl(APPOINTMENT_OPEN_ACCOUNT_URL_KEY);
                if (DjHelper.isNullOrEmpty(url)) return;
                openUrl(url);
            }
        });

        // Shares the open-account view ID with the other brand screens and, like them, starts
        // registration.
        TextView b2 = findViewById(AppResources.IdRes.id_trade_account_login_openAccountTextView);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountRegistration();
            }
        });
    }
}
