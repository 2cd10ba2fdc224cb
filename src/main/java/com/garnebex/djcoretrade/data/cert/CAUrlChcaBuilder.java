/*
 * Builds the request for one Chca certificate flow step. buildData looks up the API path for the
 * step's FlowCode, stores the full URL in the context as FLOWURL, and assembles a form-style POST
 * body of name=value pairs joined by & that it stores as FLOWPOSTDATA. Each stored body starts
 * with the device type, the device id and the app id returned by the CertCenter operation
 * callback, followed by fields for that step taken from the context's data map. The caller must
 * fill SIGNERID before calling and, depending on the step, CN, SN, CSR and SIGN.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.Activity;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowDataKey;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback.CertFlowStatus;

import java.net.URLEncoder;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chca 的 Url 組合器。
 *
 */
public class CAUrlChcaBuilder extends CAUrlBulder {
    /**
     * Used only to dump the assembled POST body in debuggable builds.
     */
    private static final Logger logger = LoggerFactory.getLogger(CAUrlChcaBuilder.class);

    /**
     * Goes between pairs. Every parameter constant below already ends in '=', so a pair is written
     * as the constant followed directly by its value.
     */
    protected static final String STRSEP = "&";

    // POST 參數: cid -- 設別裝置
    protected static final String POST_PARAMETER_CID = "cid=";
    // 裝置類別: G: Android
    protected static final String DEVICE_TYPE = "G";

    // POST 參數: ucode -- 設別裝置 UDID。
    protected static final String POST_PARAMETER_UCODE = "ucode=";

    // POST 參數: appid
    protected static final String POST_PARAMETER_APPID = "appid=";

    // POST 參數: id -- 裝置使用者 id
    protected static final String POST_PARAMETER_ID = "id=";


    // POST 參數: mode -- 動作模式
    protected static final String POST_PARAMETER_MODE = "mode=";
    // POST 參數: mode 值
    protected static final String POST_PARAMETER_MODE_REGCA = "RegCA";
    /**
     * Values for mode= select the server action. DELETE also sends this status-check value and
     * differs from CHKCASTATUS only in an empty cacn and the csr it carries.
     */
    protected static final String POST_PARAMETER_MODE_CHKCASTATUS =
            "ChkCAStatus";
    protected static final String POST_PARAMETER_MODE_APPLY = "ApplyCA";
    protected static final String POST_PARAMETER_MODE_EXTEND = "RenewCA";

    // POST 參數: casn -- CA 序號
    protected static final String POST_PARAMETER_CASN = "casn=";

    // POST 參數: cacn: CA 主體
    protected static final String POST_PARAMETER_CACN = "cacn=";

    // POST 參數: sign
    protected static final String POST_PARAMETER_SIGN = "sign=";

    // POST 參數: csr
    protected static final String POST_PARAMETER_CSR = "csr=";

    // POST 參數: modelnumber
    protected static final String POST_PARAMETER_MODEL_NUMBER = "modelnumber=";

    // POST 參數: secret
    protected static final String POST_PARAMETER_SECRET = "secret=";


    /**
     * Hands the server to the parent and the per-step path map to setAPIMap. buildData later reads
     * one path per FlowCode from mAPIs.
     */
    public CAUrlChcaBuilder(String server, HashMap<FlowCode, String> apis) {
        super(server);
        setAPIMap(apis);
    }

    /**
     * Returns FAILURE without touching the context when the step's API path is empty or SIGNERID
     * is missing. Otherwise FLOWURL is written before the body is built, so it stays set even when
     * an unlisted step code then returns FAILURE. FLOWPOSTDATA is written only if the status is
     * still SUCCESS after the build.
     */
    @Override
    public CertFlowStatus buildData(String caller, CertFlowContext context) {
        CertFlowStatus flowStatus = CertFlowStatus.SUCCESS;
        String url;
        // The path is keyed by the step code; an empty mapping means this authority has no
        // endpoint for that step.
        String api = mAPIs.get(context.code);
        String signerId;

        if (api.isEmpty()) {
            return CertFlowStatus.FAILURE;
        }

        // Checked for every step because it is sent as id= by every step except ACTIVATE.
        signerId = (String)context.data.get(FlowDataKey.SIGNERID);
        if ((signerId == null) || (signerId.isEmpty())) {
            return CertFlowStatus.FAILURE;
        }

        // Example: server "srv" and api "ca/apply" give "srv/ca/apply". Exactly one slash is
        // inserted at the join, so a slash already present on either side would be doubled.
        url = String.format("%s/%s", mServer, api);
        context.data.put(FlowDataKey.FLOWURL, url);
        flowStatus = CertFlowStatus.SUCCESS;
        StringBuffer postData = new StringBuffer();
        // DeviceInfo needs the current activity to read the device id below.
        Activity activity = FullScreenHelper.getActivity();

        // Single-pass do/while, so a break can leave the building block early and still reach the
        // final status check.
        do {
            // 設備
            postData.append(POST_PARAMETER_CID); postData.append(DEVICE_TYPE);
            postData.append(STRSEP);
            postData.append(POST_PARAMETER_UCODE);
            // The device id and app id are appended as they are, without URL encoding.
            postData.append(DeviceInfo.getDeviceId(activity));
            postData.append(STRSEP);
            postData.append(POST_PARAMETER_APPID);
            // The app id comes from the operation callback, keyed by the caller and the CHCA
            // authority.
            postData.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(caller, CertAuthority.CHCA));
            postData.append(STRSEP);

            try {
                String csr;
                String ca_sn;
                // Only the CSR is URL-encoded, as UTF-8, so that characters such as +, / and line
                // breaks in its text are not read as form syntax. A missing or empty CSR gives an
                // empty csr= value.
                if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.CSR))) {
                    csr = URLEncoder.encode((String) context.data.get(FlowDataKey.CSR), "UTF-8");
                } else {
                    csr = "";
                }
                // The serial number is sent unencoded; a missing or empty SN gives an empty casn=
                // value.
                if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.SN))) {
                    ca_sn = (String) context.data.get(FlowDataKey.SN);
                } else {
                    ca_sn = "";
                }

                // Each case appends id and mode first, then its own fields. Example for APPLY with
                // signer A1 and CN X:
                // cid=G&ucode=<device>&appid=<app>&id=A1&mode=ApplyCA&cacn=X&csr=<encoded CSR>.
                switch (context.code) {
                    case CHKCASTATUS:
                        postData.append(POST_PARAMETER_ID);
                        postData.append(signerId);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODE);
                        postData.append(POST_PARAMETER_MODE_CHKCASTATUS);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CASN);
                        postData.append(ca_sn);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CACN);
                        // StringBuffer.append(Object) writes a missing CN as the text null.
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODEL_NUMBER);
                        postData.append(DeviceInfo.getModelNumber());
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CSR);
                        // The status check always sends an empty csr, even when the context holds
                        // a CSR.
                        postData.append("");
                        if (AppDebug.isDebuggable()) {
                            logger.debug("CAUrlChcaBuilder ChkCAStatus post {}", postData.toString());
                        }
                        break;
                    case APPLY:
                        postData.append(POST_PARAMETER_ID);
                        postData.append(signerId);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODE);
                        postData.append(POST_PARAMETER_MODE_APPLY);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CACN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CSR);
                        postData.append(csr);
                        if (AppDebug.isDebuggable()) {
                            logger.debug("CAUrlChcaBuilder Apply post {}",
                                    postData.toString());
                        }
                        break;
                    case EXTEND:
                        postData.append(POST_PARAMETER_ID);
                        postData.append(signerId);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODE);
                        postData.append(POST_PARAMETER_MODE_EXTEND);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CASN);
                        postData.append(ca_sn);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_SIGN);
                        // SIGN is appended unencoded; if it is absent, append(Object) writes the
                        // text null.
                        postData.append(context.data.get(FlowDataKey.SIGN));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CSR);
                        postData.append(csr);
                        if (AppDebug.isDebuggable()) {
                            logger.debug("CAUrlChcaBuilder Extend post {}",
                                    postData.toString());
                        }
                        break;
                    // RegCA sends no model number and no csr, and adds no trailing separator, so
                    // the body ends with the cacn value.
                    case REGCA:
                        postData.append(POST_PARAMETER_ID);
                        postData.append(signerId);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODE);
                        postData.append(POST_PARAMETER_MODE_REGCA);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CASN);
                        postData.append(ca_sn);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CACN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        if (AppDebug.isDebuggable()) {
                            logger.debug("CAUrlChcaBuilder RegCA post {}",
                                    postData.toString());
                        }
                        break;
                    // Delete sends the status-check mode with an empty cacn, plus the model number
                    // and the encoded CSR.
                    case DELETE:
                        postData.append(POST_PARAMETER_ID);
                        postData.append(signerId);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODE);
                        postData.append(POST_PARAMETER_MODE_CHKCASTATUS);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CASN);
                        postData.append(ca_sn);
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CACN);
                        postData.append("");
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MODEL_NUMBER);
                        postData.append(DeviceInfo.getModelNumber());
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CSR);
                        postData.append(csr);
                        if (AppDebug.isDebuggable()) {
                            logger.debug("CAUrlChcaBuilder Delete post {}",
                                    postData.toString());
                        }
                        break;
                    // Activate adds nothing, so its body is just the common prefix ending in &,
                    // and the status stays SUCCESS.
                    case ACTIVATE:
                        break;
                    default:
                        // An unlisted code fails. FLOWURL has already been stored, but
                        // FLOWPOSTDATA is not.
                        flowStatus = CertFlowStatus.FAILURE;
                        break;
                }
            } catch (Exception e) {
                break;
            }
        } while (false);

        // Only a SUCCESS status publishes the built body under FLOWPOSTDATA.
        if (flowStatus == CertFlowStatus.SUCCESS) {
            context.data.put(FlowDataKey.FLOWPOSTDATA,
                    postData.toString());
        }

        return flowStatus;
    }
}
