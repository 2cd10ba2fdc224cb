/*
 * Applies for, extends and registers FSCA certificates by filling a CertFlowContext with signer,
 * password, CN, key and CSR data, asking the operation callback on mCC to prepare it, and then
 * sending it through performFlowContext. performFlowContext posts the context's FLOWPOSTDATA
 * through the InfoQuery trade service of mTSID, using "CertType=" plus the flow's API name as the
 * command. It feeds the string reply into an AsyncHttpResponseHandler, whose default onSuccess
 * splits the pipe-delimited RA reply, checks it with handleRADataError, and then stores the
 * certificate and builds a PFX, runs caCheck, or destroys the PFX depending on the flow code. The
 * signing methods call a reflectively loaded library (mLib/mLibClass) to sign bytes with its
 * private key and Base64 the result; PKCS7 requests go to the parent class. In apply and extend,
 * generateRSAkey runs before fillCSR because the CSR is built from the new key.
 */
package com.garnebex.djcoretrade.data.cert;

import android.os.Build;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.response.StringResponse;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of CAFscaProvider that overrides the apply, extend, flow-execution and signing steps;
 * it relies on inherited state such as mCC, mTSID, mLib, mLibClass and mCurrentAccount, and on
 * inherited helpers such as InvokeLibAPI and notifyCertFlowError.
 */
public class CAFscaKGIProvider extends CAFscaProvider {
    private static final Logger logger = LoggerFactory.getLogger(CAFscaKGIProvider.class);

    /**
     * Nothing in this class changes this flag, so caApplyImpl always ends up putting
     * ISCONFIRMBIRTHDAY as true.
     */
    private boolean mEnableBirthdayVerify = true;
    /**
     * Joined with the flow's CERTTYPE value to form the trade command name; for example, a
     * CERTTYPE of "X" gives "CertType=X".
     */
    private String CERTTYPE_PREFIX = "CertType=";
    /**
     * Three values joined by underscores; caApplyImpl passes "Android " with a trailing space, so
     * the result reads "Android _<release>_<appVer>".
     */
    private String FORMAT_MOBILEINFO = "%s_%s_%s";

    /*
    * 為某支API呼叫向CA要求申請
    * */
    @Override
    protected ICertOperationResult caApplyImpl(String strCertID, String strPWD, String strPID, String strTSID, ICertFlowCallback fl, String strCN) {
        // Declared outside the try so the catch can log how far preparation got; the key itself is
        // masked as "***" whenever one was generated.
        String strRSAkey = "";
        String strCSR = "";

        logger.info("<CA>caApplyImpl");

        // performFlowContext later reads FLOWPOSTDATA from this same context, and this method
        // never sets that key.
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
        if(fl != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, fl);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strCertID);
        ctx.data.put(CertFlowContext.FlowDataKey.PWD, strPWD);
        ctx.data.put(CertFlowContext.FlowDataKey.PID, strPID);
        // The callback chooses the API name for APPLY with this TSID; performFlowContext adds
        // CERTTYPE_PREFIX to it to form the command sent to the trade service.
        ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE,
                mCC.getOperationCallback().getCertApiName(
                        CertFlowContext.FlowCode.APPLY, strTSID, CertAuthority.FSCA));
        ctx.data.put(CertFlowContext.FlowDataKey.CN, strCN);
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, strTSID);
        ctx.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        String serverIP = getServerIP();
        ctx.data.put(CertFlowContext.FlowDataKey.SERVERIP, serverIP);
        String mobileInfo = String.format(FORMAT_MOBILEINFO, "Android ", Build.VERSION.RELEASE,
                AppContextHolder.getAppBuildInfo().getAppVer());
        ctx.data.put(CertFlowContext.FlowDataKey.MOBILEINFO, mobileInfo);
        // Any exception from key or CSR generation returns ERR_INTERNAL before the callback is
        // asked to prepare data, so nothing is sent.
        try {
            //產生新 RSAkey
            strRSAkey = generateRSAkey(strPWD);
            //產生憑證要求檔
            strCSR = fillCSR(strPWD, strCN, strRSAkey);
            ctx.data.put(CertFlowContext.FlowDataKey.RSAKEY, strRSAkey);
            ctx.data.put(CertFlowContext.FlowDataKey.CSR, strCSR);
        } catch (Exception e) {
            logger.info("caApplyImpl execption, strSignerID=({}), strRSAkey=({}), strCN=({}), strCSR=({})", strCertID,
                    strRSAkey.isEmpty() ? "" : "***", strCN, strCSR);
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare CSR to apply CA failed! (%s) (%s)", strCertID, e.getLocalizedMessage()));
        }
        // Apply never asks for CA password confirmation.
        ctx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMCAPWD, false);
        //生日驗證預設為開啟
        ctx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMBIRTHDAY, false);
        // The false written just above is always replaced here; with mEnableBirthdayVerify true,
        // the stored value is true.
        if (mEnableBirthdayVerify)
            ctx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMBIRTHDAY, true);
        else
            ctx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMBIRTHDAY, false);
        //流程DataProvider
        ICertOperationCallback.CertFlowStatus s = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, false);
        final CAFscaKGIProvider thisProvider = this;
        final CertFlowContext fctx = ctx;
        // SUCCESS sends the context with the custom handler below, FAILURE returns ERR_INTERNAL,
        // and any other status returns a default CertOperationResult without sending anything.
        if (s == ICertOperationCallback.CertFlowStatus.SUCCESS) {
            // Because a handler is supplied, performFlowContext does not build its default one, so
            // the certificate, PFX and flow-notification steps in that default onSuccess do not
            // run for apply; this handler only reports a reply that parseRAData cannot split.
            return performFlowContext(ctx, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    fctx.status = CertFlowContext.FlowStatus.FAILURE;
                    String raData = new String(responseBody);

                    // parseRAData splits the reply on '|'.
                    List<String> raDataArray = thisProvider.parseRAData(raData);
                    if (AppDebug.isDebuggable())
                        logger.debug("FSCA CA Apply Post Result {}", raData);
                    if (raDataArray == null) {
                        String errorMsg = String.format("caApplyImpl:parseRAData fail-[%s]", raData);
                        CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                        notifyCertFlowError(fctx, certOperationResult);
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    // When the body is present, its text is appended after a CRLF so the server's
                    // own message reaches the error report.
                    String errorMsg = "CA process fail response is empty!";
                    if (responseBody != null) {
                        errorMsg = String.format("CA process fail!\r\n%s", new String(responseBody));
                    }
                    CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                    CertFlowContext certFlowContext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                    notifyCertFlowError(certFlowContext, certOperationResult);
                }
            });
        } else if (s == ICertOperationCallback.CertFlowStatus.FAILURE) {
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to apply CA failed! (%s)", strCertID));
        }
        return new CertOperationResult();
    }

    /*
  * 為某支API呼叫向CA要求展期
  * */
    @Override
    protected ICertOperationResult caExtendImpl(String strCertID, String strUID, String strPWD, String strPID, String strTSID, ICertFlowCallback fl) {
        String strRSAkey = "";
        String strCSR = "";
        logger.info("<CA>caExtendImpl");
        // Any result other than NOERROR from getCAData is returned unchanged; on success its data
        // is cast to ICAInfo, whose CommonName is passed through findCN.
        ICertOperationResult res = getCAData(strCertID, strUID, strPWD);
        if (res.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
            return res;
        }
        ICAInfo caInfo = (ICAInfo) res.resultData();
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strCertID);
        ctx.data.put(CertFlowContext.FlowDataKey.PID, strPID);
        ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE,
                mCC.getOperationCallback().getCertApiName(
                        CertFlowContext.FlowCode.EXTEND, strTSID, CertAuthority.FSCA));
        // The CN comes from the existing certificate rather than from the caller, so the extension
        // CSR below is built with the same CN.
        ctx.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo.CommonName()));

        ctx.data.put(CertFlowContext.FlowDataKey.PWD, strPWD);
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, strTSID);
        ctx.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        if (fl != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, fl);
        // Declared outside the try so the catch log can show whether the CN was found before the
        // failure.
        String strCN = "";
        try {
            //產生新RSAkey
            strRSAkey = generateRSAkey(strPWD);
            //產生憑證要求檔
            strCN = findCN(caInfo.CommonName());
            strCSR = fillCSR(strPWD, strCN, strRSAkey);
            ctx.data.put(CertFlowContext.FlowDataKey.RSAKEY, strRSAkey);
            ctx.data.put(CertFlowContext.FlowDataKey.CSR, strCSR);
        } catch (Exception e) {
            logger.info("caExtendImpl execption, strSignerID=({}), strRSAkey=({}), strCN=({}), strCSR=({})", strCertID,
                    strRSAkey.isEmpty() ? "" : "***", strCN, strCSR);
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare CSR to extend CA failed! (%s) (%s)", strCertID, e.getLocalizedMessage()));
        }
        //流程DataProvider
        ICertOperationCallback.CertFlowStatus s = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);
        // Passing a null handler makes performFlowContext build its default handler, which on
        // success stores field 1 of the reply as CERT and calls generatePFX.
        if (s == ICertOperationCallback.CertFlowStatus.SUCCESS) {
            return performFlowContext(ctx, null);
        } else if (s == ICertOperationCallback.CertFlowStatus.FAILURE) {
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to extend CA failed! (%s %s)", strCertID, strUID));
        }
        // Reached when the prepare callback returns neither SUCCESS nor FAILURE; nothing is sent
        // in that case.
        return new CertOperationResult();
    }

    /*
  * 呼叫CA服務註冊憑證
  * */
    protected ICertOperationResult caInternalRegCA(String strCertID, String strEncryptCert, String strCN) {
        logger.info("<CA>caInternalRegCA");
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.REGCA);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strCertID);
        ctx.data.put(CertFlowContext.FlowDataKey.CN, strCN);
        // For REGCA the cert ID is passed in the position where apply and extend pass the TSID.
        ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE,
                mCC.getOperationCallback().getCertApiName(
                        CertFlowContext.FlowCode.REGCA, strCertID, CertAuthority.FSCA));

        // Locale.US keeps the month/day/time/year digits in ASCII; the time is SystemStatus's last
        // update time, not the device clock.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss yyyy", Locale.US);
        String strUTime = df.format(SystemStatus.getInstance().getLastUpdate());
        ctx.data.put(CertFlowContext.FlowDataKey.UPLOADTIME, strUTime);
        String strSignLog = "";
        try {
            // CertEncrypt receives the encrypted certificate and the bytes of the time string; its
            // output is sent as SIGNLOG, while the same time string is sent as UPLOADTIME.
            strSignLog = CertEncrypt(strEncryptCert, strUTime.getBytes());
            ctx.data.put(CertFlowContext.FlowDataKey.SIGNLOG, strSignLog);
        } catch (Exception e) {
            // strSignLog is still empty here when CertEncrypt threw, since the assignment never
            // completed.
            logger.info("caInternalRegCA execption, strSignerID=({}), strCN=({}), strUTime=({}), strEncryptCert=({})", strCertID, strCN, strUTime, strSignLog);
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to reg cert failed! (%s) (%s)", strCertID, e.getLocalizedMessage()));
        }
        //流程DataProvider
        ICertOperationCallback.CertFlowStatus s = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);

        final CAFscaKGIProvider thisProvider = this;
        final CertFlowContext fctx = ctx;
        if (s == ICertOperationCallback.CertFlowStatus.SUCCESS) {
            // As in caApplyImpl, supplying this handler bypasses the default handler's result
            // processing; only an unsplittable reply or a transport failure is reported.
            return performFlowContext(ctx, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    fctx.status = CertFlowContext.FlowStatus.FAILURE;
                    String raData = new String(responseBody);

                    logger.info("FSCA CA Apply Post Result {}", raData);

                    List<String> raDataArray = thisProvider.parseRAData(raData);
                    if (raDataArray == null) {
                        String errorMsg = String.format("caInternalRegCA:parseRAData fail-[%s]", raData);
                        CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                        notifyCertFlowError(fctx, certOperationResult);
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    // Without a response body, the error message is only this fixed text.
                    String errorMsg = "CA register cert process fail response is empty!";
                    if (responseBody != null) {
                        errorMsg = String.format("CA register cert process fail!\r\n%s", new String(responseBody));
                    }
                    CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                    CertFlowContext certFlowContext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                    notifyCertFlowError(certFlowContext, certOperationResult);
                }
            });
        } else if (s == ICertOperationCallback.CertFlowStatus.FAILURE) {
            return new CertOperationResult(
                    ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to regCert failed! (%s)", strCertID));
        }
        return new CertOperationResult();
    }

    /*
* 將RA回傳資料以 | 切割
* */
    @Override
    protected List<String> parseRAData(String strRAData) {
        // Splits on a literal pipe; the backslashes are needed because split takes a regex. For
        // example, "A|B" gives [A, B], "A|" gives [A] because split drops trailing empty strings,
        // and "" gives [""].
        List<String> arrayList = new ArrayList<>();
        String[] values = strRAData.split("\\|");

        for (String value : values) {
            arrayList.add(value);
        }

        return arrayList;
    }

    @Override
    public ICertOperationResult performFlowContext(final CertFlowContext ctx, AsyncHttpResponseHandler handler) {
        // Read from the context, so the prepare callback or the caller must have filled
        // FLOWPOSTDATA before this call; a null value is passed on as is.
        String strPostData = (String) ctx.data.get(CertFlowContext.FlowDataKey.FLOWPOSTDATA);
        String strCertType = (String) CERTTYPE_PREFIX + (String) ctx.data.get(CertFlowContext.FlowDataKey.CERTTYPE);
        // The default handler is built only when the caller passes none; it carries all the
        // notification, certificate and PFX handling for the flow.
        if (handler == null) {
            final CAFscaKGIProvider thisProvider = this;
            handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Each notification to mCC follows one rule: for DELETE it fires only when
                    // SHOWNOTIFY is absent or true, so an explicit false hides it; every other
                    // flow code always notifies. The (boolean) cast unboxes the stored value, so
                    // it must be a Boolean.
                    if (mCC != null) {
                        ctx.status = CertFlowContext.FlowStatus.BRGIN;
                        if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                            //刪除憑證時要不要show dialog
                            if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                                if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) == true) {
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                }
                            } else {
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                            }
                        } else {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (mCC != null) {
                        // END is set here, after onSuccess or onFailure has run, so the last
                        // notification for a flow carries END.
                        ctx.status = CertFlowContext.FlowStatus.END;
                        if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                            //刪除憑證時要不要show dialog
                            if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                                if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) == true) {
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                }
                            } else {
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                            }
                        } else {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    // The status starts as FAILURE and is raised to SUCCESS only after all
                    // processing finishes, so every early return below leaves the context marked
                    // FAILURE.
                    ctx.status = CertFlowContext.FlowStatus.FAILURE;
                    String raData = new String(responseBody);
                    List<String> raDataArray = thisProvider.parseRAData(raData);

                    if (AppDebug.isDebuggable())
                        logger.debug("FSCA CA Post Result {}", raData);
                    if (raDataArray == null) {
                        String errorMsg = String.format("performFlowContext:parseRAData fail-[%s]", raData);
                        CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                        notifyCertFlowError(ctx, certOperationResult);
                        return;
                    }

                    ICertOperationResult certOperationResult = null;
                    if (raDataArray == null) {
                        logger.info("performFlowContext, flowCode=({}), raData is null", ctx.code);
                        certOperationResult = new CertOperationResult(
                                ICertOperationResult.CertResultCode.ERR_INTERNAL,
                                "CA Server responses incorrect data!");
                    } else {
                        // True for EXTEND and ACTIVATE; APPLY sets false explicitly, and REGCA and
                        // DELETE keep the initial false. The value is passed to handleRADataError.
                        Boolean isActivateFlow = false;
                        switch (ctx.code) {
                            case APPLY:
                                isActivateFlow = false;
                                break;
                            case EXTEND:
                            case ACTIVATE:
                                isActivateFlow = true;
                                break;
                        }
                        //判斷回傳值是否有錯誤要處理
                        certOperationResult = handleRADataError(raDataArray, ctx.code, isActivateFlow, false);
                        if (certOperationResult == null) {
                            switch (ctx.code) {
                                case APPLY:
                                case EXTEND:
                                    // The certificate is field 1; a reply such as "A" gives one
                                    // field, which is logged as RADATA_SIZE_ERROR and returns with
                                    // no error notification.
                                    if (raDataArray.size() < 2) {
                                        logRAData(raDataArray, ctx.code, "RADATA_SIZE_ERROR");
                                        return;
                                    }
                                    ctx.data.put(CertFlowContext.FlowDataKey.CERT, raDataArray.get(1));
                                    // When generatePFX reports failure, the method returns before
                                    // any SUCCESS notification or callback, leaving the status
                                    // FAILURE.
                                    if (!thisProvider.generatePFX(ctx))
                                        return;
                                    break;
                                case ACTIVATE:
                                    // An activation reply triggers caCheck for the current account
                                    // with the signer ID and the flow callback stored in the
                                    // context.
                                    caCheck(mCurrentAccount, (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID),
                                            (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK), true);
                                    break;
                                case DELETE:
                                    thisProvider.destroyPFX(ctx);
                                    break;
                            }
                            if (mCC != null) {
                                // SUCCESS is set only after the per-code work above completes.
                                ctx.status = CertFlowContext.FlowStatus.SUCCESS;
                                if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                                    //刪除憑證時要不要show dialog
                                    if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                                        if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) == true) {
                                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                        }
                                    } else {
                                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                    }
                                } else {
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                }
                            }
                            // The flow callback receives a copy made with new
                            // CertFlowContext(ctx); when mEnableCaActivate is on, APPLY and
                            // ACTIVATE flows are not reported to it, otherwise every flow code is.
                            ICertFlowCallback flb = (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
                            if (flb != null) {
                                if (AppContextHolder.getAppBuildInfo().mEnableCaActivate) {
                                    if (ctx.code != CertFlowContext.FlowCode.APPLY && ctx.code != CertFlowContext.FlowCode.ACTIVATE) {
                                        flb.onCertFlowNotify(thisProvider, new CertFlowContext(ctx));
                                    }
                                } else {
                                    flb.onCertFlowNotify(thisProvider, new CertFlowContext(ctx));
                                }
                            }
                        }
                    }
                    // On an RA error, mCC is first notified with the status still FAILURE, and
                    // then the error result is passed to notifyCertFlowError.
                    if (certOperationResult != null) {
                        if (mCC != null) {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }
                        notifyCertFlowError(ctx, certOperationResult);
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    // The FAILURE notification and the progress-bar dismissal happen only when mCC
                    // is set; the error report below is sent either way.
                    if (mCC != null) {
                        ctx.status = CertFlowContext.FlowStatus.FAILURE;
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        mCC.dismissProgressBar();
                    }
                    // With no body, only this fixed message (with its trailing space) is reported.
                    String errorMsg = "CA process fail response is empty! ";
                    if (responseBody != null) {
                        errorMsg = String.format("CA process fail!\r\n%s", new String(responseBody));
                    }
                    CertOperationResult certOperationResult = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMsg);
                    notifyCertFlowError(ctx, certOperationResult);
                }
            };
        }
        // The request is sent only when mTSID is non-empty, the trade manager has a provider for
        // it and that provider has an InfoQuery service; if any is missing, no handler method
        // runs, yet NOERROR is still returned below.
        if (!DjHelper.isNullOrEmpty(mTSID)) {
            DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mTSID);
            if (provider != null) {
                TradeService trade = (TradeService) provider.getService(SubSvcType.InfoQuery);
                if (trade != null) {
                    // onStart is called by hand because the request goes through the trade
                    // service, not an HTTP client; the handler only serves as a holder for the
                    // start, result and finish callbacks.
                    handler.onStart();
                    final AsyncHttpResponseHandler finHandler = handler;
                    trade.requestWithIntegerCallback(strCertType,
                            strPostData,
                            null,
                            new TradeService.CAMGMFSCallback() {
                                @Override
                                public void onCAMGMFSResult(TradeService service, StringResponse response, Object userData) {
                                    // An error with a non-empty code becomes onFailure with status
                                    // 0, null headers and a body of "(code) name"; otherwise the
                                    // response string goes to onSuccess. onFinish runs after
                                    // either path.
                                    if (response.error != null && !DjHelper.isNullOrEmpty(response.error.getCode())) {
                                        byte[] responseBody = ("(" + response.error.getCode() + ") " + response.error.getName()).getBytes();
                                        finHandler.onFailure(0, null, responseBody, null);
                                        logger.info("<CA>camgmfs command return fail.");
                                    } else {
                                        finHandler.onSuccess(0, null, response.getResponse().getBytes());
                                        logger.info("<CA>camgmfs command return success.");
                                    }
                                    finHandler.onFinish();
                                }
                            },
                            null);
                }
            }
        }
        // This result only means the request was set up; the outcome reaches callers through the
        // handler and the notify callbacks.
        return new CertOperationResult(
                ICertOperationResult.CertResultCode.NOERROR,
                "");
    }

    private String getServerIP() {
        try {
            String hostAddress;
            for (Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
                 networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                for (Enumeration inetAddresses = networkInterface.getInetAddresses();
                     inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        hostAddress = inetAddress.getHostAddress();
                        if (AppDebug.isDebuggable())
                            logger.debug("hostAddress {}", hostAddress);
                        return hostAddress;
                    }
                }
            }

        } catch (SocketException e) {
            logger.error("{}", e);
        }
        return "0.0.0.0";
    }

    @Override
    public ICertOperationResult signData(String strCertID, String pin, String pid, String strSourceStr, CASignType eType) {
        // Only PKCS7 goes to the parent; every other type is signed with the library's raw
        // PureSign call below.
        if (CASignType.PKCS7 == eType)
            return super.signData(strCertID, pin, pid, strSourceStr, eType);
        String strSignedData = "";
        logger.info("<CA>signData");

        // setupUserCert prepares the certificate for this ID and pid, and its result code decides
        // whether signing goes ahead.
        CertOperationResult cor = setupUserCert(strCertID, pid);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date expireDateTemp;
        // Expiry is checked against SystemStatus's last update time, not the device clock; the
        // library's not-after string is parsed as yyyyMMddHHmmss.
        Date curDate = SystemStatus.getInstance().getLastUpdate();
        // With mLib unset, the expiry check is skipped; a parse or library error is only logged,
        // so the code from setupUserCert stands.
        if (mLib != null) {
            try {
                String strSN = (String) InvokeLibAPI("GetCert", "");
                String strExpireDate = (String) InvokeLibAPI("CertGetNotAfterString", strSN);
                expireDateTemp = df.parse(strExpireDate);
                if (curDate.after(expireDateTemp))
                    cor.mCode = ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
            }
        }
        // Returns before signing when the certificate failed setup or has expired, for example
        // with ERR_CAEXPIRED.
        if (cor.mCode != ICertOperationResult.CertResultCode.NOERROR)
            return cor;
        try {

            ((Integer) InvokeLibVariable("CG_ALGOR_SHA256")).intValue();
            ((Integer) InvokeLibVariable("CG_ALGOR_SHA1")).intValue();
            // The private key comes from the library as a string, and pid is passed to PureSign in
            // the same argument position where signData2 passes its PIN.
            String strPriKey = (String) InvokeLibAPI("GetPrivateKey", "");
            byte[] bytSourcStr = strSourceStr.getBytes();

            Integer intResult = 0;
            // PureSign is found by name and signature through reflection on mLibClass and invoked
            // on the mLib instance.
            Method m = mLibClass.getMethod("PureSign", String.class, String.class, byte[].class, int.class);
            m.setAccessible(true);

            byte[] bSigndData = (byte[]) m.invoke(mLib, strPriKey, pid, bytSourcStr, 2);
            // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline, so
            // those characters are part of the signature text.
            strSignedData = Base64.encodeToString(bSigndData, Base64.DEFAULT);//编码成BASE64

            // A non-zero library error code becomes an exception carrying getErrorMsg's text; the
            // catch only logs it, so cor keeps its earlier code and strSignedData keeps whatever
            // was assigned before the failure, which stays empty if PureSign itself threw.
            intResult = (int) InvokeLibAPI("GetErrorCode", "");

            if (intResult != 0) throw new Exception(getErrorMsg(intResult));
        } catch (Exception e) {
            if (AppDebug.isDebuggable())
                logger.debug("憑證簽章失敗: {}", e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Pairs the original string with the US-ASCII bytes of the Base64 text, which are all
        // ASCII characters.
        CertSignature oCertSignature = new CertSignature();
        oCertSignature.signString = strSourceStr;
        oCertSignature.signData = strSignedData.getBytes(StandardCharsets.US_ASCII);
        cor.mObj = oCertSignature;

        return cor;
    }

    @Override
    public CertSignature signData2(String strPin, String strSourceStr, CASignType eType) {
        if (CASignType.PKCS7 == eType)
            return super.signData2(strPin, strSourceStr, eType);
        String strSignedData = "";
        logger.info("<CA>signData");

        try {
            ((Integer) InvokeLibVariable("CG_ALGOR_SHA256")).intValue();
            ((Integer) InvokeLibVariable("CG_ALGOR_SHA1")).intValue();
            String strPriKey = (String) InvokeLibAPI("GetPrivateKey", "");
            byte[] bytSourcStr = strSourceStr.getBytes();

            Integer intResult = 0;
            Method m = mLibClass.getMethod("PureSign", String.class, String.class, byte[].class, int.class);
            m.setAccessible(true);

            byte[] bSigndData = (byte[]) m.invoke(mLib, strPriKey, strPin, bytSourcStr, 2);
            strSignedData = Base64.encodeToString(bSigndData, Base64.DEFAULT);//编码成BASE64

            intResult = (int) InvokeLibAPI("GetErrorCode", "");

            // As in signData, a library error is only logged, and the signature object is still
            // returned, with empty data if PureSign threw.
            if (intResult != 0) throw new Exception(getErrorMsg(intResult));
        } catch (Exception e) {
            if (AppDebug.isDebuggable())
                logger.debug("憑證簽章失敗: {}", e.getLocalizedMessage());
            e.printStackTrace();
        }
        CertSignature oCertSignature = new CertSignature();
        oCertSignature.signString = strSourceStr;
        oCertSignature.signData = strSignedData.getBytes(StandardCharsets.US_ASCII);

        return oCertSignature;
    }

    @Override
    protected String fillCSR(String strPWD, String strCN, String strRSAkey) throws Exception {
        String strCSR = "";
        Integer intResult = 0;

        // libConstructor runs before any reflective library call in this method.
        libConstructor();

        ((Integer) InvokeLibVariable("CG_ALGOR_SHA256")).intValue();

        Method m = mLibClass.getMethod("CreatePKCS10", String.class
                , String.class
                , String.class
                , int.class
                , int.class);
        m.setAccessible(true);
        // The subject DN holds only the CN; for example, "ABC" becomes "CN=ABC".
        String szDN = (String) "CN=" + strCN;
        // Arguments are the RSA key, the password, the DN and two int values; the returned string
        // is the CSR.
        strCSR = (String) m.invoke(mLib, strRSAkey, strPWD, szDN, 0, 0);

        // The library reports failure through GetErrorCode rather than by throwing, so any
        // non-zero code is turned into an exception here.
        intResult = (int) InvokeLibAPI("GetErrorCode", "");
        if (intResult != 0)
            throw new Exception("產生CSR失敗:" + getErrorMsg(intResult));

        return strCSR;
    }
}
