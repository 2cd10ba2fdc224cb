/*
 * Toolbar container layout that, outside the layout editor, fills its background with a colour
 * read from resources; in the layout editor it returns early and keeps the default background.
 */
package com.garnebex.djcoreview.widget.toolbardock;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcoreview.view.ResourceIds;

public class XFrameToolbarDock extends RelativeLayout {
    private static final int DEFAULT_BACKGROUND = ResourceIds.DrawableRes.barback;
    public XFrameToolbarDock(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        Resources res = context.getResources();
        setBackgroundColor(res.getColor(ResourceIds.ColorIds.color_x_frame_tool_bar_dock));
    }
}
