/*
 * Parses one filter's configuration text into an ordered list of (key, label) pairs plus an
 * optional tag, then answers lookups by index or key. Lookups that miss fall back to the pair at
 * mDefaultIndex, so that index must be valid for the list. Placeholder tags in braces are expanded
 * at construction into pairs built from the system's last update date or from theme texts.
 */
package com.garnebex.djcoretrade.config;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.ResourceIds;

import java.util.ArrayList;
import java.util.Date;

public class QueryFilter {
    public static final String DATE_PERIOD_KEY = "datePeriod";
    public static final String DATE_FILTER_TYPE = "Date";
    public static final String YEAR_PERIOD_KEY = "yearPeriod";
    private String mFilterValue;
    private String mFilterKey;
    private String mFilterTag = "";
    private int mDefaultIndex;
    private String mFilterType;
    private ArrayList<Pair2<String, String>> mFilterPairList = new ArrayList<>();

    /**
     * Example: "0:All,1:Buy" gives pairs (0, All) and (1, Buy), and every comma entry then needs a
     * colon. A single "a:B" sets tag "B" and pair (a, B); "dp" sets tag "dp" and pair (dp, "");
     * "{X}" sets tag "{X}" and pair ("", "").
     */
    public QueryFilter(String filterValueStr, String filterKey, int defaultIndex, String filterType) {
        this.mFilterType = filterType;
        // either a list of "key:label" pairs, or a single entry that may be a {Tag}
        String[] pairArr = filterValueStr.split(",");
        String[] tagArr;
        String dateStr;
        if (pairArr.length > 1) {
            tagArr = pairArr;
            int count = 0;

            for (int pairCount = pairArr.length; count < pairCount; ++count) {
                String pair = tagArr[count];
                String[] kv = pair.split(":");
                this.mFilterPairList.add(new Pair2<>(kv[0], kv[1]));
            }
        } else {
            tagArr = filterValueStr.split(":");
            if (tagArr.length > 1) {
                this.mFilterTag = tagArr[1];
            } else if (tagArr.length > 0) {
                this.mFilterTag = tagArr[0];
            } else {
                this.mFilterTag = "";
            }

            if (this.mFilterTag.equals("{Date}")) {
                // The key and the label are both the last update date as yyyyMMdd. If formatting
                // throws, the current date is used instead.
                Date date = SystemStatus.getInstance().getLastUpdate();

                try {
                    dateStr = DateUtils.format2(date, "yyyyMMdd");
                } catch (Exception e) {
                    dateStr = DateUtils.formatNow("yyyyMMdd");
                }

                this.mFilterPairList.add(new Pair2<>(dateStr, dateStr));
            } else if (this.mFilterTag.equals("{DatePeriod}")) {
                Date date = SystemStatus.getInstance().getLastUpdate();

                try {
                    dateStr = DateUtils.format2(date, "yyyyMMdd");
                } catch (Exception e) {
                    dateStr = DateUtils.formatNow("yyyyMMdd");
                }

                // The key covers one day as start-end, with both ends the same date, and the label
                // is a theme text.
                this.mFilterPairList.add(new Pair2<>(dateStr + "-" + dateStr, ThemeManager.getInstance().getUIText(ResourceIds.StringRes.trade_orderquery_selectInterval)));
            } else if (this.mFilterTag.equals("{SummaryDetail}")) {
                this.mFilterPairList.add(new Pair2<>("0", ThemeManager.getInstance().getUIText(ResourceIds.StringRes.trade_summary_detail_setting_summary_item)));
                this.mFilterPairList.add(new Pair2<>("1", ThemeManager.getInstance().getUIText(ResourceIds.StringRes.trade_summary_detail_setting_detail_item)));
            } else if (tagArr.length > 1) {
                this.mFilterPairList.add(new Pair2<>(tagArr[0], tagArr[1]));
            } else if (tagArr.length > 0 && !tagArr[0].contains("{")) {
                this.mFilterPairList.add(new Pair2<>(tagArr[0], ""));
            } else {
                this.mFilterPairList.add(new Pair2<>("", ""));
            }
        }

        this.mFilterValue = filterValueStr;
        this.mFilterKey = filterKey;
        this.mDefaultIndex = defaultIndex;
    }

    /**
     * True for null or empty text, or for text equal to
     * BillingConfigManager.PARAMXML_TAG_SPLIITTER_COLON.
     */
    public boolean isEmptyValue() {
        return DjHelper.isNullOrEmpty(this.mFilterValue) || this.mFilterValue.equals(BillingConfigManager.PARAMXML_TAG_SPLIITTER_COLON);
    }

    /**
     * -1 is never a valid index, so getKeyAt returns the default pair's key.
     */
    public String getDefaultKey() {
        return this.getKeyAt(-1);
    }

    public String getValue() {
        return this.mFilterValue;
    }

    /**
     * Any index outside 0..size-1 falls back to mDefaultIndex; getValueAt follows the same rule
     * for labels.
     */
    public String getKeyAt(int index) {
        return index >= 0 && index <= this.mFilterPairList.size() - 1 ? this.mFilterPairList.get(index).first : this.mFilterPairList.get(this.mDefaultIndex).first;
    }

    /**
     * Returns the first match; a miss returns mDefaultIndex rather than -1.
     */
    public int indexOfKey(String key) {
        for(int i = 0; i < this.mFilterPairList.size(); ++i) {
            if (this.mFilterPairList.get(i).first.equals(key)) {
                return i;
            }
        }

        return this.mDefaultIndex;
    }

    public String getValueAt(int index) {
        return index >= 0 && index <= this.mFilterPairList.size() - 1 ? this.mFilterPairList.get(index).second : this.mFilterPairList.get(this.mDefaultIndex).second;
    }

    /**
     * For the "Date" type, a key missing from the list is shown as itself, because the fallback
     * pair's key cannot equal it. Other types show the found or default pair's label.
     */
    public String getDisplayValue(String key) {
        int index = this.indexOfKey(key);
        if (this.mFilterType.equals("Date")) {
            return this.mFilterPairList.get(index).first.equals(key) ? this.mFilterPairList.get(index).second : key;
        } else {
            return this.mFilterPairList.get(index).second;
        }
    }

    public String getTag() {
        return this.mFilterTag == null ? "" : this.mFilterTag;
    }

    public ArrayList<Pair2<String, String>> getPairList() {
        return this.mFilterPairList;
    }

    /**
     * True for any tag containing "{", which covers the four named placeholders.
     */
    public boolean isSpecialTag() {
        return this.mFilterTag.equals("{FilterSymbol}") || this.mFilterTag.equals("{Date}") || this.mFilterTag.equals("{DatePeriod}") || this.mFilterTag.equals("{SummaryDetail}") || this.mFilterTag.contains("{");
    }

    /**
     * Exact, case-sensitive match against the stored tag.
     */
    public boolean hasTag(String tag) {
        return this.mFilterTag.equals(tag);
    }
}
