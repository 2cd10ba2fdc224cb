/*
 * Wraps a click listener so that only the first click reaches onSafeClick; later clicks on the
 * same instance are ignored.
 */
package com.garnebex.djcoreview.util;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    private boolean mClickable = true;

    @Override
    public final void onClick(View v) {
        if (mClickable) {
            mClickable = false;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
