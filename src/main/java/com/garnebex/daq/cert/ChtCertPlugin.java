/*
 * Configures the certificate flow handler for TSID CTS. Every mapped flow code uses the same
 * endpoint name, the provider class is Chtcalib, and the CA name is CTS004. isAvailable returns
 * false and supportsProvider returns true, whatever is passed.
 */
package com.garnebex.daq.cert;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;

import java.util.HashMap;

import tw.com.norvato.chtcalib.Chtcalib;

public class ChtCertPlugin extends CertFlowHandler {
    public static final String TSID ="CTS";

    /**
     * Flow codes not put here, such as ACTIVATE or ISFIRSTAPPLY, make getFlowTitle return null.
     */
    protected HashMap<CertFlowContext.FlowCode, String> caAPIsName = new HashMap<CertFlowContext.FlowCode, String>() {{
        put(CertFlowContext.FlowCode.APPLY, "CAMgm.aspx");
        put(CertFlowContext.FlowCode.DELETE, "CAMgm.aspx");
        put(CertFlowContext.FlowCode.EXTEND, "CAMgm.aspx");
        put(CertFlowContext.FlowCode.CHKCASTATUS, "CAMgm.aspx");
        put(CertFlowContext.FlowCode.REGCA, "CAMgm.aspx");
    }};

    @Override
    public String getFlowTitle(CertFlowContext.FlowCode flowcode) {
        return caAPIsName.get(flowcode);
    }

    @Override
    public boolean supportsProvider(CertAuthority authority) {
        return true;
    }

    @Override
    public Class getProviderClass() {
        return Chtcalib.class;
    }

    @Override
    public String getProviderClassName(CertAuthority authority) {
        // The provider class name is returned as a fixed string, whatever authority is passed.
        return "com.garnebex.djcoretrade.data.cert.CAChcaProvider";
    }

    @Override
    public String getCaName(CertAuthority authority) {
        return "CTS004";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
