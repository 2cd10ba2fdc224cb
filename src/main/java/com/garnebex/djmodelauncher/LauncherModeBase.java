/*
 * Base launcher mode that stores the launcher settings and their launcher data when a
 * SetLauncherConfig event arrives, then calls an empty hook that subclasses override; every other
 * event goes to DalnoRoBase.
 */
package com.garnebex.djmodelauncher;

import android.content.Context;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;

import java.util.List;

public class LauncherModeBase extends DalnoRoBase
{
	protected LauncherSettings mLauncherConfig = null;
	protected LauncherData mLauncherData = null;
	
	public LauncherModeBase(Context context)
	{
		super(context);
	}

	@Override
	protected Object onAction(ModeEvent event, Object eventSource, List<?> params, Object value)
	{
		switch(event)
		{
			case SetLauncherConfig:
			{
				mLauncherConfig = (LauncherSettings)value;

				// A null value clears the settings but leaves the earlier launcher data in place,
				// and the hook still runs.
				if(mLauncherConfig != null)
				{
					mLauncherData = mLauncherConfig.getLauncherData();
				}

				onLauncherConfigChanged();

				return null;
			}
		}

		// Every other event goes to DalnoRoBase.
		return super.onAction(event, eventSource, params, value);
	}

	protected void onLauncherConfigChanged()
	{

	}
}
