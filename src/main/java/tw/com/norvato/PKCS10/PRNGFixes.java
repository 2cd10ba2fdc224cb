package tw.com.norvato.PKCS10;

/**
 * The SecureRandom fix for Android 4.3 and older (API 18), whose default PRNG was not seeded
 * properly. This app runs on API 21 and newer, where the platform generator is sound, so apply()
 * has nothing to do.
 */
final class PRNGFixes {

	private PRNGFixes() {
	}

	static void apply() {
	}
}
