/*
 * Declares paired attach and detach callbacks, each receiving the affected ViewGroup.
 */
package com.garnebex.djcoreview.trade;

import android.view.ViewGroup;

public interface ViewAttachListener {
    void onAttach2(ViewGroup viewGroup);

    void onDetach2(ViewGroup viewGroup);
}
