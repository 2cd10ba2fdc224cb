package com.velrilio.capitalcertlib;

import java.util.UUID;

/**
 * One certificate request to the mobile gateway: CapitalCertManager fills the fields, puts them
 * as JSON into postData and calls send(). The reply goes to the listener with requestType as its
 * status, so a CN lookup (0) lets CnResponseHandler continue with that step.
 */
public class CertRequest {
    /** This device's id, one for the process, sent as UDID with every request. */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public int requestType;
    public String productId = "";
    public String status = "";
    public String commonName = "";
    public String udid = DEVICE_ID;
    public String appCode;
    public String serial = "";
    public String csr = "";
    public String postData;

    public final MobileGateway gateway;

    public CertRequest(boolean testMode, MobileGateway.GatewayListener listener) {
        this.gateway = new MobileGateway(testMode, listener);
        this.appCode = gateway.digest;
    }

    public void send() {
        gateway.requestData = postData;
        gateway.status = requestType;
        gateway.send();
    }

    public interface GatewayListener extends MobileGateway.GatewayListener {
    }
}
