/*
 * Container for the stock and emerging-stock order screens that decides which controller layout to
 * show. The trade type starts from mInitTradeType when it is Stock or EmgStock, otherwise Stock,
 * and then follows each symbol: a symbol whose exchange is TE switches to EmgStock, any other
 * parsed symbol to Stock, and a SimpleSymbolInfo keeps the current type. On account changes while
 * trading Stock, whether the selected account allows continuous trading chooses between the plain
 * and the continuous-trading stock layout. When that flag flips, the cached Stock controller is
 * dropped so it can be rebuilt with the new layout.
 */
package com.garnebex.djmodetrade2.controller.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

import java.util.HashMap;
import java.util.Map;

/**
 * ============================================================
 * TradeOrderStockEmgContainer — 現股/興櫃交易 Container
 * ============================================================
 */
public class TradeOrderStockEmgContainer extends AbsBaseTradeOrderContainer {

    private static final ProductType INIT_TRADETYPE = ProductType.Stock;
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Stock;
    private XIconButton mBackButton;
    private UIFontTextView mNavigationBarTitle;
    /**
     * Holds the last result of TradeUtil.isTradeableHolding for the selected account;
     * getStockControllerResourceID reads it to pick the layout.
     */
    private boolean mIsEnableContinuousTrading = false;

    public TradeOrderStockEmgContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSubModules() {
        // Only Stock and EmgStock are served here; any other initial type, for example Future,
        // falls back to Stock.
        if (mInitTradeType == ProductType.Stock || mInitTradeType == ProductType.EmgStock) {
            mCurrentTradeType = mInitTradeType;
        } else {
            mCurrentTradeType = INIT_TRADETYPE;
        }
    }

    @Override
    protected void setControllerActive(boolean isActive) {
        super.setControllerActive(isActive);
        // On activation the active account is synced to the spinner; deactivation only goes
        // through the base class.
        if (isActive) {
            syncActiveAccountToSpinner();
        }
    }

    @Override
    public void handleSymbolChange(TradeAccount tradeAccount, TradeParams tradeParams) {
        // The trade type is switched to match the new symbol before the base class handles it.
        resolveTradeTypeBySymbol(tradeParams.mSymbolData);
        super.handleSymbolChange(tradeAccount, tradeParams);
    }

    @Override
    protected String getSubViewName() {
        return getContext().getResources().getString(AppResIds.StringIds.string_stock) +
                getContext().getResources().getString(AppResIds.StringIds.string_emerge) +
                "Container";
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResIds.ColorIds.Black);
    }

    @Override
    protected void onConnectionError(String text) {
    }

    @Override
    protected void setupControllers() {
    }

    @Override
    protected void onReconnectRequired() {
    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();
        AccountType accountType = DEFAULT_ACCOUNT_TYPE;
        // 切換帳號
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // Account changes from the spinner pass activeChange false, while the button click
                // below passes true.
                handleAccountChanged(false, false, accountType);
            }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true, false, accountType);
            }
        });

        // The initial account handling runs only when setAccountType returns true and no account
        // has been chosen yet, and is flagged as isInit.
        if (mAccountSpinner.setAccountType(accountType) && mSelectAccount == null) {
            handleAccountChanged(false, true, accountType);
        }
    }

    @Override
    protected void handleAccountChanged(boolean activeChange, boolean isInit, AccountType accountType) {
        // 判斷帳號是否可連續交易, 改變據以顯示的UI
        if (mCurrentTradeType == ProductType.Stock) {
            // Evaluated only while trading Stock; for EmgStock the flag keeps its last value.
            boolean isEnableContinuousTrading = TradeUtil.isTradeableHolding(mAccountSpinner.getSelectedAccount());
            if (isEnableContinuousTrading != mIsEnableContinuousTrading) {
                mIsEnableContinuousTrading = isEnableContinuousTrading;
                // Dropping the cached Stock controller means the next resolve for Stock cannot
                // reuse a controller built with the old layout; for example, when the flag turns
                // from false to true, getControllerLayoutId now yields the continuous-trading
                // layout.
                if (mTradeOrderControllerMap.containsKey(ProductType.Stock)) {
                    mTradeOrderControllerMap.remove(ProductType.Stock);
                }
                resolveTradeType(mCurrentTradeType);
            }
        }
        // The base class always runs last, after the flag and cached controller have been updated,
        // for every trade type.
        super.handleAccountChanged(activeChange, isInit, accountType);
    }

    @Override
    public int getControllerLayoutId(ProductType tradeType) {
        // The map is rebuilt on each call so the Stock entry reflects the current
        // continuous-trading flag.
        @SuppressWarnings("serial") Map<ProductType, Integer> mappingController = new HashMap<ProductType, Integer>() {
            {
                put(ProductType.Stock, getStockControllerResourceID());
                put(ProductType.EmgStock, AppResIds.LayoutRes.layout_trade_order_controller_emg);
            }
        };
        if (mappingController.containsKey(tradeType)) {
            return mappingController.get(tradeType);
        }
        return AppResIds.LayoutRes.layout_trade_order_controller_stock;
    }

    private int getStockControllerResourceID() {
        if (mIsEnableContinuousTrading) {
            return AppResIds.LayoutRes.layout_trade_order_controller_stock_continuous_trading;
        } else {
            return AppResIds.LayoutRes.layout_trade_order_controller_stock;
        }

    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolQuery) {
        // Updates without a symbol ID are ignored, so neither the trade type nor the controller
        // changes.
        if (symbolQuery == null || symbolQuery.symbolBaseInfo == null || DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo.getSymbolId())) {
            return;
        }
        resolveTradeTypeBySymbol(symbolQuery);
        // Fetched after the type is resolved, so it reflects any switch made just above.
        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null) {
            currentController.onSymbolDataChanged(symbolQuery);
        }
    }

    private void resolveTradeTypeBySymbol(SymbolQuery symbolQuery) {
        if (symbolQuery == null) {
            return;
        }

        ProductType tradeType;

        // For a SimpleSymbolInfo the exchange is not parsed and the current trade type is kept.
        if (symbolQuery.symbolBaseInfo instanceof SimpleSymbolInfo) {
            tradeType = mCurrentTradeType;
        } else {
            // The symbol ID is parsed for its exchange: a TE exchange gives EmgStock and any other
            // exchange gives Stock.
            Exchange exchange = SymbolId.parseExchange(symbolQuery.symbolBaseInfo.getSymbolId(), false);
            logger.debug("TRACE_TRADETYPE_UPDATE, onSymbolSelected, symbolID={}, exchID={}", symbolQuery.symbolBaseInfo.getSymbolId(), exchange);
            tradeType = ProductType.Stock;
            if (Exchange.isTE(exchange)) {
                tradeType = ProductType.EmgStock;
            }

        }
        switchTradeType(tradeType);
    }

}
