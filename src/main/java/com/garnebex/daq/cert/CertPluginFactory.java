/*
 * Maps a TSID to a new certificate flow handler. A null, empty or unknown TSID returns null, so
 * callers must check the result.
 */
package com.garnebex.daq.cert;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.cert.CertFlowHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertPluginFactory {
    private static final Logger logger = LoggerFactory.getLogger(CertPluginFactory.class);

    /**
     * Each call builds a fresh handler, so no instance is shared between callers.
     */
    public static CertFlowHandler getPlugin(String tsid) {
        if (DjHelper.isNullOrEmpty(tsid)) {
            logger.warn("getCAPlugInfo：TSID為空");
            return null;
        }
        switch (tsid) {
            case "CTS":
                return new ChtCertPlugin();
            case "PSCAP":
                return new UserDataConfirmCertFlow();
            case "SINOAP":
                return new TwcaCertFlow();
            case "TISC":
                return new CaCertManager();
            case "KGIAP":
                return new BirthdayVerifyCertPlugin();
            default:
                return null;
        }
    }
}
