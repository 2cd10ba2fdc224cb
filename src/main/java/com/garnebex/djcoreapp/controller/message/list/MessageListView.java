package com.garnebex.djcoreapp.controller.message.list;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.alert.list.AlertListView;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;
import com.garnebex.djcoreapp.controller.message.PushMsgListener;

import java.util.List;

/**
 * The message centre's list: the alert list over the selected message types, filtered by the type
 * flag, following the page's lifecycle and telling an unread listener whether messages are shown.
 */
public class MessageListView extends AlertListView {

    private final PushMsgType mParentType;
    private PushMsgListener mUnreadUIListener;

    public MessageListView(Context context, PushMsgType parentType, String typeFlag, ModeHost modeHost) {
        super(context, parentType, typeFlag, modeHost);
        mParentType = parentType;
    }

    public void setUnreadUIListener(PushMsgListener listener) {
        mUnreadUIListener = listener;
    }

    public View getView() {
        return getContentView();
    }

    public void setSearchKeyword(String keyword) {
        loadGroupSymbols(keyword);
    }

    public void onResume() {
        show();
    }

    public void onPause() {
        hide();
    }

    public void onStop() {
        hide();
    }

    public void refresh() {
        mPresenter.onRefresh();
    }

    @Override
    public void showData(List<SensorMessageItem> data) {
        super.showData(data);
        notifyUnread(true);
    }

    @Override
    public void showEmptyState(PushMsgType pushMsgType, String version, String symbolId, boolean isSearch) {
        super.showEmptyState(pushMsgType, version, symbolId, isSearch);
        notifyUnread(false);
    }

    private void notifyUnread(boolean hasMessages) {
        if (mUnreadUIListener != null) {
            mUnreadUIListener.onPushMsg(mParentType, hasMessages);
        }
    }
}
