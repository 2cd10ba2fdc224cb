/*
 * A toolbar item that behaves like a radio button: once checked, clicking it again leaves it
 * checked. Its only addition is an optional maxLines attribute, applied to the time text after the
 * parent constructor has built the children.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garnebex.djcoreview.view.ResourceIds;

public class DJToolbarRadioButton extends DJCheckedToolbarItem {
    public DJToolbarRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray radioButtonAttrs = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DJToolbarRadioButton, 0, 0);

        int maxLine = radioButtonAttrs.getInt( ResourceIds.Styleable.DJToolbarRadioButton_maxLines, 0);
         // 0 is the default and means the attribute is absent, so the time view keeps its own line
         // limit.
         if( maxLine != 0){
             mCheckTextViewTime.setMaxLines(maxLine);
         }

        radioButtonAttrs.recycle();
    }

    @Override
    public void toggle() {
        // we override to prevent toggle when the radio is already
        // checked (as opposed to check boxes widgets)
        if (!isChecked()) {
            // Reached only when unchecked, so a click can check this item but never uncheck it;
            // unchecking comes through setChecked(false).
            super.toggle();
        }
    }
}
