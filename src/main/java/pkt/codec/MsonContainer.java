/*
 * Holds one array or object being filled while decoding, together with the count it should reach.
 * Values go in through addValue; for an object, addKey must first set the pending key, which the
 * put then clears. isFull is true once the size reaches or passes the count.
 */
package pkt.codec;

public class MsonContainer {
	boolean m_bIsArray = false;
	public Integer m_nKey = null; // hash 容器当前 key
	public DValue<?> m_container; // 容器
	public int m_nCount; // 容器容纳总个数
	
	public MsonContainer(MsonDArray container, int nCount) {
		m_container = container;
		m_nCount = nCount;
		m_bIsArray = true;
	}
	
	public MsonContainer(MsonDObject container, int nCount) {
		m_container = container;
		m_nCount = nCount;
		m_bIsArray = false;
	}
	
	public boolean isFull() {
		if (m_bIsArray) {
			MsonDArray a = (MsonDArray)m_container;
			return ! (a.size()<m_nCount);
		} else {
			MsonDObject o = (MsonDObject)m_container;
			return ! (o.size()<m_nCount);
		}
	}
	public void addValue(DValue<?> v) {
		if (m_bIsArray) {
			MsonDArray a = (MsonDArray)m_container;
			a.add(v);
		} else {
			// An object value arriving with no pending key is dropped.
			if (m_nKey ==null) {
				return;
			}
			MsonDObject o = (MsonDObject)m_container;
			o.put(m_nKey, v);
			m_nKey = null;
		}
	}
	public void addKey(int n) {
		if (m_bIsArray) {
			return;
		}
		m_nKey = n;
	}
	public boolean isHashKey() {
		return m_nKey !=null;
	}
	public boolean isArray() {
		return m_bIsArray;
	}
}
