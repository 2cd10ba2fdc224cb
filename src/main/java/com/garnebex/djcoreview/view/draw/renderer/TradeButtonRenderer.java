/*
 * Draws a trade button field. When the button is enabled, the themed button background is drawn
 * inset by a margin and the bounds shrink to match. The base renderer then draws the field inside
 * those bounds.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

public class TradeButtonRenderer extends FieldRendererBase {
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect bounds, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment, boolean isDrawId) {

        // An empty value draws nothing, neither background nor text.
        if (field==null || field.value.isEmpty())
            return ;

        TradeButtonField tradeButtonField = (TradeButtonField) field;

        boolean isEnable = tradeButtonField.isEnable();

        if (isEnable) {
            int margin = (int) ThemeManager.getInstance().getDimension(R.dimen.trade_button_margin);
            Drawable drawable = AppDebug.getContext().getResources().getDrawable(R.drawable.bg_trade_btn);
            drawable.setBounds(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
            // This changes the caller's Rect in place, so the base draw lays out inside the inset
            // area and the caller sees the smaller bounds afterward. For example, bounds
            // 0,0,100,40 with a margin of 4 become 4,4,96,36.
            bounds.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
            drawable.draw(canvas);
        }

        // A disabled button skips the background and is drawn with its bounds untouched.
        super.draw(painter, field, canvas, bounds, horizontalAlignment, verticalAlignment, isDrawId);
    }
}
