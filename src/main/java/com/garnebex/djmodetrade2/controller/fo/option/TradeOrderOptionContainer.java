/*
 * Runs the option order screen, which switches between a single-leg (Option) and a multi-leg
 * (OptionM) controller through the single/multi radio group and trades on the Future account type.
 * When a symbol arrives, the radio button is chosen from the symbol data first, and then the base
 * symbol handling runs. resolveTradeType sets the button itself when only one of the two product
 * types is enabled. getTradeTypeForMode and getControllerLayoutId turn the selected mode into a
 * product type and a layout. The account spinner's callbacks all call handleAccountChanged with
 * the fixed Future type.
 */
package com.garnebex.djmodetrade2.controller.fo.option;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.SelectionMode;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;

import java.util.HashMap;
import java.util.Map;

public class TradeOrderOptionContainer extends AbsBaseTradeOrderContainer {

    /**
     * Starting product type, which initSubModules assigns; getControllerLayoutId maps it to the
     * single-leg layout.
     */
    private static final ProductType INIT_TRADETYPE = ProductType.Option;
    /**
     * Returned by getAccountType and captured by both spinner callbacks, so switching accounts
     * never changes the account type.
     */
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Future;


    public TradeOrderOptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSubModules() {
        // Only records the starting type; resolveTradeType is not called here, unlike in the
        // overseas container.
        mCurrentTradeType = INIT_TRADETYPE;
    }

    @Override
    protected String getSubViewName() {
        return "";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), R.color.Black);
    }

    @Override
    public void handleSymbolChange(TradeAccount tradeAccount, TradeParams params) {
        // Picking the button before calling super means the single/multi selection already matches
        // the new symbol when the base handling runs.
        changeTradeTypeWithSymbolData(params.mSymbolData);

        super.handleSymbolChange(tradeAccount, params);
    }

    @Override
    protected void resolveTradeType(ProductType tradeType) {
        super.resolveTradeType(tradeType);

        // With both types enabled the user chooses freely; otherwise the one enabled type is
        // forced, checking Option first, and if neither is enabled the group is left as it is.
        if (!isSingleMultiEnabled()) {
            if (TradeUtil.isTradeTypeEnabled(ProductType.Option)) {
                mSingleMultiGroup.check(mSingleBtnId);
            } else if (TradeUtil.isTradeTypeEnabled(ProductType.OptionM)) {
                mSingleMultiGroup.check(mMultiBtnId);
            }
        }
    }

    @Override
    protected ProductType getTradeTypeForMode(SelectionMode sm) {
        // Any mode other than MULTI, null included, gives the single-leg Option type.
        if(sm == SelectionMode.MULTI) {
            return ProductType.OptionM;
        } else {
            return ProductType.Option;
        }
    }

    private void changeTradeTypeWithSymbolData(SymbolQuery sd){
        // Single is the default; null symbol data returns before any check, so the current
        // selection stays.
        int targetBtnId = mSingleBtnId;
        if(sd == null){
            return;
        }

        // A SimpleSymbolInfo keeps the single default; otherwise multi is picked only when
        // symbolBaseInfo2 exists and has a non-empty display symbol id.
        if (!(sd.symbolBaseInfo instanceof SimpleSymbolInfo)) {
            logger.debug("TRACE_TRADE_ORDER_STATE: changeTradeTypeWithSymbolData - start >>" +
                            "\n SymbolData.symbolBaseInfo={}," +
                            "\n SymbolData.symbolBaseInfo2={}," +
                            "\n listID={} ",
                    sd.symbolBaseInfo, sd.symbolBaseInfo2, sd.listID);

            // a second leg with an exchange selects the multi-leg order
            targetBtnId = (sd.symbolBaseInfo2 != null && !DjHelper.isNullOrEmpty(sd.symbolBaseInfo2.getDisplaySymbolId())) ? mMultiBtnId : mSingleBtnId;
        }

        // Runs for every non-null symbol, so it replaces whatever the user had selected.
        mSingleMultiGroup.check(targetBtnId);
    }

    @Override
    protected boolean isSingleMultiEnabled() {
        // The toggle is user-controlled only when both product types are enabled.
        return TradeUtil.isTradeTypeEnabled(ProductType.Option) && TradeUtil.isTradeTypeEnabled(ProductType.OptionM);
    }


    @Override
    public int getControllerLayoutId(ProductType tradeType) {
        // The map is rebuilt on each call; any type other than Option or OptionM, null included,
        // falls back to the single-leg layout.
        Map<ProductType, Integer> CONTROLLER_MAP = new HashMap<ProductType, Integer>() {{
            put(ProductType.Option, R.layout.layout_trade_order_controller_option_s);
            put(ProductType.OptionM, R.layout.layout_trade_order_controller_option_m);
        }};
        return CONTROLLER_MAP.containsKey(tradeType) ? CONTROLLER_MAP.get(tradeType) : R.layout.layout_trade_order_controller_option_s;
    }


    @Override
    protected void setupControllers() {

    }



    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolData) {
    }

    @Override
    protected void onConnectionError(String msg) {
    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected void onReconnectRequired() {

    }

    @Override
    protected void setControllerActive(boolean active){
        super.setControllerActive(active);

        // On deactivation only the base work runs; on activation the spinner is synced to the
        // active account after the base call.
        if(active == false){
            return;
        }
        syncActiveAccountToSpinner();
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();
        final AccountType accType = DEFAULT_ACCOUNT_TYPE;
        //切換帳號顯示新帳號內容
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // A plain account switch: not a login and no redirect of actions.
                handleAccountChanged(/*isLogin:*/false,/*redirectActions=*/false, accType);
            }
        });
        //重整資料
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // The refresh button reloads as if after a login, still without redirecting.
                handleAccountChanged(/*isLogin:*/true,/*redirectActions=*/false, accType);
            }
        });
        // setAccountType is always called; the initial load, with redirectActions true, runs only
        // if it returns true and no account is selected yet.
        if (mAccountSpinner.setAccountType(accType) && mSelectAccount == null){
            handleAccountChanged(false,true, accType);
        }
    }

}
