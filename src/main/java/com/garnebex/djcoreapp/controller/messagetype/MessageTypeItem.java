/*
 * Holds one row's data for the message type picker: the page type it stands for, whether it is
 * checked and whether the user may change it. Only the checked flag changes after construction;
 * the presenter sets it and the adapter reads it.
 */
package com.garnebex.djcoreapp.controller.messagetype;

import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;
import com.garnebex.djcoreapp.controller.message.list.MessageCenterPage;

/**
 * Select Message Type Item
 */

public class MessageTypeItem {

    private MessageCenterPage mPageType;
    private boolean mIsChecked;
    private boolean mIsEnable;

    public MessageTypeItem(MessageCenterPage pageType, boolean isChecked, boolean isEnable) {
        mPageType = pageType;
        mIsChecked = isChecked;
        mIsEnable = isEnable;
    }

    public MessageCenterPage getPageType() {
        return mPageType;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public boolean isEnabled() {
        return mIsEnable;
    }

    /**
     * Looked up from the page type on each call rather than stored.
     */
    public String getTypeName() {
        return PushMsgUtil.getMessageText(mPageType);
    }

}
