/*
 * Attribute-role ordered struct: both constructors hand their arguments to FullStruct, which keeps
 * them as an ordered list.
 */
package pkt.field.values.struct;

import pkt.field.values.SimpleValue;

public class FullAttr extends FullStruct implements IAttr {

	
	public FullAttr(SimpleValue ... values) {
		super(values);
		
	}
	public FullAttr(Object ... objs) {
		super(objs);
	
	}
}
