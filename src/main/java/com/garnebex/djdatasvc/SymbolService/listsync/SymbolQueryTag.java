/*
 * Collects group IDs with their versions and a list flag, then joins them into one
 * semicolon-separated tag string. Each addGroup call appends to both lists, so IDs and versions
 * line up by position.
 */
package com.garnebex.djdatasvc.SymbolService.listsync;

import android.text.TextUtils;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//組出清單同步用的tag: GroupID, Version 與是否需要清單
public class SymbolQueryTag {
    private final static Logger logger = LoggerFactory.getLogger(PortfolioService.class);

    protected boolean mNeedSymbolList = false; // 是否在tag加上 List=Y

    protected Vector<String> mGroupIDList; //Group清單
    protected Vector<String> mVersionList; //與Group對應的版本清單

    public void setNeedSymbolList(boolean need) {
        mNeedSymbolList = need;
    }

    /**
     * Empties the lists but keeps them, so a following buildTag emits only the List part.
     */
    public void clearLists() {
        if (mGroupIDList != null)
            mGroupIDList.clear();
        if (mVersionList != null)
            mVersionList.clear();
    }

    public void addGroup(String groupid, String version) {
        if (mGroupIDList == null)
            mGroupIDList = new Vector<>();
        if (mVersionList == null)
            mVersionList = new Vector<>();

        mGroupIDList.add(groupid);
        mVersionList.add(version);
    }

    /**
     * Example: groups g1 and g2 with versions 3 and 4 and the list flag set give
     * GroupID=g1,g2;Version=3,4;List=Y, while with no groups the result is just List=N. A length
     * mismatch is logged, but the tag is still built.
     */
    public String buildTag() {

        String tag = "";

        if (mGroupIDList != null && mVersionList != null) {
            if (mGroupIDList.size() != mVersionList.size())
                logger.error("getTag() groupID size not matched");

            if (mGroupIDList.size() > 0) {
                tag += "GroupID=" + TextUtils.join(",", mGroupIDList) + ";";
                tag += "Version=" + TextUtils.join(",", mVersionList) + ";";
            }
        }

        if (mNeedSymbolList)
            tag += "List=" + "Y";
        else
            tag += "List=" + "N";

        logger.info("tag = {}", tag);

        return tag;
    }
}
