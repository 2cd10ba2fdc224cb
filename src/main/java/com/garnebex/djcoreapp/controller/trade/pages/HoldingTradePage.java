/*
 * Holding query page that switches its inner mode container between holding sub-pages by product
 * type. onCreatePageView inflates the new or old query layout once, and with the new UI also a tab
 * bar whose clicks set the current type and notify listeners. applyTradeType maps futures and
 * options variants onto the Future sub-page before activating it. onModeWindowNotify adjusts the
 * tab bar and top margin on orientation changes, then forwards every notification to the
 * superclass.
 */
package com.garnebex.djcoreapp.controller.trade.pages;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;

public class HoldingTradePage extends TradeOrderPage {
    /**
     * Last type applied or picked on the tab bar; applyTradeType returns early when asked for the
     * same type again.
     */
    private ProductType mCurrentTradeType;
    protected ViewGroup mModeContainer;
    protected DJFrameLayoutModeContainer mSubPageLayoutHolder;
    protected DJTabBar mTabBar;

    /**
     * Top margin saved when entering landscape and restored on leaving it; 0 means nothing has
     * been saved.
     */
    private int mOriModeContainerTopMargin;

    public HoldingTradePage(String modeDetail) {
        super(modeDetail);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean animated) {
        // Builds the view only once. Both the layout and the tab bar hookup follow
        // AppConfig.mEnableNewTradeQueryUI, so with the old UI mTabBar stays null.
        if (mPageView == null) {

            if (AppConfig.mEnableNewTradeQueryUI) {
                mPageView = super.createPageView2(AppResources.LayoutRes.layout_daq_trade_page_query_holding, inflater, container, animated);
            } else {
                mPageView = super.createPageView2(AppResources.LayoutRes.layout_old_daq_trade_page_query_holding, inflater, container, animated);
            }

            mModeContainer = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container);
            mSubPageLayoutHolder = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container_layout);

            if (AppConfig.mEnableNewTradeQueryUI) {
                mTabBar = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_tab_bar);
                mTabBar.addTabClickListener(new DJTabBar.TabClickListener() {
                    @Override
                    public void onTabBarItemClick(int index, String tabId, View v) {
                        // A tab click updates the type and notifies without calling
                        // setActiveModeByID.
                        mCurrentTradeType = parseTradeType(tabId);
                        notifyTradeTypeChanged(mCurrentTradeType);
                    }

                    @Override
                    public boolean onPreTabBarItemClick(int index, String tabId, View v) {
                        return false;
                    }
                });

            }

        }

        return mPageView;
    }

    /**
     * Example: OptionM maps to Future, so the Future mode id is activated while mCurrentTradeType
     * keeps OptionM. A later OptionM call returns at once, but Option activates the same Future
     * mode again. When getModeIdString returns null or empty for the mapped type, nothing changes,
     * not even mCurrentTradeType.
     */
    @Override
    protected void applyTradeType(ProductType productType) {
        if (mCurrentTradeType == productType) {
            return;
        }

        // Futures and options variants share the Future holding page.
        ProductType applyType = null;
        if (productType == ProductType.Option || productType == ProductType.FutureM || productType == ProductType.OptionM || productType == ProductType.OverseaFuture) {
            applyType = ProductType.Future;
        } else {
            applyType = productType;
        }

        String targetModeId = getModeIdString(applyType);
        if (DjHelper.isNullOrEmpty(targetModeId)) {
            return;
        }

        mCurrentTradeType = productType;
        mSubPageLayoutHolder.setActiveModeByID(targetModeId);
        notifyTradeTypeChanged(mCurrentTradeType);
    }

    /**
     * Unlike the container, this page also forwards configuration changes to the superclass.
     * Portrait restores the margin only when one was saved, so the layout's own margin stays if
     * landscape never came first.
     */
    @Override
    public void onModeWindowNotify(Object modeWindow, ModeAction action, List<?> arguments, Object data) {
        if (action == ModeAction.AppDefined && data.equals("onConfigurationChanged")) {
            Configuration config = (Configuration) arguments.get(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mModeContainer.getLayoutParams();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mTabBar != null) {
                    mTabBar.setVisibility(View.GONE);
                }
                if (params.topMargin != 0) {
                    mOriModeContainerTopMargin = params.topMargin;
                }
                params.topMargin = 0;
                mModeContainer.setLayoutParams(params);
            } else {
                if (mTabBar != null) {
                    mTabBar.setVisibility(View.VISIBLE);
                }
                if (mOriModeContainerTopMargin != 0) {
                    params.topMargin = mOriModeContainerTopMargin;
                    mModeContainer.setLayoutParams(params);
                }
            }
        }

        super.onModeWindowNotify(modeWindow, action, arguments, data);
    }

}
