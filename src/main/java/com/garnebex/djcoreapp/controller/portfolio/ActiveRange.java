/*
 * Base class for a start and end index pair, both zero at first; its setActiveRange does nothing.
 */
package com.garnebex.djcoreapp.controller.portfolio;

public abstract class ActiveRange
{
	public int mActiveStart = 0;
	public int mActiveEnd = 0;
	public int getActiveStart()
	{
		return mActiveStart;
	}
	
	public int getActiveEnd()
	{
		return mActiveEnd;
	}
	
	public void setActiveRange(int start, int end){}
	
}
