/*
 * Callback interface with a single close() method for a popup web window.
 */
package com.garnebex.djcoreview.view.popupwebview;

public interface CloseWindowNotify {
    void close();
}
