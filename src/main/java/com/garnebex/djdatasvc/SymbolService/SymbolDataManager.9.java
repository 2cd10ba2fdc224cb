package com.garnebex.djdatasvc.SymbolService;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.UserDataType;
import com.garnebex.djcore.data.model.result.QuoteResult;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.data.AppBuildInfo;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppServiceHost;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJChartFavIndicatorChartType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJChartFavIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJFavIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJFavIndicatorTAtype;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJSymbolCheckData;
import com.garnebex.djdatasvc.SymbolService.callback.SymbolListCallback;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.api.service.QuoteServiceApi;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;
import dj.util.Triple;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback  {
    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
    private String mDataSet;
    private AppServiceHost mAppSvcHost = null;
    private List<ScriptRef> mFavIndivatorDataList = null;
    private List<ScriptLink> mChartFavIndivatorDataList = null;

    private Object mFavListLocker = new Object();
    private Object mChartFavListLocker = new Object();

    @Override
    public void setTradeFilters(final String symbol, final ProductType ... _tradeTypes){
        if(_tradeTypes == null) return;
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        // The first product type decides which type is reported back in the CheckSymbol event. An
        // empty array would throw here, because only null is checked above.
        final ProductType productType = _tradeTypes[0];
        final StringBuilder marketIdItems = new StringBuilder();
        for (ProductType type : _tradeTypes){
            Exchange market = TradeUtil.getMarketOfType(type);
            if (market != null) {
                // Each market id is added with a leading comma, and the first comma is cut off
                // below. For example, markets 1 and 3 give "1,3". If no market was found, null is
                // sent instead of an empty string.
                marketIdItems.append(",").append(market.getId());
            }
        }
        api.getTypeQuotes(symbol, marketIdItems.length() == 0 ? null : marketIdItems.substring(1), mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJSymbolCheckData data = DjHelper.readXml(DJSymbolCheckData.class, response.getStream());
                    String symbolID = "";
                    // Only the first exchange entry is used. An empty symbol id in the event means
                    // the symbol was not found or the request failed.
                    if (data.mExchData != null){
                        String itemID = data.mExchData.get(0).mItem.ID;
                        String marketID = data.mExchData.get(0).ID;
                        if (itemID != null && marketID != null){
                            // String.format is given no arguments here, so a '%' in the built id
                            // would be read as a format specifier.
                            symbolID = String.format(SymbolId.build(itemID, Exchange.fromId(Integer.valueOf(marketID)), false));
                        }
                    }
                    EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>(symbolID, productType, symbol)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>("", productType, symbol)));
                    logger.debug("checkSymbolID {}", e.getMessage());
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>("", productType, symbol)));
            }
        });
    }

    @Override
    public void setTradeFilter(final String symbol, final ProductType productType) {
        String marketIdItems = TradeUtil.getMarketCodes(productType);
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getTypeQuotes(symbol, marketIdItems, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJSymbolCheckData data = DjHelper.readXml(DJSymbolCheckData.class, response.getStream());
                    String symbolID = "";
                    if (data.mExchData != null){
                        String itemID = data.mExchData.get(0).mItem.ID;
                        String marketID = data.mExchData.get(0).ID;
                        if (itemID != null && marketID != null){
                            symbolID = String.format(SymbolId.build(itemID, Exchange.fromId(Integer.valueOf(marketID)), false));
                        }
                    }
                    EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>(symbolID, productType, symbol)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>("", productType, symbol)));
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.Type.CheckSymbol, new Triple<>("", productType, symbol)));
            }
        });
    }

    @Override
    public void refresh() {
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getPurchaseData(new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String xml = "";
                    InputStream is = response.getStream();
                    if (is != null){
                        byte[] buffer = AppFileUtil.readBytes(is);
                        if (buffer != null && buffer.length > 0){
                            xml = new String(buffer, Charsets.UTF_8);
                        }
                        logger.debug("getPurchaseData {}", xml);
                    }
                    // An empty or missing body is parsed as "", and a parse failure is reported as
                    // a null result.
                    QuoteItemResult result = DjHelper.readXmlString(QuoteItemResult.class, xml);
                    EventBus.post(new DataEvent(DataEvent.Type.GetPurchaseData, result));
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.Type.GetPurchaseData, null));
                    logger.error("getPurchaseData {}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                logger.error("getPurchaseData {}", exception);
                EventBus.post(new DataEvent(DataEvent.Type.GetPurchaseData, null));
            }
        });
    }

    @Override
    public void clearAll() {
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getAuctionData(new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String xml = "";
                    InputStream is = response.getStream();
                    if (is != null){
                        byte[] buffer = AppFileUtil.readBytes(is);
                        if (buffer != null && buffer.length > 0){
                            xml = new String(buffer, Charsets.UTF_8);
                        }
                        logger.debug("getAuctionData {}", xml);
                    }
                    // A missing body becomes "". Any parse error, like a service error, posts a
                    // null result.
                    QuoteResult result = DjHelper.readXmlString(QuoteResult.class, xml);
                    EventBus.post(new DataEvent(DataEvent.Type.GetAuctionData, result));
                } catch (Exception e) {
                    logger.error("getAuctionData {}", e);
                    EventBus.post(new DataEvent(DataEvent.Type.GetAuctionData, null));
                }
            }

            @Override
            public void onError(ServiceException exception) {
                logger.error("getAuctionData {}", exception);
                EventBus.post(new DataEvent(DataEvent.Type.GetAuctionData, null));
            }
        });
    }

    public void loadFavIndicatorData(){
        AppBuildInfo buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        api.getFavIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    synchronized (mFavListLocker) {
                        // The server revision header is recorded before parsing. If the XML later
                        // fails to parse, the version has still been updated.
                        String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        UserDataVersionManager.getInstance().setLastVersion(UserDataType.FavIndicator, strVer);

                        DJFavIndicatorData data = DjHelper.readXml(DJFavIndicatorData.class, response.getStream());
                        List<DJFavIndicatorTAtype> list = data.mFavIndicator.mTAtypeList;
                        ArrayList<ScriptRef> groupDataList=new ArrayList<>();
                        // When the response has no items, the cached list is still created or
                        // cleared, so afterwards it is empty rather than null and counts as
                        // loaded.
                        if(list != null){
                            for(DJFavIndicatorTAtype item : list){
                                final ScriptRef ctgItem = new ScriptRef(
                                        item.ID,
                                        item.IndGroupID == null ? "" : item.IndGroupID,
                                        item.ScriptGUID == null ? "" : item.ScriptGUID
                                );
                                groupDataList.add(ctgItem);
                            }
                            if(mFavIndivatorDataList == null){
                                mFavIndivatorDataList = new ArrayList<ScriptRef>();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mFavIndivatorDataList.clear();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }
                        }else{
                            if(mFavIndivatorDataList == null){
                                mFavIndivatorDataList = new ArrayList<ScriptRef>();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mFavIndivatorDataList.clear();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }
                        }
                        // Listeners get TRUE on success, FALSE on a service error, and null when
                        // parsing fails.
                        EventBus.post(new DataEvent(DataEvent.Type.FavIndicator, new Boolean(true)));
                    }
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.Type.FavIndicator, null));
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.Type.FavIndicator, new Boolean(false)));
            }
        });
    }

    @Override
    public void setAlerts(List<ScriptRef> items) {
        synchronized (mFavListLocker) {
            // Changes are dropped, with no upload, until the list has loaded once. An empty list
            // that has loaded still counts as loaded and is replaced and uploaded.
            if (mFavIndivatorDataList != null){
                mFavIndivatorDataList.clear();
                mFavIndivatorDataList.addAll(items);
                // This runs while the lock is still held. uploadFavIndicator calls getAlerts,
                // which takes the same lock again; that is allowed because Java monitors are
                // reentrant.
                uploadFavIndicator();
            }
        }
    }

    public void uploadFavIndicator(){
        List<ScriptRef> conditionArray = getAlerts();
        // A null result means the list had not loaded; getAlerts has already started a load, so
        // nothing is sent now.
        if (conditionArray == null){
            return;
        }

        AppBuildInfo buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        String strXml = buildFavIndicatorXml(conditionArray);
        // The inner format has one placeholder, so only "100" is used for Version and the extra
        // "0" argument is ignored. The result looks like <Result><FavIndicator
        // Version="100">...</FavIndicator></Result>.
        strXml = String.format("%s%s%s%s%s", "<Result>", String.format("<FavIndicator Version=\"%s\">", "100", "0"),
                strXml, "</FavIndicator>", "</Result>");

        // The uploading flag is set before the request starts and cleared in both callbacks, so it
        // never stays set after a completed response or error.
        UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, true);
        api.setFavIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, strXml, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                final String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                UserDataVersionManager.getInstance().setLastVersion(UserDataType.FavIndicator, strVer);
                UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.Type.WebAPIResponse, Pair2.of(new Boolean(true), "FAVINDICATOR")));
            }

            @Override
            public void onError(ServiceException exception) {
                UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.Type.WebAPIResponse, Pair2.of(new Boolean(false), "FAVINDICATOR")));
            }
        });

    }

    /**
     * Each item becomes one self-closing TAType element. Empty group and GUID attributes are left
     * out, and values are inserted without XML escaping.
     */
    public String buildFavIndicatorXml(List<ScriptRef> list){
        String sXml = "";
        for(final ScriptRef item : list){
            String tmpXml = String.format("<TAType ID=\"%s\"", item.getId());
            if (!DjHelper.isNullOrEmpty(item.getIndGroupId())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("IndGroupID=\"%s\"", item.getIndGroupId()));
            }
            if (!DjHelper.isNullOrEmpty(item.getScriptGuid())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("ScriptGUID=\"%s\"", item.getScriptGuid()));
            }
            tmpXml = String.format("%s%s", tmpXml, "/>");
            sXml += tmpXml;
        }
        return sXml;
    }
    @Override
    public List<ScriptRef> getAlerts() {
        synchronized (mFavListLocker) {
            // A null cached list means nothing has loaded yet. The call starts an asynchronous
            // load and returns null at once, so the first caller gets null and has to wait for the
            // FavIndicator event, then ask again.
            if(mFavIndivatorDataList == null){
                loadFavIndicatorData();
                return null;
            }else {
                List<ScriptRef> buffer = new ArrayList<>();
                // Collections.copy needs the destination to already hold at least as many elements
                // as the source, so the buffer is first filled with nulls to that size. The copy
                // is then overwritten element by element, and callers get a separate list they can
                // change without touching the cached one.
                Collections.addAll(buffer, new ScriptRef[mFavIndivatorDataList.size()]);
                Collections.copy(buffer, mFavIndivatorDataList);
                return buffer;
            }
        }
    }

    public void loadChartFavIndicatorData(){
        AppBuildInfo buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        api.getFavTickIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    synchronized (mChartFavListLocker) {
                        String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        // The chart load records its revision under UserDataType.FavIndicator, the
                        // same slot the indicator list uses.
                        UserDataVersionManager.getInstance().setLastVersion(UserDataType.FavIndicator, strVer);

                        DJChartFavIndicatorData data = DjHelper.readXml(DJChartFavIndicatorData.class, response.getStream());
                        List<DJChartFavIndicatorChartType> list = data.mFavIndicator.mIndicatorTypeList;
                        ArrayList<ScriptLink> groupDataList=new ArrayList<>();
                        // A response with no entries leaves an empty, non-null list, which marks
                        // the chart list as loaded.
                        if(list != null){
                            for(DJChartFavIndicatorChartType item : list){
                                final ScriptLink ctgItem = new ScriptLink(
                                        item.ID,
                                        item.IndGroupID == null ? "" : item.IndGroupID,
                                        item.ScriptGUID == null ? "" : item.ScriptGUID
                                );
                                groupDataList.add(ctgItem);
                            }
                            if(mChartFavIndivatorDataList == null){
                                mChartFavIndivatorDataList = new ArrayList<ScriptLink>();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mChartFavIndivatorDataList.clear();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }
                        }else{
                            if(mChartFavIndivatorDataList == null){
                                mChartFavIndivatorDataList = new ArrayList<ScriptLink>();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mChartFavIndivatorDataList.clear();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }
                        }
                        // The event value is TRUE on success, FALSE on a service error, and null
                        // on a parse failure.
                        EventBus.post(new DataEvent(DataEvent.Type.ChartFavIndicator, new Boolean(true)));
                    }
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.Type.ChartFavIndicator, null));
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.Type.ChartFavIndicator, new Boolean(false)));
            }
        });
    }

    @Override
    public void setSymbolList(List<ScriptLink> items) {
        synchronized (mChartFavListLocker) {
            // Until the chart list has loaded once, changes are ignored and nothing is uploaded.
            if (mChartFavIndivatorDataList != null){
                mChartFavIndivatorDataList.clear();
                mChartFavIndivatorDataList.addAll(items);
                // This is called with the lock held. getSymbolList takes the same lock again,
                // which works because Java monitors are reentrant.
                uploadChartFavIndicator();
            }
        }
    }

    public void uploadChartFavIndicator(){
        List<ScriptLink> conditionArray = getSymbolList();
        if (conditionArray == null){
            return;
        }

        AppBuildInfo buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        String strXml = buildChartFavIndicatorXml(conditionArray);
        // The same wrapper as the indicator upload is used here, with Version "100"; the extra "0"
        // argument is ignored by the format.
        strXml = String.format("%s%s%s%s%s", "<Result>", String.format("<FavIndicator Version=\"%s\">", "100", "0"),
                strXml, "</FavIndicator>", "</Result>");

        // The chart upload sets and clears the same FavIndicator uploading flag and version as the
        // indicator upload, so the two share one state.
        UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, true);
        api.setFavTickIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, strXml, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                final String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                UserDataVersionManager.getInstance().setLastVersion(UserDataType.FavIndicator, strVer);
                UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.Type.WebAPIResponse, Pair2.of(new Boolean(true), "CHARTFAVINDICATOR")));
            }

            @Override
            public void onError(ServiceException exception) {
                UserDataVersionManager.getInstance().setUploading(UserDataType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.Type.WebAPIResponse, Pair2.of(new Boolean(false), "CHARTFAVINDICATOR")));
            }
        });

    }

    /**
     * This builds IndicatorType elements following the same rules as buildFavIndicatorXml.
     */
    public String buildChartFavIndicatorXml(List<ScriptLink> list){
        String sXml = "";
        for(final ScriptLink item : list){
            String tmpXml = String.format("<IndicatorType ID=\"%s\"", item.getId());
            if (!DjHelper.isNullOrEmpty(item.getIndGroupId())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("IndGroupID=\"%s\"", item.getIndGroupId()));
            }
            if (!DjHelper.isNullOrEmpty(item.getScriptGuid())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("ScriptGUID=\"%s\"", item.getScriptGuid()));
            }
            tmpXml = String.format("%s%s", tmpXml, "/>");
            sXml += tmpXml;
        }
        return sXml;
    }
    @Override
    public List<ScriptLink> getSymbolList() {
        synchronized (mChartFavListLocker) {
            // A null list means nothing has loaded yet. This starts an asynchronous load and
            // returns null, so the caller has to wait for the ChartFavIndicator event, then call
            // again.
            if(mChartFavIndivatorDataList == null){
                loadChartFavIndicatorData();
                return null;
            }else {
                List<ScriptLink> buffer = new ArrayList<>();
                // The buffer is padded with nulls to the source size because Collections.copy
                // throws IndexOutOfBoundsException when the destination is shorter. Callers
                // receive a separate list, not the cached one.
                Collections.addAll(buffer, new ScriptLink[mChartFavIndivatorDataList.size()]);
                Collections.copy(buffer, mChartFavIndivatorDataList);
                return buffer;
            }
        }
    }
    /**
     * 商品定義檔有包含此代碼則表是某一個sidebar群組
     */
    @Override
    public boolean hasKey(final String strItemBookCode) {
        // This is true only when the SidebarPortfolio tree has a PORTFOLIO group that contains
        // this code. If the tree or the group is missing, it returns false.
        boolean rtnVal = false;
        final SymbolTree content = findRequest(DataCategory.SidebarPortfolio);
        final SymbolTree groupChild = content == null ? null : content.findChild("PORTFOLIO");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }

    /**
     * This is true when the code sits under FREQACT in the Sidebar tree.
     */
    public boolean isFreqActSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        final SymbolTree content = findRequest(DataCategory.Sidebar);
        final SymbolTree groupChild = content == null ? null : content.findChild("FREQACT");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }
    /**
     * This is true when the code sits under TREASURYSTOCK in the SidebarPortfolio tree.
     */
    public boolean isTreasuryStockSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        final SymbolTree content = findRequest(DataCategory.SidebarPortfolio);
        final SymbolTree groupChild = content == null ? null : content.findChild("TREASURYSTOCK");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }
    private void loadSidebarCategories(){
        processGroupBundleFile(DataCategory.SymbolSearch);

        processGroupBundleFile(DataCategory.Sidebar);

        processGroupBundleFile(DataCategory.SidebarPortfolio);
    }
    /**
     * 商品定義檔有包含此代碼則表是某一個sidebar群組
     */
    private boolean isRecentOrSidebarSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        // The checks run in order and stop at the first match. RECENTSYMBOL is matched regardless
        // of case, and a null code would throw here.
        if(strItemBookCode.equalsIgnoreCase("RECENTSYMBOL"))
            rtnVal = true;
        else if(hasKey(strItemBookCode))
            rtnVal = true;
        else if(isFreqActSymbol(strItemBookCode))
            rtnVal = true;
        else if(isTreasuryStockSymbol(strItemBookCode))
            rtnVal = true;
        return rtnVal;
    }
}
