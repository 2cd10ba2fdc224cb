/*
 * Fans touch events and hit tests out to a list of child listeners, asking them in the order they
 * were added and stopping at the first one that reports true. Every access to the list goes
 * through mListenerLock, so registering on one thread and dispatching on another do not
 * interleave. The lock stays held for the whole loop, including the listener callbacks.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.view.MotionEvent;

import java.util.ArrayList;

public class ChildTouchDispatcher implements SubChartTouchTarget {

    protected boolean mScrollable = true;

    protected Object mListenerLock = new Object();
    protected ArrayList<SubChartTouchDispatcher.ChildTouchListener> mChildTouchListeners = new ArrayList<SubChartTouchDispatcher.ChildTouchListener>();

    public void addChildTouchListener(final SubChartTouchDispatcher.ChildTouchListener listener) {

        synchronized(mListenerLock) {
            // Removing before adding keeps each listener in the list at most once, and moves a
            // re-added listener to the end so it is asked last.
            mChildTouchListeners.remove(listener);
            mChildTouchListeners.add(listener);
        }
    }

    public void removeChildTouchListener(final SubChartTouchDispatcher.ChildTouchListener listener) {

        synchronized(mListenerLock) {
            mChildTouchListeners.remove(listener);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {

        boolean result = false;

        synchronized(mListenerLock) {
            if (mChildTouchListeners.size() > 0) {
                for (SubChartTouchDispatcher.ChildTouchListener l : mChildTouchListeners) {
                    // Each listener gets null as its first argument. The first one that returns
                    // true wins, so later listeners never see the event, and an empty list yields
                    // false.
                    result = l.handleTouch(null, event);
                    if (result == true) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean hitTest(int x, int y) {

        boolean result = false;

        synchronized (mListenerLock) {
            if (mChildTouchListeners.size() > 0) {
                for (SubChartTouchDispatcher.ChildTouchListener l : mChildTouchListeners) {
                    result = l.hitTest(x, y);
                    if (result == true) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean hitTestLookup(int x, int y) {

        boolean result = false;

        synchronized(mListenerLock) {
            if (mChildTouchListeners.size() > 0) {
                for (SubChartTouchDispatcher.ChildTouchListener l : mChildTouchListeners) {
                    result = l.hitTestLookup(x, y);
                    if (result == true) {
                        break;
                    }
                }
            }
        }

        return result;
    }
}
