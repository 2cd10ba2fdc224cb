/*
 * Wraps a single UIFontTextView as a widget field and forwards the text, colour, line count, font
 * and gravity setters to that view. setText keeps the field's value and the shown text in step,
 * and both the constructor and clear go through it.
 */
package com.garnebex.djcoreview.widget.i;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class TextField2 extends WidgetField {

    protected Context mContext;

    protected UIFontTextView mTextView;

    public TextField2(Context context, String text) {
        mContext = context;

        mTextView = new UIFontTextView(context);

        setText(text);
    }

    public void setText(String text) {
        this.value = text;
        mTextView.setText(text);
    }

    public void setEstimateWidth(String text) {
        mTextView.setEstWidthText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    // 設定兩行就是 2
    public void setLineNum(float lineNum) {
        mTextView.setLineNum(lineNum);
    }

    public void setUIFont(int uiFont) {
        mTextView.setUIFont(uiFont);
    }

    public void setGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    @Override
    public void setOptionalColor(int optionalColor) {
        // Both colour overrides only delegate to the WidgetField versions, so the base class
        // decides how they affect this view.
        super.setOptionalColor(optionalColor);
    }

    @Override
    public void setValueColor(String text, int color) {
        super.setValueColor(text, color);
    }

    @Override
    public View getView() {
        return mTextView;
    }

    @Override
    public void copyFrom(Field field) {

    }

    @Override
    public Field duplicate() {
        return null;
    }

    @Override
    public Field newInstance() {
        // Builds a fresh field with empty text on the same context rather than copying this
        // field's colour, font or gravity settings.
        return new TextField2(mContext, "");
    }

    /**
     * Left empty, so data rows never change this field; its text changes only through setText.
     */
    @Override
    public void updateSpotData(IDataRow dataRow, int fieldPos) {

    }

    @Override
    public void clear() {
        super.clear();
        setText("");
    }
}
