/*
 * Contract for billing pages: full reload, per-page field updates and the native root view.
 */
package com.garnebex.djmodebilling2.view;

import android.view.View;

public interface BillingPageView {

    void reload();

    void onFieldsUpdated(int pageIndex, int[] fieldIndices);

    View getNativeRootView();
}
