/*
 * Hosts the trade placement page: a tab bar over a mode container holding one sub-page per product
 * type. After the view is created, the modes of trade types outside the supported flags are handed
 * to the container. A type arriving through arguments, applyTradeType or a tab click ends in
 * mCurrentTradeType and a notifyTradeTypeChanged call. Between onStart and onStop the page listens
 * on the event bus for symbol-suggestion events and shows or hides the suggestion list.
 */
package com.garnebex.djcoreapp.controller.trade.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djcoreview.widget.tab.DJTabBar.TabClickListener;

public class PlaceTradePage extends TradeOrderPage implements TabClickListener {

	protected DJFrameLayoutModeContainer mSubPageLayoutHolder = null;
	protected DJTabBar mModeTabBar = null;
	protected ProductType mCurrentTradeType;
	protected boolean mInitFinish = false;

	public PlaceTradePage(String pageID) {
		super(pageID);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = super.onCreateView(inflater, container);
		addAvailableModes(TradeDefaults.getSupportedTradeTypes());
		return view;
	}

	@Override
	protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean parentContainer) {
		if (mPageView == null) {
			mPageView = createPageView2(AppResources.LayoutRes.layout_daq_trade_page_place, inflater, container, parentContainer);
			mModeTabBar = (DJTabBar) mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_tab_bar);
			mModeTabBar.addTabClickListener(this);

			mSubPageLayoutHolder = (DJFrameLayoutModeContainer) mPageView.findViewById(AppResources.IdRes.id_trade_page_mode_container_layout);
			// Tells applyTradeType that the tab bar and container exist, so it can stop deferring
			// to the base handling.
			mInitFinish = true;
		}

		return mPageView;
	}

	protected void addAvailableModes(int tradeType) {
		int supportTypes = TradeDefaults.getSupportedTradeTypes();

		// Zero means no explicit flags, so the supported set is used; if that is also zero there
		// is nothing to check.
		if (tradeType == 0) {
			tradeType = supportTypes;
		}

		if (tradeType == 0) {
			return;
		}

		ProductType[] types = new ProductType[]{ProductType.Stock, ProductType.Future, ProductType.Option, ProductType.Oversea, ProductType.OverseaFuture};
		// Mark the mode of every trade type that the flags do not cover
		for (int i = 0; i < types.length; i++) {
			ProductType item = types[i];
			boolean remove;
			if (item == ProductType.OverseaFuture) {
				remove = !TradeUtil.isFeatureDisabled() || !ProductType.containsFlag(item, tradeType);
			} else if (item == ProductType.Future) {
				// Future stays when either the Future or the FutureM flag is set, e.g. flags
				// holding only FutureM keep the Future mode.
				remove = !ProductType.containsFlag(ProductType.Future, tradeType) && !ProductType.containsFlag(ProductType
						.FutureM, tradeType);
			} else if (item == ProductType.Option) {
				remove = !ProductType.containsFlag(ProductType.Option, tradeType) && !ProductType.containsFlag(ProductType
						.OptionM, tradeType);
			} else {
				remove = !ProductType.containsFlag(item, tradeType);
			}
			if (remove) {
				// Types for which getModeId gives an empty string are skipped.
				String id = getModeId(item);
				if (!DjHelper.isNullOrEmpty(id)) {
					mSubPageLayoutHolder.setContainerID(true, id);
				}
			}
		}
	}

	/**
	 * Only the four types with their own place sub-page get a mode id from string resources; any
	 * other type, such as FutureM or OverseaFuture, gets an empty string that callers treat as no
	 * mode.
	 */
	protected String getModeId(ProductType type) {
		switch (type) {
			case Stock:
				return getContext().getString(AppResources.StringRes.mode_id_place_stock);
			case Future:
				return getContext().getString(AppResources.StringRes.mode_id_place_future);
			case Option:
				return getContext().getString(AppResources.StringRes.mode_id_place_option);
			case Oversea:
				return getContext().getString(AppResources.StringRes.mode_id_place_oversea);
		}
		return "";
	}

	/**
	 * Reset to true in onStop, so a repeated onStart without a stop in between does not log the
	 * page view twice.
	 */
	protected boolean mFirstStart = true;

	@Override
	protected void onStart() {
		super.onStart();
		registerKeyboardReceiver();

		// Re-sends the last chosen type on each start; nothing is sent before a type has been
		// chosen.
		if (mCurrentTradeType != null) {
			notifyTradeTypeChanged(mCurrentTradeType);
		}

		if (mFirstStart) {
			logPageView();
			mFirstStart = false;
		}
	}

	@Override
	protected void onStop() {
		unregisterReceiver();
		super.onStop();
		mFirstStart = true;
	}

	private void registerKeyboardReceiver() {
		EventBus.register("SelectSymbolControlReceiver", this);
	}

	private void unregisterReceiver() {
		EventBus.unregister("SelectSymbolControlReceiver", this);
	}

	protected void logPageView() {
		UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_TRADE.getValue());
	}

	@Override
	protected void updateArguments() {
		// The base update is skipped only for mode None; Place is handled here and then still
		// passed on to the base, and any other mode goes straight to the base.
		boolean invokeBase = true;
		if (mUserObj != null) {
			if (mUserObj instanceof TradeParams) {
				TradeParams params = (TradeParams) mUserObj;
				switch (params.mTradeMode) {
					case None:
						invokeBase = false;
						break;
					case Place:
						applyTradeType(params.mTradeType);
						break;
				}
			} else if (mUserObj instanceof ProductType) {
				// A bare ProductType carries no mode, so the mode comes from this page's ID; if
				// the ID maps to no mode the base is called unchanged.
				TradeParams.TradeMode tradeMode = TradeParams.TradeMode.fromValue(mPageID);
				if (tradeMode != null) {
					switch (tradeMode) {
						case None:
							invokeBase = false;
							break;
						case Place:
							// Goes straight to showTradeMode, so this path switches at once
							// without posting to the main thread.
							showTradeMode((ProductType) mUserObj);
							break;
					}
				}
			}
		}

		if (invokeBase) {
			super.updateArguments();
		}
	}

	@Override
	protected void applyTradeType(final ProductType tradeType) {
		// Before the tab bar and container exist the base handles the type; afterwards the switch
		// is posted to the main thread, so mCurrentTradeType is not yet updated when this returns.
		if (!mInitFinish) {
			super.applyTradeType(tradeType);
		} else {
			MainThread.post(new Runnable() {
				@Override
				public void run() {
					showTradeMode(tradeType);
				}
			});
		}
	}

	private void showTradeMode(ProductType tradeType) {
		if (mCurrentTradeType == tradeType) {
			return;
		}

		// An empty id, e.g. for FutureM or OverseaFuture, leaves the current type and active mode
		// as they were.
		String modeId = getModeId(tradeType);
		if (DjHelper.isNullOrEmpty(modeId)) {
			return;
		}

		mCurrentTradeType = tradeType;
		mSubPageLayoutHolder.setActiveModeByID(modeId);
		notifyTradeTypeChanged(mCurrentTradeType);
	}

	@Override
	public void onTabBarItemClick(int idx, String title, View tabItem) {
		// Records the type parsed from the tab title and notifies; setActiveModeByID is not called
		// here.
		mCurrentTradeType = parseTradeType(title);
		notifyTradeTypeChanged(mCurrentTradeType);
	}

	@Override
	public boolean onPreTabBarItemClick(int tabIndex, String mode, View itemView) {
		return false;
	}

	@Override
	public void onEvent(String fromObj, String eventName, Object eventValue) {
		super.onEvent(fromObj, eventName, eventValue);
		if (fromObj.equals("SelectSymbolControlReceiver")) {
			// The cast comes before the event name is checked, so each event from this source is
			// expected to carry DropDownSettings.
			DropDownSettings settings = (DropDownSettings) eventValue;
			if (eventName.equals("AutoSuggestionControllerShowSuggestionList")) {
				settings.setMoveUpView(mPageView);
				AutoSuggestionEditTextController.showSuggestionList(getContext(), settings);
			} else if (eventName.equals("AutoSuggestionControllerHideSuggestionList")) {
				AutoSuggestionEditTextController.hideSuggestionList();
			}
		}
	}

}
