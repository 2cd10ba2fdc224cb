/*
 * Marks the solo role and offers Empty, a shared FullSolo with no elements.
 */
package pkt.field.values.struct;

public interface ISolo {
	
	public final static ISolo Empty = new FullSolo(); 

}
