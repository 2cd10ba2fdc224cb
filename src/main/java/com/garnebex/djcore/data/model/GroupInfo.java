package com.garnebex.djcore.data.model;

/**
 * One item of a symbol group tree (a group, a list or a symbol): its id and name as the group
 * XML or the search service gives them, and the optional attributes the XML may add (type,
 * group type, contract id, month, extra symbol, warrant type, related contracts).
 */
public class GroupInfo {
    private String mId;
    private String mName;
    private String mType;
    private String mGroupType;
    private String mCID;
    private String mMonth;
    private String mSymbolEx;
    private String mWarrantType;
    private String mRelCIDList;
    private String mFlag;
    private String mUrl;
    private String mRemark;

    public GroupInfo(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * A copy that shares no state with the source; a null source gives an empty item.
     */
    public GroupInfo(GroupInfo src) {
        if (src == null) {
            return;
        }
        mId = src.mId;
        mName = src.mName;
        mType = src.mType;
        mGroupType = src.mGroupType;
        mCID = src.mCID;
        mMonth = src.mMonth;
        mSymbolEx = src.mSymbolEx;
        mWarrantType = src.mWarrantType;
        mRelCIDList = src.mRelCIDList;
        mFlag = src.mFlag;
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
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getTypeStr() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
    }

    public void setGType(String groupType) {
        setGroupType(groupType);
    }

    /**
     * The type read as a search kind; null when the type is not a search kind's number.
     */
    public SearchType getSearchType() {
        if (mType == null) {
            return null;
        }
        try {
            return SearchType.fromValue(Integer.parseInt(mType.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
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
        return mSymbolEx;
    }

    public void setSymbolEx(String symbolEx) {
        mSymbolEx = symbolEx;
    }

    public String getWarrantType() {
        return mWarrantType;
    }

    public void setWarrantType(String warrantType) {
        mWarrantType = warrantType;
    }

    public String getRelCIDList() {
        return mRelCIDList;
    }

    public void setRelCIDList(String relCIDList) {
        mRelCIDList = relCIDList;
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRemark() {
        return mRemark;
    }
}
