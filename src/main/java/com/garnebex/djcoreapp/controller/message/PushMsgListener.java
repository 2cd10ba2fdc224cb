/*
 * Callback that receives a push message type together with a boolean flag.
 */
package com.garnebex.djcoreapp.controller.message;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

public interface PushMsgListener {

    void onPushMsg(PushMsgType pushMsgType, boolean hassExists);

}
