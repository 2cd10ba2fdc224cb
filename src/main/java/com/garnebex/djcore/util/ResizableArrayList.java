/*
 * ArrayList whose setSize grows the list by appending the same fillItem or shrinks it from the
 * end; going from size 5 to 3 removes index 4, then index 3.
 */
package com.garnebex.djcore.util;

import java.util.ArrayList;

public class ResizableArrayList<T> extends ArrayList<T> {
    public void setSize(int newSize, T fillItem) {
        if (newSize == this.size()) return;
        if (newSize > this.size()) {
            int curSize = size();
            for (int i = 0; i < newSize - curSize; i++) {
                add(fillItem);
            }
        } else {
            for (int i = size() - 1; i >= newSize; i--) {
                remove(i);
            }
        }

    }
}
