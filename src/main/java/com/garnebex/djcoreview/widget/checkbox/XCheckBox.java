/*
 * Checkbox themed from the shared ThemeManager: the constructor reads a font index, a text
 * resource and a colour key from XML, resolves each one through the theme, and applies the font,
 * text, text colour and background. Setters can later swap the font or the colours.
 */
package com.garnebex.djcoreview.widget.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;

public class XCheckBox extends RCCheckBox {
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private static final int DEFAULT_COLOR_KEY = ColorIds.color_GEN_Default;
    private static final int DEFAULT_FONT_INDEX = 0;

    protected TextStyle mFont;
    protected ColorPair mColorPair;

    public  XCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.XCheckBox);
        mFont = mUITheme.getFont(arr.getInteger(Styleable.XCheckBox_fontIndex, DEFAULT_FONT_INDEX));
        setTypeface(mFont.typeface);
        setTextSize(mFont.unit, mFont.size);

        // A resource id of 0 means the text attribute is absent; the themed text replaces the
        // label only when it is non-empty, otherwise the text from the standard attributes stays.
        int rsid = arr.getResourceId(Styleable.XCheckBox_text, 0);
        if(rsid > 0) {
            String text = ThemeManager.getInstance().getUIText(rsid);
            if (text != null && !text.isEmpty())
                setText(text);
        }

        // The pair's foreground becomes the text colour and its background the view background;
        // without a colorKey the default key is used.
        mColorPair = mUITheme.getUiColor(arr.getResourceId(Styleable.XCheckBox_colorKey, DEFAULT_COLOR_KEY));
        setTextColor(mColorPair.foreground);
        setBackgroundColor(mColorPair.background);
        arr.recycle();
    }

    public TextStyle getUIFont() {
        return mFont;
    }

    /**
     * Applies typeface and size at once; mFont must not be null, since its fields are read
     * immediately.
     */
    public void setUIFont(TextStyle font) {
        mFont = font;
        setTypeface(mFont.typeface);
        setTextSize(mFont.unit, mFont.size);
    }

    public void setColorByColorKey(int colorKey) {
        ColorPair cp = mUITheme.getUiColor(colorKey);
        setTextColor(cp.foreground);
        setBackgroundColor(cp.background);
    }
}
