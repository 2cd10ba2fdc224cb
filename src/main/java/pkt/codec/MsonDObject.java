/*
 * Object value that stores its members in an integer-keyed MsonDMap.
 */
package pkt.codec;

class MsonDObject extends DObject<Integer> {
	MsonDMap m_map = new MsonDMap();
	
	void put(int nKey, DValue v) {
		m_map.put(nKey, v);
	}
	@Override
	public MsonDMap getValue() {
		return m_map;
	}
	public int size() {
		return this.m_map.size();
	}
}
