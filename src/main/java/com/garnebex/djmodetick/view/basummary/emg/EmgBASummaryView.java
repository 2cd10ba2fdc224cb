/*
 * A RelativeLayout that hosts the summary table. The constructor reads a font index and color key
 * from XML attributes, resolves the color through the theme, then inflates its layout into itself
 * and finds the list and progress bar. setTickData attaches a new BASummaryAdapter over the given
 * list, and refresh and refreshAdapter then either redraw or clear it. Both do nothing before the
 * first setTickData.
 */
package com.garnebex.djmodetick.view.basummary.emg;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djmodetick.TickResourceIds.ColorKeys;
import com.garnebex.djmodetick.TickResourceIds.IdKeys;
import com.garnebex.djmodetick.TickResourceIds.LayoutIds;
import com.garnebex.djmodetick.TickResourceIds.RationbarStyleable;
import com.garnebex.djmodetick.alert.EmgBidAskList;

/**
 * 逐筆買賣檯彙總
 */
public class EmgBASummaryView extends RelativeLayout {

    protected static final int DEFAULT_FONT_INDEX = 0;
    /**
     * Used when the XML does not set a colorKey attribute.
     */
    protected static final int DEFAULT_COLOR_KEY = ColorKeys.color_CHA_BG;
    
    /**
     * One theme instance, taken when the class loads and shared by every view of this class.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected BASummaryAdapter mAdapter;
    protected ListView mBASummaryTable;
    protected ViewGroup mBASummaryTableHeader;
    protected XProgressBar mRefreshProgress;

    protected int mFontIndex;

    protected ColorPair mColorPair;

    
    public EmgBASummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // All attribute reads happen before recycle(), since the TypedArray must not be used after
        // it is recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, RationbarStyleable.EmgBASummaryView);

        this.mFontIndex = typedArray.getInteger(RationbarStyleable.EmgBASummaryView_fontIndex, DEFAULT_FONT_INDEX);
        // The lookup may yield null, and initView then leaves the background as it is.
        this.mColorPair = mUITheme.getUiColor(typedArray.getInteger(RationbarStyleable.EmgBASummaryView_colorKey, DEFAULT_COLOR_KEY));

        typedArray.recycle();

        // Runs after the fields are set, because initView reads mColorPair.
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, the inflated children are attached here, so the findViewById
        // calls below can find them.
        mInflater.inflate(LayoutIds.layout_tick_emg_basummary_view, this);
        if(this.mColorPair != null) {
            this.setBackgroundColor(mColorPair.background);
        }

        mBASummaryTable = (ListView) this.findViewById(IdKeys.id_symbol_emg_basummary_table);

        mRefreshProgress = (XProgressBar) this.findViewById(IdKeys.id_symbol_emg_basummary_refresh_progress);
    }

    /**
     * The header height is changed only when mBASummaryTableHeader has been set. Otherwise just
     * the index is stored.
     */
    public void setFontIndex(int fontIndex) {
        this.mFontIndex = fontIndex;
        updateHeaderHeight(fontIndex);
    }

    private void updateHeaderHeight(int fontIndex) {
        TextStyle textStyle = mUITheme.getFont(fontIndex);
        if (this.mBASummaryTableHeader != null) {
            // The header height is the font height rounded, so a font height of 23.6 gives 24
            // pixels.
            this.mBASummaryTableHeader.getLayoutParams().height = Math.round(textStyle.fontHeight);
        }
    }

    public void setTickData(EmgBidAskList tickList) {
        // Each call replaces the adapter and its list. Refreshes then act only on the newest one.
        this.mAdapter = new BASummaryAdapter(getContext(), tickList);
        this.mBASummaryTable.setAdapter(mAdapter);
    }

    /**
     * True once setTickData has run, even if the list it got is empty.
     */
    public boolean hasData() {
        return this.mAdapter != null;
    }

    public void refresh() {
        refreshAdapter(false);
    }

    /**
     * true clears the list through the adapter, which then notifies; false only notifies so rows
     * rebind. Without an adapter it does nothing.
     */
    public void refreshAdapter(boolean cleanFlag) {
        if (mAdapter == null) {
            return;
        }

        if (cleanFlag) {
            this.mAdapter.clearData();
        } else {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public void setRefreshProgressVisible(boolean isVisible) {
        if (isVisible) {
            this.mRefreshProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, so the view does not shift when it
            // hides.
            this.mRefreshProgress.setVisibility(View.INVISIBLE);
        }
    }
    
}
