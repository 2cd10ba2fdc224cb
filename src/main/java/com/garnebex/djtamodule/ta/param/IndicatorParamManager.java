/*
 * Holds a table that maps indicator ids and script GUIDs to MID values, and turns the user's
 * favourite indicators into ConvertedIndicator entries that carry a MID. loadMappingTable must run
 * first, because rebuildConvertedFavItems looks each favourite up in that table and falls back to
 * INDICATOR_TYPE_NONE when nothing matches. Before the lookup, favourites whose numeric id is in a
 * fixed id-to-GUID map are rewritten as script indicators with id 9999. The favourite lists are
 * guarded by mLock, and callers receive a shallow copy of the converted list. A static, lazily
 * built GUID list answers isXqmSupportGuid.
 */
package com.garnebex.djtamodule.ta.param;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import app.chart2.IndicatorType;

import java.util.ArrayList;
import java.util.HashMap;

public class IndicatorParamManager {

    /**
     * Group id given to every script indicator, both in rows parsed from the mapping table and in
     * favourites rewritten by mapToXsGuid.
     */
    public static final String XSSCRIPT_INDGROUPID = "System";
    //XqID為9999時, 表示該指標是XSScript指標
    private final int XSSCRIPT_ID = 9999;
    /**
     * Evaluates to "9999_", the marker that tells parseMappingRows the id column holds a script
     * GUID rather than a number.
     */
    private final String XSSCRIPT_ID_START_PRIFIX = XSSCRIPT_ID + "_";

    private static String    GUID_MARGINLONG = "e77791d930694ff0af3eaeb0462b8218";   //融資餘額
    private static String    GUID_MARGINSHORT = "6c3b0058a4a246a0a0825a9c0af099b7";   //融券餘額
    private static String    GUID_MARGINSLRATIO = "307d55046ce04aa289806de527b6e96f";   //券資比
    private static String    GUID_FOREIGNINSTITUTE = "4712b10fbb82481b813ef11368a12229";   //外資
    private static String    GUID_DOMESTICINSTITUTE = "91b6b5d9397b4598a6da2c2e6e3ea44e";   //投信
    private static String    GUID_DEALER = "5fb77f475f834d22ba1ec12218dfd3cc";   //自營商
    private static String    GUID_INSTITUTION = "752b618f046c4365b1ad96e4c96a4fdc";   //三大法人
    private static String    GUID_FOREIGNINSTITUTERATIO = "fa8689b5fe244273a4c6e91b95fdc3b7";
    private static String    GUID_DOMESTICINSTITUTERATIO = "2e12dfbe4e794ace8dbeac7bf486f265";
    private static String    GUID_DEALERRATIO = "de3943a5fc7c4fceac51ddd1b020e33f";
    private static String    GUID_MARGINLONGRATIO = "f8c225d517024cf9b38d2839509992f0";   //融資使用率
    private static String    GUID_INSTITUTIONRATIO = "df654f81c9564f8cb639fddca5dc4470";
    private static String    GUID_SHAREHOLDINGMajor = "ae71ce921bf34f5da9f1edf2bdf85c51";   //大戶籌碼
    private static String    GUID_SHAREHOLDINGRETAIL = "25f39d57ec8a4ac5a6ac84aba13ccd70";   //散戶籌碼
    private static String    GUID_BRANCHESOFTRADING = "d6c54703775a460a90439a811347d382";   //主力進出
    private static String    GUID_LARGETRANS = "e69a607a4fb64353a68a51fc09789590";
    private static String    GUID_MONTHLYINCOME = "1632a74a243649f7ab40b2c7fb3a0a32";   //月營收
    private static String    GUID_BEARISHUSE = "bf8795a8f6cf42dcafd00bf4104c5b7a";   //多空力道
    private static String    GUID_PERCENTB = "f89674f3d031442684521ea2267adfb7";   //%B
    private static String    GUID_OBBSAMOUNT = "443335895dc0422f94fa9f02516b3cdc";   //成交值

    //需要轉換成為XSScript的XqID與其GUID的對照
    private HashMap<String, String> mXQIDtoXSGUID_mapping = null;

    /**
     * Rows parsed by loadMappingTable, kept in input order. The finders return the first match, so
     * an earlier row wins over a later row with the same key. The table is filled without mLock
     * and never cleared, so loading twice appends a second copy of every row.
     */
    private ArrayList<ConvertedIndicator> mConvertedMappingTable = new ArrayList<>();
    /**
     * Raw favourites as last passed to setFavIndicatorItems. rebuildConvertedFavItems rewrites
     * these same objects in place through mapToXsGuid.
     */
    private ArrayList<FavIndicatorController.IndicatorItem> mFavIndicatorItems = new ArrayList<FavIndicatorController.IndicatorItem>();
    /**
     * Converted favourites, guarded by mLock. After a rebuild it holds at most one entry per MID.
     */
    private ArrayList<ConvertedIndicator> mConvertedFavIndicatorItems = new ArrayList<>();
    private Object mLock = new Object();
    public IndicatorParamManager(){
    }


    /**
     * Appends to the table rather than replacing it. The array must not be null, and a non-numeric
     * MID or id throws NumberFormatException from parseInt.
     */
    public void loadMappingTable(String[] mappingItems){
        parseMappingRows(mappingItems);
    }

    /**
     * A null list is ignored and leaves the current favourites unchanged. Otherwise the list
     * replaces them, and the converted list is rebuilt under the same lock.
     */
    public void setFavIndicatorItems(ArrayList<FavIndicatorController.IndicatorItem> allFavs){
        if(null == allFavs){
            return;
        }
        synchronized (mLock) {
            mFavIndicatorItems.clear();
            mFavIndicatorItems.addAll(allFavs);
            rebuildConvertedFavItems();
        }
    }

    /**
     * Each favourite is first rewritten to a script GUID if its id is in the fixed map. It then
     * gets the MID of the first matching mapping row, and is appended after any earlier entry with
     * that MID is removed. For example, favourites with MIDs 101, 205, 101 end up as 205, 101: the
     * later duplicate replaces the earlier one and moves to the end. Null entries are skipped.
     */
    public void rebuildConvertedFavItems(){
        synchronized (mLock) {
            mConvertedFavIndicatorItems.clear();
            // Only the list is copied. The items are the same objects as in mFavIndicatorItems, so
            // the rewrite below changes those objects too.
            ArrayList<FavIndicatorController.IndicatorItem> copyItems = new ArrayList<>();
            copyItems.addAll(mFavIndicatorItems);
            int N = copyItems.size();
            for (int i = 0; i < N; ++i) {
                FavIndicatorController.IndicatorItem iter = copyItems.get(i);
                if (null == iter) {
                    continue;
                }
                iter = mapToXsGuid(iter);
                int mMID = findMidByGuid(iter.mID, iter.mXSScriptGUID);
                ConvertedIndicator activeItem = new ConvertedIndicator(mMID, iter);
                activeItem.mXSIndGroupID = iter.mXSIndGroupID;
                removeConvertedItem(activeItem);
                mConvertedFavIndicatorItems.add(activeItem);
            }
        }
    }

    /**
     * Appends without checking for an existing entry with the same MID, so a caller can create
     * duplicates that a later rebuild would collapse. Returns true for any non-null item.
     */
    public boolean addConvertedItem(ConvertedIndicator newItem){
        if(null==newItem){
            return false;
        }
        boolean bRet = true;
        synchronized (mLock) {
            mConvertedFavIndicatorItems.add(newItem);
        }
        return bRet;
    }

    /**
     * Removes only the first entry whose MID matches. It returns true even when nothing matched,
     * so the result only separates null from non-null input.
     */
    public boolean removeConvertedItem(ConvertedIndicator delItem){
        if(null==delItem){
            return false;
        }
        boolean bRet = true;
        synchronized (mLock) {
            int N = mConvertedFavIndicatorItems.size();
            for (int i = 0; i < N; ++i) {
                ConvertedIndicator cur = mConvertedFavIndicatorItems.get(i);
                if (cur.mMID == delItem.mMID) {
                    mConvertedFavIndicatorItems.remove(cur);
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * ArrayList.clone is shallow: the caller gets its own list but the same ConvertedIndicator
     * objects, so changing a returned item changes the stored one.
     */
    public ArrayList<ConvertedIndicator> getConvertedFavIndicatorItems(){
        synchronized (mLock) {
            return (ArrayList<ConvertedIndicator>) mConvertedFavIndicatorItems.clone();
        }
    }

    /**
     * Scans the rows in order for the first one with the same id. If both GUIDs are non-null, they
     * must also be equal ignoring case; if either is null, the id alone is enough. For example, id
     * 9999 with GUID g matches only a 9999 row whose GUID equals g, while id 9999 with a null GUID
     * takes the first 9999 row. No match gives INDICATOR_TYPE_NONE.
     */
    public int findMidByGuid(int id, String guid){
        int mid = ConvertedIndicator.INDICATOR_TYPE_NONE;
        ArrayList<ConvertedIndicator> copyList = new ArrayList<>();
        copyList.addAll(mConvertedMappingTable);
        int N = copyList.size();
        for(int i=0; i<N; ++i){
            ConvertedIndicator iter = copyList.get(i);
            if(id == iter.mID){
                //檢查 xscript_guid是不是一樣
                if( null !=guid && null!=iter.mXSScriptGUID){
                    if(0 == guid.compareToIgnoreCase(iter.mXSScriptGUID)){
                        mid = iter.mMID;
                        break;
                    }
                }else {
                    mid = iter.mMID;
                    break;
                }
            }
        }
        return mid;
    }

    /**
     * Returns the first row with this MID, or null if there is none. The returned object is the
     * table's own entry, not a copy.
     */
    public ConvertedIndicator findItemByMid(int mid){
        ArrayList<ConvertedIndicator> copyList = new ArrayList<>();
        copyList.addAll(mConvertedMappingTable);
        int N = copyList.size();
        for(int i=0; i<N; ++i){
            ConvertedIndicator iter = copyList.get(i);
            if(mid == iter.mMID){
                return iter;
            }
        }
        return null;
    }

    public int getFavIndicatorCount(){
        synchronized (mLock) {
            return mConvertedFavIndicatorItems.size();
        }
    }

    /**
     * Compares MIDs only and skips null entries. An empty list returns false at once.
     */
    public boolean containsFavMid(int targetMid){
        synchronized (mLock){
            if(0 == mConvertedFavIndicatorItems.size()){
                return false;
            }

            ArrayList<ConvertedIndicator> copyfavs = new ArrayList<>();
            copyfavs.addAll(mConvertedFavIndicatorItems);
            int N = copyfavs.size();
            for(int i=0; i<N; ++i){
                ConvertedIndicator cur = copyfavs.get(i);
                if(null!=cur){
                    if(targetMid==cur.mMID){
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public int getMappingTableSize(){
        synchronized (mLock) {
            return mConvertedMappingTable.size();
        }
    }

    /**
     * Each row must split on commas into exactly four parts. Any other row is skipped, including
     * one whose name contains a comma. When the id column is "9999_" followed by a GUID, the id
     * becomes 9999, the GUID is the text after the prefix, and the group is XSSCRIPT_INDGROUPID. A
     * plain number leaves both GUID and group null.
     */
    private void parseMappingRows(String[] mappingItems){
        for(String row:mappingItems){
            //format: MID,ID(或9999_ScriptGuid),IndGroupID,Name
            String parts[] = row.split(",");
            if( 4 == parts.length ){
                int mid = Integer.parseInt(parts[0]);
                int id;
                String guid=null, xsIndGroupID=null;
                if(parts[1].startsWith(XSSCRIPT_ID_START_PRIFIX)){
                    guid = parts[1].substring(XSSCRIPT_ID_START_PRIFIX.length());
                    xsIndGroupID = XSSCRIPT_INDGROUPID;
                    id = XSSCRIPT_ID;
                }else{
                    id = Integer.parseInt(parts[1]);
                }
                String indGroupID = parts[2];
                String name = parts[3];
                mConvertedMappingTable.add(new ConvertedIndicator(mid, id, xsIndGroupID, guid, name));
            }
        }
    }
    /**
     * Built once, on first need. The keys are decimal strings because mapToXsGuid converts the
     * item id to text before the lookup.
     */
    private void buildXqIdToGuidMap(){
        if(null != mXQIDtoXSGUID_mapping){
            return;
        }
        mXQIDtoXSGUID_mapping = new HashMap<>();

        mXQIDtoXSGUID_mapping.put("1", GUID_MARGINLONG);   //融資餘額
        mXQIDtoXSGUID_mapping.put("2", GUID_MARGINSHORT);   //融券餘額
        mXQIDtoXSGUID_mapping.put("3", GUID_MARGINSLRATIO);   //券資比
        mXQIDtoXSGUID_mapping.put("5", GUID_FOREIGNINSTITUTE);   //外資
        mXQIDtoXSGUID_mapping.put("6", GUID_DOMESTICINSTITUTE);   //投信
        mXQIDtoXSGUID_mapping.put("7", GUID_DEALER);   //自營商
        mXQIDtoXSGUID_mapping.put("8", GUID_INSTITUTION);   //三大法人
        mXQIDtoXSGUID_mapping.put("41", GUID_FOREIGNINSTITUTERATIO);
        mXQIDtoXSGUID_mapping.put("42", GUID_DOMESTICINSTITUTERATIO);
        mXQIDtoXSGUID_mapping.put("43", GUID_DEALERRATIO);
        mXQIDtoXSGUID_mapping.put("44", GUID_MARGINLONGRATIO);   //融資使用率
        mXQIDtoXSGUID_mapping.put("78", GUID_INSTITUTIONRATIO);
        mXQIDtoXSGUID_mapping.put("76", GUID_SHAREHOLDINGMajor);   //大戶籌碼
        mXQIDtoXSGUID_mapping.put("77", GUID_SHAREHOLDINGRETAIL);   //散戶籌碼
        mXQIDtoXSGUID_mapping.put("75", GUID_BRANCHESOFTRADING);   //主力進出
        mXQIDtoXSGUID_mapping.put("12", GUID_LARGETRANS);
        mXQIDtoXSGUID_mapping.put("13", GUID_MONTHLYINCOME);   //月營收
        mXQIDtoXSGUID_mapping.put("71", GUID_BEARISHUSE);   //多空力道
    }
    /**
     * Mutates and returns the same item it was given. For example, id 5 becomes the key "5"; if
     * that key is in the map, the id is set to 9999, the group to System and the GUID to the
     * mapped value. Otherwise the item is returned unchanged.
     */
    private FavIndicatorController.IndicatorItem mapToXsGuid(FavIndicatorController.IndicatorItem item){
        if(null==mXQIDtoXSGUID_mapping){
            buildXqIdToGuidMap();
        }

        String strXqId = ""+item.mID;
        String guid = mXQIDtoXSGUID_mapping.get(strXqId);
        if(null != guid){
            //轉為需要參考xqm檔案的指標
            item.mID           = 9999;
            item.mXSIndGroupID = "System";
            item.mXSScriptGUID = guid;
        }
        return item;
    }

    //這些Guid的指標需要參考xqm檔案
    private static volatile ArrayList<String> mXQMSupportGUID = null;
    /**
     * Fills a local list first and assigns the volatile field only at the end, so a reader never
     * sees a half-filled list. Two threads may both build it; the last assignment wins, and both
     * lists have the same contents.
     */
    private static void buildXqmSupportGuids(){
        if(null != mXQMSupportGUID){ return; }

        ArrayList<String> mXQMSupportGUID = new ArrayList<String>();

        mXQMSupportGUID.add(GUID_MARGINLONG);   //融資餘額
        mXQMSupportGUID.add(GUID_MARGINSHORT);   //融券餘額
        mXQMSupportGUID.add(GUID_MARGINSLRATIO);   //券資比
        mXQMSupportGUID.add(GUID_FOREIGNINSTITUTE);   //外資
        mXQMSupportGUID.add(GUID_DOMESTICINSTITUTE);   //投信
        mXQMSupportGUID.add(GUID_DEALER);   //自營商
        mXQMSupportGUID.add(GUID_INSTITUTION);   //三大法人
        mXQMSupportGUID.add(GUID_FOREIGNINSTITUTERATIO);
        mXQMSupportGUID.add(GUID_DOMESTICINSTITUTERATIO);
        mXQMSupportGUID.add(GUID_DEALERRATIO);
        mXQMSupportGUID.add(GUID_MARGINLONGRATIO);   //融資使用率
        mXQMSupportGUID.add(GUID_INSTITUTIONRATIO);
        mXQMSupportGUID.add(GUID_SHAREHOLDINGMajor);   //大戶籌碼
        mXQMSupportGUID.add(GUID_SHAREHOLDINGRETAIL);   //散戶籌碼
        mXQMSupportGUID.add(GUID_BRANCHESOFTRADING);   //主力進出
        mXQMSupportGUID.add(GUID_LARGETRANS);
        mXQMSupportGUID.add(GUID_MONTHLYINCOME);   //月營收
        mXQMSupportGUID.add(GUID_BEARISHUSE);   //多空力道

        mXQMSupportGUID.add(GUID_PERCENTB);   //%B
        mXQMSupportGUID.add(GUID_OBBSAMOUNT);   //成交值

        IndicatorParamManager.mXQMSupportGUID = mXQMSupportGUID;
    }

    /**
     * Uses an exact, case-sensitive match, unlike findMidByGuid, which ignores case. A null GUID
     * gives false.
     */
    public static boolean isXqmSupportGuid(String strGuid){
        if(null==strGuid){
            return false;
        }
        if(null == mXQMSupportGUID){
            buildXqmSupportGuids();
        }
        if(mXQMSupportGUID.contains(strGuid)){
            return true;
        }
        return false;
    }

    /**
     * A favourite item extended with the MID from the mapping table and optional UI info.
     */
    public static class ConvertedIndicator extends FavIndicatorController.IndicatorItem {
        public int mMID = 0;
        public IndicatorUiInfo mUIInfo = null;

        public ConvertedIndicator(){
            super();
        }
        public ConvertedIndicator(int mid, int id, String xsIndGroupID, String xsScriptGUID, String name){
            super(id, xsIndGroupID, xsScriptGUID, name);
            mMID = mid;
        }

        public ConvertedIndicator(int mid, FavIndicatorController.IndicatorItem source){
            super(source);
            mMID = mid;
        }

        /**
         * Copies mMID from the source, but mUIInfo starts null, since field initializers run after
         * super.
         */
        public ConvertedIndicator(ConvertedIndicator source){
            super(source);
            this.mMID = source.mMID;
        }
        /**
         * Copies mMID like the copy constructor, but leaves this object's current mUIInfo in
         * place. Returns this so calls can be chained.
         */
        public ConvertedIndicator copyFrom(ConvertedIndicator source){
            super.copyFrom(source);
            this.mMID = source.mMID;
            return this;
        }
        //MID介於100與200之間(不含)
        public boolean isSubChartMid(){
            return (100 < mMID) && (200 > mMID);
        }
        //根據mIsOldXQMStyleTA來回傳"可以放進副圖"的指標
        public boolean isSubChartIndicator(){
            AppConfig buildCfg = AppContextHolder.getAppBuildInfo();
            if(buildCfg.mIsOldXQMStyleTA){
                return ((200 < mMID) && (IndicatorType.MID_LegalPersonRatio.getMid() >= mMID) && (INDICATOR_TYPE_XSScript != mMID));
            }

            return (200 < mMID) && (IndicatorType.MID_SUBCHART_LAST.getMid() > mMID) && (INDICATOR_TYPE_XSScript != mMID);
        }

        public boolean isUiGroupItem(){
            return (INDICATOR_TYPE_UI_GROUP_ITEM == mMID);
        }
        public boolean isUiNotSelect(){
            return (INDICATOR_TYPE_UI_NOT_SELECT == mMID);
        }
    }

    // 此資訊為UI設置使用
    static public class IndicatorUiInfo {
        public int mMID = 0;
        public int mSubPageFlag = 0;
        public String[] mSubPageItem = null;
        public String mIndicatorName = "";

        public IndicatorUiInfo(){
        }

        /**
         * Items are copied into a new array using "" + item, so a null element becomes the string
         * "null". A null or empty array leaves mSubPageItem null.
         */
        public IndicatorUiInfo(int mid, int flag, String[] items, String strName){
            mMID = mid;
            mSubPageFlag = flag;
            mIndicatorName = strName;

            if(null!=items){
                int N = items.length;
                if(N>0){
                    mSubPageItem = new String[N];
                    for(int i=0; i<N; ++i){
                        mSubPageItem[i] = "" + items[i];
                    }
                }
            }
        }

        /**
         * If the source has a null or empty item array, the current mSubPageItem is kept rather
         * than cleared, so the result can mix fields from two sources. The name string is shared,
         * not copied.
         */
        public void copyFrom(IndicatorUiInfo source){
            mMID          = source.mMID;
            mSubPageFlag  = source.mSubPageFlag;
            mIndicatorName= source.mIndicatorName;

            if(null != source.mSubPageItem){
                int N = source.mSubPageItem.length;
                if(N>0){
                    mSubPageItem = new String[N];
                    for(int i=0; i<N; ++i){
                        mSubPageItem[i] = "" + source.mSubPageItem[i];
                    }
                }
            }
        }
    }

}
