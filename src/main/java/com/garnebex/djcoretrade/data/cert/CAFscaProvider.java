/*
 * Manages one user's FSCA certificate on the device and the server flows around it. The
 * certificate bundle (Base64 PFX plus CSR) lives in a per-signer JSON file with an LRU cache in
 * front of it. setupUserCert loads the bundle into a library object that is built and called by
 * reflection, and signing and certificate queries then read from that object. Apply, extend,
 * delete, check and activate each fill a CertFlowContext, pass it to the center's callback to
 * prepare, and send it through performFlowContext, which encrypts fields and posts via the trade
 * service. Replies are XML flattened by parseRAData and judged by handleRADataError. init must run
 * first.
 */
package com.garnebex.djcoretrade.data.cert;

import android.util.Base64;
import android.util.LruCache;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback.CertFlowStatus;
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
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAFscaProvider implements ICertProvider
{
    /**
     * Name of the root's child elements whose text parseRAData collects; the match ignores case,
     * so <RA> counts as well.
     */
    private static final String RA_ROOT = "ra";
    private static final String RA_CODE = "code";
    private static final String RA_MSG = "msg";
    private static final String RA_CERT = "cert";

    private static final String RA_ERROR = "Error";
    private static final String RA_ERR_CODE = "Code";
    private static final String RA_ERR_MSG = "Msg";
    private static final String RA_ERR_EXTRA = "ExtraMsg";

    /**
     * Key length in bits passed to the library's GenerateRSAKey for every new key, in both the
     * apply and the extend flow.
     */
    private static final int CA_KEY_SIZE = 2048;

    private static final double _VERSION = 1.0;

    private static final Logger logger = LoggerFactory.getLogger(CAFscaProvider.class);

    /**
     * Capacity of mCachePFX, the LRU map from signer ID to PFXData that getUserPFX fills and that
     * setUserPFX and delUserPFX keep in step with the files. With five entries, a sixth signer
     * evicts the least recently used one, which is then read from disk again on its next use.
     */
    private static final int caCacheMax = 5;

    // 以下為SignerID, String PFX 快取機制, 以降低update pfx時需與file io溝通次數  -------------------
    private LruCache<String, PFXData> mCachePFX = new LruCache<>(caCacheMax);

    /**
     * Extension of each signer's PFX file, appended by getUserPFXFilename to give
     * '<folder>/<name>.info'.
     */
    private static final String caFileExt = "info";

    /**
     * Certificate center set by init. It supplies the CA folder, the operation callback, progress
     * UI and status checks, and most methods dereference it, so init must run before them.
     */
    protected ICertCenter mCC;
    protected String mTSID;
    /**
     * Signer whose PFX the library currently holds, and that PFX's CSR. setupUserCert skips
     * reparsing when asked for this signer again. term, resetCAData and delUserPFX clear the pair
     * to force a reparse.
     */
    protected String mLastSignerID = "";
    protected String mLastCSR = "";

    /**
     * Library instance created lazily by libConstructor from mLibClass, which init sets, and
     * invoked only through reflection. Null means it has not been created yet or construction
     * threw.
     */
    protected Object mLib = null;
    protected Class mLibClass = null;

    /**
     * Account recorded by caCheck or setTradeAccount. After a successful ACTIVATE, the default
     * flow handler passes it back into caCheck, so one of those two must have run before
     * caActivate.
     */
    protected TradeAccount mCurrentAccount = null;

    public CAFscaProvider()
    {
    }


    /**
     * Loads the signer's PFX into the library and yields its CSR in mObj. Fast path: when this
     * signer was the last one loaded and the library exists, the remembered CSR is returned
     * without parsing. Otherwise getUserPFX (cache, then file) supplies the Base64 PFX, which is
     * decoded and passed with the password to ParsePKCS12. A return of 0 records the signer and
     * CSR; any other return gives ERR_CAPWDERROR with getErrorMsg text. No PFX gives ERR_NOCA, and
     * a reflection failure gives ERR_MODULE_FAILED.
     */
    protected CertOperationResult setupUserCert (String strSignerID, String strPWD)
    {
        CertOperationResult result = new CertOperationResult();

        if (strSignerID.equals(mLastSignerID) && mLib != null) {
            result.mObj = mLastCSR;
            return result;
        }

        PFXData pfxData = getUserPFX(strSignerID);
        String strPFX = (pfxData == null) ? "" : pfxData.pfx;
        String strCSR = (pfxData == null) ? "" : pfxData.csr;

        // -- setup user cert ------------------------------------------------------------------------
        if (strPFX != null && !strPFX.isEmpty())
        {
            // -- fire ParsePKCS12() -----------------
            byte[] byPfxArray = Base64.decode(strPFX, 0);

            // libConstructor creates the library object on first use. If mLib is still null
            // afterwards, the parse step below is skipped and the result keeps whatever code it
            // had.
            try	{ libConstructor(); } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
                result.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
                result.mMsg = e.getLocalizedMessage();
            }// unable init dll

            if (mLib != null)	{
                try
                {
                    Method m = mLibClass.getMethod("ParsePKCS12", byte[].class, String.class);
                    m.setAccessible(true);
                    // A return of 0 is treated as success. Later GetCert and GetPrivateKey calls
                    // read from the library object without being given the PFX again, so they
                    // depend on this call having succeeded.
                    int r = (Integer) m.invoke(mLib, byPfxArray, strPWD);

                    if (r == 0)	{ // -- decrypt success --
                        result.mObj = strCSR;
                        mLastSignerID = strSignerID;
                        mLastCSR = strCSR;
                    }	else {
                        // -- decrypt fail, password error --

                        result.mCode = ICertOperationResult.CertResultCode.ERR_CAPWDERROR;
                        result.mMsg = getErrorMsg(r);
                    }
                }
                catch (Exception e)
                {
                    // -- firing fail --
                    e.printStackTrace();
                    logger.error(e.getLocalizedMessage());
                    result.mCode = ICertOperationResult.CertResultCode.ERR_MODULE_FAILED;
                    result.mMsg = e.getLocalizedMessage();
                }
            }
        }
        else
        {
            result.mCode = ICertOperationResult.CertResultCode.ERR_NOCA;
            result.mMsg = "Can not find user's PFX file!";
        }

        return result;
    }


    /**
     * Persists a signer's CSR and Base64 PFX as a JSON object {catype:'FSCA', csr, pfx} in the
     * file named by getUserPFXFilename, replacing earlier content. It then puts the same data into
     * mCachePFX so getUserPFX need not read the file back. The cache is touched only after the
     * write succeeds; any exception returns false and leaves the cache as it was.
     */
    protected boolean setUserPFX (String strSignerID, String strCSR, String strPFX)
    {
        // 存檔時同步將pfx放入mCachePFX裡面
        BufferedWriter bw = null;
        boolean isOK = false;

        try {
            JSONObject json = new JSONObject();
            json.put("catype", "FSCA");
            json.put("csr", strCSR);
            json.put("pfx", strPFX);

            logger.info("<CA>setUserPFX");

            final String fileName = getUserPFXFilename(strSignerID);

            File file = new File(fileName);
            bw = new BufferedWriter(new FileWriter(file));
            String strJson = json.toString();
            bw.write(strJson);

            // The explicit close flushes the data before the cache is updated. closeQuietly in the
            // finally block covers the error path, where this close is never reached.
            bw.close();

            // 取得strPFX後同步放入mCachePFX內
            PFXData caData = new PFXData();
            caData.catype = "FSCA";
            caData.csr = strCSR;
            caData.pfx = strPFX;
            mCachePFX.put(strSignerID, caData);

            isOK = true;
        } catch (Exception e) {
            isOK = false;

            logger.info("<CA>setUserPFX: write file error.");

            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
        }
        finally
        {
            DjHelper.closeQuietly(bw);
            logger.info("<CA>setUserPFX:safeCloseStream");
        }

        return isOK;
    }

    /**
     * Stores the center, the trade-service ID and the library class; the library object itself is
     * not created until libConstructor runs. Always returns true.
     */
    @Override
    public boolean init(ICertCenter parent, String tsid, Class libClass)
    {
        mCC = parent;
        mTSID = tsid;
        mLibClass = libClass;

        return true;
    }

    /**
     * Drops the loaded signer and the library object, so the next operation builds a fresh library
     * instance and parses the PFX again. mCachePFX keeps its entries.
     */
    @Override
    public void term()
    {
        mLastSignerID = "";
        mLastCSR = "";
        mLib = null;
    }

    @Override
    public String getTSID()
    {
        return mTSID;
    }

    /**
     * Signs strSignData for a signer in four steps. First setupUserCert loads the PFX. Next the
     * certificate's not-after string is parsed as 14-digit yyyyMMddHHmmss and compared with
     * SystemStatus's last update time. Then the library's Sign runs with the private key,
     * password, certificate and data bytes. Finally the library error code is checked. Any error
     * code from the first two steps returns at once. A Sign exception or a non-zero GetErrorCode
     * becomes ERR_INTERNAL. On success mObj is a CertSignature holding the original text and the
     * ASCII bytes of the returned signature string.
     */
    @Override
    public ICertOperationResult signData(String strSignerID, String strCAKey, String strPWD, String strSignData, CASignType stSignType)
    {
        CertOperationResult result = setupUserCert(strSignerID, strPWD);

        String signResult = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date systime = SystemStatus.getInstance().getLastUpdate();

        // validate certificate
        String strCert = "";

        // Expiry is checked only when the library object exists. Parse or reflection errors here
        // are logged and leave the result code unchanged, so signing still goes ahead.
        if (mLib != null) {
            try {
                strCert = (String)InvokeLibAPI("GetCert", "");
                String notAfter = (String)InvokeLibAPI("CertGetNotAfterString", strCert);
                Date expDate = format.parse(notAfter);

                // When the last update time lies after the parsed not-after instant, the code
                // becomes ERR_CAEXPIRED and the check below returns before any signing.
                if (systime.after(expDate))	{
                    result.mCode = ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
            }
        }

        // -- check cert status ------------------------------------------------------------
        if (result.mCode != ICertOperationResult.CertResultCode.NOERROR)	{ return result; } // 已回傳錯誤
        // ---------------------------------------------------------------------------------

        // ---------------------------------------------------------------------------------
        // function <- (priKey, PWD, cert, encodeData, PWD, signAlgor)
        // ---------------------------------------------------------------------------------

        try {
            // -- 取得encodeData的byte[] --
            int iAlgor_SHA256 = (Integer)InvokeLibVariable("CG_ALGOR_SHA256");
            int iAlgor_SHA1 = (Integer)InvokeLibVariable("CG_ALGOR_SHA1");

            String strPrivateKey = (String)InvokeLibAPI("GetPrivateKey", "");
            // getBytes() uses the platform default charset, UTF-8 on Android, so non-ASCII text is
            // signed as its UTF-8 bytes.
            byte[] bencodeData = strSignData.getBytes();

            Method m = mLibClass.getMethod("Sign", String.class, String.class, String.class, String[].class, byte[].class, int.class);
            m.setAccessible(true);
            // Argument order for Sign: private key, password, certificate string, a String[]
            // passed as null, the data bytes, and the library's CG_ALGOR_SHA1 value as the
            // algorithm.
            signResult = (String)m.invoke(mLib, strPrivateKey, strPWD, strCert, null, bencodeData, iAlgor_SHA1);

            // Failure is detected through the library's GetErrorCode rather than Sign's return
            // value. A non-zero code is thrown with its getErrorMsg text, and the catch below
            // turns it into ERR_INTERNAL.
            int iErrCode = (int)(Integer)InvokeLibAPI("GetErrorCode", "");
            if (iErrCode != 0)
            {
                throw new Exception(getErrorMsg(iErrCode));
            }
        } catch (Exception e) {
            if (AppDebug.isDebuggable())
                logger.debug("憑證簽章失敗: {}", e.getLocalizedMessage());
            e.printStackTrace();
            result.mCode = ICertOperationResult.CertResultCode.ERR_INTERNAL;
            result.mMsg = e.getLocalizedMessage();
            return result;
        }

        // -- return --------------------------------------------------------------------------
        CertSignature res = new CertSignature();

        try {
            res.signString = strSignData;
            // The signature comes back as a text string and is stored as its ASCII bytes alongside
            // the signed text.
            res.signData = signResult.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        result.mObj = res;

        return result;
    }
    /**
     * Callback form. It takes the signer ID, key and mMima from the account's CA data, runs the
     * synchronous signData on the calling thread, and hands the result to resultCallback before
     * returning.
     */
    @Override
    public void signData (TradeAccount account, String signData, CASignType stSignType, ICertOperationResultCallback resultCallback)
    {
        logger.info("signData");

        TradeAccount.CAAccountData caData = account.getCAAccData();

        ICertOperationResult result = signData(caData.mCAID, caData.mCAKey, caData.mMima, signData, stSignType);
        resultCallback.onComplete(account, result);
    }

    /**
     * Signs with whatever certificate the library already holds, without loading a PFX or checking
     * expiry, so setupUserCert (through signData or getCAData) must already have run for the
     * intended signer. With no library object or no certificate, it returns with only signString
     * set. If signing throws, signResult stays '' and signData becomes an empty array. Errors are
     * only logged.
     */
    @Override
    public CertSignature signData2 (String strPWD, String strSignData, CASignType stSignType) {
        CertSignature res = new CertSignature();
        res.signString = strSignData;

        // validate certificate
        String strCert = "";

        if (mLib != null) {
            try {
                strCert = (String) InvokeLibAPI("GetCert", "");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
            }
        }

        // -- 若無憑證, 回傳 ---------------------------------------------------------------------------------
        if (DjHelper.isNullOrEmpty(strCert)) { return res; }

        // -- 有憑證作簽章 ---------------------------------------------------------------------------------
        // function <- (priKey, PWD, cert, encodeData, PWD, signAlgor)

        String signResult = "";

        try {
            // -- 取得encodeData的byte[] --
            int iAlgor_SHA256 = (Integer) InvokeLibVariable("CG_ALGOR_SHA256");
            int iAlgor_SHA1 = (Integer) InvokeLibVariable("CG_ALGOR_SHA1");

            String strPrivateKey = (String)InvokeLibAPI("GetPrivateKey", "");
            byte[] bencodeData = strSignData.getBytes();

            Method m = mLibClass.getMethod("Sign", String.class, String.class, String.class, String[].class, byte[].class, int.class);
            m.setAccessible(true);
            signResult = (String)m.invoke(mLib, strPrivateKey, strPWD, strCert, null, bencodeData, iAlgor_SHA1);

            int iErrCode = (int)(Integer)InvokeLibAPI("GetErrorCode", "");
            if (iErrCode != 0)
            {
                throw new Exception(getErrorMsg(iErrCode));
            }
        } catch (Exception e) {
            if (AppDebug.isDebuggable())
                logger.debug("憑證簽章失敗: {}", e.getLocalizedMessage());
            e.printStackTrace();
        }

        try {
            res.signData = signResult.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public CertAuthority getCAType() {
        return CertAuthority.FSCA;
    }

    /**
     * Loads the signer's PFX via setupUserCert and returns that result unchanged on error. It then
     * reads the certificate from the library: the GetCert string, plus subject, serial number,
     * not-before and not-after strings and issuer through the CertGet* methods. It adds the CSR
     * kept by setupUserCert and a SHA-1 hex fingerprint from getCADigest, and returns the map
     * wrapped in a CAInfo as mObj.
     */
    @Override
    public ICertOperationResult getCAData(String strSignerID, String strCAKey, String strPWD)
    {
        CertOperationResult result = setupUserCert(strSignerID, strPWD);

        if (result.mCode != ICertOperationResult.CertResultCode.NOERROR)	{ return result; } // 產生CAInfo前, 已存在錯誤

        HashMap<CAInfo.CAKey, Object> info_data = new HashMap<CAInfo.CAKey, Object>();
        // Each getter below receives this cert string. If GetCert yielded null or '', InvokeLibAPI
        // switches to the no-argument overload of the same method name.
        String cert = (String)InvokeLibAPI("GetCert", "");
        info_data.put(CAInfo.CAKey.CERT, cert);
        info_data.put(CAInfo.CAKey.CN, InvokeLibAPI("CertGetSubject", cert));
        info_data.put(CAInfo.CAKey.SN, InvokeLibAPI("CertGetSerialNumber", cert));
        info_data.put(CAInfo.CAKey.STARTTIME, InvokeLibAPI("CertGetNotBeforeString", cert));
        info_data.put(CAInfo.CAKey.ENDTIME, InvokeLibAPI("CertGetNotAfterString", cert));
        // result.resultData() still holds the CSR that setupUserCert placed in mObj; mObj is
        // replaced by the CAInfo only after this line.
        info_data.put(CAInfo.CAKey.CSR, result.resultData());
        info_data.put(CAInfo.CAKey.ISSUER, InvokeLibAPI("CertGetIssuer", cert));
        info_data.put(CAInfo.CAKey.FINGER, getCADigest(cert));

        ICAInfo caInfo = new CAInfo(info_data);
        result.mObj = caInfo;

        return result;
    }

    /**
     * When the library object doesn't exist yet, the whole lookup, including library construction
     * and PFX parsing, runs as a Runnable on CaExecutor.instance, and the callback fires from
     * there. Once the library exists, the lookup runs on the caller's thread and the callback
     * fires before this method returns. The password is the CA ID when the center says so for this
     * TSID, and mMima otherwise.
     */
    @Override
    public void getCAData (TradeAccount account, ICertOperationResultCallback resultCallback)
    {
        if (mLib == null)
        {
            Runnable r = createGetCADataRunnable(account, resultCallback);
            CaExecutor.instance.execute(r);
        }
        else
        {
            TradeAccount.CAAccountData caData = account.getCAAccData();
            String strCAID = caData.mCAID;
            String strCAKey = caData.mCAKey;
            String tsid = account.getTSID();

            String strPWD;
            if (mCC.isUseCAIDasPassword(tsid))
                strPWD = caData.mCAID;
            else
                strPWD = caData.mMima;

            ICertOperationResult result = getCAData(strCAID, strCAKey, strPWD);
            resultCallback.onComplete(account, result);
        }
    }

    /**
     * Forgets the loaded signer so the next setupUserCert parses the PFX again; the library object
     * and the PFX cache stay. Returns null instead of a result object.
     */
    @Override
    public ICertOperationResult resetCAData ()	{
        mLastSignerID = "";
        mLastCSR = "";

        return null;
    }

    /**
     * A null account or null CA data gives ''. Otherwise the fingerprint is taken from the
     * certificate the library currently holds (GetCert), not from anything read off the account.
     * The account's PFX must therefore already be loaded for the digest to belong to it.
     */
    @Override
    public String getCADigest(TradeAccount account)	{
        String strResult = "";

        if (account == null)    {
            logger.error("getCADigest：TradeAccount為Null");
            return strResult;
        }

        if (account.getCAAccData() == null)
        {
            logger.error("getCADigest：CAAccData為Null");
            return strResult;
        }

        String caCert = (String)InvokeLibAPI("GetCert", "");

        if (DjHelper.isNullOrEmpty(caCert)) return strResult;

        String digest = getCASHA1(caCert);

        if (!DjHelper.isNullOrEmpty(digest))
        {
            strResult = digest;
        }

        return strResult;
    }

    @Override
    public void setTradeAccount (TradeAccount account)
    {
        mCurrentAccount = account;
    }

    /**
     * Same digest as the public overload, but for a certificate string already in hand. Null or
     * empty input gives '', as does a failed hash.
     */
    private String getCADigest(final String caCert)
    {
        String strResult = "";

        if (DjHelper.isNullOrEmpty(caCert)) return strResult;

        String digest = getCASHA1(caCert);

        if (!DjHelper.isNullOrEmpty(digest))
        {
            strResult = digest;
        }

        return strResult;
    }

    /**
     * SHA-1 over the certificate string's default-charset bytes, rendered as lowercase hex with
     * two characters per byte, 40 in all. Each byte is masked with 0xff so negative bytes print as
     * two digits: -1 becomes 'ff', and 10 becomes 'a', which is padded to '0a'. Returns '' if the
     * SHA-1 algorithm is unavailable.
     */
    private String getCASHA1(String caCert)
    {
        String str = "";

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(caCert.getBytes());
            byte byData[] = md.digest();

            // convert the byte to hex format
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<byData.length;i++) {
                String hex = Integer.toHexString(0xff & byData[i]);
                if(hex.length()<2) hexString.append(0);
                hexString.append(hex);
            }

            str = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Two-stage apply. First a CHKCASTATUS request for the signer is prepared silently and posted.
     * Its reply must parse and pass handleRADataError, and raData[1] supplies the common name. The
     * success handler then runs caApplyImpl, which creates a key and CSR for that name and posts
     * the APPLY request. Errors from either stage go through notifyCertFlowError. The value
     * returned here reflects only the first preparation and post.
     */
    @Override
    public ICertOperationResult caApply(TradeAccount account, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caApply");

        TradeAccount.CAAccountData caData = account.getCAAccData();

        final String strFinTSID = account.getTSID();
        final String strFinSignerID = caData.mCAID;
        // Password rule shared by the flows: accounts whose TSID is marked for it use the CA ID
        // itself as the PFX password, and all others use mMima.
        final String strFinPWD = (CertCenter.getInstance().isUseCAIDasPassword(strFinTSID)) ? caData.mCAID: caData.mMima;
        final String strFinPID = account.getPID();

        final CertFlowContext finalCtx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
        {
            final CertFlowContext _localCtx = finalCtx;
            _localCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
            _localCtx.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);
            _localCtx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, strFinTSID, CertAuthority.FSCA));
            _localCtx.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        // Preparation runs with the silent flag true; any status other than SUCCESS returns an
        // error before a request is sent.
        if (mCC.getOperationCallback().onCertFlowPrepareData(this, finalCtx, true) != ICertOperationCallback.CertFlowStatus.SUCCESS)
        {
            String strMessage = String.format("(%s):onCertFlowPrepareData fail ", strFinSignerID);
            logger.info(strMessage);

            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to Apply CA failed when checking old data! (%s)", strFinSignerID));
        }

        final CAFscaProvider thisProvider = this;
        return performFlowContext(finalCtx, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString)
            {
                // Progress UI is dismissed and the center's in-process account is cleared before
                // the reply is examined, so every exit from this handler leaves both reset.
                mCC.dismissProgressBar();
                cleanCertCenterCAProcessAcc();

                String strResult = new String(responseString);
                List<String> raData = thisProvider.parseRAData(strResult);

                if (raData == null) {
                    String strMessage = String.format("caApply:parseRAData fail-[%s]", strResult);
                    CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    CAFscaProvider.this.notifyCertFlowError(finalCtx, result);
                    return;
                }

                ICertOperationResult r = handleRADataError (raData, CertFlowContext.FlowCode.DELETE, false, null);
                if (r != null) {
                    if (mCC != null) {
                        logger.info("<APPLY> handleRADataError fail.");

                        CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                        CAFscaProvider.this.notifyCertFlowError(flCtxBackup, r);
                    }
                    return;
                }

                String strCN = "";
                // raData[1] becomes the subject CN of the new CSR. A one-element reply leaves it
                // '', and the CSR subject is then just 'CN='.
                if (raData.size()>1)
                    strCN = raData.get(1);

                ICertOperationResult result = caApplyImpl(strFinSignerID, strFinPWD, strFinPID, strFinTSID, cbFinCertFlow, strCN);
                if (result != null)
                {
                    if (result.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
                    {
                        if (mCC != null) {
                            logger.info("<APPLY> caApplyImpl fail.");

                            CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                            CAFscaProvider.this.notifyCertFlowError(flCtxBackup, result);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                mCC.dismissProgressBar();

                cleanCertCenterCAProcessAcc();

                if (mCC != null) {
                    String strMessage = (errorResponse != null) ? String.format("CA process fail!\r\n%s", new String(errorResponse)) : "CA process fail response is empty!";
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                    CAFscaProvider.this.notifyCertFlowError(flCtxBackup, result);
                }
            }
        });
    }

    /**
     * Second apply stage. It builds an APPLY context carrying signer, password, PID, CN, TSID and
     * the optional flow callback, generates a key and CSR through the library, and stores both in
     * the context. It then prepares the context non-silently and posts it. Its own handler stores
     * the returned certificate, rebuilds the PFX file and notifies the center and the user
     * callback. Key or CSR failure, or a FAILURE preparation, returns ERR_INTERNAL. Any other
     * non-SUCCESS status returns a default result without posting.
     */
    protected ICertOperationResult caApplyImpl(String strSignerID, String strPWD, String strPID, String strTSID, ICertFlowCallback cbCertFlow, String strCN) {
        String strRSAkey = "";
        String strCSR = "";

        logger.info("<CA>caApplyImpl");

        final CertFlowContext flowContext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);

        {
            if (cbCertFlow != null)
                flowContext.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);

            flowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, strSignerID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PWD, strPWD);
            flowContext.data.put(CertFlowContext.FlowDataKey.PID, strPID);

            flowContext.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.APPLY, strTSID, CertAuthority.FSCA));
            flowContext.data.put(CertFlowContext.FlowDataKey.CN, strCN);
            flowContext.data.put(CertFlowContext.FlowDataKey.TSID, strTSID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        try {
            // step.1 produce RSAKey
            strRSAkey = generateRSAkey(strPWD);

            // step.2 produce CSR
            strCSR = fillCSR(strPWD, strCN, strRSAkey);

            {
                flowContext.data.put(CertFlowContext.FlowDataKey.RSAKEY, strRSAkey);
                flowContext.data.put(CertFlowContext.FlowDataKey.CSR, strCSR);
            }

        } catch (Exception e) {
            // the private key is never written to the log
            logger.info("caApplyImpl execption, strSignerID=({}), strRSAkey=({}), strCN=({}), strCSR=({})",
                    strSignerID, DjHelper.isNullOrEmpty(strRSAkey) ? "" : "***", strCN, strCSR);

            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare CSR to apply CA failed! (%s) (%s)", strSignerID, e.getLocalizedMessage()));
        }

        // The progress bar is dismissed before the preparation step, which here runs with the
        // silent flag false.
        dismissProgressBar();

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, flowContext, false);

        if (status == CertFlowStatus.SUCCESS)
        {
            final CAFscaProvider thisProvider = this;
            return performFlowContext(flowContext, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                    // Status starts as FAILURE so that every early return below leaves the context
                    // marked failed; only a fully written PFX switches it to SUCCESS.
                    flowContext.status = CertFlowContext.FlowStatus.FAILURE;

                    String strResult = new String(responseString);
                    List<String> raData = thisProvider.parseRAData(strResult);

                    if (AppDebug.isDebuggable())
                        logger.debug("FSCA CA Apply Post Result {}", strResult);

                    if (raData == null)	{
                        String strMessage = String.format("caApplyImpl:parseRAData fail-[%s]", strResult);
                        CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                        notifyCertFlowError(flowContext, result);
                        return;
                    }

                    ICertOperationResult r = handleRADataError(raData, flowContext.code, false, false);
                    if (r != null) {
                        notifyCertFlowError(flowContext, r);
                        return;
                    }

                    // raData[1] of the APPLY reply is stored as the certificate, which generatePFX
                    // combines with the key and password already in this context.
                    flowContext.data.put(CertFlowContext.FlowDataKey.CERT, raData.get(1));
                    if (!generatePFX(flowContext)) {
                        notifyCertFlowError(flowContext, new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, "Compose PFX failed!"));
                        return;
                    }

                    flowContext.status = CertFlowContext.FlowStatus.SUCCESS;
                    notifyCertFlow(flowContext);
                    notifyUserCertFlow(flowContext);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String strMessage = (errorResponse != null) ? String.format("CA process fail!\r\n%s", new String(errorResponse)) : "CA process fail response is empty!";
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                    // This path calls the center's error callback directly with a new context, so
                    // the flow callback stored in flowContext is not called.
                    mCC.getOperationCallback().onCertFlowError(flCtxBackup, result);
                }
            });

        } else if (status == CertFlowStatus.FAILURE) {
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare data to apply CA failed! (%s)", strSignerID));
        }

        return new CertOperationResult();
    }

    /**
     * Deletes the signer's certificate on the server. getCAData supplies the current subject, from
     * which findCN extracts the CN; with no local certificate the CN is ''. SHOWNOTIFY holds
     * !bSilence, which silences the default handler and notifyCertFlowError for silent deletes,
     * and bSilence is also passed as the preparation's silent flag. On success the default handler
     * in performFlowContext removes the local PFX file and its cache entry.
     */
    @Override
    public ICertOperationResult caDelete(TradeAccount account, ICertFlowCallback cbCertFlow, boolean bSilence) {
        logger.info("<CA>caDelete");

        TradeAccount.CAAccountData caData = account.getCAAccData();

        String strSignerID = caData.mCAID;
        String strTSID = account.getTSID();

        String strPWD = (mCC.isUseCAIDasPassword(strTSID)) ? caData.mCAID: caData.mMima;
        String strPID = account.getPID();

        ICertOperationResult caResult = getCAData(strSignerID, "", strPWD);
        ICAInfo caInfo = (ICAInfo)caResult.resultData();

        final CertFlowContext flowContext = new CertFlowContext(CertFlowContext.FlowCode.DELETE);
        {
            if (cbCertFlow != null)
                flowContext.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);

            flowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, strSignerID);
            flowContext.data.put(CertFlowContext.FlowDataKey.SHOWNOTIFY, !bSilence);
            flowContext.data.put(CertFlowContext.FlowDataKey.TSID, strTSID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PID, strPID);

            flowContext.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.DELETE, mTSID, CertAuthority.FSCA));
            flowContext.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo == null ? "" : caInfo.CommonName()));
            flowContext.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, flowContext, bSilence);

        if (status == CertFlowStatus.SUCCESS)
        {
            return performFlowContext(flowContext, null);
        }
        else
        if (status == CertFlowStatus.FAILURE)
        {
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare data to Delete CA failed! (%s)", strSignerID));
        }

        return new CertOperationResult();
    }

    /**
     * Asks the server for the signer's status without changing local state. A CHKCASTATUS context,
     * with CN, serial number and CSR added when the local PFX loads, is prepared silently. It is
     * posted with createGetServerStatusCheckCaStatusHandler, which turns raData[3] and raData[7]
     * into a status result for certServerStatusCallback.
     */
    @Override
    public ICertOperationResult getServerStatus(TradeAccount account, String strTSID, ICertOperationCallback certOperationCallback, ICertServerStatusCallback certServerStatusCallback)
    {
        logger.info("<CA>getServerStatus");

        if (mCC == null) {
            logger.error("getServerStatus：CertCenter為null");
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!, mcc null"));
        }

        CertFlowContext flowContext = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
        TradeAccount.CAAccountData caAccData = account.getCAAccData();
        {
            flowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, caAccData.mCAID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PID, account.getPID());
            flowContext.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, account.getTSID(), CertAuthority.FSCA));
            flowContext.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        String strPWD = (mCC.isUseCAIDasPassword(account.getTSID())) ? caAccData.mCAID: caAccData.mMima;
        ICertOperationResult caResult = getCAData(caAccData.mCAID, caAccData.mCAKey, strPWD);
        ICAInfo caInfo = (ICAInfo)caResult.resultData();

        if (caInfo != null)
        {
            flowContext.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo.CommonName()));
            flowContext.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            flowContext.data.put(CertFlowContext.FlowDataKey.CSR, caInfo.CSR());
        }

        {
            CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, flowContext, true);

            if (status == CertFlowStatus.SUCCESS)
            {
                return performFlowContext(flowContext, createGetServerStatusCheckCaStatusHandler(certOperationCallback, certServerStatusCallback));
            }
            else if (status == CertFlowStatus.FAILURE)
            {
                return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
            }
        }

        return new CertOperationResult();
    }

    /**
     * Splits a subject string on runs of commas, semicolons and whitespace and keeps the last
     * token containing 'CN=', with that text removed. Example: 'C=TW, O=Dept, CN=user01' splits
     * into [C=TW, O=Dept, CN=user01] and yields 'user01'. Null or empty input, or no CN token,
     * gives ''. A CN value with a space is cut at the space, because spaces also split.
     */
    public static String findCN(String strTarget)
    {
        if (DjHelper.isNullOrEmpty(strTarget))
            return "";

        String[] infos = strTarget.split("[,;\\s]+");

        String result = "";
        for (int i = 0; i < infos.length; i++) {


            if (infos[i].indexOf("CN=") != -1)
                result = infos[i].replace("CN=", "");
        }

        return result;
    }

    /**
     * Extends an existing certificate in two stages. The local PFX must load, otherwise
     * getCAData's result is returned, and its CN and serial go into a silent CHKCASTATUS request.
     * If the reply has no error, at least four fields, and status raData[3] of '31' or '0',
     * caExtendImpl starts the EXTEND request. Fewer fields, any other status, or an error from
     * handleRADataError each end in an error report with an EXTEND context.
     */
    @Override
    public ICertOperationResult caExtend (String strFinSignerID, String strFinSignerKey, String strFinPWD, String strFinPID, String strFinTSID, ICertFlowCallback cbFinCertFlow)
    {
        logger.info("<CA>caExtend");

        ICertOperationResult caResult = getCAData(strFinSignerID, "", strFinPWD);
        ICAInfo caInfo = (ICAInfo)caResult.resultData();
        if (caInfo == null) return caResult;

        final CertFlowContext finalCtx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
        {
            finalCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
            finalCtx.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);
            finalCtx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, strFinTSID, CertAuthority.FSCA));
            finalCtx.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo.CommonName()));
            finalCtx.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            finalCtx.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        if (mCC.getOperationCallback().onCertFlowPrepareData(this, finalCtx, true) != CertFlowStatus.SUCCESS)
        {
            return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
                    String.format("Prepare data to extend CA failed when checking old data! (%s)", strFinSignerID));
        }

        return performFlowContext(finalCtx, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                mCC.dismissProgressBar();

                String strResult = new String(responseString);
                List<String> raData = parseRAData(strResult);

                if (raData == null)	{
                    String strMessage = String.format("caExtend:parseRAData fail-[%s]", strResult);
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    notifyCertFlowError(finalCtx, result);
                    return;
                }

                ICertOperationResult r = handleRADataError(raData, CertFlowContext.FlowCode.CHKCASTATUS, true, false);
                if (r == null) {

                    if (raData.size() >= 4) {
                        // Example: reply fields [0, x, y, 31] start the extend; [0, x, y, 30] skip
                        // it and reach the generic 'CA process fail' error below.
                        if (raData.get(3).equalsIgnoreCase("31") || raData.get(3).equalsIgnoreCase("0")) {
                            ICertOperationResult result = caExtendImpl(strFinSignerID, strFinSignerKey, strFinPWD, strFinPID, strFinTSID, cbFinCertFlow);
                            if (result != null) {
                                if (result.resultCode() != CertOperationResult.CertResultCode.NOERROR) {
                                    if (mCC != null) {
                                        CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                                        notifyCertFlowError(flCtxBackup, result);
                                    }
                                }
                            }
                            return;
                        }
                    } else {
                        String strMessage = String.format("CA process fail!\r\n%s", new String(responseString));
                        CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);

                        CertFlowContext flowCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                        mCC.getOperationCallback().onCertFlowError(flowCtxBackup, result);
                        return;
                    }
                }

                // Reached either for an RA error (r already set) or for a status that was not
                // accepted (r still null); the second case gets a generic ERR_RASERVER carrying
                // the whole reply.
                if (r == null)
                    r = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, String.format("CA process fail!\r\n%s", strResult));
                notifyCertFlowError(new CertFlowContext(CertFlowContext.FlowCode.EXTEND), r);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (mCC != null) {
                    mCC.dismissProgressBar();

                    String strMessage = (errorResponse != null) ? String.format("CA process fail!\r\n%s", new String(errorResponse)) : "CA process fail response is empty!";
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
                    mCC.getOperationCallback().onCertFlowError(flCtxBackup, result);
                }
            }
        });
    }

    /**
     * Second extend stage. It reloads the PFX, which also checks the password, generates a fresh
     * key and a CSR for the existing CN, and posts an EXTEND context through performFlowContext's
     * default handler. On success that handler stores raData[1] as the new certificate and
     * rewrites the PFX. Load errors are returned unchanged, and key or CSR failures give
     * ERR_INTERNAL.
     */
    protected ICertOperationResult caExtendImpl (String strSignerID, String strSignerKey, String strPWD, String strPID, String strTSID, ICertFlowCallback cbCertFlow)
    {
        logger.info("<CA>caExtendImpl");

        String strRSAkey = "";
        String strCSR = "";
        String strCN = "";

        // 取得CA憑證資料
        ICertOperationResult caResult = getCAData(strSignerID, strSignerKey, strPWD);
        if (caResult.resultCode() != ICertOperationResult.CertResultCode.NOERROR) return caResult;

        final ICAInfo caInfo = (ICAInfo)caResult.resultData();

        final CertFlowContext flowContext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
        {
            flowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, strSignerID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PID, strPID);

            flowContext.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.EXTEND, strTSID, CertAuthority.FSCA));
            flowContext.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo.CommonName()));
            flowContext.data.put(CertFlowContext.FlowDataKey.PWD, strPWD);
            flowContext.data.put(CertFlowContext.FlowDataKey.TSID, strTSID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());

            if (cbCertFlow != null)
                flowContext.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);
        }

        try {
            // step.1 produce RSAKey
            strRSAkey = generateRSAkey(strPWD);

            // step.2 produce CSR
            strCN = findCN(caInfo.CommonName());
            strCSR = fillCSR(strPWD, strCN, strRSAkey);

            {
                flowContext.data.put(CertFlowContext.FlowDataKey.RSAKEY, strRSAkey);
                flowContext.data.put(CertFlowContext.FlowDataKey.CSR, strCSR);
            }

        } catch (Exception e) {
            // the private key is never written to the log
            logger.info("caExtendImpl execption, strSignerID=({}), strRSAkey=({}), strCN=({}), strCSR=({})",
                    strSignerID, DjHelper.isNullOrEmpty(strRSAkey) ? "" : "***", strCN, strCSR);

            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare CSR to extend CA failed! (%s) (%s)", strSignerID, e.getLocalizedMessage()));
        }

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, flowContext, false);

        if (status == CertFlowStatus.SUCCESS)
        {
            return performFlowContext(flowContext, null);
        }
        else
        if (status == CertFlowStatus.FAILURE)
        {
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare data to extend CA failed! (%s %s)", strSignerID, strSignerKey));
        }

        return new CertOperationResult();
    }

    /**
     * Checks the signer's certificate against the server. mCurrentAccount is set first so that a
     * later ACTIVATE success can run this check again. The CHKCASTATUS context carries the
     * caller's flow callback and SHOWNOTIFY = !bSilence, plus CN, serial and CSR when the local
     * PFX loads. Its handler shows a progress dialog on start and dismisses it on finish. On
     * success it compares the local certificate's NotAfter with the system time, then hands the
     * reply to caCheckImpl, directly or after revokeCertFromServer.
     */
    @Override
    public ICertOperationResult caCheck(TradeAccount account, String strUserID, ICertFlowCallback cbCertFlow, boolean bSilence) {
        logger.info("<CA>caCheck");

        mCurrentAccount = account;

        CertFlowContext finalCtx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);

        TradeAccount.CAAccountData caData = account.getCAAccData();

        final String strFinTSID = account.getTSID();
        final String strFinSignerID = caData.mCAID;
        final String strFinSingerKey = caData.mCAKey;
        final String strFinPWD = mCC.isUseCAIDasPassword(strFinTSID) ? caData.mCAID : caData.mMima;
        final String strFinPID = account.getPID();

        {
            finalCtx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);
            finalCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
            finalCtx.data.put(CertFlowContext.FlowDataKey.SHOWNOTIFY, !bSilence);
            finalCtx.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);

            finalCtx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, mTSID, CertAuthority.FSCA));
            finalCtx.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        ICertOperationResult caResult = getCAData(strFinSignerID, strFinSingerKey, strFinPWD);
        ICAInfo caInfo = (ICAInfo)caResult.resultData();

        if (caInfo != null)
        {
            finalCtx.data.put(CertFlowContext.FlowDataKey.CN, findCN(caInfo.CommonName()));
            finalCtx.data.put(CertFlowContext.FlowDataKey.SN, caInfo.SeqNO());
            finalCtx.data.put(CertFlowContext.FlowDataKey.CSR, caInfo.CSR());
        }

        if (mCC == null) {
            logger.info("<CA>mcc null");
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!, mcc null"));
        }

        {
            CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, finalCtx, true);

            if (status == CertFlowStatus.SUCCESS)
            {
                CAFscaProvider thisProvider = this;
                ICertOperationResult result = performFlowContext(finalCtx, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The dialog title comes from the operation callback for CHKCASTATUS. The
                        // dispatch in performFlowContext calls onFinish after either success or
                        // failure, so the dialog is always closed there.
                        String strTitle = mCC.getOperationCallback().getCertFlowTitleString(CertFlowContext.FlowCode.CHKCASTATUS);
                        mCC.showProgressbarDialog(strTitle);
                    }

                    @Override
                    public void onFinish() {
                        mCC.dismissProgressBar();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                        String strResult = new String(responseString);
                        List<String> raData = parseRAData(strResult);

                        if (raData == null) {
                            String strMessage = String.format("caCheck:parseRAData fail-[%s]", strResult);
                            CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                            notifyCertFlowError(finalCtx, result);
                            return;
                        }

                        boolean haveCA = false;
                        Boolean bCAExpire = null;

                        // The local certificate is read again when the reply arrives, so a PFX
                        // removed in the meantime counts as no CA. bCAExpire stays null when there
                        // is no local certificate, which distinguishes that case from a
                        // certificate that has not expired.
                        ICAInfo caInfo = (ICAInfo) getCAData(strFinSignerID, strFinSingerKey, strFinPWD).resultData();
                        if (caInfo != null) {
                            Date systime = SystemStatus.getInstance().getLastUpdate();
                            haveCA = true;

                            Date expireDate = caInfo.NotAfter();
                            if (systime.after(expireDate))
                                bCAExpire = true;
                            else
                                bCAExpire = false;
                        }

                        // Reply positions read here: [0] is the result code, [3] the status, and
                        // [7] the value passed on as revoke; positions that don't exist become ''.
                        // Example: a five-field reply gives status = raData[3] and revoke = ''.
                        String strCode = (raData.size() > 0) ? raData.get(0) : "";
                        String status = (raData.size() > 3) ? raData.get(3) : "";
                        String revoke = (raData.size() > 7) ? raData.get(7) : "";

                        logger.info("<CA>caCheck: status=({}), code=({}), strCode=({}), raData size=({})",
                                status, revoke, strCode, raData.size());

                        // A '99001' code with no local certificate first sends a DELETE for the
                        // server's copy, with raData[1] as CN, and runs caCheckImpl from that
                        // request's success handler. Every other case runs caCheckImpl
                        // immediately.
                        if (caInfo == null && strCode.equalsIgnoreCase("99001")) {
                            logger.info("<CA>caCheck():code={}", strCode);
                            String strTargetCN = "";
                            if (raData.size() > 1)	strTargetCN = raData.get(1);

                            revokeCertFromServer(strFinSignerID, strFinPID, strTargetCN, raData, haveCA, bCAExpire,
                                    account, strUserID, status, revoke, bSilence, cbCertFlow, finalCtx);
                        } else {
                            caCheckImpl(raData, haveCA, bCAExpire, account, strUserID, status, revoke, bSilence, cbCertFlow, finalCtx, thisProvider);
                            return;
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String strMessage = (errorResponse != null) ? String.format("CA process fail!\r\n%s", new String(errorResponse)) : "CA process fail response is empty!";
                        CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                        CertFlowContext backup = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
                        mCC.getOperationCallback().onCertFlowError(backup, result);
                    }
                });

                // A result other than NOERROR here means encryption failed inside
                // performFlowContext and no request went out.
                if (result != null)
                {
                    if (result.resultCode() != ICertOperationResult.CertResultCode.NOERROR)
                        mCC.dismissProgressBar();
                }

                return result;
            }
            else
            if (status == CertFlowStatus.FAILURE) {
                return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
            }
        }

        return new CertOperationResult();
    }

    /**
     * Sends an ACTIVATE request using the serial number of the certificate the library currently
     * holds, so the signer's PFX must already be loaded. PID, birth value and AID travel in the
     * context, and performFlowContext encrypts them into p1 to p3 when CERTTYPE is '2'. On success
     * the default handler calls caCheck silently with mCurrentAccount, the signer ID and the flow
     * callback.
     */
    @Override
    public ICertOperationResult caActivate(String strSignerID, String strPID, String strAID, String strBirth, ICertFlowCallback cbCertFlow) {
        logger.info("<CA>caActivate");

        // 取得CA憑證資料
        String cert = (String)InvokeLibAPI("GetCert", "");
        String str = (String)InvokeLibAPI("CertGetSerialNumber", cert);

        final CertFlowContext flowContext = new CertFlowContext(CertFlowContext.FlowCode.ACTIVATE);
        {
            flowContext.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);
            flowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, strSignerID);

            flowContext.data.put(CertFlowContext.FlowDataKey.PID, strPID);
            flowContext.data.put(CertFlowContext.FlowDataKey.BIRTH, strBirth);

            flowContext.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.ACTIVATE, mTSID, CertAuthority.FSCA));
            flowContext.data.put(CertFlowContext.FlowDataKey.SN, str);
            flowContext.data.put(CertFlowContext.FlowDataKey.AID, strAID);
            flowContext.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        CertFlowStatus status = mCC.getOperationCallback().onCertFlowPrepareData(this, flowContext, true);

        if (status == CertFlowStatus.SUCCESS)
        {
            return performFlowContext(flowContext, null);
        }
        else if (status == CertFlowStatus.FAILURE) {
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Activate CA failed!"));
        }

        return new CertOperationResult();
    }

    /**
     * Creates a key through the library's GenerateRSAKey(bits, password, algorithm) with
     * CA_KEY_SIZE bits and the CG_ALGOR_SHA1 constant, and returns the key string the library
     * produces. A non-zero GetErrorCode afterwards throws with the hint text plus getErrorMsg; the
     * apply and extend callers turn that into ERR_INTERNAL.
     */
    protected String generateRSAkey (String strPWD) throws Exception
    {
        String strResult = "";
        String errHint = "產生RSAKey失敗:";

        libConstructor();

        // -- RSAKey 一般建議為2048bit 以上 --
        // -- function <- function GenerateRSAKey(RsaKeyBits, Password, signAlgor) --
        // -- CG_ALGOR_SHA1      160 bits i.e. 20 Bytes --
        int sign_alogr = (Integer) InvokeLibVariable("CG_ALGOR_SHA1");
        Method m = mLibClass.getMethod("GenerateRSAKey", int.class, String.class, int.class);
        m.setAccessible(true);
        strResult = (String)m.invoke(mLib,CA_KEY_SIZE, strPWD, sign_alogr);

        int ErrCode = (int)(Integer)InvokeLibAPI("GetErrorCode", "");
        if (ErrCode != 0) {
            errHint += getErrorMsg(ErrCode);
            throw new Exception(errHint);
        }

        return strResult;
    }

    /**
     * Builds a PKCS#10 request through CreatePKCS10 from the key string and its password. The
     * subject is 'CN=<name>' (name user01 gives 'CN=user01'), followed by the CG_ALGOR_SHA256
     * constant and a final 0 argument. Errors are read from GetErrorCode and thrown as in
     * generateRSAkey.
     */
    protected String fillCSR (String strPWD, String strCN, String strRSAKey) throws Exception
    {
        String strResult = "";
        String errHint = "產生CSR失敗:";

        libConstructor();

        // -- function <- CreatePKCS10(PrivateKey, PrivateKeyPWD, Subject, signAlgor, Ver) : 剛填完的CSR --
        // -- CG_ALGOR_SHA256 256 bits i.e. 32 Bytes --

        int sign_alogr = (Integer)InvokeLibVariable("CG_ALGOR_SHA256");

        Method m = mLibClass.getMethod("CreatePKCS10", String.class, String.class, String.class, int.class, int.class);
        m.setAccessible(true);

        String strSubject = String.format("CN=%s", strCN);
        strResult = (String)m.invoke(mLib, strRSAKey, strPWD, strSubject, sign_alogr, 0);

        int ErrCode = (int)(Integer)InvokeLibAPI("GetErrorCode", "");
        if (ErrCode != 0) {
            errHint += getErrorMsg(ErrCode);
            throw new Exception(errHint);
        }

        return strResult;
    }

    /**
     * Sends one flow request. Every caller in this class runs onCertFlowPrepareData on the context
     * first, and this method reads FLOWPOSTDATA and CERTTYPE from it. Each field is encrypted with
     * a timestamped cipher using the app ID and the SystemStatus time, and only the key from
     * encrypting FLOWPOSTDATA goes into the header. The request goes out through the InfoQuery
     * trade service for mTSID, driving the handler's onStart, onSuccess or onFailure, then
     * onFinish. The returned result covers only the encryption step: ERR_INTERNAL on failure,
     * otherwise NOERROR.
     */
    @Override
    public ICertOperationResult performFlowContext (CertFlowContext flowContext, final AsyncHttpResponseHandler handler)	{
        String params = (String)flowContext.data.get(CertFlowContext.FlowDataKey.FLOWPOSTDATA);
        String sdid = AppContextHolder.getAppBuildInfo().getAppID();
        String certtype = (String)flowContext.data.get(CertFlowContext.FlowDataKey.CERTTYPE);

        if (AppDebug.isDebuggable())
            logger.debug("FSCA CA post params Post:{} ,CertType :{}",params,certtype);

        String encParams = "";
        String encKey = "";
        String encCertType = "";
        String encPid = "";
        String encPidBirthAid = "";
        String encSN = "";

        try {
            // One timestamp is taken here and reused for every field encrypted for this request.
            Date systime = SystemStatus.getInstance().getLastUpdate();
            Pair2<String, String> result = XQPasswordEncSvc (sdid, params, systime);

            encParams = result.first;
            encKey = result.second;

            // certtype
            encCertType = XQPasswordEncSvc (sdid, certtype, systime).first;

            // CERTTYPE '2' replaces p0 with three fields, each encrypted separately: the PID,
            // 'PID,BIRTH,AID' joined by commas, and the SN. Example: PID P, birth B and AID A give
            // the plaintext 'P,B,A' for p2.
            if (certtype.equals("2")) {
                encPid = XQPasswordEncSvc(sdid, (String) flowContext.data.get(CertFlowContext.FlowDataKey.PID), systime).first;
                encPidBirthAid = XQPasswordEncSvc(sdid, (String)flowContext.data.get(CertFlowContext.FlowDataKey.PID) +","+
                        (String)flowContext.data.get(CertFlowContext.FlowDataKey.BIRTH) +","+
                        flowContext.data.get(CertFlowContext.FlowDataKey.AID), systime).first;
                encSN = XQPasswordEncSvc(sdid, (String) flowContext.data.get(CertFlowContext.FlowDataKey.SN), systime).first;
            }
        } catch (Exception e) {
            logger.error("performFlowContext encryption error={%s}", e.getLocalizedMessage());
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("performFlowContext encryption error! \n %s", e.getLocalizedMessage()));
        }

        RequestParams requestParam = new RequestParams();

        requestParam.put("CertType", encCertType);
        requestParam.put("p0", encParams);

        if (certtype.equals("2")) {
            requestParam.remove("p0");
            requestParam.put("p1", encPid);
            requestParam.put("p2", encPidBirthAid);
            requestParam.put("p3", encSN);
        }


        // The header string comes out as
        // 'X-XT-EncMethod=XTM&X-XT-Encoding=utf-8&X-XT-EncKey=<key>&X-XT-EncAppid=<app
        // id>&X-XT-Mode=1'. Unlike the body values, its parts are not URL-encoded.
        StringBuffer header = new StringBuffer();
        StringBuffer postParams = new StringBuffer();

        final String ENCODE_TYPE = "utf-8";

        // equal: = split: &
        header.append(HEADER_TAG_METHOD + HEADER_TAG_EQUAL + HEADER_TAG_METHOD_VALUE)
                .append(HEADER_TAG_SPLIT + HEADER_TAG_ENCODING + HEADER_TAG_EQUAL + HEADER_TAG_ENCODING_VALUE)
                .append(HEADER_TAG_SPLIT + HEADER_TAG_KEY + HEADER_TAG_EQUAL + encKey)
                .append(HEADER_TAG_SPLIT + HEADER_TAG_APPID + HEADER_TAG_EQUAL + sdid)
                .append(HEADER_TAG_SPLIT + HEADER_TAG_MODE + HEADER_TAG_EQUAL + HEADER_TAG_MODE_VALUE);

        // The body is 'CertType=<enc>&p0=<enc>', or p1 to p3 for type '2'. Values are URL-encoded
        // as UTF-8 so that '&' or '=' inside them cannot break the name=value split. An encoding
        // error is only logged, and the partly built body is still sent.
        try {
            postParams.append("CertType" + HEADER_TAG_EQUAL + URLEncoder.encode(encCertType, ENCODE_TYPE));

            if (certtype.equals("2")) {
                postParams.append(HEADER_TAG_SPLIT + "p1" + HEADER_TAG_EQUAL + URLEncoder.encode(encPid, ENCODE_TYPE));
                postParams.append(HEADER_TAG_SPLIT + "p2" + HEADER_TAG_EQUAL + URLEncoder.encode(encPidBirthAid, ENCODE_TYPE));
                postParams.append(HEADER_TAG_SPLIT + "p3" + HEADER_TAG_EQUAL + URLEncoder.encode(encSN, ENCODE_TYPE));
            } else {
                postParams.append(HEADER_TAG_SPLIT + "p0" + HEADER_TAG_EQUAL + URLEncoder.encode(encParams, ENCODE_TYPE));
            }

        } catch (Exception e) {
            logger.error("performFlowContext url encode error={%s}", e.getLocalizedMessage());
        }

        final CAFscaProvider thisProvider = this;

        // Default handler, used when the caller passes null (caDelete, caExtendImpl, caActivate).
        // It notifies the center at start (status BRGIN) and at finish (END), runs per-flow work
        // after a clean reply, and reports errors through notifyCertFlowError. For DELETE contexts
        // whose SHOWNOTIFY is false, the start, finish and success notifications are skipped.
        final AsyncHttpResponseHandler finHandler = (handler != null) ? handler: new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                if (mCC != null)
                {
                    flowContext.status = CertFlowContext.FlowStatus.BRGIN;
                    if (flowContext.code == CertFlowContext.FlowCode.DELETE) {
                        if (flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                            if ((Boolean)flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                        } else {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                        }
                    } else {
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                    }
                }
            }

            @Override
            public void onFinish()
            {
                if (mCC != null)
                {
                    flowContext.status = CertFlowContext.FlowStatus.END;
                    if (flowContext.code == CertFlowContext.FlowCode.DELETE) {
                        if (flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                            if ((Boolean) flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                        } else {
                            mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                        }
                    } else {
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                // FAILURE is set first so that early returns leave the context failed; onFinish,
                // called after this handler, then overwrites the status with END.
                flowContext.status = CertFlowContext.FlowStatus.FAILURE;

                String strResult = new String(responseString);

                List<String> raData = thisProvider.parseRAData(strResult);

                if (AppDebug.isDebuggable())
                    logger.debug("FSCA CA Post Result {}",strResult);

                if (raData == null)	{
                    String strMessage = String.format("performFlowContext:parseRAData fail-[%s]", strResult);
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    notifyCertFlowError(flowContext, result);
                    return;
                }

                // Non-DELETE flows marked SHOWNOTIFY false stop here once the reply parses: no
                // error check, no PFX work, and no notifications beyond start and finish.
                if (flowContext.code != CertFlowContext.FlowCode.DELETE && flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                    if (!(Boolean)flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                        return;
                }

                ICertOperationResult result = null;

                if (raData == null)
                {
                    logger.info("performFlowContext, flowCode=({}), raData is null", flowContext.code);
                    result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "CA Server responses incorrect data!");
                }
                else
                {
                    Boolean bCAExpired = false;
                    if (flowContext.code == CertFlowContext.FlowCode.APPLY)
                        bCAExpired = false;
                    else
                    if (flowContext.code == CertFlowContext.FlowCode.EXTEND ||
                            flowContext.code == CertFlowContext.FlowCode.ACTIVATE)
                    {
                        bCAExpired = true;
                    }

                    result = handleRADataError(raData, flowContext.code, bCAExpired, false);
                    if (result == null) {

                        // Per-flow work after a clean reply. APPLY and EXTEND store raData[1] as
                        // the new certificate and rebuild the PFX. DELETE removes the local PFX.
                        // ACTIVATE runs caCheck silently with mCurrentAccount.
                        switch (flowContext.code) {
                            case APPLY:
                            case EXTEND: {
                                if ( raData.size()<2 ) {
                                    logRAData(raData, flowContext.code, "RADATA_SIZE_ERROR");
                                    return;
                                }

                                {
                                    flowContext.data.put(CertFlowContext.FlowDataKey.CERT, raData.get(1));    // parse xml 讀出來的憑證
                                    if (!generatePFX(flowContext)) {
                                        notifyCertFlowError(flowContext, new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, "Compose PFX failed!"));
                                        return;
                                    }
                                }

                                break;
                            }
                            case DELETE: {
                                destroyPFX(flowContext);
                                break;
                            }
                            case ACTIVATE: {
                                caCheck(mCurrentAccount,
                                        (String)flowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID),
                                        (ICertFlowCallback)flowContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK), true);
                                break;
                            }
                        }

                        // Success is announced to the center unless this is a silent DELETE. The
                        // user callback gets a copy of the context, except that APPLY and ACTIVATE
                        // are withheld from it when the build enables CA activation.
                        if (mCC != null) {
                            flowContext.status = CertFlowContext.FlowStatus.SUCCESS;
                            if (flowContext.code == CertFlowContext.FlowCode.DELETE) {
                                if (flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                                    if ((Boolean)flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                                } else {
                                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                                }
                            } else {
                                mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                            }
                        }

                        ICertFlowCallback cb = (ICertFlowCallback)flowContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
                        if (cb != null) {
                            if (AppContextHolder.getAppBuildInfo().mEnableCaActivate) {
                                if ((flowContext.code != CertFlowContext.FlowCode.APPLY) && (flowContext.code != CertFlowContext.FlowCode.ACTIVATE)) {
                                    cb.onCertFlowNotify(thisProvider, new CertFlowContext(flowContext));
                                }
                            }
                            else
                                cb.onCertFlowNotify(thisProvider, new CertFlowContext(flowContext));
                        }
                    }
                }

                // An RA error first notifies the center with the context still at FAILURE, then
                // goes through notifyCertFlowError to the center and the user callback.
                if (result != null)
                {
                    if (mCC != null)
                    {
                        mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                    }

                    notifyCertFlowError(flowContext, result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                // The center is told the flow failed, then an ERR_RASERVER result is reported,
                // carrying the error body when there is one. The dispatch below passes a null
                // body, so its failures carry the 'response is empty' message.
                if (mCC != null)
                {
                    flowContext.status = CertFlowContext.FlowStatus.FAILURE;
                    mCC.getOperationCallback().onCertFlowNotify(thisProvider, flowContext);
                }

                if (responseString == null)
                {
                    String strMessage = String.format("CA process fail response is empty! ");
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    notifyCertFlowError(flowContext, result);
                }
                else
                {
                    String strMessage = String.format("CA process fail!\r\n%s", new String(responseString));
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    notifyCertFlowError(flowContext, result);
                }
            }
        };

        // Nothing is sent, and no handler method runs, when mTSID is empty or no trade provider or
        // InfoQuery service exists for it.
        if (!DjHelper.isNullOrEmpty(mTSID))
        {
            DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(mTSID);

            if (dataProvider != null)
            {
                TradeService tradeService = (TradeService)dataProvider.getService(SubSvcType.InfoQuery);
                if (tradeService != null) {
                    // onStart runs before the request is issued; onFinish runs inside the result
                    // callback, after onSuccess or onFailure.
                    finHandler.onStart();

                    {
                        tradeService.requestCAMGMFS(header.toString(), postParams.toString(), new TradeService.CAMGMResultCallback() {
                            @Override
                            public void onCAMGMResult(TradeService sender, TextResponse response, Object tag) {

                                // A response error with a non-empty name counts as failure;
                                // otherwise the response text is passed to onSuccess as bytes.
                                // With the default handler, onFinish then leaves the context's
                                // final status as END.
                                if (response.error != null && !DjHelper.isNullOrEmpty(response.error.getName())) {
                                    finHandler.onFailure(0, null, null, null);
                                    logger.info("<CA>camgm command return fail.");
                                } else {
                                    finHandler.onSuccess(0, null, response.getResponse().getBytes());
                                    logger.info("<CA>camgm command return success.");
                                }

                                finHandler.onFinish();
                            }
                        }, null);
                    }
                }
            }
        }

        return new CertOperationResult(CertOperationResult.CertResultCode.NOERROR, "");
    }

    /**
     * Stamps the provider's TSID into the context, then reports the error to the center's
     * operation callback, which is skipped for DELETE contexts whose SHOWNOTIFY is false.
     * Regardless of that flag, it also reports to any flow callback stored in the context.
     */
    void notifyCertFlowError(CertFlowContext flowContext, ICertOperationResult result)
    {
        flowContext.data.put(CertFlowContext.FlowDataKey.TSID, getTSID());

        if (mCC != null)
        {
            if (flowContext.code == CertFlowContext.FlowCode.DELETE) {
                if (flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
                    if ((Boolean)flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY))
                        mCC.getOperationCallback().onCertFlowError(flowContext, result);
                } else {
                    mCC.getOperationCallback().onCertFlowError(flowContext, result);
                }
            } else {
                mCC.getOperationCallback().onCertFlowError(flowContext, result);
            }
        }

        ICertFlowCallback cb = (ICertFlowCallback)flowContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
        if (cb != null)
        {
            cb.onCertFlowError(flowContext, result);
        }
    }

    // 以時間戳加密, 回傳 (密文, 金鑰)
    private Pair2<String, String> XQPasswordEncSvc (String sdid, String text, Date systime) throws Exception
    {
        // A fresh cipher object is created for each call. Exceptions are rethrown unchanged to
        // performFlowContext, which turns them into ERR_INTERNAL.
        TimestampedCipher tsCipher = new TimestampedCipher();

        try {
            return tsCipher.encryptWithTimestamp(sdid, text, systime);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Header names and fixed values that performFlowContext joins into an '&'-separated
     * 'name=value' string for requestCAMGMFS.
     */
    private static final String HEADER_TAG_METHOD = "X-XT-EncMethod";
    private static final String HEADER_TAG_ENCODING = "X-XT-Encoding";

    private static final String HEADER_TAG_METHOD_VALUE = "XTM";
    private static final String HEADER_TAG_ENCODING_VALUE = "utf-8";

    private static final String HEADER_TAG_KEY = "X-XT-EncKey";
    private static final String HEADER_TAG_APPID = "X-XT-EncAppid";

    private static final String HEADER_TAG_MODE = "X-XT-Mode";
    private static final String HEADER_TAG_MODE_VALUE = "1";

    private static final String HEADER_TAG_EQUAL = "=";
    private static final String HEADER_TAG_SPLIT = "&";

    /**
     * Flattens an RA reply into a list of strings. For each child of the document element named
     * 'ra' (any case), each child node's text is split into fields on '|'. Example:
     * '<r><ra>0|OK</ra></r>' yields [0, OK], and '<r><ra>a||b</ra></r>' yields [a, '', b], since
     * String.split keeps inner empty fields and drops trailing ones. Unparsable XML returns null;
     * a reply without 'ra' children returns an empty list.
     */
    protected List<String> parseRAData (String strXml)
    {
        Document doc = null;

        try {
            doc = XmlUtil.parseXml(strXml);
        } catch (Exception e) {
            logger.info("parseRAData exception, strXml=[{}]", strXml);
            e.printStackTrace();
            logger.error("FSCA CAProvider parse ra data error! (%s)", e.getLocalizedMessage());
            return null;
        }

        List<String> array = new ArrayList<String>();

        Element doc_element = doc.getDocumentElement();
        NodeList nodes_root = doc_element.getChildNodes();

        for (int i=0; i<nodes_root.getLength(); i++)
        {
            Node node = nodes_root.item(i);

            if (node.getNodeName().equalsIgnoreCase(RA_ROOT))
            {
                NodeList message = node.getChildNodes();
                for (int j=0; j<message.getLength(); j++)
                {
                    String s = message.item(j).getTextContent();

                    // 去除空白後, 以 | 分隔各欄位
                    s = s.replace(" ", "");
                    s = s.replace("|", " ");

                    String[] array_s = s.split(" ");
                    for (String tmp: array_s){
                        array.add(tmp);
                    }

                }
            }
        }


        return array;
    }

    /**
     * Returns null when the reply is acceptable and an error result otherwise. DELETE replies are
     * accepted whenever the list exists. Other flows need at least two fields, with raData[0] as
     * the code. '0' and '000' pass, and '99001' gives ERR_NOCA. '66521' gives ERR_NOCA only for
     * CHKCASTATUS and passes otherwise. Any other code gives ERR_PROVIDER_CODE, with a message
     * built from getErrorMsg and raData[1].
     */
    protected ICertOperationResult handleRADataError (List<String> raData, CertFlowContext.FlowCode flowCode, boolean bHaveCA, Boolean bCAExpire)
    {
        ICertOperationResult result = null;

        {
            if (raData == null) {
                logRAData(raData, flowCode, "RADATA_NULL");
                result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER,
                        "Server Data Error");
            }
            else {
                if (flowCode != CertFlowContext.FlowCode.DELETE) {

                    if (raData.size()<2) {
                        logRAData(raData, flowCode, "RADATA_SIZE_ERROR");
                        result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER,
                                "Server Data Error");
                        return result;
                    }

                    String strCode = raData.get(0);
                    if (strCode == null)
                        strCode = "";

                    if (strCode.equalsIgnoreCase("99001")) {
                        logger.info("<CA>code=99001, client no CA, will fire revokeCert API to delete server CA.");

                        result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_NOCA, "", strCode);
                    }
                    else if (!strCode.equalsIgnoreCase("0") &&
                            !strCode.equalsIgnoreCase("66521") &&
                            !strCode.equalsIgnoreCase("000")) {

                        String strMessage = null;
                        // The code must be numeric here: a value such as 'E1' makes
                        // Integer.parseInt throw NumberFormatException out of this method.
                        // Example: code '5071' with raData[1] 'X' has getErrorMsg text T and gives
                        // 'T[X(5071)]'; code '123' has no text and gives 'X[123]'.
                        String strErrCode = getErrorMsg(Integer.parseInt(strCode));
                        if (DjHelper.isNullOrEmpty(strErrCode))
                            strMessage = String.format("%s[%s]", raData.get(1), strCode);
                        else
                            strMessage = String.format("%s[%s(%s)]", strErrCode, raData.get(1), strCode);

                        result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_PROVIDER_CODE, strMessage);
                        logger.info("<CA>ErrorCode = {} ErrorMessage = {}", strCode, strMessage);
                    }
                    else if (strCode.equalsIgnoreCase("66521"))	{
                        logger.info("<CA>code=66521");

                        if (flowCode == CertFlowContext.FlowCode.CHKCASTATUS) {
                            result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_NOCA, "", strCode);
                        }
                    }

                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Delegates to the center; caApply calls it from both of its reply handlers.
     */
    @Override
    public void cleanCertCenterCAProcessAcc() {
        mCC.cleanCatchCAProcessAcc();
    }

    @Override
    public boolean isShowNoticeMsg() {
        return mCC.getIsShowNoticeMsg();
    }

    /**
     * Maps the server status (raData[3]) and extra flag (raData[7]) to a result code. '0' gives
     * NOERROR, unless extra is '0' and the build enables CA activation, which gives
     * ERR_CAACTIVATE. '31' gives ERR_CAACTIVATE when extra is '0' and ERR_CAWILLEXPIRED otherwise.
     * '30' gives ERR_CAEXPIRED, and '20' gives ERR_CANCELED. Any other status, including '',
     * returns null, and a null status makes the string switch throw NullPointerException.
     */
    @Override
    public ICertOperationResult.CertResultCode certStatusResultCode (String status, String extra)	{
        switch (status)	{
            case "0":
            {
                // status=0 && extra=0, 需執行啟用CA流程
                if (extra.equals("0") && AppContextHolder.getAppBuildInfo().mEnableCaActivate)
                    return ICertOperationResult.CertResultCode.ERR_CAACTIVATE;

                else
                    return ICertOperationResult.CertResultCode.NOERROR;
            }

            case "31":
            {
                if (extra.equals("0"))	return ICertOperationResult.CertResultCode.ERR_CAACTIVATE;
                else					return ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED;
            }

            case "30":
            {
                return ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
            }

            case "20":
            {
                return ICertOperationResult.CertResultCode.ERR_CANCELED;
            }
        }

        return null;
    }

    /**
     * Builds '<CA folder for mTSID><separator><name>.info', where the name comes from the
     * callback's getEncryptUserFullIDForFileName for the signer. Example: folder '/data/ca' and
     * name 'abc' give '/data/ca/abc.info'. If the name lookup throws, the fixed name
     * 'tempfilename' is used, so all such signers share one file. Without a center the result is
     * '', and delUserPFX then does nothing.
     */
    protected String getUserPFXFilename (String strSignerID)
    {
        String strName;

        if (mCC == null)    {
            logger.error("CAProvider can not access CertCenter!");
            return "";
        }

        try {
            strName = mCC.getOperationCallback().getEncryptUserFullIDForFileName(strSignerID);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("getUserPFXFilename failed! Exception {}", e.getLocalizedMessage());
            strName = "tempfilename";
        }

        String rootPath = mCC.getCAFolder(mTSID);

        String pfxFilename = String.format("%s%s%s.%s", rootPath, File.separator,
                strName, caFileExt);

        return pfxFilename;
    }


    /**
     * Returns the signer's PFXData from mCachePFX, or else reads the JSON file written by
     * setUserPFX with Gson and caches it. A missing file or a read or parse error returns null and
     * caches nothing, so the next call tries the file again.
     */
    protected PFXData getUserPFX (String strSignerID)
    {
        // mCachePFX資料快取機制
        PFXData caData = mCachePFX.get(strSignerID);
        if (caData != null)	{ return caData; }

        FileInputStream fis = null;
        String strFile = "";

        try {
            logger.info("<CA>getUserPFX");

            strFile = getUserPFXFilename(strSignerID);
            File file = new File(strFile);

            if (!file.exists()) return caData;

            fis = new FileInputStream(file);

            String content = AppFileUtil.readText(fis, Charset.forName("UTF-8"));
            Gson gson = new GsonBuilder().setVersion(_VERSION).create();
            caData = gson.fromJson(content, PFXData.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("<CA>getUserPFX failed! Exception %s", e.getLocalizedMessage());
        }
        finally {
            DjHelper.closeQuietly(fis);
            logger.info("<CA>getUserPFX:safeCloseStream");
        }

        if (caData != null) {
            mCachePFX.put(strSignerID, caData);
        }

        return caData;
    }


    /**
     * Combines the context's RSAKEY with the CERT from the server into a PKCS#12 via
     * ComposePKCS12, using PWD both to open the key and to protect the export. The result is
     * Base64-encoded with flags 0, the same flags setupUserCert decodes with. Library failures
     * return false before anything is deleted. Otherwise the old file is deleted first, which also
     * clears mLastSignerID when it matches, so the next setupUserCert parses the new PFX. The new
     * file is then written with the context's CSR.
     */
    protected boolean generatePFX (CertFlowContext flowContext)
    {
        String csr = (String)flowContext.data.get(CertFlowContext.FlowDataKey.CSR);
        String cert = (String)flowContext.data.get(CertFlowContext.FlowDataKey.CERT);
        String password = (String)flowContext.data.get(CertFlowContext.FlowDataKey.PWD);
        String strPfx;

        try
        {
            libConstructor();

            // -- cgssp.ComposePKCS12(strPrivateKey, strPrivatePassword, strCertificate, strExportPassword) --
            Method m = mLibClass.getMethod("ComposePKCS12", String.class, String.class, String.class, String.class);
            m.setAccessible(true);

            String strKey = (String)flowContext.data.get(CertFlowContext.FlowDataKey.RSAKEY);
            byte[] pfx = (byte[])m.invoke(mLib, strKey, password, cert, password);
            strPfx = Base64.encodeToString(pfx, 0);
        }
        catch (Exception e)
        {
            if (AppDebug.isDebuggable())
                logger.debug(e.getLocalizedMessage());

            return false;
        }

        // -- destroy old file --
        destroyPFX(flowContext);

        // -- rewrite user pfx --
        return setUserPFX((String)flowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID), csr, strPfx);
    }


    /**
     * Removes the PFX of the context's SIGNERID; called after a successful DELETE and before
     * generatePFX rewrites the file.
     */
    protected void destroyPFX (CertFlowContext flowContext)
    {
        delUserPFX((String)flowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID));
    }

    /**
     * If this signer is the one currently loaded, resetCAData first clears the remembered signer
     * and CSR. Then the cache entry and the file are removed; exceptions during deletion are only
     * logged.
     */
    protected void delUserPFX (String strSignerID)
    {
        {
            if (mLastSignerID.equals(strSignerID))
                resetCAData();
        }

        mCachePFX.remove(strSignerID);

        logger.info("<CA>delUserPFX");

        String fileName = getUserPFXFilename(strSignerID);
        if (fileName.isEmpty()) return;

        try
        {
            File file = new File(fileName);

            if (file.exists())
            {
                file.delete();
                logger.info("<CA>delUserPFX, delete pfx");
            }
        }
        catch (Exception e)
        {
            logger.error("<CA>delUserPFX fail, exception: {}", e.getLocalizedMessage());
        }
    }

    /**
     * Creates mLib once through mLibClass's public no-argument constructor; later calls do nothing
     * while mLib is set. init must have set mLibClass. Construction errors leave mLib null, and
     * setupUserCert and signData check for that before using it.
     */
    protected void libConstructor()
    {
        Class[] params = new Class[0];
        Object[] args = new Object[0];

        if (mLib == null)
        {
            try
            {
                Constructor<?> cons = mLibClass.getConstructor(params);
                mLib = cons.newInstance(args);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Calls a library method by name through reflection. A null or empty value selects the
     * no-argument overload, and anything else the one-String overload. Example: ('GetCert', '')
     * calls GetCert(), while ('CertGetSubject', cert) calls CertGetSubject(cert). Reflection or
     * invocation errors are logged and give null; callers that cast and unbox, such as
     * GetErrorCode to int, then throw NullPointerException.
     */
    protected Object InvokeLibAPI (String api_name, String value)	{

        libConstructor();

        Object result = null;

        if (DjHelper.isNullOrEmpty(value)) {
            try{
                Method m = mLibClass.getMethod(api_name);
                m.setAccessible(true);
                result = m.invoke(mLib);
            }catch (Exception e){
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
            }

        } else {
            try
            {
                Method m = mLibClass.getMethod(api_name, String.class);
                m.setAccessible(true);
                result = m.invoke(mLib, value);
            }catch (Exception e){
                e.printStackTrace();
                logger.error(e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Reads a public field of the library class, such as an algorithm constant. A field that
     * doesn't exist is logged and gives null; other reflection errors propagate to the caller.
     */
    protected Object InvokeLibVariable (String field) throws Exception {
        Object result = null;

        Field f = null;
        try {
            f = mLibClass.getField(field);
            result = f.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return result;
        }

        return result;
    }

    /**
     * Logs a reply list as a single line such as 'logRAData, [0]=a,[1]=b', or a short note when
     * the list is null or empty.
     */
    protected void logRAData (List<String> raData, CertFlowContext.FlowCode flowCode, String strTag)
    {
        if (raData == null)
        {
            logger.info("logRAData, tag=({}), flowCode=({}), raData is null",
                    strTag, flowCode);
        }
        else
        {
            int iRAData_Size = raData.size();
            logger.info("logRAData, tag=({}), flowCode=({}), raData.size=({})",
                    strTag, flowCode, iRAData_Size);
            if (iRAData_Size == 0)
            {
                logger.info("logRAData, raData is empty.");
            }
            else
            {
                String strRAData = "logRAData, ";
                for (int i=0; i<raData.size(); i++)
                {
                    strRAData += String.format("[%s]=%s", i, raData.get(i));
                    if (i != raData.size()-1)
                        strRAData += ",";
                }
                logger.info(strRAData);
            }
        }
    }

    // -- Encrypt -------------------------------------------------------------------------------------
    protected String CertEncrypt (String userID, byte[] data)
    {
        // Encrypts data for userID through the library's CertEncrypt with the CG_ALGOR_DES
        // constant and returns the string it produces; any failure gives ''.
        String result = "";

        try
        {
            libConstructor();

            // -- function <- CertEncrypt(userid, content, Algor): base64 String --
            Method m = mLibClass.getMethod("CertEncrypt", String.class, byte[].class, int.class);
            m.setAccessible(true);

            int CG_ALGOR_DES = (Integer)InvokeLibVariable("CG_ALGOR_DES");
            int CG_ALGOR_3DES = (Integer)InvokeLibVariable("CG_ALGOR_3DES");

            result = (String)m.invoke(mLib, userID, data, CG_ALGOR_DES);
        }
        catch (Exception e)
        {
            if (AppDebug.isDebuggable())
                logger.debug(e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Sends a silent DELETE for the server's certificate, with strTargetCN as CN. Its success
     * handler only checks that the revoke reply parses. It then runs caCheckImpl with the earlier
     * check reply and the values passed in here, not with the revoke reply. A send failure is
     * reported through notifyCertFlowError, and a failed preparation returns ERR_INTERNAL; in both
     * cases caCheckImpl does not run.
     */
    protected ICertOperationResult revokeCertFromServer (String strSignerID, String strPID, String strTargetCN,
                                                         List<String> raData, boolean bHaveCA, Boolean bCAExpire,
                                                         TradeAccount account, String strUserID, String status, String revoke,
                                                         boolean bSilence, ICertFlowCallback cbCertFlow, CertFlowContext finalCtx)
    {
        logger.info("<CA>revokeCertFromServer");

        final CertFlowContext finalCtx2 = new CertFlowContext(CertFlowContext.FlowCode.DELETE);

        {
            finalCtx2.data.put(CertFlowContext.FlowDataKey.SIGNERID, strSignerID);
            finalCtx2.data.put(CertFlowContext.FlowDataKey.PID, strPID);
            finalCtx2.data.put(CertFlowContext.FlowDataKey.CN, strTargetCN);
            finalCtx2.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.DELETE, mTSID, CertAuthority.FSCA));
            finalCtx2.data.put(CertFlowContext.FlowDataKey.PLATFORM, mCC.getOperationCallback().onGetPlatFormName());
        }

        CertFlowStatus cfStatus = mCC.getOperationCallback().onCertFlowPrepareData(this, finalCtx2, true);
        if (cfStatus == CertFlowStatus.SUCCESS)
        {
            CAFscaProvider thisProvider = this;
            return performFlowContext(finalCtx2, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseString) {
                    finalCtx2.status = CertFlowContext.FlowStatus.FAILURE;

                    String strResult = new String(responseString);

                    if (thisProvider.parseRAData(strResult) == null)	{
                        String strMessage = String.format("revokeCertFromServer:parseRAData fail-[%s]", strResult);
                        CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                        notifyCertFlowError(finalCtx2, result);
                        return;
                    }

                    if (AppDebug.isDebuggable())
                        logger.debug("FSCA CA revokeCert Post Result {}", strResult);

                    caCheckImpl(raData, bHaveCA, bCAExpire, account, strUserID, status, revoke, bSilence, cbCertFlow, finalCtx, thisProvider);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    String strMessage = (errorResponse != null)
                            ? String.format("CA revokeCert process fail!\r\n%s", new String(errorResponse)) : "CA revokeCert process fail response is empty!";
                    CertOperationResult result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_RASERVER, strMessage);
                    CertFlowContext flCtxBackup = new CertFlowContext(CertFlowContext.FlowCode.DELETE);
                    notifyCertFlowError(flCtxBackup, result);
                }
            });
        }
        else if (cfStatus == CertFlowStatus.FAILURE)
            return new CertOperationResult(CertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Prepare data to revokeCert failed! (%s), (%s)", strPID, strTargetCN));

        return new CertOperationResult();
    }

    /**
     * Acts on a CHKCASTATUS reply. An ERR_NOCA outcome ('99001', or '66521') first deletes the
     * local PFX. After that, or when there is no error, the center checks the status: against the
     * reply's status and revoke values when the build sets mIsCheckServerResult, and locally
     * otherwise. Other errors skip the status check. Finally, a revoke value of '1' marks the
     * context SUCCESS and notifies its flow callback.
     */
    protected void caCheckImpl (List<String> raData, boolean bHaveCA, Boolean bCAExpire,
                                TradeAccount account, String strUserID, String status, String revoke,
                                boolean bSilence, ICertFlowCallback cbCertFlow, CertFlowContext finalCtx, CAFscaProvider thisProvider)
    {
        logger.info("<CA>caCheckImpl");

        ICertOperationResult r = handleRADataError(raData, CertFlowContext.FlowCode.CHKCASTATUS, bHaveCA, bCAExpire);

        if (r != null) {
            if (r.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA) {
                // 刪除CA憑證
                TradeAccount.CAAccountData caData = account.getCAAccData();
                delUserPFX(caData.mCAID);

                // 檢查CA狀態
                if (AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
                    mCC.checkCAStatusForServer(account, strUserID, status, revoke, !bSilence, cbCertFlow);
                else{
                    // 不連server
                    mCC.checkLocalCAStatus(account,strUserID);
                }
            }
        } else {
            // 檢查CA狀態
            if (AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
                mCC.checkCAStatusForServer(account, strUserID, status, revoke, !bSilence, cbCertFlow);
            else{
                // 不連server
                mCC.checkLocalCAStatus(account,strUserID);
            }
        }

        ICertFlowCallback cb = (ICertFlowCallback)finalCtx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);

        if (cb != null)
        {
            if (revoke.equals("1")) {
                finalCtx.status = CertFlowContext.FlowStatus.SUCCESS;
                cb.onCertFlowNotify(thisProvider, finalCtx);
            }
        }

    }

    /**
     * Center notification used by caApplyImpl; it is suppressed only for DELETE contexts whose
     * SHOWNOTIFY is false.
     */
    protected void notifyCertFlow (CertFlowContext flowContext)	{
        if (mCC != null && isNeedNotifyCertFlow(flowContext))
            mCC.getOperationCallback().onCertFlowNotify(this, flowContext);
    }

    /**
     * The user callback receives a copy built from the context, not the context itself.
     */
    protected void notifyUserCertFlow (CertFlowContext flowContext)
    {
        ICertFlowCallback userCB = (ICertFlowCallback)flowContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
        if (userCB != null && isNeedNotifyUserCertFlow(flowContext))
            userCB.onCertFlowNotify(this, new CertFlowContext(flowContext));
    }

    /**
     * A missing SHOWNOTIFY counts as true, so the method returns false only for a DELETE context
     * with SHOWNOTIFY explicitly false.
     */
    protected boolean isNeedNotifyCertFlow (CertFlowContext flowContext)
    {
        Object obj = flowContext.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY);
        boolean isShowNotify = (obj==null) ? true : ((Boolean)obj).booleanValue();

        return ((flowContext.code != CertFlowContext.FlowCode.DELETE) || ((flowContext.code == CertFlowContext.FlowCode.DELETE) && isShowNotify));
    }

    /**
     * With CA activation enabled, APPLY and ACTIVATE are kept from the user callback and every
     * other flow passes. With activation disabled, all flows pass.
     */
    protected boolean isNeedNotifyUserCertFlow (CertFlowContext flowContext) {
        if (AppContextHolder.getAppBuildInfo().mEnableCaActivate)
        {
            if ((flowContext.code == CertFlowContext.FlowCode.APPLY) || (flowContext.code == CertFlowContext.FlowCode.ACTIVATE))
                return false;
            else
                return true;
        }
        else
            return true;
    }

    /**
     * Null-checked wrapper used by caApplyImpl; when there is no center, it only logs a warning.
     */
    protected void dismissProgressBar ()
    {
        if (mCC == null)
        {
            logger.warn("dismissProgressBar：CertCenter為Null");
        }
        else
        {
            mCC.dismissProgressBar();
        }
    }

    /**
     * Turns a status/extra pair into a result that pairs the code with a flow code. NOERROR goes
     * with DELETE; ERR_NOCA, ERR_CAEXPIRED and ERR_CANCELED with APPLY; ERR_CAEXPIRED_EXTEND and
     * ERR_CAWILLEXPIRED with EXTEND; ERR_CAACTIVATE with ACTIVATE. Example: '31' with extra '1'
     * gives ERR_CAWILLEXPIRED with EXTEND. An unmapped status, such as '' from a short reply,
     * keeps the preset ERR_NOCA/APPLY result. A null callback returns null.
     */
    protected ICertOperationResult composeServerStatusResult (ICertOperationCallback certOperationCallback,  String status, String extra)
    {
        if (certOperationCallback == null)
        {
            logger.error("composeServerStatusResult：CertOperationCallback為Null");
            return null;
        }

        CertOperationResult result = null;
        ICertOperationResult.CertStatusData certStatusData = null;

        certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
        result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_NOCA, certOperationCallback.getCertStatusString(ICertOperationResult.CertResultCode.ERR_NOCA), certStatusData);

        ICertOperationResult.CertResultCode certStatusResultCode = certStatusResultCode(status, extra);
        if (certStatusResultCode==null)
        {
            logger.info("composeServerStatusResult：CertResultCode為Null");
            return result;
        }

        switch (certStatusResultCode)
        {
            case NOERROR:
            {
                certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.DELETE);
                result = new CertOperationResult(certStatusResultCode, certOperationCallback.getCertStatusString(certStatusResultCode), certStatusData);
                break;
            }

            case ERR_NOCA:
            case ERR_CAEXPIRED:
            case ERR_CANCELED:
            {
                certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
                result = new CertOperationResult(certStatusResultCode, certOperationCallback.getCertStatusString(certStatusResultCode), certStatusData);
                break;
            }

            case ERR_CAEXPIRED_EXTEND:
            case ERR_CAWILLEXPIRED:
            {
                certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.EXTEND);
                result = new CertOperationResult(certStatusResultCode, certOperationCallback.getCertStatusString(certStatusResultCode), certStatusData);
                break;
            }

            case ERR_CAACTIVATE:
            {
                certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.ACTIVATE);
                result = new CertOperationResult(certStatusResultCode, certOperationCallback.getCertStatusString(certStatusResultCode), certStatusData);

                break;
            }

            default:
            {
                break;
            }
        }

        return result;
    }

    /**
     * Reply handler for getServerStatus. On success, raData[3] and raData[7] (or '' when the reply
     * is short or unparsable) go through composeServerStatusResult. A transport failure is also
     * delivered through onStatusCheckSuccess, as ERR_NOCA paired with APPLY. Without a status
     * callback, both paths only log.
     */
    protected AsyncHttpResponseHandler createGetServerStatusCheckCaStatusHandler (final ICertOperationCallback certOperationCallback, final ICertServerStatusCallback certServerStatusCallback)
    {
        final CAFscaProvider thisProvider = this;
        return (new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString)
            {
                if (certServerStatusCallback == null)
                {
                    logger.error("getServerStatusCheckCaStatusHandler_onSuccess：CertServerStatusCallback為Null");
                    return;
                }

                String strResult = new String(responseString);
                List<String> raData = parseRAData(strResult);

                String stage = (raData != null && raData.size() > 3) ? raData.get(3) : "";
                String revoke = (raData != null && raData.size() > 7) ? raData.get(7) : "";
                {
                    ICertOperationResult certOperationResult = composeServerStatusResult(certOperationCallback, stage, revoke);
                    certServerStatusCallback.onStatusCheckSuccess(thisProvider, certOperationResult);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                if (certServerStatusCallback == null)
                {
                    logger.error("getServerStatusCheckCaStatusHandler_onFailure：CertServerStatusCallback為Null");
                    return;
                }

                {
                    CertOperationResult result = null;
                    ICertOperationResult.CertStatusData certStatusData = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
                    result = new CertOperationResult(CertOperationResult.CertResultCode.ERR_NOCA, certOperationCallback.getCertStatusString(CertOperationResult.CertResultCode.ERR_NOCA), certStatusData);

                    certServerStatusCallback.onStatusCheckSuccess(thisProvider, result);
                }
            }
        });
    }

    /**
     * Background form of getCAData: it chooses the password the same way and calls resultCallback
     * from the executor's thread.
     */
    protected Runnable createGetCADataRunnable (final TradeAccount account, final ICertOperationResultCallback resultCallback)	{

        return (new Runnable() {

            @Override
            public void run() {
                TradeAccount.CAAccountData caData = account.getCAAccData();

                String tsid = account.getTSID();
                String strCAID = caData.mCAID;
                String strCAKey = caData.mCAKey;

                String strPWD;
                if (mCC.isUseCAIDasPassword(tsid))
                    strPWD = caData.mCAID;
                else
                    strPWD = caData.mMima;

                ICertOperationResult result = getCAData(strCAID, strCAKey, strPWD);
                resultCallback.onComplete(account, result);
            }
        });
    }

    private ICertOperationResult caDeleteImpl(String strSignerID, String strCAKey, String strPWD, ICertFlowCallback cbCertFlow, String TSID){
        return null;
    }

    /**
     * Message text for the library's numeric error codes listed below; any other code gives ''.
     * handleRADataError checks for that empty string and then shows the server's own message and
     * code instead.
     */
    protected static String getErrorMsg (int code)
    {
        String msg = "";

        switch (code)
        {
            case 0:
                msg = "成功";
                break;

            case 5001:
                msg = "一般錯誤";
                break;

            case 5005:
                msg = "錯誤的參數";
                break;

            case 5040:
                msg = "憑證格式錯誤";
                break;

            case 5043:
                msg = "Key的格式錯誤";
                break;

            case 5045:
                msg = "錯誤的格式";
                break;

            case 5046:
                msg = "不合法的P12格式";
                break;

            case 5061:
                msg = "簽章失敗";
                break;

            case 5064:
                msg = "解密失敗";
                break;

            case 5065:
                msg = "產生金鑰失敗";
                break;

            case 5071:
                msg = "密碼錯誤";
                break;

            default:
                break;
        }

        return msg;
    }

    @Override
    public ICertOperationResult caRegister (String strSignerID, String strCAKey, String strPWD, ICertFlowCallback cbCertFlow) {
        return null;
    }
}
