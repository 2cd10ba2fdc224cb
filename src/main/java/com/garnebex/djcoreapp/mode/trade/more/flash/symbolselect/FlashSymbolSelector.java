/*
 * Opens a full-screen symbol picker for one trade type and passes the symbol it reports to a
 * listener supplied by the caller. showSymbolSelect fills a FlashWidgetConfig with the trade type
 * and the list and symbol IDs. It attaches a menu listener that relays each of its three callbacks
 * to the stored SymbolSelectedListener. It then hands a new FlashPlaceTradeSelectMenu to the host
 * to show as a full-screen popup.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash.symbolselect;

import android.content.Context;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.flash.FlashPlaceMenuListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.flash.FlashPlaceTradeSelectMenu;
import com.garnebex.djcoreview.trade.symbolselect.widget.flash.FlashWidgetConfig;

public class FlashSymbolSelector {
    public interface DataProvider {

    }
    private Context mContext;
    private DataProvider mDataProvider;
    private SymbolSelectedListener mOnSymbolSelectedListener;

    public FlashSymbolSelector(Context context, DataProvider dataProvider) {
        mContext = context;
        mDataProvider = dataProvider;
    }

    public void showSymbolSelect(ModeHost host, ProductType tradeType, String listID, String symbolID, SymbolSelectedListener onSymbolSelectedListener) {
        // The anonymous menu listener reads this field when a callback fires, not when the menu is
        // built, so a later call to showSymbolSelect redirects events from an earlier menu too.
        mOnSymbolSelectedListener = onSymbolSelectedListener;
        FlashWidgetConfig widgetConfig = new FlashWidgetConfig();
        widgetConfig.mTradeType = tradeType;
        widgetConfig.mListID = listID;
        widgetConfig.mSymbolID = symbolID;
        widgetConfig.mFlashPlaceMenuListener = new FlashPlaceMenuListener() {
            @Override
            public void onMenuItemSelected(SymbolQuery item) {
                mOnSymbolSelectedListener.onSymbolSelected(item);
            }

            @Override
            public void onMenuItemRemoved(SymbolQuery item) {
                // A removal is reported through the same onSymbolSelected call as a selection,
                // carrying the removed item.
                mOnSymbolSelectedListener.onSymbolSelected(item);
            }

            @Override
            public void onSymbolSelected(SymbolSelectionData changeSymbolData) {
                // Unwraps SymbolSelectionData to its SymbolQuery so that the caller's listener
                // only ever receives SymbolQuery.
                mOnSymbolSelectedListener.onSymbolSelected(changeSymbolData.getChangeSymbolData());
            }
        };

        // Symbol data comes from the app-wide BaseApp singleton rather than from the constructor
        // arguments.
        FlashPlaceTradeSelectMenu menu = new FlashPlaceTradeSelectMenu(mContext, host, BaseApp.getInstance().getSymbolDataService(), widgetConfig);
        // The host shows the menu as a full-screen popup, with this selector as sender and no data
        // list.
        host.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, menu);
    }
}
