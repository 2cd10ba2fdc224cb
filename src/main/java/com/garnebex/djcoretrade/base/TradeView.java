/*
 * Abstract wrapper for a trade view whose visibility flag starts false. setVisible calls
 * onVisibilityChanged only when the value really changes, so repeated calls with the same value
 * are ignored.
 */
package com.garnebex.djcoretrade.base;

import android.content.Context;
import android.view.View;

public abstract class TradeView
{
	protected Context mContext;
	
	protected boolean mIsVisible;

	public TradeView(Context context)
	{
		mContext = context;
		
		mIsVisible = false;
	}

	protected abstract void onVisibilityChanged(boolean isVisible);
	
	public abstract void release();

	public abstract View getView();
	
	public boolean isVisible()
	{
		return mIsVisible;
	}
	public void setVisible(boolean visible)
	{
		if (mIsVisible != visible)
		{
			mIsVisible = visible;

			onVisibilityChanged(isVisible());
		}
	}
}
