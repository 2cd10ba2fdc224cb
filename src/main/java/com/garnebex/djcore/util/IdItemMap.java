/*
 * Indexes versioned items by their version code in a SparseArray; an item that shares a code with
 * an earlier one replaces it, and an unknown code gives null from get or the supplied default from
 * getOrDefault.
 */
package com.garnebex.djcore.util;

import android.util.SparseArray;

import com.garnebex.djcore.version.VersionedItem;

public class IdItemMap<E extends VersionedItem> {
	protected SparseArray<E> m_map = new SparseArray<E>();

	public IdItemMap(E[] oItems) {
		for (final E oItem : oItems) {
			m_map.put(oItem.getVersionCode(), oItem);
		}
	}

	public E get(int nId) {
		return m_map.get(nId);
	}

	public E getOrDefault(int nId, E oDefault) {
		E oItem = m_map.get(nId);
		return oItem != null ? oItem : oDefault;
	}
}
