/*
 * Hosts the stock and emerging-stock order controllers in one container under the Stock account
 * type. The start type comes from mInitTradeType. After that, each incoming symbol's exchange
 * switches between EmgStock and Stock, both on symbol updates and in handleSymbolChange. For
 * Stock, whether the selected account has tradeable holdings picks the continuous-trading or the
 * plain stock layout. When that flag flips, handleAccountChanged drops the cached Stock controller
 * and resolves the type again before the base handling runs.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsBaseTradeOrderContainer;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.AppResIds;

import java.util.HashMap;
import java.util.Map;

public class DaqTradeOrderStockEmgContainer extends DaqAbsBaseTradeOrderContainer {

    private static final ProductType INIT_TRADETYPE = ProductType.Stock;
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Stock;

    private UIFontTextView mNavigationBarTitle;
    private XIconButton mBackButton;

    //持股連續交易
    protected boolean mIsEnableContinuousTrading = false;

    public DaqTradeOrderStockEmgContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initSubModules() {
        // Only Stock and EmgStock are kept from mInitTradeType; any other value, including null,
        // falls back to Stock.
        mCurrentTradeType = (mInitTradeType == ProductType.Stock || mInitTradeType == ProductType.EmgStock) ? mInitTradeType : INIT_TRADETYPE;
    }


    @Override
    protected void setControllerActive(boolean active){
        super.setControllerActive(active);

        if(active){
            syncActiveAccountToSpinner();
        }
    }


    @Override
    protected void onConnectionError(String string){

    }

    @Override
    protected void onReconnectRequired(){

    }




    @Override
    public void handleSymbolChange(TradeAccount account, TradeParams params){
        // Updates the trade type from the new symbol before the base handling runs; params must be
        // non-null, while a null mSymbolData is ignored.
        updateTradeTypeFromSymbol(params.mSymbolData);

        super.handleSymbolChange(account, params);
    }


    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected void setupControllers(){
    }



    @Override
    protected String getSubViewName() {
        // Joins the localized stock and emerging strings, then appends "Container".
        return this.getContext().getResources().getString(AppResIds.StringRes.string_stock) +
                this.getContext().getResources().getString(AppResIds.StringRes.string_emerge) + "Container";
    }


    @Override
    protected int getBackgroundColor(){
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }



    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();
        final AccountType accType = DEFAULT_ACCOUNT_TYPE;
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                handleAccountChanged(false, false, accType);
            }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true, false, accType);
            }
        });

        boolean valid = mAccountSpinner.setAccountType(accType);
        // The forced initial load runs only when the spinner accepts the type and no account has
        // been selected yet.
        if(valid && this.mSelectAccount == null) {
            //
            // force do initial query
            //
            handleAccountChanged(false, true, accType);
        }
    }

    @Override
    protected void handleAccountChanged(boolean userClick, boolean forceReloadAllAccountList, AccountType accountType){
        // Only Stock checks holdings; for EmgStock the flag keeps its last value and only the base
        // handling runs.
        if(mCurrentTradeType == ProductType.Stock){
            boolean isEnable = TradeUtil.isTradeableHolding(mAccountSpinner.getSelectedAccount());
            // The controller is rebuilt only when the flag changes, e.g. false to true when an
            // account with tradeable holdings is picked; an unchanged flag keeps the existing
            // controller.
            if(isEnable != mIsEnableContinuousTrading){
                mIsEnableContinuousTrading = isEnable;
                if(mTradeOrderControllerMap.containsKey(ProductType.Stock)){
                    //
                    // 刪除現有控制器, 以進入初始化流程
                    //
                    mTradeOrderControllerMap.remove(ProductType.Stock);
                }

                // With the cached entry removed, resolving again goes through initialization,
                // where getControllerLayoutId now returns the layout for the new flag.
                resolveTradeType(mCurrentTradeType);
            }
        }
        // Runs after any rebuild and for every trade type.
        super.handleAccountChanged(userClick, forceReloadAllAccountList, accountType);
    }

    @Override
    public int getControllerLayoutId(final ProductType tradeType){
        // Built on each call so the Stock entry reflects the current flag; any other type falls
        // back to the plain stock v3 layout.
        Map<ProductType, Integer> controllerMap = new HashMap<ProductType, Integer>(){{
            put(ProductType.Stock, getStockControllerResourceID());
            put(ProductType.EmgStock, AppResources.LayoutRes.layout_trade_order_controller_emg_v3);
        }};

        if(controllerMap.containsKey(tradeType)){
            return controllerMap.get(tradeType);
        }

        return AppResources.LayoutRes.layout_trade_order_controller_stock_v3;

    }

    private int getStockControllerResourceID(){
        if(mIsEnableContinuousTrading){
            return AppResources.LayoutRes.layout_trade_order_controller_stock_continuous_trading_v3;
        }else{
            return AppResources.LayoutRes.layout_trade_order_controller_stock_v3;
        }
    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolQuery) {
        //當報價資訊不完整或為null時，不執行任何時機
        if(symbolQuery == null || symbolQuery.symbolBaseInfo == null ||
                DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo.getSymbolId())) {
            return;
        }

        // The type is switched before dispatch, so the controller fetched next matches the
        // symbol's exchange.
        updateTradeTypeFromSymbol(symbolQuery);

        //
        // dispatch symbol to sub controller
        //
        AbsBaseTradeOrderController controller = getCurrentController();
        if(controller != null){
            controller.onSymbolDataChanged(symbolQuery);
        }
    }


    private void updateTradeTypeFromSymbol(SymbolQuery symbolQuery){
        if(symbolQuery == null){
            return;
        }

        ProductType type;
        if(symbolQuery.symbolBaseInfo instanceof SimpleSymbolInfo){
            // keep the current trade type for simple symbol info
            type = mCurrentTradeType;
        }else{
            // The exchange is parsed from the symbol id; a TE exchange means EmgStock and anything
            // else means Stock.
            Exchange exchangeId = SymbolId.parseExchange(symbolQuery.symbolBaseInfo.getSymbolId(), false);
            logger.debug("TRACE_TRADETYPE_UPDATE, onSymbolSelected, symbolID={}, exchID={}", symbolQuery.symbolBaseInfo.getSymbolId(), exchangeId);
            type = ProductType.Stock;
            if(Exchange.isTE(exchangeId)){
                type = ProductType.EmgStock;
            }
        }

        // Called even when the type is unchanged, including for SimpleSymbolInfo, which keeps the
        // current type.
        switchTradeType(type);
    }
}
