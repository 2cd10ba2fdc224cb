/*
 * A FrameLayout base for trade screens that runs a guarded lifecycle. create, start, stop and
 * destroy move mState only along allowed transitions, and only then call the matching empty
 * protected hook that subclasses override. The active trade account lives in a static field, so
 * every controller sees the same value. Setting that account also updates ActiveAccountManager
 * and, when exactly one receiver is registered, the full-screen host. findActiveAccount searches
 * the trade services for the first account of a given type.
 */
package com.garnebex.djcoretrade.base;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.DataProvider;

import java.util.ArrayList;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeScreenController extends FrameLayout
{
	public static enum ScreenState
	{
		Init,
		Create,
		Start,
		Stop,
		Destroy
	}

	private static final Logger logger = LoggerFactory.getLogger(TradeScreenController.class);

	/**
	 * Because this is static, destroy() on any controller clears the account for all of them.
	 */
	protected static TradeAccount mActiveAccount = null;

	protected Context mContext;

	protected View mViewDock;
	
	protected ScreenState mState;
	
	protected ModeHost mModeHost;
	
	public TradeScreenController(Context context)
	{
		super(context);
		
		// These stay null until onFinishInflate sets them.
		mContext = null;
		mViewDock = null;
		
		mState = ScreenState.Init;

		mModeHost = null;
	}
	
	public TradeScreenController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = null;
		mViewDock = null;

		mState = ScreenState.Init;
		
		mModeHost = null;
	}
	
	public void setModeHost(ModeHost modehost)
	{
		mModeHost = modehost;
	}
	
	public final void create()
	{
		// Allowed from Init or from Destroy, so a destroyed controller can be created again; calls
		// in any other state do nothing.
		if (mState == ScreenState.Init || mState == ScreenState.Destroy)
		{
			mState = ScreenState.Create;
			
			onCreate();
		}
	}

	public final void destroy()
	{
		// The hook runs only if the screen was created and not already destroyed, but the shared
		// account and the mode host are cleared either way.
		if (mState != ScreenState.Init && mState != ScreenState.Destroy)
		{
			mState = ScreenState.Destroy;
			
			onDestroy();
		}

		mActiveAccount = null;

		mModeHost = null;
	}
	
	public final void stop()
	{
		// Only a started screen can stop; start() accepts Stop again, so create(), start(),
		// stop(), start() calls onStart twice.
		if (mState == ScreenState.Start)
		{
			mState = ScreenState.Stop;
			
			onStop();
		}
	}

	public final void start()
	{
		if (mState == ScreenState.Create || mState == ScreenState.Stop)
		{
			mState = ScreenState.Start;
			
			onStart();
		}
	}
	
	public final void refresh()
	{
		onRefresh();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		onConfigChanged(newConfig);
	}
	
	protected void onCreate()
	{
	}
	
	protected void onDestroy()
	{
	}
	
	protected void onStart()
	{
	}
	
	protected void onStop()
	{
	}

	protected void onRefresh()
	{
	}
	
	protected void onConfigChanged(Configuration newConfig)
	{
	}
	
	
	public void attachView(View viewcontroller)
	{
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		// This replaces the nulls set by the constructors, so any code that uses mContext or
		// mViewDock needs inflation first.
		mViewDock = this;
		mContext = this.getContext();
	}
	
	public boolean checkAccount(final AccountType type, final TradeAccount account)
	{
		return ActiveAccountManager.isAccountValid(type, account);
	}
	
	public TextView[] getBottomButtons()
	{
		return null;
	}
	
	public boolean isCustomToolbar()
	{
		return false;
	}

	public TradeAccount findActiveAccount(AccountType accttype)
	{
		// Service ids are visited in the order getTSIDList gives them, and providers that come
		// back null are skipped.
		TradeManagerService tradeservice = DataAgentFactory.getTradeManager(null);

		TradeAccount acct = null;

		String[] names = tradeservice.getTSIDList().toArray(new String[0]);

		final int cnt_name = names.length;

		for (int i = 0; i < cnt_name; ++i)
		{
			final String svcname = names[i];

			DataProvider provider = tradeservice.getTradeSvc(svcname);

			if (provider != null)
			{
				ArrayList<TradeAccount> accounts = provider.getAccountQuery().getGroupsByType(accttype);

				// The first account of the first provider that has any account of accttype wins;
				// if no provider has one, null is returned.
				if (accounts != null && accounts.size() > 0)
				{
					acct = accounts.get(0);

					break;
				}
			}
		}

		return acct;
	}

	public void setTradeOrderActiveAccount(TradeAccount account)
	{
		// The account is stored before the null check, so passing null clears the shared account
		// without touching ActiveAccountManager or the host.
		mActiveAccount = account;

		if (mActiveAccount == null)
		{
			return;
		}

		logger.debug("TRACE_ACCOUNT_SYNC, setTradeOrderActiveAccount, account={}, mActiveAccount={}", account, mActiveAccount);

		ActiveAccountManager.setActiveAccount(account);
		
		LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
		int count = receivers.size();
		// The host is updated only when exactly one receiver is registered, and with zero or
		// several it is left alone; the cast requires that receiver to implement TradeScreenHost.
		if( count==1 )
		{
			TradeScreenHost host = (TradeScreenHost) receivers.get(0);
			host.setActiveAccount(account);
		}
	}

	public void setOpenTradePageOption(TradeParams option)
	{
	}
	
	public void reset()
	{
	}
}
