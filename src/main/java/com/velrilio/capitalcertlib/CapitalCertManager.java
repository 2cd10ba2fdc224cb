/*
 * Keeps one RSA private key and certificate per product ID under the app's files directory, and
 * drives their enrollment, status checks, renewal and signing through gateway HTTP requests.
 * initialize fetches a server RSA public key, encrypts the password with it and passes the result
 * to sendLogin. dispatchAction(-1) checks the stored .key and .cert files and branches into a
 * query, an apply (0), a renew (7) or a status check (8), handing this manager to response
 * handlers. queryCertStatus parses a pipe-separated reply and either marks the certificate active,
 * renews it, deletes the files and starts over, or posts message 2077 so the handler shows the
 * activation dialog. reportCertInfo signs caller data with the stored key, but only after
 * certReady and certActive are set.
 */
package com.velrilio.capitalcertlib;

import vendor.security.pki.asn1.KeyMaterial;
import vendor.security.pki.pem.CryptoUtil2;
import vendor.security.pki.rsa.RsaKey;
import vendor.security.pki.x509.CertificateParser;
import vendor.security.util.MessageDigests;
import vendor.security.util.StringCodec;

import com.velrilio.capitalcertlib.callback.Listener;
import com.velrilio.capitalcertlib.callback.SignCallback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;

public class CapitalCertManager {
    /**
     * Created by getInstance on its first call; the testMode passed on later calls is ignored
     * because the existing object is returned.
     */
    public static CapitalCertManager instance;

    /**
     * Set by initialize. Every key and certificate path is filesDir/certDirName/productId plus
     * ".key" or ".cert", so methods that build paths need initialize to have run first.
     */
    public File filesDir;
    public final String certDirName;

    public Context context;
    public final CryptoUtil2 cryptoUtil;

    /**
     * Set through setCertReady and cleared by reset; reportCertInfo answers code 100 while this is
     * false.
     */
    public boolean certReady = false;
    /**
     * Set true only when queryCertStatus sees an activated status; without it reportCertInfo
     * returns code 200 with statusMessage instead of signing.
     */
    public boolean certActive = false;
    public final boolean testMode;

    public String productId;

    /**
     * Text reported to callers when the certificate is not active; updated by queryCertStatus and
     * resetNoCertificate.
     */
    public String statusMessage = "";

    /**
     * Passphrase-encrypted PEM of the private key. In the .key file it follows a first line
     * holding commonName, and the .cert file uses the same name-line-then-PEM layout.
     */
    public String keyPem = "";
    public String commonName = "";
    public String certPem = "";

    /**
     * Taken from certPem before each status query and sent as the SERIAL field.
     */
    public String serialNumber = "";

    public String extraName;
    public String extraInfo;

    public Listener listener = null;

    /**
     * Scheme and host (such as "http://127.0.0.1:8443") that the gateway requests go to instead
     * of the broker's hosts named in this class and in MobileGateway; set by the app's config,
     * null keeps those hosts.
     */
    public static String gatewayBaseUrl = null;

    public static String gatewayUrl(String url) {
        return gatewayBaseUrl == null ? url : gatewayBaseUrl + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * manager, so messages posted from network callbacks are handled on that thread.
     */
    public final Handler handler = new CertManagerHandler(this);
    public static class CertManagerHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the manager alive.
         */
        public final WeakReference<CapitalCertManager> ownerRef;

        private CertManagerHandler(CapitalCertManager owner) {
            super();
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CapitalCertManager owner = ownerRef.get();
            // queryCertStatus posts 2077 when the reply's eighth field is "0"; the dialog is built
            // with the owner's current productId.
            if (msg.what == 2077) {    //憑證未開通，顯示開通對話框
                showStartupDialog(owner, owner.productId);
            }
        }
    }

    /**
     * testMode selects the "TestCert" directory and the test gateway hosts used in every request
     * method.
     */
    public CapitalCertManager(boolean testMode) {
        this.testMode = testMode;
        this.certDirName = testMode ? "TestCert" : "Cert";
        this.cryptoUtil = new CryptoUtil2();
    }

    public static CapitalCertManager getInstance(boolean testMode) {
        if (instance == null) { // 判斷是否需要創建
            instance = new CapitalCertManager(testMode); // 創建物件
        }
        return instance; // 返回物件
    }

    /**
     * Static setter that returns its argument, so callers can set the flag and test it in one
     * expression.
     */
    public static boolean setCertReady(CapitalCertManager mgr, boolean ready) {
        mgr.certReady = ready;
        return ready;
    }

    public static boolean setCertActive(CapitalCertManager mgr, boolean active) {
        mgr.certActive = active;
        return active;
    }

    /**
     * A null argument is ignored, and a close failure is printed rather than thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any other method, because it stores the context, product ID and listener
     * they all use. The first request only asks for the server's public key; the password is
     * encrypted inside the callback and sent on by sendLogin.
     */
    public void initialize(String id, String pass, Context ctx, Listener listener) {
        this.filesDir = ctx.getFilesDir();
        this.context = ctx;
        this.productId = id;
        this.listener = listener;

        //抓公開金鑰
        RequestLoginData postData = new RequestLoginData();
        postData.Source = "R";
        Gson gson = new Gson();

        String postStr = gson.toJson(postData);
        String url;
        if (testMode) {
            url = "https://test-api.broker.example/Gateway/GetRSAPublicKey.ashx";
        } else {
            url = "https://api.broker.example/Gateway/GetRSAPublicKey.ashx";
        }

        HttpRequestThread request = new HttpRequestThread("SampleCert");
        request.url = gatewayUrl(url);
        request.body = postStr;
        request.mode = 1;
        request.setCallback(new HttpRequestThread.HttpStringCallback() {
            @Override
            public void onString(long cbInt, String cbStr) {
                // An empty or null reply, or one containing the marker "E999:", is reported to the
                // listener as code 999.
                if (cbStr == null || cbStr.isEmpty()) {
                    CapitalCertManager.this.listener.onResult(productId, 999, "密碼驗證前置作業連線失敗");
                } else if (cbStr.contains("E999:")) {
                    CapitalCertManager.this.listener.onResult(productId, 999, "密碼驗證前置作業連線失敗");
                } else {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(cbStr);
                        // JsonElement.toString keeps the JSON quotes, which is why the code is
                        // compared with "\"000\"". The Message text passed in the 998 results
                        // below also keeps its quotes.
                        if (element.getAsJsonObject().get("Code").toString().equals("\"000\"")) {
                            if (element.getAsJsonObject().get("datas") != null) {
                                JsonElement datas = element.getAsJsonObject().get("datas");
                                ReceivedLoginData.KeyData result = gson.fromJson(datas, ReceivedLoginData.KeyData.class);

                                // 組成PublicKey
                                String key = result.PublicKey_PEM;
                                // Removes the PEM header and footer and Base64-decodes the rest
                                // into the X.509 SubjectPublicKeyInfo bytes that
                                // X509EncodedKeySpec expects.
                                key = key.replace("-----BEGIN PUBLIC KEY-----\n", "");
                                key = key.replace("-----END PUBLIC KEY-----", "");
                                byte[] byteKey = Base64.decode(key, Base64.DEFAULT);
                                X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
                                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(X509publicKey);

                                // 用PublicKey加密密碼
                                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                                byte[] encryptedPasswordBytes = cipher.doFinal(pass.getBytes());
                                String encryptedBase64Password = Base64.encodeToString(encryptedPasswordBytes, Base64.DEFAULT);

                                sendLogin(CapitalCertManager.this, id, encryptedBase64Password, result.KeyName);
                            } else {
                                CapitalCertManager.this.listener.onResult(productId, 998, element.getAsJsonObject().get("Message").toString());
                            }
                        } else {
                            CapitalCertManager.this.listener.onResult(productId, 998, element.getAsJsonObject().get("Message").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse, key or cipher exception ends here as code 998.
                        CapitalCertManager.this.listener.onResult(productId, 998, "密碼驗證前置作業失敗");
                    }
                }
            }
        });
        request.start();
    }

    /**
     * Returns false as soon as a delete fails, leaving the in-memory key and certificate
     * untouched. Fields and certReady are cleared only after both files are gone or absent.
     */
    public boolean reset() {
        File certDir = new File(filesDir, certDirName);
        File certKeyFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".key");
        if (certKeyFile.exists()) {
            if (!certKeyFile.delete()) {
                return false;
            }
        }
        File certCertFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".cert");
        if (certCertFile.exists()) {
            if (!certCertFile.delete()) {
                return false;
            }
        }
        this.commonName = "";
        this.keyPem = "";
        this.certPem = "";
        this.serialNumber = "";

        certReady = false;
        return true;
    }

    /**
     * Unlike reset, it ignores delete results and leaves certReady unchanged; dispatchAction calls
     * it before starting over.
     */
    public final void resetNoCertificate() {
        File certDir = new File(filesDir, certDirName);
        File certKeyFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".key");
        if (certKeyFile.exists()) {
            certKeyFile.delete();
        }

        File certCertFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".cert");
        if (certCertFile.exists()) {
            certCertFile.delete();
        }

        this.commonName = "";
        this.keyPem = "";
        this.certPem = "";
        this.serialNumber = "";

        statusMessage = "無憑證";
    }

    /**
     * Results: not ready or a different ID gives 100; ready but inactive gives 200 with
     * statusMessage; a signing failure gives 999; otherwise onMessage receives the signature and
     * certificate details.
     */
    public void reportCertInfo(String id, String ud, String format, SignCallback callback) {
        if (certReady && id.equals(productId)) {
            if (!certActive) {
                callback.onResult(productId, 200, statusMessage);
            } else {
                byte[] data = ud.getBytes();
                byte[] sign = null;
                // The key is loaded with the same passphrase literal createKeyPair encrypts it
                // with. A null key, null PrivateKey or signing exception all leave sign null,
                // which leads to code 999.
                RsaKey rsaKey = cryptoUtil.loadKey(keyPem, "KEY_PASSWORD_PLACEHOLDER");
                if (rsaKey != null) {
                    PrivateKey privateKey = cryptoUtil.toPrivateKey(rsaKey);
                    if (privateKey != null) {
                        // Index 4 is the same algorithm index passed to createCsr in
                        // dispatchAction.
                        String algorithm = CryptoUtil2.getSignatureAlgorithm(4);
                        try {
                            Signature signer = Signature.getInstance(algorithm);
                            signer.initSign(privateKey);
                            signer.update(data);
                            sign = signer.sign();
                        } catch (Exception e) {
                            e.printStackTrace();
                            sign = null;
                        }
                    }
                }
                String signature = null;
                if (sign != null) {
                    signature = StringCodec.encode(sign);
                }

                if (signature != null) {
                    String productID = this.productId;
                    String _CN = commonName;
                    String _SN = "";
                    // An empty certPem leaves the serial, issue date and valid date as empty
                    // strings.
                    if (certPem != null && !certPem.equals("")) {
                        _SN = cryptoUtil.getSerialNumber(certPem);
                    }
                    String _CertData = certPem;
                    String _IssueDate = "";
                    // A non-empty caller format replaces the default pattern for both dates; both
                    // are formatted with Locale.TAIWAN.
                    String fmt = "yyyy-MM-dd HH:mm:ss";
                    if (format != null && !format.isEmpty()) {
                        fmt = format;
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat(fmt, Locale.TAIWAN);
                    if (certPem != null && !certPem.equals("")) {
                        Date date;
                        try {
                            // The decoded certificate is parsed again for each date, and a parse
                            // failure only leaves that date empty.
                            date = new CertificateParser(StringCodec.decode(certPem)).tbsCertificate.validity.notBefore.getDate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = null;
                        }
                        if (date != null) {
                            _IssueDate = dateFormat.format(date);
                        }
                    }
                    String _ValidDate = "";
                    fmt = "yyyy-MM-dd HH:mm:ss";
                    if (format != null && !format.isEmpty()) {
                        fmt = format;
                    }
                    dateFormat = new SimpleDateFormat(fmt, Locale.TAIWAN);
                    if (certPem != null && !certPem.equals("")) {
                        Date date;
                        try {
                            date = new CertificateParser(StringCodec.decode(certPem)).tbsCertificate.validity.notAfter.getDate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = null;
                        }
                        if (date != null) {
                            _ValidDate = dateFormat.format(date);
                        }
                    }
                    // Issuer DN is a fixed string, and subject DN is a fixed prefix with
                    // commonName appended.
                    String _IssuerDN = "C=TW,O=TAIWAN-CA.COM Inc.,OU=Certification Service Provider,CN=TaiCA Secure CA";
                    String _SubjectDN = "C=TW,O=TaiCA Secure CA,O=Certification Service Provider,OU=RA-Sample,OU=Sample Holdings,E=@@,CN=" + commonName;
                    byte[] bytes = certPem.getBytes();
                    // The digest named "SHA" of the PEM text bytes is formatted by Arrays.toString
                    // as signed decimals, such as "[12, -3, ...]", not as hex.
                    byte[] digest = MessageDigests.getDigest("SHA").digest(bytes);
                    String _CSHA1 = Arrays.toString(digest);

                    callback.onMessage(productID, ud, signature, _CN, _SN, _CertData, _IssueDate, _ValidDate, _IssuerDN, _SubjectDN, _CSHA1);
                } else {
                    callback.onResult(productId, 999, "憑證壓簽錯誤");
                }
            }
        } else {
            callback.onResult(productId, 100, "憑證未初始化");
        }
    }

    /**
     * Generates a 2048-bit RSA key, copies its CRT components into an RsaKey, and stores it as
     * DES-EDE3-CBC encrypted PEM with an 8-byte random salt. If generation or encryption fails,
     * keyPem becomes null and the file gets the text "null" after the name line.
     */
    public final void createKeyPair(){
        String encryptedPem = null;
        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (generator != null) {
            SecureRandom secureRandom = new SecureRandom();
            generator.initialize(2048, secureRandom);
            RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            KeyMaterial key = new RsaKey(privateKey.getModulus(), privateKey.getPublicExponent(),
                    privateKey.getPrivateExponent(), privateKey.getPrimeP(), privateKey.getPrimeQ(),
                    privateKey.getPrimeExponentP(), privateKey.getPrimeExponentQ(), privateKey.getCrtCoefficient());
            byte[] salt = new byte[8];
            secureRandom.nextBytes(salt);
            try {
                encryptedPem = CryptoUtil2.encryptPem("DES-EDE3-CBC", key.getEncoded(), salt, "KEY_PASSWORD_PLACEHOLDER".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        keyPem = encryptedPem;

        File certDir = new File(filesDir, certDirName);
        try {
            // Assumes the certificate directory exists; dispatchAction creates it before calling
            // here.
            FileWriter fileWriter = new FileWriter(certDir.getAbsolutePath() + File.separator + productId + ".key");
            fileWriter.write(commonName + "\n" + keyPem);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * status below 0 inspects stored files; 0 applies for a new certificate; 2 and 8 query status;
     * 7 deletes the files and renews; any other value does nothing beyond creating the directory.
     */
    public final void dispatchAction(int status) {

        File certDir = new File(filesDir, certDirName);
        if (!certDir.exists()) {
            // Created first so that the file readers and createKeyPair's FileWriter have a parent
            // directory.
            certDir.mkdirs();
        }

        //找憑證
        if (status < 0) {
            File certKeyDir = new File(filesDir, certDirName);
            FileReader keyFile = null;
            FileReader certFile = null;
            try {
                keyFile = new FileReader(certKeyDir.getAbsolutePath() + File.separator + productId + ".key");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                certFile = new FileReader(certKeyDir.getAbsolutePath() + File.separator + productId + ".cert");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // With neither file present, a QUERY request is sent; its CN, UDID, APPCODE and SERIAL
            // fields are not set here, so they carry whatever CertRequest holds by default.
            if (certFile == null && keyFile == null) {  //沒憑證沒KEY
                //詢問系統是否有憑證
                CertRequest request = new CertRequest(testMode, new CnResponseHandler(this));
                request.requestType = 0;
                request.productId = productId;
                request.status = "QUERY";
                Gson gson = new Gson();
                HashMap<String, Object> map = new HashMap<>();
                map.put("CN", request.commonName);
                map.put("PID", request.productId);
                map.put("UDID", request.udid);
                map.put("APPCODE", request.appCode);
                map.put("PLATEFORM", "AC");
                map.put("SERIAL", request.serial);
                map.put("STATUS", request.status);
                request.postData = gson.toJson(map);
                request.send();
            } else {
                // Key without certificate: the first line must be non-blank and contain productId.
                // For example, with productId "A1", a line "A1X" passes and "B2" fails. On a pass,
                // the remaining lines, each ending in "\n", become keyPem and the status is
                // queried.
                if (certFile == null) {         //有KEY但沒憑證
                    try {
                        BufferedReader br = new BufferedReader(keyFile);
                        StringBuilder sb = new StringBuilder();
                        String firstLine = "";
                        boolean isFirstLine = true;
                        String line;
                        while ((line = br.readLine()) != null) {
                            if (isFirstLine) {
                                firstLine = line;
                                isFirstLine = false;
                            } else {
                                sb.append(line).append("\n");
                            }
                        }
                        // Closing the BufferedReader also closes the wrapped keyFile.
                        closeQuietly(br);
                        if (!firstLine.trim().equals("") && firstLine.contains(productId)) {
                            commonName = firstLine;
                            keyPem = sb.toString();
                            queryCertStatus();
                            return;
                        }
                        //刪檔、重找
                        File certKeyFile = new File(certKeyDir.getAbsolutePath() + File.separator + productId + ".key");
                        if (certKeyFile.exists()) {
                            certKeyFile.delete();
                        }
                        File certCertFile = new File(certKeyDir.getAbsolutePath() + File.separator + productId + ".cert");
                        if (certCertFile.exists()) {
                            certCertFile.delete();
                        }
                        dispatchAction(-1);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeQuietly(keyFile);
                    }
                } else if (keyFile == null) {   //有憑證但沒KEY
                    closeQuietly(certFile);
                    try {
                        resetNoCertificate();
                        dispatchAction(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {    //有憑證也有KEY，詢問系統憑證狀態
                    BufferedReader br;
                    boolean isFirstLine;
                    StringBuilder sb;
                    String line;
                    String firstLine;
                    //讀取cn
                    br = new BufferedReader(keyFile);        //構造一個BufferedReader類來讀取檔案
                    sb = new StringBuilder();                //清空sb
                    firstLine = "";
                    isFirstLine = true;
                    try {
                        while ((line = br.readLine()) != null) {
                            if (isFirstLine) {
                                firstLine = line;
                                isFirstLine = false;
                            } else {
                                sb.append(line).append("\n");
                            }
                        }
                        commonName = firstLine;

                        //讀取key
                        keyPem = sb.toString();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    closeQuietly(keyFile);

                    //讀取cert
                    br = new BufferedReader(certFile);       //構造一個BufferedReader類來讀取檔案
                    sb = new StringBuilder();                //清空sb
                    firstLine = "";
                    isFirstLine = true;
                    try {
                        while ((line = br.readLine()) != null) {
                            if (isFirstLine) {
                                firstLine = line;
                                isFirstLine = false;
                            } else {
                                sb.append(line).append("\n");
                            }
                        }
                        // The certificate file's first line overwrites the name read from the key
                        // file.
                        commonName = firstLine;
                        certPem = sb.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    closeQuietly(certFile);

                    dispatchAction(8);
                }
            }
        } else if (status == 0) {
            // A fresh key pair replaces any stored key, and its CSR with subject "CN=" +
            // commonName is URL-encoded as UTF-8. If encoding fails, the listener gets 998 but the
            // request is still sent with an empty CSR.
            createKeyPair();

            String cn = "CN=" + commonName;
            String mac = "";
            try {
                mac = URLEncoder.encode(cryptoUtil.createCsr(keyPem, "KEY_PASSWORD_PLACEHOLDER", cn, 4, 0), StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                listener.onResult(productId, 998, "產生憑證請求檔案失敗:編碼失敗");
            }

            // The APPLY reply goes to CertWriteHandler, which receives this manager.
            CertRequest request = new CertRequest(testMode, new CertWriteHandler(this));
            request.productId = productId;
            request.commonName = commonName;
            request.csr = mac;
            request.requestType = 2;
            request.status = "APPLY";
            Gson gson = new Gson();
            HashMap<String, Object> map = new HashMap<>();
            map.put("CN", request.commonName);
            map.put("PID", request.productId);
            map.put("UDID", request.udid);
            map.put("APPCODE", request.appCode);
            map.put("PLATEFORM", "AC");
            map.put("CSR", request.csr);
            map.put("STATUS", request.status);
            request.postData = gson.toJson(map);
            request.send();
        } else if (status == 2) {
            // Status 2 shares the status-query path of 8.
            dispatchAction(8);
        } else if (status == 7) {
            //刪除檔案
            File certKeyFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".key");
            if (certKeyFile.exists()) {
                certKeyFile.delete();
            }

            File certCertFile = new File(certDir.getAbsolutePath() + File.separator + productId + ".cert");
            if (certCertFile.exists()) {
                certCertFile.delete();
            }

            createKeyPair();

            String cn = "CN=" + commonName;
            String mac;
            try {
                mac = URLEncoder.encode(cryptoUtil.createCsr(keyPem, "KEY_PASSWORD_PLACEHOLDER", cn, 4, 0), StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                listener.onResult(productId, 998, "憑證展延失敗:編碼失敗");
                mac = "";
            }

            CertRequest request = new CertRequest(testMode, new ExtendCertHandler(this));
            request.productId = productId;
            request.commonName = commonName;
            request.csr = mac;
            request.requestType = 2;
            request.status = "RENEW";
            Gson gson = new Gson();
            HashMap<String, Object> map = new HashMap<>();
            map.put("CN", request.commonName);
            map.put("PID", request.productId);
            map.put("UDID", request.udid);
            map.put("APPCODE", request.appCode);
            map.put("PLATEFORM", "AC");
            map.put("CSR", request.csr);
            map.put("STATUS", request.status);
            request.postData = gson.toJson(map);
            request.send();
        } else if (status == 8) {   //系統查詢憑證狀態
            queryCertStatus();
        }
    }

    /**
     * The reply is '|'-separated and uses fields 0, 2, 3 and 7. Example: "0|x|PEM|0|a|b|c|1" saves
     * PEM if no .cert file exists, sees field 0 = "0", field 3 = "0" and field 7 = "1", then sets
     * certActive and calls listener.onMessage.
     */
    public final void queryCertStatus() {
        // Only null is skipped, so an empty certPem is still passed to getSerialNumber.
        if (certPem != null) {
            serialNumber = cryptoUtil.getSerialNumber(certPem);
        }

        CertRequest request = new CertRequest(testMode, new CertRequest.GatewayListener() {
            @Override
            public void onResult(long sn, int opCode, String result) {
                if (result == null || result.isEmpty() || result.contains("E999:")) {
                    listener.onResult(productId, 999, "憑證狀態查詢連線失敗");
                } else {

                    int errorCode;

                    String str[] = result.split("\\|");
                    File certKeyDir = new File(filesDir, certDirName);
                    final File certCertFile = new File(certKeyDir.getAbsolutePath() + File.separator + productId + ".cert");

                    // A returned certificate is written only when no .cert file exists yet, so an
                    // existing file is never overwritten; it is saved as the name line followed by
                    // the PEM.
                    if (str.length > 2 && !certCertFile.exists()) {   //回應包含憑證則儲存憑證
                            certPem = str[2];

                            String sCertInfo = commonName + "\n" + certPem;

                            try {
                                FileWriter fileWriter = new FileWriter(certCertFile);
                                fileWriter.write(sCertInfo);
                                fileWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    // Fewer than 8 fields, or a first field other than "0", is reported as 998.
                    if (str.length >= 8 && str[0].equals("0")) {
                        if (str[3].equals("0")) {
                            if (str[7].equals("0")) {       //查詢失敗，未開通，需要詢問系統
                                statusMessage = "憑證未開通";
                                // Posted to the handler rather than shown directly, so the dialog
                                // is built on the handler's thread instead of the request
                                // callback.
                                Message msg = handler.obtainMessage(2077);
                                handler.sendMessage(msg);
                                return;
                            } else {                        //代表有憑證
                                statusMessage = "憑證狀態正常";
                                certActive = true;
                                listener.onMessage(productId);
                                return;
                            }
                        } else if (str[3].equals("31")) {   //將到期則展延憑證
                            statusMessage = "憑證將到期";
                            dispatchAction(7);
                        } else {
                            if (str[3].equals("20")) {
                                statusMessage = "憑証已註銷";
                            } else if (str[3].equals("30")) {
                                statusMessage = "憑證逾期";
                            }
                            File certKeyFile = new File(certKeyDir.getAbsolutePath() + File.separator + productId + ".key");
                            if (certKeyFile.exists()) {
                                certKeyFile.delete();
                            }

                            if (certCertFile.exists()) {
                                certCertFile.delete();
                            }

                            dispatchAction(-1);
                        }
                    } else {
                        errorCode = 998;
                        listener.onResult(productId, errorCode, "憑證狀態查詢失敗");
                    }
                }
            }
        });
        request.requestType = 2;
        request.productId = productId;
        request.commonName = commonName;
        request.serial = serialNumber;
        request.status = "QUERY";
        Gson gson = new Gson();
        HashMap<String, Object> map = new HashMap<>();
        map.put("CN", request.commonName);
        map.put("PID", request.productId);
        map.put("UDID", request.udid);
        map.put("APPCODE", request.appCode);
        map.put("PLATEFORM", "AC");
        map.put("SERIAL", request.serial);
        map.put("STATUS", request.status);
        request.postData = gson.toJson(map);
        request.send();
    }

    /**
     * The context is cast to Activity, so it must be one. The dialog cannot be dismissed without a
     * button: confirm passes the three date fields to BirthdayConfirmListener, and cancel goes to
     * NotEnabledClickListener. Nothing is shown if the activity is finishing.
     */
    public static void showStartupDialog(CapitalCertManager mgr, final String id) {
        View dlgView = LayoutInflater.from(mgr.context).inflate(R.layout.dialog_certstartup, null);

        TextView idText = dlgView.findViewById(R.id.certstartup_txt_ID);
        idText.setText(id);


        final EditText yearText = dlgView.findViewById(R.id.certstartup_edit_Year);
        final EditText monthText = dlgView.findViewById(R.id.certstartup_edit_Month);
        final EditText dayText = dlgView.findViewById(R.id.certstartup_edit_day);

        AlertDialog dialog = new AlertDialog.Builder(mgr.context)
                .setTitle("示例控股 憑證開通").setView(dlgView)
                .setPositiveButton("確認", new BirthdayConfirmListener(mgr, yearText, id, monthText, dayText))
                .setNegativeButton("取消", new NotEnabledClickListener(mgr, id))
                .setCancelable(false).create();

        dialog.setCancelable(false);
        if (!((Activity) mgr.context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * ps is the Base64 RSA-encrypted password from initialize, and keyName names the server key
     * that encrypted it. LoginCertHandler receives the same Gson instance to parse the reply.
     */
    public static void sendLogin(CapitalCertManager mgr, String id, String ps, String keyName) {
        RequestLoginData postData = new RequestLoginData();
        postData.LoginID = id;
        postData.KeyName = keyName;
        postData.Password = ps;
        postData.Source = "R";
        final Gson gson = new Gson();

        String postStr = gson.toJson(postData);
        String url;
        if (mgr.testMode) {
            url = "https://test-api.broker.example/gateway/LoginNotAgreement.ashx";
        } else {
            url = "https://api.broker.example/Gateway/LoginNotAgreement.ashx";
        }

        HttpRequestThread request = new HttpRequestThread("SampleCert");
        request.url = gatewayUrl(url);
        request.body = postStr;
        request.mode = 1;
        request.setCallback(new LoginCertHandler(mgr, gson));
        request.start();
    }

    /**
     * UDATA is "id,year,month,day,OF", e.g. "A1,1990,05,01,OF". CERTID is the serial of certPem,
     * and the query values are appended without URL encoding. The request uses Big5 and mode 0,
     * and OpenStatusHandler handles the reply; any exception is only printed.
     */
    public static void reportNetworkCheck(CapitalCertManager mgr, String year, String month, String day) {
        try {
            String ud = mgr.productId + "," + year + "," + month + "," + day + ",OF";
            String url;
            if (mgr.testMode)
                url = "https://test-apgateway.broker.example/vorderGW/NetCertCheckFlag.aspx?RETTYPE=comma";
            else
                url = "https://apgateway.broker.example/vorderGW/NetCertCheckFlag.aspx?RETTYPE=comma";

            String mac = mgr.cryptoUtil.getSerialNumber(mgr.certPem);


            String clientIp = "";
            // The label sits on the try statement, so break outter leaves both loops at once. The
            // first IPv4 address that is not loopback or link-local is used, and clientIp stays
            // empty if none is found or the interfaces cannot be listed.
            outter:
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();

                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                         enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                                && !inetAddress.isLinkLocalAddress()
                                && inetAddress instanceof Inet4Address)
                        {
                            clientIp = inetAddress.getHostAddress();
                            break outter;
                        }
                    }
                }
            } catch (SocketException ex) {
            }

            url += "&LINE=0105&CID=" + clientIp + "&IDNO=" + mgr.productId + "&TYPE=02&CERTID=" + mac + "&UDATA=" + ud;

            HttpRequestThread httpReq = new HttpRequestThread("憑證開通");
            httpReq.url = gatewayUrl(url);
            httpReq.mode = 0;
            httpReq.useBig5 = true;
            httpReq.setCallback(new OpenStatusHandler(mgr));

            httpReq.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed without its button, which calls the given listener. Nothing
     * is shown if the context's activity is finishing.
     */
    public static void showWarningDialog(CapitalCertManager mgr, final String message, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mgr.context);
        builder.setTitle("警告").setMessage(message)
                .setPositiveButton("確認", listener).setCancelable(false);
        if (!((Activity) mgr.context).isFinishing()) {
            builder.create().show();
        }
    }
}
