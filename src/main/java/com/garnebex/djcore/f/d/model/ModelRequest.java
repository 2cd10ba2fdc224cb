/*
 * Carries one model command with its parameter, payload and timeout in seconds; model id, cmd and
 * param start as the Omits markers, data as null, and the timeout comes from NetworkConfig.
 */
package com.garnebex.djcore.f.d.model;

import com.garnebex.djcore.util.NetworkConfig;

import pkt.field.values.Omits;

/**
 * Model request info.
 */
public class ModelRequest {
    public static final int DEFAULT_TIMEOUT = 30;

    public Object data;
    // model id
    public int modelID;
    public String cmd;
    public String param;
    // second
    public int timeout;

    public ModelRequest() {
        super();
        modelID = Omits.OmitInt;
        cmd = Omits.OmitString;
        param = Omits.OmitString;
        data = null;
        timeout = NetworkConfig.getTimeoutNetworkSeconds();
    }
}
