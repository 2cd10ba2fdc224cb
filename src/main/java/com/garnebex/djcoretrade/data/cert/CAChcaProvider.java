/*
 * Manages one trade system's client certificates by pairing a certificate library class, supplied
 * to init and driven only through reflection, with per-signer PFX data. That PFX data is kept as
 * JSON ".info" files in the cert center's CA folder and mirrored in an LRU cache. Local operations
 * (login, PKCS7 signing, reading certificate fields, CSR and PFX generation) run on library
 * instances kept per signer in mLibMap. Remote flows (apply, extend, delete, status check,
 * register) build a CertFlowContext, let the operation callback fill it, then send its encrypted
 * post data through performFlowContext. Replies are parsed from XML into a flat map and judged by
 * handleRADataError. init must run first, because mCC and mLibClass come only from it.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.LruCache;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.AccessibleHelper;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback.CertFlowStatus;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertStatusData;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.TextResponse;
import com.garnebex.djcoretrade.response.TradeService;

import dj.xml.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAChcaProvider implements ICertProvider
{
    private static final Logger logger = LoggerFactory.getLogger(CAChcaProvider.class);

    /**
     * Cert center set by init and cleared by term; the response handlers test it for null before
     * most uses because term can set it to null while a request is still pending.
     */
    protected ICertCenter mCC;
    /**
     * Trade system ID from init; it selects the CA folder for PFX files and the trade service that
     * carries non-portal requests, and when it is empty performFlowContext sends nothing.
     */
    protected String mTSID;

    /**
     * The cache holds at most caCacheMax signers' PFX data. Older entries are evicted
     * and reloaded from file when needed.
     */
    private LruCache<String, PFXData> mCachePFX = new LruCache<String, PFXData>(caCacheMax);

    /**
     * Extension of every PFX file, giving paths of the form "<CA folder>/<encrypted signer
     * ID>.info".
     */
    private static final String caFileExt = "info";
    /**
     * A compile-time constant, so the mCachePFX initializer above sees 5 even though it is written
     * earlier in the class.
     */
    private static final int caCacheMax = 5;

    /**
     * Tag names in the RA reply; parseRAData flattens the children of the "ra" element, so "code",
     * "msg", "status" and "cert" become top-level keys of the parsed map.
     */
    private static final String RA_ROOT = "ra";
    private static final String RA_CODE = "code";
    private static final String RA_MSG = "msg";
    private static final String RA_STATUS = "status";
    private static final String RA_CERT = "cert";

    /**
     * An "Error" element's attributes are stored as a nested Map<String,String> under this key;
     * handleRADataError reads its Code and Msg attributes.
     */
    private static final String RA_ERROR = "Error";
    private static final String RA_ERR_CODE = "Code";
    private static final String RA_ERR_MSG = "Msg";
    private static final String RA_ERR_EXTRA = "ExtraMsg";

    /**
     * Key size passed as the first argument of the library's generateCSR in fillCSR.
     */
    private static final int CA_KEY_SIZE = 2048;
    private static final double _VERSION = 1.0;

    /**
     * Library class given to init; every library call goes through reflection on it, using the
     * (String, String) constructor for per-signer signing instances and the no-argument
     * constructor for CSR and PFX generation.
     */
    protected Class mLibClass = null;
    /**
     * Signer ID to logged-in library instance; setupUserCert adds entries, and a failed login,
     * resetCAData or delUserPFX removes them. InvokeLibAPI0 and getLib return null for signers
     * with no entry.
     */
    protected Map<String, Object> mLibMap = new HashMap<String, Object>();

    protected TradeAccount mCurrentAccount = null;

    // Flag. Use Portal or not
    private boolean FLAG_USE_PORTAL = false;

    /**
     * In non-portal mode these names are joined into one string, e.g.
     * "X-XT-EncMethod=XTM&X-XT-Encoding=utf-8&X-XT-EncKey=<iv>&X-XT-EncAppid=<app
     * id>&X-XT-Mode=1".
     */
    private final String HEADER_TAG_METHOD = "X-XT-EncMethod";
    private final String HEADER_TAG_ENCODING = "X-XT-Encoding";
    private final String HEADER_TAG_METHOD_VALUE = "XTM";
    private final String HEADER_TAG_ENCODING_VALUE = "utf-8";
    private final String HEADER_TAG_KEY = "X-XT-EncKey";
    private final String HEADER_TAG_APPID = "X-XT-EncAppid";
    private final String HEADER_TAG_MODE = "X-XT-Mode";
    private final String HEADER_TAG_MODE_VALUE = "1";
    private final String HEADER_TAG_EQUAL = "=";
    private final String HEADER_TAG_SPLIT = "&";
    //------------------------------------------------
    // public API
    //------------------------------------------------
    public CAChcaProvider()
    {
    }

    /**
     * Stores the collaborators and always returns true; nothing else here works before this call,
     * since mCC and mLibClass start out null.
     */
    @Override
    public boolean init(ICertCenter cc, String tsid, Class libclass)
    {
        mCC = cc;
        mTSID = tsid;
        mLibClass = libclass;
        return true;
    }

    @Override
    public void term()
    {
        // Runs before mCC is cleared, so each signer's library instance is sent logout and
        // dropped; mCachePFX is left as it is.
        resetCAData();
        mCC = null;
    }

    @Override
    public String getTSID()
    {
        return mTSID;
    }

    @Override
    public ICertOperationResult signData(String signerID, String signerKey, String pwd, String signData, CASignType caSignType)
    {
        // Loads the PFX, builds the library instance if needed and logs in; when an instance
        // already exists and the stored CSR is non-empty, setupUserCert returns at once without
        // calling login again.
        CertOperationResult res = setupUserCert(signerID, signerKey, pwd);

        // Read again after setupUserCert, because that call may just have built and stored the
        // instance in mLibMap.
        Object lib = getLib(signerID);

        if (lib != null)
        {
            // 判斷憑證是否過期
            try
            {
                // The library's end time is parsed as yyyyMMddHHmmss; a parse failure or a null
                // end time is only logged, so signing still goes ahead.
                String strEndTime = (String) InvokeLibAPI0(signerID, "getEndTime");

                Date utilEndTime = DateUtils.getFormat("yyyyMMddHHmmss").parse(strEndTime);

                SystemStatus ss = SystemStatus.getInstance();
                Date lastUpdate = ss.getLastUpdate();
                // The certificate counts as expired when SystemStatus's last update time is later
                // than its end time; the device clock is not consulted.
                if (lastUpdate.after(utilEndTime))
                {
                    res.mCode = ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                logger.error("{}", e1.getLocalizedMessage());
            }
        }

        // An error from setup or the expiry check ends the call here, before the library is asked
        // to sign.
        if (res.mCode != ICertOperationResult.CertResultCode.NOERROR)
            return res;

        byte[] signResult = new byte[0];
        try
        {
            // 執行憑證函式庫簽章動作(Sign)
            Class[] parameterTypes = new Class[] { byte[].class };
            // The text is turned into bytes with the platform default charset, and those exact
            // bytes are what PKCS7Sign covers.
            Object[] params = new Object[] { signData.getBytes() };
            Method method = mLibClass.getMethod("PKCS7Sign", parameterTypes);
            AccessibleHelper.makeAccessible(method);
            signResult = (byte[]) method.invoke(lib, params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("{}", e.getLocalizedMessage());
            res.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
            res.mMsg = e.getLocalizedMessage();
            return res;
        }

        CertSignature certSign = new CertSignature();
        // Keeps the plain text next to the signature so callers can send both together.
        certSign.signString = signData;
        // If PKCS7Sign throws, the call has already returned ERR_MODULE_FAILED before this point.
        certSign.signData = Base64.encode(signResult, Base64.NO_WRAP);

        res.mObj = certSign;
        return res;
    }

    @Override
    public void signData(TradeAccount account, String signData, CASignType caSignType, ICertOperationResultCallback cbSignResult)
    {
        TradeAccount.CAAccountData caAccountData = account.getCAAccData();
        String strTSID = account.getTSID();
        // Runs synchronously on the calling thread and hands the result straight to the callback;
        // the password is the CA ID when the cert center says so for this account's TSID,
        // otherwise mMima.
        cbSignResult.onComplete(account, signData(caAccountData.mCAID, caAccountData.mCAKey,
                mCC.isUseCAIDasPassword(strTSID) ? caAccountData.mCAID : caAccountData.mMima, signData, caSignType));
    }

    protected CertOperationResult setupUserCert(String signerID, String signerKey, String pwd)
    {
        // Result starts as NOERROR; on success mObj holds the stored CSR string, which getCAData
        // later reads back before replacing mObj with a CAInfo.
        CertOperationResult res = new CertOperationResult();

        PFXData pfxData = getUserPFX(signerID);
        // A missing PFX record maps to empty strings, so the checks below treat a missing file and
        // an empty field the same way.
        String strPfx = pfxData == null ? "" : pfxData.pfx;
        String strCsr = pfxData == null ? "" : pfxData.csr;

        Object lib = getLib(signerID);

        // An existing instance with a non-empty CSR counts as ready, and this path skips both
        // construction and login.
        if (lib != null && !DjHelper.isNullOrEmpty(strCsr))
        {
            res.mObj = strCsr;
            return res;
        }

        // With no PFX text there is nothing to build a library instance from, so the caller gets
        // ERR_NOCA.
        if (strPfx == null || strPfx.isEmpty())
        {
            res.mCode = ICertOperationResult.CertResultCode.ERR_NOCA;
            res.mMsg = "Can not find user's PFX file!";
            return res;
        }

        // 若沒有CA憑證函式庫才要執行初始化動作(Init)
        if (lib == null)
        {
            // A constructor failure leaves lib null; the result then carries ERR_MODULE_FAILED and
            // the exception text, and nothing is stored.
            try
            {
                Class[] parameterTypes = new Class[] { String.class, String.class };
                Object[] objParam = new Object[] { strPfx, signerID };
                // The library is built from the Base64 PFX text and the signer ID, and is then
                // kept per signer in mLibMap until resetCAData removes it or login fails.
                lib = (Object) mLibClass.getConstructor(parameterTypes).newInstance(objParam);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.error("{}", e.getLocalizedMessage());
                res.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
                res.mMsg = e.getLocalizedMessage();
            }

            if (lib == null)
                return res;

            mLibMap.put(signerID, lib);
        }

        // 若登錄未成功需拋出錯誤做其他處理
        try
        {
            Class[] parameterTypes = new Class[] { String.class };
            Method method = mLibClass.getMethod("login", parameterTypes);
            AccessibleHelper.makeAccessible(method);
            // login is called with the signer ID; a null return fails the boolean unboxing and
            // ends in the ERR_CALOGIN_FAILED branch below.
            boolean ret = (boolean) method.invoke(lib, signerID);

            if (!ret)
            {
                // CA密碼錯誤或憑證檔案毀損
                mLibMap.remove(signerID);
                res.mCode = ICertOperationResult.CertResultCode.ERR_CAPWDERROR;
                res.mMsg = "Incorrect certificate password!";
                return res;
            }
        }
        catch (Exception e)
        {
            // Dropping the instance makes the next call build a fresh one and try login again,
            // rather than reusing a half-initialised library.
            mLibMap.remove(signerID);
            res.mCode = ICertOperationResult.CertResultCode.ERR_CALOGIN_FAILED;
            res.mMsg = e.getLocalizedMessage();
            return res;
        }

        res.mObj = strCsr;
        return res;
    }

    @Override
    public CertSignature signData2(String signerID, String signData, CASignType caSignType)
    {

        CertSignature res = new CertSignature();
        res.signString = signData;

        return res;
    }

    @Override
    public CertAuthority getCAType()
    {
        return CertAuthority.CHCA;
    }

    /**
     * 讀取CA詳細資料
     */
    @Override
    public ICertOperationResult getCAData(String id, String key, String pwd)
    {
        // A setup failure is returned as is, so callers can tell a missing PFX, a wrong password
        // and a library failure apart by result code.
        CertOperationResult res = setupUserCert(id, key, pwd);

        if (res.mCode != ICertOperationResult.CertResultCode.NOERROR)
            return res;

        X509Certificate x509Dn = null;
        try
        {
            // Any exception while reading the certificate ends the call with ERR_MODULE_FAILED.
            x509Dn = (X509Certificate) InvokeLibAPI0(id, "getCertificate");
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            logger.error("{}", e1.getLocalizedMessage());
            // 缺CERT 也要應該算錯誤
            res.mCode = CertResultCode.ERR_MODULE_FAILED;
            res.mMsg = e1.getLocalizedMessage();
            return res;
        }
        // A null certificate sets ERR_INTERNAL but does not return, so the CAInfo below is still
        // built and attached alongside that code.
        if (x509Dn == null)
        {
            res.mCode = ICertOperationResult.CertResultCode.ERR_INTERNAL;
            res.mMsg = "CHT-HiSecure library get certificate fail";
        }

        // 取得憑證詳細資料
        HashMap<CAInfo.CAKey, Object> caInfo = new HashMap<>();
        // Each getter goes through InvokeLibAPI0, which yields null on any failure, so individual
        // CAInfo fields may be null while the result stays NOERROR.
        caInfo.put(CAInfo.CAKey.CN, InvokeLibAPI0(id, "getCN"));
        caInfo.put(CAInfo.CAKey.SN, InvokeLibAPI0(id, "getSN"));
        caInfo.put(CAInfo.CAKey.STARTTIME, InvokeLibAPI0(id, "getStartTime"));
        caInfo.put(CAInfo.CAKey.ENDTIME, InvokeLibAPI0(id, "getEndTime"));

        caInfo.put(CAInfo.CAKey.CSR, res.resultData());

        String strCert = (String) InvokeLibAPI0(id, "getCert");
        caInfo.put(CAInfo.CAKey.CERT, strCert);

        // 將憑證內容做摘要
        caInfo.put(CAInfo.CAKey.FINGER, getCADigest(strCert));

        // Issuer and subject are added only when the library returned a certificate, so those keys
        // are absent otherwise.
        if (x509Dn != null)
        {
            caInfo.put(CAInfo.CAKey.ISSUER, x509Dn.getIssuerDN().toString()); // 憑證發行單位
            caInfo.put(CAInfo.CAKey.SUBJECT, x509Dn.getSubjectDN().toString()); // 憑證所有人資訊
        }

        CAInfo ca = new CAInfo(caInfo);
        res.mObj = ca;

        return res;
    }

    @Override
    public void getCAData(TradeAccount account, ICertOperationResultCallback cbGetCADataResult)
    {
        // The work runs on CaExecutor, so library calls and file reads stay off the caller's
        // thread, and the callback is invoked from the executor's thread.
        Runnable runBeCAUserData = createGetCADataRunnable(account, cbGetCADataResult);
        CaExecutor.instance.execute(runBeCAUserData);
    }

    @Override
    public ICertOperationResult resetCAData()
    {

        // Always returns null; the result only exists to satisfy the interface.
        if (mLibMap == null)
            return null;

        // resetCAData(signerID) removes entries from mLibMap, so iterate over a copy of the keys
        for (String signerID : new ArrayList<String>(mLibMap.keySet()))
        {
            resetCAData(signerID);
        }
        return null;
    }

    private void resetCAData(String signerID)
    {

        // When there is no instance, InvokeLibAPI0 logs the fact and returns null, so logout is
        // simply skipped and the remove below does nothing.
        InvokeLibAPI0(signerID, "logout");

        mLibMap.remove(signerID);
    }

    private ICertOperationResult caApplyImpl(String signerID, String signerKey, String pwd, String tsId, String CN, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caApplyImpl");
        // Builds the APPLY context from the signer ID, key, password, TSID and an optional flow
        // callback, then adds a newly generated CSR for the given CN.
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);

        if (cbFinCertFlow != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, signerID);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERKEY, signerKey);
        ctx.data.put(CertFlowContext.FlowDataKey.PWD, pwd);

        ctx.data.put(CertFlowContext.FlowDataKey.TSID, tsId);

        try
        {
            fillCSR(signerID, signerKey, pwd, CN, ctx);
        }
        catch (Exception e)
        {
            // A CSR failure is reported synchronously as ERR_INTERNAL, and no request is sent.
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare CSR to apply CA failed! (%s %s) (%s)", signerID, signerKey, e.getLocalizedMessage()));
        }
        // The last argument is the same silent flag that caDelete passes as bSilent, so here the
        // prepare step may interact with the user.
        CertFlowStatus status0 = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, false);
        // SUCCESS sends the request with the default handler, FAILURE returns ERR_INTERNAL, and
        // any other status returns NOERROR without sending anything.
        if (status0 == CertFlowStatus.SUCCESS)
            return performFlowContext(ctx, null);

        if (status0 == CertFlowStatus.FAILURE)
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to apply CA failed! (%s %s)", signerID, signerKey));

        return new CertOperationResult();
    }

    private ICertOperationResult caExtendImpl(String signerID, String signerKey, String pwd, String tsId, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caExtendImpl");

        // Reading the local CA also logs the signer in, which signData below relies on, and it
        // supplies the CSR and serial number to send.
        ICertOperationResult caInfoRes = getCAData(signerID, signerKey, pwd);
        if (caInfoRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
        {
            return caInfoRes;
        }
        ICAInfo info = (ICAInfo) caInfoRes.resultData();
        String strCSR = info.CSR();

        if (strCSR == null || strCSR.isEmpty())
        {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare CSR to extend CA failed! (%s %s)", signerID, signerKey));
        }

        // 對 CSR 簽章
        ICertOperationResult signRes = signData(signerID, signerKey, pwd, strCSR, CASignType.UNDEFINED);

        if (signRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
        {
            return signRes;
        }

        // 產生到指定路徑
        Activity activity = mCC.getOperationCallback().onGetAppActivity();
        // The file name is fixed, so each extension overwrites the same temporary file; write
        // failures are only logged and the flow goes on.
        String tempDest = activity == null ? "/mnt/sdcard" : activity.getFilesDir().getAbsolutePath();
        tempDest += File.separator + "tempPrivatekey.pfx";
        // getCAData succeeded only if setupUserCert found PFX data, so this lookup returns a
        // record here, reloading it from the file if the cache has evicted it.
        PFXData pfx = getUserPFX(signerID);

        // 將 PFX 寫入暫存檔
        try
        {
            try (FileOutputStream fos = new FileOutputStream(tempDest))
            {
                fos.write(Base64.decode(pfx.pfx, Base64.DEFAULT));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("{}", e.getLocalizedMessage());
        }
        finally
        {
            logger.info("<CA>caExtendImpl:safeCloseStream");
        }

        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);

        if (cbFinCertFlow != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);

        try
        {
            CertSignature certSign = (CertSignature) signRes.resultData();
            ctx.data.put(CertFlowContext.FlowDataKey.CSR, certSign.signString);
            // signData already holds Base64 bytes from signData, so SIGN receives those bytes
            // Base64-encoded a second time as UTF-8 text.
            String subString = new String(Base64.encode(certSign.signData, Base64.NO_WRAP), "UTF-8");
            ctx.data.put(CertFlowContext.FlowDataKey.SIGN, subString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Convert Signed CSR to extend CA failed! (%s %s)", signerID, signerKey));
        }

        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, signerID);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERKEY, signerKey);
        ctx.data.put(CertFlowContext.FlowDataKey.PWD, pwd);
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, tsId);
        // The serial number comes from the CAInfo read at the start of this method.
        ctx.data.put(CertFlowContext.FlowDataKey.SN, info.SeqNO());
        // fill flow data
        CertFlowStatus status1 = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, false);

        if (status1 == CertFlowStatus.SUCCESS)
            return performFlowContext(ctx, null);

        if (status1 == CertFlowStatus.FAILURE)
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to extend CA failed! (%s %s)", signerID, signerKey));

        return new CertOperationResult();
    }

    protected ICertOperationResult handleRADataError(Map<String, Object> dicRaData, CertFlowContext.FlowCode flow)
    {
        // Returns null when the reply counts as success and a result object otherwise; callers use
        // null to mean "go on".
        CertOperationResult res = null;
        if (dicRaData == null)
        {
            // A reply that could not be parsed becomes ERR_RASERVER.
            res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, "Server Data Error");
        }
        else if (dicRaData.get(RA_ERROR) != null)
        {
            // parseRAData stores an Error element's attributes as a Map<String,String>, and the
            // message is built as "Msg[Code]" from them.
            Map<String, String> dicError = (Map<String, String>) dicRaData.get(RA_ERROR);
            if (dicError != null)
            {
                String strErrorMsg = String.format("%s[%s]", dicError.get(RA_ERR_MSG), dicError.get(RA_ERR_CODE));
                res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strErrorMsg);
            }
        }
        else
        {
            // A missing code becomes "", so only an explicit "0" counts as success in the general
            // case.
            String strErrorCode = dicRaData.get(RA_CODE) != null ? (String) dicRaData.get(RA_CODE) : "";
            String strStatus = (String) dicRaData.get(RA_STATUS);

            // 若strErrorCode == 0則表示成功，繼續由上層處理
            if (!strErrorCode.equalsIgnoreCase("0"))
            {
                // 如果Flow = DELETE，那就算有回傳code = 100，也直接跳過不檢查
                if (flow != CertFlowContext.FlowCode.DELETE || !strErrorCode.equalsIgnoreCase("100"))
                {
                    // The code is parsed to an int only to look up default text when the reply has
                    // no msg, e.g. code "307" with no msg gives the table text for 307 followed by
                    // "[307]".
                    int errorCode = Integer.parseInt(strErrorCode);

                    String strErrorMsg = null;
                    if (DjHelper.isNullOrEmpty((String) dicRaData.get(RA_MSG)))
                        strErrorMsg = String.format("%s[%s]", getErrorDescription(errorCode), strErrorCode);
                    else
                        strErrorMsg = String.format("%s[%s]", dicRaData.get(RA_MSG), strErrorCode);

                    // For a status check only the cases below produce a result, and each later
                    // match replaces an earlier one; status "11" with code "307" ends as ERR_NOCA,
                    // while code "102" with status "13" leaves res null.
                    if (flow == CertFlowContext.FlowCode.CHKCASTATUS)
                    {
                        if (!DjHelper.isNullOrEmpty(strStatus) && (strStatus.equalsIgnoreCase("11")
                                || strStatus.equalsIgnoreCase("14")))
                        {
                            logger.info("<CA>RaData: raCode=[{}], raStatus=[{}]", strErrorCode, strStatus);
                            res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_NOCA, strErrorMsg);
                        }

                        // 307 找不到憑證
                        if (!DjHelper.isNullOrEmpty(strErrorCode) && strErrorCode.equalsIgnoreCase("307"))
                        {
                            logger.info("<CA>RaData: 307 raCode=[{}], raStatus=[{}], NO_CA", strErrorCode, strStatus);
                            res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_NOCA, strErrorMsg);
                        }

                        // 315 使用者無有效密碼袋
                        if (!DjHelper.isNullOrEmpty(strErrorCode) && !DjHelper.isNullOrEmpty(strStatus) && strErrorCode.equalsIgnoreCase("315"))
                        {
                            logger.info("<CA>RaData: 315 raCode=[{}], raStatus=[{}]", strErrorCode, strStatus);
                            res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_PROVIDER_CODE, strErrorMsg);
                        }
                    }
                    else
                    {
                        // Every flow other than a status check turns any non-success code into
                        // ERR_PROVIDER_CODE.
                        res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_PROVIDER_CODE, strErrorMsg);
                    }
                }
            }
        }

        return res;
    }

    @Override
    public ICertOperationResult caApply(TradeAccount account, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caApply");
        TradeAccount.CAAccountData caAccountData = account.getCAAccData();
        final String strFinTSID = account.getTSID();
        final String strFinSignerID = caAccountData.mCAID;
        final String strFinSignerKey = caAccountData.mCAKey;
        // The password rule matches the other entry points, but it is read from
        // CertCenter.getInstance() rather than from mCC.
        final String strFinPWD = CertCenter.getInstance().isUseCAIDasPassword(strFinTSID) ? caAccountData.mCAID : caAccountData.mMima;

        // 先刪除舊憑證
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.DELETE);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);

        // The prepare step runs silently, and any status other than SUCCESS stops the apply before
        // anything is sent.
        CertFlowStatus status0 = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);

        if (status0 != CertFlowStatus.SUCCESS)
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to Apply CA failed when checking old data! (%s)", strFinSignerID));

        final CAChcaProvider thisProvider = this;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {

                mCC.dismissProgressBar();
                String strRaDoc = new String(responseBody);
                Map<String, Object> dicRaData = thisProvider.parseRAData(strRaDoc);

                // The reply is judged as a DELETE flow, so code 100 counts as success here.
                ICertOperationResult handleRADataErrorRes = handleRADataError(dicRaData, CertFlowContext.FlowCode.DELETE);
                if (handleRADataErrorRes != null)
                {
                    if (mCC != null)
                    {
                        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                        notifyCertFlowError(ctx, handleRADataErrorRes);
                    }
                }
                else
                {
                    // The CN for the new CSR comes from the delete reply's "cn" element, with ""
                    // when it is absent, giving a subject of "CN=".
                    String strCN = (String) dicRaData.get("cn");
                    if (DjHelper.isNullOrEmpty(strCN))
                        strCN = "";

                    ICertOperationResult res = caApplyImpl(strFinSignerID, strFinSignerKey, strFinPWD, strFinTSID,
                            strCN, cbFinCertFlow);

                    // A null or NOERROR result from caApplyImpl means the APPLY request went out,
                    // or is waiting on the prepare step, and its outcome arrives through the
                    // default handler.
                    if (res != null && res.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
                    {
                        if (mCC != null)
                        {
                            CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                            notifyCertFlowError(ctx, res);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (mCC != null)
                {
                    mCC.dismissProgressBar();
                    String strErr = null;
                    if (responseBody != null)
                        strErr = String.format("CA process fail!\r\n%s", new String(responseBody));
                    else
                        strErr = "CA process fail!";

                    CertOperationResult res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strErr);

                    CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                    // The TSID put here is that of TradeSystem.CTS, and the error goes straight to
                    // the operation callback, because this context carries no flow callback.
                    ctx.data.put(CertFlowContext.FlowDataKey.TSID, TradeSystem.CTS.getSID());
                    mCC.getOperationCallback().onCertFlowError(ctx, res);
                }
            }
        };

        // Because a custom handler is passed, the default handler's DELETE branch does not run, so
        // the local PFX survives until generatePFX replaces it after a successful apply.
        return performFlowContext(ctx, handler);
    }

    @Override
    public ICertOperationResult caDelete(TradeAccount acc, ICertFlowCallback cbFinCertFlow, boolean bSilent)
    {
        logger.info("<CA>caDelete");
        String id = acc.getCAAccData().mCAID;
        String tsId = acc.getTSID();
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.DELETE);

        if (cbFinCertFlow != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, id);
        // SHOWNOTIFY is the inverse of bSilent, and the default handler and notifyCertFlowError
        // use it to decide whether the operation callback hears about this DELETE.
        ctx.data.put(CertFlowContext.FlowDataKey.SHOWNOTIFY, !bSilent);
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, tsId);

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, bSilent);
        // On SUCCESS the default handler removes the local PFX, library instance and cache entry
        // once the server confirms the delete.
        if (status == CertFlowStatus.SUCCESS)
            return performFlowContext(ctx, null);

        if (status == CertFlowStatus.FAILURE)
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to delete CA failed! (%s)", id));

        return new CertOperationResult();
    }

    @Override
    public ICertOperationResult caActivate(String signerID, String signerKey, String pwd, String tsId, ICertFlowCallback cbFinCertFlow)
    {

        return null;
    }

    @Override
    public ICertOperationResult caExtend(String signerID, String signerKey, String pwd, String name, String tsId, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caExtend");
        final String strFinSignerID = signerID;
        final String strFinSignerKey = signerKey;
        final String strFinPWD = pwd;
        final String strFinTSID = tsId;

        // Extending first sends a status check; the reply decides between a new apply (ERR_NOCA),
        // an error report, or caExtendImpl when handleRADataError returns null.
        CertFlowContext finCtx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);

        finCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);

        // This call logs the signer in and leaves the library instance in mLibMap, which the getCN
        // call on the next line needs; when setup fails, getCN yields null and CN becomes "".
        ICertOperationResult beCAUserDataRes = getCAData(strFinSignerID, strFinSignerKey, strFinPWD);
        String sn = (String) InvokeLibAPI0(strFinSignerID, "getCN");

        // Only a masked ID is logged, e.g. "A12345678" becomes "A*******8".
        String strUserMaskID = getMaskUserID(strFinSignerID);

        if (beCAUserDataRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
        {
            logger.info("<CA>caExtend, ID({}), local CA code({}), msg:[{}] ", strUserMaskID, beCAUserDataRes.resultCode(),
                    beCAUserDataRes.resultMsg());
        }
        else
        {
            logger.info("<CA>caExtend, ID({}), local CA no error.", strUserMaskID);
        }
        // 向檢查 的時候的 CN[值]，萬一是null ，當空字串送
        if (DjHelper.isNullOrEmpty(sn))
        {
            sn = "";
        }

        finCtx.data.put(CertFlowContext.FlowDataKey.CN, sn);

        // When setup failed there is no CAInfo, so the check is sent without SN and CSR.
        ICAInfo caInfo = (ICAInfo) beCAUserDataRes.resultData();
        if (caInfo != null)
        {
            finCtx.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            finCtx.data.put(CertFlowContext.FlowDataKey.CSR, caInfo.CSR());
        }

        // Prepared silently, and any status other than SUCCESS ends the extension before a request
        // is made.
        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, finCtx, true);
        if (status != CertFlowStatus.SUCCESS)
        {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to extend CA failed when checking old data! (%s)", strFinSignerID));
        }

        final CAChcaProvider thisProvider = this;

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {

                mCC.dismissProgressBar();
                String strRaDoc = new String(responseBody);
                Map<String, Object> dicRaData = thisProvider.parseRAData(strRaDoc);
                ICertOperationResult handleRADataErrorRes = handleRADataError(dicRaData,
                        CertFlowContext.FlowCode.CHKCASTATUS);

                // A body that cannot be parsed gives a null dicRaData and an empty CN here.
                String tempCN = dicRaData == null ? null : (String) dicRaData.get("cn");
                String CN = DjHelper.isNullOrEmpty(tempCN) ? "" : tempCN;

                if (handleRADataErrorRes != null)
                {
                    // ERR_NOCA here comes from status 11 or 14 or from code 307, and it starts a
                    // fresh apply with the CN sent back by the server.
                    if (handleRADataErrorRes.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA)
                    {
                        caApplyImpl(strFinSignerID, strFinSignerKey, strFinPWD, strFinTSID, CN, cbFinCertFlow);
                    }
                    else
                    {
                        cleanCertCenterCAProcessAcc();
                        if (handleRADataErrorRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
                        {
                            if (mCC != null)
                            {
                                notifyCertFlowError(finCtx, handleRADataErrorRes);
                            }
                        }
                    }
                }
                else // 重新註冊或展延
                {
                    ICertOperationResult caExtRes = caExtendImpl(strFinSignerID, strFinSignerKey, strFinPWD, strFinTSID,
                            cbFinCertFlow);
                    // A null or NOERROR result from caExtendImpl clears the cert center's
                    // in-process account; the EXTEND reply itself is handled by the default
                    // handler.
                    if (caExtRes == null || caExtRes.resultCode() == ICertOperationResult.CertResultCode.NOERROR)
                    {
                        cleanCertCenterCAProcessAcc();
                    }
                    else
                    {
                        if (mCC != null)
                        {
                            CertFlowContext ctx1 = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                            notifyCertFlowError(ctx1, caExtRes);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (mCC != null)
                {
                    mCC.dismissProgressBar();
                    String strErr = null;
                    if (responseBody != null)
                        strErr = String.format("CA process fail!\r\n%s", new String(responseBody));
                    else
                        strErr = "CA process fail!";

                    CertOperationResult res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strErr);
                    CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                    notifyCertFlowError(ctx, res);
                }
            }
        };

        // 向 transport 發出 request
        return performFlowContext(finCtx, handler);
    }

    @Override
    public ICertOperationResult caCheck(TradeAccount acc, final String strUserID, ICertFlowCallback cbCertFlow,
            boolean bSilence)
    {
        logger.info("<CA>caCheck");
        // Sends a status check with a progress dialog; its reply updates the password-verify flag,
        // then either reruns the prepare step with an error text or passes the status to the cert
        // center's server or local check.
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);

        TradeAccount.CAAccountData caAccountData = acc.getCAAccData();
        final String strFinSignerID = caAccountData.mCAID;
        String strFinKey = caAccountData.mCAKey;
        // The password rule is the same as elsewhere: the CA ID when the cert center asks for it,
        // otherwise mMima.
        String strFinPwd = mCC.isUseCAIDasPassword(acc.getTSID()) ? caAccountData.mCAID : caAccountData.mMima;

        if (cbCertFlow != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);
        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
        ctx.data.put(CertFlowContext.FlowDataKey.SHOWNOTIFY, !bSilence);

        // This also logs the signer in, so getCN on the next line can read from the library
        // instance.
        ICertOperationResult beCAUserDataRes = getCAData(strFinSignerID, strFinKey, strFinPwd);
        String sn = (String) InvokeLibAPI0(strFinSignerID, "getCN");

        String strUserMaskID = getMaskUserID(strUserID);

        if (beCAUserDataRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
        {
            logger.info("<CA>caCheck, ID({}), local CA code({}), msg:[{}] ", strUserMaskID, beCAUserDataRes.resultCode(),
                    beCAUserDataRes.resultMsg());
        }
        else
        {
            logger.info("<CA>caCheck, ID({}), local CA no error.", strUserMaskID);
        }
        // 向檢查 的時候的 CN[值]，萬一是null ，當空字串送
        if (DjHelper.isNullOrEmpty(sn))
        {
            sn = "";
        }

        ctx.data.put(CertFlowContext.FlowDataKey.CN, sn);

        ICAInfo caInfo = (ICAInfo) beCAUserDataRes.resultData();
        if (caInfo != null)
        {
            ctx.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            ctx.data.put(CertFlowContext.FlowDataKey.CSR, caInfo.CSR());
        }

        final TradeAccount acc0 = acc;
        final CertFlowContext ctx0 = ctx;

        if (mCC == null)
        {
            logger.info("<CA>mcc null");
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("check CA failed!, mcc null"));
        }

        // The prepare step here is silent; the progress dialog is shown later, from the handler's
        // onStart.
        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx0, true);
        final CAChcaProvider thisProvider = this;

        if (status == CertFlowStatus.SUCCESS)
        {

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
            {

                @Override
                public void onStart()
                {

                    String strTitle = mCC.getOperationCallback().getCertFlowTitleString(CertFlowContext.FlowCode.CHKCASTATUS);
                    mCC.showProgressbarDialog(strTitle);
                }

                @Override
                public void onFinish()
                {
                    mCC.dismissProgressBar();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {

                    String strRaDoc = new String(responseBody);
                    TradeAccount.CAAccountData caAccountData = acc0.getCAAccData();
                    final String strFinSignerID = caAccountData.mCAID;

                    Map<String, Object> dicRaData = thisProvider.parseRAData(strRaDoc);

                    // 依密碼袋狀態(20)設定憑證密碼驗證結果
                    chkCertPWDVerify(strFinSignerID, acc0.getTSID(), dicRaData);

                    ICertOperationResult handleRADataErrorRes = handleRADataError(dicRaData,
                            CertFlowContext.FlowCode.CHKCASTATUS);

                    String strStatus = "";
                    String strErrorCode = "";
                    if (dicRaData == null)
                    {
                        // A body that cannot be parsed yields an ERR_RASERVER result, which is
                        // reported before returning.
                        notifyCertFlowError(ctx, handleRADataErrorRes);
                        return;
                    }
                    strStatus = dicRaData.get(RA_STATUS) == null ? "" : dicRaData.get(RA_STATUS).toString();
                    strErrorCode = dicRaData.get(RA_CODE) != null ? dicRaData.get(RA_CODE).toString() : "";
                    logger.info("<CA>caCheck: status=[{}], code=[{}]", strStatus, strErrorCode);

                    // 錯誤編碼不為 100、101、102、104 時走 apply 流程，其餘依檢查結果處理
                    if (!(strErrorCode.equalsIgnoreCase("100") || strErrorCode.equalsIgnoreCase("101")
                            || strErrorCode.equalsIgnoreCase("102") || strErrorCode.equalsIgnoreCase("104")))
                    {
                        // do apply process
                        if (mCC != null)
                        {
                            String desc = null;
                            logger.info("<CA>caCheck: code is [{}], go apply process", strErrorCode);
                            String strErrCode = (String) dicRaData.get(RA_CODE);
                            String strErrMsg = (String) dicRaData.get(RA_MSG);
                            // When the reply has no msg, the default text comes from the code;
                            // e.g. code "200" with no msg gives the table text for 200 followed by
                            // "(200)".
                            int errCode = DjHelper.isNullOrEmpty(strErrCode) ? 0 : Integer.parseInt(strErrCode);

                            if (strErrMsg != null && !strErrMsg.isEmpty())
                                desc = strErrMsg;
                            else
                                desc = getErrorDescription(errCode);

                            desc = String.format("%s(%s)", desc, strErrCode);

                            String strFinNewErrDesc = desc;

                            ctx.data.put(CertFlowContext.FlowDataKey.PID, strUserID);
                            ctx.data.put(CertFlowContext.FlowDataKey.USERDATA, strFinNewErrDesc);

                            // The second prepare call is not silent and receives the user ID as
                            // PID and the error text as USERDATA in the same context.
                            mCC.getOperationCallback().onCertFlowPrepareData(thisProvider, ctx, false);
                        }
                    }
                    else
                    {
                        if (handleRADataErrorRes != null)
                        {

                            if (AppContextHolder.getAppBuildInfo().mIsCACheckStatusShowErrorCode)
                            {
                                if (strErrorCode.equalsIgnoreCase("315"))
                                {
                                    mCC.checkCAStatusForServer(acc0, strUserID, strStatus, strErrorCode, false, cbCertFlow);
                                    notifyCertFlowError(ctx, handleRADataErrorRes);
                                }
                            }
                            // 針對checkStatus結果為未開通、未申請時，刪除本機憑證。
                            if (handleRADataErrorRes.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA)
                            {

                                delUserPFX(acc0.getCAAccData().mCAID);

                                if (AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
                                {
                                    mCC.checkCAStatusForServer(acc0, strUserID, strStatus, strErrorCode, !bSilence, cbCertFlow);
                                }
                                else
                                {
                                    mCC.checkLocalCAStatus(acc0, strUserID);
                                }

                            }
                        }
                        else
                        {
                            // With no error result, the build info picks between asking the cert
                            // center for a server-side check and a local one.
                            if (AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
                            {
                                // 檢查伺服器
                                mCC.checkCAStatusForServer(acc0, strUserID, strStatus, strErrorCode, !bSilence, cbCertFlow);
                            }
                            else
                            {
                                mCC.checkLocalCAStatus(acc0, strUserID);
                            }

                        }
                    }
                }

                // Failures report nothing from here; onFinish still dismisses the progress dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                }
            };

            ICertOperationResult result = performFlowContext(ctx, handler);

            // An error result means encryption failed before the request started, so the dialog is
            // dismissed here.
            if (result != null && result.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
            {
                mCC.dismissProgressBar();
            }

            // 向 transport 發出 request
            return result;
        }
        else if (status == CertFlowStatus.FAILURE)
        {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
        }

        return new CertOperationResult();
    }

    @Override
    public ICertOperationResult caRegister(String signerID, String signerKey, String pwd, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caRegister");

        // Registration sends a REGCA context holding only the optional flow callback; no prepare
        // step runs, and the default handler reports the outcome.
        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.REGCA);

        if (cbFinCertFlow != null)
            ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);

        ICertOperationResult flowRes = performFlowContext(ctx, null);

        return flowRes;
    }

    @Override
    public ICertOperationResult getServerStatus(final TradeAccount acc, final String strUserID, ICertOperationCallback cbCertOperation,
            final ICertServerStatusCallback cbStatusCallback)
    {
        logger.info("<CA>getServerStatus");
        // 檢查 CA 狀態

        CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);

        TradeAccount.CAAccountData caAccountData = acc.getCAAccData();

        String strFinSignerID = caAccountData.mCAID;
        String strFinKey = caAccountData.mCAKey;
        String strFinPwd = mCC.isUseCAIDasPassword(acc.getTSID()) ? caAccountData.mCAID : caAccountData.mMima;

        ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);

        // This logs the signer in so getCN on the next line can read the CN that goes into the
        // request.
        ICertOperationResult beCAUserDataRes = getCAData(strFinSignerID, strFinKey, strFinPwd);

        String sn = (String) InvokeLibAPI0(strFinSignerID, "getCN");

        String strUserMaskID = getMaskUserID(strUserID);

        if (beCAUserDataRes.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
        {
            logger.info("<CA>caCheck, ID({}), local CA code({}), msg:[{}] ", strUserMaskID, beCAUserDataRes.resultCode(),
                    beCAUserDataRes.resultMsg());
        }
        else
        {
            logger.info("<CA>caCheck, ID({}), local CA no error.", strUserMaskID);
        }

        // 向檢查 的時候的 CN[值]，萬一是null ，當空字串送
        if (DjHelper.isNullOrEmpty(sn))
        {
            sn = "";
        }

        ctx.data.put(CertFlowContext.FlowDataKey.CN, sn);

        ICAInfo caInfo = (ICAInfo) beCAUserDataRes.resultData();
        if (caInfo != null)
        {
            ctx.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            ctx.data.put(CertFlowContext.FlowDataKey.CSR, caInfo.CSR());
        }

        if (mCC == null)
        {
            logger.info("<CA>mcc null");
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("check CA failed!, mcc null"));
        }

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);

        if (status == CertFlowStatus.SUCCESS)
        {
            final CertFlowContext fctx = ctx;
            final CAChcaProvider thisProvider = this;

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {

                    String strRaDoc = new String(responseBody);

                    TradeAccount.CAAccountData caAccountData = acc.getCAAccData();
                    final String strFinSignerID = caAccountData.mCAID;
                    Map<String, Object> dicRaData = thisProvider.parseRAData(strRaDoc);

                    // 依密碼袋狀態(20)設定憑證密碼驗證結果
                    chkCertPWDVerify(strFinSignerID, acc.getTSID(), dicRaData);

                    handleRADataError(dicRaData, CertFlowContext.FlowCode.CHKCASTATUS);

                    String strStatus = "";
                    String strErrorCode = "";
                    // A reply that could not be parsed yields "" for both status and code, which
                    // composeServerStatusResult reports as ERR_NOCA.
                    strStatus = dicRaData == null || dicRaData.get(RA_STATUS) == null ? "" : dicRaData.get(RA_STATUS).toString();
                    strErrorCode = dicRaData != null && dicRaData.get(RA_CODE) != null ? dicRaData.get(RA_CODE).toString() : "";

                    // 取得錯誤訊息及資料
                    ICertOperationResult certFlowData = composeServerStatusResult(cbCertOperation, strStatus, strErrorCode);

                    if (cbStatusCallback != null)
                    {
                        cbStatusCallback.onStatusCheckSuccess(thisProvider, certFlowData);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {

                    // 查詢失敗時以未申請憑證(ERR_NOCA)回報
                    CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
                    CertOperationResult result = new CertOperationResult(CertResultCode.ERR_NOCA,
                            cbCertOperation.getCertStatusString(CertResultCode.ERR_NOCA), data);

                    if (cbStatusCallback != null)
                    {
                        cbStatusCallback.onStatusCheckSuccess(thisProvider, result);
                    }
                }
            };
            return performFlowContext(fctx, handler);
        }
        else if (status == CertFlowStatus.FAILURE)
        {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
        }

        return new CertOperationResult();
    }

    //------------------------------------------------
    // Handle PFX
    //------------------------------------------------
    // PFX 檔名是加密後的 signerID + ".info"
    protected String getUserPFXFilename(String signerID)
    {
        // Without a cert center neither folder nor name can be built, and the callers treat "" as
        // "no file".
        if (mCC == null)
        {
            logger.error("CAProvider can not access CertCenter!");
            return "";
        }

        // This name is kept only when encrypting the signer ID throws.
        String encodeStr = "tempfilename";
        try
        {
            encodeStr = mCC.getOperationCallback().getEncryptUserFullIDForFileName(signerID);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            logger.error("getUserPFXFilename failed! Exception {}", e1.getLocalizedMessage());
        }

        // E.g. a CA folder "/data/ca" and an encrypted name "abc" give "/data/ca/abc.info".
        return String.format("%s%s%s.%s", mCC.getCAFolder(mTSID), File.separator, encodeStr, caFileExt);
    }

    protected void delUserPFX(String signerID)
    {
        // 刪掉快取
        resetCAData(signerID);
        // The library instance and the cache entry are dropped before the file, so no stale copy
        // remains to be served while the file is gone.
        mCachePFX.remove(signerID);
        logger.info("<CA>delUserPFX");
        String filename = getUserPFXFilename(signerID);
        if (filename.isEmpty())
            return;

        File pfxFile = new File(filename);

        // 刪CA憑證
        try
        {
            // The boolean returned by delete is ignored; only exceptions are logged.
            if (pfxFile.exists())
            {
                pfxFile.delete();
                logger.info("<CA>delUserPFX, delete pfx:[{}]", filename);
            }
        }
        catch (Exception e)
        {
            logger.error("<CA>delUserPFX fail, exception: {}", e.getLocalizedMessage());
        }
    }

    protected PFXData getUserPFX(String signerID)
    {
        // 有快取吃快取
        PFXData pfxData = mCachePFX.get(signerID);
        // A cache hit skips the file read entirely; cache entries change only through setUserPFX,
        // delUserPFX and eviction.
        if (pfxData != null)
            return pfxData;

        FileInputStream input = null;
        try
        {
            logger.info("<CA>getUserPFX");

            // 沒有 PFX File 傳回 NULL
            String filename = getUserPFXFilename(signerID);
            File pfxFile = new File(filename);
            // A missing file leaves pfxData null, and nulls are not cached, so the next call tries
            // the file again.
            if (pfxFile.exists())
            {
                // 反序列化
                input = new FileInputStream(pfxFile);
                String content = AppFileUtil.readText(input, Charset.forName("UTF-8"));
                // The JSON written by setUserPFX, {"catype","csr","pfx"}, is read back into
                // PFXData through Gson.
                pfxData = GsonUtil.fromJson(content, PFXData.class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("<CA>getUserPFX failed! Exception {}", e.getLocalizedMessage());
        }
        finally
        {
            DjHelper.closeQuietly(input);
            logger.info("<CA>getUserPFX:safeCloseStream");
        }

        if (pfxData != null)
        {
            mCachePFX.put(signerID, pfxData);
        }

        return pfxData;
    }

    protected boolean setUserPFX(String signerID, String csr, String pfx)
    {
        boolean ret = false;
        String strCaType = "CHCA";

        File pfxFile = null;
        String filename = null;
        BufferedWriter output = null;
        try
        {
            // 將 .info 檔內容寫為 {catype:"",csr:"",pfx:""}
            JSONObject data = new JSONObject();
            data.put("catype", strCaType);
            data.put("csr", csr);
            data.put("pfx", pfx);
            logger.info("<CA>setUserPFX");

            filename = getUserPFXFilename(signerID);
            pfxFile = new File(filename);
            output = new BufferedWriter(new FileWriter(pfxFile));

            output.write(data.toString());

            // Only the last path segment is logged, so the folder does not appear in the log.
            String[] filenames = filename.split(File.separator);
            int maxId = filenames.length - 1;
            if (maxId >= 0)
            {
                String lastFileName = filenames[maxId];
                logger.info("setUserPFX: [{}]", lastFileName);
            }
            else
            {
                logger.info("setUserPFX: [{}], maxId < 0.", filename);
            }

            ret = true;
        }
        catch (Exception e)
        {
            logger.info("<CA>setUserPFX: write file error.");
            e.printStackTrace();
            logger.error("{}", e.getLocalizedMessage());
            ret = false;
        }
        finally
        {
            DjHelper.closeQuietly(output);
            logger.info("<CA>setUserPFX:safeCloseStream");
        }

        // The cache is updated only after a successful write, so it never holds data the file
        // lacks.
        if (ret)
        {
            PFXData pfxData = new PFXData();
            pfxData.catype = strCaType;
            pfxData.csr = csr;
            pfxData.pfx = pfx;
            mCachePFX.put(signerID, pfxData);
        }

        return ret;
    }

    protected boolean generatePFX(CertFlowContext ctx)
    {
        // The CSR and CERT come from the context: fillCSR or the extend flow supplies the CSR, and
        // the default handler supplies the RA certificate.
        String strCsr = (String) ctx.data.get(CertFlowContext.FlowDataKey.CSR);
        String strCert = (String) ctx.data.get(CertFlowContext.FlowDataKey.CERT);
        String strPwd = (String) ctx.data.get(CertFlowContext.FlowDataKey.PWD);
        String strSignerID = (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);

        Activity activity = mCC.getOperationCallback().onGetAppActivity();

        // 重新生成PFX
        String strPFX = null;
        try
        {
            Class[] parameterTypes = new Class[] {};
            Object[] objParam = new Object[] {};
            // A throwaway library instance built with no arguments is used only for generatePFX
            // and is not stored in mLibMap.
            Object o = mLibClass.getConstructor(parameterTypes).newInstance(objParam);

            Class[] parameterTypes1 = new Class[] { String.class, String.class, Context.class };
            Method method = mLibClass.getMethod("generatePFX", parameterTypes1);
            AccessibleHelper.makeAccessible(method);
            strPFX = (String) method.invoke(o, strCert, strSignerID, activity);
        }
        catch (Exception e)
        {
            // On failure the old PFX is left untouched and false makes the default handler report
            // "Generate PFX failed!".
            logger.error("{}", e.getLocalizedMessage());
            return false;
        }

        // The old file, library instance and cache entry must go before the write, because
        // setUserPFX writes to the same file name that delUserPFX deletes.
        destroyPFX(ctx);
        return setUserPFX((String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID), strCsr, strPFX);
    }

    protected void destroyPFX(CertFlowContext ctx)
    {
        delUserPFX((String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID));
    }

    protected void fillCSR(String caID, String caKey, String capwd, String cn, CertFlowContext ctx) throws Exception
    {
        // 產生CA函式庫物件
        Object libObj;
        // A separate no-argument instance, not a signer's logged-in one, generates the key pair
        // and CSR.
        try
        {
            Class[] parameterTypes = new Class[] {};
            Object[] objParam = new Object[] {};
            libObj = (Object) mLibClass.getConstructor(parameterTypes).newInstance(objParam);
        }
        catch (Exception e)
        {
            throw e;
        }
        Activity activity = mCC.getOperationCallback().onGetAppActivity();
        String csr = "";
        try
        {
            Class[] parameterTypes = new Class[] { int.class, String.class, String.class, Context.class, boolean.class };
            Method method = mLibClass.getMethod("generateCSR", parameterTypes);
            AccessibleHelper.makeAccessible(method);
            // E.g. cn "ABC" gives the subject "CN=ABC"; an empty cn gives "CN=".
            Object[] objParam2 = new Object[] { CA_KEY_SIZE, "CN=".concat(cn), caID, activity, false };
            csr = (String) method.invoke(libObj, objParam2);
        }
        catch (Exception e)
        {
            // Rethrown so caApplyImpl turns it into ERR_INTERNAL before any request is sent.
            throw e;
        }

        ctx.data.put(CertFlowContext.FlowDataKey.CN, cn);
        ctx.data.put(CertFlowContext.FlowDataKey.CSR, csr);
    }

    @Override
    public ICertOperationResult performFlowContext(final CertFlowContext ctx, AsyncHttpResponseHandler apiCircuit)
    {

        // Encrypts the context's FLOWPOSTDATA as p0, adds p1 and p2 when a CERTPWD is present,
        // picks the given handler or the default one, and sends by portal or by the trade service.
        // Every path that gets past encryption returns NOERROR, and outcomes arrive only through
        // the handler.
        String strPlain = (String) ctx.data.get(CertFlowContext.FlowDataKey.FLOWPOSTDATA);
        String strAppID = AppContextHolder.getAppBuildInfo().getAppID();
        Date date;
        String strEncResult;
        String strIV;

        try
        {
            // One timestamp, SystemStatus's last update, is shared by p0, p1 and p2.
            date = SystemStatus.getInstance().getLastUpdate();
            Pair2<String, String> result = XQPasswordEncSvc(strAppID, strPlain, date);
            strEncResult = result.first;
            // The first element is the ciphertext sent as p0, and the second travels in the
            // X-XT-EncKey header.
            strIV = result.second;
        }
        catch (Exception e)
        {
            logger.error("performFlowContext encryption error={%s}", e.getLocalizedMessage());

            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("performFlowContext encryption error! \n %s", e.getLocalizedMessage()));
        }

        RequestParams reqParams = new RequestParams();
        // reqParams is sent only on the portal path; the trade-service path sends paramStr
        // instead.
        reqParams.put("p0", strEncResult);
        // 透過 camgm 指令送出
        StringBuffer headerStr = new StringBuffer();
        StringBuffer paramStr = new StringBuffer();

        if (!FLAG_USE_PORTAL)
        {
            // header 填入
            headerStr.append(HEADER_TAG_METHOD + HEADER_TAG_EQUAL + HEADER_TAG_METHOD_VALUE);
            headerStr.append(HEADER_TAG_SPLIT);
            headerStr.append(HEADER_TAG_ENCODING + HEADER_TAG_EQUAL + HEADER_TAG_ENCODING_VALUE);
            headerStr.append(HEADER_TAG_SPLIT);
            headerStr.append(HEADER_TAG_KEY + HEADER_TAG_EQUAL + strIV);
            headerStr.append(HEADER_TAG_SPLIT);
            headerStr.append(HEADER_TAG_APPID + HEADER_TAG_EQUAL + strAppID);
            headerStr.append(HEADER_TAG_SPLIT);
            headerStr.append(HEADER_TAG_MODE + HEADER_TAG_EQUAL + HEADER_TAG_MODE_VALUE);

            try
            {
                // URL-encoded so that characters such as & and = in the ciphertext cannot break
                // the "name=value&..." layout.
                paramStr.append("p0" + HEADER_TAG_EQUAL + URLEncoder.encode(strEncResult, "UTF-8"));
            }
            catch (Exception e)
            {
                logger.error("performFlowContext url encode error={%s}", e.getLocalizedMessage());
            }
        }

        try
        { // p1、p2 數據為選填
            // p1 and p2 are added only when the prepare step put a certificate password in the
            // context.
            if (ctx.data.get(CertFlowContext.FlowDataKey.CERTPWD) != null)
            {
                certPWDRequestParams(ctx, reqParams, headerStr, date, strAppID);
            }
        }
        catch (Exception e)
        {
            logger.error("performFlowContext encryption error={%s}", e.getLocalizedMessage());

            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("performFlowContext encryption error! \n %s", e.getLocalizedMessage()));
        }

        // Default Handler
        final CAChcaProvider thisProvider = this;
        AsyncHttpResponseHandler finHandler = apiCircuit;

        // The default handler is used whenever the caller passes none; besides notifying, its
        // success path builds the PFX for APPLY and EXTEND and destroys it for DELETE.
        if (finHandler == null)
        {
            finHandler = new AsyncHttpResponseHandler()
            {

                @Override
                public void onStart()
                {
                    if (mCC == null)
                        return;

                    // Each stage sets ctx.status before notifying, so the callback can tell start,
                    // end, success and failure apart; a DELETE notifies only when SHOWNOTIFY is
                    // absent or true.
                    ctx.status = CertFlowContext.FlowStatus.BRGIN;
                    if (ctx.code == CertFlowContext.FlowCode.DELETE)
                    {
                        if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null)

                        {
                            if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                            {
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                            }
                        }
                        else
                        {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }
                    }
                    else
                    {
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                    }
                }

                @Override
                public void onFinish()
                {
                    if (mCC == null)
                        return;

                    ctx.status = CertFlowContext.FlowStatus.END;
                    if (ctx.code == CertFlowContext.FlowCode.DELETE)
                    {
                        if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null)

                        {
                            if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                            {
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                            }
                        }
                        else
                        {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }
                    }
                    else
                    {
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {

                    // The status starts as FAILURE and becomes SUCCESS only after the
                    // flow-specific steps finish. An early return on a failed generatePFX leaves
                    // it as FAILURE, and the failure is reported as an error.
                    ctx.status = CertFlowContext.FlowStatus.FAILURE;
                    String strRaDoc = new String(responseBody);
                    Map<String, Object> dicRaData = thisProvider.parseRAData(strRaDoc);

                    ICertOperationResult res = null;

                    if (dicRaData == null)
                    {
                        res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                                "CA Server responses incorrect data!");
                    }
                    else
                    {
                        // A null result means success, and only then does the flow-specific work
                        // below run.
                        res = handleRADataError(dicRaData, ctx.code);
                        if (res == null)
                        {
                            switch (ctx.code)
                            {
                                case APPLY:
                                case EXTEND:
                                {
                                    String strSignerID = (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
                                    String strTSID = (String) ctx.data.get(CertFlowContext.FlowDataKey.TSID);

                                    // 依密碼袋狀態(20)設定憑證密碼驗證結果
                                    chkCertPWDVerify(strSignerID, strTSID, dicRaData);

                                    // The certificate text from the RA reply goes into the
                                    // context, where generatePFX reads it.
                                    ctx.data.put(CertFlowContext.FlowDataKey.CERT, (String) dicRaData.get(RA_CERT));
                                    if (!thisProvider.generatePFX(ctx))
                                    {
                                        // The callback is notified with status FAILURE before the
                                        // error, matching the order of the general error path
                                        // below.
                                        if (mCC != null)
                                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                        notifyCertFlowError(ctx, new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                                                "Generate PFX failed!"));
                                        return;
                                    }
                                }
                                break;

                                case DELETE:
                                {
                                    // After a confirmed server delete, the local PFX file, library
                                    // instance and cache entry are all removed.
                                    thisProvider.destroyPFX(ctx);
                                }
                                break;
                                default:
                                    break;
                            }

                            if (mCC != null)
                            {
                                ctx.status = CertFlowContext.FlowStatus.SUCCESS;
                                if (ctx.code == CertFlowContext.FlowCode.DELETE)
                                {
                                    if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null)

                                    {
                                        if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                        {
                                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                        }
                                    }
                                    else
                                    {
                                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                    }
                                }
                                else
                                {
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                                }
                            }

                            // The flow callback receives a new CertFlowContext built from ctx
                            // rather than ctx itself.
                            ICertFlowCallback flowCB = (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
                            if (flowCB != null)
                                flowCB.onCertFlowNotify(thisProvider, new CertFlowContext(ctx));
                        }
                    }

                    // Any error result, including an unparseable body, notifies with status
                    // FAILURE and then goes through notifyCertFlowError.
                    if (res != null)
                    {
                        if (mCC != null)
                        {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                        }

                        notifyCertFlowError(ctx, res);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    if (mCC != null)
                    {
                        ctx.status = CertFlowContext.FlowStatus.FAILURE;
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
                    }

                    // The response body, when present, is added to the message after a line break.
                    if (responseBody != null)
                    {
                        String strErr = String.format("CA process fail!\r\n%s", new String(responseBody));
                        CertOperationResult res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strErr);
                        notifyCertFlowError(ctx, res);
                    }
                    else
                    {
                        String strErr = String.format("CA process fail!");
                        CertOperationResult res = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strErr);
                        notifyCertFlowError(ctx, res);
                    }
                }
            };
        }

        if (FLAG_USE_PORTAL)
        {
            // The portal post sends four of the headers as real HTTP headers; the X-XT-Mode header
            // appears only in the non-portal string.
            String strUrl = (String) ctx.data.get(CertFlowContext.FlowDataKey.FLOWURL);

            com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
            httpClient.addHeader(HEADER_TAG_METHOD, HEADER_TAG_METHOD_VALUE);
            httpClient.addHeader(HEADER_TAG_ENCODING, HEADER_TAG_ENCODING_VALUE);
            httpClient.addHeader(HEADER_TAG_KEY, strIV);
            httpClient.addHeader(HEADER_TAG_APPID, strAppID);
            httpClient.post(strUrl, reqParams, finHandler);
            return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
        }
        else if (!DjHelper.isNullOrEmpty(mTSID))
        {
            // When no provider or InfoQuery service exists for this TSID, NOERROR is returned with
            // no request made and no handler callback at all.
            DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mTSID);

            if (provider == null)
            {
                return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
            }

            TradeService service = (TradeService) provider.getService(SubSvcType.InfoQuery);

            if (service == null)
            {
                return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
            }

            // The trade service is not the async HTTP client, so the handler's lifecycle is driven
            // by hand: onStart now, then onSuccess or onFailure and finally onFinish inside the
            // result callback.
            finHandler.onStart();
            final AsyncHttpResponseHandler finHandler0 = finHandler;
            service.requestCAMGMFS(headerStr.toString(), paramStr.toString(), new TradeService.CAMGMResultCallback() {

                @Override
                public void onCAMGMResult(TradeService service, TextResponse response, Object userData)
                {
                    // A non-empty error name counts as failure; onFailure gets nulls, so the
                    // default handler reports a plain "CA process fail!".
                    if (response.error != null && (!DjHelper.isNullOrEmpty(response.error.getName())))
                    {
                        finHandler0.onFailure(0, null, null, null);
                        logger.info("<CA>camgm command return fail.");
                    }
                    else
                    {
                        // The response text is turned back into bytes with the default charset,
                        // and the handler then decodes them with the same charset in new String.
                        finHandler0.onSuccess(0, null, response.getResponse().getBytes());
                        logger.info("<CA>camgm command return success.");
                    }
                    finHandler0.onFinish();
                }
            }, null);
        }

        return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
    }

    void notifyCertFlowError(CertFlowContext ctx, ICertOperationResult handleRADataErrorRes)
    {
        // The TSID is always overwritten with this provider's own before callbacks see the
        // context.
        ctx.data.put(CertFlowContext.FlowDataKey.TSID, getTSID());
        if (mCC != null)
        {

            // The operation callback is skipped only for a DELETE whose SHOWNOTIFY is false.
            if (ctx.code == CertFlowContext.FlowCode.DELETE)
            {
                if (ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null)

                {
                    if ((boolean) ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                    {
                        mCC.getOperationCallback().onCertFlowError(ctx, handleRADataErrorRes);
                    }
                }
                else
                {
                    mCC.getOperationCallback().onCertFlowError(ctx, handleRADataErrorRes);
                }
            }
            else
            {
                mCC.getOperationCallback().onCertFlowError(ctx, handleRADataErrorRes);
            }
        }

        // The flow callback is told of the error even when mCC is null.
        ICertFlowCallback flowCB = (ICertFlowCallback) ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
        if (flowCB != null)
            flowCB.onCertFlowError(ctx, handleRADataErrorRes);
    }

    private Pair2<String, String> XQPasswordEncSvc(String strAppID, String strPlain, Date date) throws Exception
    {
        // Wraps encryptWithTimestamp and rethrows its failure, so callers turn any encryption
        // error into ERR_INTERNAL.
        TimestampedCipher cipher = new TimestampedCipher();
        try
        {
            return cipher.encryptWithTimestamp(strAppID, strPlain, date);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void certPWDRequestParams(CertFlowContext ctx, RequestParams reqParams, StringBuffer headeStr, Date date, String strAppID)
            throws Exception
    {

        // p1 and p2 use the same date as p0, and only their ciphertexts are used, so the header
        // keeps the single key value set for p0.
        Pair2<String, String> result = XQPasswordEncSvc(strAppID, ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID).toString(), date);
        reqParams.put("p1", result.first);
        String p1 = result.first;

        result = XQPasswordEncSvc(strAppID, ctx.data.get(CertFlowContext.FlowDataKey.CERTPWD).toString(), date);
        reqParams.put("p2", result.first);
        String p2 = result.first;

        if (!FLAG_USE_PORTAL)
        {
            try
            {
                // Appended with a leading "&" because the header string already holds the fixed
                // tags.
                headeStr.append(HEADER_TAG_SPLIT + "p1" + HEADER_TAG_EQUAL + URLEncoder.encode(p1, "UTF-8"));
                headeStr.append(HEADER_TAG_SPLIT + "p2" + HEADER_TAG_EQUAL + URLEncoder.encode(p2, "UTF-8"));
            }
            catch (Exception e)
            {
                logger.error("certPWDRequestParams p1/p2 url encode error={}", e.getLocalizedMessage());
            }
        }
    }

    private void chkCertPWDVerify(String strSignerID, String strTSID, Map<String, Object> dicRaData)
    {
        // A reply that could not be parsed leaves the verify flag unchanged, while a parsed reply
        // always sets it.
        if (dicRaData == null)
            return;

        String strPasswordStatus = (String) dicRaData.get(RA_STATUS);
        if (!DjHelper.isNullOrEmpty(strPasswordStatus))
        {
            // Only status "20" marks the password as verified; any other or missing status sets
            // false.
            if (strPasswordStatus.equals("20"))
            {
                setCertPWDVerify(strSignerID, strTSID, true);
            }
            else
            {
                setCertPWDVerify(strSignerID, strTSID, false);
            }
        }
        else
        {
            setCertPWDVerify(strSignerID, strTSID, false);
        }
    }

    // 根據 TradeAccount 取得憑證內容，並將摘要返回
    @Override
    public String getCADigest(TradeAccount account)
    {
        // Needs a logged-in library instance for the account's CA ID; with no account, no CA data,
        // no instance or no certificate text it returns "".
        String strDigestCA = "";
        if (account == null)
        {
            logger.error("getCADigest：TradeAccount為Null");
            return strDigestCA;
        }

        TradeAccount.CAAccountData caAccountData = account.getCAAccData();
        if (caAccountData == null)
        {
            logger.error("getCADigest：CAAccData為Null");
            return strDigestCA;
        }

        // getCert is read from the signer's instance in mLibMap, so this is "" until setupUserCert
        // has run for that signer.
        String strCert = (String) InvokeLibAPI0(caAccountData.mCAID, "getCert");
        if (DjHelper.isNullOrEmpty(strCert))
            return strDigestCA;

        strDigestCA = getCASHA1(strCert);
        if (DjHelper.isNullOrEmpty(strDigestCA))
            return strDigestCA;

        return strDigestCA;
    }

    @Override
    public void setTradeAccount(TradeAccount account)
    {
        mCurrentAccount = account;
    }

    // 將憑證內容做摘要
    private String getCADigest(String strCert)
    {
        // The flag is true when the certificate text is null or empty, and then "" is returned
        // without hashing.
        boolean bParameterCorrect = DjHelper.isNullOrEmpty(strCert);
        String strDigestCA = "";
        if (bParameterCorrect)
        {
            return strDigestCA;
        }

        strDigestCA = getCASHA1(strCert);
        if (DjHelper.isNullOrEmpty(strDigestCA))
            return strDigestCA;

        return strDigestCA;
    }

    // 憑證摘要(SHA-1)
    private String getCASHA1(String content)
    {
        MessageDigest md;
        try
        {
            // Hashes the default-charset bytes of the text and returns 40 lowercase hex
            // characters, or "" if SHA-1 is unavailable.
            md = MessageDigest.getInstance("SHA-1");
            md.update(content.getBytes());
            byte[] bytesHash = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytesHash.length; i++)
            {
                // The mask turns the signed byte into 0 to 255, e.g. byte -1 gives "ff" instead of
                // "ffffffff", and the padding turns 0x0A's "a" into "0a".
                String tempStr = Integer.toHexString(bytesHash[i] & 0xFF);
                if (tempStr.length() < 2)
                    sb.append(0);
                sb.append(tempStr);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private void setCertPWDVerify(String strSignerID, String strTSID, boolean verify)
    {
        // The result is stored through the operation callback per signer and TSID; this class
        // keeps no copy.
        mCC.getOperationCallback().setTradeCertPWDVerify(strSignerID, strTSID, verify);
    }

    @Override
    public void cleanCertCenterCAProcessAcc()
    {
        mCC.cleanCatchCAProcessAcc();
    }

    @Override
    public boolean isShowNoticeMsg()
    {

        return mCC.getIsShowNoticeMsg();
    }

    // Response XML Format
    protected Map<String, Object> parseRAData(String strRaDoc)
    {
        Document raDoc = null;
        try
        {
            // Returns null for a body that is not parseable XML, and callers read null as a server
            // data error.
            raDoc = XmlUtil.parseXml(strRaDoc);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            logger.error("CHCA CAProvider parse ra data error! ({})", e1.getLocalizedMessage());
            // A null return means the body was not parseable XML, and callers check for it.
            return null;
        }

        if (raDoc == null)
        {
            logger.error("CHCA CAProvider raDoc, parseXml error!, raDoc is null");
            return null;
        }

        Map<String, Object> dicRaData = new HashMap<String, Object>();

        Element nodeRoot = raDoc.getDocumentElement();

        if (nodeRoot == null)
        {
            logger.error("CHCA CAProvider getDocumentElement error!, nodeRoot is null");
            return null;
        }

        // Only the root's direct children are examined; e.g.
        // <x><ra><code>0</code><status>20</status></ra></x> gives {code:"0", status:"20"}.
        NodeList childNodes = nodeRoot.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node nodeElement = childNodes.item(i);
            String elementTag = nodeElement.getNodeName();
            Object value = null;

            if (elementTag.equalsIgnoreCase(RA_ERROR))
            {
                Map<String, String> dicErrData = new HashMap<String, String>();
                value = dicErrData;

                NamedNodeMap attrs = nodeElement.getAttributes();
                for (int j = 0; j < attrs.getLength(); j++)
                {
                    Node nodeData = attrs.item(j);
                    if (nodeData != null)
                        dicErrData.put(nodeData.getNodeName(), nodeData.getNodeValue());
                }
            }
            // ra 節點的子節點直接攤平放入結果
            else if (elementTag.equalsIgnoreCase(RA_ROOT))
            {
                NodeList data = nodeElement.getChildNodes();
                for (int j = 0; j < data.getLength(); j++)
                {
                    Node nodeData = data.item(j);
                    // Only the first child's value is kept, so whitespace text nodes inside ra,
                    // which have no child of their own, are skipped.
                    Node nodeChild = nodeData.getFirstChild();
                    if (nodeChild != null)
                    {
                        String childValue = nodeChild.getNodeValue();
                        dicRaData.put(nodeData.getNodeName(), childValue);
                    }
                }
            }
            else
            {
                // Any other root child is stored under its node name only when its node value is
                // non-null, so text nodes land under "#text" and unknown elements are dropped.
                value = nodeElement.getNodeValue();
            }

            if (value != null)
            {
                dicRaData.put(elementTag, value);
            }
        }
        return dicRaData;
    }

    protected Object InvokeLibAPI0(String signerID, String methodName)
    {
        // Calls a named no-argument method on the signer's instance; an empty ID, a missing
        // instance or any reflection failure returns null after logging.
        if (DjHelper.isNullOrEmpty(signerID))
        {
            logger.error("InvokeLibAPI0：SignerID為空");
            return null;
        }

        Object objLib = getLib(signerID);
        if (objLib == null)
        {
            logger.error("InvokeLibAPI0：Lib為Null");
            return null;
        }

        Object result = null;
        try
        {
            // A null parameter-type array is read by getMethod as an empty list, so only
            // no-argument methods match.
            Method method = mLibClass.getMethod(methodName, null);
            AccessibleHelper.makeAccessible(method);
            result = method.invoke(objLib);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("{}", e.getLocalizedMessage());
        }
        return result;
    }

    @Override
    public CertResultCode certStatusResultCode(String status, String errCode)
    {
        // Callers here pass "" rather than null for a missing status, and "" falls to default and
        // returns null.
        switch (status)
        {
            case "10":
                return CertResultCode.NOERROR;
            case "11":
                return CertResultCode.ERR_NOCA;
            case "12":
                return CertResultCode.ERR_CAEXPIRED;
            case "13":
                // Status 13 and 16 depend on the code: "100" or "102" give the expiring result,
                // e.g. "13" with "101" gives ERR_NOCA.
                if (errCode.equalsIgnoreCase("100"))
                {
                    return CertResultCode.ERR_CAWILLEXPIRED;
                }
                else if (errCode.equalsIgnoreCase("102"))
                {
                    return CertResultCode.ERR_CAWILLEXPIRED;
                }
                else
                {
                    return CertResultCode.ERR_NOCA;
                }
            case "14":
                return CertResultCode.ERR_NOCA;
            case "16":
                if (errCode.equalsIgnoreCase("100"))
                {
                    return CertResultCode.ERR_CAEXPIRED_EXTEND;
                }
                else if (errCode.equalsIgnoreCase("102"))
                {
                    return CertResultCode.ERR_CAEXPIRED_EXTEND;
                }
                else
                {
                    return CertResultCode.ERR_NOCA;
                }
            case "20":
                return CertResultCode.ERR_NOCA;
            case "21":
                return CertResultCode.ERR_NOCA;
            default:
                return null;
        }
    }

    // 遮蔽ID，僅保留首尾字元
    protected String getMaskUserID(String name)
    {
        // E.g. "AB" gives "**" and "ABC" gives "A*C": one star for each character between the
        // first and the last.
        if (DjHelper.isNullOrEmpty(name) || name.length() < 3)
            return "**";

        int lenght = name.length();
        String suffix = "";
        for (int i = 0; i < lenght - 2; i++)
        {
            suffix += "*";
        }
        suffix = name.substring(0, 1) + suffix;
        suffix = suffix + name.substring(name.length() - 1);
        return suffix;
    }

    // 依伺服器回傳的狀態碼組出查詢結果
    protected ICertOperationResult composeServerStatusResult(ICertOperationCallback callback, String status, String errorcode)
    {
        // The next step is chosen from the result code: APPLY for ERR_NOCA and ERR_CAEXPIRED,
        // DELETE for NOERROR, EXTEND for the two expiring codes, ACTIVATE for ERR_CAACTIVATE.
        CertResultCode resultCode = certStatusResultCode(status, errorcode);
        CertOperationResult operationResult = null;

        if (resultCode == CertResultCode.ERR_NOCA)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.ERR_CAEXPIRED)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.NOERROR)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.DELETE);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.ERR_CAWILLEXPIRED)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.EXTEND);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.ERR_CAEXPIRED_EXTEND)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.EXTEND);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.ERR_CAACTIVATE)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.ACTIVATE);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }
        else if (resultCode == CertResultCode.ERR_CANCELED)
        {
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
            operationResult = new CertOperationResult(resultCode, callback.getCertStatusString(resultCode), data);
        }

        // certStatusResultCode returns null for unknown statuses, so those reach this fallback and
        // are reported as ERR_NOCA with an APPLY next step.
        if (callback != null && operationResult == null)
        {
            // 伺服器無正確回值，一率以未申請憑證(ERR_NOCA)回報
            CertStatusData data = new CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
            operationResult = new CertOperationResult(CertResultCode.ERR_NOCA, callback.getCertStatusString(CertResultCode.ERR_NOCA), data);
        }

        return operationResult;
    }

    private Object getLib(String signerID)
    {
        // No lookup happens for an empty ID, so an empty-string key is never used.
        if (DjHelper.isNullOrEmpty(signerID) || mLibMap == null)
            return null;

        return mLibMap.get(signerID);
    }

    private Runnable createGetCADataRunnable(TradeAccount account, ICertOperationResultCallback cbGetCADataResult)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {

                // The account is read when the task runs on the executor, not when it is created,
                // so later changes to it are seen.
                TradeAccount.CAAccountData caAccountData = account.getCAAccData();
                String strTSID = account.getTSID();
                String strSignerID = caAccountData.mCAID;
                String strFinKey = caAccountData.mCAKey;
                String strFinPwd = mCC.isUseCAIDasPassword(strTSID) ? caAccountData.mCAID : caAccountData.mMima;
                ICertOperationResult beCAUserDataRes = getCAData(strSignerID, strFinKey, strFinPwd);

                cbGetCADataResult.onComplete(account, beCAUserDataRes);
            }
        };
    }

    // RA 錯誤碼對應的說明
    public static String getErrorDescription(int code)
    {
        // Gives the text shown when a reply has a code but no msg; codes not listed, including 0,
        // give "".
        switch (code)
        {
            case 56: // 憑證驗章錯誤碼
                return "[憑證驗章錯誤碼=]HiNet 驗章失敗<56>(-8803)";
            case 100:
                return "可申請憑證";
            case 101:
                return "可取得憑證";
            case 102:
                return "可更新憑證";
            case 104: // 憑證未開通 / 可匯入憑證
                return "憑證未開通 / 可匯\u2f0a入憑證";
            case 200:
                return "不允許的 ip";
            case 201:
                return "不正確的 mode";
            case 202:
                return "不正確的 id";
            case 203:
                return "不正確的 ucode";
            case 204:
                return "不正確的 casn";
            case 205:
                return "不正確的 cacn";
            case 206:
                return "不正確的 csr";
            case 207:
                return "不正確的 cn";
            case 208:
                return "不正確的 sign";
            case 209:
                return "不正確的 cid";
            case 210:
                return "不正確的 p1";
            case 211:
                return "不正確的 p7";
            case 212:
                return "不正確的 content";
            case 213:
                return "不正確的 appid";
            case 214:
                return "不正確的 secret";

            case 300:
                return "資料庫錯誤";
            case 301:
                return "憑證已註冊(開通)";
            case 302:
                return "憑證已過期";
            case 303:
                return "憑證已註銷";
            case 304:
                return "憑證未註冊(開通)";
            case 305:
                return "憑證申請失敗原因";
            case 306:
                return "憑證仍然有效";
            case 307:
                return "找不到憑證";
            case 308:
                return "註銷失敗";
            case 309:
                return "未知的錯誤";
            case 310:
                return "請使用RenewCA來展延憑證";
            case 311:
                return "驗證失敗";
            case 312:
                return "無法取得憑證序號";
            case 313:
                return "您未辦理網路憑證密碼袋";
            case 314:
                return "憑證申請張數已達上限";
            case 315:
                return "使\u2f64用者無有效密碼袋";
            case 316:
                return "密碼袋已過期";
            case 317:
                return "密碼不正確";
            case 318:
                return "解譯密碼袋\u2f47日期發\u2f63生錯誤";
            case 319:
                return "憑證過期鎖定";
            case 320:
                return "RA服務暫停 (訊息內容會以RAO設定的為主)";

            default:
                return "";
        }
    }

    protected String makeCommonName(String cn, String signerID)
    {
        return signerID;
    }
}
