/*
 * Two constants choosing between total and single quantity forms.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

public enum QtyMatchType {

    TOTAL,      // 總量
    SINGLE,     // 單量

}
