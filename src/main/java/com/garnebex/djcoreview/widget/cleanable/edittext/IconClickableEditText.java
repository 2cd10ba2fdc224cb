/*
 * Reports touches on compound drawables to a listener instead of to the text. On each ACTION_DOWN
 * the drawables are tested in the order left, top, right, bottom against a hit area built from the
 * padding, the view size, the drawable's bounds and a tolerance of fuzz pixels. The first hit is
 * passed to the listener and the touch is consumed. Other actions, misses, and touches while no
 * listener is set go to the normal EditText handling.
 */
package com.garnebex.djcoreview.widget.cleanable.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class IconClickableEditText extends AppCompatEditText {

    /**
     * Extra pixels added on every side of each hit area.
     */
    public static final int DEFAULT_FUZZ = 10;

    /**
     * These indices match the order of the array returned by getCompoundDrawables.
     */
    public static final int DRAWABLE_INDEX_LEFT   = 0;
    public static final int DRAWABLE_INDEX_TOP    = 1;
    public static final int DRAWABLE_INDEX_RIGHT  = 2;
    public static final int DRAWABLE_INDEX_BOTTOM = 3;

    private IconClickListener iconClickListener;

    private int fuzz = DEFAULT_FUZZ;

    public IconClickableEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * A larger value widens every hit area; a negative value shrinks it.
     */
    public void setFuzz(int fuzz) {
        this.fuzz = fuzz;
    }

    public void setIconClickListener(IconClickListener listener) {
        this.iconClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is tested; later events of the gesture are not checked against
        // the icons.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Drawable[] drawables = getCompoundDrawables();
            // the TextView has 4 drawable array: left/top/right/bottom
            if (drawables.length == 4) {
                // The top and bottom areas span the full inner width, so they overlap the left and
                // right areas; the lower index is checked first and wins there.
                for (int i = 0; i < 4; i++) {
                    Drawable drawable = drawables[i];
                    if (drawable != null && iconClickListener != null && isTouchOnDrawable(i, x, y, drawable.getBounds(), fuzz)) {
                        // A hit is never passed to the text view, so the cursor does not move.
                        // With no listener, the touch goes to the text as anywhere else.
                        return notifyIconClick(i);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Any index outside 0 to 3 returns false.
     */
    public boolean isTouchOnDrawable(final int index, final int x, final int y, final Rect iconBounds, final int fuzz) {
        switch (index) {
            case DRAWABLE_INDEX_LEFT:
                return isInLeftArea(x, y, iconBounds, fuzz);
            case DRAWABLE_INDEX_TOP:
                return isInTopArea(x, y, iconBounds, fuzz);
            case DRAWABLE_INDEX_RIGHT:
                return isInRightArea(x, y, iconBounds, fuzz);
            case DRAWABLE_INDEX_BOTTOM:
                return isInBottomArea(x, y, iconBounds, fuzz);
            default:
                return false;
        }
    }

    /**
     * Worked example: paddingLeft 16, icon width 40, fuzz 10 gives x from 6 to 66, with y covering
     * the full inner height widened by the fuzz.
     */
    private boolean isInLeftArea(final int x, final int y, final Rect bounds, final int fuzz) {
        return x >= (getPaddingLeft() - fuzz)
                && x <= (getPaddingLeft() + bounds.width() + fuzz)
                && y >= (getPaddingTop() - fuzz)
                && y <= (getHeight() - getPaddingBottom() + fuzz);
    }

    /**
     * Full inner width, and a band as tall as the drawable below the top padding.
     */
    private boolean isInTopArea(final int x, final int y, final Rect bounds, final int fuzz) {
        return x >= (getPaddingLeft() - fuzz)
                && x <= (getWidth() - getPaddingRight() + fuzz)
                && y >= (getPaddingTop() - fuzz)
                && y <= (getPaddingTop() + bounds.height() + fuzz);
    }

    /**
     * Worked example: view width 500, paddingRight 16, icon width 40, fuzz 10 gives x from 434 to
     * 494, with y covering the full inner height widened by the fuzz.
     */
    private boolean isInRightArea(final int x, final int y, final Rect bounds, final int fuzz) {
        return x >= (getWidth() - getPaddingRight() - bounds.width() - fuzz)
                && x <= (getWidth() - getPaddingRight() + fuzz)
                && y >= (getPaddingTop() - fuzz)
                && y <= (getHeight() - getPaddingBottom() + fuzz);
    }

    /**
     * Full inner width, and a band as tall as the drawable above the bottom padding.
     */
    private boolean isInBottomArea(final int x, final int y, final Rect bounds, final int fuzz) {
        return x >= (getPaddingLeft() - fuzz)
                && x <= (getWidth() - getPaddingRight() + fuzz)
                && y >= (getHeight() - getPaddingBottom() - bounds.height() - fuzz)
                && y <= (getHeight() - getPaddingBottom() + fuzz);
    }

    /**
     * Returning true tells onTouchEvent that the touch is consumed; false means nothing was
     * notified.
     */
    private boolean notifyIconClick(final int drawableIndex) {
        if (iconClickListener == null) {
            return false;
        }
        iconClickListener.onIconClick(this, drawableIndex);
        return true;
    }

    public interface IconClickListener {
        void onIconClick(IconClickableEditText view, int drawableIndex);
    }
}
