/*
 * Non-generic index-value pair whose value is typed Object.
 */
package pkt.field.values.struct;

/**
 * 作为一个简单的包对象 （2, “ssss”） 整数2是索引，Object是对应索引的值
 */
public class IntPair extends IntPair2<Object> {

	public IntPair(int nIndex, Object value) {
		super(nIndex, value);
	}

}
