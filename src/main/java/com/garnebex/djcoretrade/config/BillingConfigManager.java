/*
 * Loads and caches, per TSID, the billing query settings read from each mode's ParamXML values.
 * getSupportModelIds has to run first for a TSID. It collects the model IDs named by every mode,
 * builds one QueryConfig per model ID into mConfigMap, and stores a de-duplicated ID list in
 * mSupportModelMap. getPropertyMap derives SpotOrderProperty entries from that stored list, and
 * getConfigMap only reads mConfigMap, so both return null for a TSID that was never loaded. The
 * shared BillingRequestHandler is only stored here and handed back.
 */
package com.garnebex.djcoretrade.config;

import android.util.SparseArray;

import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestHandler;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingConfigManager {
    private static final Logger logger = LoggerFactory.getLogger(BillingConfigManager.class);
    
	/**
	 * Created eagerly when the class loads, so getInstance never returns null, and every caller
	 * shares the three maps below.
	 */
	private static BillingConfigManager ourInstance = new BillingConfigManager();
	private BillingRequestHandler mBillingHelper;
    /**
     * TSID to model ID to spot property; filled lazily by buildPropertyMap from mSupportModelMap.
     */
    private HashMap<String, HashMap<String, SpotOrderProperty>> mPropertyMap = new HashMap<String, HashMap<String, SpotOrderProperty>>();

    /**
     * Inner map is keyed by the model name when a mode lists several model IDs, otherwise by the
     * mode's ID.
     */
    private HashMap<String, HashMap<String, QueryConfig>> mConfigMap = new HashMap<String, HashMap<String, QueryConfig>>();  //查詢條件
    private TradeFieldSchema mFieldTableConfig;    //Field表格欄位,欄位定義

	private HashMap<String, Vector<String>> mSupportModelMap = new HashMap<String, Vector<String>>();  // 機構對應的查詢ModelID

	// ParamXML Tag
    public static String BILLING_MODEL_PREFIX = "BILLING_";
    public static String PARAMXML_TAG_MODELID = "ModelID";
    public static String PARAMXML_TAG_LAYOUTTYPE = "LayoutType";
    public static String PARAMXML_TAG_TITLEKEY = "TitleKey";
    public static String PARAMXML_TAG_ISHIDEHEADER = "IsHideHeader";
    public static String PARAMXML_TAG_FILTER = "Filter";
    public static String PARAMXML_TAG_FILTER_KEY = "FilterKey";
    public static String PARAMXML_TAG_CUSTOM_UI_FILTER = "CustomUIFilter";
    public static String PARAMXML_TAG_FILTERDEFAULT = "FilterDefault";
    public static String PARAMXML_TAG_FILTERSOURCE = "FilterSource";
    public static String PARAMXML_TAG_FOOTERINFO = "FooterInfo";
    public static String PARAMXML_TAG_UISTYLE = "UIStyle";
    public static String PARAMXML_TAG_ROWHEIGHT_SCHEMANAME = "RowHeightSchemaName";
    public static String PARAMXML_TAG_HASSYMBOLQUERYTOOLBAR = "HasSymbolQueryToolBar";
    public static String PARAMXML_TAG_CHECKACCOUNTSETTLE = "checkAccountSettle";
    public static String PARAMXML_TAG_DATEPERIODNOTSHOWFILTERKEY = "DatePeriodNotShowFilterKey";
    public static String PARAMXML_TAG_DATEPERIODDEFDAY = "DatePeriodDefaultDay";
    public static String PARAMXML_TAG_DATEPERIODMAXDAY = "DatePeriodMaxDay";
    public static String PARAMXML_TAG_FOOTERINFONOTSHOWFILTER = "FooterInfoNotShowFilter";
    public static String PARAMXML_TAG_FILTERSHOWCOMBOBOX = "FilterShowComboBox";
    public static String PARAMXML_TAG_EXTENDFUNCTION = "ExtendFunction";
    public static String PARAMXML_TAG_EXTENDFUNCTION_DETAIL = "ExtendFunction_Detail";
    public static String PARAMXML_TAG_SUPPORTROTATION = "SupportRotation";
    public static String PARAMXML_TAG_QUOTEREF = "QuoteRef";
    public static String PARAMXML_TAG_SPLIITTER_SEMI = ";";	//分號
    public static String PARAMXML_TAG_SPLIITTER_POUND = "#";
    public static String PARAMXML_TAG_SPLIITTER_COMMA = ",";
    public static String PARAMXML_TAG_SPLIITTER_COLON = ":";

	private BillingConfigManager(){
    }

    /**
     *
     * @return Singleton BillingConfig object
     */
    public static BillingConfigManager getInstance(){
        return ourInstance;
    }


    /**
     * Get support modelID list, if not exist, load config from ModeConfig
     *
     * @param modeConfig mode config source
     * @param tsidStr TSID the list is cached under
     */
    public Vector<String> getSupportModelIds(ModeConfig modeConfig, String tsidStr) {

		// A cached list is returned as is. When modeConfig or its Modes is null, nothing is cached
		// and an empty list is returned, so a later call with real config still loads.
		if(mSupportModelMap.get(tsidStr) != null){
			return mSupportModelMap.get(tsidStr);
		}else{
            HashMap<String, QueryConfig> configMap = new HashMap<String, QueryConfig>();

			Vector<String> modelIDList = new Vector<String>();

			if (modeConfig != null && modeConfig.Modes != null) {
				int nSize = modeConfig.Modes.size();

				logger.debug("Support ModelID Enter");
				for(int i=0; i < nSize; i++){
					modelIDList.addAll(getModelIds(modeConfig.Modes.get(i)));

					// An exception here only drops the rest of this mode's configs. For example, a
					// LayoutType list shorter than the ModelID list throws on get(i), and the
					// remaining modes still load.
					try {
						buildModeConfigs(tsidStr, modeConfig.Modes.get(i), configMap);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
				// Stored even when some modes failed, so getConfigMap may return a map with fewer
				// entries than the supported ID list.
				mConfigMap.put(tsidStr, configMap);

				//printLog
				for(int i=0; i<modelIDList.size(); i++){
					logger.debug("Support ModelID : " + modelIDList.get(i));
				}
				logger.debug("Support ModelID Out");

				//unique list
				HashSet<String> modelIDSet = new HashSet<String>(modelIDList);
				// Going through a HashSet removes duplicate IDs shared by several modes but does
				// not keep the ParamXML order.
				modelIDList = new Vector<String>(modelIDSet);

				mSupportModelMap.put(tsidStr, modelIDList);
			}

			return modelIDList;
		}
    }

    /**
     * Get spot property config, if not exist, build it from the supported model IDs
     */
    public HashMap<String, SpotOrderProperty> getPropertyMap(String tsidStr) {
        // When no model IDs were cached for the TSID, buildPropertyMap stores nothing, so this
        // returns null and retries on every call until getSupportModelIds has run.
        if (mPropertyMap.get(tsidStr) == null) buildPropertyMap(tsidStr);
        return this.mPropertyMap.get(tsidStr);
    }

    /**
     * Paramxml property config
     *
     * @param tsidStr TSID whose supported model IDs are used
     */
    private void buildPropertyMap(String tsidStr) {
    	HashMap<String, SpotOrderProperty> propertyMap = new HashMap<String, SpotOrderProperty>();

    	Vector<String> modelIds = mSupportModelMap.get(tsidStr);
    	if(modelIds == null) return;
    	int i,nSize = modelIds.size();
    	for(i=0;i<nSize;i++){
    		String modelId = modelIds.get(i);
    		SpotOrderProperty property = new SpotOrderProperty();
    		property.setSpotParamMidName(modelId);
            int strLen   = modelId.length();
            // Only the last three characters are parsed, and they must be digits or parseInt
            // throws. For example, "M123" (length 4) gives "123" and 123, while "12" is short
            // enough to be parsed whole, giving 12.
            String tmpModelId = ((strLen > 3) ? modelId.substring(strLen-3,strLen):modelId);
    		property.setSpotParamMid(Integer.parseInt(tmpModelId));

			propertyMap.put(modelId, property);
		}

        mPropertyMap.put(tsidStr, propertyMap);
    }

    /**
     * Get mode model ids.
     *
     * @param mode
     * @return all models
     */
    private Vector<String> getModelIds(EMode mode) {
        Vector<String> modelIDList = new Vector<String>();

        if (mode == null) {
            return modelIDList;
        }

        // String.split drops trailing empty tokens, so "M101;M102;" yields two IDs; the empty
        // check keeps an empty value from adding a single "" ID.
        String modelStr = mode.getParamXmlValue(PARAMXML_TAG_MODELID);
        if (modelStr != null && !modelStr.isEmpty()) {
            Vector<String> modelVec = splitTokens(modelStr, PARAMXML_TAG_SPLIITTER_SEMI);
            for (int i = 0, size = modelVec.size(); i < size; i++) {
                modelIDList.add(modelVec.get(i));
            }
        }

        return  modelIDList;
    }


    private void buildModeConfigs(String tsidStr, EMode mode, HashMap<String, QueryConfig> configMap) {
        if (mode == null) return;

        // prepare multiple model configs
        String PARAMXML_ModelID = mode.getParamXmlValue(PARAMXML_TAG_MODELID);
        // Every other semicolon list below is read with get(i) for each model ID. LayoutType and
        // TitleKey need at least as many entries as ModelID, or the loop throws.
        Vector<String> modelIDList = splitTokens(PARAMXML_ModelID, PARAMXML_TAG_SPLIITTER_SEMI);

        Vector<String> layoutTypeList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_LAYOUTTYPE), PARAMXML_TAG_SPLIITTER_SEMI);
        Vector<String> titleKeyList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_TITLEKEY), PARAMXML_TAG_SPLIITTER_SEMI);

        String filterSource = mode.getParamXmlValue(PARAMXML_TAG_FILTERSOURCE);
        Vector<String> filterList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_FILTER), PARAMXML_TAG_SPLIITTER_SEMI);
        Vector<String> filterKeyList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_FILTER_KEY), PARAMXML_TAG_SPLIITTER_SEMI);
        Vector<String> customUIFilter = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_CUSTOM_UI_FILTER), PARAMXML_TAG_SPLIITTER_SEMI);
        Vector<String> filterDefaultList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_FILTERDEFAULT), PARAMXML_TAG_SPLIITTER_SEMI);

        String PARAMXML_FooterInfo = mode.getParamXmlValue(PARAMXML_TAG_FOOTERINFO);
        // FooterInfo and RowHeightSchemaName are comma-separated and ExtendFunction lists use '#',
        // unlike the per-model lists, which use ';'.
        Vector<String> attrList = splitTokens(PARAMXML_FooterInfo, PARAMXML_TAG_SPLIITTER_COMMA);

        String PARAMXML_IsHeader = mode.getParamXmlValue(PARAMXML_TAG_ISHIDEHEADER);
        String PARAMXML_UIStyle = mode.getParamXmlValue(PARAMXML_TAG_UISTYLE);
        Vector<String> rowHeightList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_ROWHEIGHT_SCHEMANAME), PARAMXML_TAG_SPLIITTER_COMMA);
        String PARAMXML_HasSymbolQueryToolbar = mode.getParamXmlValue(PARAMXML_TAG_HASSYMBOLQUERYTOOLBAR);

        String PARAMXML_CheckAccountSettle = mode.getParamXmlValue(PARAMXML_TAG_CHECKACCOUNTSETTLE);
        String DatePeriodNotShowFilterKey = mode.getParamXmlValue(PARAMXML_TAG_DATEPERIODNOTSHOWFILTERKEY);
        String DatePeriodDefDay = mode.getParamXmlValue(PARAMXML_TAG_DATEPERIODDEFDAY);
        String DatePeriodMaxDay = mode.getParamXmlValue(PARAMXML_TAG_DATEPERIODMAXDAY);
        Vector<String> footerInfoNotShowFilterList = splitTokens(mode.getParamXmlValue(PARAMXML_TAG_FOOTERINFONOTSHOWFILTER), PARAMXML_TAG_SPLIITTER_COMMA);
        String filterShowComboBox =  mode.getParamXmlValue(PARAMXML_TAG_FILTERSHOWCOMBOBOX);

        Vector<String> extendFunctionList =  splitTokens(mode.getParamXmlValue(PARAMXML_TAG_EXTENDFUNCTION), PARAMXML_TAG_SPLIITTER_POUND);
        Vector<String> extendFunctionDetailList =  splitTokens(mode.getParamXmlValue(PARAMXML_TAG_EXTENDFUNCTION_DETAIL), PARAMXML_TAG_SPLIITTER_POUND);

        String PARAMXML_SupportRotate = mode.getParamXmlValue(PARAMXML_TAG_SUPPORTROTATION);
        String PARAMXML_QuoteRef = mode.getParamXmlValue(PARAMXML_TAG_QUOTEREF);

        //create multiple model configs
        int size = modelIDList.size();
        for (int i = 0; i < size; i++) {
            QueryConfig queryConfig = new QueryConfig();

            queryConfig.mTSID = tsidStr;
            queryConfig.mBillingTitleStr = mode.Name;
            queryConfig.mModelStr = PARAMXML_ModelID;
            queryConfig.mModelName = modelIDList.get(i);
            // With "M101;M102", the views are BILLING_M101 and BILLING_M102. With a single "M101"
            // in a mode whose ID is X, the view is BILLING_X.
            String temp = (modelIDList.size() > 1) ? queryConfig.mModelName : mode.ID;
            queryConfig.mViewID = BILLING_MODEL_PREFIX + temp;

            // Drops only the first character, so "M101" gives 101; this differs from the
            // last-three-digit rule used for SpotOrderProperty.
            queryConfig.mModelID = Integer.parseInt(queryConfig.mModelName.substring(1));
            // An empty token means layout 0; any other non-numeric token throws
            // NumberFormatException out of this mode.
            queryConfig.mLayoutType = DjHelper.isNullOrEmpty(layoutTypeList.get(i)) ? 0 : Integer.parseInt(layoutTypeList.get(i));

            //2-level token
            SparseArray<Vector<String>> titleKeyArray = new SparseArray<Vector<String>>();

            Vector<String> titleKeyTokens;
            // TitleKey is two-level for each model. For example, "A,B#C" becomes index 0 mapping
            // to [A, B] and index 1 mapping to [C].
            Vector<String> titleKeyCombination = splitTokens(titleKeyList.get(i), PARAMXML_TAG_SPLIITTER_POUND);
            for (int j = 0; j < titleKeyCombination.size(); j++) {
                titleKeyTokens = splitTokens(titleKeyCombination.get(j), PARAMXML_TAG_SPLIITTER_COMMA);
                titleKeyArray.put(j, titleKeyTokens);
            }

            queryConfig.mTitleKeyList = titleKeyArray;

            queryConfig.mIsHideHeader = isPositiveInt(PARAMXML_IsHeader);

            queryConfig.mUIStyle = DjHelper.isNullOrEmpty(PARAMXML_UIStyle) ? 0 : Integer.parseInt(PARAMXML_UIStyle);
            queryConfig.mRowHeightSchemaNameList = rowHeightList;
            queryConfig.mHasSymbolQueryToolbar = isPositiveInt(PARAMXML_HasSymbolQueryToolbar);

            queryConfig.mFilterSrc = DjHelper.isNullOrEmpty(filterSource) ? 0 : Integer.parseInt(filterSource);
            // Only the exact, case-sensitive text "YES" turns these flags on.
            queryConfig.mCheckAccountSettle = PARAMXML_CheckAccountSettle.equals("YES");

            queryConfig.mDatePeriodNotShowFilterKey =  DatePeriodNotShowFilterKey;
            // -1 marks a date period value that is not configured.
            queryConfig.mDatePeriodDefDay = DjHelper.isNullOrEmpty(DatePeriodDefDay) ? -1 : Integer.parseInt(DatePeriodDefDay);
            queryConfig.mDatePeriodMaxDay = DjHelper.isNullOrEmpty(DatePeriodMaxDay) ? -1 : Integer.parseInt(DatePeriodMaxDay);
            queryConfig.mFooterInfoNotShowFilterList = footerInfoNotShowFilterList;

            queryConfig.mFilterShowComboBox = filterShowComboBox.equals("YES");
            queryConfig.mExtendFuncList = extendFunctionList;
            queryConfig.mExtendFuncDetailList = extendFunctionDetailList;
            queryConfig.mIsSupportRotate = PARAMXML_SupportRotate.equals("YES");
            queryConfig.mQuoteRef = isPositiveInt(PARAMXML_QuoteRef);

            //add model filter list
            if (i < filterList.size() && !DjHelper.isNullOrEmpty(filterList.get(i))) {
                queryConfig.addFilter(filterList.get(i)
                        , filterKeyList.get(i)
                        , customUIFilter.get(i)
                        , filterDefaultList.get(i)
                );
            } else {
                //simpleUI, support 1 filter only
                if (i < customUIFilter.size() && !DjHelper.isNullOrEmpty(customUIFilter.get(i))) {
                    queryConfig.addSimpleFilter(customUIFilter.get(i));
                }
            }

            // Looked up again on each iteration and left in the field. When no schema exists for
            // the TSID, the config is logged and not stored, although its model ID stays in the
            // supported list.
            mFieldTableConfig = TradeFieldSchemaManager.getInstance().getSchemaFor(tsidStr);
            if (mFieldTableConfig == null) {
            	logger.debug("mFieldTableConfig=null, initConfig fail, tsid=[{}], modelID=[{}].", tsidStr, queryConfig.mModelName);
            } else {
            	if(!PARAMXML_FooterInfo.isEmpty()) {
            		queryConfig.setAttrItem(tsidStr, PARAMXML_FooterInfo);
            	}

            	// The key matches the view ID suffix chosen above: the model name when there are
            	// several, the mode ID when there is one.
            	if (modelIDList.size() > 1) {
            		configMap.put(queryConfig.mModelName, queryConfig);
            	} else {
            		configMap.put(mode.ID, queryConfig);
            	}
            }
        }
    }

    /**
     * Returns true only for text that parses to a number above zero. For example, "1" gives true,
     * "0" gives false, and "abc" is caught and gives false.
     */
    private boolean isPositiveInt(String value) {
        try {
            if (!DjHelper.isNullOrEmpty(value) && (Integer.parseInt(value) > 0))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the query configs loaded for a TSID
     *
     * @param tsidStr TSID the configs are cached under
     */
    public HashMap<String, QueryConfig> getConfigMap(String tsidStr) {
        // The returned map is the cached instance, so changes made by a caller are seen by later
        // callers for the same TSID.
        return this.mConfigMap.get(tsidStr);
    }

    /**
     * Get string token list
     *
     * @param source text to split
     * @param regex separator pattern
     */
    private Vector<String> splitTokens(String source, String regex) {
        // A null source or separator is logged and yields an empty list, which makes the loops
        // that use it skip.
        Vector<String> tokens = new Vector<String>();
        if (source != null && regex != null) {
            // The separator is treated as a regular expression; the ';', '#', ',' and ':'
            // constants have no special meaning there. An empty source yields one empty token,
            // which is why callers test entries with isNullOrEmpty.
            String[] results = source.split(regex);
            for (int i = 0; i < results.length; i++) {
                tokens.add(results[i]);
            }
        } else {
            logger.error("getTokenList error {} {}", source, regex);
        }
        return tokens;
    }


    public void setBillingHelper(BillingRequestHandler handler) {
        // Stored only, for other components to fetch through getBillingHelper; nothing in this
        // class calls it.
        this.mBillingHelper = handler;
    }


    public BillingRequestHandler getBillingHelper() {
        return mBillingHelper;
    }

}
