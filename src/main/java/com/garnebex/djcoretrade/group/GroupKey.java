/*
 * Identifies a list group by a type and an ID string, where equality and hashing use the ID alone
 * and ignore the type. parse works out the type from the ID's shape, extractId pulls an ID out of
 * an &-separated symbol ID, and the segment getters read parts of a three-part comma ID.
 */
package com.garnebex.djcoretrade.group;

import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.util.DjHelper;

public class GroupKey {
	private final static String ID = "id=";
	private final static String TYPE = "type=";

	private ListType mGroupType;
	private String mGroupID;

	
	public GroupKey(ListType groupType, String grpID) {
		mGroupType = groupType;
		mGroupID = grpID;
	}

	public ListType getGroupType() {
		return mGroupType;
	}

	public String getGroupID() {
		return mGroupID;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof GroupKey)) {
			return false;
		}
		GroupKey kother = (GroupKey)other;
		return kother.getGroupID().equals(mGroupID);
	}
	
	@Override
	public int hashCode() {
		return mGroupID != null ? mGroupID.hashCode() : 0;
	}
	
	@Override
	public String toString() {
		return mGroupID;
	}

	/**
	 * Works from the shape of the input. Null or empty gives UNDEFINE with an empty ID. A
	 * comma-free ID with five dash parts, such as a-b-c-d-e, gives PORTFOLIO. Three comma parts,
	 * such as 3,12,7, take their type from ListType.fromValue(3). Any other shape gives UNDEFINE.
	 * The input string is kept as the ID, and a non-numeric first part makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static GroupKey parse(String id) {
		if (DjHelper.isNullOrEmpty(id)) {
			return new GroupKey(ListType.UNDEFINE, "");
		}
		
		String[] pks = id.split("\\,");
		if (pks.length == 1) {
			// Portfolio
			// "XXX-XXX-XXXX-XXX-XXX"
			pks = id.split("-");
			if (pks.length == 5) {
				return new GroupKey(ListType.PORTFOLIO, id);
			}
			return new GroupKey(ListType.UNDEFINE, id);

		}
		else if (pks.length == 3) {
			int t = Integer.parseInt(pks[0]);
			ListType gt = ListType.fromValue(t);
			return new GroupKey(gt, id);
		}
		
		return new GroupKey(ListType.UNDEFINE, id);
	}
	
	// 從選股插件的symbolid提取id=內GroupKey的id
	// #本營業部=legacycall&type=listgroup&start=653&maxcount=50&id=1-481-1
	public static String extractId(String symbolid ) {
		if (DjHelper.isNullOrEmpty(symbolid)) {
			return "";
		}
		
		String[] items = symbolid.split("&");
		// Input without any & comes back unchanged. When none of its items contains id=, the
		// result is an empty string.
		if (items.length <= 1) {
			return symbolid;
		}
		for (int i=0; i<items.length; ++i) {
			int position = items[i].lastIndexOf(ID);
			if (position == -1)  {
				continue;
			}
			
			// Uses the text after the last id= in the first item that contains it and turns dashes
			// into commas. The sample above gives 1,481,1, which is the three-part form that parse
			// reads.
			return items[i].substring(position+ID.length()).replace('-', ',');
		}
		
		return "";
	}

	/**
	 * Returns the middle part of a three-part comma ID, 481 for 1,481,1, and an empty string for
	 * any other shape. getThirdSegment does the same for the last part.
	 */
	public String getSecondSegment() {
		if (DjHelper.isNullOrEmpty(mGroupID)) {
			return "";
		}
		String[] segs = mGroupID.split("\\,");
		if (segs.length == 3) {
			return segs[1];
		}
		return "";
	}
	
	public String getThirdSegment() {
		if (DjHelper.isNullOrEmpty(mGroupID)) {
			return "";
		}
		String[] segs = mGroupID.split("\\,");
		if (segs.length == 3) {
			return segs[2];
		}
		return "";
	}

}
