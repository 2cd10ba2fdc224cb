/*
 * Attribute-role sparse struct; its constructors forward index-value pairs to PartialStruct.
 */
package pkt.field.values.struct;

public class PartialAttr extends PartialStruct implements IAttr {

	@SafeVarargs
	public PartialAttr(IntPair ... ips) {
		super(ips);
	}
	public PartialAttr(IntPairList lst){
		super(lst);
		
	}
}
