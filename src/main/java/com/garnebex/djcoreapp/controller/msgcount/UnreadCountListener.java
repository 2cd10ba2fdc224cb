package com.garnebex.djcoreapp.controller.msgcount;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

/**
 * Told when the number of unread pushed messages of a type changes.
 */
public interface UnreadCountListener {

    void onUnreadChanged(PushMsgType type, int currentCount);
}
