/*
 * Bundles loosely typed values in the public, mutable mParams map; the two string constants are
 * the keys callers use for its entries.
 */
package com.garnebex.djcoretrade.data.cert;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CAFlowUserData {
    private static final Logger logger = LoggerFactory.getLogger(CAFlowUserData.class);
    public final static String USERDATA_PARAM_ISNEEDCSR = "isNeedCSR";
    public final static String USERDATA_PARAM_KEYSET = "keySet";
    public HashMap<String, Object> mParams = new HashMap();
}
