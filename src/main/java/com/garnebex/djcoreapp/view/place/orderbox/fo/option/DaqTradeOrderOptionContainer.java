/*
 * Holds the order box for options and switches it between the single (Option) and multi (OptionM)
 * trade types. The container starts on Option and always uses the Future account type. The
 * single/multi radio group is set from which types are enabled, and from the symbol data each time
 * the symbol changes. The chosen type selects the controller layout. The account spinner's change
 * events, button clicks and first account assignment all go to handleAccountChanged with that
 * fixed account type.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option;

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

public class DaqTradeOrderOptionContainer extends DaqAbsBaseTradeOrderContainer {

    /**
     * The starting trade type; getControllerLayoutId maps it to the single-leg layout.
     */
    private static final ProductType INIT_TRADETYPE = ProductType.Option;
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Future;

    public DaqTradeOrderOptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSubModules() {
        // Only the starting trade type is set here; it decides which layout the container begins
        // with.
        mCurrentTradeType = INIT_TRADETYPE;
    }

    @Override
    protected void resolveTradeType(ProductType tradeType) {
        super.resolveTradeType(tradeType);
        // When only one of the two types is enabled, no toggle is offered and the group is forced
        // onto the enabled type. If neither type is enabled, the group is left as it is.
        if (!isSingleMultiEnabled()) {
            if (TradeUtil.isTradeTypeEnabled(ProductType.Option))
                mSingleMultiGroup.check(mSingleBtnId);
            else if (TradeUtil.isTradeTypeEnabled(ProductType.OptionM))
                mSingleMultiGroup.check(mMultiBtnId);
        }
    }

    @Override
    public void handleSymbolChange(TradeAccount targetAccount, TradeParams tradeParams) {
        // The single/multi group is settled from the new symbol data before the base handling runs
        // with the same params.
        changeTradeTypeWithSymbolData(tradeParams.mSymbolData);
        super.handleSymbolChange(targetAccount, tradeParams);
    }

    /**
     * 根據商品回應的數據，改變trade type
     */
    private void changeTradeTypeWithSymbolData(SymbolQuery symbolData) {
        if (null == symbolData)
            return;

        // The default is single. The group switches to multi only when the base info is not a
        // SimpleSymbolInfo and symbolBaseInfo2 has a non-empty display id. A SimpleSymbolInfo
        // stays single even if symbolBaseInfo2 is set.
        int lastCheckedId = mSingleBtnId;

        if (!(symbolData.symbolBaseInfo instanceof SimpleSymbolInfo)) {
            logger.debug("TRACE_TRADE_ORDER_STATE: " + "changeTradeTypeWithSymbolData - start >>\n" + " SymbolData.symbolBaseInfo={},\n" + " SymbolData.symbolBaseInfo2={},\n" + " listID={} ",
                    symbolData.symbolBaseInfo,
                    symbolData.symbolBaseInfo2,
                    symbolData.listID);

            // 有 exchange -> 多商品
            if (symbolData.symbolBaseInfo2 != null && !DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDisplaySymbolId()))
                lastCheckedId = mMultiBtnId;
        }

        // This runs for every non-null symbol data, so an earlier multi choice falls back to
        // single when the new symbol has no second leg.
        mSingleMultiGroup.check(lastCheckedId);
    }

    @Override
    public int getControllerLayoutId(ProductType tradeType) {
        // The map is rebuilt on every call. Any type other than the two keys, including null
        // (HashMap allows a null key lookup), gets the single layout.
        Map<ProductType, Integer> res = new HashMap<ProductType, Integer>() {{
            put(ProductType.Option, AppResources.LayoutRes.layout_trade_order_controller_option_s_v3);
            put(ProductType.OptionM, AppResources.LayoutRes.layout_trade_order_controller_option_m_v3);
        }};

        if (res.containsKey(tradeType)) {
            return res.get(tradeType);
        }
        return AppResources.LayoutRes.layout_trade_order_controller_option_s_v3;
    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResIds.ColorIds.Black);
    }

    @Override
    protected boolean isSingleMultiEnabled() {
        // The single/multi toggle is only offered when both option types are enabled.
        return TradeUtil.isTradeTypeEnabled(ProductType.Option) &&
                TradeUtil.isTradeTypeEnabled(ProductType.OptionM);
    }

    @Override
    protected ProductType getTradeTypeForMode(SelectionMode id) {
        // Any mode other than MULTI, including null, maps to single Option.
        if (id == SelectionMode.MULTI)
            return ProductType.OptionM;
        return ProductType.Option;
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();
        // The account type stays Future whatever the current trade type is. It is captured once
        // for both listeners.
        final AccountType type = DEFAULT_ACCOUNT_TYPE;
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // An account change passes false as the first flag; the button click below passes
                // true.
                handleAccountChanged(false, false, type);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true, false, type);
            }
        });
        // The initial handleAccountChanged, with the second flag true, fires only when
        // setAccountType reports true and no account is selected yet. Running setup again with an
        // account already chosen does not fire it again.
        if (mAccountSpinner.setAccountType(type)) {
            if (mSelectAccount == null) {
                handleAccountChanged(false, true, type);
            }
        }
    }

    @Override
    protected void setControllerActive(boolean isActive) {
        super.setControllerActive(isActive);
        // Deactivation is only passed to the base class; the spinner is synced only on activation.
        if (!isActive) return;
        // 啟用時 更新當前帳號
        syncActiveAccountToSpinner();
    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolQuery) {

    }

    @Override
    protected void onConnectionError(String msg) {

    }

    @Override
    protected void setupControllers() {

    }

    @Override
    protected void onReconnectRequired() {

    }

    @Override
    protected String getSubViewName() {
        return "";
    }
}
