/*
 * Solo-role struct for one value, built and encoded by SimpleStruct.
 */
package pkt.field.values.struct;

public class SimpleSolo extends SimpleStruct implements ISolo {
	
	public SimpleSolo(Object v) {
		super(v);
	}

}
