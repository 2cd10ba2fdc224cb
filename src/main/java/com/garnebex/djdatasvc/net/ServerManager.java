/*
 * Holds the server lists from login data in static fields, with an index into each list that marks
 * the server in use, so the whole process shares one selection. applyLoginResult passes services
 * to buildMarketServers and items to applyLoginItems. buildWebServers is called separately with
 * its own service list. Each builder picks a start index from DateUtil.getMinutes modulo the list
 * size. Callers then read the getCurrent methods, step with the next methods until they return
 * false, and reset or switch by ID.
 */
package com.garnebex.djdatasvc.net;

import android.net.Uri;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServer;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemService;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServiceLocation;

import dj.util.DateUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerManager {
    private final static Logger logger = LoggerFactory.getLogger(ServerManager.class);

    /**
     * Filled only from the first service whose type is MarketData; mItemIdx points into it.
     */
    private static ArrayList<MarketServer> mItemList;
    public static String mSessionRT;
    public static String mSessionSvc;
    public static String mExtraRT;
    /**
     * Epoch milliseconds parsed from the XQMSvc.AutoLogoutTime item; stays -1 until that item
     * arrives.
     */
    public static long mDateAutologout = -1;
    private static ArrayList<WebServer> mItemWebList;//Web伺服器清單
    private static ArrayList<WebServer> mXtmItemWebList;//XTM使用的url
    /**
     * XTM web servers of services whose own type is not XTM, keyed by that service type.
     */
    private static Map<String, List<WebServer>> mXtmItemWebListMap;
    /**
     * Index chosen at random for each key on its first lookup in getMultiXtmWebServer and reused
     * afterwards.
     */
    private static Map<String, Integer> mXtmItemWebIndexMap;

    /**
     * Stays -1 until a builder picks a start; the getters treat any out-of-range value as 0.
     */
    private static int mItemIdx = -1;
    private static int mItemWebIdx = -1;
    private static int mXtmItemWebIdx = -1;

    static void buildMarketServers(List<ElemService> services) {
        // The list is replaced before the input is checked, so null or empty input leaves an empty
        // list instead of the previous servers.
        mItemList = new ArrayList<MarketServer>();
        if (services == null || services.size() == 0) {
            logger.error("buildMarketData error. services {}", services);
            return;
        }
        for (ElemService service : services) {
            // compareToIgnoreCase returning 0 means equal when case is ignored; services of any
            // other type are skipped.
            if (service.Type.compareToIgnoreCase("MarketData") != 0) {
                continue;
            }

            if (service.pList != null) {
                for (ElemItem item : service.pList.itemList) {
                    if (item.Key.compareToIgnoreCase("FailOverInterval") == 0) {
                    } else if (item.Key
                            .compareToIgnoreCase("RTHTTPDelayInterval") == 0) {
                    }
                }
            }
            for (ElemServiceLocation location : service.locations) {
                mItemList.add(new MarketServer(location));
            }
            // Stops after the first MarketData service, so any later one is ignored.
            break;
        }

        if (mItemList.size() > 0) {
            // Example: if getMinutes returns 37 and there are 3 servers, 37 % 3 gives index 1.
            mItemIdx = DateUtil.getMinutes(new Date()) % mItemList.size();
            MarketServer server = mItemList.get(mItemIdx);
            logger.info("mItemIdx = {} {}", mItemIdx, server.mID);
        }
    }

    public static void applyLoginItems(List<ElemItem> items) {
        if (items == null || items.size() == 0) {
            logger.error("buildExtraData error. ElemItem {}", items);
            return;
        }

        for (ElemItem item : items) {
            // Keys are matched ignoring case, and unknown keys are ignored. A null or empty
            // XQMRT.Session value keeps the previous session, while the other three keys overwrite
            // their fields even with null.
            if (item.Key.compareToIgnoreCase("XQMRT.Session") == 0) {
                if (item.Value != null && !item.Value.isEmpty())
                    mSessionRT = item.Value;
            } else if (item.Key.compareToIgnoreCase("XQMSvc.Session") == 0) {
                mSessionSvc = item.Value;
            } else if (item.Key.compareToIgnoreCase("XQMRT.Extra") == 0) {
                mExtraRT = item.Value;
            } else if (item.Key.compareToIgnoreCase("XQMSvc.AutoLogoutTime") == 0) {
                // Stored as epoch milliseconds through getTime() on the parsed value, using the
                // pattern yyyyMMdd-HHmmss.
                mDateAutologout = DateUtil.parseDate(item.Value,
                        "yyyyMMdd-HHmmss", null).getTime();
            }
        }
    }

    public static void buildWebServers(List<ElemService> services) {
        // All four collections are recreated, which also drops the random per-key indices, before
        // the input is checked.
        mItemWebList = new ArrayList<WebServer>();
        mXtmItemWebList = new ArrayList<WebServer>();
        mXtmItemWebListMap = new HashMap<String, List<WebServer>>();
        mXtmItemWebIndexMap = new HashMap<String, Integer>();

        if (services == null || services.size() == 0) {
            logger.error("buildWebData error. ElemService {}", services);
            return;
        }

        for (ElemService service : services) {
            // One WebServer per location, filled from the location's server entries.
            for (ElemServiceLocation location : service.locations) {
                WebServer webServer = new WebServer();
                webServer.mID = location.ID;
                webServer.mName = location.Name;

                for (ElemServer server : location.Servers) {
                    // The host is updated from each non-empty entry scanned, so it ends as the
                    // host of the last non-empty entry read before the break.
                    if (!DjHelper.isNullOrEmpty(server.Value)) {
                        webServer.mHost = Uri.parse(server.Value).getHost();
                    }
                    // The first XQM or XTM entry decides where the location goes, and the break
                    // ends the scan. An XQM entry with a value joins the main list. An XTM entry
                    // with a value joins the XTM list when the service type is XTM, and otherwise
                    // joins the map under the service type. An empty value drops the location.
                    if (server.Type.compareToIgnoreCase("XQM") == 0) {
                        webServer.mWebServer = server.Value;
                        if (!DjHelper.isNullOrEmpty(webServer.mWebServer)) {
                            mItemWebList.add(webServer);
                        }
                        break;
                    } else if (server.Type.compareToIgnoreCase("XTM") == 0) {
                        webServer.mWebServer = server.Value;
                        if (!DjHelper.isNullOrEmpty(webServer.mWebServer)) {
                            if(service.Type.equalsIgnoreCase("XTM")) {
                                mXtmItemWebList.add(webServer);
                            } else {
                                List<WebServer> serlist = mXtmItemWebListMap.get(service.Type);
                                if (serlist == null) {
                                    serlist = new ArrayList<WebServer>();
                                    mXtmItemWebListMap.put(service.Type, serlist);
                                }
                                serlist.add(webServer);
                            }
                        }
                        break;
                    }
                }
            }
        }

        if (mItemWebList.size() > 0) {
            mItemWebIdx = DateUtil.getMinutes(new Date()) % mItemWebList.size();
            WebServer server = mItemWebList.get(mItemWebIdx);
            logger.info("mItemWebIdx = {} {}", mItemWebIdx, server.mID);
        }

        // The XTM list gets its own clock-based start index, as the main list did above.
        if (mXtmItemWebList.size() > 0) {
            mXtmItemWebIdx = DateUtil.getMinutes(new Date()) % mXtmItemWebList.size();
            WebServer server = mXtmItemWebList.get(mXtmItemWebIdx);
            logger.info("mXtmItemWebIdx = {} {}", mXtmItemWebIdx, server.mID);
        }
    }

    /**
     * Builds market servers and applies items only. loginData itself must not be null, and web
     * servers are not built here.
     */
    public static void applyLoginResult(DJLoginResultMSvc loginData) {
        if (loginData.services != null) {
            ServerManager.buildMarketServers(loginData.services);
        } else {
            logger.error("loginData.services == null");
        }

        if (loginData.pList != null) {
            ServerManager.applyLoginItems(loginData.pList);
        } else {
            logger.error("loginData.pList == null");
        }
    }

    /**
     * With no list, returns a new MarketServer with default ports on each call, and nothing is
     * stored. An index below 0 or past the end is reset to 0, so after nextMarketServer runs off
     * the end, the next read wraps to the first server.
     */
    public static MarketServer getCurrentMarketServer() {
        if (mItemList == null || mItemList.size() == 0) {
            logger.error("Use default empty item");
            return new MarketServer();
        }

        if (mItemIdx < 0)
            mItemIdx = 0;

        if (mItemIdx >= mItemList.size()) {
            mItemIdx = 0;
        }
        return mItemList.get(mItemIdx);
    }

    /**
     * Must run after buildMarketServers has created the list. Returns false once the index passes
     * the last server and leaves it there. Example: with 3 servers and a start index of 2, the
     * first call already returns false.
     */
    public static boolean nextMarketServer() {
        if (mItemList.size() <= 0) {
            return false;
        }
        ++mItemIdx;
        if (mItemIdx >= mItemList.size()) {
            return false;
        }
        return true;
    }

    public static void resetMarketIndex() {
        mItemIdx = 0;
    }

    /**
     * Same fallback and wrap rules as getCurrentMarketServer, applied to the web list.
     */
    public static WebServer getCurrentWebServer() {
        if (mItemWebList == null || mItemWebList.size() == 0) {
            logger.error("Use default empty web item");
            return new WebServer();
        }
        if (mItemWebIdx < 0)
            mItemWebIdx = 0;
        if (mItemWebIdx >= mItemWebList.size()) {
            mItemWebIdx = 0;
        }
        return mItemWebList.get(mItemWebIdx);
    }

    /**
     * Same fallback and wrap rules, applied to the XTM list.
     */
    public static WebServer getCurrentXtmWebServer() {
        if (mXtmItemWebList == null || mXtmItemWebList.size() == 0) {
            logger.error("Use default empty XTM web item");
            return new WebServer();
        }
        if (mXtmItemWebIdx < 0)
            mXtmItemWebIdx = 0;
        if (mXtmItemWebIdx >= mXtmItemWebList.size()) {
            mXtmItemWebIdx = 0;
        }
        return mXtmItemWebList.get(mXtmItemWebIdx);
    }

    public static WebServer getMultiXtmWebServer(String svcKey) {
        // Needs buildWebServers to have created the map.
        List<WebServer> serlist = mXtmItemWebListMap.get(svcKey);
        if (serlist == null || serlist.size() == 0) {
            logger.error("Use default empty multi XTM web item");
            return new WebServer();
        }

        // The first lookup for a key picks a random index and caches it, so later calls return the
        // same server until buildWebServers clears the map.
        Integer idx = mXtmItemWebIndexMap.get(svcKey);
        if(idx == null) {
            Random rand = new Random();
            idx = new Integer(rand.nextInt(serlist.size()));
            mXtmItemWebIndexMap.put(svcKey, idx);
        }
        WebServer webServer = serlist.get(idx.intValue());
        // Logs idx, the index chosen for this key.
        logger.info("MultiXtmItemWebIdx = {} {}", idx, webServer.mID);
        return webServer;
    }

    /**
     * Returns false when the index moves past the end, and getCurrentWebServer then wraps to the
     * first server.
     */
    public static boolean nextWebServer() {
        if (mItemWebList == null || mItemWebList.size() == 0) {
            return false;
        }
        ++mItemWebIdx;
        if (mItemWebIdx >= mItemWebList.size()) {
            return false;
        }
        return true;
    }

    public static void resetWebIndex() {
        mItemWebIdx = 0;
    }

    /**
     * Only valid after buildWebServers has created the list.
     */
    public static boolean hasXtmWebServers() {
        return mXtmItemWebList.size() > 0;
    }

    public static boolean switchWebServer(String id) {
        if(mItemWebList.size() == 0) {
            return false;
        }
        else if(id == null || id.isEmpty()) {
            return false;
        }
        else if(id.equals(getCurrentWebServer().mID)) {
            return true;
        }

        for(int i = 0 ; i < mItemWebList.size() ; ++i) {
            WebServer webServer = mItemWebList.get(i);
            if(id.equals(webServer.mID)) {
                mItemWebIdx = i;
                logger.info("switchWebServer {} {}", mItemWebIdx, webServer.mID);
                return true;
            }
        }

        return false;
    }

    public static boolean switchMarketServer(String id) {
        if(mItemList.size() == 0) {
            return false;
        }
        else if(id == null || id.isEmpty()) {
            return false;
        }
        else if(id.equals(getCurrentMarketServer().mID)) {
            return true;
        }

        for(int i = 0 ; i < mItemList.size() ; ++i) {
            MarketServer server = mItemList.get(i);
            if(id.equals(server.mID)) {
                mItemIdx = i;
                logger.info("switchMarketServer {} {}", mItemIdx, server.mID);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns every server except the current one, in list order. An out-of-range index counts as
     * 0, as in getCurrentMarketServer. Example: 3 servers with index 1 give servers 0 and 2, while
     * 0 or 1 servers give an empty list.
     */
    public static ArrayList<MarketServer> getOtherMarketServers() {
        ArrayList<MarketServer> otherServers = new ArrayList<MarketServer>();
        if(mItemList.size() <= 1) {
            return otherServers;
        }
        int curIdx = (mItemIdx < 0 || mItemIdx >= mItemList.size()) ? 0 : mItemIdx;
        for(int i = 0 ; i < mItemList.size() ; ++i) {
            if(i != curIdx) {
                otherServers.add(mItemList.get(i));
            }
        }
        return otherServers;
    }

    /**
     * Default ports hold when login data gives none, and a server built with the no-argument
     * constructor keeps every default.
     */
    public static class MarketServer {
        public String mID = "";
        public String mName = "";
        public String mRTServer = "";
        public int mRTPort = 4530;
        public int mWSPort = 80;
        public int mRTPullPort = 80;

        public String mRTPullServer;
        public String mRTPullCmdServer;
        public String mWSServer;
        public String mDBServer;
        public String mDBExtraServer;
        public String mWebServer;
        public String mPushMsgServer;
        public String mRobotServer;
        public String mSymbolAlertServer;
        public String mNewsServer;

        public MarketServer() {
        }

        //解析服務網址
        public MarketServer(ElemServiceLocation location) {
            mID = location.ID;
            mName = location.Name;
            for (ElemServer server : location.Servers) {
                if (server.Type.compareToIgnoreCase("RT") == 0) {
                    // The RT value is read as host:port. Example: "rt.host:5000" gives server
                    // rt.host and port 5000, and a value with no colon keeps port 4530. A port
                    // that is not numeric throws NumberFormatException.
                    String[] array = server.Value.split(":");
                    if (array.length > 1)
                        mRTPort = Integer.parseInt(array[1]);
                    else
                        mRTPort = 4530;
                    mRTServer = array[0];
                } else if (server.Type.compareToIgnoreCase("RTHTTP") == 0) {
                    mRTPullServer = server.Value;
                    try {
                        URI uri = new URI(server.Value);
                        // With no port in the URI, https gives 443 and any other scheme 80. If the
                        // URI fails to parse, the stack trace is printed and the port keeps its
                        // earlier value, while mRTPullServer is still set.
                        if (uri.getPort() < 0) {
                            if ("https".equalsIgnoreCase(uri.getScheme()
                                    .toLowerCase())) {
                                mRTPullPort = 443;
                            } else {
                                mRTPullPort = 80;
                            }
                        } else {
                            mRTPullPort = uri.getPort();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (server.Type.compareToIgnoreCase("RTHTTPCMD") == 0) {
                    mRTPullCmdServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("WS") == 0) {
                    mWSServer = server.Value;
                    try {
                        URI uri = new URI(server.Value);
                        // Same port rule as RTHTTP, with wss giving 443.
                        if (uri.getPort() < 0) {
                            if ("wss".equalsIgnoreCase(uri.getScheme()
                                    .toLowerCase())) {
                                mWSPort = 443;
                            } else {
                                mWSPort = 80;
                            }
                        } else {
                            mWSPort = uri.getPort();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (server.Type.compareToIgnoreCase("DB") == 0) {
                    mDBServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("DBExtra") == 0) {
                    mDBExtraServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("WEB") == 0) {
                    mWebServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("PUSHMSG") == 0) {
                    mPushMsgServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("ROBOT") == 0) {
                    mRobotServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("SYMBOLALERT") == 0) {
                    mSymbolAlertServer = server.Value;
                } else if (server.Type.compareToIgnoreCase("NEWS") == 0) {
                    mNewsServer = server.Value;
                }
            }
        }
    }

    /**
     * Filled by buildWebServers. Fields it doesn't set stay empty strings.
     */
    public static class WebServer {
        public String mID = "";
        public String mName = "";
        public String mWebServer = "";
        public String mHost = "";

        public WebServer() {
        }
    }
}
