/*
 * A custom View that draws two Field objects side by side in one theme font, with the label on the
 * left and the value on the right, both rendered by a shared FieldPainter. The constructor reads a
 * font index and two color resource ids from attributes. onDraw splits the width at the measured
 * width of a theme sample string: the label is left-aligned in the left slot and the value is
 * right-aligned in the rest, both centered vertically. Each setter stores its value and calls
 * invalidate, so the next draw picks it up.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.FieldPainter;

/**
 * @brief 此顯示分左右兩欄，左邊為名字，右邊為值
 */
public class XTextViewPair extends View {

    protected static ThemeManager mUITheme = ThemeManager.getInstance();
    /**
     * Static, so every instance draws through the same painter.
     */
    private static FieldPainter mFieldDrawer = new FieldPainter();

    protected Context mContext;
	protected TextStyle mFont;

    protected Field mLabelField;
    private Rect mLabelRect = new Rect();
    /**
     * Holds a color resource id from getResourceId, not an ARGB value; onDraw passes it as the
     * field's optionalColor.
     */
    protected int mLabelColor;

    protected Field mValueField;
    private Rect mFieldRect = new Rect();
    protected int mValueColor;

    protected boolean mHasPercentSign;
    protected boolean mUIColorEnabled;


    public XTextViewPair(Context context) {
		this(context, null);
	}

	public XTextViewPair(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,ResourceIds.styleable.XTextViewPair);
		final int fontIndex = a.getInteger(ResourceIds.styleable.XTextViewPair_fontIndex, 0);
		mFont = mUITheme.getFont(fontIndex);
		// Both colors default to the color_GEN_Default resource id when their attribute is absent.
		mLabelColor = a.getResourceId(ResourceIds.styleable.XTextViewPair_labelColorKey,ResourceIds.ColorIds.color_GEN_Default);
		mValueColor = a.getResourceId(ResourceIds.styleable.XTextViewPair_valueColorKey,ResourceIds.ColorIds.color_GEN_Default);
		mHasPercentSign = a.getBoolean(ResourceIds.styleable.XTextViewPair_hasPercentSign,true);

		a.recycle();

        initDrawing();
	}

	private void initDrawing() {
        mUIColorEnabled = true;
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
    }


	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int oneHeight = this.getHeight();
        final int oneWidth = this.getWidth();

        final String estTextItem1 = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.estWidthText_Text_3);
        final boolean vertical = false; // 是否用垂直來對齊
        // The column boundary: if the sample string measures 80 px, the label gets x 0 to 80 and
        // the value gets 81 to the view width.
        final int fontItemWidth = (int) mFont.measureWidth(estTextItem1);

        //Text1
        if (mLabelField != null) {
            mLabelRect.set(0, 0, fontItemWidth, oneHeight);
            // Each draw overwrites the field's own optionalColor, so colors must be set through
            // setLabelColor and setValueColor.
            mLabelField.optionalColor = this.mLabelColor;
            mFieldDrawer.drawFieldWithFont(mLabelField, mFont, canvas, mLabelRect,
                        com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment.LEFT, com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment.CENTER, vertical);
        }
        //Text2
        if (mValueField != null) {
            // Starts one pixel past the label slot so the two rectangles do not share a column.
            mFieldRect.set(fontItemWidth + 1, 0, oneWidth, oneHeight);
            mValueField.optionalColor = this.mValueColor;
            mFieldDrawer.drawFieldWithFont(mValueField, mFont, canvas, mFieldRect,
                        com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment.RIGHT, com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment.CENTER, vertical);
        }
    }

    public void setFontIndex(int fontIndex) {
        mFont = mUITheme.getFont(fontIndex);
        invalidate();
    }
    public void setLabelField(Field labelField) {
        mLabelField = labelField;
        invalidate();
    }

    /**
     * Sets the label color key and requests a redraw.
     */
    public void setLabelColor(int labelColor) {
        mLabelColor = labelColor;
        invalidate();
    }

    public void setValueColor(int valueColor) {
        mValueColor = valueColor;
        invalidate();
    }

    public void setValueField(Field field) {
        mValueField = field;
        invalidate();
    }

}
