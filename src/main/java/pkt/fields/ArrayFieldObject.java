/*
 * Wraps an ArrayList that rejects null elements on every insert and replace. Iteration runs over a
 * snapshot array taken when iterator() is called, so changes made during a loop are not seen by
 * it.
 */
package pkt.fields;

import dj.util.ArrayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("serial")
public class ArrayFieldObject<V extends Object> extends FieldObject implements Serializable, Iterable<V>{
	
	private static final long serialVersionUID = 1L;
	
	ArrayList<V> m_al = new ArrayList<V>();
	
	public V get(int index){
		return m_al.get(index);
	}
	
	public void add(V v){
		if(v == null){
			throw new NullPointerException("Array element value cannot be null");
		}
		m_al.add(v);
	}
	
	public void add(int index, V v){
		if(v == null){
			throw new NullPointerException("Array element value cannot be null");
		}
		// index may run from 0 to size(), as ArrayList.add allows; any other value throws
		// IndexOutOfBoundsException.
		m_al.add(index, v);
	}
	
	public int size(){
		return m_al.size();
	}
	
	public void set(int index, V v){
		if(v == null){
			throw new NullPointerException("Array element value cannot be null");
		}
		m_al.set(index, v);
	}
	
	public void clear(){
		m_al.clear();
	}
	
	public V[] toArray(Class<V> c) {
		// The element class is passed along because V is erased at runtime and cannot build a V[]
		// alone.
		return ArrayUtil.toArray(c, m_al);
	}

	/********************************************************
	 * 实现Iterator */
	
	@Override
	public Iterator<V> iterator() {
		return new Iter();
	}
	
	class Iter implements Iterator<V>{
		
		int m_nPos = 0;
		Object[] m_aValue = m_al.toArray();

		@Override
		public boolean hasNext() {
			return m_nPos < m_aValue.length;
		}

		@Override
		public V next() {
			return (V)m_aValue[m_nPos++];
		}

		/**
		 * Removal through the iterator has no effect on the list.
		 */
		@Override
		public void remove() {
		}
		
	}
}
