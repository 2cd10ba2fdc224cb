/*
 * Names the kinds of group, each carrying the string that getType and toString return.
 * isSymbolGroup is true only for SymbolGroup and PopupSymbolGroup.
 */
package com.garnebex.djcoretrade.group;

public enum GroupType {
	Portfolio("portfolio"),
	SymbolGroup("symbolgroup"),
	STORAGE("STORAGE"),
	PopupSymbolGroup("popupSymbolgroup"),
	;
	
	protected String m_type;
	GroupType(String v) {
		m_type = v;
	}
	public String getType(){
		return m_type;
	}
	public String toString() { return getType(); }

	public static boolean isSymbolGroup(GroupType groupType) {
		return (groupType == SymbolGroup ||
				groupType == PopupSymbolGroup);
	}
	
}
