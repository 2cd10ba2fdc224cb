/*
 * Data agent that hands out SpotAgentImpl instances and acts as their Host. It supplies the
 * service provider, the app ID as the service key, and a FileStore per ID taken from
 * AppContextHolder.
 */
package com.garnebex.djappbase.service.spot;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.base.BaseDataAgent;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotAgentFactory extends BaseDataAgent implements SpotAgentImpl.Host {
	private static final Logger logger = LoggerFactory.getLogger(SpotAgentFactory.class);

	private HashMap<String, FileStore> m_fcMap = new HashMap<>();
	
	/**
	 * Looks up the factory registered in DataAgentManager under this class's name. The casts here
	 * and in createAgent expect that registration and a String tsId.
	 */
	public static SpotAgent getSpotAgent(Object tsId) {
		DataAgentManager mgr = DataAgentManager.getInstance();
		SpotAgentFactory df = (SpotAgentFactory)mgr.getAgent(SpotAgentFactory.class.getName());
		return df.createAgent(tsId);
	}
	
	protected SpotAgent createAgent(Object tsId) {
		return new SpotAgentImpl(this, (String)tsId);
	}
	
	@Override
	public void detachHost() {
		super.detachHost();
		// m_fcMap is emptied whenever the host detaches.
		m_fcMap.clear();
	}

	@Override
	public ServiceProvider getDataAgentHost() {
		return mDataAgentHost;
	}

	@Override
	public void onSessionClosed(SpotAgentImpl spotAgent) {
	}

	@Override
	public String getServiceKey() {
		return AppContextHolder.getAppBuildInfo().getAppId();
	}

	@Override
	public FileStore getCache(String tsID) {
		return AppContextHolder.getFileStore(tsID);
	}
	
}//SpotAgentFactory
