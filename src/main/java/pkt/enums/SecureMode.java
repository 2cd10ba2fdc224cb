/*
 * Flags whether a packet is secured; the default, No, makes isSecure false.
 */
package pkt.enums;

public enum SecureMode
{
	Yes,
	No;

	public static SecureMode getDefault(){
		return No;
	}

	public boolean isSecure() {
		return this == Yes;
	}
}
