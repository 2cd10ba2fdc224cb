/*
 * Builds and starts HTTP requests against one web service, with one public method per endpoint.
 * Every method runs the same chain: create a new BaseRequest, apply the shared RequestConfigurer,
 * set GET or POST, and set a path whose fixed query string holds the values that never change for
 * that endpoint. The chain then adds the caller's values as query parameters, a header or a body,
 * attaches the callback and calls execute() last. The only state is the configurer, which is read
 * on each call and never reassigned after construction. The getuserdata/setuserdata methods mostly
 * come as read/write groups that share a d= dataset name, and some of them also send a revision or
 * last-modified header.
 */
package com.garnebex.djdatasvc.WebService.client.xqm;

import android.text.TextUtils;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * Execute requests to XQMSvc service.
 */
@SuppressWarnings("SpellCheckingInspection")
public class QuoteServiceApi {

    /**
     * Used as a request header by getSymbolListRevision, setSymbolList, replaceSymbolList,
     * getFavApp and getHomePageInfo, each of which passes the caller's revision string through
     * unchanged; being private, only this class sends it.
     */
    private static final String USERDAtA_HEADER_VERSION = "X-Xqmsvc-Userdata-Rev";
    /**
     * Sent by both getFreqUsedQuote and setFreqUsedQuote, so the read and the write of that
     * dataset carry the same header name with the value the caller supplies; it is public, so
     * other code can refer to the same header name.
     */
    public static final String BUNDLE_HEADER_LASTMODIFIED = "X-XQMSVC-LASTMODIFIED";

    /**
     * Set once by the constructor and passed to configure() at the start of every request chain,
     * so all endpoints in this class share one configuration.
     */
    private RequestConfigurer mRequestSetting;

    public QuoteServiceApi(RequestConfigurer config) {
        // Stored as given, with no check; it is only applied later, each time a request method
        // builds a new BaseRequest.
        mRequestSetting = config;
    }

    public BaseRequest<String> setDeviceToken(String aParam, String bParam, String cParam, String dParam, String eParam, String fParam, RequestCallback<String> callback) {
        // Each caller value goes to a one-letter key in parameter order, aParam to "a" through
        // fParam to "f", while enc=1 is already fixed in the path; the callback is set before
        // execute() so it is attached by the time the request is started.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/SetDeviceToken.aspx?enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("d", dParam)
                .addQueryParam("e", eParam)
                .addQueryParam("f", fParam)
                .setRequestCallback(callback)
                .execute();
    }

    //取得推播訂閱商品
    public BaseRequest<String> getPushMsgSubscribe(String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Follows the same chain as setDeviceToken but adds only "a", "b" and "c" to the fixed
        // enc=1 path.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/GetPushMsgSubscribe.aspx?enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getFreqUsedQuote(String headerLastModify, String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // The dataset name, e=100 and f=TW are fixed in the path, so every call reads the same
        // dataset; the caller supplies only "a" to "c" and the last-modified header value.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQM.FreqUsedQuote&e=100&f=TW&enc=1")
                .addHeader(BUNDLE_HEADER_LASTMODIFIED, headerLastModify)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> setFreqUsedQuote(String headerLastModify, String aParam, String bParam, String cParam, String gParam, RequestCallback<String> callback) {
        // Write counterpart of getFreqUsedQuote: same dataset and same header, but POST, with g=1
        // fixed in the path while the argument named gParam is sent as the request body, not as a
        // "g" query parameter.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQM.FreqUsedQuote&e=100&f=TW&g=1&enc=1")
                .addHeader(BUNDLE_HEADER_LASTMODIFIED, headerLastModify)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gParam)
                .setRequestCallback(callback)
                .execute();
    }


    //更新代號清單
    public BaseRequest<String> mergeSymbolList(String aParam, String bParam, String dParam, String eParam, RequestCallback<String> callback) {
        // Sends "a", "b", "d" and "e" but no "c", and the path has no .aspx suffix, unlike most
        // endpoints in this class.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/MergeSymbolList?enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("d", dParam)
                .addQueryParam("e", eParam)
                .setRequestCallback(callback)
                .execute();
    }

    //------------SymbolList Start------------
    //取得代號清單版號
    public BaseRequest<String> getSymbolListRevision(String revision, String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Uses exactly the same path as getSymbolList; the two requests differ only in that this
        // one sends the revision header and no "i", while getSymbolList sends "i" and no header.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQ.SymbolList&e=100&f=TW&enc=1")
                .addHeader(USERDAtA_HEADER_VERSION, revision)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    //取得代號清單
    public BaseRequest<String> getSymbolList(String aParam, String bParam, String cParam, String iParam, RequestCallback<String> callback) {
        // For example, with iParam "X" this produces the getSymbolListRevision request without the
        // revision header and with i=X added.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQ.SymbolList&e=100&f=TW&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("i", iParam)
                .setRequestCallback(callback)
                .execute();
    }

    //更新代號清單
    public BaseRequest<String> setSymbolList(String revision, String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // POSTs gBody to the SymbolList dataset with g=2; replaceSymbolList is identical except
        // for g=4, so the g value fixed in the path is the only thing that tells these two writes
        // apart.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQ.SymbolList&e=100&f=TW&g=2&enc=1")
                .addHeader(USERDAtA_HEADER_VERSION, revision)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    //更新代號清單
    public BaseRequest<String> replaceSymbolList(String revision, String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // Carries the same revision header and body handling as setSymbolList, so the caller
        // passes the revision it holds for both kinds of write.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQ.SymbolList&e=100&f=TW&g=4&enc=1")
                .addHeader(USERDAtA_HEADER_VERSION, revision)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    //------------ SymbolList End ------------

    public BaseRequest<String> getBrowseHistory(String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Reads the browse history dataset without any header; neither this nor setBrowseHistory
        // sends a revision or last-modified value, unlike the FreqUsedQuote and SymbolList
        // methods.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQM.BrowseHistory&e=100&f=TW&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> setBrowseHistory(String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // Writes the same d, e and f as getBrowseHistory, using POST with g=2 fixed and gBody as
        // the body.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQM.BrowseHistory&e=100&f=TW&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getAutoStrategyByUser(String aParam, String bParam, RequestCallback<String> callback) {
        // Only "a" and "b" come from the caller; this is a separate .aspx endpoint, so no dataset
        // name is in the path.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/GetXSAutoStrategyByUser.aspx?enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * The feat values are sent as one comma-separated parameter.
     */
    public BaseRequest<String> getFeatureQuotes(String aParam, String bParam, String type, String lang, String productType, String cParam, String[] feat, RequestCallback<String> callback) {
        // productType is sent under the lowercase key "producttype". For feat, {"A","B"} becomes
        // feat=A,B, a one-element array gives that element with no comma, and an empty array gives
        // an empty string.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=2")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .addQueryParam("producttype", productType)
                .addQueryParam("feat", TextUtils.join(",", feat))
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getXqmData(String aParam, RequestCallback<String> callback) {
        // type=XQM is fixed in the path, so callers pass only "a"; getTypeXqmData is the op=31
        // counterpart that also takes "b".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=3&type=XQM")
                .addQueryParam("a", aParam)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypedQuotes(String aParam, String bParam, String cParam, String type, RequestCallback<String> callback) {
        // The getdata.aspx methods from here on share one path and differ by the op value fixed in
        // it and by which of a to e, type, lang and time they send; op=4 adds a, b, c and type.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=4")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypedQuotesByKey(String aParam, String bParam, String type, RequestCallback<String> callback) {
        // getTypedQuotesByKey, getKeyedQuotes and getKeyedQuotesByType all send the same keys a, b
        // and type, so the op value 5, 6 or 7 in the path is the only difference between their
        // requests.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=5")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getKeyedQuotes(String aParam, String bParam, String type, RequestCallback<String> callback) {
        // Same parameters as getTypedQuotesByKey, sent with op=6.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=6")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getKeyedQuotesByType(String aParam, String bParam, String type, RequestCallback<String> callback) {
        // Same parameters again, sent with op=7.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=7")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangData(String aParam, String type, String lang, RequestCallback<String> callback) {
        // Sends "a", "type" and "lang" with no "b", unlike most getdata.aspx calls here.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=8")
                .addQueryParam("a", aParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangTimeData(String aParam, String bParam, String cParam, String dParam, String type, String lang, RequestCallback<String> callback) {
        // op=9 sends "a" to "d" with type and lang; getTypeLangTimeRangeData (op=10) sends the
        // same keys plus "time".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=9")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("d", dParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangTimeRangeData(String aParam, String bParam, String cParam, String dParam, String type, String lang, String time, RequestCallback<String> callback) {
        // Identical to getTypeLangTimeData apart from op=10 and the extra "time" key.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=10")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("d", dParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .addQueryParam("time", time)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangTimeSpanData(String aParam, String bParam, String type, String lang, String time, RequestCallback<String> callback) {
        // op=11 sends "a", "b", type, lang and time, but neither "c" nor "d".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=11")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .addQueryParam("time", time)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getGroupedQuotes(String aParam, String bParam, String cParam, String dParam, String eParam, String type, String lang, RequestCallback<String> callback) {
        // op=12 sends every letter from "a" to "e" plus type and lang.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=12")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("d", dParam)
                .addQueryParam("e", eParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getMarketQuotes(String aParam, int bParam, int cParam, String dParam, String eParam, int fParam, int gParam,
                                               String type, String lang, RequestCallback<String> callback) {
        // The int arguments go through String.valueOf, so bParam 20 is sent as b=20 and -1 as
        // b=-1; h=G is fixed in the path, so a caller cannot choose "h" here.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=13&h=G")
                .addQueryParam("a", aParam)
                .addQueryParam("b", String.valueOf(bParam))
                .addQueryParam("c", String.valueOf(cParam))
                .addQueryParam("d", dParam)
                .addQueryParam("e", eParam)
                .addQueryParam("f", String.valueOf(fParam))
                .addQueryParam("g", String.valueOf(gParam))
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getMarketQuotesById(String aParam, int bParam, int cParam, int dParam, String eParam,
                                                   String fParam, int gParam, String hParam, String type, String lang, RequestCallback<String> callback) {
        // op=14A with i=G fixed in the path; b, c, d and g are ints converted with String.valueOf
        // (dParam 0 is sent as d=0), while e, f and h are passed as strings.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=14A&i=G")
                .addQueryParam("a", aParam)
                .addQueryParam("b", String.valueOf(bParam))
                .addQueryParam("c", String.valueOf(cParam))
                .addQueryParam("d", String.valueOf(dParam))
                .addQueryParam("e", eParam)
                .addQueryParam("f", fParam)
                .addQueryParam("g", String.valueOf(gParam))
                .addQueryParam("h", hParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getWarrantSearch(String aParam, String bParam, String cParam, String hParam, RequestCallback<String> callback) {
        // Adds "h" on top of "a" to "c", so warrant-search reads take one more value than the
        // other getuserdata reads in this class.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQM.WarrantSearch&e=100&f=TW&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("h", hParam)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> setWarrantSearch(String aParam, String bParam, String cParam, String hParam, String gBody, RequestCallback<String> callback) {
        // Write counterpart of getWarrantSearch: same dataset and the same "h" key, POST with g=2
        // fixed and gBody as the body.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQM.WarrantSearch&e=100&f=TW&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("h", hParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangQuotes(String aParam, String bParam, String type, String lang, RequestCallback<String> callback) {
        // op=15 and op=16 take the identical keys a, b, type and lang, so only the op number in
        // the path separates their requests.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=15")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeLangQuotesAlt(String aParam, String bParam, String type, String lang, RequestCallback<String> callback) {
        // Same parameters as getTypeLangQuotes, sent with op=16.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=16")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> setWarrantServiceBody(String aParam, String bParam, String cParam, String type, String lang, String gBody, RequestCallback<String> callback) {
        // POSTs to getdata.aspx with op=18 and exchtype=1 fixed, sending gBody as the body; it is
        // the only getdata.aspx call in this class that uses POST.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/getdata.aspx?op=18&exchtype=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("type", type)
                .addQueryParam("lang", lang)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getIndexedData(int aParam, String type, RequestCallback<String> callback) {
        // The int aParam goes through String.valueOf, so 3 is sent as a=3.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=19")
                .addQueryParam("a", String.valueOf(aParam))
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeData(String aParam, String type, RequestCallback<String> callback) {
        // op=21 sends only "a" and "type".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=21")
                .addQueryParam("a", aParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest getGroupData(String aParam, String bParam, String cParam, String type, String gid, RequestCallback<String> callback) {
        // Declares the raw BaseRequest return type instead of BaseRequest<String>, so callers get
        // the result without its type argument even though the chain is built as
        // BaseRequest<String>; it also sends a key named "gid" rather than a single letter.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=22")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .addQueryParam("type", type)
                .addQueryParam("gid", gid)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getCategoryData(String type, RequestCallback<String> callback) {
        // Apart from type, every value is fixed in the path: op=23, cat=1 and exch=1.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=23&cat=1&exch=1")
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getSubjectPairData(String aParam, String bParam, String type, RequestCallback<String> callback) {
        // aParam and bParam go out as "sid1" and "sid2", not as "a" and "b"; getSubjectData uses
        // the same op=24 path with sid1 only.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=24")
                .addQueryParam("sid1", aParam)
                .addQueryParam("sid2", bParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getSubjectData(String aParam, String type, RequestCallback<String> callback) {
        // Builds the same op=24 request as getSubjectPairData but without "sid2".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=24")
                .addQueryParam("sid1", aParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getTypeQuotes(String aParam, String bParam, String type, RequestCallback<String> callback) {
        // op=28 sends "a", "b" and "type".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=28")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("type", type)
                .setRequestCallback(callback)
                .execute();
    }

    //------------FavIndicator Start------------
    //更新使用者偏好指標設定
    public BaseRequest<String> setFavIndicator(String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // POST with g=2 to XQ.FavIndicator and no "h" in the path, so this and getFavIndicator
        // address the dataset without the TickIndicator value that the tick methods fix in their
        // paths.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQ.FavIndicator&e=100&f=TW&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    //取得使用者偏好指標設定
    public BaseRequest<String> getFavIndicator(String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Read counterpart of setFavIndicator, with the same d, e and f and no "h".
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQ.FavIndicator&e=100&f=TW&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    //取得使用者偏好Tick指標設定
    public BaseRequest<String> getFavTickIndicator(String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Same dataset as getFavIndicator but with h=TickIndicator fixed in the path;
        // setFavTickIndicator writes with the same "h", so the tick read and write use matching
        // paths.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQ.FavIndicator&e=100&f=TW&h=TickIndicator&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    //更新使用者偏好Tick指標設定
    public BaseRequest<String> setFavTickIndicator(String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // Same path as getFavTickIndicator plus g=2, with gBody sent as the POST body.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQ.FavIndicator&e=100&f=TW&h=TickIndicator&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }
    //------------FavIndicator End------------

    //------------FavApp Start------------
    //取得使用者最愛App設定
    public BaseRequest<String> getFavApp(String headerVersion, String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Reads XQM.FavAppV1 with the revision header, while setFavApp writes the same dataset
        // without any header.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQM.FavAppV1&e=100&f=TW&enc=1")
                .addHeader(USERDAtA_HEADER_VERSION, headerVersion)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    //更新使用者最愛App設定
    public BaseRequest<String> setFavApp(String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // No revision header here, unlike getFavApp; POST with g=2 fixed and gBody as the body.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQM.FavAppV1&e=100&f=TW&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }
    //------------FavApp End------------

    //取得認購/售權證列表
    public BaseRequest<String> getWarrantService(String gBody, RequestCallback<String> callback) {
        // POSTs gBody to a separate endpoint with no query parameters at all, not even enc.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/gettwwarrantsvc.aspx")
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getOp29Data(RequestCallback<String> callback) {
        // op=29 takes no caller values, so the request is only the fixed path, the method and the
        // callback.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=29")
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> getOp30Data(RequestCallback<String> callback) {
        // Like getOp29Data, with op=30 as the only value.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=30")
                .setRequestCallback(callback)
                .execute();
    }

    //------------HomePageInfo Start------------
    //取得編輯首頁的款式
    public BaseRequest<String> getHomePageInfo(String headerVersion, String aParam, String bParam, String cParam, RequestCallback<String> callback) {
        // Same shape as getFavApp: the revision header is sent on this read, while setHomePageInfo
        // sends none.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getuserdata.aspx?d=XQM.HomePageInfo&e=100&f=TW&enc=1")
                .addHeader(USERDAtA_HEADER_VERSION, headerVersion)
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setRequestCallback(callback)
                .execute();
    }

    //更新編輯首頁的款式
    public BaseRequest<String> setHomePageInfo(String aParam, String bParam, String cParam, String gBody, RequestCallback<String> callback) {
        // POST with g=2 fixed and gBody as the body, against the same dataset as getHomePageInfo.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/setuserdata.aspx?d=XQM.HomePageInfo&e=100&f=TW&g=2&enc=1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }
    //------------HomePageInfo End------------

    public BaseRequest<String> getTypeXqmData(String aParam, String bParam, RequestCallback<String> callback) {
        // op=31 with type=XQM fixed in the path; only "a" and "b" come from the caller.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/getdata.aspx?op=31&type=XQM")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .setRequestCallback(callback)
                .execute();
    }

    //刪除使用者資料
    public BaseRequest<String> deleteUserData(String aParam, String bParam, String cParam, Object gBody, RequestCallback<String> callback) {
        // enc=1 is added with addQueryParam instead of being written into the path as in the other
        // methods, and the path has no .aspx suffix; the body is typed Object, so setBody gets
        // whatever the caller passes, not only a String.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/DeleteUserData")
                .addQueryParam("enc", "1")
                .addQueryParam("a", aParam)
                .addQueryParam("b", bParam)
                .addQueryParam("c", cParam)
                .setBody(gBody)
                .setRequestCallback(callback)
                .execute();
    }

    public BaseRequest<String> sendXqUrlEmail(String aParam, RequestCallback<String> callback) {
        // fmt=xml is fixed in the path and no enc is sent; "a" is the only caller value.
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/SendXQUrlEmail?fmt=xml")
                .addQueryParam("a", aParam)
                .setRequestCallback(callback)
                .execute();
    }
}
