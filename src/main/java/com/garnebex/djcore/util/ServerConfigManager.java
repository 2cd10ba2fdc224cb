/*
 * Loads the asset config/server_config.json once into a static ServerChooserConfig through Gson
 * and answers which spot, CA and app servers to use. setServerType picks the spot config and the
 * app server chooser whose type string equals the ServerType name, and the getters then read that
 * selection. init must succeed before setServerType and getCurrentAppServerChooser, and before
 * getSpotServer or getCaServer with a trade index set, since those read the loaded config without
 * a null check.
 */
package com.garnebex.djcore.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.CaServerSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.ServiceConfig.BrokerServer;

import java.io.InputStream;
import java.util.List;

public class ServerConfigManager {
	public static class ServerGroup {
		@SerializedName("ServerType")
		@Since(1.0) public String mServerType = "";
		
		@SerializedName("Server")
		@Since(1.0) public List<String> mServers;
		
		@SerializedName("Desc")
		@Since(1.0) public List<String> mServerDescs;
		
		/**
		 * Throws NullPointerException when the JSON had no Server array, since mServers is then
		 * null; getServerDescs keeps the same rule for Desc.
		 */
		public String[] getServers() {
			return mServers.toArray(new String[mServers.size()]);
		}
		
		public String[] getServerDescs() {
			return mServerDescs.toArray(new String[mServerDescs.size()]);
		}
	}
	
	public static class AppServerChooser {
		@SerializedName("ServerType")
		@Since(1.0) public String mServerType = "";

		@SerializedName("ChooserList")
		@Since(1.0) public List<String> mServerList;
	}
	
	public static class AppServerConfig {
		@SerializedName("AppServerType")
		@Since(1.0) public List<ServerGroup> mAppServerTypes;
		
		@SerializedName("AppServerChooser")
		@Since(1.0) public List<AppServerChooser> mAppServerChoosers;
	}
	
	public static class SpotConfig {
		@SerializedName("ServerType")
		@Since(1.0) public String mServerType = "";

		@SerializedName("SpotServer")
	    @Since(1.0) public BrokerServer[] mSpotServer;
		
		@SerializedName("CAServer")
	    @Since(1.0) public CaServerSetting[] mCAServer;
		
		@SerializedName("DefaultSpotServer")
		@Since(1.0) public int mDefaultSpotServer = 0;
	}
	
	public static class ServerChooserConfig {
		@SerializedName("AppServer_Config")
		@Since(1.0) public AppServerConfig mAppServerConfig = null;
		
		public AppServerChooser mCurrentAppServerChooserItem = null;

		/** Scheme and host that the broker certificate gateway's requests go to (null: the broker's hosts). */
		@SerializedName("CertGatewayServer")
		@Since(1.0) public String mCertGatewayServer = null;

		@SerializedName("Spot_Configs")
		@Since(1.0) public List<SpotConfig> mSpotConfigs = null;
		
		private SpotConfig mCurrentSpotConfig = null;
		
		/**
		 * Matches by enum name, so ServerType.UAT selects the entry whose ServerType is "UAT". If
		 * several entries match, the last one wins; if none matches, the earlier selection stays;
		 * a missing list resets the selection to null. mAppServerChoosers must be present whenever
		 * AppServer_Config is.
		 */
		public void applyServerType(ServerType serverType) {
			if (mSpotConfigs != null) {
				for (SpotConfig oSpotConfig : mSpotConfigs) {
					if (serverType.name().equals(oSpotConfig.mServerType)) {
						mCurrentSpotConfig = oSpotConfig;
					}
				}
			} else {
				mCurrentSpotConfig = null;
			}
			
			if (mAppServerConfig != null) {
				for (AppServerChooser chooser : mAppServerConfig.mAppServerChoosers) {
					if (serverType.name().equals(chooser.mServerType)) {
						mCurrentAppServerChooserItem = chooser;
					}
				}
			} else {
				mCurrentAppServerChooserItem = null;
			}
		}
	}
	
	/**
	 * Null until init parses the asset; once set, it is never reloaded.
	 */
	private static ServerChooserConfig gServerChooserConfig;
	public static int INDEX_NONE = -1;
	public static int INDEX_START = 0;
	/**
	 * Starts at INDEX_NONE, which makes getSpotServer and getCaServer fall back to the broker's
	 * own settings; any other value must be a valid position in both server arrays.
	 */
	public static int mTradeServerIndex = -1;
	public static int mQuoteServerIndex = -1;
	
	
	/**
	 * A second call returns true without reading again. Any exception while opening or parsing is
	 * swallowed and leaves the config null, so the result is false and a later call tries again;
	 * the stream is closed in every case.
	 */
	public static boolean init(Context context) {
		if(context==null)
			return false;
		
		if (gServerChooserConfig != null) {
			return true;
		}
		
		InputStream in = null;
		AssetManager am = context.getAssets();
		try {
			in = am.open("config/server_config.json");
			gServerChooserConfig = GsonUtil.fromStream(in, ServerChooserConfig.class);
		} catch (Exception ex) {
		} finally {
			DjHelper.closeQuietly(in);
		}

		return gServerChooserConfig != null;
	}
	
	public static String getCertGatewayServer() {
		return gServerChooserConfig == null ? null : gServerChooserConfig.mCertGatewayServer;
	}

	public static BrokerServer getSpotServer(Broker broker) {
		if (broker != null) {
			// With index 1 and two configured spot servers, the second one is returned; with
			// INDEX_NONE, or an empty or missing list, the broker's serviceLocation is returned.
			return mTradeServerIndex != INDEX_NONE 
					&& gServerChooserConfig.mCurrentSpotConfig.mSpotServer != null
					&& gServerChooserConfig.mCurrentSpotConfig.mSpotServer.length > 0 ?
							gServerChooserConfig.mCurrentSpotConfig.mSpotServer[mTradeServerIndex] : broker.service.serviceLocation;
		} else {
			return null;
		}
	}
	
	public static CaServerSetting getCaServer(Broker broker) {
		if (broker != null) {
			// Uses the same trade index as getSpotServer, so the CA list is read at the same
			// position as the spot list.
			return mTradeServerIndex != INDEX_NONE 
					&& gServerChooserConfig.mCurrentSpotConfig.mCAServer != null
					&& gServerChooserConfig.mCurrentSpotConfig.mCAServer.length > 0 ?
							gServerChooserConfig.mCurrentSpotConfig.mCAServer[mTradeServerIndex] : broker.caSetting;
		} else {
			return null;
		}
	}
	
	public static void setServerType(ServerType type)
	{
		gServerChooserConfig.applyServerType(type);
	}
	
	public static ServerGroup findServerGroup(ServerType serverType) {
		if (gServerChooserConfig == null || gServerChooserConfig.mAppServerConfig == null) return null;
		// Returns the first match, while applyServerType keeps the last one, so repeated type
		// names can lead the two to pick different entries.
		for (ServerGroup group : gServerChooserConfig.mAppServerConfig.mAppServerTypes) {
			if (serverType.name().equals(group.mServerType)) {
				return group;
			}
		}
		return null;
	}
	
	public static AppServerChooser findServerChooser(ServerType serverType) {
		if (gServerChooserConfig == null || gServerChooserConfig.mAppServerConfig == null) return null;
		for (AppServerChooser chooser : gServerChooserConfig.mAppServerConfig.mAppServerChoosers) {
			if (serverType.name().equals(chooser.mServerType)) {
				return chooser;
			}
		}
		return null;
	}
	
	public static AppServerChooser getCurrentAppServerChooser() {
		return gServerChooserConfig.mCurrentAppServerChooserItem;
	}
	
	public static BrokerServer[] getCurrentSpotServers() {
		if (gServerChooserConfig != null && gServerChooserConfig.mCurrentSpotConfig != null) {
			return gServerChooserConfig.mCurrentSpotConfig.mSpotServer;
		}
		
		return null;
	}
	
	/**
	 * Returns INDEX_NONE when nothing is loaded or no spot config has been selected yet.
	 */
	public static int getDefaultSpotServerIndex() {
		if (gServerChooserConfig != null && gServerChooserConfig.mCurrentSpotConfig != null) {
			return gServerChooserConfig.mCurrentSpotConfig.mDefaultSpotServer;
		}
		
		return ServerConfigManager.INDEX_NONE;
	}
}
