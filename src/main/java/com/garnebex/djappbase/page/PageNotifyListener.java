/*
 * Receives mode window notifications, with their structures and listener parameter, and sends URL
 * commands outward.
 */
package com.garnebex.djappbase.page;

import java.util.List;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.UrlCommand;

public interface PageNotifyListener {
    void onModeWindowNotify(Object window, ModeAction action, List<?> structures, Object listener_param);
    void sendCommand(UrlCommand command);
}
