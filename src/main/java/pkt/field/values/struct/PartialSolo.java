/*
 * Solo-role sparse struct built from IntPair varargs or from an IntPairList, both handled by
 * PartialStruct.
 */
package pkt.field.values.struct;

public class PartialSolo extends PartialStruct implements ISolo{
	
	private static final long serialVersionUID = 1L;

	@SafeVarargs
	public PartialSolo(IntPair ... ips) {
		super(ips);
	}
	public PartialSolo(IntPairList lst){
		super(lst);
		
	}
}
