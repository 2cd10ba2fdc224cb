/*
 * A capacity-bounded cache over a LinkedHashMap in insertion order, with every public method
 * synchronized on the cache. After a put makes the size exceed the capacity, removeEldestEntry
 * drops the oldest insertion. get does not refresh an entry; flash moves a key to the newest end.
 */
package dj.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

	protected SwapHandler<K, V> m_handler;

	public LRUCache(int capacity) {
		m_handler = new SwapHandler<K, V>(capacity);
	}

	public LRUCache() {
		m_handler = new SwapHandler<K, V>();
	}

	public synchronized int getMaxCapacity() {
		return m_handler.getMaxCapacity();
	}

	public synchronized void setMaxCapacity(int capacity) {
		m_handler.setMaxCapacity(capacity);
	}
 
	/**
	 * Re-inserts an existing key so it becomes the newest; a missing key is ignored.
	 */
	public synchronized void flash(K k) {
		if (m_handler.containsKey(k)) {
			V v = m_handler.remove(k);
			m_handler.put(k, v);
		}
	}

	public synchronized void flash(K k, V v) {
		if (m_handler.containsKey(k)) {
			m_handler.remove(k);
		}
		m_handler.put(k, v);
	}

	public synchronized int size() {
		return m_handler.size();
	}

	public synchronized boolean containsKey(K k) {
		return m_handler.containsKey(k);
	}

	public synchronized <T> T[] values(T[] v) {
		return m_handler.values().toArray(v);
	}

	public synchronized <T> T[] keys(T[] v) {
		return m_handler.keySet().toArray(v);
	}
	
	public synchronized Object[] keys() {
		return m_handler.keySet().toArray();
	}

	public synchronized V get(K key) {
		return m_handler.get(key);
	}
	
	public synchronized V remove(K key) {
		return m_handler.remove(key);
	}
	
	public static class SwapHandler<K, V> extends LinkedHashMap<K, V> {
		public static int DEFAULTCAPACITY = 75;

		private static final long serialVersionUID = -8100034860302167905L;
		protected int m_nMaxCapacity = DEFAULTCAPACITY;

		public SwapHandler() {
		}

		public SwapHandler(int nMaxCapacity) {
			m_nMaxCapacity = nMaxCapacity;
		}

		public int getMaxCapacity() {
			return m_nMaxCapacity;
		}

		public void setMaxCapacity(int maxCapacity) {
			m_nMaxCapacity = maxCapacity;
		}

		/**
		 * LinkedHashMap removes at most one entry per insertion, so lowering the capacity from 75
		 * to 2 with 10 entries still leaves 10 after the next put.
		 */
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return super.size() > m_nMaxCapacity;
		}
	}
}
