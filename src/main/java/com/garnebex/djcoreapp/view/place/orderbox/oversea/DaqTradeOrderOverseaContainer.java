/*
 * Hosts the oversea order screen, where the trade type is fixed to Oversea and the account type to
 * Sub. It inflates its own layout and wires the account toolbar so that selection changes and
 * button presses both go through handleAccountChanged. It forwards each complete symbol update to
 * the current controller. mAccountSpinner is assigned in initView, so that must run before
 * setupAccountSpinner, whose listener calls would otherwise fail on a null field.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsBaseTradeOrderContainer;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.AppResIds;

import java.util.HashMap;
import java.util.Map;

public class DaqTradeOrderOverseaContainer extends DaqAbsBaseTradeOrderContainer {

    private static final ProductType INIT_TRADETYPE = ProductType.Oversea;
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Sub;

    private UIFontTextView mNavigationBarTitle;
    private XIconButton mBackButton;

    public DaqTradeOrderOverseaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initSubModules() {
        // Set before resolveTradeType receives it; Oversea is the only type this container
        // handles.
        mCurrentTradeType = INIT_TRADETYPE;
        resolveTradeType(mCurrentTradeType);
    }




    @Override
    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        mInflater.inflate(AppResources.LayoutRes.layout_trade_order_container_view_oversea, this);

        mAccountSpinner = (TradeQueryToolbarView) this.findViewById(AppResources.IdRes.id_tradebar_combobox_account);
        mSubControllerDock = (ViewGroup)this.findViewById(AppResources.IdRes.id_trade_order_controller_dock);


        // A zero colour is skipped, so the view keeps the background its layout gave it.
        int color = getBackgroundColor();
        if(color != 0){
            this.setBackgroundColor(color);
        }
    }

    @Override
    protected String getSubViewName() {
        // Appends "Container" to the localized oversea string, so a resource value X yields
        // "XContainer".
        return this.getContext().getResources().getString(AppResIds.StringRes.string_oversea) + "Container";
    }


    @Override
    protected void onConnectionError(String string){

    }

    @Override
    protected void onReconnectRequired(){

    }

    @Override
    protected int getBackgroundColor(){
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }


    @Override
    protected void setControllerActive(boolean active){
        super.setControllerActive(active);

        // The spinner is resynced with the active account only on activation; deactivation leaves
        // it unchanged.
        if(active){
            syncActiveAccountToSpinner();
        }
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();
        // Held in a final local so the anonymous listeners below can capture it.
        final AccountType accType = DEFAULT_ACCOUNT_TYPE;
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // A selection change counts as no user click and forces no reload of the account
                // list.
                handleAccountChanged(false, false, accType);
            }
        });

        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // A toolbar button press is passed on as a user click.
                handleAccountChanged(true, false, accType);
            }
        });

        boolean valid = mAccountSpinner.setAccountType(DEFAULT_ACCOUNT_TYPE);
        // The forced initial load runs only when the spinner accepts the type and no account is
        // selected yet, so a container that already holds a selection skips it.
        if(valid && this.mSelectAccount == null) {
            //
            // force do initial query
            //
            handleAccountChanged(false, true, accType);
        }
    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected void setupControllers(){
    }

    @Override
    public int getControllerLayoutId(final ProductType tradeType){
        // The map is rebuilt on every call and has only the Oversea entry, and the fallback is the
        // same v3 layout, so every type gets that layout.
        Map<ProductType, Integer> controllerMap = new HashMap<ProductType, Integer>(){{
            put(ProductType.Oversea, AppResources.LayoutRes.layout_trade_order_controller_oversea_v3);
        }};

        if(controllerMap.containsKey(tradeType)){
            return controllerMap.get(tradeType);
        }

        return AppResources.LayoutRes.layout_trade_order_controller_oversea_v3;
    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolQuery) {
        //當報價資訊不完整或為null時，不執行任何時機
        if(symbolQuery == null || symbolQuery.symbolBaseInfo == null ||
                DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo.getSymbolId())) {
            // Stops here on a null query, missing base info or an empty symbol id, so no
            // controller sees an incomplete quote.
            return;
        }

        //
        // dispatch symbol to sub controller
        //
        AbsBaseTradeOrderController controller = getCurrentController();

        // No current controller means the update is dropped.
        if(controller != null){
            controller.onSymbolDataChanged(symbolQuery);
        }
    }
}
