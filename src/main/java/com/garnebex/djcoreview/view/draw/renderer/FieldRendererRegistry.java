/*
 * Maps each field type id to one shared renderer instance and sends drawing and measuring to it.
 * The static block registers all renderers when the class loads, so lookups work from the first
 * call, and a later register call with the same id replaces the entry. A field whose type is not
 * registered is neither drawn nor measured: drawField returns false and measureField returns 0.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.BidAskField;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineColorTextField;
import com.garnebex.djcore.field.MultipleLineIndicatorTextField;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.field.UpDownSignField;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

/**
 * Field renderer registry that contains the field renderers map to the field types.
 *
 * */

public class FieldRendererRegistry {
    /**
     * Keyed by int type id; the Integer arguments are unboxed on put and get, so a null id throws
     * NullPointerException.
     */
    protected static SparseArray<FieldRendererBase> gMap = new SparseArray<>();

    static {
        // Each instance is shared by every field and painter, so a renderer must keep no per-draw
        // state between calls, or clear it first as BidAskFieldRenderer does.
        register(BAColorTextField.gFieldType, new HighlightFieldRenderer());
        register(BidAskField.gFieldType, new BidAskFieldRenderer());
        register(ColorTextField.gFieldType, new ColorTextFieldRenderer());
        register(PriceChangeField.gFieldType, new PriceChangeRenderer());
        register(TradeButtonField.gFieldType, new TradeButtonRenderer());
        register(TextField.gFieldType, new PlainRenderer());
        register(PriceField.gFieldType, new PriceRenderer());
        register(MultipleLineColorTextField.gFieldType, new MultipleLineColorFieldRenderer());
        register(MultipleLineTextField.gFieldType, new MultipleLineFieldRenderer());
        register(UpDownSignField.gFieldType, new GradientBackgroundRenderer());
        register(MultipleLineIndicatorTextField.gFieldType, new MultipleLineIndicatorFieldRenderer());
    }

    public static void register(Integer fieldTypeId, FieldRendererBase fieldRenderer) {
        gMap.put(fieldTypeId, fieldRenderer);
    }

    public static FieldRendererBase getRenderer(Field field) {
        if (field == null)
            return null;
        // Lookup is by the exact getType value, not by the field's Java class.
        return findRenderer(field.getType());
    }

    private static FieldRendererBase findRenderer(Integer typeId) {
        FieldRendererBase renderer;
        renderer = gMap.get(typeId);
        return renderer;
    }

    public static boolean drawField(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        boolean isDrawn = false;
        FieldRendererBase renderer = getRenderer(field);
        // true only means a renderer was found; the renderer may still return without drawing on
        // an empty clip or a null value.
        if (renderer != null) {
            renderer.draw(painter, field, canvas, clipRect, halign, valign, drawShadow);
            isDrawn = true;
        }
        return isDrawn;
    }

    public static float measureField(Field field, Paint paint) {
        float fieldWidth = 0;
        FieldRendererBase renderer = getRenderer(field);
        if (renderer != null) {
            fieldWidth = renderer.measureField(field, paint);
        }
        return fieldWidth;
    }
}
