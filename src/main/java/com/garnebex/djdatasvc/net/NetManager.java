/*
 * Process-wide singleton that lazily creates one shared ConnectionManager and forwards connect and
 * disconnect to it. It also holds a suspend flag: ConnectionManager.reconnect skips retries while
 * it is set, and resume clears it and lets the manager reconnect if its channel has dropped.
 */
package com.garnebex.djdatasvc.net;

import com.garnebex.djdatasvc.listener.ClientSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetManager 
{
	private final static Logger logger = LoggerFactory.getLogger(NetManager.class);

	private static NetManager mNetMgr = new NetManager();	// 單例
	
	private boolean mIsSuspend = false; 			// 是否暫停網路
	private ConnectionManager mNetMrtMgr = null;	// MRT共用
	
	// 取得單例物件
	public static NetManager getInstance() 
	{
		return mNetMgr;
	}

	private NetManager() 
	{   
		// Sets Netty's noKeySetOptimization property when the singleton is built, before any
		// ConnectionManager is created through it.
		System.setProperty("io.netty.noKeySetOptimization", Boolean.toString(true));

	}
	
	// 取得 MRT Network Manager
	public ConnectionManager getNetMrtMgr()
	{
		if (mNetMrtMgr == null)
		{
			mNetMrtMgr = new ConnectionManager();
			mNetMrtMgr.reset();
		}
		return mNetMrtMgr;
	}
	
	public void connect(ClientSession client)
	{
		getNetMrtMgr().connect(client);
	}

	// reconnect flag: true = Connected after disconnect with reconnect.
	public void disconnect(boolean reconnect)
	{
		if(mNetMrtMgr!=null)
		{
			mNetMrtMgr.disconnect(reconnect);
		}
	}
	

	// 暫停網路
	public void suspend()
	{
		mIsSuspend = true;
	}
	
	// 恢復網路
	public void resume()
	{
		mIsSuspend = false;
		
		// MRT連線恢復連線
		if(mNetMrtMgr!=null)
			mNetMrtMgr.resumeCheck();
	}
	
	// 是否正處理網路暫停中()
	public boolean isSuspended()
	{
		return mIsSuspend;
	}
}
