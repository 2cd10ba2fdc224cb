/*
 * Runs the overseas order screen with one product type and the Sub account type. Unlike the option
 * container, it inflates its own layout in initView, binding the account spinner and controller
 * dock, and it resolves its trade type at once in initSubModules. Symbol updates that carry a
 * usable base symbol id are passed to the current controller. The account spinner wiring matches
 * the option container, without syncing the spinner when the controller is made active.
 */
package com.garnebex.djmodetrade2.controller.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

import java.util.HashMap;
import java.util.Map;

public class TradeOrderOverseaContainer extends AbsBaseTradeOrderContainer {

    /**
     * The only product type; getControllerLayoutId returns the overseas layout whatever type it is
     * given.
     */
    private static final ProductType INIT_TRADETYPE = ProductType.Oversea;
    /**
     * Returned by getAccountType and used for every spinner callback and the initial account load.
     */
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Sub;

    private UIFontTextView mNavigationBarTitle;
    private XIconButton mBackButton;

    public TradeOrderOverseaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getSubViewName() {
        // Built from a localized string plus "Container", so the name changes with the device
        // language.
        return getContext().getResources().getString(R.string.string_oversea)+ "Container";
    }


    @Override
    protected void initSubModules() {
        mCurrentTradeType = INIT_TRADETYPE;
        // No single/multi switch exists here, so the type is resolved right away.
        resolveTradeType(mCurrentTradeType);
    }

    @Override
    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);

        // Inflating with this as root puts the layout's views inside the container, and the
        // findViewById lookups below depend on it.
        mInflater.inflate(R.layout.layout_trade_order_container_view_oversea, this);

        mAccountSpinner = (TradeQueryToolbarView) findViewById(R.id.id_tradebar_combobox_account);
        mSubControllerDock = (ViewGroup) findViewById(R.id.id_trade_order_controller_dock);

        int bg = getBackgroundColor();
        // A color of 0 leaves the existing background in place.
        if(bg != 0){
            setBackgroundColor(bg);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), R.color.Black);
    }




    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }


    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();

        // Captured by both listeners and never reassigned.
        AccountType accType = DEFAULT_ACCOUNT_TYPE;

        //切換帳號顯示新帳號內容
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                handleAccountChanged(/*isLogin:*/false,/*redirectActions=*/false,accType);
            }
        });

        //重整資料
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(/*isLogin:*/true,/*redirectActions=*/false,accType);
            }
        });

        // setAccountType is always called; the initial load with redirectActions true runs only if
        // it returns true and no account is selected yet.
        if (mAccountSpinner.setAccountType(DEFAULT_ACCOUNT_TYPE) && mSelectAccount == null){
            handleAccountChanged(false,true, accType);
        }
    }



    @Override
    protected void setupControllers() {

    }

    @Override
    public int getControllerLayoutId(ProductType tradeType) {
        Map<ProductType, Integer> CONTROLLER_MAP = new HashMap<ProductType, Integer>() {{
            put(ProductType.Oversea, R.layout.layout_trade_order_controller_oversea);
        }};
        // Every type, including unknown ones and null, resolves to the same overseas layout.
        return CONTROLLER_MAP.containsKey(tradeType) ? CONTROLLER_MAP.get(tradeType) : R.layout.layout_trade_order_controller_oversea;
    }

    @Override
    protected void onReconnectRequired() {
    }

    @Override
    public void onSymbolDataUpdate(SymbolQuery symbolData) {
        // Updates with no base info or an empty symbol id are dropped, so controllers only receive
        // symbols they can identify.
        if (symbolData == null || symbolData.symbolBaseInfo == null || DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolId())) {
            return;
        }
        AbsBaseTradeOrderController controller = getCurrentController();
        // With no active controller the update is discarded, not queued.
        if (controller != null) {
            controller.onSymbolDataChanged(symbolData);
        }
    }

    @Override
    protected void onConnectionError(String msg) {
    }

}
