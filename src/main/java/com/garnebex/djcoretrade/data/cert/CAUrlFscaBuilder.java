/*
 * Builds the request for one FSCA certificate flow step. buildData looks up the API path for the
 * step's FlowCode, stores server/path in the context as FLOWURL, and writes an &-joined name=value
 * POST body to FLOWPOSTDATA. Unlike the Chca builder there is no shared prefix: each step lists
 * all its own fields. Most steps send the platform, the app code from the CertCenter callback,
 * PID, the device IP and the device id, and the query, apply and renew steps end with a STATUS
 * pair naming the action. Values come from the context's data map, which the caller fills
 * beforehand; apply and renew need a CSR there.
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
 * FSCA 的 Url 組合。
 *
 */
public class CAUrlFscaBuilder extends CAUrlBulder {
    /**
     * Used only to dump the assembled POST body in debuggable builds.
     */
    private static final Logger logger = LoggerFactory.getLogger(CAUrlFscaBuilder.class);

    /**
     * Goes between pairs. Every parameter constant already ends in '=', so a pair is the constant
     * followed directly by its value.
     */
    protected static final String STRSEP = "&";

    // POST 參數: CN
    protected static final String POST_PARAMETER_CN = "CN=";

    // POST 參數: APPCODE
    protected static final String POST_PARAMETER_APPCODE = "APPCODE=";

    // POST 參數: PID -- 裝置使用者 id
    protected static final String POST_PARAMETER_PID = "PID=";

    // POST 參數: CSR
    protected static final String POST_PARAMETER_CSR = "CSR=";

    // POST 例外參數: SERIAL -- CA序號
    protected static final String POST_PARAMETER_SERIAL = "SERIAL=";

    // POST 參數: UDID -- 裝置 UDID
    protected static final String POST_PARAMETER_UDID = "UDID=";
    // POST 參數: PLATEFORM - 裝置平台。
    protected static final String POST_PARAMETER_PLATEFORM = "PLATEFORM=";

    // POST 參數: IP - IP 位址
    protected static final String POST_PARAMETER_IP = "IP=";

    // POST 例外參數: USERBIRTH
    protected static final String POST_PARAMETER_USERBIRTH = "USERBIRTH=";
    // POST 例外參數: SSOVERIFY
    protected static final String POST_PARAMETER_SSOVERIFY = "SSOVERIFY=";
    // POST 例外參數: SSOVERIFYDATE
    protected static final String POST_PARAMETER_SSOVERIFYDATE = "SSOVERIFYDATE=";
    // POST 例外參數: SERVERIP
    protected static final String POST_PARAMETER_SERVERIP = "SERVERIP=";
    // POST 例外參數: MOBILEINFO
    protected static final String POST_PARAMETER_MOBILEINFO = "MOBILEINFO=";

    // POST 參數: SIGNLOG
    protected static final String POST_PARAMETER_SIGNLOG = "SIGNLOG=";

    // POST 參數: UTIME -- 時間
    protected static final String POST_PARAMETER_UTIME = "UTIME=";


    /**
     * Hands the server to the parent and the per-step path map to setAPIMap. buildData reads one
     * path per FlowCode from mAPIs.
     */
    public CAUrlFscaBuilder(String server, HashMap<FlowCode, String> apis) {
        super(server);
        setAPIMap(apis);
    }

    /**
     * Fails before touching the context when the step's API path is empty or SIGNERID is missing,
     * although SIGNERID itself is never sent; the body carries PID as the user id instead. Any
     * exception while building sets FAILURE, so FLOWPOSTDATA is written only for a body that was
     * built without error.
     */
    @Override
    public CertFlowStatus buildData(String caller, CertFlowContext context) {
        // The path is keyed by the step code; an empty mapping means FSCA has no endpoint for that
        // step.
        String api = mAPIs.get(context.code);

        if (api.isEmpty()) {
            return CertFlowStatus.FAILURE;
        }

        String signerId = (String)context.data.get(FlowDataKey.SIGNERID);
        if ((signerId == null) || (signerId.isEmpty())) {
            return CertFlowStatus.FAILURE;
        }

        // Example: server "srv" and api "ca/apply" give "srv/ca/apply". Exactly one slash is
        // inserted, so a slash already at the join would be doubled. FLOWURL is stored before the
        // body exists and stays set if the build later fails.
        String url = String.format("%s/%s", mServer, api);
        context.data.put(CertFlowContext.FlowDataKey.FLOWURL, url);
        CertFlowStatus flowStatus = CertFlowStatus.SUCCESS;
        StringBuffer postData = new StringBuffer();
        // DeviceInfo needs the current activity to read both the IP address and the device id.
        Activity activity = FullScreenHelper.getActivity();

        // Single-pass do/while, so the catch can break out and fall through to the final status
        // check.
        do {
            try {
                // Example for CHKCASTATUS with no PLATFORM, PID P1, SN S1 and no CN:
                // PLATEFORM=GP&APPCODE=<app>&PID=P1&SERIAL=S1&CN=&IP=<ip>&UDID=<device>&STATUS=QUERY.
                switch (context.code) {
                    case CHKCASTATUS:
                        // PLATFORM
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.PLATFORM))) {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append(context.data.get(FlowDataKey.PLATFORM));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append("GP");
                            postData.append(STRSEP);
                        }
                        postData.append(POST_PARAMETER_APPCODE);
                        // The app code comes from the operation callback, keyed by the caller and
                        // the FSCA authority; it is appended unencoded.
                        postData.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(caller, CertAuthority.FSCA));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_PID);
                        // PID is appended unchecked; StringBuffer.append(Object) writes an absent
                        // value as the text null.
                        postData.append(context.data.get(FlowDataKey.PID));
                        postData.append(STRSEP);
                        // Unlike PID, a missing or empty SN or CN is sent here as an empty value
                        // rather than as null.
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.SN))) {
                            postData.append(POST_PARAMETER_SERIAL);
                            postData.append(context.data.get(FlowDataKey.SN));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_SERIAL);
                            postData.append("");
                            postData.append(STRSEP);
                        }
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.CN))) {
                            postData.append(POST_PARAMETER_CN);
                            postData.append(context.data.get(FlowDataKey.CN));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_CN);
                            postData.append("");
                            postData.append(STRSEP);
                        }
                        postData.append(POST_PARAMETER_IP);
                        // The IP and device id are appended as returned, without URL encoding.
                        postData.append(DeviceInfo.getIpAddress2(activity));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_UDID);
                        postData.append(DeviceInfo.getDeviceId(activity));
                        postData.append(STRSEP);
                        // STATUS=QUERY
                        postData.append("STATUS=QUERY");

                        if (AppDebug.isDebuggable()) {
                            logger.debug("ChkCAStatus post {}", postData.toString());
                        }
                        break;
                    // Apply sends the same device and identity fields as renew plus BIRTH,
                    // SSOVERIFY, SSOVERIFYDATE, SERVERIP and MOBILEINFO. CN is not defaulted here,
                    // so an absent CN becomes the text null.
                    case APPLY:
                        // PLATFORM
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.PLATFORM))) {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append(context.data.get(FlowDataKey.PLATFORM));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append("GP");
                            postData.append(STRSEP);
                        }
                        postData.append(POST_PARAMETER_APPCODE);
                        postData.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(caller, CertAuthority.FSCA));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_PID);
                        postData.append(context.data.get(FlowDataKey.PID));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_IP);
                        postData.append(DeviceInfo.getIpAddress2(activity));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        // CSR=-----BEGIN NEW CERTIFICATE REQUEST-----
                        postData.append(POST_PARAMETER_CSR);
                        // The CSR is URL-encoded with the ASCII charset so that +, / and line
                        // breaks in its text survive form parsing. A missing CSR makes encode
                        // throw a NullPointerException, which the catch turns into FAILURE.
                        postData.append(URLEncoder.encode((String) context.data.get(FlowDataKey.CSR), "ASCII"));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_UDID);
                        postData.append(DeviceInfo.getDeviceId(activity));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_USERBIRTH);
                        // These extra values are appended raw, without encoding; any absent key is
                        // written as the text null.
                        postData.append(context.data.get(FlowDataKey.BIRTH));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_SSOVERIFY);
                        postData.append(context.data.get(FlowDataKey.SSOVERIFY));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_SSOVERIFYDATE);
                        postData.append(context.data.get(FlowDataKey.SSOVERIFYDATE));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_SERVERIP);
                        postData.append(context.data.get(FlowDataKey.SERVERIP));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_MOBILEINFO);
                        postData.append(context.data.get(FlowDataKey.MOBILEINFO));
                        postData.append(STRSEP);
                        // STATUS=APPLY
                        postData.append("STATUS=APPLY");

                        if (AppDebug.isDebuggable()) {
                            logger.debug("Apply post {}", postData.toString());
                        }
                        break;
                    // Renew matches apply without the BIRTH through MOBILEINFO pairs and ends with
                    // STATUS=RENEW; it likewise fails if no CSR is present.
                    case EXTEND:
                        // PLATFORM
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.PLATFORM))) {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append(context.data.get(FlowDataKey.PLATFORM));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append("GP");
                            postData.append(STRSEP);
                        }
                        postData.append(POST_PARAMETER_APPCODE);
                        postData.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(caller, CertAuthority.FSCA));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_PID);
                        postData.append(context.data.get(FlowDataKey.PID));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_IP);
                        postData.append(DeviceInfo.getIpAddress2(activity));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        // CSR=-----BEGIN NEW CERTIFICATE REQUEST-----
                        postData.append(POST_PARAMETER_CSR);
                        // Encoded as in apply; a null CSR throws here and the step fails.
                        postData.append(URLEncoder.encode((String) context.data.get(FlowDataKey.CSR), "ASCII"));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_UDID);
                        postData.append(DeviceInfo.getDeviceId(activity));
                        postData.append(STRSEP);
                        // STATUS=RENEW
                        postData.append("STATUS=RENEW");

                        if (AppDebug.isDebuggable()) {
                            logger.debug("Extend post {}", postData.toString());
                        }
                        break;
                    // Delete sends no CSR and no STATUS pair; the body ends with the UDID value
                    // and no separator.
                    case DELETE:
                        // PLATFORM
                        if (!DjHelper.isNullOrEmpty((String) context.data.get(FlowDataKey.PLATFORM))) {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append(context.data.get(FlowDataKey.PLATFORM));
                            postData.append(STRSEP);
                        } else {
                            postData.append(POST_PARAMETER_PLATEFORM);
                            postData.append("GP");
                            postData.append(STRSEP);
                        }
                        postData.append(POST_PARAMETER_APPCODE);
                        postData.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(caller, CertAuthority.FSCA));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_PID);
                        postData.append(context.data.get(FlowDataKey.PID));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_IP);
                        postData.append(DeviceInfo.getIpAddress2(activity));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_CN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        postData.append(POST_PARAMETER_UDID);
                        postData.append(DeviceInfo.getDeviceId(activity));
                        if (AppDebug.isDebuggable()) {
                            logger.debug("Delete post {}", postData.toString());
                        }
                        break;
                    // Activate builds nothing, so FLOWPOSTDATA becomes the empty string and the
                    // status stays SUCCESS.
                    case ACTIVATE:
                        break;
                    // RegCA sends only CN, upload time and sign log, with no platform, app code or
                    // device fields. Example: CN=X&UTIME=T&SIGNLOG=L.
                    case REGCA:
                        postData.append(POST_PARAMETER_CN);
                        postData.append(context.data.get(FlowDataKey.CN));
                        postData.append(STRSEP);
                        // UTIME=xxxx
                        postData.append(POST_PARAMETER_UTIME);
                        postData.append(context.data.get(FlowDataKey.UPLOADTIME));
                        postData.append(STRSEP);
                        // SIGNLOG=xxxx
                        postData.append(POST_PARAMETER_SIGNLOG);
                        postData.append(context.data.get(FlowDataKey.SIGNLOG));

                        if (AppDebug.isDebuggable()) {
                            logger.debug("RegCA post {}", postData.toString());
                        }
                        break;
                    // Only the PID pair is sent, for example PID=P1; an absent PID gives PID=null.
                    case ISFIRSTAPPLY:
                        postData.append(POST_PARAMETER_PID);
                        postData.append(context.data.get(FlowDataKey.PID));

                        if (AppDebug.isDebuggable()) {
                            logger.debug("IsFirstApply post {}", postData.toString());
                        }
                        break;
                    default:
                        // An unlisted code fails, leaving FLOWURL set but FLOWPOSTDATA unwritten.
                        flowStatus = CertFlowStatus.FAILURE;
                        break;
                }
            } catch (Exception e) {
                // Any exception, such as a null CSR in encode or a failure in the callback or
                // DeviceInfo, marks the step failed, so the partial body is discarded.
                flowStatus = CertFlowStatus.FAILURE;
                break;
            }
        } while (false);

        // Only a SUCCESS status publishes the body under FLOWPOSTDATA.
        if (flowStatus == CertFlowStatus.SUCCESS) {
            context.data.put(FlowDataKey.FLOWPOSTDATA, postData.toString());
        }

        return flowStatus;
    }
}
