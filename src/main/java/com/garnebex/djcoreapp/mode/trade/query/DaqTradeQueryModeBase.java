/*
 * Base for trade query list screens. It shows an options action sheet (field settings, symbol
 * search, and optionally a show-all-symbols item), and onItemClick2 routes the picked item using
 * the constants stored with each item. Symbol search runs as a full-screen popup requested through
 * mHost: orientation stays locked while the popup is open, and resetFullScreenState unlocks it
 * again when the popup closes. Configuration changes and clear-symbol requests arrive through
 * onAction as AppDefined events tagged with the string constants. Several methods are empty or
 * return defaults, to be overridden by subclasses. initSymbolSearchView must run first, otherwise
 * openSymbolSearch and clearSymbolFilter do nothing.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoretrade.base.TradeScreenController;

import java.util.ArrayList;
import java.util.List;

/**
 * Query列表頁面
 */

public class DaqTradeQueryModeBase extends DalnoRoBase implements MessageCallbacks.MessageListener, TradeQuerySymbolListener, ResultReceiver, ActionSheet.OnItemClickListener {
    /**
     * Tags that onAction compares against for AppDefined events. The configuration tag is also
     * sent out by onConfigurationChanged.
     */
    public static final String CONFIGURATION_CHANGE_TAG = "onConfigurationChanged";
    public static final String CLEAR_SYMBOL_FILTER_TAG = "onClearSymbolFilter";

    /**
     * Values passed with each action sheet item. They come back as the which argument of
     * onItemClick2.
     */
    protected static final int FIELD_SETTING = 0;
    protected static final int SYMBOL_SEARCH = 1;
    protected static final int CLEAR_SYMBOL_FILTER = 2;
    /**
     * Set while the symbol search popup is open, so that dismissing the options sheet leaves
     * orientation locked. resetFullScreenState clears it.
     */
    protected boolean mOpenFullScreenPopupView; // 針對需要一些特殊的 actionSheet 狀態處理

    protected TradeScreenController mTradeScreenController = null;
    protected AccountType mAccountType;
    protected ViewGroup mHeaderContainer = null;
    protected TradeQuerySymbolSearchView mTradeQuerySymbolSearchView;

    public DaqTradeQueryModeBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqTradeQueryModeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Locks orientation before the sheet appears. On dismiss, the dismiss listener unlocks it,
     * unless a full-screen popup has been opened in the meantime.
     */
    protected void showOptionsMenu() {
        setAllowChangeOrientation(false);
        MessageCallbacks.addListener(this);
        ActionSheet actionSheet = new ActionSheet(mContext).create();
        actionSheet.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_field_setting),
                            ActionSheet.ItemColor.Normal, this, FIELD_SETTING);
        actionSheet.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_search_symbol),
                            ActionSheet.ItemColor.Normal, this, SYMBOL_SEARCH);
        // The show-all-symbols item appears only when a subclass makes shouldShowAllSymbol return
        // true.
        if (shouldShowAllSymbol()) {
            actionSheet.addItem(mContext.getResources().getString(AppResources.StringRes.string_trade_query_show_all_symbol),
                                ActionSheet.ItemColor.Normal, this, CLEAR_SYMBOL_FILTER);
        }
        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mOpenFullScreenPopupView) {
                    setAllowChangeOrientation(true);
                }
            }
        });

        actionSheet.show();
    }

    protected boolean shouldShowAllSymbol() {
        return false;
    }

    /**
     * Dispatches on which, the value given to addItem; type is ignored, and unknown values do
     * nothing.
     */
    @Override
    public void onItemClick2(int type, int which) {
        if (which == FIELD_SETTING) {
            openQuoteFieldEdit();
        } else if (which == SYMBOL_SEARCH) {
            openSymbolSearch();
        } else if (which == CLEAR_SYMBOL_FILTER) {
            clearSymbolFilter();
        }
    }

    /**
     * The parameter list holds the title key at index 0 and the style key at index 1; both default
     * to empty strings.
     */
    protected void openQuoteFieldEdit() {
        List<Object> params = new ArrayList<>();

        params.add(getTitleKey());
        params.add(getStyleKey());

        mHost.onModeWindowNotify(this, ModeAction.OpenQuoteFieldEdit, params, null);
    }

    /**
     * Sets the popup flag before locking orientation, so a later dismissal of the options sheet
     * does not unlock it.
     */
    protected void openSymbolSearch() {
        if(mTradeQuerySymbolSearchView == null){
            return;
        }
        mOpenFullScreenPopupView = true;
        setAllowChangeOrientation(false);
        List paramList = new ArrayList();
        paramList.add(Integer.valueOf(2));
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, mTradeQuerySymbolSearchView);
    }

    protected void onSymbolSelected(String querySymbol, String fullName) {
    }

    /**
     * Resets the search view, then runs the same onSymbolSearchClosed hook that onFilterCleared
     * runs.
     */
    private void clearSymbolFilter() {
        if(mTradeQuerySymbolSearchView == null){
            return;
        }
        mTradeQuerySymbolSearchView.reset();
        onSymbolSearchClosed();
    }


    protected void onSymbolSearchClosed() {
    }

    @Override
    public void onResultReceived(SymbolQuery query) {
        if (query == null) {
            return;
        }

        SymbolInfo info = query.symbolBaseInfo;
        String symbolName = "";
        if (info != null) {
            symbolName = info.getSymbolId();
        }
        String symbolCode = info != null ? info.getSymbolName() : "";
        if (!DjHelper.isNullOrEmpty(symbolCode) && !DjHelper.isNullOrEmpty(symbolName)) {

        }
    }

    /**
     * For AppDefined events tag.equals is called directly, so those events need a non-null tag. A
     * configuration event must also carry a Configuration as its first parameter.
     */
    @Override
    protected Object onAction(ModeEvent e, Object sender, List<?> params, Object tag) {
        if (e == ModeEvent.AppDefined && tag.equals(CONFIGURATION_CHANGE_TAG)) {
            onConfigurationChanged((Configuration) params.get(0));
            return null;
        }
        if (e == ModeEvent.AppDefined && tag.equals(CLEAR_SYMBOL_FILTER_TAG)) {
            clearSymbolFilter();
            return null;
        }
        return super.onAction(e, sender, params, tag);
    }

    /**
     * First forwards the new configuration to the host as an AppDefined event with the
     * configuration tag, then to the screen controller if one is set.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        List<Object> list = new ArrayList<>();
        list.add(newConfig);
        mHost.onModeWindowNotify(this, ModeAction.AppDefined, list, CONFIGURATION_CHANGE_TAG);
        if (mTradeScreenController != null) {
            mTradeScreenController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * This single-argument form comes from TradeQuerySymbolListener. It only passes the value to
     * the search view, if that view exists.
     */
    @Override
    public void onSymbolSelected(String commListAttr) {
        if (mTradeQuerySymbolSearchView != null) {
            mTradeQuerySymbolSearchView.setCommListAttr(commListAttr);
        }
    }

    @Override
    public void onMessage2(String message) {

    }

    protected String getStyleKey() {
        return "";
    }

    protected String getTitleKey() {
        return "";
    }

    protected void setAllowChangeOrientation(boolean enable) {

    }

    protected ProductType getTradeType() {
        return null;
    }

    /**
     * Creates the search view and wires its callbacks. A submitted symbol first closes the popup,
     * which also resets the full-screen state, and then reaches the two-argument onSymbolSelected
     * hook.
     */
    protected void initSymbolSearchView() {
        mTradeQuerySymbolSearchView = new TradeQuerySymbolSearchView(getContext());
        mTradeQuerySymbolSearchView.setSymbolSearchViewListener(new TradeQuerySymbolSearchView.SearchViewListener() {
            @Override
            public void onFilterSearch(String query) {
            }

            @Override
            public void onSymbolSubmitted(String symbol, String fullName) {
                onCloseRequested();
                onSymbolSelected(fullName, symbol);
            }

            @Override
            public void onCloseRequested() {
                // Inside the anonymous listener, this refers to the listener object, so the
                // listener, not the mode, is passed as the sender.
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                resetFullScreenState();
            }

            @Override
            public void onFilterCleared() {
                onSymbolSearchClosed();
            }
        });
    }

    /**
     * Undoes openSymbolSearch by clearing the popup flag and allowing orientation changes again.
     */
    private void resetFullScreenState() {
        mOpenFullScreenPopupView = false;
        setAllowChangeOrientation(true);
    }
}
