/*
 * Sends information queries to a remote service through the inherited mSvcRef and turns each
 * asynchronous reply into a typed result for a callback the caller supplies. Each public request
 * method takes the same path: default or check its arguments, build a ModelRequest with a
 * ServiceCommands factory, send it with an anonymous SpotDataListener, and, when the reply
 * arrives, either copy the status error into a fresh result or parse status.data with a private
 * helper, then call a dispatch helper that passes the result to the callback with this agent as
 * the source. Most parse failures become an E_SPOTPARSEERROR on the result instead of an
 * exception; parseFilter only logs, and parseTrustSeqPwd returns null. The value forwarded as
 * userData is the listener's own userData parameter, not the method's argument. Several methods
 * return early on missing input, and then no callback is ever called.
 */
package com.garnebex.djcoretrade.dataagent.info;

import com.google.gson.Gson;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.TradingSession;
import com.garnebex.djcoretrade.response.XqIdItem;
import com.garnebex.djcoretrade.response.XqIdMapResult;
import com.garnebex.djcoretrade.response.QtyItemResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.StringResponse;
import com.garnebex.djcoretrade.response.TextResponse;
import com.garnebex.djcoretrade.response.FilterConfig;
import com.garnebex.djcoretrade.response.SymbolSearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sub-service tagged InfoQuery. Apart from the logger it declares no fields, so all state it
 * touches, such as mSvcRef, mDisposed and mSubSvcType, comes from BaseSubSvc, and each reply is
 * handled only by the listener created for its request.
 */
public class InfoQueryAgent extends BaseSubSvc implements TradeService {

    private static final Logger logger = LoggerFactory.getLogger(InfoQueryAgent.class);

    /**
     * mSubSvcType is assigned after super(host) returns, so constructor code in BaseSubSvc runs
     * before this agent has been tagged InfoQuery.
     */
    public InfoQueryAgent(TradeServiceHost host) {
        super(host);
        mSubSvcType = SubSvcType.InfoQuery;
    }

    /**
     * Start hook for BaseSubSvc. It does no work and returns a constant string to the base class.
     */
    @Override
    protected String onStart() {
        return "dj:information.V1";
    }

    /**
     * Fetches info for one symbol under the given _aid. The reply is read as a JSON object keyed
     * by symbol ID, and parseSymbolInfo picks out the entry for _symbolID. The result carries _aid
     * and _symbolID whether or not an error is set, so the callback can tell which request it
     * answers.
     */
    @Override
    public void requestSimple(final String _aid, final String _symbolID, final TradeCallback _callback) {
        // In this class only this request checks mDisposed. Once the agent is disposed it sends
        // nothing and the callback is never called; the other request methods send regardless.
        if (mDisposed) {
            return;
        }

        // The parameters are final, so the listener captures them directly. null goes in as
        // userData because dispatchInfo forwards none.
        final ModelRequest request = ServiceCommands.buildQuotaCommand(_aid, _symbolID);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                MarginInfoResult result = new MarginInfoResult();
                result.aid      = _aid;
                result.symbolID = _symbolID;

                // A non-zero statusCode means the service reported a failure. Its errCode and
                // errMessage are passed through as they are, and status.data is not read. Every
                // listener in this class handles this branch the same way.
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // Example: for the reply {"S1":{...}} and _symbolID "S1", a
                        // StockMarginInfo is built from the inner object. If the key is absent,
                        // getJSONObject throws and the catch below records a parse error, leaving
                        // info unset.
                        result.info = parseSymbolInfo(_symbolID, (String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchInfo(_callback, result);
            }
        }, null);
    }

    /**
     * Throws on malformed JSON or on a missing symbol key. The caller turns either one into a
     * parse error.
     */
    private StockMarginInfo parseSymbolInfo(String symbolId, String json) throws Exception {
        JSONObject dd = new JSONObject(json);
        JSONObject dc = dd.getJSONObject(symbolId);

        return new StockMarginInfo(symbolId, dc);
    }

    /**
     * Never throws. Any missing or mistyped field sets a parse error and resets every field to ""
     * or 0, so callers see an all-empty pair instead of a half-filled one. The symbol IDs are set
     * before the try, so they survive a failure.
     */
    private PairLotSizeResult parseTradeIdQuery(String symbolId1, String symbolId2, String json) {
        // A new result is created here, so the object the listener built beforehand is replaced
        // when this return value is assigned.
        PairLotSizeResult result = new PairLotSizeResult();
        result.symbolID1 = symbolId1;
        result.symbolID2 = symbolId2;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // org.json's getString and getInt throw JSONException on a missing key or on a value
            // that cannot be converted. That is how a partial reply reaches the catch, after some
            // fields may already have been set.
            result.tradeID1 = jsonObject.getString("tradeId1");
            result.tradeID2 = jsonObject.getString("tradeId2");
            result.lotSize1 = jsonObject.getInt("lotSize1");
            result.lotSize2 = jsonObject.getInt("lotSize2");
            result.st1 = jsonObject.getInt("st1");
            result.st2 = jsonObject.getInt("st2");
            result.sst1 = jsonObject.getInt("sst1");
            result.sst2 = jsonObject.getInt("sst2");
        } catch (Exception e) {
            logger.error("parseTradeIDQuery error {}", e);
            result.error = new ErrorInfo(
                    ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
            result.tradeID1 = "";
            result.tradeID2 = "";
            result.lotSize1 = 0;
            result.lotSize2 = 0;
            result.st1 = 0;
            result.st2 = 0;
            result.sst1 = 0;
            result.sst2 = 0;
        }
        return result;
    }

    /**
     * Builds one OverseaItem per top-level key of the reply. If any entry fails, the map is
     * cleared, so the caller gets either every item or none, never a partial map, and error is
     * set in that case.
     */
    private OverseaItemMapResult parseOverseaItems(String json) {
        // Items are added in the order dd.keys() yields them, and org.json does not tie that order
        // to the order of the keys in the reply text.
        OverseaItemMapResult result = new OverseaItemMapResult();
        try {
            JSONObject dd = new JSONObject(json);
            Iterator<String> it = dd.keys();
            while(it.hasNext()) {
                String key = it.next();
                JSONObject dc = dd.getJSONObject(key);
                if (dc != null) {
                    // The reply key is used both as the map key and as the first argument to
                    // OverseaItem.
                    result.mOverseaItemMap.put(key, new OverseaItem(key, dc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.mOverseaItemMap.clear();
            result.error = new ErrorInfo(
                    ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return result;
    }

    /**
     * On a parse failure, qtyItem is null and error is set. Callers must check qtyItem for
     * null, not just error.
     */
    private QtyItemResult parseQtyItem(String json) {
        QtyItemResult result = new QtyItemResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The whole reply object is handed to QtyItem. Unlike parseSymbolInfo, nothing is
            // taken from a nested entry.
            result.qtyItem = new QtyItem(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            result.qtyItem = null;
            result.error = new ErrorInfo(
                    ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return result;
    }

    /**
     * Same all-or-nothing rule as parseOverseaItems. A failure on any key empties mXqIdItemMap and
     * sets a parse error.
     */
    private XqIdMapResult parseXqIdItems(String json) {
        XqIdMapResult result = new XqIdMapResult();
        try {
            JSONObject dd = new JSONObject(json);
            Iterator<String> it = dd.keys();
            while(it.hasNext()) {
                String key = it.next();
                JSONObject dc = dd.getJSONObject(key);
                if (dc != null) {
                    // Unlike parseOverseaItems, the key serves only as the map key and is not
                    // passed to XqIdItem.
                    result.mXqIdItemMap.put(key, new XqIdItem(dc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.mXqIdItemMap.clear();
            result.error = new ErrorInfo(
                    ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return result;
    }

    /**
     * optString returns an empty string for a missing key, so a reply with none of the three keys
     * still yields a FilterConfig with no error. JSON that fails to parse also leaves error unset:
     * it only prints the trace, and the three fields are never assigned by this method.
     */
    private FilterConfig parseFilter(String json) {
        FilterConfig result = new FilterConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.mFilter = jsonObject.optString("filter");
            result.mFilterKey = jsonObject.optString("filterKey");
            result.mFilterDefault = jsonObject.optString("filterDefault");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Wraps the decoded text as it is. Nothing is parsed, so this step cannot fail on content.
     */
    private TextResponse parseCamgm(String json) {
        TextResponse result = new TextResponse();
        result.setResponse(json);
        return result;
    }

    /**
     * Same as parseCamgm, but wraps the text in a StringResponse for the CAMGMFS callback path.
     */
    private StringResponse parseCamgmFs(String json) {
        StringResponse result = new StringResponse();
        result.setResponse(json);
        return result;
    }

    /**
     * Maps the reply onto TradingSession by field name with Gson. Any Gson exception makes it
     * return null rather than an object with error set, so null is how failure shows here.
     */
    private TradingSession parseTrustSeqPwd(String json) {
        // the response content is not logged since it carries password data
        logger.debug("parseTrustSeqPwdResult");
        TradingSession qtyItem = null;
        try {
            Gson gson = new Gson();
            qtyItem = gson.fromJson(json, TradingSession.class);

        } catch (Exception e) {
            e.printStackTrace();
            qtyItem = null;
        }

        return qtyItem;
    }





    /**
     * Each dispatch helper makes exactly one callback call with this agent as the source.
     * dispatchInfo, dispatchLotSize and dispatchOversea take no userData, so their callbacks never
     * receive it. The other helpers forward the userData they are given.
     */
    private void dispatchInfo(final TradeCallback _callback, final MarginInfoResult _result) {
        _callback.onInfoResult(this, _result);
    }

    private void dispatchStr(final TradeCallback _callback, final StrResult _result, Object userData) {
        _callback.onStrResult(this, _result, userData);
    }

    private void dispatchLotSize(final TradeCallback _callback, final PairLotSizeResult _result) {
        _callback.onLotSizeResult(this, _result);
    }

    private void dispatchOversea(final TradeCallback _callback, final OverseaItemMapResult _result) {
        _callback.onOverseaResult(this, _result);
    }

    private void dispatchQty(final QtyCallback _callback, final XqIdMapResult _result, Object _userData) {
        _callback.onQtyResult(this, _result, _userData);
    }

    private void dispatchFilter(final FilterCallback _callback, final FilterConfig _result, Object _userData) {
        _callback.onFilterResult(this, _result, _userData);
    }

    private void dispatchCamgm(final CAMGMResultCallback _callback, final TextResponse _result, Object _userData) {
        _callback.onCAMGMResult(this, _result, _userData);
    }

    private void dispatchCamgmFs(final CAMGMFSCallback _callback, final StringResponse _result, Object _userData) {
        _callback.onCAMGMFSResult(this, _result, _userData);
    }

    /**
     * Calls onCAMGMResult like dispatchCamgm does, but on a CAMGMCallback instead of a
     * CAMGMResultCallback, so the tw request reaches a different callback type.
     */
    private void dispatchCamgmTw(final CAMGMCallback _callback, final TextResponse _result, Object _userData) {
        _callback.onCAMGMResult(this, _result, _userData);
    }

    private void dispatchSymbolSearch(final SymbolSearchCallback _callback, final SymbolSearchResult _result, Object userData) {
        _callback.onSymbolSearchResult(this, _result, userData);
    }

    private void dispatchQtyItem(final QtyItemCallback _callback, final QtyItemResult _qtyItemResult, Object _userData) {
        _callback.onQtyItemResult(this, _qtyItemResult, _userData);
    }

    private void dispatchTradeInfo(final TradeInfoCallback _callback, final TradingSession _result, Object _userData) {
        _callback.onResult(this, _result, _userData);
    }

    /**
     * Sends a stock calculation request built from the enum codes and strings given. The reply
     * text is returned as it is in StrResult.strResult, together with strParam, the parameter
     * string of the request. No field of the reply is parsed.
     */
    @Override
    public void sendOrder(ProductType productType, String symbolID, String price, OrderSide orderSide, AccountType accountType, int brokerID, String token, TradeCallback _callback, Object userData) {
        final ModelRequest request = ServiceCommands.buildCalcStockCommand(productType.getVersionCode(), symbolID, price, orderSide.getName(), accountType.getVersionCode(), brokerID, token);
        // Read from the request before sending and captured by the listener, so the result reports
        // the same param that went out.
        final String param = request.param;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StrResult result = new StrResult();
                result.strParam   = param;

                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // The cast is the only step that can throw. A payload that is not a String
                        // raises ClassCastException and becomes a parse error, while a null
                        // payload passes the cast and leaves strResult null.
                        result.strResult = (String) status.data;
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchStr(_callback, result, userData);
            }
        }, userData);
    }

    @Override
    public void sendQueryByTrade(String symbolID, AccountType accountType, int brokerID, String token, TradeCallback _callback, Object userData) {

        // Same reply handling as sendOrder. Only the command builder differs.
        final ModelRequest request = ServiceCommands.buildCalcFutureCommand(symbolID, accountType.getVersionCode(), brokerID, token);
        // As in sendOrder, param is captured so the reply can be paired with the command that was
        // sent.
        final String param = request.param;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StrResult result = new StrResult();
                result.strParam   = param;

                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result.strResult = (String) status.data;
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchStr(_callback, result, userData);
            }
        }, userData);

    }

    @Override
    public void sendQuery(String symbolID, OrderSide orderSide, int brokerID, String token, TradeCallback _callback, Object userData) {

        // Same reply handling as sendOrder, but for a single option leg.
        final ModelRequest request = ServiceCommands.buildCalcOptionCommand(symbolID, orderSide.getName(), brokerID, token);
        final String param = request.param;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StrResult result = new StrResult();
                result.strParam   = param;

                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result.strResult = (String) status.data;
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchStr(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Two-leg variant: both symbols and both sides go into a single command, and the reply still
     * comes back as one raw string.
     */
    @Override
    public void sendQueryPair(String symbolID1, OrderSide orderSide1, String symbolID2, OrderSide orderSide2, int brokerID, String token, TradeCallback _callback, Object userData) {
        final ModelRequest request = ServiceCommands.buildCalc2OptionCommand(symbolID1, orderSide1.getName(), symbolID2,  orderSide2.getName(), brokerID, token);
        final String param = request.param;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StrResult result = new StrResult();
                result.strParam   = param;

                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result.strResult = (String) status.data;
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchStr(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Same as sendOrder plus secondPrice, which is passed to the builder. The reply is handled in
     * the same way.
     */
    @Override
    public void sendOrderWithPrice(ProductType productType, String symbolID, String price, String secondPrice, OrderSide orderSide, AccountType accountType, int brokerID, String token, TradeCallback _callback, Object userData) {
        final ModelRequest request = ServiceCommands.buildCalcRcCommand(productType.getVersionCode(), symbolID, price, secondPrice, orderSide.getName(), accountType.getVersionCode(), brokerID, token);
        final String param = request.param;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StrResult result = new StrResult();
                result.strParam   = param;

                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result.strResult = (String) status.data;
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchStr(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Looks up trade IDs, lot sizes and the st and sst values for a pair of symbols. Null IDs are
     * sent as empty strings rather than rejected, so a request always goes out and the callback is
     * always reached once the reply arrives.
     */
    @Override
    public void requestWithType(String symbolId1, String symbolId2, int brokerID, final TradeCallback _callback, Object userData) {
        if (symbolId1 == null) {
            symbolId1 = "";
        }
        if (symbolId2 == null) {
            symbolId2 = "";
        }

        final ModelRequest request = ServiceCommands.buildGetTradeIdCommand(symbolId1, symbolId2, brokerID);
        // These copies are needed because the parameters were reassigned above and so are not
        // effectively final. The anonymous listener can only capture effectively final locals.
        final String symbolID1 = symbolId1;
        final String symbolID2 = symbolId2;
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                // This default object is dispatched only on a service error or a failed cast. It
                // lacks the symbol IDs, which only the object returned by parseTradeIdQuery
                // carries.
                PairLotSizeResult result = new PairLotSizeResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseTradeIdQuery(symbolID1, symbolID2, (String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchLotSize(_callback, result);
            }
        }, userData);
    }

    /**
     * Resolves symbols into OverseaItems keyed by the reply's top-level keys. symbolIds takes
     * precedence: localSymbolIds is read only when symbolIds is null or empty, so at most one of
     * the two params is non-null when the command is built.
     */
    @Override
    public void requestSymbolList(List<String> symbolIds, List<String> localSymbolIds, TradeCallback _callback, Object userData) {
        String symbolIdParam = null;
        String localIdParam = null;
        StringBuilder sb = new StringBuilder();

        if (symbolIds != null && symbolIds.size() > 0) {
            Iterator<String> iterator = symbolIds.iterator();
            while(iterator.hasNext()) {
                String symbolID  = iterator.next();
                // Entries for which DjHelper.isNullOrEmpty is true are skipped and add no comma. A
                // comma is written only once sb already holds text, so ["S1","S2"] becomes "S1"
                // and then "S1,S2", with no leading comma.
                if (DjHelper.isNullOrEmpty(symbolID)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(symbolID);
            }
            symbolIdParam = sb.toString();
        } else if (localSymbolIds != null && localSymbolIds.size() > 0) {
            // 傳入參數是 List<String>, 要轉為 XX,XX,XX 格式
            Iterator<String> iterator = localSymbolIds.iterator();
            while(iterator.hasNext()) {
                String localID  = iterator.next();
                if (DjHelper.isNullOrEmpty(localID)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(localID);
            }
            localIdParam = sb.toString();
        }

        // If nothing usable was joined, the method returns without sending, and the callback is
        // never called. A non-empty symbolIds never falls back to localSymbolIds, even when every
        // entry in it was skipped.
        if (DjHelper.isNullOrEmpty(symbolIdParam) &&
                DjHelper.isNullOrEmpty(localIdParam)) {
            return;
        }

        final ModelRequest request = ServiceCommands.buildGetTradeIdByKeyCommand(symbolIdParam, localIdParam);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                // Replaced by the parsed map on success. This default object is sent only on a
                // service error or when the payload is not a String.
                OverseaItemMapResult result = new OverseaItemMapResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseOverseaItems((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchOversea(_callback, result);
            }
        }, userData);
    }

    /**
     * Searches for symbols and returns the matches as a list of OverseaItems, with the request
     * token echoed back. A null list returns without sending or calling back. A null token or type
     * is sent as an empty string.
     */
    @Override
    public void requestSymbolSearch(List<String> symbolIDs, String token, String type, SymbolSearchCallback _callback, Object userData) {
        if (symbolIDs == null) {
            return;
        }
        if (token == null) {
            token = "";
        }
        if (type == null) {
            type = "";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = symbolIDs.iterator();
        // Unlike requestSymbolList, entries are joined as they are and none are skipped. The
        // separator is added only when another entry follows, so ["S1","S2","S3"] gives
        // "S1,S2,S3", and an empty list gives "", which is still sent.
        while(iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }

        // A captured copy, because token was reassigned above and cannot be captured itself.
        final String requestToken = token;
        final ModelRequest request = ServiceCommands.buildSearchSymbolCommand(sb.toString(), token, type);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                SymbolSearchResult result = new SymbolSearchResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseSymbolSearch(requestToken, (String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchSymbolSearch(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Expects a JSON array of objects and turns each one, in array order, into an OverseaItem
     * built without a key. The list is stored only after every element has been added, so on any
     * failure symbolSearchItemList stays unassigned and the token is reset to "".
     */
    private SymbolSearchResult parseSymbolSearch(String token, String json) {
        SymbolSearchResult result = new SymbolSearchResult();
        result.token = token;
        try {
            JSONArray dc = new JSONArray(json);
            List<OverseaItem> list = new ArrayList<OverseaItem>();
            for (int i=0;i<dc.length();++i) {
                JSONObject objItem = dc.getJSONObject(i);
                list.add(new OverseaItem(objItem));
            }
            result.symbolSearchItemList = list;
        } catch (Exception e) {
            result.token = "";
            result.error = new ErrorInfo(
                    ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return result;
    }

    /**
     * Same flow as requestSymbolSearch, but the command comes from buildCheckSymbolCommand and a
     * null type defaults to "1" instead of "". Replies go through the same parser and the same
     * callback method.
     */
    @Override
    public void requestSymbolSearchAsync(List<String> symbolIDs, String token, String type, SymbolSearchCallback _callback, Object userData) {
        if (symbolIDs == null) {
            return;
        }
        if (token == null) {
            token = "";
        }
        if (type == null) {
            type = "1";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = symbolIDs.iterator();
        while(iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }

        final String requestToken = token;
        final ModelRequest request = ServiceCommands.buildCheckSymbolCommand(sb.toString(), token, type);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                SymbolSearchResult result = new SymbolSearchResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseSymbolSearch(requestToken, (String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchSymbolSearch(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Fetches one QtyItem for xqId under brokerID. An xqId that DjHelper.isNullOrEmpty rejects
     * makes the method return without sending, so no callback follows.
     */
    @Override
    public void callByIdWithParam(int brokerID, String xqId, QtyItemCallback _callback, Object userData) {
        if (DjHelper.isNullOrEmpty(xqId)) {
            return;
        }

        final ModelRequest request = ServiceCommands.buildQtyLimitByXqIdCommand(brokerID, xqId);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                QtyItemResult result = new QtyItemResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // parseQtyItem catches its own failures, so a bad reply arrives with a
                        // null qtyItem and a parse error.
                        result = parseQtyItem((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchQtyItem(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Same as callByIdWithParam, but keyed by tradeId and built with
     * buildQtyLimitByTradeIdCommand. The same early return applies.
     */
    @Override
    public void requestByIdAsync(int brokerID, String tradeId, QtyItemCallback _callback, Object userData) {
        if (DjHelper.isNullOrEmpty(tradeId)) {
            return;
        }

        final ModelRequest request = ServiceCommands.buildQtyLimitByTradeIdCommand(brokerID, tradeId);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                QtyItemResult result = new QtyItemResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseQtyItem((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchQtyItem(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Variant keyed only by brokerID. With no ID to check, it always sends.
     */
    @Override
    public void callByIdWithData(int brokerID, QtyItemCallback _callback, Object userData) {
        final ModelRequest request = ServiceCommands.buildQtyLimitCommand(brokerID);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                QtyItemResult result = new QtyItemResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseQtyItem((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchQtyItem(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Maps a product code and broker ID to XqIdItems keyed by the reply's top-level keys. Nulls
     * become empty strings, so a request always goes out.
     */
    @Override
    public void requestQty(String productCode, String brokerId, final QtyCallback _callback, Object userData) {
        if (productCode == null) {
            productCode = "";
        }
        if (brokerId == null) {
            brokerId = "";
        }

        final ModelRequest request = ServiceCommands.buildGetXqIdCommand(productCode, brokerId);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                XqIdMapResult result = new XqIdMapResult();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // A bad reply yields an empty map with a parse error, because
                        // parseXqIdItems sets it instead of throwing.
                        result = parseXqIdItems((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchQty(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Fetches filter settings through buildGetMenuCommand and returns them as a FilterConfig.
     * Because parseFilter neither throws nor sets error, the callback sees an error only for a
     * non-zero statusCode or a payload that is not a String.
     */
    @Override
    public void requestSubCompany(String key, String keyVersion, final FilterCallback _callback, Object userData) {
        if (key == null) {
            key = "";
        }
        if (keyVersion == null) {
            keyVersion = "";
        }

        final ModelRequest request = ServiceCommands.buildGetMenuCommand(key, keyVersion);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                FilterConfig result = new FilterConfig();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        result = parseFilter((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchFilter(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Requests CAMGM text for a filter and sends it to a CAMGMResultCallback. Only filter is
     * defaulted to ""; filterKey goes to the builder as given, null included.
     */
    @Override
    public void requestCAMGMFS(String filter, String filterKey, final CAMGMResultCallback _callback, Object userData) {
        if (filter == null) {
            filter = "";
        }

        final ModelRequest request = ServiceCommands.buildCamgmCommand(filter, filterKey);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                TextResponse result = new TextResponse();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // This reply is read as raw bytes rather than a String, so a payload of
                        // any other type throws ClassCastException here and becomes a parse error.
                        // new String(buf) decodes with the platform default charset, so text
                        // outside ASCII depends on that charset.
                        byte[] buf = (byte[]) status.data;
                        String resultStr = new String(buf);
                        result = parseCamgm(resultStr);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchCamgm(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Like requestCAMGMFS, but built with buildCamgmfsCommand, wrapped as a StringResponse and
     * sent to a CAMGMFSCallback. A non-null defaultKey replaces the request's timeout, while null
     * keeps whatever the builder set.
     */
    @Override
    public void requestWithIntegerCallback(String filter, String filterKey, Integer defaultKey, final CAMGMFSCallback _callback, Object userData) {
        if (filter == null) {
            filter = "";
        }

        final ModelRequest request = ServiceCommands.buildCamgmfsCommand(filter, filterKey);
        // 在這裡要塞入正確的 TIMEOUT 值
        if (defaultKey != null) {
            // Set before sendCommand, so the timeout is already on the request object when it is
            // handed over.
            request.timeout = defaultKey;
        }
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                StringResponse result = new StringResponse();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // The payload is decoded with the platform default charset, as in
                        // requestCAMGMFS.
                        byte[] buf = (byte[]) status.data;
                        String resultStr = new String(buf);
                        result = parseCamgmFs(resultStr);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchCamgmFs(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Only filter is defaulted to ""; filterKey reaches the builder as given.
     */
    @Override
    public void requestFilter(String filter, String filterKey, final CAMGMCallback _callback, Object userData) {
        if (filter == null) {
            filter = "";
        }

        // This request uses the tw command variant. Its byte reply is decoded the same way as
        // requestCAMGMFS's, but it goes to a CAMGMCallback.
        final ModelRequest request = ServiceCommands.buildCamgmtwCommand(filter, filterKey);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                TextResponse result = new TextResponse();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        byte[] buf = (byte[]) status.data;
                        String resultStr = new String(buf);
                        result = parseCamgm(resultStr);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchCamgmTw(_callback, result, userData);
            }
        }, userData);
    }

    /**
     * Requests a TradingSession for key through buildTrustSeqPasswordCommand. A null key is sent
     * as "".
     */
    @Override
    public void requestQtyItem(String key, final TradeInfoCallback _callback, Object userData) {
        if (key == null) {
            key = "";
        }

        final ModelRequest request = ServiceCommands.buildTrustSeqPasswordCommand(key);
        mSvcRef.sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef source, Object userData, CommandStatus status) {
                TradingSession result = new TradingSession();
                if (status.statusCode != 0) {
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                } else {
                    try {
                        // parseTrustSeqPwd does not throw, so this catch only sees a payload that
                        // is not a String. When Gson fails, result becomes null, and the callback
                        // then receives null with no error attached.
                        result = parseTrustSeqPwd((String) status.data);
                    } catch (Exception e) {
                        result.error = new ErrorInfo(
                                ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                dispatchTradeInfo(_callback, result, userData);
            }
        }, userData);
    }


}
