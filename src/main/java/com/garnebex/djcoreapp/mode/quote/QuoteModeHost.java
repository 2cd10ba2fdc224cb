/*
 * Declares accessors and setters only, with no behaviour of its own. A toolbar reads the shown
 * group's key, type, tree and node through it, and reaches the quote list, tquote and warrant
 * controllers, the sidebar and the list container. It also reads and writes the two style keys,
 * sets the loading, waiting and view-mode flags, and forwards edit actions and mode events to the
 * mode.
 */
package com.garnebex.djcoreapp.mode.quote;

import android.view.View;

import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.widget.listview.TQuoteView;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.TQuoteMonthController;
import com.garnebex.djmodequote.WarrantQuoteViewController;

import java.util.List;

/**
 * What a quote mode offers its toolbar: the group shown, the list controllers, the style keys and
 * the sidebar. DJQuoteModeBase implements it.
 */
public interface QuoteModeHost {

    GroupKey getQuoteGroup();

    GroupType getQuoteType();

    SymbolTree getISymbolGroup();

    SymbolNode getCurrentGroupRowData();

    ListType getGroupNodeType();

    SymbolQuoteListView getActiveQuoteListViewController();

    TQuoteMonthController getTQuoteViewController();

    WarrantQuoteViewController getWarrantQuoteViewController();

    TQuoteView getTQuoteView();

    SidebarView getGroupSidebar();

    View getQuoteListViewContainer();

    String getTitleKey();

    String getStyleKey();

    /**
     * Paired with getStyleKey; the tquote view keeps its own key through the next pair.
     */
    void setStyleKey(String styleKey);

    String getTQuoteStyleKey();

    void setTQuoteStyleKey(String styleKey);

    String getParameter(String key);

    List<String> getCurrentAllSymbolId();

    boolean isSidebarVisible();

    void setChangeViewModeInSameGroup(boolean changed);

    void setLoadingViewVisible(boolean visible);

    void setWaitForWebAPIResponse(boolean wait);

    void dispatchViewEvent(QuoteEditAction action);

    /**
     * Generic entry point for mode events; what params, userObj and the result hold depends on the
     * event.
     */
    Object action(ModeEvent event, Object sender, List<?> params, Object userObj);
}
