/*
 * Wraps a HashMap whose values can never be null, so a null from get means the key is absent; key
 * arrays reflect the current key set.
 */
package pkt.fields;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Set;

public class MapFieldObject<K, V> extends FieldObject implements Serializable
{
	HashMap<K, V> m_hm = new HashMap<K, V>();
	
	public void put(K key, V value)
	{
		if(value == null){
			throw new NullPointerException("Field Value cannot be null");
		}
		m_hm.put(key, value);
	}
	
	public V get(K key)
	{
		return m_hm.get(key);
	}
	
	public K[] keys(Class<K> c)
	{
		// A zero-length array of class c gives toArray its runtime type, so the result is a real
		// K[] sized to the key count.
		Object[] objAry = (Object[])Array.newInstance(c, 0);
		return m_hm.keySet().toArray((K[])objAry);
	}
	
	public Set<K> keySet()
	{
		// This is the live key set, so removing from it removes map entries.
		return m_hm.keySet(); 
	}
	
	public Object[] keys()
	{
		return m_hm.keySet().toArray();
	}
	
	public void remove(K key)
	{
		m_hm.remove(key);
	}
	
	public void clear()
	{
		m_hm.clear();
	}

	public int size()
	{
		return m_hm.size();
	}
	
	public boolean isEmpty()
	{
		return m_hm.isEmpty();
	}
	
	public boolean containsKey(K key)
	{
		return m_hm.containsKey(key);
	}
	
	public Object GetValueByKeyCode(int n)
	{
		//MapFieldObject不支持按键码取值
		return null;
	}
	
	public void SetValueByKeyCode(int n, Object value)
	{
		//MapFieldObject不支持按键码设值
	}
	
}
