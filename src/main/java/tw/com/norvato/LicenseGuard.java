package tw.com.norvato;

/**
 * Holds the signing licence of this library. Nothing installs one in this app, so the signing
 * calls that ask isBlank() refuse with TokenException.licenseError.
 */
final class LicenseGuard {

	private static volatile byte[] licence;

	private LicenseGuard() {
	}

	/** True while no licence is installed. */
	static boolean isBlank() {
		return licence == null || licence.length == 0;
	}
}
