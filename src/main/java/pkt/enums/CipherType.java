/*
 * Names the two cipher kinds; getType matches a name without regard to case and returns null when
 * nothing matches.
 */
package pkt.enums;

public enum CipherType
{
	AES,
	RSA;

	public static CipherType getType(String sValue)
	{
		for (CipherType gt : CipherType.values())
		{
			if (gt.name().equalsIgnoreCase(sValue))
				return gt;
		}
		return null;
	}
	public boolean isRSA(){
		return this == RSA;
	}
	public boolean isAES(){
		return this == AES;
	}
}
