/*
 * Receives each text edit after ThousandsFormatWatcher has reformatted the field, with the
 * TextWatcher.onTextChanged arguments.
 */
package com.garnebex.djmodebilling2.widget;

public interface TextChangeListener {

    void onTextChanged(CharSequence s, int start, int before, int count);


}
