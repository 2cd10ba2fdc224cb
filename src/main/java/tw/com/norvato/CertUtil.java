/*
 * Reads fields from X.509 certificates: the issuer type from a fixed issuer-DN table, subject
 * attributes from the subjectDirectoryAttributes extension, CRL, OCSP and issuer URLs from their
 * extensions, key usage, a SHA-1 fingerprint and parts of the subject name. Most extension readers
 * do not parse the ASN.1 structure. They turn a dotted OID into DER with getDerFromOid, search the
 * raw extension bytes for it with indexOfBytes, then read a one-byte length at a fixed offset past
 * the match. The static tables are filled once in static initializers and only read afterwards.
 * checkTaxCert combines the subject CN, OU and O readers into one check that either passes or
 * throws.
 */
package tw.com.norvato;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.Attribute;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * 
 * 憑證工具類別
 * 
 * 
 */
public class CertUtil {
    /**
     * Indexed by a 4-bit value from 0 to 15 to give the uppercase hex character; used by getSHA1.
     */
    static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Every member is static; the protected constructor still allows subclasses.
     */
    protected CertUtil() {
    }

    /**
     * Maps a subject type OID string to its display name; only getSubjectType reads it, and a
     * missing key there yields "UNKNOWN".
     */
    private static Hashtable oidNames = new Hashtable();

    static {
        oidNames.put("2.16.886.1.100.3.2.1.1", "\u653f\u5e9c\u6a5f\u95dc"); // 政府機關
        oidNames.put("2.16.886.1.100.3.2.1.2", "\u653f\u5e9c\u55ae\u4f4d"); // 政府單位
        oidNames.put("2.16.886.1.100.3.2.2.1.1", "\u516c\u53f8"); // 公司
        oidNames.put("2.16.886.1.100.3.2.3.3.1", "\u5206\u516c\u53f8"); // 分公司
        oidNames.put("2.16.886.1.100.3.2.3.1", "\u5546\u865f"); // 商號
        oidNames.put("2.16.886.1.100.3.2.2.2.1", "\u793e\u5718\u6cd5\u4eba"); // 社團法人
        oidNames.put("2.16.886.1.100.3.2.2.2.2", "\u8ca1\u5718\u6cd5\u4eba"); // 財團法人
        oidNames.put("2.16.886.1.100.3.2.11", "\u5b78\u6821"); // 學校
        oidNames.put("2.16.886.1.100.3.2.3.4", "\u81ea\u7531\u8077\u696d\u4e8b\u52d9\u6240"); // 自由職業事務所
        oidNames.put("2.16.886.1.100.3.2.49", "\u5176\u4ed6\u7d44\u7e54\u6216\u5718\u9ad4"); // 其他組織或團體

        oidNames.put("2.16.886.1.100.3.1.1", "\u570b\u6c11"); // 國民

        oidNames.put("2.16.886.1.100.3.3.1", "Server AP"); // 伺服系統憑證
    }

    /**
     * Keys are issuer DNs written with no space after the commas, matching the whitespace-stripped
     * form getCertType builds; values are short issuer codes.
     */
    private static Hashtable issuerTypes = new Hashtable();

    static {
        issuerTypes.put("OU=" + "\u5de5\u5546\u6191\u8b49\u7ba1\u7406\u4e2d\u5fc3"
                + ",O=" + "\u884c\u653f\u9662" + ",C=TW", "MOEACA");
        issuerTypes.put("OU=" + "\u5167\u653f\u90e8\u6191\u8b49\u7ba1\u7406\u4e2d\u5fc3"
                + ",O=" + "\u884c\u653f\u9662" + ",C=TW", "MOICA");
        issuerTypes.put("OU=" + "\u653f\u5e9c\u6191\u8b49\u7ba1\u7406\u4e2d\u5fc3"
                + ",O=" + "\u884c\u653f\u9662" + ",C=TW", "GCA");
        issuerTypes.put("OU="
                + "\u7d44\u7e54\u53ca\u5718\u9ad4\u6191\u8b49\u7ba1\u7406\u4e2d\u5fc3" + ",O="
                + "\u884c\u653f\u9662" + ",C=TW", "XCA");
        issuerTypes.put("OU=" + "\u653f\u5e9c\u6e2c\u8a66\u6191\u8b49\u7ba1\u7406\u4e2d\u5fc3"
                + ",O=" + "\u884c\u653f\u9662" + ",C=TW", "GTESTCA");
    }

    /**
     * Returns the issuer code, "UNKNOWN" for an issuer not in the table, or the fixed text "NULL
     * Certificate" for null input.
     */
    public static String getCertType(X509Certificate cert) {
        if (cert == null) {
            return "NULL Certificate";
        }
        // All whitespace is removed, so an issuer printed as "OU=X, O=Y, C=TW" becomes
        // "OU=X,O=Y,C=TW" and matches the table key; spaces inside a value are dropped as well,
        // and the keys contain none.
        String issuerDN = cert.getIssuerDN().getName().replaceAll("\\s", "");

        String result = (String) issuerTypes.get(issuerDN);
        if (result == null)
            return "UNKNOWN";

        return result;
    }

    /**
     * Prints each attribute's type OID and first value to standard output; a certificate without
     * the extension prints nothing, and a null certificate is not checked here.
     */
    public static void printCertTypeOid(X509Certificate cert) throws IOException {
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return;
        }

        // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so
        // the bytes are read once to unwrap it and again to parse the inner SEQUENCE of
        // attributes.
        ASN1OctetString asn1OctetString = (ASN1OctetString) (new ASN1InputStream(new ByteArrayInputStream(temp)))
                .readObject();
        ASN1Sequence asn1Sequence = (ASN1Sequence) (new ASN1InputStream(new ByteArrayInputStream(asn1OctetString
                .getOctets()))).readObject();

        for (int i = 0; i < asn1Sequence.size(); i++) {
            Attribute att = Attribute.getInstance(asn1Sequence.getObjectAt(i));
            System.out.println("(att, value) = (" + att.getAttrType().getId() + ", " + att.getAttrValues().getObjectAt(0)
                    + ")");
        }

    }

    /**
     * Returns the dotted subject type OID, null when the extension or the attribute is absent, or
     * "NULL Certificate" for null input.
     */
    public static String getSubjectTypeOID(X509Certificate cert) throws IOException {
        if (cert == null) {
            return "NULL Certificate";
        }

        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        // For example this OID encodes to the 9 bytes 06 07 60 86 76 01 64 02 01: the tag, the
        // length, then 2*40+16=0x60, 886 as 0x86 0x76, and 1, 100, 2, 1.
        byte[] matchString = getDerFromOid("2.16.886.1.100.2.1");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        // The matched OID is followed by the SET tag and the SET length, so index2 is where the
        // value starts and temp[index2 - 1] is the SET length. That value is itself a full OID
        // TLV, which getOidFromDer then parses. Each length is read as a single byte.
        int index2 = index + matchString.length + 2;
        byte byteLen = temp[index2 - 1];

        byte[] oid = new byte[byteLen];
        System.arraycopy(temp, index2, oid, 0, byteLen);
        return getOidFromDer(oid);
    }

    /**
     * Does the same lookup as getSubjectTypeOID, then maps the OID through oidNames; an OID not in
     * the table gives "UNKNOWN" rather than null.
     */
    public static String getSubjectType(X509Certificate cert) throws IOException {
        if (cert == null) {
            return "NULL Certificate";
        }
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("2.16.886.1.100.2.1");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        int index2 = index + matchString.length + 2;
        byte byteLen = temp[index2 - 1];

        byte[] oid = new byte[byteLen];
        System.arraycopy(temp, index2, oid, 0, byteLen);
        String oidString = getOidFromDer(oid);

        String oidName = (String) oidNames.get(oidString);
        if (oidName == null) {
            oidName = "UNKNOWN";
        }

        return oidName;
    }

    /**
     * Returns the text value stored after the matched OID, or null when the extension or the
     * attribute is absent.
     */
    public static String getCardType(X509Certificate cert) {
        if (cert == null) {
            return "NULL Certificate";
        }
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("2.16.886.1.100.2.2");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        // Four bytes skip the SET tag, the SET length, the string tag and the string length, so
        // temp[index2 - 1] is the string's own length and index2 is its first character. The bytes
        // are decoded with the platform default charset.
        int offset = 4; // Fix offset of 4 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];

        return new String(temp, index2, byteLen);
    }

    /**
     * Reads the same layout as getSubjectTypeOID, where the SET length covers the whole inner OID
     * TLV, but parses it with ASN1ObjectIdentifier.fromByteArray; that call fails if the value is
     * not an OID.
     */
    public static String getOrgOID(X509Certificate cert) throws IOException {
        if (cert == null) {
            return "NULL Certificate";
        }
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("2.16.886.1.100.2.102");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        int offset = 2; // Fix offset of 2 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];

        byte[] oid = new byte[byteLen];
        System.arraycopy(temp, index2, oid, 0, byteLen);
        String oidString = ASN1ObjectIdentifier.fromByteArray(oid).toString();

        return oidString;
    }

    /**
     * Uses the same four-byte string layout as getCardType, for a different attribute OID.
     */
    public static String getEnterpriseId(X509Certificate cert) {
        if (cert == null) {
            return "NULL Certificate";
        }
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("2.16.886.1.100.2.101");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        int offset = 4; // Fix offset of 4 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];
        return new String(temp, index2, byteLen);
    }

    /**
     * Uses the same four-byte string layout as getCardType, for the attribute OID below.
     */
    public static String getPersonId(X509Certificate cert) {
        if (cert == null) {
            return "NULL Certificate";
        }
        byte[] temp = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("2.16.886.1.100.2.51");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        int offset = 4; // Fix offset of 4 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];
        return new String(temp, index2, byteLen);
    }

    /**
     * getCRLDistributionPoints returns either null or a list with at least one entry, so get(0) is
     * reached only when an entry exists.
     */
    public static String getCRLDistributionPoint(X509Certificate cert) {
        Vector v = getCRLDistributionPoints(cert);
        if (v == null)
            return null;
        return (String) v.get(0);
    }

    /**
     * Finds URLs by text search rather than ASN.1 parsing: each "http" in the extension bytes is
     * taken as the start of a URL whose length is the byte just before it. A null certificate is
     * not checked here.
     */
    public static Vector getCRLDistributionPoints(X509Certificate cert) {
        byte[] temp = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (temp == null) {
            return null;
        }
        String tempASCII = null;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so a char index in tempASCII is also
            // a byte index in temp.
            tempASCII = new String(temp, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }

        Vector v = new Vector();
        if (tempASCII.indexOf("http") == -1) {
            return null;
        }
        int index = 0;
        while ((index = tempASCII.indexOf("http", index)) != -1) {
            byte byteLen = temp[index - 1];
            v.add(new String(temp, index, byteLen));
            index++;
        }

        return v;
    }

    /**
     * Reads the authorityInfoAccess extension and returns the location of the entry whose access
     * method matches the OID below, or null when there is none.
     */
    public static String getOCSP(X509Certificate cert) {
        byte[] temp = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("1.3.6.1.5.5.7.48.1");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        // Two bytes skip the GeneralName tag and its length, so temp[index2 - 1] is the URL length
        // and index2 is its first byte.
        int offset = 2; // Fix offset of 2 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];
        return new String(temp, index2, byteLen);
    }

    /**
     * Does the same search as getOCSP for the access method OID below and returns that entry's
     * URL.
     */
    public static String getIssuerURL(X509Certificate cert) {
        byte[] temp = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (temp == null) {
            return null;
        }

        byte[] matchString = getDerFromOid("1.3.6.1.5.5.7.48.2");
        int index = indexOfBytes(temp, matchString);
        if (index == -1)
            return null;

        int offset = 2; // Fix offset 2 bytes
        int index2 = index + matchString.length + offset;
        byte byteLen = temp[index2 - 1];
        return new String(temp, index2, byteLen);
    }

    /**
     * The stream is not closed here, so the caller keeps ownership of it.
     */
    public static X509Certificate generateCert(InputStream in) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        return (X509Certificate) cf.generateCertificate(in);
    }

    public static X509Certificate generateCert(byte[] bytes) throws CertificateException {
        return generateCert(new ByteArrayInputStream(bytes));
    }

    /**
     * Returns true only when cert's signature verifies against rootCert's public key; any
     * exception, such as a wrong signature or an unsupported key, gives false. Only the signature
     * is checked.
     */
    public static boolean verifyCert(X509Certificate cert, X509Certificate rootCert) {
        try {
            cert.verify(rootCert.getPublicKey());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Finds the first index of a specified binary string (e.g. byte[]) within
     * another binary string. The bytes at the positions >= 0 and < length -
     * matchString.length are checked for being the start of the match.
     * 
     * @param bytes
     *            the data to be searched for matches.
     * @param matchString
     *            the string to match against.
     * @return the first index into bytes where matchString is found, -1 otherwise.
     */
    private static int indexOfBytes(byte[] bytes, byte[] matchString) {
        // Each start i is tried by comparing bytes until the first mismatch; j reaching
        // matchString.length means every byte matched.
        for (int i = 0; i < bytes.length - matchString.length; i++) {
            int j = 0, k = i;
            for (; j < matchString.length; j++, k++) {
                if (bytes[k] != matchString[j])
                    break;
            }

            if (j == matchString.length)
                return i;
        }
        return -1;
    }

    /**
     * @param oid
     *            (e.g. "2.16.886.1.100.2.2")
     * @return DER-coded OID as byte array
     */
    public static byte[] getDerFromOid(String oid) {
        // Returns the full DER TLV (tag, length and content), so callers that search for it match
        // the tag bytes too; a malformed dotted string makes the constructor throw.
        ASN1ObjectIdentifier asn1oid = new ASN1ObjectIdentifier(oid);
        try {
            return asn1oid.getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the first ASN.1 object in der and returns its string form, which for an OID is the
     * dotted notation; any bytes after that first object are ignored.
     */
    public static String getOidFromDer(byte[] der) throws IOException {
        ASN1InputStream ais = new ASN1InputStream(der);
        ASN1Primitive obj = ais.readObject();
        ASN1Primitive prim = obj.toASN1Primitive();
        String oidString = prim.toString();
        return oidString;
    }

    /**
     * @param cert
     *            whose KeyUsage is to be generated
     * @return A string of key usage types, separated by vertical bars (|).
     */
    public static String getKeyUsage(X509Certificate cert) {
        if (cert == null) {
            return "NULL Certificate";
        }

        // The names follow the bit order of the array returned by getKeyUsage, so bits 0 and 1 set
        // give "digitalSignature|nonRepudiation"; a certificate without the extension gives an
        // empty string.
        String[] KeyUsages = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
                "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
        String keyUsage = "";
        for (int i = 0; i < KeyUsages.length; i++) {
            if (cert.getKeyUsage() != null && cert.getKeyUsage()[i]) {
                if (keyUsage.equals("")) {
                    keyUsage = KeyUsages[i];
                } else {
                    keyUsage += "|" + KeyUsages[i];
                }
            }
        }
        return keyUsage;
    }

    /**
     * @param cert
     *            whose Certificate Fingerprint is to be generated
     * @return Certificate Fingerprint
     */
    public static String getSHA1(X509Certificate cert)
            throws java.security.cert.CertificateEncodingException, java.security.NoSuchAlgorithmException {
        if (cert == null) {
            return "NULL Certificate";
        }

        // Hashes the full DER encoding of the certificate, so the 20-byte digest becomes 40
        // uppercase hex characters with no separators.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(cert.getEncoded());
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two characters, high nibble first, so 0xAF gives "A" then "F";
            // masking with 0xF0 before the shift keeps the sign of negative bytes out of the
            // index.
            sb.append(HEX_DIGITS.charAt((b & 0xF0) >> 4));
            sb.append(HEX_DIGITS.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Returns the first value of every OU RDN in subject order, or an empty array when there is
     * none; a certificate that cannot be encoded becomes a TokenException.
     */
    public static String[] getSubjectOU(X509Certificate userCert) {
        List oufList = new ArrayList();
        X500Name x500name;

        try {
            x500name = new JcaX509CertificateHolder(userCert).getSubject();
        } catch (CertificateEncodingException e) {
            throw new TokenException(TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
        }
        for (int i = 0; i < x500name.getRDNs(BCStyle.OU).length; i++) {
            oufList.add(x500name.getRDNs(BCStyle.OU)[i].getFirst().getValue().toString());
        }
        return (String[]) oufList.toArray(new String[0]);
    }

    /**
     * Extracts O values the same way getSubjectOU extracts OU values.
     */
    public static String[] getSubjectO(X509Certificate userCert) {
        List oList = new ArrayList();
        X500Name x500name;

        try {
            x500name = new JcaX509CertificateHolder(userCert).getSubject();
        } catch (CertificateEncodingException e) {
            throw new TokenException(TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
        }
        for (int i = 0; i < x500name.getRDNs(BCStyle.O).length; i++) {
            oList.add(x500name.getRDNs(BCStyle.O)[i].getFirst().getValue().toString());
        }
        return (String[]) oList.toArray(new String[0]);
    }

    /**
     * Extracts CN values the same way; getSubjectCN uses only the first.
     */
    private static String[] getSubjectCNs(X509Certificate userCert) {
        List cnList = new ArrayList();
        X500Name x500name;

        try {
            x500name = new JcaX509CertificateHolder(userCert).getSubject();
        } catch (CertificateEncodingException e) {
            throw new TokenException(TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
        }
        for (int i = 0; i < x500name.getRDNs(BCStyle.CN).length; i++) {
            cnList.add(x500name.getRDNs(BCStyle.CN)[i].getFirst().getValue().toString());
        }
        return (String[]) cnList.toArray(new String[0]);
    }

    /**
     * Returns null when the subject has no CN.
     */
    public static String getSubjectCN(X509Certificate userCert) {
        String[] cns = getSubjectCNs(userCert);
        if (cns.length == 0)
            return null;
        return cns[0];
    }

    /**
     * Checks that the subject CN contains commonName, that a subject OU matches the
     * given certificate type id, and that a subject O is "Public Certification
     * Authority".
     * 
     * @param commonName
     *            text the subject CN must contain
     * @param certTypeId
     *            certificate type id (e.g. "101401")
     */
    public static void checkTaxCert(X509Certificate userCert, String commonName, String certTypeId) throws TokenException {
        // Only one certificate type id is defined, so any other id fails with
        // TAX_UNDEFINED_CERT_TYPE_ID.
        Map<String, String> certTypeMap = new HashMap<String, String>();
        certTypeMap.put("101401", "YUANTA");

        String serialNumber = CertUtil.getSubjectCN(userCert);
        // The checks run in the order CN, OU, then O, and the first failure throws. The CN only
        // has to contain commonName, not equal it.
        if (!serialNumber.contains(commonName)) {
            throw new TokenException(TokenException.HiSecureError.TAX_WRONG_SN);
        }
        String[] cns = CertUtil.getSubjectOU(userCert);
        // An OU passes when it contains the mapped name as a substring; one such OU among several
        // is enough.
        if (certTypeMap.get(certTypeId) == null) {
            throw new TokenException(TokenException.HiSecureError.TAX_UNDEFINED_CERT_TYPE_ID);
        } else {
            boolean match = false;
            for (int i = 0; i < cns.length; i++) {
                if (cns[i].contains(certTypeMap.get(certTypeId))) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                throw new TokenException(TokenException.HiSecureError.TAX_WRONG_CERT_TYPE_ID);
            }
        }
        // An O must equal the fixed text exactly, including case and spacing; any one matching O
        // passes.
        String[] orgs = CertUtil.getSubjectO(userCert);
        boolean found = false;
        for (int i = 0; i < orgs.length; i++) {
            if (orgs[i].equals("Public Certification Authority")) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new TokenException(TokenException.HiSecureError.TAX_NOT_CHT_ISSUER);
        }
    }
}
