package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An AutoFitTextView used as a tappable label (close key, "go trade" link); callers turn on its
 * pressed dimming with setEnableClickEffect.
 */
public class ClickEffectTextView extends AutoFitTextView {

    public ClickEffectTextView(Context context) {
        super(context);
    }

    public ClickEffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickEffectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
