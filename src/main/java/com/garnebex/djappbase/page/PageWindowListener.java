/*
 * Receives mode window notifications and incoming URL commands. It has the same notify signature
 * as PageNotifyListener.
 */
package com.garnebex.djappbase.page;

import java.util.List;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.UrlCommand;

public interface PageWindowListener {
    void onModeWindowNotify(Object window, ModeAction action, List<?> structures, Object listener_param);
    void onCommand(UrlCommand command);

}
