/*
 * A SpotAgent bound to one ID string that builds SpotFileService sessions from what its Host
 * supplies. start() acts as a one-time close: the first call marks the agent disposed and reports
 * it to the Host through onSessionClosed, and later calls do nothing.
 */
package com.garnebex.djappbase.service.spot;

import com.garnebex.djappbase.service.spot.callback.FileStatusCallback;
import com.garnebex.djappbase.service.spot.file.SpotFileService;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotAgentImpl extends SpotAgent {
	private static final Logger logger = LoggerFactory.getLogger(SpotAgentImpl.class);

	private Host				m_host;
	private String			m_tsID;
	private boolean			m_disposed;
	
	
	public SpotAgentImpl(Host host, String tsID){
		m_host = host;
		m_tsID = tsID;
		this.init();
	}

	@Override
	public SpotFileService createFileSession(FileStatusCallback callback, boolean needNotifyUI) {
		// Each call builds a new session that uses the cache for this agent's ID; nothing is kept
		// on the agent.
		return new SpotFileService(m_host.getServiceKey(), m_tsID, m_host.getDataAgentHost(), m_host.getCache(m_tsID), callback, needNotifyUI);
	}
	
	@Override
	public void start() {
		if(m_disposed) {
			return;
		}
		m_disposed = true;
		// If the Host throws, the exception is logged and the agent stays marked disposed.
		try{
			this.unregister();
		}catch(Exception e){
			logger.error("fini() exception={}", e);
		}
	}

    void init() {}
    void unregister() {
		m_host.onSessionClosed(this);
	}
	
	public static interface Host {
		ServiceProvider getDataAgentHost();
		String	getServiceKey();
		FileStore getCache(String tsID);
		void onSessionClosed(SpotAgentImpl spotAgent);
	}
	
}//SpotAgentImpl
