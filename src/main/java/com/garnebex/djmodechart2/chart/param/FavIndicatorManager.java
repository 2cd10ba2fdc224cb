/*
 * Holds two lists that are built from each other: a mapping table parsed from "mid,id,info,name"
 * strings, and the user's favorite indicators. Each favorite is converted into a MappedIndicator
 * by looking up its mapped id (mMID) in the table. setFavIndicatorItems copies the raw favorites
 * and converts them at once. loadMappingTable should therefore run first, or the favorites cannot
 * pick up their mapped ids. The raw and converted favorite lists are guarded by
 * mFavIndicatorItemsLock; the mapping table is read and appended without it. Before lookup, a
 * favorite whose id is a key in mXQIDtoXSGUID_mapping is rewritten as a script entry.
 */
package com.garnebex.djmodechart2.chart.param;

import java.util.ArrayList;
import java.util.HashMap;

/** 最愛技術指標
 */

public class FavIndicatorManager {

    /**
     * Rows in input order. Each loadMappingTable call appends, and lookups scan linearly and
     * return the first match, so earlier rows win.
     */
    private ArrayList<MappedIndicator> mConvertedMappingTable = new ArrayList<>();
    /**
     * Maps an id string to a script GUID. It is created lazily and empty by initXqidMapping.
     */
    private HashMap<String, String> mXQIDtoXSGUID_mapping = null;

    private ArrayList<FavIndicatorManager2.FavIndicator> mFavIndicatorItems = new ArrayList<>();
    private Object mFavIndicatorItemsLock = new Object();
    private ArrayList<MappedIndicator> mConvertedFavIndicatorItems = new ArrayList<>();

    public static final String XSSCRIPT_INDGROUPID = "System";
    private final int XSSCRIPT_ID = 9999;
    /**
     * Evaluates to "9999_". A table id field with this prefix marks a script row, and the rest of
     * the field is its GUID.
     */
    private final String XSSCRIPT_ID_START_PRIFIX = XSSCRIPT_ID + "" + "_";

    public FavIndicatorManager() {

    }

    public void loadMappingTable(String[] szIndicators) {
        parseMappingTable(szIndicators);
    }

    /**
     * A null list is ignored and the previous favorites stay. Otherwise the copy and the
     * conversion run under one lock hold, so readers never see the raw and converted lists out of
     * step.
     */
    public void setFavIndicatorItems(ArrayList<FavIndicatorManager2.FavIndicator> items) {
        if (null == items)
            return;
        synchronized (mFavIndicatorItemsLock) {
            mFavIndicatorItems.clear();
            mFavIndicatorItems.addAll(items);
            convertFavIndicatorItems();
        }
    }

    /**
     * Rebuilds the converted list from scratch, which drops anything added or removed through
     * addConvertedItem and removeConvertedItem. resolveScriptGuid can rewrite the stored raw
     * favorite in place. Entries whose lookup yields 0 are left out.
     */
    public void convertFavIndicatorItems() {
        synchronized (mFavIndicatorItemsLock) {
            mConvertedFavIndicatorItems.clear();
            int count = mFavIndicatorItems.size();
            int mID = MappedIndicator.INDICATOR_TYPE_NONE;
            MappedIndicator convertedMapping = null;
            for (int index = 0; index < count; ++index) {
                FavIndicatorManager2.FavIndicator iconstant = mFavIndicatorItems.get(index);
                if(null == iconstant)
                    continue;
                iconstant = resolveScriptGuid(iconstant);
                mID = getMidByIdAndGuid(iconstant.mID, iconstant.mXSScriptGUID);
                if (0 == mID)
                    continue;
                convertedMapping = new MappedIndicator(mID, iconstant);
                convertedMapping.mXSIndGroupID = iconstant.mXSIndGroupID;
                mConvertedFavIndicatorItems.add(convertedMapping);
            }
        }
    }

    /**
     * No duplicate check. It returns false only for null and true otherwise.
     */
    public boolean addConvertedItem(MappedIndicator mappedItem) {
        boolean bResult = true;

        if (null == mappedItem)
            return false;
        synchronized (mFavIndicatorItemsLock) {
            mConvertedFavIndicatorItems.add(mappedItem);
        }
        return bResult;
    }

    /**
     * Removes only the first entry with the same mMID. The break matters because the loop bound
     * was taken before the removal. It returns true even when nothing matched.
     */
    public boolean removeConvertedItem(MappedIndicator mappedItem) {
        boolean bResult = true;
        MappedIndicator itemIndicator = null;

        if (null == mappedItem)
            return false;
        synchronized (mFavIndicatorItemsLock) {
            int count = mConvertedFavIndicatorItems.size();
            for (int index = 0; index < count; ++index) {
                itemIndicator = mConvertedFavIndicatorItems.get(index);
                if (itemIndicator.mMID == mappedItem.mMID) {
                    mConvertedFavIndicatorItems.remove(itemIndicator);
                    break;
                }
            }
        }
        return bResult;
    }

    /**
     * A shallow clone: callers get their own list, but the MappedIndicator objects are shared with
     * this manager.
     */
    public ArrayList<MappedIndicator> getConvertedFavIndicatorItems() {
        synchronized (mFavIndicatorItemsLock) {
            return (ArrayList<MappedIndicator>) mConvertedFavIndicatorItems.clone();
        }
    }

    /**
     * Takes the first row whose mID equals ID. If either GUID is null, the ID alone decides;
     * otherwise the GUIDs must match ignoring case, or the scan continues. With rows (601, 9999,
     * "abc") and (602, 9999, "def"), the query (9999, "DEF") gives 602 and (9999, null) gives 601.
     * With no match it returns INDICATOR_TYPE_NONE.
     */
    public int getMidByIdAndGuid(int ID, String xsScriptGUID) {
        int mappedID = MappedIndicator.INDICATOR_TYPE_NONE;

        int count = mConvertedMappingTable.size();
        MappedIndicator mapping = null;
        for (int indicatorIndex = 0; indicatorIndex < count; ++indicatorIndex) {
            mapping = mConvertedMappingTable.get(indicatorIndex);
            if (ID == mapping.mID) {
                if (null == xsScriptGUID || null == mapping.mXSScriptGUID) {
                    mappedID = mapping.mMID;
                    break;
                } else if (0 == xsScriptGUID.compareToIgnoreCase(mapping.mXSScriptGUID) ) {
                    mappedID = mapping.mMID;
                    break;
                }
            }
        }
        return mappedID;
    }

    public MappedIndicator findMappingByMid(int mid) {
        int count = mConvertedMappingTable.size();
        MappedIndicator mapping = null;
        for (int i = 0; i < count; ++i) {
            mapping = mConvertedMappingTable.get(i);
            if (mid == mapping.mMID) {
                return mapping;
            }
        }
        return null;
    }

    public int getConvertedItemCount() {
        return mConvertedFavIndicatorItems.size();
    }

    /**
     * A linear search of the converted favorites under the lock; an empty list returns false.
     */
    public boolean containsMid(int MID) {
        synchronized (mFavIndicatorItemsLock) {
            int count = mConvertedFavIndicatorItems.size();
            if (count == 0) {
                return false;
            }
            MappedIndicator mapping = null;
            for (int i = 0; i < count; ++i) {
                mapping = mConvertedFavIndicatorItems.get(i);
                int tmpMid = mapping.mMID;
                if (MID == tmpMid) {
                    return true;
                }
            }
            return false;
        }
    }

    public int getMappingTableCount() {
        return mConvertedMappingTable.size();
    }

    /**
     * A favorite indicator extended with its mapped id and optional UI info. The copy constructor
     * and copyFrom carry mMID but leave mUIInfo as it is.
     */
    public static class MappedIndicator extends FavIndicatorManager2.FavIndicator {
        public int mMID = 0;
        public IndicatorInfo mUIInfo = null;

        public MappedIndicator() {

        }

        public MappedIndicator(int MID, int id, String xsIndGroupID, String xsScriptGUID, String indicatorName) {
            super(id, xsIndGroupID, xsScriptGUID, indicatorName);
            mMID = MID;
        }

        public MappedIndicator(int MID, FavIndicatorManager2.FavIndicator iconstant) {
            super(iconstant);
            mMID = MID;
        }

        public MappedIndicator(MappedIndicator source) {
            super(source);
            mMID = source.mMID;
        }

        public MappedIndicator copyFrom(MappedIndicator source) {
            super.copyFrom(source);
            mMID = source.mMID;
            return this;
        }

        /**
         * Both bounds are exclusive: 550 is in the group range, while 500 and 600 are not. 601
         * counts as custom unless it equals INDICATOR_TYPE_XSScript.
         */
        public boolean isUiGroupRange() { return (500<mMID && 600>mMID); }
        public boolean isCustomIndicator() { return ((600<mMID) && (INDICATOR_TYPE_XSScript!=mMID)); }
        public boolean isUiGroupItem() { return (INDICATOR_TYPE_UI_GROUP_ITEM==mMID); }
        public boolean isUiNotSelect() { return (INDICATOR_TYPE_UI_NOT_SELECT==mMID); }
    }

    /**
     * UI details for one mapped id: a sub-page flag, sub-page labels and a display name.
     */
    public static class IndicatorInfo {
        public int mMID = 0;
        public int mSubPageFlag = 0;
        public String[] mSubPageItem = null;
        public String mIndicatorName = "";

        public IndicatorInfo() {

        }

        public IndicatorInfo(int MID, int subPageFlag, String[] subPageItem, String indicatorName) {
            mMID = MID;
            mSubPageFlag = subPageFlag;
            mIndicatorName = indicatorName;
            if (null != subPageItem && 0 < subPageItem.length) {
                int length = subPageItem.length;
                mSubPageItem = new String[length];
                for (int i = 0; i < length; ++i) {
                    // Concatenation copies each element as a string, so a null label becomes
                    // "null". A null or empty source leaves mSubPageItem null.
                    mSubPageItem[i] = subPageItem[i] + "";
                }
            }
        }

        public void copyFrom(IndicatorInfo source) {
            mMID = source.mMID;
            mSubPageFlag = source.mSubPageFlag;
            mIndicatorName = source.mIndicatorName;
            // When the source has no labels, the existing mSubPageItem is kept rather than
            // cleared.
            if (null != source.mSubPageItem && 0 < source.mSubPageItem.length) {
                int length = source.mSubPageItem.length;
                mSubPageItem = new String[length];
                for (int i = 0; i < length; ++i) {
                    mSubPageItem[i] = source.mSubPageItem[i] + "";
                }
            }
        }
    }

    /**
     * Only strings that split into exactly four comma fields are used; others are skipped.
     * "601,9999_abc,x,MyScript" becomes (601, 9999, "System", "abc", "MyScript"), and "12,5,x,MA"
     * becomes (12, 5, null, null, "MA"). A non-numeric id throws NumberFormatException, and rows
     * already added stay.
     */
    private void parseMappingTable(String table[]) {
        int mID = 0;
        int XQID = 0;
        String xsIndGroupID = null;
        String xsScriptGUID = null;
        String indicatorName = null;
        String UIInfo = null;
        MappedIndicator indicatorItem = null;

        for (String str : table) {
            String[] items = str.split(",");
            if (4 == items.length) {
                mID = Integer.parseInt(items[0]);

                if (items[1].startsWith(XSSCRIPT_ID_START_PRIFIX)) {
                    xsScriptGUID = items[1].substring(XSSCRIPT_ID_START_PRIFIX.length());
                    xsIndGroupID = XSSCRIPT_INDGROUPID;
                    XQID = XSSCRIPT_ID;
                } else {
                    XQID = Integer.parseInt(items[1]);
                    xsIndGroupID = null;
                    xsScriptGUID = null;
                }
                UIInfo = items[2];
                indicatorName = items[3];
                indicatorItem = new MappedIndicator(mID, XQID, xsIndGroupID, xsScriptGUID, indicatorName);
                mConvertedMappingTable.add(indicatorItem);
            }
        }
    }

    /**
     * Creates the map only once, so later calls keep any entries already in it.
     */
    private void initXqidMapping() {
        if (null != mXQIDtoXSGUID_mapping) {
            return;
        }
        mXQIDtoXSGUID_mapping = new HashMap<>();
    }

    /**
     * Mutates and returns the same object. When its id string is a key in the map, the favorite
     * becomes a script entry with id 9999, group "System" and the mapped GUID; otherwise it is
     * returned unchanged.
     */
    private FavIndicatorManager2.FavIndicator resolveScriptGuid(FavIndicatorManager2.FavIndicator iconstant) {
        if (null == mXQIDtoXSGUID_mapping) {
            initXqidMapping();
        }
        String strXQID = "" + iconstant.mID;
        String tempGuid = mXQIDtoXSGUID_mapping.get(strXQID);
        if (null != tempGuid) {
            iconstant.mID = XSSCRIPT_ID;
            iconstant.mXSIndGroupID = XSSCRIPT_INDGROUPID;
            iconstant.mXSScriptGUID = tempGuid;
        }
        return iconstant;
    }
}
