/*
 * Array value backed by a list, filled in add order through the package-private add.
 */
package pkt.codec;

import dj.util.MyString;

import java.util.ArrayList;

class MsonDArray extends DArray {
	ArrayList<DValue<?>> m_al = new ArrayList<DValue<?>>();
	
	void add(DValue<?> v) {
		m_al.add(v);
	}
	
	@Override
	public String toString() {
		MyString s = new MyString();
		s.println("array size="+m_al.size());
		for (DValue<?> v : m_al) {
			s.println("    "+v);
		}
		return s.toString();
	}
	
	@Override
	public ArrayList<DValue<?>> getValue() {
		// Returns the backing list itself, not a copy.
		return m_al;
	}
	public int size() {
		return this.m_al.size();
	}
}
