package com.garnebex.djcore.data.model;

/**
 * A symbol-group code read into its parts. Group codes have three comma-separated parts,
 * "listType,groupID,subID" (e.g. "24,TW,01"); any other code (such as "RECENTSYMBOL") keeps the
 * whole code as its group id, with no sub id and the UNDEFINE list type.
 */
public class SymbolType {
    public final String mCode;
    public ListType mType = ListType.UNDEFINE;
    public String mGroupID = "";
    public String mSubID = "";

    public SymbolType(String code) {
        mCode = (code == null) ? "" : code;
        String[] parts = mCode.split(",", -1);
        if (parts.length == 3) {
            try {
                ListType type = ListType.fromValue(Integer.parseInt(parts[0].trim()));
                if (type != null) {
                    mType = type;
                }
            } catch (NumberFormatException e) {
                // not a number: the list type stays UNDEFINE
            }
            mGroupID = parts[1];
            mSubID = parts[2];
        } else {
            mGroupID = mCode;
        }
    }

    /**
     * The code it was made from; it keys the group cache.
     */
    @Override
    public String toString() {
        return mCode;
    }
}
