package com.garnebex.djcoreapp.controller.trade.account;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定 view
 */
public class AttachViewParams {

    /**
     * Child views are kept in the order they were added.
     */
    public List<ViewParam> attachViewParamList = new ArrayList<>();
    /**
     * 這裡的 animation 是指讓 此 rootView 呼叫 addView 時動畫
     */
    public Integer animation;

    /**
     * 標記是否顯示預設畫面 true 代表顯示
     */
    public boolean isShowDefaultRootView = true;

    /**
     * 加入新子 view 參數
     *
     * @param newAttachView
     */
    public void addViewParam(ViewParam newAttachView) {
        attachViewParamList.add(newAttachView);
    }
}
