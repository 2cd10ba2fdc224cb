/*
 * Ordered list of IntPair entries whose indexes add keeps unique; lookups and removal scan the
 * list linearly. isEqual compares two lists as sets of index-value pairs regardless of order, and
 * it consumes the matched pairs from the other list.
 */
package pkt.field.values.struct;

import dj.logger.DJLog;

import java.util.ArrayList;
import java.util.Iterator;

import pkt.codec.EqualUtil;

public class IntPairList implements Iterable<IntPair>{
	ArrayList<IntPair> m_lst = new ArrayList<IntPair>();

	public void add(int nIndex, Object value) {
		// A second pair for an index that is already present is reported and not stored, so the
		// first value wins.
		if(contains(nIndex)) {
			DJLog.assertFalse("IntPairList add duplicated index:"+nIndex);
			return;
		}
		m_lst.add(new IntPair(nIndex, value));
	}
	
	public boolean contains(int nIndex) {
		for(IntPair ip : m_lst) {
			if(ip.getIndex() == nIndex) {
				return true;
			}
		}
		return false;
	}
	
	public IntPair removeByIndex(int nIndex) {
		for(IntPair ip : m_lst) {
			if(ip.getIndex() == nIndex) {
				// Removing inside the for-each works only because the method returns right after,
				// before the iterator advances.
				m_lst.remove(ip);
				return ip;
			}
		}
		return null;
	}
	
	public IntPair get(int i) {
		return m_lst.get(i);
	}
	
	public int size() {
		return m_lst.size();
	}
	
	public boolean isEqual(IntPairList other) {
		if(size() != other.size()) {
			return false;
		}
		for(IntPair ip : m_lst) {
			// The size check plus unique indexes make this a one-to-one match; e.g. {1:a, 2:b}
			// equals {2:b, 1:a}.
			IntPair otherIp = other.removeByIndex(ip.getIndex());
			if(otherIp == null) {
				return false;
			}
			if(!EqualUtil.isEqual(ip.getValue(), otherIp.getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return m_lst.toString();
	}

	@Override
	public Iterator<IntPair> iterator() {
		return m_lst.iterator();
	}
	
}
