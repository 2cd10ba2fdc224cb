/*
 * Shows a placeholder page for a billing model: a themed title, a message view and a close button.
 * loadData inflates the layout into this view and binds the close button to isCustomToolbar, which
 * ends the full-screen popup and goes back. The lifecycle callbacks only toggle mVisible.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

public class TradeBillingNotSupportController extends TradeBillingViewControllerBase {

    protected ViewGroup mMainDock;
    protected UIFontTextView mTitleTextView;
    protected UIFontTextView mMsgTextView;
    protected View mCloseBtn;

    /**
     * Keeps the config whose mBillingTitleStr becomes the title; the AttributeSet constructor
     * leaves mModelConfig unset, so the title is empty there.
     */
    public TradeBillingNotSupportController(Context context, String modelName, QueryConfig config) {
        super(context);
        this.mContext = context;
        this.mModelConfig = config;
    }

    public TradeBillingNotSupportController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public void loadData() {
        // MATCH_PARENT layout params make the page fill its FrameLayout parent.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, so mMainDock is this view and the
        // lookups below search the inflated children.
        mMainDock = (ViewGroup) inflater.inflate(BillingResources.layout.layout_billing_not_support, this, true);
        mCloseBtn = mMainDock.findViewById(BillingResources.id.not_support_close);

        mTitleTextView = (UIFontTextView)mMainDock.findViewById(BillingResources.id.not_support_title);
        // The title color is the foreground of the theme's TradeSelectTab UI color.
        mTitleTextView.setTextColor(ThemeManager.getInstance().getUiColor(BillingResources.color.color_TRA_TradeSelectTab).foreground);

        mTitleTextView.setText(mModelConfig == null? "" : mModelConfig.mBillingTitleStr);

        mMsgTextView = (UIFontTextView)mMainDock.findViewById(BillingResources.id.not_support_msg);

        // Closing reuses isCustomToolbar, so the close button and the toolbar action leave the
        // page the same way.
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomToolbar();
            }
        });
    }

    @Override
    public void onStart2() {
        // mVisible is set true on start and false on pause; destruction does nothing further.
        mVisible = true;
    }

    @Override
    public void onPause() {
        mVisible = false;
    }

    @Override
    public void onDestroy2() {

    }

    @Override
    public boolean isCustomToolbar() {
        BillingModeBase helper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        // The full-screen popup that shows this view is ended, then the page goes back.
        helper.getBillingModel().endFullScreenPopupIfOpen(helper.getModeHost());
        helper.goBack("");
        // Returns true after the popup is ended and the helper goes back.
        return true;
    }

}
