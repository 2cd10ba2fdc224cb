package com.garnebex.djcoreapp.controller.trade.account;

import android.content.Context;
import android.view.View;

/**
 * Controls a root view that shows, hides and animates child views named by view IDs.
 */
public interface ViewController {

    /**
     * 不顯示動畫
     */
    int ANIMATION_NONE = 0;
    /**
     * 從底部顯示
     */
    int ANIMATION_IN_FROM_BOTTOM = 1;
    /**
     * 從右方插入
     */
    int ANIMATION_IN_FROM_RIGHT = 2;
    /**
     * 從左方插入
     */
    int ANIMATION_IN_FROM_LEFT = 3;
    /**
     * 將畫面退出至底部
     */
    int ANIMATION_OUT_TO_BOTTOM = 4;
    /**
     * 將畫面退出至左方
     */
    int ANIMATION_OUT_TO_LEFE = 5;
    /**
     * 將畫面退出至右方
     */
    int ANIMATION_OUT_TO_RIGHT = 6;
    /**
     * 進入的頁面
     */
    public static final String KEY_IN_VIEW = "INACCPAGE";
    /**
     * 退出的頁面
     */
    public static final String KEY_OUT_VIEW = "OUTACCPAGE";
    /**
     * 進入動畫
     */
    public static final String KEY_IN_ANIM = "INANIM";
    /**
     * 退出動畫
     */
    public static final String KEY_OUT_ANIM = "OUTANIM";
    /**
     * 帳號使用者 ID
     */
    public static final String KEY_ACC_USER_ID = "USERID";
    /**
     * 帳號索引
     */
    public static final String KEY_ACC_INDEX = "INDEX";

    String KEY_IS_SHOW_OVERVIEW = "KEY_IS_SHOW_OVERVIEW";


    /**
     * 初始化 view
     */
    public void init(Context context, AttachViewParams viewParams);

    /**
     * @return 回傳 view
     */
    View getView();

    /**
     * @param viewParam 傳入需要新增之子 view key 與入場動畫
     */
    public void addAttachView(ViewParam viewParam);


    /**
     * 顯示 view
     *
     * @param viewParams 指定的參數
     */
    public void show(AttachViewParams viewParams);

    /**
     * Adds an animation for the given page; the names suggest an outgoing page and an incoming
     * animation.
     */
    public void addAnimation(String OutAccPage, Integer inAnim);

    /**
     * 關閉(隱藏) view
     */
    public void hide();

    /**
     * 移除子 view
     */
    public void removeAttachView(ViewParam removeView);

    /**
     * 釋放資源
     */
    public void release();

    /**
     * 回復到初始狀態
     */
    public void reset();

    /**
     * 是否顯示
     */
    public boolean isShowing();


    /**
     * 重新整理 view
     */
    public void refresh();
}
