package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.util.EvictionLruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named LRU caches of live data objects. Each cache maps a key built from the object's parts to
 * those parts (an Object[]), so an eviction listener can find and close the object it stands for.
 */
public class CacheManager {
    private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);

    private final ConcurrentHashMap<String, EvictionLruCache<String, Object>> mCaches = new ConcurrentHashMap<>();

    /**
     * Drops every cache without telling its listener.
     */
    public void reset() {
        mCaches.clear();
    }

    /**
     * Empties every cache without telling its listener, then drops the caches.
     */
    public void clear() {
        for (EvictionLruCache<String, Object> cache : mCaches.values()) {
            for (Object key : cache.keys()) {
                cache.remove((String) key);
            }
        }
        mCaches.clear();
    }

    public void put(String name, EvictionLruCache cache) {
        mCaches.put(name, cache);
    }

    /**
     * Marks the entry built from keyParts as the most recent one of the named cache, adding it if
     * new; the oldest entry past the cache's capacity is evicted through its listener.
     */
    public void flashCache(String name, Object... keyParts) {
        EvictionLruCache<String, Object> cache = mCaches.get(name);
        if (cache == null) {
            logger.error("flashCache no cache {}", name);
            return;
        }
        cache.flash(buildKey(keyParts), keyParts);
    }

    /**
     * Evicts every entry of every cache through its listener, oldest first, then drops the caches.
     */
    public void clearAll() {
        List<EvictionLruCache<String, Object>> caches = new ArrayList<>(mCaches.values());
        mCaches.clear();
        for (EvictionLruCache<String, Object> cache : caches) {
            int capacity = cache.getMaxCapacity();
            // With no room left, each re-put pushes the oldest entry out through the listener.
            cache.setMaxCapacity(0);
            while (cache.size() > 0) {
                String oldest = (String) cache.keys()[0];
                cache.flash(oldest, cache.get(oldest));
            }
            cache.setMaxCapacity(capacity);
        }
    }

    static String buildKey(Object... keyParts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyParts.length; i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(keyParts[i]);
        }
        return sb.toString();
    }
}
