/*
 * Builds ModelRequest objects for a data agent. Each builder makes a new request, sets cmd to one
 * of the constants declared here, and packs its arguments into param as an ampersand-separated
 * key=value string using String.format. The order and modify builders put their payload in data
 * instead. Most service builders set modelID to -1, buildTdateRefCommand sets 1, and the filter,
 * sort, query and detail builders take modelID from the caller. Only static constants are shared,
 * so the builders can be called in any order, and buildTdateRefCommand is the only one that can
 * return null.
 */
package com.garnebex.djcoretrade.dataagent.command;

import android.util.Log;

import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

/**
 * 產生各種服務指令所用的 ModelRequest。
 */
public class ServiceCommands {

    /**
     * The search and check symbol builders use the same exchIds/token/count param layout, and only
     * their cmd differs.
     */
    public static final String CMD_OVERSEA_SEARCH_SYMBOL = "searchsymbol";
    public static final String CMD_OVERSEA_CHECK_SYMBOL = "checksymbol";
    /** Commands */
    public static final String CMD_QTYLIMIT = "qtyLimit";

    // ModelRequest cmd for Group
    public static final String CMD_GET_GROUPINFO = "getgroupinfo";
    public static final String CMD_GET_BROKERINFO = "getbrokerinfo";
    /**
     * Filter, sort, query and detail are addressed to a model, so their builders below pass the
     * caller's modelID rather than -1.
     */
    public static final String CMD_FILTER = "filter";
    public static final String CMD_SORT = "sort";

    public static final String CMD_QUERY = "query";
    public static final String CMD_DETAIL = "detail";
    public static final String CMD_ORDER = "order";

    /**
     * Modify uses the same data layout as order (see buildModifyCommand), not a param string.
     */
    public static final String CMD_MODIFY = "modify";

    // Misc. ////
    public static final String CMD_CALC_STOCK = "calc_stock";
    public static final String CMD_CALC_FUTURE = "calc_future";
    public static final String CMD_CALC_OPTION = "calc_option";
    public static final String CMD_CALC_2OPTION = "calc_2option";
    public static final String CMD_CALC_RC = "calc_rc";
    public static final String CMD_GET_TDATE_INFO = "gettdate";
    // Fetch exchId&tradeId for xqId.
    public static final String CMD_GET_TRADEID = "gettradeid";
    // Fetch exchId&xqId for tradeId.
    public static final String CMD_GET_XQID = "getxqid";
    public final static String CMD_GET_MENU = "getmenu";
    public static final String CMD_QUOTA = "quota";
    public static final String CMD_CAMGM = "camgm";
    public static final String CMD_CAMGMFS = "camgmfs";
    public static final String CMD_CAMGMTW = "camgmtw";

    public static final String CMD_ADD_TOKEN = "add_token";
    /**
     * Used by buildTdateRefCommand, which is the only builder here that sets modelID to 1.
     */
    public static final String CMD_GET_TDATEREF_INFO = "tdateRef";

    public static final String CMD_TRUST_SEQ = "trustseq";
    public static final String CMD_TRUST_SEQ_MIMA = "trustseq_pwd";

    /**
     * The three camgm builders differ only in cmd. param and data are stored exactly as given,
     * with no formatting or checks, so null values pass straight through.
     */
    public static ModelRequest buildCamgmtwCommand(String param, String data) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_CAMGMTW;
        modelRequest.param = param;
        modelRequest.data = data;
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildCamgmCommand(String param, String data) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_CAMGM;
        modelRequest.param = param;
        modelRequest.data = data;
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildCamgmfsCommand(String param, String data) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_CAMGMFS;
        modelRequest.param = param;
        modelRequest.data = data;
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // Get Menu
    public static ModelRequest buildGetMenuCommand(String sKind, String sTypeID) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_GET_MENU;
        // With sKind "A" and sTypeID "7" this gives service=A&model=7. Values are not URL-encoded,
        // so an & or = inside an argument would add extra pairs to the string.
        modelRequest.param = String.format("service=%s&model=%s", sKind, sTypeID);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // Get Xq by Keep-Tradeid
    public static ModelRequest buildGetXqIdCommand(String sExchList, String sTradeidList) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_GET_XQID;
        // Both lists arrive as preformatted strings, and this method does no splitting or joining
        // of its own.
        modelRequest.param = String.format("exchIds=%s&tradeIds=%s", sExchList, sTradeidList);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // Get Keep-Tradeid by Xq.
    public static ModelRequest buildGetTradeIdCommand(String sXqidList, String sTradeidList, int iExchId) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_GET_TRADEID;
        // exchId is formatted with %d, so it must be an int, and the second list is sent under the
        // key xqId2.
        modelRequest.param = String.format("exchId=%d&xqId1=%s&xqId2=%s", iExchId, sXqidList, sTradeidList);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // Uses the xq id list if given, else the trade id list.
    public static ModelRequest buildGetTradeIdByKeyCommand(String sXqidList, String sPboKeyList) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_GET_TRADEID;
        // The xq id list wins when both lists are given. If DjHelper.isNullOrEmpty reports both as
        // empty, param is never assigned and keeps ModelRequest's default.
        if (!DjHelper.isNullOrEmpty(sXqidList)) {
            modelRequest.param = String.format("xqIds=%s", sXqidList);
        } else if (!DjHelper.isNullOrEmpty(sPboKeyList)) {
            modelRequest.param = String.format("tradeIds=%s", sPboKeyList);
        }
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildSearchSymbolCommand(String sExchIds, String sToken, String sCount) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_OVERSEA_SEARCH_SYMBOL;
        // sCount is a String, so it is inserted verbatim rather than formatted as a number.
        modelRequest.param = String.format("exchIds=%s&token=%s&count=%s", sExchIds, sToken, sCount);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildCheckSymbolCommand(String sExchIds, String sToken, String sCount) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_OVERSEA_CHECK_SYMBOL;
        modelRequest.param = String.format("exchIds=%s&token=%s&count=%s", sExchIds, sToken, sCount);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildTrustSeqPasswordCommand(String account) {
        ModelRequest request = new ModelRequest();
        request.cmd = CMD_TRUST_SEQ_MIMA;
        // Only the account varies, and the kind value is fixed in the format string.
        request.param = String.format("user=%s&kind=08", account);
        request.modelID = -1;
        return request;
    }

    // 海外商品的 id 放進 tradeIds，其他放進 xqIds；輸入為空時回傳 null。
    public static ModelRequest buildTdateRefCommand(ProductType[] productTypes, String[] ids) {
        // Either array being null or empty returns null, so callers must null-check the result
        // before using it.
        if (productTypes == null || productTypes.length == 0 || ids == null || ids.length == 0) {
            return null;
        }
        ModelRequest request = new ModelRequest();
        request.cmd = CMD_GET_TDATEREF_INFO;
        String sTtParam = "";
        String xqIds = "";
        String tradeIds = "";
        // ids is read at the same index as productTypes, so it needs at least as many entries. Any
        // extra ids are ignored.
        for (int i = 0; i < productTypes.length; i++) {
            sTtParam += productTypes[i].getVersionCode();
            // Each id goes into exactly one of the two lists, but both lists still get a separator
            // below, so each slot stays aligned with tts.
            if (TradeUtil.isOverseaType(productTypes[i])) {
                tradeIds += ids[i];
            } else {
                xqIds += ids[i];
            }
            // For two types where only the first is oversea and ids {"x","y"}, the loop gives
            // tradeIds "x;" and xqIds ";y", while tts holds both version codes joined by a
            // semicolon.
            if (i < productTypes.length - 1) {
                sTtParam += ";";
                tradeIds += ";";
                xqIds += ";";
            }
        }
        request.param = String.format("tts=%s&xqIds=%s&tradeIds=%s", sTtParam, xqIds, tradeIds);
        request.modelID = 1;
        return request;
    }

    // Get Quota
    public static ModelRequest buildQuotaCommand(String sQuota, String sXqId) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_QUOTA;
        // sQuota is sent under the key aid.
        modelRequest.param = String.format("aid=%s&xqIds=%s", sQuota, sXqId);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 委託試算
    public static ModelRequest buildCalcStockCommand(int iTradeType, String sAid, String sXqId, String sBs,
                                                     int iOt, int iQty, String sPrice) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = ServiceCommands.CMD_CALC_STOCK;
        // tt, ot and qty are ints formatted with %d. The price stays a String, so text such as
        // 10.5 reaches the request unchanged.
        modelRequest.param = String.format("tt=%d&aid=%s&xqId=%s&bs=%s&ot=%d&qty=%d&price=%s", iTradeType, sAid, sXqId,
                sBs, iOt, iQty, sPrice);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 期貨試算
    public static ModelRequest buildCalcFutureCommand(String sXqId, int iOt, int iQty, String sSession) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = ServiceCommands.CMD_CALC_FUTURE;
        // session is added only when DjHelper.isNullOrEmpty reports sSession as non-empty.
        // Otherwise the param is just xqId, ot and qty, for example xqId=A&ot=0&qty=1.
        if (!DjHelper.isNullOrEmpty(sSession)) {
            modelRequest.param = String.format("xqId=%s&ot=%d&qty=%d&session=%s", sXqId, iOt, iQty, sSession);
        } else {
            modelRequest.param = String.format("xqId=%s&ot=%d&qty=%d", sXqId, iOt, iQty);
        }
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 選擇權試算
    public static ModelRequest buildCalcOptionCommand(String sXqId, String sBs, int iQty, String sPrice) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = ServiceCommands.CMD_CALC_OPTION;
        modelRequest.param = String.format("xqId=%s&bs=%s&qty=%d&price=%s", sXqId,
                sBs, iQty, sPrice);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 組合試算
    public static ModelRequest buildCalc2OptionCommand(String sXqId1, String sBs1, String sXqId2, String sBs2, int iQty,
                                                       String sPrice) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = ServiceCommands.CMD_CALC_2OPTION;
        // Each leg's id and side are paired by the suffixes 1 and 2, and one shared qty and price
        // follow both legs.
        modelRequest.param = String.format("xqId1=%s&bs1=%s&xqId2=%s&bs2=%s&qty=%d&price=%s", sXqId1, sBs1, sXqId2,
                sBs2, iQty, sPrice);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 下單試算
    public static ModelRequest buildCalcRcCommand(int iTradeType, String sAid, String sXqId, String sTreasureNo,
                                                  String sBs, int iOt, int iQty, String sPrice) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = ServiceCommands.CMD_CALC_RC;
        // sTreasureNo is sent under the key tradeId, between xqId and bs. If a String is passed
        // where %d expects an int, String.format throws IllegalFormatConversionException, so the
        // arguments must match the eight placeholders in order.
        modelRequest.param = String.format("tt=%d&aid=%s&xqId=%s&tradeId=%s&bs=%s&ot=%d&qty=%d&price=%s", iTradeType,
                sAid, sXqId, sTreasureNo, sBs, iOt, iQty, sPrice);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // QtyLimit 的狀況下，帶上 xqid
    public static ModelRequest buildQtyLimitByXqIdCommand(int iTradeType, String sXqId) {
        // The three qtyLimit builders share cmd and always send tt. They differ only in whether
        // xqId, tradeId or neither is added.
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_QTYLIMIT;
        modelRequest.param = String.format("tt=%d&xqId=%s", iTradeType, sXqId);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // QtyLimit 的狀況下，帶上 tradeId
    public static ModelRequest buildQtyLimitByTradeIdCommand(int iTradeType, String sTreasuryNo) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_QTYLIMIT;
        // sTreasuryNo goes under the key tradeId, the same key buildCalcRcCommand uses.
        modelRequest.param = String.format("tt=%d&tradeId=%s", iTradeType, sTreasuryNo);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 透過 TradeType
    public static ModelRequest buildQtyLimitCommand(int iTradeType) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_QTYLIMIT;
        modelRequest.param = String.format("tt=%d", iTradeType);
        modelRequest.modelID = -1;
        return modelRequest;
    }

    // 查詢服務 (取得 GroupInfo)
    public static ModelRequest buildGroupInfoCommand() {
        // No param is set, so the request carries only cmd and modelID -1.
        ModelRequest request = new ModelRequest();
        request.cmd = CMD_GET_GROUPINFO;
        request.modelID = -1;
        return request;
    }

    // 查詢服務 (取得 Broker)
    public static ModelRequest buildBrokerInfoCommand(String groupID) {
        ModelRequest request = new ModelRequest();
        request.cmd = CMD_GET_BROKERINFO;
        // Unless groupID is non-empty, param is left unset and no groupId key is sent.
        if (!DjHelper.isNullOrEmpty(groupID)) {
            request.param = String.format("groupId=%s", groupID);
        }
        request.modelID = -1;
        return request;
    }

    public static ModelRequest buildFilterCommand(int iModelID, String sFilterParam) {
        // All four filter builders delegate to createFilterRequest, so they produce the same
        // request for the same arguments.
        return createFilterRequest(iModelID, sFilterParam);
    }

    public static ModelRequest buildSortCommand(int modelID, SortOption sortOption, TradeSchemaHelper tmlHelper,
                                                String sFieldId) {

        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        // NOTE: mFID 為 0 時不排序
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            // The field name comes from tmlHelper using the caller's sFieldId and mFID, and
            // direction is the version code of the option's direction.
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName(sFieldId, sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;
        return model;
    }

    /**
     * Only cmd and the caller's modelID are set. buildQueryAltCommand, buildQuery2Command and
     * buildQuery3Command build the same request.
     */
    public static ModelRequest buildQueryCommand(int modelID) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_QUERY;
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildDetailCommand(int modelID, String sRid) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_DETAIL;
        // sRid is inserted verbatim, and a null sRid becomes the text null under String.format.
        model.param = String.format("rid=%s", sRid);
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildFilterAlt3Command(int iModelID, String sFilterParam) {
        return createFilterRequest(iModelID, sFilterParam);
    }


    // 共用的 filter 指令；param 為空時只記錄錯誤
    private static ModelRequest createFilterRequest(int modelID, String param) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_FILTER;
        // The request is still built and returned with cmd and modelID set, so callers cannot tell
        // the empty case from the return value.
        if (DjHelper.isNullOrEmpty(param)) {
            Log.e("ServiceCommandParam", "Filter should not empty.");
        } else {
            model.param = param;
        }
        model.modelID = modelID;
        return model;
    }

    /**
     * Same logic as buildSortCommand, with the field set chosen by the caller's sFieldId.
     */
    public static ModelRequest buildSortAltCommand(int modelID, SortOption sortOption, TradeSchemaHelper tmlHelper,
                                                   String sFieldId) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName(sFieldId, sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildFilterAlt2Command(int iModelID, String sFilterParam) {
        return createFilterRequest(iModelID, sFilterParam);
    }

    /**
     * For the same arguments this gives the same request as buildSortCommand and
     * buildSortAltCommand.
     */
    public static ModelRequest buildSortAlt2Command(int modelID, SortOption sortOption, TradeSchemaHelper tmlHelper,
                                                    String sFieldId) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName(sFieldId, sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;
        return model;
    }

    /**
     * Uses the same CMD_DETAIL as buildDetailCommand, but keys the request by groupId instead of
     * rid.
     */
    public static ModelRequest buildGroupDetailCommand(int modelID, String groupId) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_DETAIL;
        model.modelID = modelID;
        model.param = String.format("groupId=%s", groupId);
        return model;
    }

    public static ModelRequest buildQueryAltCommand(int modelID) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_QUERY;
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildFilterAltCommand(int iModelID, String sFilterParam) {
        return createFilterRequest(iModelID, sFilterParam);
    }

    /**
     * The field id is fixed at "21" here, so only mFID and direction vary between calls.
     */
    public static ModelRequest buildSortField21Command(int modelID, SortOption sortOption, TradeSchemaHelper tmlHelper) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        // NOTE: mFID 為 0 時不排序
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName("21", sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;
        return model;
    }

    /**
     * Same as buildSortField21Command, except the field id passed to getFieldName is "22".
     */
    public static ModelRequest buildSortField22Command(int modelID, SortOption sortOption, TradeSchemaHelper tmlHelper) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        // NOTE: mFID 為 0 時不排序
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName("22", sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;
        return model;
    }

    // 依指定欄位排序
    public static ModelRequest buildSortBySymbolCommand(int modelID, String sSymbol, SortOption sortOption, TradeSchemaHelper tmlHelper) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_SORT;
        // NOTE: mFID 為 0 時不排序
        if (sortOption.mFID == 0) {
            model.param = "name=&direction=0";
        } else {
            model.param = String.format("name=%s&direction=%d",
                    tmlHelper.getFieldName(sSymbol, sortOption.mFID), sortOption.mDirection.getVersionCode());
        }
        model.modelID = modelID;

        return model;
    }

    public static ModelRequest buildQuery2Command(int modelID) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_QUERY;
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildOrderCommand(byte[] data) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_ORDER;
        // data becomes a two-element Object array: the byte payload first, then the int 0x02
        // autoboxed to Integer. The byte array is stored by reference, so changing it afterwards
        // changes the request.
        modelRequest.data = new Object[]{data, 0x02};
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildModifyCommand(byte[] data) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_MODIFY;
        // Built exactly like buildOrderCommand, and only cmd differs.
        modelRequest.data = new Object[]{data, 0x02};
        modelRequest.modelID = -1;
        return modelRequest;
    }

    public static ModelRequest buildQuery3Command(int modelID) {
        ModelRequest model = new ModelRequest();
        model.cmd = CMD_QUERY;
        model.modelID = modelID;
        return model;
    }

    public static ModelRequest buildAddTokenCommand(String sUniqueId, String sDeviceId, String sFcmToken, String sStatus) {
        ModelRequest modelRequest = new ModelRequest();
        modelRequest.cmd = CMD_ADD_TOKEN;
        // All four values are strings, and sStatus is sent under the key enable. modelID is not
        // assigned here, so it keeps ModelRequest's default.
        modelRequest.param = String.format("id=%s&deviceid=%s&token=%s&enable=%s", sUniqueId, sDeviceId, sFcmToken, sStatus);
        return modelRequest;
    }
}
