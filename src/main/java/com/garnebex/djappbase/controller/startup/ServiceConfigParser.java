/*
 * Builds SpotSvcSiteManager objects that map trade-system IDs to sites, where each site holds
 * broker entries and their connection endpoints. The data comes either from a service XML document
 * or from the cached broker configuration. On the XML path, parseServiceElements visits each
 * Service element, parseService keeps only XQMSpot and SA types, parseServiceLocation turns each
 * ServiceLocation into a BrokerEntry, and parseServer turns each Server into a TCP, WebSocket,
 * Normal or long-polling endpoint. loadBrokerServices takes the other path, reading
 * TradeDataManager's trade cache and each broker's spot server from ServerConfigManager.
 */
package com.garnebex.djappbase.controller.startup;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.net.endpoint.NormalEndPoint;
import com.garnebex.djcoretrade.net.endpoint.LongPollingEndPoint;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.net.endpoint.WebSocketEndPoint;

import dj.xml.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceConfigParser {

    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigParser.class);

    static final String NODE_SERVICE = "Service";
    static final String NODE_SERVICELOCATION = "ServiceLocation";
    static final String NODE_SERVER = "Server";

    static final String ATTR_TYPE = "Type";
    static final String VALUE_XQMSPOT = "XQMSpot";
    static final String VALUE_TRADESPOT = "TradeSpot";
    static final String VALUE_SA = "SA";

    static final String ATTR_ID = "ID";

    static final String ATTR_NAME = "Name";

    static final String ATTR_VALUE = "Value";
    static final String VALUE_TCP = "TCP";
    static final String VALUE_NORMAL = "Normal";
    static final String VALUE_RTHTTP = "RTHTTP";
    static final String VALUE_WS = "WS";

    static final String ATTR_TS = "TS";

    /**
     * Parses the XML string and passes its root element on; parse failures propagate to the caller
     * as exceptions.
     */
    public SpotSvcSiteManager parseServices(String xml) throws Exception {
        Document doc = XmlUtil.parseXml(xml);
        return parseServiceElements(doc.getDocumentElement());
    }

    public SpotSvcSiteManager loadBrokerServices() throws Exception {
        SpotSvcSiteManager svcSiteManager = new SpotSvcSiteManager();

        addBrokerServices(svcSiteManager);

        return svcSiteManager;
    }

    public SpotSvcSiteManager parseServiceElements(Element el) throws Exception {

        SpotSvcSiteManager manager = new SpotSvcSiteManager();

        NodeList serviceList = el.getElementsByTagName(NODE_SERVICE);

        // getElementsByTagName searches all descendants, not only direct children, so Service
        // elements nested at any depth are visited.
        for(int i = 0; i < serviceList.getLength(); i++) {
            Element item = (Element)serviceList.item(i);
            SpotSvcSiteManager.SpotSvcSite site = parseService(item);
            if (site == null) {
                continue;
            }

            // The SA address is kept in the app settings instead of the site map
            if( site.mTSID.equalsIgnoreCase(VALUE_SA)){
                EncryptedPreference encryptedPreference = AppContextHolder.getAppSetting();
                // The first endpoint of the first location is written only when app settings exist
                // and that location has at least one endpoint; otherwise the SA service is dropped
                // without being stored anywhere.
                if(encryptedPreference != null && !site.mListSvcLocation.isEmpty()
                        && site.mListSvcLocation.get(0).getEndPointCount() > 0) {
                    encryptedPreference.putString(
                            VALUE_SA,
                            site.mListSvcLocation.get(0).getEndPoint(0).getAddress(),
                            false);
                }
            }
            else {
                manager.mSpotSvcSiteMap.put(site.mTSID, site);
            }
        }

        return manager;
    }


    private SpotSvcSiteManager.SpotSvcSite parseService(Element el) throws Exception {
        SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();

        String type = el.getAttribute(ATTR_TYPE);
        // XQMSpot is matched case-sensitively but SA case-insensitively, so "sa" is accepted while
        // "xqmspot" returns null. Any other type also returns null, and the caller skips it.
        if(type.equals(VALUE_XQMSPOT)){
            site.mTSID = TradeSystem.XQ.getSID();
        }
        else if(type.equalsIgnoreCase(VALUE_SA)){
            site.mTSID = VALUE_SA;
        }
        else {
            return null;
        }

        // Every location found, including nested ones, is added even when it ends up with no
        // endpoints.
        NodeList serviceLocationList = el.getElementsByTagName(NODE_SERVICELOCATION);

        for (int j = 0; j < serviceLocationList.getLength(); j++) {
            Element item = (Element) serviceLocationList.item(j);

            BrokerEntry entry = parseServiceLocation(item);

            site.mListSvcLocation.add(entry);
        }

        return site;
    }

    /**
     * Adds nothing when there is no trade cache or the cache has no broker list, so the caller
     * gets an empty manager. Each broker becomes a site keyed by its service type.
     */
    private void addBrokerServices(SpotSvcSiteManager svcSiteManager) throws Exception {
        BrokerConfiguration tradeCache = TradeDataManager.getInstance().getTradeCache();
        if(tradeCache != null) {
            if(tradeCache.brokers != null) {
                for (BrokerList.Broker b : tradeCache.brokers.brokers) {

                    SpotSvcSiteManager.SpotSvcSite spotTradeService = new SpotSvcSiteManager.SpotSvcSite();
                    spotTradeService.mTSID = b.service.type;

                    BrokerList.Broker.ServiceConfig.BrokerServer serverInfo = ServerConfigManager.getSpotServer(b);
                    // Brokers without a spot server are skipped entirely.
                    if(serverInfo == null) {
                        continue;
                    }
                    BrokerEntry be = new BrokerEntry(serverInfo.id, serverInfo.name);

                    // Uses the same case-sensitive type mapping as parseServer. Entries of unknown
                    // type are only logged, and the BrokerEntry is kept even if none of its
                    // entries match.
                    for(BrokerList.Broker.ServiceConfig.BrokerServer.ServerEntry item : serverInfo.ServerList) {
                        if(item.type.equals(VALUE_TCP)) {
                            be.addEndPoint(new TcpEndPoint(item.value));
                        }
                        else if(item.type.equals(VALUE_WS)) {
                            be.addEndPoint(new WebSocketEndPoint(item.value));
                        }
                        else if(item.type.equals(VALUE_NORMAL)) {
                            be.addEndPoint(new NormalEndPoint(item.value));
                        }
                        else if(item.type.equals(VALUE_RTHTTP)) {
                            be.addEndPoint(new LongPollingEndPoint(item.value));
                        }
                        else {
                            logger.info("unknown value {} {}", item.type, item.value);
                        }
                    }

                    // Each site built here holds one BrokerEntry, taken from the broker's spot
                    // server.
                    spotTradeService.mListSvcLocation.add(be);
                    svcSiteManager.mSpotSvcSiteMap.put(spotTradeService.mTSID, spotTradeService);
                }
            }
            else {
                return;
            }
        }
    }

    private BrokerEntry parseServiceLocation(Element el) throws Exception {
        String id = el.getAttribute(ATTR_ID);
        if(id == null) {
            id = "";
        }
        String name = el.getAttribute(ATTR_NAME);
        if(name == null) {
            name = "";
        }

        // Missing ID or Name attributes give an entry with empty strings rather than failing.
        BrokerEntry be = new BrokerEntry(id, name);

        NodeList serverList = el.getElementsByTagName(NODE_SERVER);

        for (int i = 0; i < serverList.getLength(); i++) {
            Element item = (Element)serverList.item(i);

            ConnectionInfo avatar = parseServer(item);

            // A null result comes from a missing attribute or an unknown type; it is skipped, so
            // the entry keeps only the servers that parsed.
            if(avatar == null) {
                continue;
            }
            be.addEndPoint(avatar);
        }

        return be;
    }

    /**
     * Both Value and Type must be non-empty. Both are checked before returning, so a server
     * missing both attributes logs two messages. Type matching is case-sensitive: "tcp" is logged
     * as unknown and yields null.
     */
    private ConnectionInfo parseServer(Element el) throws Exception {
        boolean valid = true;
        String value = el.getAttribute(ATTR_VALUE);
        if(DjHelper.isNullOrEmpty(value)) {
            valid = false;
            logger.info("Invalid value attribute");
        }

        String type = el.getAttribute(ATTR_TYPE);
        if(DjHelper.isNullOrEmpty(type)) {
            valid = false;
            logger.info("Invalid type attribute");
        }

        if(valid) {
            if(type.equals(VALUE_TCP)) {
                return new TcpEndPoint(value);
            }
            else if(type.equals(VALUE_WS)) {
                return new WebSocketEndPoint(value);
            }
            else if(type.equals(VALUE_NORMAL)) {
                return new NormalEndPoint(value);
            }
            else if(type.equals(VALUE_RTHTTP)) {
                return new LongPollingEndPoint(value);
            }
            else {
                logger.info("unknown value {} {}", type, value);
                return null;
            }
        }

        // Reached when either attribute is missing or empty.
        return null;
    }

}
