/*
 * Shows a symbol's event list with a progress overlay, an optional title bar and a no-data view.
 * refresh switches to the progress state and asks the SymbolEventMode helper to reload. setData is
 * the call that ends the progress state: it hands the pairs to the EventListAdapter and triggers a
 * redraw. setHelper has to be called before refresh, since refresh dereferences the helper
 * directly.
 */
package com.garnebex.djmodetick.view.event;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.SymbolEventMode;

import java.util.List;

public class SymbolEventView extends RequestLayoutBlockRelativeLayout {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Divider thickness in pixels between list rows.
     */
    protected static final int DIVIDER_HEIGHT = 1;

    protected static final int ID_SYMBOL_EVENT_LIST = TickResourceIds.IdKeys.id_symbol_eventlist;
    protected static final int ID_SYMBOL_EVENT_PROGRESSBAR_LINEARLAYOUT = TickResourceIds.IdKeys.id_symbol_event_progressbar_linearlayout;
    protected static final int ID_SYMBOL_EVENT_PROGRESSBAR = TickResourceIds.IdKeys.id_symbol_event_progressbar;
    protected static final int ID_SYMBOL_EVENT_NO_DATA = TickResourceIds.IdKeys.id_event_view_no_mode_view;

    protected static final int ID_SYMBOL_EVENT_SUBMODE_TITLE = TickResourceIds.IdKeys.id_symbol_event_submode_title;


    protected static final int LAYOUT_SYMBOL_EVENT_VIEW = TickResourceIds.LayoutIds.layout_tick_event_view;

    protected static final int LAYOUT_SYMBOL_EVENT_ROW = TickResourceIds.LayoutIds.layout_tick_event_row_view;


    protected Context m_Context = null;
    protected LayoutInflater m_Inflater = null;
    /**
     * Root of the inflated event layout; every child view is looked up inside it.
     */
    protected ViewGroup m_ContentView = null;

    /**
     * Target of refresh; stays null until setHelper is called.
     */
    protected SymbolEventMode m_Helper = null;

    //=== Layout Adapter ===//
    protected EventListAdapter m_Adapter = null;

    protected ListView m_EventList = null;

    protected LinearLayout m_ProgressBarLayout = null;
    protected XProgressBar m_ProgressBar = null;
    protected NoDataView m_NoDataView = null;


    protected UIFontTextView m_EventSubmodeTitle = null;


    /**
     * Theme colors are read as instance fields when the view is constructed, before initViews
     * applies them.
     */
    protected ColorPair mRowColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_EventRow);
    protected ColorPair mSeparatorColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_EventSeparatorBG);

    protected ColorPair m_EventTitleColor = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);
    private boolean mShowTitle = true;

    /**
     * showTitle decides whether the submode title is colored and shown or removed from the layout;
     * the adapter starts with an empty list.
     */
    public SymbolEventView(Context context, AttributeSet attrs, boolean showTitle) {
        super(context, attrs);

        m_Context = context;
        mShowTitle = showTitle;
        m_Adapter = new EventListAdapter(m_Context, LAYOUT_SYMBOL_EVENT_ROW, null);

        m_Inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();
    }

    private void initViews() {
        if (m_Inflater != null) {

            // Inflated without a parent, then attached with addView so it becomes a child of this
            // layout.
            m_ContentView = (ViewGroup) m_Inflater.inflate(LAYOUT_SYMBOL_EVENT_VIEW, null);
            m_ContentView.setBackgroundColor(mRowColorPair.background);
            addView(m_ContentView);

            m_EventList = (ListView) m_ContentView.findViewById(ID_SYMBOL_EVENT_LIST);
            // The divider uses the same separator color key as the separator inside each
            // EventListAdapter row.
            m_EventList.setDivider(new ColorDrawable(mSeparatorColorPair.background));
            m_EventList.setDividerHeight(DIVIDER_HEIGHT);

            m_ProgressBarLayout = (LinearLayout) m_ContentView.findViewById(ID_SYMBOL_EVENT_PROGRESSBAR_LINEARLAYOUT);
            m_ProgressBar = (XProgressBar) m_ContentView.findViewById(ID_SYMBOL_EVENT_PROGRESSBAR);
            m_NoDataView = (NoDataView) m_ContentView.findViewById(ID_SYMBOL_EVENT_NO_DATA);

            m_EventSubmodeTitle = (UIFontTextView) m_ContentView.findViewById(ID_SYMBOL_EVENT_SUBMODE_TITLE);
            if (mShowTitle) {
                m_EventSubmodeTitle.setBackgroundColor(m_EventTitleColor.background);
                m_EventSubmodeTitle.setTextColor(m_EventTitleColor.foreground);
                m_EventSubmodeTitle.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the title's space entirely rather than leaving a blank strip.
                m_EventSubmodeTitle.setVisibility(View.GONE);
            }
            m_EventList.setClickable(true);
        }

        m_EventList.setAdapter(m_Adapter);
    }

    public void setHelper(SymbolEventMode helper) {
        m_Helper = helper;
    }

    public void refresh() {
        // The list stays hidden until setData is called, since only setData switches the progress
        // state off.
        showProgress(true);
        m_Helper.reloadData();
    }

    public void setData(List<Pair2<String, String>> data) {
        showProgress(false);
        // The adapter's setData does not notify on its own, so notifyDataSetChanged must follow it
        // for the list to redraw.
        m_Adapter.setData(data);
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Hiding uses INVISIBLE, so the no-data view keeps its space in the layout.
     */
    public void setNoDataVisible(boolean visible) {
        if (visible) {
            m_NoDataView.setVisibility(View.VISIBLE);
        } else {
            m_NoDataView.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            m_ProgressBarLayout.setVisibility(View.VISIBLE);
            m_ProgressBar.setVisibility(View.VISIBLE);
            // The list becomes INVISIBLE rather than GONE, keeping its layout size while the
            // progress bar shows.
            m_EventList.setVisibility(View.INVISIBLE);
        } else {
            m_ProgressBarLayout.setVisibility(View.INVISIBLE);
            m_ProgressBar.setVisibility(View.INVISIBLE);
            m_EventList.setVisibility(View.VISIBLE);
        }
    }
}
