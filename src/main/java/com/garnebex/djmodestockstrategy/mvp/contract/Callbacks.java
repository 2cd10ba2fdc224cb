package com.garnebex.djmodestockstrategy.mvp.contract;

/**
 * 共用的 callback function 集合
 */
public interface Callbacks {
    /**
     * 某些動作完成後的 callback。
     */
    interface ActionCallback {
        /**
         * 動作完成後調用
         */
        void onAction();
    }

    /**
     * 操作列表後的 callback。
     */
    interface ItemCallback {
        /**
         * 當 Item 被選取時做一些事情。
         *
         * @param tag 選取的 Item ID。
         */
        void onItemSelected(String tag);
    }
}
