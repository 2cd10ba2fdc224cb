package stub.ca;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

/**
 * Stand-in for the CA servers' CAMgm.aspx that djcoretrade's CA providers talk to
 * (com.garnebex.djcoretrade.data.cert.CAChcaProvider, CATwcaProvider, CAFscaProvider): the body is the form the
 * CAUrl*Builder wrote, encrypted as p0 with the app id and the timestamp of the X-XT-EncAppid and
 * X-XT-EncKey header pairs (TimestampedCipher's scheme). It issues certificates from the CA key of
 * {@link CaGatewayStub}, for the holders of data/holders.txt. The providers send it as the trade
 * server's camgm/camgmfs/camgmtw command (header pairs as the command's param, "p0=..." as its
 * data), or, in CHCA's portal form, as an HTTP POST to "&lt;CA server&gt;/CAMgm.aspx"; both come here.
 * KGI's and SINO's providers (CAFscaKGIProvider, CATwcaSINOProvider) send "CertType=name" as the
 * param and the form itself, not sealed, as the data; SINO names the steps GetFnStatus, ApplyCert
 * and ReNewCert; KGI's (PID=) gets the bare "|" fields without the XML.
 * <ul>
 * <li>CHCA (form with mode=): the reply is &lt;CAMgm&gt;&lt;ra&gt;&lt;code/&gt;&lt;msg/&gt;&lt;status/&gt;&lt;cn/&gt;&lt;casn/&gt;&lt;cert/&gt;&lt;/ra&gt;,
 * code 0 done, 100 no certificate yet, 301 no such id, 302 CN differs, 303 bad CSR, 307 no such
 * certificate; ChkCAStatus status 0 valid, 20 revoked, 30 expired, 31 ends within 30 days.</li>
 * <li>TWCA and FSCA (CertType given: CGMS_applyCert, CGMS_renewCert, CGMS_queryCert,
 * CGMS_revokeCert; form fields id or PID, csr or CSR): the reply is
 * &lt;CAMgm&gt;&lt;ra&gt;&lt;r&gt;f0|f1|...&lt;/r&gt;&lt;/ra&gt;: apply/renew "0|cert" or "code|message",
 * query, TWCA's form (id=): "0|functions|valid|applied|serial|status|0|-" (functions: one digit
 * each for apply, renew, password change, import; 1 allowed with a new key, 0 not: apply while
 * the holder has no valid certificate, renew while it ends within 30 days), FSCA's form (PID=):
 * "0|CN|serial|status|notBefore|notAfter|-|activated" (status 40 without a certificate); the
 * CSR's CN is the holder's id or id + "-00" (CHCA: id + "-00" only).</li>
 * <li>A request that cannot be read: &lt;CAMgm&gt;&lt;Error Code="900" Msg="..."/&gt;.</li>
 * </ul>
 */
public class CaMgm {

    private final CaGatewayStub ca;

    public CaMgm(CaGatewayStub ca) {
        this.ca = ca;
    }

    /** One request: the X-XT-* pairs (and CertType, p1, p2) and the p0 pair, as the app sends them. */
    public synchronized String answer(Map<String, String> header, Map<String, String> params) {
        String appId = header.getOrDefault("X-XT-EncAppid", "");
        String stamp = header.getOrDefault("X-XT-EncKey", "");
        Map<String, String> form;
        String certType;
        try {
            if (stamp.isEmpty()) { // KGI's and SINO's providers: "CertType=name" and the form, not sealed
                form = params;
                certType = header.getOrDefault("CertType", "");
            } else {
                form = CaGatewayStub.query(decrypt(appId, stamp, params.getOrDefault("p0", "")));
                String ct = params.containsKey("CertType") ? params.get("CertType") : header.get("CertType");
                certType = ct == null ? "" : decrypt(appId, stamp, ct);
            }
        } catch (Exception e) {
            return "<CAMgm><Error Code=\"900\" Msg=\"" + xml("無法解密請求: " + e) + "\"/></CAMgm>";
        }
        try {
            String reply = certType.isEmpty() ? chca(form) : twca(certType, form);
            // KGI's provider (FSCA's form, not sealed) reads the bare "|" fields, not the RA XML.
            return stamp.isEmpty() && form.containsKey("PID") ? bare(reply) : reply;
        } catch (Exception e) {
            return "<CAMgm><Error Code=\"901\" Msg=\"" + xml(String.valueOf(e)) + "\"/></CAMgm>";
        }
    }

    private String chca(Map<String, String> f) throws Exception {
        CaGatewayStub.Holder h = ca.holders.get(f.getOrDefault("id", ""));
        if (h == null) {
            return ra("301", "查無此身分證字號", null, null, null);
        }
        X509CertificateHolder cert = h.cert;
        String casn = f.getOrDefault("casn", "");
        switch (f.getOrDefault("mode", "")) {
            case "ChkCAStatus":
                if (casn.isEmpty()) {
                    return cert == null ? ra("100", "尚無憑證", null, h, null) : ra("0", "OK", status(cert), h, cert);
                }
                return matches(cert, casn) ? ra("0", "OK", status(cert), h, cert) : ra("307", "找不到憑證", null, h, null);
            case "ApplyCA":
            case "RenewCA": {
                boolean renew = "RenewCA".equals(f.get("mode"));
                if (renew && (!matches(cert, casn) || f.getOrDefault("sign", "").isEmpty())) {
                    return ra("307", "找不到憑證", null, h, null);
                }
                if (!renew && !h.commonName().equals(f.getOrDefault("cacn", ""))) {
                    return ra("302", "憑證CN不符", null, h, null);
                }
                String refusal = checkCsr(f.getOrDefault("csr", ""), h.commonName());
                if (refusal != null) {
                    return ra(refusal.substring(0, 3), refusal.substring(4), null, h, null);
                }
                if (renew) {
                    ca.revoked.add(cert.getSerialNumber());
                }
                h.cert = ca.issue(csr.getSubject(), ca.caCert.getSubject(), CaGatewayStub.keyOf(csr), 365L);
                return ra("0", "OK", "0", h, h.cert);
            }
            case "RegCA":
                return matches(cert, casn) ? ra("0", "OK", status(cert), h, cert) : ra("307", "找不到憑證", null, h, null);
            default:
                return ra("900", "未知的mode", null, h, null);
        }
    }

    private String twca(String certType, Map<String, String> f) throws Exception {
        CaGatewayStub.Holder h = ca.holders.get(f.containsKey("PID") ? f.get("PID") : f.getOrDefault("id", ""));
        if (h == null) {
            return fields("301|查無此身分證字號");
        }
        X509CertificateHolder cert = h.cert;
        switch (certType) {
            case "CGMS_queryCert":
            case "GetFnStatus": {
                String status = cert == null ? "40" : status(cert);
                String sn = cert == null ? "-" : serial(cert);
                if (f.containsKey("PID")) {
                    return fields("0|" + h.commonName() + "|" + sn + "|" + status + "|" + (cert == null ? "-|-"
                            : day(cert.getNotBefore()) + "|" + day(cert.getNotAfter())) + "|-|" + (h.activated ? "1" : "0"));
                }
                boolean valid = "0".equals(status) || "31".equals(status);
                return fields("0|" + (valid ? "0" : "1") + ("31".equals(status) ? "1" : "0") + "00|" + (valid ? "1" : "0") + "|"
                        + (cert == null ? "0" : "1") + "|" + sn + "|" + status + "|0|-");
            }
            case "CGMS_applyCert":
            case "ApplyCert":
            case "CGMS_renewCert":
            case "ReNewCert": {
                boolean renew = "CGMS_renewCert".equals(certType) || "ReNewCert".equals(certType);
                if (renew && cert == null) {
                    return fields("307|找不到憑證");
                }
                String refusal = checkCsr(f.containsKey("CSR") ? f.get("CSR") : f.getOrDefault("csr", ""), h.id, h.commonName());
                if (refusal != null) {
                    return fields(refusal.replace(' ', '|'));
                }
                if (renew) {
                    ca.revoked.add(cert.getSerialNumber());
                }
                h.cert = ca.issue(csr.getSubject(), ca.caCert.getSubject(), CaGatewayStub.keyOf(csr), 365L);
                return fields("0|" + Base64.getEncoder().encodeToString(h.cert.getEncoded()));
            }
            case "CGMS_revokeCert":
                if (cert == null) {
                    return fields("307|找不到憑證");
                }
                ca.revoked.add(cert.getSerialNumber());
                return fields("0|OK");
            default:
                return fields("0|OK");
        }
    }

    private PKCS10CertificationRequest csr;

    /** Reads the request (PEM or bare Base64 DER) into {@link #csr}; a refusal "code message", or null. */
    private String checkCsr(String text, String... names) throws Exception {
        String b64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(b64));
        } catch (Exception e) {
            return "303 憑證請求檔格式錯誤";
        }
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            return "303 憑證請求檔簽章錯誤";
        }
        if (csr.getSubject().getRDNs(BCStyle.CN).length > 0) {
            String cn = IETFUtils.valueToString(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
            for (String name : names) {
                if (name.equals(cn)) {
                    return null;
                }
            }
        }
        return "302 憑證CN不符";
    }

    private String status(X509CertificateHolder cert) {
        long now = System.currentTimeMillis();
        long end = cert.getNotAfter().getTime();
        return ca.revoked.contains(cert.getSerialNumber()) ? "20"
                : end < now ? "30" : end - now < 30L * 86400000L ? "31" : "0";
    }

    private static String day(java.util.Date d) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(d);
    }

    private static boolean matches(X509CertificateHolder cert, String casn) {
        return cert != null && !casn.isEmpty() && cert.getSerialNumber().equals(new BigInteger(casn, 16));
    }

    private static String serial(X509CertificateHolder cert) {
        return cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    private static String ra(String code, String msg, String status, CaGatewayStub.Holder h, X509CertificateHolder cert) throws Exception {
        StringBuilder b = new StringBuilder("<CAMgm><ra><code>").append(code).append("</code><msg>").append(xml(msg)).append("</msg>");
        if (status != null) {
            b.append("<status>").append(status).append("</status>");
        }
        if (h != null) {
            b.append("<cn>").append(xml(h.commonName())).append("</cn>");
        }
        if (cert != null) {
            b.append("<casn>").append(serial(cert)).append("</casn><cert>")
                    .append(Base64.getEncoder().encodeToString(cert.getEncoded())).append("</cert>");
        }
        return b.append("</ra></CAMgm>").toString();
    }

    private static String fields(String joined) {
        return "<CAMgm><ra><r>" + xml(joined) + "</r></ra></CAMgm>";
    }

    private static String bare(String reply) {
        int from = reply.indexOf("<r>"), to = reply.indexOf("</r>");
        String joined = from < 0 || to < from ? reply : reply.substring(from + 3, to);
        return joined.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** TimestampedCipher's scheme: AES key MD5(appId-stamp), IV the stamp's digits padded with '0'. */
    static String decrypt(String appId, String stamp, String cipherText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest((appId + "-" + stamp).getBytes(StandardCharsets.UTF_8));
        String digits = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                .format(new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).parse(stamp));
        StringBuilder iv = new StringBuilder(digits);
        while (iv.length() < 16) {
            iv.append('0');
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
        String plain = new String(c.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        String[] parts = plain.split("\t", -1);
        if (parts.length != 3 || !parts[0].equals(appId) || !parts[2].equals(stamp)) {
            throw new IllegalArgumentException("p0 is not sealed for " + appId + " at " + stamp);
        }
        return parts[1];
    }
}
