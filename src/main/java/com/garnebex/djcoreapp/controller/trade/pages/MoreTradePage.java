/*
 * Hosts a trade page whose body is a mode container showing one sub-page per product type, with a
 * tab bar for switching only when the new query UI flag is on. applyTradeType maps the requested
 * type to a mode id, activates that mode and notifies listeners, while tab clicks only record and
 * notify the parsed type. On destroy the billing helper, if any, is asked to refresh its state.
 */
package com.garnebex.djcoreapp.controller.trade.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djcoreview.widget.tab.DJTabBar.TabClickListener;
import com.garnebex.djmodebilling2.BillingModeBase;

public class MoreTradePage extends TradeOrderPage {
	private DJFrameLayoutModeContainer mModeContainer;
	private DJTabBar mTabBar;
	private ProductType mCurrentTradeType;

	public MoreTradePage(String pageID) {
		super(pageID);
	}

	@Override
	protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean parentContainer) {
		// Built once; later calls return the cached view, so the layout flag is read only on first
		// creation.
		if (mPageView == null) {
			if (AppConfig.mEnableNewTradeQueryUI) {
				mPageView = createPageView2(AppResources.LayoutRes.layout_daq_trade_page_more, inflater, container, parentContainer);
			} else {
				mPageView = createPageView2(AppResources.LayoutRes.layout_old_daq_trade_page_more, inflater, container, parentContainer);
			}
			mModeContainer = mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container_layout);
			// The old layout gets no tab bar, so mTabBar stays null and types change only through
			// applyTradeType.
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
		// Compared before mapping, so going from Option to FutureM re-activates the same Future
		// mode and notifies again.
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
		// With no mode id for the mapped type the call is dropped and the current type stays as it
		// was.
		if(DjHelper.isNullOrEmpty(modeId)){
			return;
		}
		// The unmapped type is stored, so OptionM is remembered while the Future mode is the one
		// shown.
		mCurrentTradeType = tradeType;
		mModeContainer.setActiveModeByID(modeId);
		notifyTradeTypeChanged(mCurrentTradeType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The cast expects the helper, when present, to be a BillingModeBase; a null helper is
		// skipped.
		BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
		if(mode != null) {
			mode.refreshBillingState();
		}
	}
}
