/*
 * Supplies the rows of the connection-status page and keeps them for later refreshes.
 * getSettingGroups builds a general group, a quote group and one group per shown trade system,
 * registering every row in a tag-keyed map. The refresh methods look rows up by the same tags,
 * overwrite their values with newly read data and return only the rows they find, so they return
 * empty lists until a build has run. Quote and trade data are gathered as three-element arrays
 * indexed by the name, server and status constants.
 */
package com.garnebex.djcoreapp.controller.setting.connectstatus;

import android.content.Context;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.InetAddressUtil;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager.SpotSvcSite;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingRepository {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Positions within the three-element arrays built by getQuoteInfo and getTradeInfo: machine
     * name, logged-in server address and connection status text.
     */
    private static final int NAME_DATA_INDEX = 0;
    private static final int SERVER_DATA_INDEX = 1;
    private static final int STATUS_DATA_INDEX = 2;

    private Context mContext;
    /**
     * Cleared and refilled on every getSettingGroups call, and the same list instance is returned
     * each time, so a caller that kept it sees it change.
     */
    private List<SettingGroup> mSettingGroupList = new ArrayList<>();
    /**
     * Rows keyed by tag and filled by buildGroup; an entry is replaced when a build reuses its
     * tag, and the map is not cleared between builds.
     */
    private Map<String, SettingDataItem> mDataMap = new HashMap<>();

    public SettingRepository(Context context) {
        mContext = context;
    }


    public List<SettingGroup> getSettingGroups() {

        buildSettingGroups();
        return mSettingGroupList;
    }


    private void buildSettingGroups() {

        // The order is fixed: the general group, then the quote group, then trade groups in the
        // order of the build's trade ID list.
        mSettingGroupList.clear();
        mSettingGroupList.add(buildGeneralGroup());
        mSettingGroupList.add(buildQuoteGroup());
        mSettingGroupList.addAll(buildTradeGroups());
    }


    public SettingDataItem getDataItem(String tag) {
        return mDataMap.get(tag);
    }

    private String getString(int stringResId) {
        return mContext.getString(stringResId);
    }


    private SettingGroup buildGeneralGroup() {

        // The general group holds a single row tagged TAG_CLIENT_IP, built with the three-argument
        // constructor so it keeps the default mode.
        return buildGroup(getString(StringRes.general)
                , new SettingDataItem(getString(StringRes.client_ip_address), getClientIp(), "TAG_CLIENT_IP"));
    }

    private String getClientIp() {
        try {
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            while (eni.hasMoreElements()) {
                NetworkInterface ni = eni.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {

                        String hostAddress = InetAddressUtil.getHostAddressString(inetAddress);
                        logger.debug("hostAddress {}", hostAddress);
                        return hostAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            logger.error("{}", ex);
        }
        return "";
    }


    private SettingGroup buildQuoteGroup() {

        String[] quoteInfoArray = getQuoteInfo();

        // The quote-name row gets the button mode only when other market servers exist; otherwise
        // null makes createDataItem use the default mode, and the view's factory chooses the row
        // view from this subtitle.
        String quoteNameInfoType = null;
        ArrayList<MarketServer> allowSwitchQuoteServerList = ServerManager.getOtherMarketServers();
        if (allowSwitchQuoteServerList != null && allowSwitchQuoteServerList.size() > 0) {
            quoteNameInfoType = getString(StringRes.system_setting_type_value_button);
        }

        return buildGroup(getString(StringRes.real_time_server),
                createDataItem(quoteInfoArray[NAME_DATA_INDEX], "TAG_QUOTE_NAME", quoteNameInfoType),
                createLoggedInServerItem(quoteInfoArray[SERVER_DATA_INDEX], "TAG_QUOTE_SERVER"),
                createConnectStatusItem(quoteInfoArray[STATUS_DATA_INDEX], "TAG_QUOTE_STATUS"));
    }

    private String[] getQuoteInfo() {
        // Starts as three empty strings so callers can index all three positions even when no
        // market server is current.
        String[] quoteInfoArray = new String[]{"", "", ""};
        MarketServer currentMarketServer = ServerManager.getCurrentMarketServer();
        if (currentMarketServer != null) {
            quoteInfoArray[NAME_DATA_INDEX] = currentMarketServer.mName;
            quoteInfoArray[SERVER_DATA_INDEX] = NetManager.getInstance().getNetMrtMgr().getServerAddress();
            // The quote status text combines the XQ trade system's connection status with the
            // market manager's endpoint type and server ID.
            quoteInfoArray[STATUS_DATA_INDEX] = getTradeEndPoint();
        }

        return quoteInfoArray;
    }

    private List<SettingGroup> buildTradeGroups() {

        List<SettingGroup> groups = new ArrayList<>();
        List<String> tradeIds = AppContextHolder.getAppBuildInfo().getListTSID();

        // 使用者不具該權限，且 trade id 屬於系統交易時，不顯示
        boolean notXqOrMdj = !TradeSystem.isXqOrMdj(TradeAuthManager.getInstance().getUserInfo().getTSID());

        for (int i = 0; i < tradeIds.size(); i++) {

            String spotName = tradeIds.get(i);
            if (notXqOrMdj && TradeSystem.isSystemTrade(spotName))
                continue;

            SpotSvcSite spotInfo = TradeServiceHost.getSpotInfo(spotName);
            ConnectionInfo endPoint = TradeServiceHost.getEndPoint(spotName);
            // A spot without site info or an endpoint gets no group, and getTradeItems makes the
            // same check, so it returns nothing for that spot.
            if (spotInfo == null || endPoint == null)
                continue;

            String tradeServerDataArray[] = getTradeInfo(spotName, spotInfo, endPoint);
            // Every trade group shares one title, and only the tags tell spots apart: the base tag
            // with the spot name appended, so spot A1 gets TAG_TRADE_NAMEA1, TAG_TRADE_SERVERA1
            // and TAG_TRADE_STATUSA1.
            SettingGroup group = buildGroup(getString(StringRes.trade_server),
                    createDataItem(tradeServerDataArray[NAME_DATA_INDEX], concat("TAG_TRADE_NAME", spotName), null),
                    createLoggedInServerItem(tradeServerDataArray[SERVER_DATA_INDEX], concat("TAG_TRADE_SERVER", spotName)),
                    createConnectStatusItem(tradeServerDataArray[STATUS_DATA_INDEX], concat("TAG_TRADE_STATUS", spotName)));

            groups.add(group);
        }

        return groups;
    }


    private String concat(String tag1, String tag2) {
        return tag1 + tag2;
    }

    private String[] getTradeInfo(String spotName, SpotSvcSite spotInfo, ConnectionInfo endPoint) {

        // The element order must match the index constants: the broker name matched by address,
        // the endpoint address, then status text built with the spot status text passed in the
        // server ID position.
        String tradeServerDataArray[] = new String[]{
                getServerName(spotInfo, endPoint)
                , endPoint.getAddress()
                , getConnectStatusText(TradeServiceHost.getConnectionStatus(spotName), endPoint.getType(), TradeServiceHost.getSpotStatusText(spotName))
        };

        return tradeServerDataArray;
    }


    /**
     * Registers each item in mDataMap as it is added, which is how the refresh methods later find
     * rows by tag.
     */
    private SettingGroup buildGroup(String title, SettingDataItem... settingDataItem) {

        SettingGroupItem group = new SettingGroupItem(title);
        for (SettingDataItem item : settingDataItem) {
            group.addItem(item);
            mDataMap.put(item.tag, item);
        }

        return group;
    }

    private SettingDataItem createDataItem(String value, String tag, String mode) {
        // A null or empty mode uses the three-argument constructor and keeps the default mode
        // string; every row built here is titled with the machine name string.
        if (mode != null && !mode.isEmpty()) {
            return new SettingDataItem(getString(StringRes.machine_name), value, tag, mode);
        } else {
            return new SettingDataItem(getString(StringRes.machine_name), value, tag);
        }
    }

    private SettingDataItem createLoggedInServerItem(String value, String tag) {
        return new SettingDataItem(getString(StringRes.logined_server), value, tag);
    }

    private SettingDataItem createConnectStatusItem(String value, String tag) {
        return new SettingDataItem(getString(StringRes.connected_status), value, tag);
    }

    private String getTradeEndPoint() {

        return getConnectStatusText(TradeServiceHost.getConnectionStatus(TradeSystem.XQ.getSID())
                , NetManager.getInstance().getNetMrtMgr().mEndPoint, NetManager.getInstance().getNetMrtMgr().mServerID);
    }

    /**
     * A null status or Disconnected gives the disconnect text, Connecting gives its own text, and
     * both Connected states give the type text plus the connected text, with the server ID in
     * parentheses when one is present. A status not listed in the switch keeps the initial
     * disconnect text.
     */
    private String getConnectStatusText(SpotStatus status, EndPointType connctType, String serverID) {
        String connectText = getString(StringRes.string_TRA_Connect_Disconnect);
        if (status == null)
            return connectText;

        switch (status) {
            case Connected_Continued_FAIL:
            case Connected_Continued_OK:
                String type = getConnectTypeText(connctType);
                String connected = getString(StringRes.string_TRA_Connect_Connected);

                if (DjHelper.isNullOrEmpty(serverID)) {

                    connectText = String.format("%s%s", type, connected);
                } else {

                    // 只顯示 IP 的最後一段數字
                    String[] ipSegments = serverID.split("\\.");
                    if (ipSegments.length >= 4) {
                        serverID = ipSegments[ipSegments.length - 1];
                    }
                    connectText = String.format("%s%s(%s)", type, connected, serverID);
                }
                break;
            case Connecting:
                connectText = getString(StringRes.string_TRA_Connect_Connecting);
                break;
            case Disconnected:
                connectText = getString(StringRes.string_TRA_Connect_Disconnect);
                break;
        }
        return connectText;
    }

    /**
     * Any endpoint type other than TCP, WebSocket or LongPolling, null included, yields an empty
     * string, so the status shows the connected text alone.
     */
    private String getConnectTypeText(EndPointType type) {
        String connectType = "";
        if (type == EndPointType.TCP) {

            connectType = getString(StringRes.string_TRA_Connect_TCP);
        } else if (type == EndPointType.WebSocket) {

            connectType = getString(StringRes.string_TRA_Connect_WebSocket);
        } else if (type == EndPointType.LongPolling) {

            connectType = getString(StringRes.string_TRA_Connect_LongPolling);
        }
        return connectType;
    }

    /**
     * Returns the name of the first broker, in list order, that has an endpoint whose address
     * matches, ignoring case; an empty string means no broker matched.
     */
    private String getServerName(SpotSvcSite spot, ConnectionInfo endPoint) {

        String name = "";
        boolean foundEndPoint = false;
        List<BrokerEntry> listBroker = spot.getListSvcLocation();
        for (BrokerEntry broker : listBroker) {

            for (int i = 0; i < broker.getEndPointCount(); i++) {
                ConnectionInfo brokerEndPoint = broker.getEndPoint(i);
                if (brokerEndPoint.getAddress().compareToIgnoreCase(endPoint.getAddress()) == 0) {
                    foundEndPoint = true;
                    break;
                }
            }

            if (foundEndPoint) {
                return broker.getName();
            }
        }
        return name;
    }


    /**
     * Row model whose tag doubles as the hint the view uses to key row views, and whose mode
     * doubles as the subtitle the view's factory uses to choose a row view. As an inner class it
     * reads the repository's context to set its default mode.
     */
    public class SettingDataItem implements SettingData {

        String name;
        String value;
        String tag;
        /**
         * Default subtitle, replaced by the four-argument constructor.
         */
        String mode = mContext.getString(StringRes.system_setting_type_value);

        @Override
        public CharSequence getTitle() {
            return getName();
        }

        public SettingDataItem(String name, String value, String tag) {
            super();
            this.name = name;
            this.value = value;
            this.tag = tag;
        }

        public SettingDataItem(String name, String value, String tag, String mode) {

            this(name, value, tag);
            this.mode = mode;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getCurrentValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String getSubtitle() {
            return mode;
        }

        @Override
        public String getHint() {
            return tag;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * Rows carry no selectable options; these three accessors return null.
         */
        @Override
        public Map<String, ? extends ValueOption> getOptions() {
            return null;
        }

        @Override
        public ValueOption getSelectedOption() {
            return null;
        }

        @Override
        public Set<String> getOptionKeys() {
            return null;
        }
    }

    /**
     * Group model that returns its item list directly, so items added later through addItem are
     * visible to anyone already holding the list.
     */
    public class SettingGroupItem implements SettingGroup {

        private String mName;
        private List<SettingData> mDataList = new ArrayList<>();

        public SettingGroupItem(String name) {
            super();
            mName = name;
        }

        @Override
        public String getTitle() {
            return mName;
        }

        @Override
        public List<SettingData> getSettingItems() {
            return mDataList;
        }

        public void addItem(SettingData item) {
            mDataList.add(item);
        }

    }

    /**
     * Re-reads quote info and writes it into the rows from the last build, returning only the rows
     * found; these are the same objects the view bound earlier.
     */
    public List<SettingData> getQuoteItems() {

        List<SettingData> items = new ArrayList<>();

        String[] quoteInfoData = getQuoteInfo();
        SettingDataItem quoteDataItem;

        quoteDataItem = getDataItem("TAG_QUOTE_NAME");
        if (quoteDataItem != null) {
            quoteDataItem.setValue(quoteInfoData[NAME_DATA_INDEX]);
            items.add(quoteDataItem);
        }

        quoteDataItem = getDataItem("TAG_QUOTE_SERVER");
        if (quoteDataItem != null) {
            quoteDataItem.setValue(quoteInfoData[SERVER_DATA_INDEX]);
            items.add(quoteDataItem);
        }

        quoteDataItem = getDataItem("TAG_QUOTE_STATUS");
        if (quoteDataItem != null) {
            quoteDataItem.setValue(quoteInfoData[STATUS_DATA_INDEX]);
            items.add(quoteDataItem);
        }

        return items;
    }

    /**
     * Applies the same refresh to one spot's three rows; when the spot has no site info or
     * endpoint it returns an empty list and the old values stay.
     */
    public List<SettingData> getTradeItems(String spotName) {

        List<SettingData> items = new ArrayList<>();

        SpotSvcSite spotInfo = TradeServiceHost.getSpotInfo(spotName);
        ConnectionInfo endPoint = TradeServiceHost.getEndPoint(spotName);
        if (spotInfo == null || endPoint == null)
            return items;

        String tradeServerDataArray[] = getTradeInfo(spotName, spotInfo, endPoint);
        SettingDataItem tradeDataItem;

        tradeDataItem = getDataItem(concat("TAG_TRADE_NAME", spotName));
        if (tradeDataItem != null) {
            tradeDataItem.setValue(tradeServerDataArray[NAME_DATA_INDEX]);
            items.add(tradeDataItem);
        }

        tradeDataItem = getDataItem(concat("TAG_TRADE_SERVER", spotName));
        if (tradeDataItem != null) {
            tradeDataItem.setValue(tradeServerDataArray[SERVER_DATA_INDEX]);
            items.add(tradeDataItem);
        }

        tradeDataItem = getDataItem(concat("TAG_TRADE_STATUS", spotName));
        if (tradeDataItem != null) {
            tradeDataItem.setValue(tradeServerDataArray[STATUS_DATA_INDEX]);
            items.add(tradeDataItem);
        }

        return items;
    }

    /**
     * Reads the client IP again on each call, so a changed address shows up on the next status
     * change the presenter handles.
     */
    public List<SettingData> getClientIpItems() {

        List<SettingData> items = new ArrayList<>();

        SettingDataItem clientIpDataItem = getDataItem("TAG_CLIENT_IP");
        if (clientIpDataItem != null) {
            clientIpDataItem.setValue(getClientIp());
            items.add(clientIpDataItem);
        }

        return items;
    }
}
