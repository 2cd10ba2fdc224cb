package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * 條件頁面的 View 介面
 */

public class ConditionContract {

    /**
     * 條件按鈕頁面功能
     */
    public interface ConditionView extends StockPackage.DataChangeListener {
        /**
         * 設定為可編輯
         *
         * @param editable 是否可編輯
         */
        void setEditable(boolean editable);

        /**
         * 顯示對話框
         */
        void showDialog();
    }

}
