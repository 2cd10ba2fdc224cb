/*
 * Swaps the right compound drawable between a clean icon and a transparent placeholder of the same
 * size, depending on whether the text is empty, and clears the text when the right icon is tapped.
 * The constructor builds both drawables, forces the placeholder state, then installs a text
 * watcher so every later edit picks the icon again. Taps are detected by the parent class, which
 * only reports them while a listener is set, so the listener is installed together with the clean
 * icon and removed together with the placeholder.
 */
package com.garnebex.djcoreview.widget.cleanable.edittext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * EditText showing a clean icon on the right while it has text; tapping the icon clears the text.
 */
public class CleanableEditText extends IconClickableEditText {

    private static final int DEFAULT_ICON_RES = ResourceIds.DrawableRes.icon_ot_21;

    private Drawable mCleanIcon;
    private Drawable mDummyIcon;

    public CleanableEditText(Context context, AttributeSet attr) {
        super(context, attr);

        mCleanIcon = createCleanIcon(context);
        mDummyIcon = createDummyIcon(context);
        setupClearClickListener();
        // Starts in the placeholder state, which also removes the listener installed just above,
        // because the text is still empty here.
        setCleanIconVisible(false);

        installTextWatcher();
    }

    /**
     * Overwrites the bounds of the passed drawable and resizes the placeholder to match. The new
     * icon is not put on screen here; it appears at the next text change while the text is
     * non-empty, because the showing icon then no longer equals mCleanIcon.
     */
    public void setCleanIcon(final Drawable icon) {
        int iconSize = (int) getTextSize() + ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4dp);
        this.mCleanIcon = icon;
        this.mCleanIcon.setBounds(0, 0, iconSize, iconSize);

        mDummyIcon.setBounds(this.mCleanIcon.getBounds());
    }

    private Drawable createCleanIcon(final Context context) {
        // The float text size is truncated before the themed dimension is added, so a size of 42.7
        // px contributes 42.
        int iconSize = (int) getTextSize() + ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4dp);
        Drawable iconRes = context.getResources().getDrawable(DEFAULT_ICON_RES);
        iconRes.setBounds(0, 0, iconSize, iconSize);
        return iconRes;
    }

    private Drawable createDummyIcon(Context context) {
        int iconSize = (int) getTextSize() + ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4dp);
        Drawable dummy = new ColorDrawable(ViewUtils.getColor(context, ResourceIds.ColorIds.color_default_transparent));
        dummy.setBounds(0, 0, iconSize, iconSize);
        return dummy;
    }

    private void installTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setCleanIconVisible(s.length() > 0);
            }
        });
    }

    /**
     * Compares by identity with the current right drawable, so repeated calls in the same state do
     * nothing: typing "a" swaps to the clean icon, and typing "ab" leaves it alone. Any left, top
     * or bottom compound drawable is replaced with null on a swap.
     */
    private void setCleanIconVisible(final boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = drawables[2];
        if (end != mCleanIcon && visible) {
            setCompoundDrawables(null, null, mCleanIcon, null);
            setupClearClickListener();

        } else if (end != mDummyIcon && !visible) {
            setCompoundDrawables(null, null, mDummyIcon, null);
            clearIconClickListener();
        }
    }

    private void setupClearClickListener() {
        setIconClickListener(new IconClickListener() {
            @Override
            public void onIconClick(IconClickableEditText editText, int iconIndex) {
                // setText("") fires afterTextChanged with an empty text, which swaps back to the
                // placeholder and removes this listener.
                if (iconIndex == DRAWABLE_INDEX_RIGHT) {
                    CleanableEditText.this.setText("");
                }
            }
        });
    }

    /**
     * With no listener, the parent class passes touches on the icon area to the text as usual.
     */
    private void clearIconClickListener() {
        setIconClickListener(null);
    }
}
