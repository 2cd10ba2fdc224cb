/*
 * Base for match query modes. The constructor calls the clearSymbolFilter hook so subclasses set
 * the account type and filter-UI flag before onCreateView inflates the match controller and passes
 * those values to it. The controller is started when the mode is both visible and focused, stopped
 * when it is neither, and destroyed with the mode. A symbol filter is kept both in
 * TradeQueryUtils, keyed by product type, and on the controller. Incoming TradeParams either set
 * that filter or are passed on as open-page options.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.DaqTradeQueryModeBase;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoreapp.mode.trade.query.match.view.DaqTradeMatchQueryController;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.List;

public class MatchQueryModeBase extends DaqTradeQueryModeBase {

    protected DaqTradeMatchQueryController mTradeMatchQueryController;
    protected boolean mUseMultiFilterUI = false;
    protected ImageView mMoreIv;

    public MatchQueryModeBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchQueryModeBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs during construction, before subclass field initializers, so overrides should assign
        // only inherited fields such as mAccountType.
        clearSymbolFilter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // The layout's root must be a DaqTradeMatchQueryController, or this cast fails.
        mTradeMatchQueryController = (DaqTradeMatchQueryController) inflater.inflate(AppResources.LayoutRes.layout_daq_mode_trade_query_match_stock, container, false);

        // Every setter runs before create() so the controller is built with these values.
        mTradeMatchQueryController.setUseMultiFilterUI(mUseMultiFilterUI);
        mTradeMatchQueryController.setModeHost(mHost);
        mTradeMatchQueryController.setAccountType(mAccountType);
        mTradeMatchQueryController.setTradeQueryListener(this);
        mTradeMatchQueryController.setIModeBase(this);
        mTradeMatchQueryController.create();
        // The same controller is also exposed through the base class's screen controller field.
        mTradeScreenController = mTradeMatchQueryController;

        mMoreIv = (ImageView) mTradeMatchQueryController.findViewById(AppResources.IdRes.id_orderquery_more);
        mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu();
            }
        });

        initSymbolSearchView();

        return mTradeMatchQueryController;
    }

    @Override
    protected boolean shouldShowAllSymbol() {
        // Before the view is created there is no controller, so the base decides.
        if (mTradeMatchQueryController != null) {
            return mTradeMatchQueryController.hasSymbolFilter();
        }
        return super.shouldShowAllSymbol();
    }

    protected View createMatchView(LayoutInflater inflater, ViewGroup container) {
        // Calls the base view creation directly, skipping this class's controller inflation;
        // mTradeMatchQueryController is not assigned on this path.
        return super.onCreateView(inflater, container);
    }

    @Override
    protected void setAllowChangeOrientation(boolean allow) {
        mTradeMatchQueryController.setAllowChangeOrientation(allow);
    }

    @Override
    protected void onActive(boolean visible, boolean focused) {
        super.onActive(visible, focused);

        if(mTradeMatchQueryController == null){
            return;
        }

        // Only the fully active state starts the controller and only the fully inactive state
        // stops it. Mixed states, such as visible but not focused, leave it as it is. The stored
        // filter is reset before start.
        if (visible && focused) {
            TradeQueryUtils.resetSymbolFilter(getTradeType());
            mTradeMatchQueryController.start();
            TradeQueryUtils.setFullscreenTradeType(getTradeType());
        } else if (!visible && !focused) {
            mTradeMatchQueryController.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTradeMatchQueryController != null) {
            mTradeMatchQueryController.destroy();
        }
    }

    /**
     * Empty hook that subclasses override to choose their account type.
     */
    protected void clearSymbolFilter() {

    }

    @Override
    protected String getTitleKey() {
        // Reads from the controller, so this is valid only after onCreateView.
        return mTradeMatchQueryController.getTitleKey();
    }

    @Override
    protected String getStyleKey() {
        return mTradeMatchQueryController.getStyleKey();
    }

    @Override
    public void onMessage2(String key) {
        // Title keys are compared case-insensitively. The class unregisters before refreshing, so
        // each registration triggers at most one refresh.
        if (getTitleKey().equalsIgnoreCase(key)) {
            MessageCallbacks.unregister(this);
            mTradeMatchQueryController.refreshColumns();
        }
    }

    @Override
    protected ProductType getTradeType() {
        // Stock maps to Stock, Future to Future and Sub to Oversea. Any other account type,
        // including none, yields null.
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

    @Override
    protected void onSymbolSelected(String symbId, String name) {
        // The filter goes both to the shared per-product store and to the controller; closing the
        // search clears both with empty strings.
        TradeQueryUtils.setSymbolFilter(getTradeType(), name, symbId);
        mTradeMatchQueryController.setSymbolFilter(symbId, name);
    }

    @Override
    protected void onSymbolSearchClosed() {
        TradeQueryUtils.setSymbolFilter(getTradeType(), "", "");
        mTradeMatchQueryController.setSymbolFilter("", "");
    }


    @Override
    protected Object onAction(com.garnebex.djcore.mode.ModeEvent event,
                              Object objSrc, List<?> objOrder,
                              Object objUserObject) {

        // Only user-object events that carry TradeParams are handled here. A symbol is applied as
        // a filter only when its market category equals this mode's account type, so a stock
        // symbol sent to the futures mode is ignored. Params without symbol data become
        // open-trade-page options. The event is passed to the base in every case.
        if (event == com.garnebex.djcore.mode.ModeEvent.ModeUserObject && objUserObject instanceof TradeParams) {
            TradeParams p = (TradeParams) objUserObject;
            if (p.mSymbolData != null && p.mSymbolData.symbolBaseInfo != null) {
                AccountType accouType = TradeUtil.toMarketCategory(TradeUtil.getTradeType(
                        p.mSymbolData.symbolBaseInfo.getMarketCode(), p.mSymbolData.symbolBaseInfo.getSubType()));
                if (mAccountType == accouType) {
                    mTradeMatchQueryController.setSymbolFilter(p.mSymbolData.symbolBaseInfo.getSymbolId(),
                            p.mSymbolData.symbolBaseInfo.getSymbolName());
                }
            } else {
                mTradeMatchQueryController.setOpenTradePageOption(p);
            }
        }

        return super.onAction(event, objSrc, objOrder, objUserObject);
    }

}
