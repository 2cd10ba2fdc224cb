/*
 * Holds the process-wide DataService in static state and controls its lifecycle. initDataService
 * loads RSA keys from assets, creates the service and attaches a relay to its spot connection
 * manager. Pause, enable, disconnect and release act on that service only while it exists. Status
 * changes from the spot manager, and from the handle given to setNetworkStatus, reach the relay,
 * which posts each one to MainThread and then passes it to the listeners added through
 * addStatusCallback. Status queries send the XQ trade system to that network handle and every
 * other ID to the spot manager.
 */
package com.garnebex.djcoretrade.service;

import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcoretrade.dataagent.DataService;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理 DataService 的開啟，暫停與釋放。
 */
@SuppressWarnings("unused")
public class TradeServiceHost
{
    private static final Logger logger = LoggerFactory.getLogger(TradeServiceHost.class);

    /**
     * Volatile, so a null check in one thread sees the service published or cleared by another.
     */
    private static volatile DataService mDataService = null;

    /**
     * Created by initDataService, so addStatusCallback and removeStatusCallback need
     * initDataService to have run first.
     */
    private static ConnectionStatusRelay mDSConnectionStatusCallback;

    private static ConnectionHandle mDJMrtNetworkStatus;

    /**
     * Filled by loadPrivateKeys and handed to each new DataService as its RSA certificates.
     */
    private static SpotConnectionManager.CertificateMap m_privateKeyMap;

    private TradeServiceHost()
    {
    }

    /**
     * 取得目前DataService
     */
    public static DataService getDataService()
    {
        return mDataService;
    }

    /**
     * Routes the handle's status changes into the same relay as the spot connection changes, so
     * registered listeners hear both. The handle must be non-null, and the relay only exists once
     * initDataService has run.
     */
    public static void setNetworkStatus(ConnectionHandle djmrtNetworkStatus)
    {
        mDJMrtNetworkStatus = djmrtNetworkStatus;
        mDJMrtNetworkStatus.setStatusListener(mDSConnectionStatusCallback);
    }

    /**
     * 以 ServiceProvider 介面取得目前DataService
     */
    public static ServiceProvider getDataAgent()
    {
        return mDataService;
    }

    //region Service Connection Callback

    public static void addStatusCallback(SpotConnectionManager.StatusChangeListener listener)
    {
        mDSConnectionStatusCallback.addCallback(listener);
    }

    public static void removeStatusCallback(SpotConnectionManager.StatusChangeListener listener)
    {
        mDSConnectionStatusCallback.removeCallback(listener);
    }

    //endregion

    /**
     * 啟動DataService
     */
    public static void initDataService()
    {
        // Load private keys
        try
        {
            /**載入私鑰檔**/
            loadPrivateKeys();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.error("DataServiceHost.initDataService: {}", ex);
        }

        // The service is created even when key loading failed. The key map is built before any
        // asset is read, so setRsaCertificate receives whatever entries were read before the
        // failure.
        mDataService = new DataService();
        mDataService.setRsaCertificate(m_privateKeyMap);

        mDSConnectionStatusCallback = new ConnectionStatusRelay();
        // From here on, every spot connection status change reaches the relay and is reposted to
        // the main thread.
        mDataService.getSpotConnectionManager().addStatusChangeListener(mDSConnectionStatusCallback);
    }

    public static void addSpotListener(SpotSvcSiteManager spotListener)
    {
        mDataService.getSpotConnectionManager().setSpotSvcSiteManager(spotListener);
    }

    public static boolean disconnectService(String tsID)
    {
        // Returns true only when a service exists and its spot manager reports a successful
        // disconnect; only then is onServiceRemoved called.
        if (mDataService != null && mDataService.getSpotConnectionManager().disconnect(tsID))
        {
            mDataService.onServiceRemoved();
            return true;
        }
        return false;
    }

    /**
     * 釋放DataService
     */
    public static void releaseDataService()
    {
        if (mDataService == null)
            return;

        // The relay is detached before its callbacks are cleared and the service is stopped, so no
        // new status arrives while the teardown is in progress.
        mDataService.getSpotConnectionManager().removeStatusChangeListener(mDSConnectionStatusCallback);
        mDSConnectionStatusCallback.clearCallbacks();
        mDataService.stopService();
        mDataService = null;

        if (mDJMrtNetworkStatus != null)
        {
            // Detaches the relay from the network handle as well, so a later setNetworkStatus
            // starts from a fresh handle.
            mDJMrtNetworkStatus.setStatusListener(null);
            mDJMrtNetworkStatus = null;
        }
    }

    /**
     * 暫停DataService
     */
    public static void pauseDataService()
    {
        if (mDataService != null)
            mDataService.requestSuspend(true);
    }

    public static void setServiceEnabled(boolean enabled)
    {
        if (mDataService != null)
            mDataService.setEnabled(enabled);
    }

    public static SpotConnectionManager.SpotStatus getConnectionStatus(String tsID)
    {
        if (mDataService == null)
            return SpotConnectionManager.SpotStatus.None;

        // For XQ the status comes from the handle set by setNetworkStatus instead of the spot
        // manager, so that handle must be set before XQ is queried.
        if (tsID.equals(TradeSystem.XQ.getSID()))
        {
            return mDJMrtNetworkStatus.getStatus();
        }
        return mDataService.getSpotConnectionManager().getConnectionStatus(tsID);
    }

    public static String getSpotStatusText(String tsID)
    {
        if (mDataService == null)
            return "";

        // XQ has no spot status text, and neither does a missing service; both return an empty
        // string.
        if (tsID.equals(TradeSystem.XQ.getSID()))
        {
            return "";
        }
        return mDataService.getSpotConnectionManager().getStatusText(tsID);
    }

    public static ConnectionInfo getEndPoint(String tsID)
    {
        // Unlike the status queries, this needs initDataService to have run, because mDataService
        // is used without a null check; the same holds for getSpotInfo.
        return mDataService.getSpotConnectionManager().getEndPoint(tsID);
    }

    public static SpotSvcSiteManager.SpotSvcSite getSpotInfo(String tsID)
    {
        return mDataService.getSpotConnectionManager().getSiteInfo(tsID);
    }

    /**
     * Acts as the one listener registered with both status sources, and as the list of outside
     * listeners it forwards to.
     */
    protected static class ConnectionStatusRelay
            extends CallbackList<SpotConnectionManager.StatusChangeListener>
            implements SpotConnectionManager.StatusChangeListener
    {
        public ConnectionStatusRelay()
        {
        }

        // ### StatusChangeListener ###
        @Override
        public void onStatusChange(Object sender, String tsID, SpotConnectionManager.SpotStatus cconnStatus, ConnectionInfo endPoint)
        {
            // Posts a task instead of calling the listeners directly, so the listeners always run
            // on the main thread whatever thread raised the change.
            MainThread.post(new StatusChangeTask(sender, tsID, cconnStatus, endPoint));
        }

        /**
         * Captures the four arguments of one change so they can be replayed later on the main
         * thread.
         */
        class StatusChangeTask implements Runnable
        {
            Object mSender;
            String mTsID;
            SpotConnectionManager.SpotStatus mCconnStatus;
            ConnectionInfo mEndPoint;

            public StatusChangeTask(Object sender, String tsID, SpotConnectionManager.SpotStatus cconnStatus, ConnectionInfo endPoint)
            {
                mSender = sender;
                mTsID = tsID;
                mCconnStatus = cconnStatus;
                mEndPoint = endPoint;
            }

            @Override
            public void run()
            {
                notifyStatusChange(mSender, mTsID, mCconnStatus, mEndPoint);
            }
        }

        public void notifyStatusChange(Object sender, String tsID, SpotConnectionManager.SpotStatus cconnStatus, ConnectionInfo endPoint)
        {
            // Calls every listener in mArrayCallback with the same arguments, in list order.
            for (SpotConnectionManager.StatusChangeListener listener : mArrayCallback)
                listener.onStatusChange(sender, tsID, cconnStatus, endPoint);
        }
    }

    /**
     * Each file under the RSA asset folder becomes one map entry: the key is the file name with
     * its first 16 characters removed, and the value is the file's contents.
     */
    protected static void loadPrivateKeys() throws Exception
    {
        m_privateKeyMap = new SpotConnectionManager.CertificateMap();
        String path = AssetLoader.getAssetPath("RSA");
        String[] subDir = AssetLoader.listAssets(path);

        for (int i = 0; i < subDir.length; i++)
        {
            // 檔名去除前 16 個字元後作為金鑰的對應代碼
            String adminCode = subDir[i].length() > 15 ? subDir[i].substring(16) : "";
            // For example, a 20-character file name keeps its last 4 characters as the code, while
            // names of 16 characters or fewer get an empty code.
            String filePath = "RSA" + File.separator + subDir[i];
            m_privateKeyMap.put(adminCode, AssetLoader.readAsset(filePath));
        }
    }

}
