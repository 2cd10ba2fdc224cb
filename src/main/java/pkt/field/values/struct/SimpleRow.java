/*
 * Row-role struct wrapping exactly one value through SimpleStruct.
 */
package pkt.field.values.struct;

public class SimpleRow extends SimpleStruct implements IRow {

	public SimpleRow(Object uo) {
		super(uo);
	}

}
