/*
 * Solo-role ordered struct whose constructors just forward to FullStruct.
 */
package pkt.field.values.struct;

import pkt.field.values.SimpleValue;

public class FullSolo extends FullStruct implements ISolo {

	public FullSolo(SimpleValue ... values) {
		super(values);
	}
	public FullSolo(Object ... objs) {
		super(objs);
	}
}
