/*
 * Base holding-query screen that hosts a DaqTradeHoldingQueryController. The constructor lets
 * subclasses choose the account type through clearSymbolFilter. onCreateView inflates the
 * controller and wires it to the host, the account type and this mode, and onActive and onDestroy
 * drive its start, stop and destroy. An options sheet offers field settings, symbol search and,
 * while a symbol filter is set, showing all symbols. Symbol choices are saved in TradeQueryUtils
 * for each trade type and forwarded to the controller.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.DaqTradeQueryModeBase;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoreapp.mode.trade.query.holding.view.DaqTradeHoldingQueryController;
import com.garnebex.djcoreapp.mode.trade.query.holding.view.HoldingGainLossPopup;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.InfoDialog;

public class HoldingQueryModeBase extends DaqTradeQueryModeBase {

    /* UI */
    protected DaqTradeHoldingQueryController mTradeHoldingQueryController;
    protected ImageView mMoreIv;

    /**
     * These are item positions that onItemClick2 handles itself: 3 opens the note dialog and 4
     * opens the gain/loss popup. Every other position goes to the superclass.
     */
    protected static final int POP_NOTE_MSG = 3;
    protected static final int POP_GAIN_LOSS = 4;

    public HoldingQueryModeBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoldingQueryModeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor, so an override can assign mAccountType. Subclass
        // fields are not yet initialised at this point, so overrides should only touch inherited
        // state.
        clearSymbolFilter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        final int layout = AppResources.LayoutRes.layout_daq_mode_trade_query_holding_stock;
        mTradeHoldingQueryController = (DaqTradeHoldingQueryController) inflater.inflate(layout, parent, false);
        mTradeHoldingQueryController.setModeHost(mHost);
        mTradeHoldingQueryController.setAccountType(mAccountType);
        mTradeHoldingQueryController.setTradeQueryListener(this);
        mTradeHoldingQueryController.setIModeBase(this);
        mTradeHoldingQueryController.create();
        mTradeScreenController = mTradeHoldingQueryController;

        mMoreIv = mTradeHoldingQueryController.findViewById(AppResources.IdRes.id_orderquery_more);
        mMoreIv.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) { showOptionsMenu(); }
        });
        initSymbolSearchView();
        return mTradeHoldingQueryController;
    }

    @Override
    protected boolean shouldShowAllSymbol() {
        // This is true only when the controller reports an active symbol filter, which is when the
        // show-all item is added. Without a controller, the superclass decides.
        return mTradeHoldingQueryController != null ? mTradeHoldingQueryController.hasFilterSymbol() : super.shouldShowAllSymbol();
    }


    /**
     * Hook called from the constructor, where subclasses set mAccountType. The base version leaves
     * it untouched.
     */
    protected void clearSymbolFilter() {
        // subclasses assign mAccountType here
    }

    /**
     * Lets a subclass skip the holding controller and use the DaqTradeQueryModeBase view directly.
     */
    protected View inflateQueryView(LayoutInflater inflater, ViewGroup parent) {
        return super.onCreateView(inflater, parent);
    }


    @Override
    protected void setAllowChangeOrientation(boolean allow) {
        mTradeHoldingQueryController.setAllowChangeOrientation(allow);
    }

    @Override
    protected void onActive(boolean onActive, boolean loadData) {
        super.onActive(onActive, loadData);
        if (null != mTradeHoldingQueryController) {
            // Only two flag cases act. Activation with loading resets the symbol filter for this
            // trade type and starts the controller. Deactivation without loading stops the
            // controller. Mixed combinations leave the controller as it is.
            if (onActive && loadData) {
                TradeQueryUtils.resetSymbolFilter(getTradeType());
                mTradeHoldingQueryController.start();
                TradeQueryUtils.setFullscreenTradeType(getTradeType());
            } else if (!onActive && !loadData) {
                mTradeHoldingQueryController.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTradeHoldingQueryController) {
            mTradeHoldingQueryController.destroy();
        }
    }

    /* Float Menu */
    @Override
    protected void showOptionsMenu() {
        // Orientation changes are blocked while the sheet is open and restored on dismiss, unless
        // a full-screen popup was opened meanwhile.
        setAllowChangeOrientation(false);
        final String title = mContext.getResources().getString(AppResources.StringRes.string_trade_query_field_setting);
        final String search = mContext.getResources().getString(AppResources.StringRes.string_trade_query_search_symbol);

        // This registration stays until onMessage2 receives the controller's title key.
        MessageCallbacks.register(this);
        String showAll = mContext.getResources().getString(AppResources.StringRes.string_trade_query_show_all_symbol);
        ActionSheet actionSheet = new ActionSheet(mContext).create();
        actionSheet.addItem(title, ActionSheet.ItemColor.Normal, this, 0);
        actionSheet.addItem(search, ActionSheet.ItemColor.Normal, this, 1);
        // Item 2 is added only while a symbol filter is active, so the sheet shows two or three
        // items.
        if (shouldShowAllSymbol()) {
            actionSheet.addItem(showAll, ActionSheet.ItemColor.Normal, this, 2);
        }
        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                if(!mOpenFullScreenPopupView) {
                    setAllowChangeOrientation(true);
                }
            }
        });
        actionSheet.show();
    }

    private String getNoteMsg() {
        String msg = "";
        if (mTradeHoldingQueryController != null) {
            TradeAccount tradeAccount = mTradeHoldingQueryController.getSelectedAccount();
            // The model ID comes from the Holding broker filter type, the selected account and the
            // controller's filter type sum. The text is empty when there is no controller.
            msg = TradeUtil.getBrokerAltText(tradeAccount, TradeUtil.getModelIdByType(com.garnebex.djcore.util.BrokerFilters.FilterType.Holding, tradeAccount, mTradeHoldingQueryController.getFilterTypeSum()), "");
        }
        return msg;
    }

    @Override
    public void onItemClick2(int origin, int position) {
        if (position == POP_NOTE_MSG) {
            InfoDialog infoDialog = new InfoDialog(mContext);
            infoDialog.setTitleRes(AppResources.StringRes.string_trade_query_note);
            infoDialog.setMessage(getNoteMsg());
            infoDialog.apply();
        } else if (position == POP_GAIN_LOSS) {
            if (mTradeHoldingQueryController != null) {
                HoldingGainLossPopup popup = mTradeHoldingQueryController.getGainLossPopup(mAccountType);
                if (popup != null) { popup.apply(); }
            }
        } else {
            super.onItemClick2(origin, position);
        }
    }

    @Override
    protected String getTitleKey() {
        return mTradeHoldingQueryController.getTitleKey();
    }

    @Override
    protected String getStyleKey() {
        return mTradeHoldingQueryController.getStyleKey();
    }

    @Override
    public void onMessage2(String key) {
        // Other keys are ignored and keep this mode registered. A matching key applies the list
        // style once and unregisters.
        if (getTitleKey().equalsIgnoreCase(key)) {
            MessageCallbacks.unregister(this);
            mTradeHoldingQueryController.applyListStyle();
        }
    }

    @Override
    protected ProductType getTradeType() {
        // Stock maps to Stock, Future to Future and Sub to Oversea. Any other account type,
        // including an unset one, yields null.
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
    protected void onSymbolSelected(String symbolName, String symbolId) {
        // The filter is saved for this trade type before the controller updates its display.
        // onActive resets it the next time the screen loads.
        TradeQueryUtils.setSymbolFilter(getTradeType(), symbolId, symbolName);
        mTradeHoldingQueryController.updateFilterSymbol(symbolName, symbolId);
    }

    @Override
    protected void onSymbolSearchClosed() {
        TradeQueryUtils.setSymbolFilter(getTradeType(), "", "");
        mTradeHoldingQueryController.updateFilterSymbol("", "");
    }
}
