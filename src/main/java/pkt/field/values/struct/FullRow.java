/*
 * Row-role ordered struct; all storage, equality and encoding come from FullStruct.
 */
package pkt.field.values.struct;

import pkt.field.values.SimpleValue;

/**
 * 行
 */
public class FullRow extends FullStruct implements IRow {

	
	public FullRow(SimpleValue ... values) {
		super(values);
		
	}
	
	public FullRow(Object ... objs) {
		super(objs);
		
	}
	
}
