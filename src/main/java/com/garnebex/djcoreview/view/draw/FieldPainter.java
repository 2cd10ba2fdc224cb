/*
 * Draws data fields on a canvas by optionally setting the font and then passing itself to the
 * renderer that FieldRendererRegistry holds for the field's type. Loading the class sets the
 * static TextDrawer fill radius, shadow radius and shadow offsets from theme and app dimension
 * resources, and sets the up/down-mark flag from the stored preference. These values are read
 * once, when the class loads, before any painter is built.
 */
package com.garnebex.djcoreview.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.renderer.FieldRendererRegistry;

/**
 *  Paints fields on a canvas using the renderer registered for each field type.
 */

public class FieldPainter extends FontPainter {

    /**
     * Theme used to find the fallback font when drawFieldWithFont is given no style.
     */
    public static ThemeManager mUiTheme = ThemeManager.getInstance();

    static {
        TextDrawer.gFillRectRadius = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_drawer_fill_rect_radius);
        TextDrawer.gShadowRadius = ViewUtils.getDimension(AppDebug.getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
        TextDrawer.gShadowDx = ViewUtils.getDimension(AppDebug.getContext(), ResourceIds.DimenIds.dimen_shadow_dx);
        TextDrawer.gShadowDy = ViewUtils.getDimension(AppDebug.getContext(), ResourceIds.DimenIds.dimen_shadow_dy);
        // The preference is read only here, so changing it later does not reach TextDrawer unless
        // setShowUpDownMark is called again.
        TextDrawer.setShowUpDownMark(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowUpDownMark());
    }


    /***********************************
     * Constructors
     *************************************/
    public FieldPainter() {
        super();
    }

    public FieldPainter(Paint paint) {
        super(paint);
    }


    /**
     * Draw a given field unit.
     */
    public void drawFieldWithFont(Field field, TextStyle style, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        // A null style falls back to theme font 0 rather than leaving the previous call's font in
        // place.
        setFont(style == null ? mUiTheme.getFont(0) : style);
        drawField(field, canvas, clipRect, halign, valign, drawShadow);
    }

    public void drawField(Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        // A null field, or a type with no registered renderer, draws nothing, and the registry's
        // boolean result is dropped.
        FieldRendererRegistry.drawField(this, field, canvas, clipRect, halign, valign, drawShadow);
    }


    public static float measureField(Field field, Paint paint) {
        // The early return keeps a null value or paint away from renderer measureField methods,
        // which read field.value directly; unregistered types also measure 0.
        if(field == null || field.value == null || paint == null)
            return 0;
        return FieldRendererRegistry.measureField(field, paint);
    }

}
