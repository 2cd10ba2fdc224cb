/*
 * Describes a child view by ID, key and optional animation ID.
 */
package com.garnebex.djcoreapp.controller.trade.account;

public interface ViewParam {
    /**
     * 取得子 view ID
     */
    public String getViewID2();

    public Integer getAnimationID();

    public String getViewKey();
}
