/*
 * Callback for index-based insertions and removals in a tick list.
 */
package com.garnebex.djmodesymbol.tick;

public interface TickListener {
    
    void onItemAdded(int indexAdded);
    
    void onItemRemoved(int indexRemoveFrom);
}
