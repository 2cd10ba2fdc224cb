/*
 * Holds one int index with one value and prints as <index, value>.
 */
package pkt.field.values.struct;

/**
 * 作为一个简单的包对象 （2, “ssss”） 整数2是索引，Object是对应索引的值
 */
public class IntPair2<T> {
	int m_nIndex;
	T m_value;
	
	public IntPair2(int nIndex, T value) {
		m_nIndex = nIndex;
		m_value = value;
	}
	
	/**
	 * Always builds the non-generic IntPair, whatever T is; e.g. of(2, "s") gives an IntPair that
	 * prints as <2, s>.
	 */
	public static <T> IntPair of(int nIndex, T v) {
		return new IntPair(nIndex, v);
	}
	
	public T getValue() {
		return m_value;
	}
	
	
	public int getIndex() {
		return m_nIndex;
	}
	
	@Override
	public String toString() {
		return "<"+m_nIndex+", "+m_value+">";
	}
	
}
