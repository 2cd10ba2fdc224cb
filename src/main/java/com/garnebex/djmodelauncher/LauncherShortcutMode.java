/*
 * Launcher mode that shows one LauncherPage of shortcut items from the APP_SHORTUCT area. On the
 * first onCreateView it reads its parameters, builds and loads the adapter, and creates the page;
 * later calls reuse the page. Config changes reload the adapter, grid clicks go to the host as
 * launch actions, and login state is tracked for subclasses through an empty hook. onDestroy
 * releases the page and then the adapter.
 */
package com.garnebex.djmodelauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djmodelauncher.adapter.MenuGridAdapter;
import com.garnebex.djmodelauncher.theme.ResourcePack;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import java.util.List;

public class LauncherShortcutMode extends LauncherModeBase implements MenuGridAdapter.GridAdapterCallback, LauncherPage.PageListener
{
	protected LauncherPage mPage = null;
	protected LauncherData.LauncherArea mMenuItemType = LauncherData.LauncherArea.APP_SHORTUCT;
	protected MenuGridAdapter mGridAdapterBase = null;
	protected boolean mIsLogin = false;
	
	protected String mAppKeyList = "";
	protected String mAppDataTag = "";
	
	public LauncherShortcutMode(Context context)
	{
		super(context);
	}

	@Override
	protected void onInitialize()
	{
		super.onInitialize();
	}

	@Override
	protected void onTerminate()
	{
		super.onTerminate();
	}
	
	@Override
	protected Object onAction(ModeEvent event, Object eventSource, List<?> params, Object value)
	{
		// A non-null result from the base is returned as is. Null results, including the one for
		// SetLauncherConfig, fall through to the switch.
		Object ret = super.onAction(event, eventSource, params, value);

		if (ret != null)
		{
			return ret;	
		}

		switch (event)
		{
			case SetLoginState:
			{
				// The login flag is stored only when a value is given and the page already exists;
				// earlier events are dropped.
				if (value != null && mPage != null)
				{
					mIsLogin = (Boolean) value;
					onLoginStateChanged();
				}
			}
			break;
			default:
				break;
		}

		return null;
	}

	@Override
	protected void onCreate(Context context)
	{
		super.onCreate(context);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(mPage != null)
		{
			mPage.release();
			mPage = null;
		}

		if(mGridAdapterBase != null)
		{
			mGridAdapterBase.release();
			mGridAdapterBase = null;
		}
	}

	protected MenuGridAdapter getAdapter(String layoutType)
	{
		return MenuGridAdapter.create(mContext, mHost, this, layoutType);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container)
	{
		if (mPage == null)
		{
			mAppDataTag = mModeData.getParamXmlValue("AppDataTag");
			String layoutType = mModeData.getParamXmlValue("LayoutType");

			mGridAdapterBase = getAdapter(layoutType);
			
			mAppKeyList = mModeData.getParamXmlValue("AppKey");
			
			// Must run after the AppKey list is read and before the adapter loads. It appends two
			// fixed keys, but only to a non-empty list, so an empty list stays empty.
			addURLSALauncherMenuItem();

			//取得底部按鈕列表
			String bottomKeyList = mModeData.getParamXmlValue("BottomAppKey");
			
			// The adapter now exists, so this call loads it with the current config. A config that
			// arrives before onCreateView is only stored.
			onLauncherConfigChanged();
			
			mPage = new LauncherPage(getContext(), mHost, mLauncherConfig, mGridAdapterBase);
			
			mPage.setBottomItemKeyList(bottomKeyList);

			mPage.setListener(this);
		}
		
		return mPage.createView(container);
	}

	@Override
	protected void onLauncherConfigChanged()
	{
		if(mGridAdapterBase != null)
		{
			// Loading needs the config, data tag, key list and area together; before the adapter
			// exists the call does nothing.
			mGridAdapterBase.load(mLauncherConfig, mAppDataTag, mAppKeyList, mMenuItemType);
			updateBadgeCount();
		}
	}
	
	private void addURLSALauncherMenuItem()
	{	
		if (DjHelper.isNullOrEmpty(mAppKeyList))
			return;
		
		mAppKeyList = mAppKeyList + ",DAQJUST026";
		mAppKeyList = mAppKeyList + ",DAQJUST027";
	}

	protected void onLoginStateChanged()
	{

	}
	
	@Override
	public void onMenuItemClick(LauncherData.LauncherArea type, MenuItem2 it, final Bitmap imgBitmap)
	{
		mHost.onModeWindowNotify(this, ModeAction.LauncherLaunchItem, null, it);
	}
	
	@Override
	public void onMenuItemLongClick(LauncherData.LauncherArea type, final MenuItem2 it, final View itemView, final int pos)
	{
	
	}
	
	@Override
	public void onMenuItemUpdate(MenuItem2 it)
	{
		
	}
	
	@Override
	public void onMenuItemActionClick(LauncherData.LauncherArea type, MenuItem2 it)
	{
		
	}

	protected void updateView()
	{
		// The background and text color come from the current theme pack, looked up by resource
		// name.
		ResourcePack pack = ThemeManager.get();
		
		mPage.applyBackground(pack.getDrawableId(mContext, "drawable_launcher_shortcut_page_background"));
		
		mGridAdapterBase.setTextViewColor(pack.getColor(mContext, "color_launcher_shortcut_page_item_text"));		
	}
	
	protected void updateBadgeCount()
	{

	}
}
