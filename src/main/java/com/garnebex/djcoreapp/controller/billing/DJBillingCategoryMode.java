/*
 * Billing mode view whose content comes from the billing helper. The helper supplies the root
 * view, and the mode starts or pauses that view as it gains or loses visibility and focus. When it
 * is shown with focus, it also resets the page container stack to the billing container. Events
 * sent through onAction are ignored, and the method returns null.
 */
package com.garnebex.djcoreapp.controller.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.controller.mainframe.PageContainerHolder;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.dalnoro.DJBillingMode2;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.List;

public class DJBillingCategoryMode extends DJBillingMode2 {

    public DJBillingCategoryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateModeView(LayoutInflater layoutInflater, ViewGroup parentContainer,
                                    boolean attachToRoot) {

        mIsAttachToRoot = attachToRoot;
        mModeContainer = parentContainer;

        // The host is bound on every call, even when the view already exists.
        mBillingHelper.bindModeHost(mHost);

        // The root view is created only on the first call, and attached to the parent only when
        // attachToRoot is true; later calls return the same view unchanged.
        if (mView == null) {

            mView = mBillingHelper.createRootView();

            if (attachToRoot) {
                ViewUtils.addChild(parentContainer, mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        return mView;
    }

    @Override
    protected void innerOnActive(boolean isVisible, boolean isFocus) {

        // Unlike onCreateModeView, this asks the helper for the root view again on every
        // activation.
        mView = mBillingHelper.createRootView();

        if (mView != null) {

            // Visible and focused starts the view and resets the container stack; neither visible
            // nor focused pauses it. Mixed states, such as visible without focus, change nothing.
            if (isVisible && isFocus) {
                onViewVisible();
                PageContainerHolder.getPageContainerStack()
                        .initPageContainerStack(AppResources.IdRes.id_billing_page_container);
            } else if (!isVisible && !isFocus) {
                onViewInVisible();
            }

        }
    }

    @Override
    protected Object onAction(ModeEvent event, Object initiator, List<?> args, Object userObject) {
        return null;
    }

    @Override
    protected void onViewVisible() {

        mBillingHelper.bindModeHost(mHost);

        // The root view is assumed to be a TradeBillingViewControllerBase; the host is set on it
        // before onStart2 runs.
        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).setModeHost(mHost);
            ((TradeBillingViewControllerBase) mView).onStart2();
        }

    }

    @Override
    protected void onViewInVisible() {

        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).onPause();
        }
    }
}
