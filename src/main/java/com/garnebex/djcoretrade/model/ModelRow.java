/*
 * One fixed-size row of field values indexed by schema position; writes are package-private, so
 * only model classes change it.
 */
package com.garnebex.djcoretrade.model;

import com.garnebex.djcore.field.IDataRow;

public class ModelRow extends IDataRow {
	
	// ------------------------------------------------------------
	public ModelRow(int sz) {
		m_row = new Object[sz];
	}
	
	void setValue(int ndx, Object value) {
		// An index outside the size given at construction throws ArrayIndexOutOfBoundsException.
		m_row[ndx] = value;
	}
	
	void clear() {
		for(int i = 0 ; i < m_row.length; i++) {
			m_row[i] = null;
		}
	}
}
