/*
 * Carry-role sparse struct.
 */
package pkt.field.values.struct;

public class PartialCarry extends PartialStruct implements ICarry {
	
	@SafeVarargs
	public PartialCarry(IntPair ... ips) {
		super(ips);
	}
	public PartialCarry(IntPairList lst){
		super(lst);
		
	}

	@Override
	public Object getOne() {
		
		// Yields the first IntPair, index included, in map iteration order; an empty struct throws
		// here.
		return getValues().get(0);
	}

}
