/*
 * Metadata base type whose reset and merge are empty no-ops.
 */
package com.garnebex.djcore.data.pushmsg;

public class DataInfo {

	public void reset() {
		
	}

	public void merge(DataInfo dataInfo) {
		
	}
}
