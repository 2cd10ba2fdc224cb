/*
 * Callback interface with one method asking the listener to open an editor view.
 */
package com.garnebex.djtamodule.ta.param;

public interface EditorOpenListener {

    void openEditorView();
}
