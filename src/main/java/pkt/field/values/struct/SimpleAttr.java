/*
 * Attribute-role struct holding a single converted value through SimpleStruct.
 */
package pkt.field.values.struct;

public class SimpleAttr extends SimpleStruct implements IAttr {
	
	public SimpleAttr(Object uo) {
		super(uo);
	}

}
