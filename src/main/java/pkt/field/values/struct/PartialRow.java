/*
 * Row-role sparse struct with all of its behaviour inherited from PartialStruct.
 */
package pkt.field.values.struct;

/**
 * 偏行
 */
public class PartialRow extends PartialStruct implements IRow{
	 
	@SafeVarargs
	public PartialRow(IntPair ... ips) {
		super(ips);
		
	}
	public PartialRow(IntPairList lst){
		super(lst);
		
	}
}
