/*
 * Hosts a trade query page: a mode container of per-type sub-pages, with a tab bar only when the
 * new query UI flag is on. applyTradeType folds option, mini and oversea futures into the Future
 * mode, activates it and notifies listeners. On an app-defined configuration-change notice it
 * hides the tab bar and zeroes the container's top margin in landscape, shows the bar and puts
 * back a saved margin in portrait, then forwards the notice to the base.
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
import com.garnebex.djcoreview.widget.tab.DJTabBar.TabClickListener;

import java.util.List;

public class QueryOrderTradePage extends TradeOrderPage {
	protected ViewGroup mModeContainer = null;
	protected DJFrameLayoutModeContainer mSubPageLayoutHolder = null;
	protected DJTabBar mTabBar;
	private ProductType mCurrentTradeType;
	public QueryOrderTradePage(String pageID) {
		super(pageID);
	}
	
	@Override
	protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean parentContainer) {
		if( mPageView == null ){
			if (AppConfig.mEnableNewTradeQueryUI) {
				mPageView = createPageView2(AppResources.LayoutRes.layout_daq_trade_page_query_order, inflater, container, parentContainer);
			} else {
				mPageView = createPageView2(AppResources.LayoutRes.layout_old_daq_trade_page_query_order, inflater, container, parentContainer);
			}
			// mModeContainer is the outer view whose margin changes on rotation;
			// mSubPageLayoutHolder is the container whose mode is switched.
			mModeContainer = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container);
			mSubPageLayoutHolder = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container_layout);
			if (AppConfig.mEnableNewTradeQueryUI) {
				mTabBar = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_tab_bar);
				mTabBar.addTabClickListener(new TabClickListener() {
					@Override
					public void onTabBarItemClick(int index, String text, View view) {
						mCurrentTradeType = parseTradeType(text);
						notifyTradeTypeChanged(mCurrentTradeType);
					}

					@Override
					public boolean onPreTabBarItemClick(int index, String text, View view) {
						return false;
					}

				});
			}

		}
		return mPageView;
	}

	@Override
	protected void applyTradeType(ProductType tradeType) {
		// Compared before mapping, so OptionM after FutureM re-activates the same Future mode and
		// notifies again.
		if (mCurrentTradeType == tradeType) {
			return;
		}

		ProductType t;
		// Option, mini and oversea futures use the Future mode
		if (tradeType == ProductType.Option || tradeType == ProductType.FutureM
				|| tradeType == ProductType.OptionM || tradeType == ProductType.OverseaFuture) {
			t = ProductType.Future;
		} else {
			t = tradeType;
		}
		String modeId = getModeIdString(t);
		if(DjHelper.isNullOrEmpty(modeId)){
			return;
		}
		mCurrentTradeType = tradeType;
		mSubPageLayoutHolder.setActiveModeByID(modeId);
		notifyTradeTypeChanged(mCurrentTradeType);
	}

	/**
	 * Last non-zero top margin seen on the mode container in landscape; zero until one has been
	 * seen.
	 */
	private int mOriModeContainerTopMargin;
	@Override
	public void onModeWindowNotify(Object fromObj, ModeAction action, List<?> list, Object object) {
		// For AppDefined actions the object must be non-null, and the list's first item is
		// expected to be the new Configuration.
		if ((action == ModeAction.AppDefined) && object.equals("onConfigurationChanged")) {
			Configuration configuration = (Configuration)list.get(0);
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mModeContainer.getLayoutParams();
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (mTabBar != null) {
					mTabBar.setVisibility(View.GONE);
				}

				// Only non-zero margins are saved, so the zero set below cannot overwrite the
				// stored value.
				if (layoutParams.topMargin != 0) {
					mOriModeContainerTopMargin = layoutParams.topMargin;
				}
				layoutParams.topMargin = 0;
				mModeContainer.setLayoutParams(layoutParams);
			} else {

				if (mTabBar != null) {
					mTabBar.setVisibility(View.VISIBLE);
				}
				// Only a saved non-zero value is applied, e.g. 48 saved in landscape is set back;
				// with nothing saved the current margin is left as is.
				if (mOriModeContainerTopMargin != 0) {
					layoutParams.topMargin = mOriModeContainerTopMargin;
				}
				mModeContainer.setLayoutParams(layoutParams);
			}
		}
		super.onModeWindowNotify(fromObj, action, list, object);
	}
}
