/*
 * Layout for the quote summary area that, when constructed, fills its own background with the
 * theme color for a fixed color key; mInflater and mContentView are not assigned here.
 */
package com.garnebex.djmodetick.view.quotesummary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djmodetick.TickResourceIds;

public class QuoteSummaryView extends RequestLayoutBlockRelativeLayout{
    private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	protected LayoutInflater mInflater;
	protected ViewGroup mContentView;
    
	protected ColorPair mBackgroundColorPair;
    /**
     * Static and shared by every instance, so all summary views use the same theme color key.
     */
    protected static final int BACKGROUND_COLOR_KEY = TickResourceIds.ColorKeys.color_CHA_BG;
	
    public QuoteSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The whole pair is kept in a field, but only its background color is applied to this
        // view.
        mBackgroundColorPair = mUITheme.getUiColor(BACKGROUND_COLOR_KEY);
        this.setBackgroundColor(mBackgroundColorPair.background);
        
    }
    
}
