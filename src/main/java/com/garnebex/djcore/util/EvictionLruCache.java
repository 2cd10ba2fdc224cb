/*
 * An LRUCache whose handler can report each evicted entry to a listener before it is dropped.
 */
package com.garnebex.djcore.util;

import dj.util.LRUCache;

import java.util.Map;

public class EvictionLruCache<K, V> extends LRUCache<K, V>
{

    public EvictionLruCache(int capacity)
    {
        this.m_handler = new EvictionHandler<K, V>(capacity);
    }

    public EvictionLruCache(int capacity, EvictionListener<K, V> listener)
    {
        this(capacity);

        // The cast holds because the one-argument constructor called above always installs an
        // EvictionHandler.
        EvictionHandler<K, V> handler = (EvictionHandler<K, V>)this.m_handler;

        handler.setListener(listener);
    }

    public interface EvictionListener<K, V>
    {
        void onEntryEvicted(Map.Entry<K, V> eldest);
    }

    public static class EvictionHandler<K, V> extends SwapHandler<K, V>
    {
        public EvictionHandler(int capacity)
        {
            super(capacity);
        }

        public void setListener(EvictionListener<K, V> listener)
        {
            mListener = listener;
        }

        /**
         * Evicts only once the size exceeds m_nMaxCapacity and calls the listener first; with
         * capacity 2, the third insert evicts the eldest entry passed in and reports it.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
            if (super.size() > m_nMaxCapacity)
            {
                if (mListener != null)
                    mListener.onEntryEvicted(eldest);

                return true;
            }
            else
            {
                return false;
            }
        }

        private static final long serialVersionUID = 4666598127055924885L;

        EvictionListener<K, V> mListener;
    }
}
