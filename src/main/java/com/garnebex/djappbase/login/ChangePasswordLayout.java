package com.garnebex.djappbase.login;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcoretrade.defaults.TradeUtil;

/**
 * Base for change-password screens. It listens for global layout changes on its own view tree to
 * track whether the soft keyboard is up.
 */
public abstract class ChangePasswordLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	/********************************
	 * members
	 ********************************/
	protected LoginInfo mLoginParam;
	protected boolean mIsKeyboardShown;
	protected AccountService mAuthAccountSvc;
	protected boolean mChangePSWDone;
	public ChangePasswordEventListener mChangePasswordEventListener;

	/********************************
	 * interface
	 ********************************/
	public interface ChangePasswordEventListener
	{
	}

	/********************************
	 * methods
	 ********************************/
	public void setOnChangePasswordEventHandler(ChangePasswordEventListener handler)
	{
	  mChangePasswordEventListener = handler;
	}
	
	public abstract void attachToContainer(ViewGroup containerView);
	
	@Override
	public void onGlobalLayout()
	{
	  //如果啟用全屏模式, 螢幕高度是整個螢幕的高度 portraitHeight
	  //如果未啟用全屏模式, 螢幕高度是 螢幕高度 - 狀態列
	  Rect r = new Rect();
	  this.getWindowVisibleDisplayFrame(r);
	  
	  int portraitHeight = getRootView().getHeight();
	  int visibleHeightPortrait = r.bottom - r.top;    
	
	  // The difference is the part of the root view hidden from the window frame. A gap over 100
	  // px counts as keyboard or split screen; any smaller gap, such as the status bar, counts as
	  // hidden.
	  int hiddenPaddingPortrait = portraitHeight - visibleHeightPortrait;
	
	  if(hiddenPaddingPortrait > 100)
	  {
	     mIsKeyboardShown = true;
	     //i.e., keyboard is either shown or split screen is in use.
	  }
	  else
	  {
	     mIsKeyboardShown = false;
	  }
	}

	//產生變更密碼前的文字說明
	protected void setPasswordRuleText(TextView view)
	{
		String brokerId = AppContextHolder.getAppBuildInfo().getBrokerId();
		// NET password types look up the broker text with an empty variant key; every other type,
		// null included, uses "1". mLoginParam must be set before this is called.
		String str = mLoginParam.mMimaType == PasswordType.NET 
				? TradeUtil.getBrokerText(brokerId, "", this.getResources().getString(R.string.change_psw_rule))
				: TradeUtil.getBrokerText(brokerId, "1", this.getResources().getString(R.string.change_psw_rule));

		view.setText(str);
	}

	protected ChangePasswordLayout(Context context)
	{
		super(context);
	}
}
