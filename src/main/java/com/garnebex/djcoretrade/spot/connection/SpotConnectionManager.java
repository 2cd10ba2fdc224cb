/*
 * Keeps one SpotService per site ID and turns their connection events into SpotStatus
 * notifications. createSpotService finds the site through the SpotSvcSiteManager, builds a
 * ConnSetting from NetworkConfig, the site's broker entries and the RSA key map, then registers
 * the service before connecting it. Each service reports through a SpotStatusForwarder, and
 * onSpotConnectionChanged records the mapped status, endpoint and server address per site before
 * telling the StatusChangeListeners. The site manager and the certificate map have to be set
 * before any service is created. dispose disconnects every service and clears the listeners.
 */
package com.garnebex.djcoretrade.spot.connection;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcoretrade.dataagent.DataService;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnAuthConfig;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.spotlistener.ConnectState;
import com.garnebex.djcoretrade.spotlistener.SessionState;
import com.garnebex.djcoretrade.connection.SpotService;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotConnectionManager {
	private static final Logger logger = LoggerFactory.getLogger(SpotConnectionManager.class);
	
	protected boolean m_disposed;
	protected DataService m_host;
	/**
	 * Copy-on-write, so listeners can be added or removed while notifyStatusChange is iterating.
	 */
	protected CopyOnWriteArrayList<StatusChangeListener> m_arrayCSCallback = new CopyOnWriteArrayList<StatusChangeListener>();
	/**
	 * Holds the live service per site ID. A service is in here from just before it connects until
	 * disconnect, clearServices or a failed connect removes it.
	 */
	protected ConcurrentHashMap<String, SpotService> m_mapSpotDataSvc = new ConcurrentHashMap<String, SpotService>();
	protected ConcurrentHashMap<String, SpotStatus> m_mapSpotConnectionStatus = new ConcurrentHashMap<String, SpotStatus>();
	protected ConcurrentHashMap<String, ConnectionInfo> m_mapSpotEndPoint = new ConcurrentHashMap<String, ConnectionInfo>();
	protected ConcurrentHashMap<String, String> m_mapSpotServerAddress = new ConcurrentHashMap<String, String>();
	public static class CertificateMap extends HashMap<String, byte[]> {
	}
	protected CertificateMap m_RsaCertificate;
	protected SpotSvcSiteManager m_spotSvcSiteMap;

	/**
	 * Runs the account deletion and the notification for a failed session continue, off the
	 * callback thread.
	 */
	protected ExecutorService m_executor;

	
	public interface StatusChangeListener {
		public void onStatusChange(Object cookie, String siteId, SpotStatus status, ConnectionInfo endPoint);
	}
	
	public enum SpotStatus {
		None,
		Connecting,
		Connected_Continued_OK,
		Connected_Continued_FAIL,
		Disconnected;
		
		/**
		 * True for both Connected states, whether or not the session continued.
		 */
		public static boolean isConnectedState(SpotStatus v) {
			if (v==Connected_Continued_OK ||
				v==Connected_Continued_FAIL) {
				return true;
			}
			return false;
		}
	}
	
	public SpotConnectionManager(DataService host) {
		m_host = host;
		m_executor = Executors.newCachedThreadPool();
	}
	
	public void setRsaCertificate(CertificateMap map) {
		m_RsaCertificate = map;
	}
	
	/**
	 * 是否對資料中心提出連線請求
	 */
	public boolean hasSpotService(String tsId) {
		SpotService svc = m_mapSpotDataSvc.get(tsId);
		return (svc != null);
	}
	
	/**
	 * Returns the registered service, or creates and connects one when the site manager knows the
	 * ID. Otherwise returns null.
	 */
	public SpotService getSpotService(String tsID) {
		SpotService svc = m_mapSpotDataSvc.get(tsID);
		if (svc != null) {
			return svc;
		}
		if (!hasSiteInfo(tsID)) {
			return null;
		}
		
		return createSpotService(tsID);
	}
	
	/**
	 * Suspends every service.
	 */
	public void suspendAll() {
		for(SpotService ssvc : m_mapSpotDataSvc.values()) {
			ssvc.suspend();
		}
	}

	/**
	 * Resumes every service.
	 */
	public void resumeAll() {
		for (SpotService ssvc : m_mapSpotDataSvc.values()) {
			ssvc.resume();
		}
	}
	
	public void addStatusChangeListener(StatusChangeListener cb) {
		m_arrayCSCallback.add(cb);
	}
	public void removeStatusChangeListener(StatusChangeListener cb) {
		m_arrayCSCallback.remove(cb);
	}
	
	public void setSpotSvcSiteManager(SpotSvcSiteManager siteMap) {
		m_spotSvcSiteMap = siteMap;
	}
	
	/**
	 * Goes through createSpotService, so it also creates and connects the service when none exists
	 * yet.
	 */
	public boolean canConnectSpot(String tsId) {
		return (createSpotService(tsId) != null);
	}
	
	public SpotStatus getConnectionStatus(String tsId) {
		SpotStatus state = m_mapSpotConnectionStatus.get(tsId);
		if (state == null) {
			return SpotStatus.None;
		}
		return state;
	}

	/**
	 * The name of the site's status, e.g. "Connected_Continued_OK"; "None" for an unknown site.
	 */
	public String getStatusText(String tsId) {
		return getConnectionStatus(tsId).name();
	}

	/**
	 * Ends and forgets the site's spot service; false when there is none. The site's status
	 * becomes Disconnected, and a later getSpotService creates a new service.
	 */
	public boolean disconnect(String tsId) {
		SpotService svc = m_mapSpotDataSvc.remove(tsId);
		if (svc == null) {
			return false;
		}
		svc.disconnect(true);
		m_mapSpotConnectionStatus.put(tsId, SpotStatus.Disconnected);
		return true;
	}

	public ConnectionInfo getEndPoint(String tsId) {
		return m_mapSpotEndPoint.get(tsId);
	}
	
	public SpotSvcSiteManager.SpotSvcSite getSiteInfo(String tsId) {
		return m_spotSvcSiteMap.findSite(tsId);
	}

	/**
	 * m_disposed is set first so later state callbacks return early in onSpotConnectionChanged,
	 * and nothing is submitted to the executor after shutdown. A second call does nothing.
	 */
	public void dispose() {
		if (m_disposed) {
			return;
		}
		
		m_disposed = true;
		m_host = null;
		
		m_executor.shutdown();
		
		clearServices();
		
		m_arrayCSCallback.clear();
		m_mapSpotConnectionStatus.clear();
		m_mapSpotEndPoint.clear();
	}
	
	// Be careful, this method will create a SpotService if it not found .
	public SpotService createSpotService(String tsID) {
		if (tsID == null) {
			logger.error("Internal error: tsID cannot be null");
			return null;
		}
		
		// The check and the put further down are separate steps; the put keeps only the first
		// service created for an ID, and a later one is dropped before it connects.
		SpotService ssvc = m_mapSpotDataSvc.get(tsID);
		if (ssvc != null) {
			return ssvc;
		}
		
		// Create new spot
		// Step 1: Get spot site location
		if (m_spotSvcSiteMap == null) {
			return null;
		}
		SpotSvcSiteManager.SpotSvcSite site = m_spotSvcSiteMap.findSite(tsID);
		if (site == null) {
			logger.error("Internal error: cannot locate ssSite data for {}", tsID);
			return null;
		}

		// Step 2: Prepare setting
		ConnSetting setting = buildSpotSetting(site, tsID);
		// A site with no broker entries has nothing to connect to, so no service is created.
		if (setting.getGroupCount() == 0) {
			return null;
		}

		// Step 3: Create service, connect & add
		SpotService newSvc = new SpotService(tsID);
		newSvc.setCallback(new SpotStatusForwarder(tsID));
		
		// 先插入, 讓appMan拿到回呼時看到container是有東西的
		SpotService existing = m_mapSpotDataSvc.putIfAbsent(tsID, newSvc);
		if (existing != null) {
			return existing;
		}
		// Each new service starts at None, and its callbacks then overwrite that status.
		m_mapSpotConnectionStatus.put(tsID, SpotStatus.None);
		try {
			newSvc.connect(setting);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Connect spot {} exception:{}", tsID, e);
			// Both entries are removed so the next call builds a fresh service instead of
			// returning one that never connected.
			m_mapSpotDataSvc.remove(tsID);
			m_mapSpotConnectionStatus.remove(tsID);
			return null;
		}
		return newSvc;
	}
	
	/**
	 * Calls refresh on the site's service, if there is one, and only logs a failure. The service
	 * stays registered and its status is unchanged.
	 */
	public void disconnectSpot(String tsId) {
		SpotService svc = m_mapSpotDataSvc.get(tsId);
		if (svc != null) {
			try {
				svc.refresh();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Disconnect spot error:{}", e);
			}
		}
	}
	
	/**
	 * Timeouts and retry limits come from NetworkConfig, and each broker location of the site
	 * becomes a group in the order listed. setRsaCertificate must have been called first, because
	 * the map is read directly.
	 */
	private ConnSetting buildSpotSetting(SpotSvcSiteManager.SpotSvcSite site, String tsId) {
		ConnSetting setting = new ConnSetting();
		setting.timeoutNetwork = NetworkConfig.TimeoutNetwork;
		setting.timeoutHandshaking = NetworkConfig.TimeoutHandshaking;
		setting.timeoutAlive = NetworkConfig.TimeoutAlive;
		setting.timeoutServerIdle = NetworkConfig.TimeoutIdle;
		setting.timeoutResumeAck = NetworkConfig.TimeoutResume;
		setting.retryInterval = NetworkConfig.RetryInterval;
		setting.retryCount = NetworkConfig.RetryWebSocketMax;

		// 加入endPoint
		for (BrokerEntry entry : site.getListSvcLocation()) {
			setting.addGroup(entry);
		}
		
		// Step 3: set Certificate
		byte[] pCert = m_RsaCertificate.get(tsId);
		// A site without its own key uses the map's empty-string entry. If neither entry exists,
		// the error is logged and a null key goes into the auth config.
		if (pCert == null) {
			// try classic
			pCert = m_RsaCertificate.get("");
		}
		
		if (pCert == null) {
			logger.error("Cannot load {} spot private key", tsId);
		}
		
		String uid = AppContextHolder.getAppBuildInfo().getAppID();
		String samuid = "";
		setting.setAuthSetting(new ConnAuthConfig(uid, samuid, "C3", NetworkConfig.MagicToken.getBytes(), pCert));
		
		return setting;
	}
	
	private class SpotStatusForwarder implements SpotService.ConnectionStateCallback  {
		protected String m_tsID;
		public SpotStatusForwarder(String id) {
			m_tsID = id;
		}

		@Override
		public void onConnStateChanged(SpotService spotSvc, ConnectState state, SessionState spotState, ConnectionInfo endPoint, String serverAddress) {
			logger.info("SpotService id=[{}] conn=[{}] continue=[{}]", m_tsID, state, spotState);
			// Drops the event when the map holds a different service for this ID, such as one that
			// lost the putIfAbsent race or was removed by disconnect. This stops a stale service
			// from overwriting the current status.
			if (m_mapSpotDataSvc.get(m_tsID) != spotSvc) {
				return;
			}
			onSpotConnectionChanged(m_tsID, state, spotState, endPoint, serverAddress);
		}
	}
	
	/**
	 * Maps the pair to one SpotStatus: Connecting becomes Connecting; Connected with session Fail
	 * or None becomes Connected_Continued_FAIL, and with OK or First becomes
	 * Connected_Continued_OK; Disconnected becomes Disconnected; ConnectState.None stays None.
	 * Status, endpoint and server address are stored before any listener is called, so a listener
	 * reading getConnectionStatus sees the new value.
	 */
	private void onSpotConnectionChanged(final String _tsID, ConnectState connState, SessionState sessionState, final ConnectionInfo _endPoint, String serverAddress) {
		if (m_disposed) {
			return;
		}

		final SpotService svc = m_mapSpotDataSvc.get(_tsID);
		if (svc == null) {
			return;
		}
		
		SpotStatus status = SpotStatus.None;
		if (connState == ConnectState.Connecting) {
			status = SpotStatus.Connecting;
		}
		else if (connState == ConnectState.Connected) {
			// also take continue state
			if (sessionState == SessionState.Fail ||
				sessionState == SessionState.None) {
				status = SpotStatus.Connected_Continued_FAIL;
			}
			else if (sessionState == SessionState.OK ||
					 sessionState == SessionState.First) {
				status = SpotStatus.Connected_Continued_OK;
			}
		}
		else if (connState == ConnectState.Disconnected) {
			status = SpotStatus.Disconnected;
		}


		m_mapSpotConnectionStatus.put(_tsID, status);
		m_mapSpotEndPoint.put(_tsID, _endPoint);
		m_mapSpotServerAddress.put(_tsID, serverAddress);
		// We need to reset spot's user/pass when failed
		if (status == SpotStatus.Connected_Continued_FAIL) {
			final SpotStatus _state = status;
            // For a failed continue, the site's account is deleted first and the notification
            // happens on an executor thread, so listeners find the account already removed. Every
            // other status notifies on the caller's thread.
            m_executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						AccountService.getInstance().deleteAccount(_tsID);
						SpotConnectionManager.this.notifyStatusChange(_tsID, _state, _endPoint);
					}
					catch (Exception e) {
						logger.error("submit AuthMgr.onSpotConnectedWithNewSession fail:{}", e);
					}
				}
			});
		}
		else {
			notifyStatusChange(_tsID, status, _endPoint);
		}
	}
	
	/**
	 * Passes this manager as the cookie. An exception from one listener is logged, and the
	 * remaining listeners are still called.
	 */
	private void notifyStatusChange(String siteId, SpotStatus status, ConnectionInfo endPoint) {
		for( StatusChangeListener cb : m_arrayCSCallback ) {
			try {
				cb.onStatusChange(this, siteId, status, endPoint);
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.error("call onStatusChange exception={}", e);
			}
		}
	}
	
	/**
	 * Disconnects every service and empties the map, but leaves the recorded statuses and
	 * endpoints as they are.
	 */
	public void clearServices() {
		for(SpotService svc : m_mapSpotDataSvc.values()) {
			svc.disconnect(true);	
		}
		m_mapSpotDataSvc.clear();
	}
	
	private boolean hasSiteInfo(String tsID) {
		if (m_spotSvcSiteMap == null) {
			return false;
		}
		
		SpotSvcSiteManager.SpotSvcSite site = m_spotSvcSiteMap.findSite(tsID);
		if (site != null) {
			return true;
		}
		return false;
	}

	public String getServerAddress(String tsID) {
		return m_mapSpotServerAddress.get(tsID);
	}
}
