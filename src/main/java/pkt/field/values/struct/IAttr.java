/*
 * Marks a struct as playing the attribute role; Empty is one shared FullAttr with no elements.
 */
package pkt.field.values.struct;

//属性
public interface IAttr {
	
	
	public final static IAttr Empty = new FullAttr();

	
}
