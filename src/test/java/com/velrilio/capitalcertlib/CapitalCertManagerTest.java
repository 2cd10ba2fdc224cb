/*
 * Drives CapitalCertManager through login, certificate application, signing and activation against
 * a CA gateway started from data files. The gateway's URL is set in the manager's static
 * gatewayBaseUrl before each test and cleared after. Listener callbacks are turned into strings on
 * a blocking queue, and next() takes them in order, so each test reads the events of initialize
 * and activation as a sequence. Signing results come back through a SignCallback into a local
 * array instead of the queue.
 */
package com.velrilio.capitalcertlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrilio.capitalcertlib.callback.Listener;
import com.velrilio.capitalcertlib.callback.SignCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ca.CaGatewayStub;

/** Login, certificate application, signing and activation against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CapitalCertManagerTest {

    private CaGatewayStub gateway;
    /**
     * Both listener methods feed this one unbounded queue, so success and error events keep their
     * order of arrival.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Listener listener = new Listener() {
        @Override
        public void onMessage(String id) {
            // A success event reads "ready <id>"; onResult adds "<error> <tag>" instead.
            events.add("ready " + id);
        }

        @Override
        public void onResult(String id, int error, String tag) {
            events.add(error + " " + tag);
        }
    };

    @Before
    public void startGateway() throws Exception {
        gateway = new CaGatewayStub(new File("stubs/stub/ca/data")).start(0);
        // The static URL is set before any manager is built, so every manager in the test talks to
        // this gateway.
        CapitalCertManager.gatewayBaseUrl = gateway.baseUrl();
    }

    @After
    public void stopGateway() {
        // Clearing the static keeps the URL from carrying over into other tests.
        CapitalCertManager.gatewayBaseUrl = null;
        gateway.stop();
    }

    private String next() throws InterruptedException {
        // A missing event becomes the text "timeout" rather than null, so a failed assertEquals
        // shows a readable value.
        String event = events.poll(60, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    @Test
    public void loginAppliesForCertificateAndSignsWithIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CapitalCertManager mgr = new CapitalCertManager(true);
        mgr.initialize("A123456789", "1234", context, listener);
        assertEquals("ready A123456789", next());
        // The common name is the ID with "-00" appended. The key and certificate files are written
        // under TestCert in the app's files directory, named by the ID.
        assertEquals("A123456789-00", mgr.commonName);
        assertTrue(new File(context.getFilesDir(), "TestCert/A123456789.key").exists());
        assertTrue(new File(context.getFilesDir(), "TestCert/A123456789.cert").exists());

        // certPem is decoded as plain base64 into DER. Verifying against the gateway CA's public
        // key shows the certificate was issued by that CA.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(mgr.certPem)));
        cert.verify(new org.spongycastle.cert.jcajce.JcaX509CertificateConverter()
                .getCertificate(gateway.caCertificate()).getPublicKey());
        // The manager keeps the serial as upper-case hex of the certificate's serial number.
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), mgr.serialNumber);

        String[] signed = new String[3];
        // The assertions read signed straight after this call, so the test relies on the callback
        // running before reportCertInfo returns.
        mgr.reportCertInfo("A123456789", "order 2330 B 1000", null, new SignCallback() {
            @Override
            public void onMessage(String productId, String data, String signature, String commonName, String serialNumber,
                                  String certData, String issueDate, String validDate, String issuerDN, String subjectDN, String certSha1) {
                signed[0] = signature;
                signed[1] = serialNumber;
                signed[2] = commonName;
            }

            @Override
            public void onResult(String productId, int error, String message) {
                // An error is written into the signature slot, which makes the base64 decode or
                // the verification below fail.
                signed[0] = error + " " + message;
            }
        });
        // The signature must verify over the raw data bytes with SHA256withRSA and the issued
        // certificate's public key.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update("order 2330 B 1000".getBytes());
        assertTrue(verifier.verify(Base64.getDecoder().decode(signed[0])));
        assertEquals(mgr.serialNumber, signed[1]);
        assertEquals("A123456789-00", signed[2]);
    }

    @Test
    public void aLoginWithNoAccountKeepsNoAccountOfAnEarlierLogin() throws Exception {
        CapitalCertManager mgr = new CapitalCertManager(true);
        mgr.initialize("A123456789", "1234", RuntimeEnvironment.getApplication(), listener);
        assertEquals("ready A123456789", next());
        // After a successful login, a reply with an empty Account array is fed straight to the
        // handler. It must give error 200 and leave no extraInfo from the earlier login.
        new LoginCertHandler(mgr, new com.google.gson.Gson()).onString(0, "{\"Code\":\"000\",\"datas\":{\"Account\":[]}}");
        assertEquals("200 無可用帳號", next());
        assertEquals(null, mgr.extraInfo);
    }

    @Test
    public void wrongPasswordIsRefusedAndNoCertificateIsMade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CapitalCertManager mgr = new CapitalCertManager(true);
        mgr.initialize("A123456789", "wrong", context, listener);
        // A wrong password gives error 100 with the quoted message, and no key file is written.
        assertEquals("100 \"帳號或密碼錯誤\"", next());
        assertTrue(!mgr.certReady);
        assertTrue(!new File(context.getFilesDir(), "TestCert/A123456789.key").exists());

        String[] result = new String[1];
        mgr.reportCertInfo("A123456789", "order", null, new SignCallback() {
            @Override
            public void onMessage(String productId, String data, String signature, String commonName, String serialNumber,
                                  String certData, String issueDate, String validDate, String issuerDN, String subjectDN, String certSha1) {
                result[0] = signature;
            }

            @Override
            public void onResult(String productId, int error, String message) {
                result[0] = error + " " + message;
            }
        });
        // Asking for a signature before a certificate is ready reports error 100 through onResult
        // and never calls onMessage.
        assertEquals("100 憑證未初始化", result[0]);
    }

    @Test
    public void newCertificateIsActivatedOnlyWithTheHoldersBirthday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CapitalCertManager mgr = new CapitalCertManager(true);
        mgr.initialize("B223456789", "5678", context, listener);
        // Polls statusMessage for up to 60 seconds and asserts that no listener event arrives
        // meanwhile: a certificate that is not yet activated sets the status without calling the
        // listener.
        long end = System.currentTimeMillis() + 60000L;
        while (!"憑證未開通".equals(mgr.statusMessage) && System.currentTimeMillis() < end) {
            assertTrue(events.isEmpty());
            Thread.sleep(50);
        }
        assertEquals("憑證未開通", mgr.statusMessage);
        assertTrue(!mgr.certActive);

        // reportNetworkCheck takes the manager plus the extra name and info kept from login. A
        // date that does not match gives error 300 with a tag starting "999," and leaves the
        // certificate inactive.
        CapitalCertManager.reportNetworkCheck(mgr, "19900116", mgr.extraName, mgr.extraInfo);
        assertTrue(next().startsWith("300 999,"));
        assertTrue(!mgr.certActive);

        // The matching date activates the certificate and fires the ready event.
        CapitalCertManager.reportNetworkCheck(mgr, "19900115", mgr.extraName, mgr.extraInfo);
        assertEquals("ready B223456789", next());
        assertTrue(mgr.certActive);
    }
}
