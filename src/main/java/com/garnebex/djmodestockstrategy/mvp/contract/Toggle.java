/*
 * Pairs an on/off presenter, which has start and stop calls and an enabled flag to read and set,
 * with a view that shows each state on top of ActionView.
 */
package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.mvp.ActionView;

/**
 * 策略操作列表
 */

public class Toggle {

    /**
     * 策略列表介面
     */
    public interface TogglePresenter {
        boolean isEnabled();

        void start();

        void setEnabled(boolean enabled);

        void stop();
    }

    /**
     * 策略列表頁面功能
     */
    public interface ToggleView extends ActionView {
        /**
         * 當策略選取狀態時顯示
         */
        void showOn();

        /**
         * 當策略取消選取狀態時顯示
         */
        void showOff();
    }
}
