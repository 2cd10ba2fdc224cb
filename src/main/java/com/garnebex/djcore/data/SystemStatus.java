/*
 * Holds a shared status instance that a subclass assigns to gInstance. getInstance returns null
 * until that happens, and the abstract methods expose connection state, flags, levels and the last
 * update time.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.preference.PreferenceKey;

import java.util.Date;

/**
 * Represent system status
 */

abstract public class SystemStatus {
    protected static SystemStatus gInstance;

    public static SystemStatus getInstance() {
        return gInstance;
    }

    abstract public int getStatusCode(PreferenceKey code);

    abstract public UserSession getStatusInfo();

    abstract public boolean isStatusFlagSet(int flag);

    abstract public boolean isPacketValid(Exchange status);

    abstract public int getStatusLevel(int status);

    abstract public Date getLastUpdate();

    abstract public boolean isConnected();

}
