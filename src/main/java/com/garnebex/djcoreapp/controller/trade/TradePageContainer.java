/*
 * Fragment that builds a TradeModeContainerPage as its page and routes a pending TradeParams trade
 * order into it as a navigation command. The order is dispatched as soon as it is set, and
 * onResume dispatches again any order still held in the protected field. The back-button drawable
 * reported through the mode window listener is stored, then applied to the current page each time
 * a page is shown. terminate clears this state so the fragment can be rebuilt from scratch.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.defaults.TradeParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradePageContainer extends DJPageFragment implements ModeWindowListener {
    private static final Logger logger = LoggerFactory.getLogger(TradePageContainer.class);

    protected View mViewDock = null;
    protected TradeParams mSymbolToTradeOrder = null;
    protected Drawable mBackButtonDrawable = null;

    @Override
    protected int getContainerId() {
        return AppResources.IdRes.id_trade_page_container;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated only once and reused. With a non-null container, inflate attaches the layout to
        // it and returns the container.
        if (mViewDock == null) {
            mViewDock = inflater.inflate(AppResources.LayoutRes.layout_trade_page_container, container);
        }

        return mViewDock;
    }

    @Override
    protected PageBase createPage() {
        return new TradeModeContainerPage();
    }

    @Override
    protected String getPageTag() {
        return "DJTradePageContainer";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The command is parsed from the order's command URL and carries the order as its user object.
     * The field is cleared only after navigatePage returns, so an exception there leaves the order
     * held for the next attempt.
     */
    protected void dispatchPendingTradeOrder() {
        if (mSymbolToTradeOrder == null) return;

        UrlCommand command = UrlParser.parseUrl(mSymbolToTradeOrder.mCmdUrl);
        command.mUserObj = mSymbolToTradeOrder;

        navigatePage(command);
        mSymbolToTradeOrder = null;
    }

    /**
     * Replaces any order still held with this one, then dispatches at once; passing null does
     * nothing.
     */
    public void setPendingTradeOrder(TradeParams mSymbolToTradeOrder) {
        this.mSymbolToTradeOrder = mSymbolToTradeOrder;
        dispatchPendingTradeOrder();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchPendingTradeOrder();
    }

    @Override
    public String getBackButtonResName() {
        return super.getBackButtonResName();
    }

    @Override
    public void onBackgroundChanged(Drawable bgDrawable) {
        // Only stores the drawable; the page receives it at the next onPageShown.
        mBackButtonDrawable = bgDrawable;
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // Without a current page the stored drawable waits for a later page to be shown.
        if (getCurrentPage() != null) getCurrentPage().setBackButtonDrawable(mBackButtonDrawable);
    }

    @Override
    public void terminate() {
        super.terminate();
        // A view dock that is not a ViewGroup is left in place, so the next createContentView
        // reuses it instead of inflating again.
        mBackButtonDrawable = null;
        mSymbolToTradeOrder = null;
        if (mViewDock instanceof ViewGroup) {
            ((ViewGroup) mViewDock).removeAllViews();
            mViewDock = null;
        }
    }
}
