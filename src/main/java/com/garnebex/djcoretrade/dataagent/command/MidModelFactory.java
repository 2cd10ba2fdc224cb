/*
 * Computes model ids (mids) for a trade account by adding a feature-specific offset to the
 * account's base model id, and builds ModelConfig and ModelState objects for grid requests over a
 * row range. Every mid method returns MID_NULL for a null account. Every config builder sets the
 * GRID type, the ACTIVE ref mode and start/end from the range pair. Every state builder sets
 * start/end and picks ACTIVE or PAUSE from a foreground flag. The mid methods and the builders do
 * not call each other: a builder uses whatever mid it is given, and the model name it sets comes
 * from the same TradeUtil lookup that the matching mid method parses.
 */
package com.garnebex.djcoretrade.dataagent.command;

import android.util.Pair;

import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.f.d.schema.ModelType;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.base.GridRequestFactory;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;

/**
 * 依照 mid 配置模型
 */
public class MidModelFactory {

    /**
     * The request is created from the bare offset 0, with no account base id added, unlike the
     * account-based mid methods below.
     */
    public static ModelConfig orderQueryModel() {
        return GridRequestFactory.createGridRequest(MID_ORDERQUERY);
    }

    /**
     * MID_ORDERQUERY_FLASH_PLACE and MID_MATCH_MSN are both 1, so this method and matchMsnModel
     * pass the same id to GridRequestFactory.
     */
    public static ModelConfig flashPlaceModel() {
        return GridRequestFactory.createGridRequest(MID_ORDERQUERY_FLASH_PLACE);
    }

    public static ModelConfig msnMatchCountModel() {
        return GridRequestFactory.createGridRequest(MID_MSNMATCHCOUNT);
    }

    public static ModelConfig orderMsnModel() {
        return GridRequestFactory.createGridRequest(MID_ORDER_MSN);
    }

    public static ModelConfig orderQueryXtmModel() {
        return GridRequestFactory.createGridRequest(MID_ORDER_MSN_XQM);
    }

    public static ModelConfig matchMsnModel() {
        return GridRequestFactory.createGridRequest(MID_MATCH_MSN);
    }

    public static ModelConfig matchMsnXqmModel() {
        return GridRequestFactory.createGridRequest(MID_MATCH_MSN_XQM);
    }

    /**
     * The int values are offsets added to account.getModelID(). Some share a value:
     * MID_ORDERQUERY, MID_ORDER_MSN and MID_TDATE are 0, and MID_ORDERQUERY_FLASH_PLACE,
     * MID_MATCH_MSN and MID_TDATEREF are 1.
     */
    public static final int MID_ORDERQUERY = 0;
    public static final int MID_ORDERQUERY_FLASH_PLACE = 1;
    public static final int MID_MATCH_MSN = 1;
    public static final int MID_MSNMATCHCOUNT = 3;
    public static final int MID_ORDER_MSN = 0;
    public static final int MID_ORDER_MSN_XQM = 600;
    public static final int MID_MATCH_MSN_XQM = 601;
    public static final int MID_TDATE = 0;
    public static final int MID_TDATEREF = 1;

    public static final int MID_MATCHQUERY_SUMMARY = 10;
    public static final int MID_MATCHQUERY_DETAIL = 11;
    public static final int MID_MATCHQUERY_AVG = 12;

    public static final int MID_STOCK_HOLDING_SUMMARY = 20;
    public static final int MID_STOCK_HOLDING_DETAIL = 21;
    public static final int MID_STOCK_HOLDING_OVERSEA = 22;
    public static final int MID_HOLDING_INFO = 40;
    public static final int MID_ONLINE_SIGNING = 50;
    //期貨未平倉
    public static final int MID_FUTURE_OI = 30;
    public static final int MID_FUTURE_OI_DETAIL = 31;
    public static final int MID_FUTURE_OI_PORTAL_SUMMARY = 35;

    /**
     * Decimal strings used as ModelConfig.modelName; most equal an int offset above, e.g. "22" for
     * MID_STOCK_HOLDING_OVERSEA.
     */
    public static final String MIDNAME_ORDERQUERY = "0";
    public static final String MIDNAME_STOCK_HOLDING_SUMMARY = "20";
    public static final String MIDNAME_STOCK_HOLDING_DETAIL = "21";
    public static final String MIDNAME_OVERSEA_HOLDING = "22";
    public static final String MIDNAME_MATCHQUERY_SUMMARY = "10";
    public static final String MIDNAME_MATCHQUERY_AVG = "12";
    public static final String MIDNAME_FUTURE_OI = "30";
    public static final String MIDNAME_FUTURE_OI_DETAIL = "31";
    public static final String MIDNAME_FUTURE_OI_PORTAL_SUMMARY = "35";
    public static final String MIDNAME_MATCHQUERY_DETAIL = "11";
    public static final String MIDNAME_ONLINE_SIGNING = "50";
    public static final String MIDNAME_MATCHQUERY_SUMMARY_XTM = "610";
    public static final String MIDNAME_MATCHQUERY_DETAIL_XTM = "611";
    public static final String MIDNAME_ORDERQUERY_XTM = "600";

    /**
     * Returned by every mid method when the account is null.
     */
    public static final int MID_NULL = -1;


    /**
     * Adds the account's order model id, parsed as an int, to its base id, with MID_ORDERQUERY (0)
     * passed to parseIntOr as the fallback. Example: base 1000 with order model id "0" gives 1000.
     */
    public static int resolveMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + DjHelper.parseIntOr(TradeUtil.getOrderModelId(account), MID_ORDERQUERY);
    }

    /**
     * A fixed +1 offset, with no TradeUtil lookup.
     */
    public static int nextMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + 1;
    }

    /**
     * Picks the Match model name for Sum or Detail mode, parses it with fallback 0 and adds it to
     * the base id. Example: base 1000 with summary name "10" gives 1010.
     */
    public static int matchMid(boolean isSummary, final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return isSummary ? account.getModelID() + DjHelper.parseIntOr(TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, account, SummaryMode.Sum), 0)
                : account.getModelID() + DjHelper.parseIntOr(TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, account, SummaryMode.Detail), 0);
    }

    /**
     * Same as matchMid but with the Holding filter type. Example: base 1000 with detail name "21"
     * gives 1021.
     */
    public static int holdingMid(boolean isSummary, final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return isSummary ? account.getModelID() + DjHelper.parseIntOr(TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Sum), 0)
                : account.getModelID() + DjHelper.parseIntOr(TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Detail), 0);
    }

    /**
     * Gives the same value as holdingMid(false, account).
     */
    public static int holdingDetailMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + DjHelper.parseIntOr(TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Detail), 0);
    }

    /**
     * Fixed offset with no lookup; base 1000 gives 1040.
     */
    public static int holdingInfoMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + MID_HOLDING_INFO;
    }

    /**
     * Fixed offset 30; base 1000 gives 1030.
     */
    public static int futureOiMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + MID_FUTURE_OI;
    }

    /**
     * Fixed offset 35; base 1000 gives 1035.
     */
    public static int futureOiPortalMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + MID_FUTURE_OI_PORTAL_SUMMARY;
    }

    /**
     * Fixed offset 31; base 1000 gives 1031.
     */
    public static int futureOiDetailMid(final BaseTradeAccount account) {
        if (account == null) return MID_NULL;
        return account.getModelID() + MID_FUTURE_OI_DETAIL;
    }

    /**
     * The oversea holding model (22) of the account, after its base id.
     */
    public static int getAccountType(final BaseTradeAccount account) {
        // Example: base 2000 gives 2022.
        if (account == null) return MID_NULL;
        return account.getModelID() + MID_STOCK_HOLDING_OVERSEA;
    }

    /**
     * The oversea holding grid at mid, over range.
     */
    public static ModelConfig newSpotModel(final BaseTradeAccount account, final int mid, Pair<Integer, Integer> range) {
        // The account argument is ignored; the name is always "22", and the work is delegated to
        // newNamedModel.
        return newNamedModel(mid, MIDNAME_OVERSEA_HOLDING, range);
    }

    /**
     * The model name is the unparsed order model id string that resolveMid parses. range must be
     * non-null, because range.first and range.second are read directly.
     */
    public static ModelConfig newGridModel(final TradeAccount account, final int mid, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        modelConfig.modelName = TradeUtil.getOrderModelId(account);
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * A ModelState with no mid or name, only the range and a ref mode: true gives ACTIVE and false
     * gives PAUSE.
     */
    public static ModelState newRangeSpan(Pair<Integer, Integer> range, boolean isForegroundRef) {
        ModelState modelState = new ModelState();
        modelState.start = range.first;
        modelState.end = range.second;
        modelState.refMode = isForegroundRef ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
        return modelState;
    }

    /**
     * The name is the same Match Sum/Detail string that matchMid parses for its offset, so passing
     * matchMid's result with the same isSummary keeps the id and the name aligned.
     */
    public static ModelConfig newMatchModel(final TradeAccount account, boolean isSummary, final int mid, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        if (isSummary)
            modelConfig.modelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, account, SummaryMode.Sum);
        else
            modelConfig.modelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, account, SummaryMode.Detail);
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * Builds the same state as newRangeSpan.
     */
    public static ModelState newRangeWindow(Pair<Integer, Integer> range, boolean isForegroundRef) {
        ModelState modelState = new ModelState();
        modelState.start = range.first;
        modelState.end = range.second;
        modelState.refMode = isForegroundRef ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
        return modelState;
    }

    /**
     * Holding counterpart of newMatchModel; pair it with holdingMid using the same isSummary.
     */
    public static ModelConfig newHoldingModel(final TradeAccount account, boolean isSummary, final int mid, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        if (isSummary)
            modelConfig.modelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Sum);
        else
            modelConfig.modelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Detail);
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * Gives the same config as newHoldingModel(account, false, mid, range).
     */
    public static ModelConfig newHoldingDetailModel(final TradeAccount account, final int mid, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        modelConfig.modelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Detail);
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * Builds the same state as newRangeSpan.
     */
    public static ModelState newRangeFrame(Pair<Integer, Integer> range, boolean isForegroundRef) {
        ModelState modelState = new ModelState();
        modelState.start = range.first;
        modelState.end = range.second;
        modelState.refMode = isForegroundRef ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
        return modelState;
    }

    /**
     * modelName is not set here, so it keeps whatever default ModelConfig has.
     */
    public static ModelConfig newGridModelByMid(final int mid, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * Builds the same state as newRangeSpan.
     */
    public static ModelState newRangeSlice(Pair<Integer, Integer> range, boolean isForegroundRef) {
        ModelState modelState = new ModelState();
        modelState.start = range.first;
        modelState.end = range.second;
        modelState.refMode = isForegroundRef ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
        return modelState;
    }

    /**
     * General builder; the caller supplies both the id and the name.
     */
    public static ModelConfig newNamedModel(final int mid, String name, Pair<Integer, Integer> range) {
        ModelConfig modelConfig = new ModelConfig();
        modelConfig.mid = mid;
        modelConfig.modelName = name;
        modelConfig.modelType = ModelType.GRID;
        modelConfig.refMode = ModelConfig.RefMode.ACTIVE;
        modelConfig.start = range.first;
        modelConfig.end = range.second;
        return modelConfig;
    }

    /**
     * Builds the same state as newRangeSpan.
     */
    public static ModelState newRangeBand(Pair<Integer, Integer> range, boolean isForegroundRef) {
        ModelState modelState = new ModelState();
        modelState.start = range.first;
        modelState.end = range.second;
        modelState.refMode = isForegroundRef ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
        return modelState;
    }

}
