/*
 * Holds one app-wide PageContainer: the first non-null value passed to initPageContainerStack is
 * kept, and later calls are ignored.
 */
package com.garnebex.djappbase.controller.mainframe;

import com.garnebex.djappbase.page.PageContainer;

public class PageContainerHolder {
    /**
     * 頁面堆疊物件的參考
     */
    private static PageContainer gPageContainerStack;

    public static PageContainer getPageContainerStack() {
        return gPageContainerStack;
    }

    public static void initPageContainerStack(PageContainer pc) {
        if (gPageContainerStack == null) {
            gPageContainerStack = pc;
        }
    }
}
