/*
 * Tells binary from JSON payloads, with UNKNOWN for neither; isBin is true only for Binary.
 */
package pkt.enums;

public enum PayloadType
{
	Binary,
	Json,
	UNKNOWN;
	public boolean isBin(){
		return this == Binary;
	}

}
