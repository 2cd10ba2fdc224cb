/*
 * Keeps the picker's selection state and pushes it to the view. The constructor turns the page
 * lists into items; refresh sends the full list, and each selection change updates both the set
 * and the items, then asks the view to recount. The selected set is the caller's own object,
 * changed in place from construction on, and confirmSelection returns that same set.
 */
package com.garnebex.djcoreapp.controller.messagetype;

import com.garnebex.djcoreapp.controller.message.list.MessageCenterPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Select Message Type Presenter
 */

public class SelectMessagePresenter implements SelectMessageTypeContract.Presenter {

    private SelectMessageTypeContract.View2 mView;
    private Set<MessageCenterPage> mSelectedSet;

    /**
     * Enabled items in allPages order; its size is the maxCount sent to the view.
     */
    private Map<MessageCenterPage, MessageTypeItem> mDataMap;
    /**
     * Disabled items, always unchecked and listed after the enabled ones.
     */
    private Map<MessageCenterPage, MessageTypeItem> mDisableDataMap;

    public SelectMessagePresenter(SelectMessageTypeContract.View2 view,
                                  Set<MessageCenterPage> selectedSet,
                                  List<MessageCenterPage> allPages,
                                  List<MessageCenterPage> disabledPages) {
        super();
        mView = view;
        mSelectedSet = selectedSet;
        initData(allPages, disabledPages);
    }

    private void initData(List<MessageCenterPage> allPages,
                          List<MessageCenterPage> disablePages) {
        mDataMap = new LinkedHashMap<>();
        mDisableDataMap = new LinkedHashMap<>();
        for (MessageCenterPage pageType : allPages) {
            MessageTypeItem item = new MessageTypeItem(pageType,
                    mSelectedSet.contains(pageType), true);
            mDataMap.put(pageType, item);
        }

        for (MessageCenterPage pageType : disablePages) {
            mDisableDataMap.put(pageType, new MessageTypeItem(pageType, false, false));
            // A page that was selected before becoming disabled is dropped, so confirm does not
            // return it.
            mSelectedSet.remove(pageType);
        }
    }

    @Override
    public void refresh() {
        List<MessageTypeItem> itemList = new ArrayList<>();
        for (MessageCenterPage pageType : mDataMap.keySet()) {
            itemList.add(mDataMap.get(pageType));
        }
        for (MessageCenterPage pageType : mDisableDataMap.keySet()) {
            itemList.add(mDisableDataMap.get(pageType));
        }
        // Example: 4 enabled pages with 2 selected and 1 disabled gives 5 rows, selectCount 2,
        // maxCount 4.
        mView.showItems(itemList, mSelectedSet.size(), mDataMap.size());
    }

    @Override
    public void setItemChecked(MessageTypeItem item, boolean isChecked) {
        if (isChecked) {
            mSelectedSet.add(item.getPageType());
        } else {
            mSelectedSet.remove(item.getPageType());
        }
        item.setChecked(isChecked);
        mView.updateCounts(mSelectedSet.size(), mDataMap.size());
    }

    @Override
    public void clearSelection() {
        // Empties the whole set, not only the enabled pages.
        mSelectedSet.clear();
        for (MessageTypeItem item : mDataMap.values()) {
            item.setChecked(false);
        }
        mView.updateCounts(mSelectedSet.size(), mDataMap.size());
    }

    @Override
    public void selectAll() {
        for (MessageTypeItem item : mDataMap.values()) {
            item.setChecked(true);
            mSelectedSet.add(item.getPageType());
        }
        mView.updateCounts(mSelectedSet.size(), mDataMap.size());
    }

    @Override
    public void confirmSelection() {
        mView.finishWithResult(mSelectedSet);
    }

}
