/*
 * Holds broker settings that Gson fills from keyed configuration data, with Simple XML's
 * non-strict @Root on most classes. There is one Broker per trading service, and deeply nested
 * inner classes follow the shape of the configuration tree. After parsing, init() builds a
 * tsid-keyed map and a sort order from the comma-separated brokerSort string. findBroker and its
 * aliases scan the brokers list directly, so they work whether or not init() has run. Inside
 * Broker, filter models turn '#'- and ','-separated strings into filter groups, chosen items and
 * display titles, and every text lookup passes through one TradeConfig created lazily from the
 * broker's tsid.
 */
package com.garnebex.djcore.data.trade.config.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Root;

import pkt.field.values.Omits;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.FilterGroup;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.TradeConfig;

import static com.garnebex.djcore.util.DjHelper.isNullOrEmpty;

@Root(strict = false)
public class BrokerList {
    /**
     * Starts as an empty list, so findBroker and getSupportTypes loop over nothing rather than
     * meet null when the data has no "Broker" key. init() and findBroker both follow this list's
     * order.
     */
    @SerializedName("Broker")
    @Since(1.0)
    public ArrayList<Broker> brokers = new ArrayList();

    /**
     * Comma-separated broker ids. init() splits this into brokerSortArray without trimming, so a
     * space after a comma stays part of the next id.
     */
    @SerializedName("BrokerSort")
    @Since(1.0)
    public String brokerSort;

    @SerializedName("MultiBroker")
    @Since(1.0)
    public int multiBroker;

    @SerializedName("VerifyUserID")
    @Since(1.0)
    public String verifyUserID;
    /**
     * Not mapped from the data. It stays null until init() runs, then holds the pieces of
     * brokerSort, or an empty array when brokerSort is null or empty.
     */
    public String[] brokerSortArray;
    /**
     * Filled only by init(). Being a LinkedHashMap, it iterates in brokers order; a later broker
     * with the same tsid replaces the earlier value but keeps the first key's position.
     */
    public Map<String, Broker> brokerMap;

    /**
     * One broker's configuration. Its nested classes match the keys in the data, and its helper
     * methods read only this broker's own fields plus the TradeConfig built from tsid.
     */
    @Root(strict = false)
    public class Broker {

        @SerializedName("LoginType")
        @Since(1.0)
        public int loginType;
        @SerializedName("Resource")
        @Since(1.0)
        public ResourceConfig resource;
        @SerializedName("CASetting")
        @Since(1.0)
        public CaServerSetting caSetting;
        @SerializedName("SignConsent")
        @Since(1.0)
        public SignConsent signConsent;
        @SerializedName("ChangePwdDefine")
        @Since(1.0)
        public ChangePwdDefine changeMimaDefine;
        @SerializedName("ResetUserMsg")
        @Since(1.0)
        public ResetUserMsg resetUserMsg;
        @SerializedName("AddSubUserLoginDefine")
        @Since(1.0)
        public LoginConfig addSubUserLoginDefine;
        @SerializedName("EnableContinousTrading")
        @Since(1.0)
        public int enableContinuousTrading;
        @SerializedName("EnableOverseaUI")
        @Since(1.0)
        public int enableOverseaUI;
        @SerializedName("OverseaSetting")
        @Since(1.0)
        public OverseaSetting overseaSetting;
        /**
         * Holding, Order, Match and MatchAvg all share the FilterConfig shape, and each carries
         * its own list of per-account filter models.
         */
        @SerializedName("Holding")
        @Since(1.0)
        public FilterConfig holdingFilter;
        @SerializedName("Order")
        @Since(1.0)
        public FilterConfig orderFilter;
        @SerializedName("Match")
        @Since(1.0)
        public FilterConfig matchFilter;
        @SerializedName("MatchAvg")
        @Since(1.0)
        public FilterConfig matchAvgFilter;
        @SerializedName("DefaultOversea")
        @Since(1.0)
        public int defaultOversea;
        @SerializedName("SupportDayTrade")
        @Since(1.0)
        public int supportDayTrade;
        /**
         * getSupportTypes combines this value across all brokers with bitwise OR, so each broker's
         * value is treated as a set of bits.
         */
        @SerializedName("SupportType")
        @Since(1.0)
        public int supportType;
        @SerializedName("TradeDefaultSetting")
        @Since(1.0)
        public TradeDefaultSetting tradeDefaultSetting;
        @SerializedName("Billing")
        @Since(1.0)
        public BillingConfig billing;

        /**
         * The filter parameter of a billing report: the comma-separated keys and values, matched
         * by position, as "key=value" pairs joined by '&', e.g. keys "kind,date" and values
         * "1,20240101" give "kind=1&date=20240101". A key without a value keeps an empty one
         * ("kind="). The report id (without "BILLING_") is not part of the parameter.
         */
        public String buildFilterParam(String reportId, String keys, String values) {
            StringBuilder param = new StringBuilder();
            // Null or empty keys give an empty parameter at once, even when values are present.
            if (isNullOrEmpty(keys)) {
                return "";
            }
            // The -1 limit keeps trailing empty pieces. For example, keys "a,b," with values "1,2"
            // give three keys and the result "a=1&b=2&=".
            String[] keyArr = keys.split(",", -1);
            // Null values are read as an empty string, whose split gives one empty piece. So keys
            // "a,b" with null values produce "a=&b=".
            String[] valueArr = (values == null ? "" : values).split(",", -1);
            for (int i = 0; i < keyArr.length; i++) {
                // The '&' goes only between pairs, decided by the builder's length. An empty first
                // key still writes "=", so keys ",b" with values "1,2" give "=1&b=2".
                if (param.length() > 0) {
                    param.append('&');
                }
                // Values beyond the number of keys are dropped, and keys without a value get an
                // empty one. For example, keys "a,b,c" with values "1" give "a=1&b=&c=".
                param.append(keyArr[i]).append('=').append(i < valueArr.length ? valueArr[i] : "");
            }
            return param.toString();
        }
        @SerializedName("Service")
        @Since(1.0)
        public ServiceConfig service;
        @SerializedName("TSID")
        @Since(1.0)
        public String tsid;
        @SerializedName("Name")
        @Since(1.0)
        public String name;
        @SerializedName("ShortName")
        @Since(1.0)
        public String shortName;
        @SerializedName("XTName")
        @Since(1.0)
        public String xtName;
        @SerializedName("Desc")
        @Since(1.0)
        public String desc;
        /**
         * Starts as an empty list, like selectCAServerList below, so a broker whose data has no
         * such key still offers a list to iterate.
         */
        @SerializedName("EmgTTType")
        @Since(1.0)
        public List<EmgTTType> EmgTTTypeList = new ArrayList();
        @SerializedName("SelectCAServer")
        @Since(1.0)
        public ArrayList<CaServerSetting> selectCAServerList = new ArrayList();

        @Root(strict = false)
        public class ResourceConfig {
            @SerializedName("OpenAccount")
            @Since(1.0)
            public String openAccount;
            @SerializedName("Banner")
            @Since(1.0)
            public String banner;
            @SerializedName("Icon")
            @Since(1.0)
            public String icon;
        }

        @Root(strict = false)
        public class SignConsent {
            @SerializedName("Type")
            @Since(1.0)
            public String type;
            @SerializedName("Enable")
            @Since(1.0)
            public String enable;
            @SerializedName("CountDownSeconds")
            @Since(1.0)
            public int countDownSeconds;
        }

        @Root(strict = false)
        public class CaServerSetting {
            @SerializedName("CAType")
            @Since(1.0)
            public ArrayList<CaType> caTypeList;

            @Root(strict = false)
            public class CaType {
                /**
                 * The data key is "Name", but the value is read as a CertAuthority, which
                 * findCaType compares by reference.
                 */
                @SerializedName("Name")
                @Since(1.0)
                public CertAuthority caTypeID;
                @SerializedName("Server")
                @Since(1.0)
                public String server;
                @SerializedName("SupportCAFun")
                @Since(1.0)
                public long supportCAFun;
                @SerializedName("ExpandCADaysAfter")
                @Since(1.0)
                public int expandCADaysAfter;
                @SerializedName("ExpandCADaysBefore")
                @Since(1.0)
                public int expandCADaysBefore;
            }

            /**
             * Returns the first entry in list order whose caTypeID is the same object as ca,
             * compared with == and not equals. Returns null when no entry matches; a null ca
             * matches an entry whose caTypeID is null.
             */
            public CaType findCaType(CertAuthority ca){
                for (CaType caType : caTypeList){
                    if (caType.caTypeID == ca) return caType;
                }
                return null;
            }
        }

        /**
         * The flags here are kept as the strings given in the data, so callers compare text rather
         * than booleans. urlMap takes a JSON object of string pairs.
         */
        @Root(strict = false)
        public class ChangePwdDefine {
            @SerializedName("SupportChangePwd")
            @Since(1.0)
            public String isSupportChangePwd;
            @SerializedName("IIDVerifyNumber")
            @Since(1.0)
            public String iidVerifyNumber;
            @SerializedName("IsPwdForTradeAccount")
            @Since(1.0)
            public String isPwdForTradeAccount;
            @SerializedName("IsWeb")
            @Since(1.0)
            public String isWeb;
            @SerializedName("SupportXQMChangeSubUserPwd")
            @Since(1.0)
            public String supportXQMChangeSubUserPwd;
            @SerializedName("SupportChangeSubUserPwd")
            @Since(1.0)
            public String supportChangeSubAccountPwd;
            @SerializedName("Urls")
            @Since(1.0)
            public Map<String, String> urlMap;
        }

        @Root(strict = false)
        public class LoginConfig {
            @SerializedName("LoginType")
            @Since(1.0)
            public int loginType;
            /**
             * A boxed Integer, so an absent Max stays null and can be told apart from an explicit
             * 0, unlike the int fields around it, which default to 0.
             */
            @SerializedName("Max")
            @Since(1.0)
            public Integer max;
            @SerializedName("RememberPwd")
            @Since(1.0)
            public String rememberPwd;
            @SerializedName("DefaultRememberPwdCheck")
            @Since(1.0)
            public String defaultRememberPwdCheck;
            @SerializedName("Urls")
            @Since(1.0)
            public Map<String, String> urlMap;
        }

        @Root(strict = false)
        public class OverseaSetting {
            @SerializedName("SupportCurrency")
            @Since(1.0)
            public List<String> supportCurrencyList;
            /**
             * BrokerList.findOverseaArea looks entries up by position, so reordering this list
             * changes which area a given index selects.
             */
            @SerializedName("Area")
            @Since(1.0)
            public List<ExchangeCodeType> areaList;

            @Root(strict = false)
            public class ExchangeCodeType {
                @SerializedName("Exch")
                @Since(1.0)
                public List<Integer> exchList;
                @SerializedName("TT")
                @Since(1.0)
                public List<Integer> ttList;
                @SerializedName("TradeOnly")
                @Since(1.0)
                public List<Integer> tradeOnlyList;
                @SerializedName("Name")
                @Since(1.0)
                public String name;
                @SerializedName("ShortName")
                @Since(1.0)
                public String shortName;
                @SerializedName("MaxPriceCheck")
                @Since(1.0)
                public String maxPriceCheck;
                @SerializedName("MaxVolumeCheck")
                @Since(1.0)
                public String maxVolumeCheck;
                /**
                 * The currency lists stay as single strings here; nothing in this class splits
                 * them.
                 */
                @SerializedName("CurrencyList")
                @Since(1.0)
                public String currencyList;
                @SerializedName("CurrencyNameList")
                @Since(1.0)
                public String currencyNameList;
                @SerializedName("CurrencyEnableList")
                @Since(1.0)
                public String currencyEnableList;
            }

            @SerializedName("DefaultArea")
            @Since(1.0)
            public int defaultArea;
            @SerializedName("DefaultCurrency")
            @Since(1.0)
            public int defaultCurrency;
        }

        @Root(strict = false)
        public class BillingConfig {
            @SerializedName("BillingMenu")
            @Since(1.0)
            public BillingMenuConfig billingMenu;
            @SerializedName("ApplyBillingRefactory")
            @Since(1.0)
            public int applyBillingRefactory;

            @Root(strict = false)
            public class BillingMenuConfig {
                /**
                 * Starts empty, so an account menu with no "Account" key yields an empty list.
                 */
                @SerializedName("Account")
                @Since(1.0)
                public ArrayList<BillingAccount> accountList = new ArrayList();

                @Root(strict = false)
                public class BillingAccount {
                    /**
                     * The key is lowercase "type", unlike the capitalized keys around it. Gson
                     * matches key names exactly, so "Type" would not fill this field.
                     */
                    @SerializedName("type")
                    @Since(1.0)
                    public int type;
                    @SerializedName("Text")
                    @Since(1.0)
                    public String text;
                    @SerializedName("MenuItem")
                    @Since(1.0)
                    public ArrayList<BillingMenuItem> menuItemList = new ArrayList();
                    @SerializedName("SupportMenuList")
                    @Since(1.0)
                    public SupportMenuList supportMenuList;

                    @SerializedName("ShowColumn")
                    @Since(1.0)
                    public String ShowColumn;

                    @Root(strict = false)
                    public class BillingMenuItem {
                        @SerializedName("ID")
                        @Since(1.0)
                        public String id;
                        @SerializedName("Text")
                        @Since(1.0)
                        public String text;
                        @SerializedName("Url")
                        @Since(1.0)
                        public String Url;
                        @SerializedName("Url2")
                        @Since(1.0)
                        public String Url2;
                        @SerializedName("TitleName")
                        @Since(1.0)
                        public String titleName;
                    }

                    @Root(strict = false)
                    public class SupportMenuList {
                        /**
                         * The keys "1" to "4" map onto four fixed fields. Gson by default ignores
                         * any other numbered key in the data.
                         */
                        @SerializedName("1")
                        @Since(1.0)
                        public String menuList1;
                        @SerializedName("2")
                        @Since(1.0)
                        public String menuList2;
                        @SerializedName("3")
                        @Since(1.0)
                        public String menuList3;
                        @SerializedName("4")
                        @Since(1.0)
                        public String menuList4;
                    }
                }
            }
        }

        @Root(strict = false)
        public class ServiceConfig {
            @SerializedName("Type")
            @Since(1.0)
            public String type;
            @SerializedName("SelectSpotServer")
            @Since(1.0)
            public ArrayList<BrokerServer> selectSpotServerList;
            @SerializedName("ServiceLocation")
            @Since(1.0)
            public BrokerServer serviceLocation;

            @Root(strict = false)
            public class BrokerServer {
                @SerializedName("ID")
                @Since(1.0)
                public String id;
                @SerializedName("Name")
                @Since(1.0)
                public String name;
                @SerializedName("Server")
                @Since(1.0)
                public ArrayList<ServerEntry> ServerList;

                public class ServerEntry {
                    @SerializedName("Type")
                    @Since(1.0)
                    public String type;
                    @SerializedName("Value")
                    @Since(1.0)
                    public String value;
                }
            }
        }

        @Root(strict = false)
        public class FilterConfig {
            @SerializedName("Account")
            @Since(1.0)
            public List<FilterAccount> accountList;
            @SerializedName("Remark")
            @Since(1.0)
            public String remark;

            @Root(strict = false)
            public class FilterAccount {
                /**
                 * A lowercase "type" key again, matched exactly as written.
                 */
                @SerializedName("type")
                @Since(1.0)
                public int type;
                @SerializedName("Models")
                @Since(1.0)
                public ArrayList<FilterModel> modelList;
                @SerializedName("DefaultModelID")
                @Since(1.0)
                public String defaultModelID;
                @SerializedName("SummaryModelID")
                @Since(1.0)
                public String summaryModelID;
                @SerializedName("DetailModelID")
                @Since(1.0)
                public String detailModelID;
                @SerializedName("ReRefAction")
                @Since(1.0)
                public String reRefAction;

                /**
                 * One filter model. filterKey, filter, titleKey and defaultFilterIndex are
                 * parallel '#'-separated strings whose positions line up, and at each position
                 * filter and titleKey list ','-separated choices. getFilterList builds the groups,
                 * getFilterItems picks the saved choice for each group, and findTitle maps a data
                 * value to its display text.
                 */
                @Root(strict = false)
                public class FilterModel {
                    @SerializedName("ModelID")
                    @Since(1.0)
                    public String modelID;
                    /**
                     * '#'-separated choice indexes, one per filter group, read by getFilterItems.
                     */
                    @SerializedName("FilterDefault")
                    @Since(1.0)
                    public String defaultFilterIndex;
                    @SerializedName("FilterKey")
                    @Since(1.0)
                    public String filterKey;
                    @SerializedName("Filter")
                    @Since(1.0)
                    public String filter;
                    @SerializedName("FractionDigits")
                    @Since(1.0)
                    public int fractionDigits;
                    @SerializedName("QuoteRef")
                    @Since(1.0)
                    public int quoteRef;
                    @SerializedName("Titlekey_GP")
                    @Since(1.0)
                    public String titleKey;
                    @SerializedName("PriceRefPreClose")
                    @Since(1.0)
                    public String priceRefPreClose;
                    @SerializedName("CalculateTotalValue")
                    @Since(1.0)
                    public String calculateTotalValue;
                    @SerializedName("CustomUIFilter")
                    @Since(1.0)
                    public String customUIFilter;

                    /**
                     * Gson skips transient fields, so this cache is never read from or written to
                     * the data. getFilterList builds it on first use.
                     */
                    private transient FilterList mFilterGroupList;

                    public FilterList getFilterList() {
                        // Built once. Later changes to filterKey or filter are not reflected,
                        // because the cached list is returned as it is.
                        if (mFilterGroupList == null) {
                            mFilterGroupList = new FilterList();
                            mFilterGroupList.addFilters(filterKey, filter);
                        }
                        return mFilterGroupList;
                    }

                    /**
                     * 傳回使用者保留的篩選標的
                     */
                    public List<FilterItem> getFilterItems() {
                        // Each early return below hands back this empty list, never null.
                        List<FilterItem> result = new ArrayList<>();
                        if (isNullOrEmpty(defaultFilterIndex)) return result;
                        List<FilterGroup> groups = getFilterList();
                        // '#' separates the groups. The -1 limit keeps trailing empty pieces, but
                        // the loop below drops every empty piece, so "0##1" gives indexes [0, 1]
                        // and a gap does not hold its slot.
                        String[] indexes = defaultFilterIndex.split("#", -1);
                        List<Integer> intArrays = new ArrayList<>();
                        for (String index : indexes) {
                            if (!isNullOrEmpty(index)) {
                                // Integer.valueOf throws NumberFormatException for a piece that is
                                // not a decimal integer, and that exception leaves this method.
                                intArrays.add(Integer.valueOf(index));
                            }
                        }
                        // The index count must equal the group count exactly. With three groups
                        // and "0#1", the result is empty rather than a partial match.
                        if (groups.size() != intArrays.size()) {
                            return result;
                        }
                        for (int i = 0; i < groups.size(); i++) {
                            FilterGroup filterGroup = groups.get(i);
                            // An index past the end of a group's filters skips that group, so the
                            // result can be shorter than the group list. For example, groups of
                            // sizes 2 and 3 with "1#5" yield only the second filter of the first
                            // group.
                            if (intArrays.get(i) < filterGroup.mFilters.size()){
                                result.add(filterGroup.mFilters.get(intArrays.get(i)));
                            }
                        }
                        return result;
                    }

                    /**
                     * 傳入資料內容，找出指定要顯示的項目文字，比對順序依據filterKey欄位，
                     * 使用#分割
                     */
                    public String findTitle(HashMap<String, String> content) {
                        // Null content, or an empty filterKey or titleKey, each give an empty
                        // string.
                        if (content == null || isNullOrEmpty(filterKey) || isNullOrEmpty(titleKey)) {
                            return "";
                        }
                        String[] keys = filterKey.split("#", -1);
                        String[] titles = titleKey.split("#", -1);
                        String[] filterTexts = filter.split("#", -1);
                        // The three '#'-separated lists must have the same count. For example,
                        // filterKey "A#B" with titleKey "X,Y" (one piece) returns "".
                        if (keys.length != titles.length || keys.length != filterTexts.length) {
                            return "";
                        }
                        String result = "";
                        // Keys are tried in filterKey order. The first key that has a non-empty
                        // value and non-empty title and filter pieces decides the result, and
                        // later keys are not consulted even if that key finds no match.
                        for (int i = 0; i < keys.length; i++) {
                            String value = content.get(keys[i]);
                            // A key with no value in content, or with an empty title or filter
                            // piece at its position, is skipped rather than ending the search.
                            if (isNullOrEmpty(value)
                                    || isNullOrEmpty(titles[i])
                                    || isNullOrEmpty(filterTexts[i])) continue;
                            //從filter找到value對應的index
                            String[] filterValues = filterTexts[i].split(",");
                            // Without the -1 limit, split drops trailing empty pieces. So "1,2,"
                            // gives two entries, and a piece made only of commas gives none, which
                            // the next check turns into "".
                            String[] showValues = titles[i].split(",");
                            // Choices and titles pair by position, so their counts must match. For
                            // example, filter "1,2" with titles "Buy" returns "".
                            if (filterValues.length == 0 || filterValues.length != showValues.length) return "";
                            // -1 means no entry has matched yet. The first prefix match is kept
                            // until an exact match replaces it.
                            int tmp = -1;
                            for (int j = 0; j < filterValues.length; j++) {
                                // An exact entry wins; otherwise the first filter entry that
                                // starts with the content value is used, so with entries "10,1" a
                                // value "1" matches "1" at index 1, and with "10,12" it matches
                                // "10" at index 0. Reordering entries can change the result.
                                if (filterValues[j].equals(value)) {
                                    tmp = j;
                                    break;
                                }
                                if (tmp == -1 && filterValues[j].startsWith(value)) {
                                    tmp = j;
                                }
                            }
                            // Finding neither an exact nor a prefix match ends the whole lookup
                            // with "" instead of trying the next key.
                            if (tmp == -1) return "";
                            // Example: with filterKey "M#S", filter "1,2#B,S", titleKey
                            // "TSE,OTC#Buy,Sell" and content {M: "2"}, position 0 matches index 1
                            // and "OTC" is returned.
                            result = showValues[tmp];
                            break;
                        }
                        return result;
                    }
                }
            }
        }

        /**
         * Default values for the trade screens. Most entries are lists of items whose fields stay
         * as the strings or ints found in the data.
         */
        @Root(strict = false)
        public class TradeDefaultSetting {
            @SerializedName("SymWarningNotice")
            @Since(1.0)
            public String symWarningNotice;
            @SerializedName("DefaultTradeBS")
            @Since(1.0)
            public TradeBSSetting defaultTradeBS;
            @SerializedName("DefaultTradeFieldId")
            @Since(1.0)
            public TradeFieldIdSetting defaultTradeFieldId;
            @SerializedName("DefaultApplyBS")
            @Since(1.0)
            public ApplyBsConfig defaultApplyBS;
            @SerializedName("DefaultPTPriceField")
            @Since(1.0)
            public PTPriceFieldSetting defaultPTPriceField;
            @SerializedName("DefaultOrderActionForClear")
            @Since(1.0)
            public OrderActionForClear defaultOrderActionForClear;
            @SerializedName("DefaultOrderActionForReset")
            @Since(1.0)
            public OrderActionForReset defaultOrderActionForReset;
            @SerializedName("DefaultTradePriceType")
            @Since(1.0)
            public TradePriceTypeSetting defaultTradePriceType;
            @SerializedName("TradeBSDirect")
            @Since(1.0)
            public TradeBSDirectSetting tradeBSDirect;
            @SerializedName("DefaultTradeStockTT")
            @Since(1.0)
            public TradeStockTTSetting defaultTradeStockTT;
            @SerializedName("DefaultTradeStockOT")
            @Since(1.0)
            public String defaultTradeStockOT;
            @SerializedName("DefaultTradeTT")
            @Since(1.0)
            public TradeTTSetting defaultTradeTT;
            @SerializedName("DefaultTradeOT")
            @Since(1.0)
            public TradeOTSetting defaultTradeOT;
            @SerializedName("DefaultTradeCondition")
            @Since(1.0)
            public TradeConditionSetting defaultTradeCondition;
            @SerializedName("DefaultTradeVolume")
            @Since(1.0)
            public TradeVolumeSetting defaultTradeVolume;
            @SerializedName("DefaultConfirmUIAutoClose")
            @Since(1.0)
            public AutoCloseSetting defaultConfirmUIAutoClose;
            @SerializedName("DefaultConfirmUISetting")
            @Since(1.0)
            public ConfirmUISetting defaultConfirmUISetting;
            @SerializedName("OrderPendingDelay")
            @Since(1.0)
            public String orderPendingDelay;
            @SerializedName("LightOrderSetting")
            @Since(1.0)
            public LightOrderSetting lightingOrderSetting;
            @SerializedName("TradeNewConfirm")
            @Since(1.0)
            public TradeNewConfirmSetting tradeNewConfirm;

            public class TradeNewConfirmSetting{
                @SerializedName("Item")
                @Since(1.0)
                public List<TradeNewConfirmItem> itemList;

                public class TradeNewConfirmItem{
                    @SerializedName("Confirm")
                    @Since(1.0)
                    public String confirm;
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public String tradeType;
                }
            }

            @Root(strict = false)
            public class LightOrderSetting {
                @SerializedName("RiskNotice")
                @Since(1.0)
                public String riskWarning;
                /**
                 * The data key "AutoLockSec" holds a list-and-value pair, so it maps to
                 * TimePeriodSetting rather than to a plain number.
                 */
                @SerializedName("AutoLockSec")
                @Since(1.0)
                public TimePeriodSetting autoLockSetting;
                @SerializedName("NewOrder")
                @Since(1.0)
                public String orderConfirm;
                @SerializedName("DragModPrice")
                @Since(1.0)
                public String drageChangePrice;
                @SerializedName("DeleteOrder")
                @Since(1.0)
                public String deleteOrderConfirm;
                @SerializedName("MatchDisplay")
                @Since(1.0)
                public ValueSetting transactionRevealSetting;
                @SerializedName("StockPriceTag")
                @Since(1.0)
                public ValueSetting stockSettingDefaultInfo;
                @SerializedName("FOPriceTag")
                @Since(1.0)
                public ValueSetting optionSettingDefaultInfo;
            }

            /**
             * Has the same shape as ValueSetting below: a "List" string of choices and the chosen
             * "Value", both kept as text.
             */
            @Root(strict = false)
            public class TimePeriodSetting {
                @SerializedName("List")
                @Since(1.0)
                public String timePeriodList;
                @SerializedName("Value")
                @Since(1.0)
                public String value;
            }

            @Root(strict = false)
            public class ValueSetting {
                @SerializedName("List")
                @Since(1.0)
                public String list;
                @SerializedName("Value")
                @Since(1.0)
                public String value;
            }

            @Root(strict = false)
            public class ConfirmUISetting {
                @SerializedName("NewOrderAutoClose")
                @Since(1.0)
                public String newOrderAutoClose;
                @SerializedName("StockPriceSupportQty")
                @Since(1.0)
                public String stockPriceSupportQty;
                @SerializedName("StockPriceSendDelete")
                @Since(1.0)
                public String stockPriceSendDelete;
                /**
                 * A DefaultTradeCondition separate from the one in TradeDefaultSetting, so the two
                 * can hold different items.
                 */
                @SerializedName("DefaultTradeCondition")
                @Since(1.0)
                public TradeConditionSetting defaultTradeCondition;
            }

            @Root(strict = false)
            public class AutoCloseSetting {
                @SerializedName("NewOrder")
                @Since(1.0)
                public String newOrder;
            }

            @Root(strict = false)
            public class TradeVolumeSetting {
                @SerializedName("CheckMaxVolume")
                @Since(1.0)
                public String checkMaxVolume;
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<TradeVolumeItem> itemList;

                @Root(strict = false)
                public class TradeVolumeItem {
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public int tradeType;
                    @SerializedName("TTType")
                    @Since(1.0)
                    public int ttType;
                    @SerializedName("DefaultMax")
                    @Since(1.0)
                    public String defaultMax;
                    @SerializedName("Max")
                    @Since(1.0)
                    public String max;
                    @SerializedName("Min")
                    @Since(1.0)
                    public String min;
                    @SerializedName("Volume")
                    @Since(1.0)
                    public String volume;
                    @SerializedName("AdjustType")
                    @Since(1.0)
                    public String adjustType;
                    @SerializedName("IsEmgTTTypeNormal")
                    @Since(1.0)
                    public int isEmgTTTypeNormal;
                }
            }

            @Root(strict = false)
            public class TradeConditionSetting {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<TradeConditionItem> itemList;

                @Root(strict = false)
                public class TradeConditionItem {
                    @SerializedName("List")
                    @Since(1.0)
                    public String list;
                    @SerializedName("Cond")
                    @Since(1.0)
                    public String cond;
                    @SerializedName("Enable")
                    @Since(1.0)
                    public String enable;
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public int tradeType;
                }
            }

            @Root(strict = false)
            public class TradeOTSetting {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<TradeOTItem> itemList;

                @Root(strict = false)
                public class TradeOTItem {
                    @SerializedName("List")
                    @Since(1.0)
                    public String list;
                    @SerializedName("OT")
                    @Since(1.0)
                    public String ot;
                    @SerializedName("Enable")
                    public String enable;
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public int tradeType;
                }
            }

            @Root(strict = false)
            public class TradeTTSetting {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<TradeTTItem> itemList;

                @Root(strict = false)
                public class TradeTTItem {
                    @SerializedName("List")
                    @Since(1.0)
                    public String list;
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public int tradeType;
                    @SerializedName("TT")
                    @Since(1.0)
                    public String tt;
                    @SerializedName("Enable")
                    @Since(1.0)
                    public String enable;
                }
            }

            @Root(strict = false)
            public class TradeStockTTSetting {
                @SerializedName("List")
                @Since(1.0)
                public String list;
                @SerializedName("Default")
                @Since(1.0)
                public String defaultValue;
            }

            @Root(strict = false)
            public class TradePriceTypeSetting {
                @SerializedName("Item")
                @Since(1.0)
                public List<TradePriceTypeItem> itemList;

                @Root(strict = false)
                public class TradePriceTypeItem {
                    @SerializedName("TradeBSFlag")
                    @Since(1.0)
                    public String tradeBSFlag;
                    @SerializedName("List")
                    @Since(1.0)
                    public String list;
                    @SerializedName("PriceType")
                    @Since(1.0)
                    public String priceType;
                }
            }

            @Root(strict = false)
            public class TradeBSDirectSetting {
                @SerializedName("Direct")
                @Since(1.0)
                public String direct;
                @SerializedName("List")
                @Since(1.0)
                public String list;
            }

            @Root(strict = false)
            public class OrderActionForReset {
                @SerializedName("Item")
                @Since(1.0)
                public List<OrderActionResetItem> itemList;

                @Root(strict = false)
                public class OrderActionResetItem {
                    @SerializedName("OrderAction")
                    @Since(1.0)
                    public String orderAction;
                    @SerializedName("OrderItem")
                    @Since(1.0)
                    public String orderItem;
                    @SerializedName("ResetAction")
                    @Since(1.0)
                    public String resetAction;
                    @SerializedName("Disable")
                    public String disable;
                    @SerializedName("List")
                    public String list;
                }
            }

            @Root(strict = false)
            public class OrderActionForClear {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<OrderActionItem> itemList;

                @Root(strict = false)
                public class OrderActionItem {
                    @SerializedName("OrderAction")
                    @Since(1.0)
                    public String orderAction;
                    @SerializedName("OrderItem")
                    @Since(1.0)
                    public String orderItem;
                    @SerializedName("IsClear")
                    @Since(1.0)
                    public String isClear;
                }
            }

            @Root(strict = false)
            public class PTPriceFieldSetting {
                /**
                 * A single item, not a list like the other Item fields in this class.
                 */
                @SerializedName("Item")
                @Since(1.0)
                public PTPriceFieldItem item;

                @Root(strict = false)
                public class PTPriceFieldItem {
                    @SerializedName("FieldId")
                    @Since(1.0)
                    public String fieldId;
                    @SerializedName("PTType")
                    @Since(1.0)
                    public int ptType;
                }
            }

            @Root(strict = false)
            public class ApplyBsConfig {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<ApplyBsItem> itemList;

                @Root(strict = false)
                public class ApplyBsItem {
                    @SerializedName("TradeBSFlag")
                    @Since(1.0)
                    public String tradeBSFlag;
                    @SerializedName("FieldID")
                    @Since(1.0)
                    public String fieldIDs;
                }
            }

            @Root(strict = false)
            public class TradeFieldIdSetting {
                /**
                 * The element type is Object, so Gson's default object mapping builds each item:
                 * JSON objects become maps, arrays become lists, numbers become Double and strings
                 * become String.
                 */
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<Object> itemList;
            }

            @Root(strict = false)
            public class TradeBSSetting {
                @SerializedName("Item")
                @Since(1.0)
                public ArrayList<TradeBSItem> itemList;

                @Root(strict = false)
                public class TradeBSItem {
                    @SerializedName("TradeBSFlag")
                    @Since(1.0)
                    public String tradeBSFlag;
                    @SerializedName("TradeType")
                    @Since(1.0)
                    public int tradeType;
                }
            }
        }

        @Root(strict = false)
        public class ResetUserMsg {
            @SerializedName("Fail")
            @Since(1.0)
            public String fail;
            @SerializedName("Success")
            @Since(1.0)
            public String success;
        }

        @Root(strict = false)
        public class EmgTTType {
            @SerializedName("TT")
            @Since(1.0)
            public String tt;
            @SerializedName("IsEmgTTTypeNormal")
            @Since(1.0)
            public String isEmgTTTypeNormal;
        }

        public boolean isEnabled() {
            //可以隨意額外鎖定服務，在這裡決定
            return true;
        }

        /**
         * Cache for getTradeConfig. It stays null until the first text lookup.
         */
        private TradeConfig mTSConfig = null;

        private TradeConfig getTradeConfig() {
            // Created once from tsid on first use. A tsid changed afterwards is not picked up.
            if (mTSConfig == null) {
                mTSConfig = new TradeConfig(tsid);
            }
            return mTSConfig;
        }

        /**
         * This lookup and all the ones below go through getTradeConfig, so they share one
         * TradeConfig per broker instance and return whatever it returns.
         */
        public String getPasswordRule(String pwState) {
            return getTradeConfig().getPasswordRule(pwState);
        }

        public String getOrderText(String textId, AccountType accountType){
          return getTradeConfig().getOrderText(textId, accountType);
        }

        public String getWarningHoldingText(String textId, AccountType accountType) {
            return getTradeConfig().getWarningHoldingText(textId, accountType);
        }

        public String getBillingText(String textId, String qty, String cost) {
            return getTradeConfig().getBillingText(textId, qty, cost);
        }

        public String findPreOrderMsg(int messageId) {
            return getTradeConfig().findPreOrderMsg(messageId);
        }

        public String getCurrencyName(String code) {
            return getTradeConfig().getCurrencyName(code);
        }

        public LinkedHashMap<String, String> getCurrencyMap() {
            return getTradeConfig().getCurrencyMap();
        }

        public String getStockOddFeeMsg(){
            return getTradeConfig().getStockOddFeeMsg();
        }
    }

    public void clear() {

    }

    /**
     * Fills what parsing leaves empty: the broker map keyed by tsid and the sort order read from
     * brokerSort. Brokers without a tsid stay out of the map.
     */
    public void init() {
        // A new map is built on each call, so calling init() again after editing brokers rebuilds
        // it from scratch.
        brokerMap = new LinkedHashMap<>();
        for (Broker broker : brokers) {
            // Null entries and brokers without a tsid are left out of the map, while the brokers
            // list itself keeps them.
            if (broker != null && broker.tsid != null) {
                brokerMap.put(broker.tsid, broker);
            }
        }
        // A plain split without a limit drops trailing empty pieces. So "A,B," gives [A, B], while
        // ",A" keeps a leading empty id.
        brokerSortArray = isNullOrEmpty(brokerSort) ? new String[0] : brokerSort.split(",");
    }

    /**
     * A linear scan of brokers in list order, independent of brokerMap and of init().
     */
    public BrokerList.Broker findBroker(String brokerID) {
        // A null or empty id selects the first broker as the default, or null when the list is
        // empty.
        if (DjHelper.isNullOrEmpty(brokerID)) {
            if (brokers.isEmpty()) {
                return null;
            } else {
                return brokers.get(0);
            }
        }
        for (BrokerList.Broker mBroker : brokers) {
            // Among brokers sharing a tsid, the first in list order wins.
            if (mBroker.tsid.equals(brokerID)) {
                return mBroker;
            }
        }
        // An unknown id returns null. There is no fallback to the first broker here, unlike the
        // empty-id case.
        return null;
    }


    /**
     * 查詢海外區域設定資料
     */
    public BrokerList.Broker.OverseaSetting.ExchangeCodeType findOverseaArea(String brokerID, int index) {
        // The Omits.OmitInt value and negative indexes return null before any broker lookup.
        if (index == Omits.OmitInt || index < 0) {
            return null;
        }
        // An empty brokerID reaches the first broker through findBroker's default.
        BrokerList.Broker b = findBroker(brokerID);
        if (b != null) {
            List<BrokerList.Broker.OverseaSetting.ExchangeCodeType> areaList = b.overseaSetting.areaList;
            // The index is a position in the broker's areaList. With two areas, 0 and 1 return
            // entries and 2 returns null.
            if (index < areaList.size()) {
                return areaList.get(index);
            }
        }
        return null;
    }

    /**
     * Bitwise OR of every broker's supportType. The zero branch assigns what OR would give anyway,
     * so brokers with 1 and 4 give 5, and an empty list gives 0.
     */
    public int getSupportTypes() {
        int result = 0;
        for (Broker item : brokers) {
            if (result == 0) {
                result = item.supportType;
            } else {
                result |= item.supportType;
            }

        }
        return result;
    }

    /**
     * Same result as findBroker, including the first-broker default for an empty id; get below
     * does the same.
     */
    public BrokerList.Broker getBroker(String brokerID) {
        return findBroker(brokerID);
    }

    public BrokerList.Broker get(String brokerID) {
        return findBroker(brokerID);
    }
}
