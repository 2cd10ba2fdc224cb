/*
 * Runs certificate apply, extend, delete and activate flows for one CA provider by filling a
 * CertFlowContext and posting it through a trade service's request filter. caApplyImpl and
 * caExtendImpl load the signer id, password, pid, cert type, CN, TSID and device code into the
 * context and build a CSR. They then let the operation callback prepare the data and call
 * performFlowContext; extend first signs the CSR and waits for checkCASign to succeed.
 * performFlowContext drives an AsyncHttpResponseHandler from the trade service reply, updating
 * ctx.status and notifying callbacks at start, result and finish. loadRSAKey loads the stored PFX
 * into a library object reached by reflection.
 */
package com.garnebex.djcoretrade.data.cert;

import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.response.TextResponse;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CATwcaSINOProvider extends CATwcaProvider {

    public final static Logger logger = LoggerFactory.getLogger(CATwcaSINOProvider.class);

    /**
     * Prepended to the context's CERTTYPE value to form the API name passed to requestFilter; a
     * cert type X becomes "CertType=X".
     */
    private String CERTTYPE_PREFIX = "CertType=";


    /**
     * Builds an APPLY context and returns before the RA answers; the RA reply is handled later by
     * performFlowContext's handler. It returns ERR_INTERNAL if CSR preparation throws or data
     * preparation reports FAILURE. Any status other than SUCCESS or FAILURE returns a default
     * CertOperationResult without posting anything.
     */
    @Override
    protected ICertOperationResult caApplyImpl(final String signerId, final String pwd, final String pid, final String tsId, final ICertFlowCallback callback, String CN_type, String strCSR) {
        logger.info("<CA>caApplyImpl");

        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
        //set callback function
        if (callback != null) {
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, callback);
        }
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, signerId);
        ctx.data.put(CertFlowContext.FlowDataKey.PWD, pwd);
        ctx.data.put(CertFlowContext.FlowDataKey.PID, pid);
        // The API name is looked up for the APPLY flow and this tsId, and performFlowContext later
        // prefixes it with CERTTYPE_PREFIX.
        String certType = mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.APPLY, tsId, CertAuthority.FSCA);
        ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, certType);

        ctx.data.put(CertFlowContext.FlowDataKey.CN, CN_type);
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, tsId);
        ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, getDeviceID(signerId));
        // getUserPin(ctx) reads SIGNERID from the context, so SIGNERID must be stored before this
        // call; the value is kept as BIRTH and handed to makeCSR.
        String birth = getUserPin(ctx);
        ctx.data.put(CertFlowContext.FlowDataKey.BIRTH, birth);

        try {
            ctx.data.put(CertFlowContext.FlowDataKey.BIRTH, birth);

            // Apply passes flag 0 to isNeedCSR and extend passes 1; the answer goes to makeCSR as
            // its need-CSR argument.
            boolean bNeedCSR = isNeedCSR(strCSR, 0);
            makeCSR(CN_type, birth, ctx, bNeedCSR);
        } catch (Exception e) {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("caApplyImpl:Prepare CSR failed! (%s) (%s)", signerId, e.getLocalizedMessage()));
        }
        // performFlowContext posts whatever FLOWPOSTDATA the context holds once this step has
        // returned.
        final ICertOperationCallback.CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, false);
        if (status == ICertOperationCallback.CertFlowStatus.SUCCESS) {

            // A null handler makes performFlowContext build its default handler; it returns
            // ERR_INTERNAL when no trade or query service is found, otherwise NOERROR.
            return performFlowContext(ctx, null);
        } else if (status == ICertOperationCallback.CertFlowStatus.FAILURE) {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("caApplyImpl:Prepare data to apply CA failed! (%s)", signerId));
        }
        return new CertOperationResult();
    }

    /**
     * NOERROR here only means checkCASign was requested, not that the certificate was extended.
     * Later failures reach the caller through notifyCertFlowError. Unlike apply, CN holds the pid.
     */
    @Override
    protected ICertOperationResult caExtendImpl(final String strFinSignerID, final String strFinSignerKey, final String mobPIN, final String pid, final String mTSID, final ICertFlowCallback callback, String CN_type, String strCSR) {
        logger.info("<CA>caExtendImpl");
        final CertFlowContext finCtx = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
        finCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
        finCtx.data.put(CertFlowContext.FlowDataKey.PID, pid);
        // The API name is looked up for the EXTEND flow with the TWCA authority and this TSID.
        String certType = mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.EXTEND, mTSID, CertAuthority.TWCA);
        finCtx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, certType);
        finCtx.data.put(CertFlowContext.FlowDataKey.CN, pid);

        finCtx.data.put(CertFlowContext.FlowDataKey.PWD, mobPIN);
        finCtx.data.put(CertFlowContext.FlowDataKey.TSID, mTSID);
        finCtx.data.put(CertFlowContext.FlowDataKey.DEVCODE, getDeviceID(strFinSignerID));

        // SIGNERID was stored above, so this value equals strFinSignerID.
        String birth = getUserPin(finCtx);
        finCtx.data.put(CertFlowContext.FlowDataKey.BIRTH, birth);

        //set callback function
        if (callback != null) {
            finCtx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, callback);
        }
        try {
            boolean bNeedCSR = isNeedCSR(strCSR, 1);
            makeCSR(pid, birth, finCtx, bNeedCSR);

            // Reads the CSR that makeCSR left in the context; it is both signed and sent
            // base64-encoded in the verify request.
            final String csr = (String) finCtx.data.get(CertFlowContext.FlowDataKey.CSR);
            // Any code other than NOERROR from signing is returned unchanged; on success mObj
            // carries the signature string.
            CertOperationResult result = getSignature(strFinSignerID, csr);
            if (result.mCode != ICertOperationResult.CertResultCode.NOERROR) {
                return result;
            }
            final String signature = (String) result.mObj;

            if (mCC == null) {
                return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                        "caExtendImpl:CAProvider can not access CertCenter!");
            }

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.mUserID = strFinSignerID;
            loginInfo.mTSID = mTSID;

            // CA data for the signer is fetched with the key and PIN; its result data is cast to
            // ICAInfo to supply the hex serial number and certificate string.
            ICertOperationResult caDataResult = getCAData(strFinSignerID, strFinSignerKey, mobPIN);
            if (caDataResult.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
                return caDataResult;
            }

            final ICAInfo caInfo = (ICAInfo) caDataResult.resultData();
            // NO_WRAP keeps the base64 CSR on a single line before it is bundled with the
            // signature, serial and certificate into the verify request.
            String base64CSR = new String(Base64.encode(csr.getBytes(), Base64.NO_WRAP), "UTF-8");
            String HexSN = caInfo.HexSN();
            String DNString = caInfo.Cert();

            SignatureVerifyRequest model = new SignatureVerifyRequest(base64CSR, signature, HexSN, DNString);

            // Inside the anonymous TaskCallback, this would name the callback, so the provider is
            // captured here for onCertFlowPrepareData.
            final CATwcaProvider thisProvider = this;
            // The extend post happens only from onTaskSuccessful after the signature check passes.
            // Every failure inside the callback is reported through notifyCertFlowError with a
            // fresh EXTEND context, not the filled finCtx.
            mCC.getOperationCallback().checkCASign(loginInfo, model, new TaskCallback() {
                @Override
                public void onTaskSuccessful(String taskSource, String taskName, Object taskResult) {
                    ICertOperationCallback.CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(thisProvider, finCtx, false);
                    if (status == ICertOperationCallback.CertFlowStatus.SUCCESS) {
                        ICertOperationResult result2 = performFlowContext(finCtx, null);
                        // performFlowContext returns an error only when the trade or query service
                        // is missing, and in that case the handler never runs, so the error is
                        // reported here.
                        if (result2 != null && result2.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
                            CertFlowContext context = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                            notifyCertFlowError(context, result2);
                        }
                    } else if (status == ICertOperationCallback.CertFlowStatus.FAILURE) {
                        String errMsg = String.format("caExtendImpl:Prepare data to extend CA failed! (%s %s)", strFinSignerID, strFinSignerKey);
                        CertOperationResult result2 = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, errMsg);
                        CertFlowContext context = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                        notifyCertFlowError(context, result2);
                    }

                }

                @Override
                public void onTaskError(String taskSource, String taskName, String ErrorCode, String ErrorMessage) {
                    logger.info("MemberTaskCallback_onTaskError：ErrorCode = {} ErrorMessage = {}", ErrorCode, ErrorMessage);
                    String errMsg = String.format("caExtendImpl:call checkCASign fail, [errCode=(%s)],[errMsg=%s]", ErrorCode, ErrorMessage);
                    CertOperationResult result2 = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, errMsg);
                    CertFlowContext context = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                    notifyCertFlowError(context, result2);
                }
            });

        } catch (Exception e) {
            // Covers exceptions from makeCSR, signing, encoding and the checkCASign call itself.
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("caExtendImpl:Prepare CSR failed! (%s) (%s)", strFinSignerID, e.getLocalizedMessage()));
        }
        return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
    }

    /**
     * Posts FLOWPOSTDATA under the API name "CertType=" plus CERTTYPE. A trade reply whose error
     * code is non-empty calls onFailure with "(code) name" as the body; any other reply calls
     * onSuccess with the response text. onFinish runs after either one. If mTSID is null or empty,
     * nothing is sent, no handler method runs, and NOERROR is returned.
     */
    @Override
    public ICertOperationResult performFlowContext(final CertFlowContext ctx, AsyncHttpResponseHandler callback) {
        String strPostData = (String) ctx.data.get(CertFlowContext.FlowDataKey.FLOWPOSTDATA);
        String strAPIName = CERTTYPE_PREFIX + (String) ctx.data.get(CertFlowContext.FlowDataKey.CERTTYPE);
        if (callback == null) {
            final CATwcaProvider thisProvider = this;
            callback = new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (mCC == null) {
                        return;
                    }
                    ctx.status = CertFlowContext.FlowStatus.BRGIN;
                    // A DELETE flow notifies the operation callback unless SHOWNOTIFY is present
                    // and false; every other flow always notifies. The same rule is used in
                    // onFinish and after a successful result.
                    if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                        if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                            if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        } else
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                    } else
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                }

                @Override
                public void onFinish() {
                    if (mCC == null) {
                        return;
                    }
                    // onFinish runs after onSuccess or onFailure, so END replaces whatever status
                    // those set.
                    ctx.status = CertFlowContext.FlowStatus.END;
                    if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                        if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                            if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        } else
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                    } else
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The status stays FAILURE unless processing reaches the success block below;
                    // the early returns for short data or a failed PFX build leave it FAILURE and
                    // send no success notice.
                    ctx.status = CertFlowContext.FlowStatus.FAILURE;

                    String raData = new String(responseBody);
                    // The reply is split on '|'; for example "0|CERTDATA" becomes ["0",
                    // "CERTDATA"].
                    List<String> data = thisProvider.parseRAData(raData);
                    logger.debug("TWCA CA Post Result {}", raData);

                    if (data == null) {
                        String errMsg = String.format("performFlowContext:parseRAData fail-[%s]", raData);
                        CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errMsg);
                        notifyCertFlowError(ctx, result);
                        return;
                    }

                    ICertOperationResult result = null;
                    Boolean bTerminateFlow = false;
                    if (data == null) {//check required certificate properties
                        logger.info("performFlowContext, flowCode=({}), raData is null", ctx.code);
                        result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "CA Server responses incorrect data!");
                    } else {
                        bTerminateFlow = false;
                        if (ctx.code == CertFlowContext.FlowCode.APPLY) {
                            bTerminateFlow = false;//APPLY OK, but still need to activate
                        } else if (ctx.code == CertFlowContext.FlowCode.EXTEND || ctx.code == CertFlowContext.FlowCode.ACTIVATE) {
                            bTerminateFlow = true;
                        }
                        // A null result means handleRADataError found no error in the fields. A
                        // non-null result skips the switch, and the block at the end notifies the
                        // operation callback with the FAILURE status and then reports the error.
                        result = handleRADataError(data, ctx.code);
                        if (result == null) {
                            switch (ctx.code) {
                                case APPLY:
                                case EXTEND: {
                                    // APPLY and EXTEND need at least two fields because the
                                    // certificate is field index 1. With fewer, the data is logged
                                    // and the method returns without any error report.
                                    if (data.size() < 2) {
                                        logRAData(data, ctx.code, "RADATA_SIZE_ERROR");
                                        return;
                                    }
                                    // Strips the PEM header, footer and newline characters to
                                    // leave only the base64 body; "-----BEGIN
                                    // CERTIFICATE-----\nAB\nCD\n-----END CERTIFICATE-----" becomes
                                    // "ABCD".
                                    String cert = data.get(1).replace("-----BEGIN CERTIFICATE-----", "");
                                    cert = cert.replace("-----END CERTIFICATE-----", "");
                                    cert = cert.replaceAll("\\n", "");
                                    ctx.data.put(CertFlowContext.FlowDataKey.CERT, cert);

                                    // When the PFX cannot be built, the method returns before
                                    // caInstallComplete and before any success notice.
                                    boolean bSuc = thisProvider.generatePFX(ctx);
                                    if (!bSuc)
                                        return;

                                    caInstallComplete(ctx);
                                }
                                break;
                                case DELETE: {
                                    thisProvider.destroyPFX(ctx);

                                }
                                break;
                                case ACTIVATE:
                                    // Activation success triggers caCheck for the current account,
                                    // using the signer id and UI callback stored in the context.
                                    caCheck(mCurrentAccount, (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID),
                                            (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK), true);
                                    break;

                            }
                            //上傳status
                            if (mCC != null) {
                                ctx.status = CertFlowContext.FlowStatus.SUCCESS;
                                if (ctx.code == CertFlowContext.FlowCode.DELETE) {
                                    if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                                        if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                    } else
                                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                } else
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                            }

                            // The UI callback gets a copy of the context. When mEnableCaActivate
                            // is on, APPLY and ACTIVATE completions are not forwarded to it, and
                            // every other code is; when it is off, every code is forwarded.
                            ICertFlowCallback uiCallback = (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
                            if (uiCallback != null) {
                                if (AppContextHolder.getAppBuildInfo().mEnableCaActivate) {
                                    if (ctx.code != CertFlowContext.FlowCode.APPLY && ctx.code != CertFlowContext.FlowCode.ACTIVATE)
                                        uiCallback.onCertFlowNotify(thisProvider, new CertFlowContext(ctx));
                                } else
                                    uiCallback.onCertFlowNotify(thisProvider, new CertFlowContext(ctx));
                            }
                        }
                    }

                    if (result != null) {
                        if (mCC != null)
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        notifyCertFlowError(ctx, result);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Here the trade callback calls this with status 0, null headers and a null
                    // error, and the body is the "(code) name" text. The progress bar is dismissed
                    // only when mCC is present, and the error is always reported as ERR_RASERVER.
                    String response;
                    if (mCC != null) {
                        ctx.status = CertFlowContext.FlowStatus.FAILURE;
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        mCC.dismissProgressBar();
                    }
                    if (responseBody == null) {
                        response = String.format("performFlowContext:CA process fail!\r\nServer return fail.");
                        CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, response);
                        notifyCertFlowError(ctx, result);

                    } else {
                        response = String.format("performFlowContext:CA process fail!\r\n%s", new String(responseBody));
                        CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, response);
                        notifyCertFlowError(ctx, result);
                    }
                }

            };
        }

        if (!DjHelper.isNullOrEmpty(mTSID)) {

            // The service is looked up by this provider's mTSID field, not by the TSID stored in
            // ctx.
            DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mTSID);
            // A missing provider or missing InfoQuery service returns ERR_INTERNAL without calling
            // onStart.
            if (provider == null) {
                return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "performFlowContext:trade service not available!");
            }
            TradeService tradeService = (TradeService) provider.getService(SubSvcType.InfoQuery);
            if (tradeService == null) {
                return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "performFlowContext:query service not available!");

            }
            // The handler is not driven by an HTTP client here, so onStart is called by hand
            // before the request and onFinish after the reply.
            callback.onStart();
            final AsyncHttpResponseHandler finHandler = callback;

            tradeService.requestFilter(strAPIName, strPostData, new TradeService.CAMGMCallback() {
                @Override
                public void onCAMGMResult(TradeService tradeService, TextResponse txtResponse, Object caller) {

                    // A non-empty error code counts as failure even if response text is also
                    // present.
                    if (txtResponse.error != null && !DjHelper.isNullOrEmpty(txtResponse.error.getCode())) {
                        String errorString = "(" + txtResponse.error.getCode() + ") " + txtResponse.error.getName();
                        byte[] output = errorString.getBytes();
                        finHandler.onFailure(0, null, output, null);
                        logger.info("<CA>camgmfs command return fail.");
                    } else {
                        String respString = txtResponse.getResponse();
                        byte[] output = respString.getBytes();
                        finHandler.onSuccess(0, null, output);
                        logger.info("<CA>camgmtw command return success.");
                    }
                    finHandler.onFinish();
                }
            }, null);
        }
        // NOERROR only means the request was issued or skipped; the outcome comes later through
        // the handler.
        return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
    }

    @Override
    protected List<String> parseRAData(String raData) {
        List<String> data = new ArrayList<>();
        String[] dataArray = raData.split("\\|");
        for (String entry : dataArray) {
            data.add(entry);
        }

        return data;
    }

    @Override
    protected CertOperationResult loadRSAKey(String pwd) {

        String privateKeyBase64;
        String csr;
        CertOperationResult result = new CertOperationResult();
        TwcaPFXData pfxData = getUserPFX(pwd);

        privateKeyBase64 = (pfxData == null) ? "" : pfxData.pfx;
        csr = (pfxData == null) ? "" : pfxData.csr;

        if (privateKeyBase64 == null || privateKeyBase64.isEmpty()) {
            result.mCode = ICertOperationResult.CertResultCode.ERR_NOCA;
            result.mMsg = "[loadRSAKey fail] Can not find user's PFX file!";
            return result;
        }

        // Flag 0 is Base64.DEFAULT; the decoded bytes are turned back into a String using the
        // platform default charset before being handed to the library.
        byte[] data = Base64.decode(privateKeyBase64, 0);

        try {
            libConstructor();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            result.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
            result.mMsg = e.getLocalizedMessage();
            return result;
        }

        if (null == mLib) {
            result.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
            result.mMsg = "libConstructor fail, mLib = null";
            return result;
        }

        try {
            // LoadRSAKey is found by reflection with the signature (String, String) on the class
            // in mLibClass and invoked on the mLib instance.
            Method loadMethod = mLibClass.getMethod("LoadRSAKey", String.class, String.class);
            loadMethod.setAccessible(true);

            String pfxStr = new String(data);

            int res = (Integer) loadMethod.invoke(mLib, pfxStr , pwd);

            // a non-zero code from the library means the key could not be loaded with this password
            if (res != 0) {
                result.mCode = ICertOperationResult.CertResultCode.ERR_CAPWDERROR;
                result.mMsg = getErrorMsg(res);
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            result.mCode = ICertOperationResult.CertResultCode.ERR_INTERNAL;
            result.mMsg = e.getLocalizedMessage();
            return result;
        }
        result.mObj = csr;
        return result;
    }


    @Override
    protected String getUserPin(CertFlowContext ctx) {
        if (ctx == null)
            return "";
        return (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
    }

    @Override
    protected String getUserPin() {
        return (mCurrentAccount != null) ? mCurrentAccount.getCAAccData().mCAID : "";
    }

}
