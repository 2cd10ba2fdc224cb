/*
 * Integer-keyed map of values; lookups by field use the field's key code as the key.
 */
package pkt.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pkt.def.fields.BaseField;

class MsonDMap extends DMap<Integer> {
	HashMap<Integer, DValue> m_hm = new HashMap<>();
	
	@Override
	public MsonDMap cloneMap() {
		MsonDMap map = new MsonDMap();
		for (int key : m_hm.keySet()) {
			map.m_hm.put(key, m_hm.get(key));
		}
		return map;
	}
	@Override
	public int size() {
		return m_hm.size();
	}
	public void put(int n, DValue v) {
		m_hm.put(n, v);
	}
	@Override
	public DValue get(BaseField f) {
		return m_hm.get(f.getKeyCode());
	}
	@Override
	public DValue get_byKey(Integer k) {
		return m_hm.get(k);
	}
	@Override
	public void remove(BaseField field) {
		m_hm.remove(Integer.valueOf(field.getKeyCode()));
	}
	@Override
	public List<Integer> keys() {
		// Returns a fresh list, so changing it leaves the map unchanged.
		return new ArrayList<>(m_hm.keySet());
	}
}
