package stub.card;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for a PKCS#11 card in its reader, reached by tw.com.norvato.Token through stubs/stub/card/p11jni.c
 * (the stand-in for the card maker's P11JNI library). One token, whose key pairs "SIGN" and "KEYX" are made
 * when the module is initialised, and whose user PIN is read at each login from the data file
 * (data/card.properties, or the file the system property stub.card names). It finds its key objects by
 * class and id, gives the public keys' modulus and exponent, and signs with a private key after a login.
 * The driver path that Token.initialize is given names the card maker's driver; any is taken.
 */
public final class P11Card {

	private static final int TOKEN_ID = 1;
	private static final int PUBLIC_KEY = 2, PRIVATE_KEY = 3;
	private static final String[] LABELS = {"SIGN", "KEYX"};
	private static KeyPair[] keys;
	private static long session = -1L;

	private P11Card() {
	}

	static long initialize(String driverPath) throws GeneralSecurityException {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = new KeyPair[LABELS.length];
			for (int i = 0; i < LABELS.length; i++) {
				keys[i] = generator.generateKeyPair();
			}
		}
		return 0L;
	}

	static int[] getTokens(long module) {
		return new int[] {TOKEN_ID};
	}

	static long login(long module, int tokenId, byte[] pin, int userType, int sessionType) throws Exception {
		Properties card = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("stub.card", "stubs/stub/card/data/card.properties"))) {
			card.load(in);
		}
		session = tokenId == TOKEN_ID && card.getProperty("pin").equals(new String(pin)) ? 1L : -1L;
		return session;
	}

	/** The session is the one the last login opened (a private key is found and used only in it). */
	private static boolean loggedIn(long session) {
		return session != -1L && session == P11Card.session;
	}

	/** A key object's handle is its class times 16 plus the index of its label. */
	static int[] findObject(long session, int tokenId, int objectClass, byte[] objectId) {
		if (objectClass != PUBLIC_KEY && !(objectClass == PRIVATE_KEY && loggedIn(session))) {
			return new int[0];
		}
		int[] found = new int[LABELS.length];
		int n = 0;
		for (int i = 0; i < LABELS.length; i++) {
			if (objectId.length == 0 || LABELS[i].equals(new String(objectId))) {
				found[n++] = objectClass * 16 + i;
			}
		}
		return Arrays.copyOf(found, n);
	}

	static byte[] getPublicKeyModulus(long session, int tokenId, int object) {
		return ((RSAPublicKey) keys[object % 16].getPublic()).getModulus().toByteArray();
	}

	static byte[] getPublicKeyExponet(long session, int tokenId, int object) {
		return ((RSAPublicKey) keys[object % 16].getPublic()).getPublicExponent().toByteArray();
	}

	/** Signs the data as given (CKM_RSA_PKCS: the caller hands in the digest's DigestInfo). */
	static byte[] sign(long module, long session, byte[] data, int key) throws GeneralSecurityException {
		if (!loggedIn(session) || key / 16 != PRIVATE_KEY) {
			return null;
		}
		Signature signature = Signature.getInstance("NONEwithRSA");
		signature.initSign(keys[key % 16].getPrivate());
		signature.update(data);
		return signature.sign();
	}
}
