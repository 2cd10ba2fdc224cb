/*
 * Deprecated billing web controller. It loads data the way its parent does, then hides the toolbar
 * dock and the account spinner.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garnebex.djmodebilling2.view.controller.TradeBillingWebController;

@Deprecated
public class TradeBillingWebHostController extends TradeBillingWebController {
    private RelativeLayout mWebViewContainer;

    public TradeBillingWebHostController(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        super.loadData();

        // Hide toolbar and account spinner
        mToolbarDock.setVisibility(GONE);
        mAccountSpinner.setVisibility(GONE);
    }

}
