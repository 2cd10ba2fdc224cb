/*
 * Carry-role single-value struct; getOne returns its one unwrapped value, so no index is involved.
 */
package pkt.field.values.struct;

public class SimpleCarry extends SimpleStruct implements ICarry {

	private static final long serialVersionUID = 1L;

	public SimpleCarry(Object v) {
		super(v);
	}

	@Override
	public Object getOne() {
		return this.getValue();
	}

}
