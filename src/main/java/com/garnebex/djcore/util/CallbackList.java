/*
 * Keeps an ordered list of callbacks whose add, add-first and remove operations are handed to
 * MainThread.post as tasks, so a caller cannot assume the change has happened when the method
 * returns. clearCallbacks acts at once on the caller's thread, and getCallbacks returns the live
 * list, not a copy.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.thread.MainThread;

import java.util.LinkedList;

public class CallbackList<E>
{
    public CallbackList()
    {
        mArrayCallback = new LinkedList<E>();
    }

    public void clearCallbacks()
    {
        mArrayCallback.clear();
    }

    /**
     * A callback already present, by equals, is not added again, so adding twice leaves one entry.
     */
    public void addCallback(final E callback)
    {
        MainThread.post(new Runnable()
        {
            public void run()
            {
                if (mArrayCallback.contains(callback) == false)
                {
                    mArrayCallback.add(callback);
                }
            }
        });
    }

    /**
     * An existing callback is moved to the front instead of being duplicated.
     */
    public void addCallbackFirst(final E callback)
    {
        MainThread.post(new Runnable()
        {
            public void run()
            {
                if (mArrayCallback.contains(callback))
                {
                    mArrayCallback.remove(callback);
                }

                mArrayCallback.addFirst(callback);
            }
        });
    }

    public void removeCallback(final E callback)
    {
        MainThread.post(new Runnable()
        {
            public void run()
            {
                mArrayCallback.remove(callback);
            }
        });
    }

    public LinkedList<E> getCallbacks()
    {
        return mArrayCallback;
    }

    protected LinkedList<E> mArrayCallback;
}
