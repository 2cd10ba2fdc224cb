/*
 * Bundles the settings of one query screen: layout type, title keys, styling flags, sort order,
 * filter groups and attribute groups. Its fields are public and filled from outside. addFilter and
 * addSimpleFilter load configuration strings into a FilterGroup taken from getFilter(0) and append
 * it to mFiltersList, and setAttrItem swaps in a freshly built AttrRegistry. Parsing failures in
 * these three methods are logged instead of thrown. The copy constructor shares references rather
 * than cloning them.
 */
package com.garnebex.djcoretrade.config;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

import java.util.ArrayList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryConfig {
    private static final Logger logger = LoggerFactory.getLogger(QueryConfig.class);
    /**
     * mLayoutType starts at UIDISPLAY_TYPE_LIST. These fields are static but not final, so
     * assigning one changes it for every caller.
     */
    public static int UIDISPLAY_TYPE_LIST = 0;
    public static int UIDISPLAY_TYPE_WEBVIEW_URL = 1;
    public static int UIDISPLAY_TYPE_WEBVIEW_DATA = 2;
    public static int UIDISPLAY_TYPE_ST_SUBSCRIPTION = 3;
    public static int UIDISPLAY_TYPE_FO_ONLINECREDIT = 4;
    public static int UIDISPLAY_TYPE_SUB_ONLINECREDIT = 5;
    public static int UIDISPLAY_TYPE_EQUITY = 8;
    public static int UIDISPLAY_TYPE_PROFILE = 9;
    public Context mContext;
    public String mBillingTitleStr;
    public String mTSID = "";
    public int mModelID = 0;
    public int mFilterSrc;
    public String mModelName = "";
    public String mViewID = "";
    public int mLayoutType;
    public String mTitleID;
    public SparseArray<Vector<String>> mTitleKeyList;
    public String mDatePeriodNotShowFilterKey;
    public boolean mIsHideHeader;
    public boolean mHasSymbolQueryToolbar;
    public String mStyleID;
    public boolean mEnableFieldScroll;
    public boolean mEnlargeMultiLine;
    public boolean mEnableSelectSymbolHighlight;
    public boolean mCheckAccountSettle;
    public TradeAccount.SettleType mSettleType;
    public boolean mIsBlockListView;
    public boolean mIsSupportRotate;
    public boolean mEnableSwipeRefresh;
    public int mOrientation;
    public SortOption mDefaultSortParam;
    public int mUIStyle;
    public ArrayList<FilterGroup> mFiltersList;
    public Vector<Pair<String, String>> mAttrList;
    public AttrRegistry mAttrItem;
    public Vector<String> mExtendFuncList;
    public Vector<String> mExtendFuncDetailList;
    public Vector<String> mRowHeightSchemaNameList;
    public DetailsResult mDetailsResult;
    public String mModelStr;
    /**
     * Zero here means unset, and addFilter then takes the filter group's value instead of pushing
     * this one.
     */
    public int mDatePeriodDefDay;
    public int mDatePeriodMaxDay;
    public String mJsonResult;
    public Vector<String> mFooterInfoNotShowFilterList;
    public ModeHost mModeHost;
    public boolean mFilterShowComboBox;
    public boolean mIsMultiLineMode;
    public boolean mQuoteRef;

    /**
     * Package-private, so instances are built from this package. The defaults give a list layout,
     * swipe refresh on, orientation 1, and empty filter and attribute holders.
     */
    QueryConfig() {
        this.mLayoutType = UIDISPLAY_TYPE_LIST;
        this.mEnableSwipeRefresh = true;
        this.mOrientation = 1;
        this.mDatePeriodDefDay = 0;
        this.mDatePeriodMaxDay = 0;
        this.mJsonResult = "";
        this.mFooterInfoNotShowFilterList = new Vector<>();
        this.mFilterShowComboBox = false;
        this.mIsMultiLineMode = false;
        this.mQuoteRef = false;
        this.mFiltersList = new ArrayList<>();
        this.mAttrList = new Vector<>();
        this.mAttrItem = new AttrRegistry();
    }

    /**
     * Starts from the same defaults as the no-arg constructor, then copies fields from other.
     * mAttrItem, mFiltersList, mTitleKeyList, the extend-function lists and mDetailsResult are the
     * same objects as in other, so changing them through one config affects both.
     */
    public QueryConfig(QueryConfig other) {
        this.mLayoutType = UIDISPLAY_TYPE_LIST;
        this.mEnableSwipeRefresh = true;
        this.mOrientation = 1;
        this.mDatePeriodDefDay = 0;
        this.mDatePeriodMaxDay = 0;
        this.mJsonResult = "";
        this.mFooterInfoNotShowFilterList = new Vector<>();
        this.mFilterShowComboBox = false;
        this.mIsMultiLineMode = false;
        this.mQuoteRef = false;
        this.mFiltersList = new ArrayList<>();
        this.mAttrList = new Vector<>();
        this.mAttrItem = new AttrRegistry();
        // Fields not assigned below, such as mSettleType, mModeHost, mRowHeightSchemaNameList,
        // mAttrList and mQuoteRef, keep the defaults above or stay null.
        this.mContext = other.mContext;
        this.mBillingTitleStr = other.mBillingTitleStr;
        this.mTSID = other.mTSID;
        this.mModelID = other.mModelID;
        this.mModelName = other.mModelName;
        this.mViewID = other.mViewID;
        this.mLayoutType = other.mLayoutType;
        this.mTitleID = other.mTitleID;
        this.mTitleKeyList = other.mTitleKeyList;
        this.mDatePeriodNotShowFilterKey = other.mDatePeriodNotShowFilterKey;
        this.mFilterSrc = other.mFilterSrc;
        this.mDatePeriodDefDay = other.mDatePeriodDefDay;
        this.mDatePeriodMaxDay = other.mDatePeriodMaxDay;
        this.mIsHideHeader = other.mIsHideHeader;
        this.mHasSymbolQueryToolbar = other.mHasSymbolQueryToolbar;
        this.mStyleID = other.mStyleID;
        this.mEnableFieldScroll = other.mEnableFieldScroll;
        this.mEnlargeMultiLine = other.mEnlargeMultiLine;
        this.mEnableSelectSymbolHighlight = other.mEnableSelectSymbolHighlight;
        this.mCheckAccountSettle = other.mCheckAccountSettle;
        this.mIsBlockListView = other.mIsBlockListView;
        this.mIsSupportRotate = other.mIsSupportRotate;
        this.mEnableSwipeRefresh = other.mEnableSwipeRefresh;
        this.mOrientation = other.mOrientation;
        this.mDefaultSortParam = other.mDefaultSortParam;
        this.mUIStyle = other.mUIStyle;
        this.mAttrItem = other.mAttrItem;
        this.mFiltersList = other.mFiltersList;
        this.mExtendFuncList = other.mExtendFuncList;
        this.mExtendFuncDetailList = other.mExtendFuncDetailList;
        this.mJsonResult = other.mJsonResult;
        this.mDetailsResult = other.mDetailsResult;
        this.mModelStr = other.mModelStr;
    }

    /**
     * datePeriodValue is parsed as the custom-filter string and datePeriodKey as the per-filter
     * default indexes. Example: if this config has max 0 and the group 730, mDatePeriodMaxDay
     * becomes 730; if this config has max 365, the group gets 365 instead.
     */
    public void addFilter(String filterValue, String filterKey, String datePeriodValue, String datePeriodKey) {
        // Reuses the group at index 0 when one exists, so that same object is reloaded and
        // appended again. Otherwise a new group is used.
        FilterGroup filterGroup = this.getFilter(0);
        // a configured positive value wins; otherwise take the group's default
        if (this.mDatePeriodDefDay > 0) {
            filterGroup.mDatePeriodDefDay = this.mDatePeriodDefDay;
        } else {
            this.mDatePeriodDefDay = filterGroup.mDatePeriodDefDay;
        }

        if (this.mDatePeriodMaxDay > 0) {
            filterGroup.mDatePeriodMaxDay = this.mDatePeriodMaxDay;
        } else {
            this.mDatePeriodMaxDay = filterGroup.mDatePeriodMaxDay;
        }

        filterGroup.mDatePeriodNotShowFilterKey = this.mDatePeriodNotShowFilterKey;

        // A failure part-way leaves the group partly filled, and the group is still appended
        // below.
        try {
            filterGroup.loadFilters(filterValue, filterKey, datePeriodValue, datePeriodKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        this.mFiltersList.add(filterGroup);
    }

    /**
     * Loads only custom filters, without clearing what the group already holds.
     */
    public void addSimpleFilter(String simpleFilterValue) {
        FilterGroup filterGroup = this.getFilter(0);

        try {
            filterGroup.loadCustomFilters(simpleFilterValue);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        this.mFiltersList.add(filterGroup);
    }

    /**
     * The new registry replaces the old one even when register throws. Because register stores its
     * array only after every ItemList is built, the registry then holds nothing for tsid.
     */
    public void setAttrItem(String tsid, String item) {
        AttrRegistry attrRegistry = new AttrRegistry();

        try {
            attrRegistry.register(tsid, item);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        this.mAttrItem = attrRegistry;
    }

    /**
     * An index past the end yields a new FilterGroup that is not in mFiltersList, and a negative
     * index makes the list lookup throw.
     */
    public FilterGroup getFilter(int index) {
        return index < this.mFiltersList.size() ? this.mFiltersList.get(index) : new FilterGroup();
    }
}
