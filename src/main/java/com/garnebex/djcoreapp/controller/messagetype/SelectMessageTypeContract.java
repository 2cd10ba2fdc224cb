/*
 * Defines how the picker screen and its presenter talk: the presenter handles selection actions
 * and reports back through View2 with the selected count and the number of selectable types, or
 * with the final set.
 */
package com.garnebex.djcoreapp.controller.messagetype;

import com.garnebex.djcoreapp.controller.message.list.MessageCenterPage;

import java.util.List;
import java.util.Set;

/**
 * 選擇推播類型 View與邏輯 契約
 */
public class SelectMessageTypeContract {

    /**
     * View。
     */
    interface View2 {

        void showItems(List<MessageTypeItem> datas, int selectCount, int maxCount);

        void finishWithResult(Set<MessageCenterPage> pageTypeSet);

        void updateCounts(int selectCount, int maxCount);

    }

    /**
     * Presenter。
     */
    interface Presenter {

        void setItemChecked(MessageTypeItem item, boolean isChecked);

        void clearSelection();

        void selectAll();

        void confirmSelection();

        void refresh();

    }

}
