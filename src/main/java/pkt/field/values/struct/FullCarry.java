/*
 * Ordered struct in the carry role, whose getOne hands back the element at position 0.
 */
package pkt.field.values.struct;

import pkt.field.values.SimpleValue;

/*
 * 元组
 */
public class FullCarry extends FullStruct implements ICarry {
	private static final long serialVersionUID = 1L;


	public FullCarry(SimpleValue ... values) {
		super(values);
	}
	public FullCarry(Object ... objs) {
		super(objs);
	}
	
	

	@Override
	public Object getOne() {
		// Reads through FullStruct.get, so an empty carry throws IndexOutOfBoundsException here.
		return get(0); //返回第1个元素
	}

}
