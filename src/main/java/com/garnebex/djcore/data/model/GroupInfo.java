package com.garnebex.djcore.data.model;

/**
 * One item of a symbol group tree (a group, a list or a symbol): its id and name as the group
 * XML or the search service gives them, and the optional attributes the XML may add (type,
 * group type, contract id, month, extra symbol, warrant type, related contracts).
 */
public class GroupInfo {
    private String mId;
    public String Name;
    public String Type;
    private String mGroupType;
    private String mCID;
    private String mMonth;
    public String SymbolEx;
    public SearchType WarrantType;
    private String mRelCIDList;
    private String mUrl;
    private String mRemark;

    public GroupInfo(String id, String name) {
        mId = id;
        Name = name;
    }

    /**
     * A copy that shares no state with the source; a null source gives an empty item.
     */
    public GroupInfo(GroupInfo src) {
        if (src == null) {
            return;
        }
        mId = src.mId;
        Name = src.Name;
        Type = src.Type;
        mGroupType = src.mGroupType;
        mCID = src.mCID;
        mMonth = src.mMonth;
        SymbolEx = src.SymbolEx;
        WarrantType = src.WarrantType;
        mRelCIDList = src.mRelCIDList;
        mUrl = src.mUrl;
        mRemark = src.mRemark;
    }

    public String getId() {
        return mId;
    }

    public String getCode() {
        return mId;
    }

    public void setCode(String id) {
        mId = id;
    }

    public String getGroupId() {
        return mId;
    }

    /**
     * The symbol id of a symbol item is its id.
     */
    public String getSymbolId() {
        return mId;
    }

    public String getName() {
        return Name;
    }

    public String getSymbolName() {
        return Name;
    }

    /** The names the group goes by: Name split at its commas; null when it has no name. */
    public java.util.List<String> getNames() {
        if (Name == null) {
            return null;
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String name : Name.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * The contract id (CID) of an option or future group, which its month data is keyed by.
     */
    public String getGroupID() {
        return mCID;
    }

    public String getType() {
        return Type;
    }

    public String getTypeStr() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * The product kind the type names (FutureIndex, OptionStock, ...); null for other types.
     */
    public OptionKey getOptionKey() {
        return OptionKey.fromValue(Type);
    }

    public OptionKey getCategory() {
        return getOptionKey();
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
    }

    /**
     * The group kind ("OptSelect", "WarrantSelect", ...) of the group holding this item.
     */
    public String getParent() {
        return mGroupType;
    }

    /**
     * How a warrant list is searched (same underlying, same broker, ranking, search); null when
     * the item has no warrant type.
     */
    public SearchType getSearchType() {
        return WarrantType;
    }

    public SearchType getWarrantType() {
        return WarrantType;
    }

    public String getCID() {
        return mCID;
    }

    public void setCID(String cid) {
        mCID = cid;
    }

    public String getMonth() {
        return mMonth;
    }

    public void setMonth(String month) {
        mMonth = month;
    }

    /**
     * The month shown first in an option or future group.
     */
    public String getDefaultMonthID() {
        return mMonth;
    }

    public String getSymbolEx() {
        return SymbolEx;
    }

    public void setSymbolEx(String symbolEx) {
        SymbolEx = symbolEx;
    }

    /**
     * The group XML gives the warrant type as a search kind's number; any other text leaves none.
     */
    public void setWarrantType(String warrantType) {
        WarrantType = null;
        if (warrantType != null) {
            try {
                WarrantType = SearchType.fromValue(Integer.parseInt(warrantType.trim()));
            } catch (NumberFormatException e) {
                // not a search kind
            }
        }
    }

    public String getRelCIDList() {
        return mRelCIDList;
    }

    public void setRelCIDList(String relCIDList) {
        mRelCIDList = relCIDList;
    }

    /**
     * A portfolio list's flag is its type ("1", "2": the system's lists), which getType reads.
     */
    public String getFlag() {
        return Type;
    }

    public void setFlag(String flag) {
        Type = flag;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRemark() {
        return mRemark;
    }
}
