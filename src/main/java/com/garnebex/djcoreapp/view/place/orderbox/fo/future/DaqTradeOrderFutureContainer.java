/*
 * Futures order container: it holds a single-leg futures mode and a multi-leg futures mode and
 * keeps the single/multi radio group in step with whichever modes TradeUtil enables. When a symbol
 * changes, updateTradeTypeForSymbol first works out the product type from the symbol's base info
 * and checks the matching button; the base class then handles the rest of the change.
 * getControllerLayoutId maps each product type to its controller layout, and getTradeTypeForMode
 * maps the selected mode back to a product type. The account spinner is always tied to the futures
 * account type.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsBaseTradeOrderContainer;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.SelectionMode;

import java.util.HashMap;
import java.util.Map;

public class DaqTradeOrderFutureContainer extends DaqAbsBaseTradeOrderContainer {

    /**
     * Starting trade type, set into mCurrentTradeType by initSubModules.
     */
    private static final ProductType INIT_TRADETYPE = ProductType.Future;
    /**
     * Account type returned by getAccountType and given to the account spinner and to every
     * handleAccountChanged call.
     */
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Future;

    public DaqTradeOrderFutureContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupControllers() {
    }

    @Override
    protected void initSubModules() {
        mCurrentTradeType = INIT_TRADETYPE;
    }

    @Override
    protected void resolveTradeType(ProductType productType) {
        // Let the base class resolve first. When both modes are enabled, isSingleMultiEnabled is
        // true and the user picks the mode. Otherwise the single button wins if Future is enabled,
        // and the multi button is used only when FutureM alone is enabled. If neither is enabled,
        // no button is checked here.
        super.resolveTradeType(productType);
        // only one mode is enabled: check its button.
        if (!isSingleMultiEnabled()) {
            if (TradeUtil.isTradeTypeEnabled(ProductType.Future)) {
                mSingleMultiGroup.check(mSingleBtnId);
            } else if (TradeUtil.isTradeTypeEnabled(ProductType.FutureM)) {
                mSingleMultiGroup.check(mMultiBtnId);
            }
        }
    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolQuery) {
    }

    @Override
    protected void onConnectionError(String message) {}

    @Override
    public void handleSymbolChange(TradeAccount account, TradeParams param) {
        // Runs before super so the single/multi button already matches the new symbol when the
        // base class processes the change.
        updateTradeTypeForSymbol(param.mSymbolData);
        super.handleSymbolChange(account, param);
    }

    @Override
    public int getControllerLayoutId(ProductType productType) {
        // The map is rebuilt on every call as an anonymous HashMap subclass. Future maps to the
        // single v3 layout and FutureM to the multi v3 layout.
        Map<ProductType, Integer> map = new HashMap<ProductType, Integer>(){{
            put(ProductType.Future, AppResources.LayoutRes.layout_trade_order_controller_future_s_v3);
            put(ProductType.FutureM, AppResources.LayoutRes.layout_trade_order_controller_future_m_v3);
        }};
        if (map.containsKey(productType)) {
            return map.get(productType);
        }
        // Any other product type, including null (containsKey(null) is false for HashMap), falls
        // back to the non-v3 single layout.
        return AppResources.LayoutRes.layout_trade_order_controller_future_s;
    }

    @Override
    protected void onReconnectRequired() {

    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected String getSubViewName() {
        // Localized futures label with "Container" appended.
        return getContext().getResources().getString(AppResIds.StringIds.string_future) + "Container";
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }

    @Override
    protected boolean isSingleMultiEnabled() {
        // True only when both futures product types are enabled.
        return TradeUtil.isTradeTypeEnabled(ProductType.Future) && TradeUtil.isTradeTypeEnabled(ProductType.FutureM);
    }

    @Override
    protected ProductType getTradeTypeForMode(SelectionMode selectionMode) {
        // Only MULTI yields FutureM; every other mode, and null, yields Future.
        if (selectionMode == SelectionMode.MULTI) return ProductType.FutureM;
        return ProductType.Future;
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();

        final AccountType accType = DEFAULT_ACCOUNT_TYPE;

        // An account change calls handleAccountChanged(false, false, ...), while the toolbar
        // button calls it with true as the first flag. Both pass the futures account type.
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() { handleAccountChanged(false, false, accType); }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() { handleAccountChanged(true, false, accType); }
        });

        if (mAccountSpinner.setAccountType(accType) && mSelectAccount == null) {
            // no account selected yet: force an update of the selected account.
            handleAccountChanged(false, true, accType);
        }
    }

    @Override
    protected void setControllerActive(boolean active) {
        super.setControllerActive(active);
        // Syncing the account to the spinner happens only on activation, not on deactivation.
        if (!active) return;
        syncActiveAccountToSpinner();
    }

    private void updateTradeTypeForSymbol(SymbolQuery symbolQuery) {
        // A null query leaves the radio group untouched.
        if (symbolQuery == null) return;

        ProductType productType = mCurrentTradeType;

        // derive the product type from the symbol unless it is a SimpleSymbolInfo.
        if (!(symbolQuery.symbolBaseInfo instanceof SimpleSymbolInfo)) {
            logger.debug("TRACE_TRADE_ORDER_STATE: changeTradeTypeWithSymbolData - start >>\n " +
                            "SymbolData.symbolBaseInfo={},\n SymbolData.symbolBaseInfo2={},\n listID={} ",
                    symbolQuery.symbolBaseInfo, symbolQuery.symbolBaseInfo2, symbolQuery.listID);

            if (symbolQuery.symbolBaseInfo2 != null && !DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo2.getDisplaySymbolId())) {
                productType = ProductType.FutureM;
            } else {
                productType = ProductType.Future;
            }
        }

        // Defaults to the single button, so a current trade type other than Future or FutureM
        // still ends up checking single.
        int checkBtnId = mSingleBtnId;

        if (productType == ProductType.Future) {
            checkBtnId = mSingleBtnId;
        } else  if (productType == ProductType.FutureM) {
            checkBtnId = mMultiBtnId;
        }

        // The button is checked even when isSingleMultiEnabled is false.
        mSingleMultiGroup.check(checkBtnId);
    }

}
