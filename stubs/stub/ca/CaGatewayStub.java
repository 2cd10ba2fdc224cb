package stub.ca;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

/**
 * Stand-in for the broker's certificate gateway that com.velrilio.capitalcertlib calls
 * (CapitalCertManager, MobileGateway): one loopback HTTP server that issues certificates from a
 * CA key it makes at start. The app reaches it through CapitalCertManager.gatewayBaseUrl; the
 * paths are those the code names, in any letter case:
 * <ul>
 * <li>/Gateway/GetRSAPublicKey.ashx: a fresh RSA public key (PEM) and its KeyName;</li>
 * <li>/Gateway/LoginNotAgreement.ashx: LoginID and the password encrypted with that key, checked
 * against data/holders.txt; the reply lists the holder's account, a refusal is Code "999";</li>
 * <li>/Portal/SendMobileGW.ashx (JSON, STATUS): QUERY without SERIAL gives the holder's CN
 * ("66521|CN"); APPLY and RENEW take a PKCS#10 request (URL-encoded PEM) signed by its key,
 * subject "CN=" + that CN, and give "0|" + the certificate (Base64 DER): APPLY's for the holder's
 * first term (holders.txt, 365 days if none), RENEW's for 365 days, revoking the old one; QUERY with SERIAL gives "0|OK|cert|status|notBefore|notAfter|CN|activated|serial", status
 * 0 valid, 31 ending within 30 days, 30 expired, 20 revoked;</li>
 * <li>/vorderGW/NetCertCheckFlag.aspx (IDNO, CERTID, UDATA = id,birthday,...): activates the
 * certificate when the birthday is the holder's ("0,OK"), else "999,..."; in Big5, as the broker's gateway answers;</li>
 * <li>/CAMgm.aspx (and {@link #camgm}): the CA of djcoretrade's CA providers, see {@link CaMgm}.</li>
 * <li>{@link #verify}: for the trade stand-in, an order's signature checked with the holder's certificate.</li>
 * </ul>
 * Alone: {@code java stub.ca.CaGatewayStub [port [dataDir]]}.
 */
public class CaGatewayStub {

    public static final String HOST = "127.0.0.1";
    static final String CN_FOUND = "66521";

    static final class Holder {
        String id, password, birthday, broker, account;
        java.time.Duration firstTerm;
        volatile boolean activated;
        volatile X509CertificateHolder cert;

        String commonName() {
            return id + "-00";
        }
    }

    /**
     * Holder state (issued certificate, activation) and the revoked serials live only in memory,
     * so a new instance starts with the activation flags from the file, no issued certificates and
     * nothing revoked.
     */
    final Map<String, Holder> holders = new LinkedHashMap<>();
    private final Map<String, KeyPair> loginKeys = new ConcurrentHashMap<>();
    final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys;
    final X509CertificateHolder caCert;
    private final Gson gson = new Gson();
    private final CaMgm caMgm = new CaMgm(this);
    private HttpServer server;
    private java.util.concurrent.ExecutorService pool;

    public CaGatewayStub(File dataDir) throws Exception {
        for (String line : Files.readAllLines(new File(dataDir, "holders.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Holder h = new Holder();
            h.id = f[0];
            h.password = f[1];
            h.birthday = f[2];
            h.broker = f[3];
            h.account = f[4];
            h.activated = "1".equals(f[5]);
            h.firstTerm = f.length > 6 && !f[6].isEmpty() ? java.time.Duration.parse(f[6]) : java.time.Duration.ofDays(365);
            holders.put(h.id, h);
        }
        // The CA key and its self-signed ten-year certificate are made anew for each instance.
        // Certificates issued by an earlier instance therefore do not chain to this one's caCert,
        // unlike a standing CA whose root persists across restarts.
        caKeys = rsaKeyPair();
        X500Name ca = new X500Name("C=TW,O=Stand-in CA,CN=Stand-in Broker CA");
        caCert = issue(ca, ca, caKeys.getPublic(), 3650L);
    }

    public synchronized CaGatewayStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:port", the value for CapitalCertManager.gatewayBaseUrl. */
    public String baseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /**
     * The CA providers' camgm, camgmfs and camgmtw commands as the trade server relays them: the
     * command's param (the X-XT-* header pairs) and data ("p0=..."); the reply is the CA's answer.
     */
    public String camgm(String param, String data) throws IOException {
        Map<String, String> header = query(param);
        return caMgm.answer(header, query(data));
    }

    /**
     * Whether the signature (Base64 text, as the certificate library signs with SHA256withRSA) is
     * the holder's over the text: checked with the key of the certificate this gateway issued them,
     * once activated and not revoked.
     */
    public boolean verify(String id, String text, String signature) {
        Holder h = holders.get(id);
        X509CertificateHolder cert = h == null ? null : h.cert;
        if (cert == null || !h.activated || revoked.contains(cert.getSerialNumber())) {
            return false;
        }
        try {
            java.security.Signature check = java.security.Signature.getInstance("SHA256withRSA");
            check.initVerify(new org.spongycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(cert).getPublicKey());
            check.update(text.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The CA certificate that signs what this gateway issues. */
    public X509CertificateHolder caCertificate() {
        return caCert;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String reply;
        try {
            if (path.endsWith("/gateway/getrsapublickey.ashx")) {
                reply = publicKey();
            } else if (path.endsWith("/gateway/loginnotagreement.ashx")) {
                reply = login(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/portal/sendmobilegw.ashx")) {
                reply = mobileGateway(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/camgm.aspx")) {
                Map<String, String> header = new HashMap<>();
                for (String name : new String[] {"X-XT-EncAppid", "X-XT-EncKey", "CertType"}) {
                    if (ex.getRequestHeaders().getFirst(name) != null) {
                        header.put(name, ex.getRequestHeaders().getFirst(name));
                    }
                }
                reply = caMgm.answer(header, query(body));
            } else if (path.endsWith("/vordergw/netcertcheckflag.aspx")) {
                reply = activate(query(ex.getRequestURI().getRawQuery()));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            reply = "9|" + e;
        }
        // the broker's activation gateway answers in Big5 (the cert library reads it so: useBig5)
        String charset = path.endsWith("/vordergw/netcertcheckflag.aspx") ? "Big5" : "UTF-8";
        byte[] out = reply.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String publicKey() throws Exception {
        KeyPair pair = rsaKeyPair();
        String name = "K" + new BigInteger(64, random).toString(16);
        loginKeys.put(name, pair);
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pair.getPublic().getEncoded());
        Map<String, Object> datas = new HashMap<>();
        datas.put("PublicKey_PEM", "-----BEGIN PUBLIC KEY-----\n" + b64 + "\n-----END PUBLIC KEY-----");
        datas.put("KeyName", name);
        return json("000", "OK", datas);
    }

    private String login(JsonObject req) throws Exception {
        KeyPair pair = loginKeys.remove(str(req, "KeyName"));
        if (pair == null) {
            return json("001", "金鑰已失效", null);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String password = new String(cipher.doFinal(Base64.getMimeDecoder().decode(str(req, "Password"))), StandardCharsets.UTF_8);
        Holder h = holders.get(str(req, "LoginID"));
        if (h == null || !h.password.equals(password)) {
            return json("999", "帳號或密碼錯誤", null);
        }
        Map<String, String> account = new HashMap<>();
        account.put("Acno", h.account);
        account.put("BrokerID", h.broker);
        Map<String, Object> datas = new HashMap<>();
        datas.put("Account", new Object[] {account});
        return json("000", "OK", datas);
    }

    private String mobileGateway(JsonObject req) throws Exception {
        Holder h = holders.get(str(req, "PID"));
        if (h == null) {
            return "1|查無此帳號";
        }
        String status = str(req, "STATUS");
        String serial = str(req, "SERIAL");
        if ("QUERY".equals(status)) {
            if (serial.isEmpty()) {
                return CN_FOUND + "|" + h.commonName();
            }
            X509CertificateHolder cert = h.cert;
            if (cert == null || !cert.getSerialNumber().toString(16).equalsIgnoreCase(serial)) {
                return "1|查無憑證";
            }
            long now = System.currentTimeMillis();
            long end = cert.getNotAfter().getTime();
            String code = revoked.contains(cert.getSerialNumber()) ? "20"
                    : end < now ? "30" : end - now < 30L * 86400000L ? "31" : "0";
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            return "0|OK|" + Base64.getEncoder().encodeToString(cert.getEncoded()) + "|" + code + "|"
                    + day.format(cert.getNotBefore()) + "|" + day.format(cert.getNotAfter()) + "|" + h.commonName() + "|"
                    + (h.activated ? "1" : "0") + "|" + cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
        }
        if ("APPLY".equals(status) || "RENEW".equals(status)) {
            String pem = URLDecoder.decode(str(req, "CSR"), StandardCharsets.UTF_8.name());
            PKCS10CertificationRequest csr;
            try (PEMParser parser = new PEMParser(new StringReader(pem))) {
                Object read = parser.readObject();
                if (!(read instanceof PKCS10CertificationRequest)) {
                    return "2|憑證請求檔格式錯誤";
                }
                csr = (PKCS10CertificationRequest) read;
            }
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
                return "2|憑證請求檔簽章錯誤";
            }
            if (csr.getSubject().getRDNs(BCStyle.CN).length == 0
                    || !h.commonName().equals(IETFUtils.valueToString(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue()))) {
                return "2|憑證CN不符";
            }
            if ("RENEW".equals(status) && h.cert != null) {
                revoked.add(h.cert.getSerialNumber());
            }
            h.cert = issue(csr.getSubject(), caCert.getSubject(), keyOf(csr),
                    "RENEW".equals(status) ? java.time.Duration.ofDays(365) : h.firstTerm);
            return "0|" + Base64.getEncoder().encodeToString(h.cert.getEncoded());
        }
        return "3|未知的STATUS";
    }

    private String activate(Map<String, String> q) {
        Holder h = holders.get(q.getOrDefault("IDNO", ""));
        String[] ud = q.getOrDefault("UDATA", "").split(",");
        X509CertificateHolder cert = h == null ? null : h.cert;
        if (cert == null || !cert.getSerialNumber().toString(16).equalsIgnoreCase(q.getOrDefault("CERTID", ""))) {
            return "999,查無憑證";
        }
        if (ud.length < 2 || !ud[0].equals(h.id) || !ud[1].equals(h.birthday)) {
            return "999,生日資料不符";
        }
        h.activated = true;
        return "0,OK";
    }

    static java.security.PublicKey keyOf(PKCS10CertificationRequest csr) throws Exception {
        return new org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(csr).getPublicKey();
    }

    X509CertificateHolder issue(X500Name subject, X500Name issuer, java.security.PublicKey key, long days) throws Exception {
        return issue(subject, issuer, key, java.time.Duration.ofDays(days));
    }

    X509CertificateHolder issue(X500Name subject, X500Name issuer, java.security.PublicKey key, java.time.Duration term) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random).add(BigInteger.ONE),
                new Date(now - 60000L), new Date(now + term.toMillis()), subject, key);
        PrivateKey signer = caKeys.getPrivate();
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer));
    }

    private KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048, random);
        return g.generateKeyPair();
    }

    private String json(String code, String message, Object datas) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        if (datas != null) {
            m.put("datas", datas);
        }
        return gson.toJson(m);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8.name()));
                }
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/stub/ca/data");
        CaGatewayStub stub = new CaGatewayStub(dir).start(port);
        System.out.println("CA gateway stand-in at " + stub.baseUrl());
    }
}
