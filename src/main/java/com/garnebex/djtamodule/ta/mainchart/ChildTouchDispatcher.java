/*
 * Routes each MotionEvent to the registered child touch listeners in registration order and stops
 * at the first one that reports it handled. Registering, removing, clearing and dispatching all
 * synchronize on mListenerLock, so another thread cannot change the list in the middle of a
 * dispatch.
 */
package com.garnebex.djtamodule.ta.mainchart;

import android.view.MotionEvent;

import java.util.ArrayList;

public class ChildTouchDispatcher implements TouchHandler
{
    protected  boolean mScrollable = true;

    protected Object mListenerLock = new Object();

    protected ArrayList<TaGestureHandler.ChildTouchListener> mChildTouchListeners;

    public ChildTouchDispatcher()
    {
        mChildTouchListeners=new ArrayList<TaGestureHandler.ChildTouchListener>();
    }

    /**
     * Removing before adding keeps each listener registered at most once and moves one already
     * present to the end, so it is asked last: with [A, B], adding A again gives [B, A].
     */
    public void addChildTouchListener(TaGestureHandler.ChildTouchListener l)
    {
        synchronized (mListenerLock)
        {
            mChildTouchListeners.remove(l);
            mChildTouchListeners.add(l);
        }
    }

    public void removeChildTouchListener(TaGestureHandler.ChildTouchListener l)
    {
        synchronized (mListenerLock)
        {
            mChildTouchListeners.remove(l);
        }
    }

    /**
     * Returns false when the list is empty or no listener returns true; listeners after the one
     * that accepts never see the event.
     */
    @Override
    public boolean onTouch(final MotionEvent e)
    {
        synchronized (mListenerLock)
        {
            //若有child接收，就是true
            boolean result = false;
            int count=mChildTouchListeners.size();
            if(count > 0)
            {
                for (TaGestureHandler.ChildTouchListener touchListener : mChildTouchListeners)
                {
                    result = touchListener.onChildTouch(null, e);
                    if(result == true) //child已接收，就不往下發送
                        break;
                }
            }
            return result;
        }
    }

    @Override
    public void setScrollable(boolean scrollable)
    {
        this.mScrollable = scrollable;
    }

    public void clearChildTouchListeners()
    {
        synchronized (mListenerLock)
        {
            mChildTouchListeners.clear();
        }
    }
}
