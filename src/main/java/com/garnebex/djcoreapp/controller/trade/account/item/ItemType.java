/*
 * Reports an integer kind for list items; the items shown here return 0, 1 or 3.
 */
package com.garnebex.djcoreapp.controller.trade.account.item;

public interface ItemType {

    int getType();

}
