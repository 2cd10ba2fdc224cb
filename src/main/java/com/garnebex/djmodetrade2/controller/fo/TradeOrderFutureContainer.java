/*
 * Hosts future trade order controllers and switches between single (Future) and multi (FutureM)
 * mode through a single/multi radio group. A symbol change first sets that group from the symbol
 * data and then continues in the base container. The mode maps to a product type and to a
 * controller layout. When only one of the two product types is enabled, resolveTradeType forces
 * the group to that mode. The account spinner always works with the Future account type, and any
 * account change or query click goes to handleAccountChanged.
 */
package com.garnebex.djmodetrade2.controller.fo;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.SelectionMode;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;

import java.util.HashMap;
import java.util.Map;

public class TradeOrderFutureContainer extends AbsBaseTradeOrderContainer {

    private static final ProductType INIT_TRADETYPE = ProductType.Future;
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Future;

    public TradeOrderFutureContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSubModules() {
        // Sets the starting product type to single-mode Future.
        mCurrentTradeType   = INIT_TRADETYPE;
    }

    /**
     * No reconnect handling for futures.
     */
    @Override
    protected void onReconnectRequired() {

    }

    /**
     * Connection errors are ignored here.
     */
    @Override
    protected void onConnectionError(String error) {


    }

    @Override
    public void handleSymbolChange(TradeAccount tradeAccount, TradeParams eventData) {

        changeTradeTypeWithSymbolData(eventData.mSymbolData);

        super.handleSymbolChange(tradeAccount, eventData);

    }

    @Override
    public int getControllerLayoutId(ProductType tradeType) {

        Map<ProductType, Integer>  lnEntry = new HashMap<ProductType, Integer>() {
            {
                put(ProductType.Future, AppResIds.LayoutRes.layout_trade_order_controller_future_s);    // single controller
                put(ProductType.FutureM, AppResIds.LayoutRes.layout_trade_order_controller_future_m);     // multi controller
            }
        };
        return lnEntry.containsKey(tradeType) ? lnEntry.get(tradeType) : AppResIds.LayoutRes.layout_trade_order_controller_future_s;
    }

    /**
     * Always Future, whatever the current single or multi mode.
     */
    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    /**
     * Builds the name from the localized future string with "Container" appended.
     */
    @Override
    protected String getSubViewName() {
        return getContext().getResources().getString(AppResIds.StringIds.string_future)+"Container";
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResIds.Color.Black);
    }

    /**
     * Symbol updates are not handled in this container.
     */
    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolData) {



    }

    @Override
    protected void setupControllers() {
    }

    /**
     * Both modes can be chosen only when Future and FutureM are both enabled.
     */
    @Override
    protected boolean isSingleMultiEnabled() {
        return TradeUtil.isTradeTypeEnabled(ProductType.Future) && TradeUtil.isTradeTypeEnabled(ProductType.FutureM);
    }

    /**
     * For example, with only FutureM enabled the multi button is checked. With neither type
     * enabled, the group is left as the base container set it.
     */
    @Override
    protected void resolveTradeType(ProductType tradeType) {

        super.resolveTradeType(tradeType);

        if (isSingleMultiEnabled())
            return;

        // if only one mode is is on, force to that mode
        if (TradeUtil.isTradeTypeEnabled(ProductType.Future)) {

            mSingleMultiGroup.check(mSingleBtnId);

        } else if (TradeUtil.isTradeTypeEnabled(ProductType.FutureM)) {

            mSingleMultiGroup.check(mMultiBtnId);
        }
    }

    /**
     * Any mode other than MULTI, including null, maps to single-mode Future.
     */
    @Override
    protected ProductType getTradeTypeForMode(SelectionMode mode) {

        return (mode == SelectionMode.MULTI) ? ProductType.FutureM : ProductType.Future;
    }

    /**
     * Account changes pass false as the first flag and query clicks pass true. The initial load,
     * with true as the second flag, happens only when the spinner accepts the account type and no
     * account is selected yet.
     */
    @Override
    protected void setupAccountSpinner() {

        super.setupAccountSpinner();

        final AccountType accType = DEFAULT_ACCOUNT_TYPE;
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                handleAccountChanged(false,false, accType);
            }
        });
        // query button clicked
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true,false, accType);
            }
        });
        if (mAccountSpinner.setAccountType(accType) && mSelectAccount == null) {
            handleAccountChanged(false, true, accType);
        }
    }

    /**
     * On activation, the spinner is synced to the active account so that it matches the controller
     * now shown.
     */
    @Override
    protected void setControllerActive(boolean isActiveController) {

        super.setControllerActive(isActiveController);

        if (isActiveController) {
            syncActiveAccountToSpinner();
        }

    }

    /**
     * A null symbol changes nothing. With SimpleSymbolInfo, the current type is kept and its
     * button is checked again. Otherwise, a non-empty display symbol ID in symbolBaseInfo2 selects
     * FutureM and anything else selects Future. For example, symbolBaseInfo2 with display ID "X"
     * checks mMultiBtnId.
     */
    private void changeTradeTypeWithSymbolData(SymbolQuery symbolData) {

        if (null == symbolData) {
            return;
        }

        ProductType newTradeType = mCurrentTradeType;

        if (!(symbolData.symbolBaseInfo instanceof SimpleSymbolInfo)) {

            logger.debug("TRACE_TRADE_ORDER_STATE: changeTradeTypeWithSymbolData - start >>\n SymbolData.symbolBaseInfo={},\n SymbolData.symbolBaseInfo2={},\n listID={} ", symbolData.symbolBaseInfo, symbolData.symbolBaseInfo2, symbolData.listID);

            if ((null != symbolData.symbolBaseInfo2) && !DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDisplaySymbolId())) {
                newTradeType = ProductType.FutureM;
            } else {
                newTradeType = ProductType.Future;
            }
        }

        // Any type other than Future or FutureM falls back to the single button.
        int btnCheckedId = mSingleBtnId;
        if (newTradeType == ProductType.Future)
            btnCheckedId = mSingleBtnId;
        else if (newTradeType == ProductType.FutureM)
            btnCheckedId = mMultiBtnId;

        mSingleMultiGroup.check(btnCheckedId);
    }
}
