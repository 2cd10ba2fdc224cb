/*
 * Shared order-query screen: the constructor calls the clearSymbolFilter hook so each subclass
 * fixes mAccountType before any view exists, then onCreateView inflates the order-query
 * controller, hands it the host, account type and this mode as listener, and registers it as the
 * trade screen controller. onActive and onDestroy start, stop and destroy that controller. Symbol
 * choices from the search view or from another mode's TradeParams are written to TradeQueryUtils
 * under the current trade type and forwarded to the controller. getTradeType maps the account type
 * to the product type used as that key.
 */
package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.query.DaqTradeQueryModeBase;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoreapp.mode.trade.query.order.view.DaqTradeOrderQueryController;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.List;

public class OrderQueryModeBase extends DaqTradeQueryModeBase {
	// ===========================================================
	// Controllers
	// ===========================================================
	protected DaqTradeOrderQueryController mTradeOrderQueryController;
	/**
	 * More button found in the inflated layout; tapping it opens the options menu.
	 */
	protected ImageView mMoreIv;

	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public OrderQueryModeBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderQueryModeBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Called during construction, before onCreateView, so the controller created later gets
		// the subclass's account type; the default body leaves mAccountType unchanged.
		clearSymbolFilter();
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	protected void clearSymbolFilter() {

	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
		LayoutInflater myInflater = inflater;
		// Inflated without attaching to parent; the layout's root must be a
		// DaqTradeOrderQueryController or the cast throws. Every subclass using this method gets
		// the same stock-named layout.
		mTradeOrderQueryController = (DaqTradeOrderQueryController) myInflater.inflate(R.layout.layout_daq_mode_trade_query_order_stock, parent, false);
		mTradeOrderQueryController.setModeHost(mHost);
		mTradeOrderQueryController.setAccountType(mAccountType);
		mTradeOrderQueryController.setTradeQueryListener(this);
		mTradeOrderQueryController.setIModeBase(this);
		// The setters come first so the controller already holds host, account type and listeners
		// when create runs.
		mTradeOrderQueryController.create();
		// Also stored as the superclass's generic trade screen controller.
		mTradeScreenController = mTradeOrderQueryController;


		mMoreIv = (ImageView) mTradeOrderQueryController.findViewById(R.id.id_orderquery_more);
		mMoreIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsMenu();
			}
		});

		initSymbolSearchView();
		return mTradeOrderQueryController;
	}

	@Override
	protected boolean shouldShowAllSymbol() {
		if (mTradeOrderQueryController != null) {
			// Once the controller exists its hasFilterSymbol answer is used; before onCreateView
			// the superclass decides.
			return mTradeOrderQueryController.hasFilterSymbol();
		}
		return super.shouldShowAllSymbol();
	}

	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		// Uses the superclass view instead of this class's controller inflation;
		// ForeignFutureOrderQueryMode relies on it.
		return super.onCreateView(inflater, parent);
	}

	@Override
	protected void setAllowChangeOrientation(boolean allow) {
		mTradeOrderQueryController.setAllowChangeOrientation(allow);
	}

	@Override
	protected void onActive(boolean backMode, boolean finish) {
		super.onActive(backMode, finish);
		if (mTradeOrderQueryController != null) {
			// Returning with finish true clears the stored filter for this trade type, restarts
			// the controller and marks the type as fullscreen; leaving without finish stops it.
			// Mixed flags do nothing.
			if (backMode && finish) {
				TradeQueryUtils.resetSymbolFilter(getTradeType());
				mTradeOrderQueryController.start();
				TradeQueryUtils.setFullscreenTradeType(getTradeType());
			} else if (!backMode && !finish) {
				mTradeOrderQueryController.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTradeOrderQueryController != null) {
			mTradeOrderQueryController.destroy();
		}
	}
    
    @Override
    protected String getTitleKey() {
        return mTradeOrderQueryController.getTitleKey();
    }
    
    @Override
    protected String getStyleKey() {
        return mTradeOrderQueryController.getStyleKey();
    }
    
    @Override
    public void onMessage2(String msg) {
		// Reacts only to a message equal, ignoring case, to this screen's title key, then
		// unregisters so the title config reloads once.
		if (getTitleKey().equalsIgnoreCase(msg)) {
			MessageCallbacks.removeListener(this);
			mTradeOrderQueryController.reloadTitleConfig();
		}
    }

	@Override
	protected void onSymbolSelected(String symbol, String name) {
		// Stored in TradeQueryUtils under the trade type as well as sent to the controller; that
		// stored copy is what onActive resets.
		TradeQueryUtils.setSymbolFilter(getTradeType(), name, symbol);
		mTradeOrderQueryController.requestFilterSymbol(symbol, name);
	}

	@Override
	protected void onSymbolSearchClosed() {
		// Closing search clears the filter with empty name and symbol in both places.
		TradeQueryUtils.setSymbolFilter(getTradeType(), "", "");
		mTradeOrderQueryController.requestFilterSymbol("", "");
	}

	@Override
	protected ProductType getTradeType() {
		// Stock maps to Stock, Future to Future, Sub to Oversea; any other account type, including
		// null, gives null.
		if (mAccountType == AccountType.Stock) {
			return ProductType.Stock;
		}
		if (mAccountType == AccountType.Future) {
			return ProductType.Future;
		}
		if (mAccountType == AccountType.Sub) {
			return ProductType.Oversea;
		}
		return null;
	}

	/**
	 * Applies a symbol filter for this account type, or otherwise the trade page option,
	 * carried by a user object from another mode.
	 */
	@Override
	protected Object onAction(ModeEvent event, Object sender, List<?> arrayList, Object userObject) {
		if (event == ModeEvent.ModeUserObject && userObject instanceof TradeParams) {
			TradeParams tradeParams = (TradeParams) userObject;
			if (tradeParams.mSymbolData != null && tradeParams.mSymbolData.symbolBaseInfo != null) {
				// The symbol's market code and sub type give its trade type, mapped back to an
				// account type; a symbol of another account type is ignored.
				AccountType accountType = TradeUtil.toMarketCategory(TradeUtil.getTradeType(tradeParams.mSymbolData.symbolBaseInfo.getMarketCode(), tradeParams.mSymbolData.symbolBaseInfo.getSubType()));

				if (mAccountType == accountType) {
					// The kind filter is passed only when the params carry a filter map; otherwise
					// null.
					mTradeOrderQueryController.applyFilterSymbol(tradeParams.mSymbolData.symbolBaseInfo.getSymbolName(), tradeParams.mSymbolData.symbolBaseInfo.getSymbolId(), tradeParams.mFilters != null ? tradeParams.mFilters.get("kind") : null);
				}
			} else {
				mTradeOrderQueryController.setOpenTradePageOption(tradeParams);
			}
		}
		// Superclass handling runs for every event, after any filter has been applied.
		return super.onAction(event, sender, arrayList, userObject);
	}
}
