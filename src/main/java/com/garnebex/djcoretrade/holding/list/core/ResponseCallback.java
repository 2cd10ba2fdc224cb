/*
 * Listener that a data source reports to: success with a command status, completion, or an error;
 * success and completion also carry an opaque tag.
 */
package com.garnebex.djcoretrade.holding.list.core;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;

public interface ResponseCallback {
    public void onSuccess(Object pvSource, Object pvTag, CommandStatus pvStatus);
    public void onComplete2(Object pvSource, Object pvTag);
    public void onError(Object pvSource, NamedItem pvError);
}
