/*
 * Shows connection details in three parts: the device's client IP, the current quote (market)
 * server with its status and a control to switch servers, and one section for each trade site id
 * from AppContextHolder that has both spot info and an endpoint. setContentView builds all three
 * parts, fills them once and registers this view for status callbacks. After that, onStatusChange
 * refreshes the quote part when the site id is empty, or the matching trade part otherwise, and
 * always refreshes the IP. The callback is also added in onAttachedToWindow and removed in close
 * and onDetachedFromWindow, so updates stop once the view leaves the screen or is closed.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The click listener handles the close button, BackPressListener routes the back key to close, and
 * StatusChangeListener receives connection updates.
 */
public class SystemConnectView extends LinearLayout implements View.OnClickListener , BackPressListener, SpotConnectionManager.StatusChangeListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG = this.getClass().getSimpleName();
    private static ThemeManager mUITheme  = ThemeManager.getInstance();
    protected static final int ID_SYSTEM_ABOUT_CLOSE_BUTTON     = AppResources.IdRes.id_widget_system_connect_closebutton;
    protected static final int ID_SYSTEM_ABOUT_TITLE_LAYOUT     = AppResources.IdRes.id_widget_system_connect_title_layout;
    protected static final int ID_SYSTEM_ABOUT_TITLE            = AppResources.IdRes.id_widget_system_connect_title;
    protected static final int ID_SYSTEM_ABOUT_VERSION          = AppResources.IdRes.id_widget_system_connect_version;
    protected static final int LAYOUT_WIDGET_SYSTEM_CONNECT_VIEW = AppResources.LayoutRes.layout_widget_system_connect_view;

    protected XButton mCloseButton;
    protected ViewGroup mTitleLayout;
    protected UIFontTextView mTitle;
    protected UIFontTextView mVersion;

    protected ColorPair mTitleColorPair  = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SettingTitle);
    protected ColorPair mListColorPair  = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SystemSettingListBG);


    protected UIFontTextView mClientIP;

    protected UIFontTextView mUIFontTextView_QuoteMachineName;
    protected UIFontTextView mUIFontTextView_QuoteServer;
    protected UIFontTextView mUIFontTextView_QuoteStatus;
    protected View mSwitchQuoteServer;

    /**
     * Maps each trade site id to its inflated section view. Only sites that had spot info and an
     * endpoint when the view was built get an entry, and updateTradeView ignores any other site
     * id.
     */
    protected HashMap<String, View> mTradeViewMap = new HashMap<>();
    protected boolean mIsFirstLoadAnnounce = true;

    public SystemConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(LAYOUT_WIDGET_SYSTEM_CONNECT_VIEW);
    }


    /**
     * Fills the quote section from the current market server and shows the switch control only
     * when other servers are available; with no current server, every field is cleared and the
     * switch control is hidden.
     */
    protected void updateQuoteServerInfo() {
        ServerManager.MarketServer marketServer = ServerManager.getCurrentMarketServer();
        if (marketServer != null) {
            mUIFontTextView_QuoteMachineName.setText(marketServer.mName);
            // Shows the real-time server and port as "host:port".
            mUIFontTextView_QuoteServer.setText(String.format("%s:%s", marketServer.mRTServer, marketServer.mRTPort));
            // The status comes from the XQ trade system's connection. The endpoint type and server
            // id come from NetManager's getNetMrtMgr(), and the server id becomes the bracketed
            // detail that getConnectStatusText shortens.
            SpotConnectionManager.SpotStatus spotStatus = TradeServiceHost.getConnectionStatus(TradeSystem.XQ.getSID());
            EndPointType endPointType = NetManager.getInstance().getNetMrtMgr().mEndPoint;
            String statusMessage =NetManager.getInstance().getNetMrtMgr().mServerID;
            mUIFontTextView_QuoteStatus.setText(getConnectStatusText(spotStatus, endPointType, statusMessage));
            ArrayList<ServerManager.MarketServer> list = ServerManager.getOtherMarketServers();
            if (list != null && list.size() != 0) {
                mSwitchQuoteServer.setVisibility(VISIBLE);
            } else {
                mSwitchQuoteServer.setVisibility(GONE);
            }
        } else {
            mUIFontTextView_QuoteMachineName.setText("");
            mUIFontTextView_QuoteServer.setText("");
            mUIFontTextView_QuoteStatus.setText("");
            mSwitchQuoteServer.setVisibility(GONE);
        }
    }

    /**
     * Rereads the spot site and endpoint on every call, so the section always shows the site's
     * current endpoint and the broker group that contains it.
     */
    protected void updateTradeView(String siteId) {
        View tradView = mTradeViewMap.get(siteId);
        if (tradView == null) return;
        SpotSvcSiteManager.SpotSvcSite spotSite = TradeServiceHost.getSpotInfo(siteId);
        ConnectionInfo mEndPoint = TradeServiceHost.getEndPoint(siteId);

        String machineNameValue = getServerGroupName(spotSite, mEndPoint);
        UIFontTextView machineNameField = (UIFontTextView) tradView.findViewById(AppResources.IdRes.UIFontTextView_MachineName);
        UIFontTextView serverField = (UIFontTextView) tradView.findViewById(AppResources.IdRes.UIFontTextView_Server);
        UIFontTextView statusField = (UIFontTextView) tradView.findViewById(AppResources.IdRes.UIFontTextView_Status);
        machineNameField.setText(machineNameValue);
        serverField.setText(mEndPoint.getAddress());
        // Unlike the quote section, the bracketed detail here is the site's own spot status text.
        statusField.setText(getConnectStatusText(TradeServiceHost.getConnectionStatus(siteId), mEndPoint.getType(), TradeServiceHost.getSpotStatusText(siteId)));
    }

    @Override
    public void onStatusChange(Object sender, String siteId, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        // An empty site id stands for the quote connection; any other id names a trade site.
        if (siteId.isEmpty()) {
            updateQuoteServerInfo();
        } else {
            updateTradeView(siteId);
        }
        // The IP is refreshed on every status change, because a reconnect can follow a change of
        // network.
        updateClientIP();
    }

    protected void close() {
        // Unregisters before navigating back, so no further status updates reach this view after
        // it is closed.
        TradeServiceHost.removeStatusCallback(this);
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }


    @Override
    public boolean onBackPressed() {
        close();
        // Returning true tells the caller the back press was handled here.
        return true;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again on attach, so a view that was detached and then reattached receives
        // updates again.
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        TradeServiceHost.removeStatusCallback(this);
        super.onDetachedFromWindow();
    }

    private void setContentView(int resourceId) {
        // Consuming every touch keeps touches on this view's empty areas from passing to views
        // behind it.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(resourceId, this);
        mTitleLayout = (ViewGroup) findViewById( ID_SYSTEM_ABOUT_TITLE_LAYOUT );
        mCloseButton = (XButton) findViewById( ID_SYSTEM_ABOUT_CLOSE_BUTTON );
        mCloseButton.setOnClickListener(this);

        mTitle = (UIFontTextView) findViewById(ID_SYSTEM_ABOUT_TITLE);
        mVersion = (UIFontTextView) findViewById(ID_SYSTEM_ABOUT_VERSION);

        //初始化顏色
        mTitleLayout.setBackgroundColor(mTitleColorPair.background);
        mTitle.setTextColor(mTitleColorPair.foreground);
        setBackgroundColor(mListColorPair.background);
        mVersion.setBackgroundColor(mListColorPair.background);
        // The version field is only recoloured, then hidden; it is not filled in this view.
        mVersion.setVisibility(GONE);

        int resId = AppResources.IdRes.id_widget_system_connect_clientip;
        this.mClientIP = (UIFontTextView) findViewById(resId);
        this.updateClientIP();

        LinearLayout layout = (LinearLayout) findViewById( AppResources.IdRes.LinearLayout_QuoteStatusGroup );
        // The quote section reuses the trade-part layout. It is inflated with no parent, so its
        // XML root layout params are dropped and addView applies default ones.
        View view = inflater.inflate(AppResources.LayoutRes.layout_widget_system_connect_view_trade_part, null);
        layout.addView(view);

        // These lookups run on the inflated section view, not on this view, because every trade
        // section has the same ids.
        this.mUIFontTextView_QuoteMachineName = (UIFontTextView) view.findViewById( AppResources.IdRes.UIFontTextView_MachineName );
        this.mUIFontTextView_QuoteServer = (UIFontTextView) view.findViewById( AppResources.IdRes.UIFontTextView_Server );
        this.mUIFontTextView_QuoteStatus = (UIFontTextView) view.findViewById( AppResources.IdRes.UIFontTextView_Status );

        this.mSwitchQuoteServer = view.findViewById(AppResources.IdRes.id_switch_quote_server);
        this.mSwitchQuoteServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuoteServerDialog();
            }
        });
        // Must run after the fields above are assigned, because updateQuoteServerInfo writes to
        // them.
        updateQuoteServerInfo();

        layout = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout_TradeStatusGroup);
        List<String> siteIds = AppContextHolder.getInstance().getListTSID();
        for (int i = 0; i < siteIds.size(); i++) {
            String siteId = siteIds.get(i);
            SpotSvcSiteManager.SpotSvcSite spotSite = TradeServiceHost.getSpotInfo(siteId);
            ConnectionInfo connectionInfo = TradeServiceHost.getEndPoint(siteId);
            // Sites that lack spot info or an endpoint get no section, so later updates for them
            // are ignored.
            if (spotSite == null || connectionInfo == null) continue;

            view = inflater.inflate(AppResources.LayoutRes.layout_widget_system_connect_view_trade_part, null);
            // Each trade section is preceded by this second layout in the group; the pair is added
            // in the order line, then section.
            View line = inflater.inflate(AppResources.LayoutRes.layout_widget_system_connect_view_trade_server_uifonttextview, null);
            mTradeViewMap.put(siteId, view);
            layout.addView(line);
            layout.addView(view);
            updateTradeView(siteId);
        }
        // Registers only after mTradeViewMap is filled, so a callback never looks up a site that
        // is still being added.
        TradeServiceHost.addStatusCallback(this);
    }

    /**
     * Shows the first address, IPv4 or IPv6, that is neither loopback nor link-local, in interface
     * order. For example, the loopback address and an fe80:: IPv6 address are skipped, and the
     * next address is shown. If no address qualifies, the field is cleared; on a SocketException
     * the error is logged and the previous text is kept.
     */
    protected void updateClientIP() {
        if (mClientIP == null) return;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        logger.debug("hostAddress {}", hostAddress);
                        mClientIP.setText(hostAddress);
                        return;
                    }
                }
            }
            mClientIP.setText("");
        } catch (SocketException ex) {
            logger.error("{}", ex);
        }
    }

    /**
     * Returns the name of the first broker entry, in list order, that has an endpoint whose
     * address equals the current address, ignoring case. For example, with entries A holding
     * endpoints x and y and B holding z, a current address of z gives "B". If nothing matches, the
     * result is "".
     */
    private String getServerGroupName(SpotSvcSiteManager.SpotSvcSite spotSite, ConnectionInfo connectionInfo) {
        List<BrokerEntry> svcLocations = spotSite.getListSvcLocation();
        BrokerEntry brokerEntry;
        String endPoint = connectionInfo.getAddress();
        boolean find = false;
        int total = svcLocations.size();
        for (int k = 0; k < total; k++) {
            brokerEntry = svcLocations.get(k);

            int endCount = brokerEntry.getEndPointCount();
            for (int l = 0; l < endCount; l++) {
                ConnectionInfo connectInfo = brokerEntry.getEndPoint(l);
                String address = connectInfo.getAddress();
                if (address.compareToIgnoreCase(endPoint) == 0) {
                    find = true;
                    // This break leaves only the inner loop; the find check below then returns
                    // from the outer loop.
                    break;
                }
            }

            if (find) {
                return brokerEntry.getName();
            }
        }
        return "";
    }

    private String getConnectStatusText(SpotConnectionManager.SpotStatus status, EndPointType endPointType, String statusMessage) {
        // Starts with the disconnected text, so a null status, or any status not matched below,
        // shows as disconnected.
        String text = mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_Disconnect);
        if (status == null) return text;

        switch (status) {
            case Disconnected:
                text = mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_Disconnect);
                break;
            case Connecting:
                text = mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_Connecting);
                break;
            case Connected_Continued_FAIL:
            // The FAIL state falls through to the OK state, so both show the protocol name
            // followed by the connected text.
            case Connected_Continued_OK: {
                String connectMethod = getProtocolName(endPointType);
                String connectedString = mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_Connected);

                if (DjHelper.isNullOrEmpty(statusMessage)) {
                    text = String.format("%s%s", connectMethod, connectedString);
                } else {
                    // The split uses an escaped dot as its pattern. A message with four or more
                    // dot-separated parts is cut to its last part: "a.b.c.d" becomes "d", while
                    // "x.y" is shown whole.
                    String[] segs = statusMessage.split("\\.");
                    if (segs != null && segs.length >= 4) {
                        statusMessage = segs[segs.length -1];
                    }
                    text = String.format("%s%s(%s)", connectMethod, connectedString, statusMessage);
                }
            }

            break;
        }
        return text;
    }

    /**
     * Returns "" for any other type, including null, and the status then reads as the connected
     * text alone.
     */
    private String getProtocolName(EndPointType endPointType) {
        if (endPointType == EndPointType.TCP) {
            return mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_TCP);
        } else if (endPointType == EndPointType.WebSocket) {
            return mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_WebSocket);
        } else if (endPointType == EndPointType.LongPolling) {
            return mUITheme.getUIText(AppResources.StringRes.string_TRA_Connect_LongPolling);
        }
        return "";
    }

    /**
     * Does nothing when there is no other server to offer; otherwise it lists the servers in the
     * order returned by getOtherMarketServers.
     */
    protected void showQuoteServerDialog() {
        ArrayList<ServerManager.MarketServer> list = ServerManager.getOtherMarketServers();
        if (list == null || list.size() == 0) return;

        final ActionSheet actionSheet = new ActionSheet(this.getContext()).create().setCancelable(false).setCancelOnTouchOutside(true);
        actionSheet.setTitle(this.getContext().getString(AppResources.StringRes.string_select_quote_server));

        ServerManager.MarketServer marketServer;
        for (int i = 0; i < list.size(); i++) {
            marketServer = list.get(i);
            actionSheet.addItem(marketServer.mName, ActionSheet.ItemColor.Blue, new ActionSheet.OnItemClickListener() {
                @Override
                public void onItemClick2(int sheetId, int position) {
                    // The clicked server is found by position in a fresh call to
                    // getOtherMarketServers, not taken from the loop variable, so it is right only
                    // while that list keeps the same order as when the sheet was built.
                    ServerManager.MarketServer marketServer = ServerManager.getOtherMarketServers().get(position);
                    UrlCommand cmd = new UrlCommand(CommandId.SWITCH_QUOTE_SERVER);
                    cmd.putArg("ServerID", marketServer.mID);
                    // The view does not switch servers itself; it sends SWITCH_QUOTE_SERVER with
                    // the chosen id as "ServerID" on CommandBus.
                    CommandBus.dispatchCommand(cmd);
                }
            }, i);
        }

        actionSheet.show();
    }
}
