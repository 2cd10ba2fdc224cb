/*
 * Text view that keeps a checked flag mirrored onto the view's selected state, so selector-based
 * colors and drawables follow it. It notifies up to two listeners on each real change.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.chekablebutton.CheckableWidget;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedChangeListener;

/**
 * 可選擇式的TextView,支援setSelected()
 *
 */
public class SelectedTextView extends ShadowTextView implements CheckableWidget {

    protected boolean mChecked;
    /**
     * There are two separate listener slots: one set by callers and one set through the
     * CheckableWidget contract. Setting one replaces only that slot.
     */
    protected CheckedChangeListener mCheckChangeListener;
    protected CheckedChangeListener mOnCheckedChangeWidgetListener;

    public SelectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChecked = false;
    }

    public SelectedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mChecked = false;
    }

    /**
     * 設定監聽事件
     */
    public void setOnCheckChangeListener(CheckedChangeListener listener) {
        mCheckChangeListener = listener;
    }

    @Override
    public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
        mOnCheckedChangeWidgetListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // A call with the current state does nothing and fires no callbacks. The selected state is
        // set first, then mChecked. The listeners run after both, the general listener before the
        // widget listener.
        if (isChecked() != checked) {
            setSelected(checked);
            mChecked = checked;
            if (mCheckChangeListener != null) {
                mCheckChangeListener.onCheckedChanged(this, mChecked);
            }
            if (mOnCheckedChangeWidgetListener != null)
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }


    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
