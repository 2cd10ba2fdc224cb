/*
 * Holds one revoked certificate's serial number, revocation date and numeric reason, set once by a
 * package-private constructor and exposed through getters.
 */
package tw.com.norvato;

import java.math.BigInteger;
import java.util.Date;

public class RevokedRecord {

	private BigInteger serialNumber;

	private Date revokedDate;

	private long reason;
	
	RevokedRecord(BigInteger serialNumber, Date revokedDate, long reason) {
		this.serialNumber = serialNumber;
		this.revokedDate = revokedDate;
		this.reason = reason;
	}

	public BigInteger getSN() {
		return serialNumber;
	}

	public Date getRevokedDate() {
		return revokedDate;
	}

	public long getReason() {
		return reason;
	}
}
