/*
 * Receives data events from EventBus and hands each one, through a MessageHandler, to a
 * PortfolioHelper. onEvent only queues the event as ON_EVENT_MESSAGE; handleMessage then calls
 * dispatchEvent, which picks a helper call by event kind. init must run before getView, stop or
 * any event arrives, since those use mHelper without a null check. register and unregister attach
 * the controller to the bus. Web API replies decide whether the helper reports the portfolio save
 * as done or as failed.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioController2 implements Handler.Callback
{
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	private static final Logger logger = LoggerFactory.getLogger(PortfolioController2.class);
	protected static PortfolioController2 mCurrentInstance = null;
	/**
	 * Refreshes the helper's portfolio view of the stored instance, if one is set, then clears the
	 * static reference.
	 */
	public static void clearInstance()
	{
		if(mCurrentInstance != null)
		{
			mCurrentInstance.mHelper.refreshPortfolioView();
		}
		mCurrentInstance = null;
	}
	public void stop()
	{
		mHelper.cancelPortfolioSetting();
	}
	
	private final String TAG = getClass().getSimpleName();
	private static final int ON_EVENT_MESSAGE = 100;
	protected PortfolioHelper mHelper = null;
	
	protected MessageHandler mUIThreadHandler = null;
	
	/**
	 * This controller is passed as the callback, so queued messages come back to handleMessage.
	 */
	public PortfolioController2()
	{
		mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
	}

	/**
	 * Creates the helper only once; later calls keep the first helper, ignore their arguments and
	 * still return true.
	 */
	public boolean init(Context ctx, DataManager dm, UIConfig uiConfig)
	{
		if(mHelper == null)
		{
			mHelper = new PortfolioHelper(ctx, dm, uiConfig);
		}
		return true;
	}

	public void register()
	{
		EventBus.register(this);
	}

	public void unregister()
	{
		EventBus.unregister(this);
	}

	public View getView()
	{
		return mHelper.getPortfolioView();
	}

	public PortfolioHelper getHelper()
	{
		return mHelper;
	}

	/**
	 * Returning false lets the Handler's own handleMessage run as well, even after an
	 * ON_EVENT_MESSAGE was dispatched.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case ON_EVENT_MESSAGE:
				dispatchEvent((DataEvent) msg.obj);
				break;
		}
		return false;
	}

	/**
	 * Called by EventBus; it does not touch the helper, but queues the event so dispatchEvent runs
	 * later from handleMessage.
	 */
	public void onEvent(DataEvent e)
	{
		logger.debug("onDataEvent {}", e);
		mUIThreadHandler.sendMessage(e);
	}

	protected void dispatchEvent(DataEvent e) 
	{
		logger.debug("onDataEvent {}", e);
		switch(e.mKind)
		{
			case SymbolInfo:
				mHelper.dispatchSearchData(e.mTypeObj);
				break;
			case Group:
				// Search state is kept for every Group event, but the group list is refreshed only
				// when the payload equals "PORTFOLIO"; the payload must not be null here.
				mHelper.setKeepSearchState();
				if(e.mTypeObj.equals("PORTFOLIO"))
				{
					mHelper.refreshGroupList();
				}
				break;
			case GroupItems:
				mHelper.onSymbolSearchSelected(e.mTypeObj.toString());
				break;
			case WebAPIResponse:
				onWebApiResponse(e.mTypeObj);
				break;
			case SymbolSearch:
				// Null payloads and a missing search controller are ignored.
				if(e.mTypeObj != null)
				{
					if(mHelper.mSymbolSearchController != null)
					{
						mHelper.mSymbolSearchController.onSymbolSearchResponse((SymbolSearchResponse)e.mTypeObj);
					}
				}
				break;
		}
	}

	/**
	 * The payload must be a Pair2 whose first value is a non-null Boolean; true reports the save
	 * as done, false reports failure and posts a ReUploadPortfolio system event with no data.
	 */
	private void onWebApiResponse(Object resp)
	{
		Pair2<Boolean,Object> webApiResp = (Pair2<Boolean,Object>)resp;
		
		Boolean flag = webApiResp.first;
		if(flag.booleanValue() == true)
		{
			mHelper.onSetPortfolioOk();
		}else
		{
			mHelper.onSetPortfolioFail();
			EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ReUploadPortfolio, null));
			
		}
	}

}
