/*
 * Adds a current text style to TextDrawer: setFont stores the style and applies its typeface and
 * pixel size to the painter, and a null style leaves the previous font in effect.
 */
package com.garnebex.djcoreview.view.draw;

import android.graphics.Paint;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;

public class FontPainter extends TextDrawer {

    /***************************************
     * Declarations
     ***************************************/
    protected TextStyle mFont;
    protected ColorPair mColorPair;

    /***********************************
     * Constructor
     **************************************/
    public FontPainter() {
        super();
    }

    public FontPainter(Paint paint) {
        super(paint);
    }

    /***********************************
     * Public methods
     **************************************/

    public void setFont(TextStyle font) {
        // Null is ignored, so passing an unresolved style keeps the current font.
        if(font != null) {
            mFont = font;
            setTypeface(mFont.typeface);
            setTextSize(mFont.sizeInPx);
        }
    }


}
