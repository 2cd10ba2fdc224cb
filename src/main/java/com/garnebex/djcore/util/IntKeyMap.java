/*
 * Maps int keys to values through a SparseArray, or through a HashMap of boxed keys when creating
 * the SparseArray throws; every method checks which backing store exists and uses that one.
 */
package com.garnebex.djcore.util;

import android.util.SparseArray;

import java.util.Collection;
import java.util.HashMap;

public class IntKeyMap<E> {
	private SparseArray<E> mSparseArray;
	private HashMap<Integer, E> mHashMap;

	/**
	 * Only one store ends up non-null, because the finally block makes the HashMap just when the
	 * SparseArray could not be made.
	 */
	public IntKeyMap() {
		try {
			mSparseArray = new SparseArray<E>();
		} catch (Exception ex) {
		} finally {
			if (mSparseArray == null) {
				mHashMap = new HashMap<Integer, E>();				
			}
		}
	}
	
	public void clear() {
		if (mSparseArray != null) {
			mSparseArray.clear();
		}
		
		if( mHashMap != null) {
			mHashMap.clear();
		}		
	}
	
	public int size() {
		int nCount = 0;
		if (mSparseArray != null) {
			nCount = mSparseArray.size();
		} else if(mHashMap != null) {
			nCount = mHashMap.size();			
		}
		return nCount;
	}
	
	/**
	 * With a SparseArray the index follows ascending key order; with the HashMap it follows the
	 * map's iteration order, and an index past the end returns null.
	 */
	public E valueAt(int index) {
		E item = null;
		if (mSparseArray != null) {
			item = mSparseArray.valueAt(index);
		} else if (mHashMap != null) {
			Collection<E> arr = mHashMap.values();
			int i = 0;
			for (E v : arr) {
				if (i == index) {
					return v;
				}
				i++;
			}			
		}
		return item;
	}
	
	public void put(int id, E value) {
		if (mSparseArray != null) {
			mSparseArray.put(id, value);
		} else if (mHashMap != null) {
			mHashMap.put(Integer.valueOf(id), value);
		}
	}
	
	public E get(int id) {
		E item = null;
		
		if (mSparseArray != null) {
			item = mSparseArray.get(id);
		}

		if (mHashMap != null) {
			item = mHashMap.get(Integer.valueOf(id));
		}
		
		return item;
	}
	
	public void remove(int id)
	{
		if (mSparseArray != null) {
			mSparseArray.remove(id);
		} else if (mHashMap != null) {
			mHashMap.remove(Integer.valueOf(id));
		}
	}
}
