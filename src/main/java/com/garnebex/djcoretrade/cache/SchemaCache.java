/*
 * Lazily loads and caches one parsed SchemaSet per key. getSchema builds the key with CacheKeys
 * and returns any cached entry. Otherwise it finds the raw resource of that name, reads it as text
 * and parses it with SchemaSet.SchemaParser. The application context comes from AppDebug, so a
 * lookup made before a context exists yields null.
 */
package com.garnebex.djcoretrade.cache;

import android.content.Context;
import android.content.res.Resources;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.f.d.schema.SchemaSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaCache {
    private static final SchemaCache _instance = new SchemaCache();
    /**
     * Values are CacheEntry wrappers because ConcurrentHashMap rejects null values, and this way a
     * null schema can still be cached.
     */
    protected ConcurrentHashMap<String, Object> m_map = new ConcurrentHashMap<>();
    protected boolean m_enable = true;

    public static SchemaCache getInstance() {
        return _instance;
    }

    private static class CacheEntry<T> {
        protected T m_t;

        public CacheEntry(T v) {
            m_t = v;
        }

        public T getValue() {
            return m_t;
        }
    }

    public SchemaSet getSchema(String tsid, boolean isQuote) {
        // When disabled, the cache is neither read nor written.
        if (!m_enable)
            return null;

        String key = CacheKeys.buildKey(tsid, isQuote);
        CacheEntry<SchemaSet> e = (CacheEntry<SchemaSet>)m_map.get(key);
        if (e != null) {
            return e.getValue();
        }

        SchemaSet set = loadSchema(key);
        // Null results are stored too, so a missing or unparsable resource is not looked up again
        // for that key.
        m_map.put(key, new CacheEntry<SchemaSet>(set));

        return set;
    }

    private SchemaSet loadSchema(String key) {
        Context ctx = AppDebug.getContext();
        if (ctx == null) {
            return null;
        }

        // getIdentifier returns 0 when no raw resource has this name.
        int resId = ctx.getResources().getIdentifier(key, "raw", ctx.getPackageName());
        if (resId == 0) {
            return null;
        }

        try {
            String text = readRawResource(ctx, resId);
            SchemaSet.SchemaParser parser = new SchemaSet.SchemaParser();
            return parser.parse(text);

        } catch (Exception e) {
            // Read or parse failures are logged and reach the caller as a null schema.
            e.printStackTrace();
            Logger logger = LoggerFactory.getLogger(SchemaCache.class);
            logger.error("Exception={}", e);
        }

        return null;
    }

    /**
     * Reads the resource line by line and rejoins it with '\n'. CRLF endings become '\n', and a
     * non-empty result always ends with a newline. If a read fails, the reader is still closed and
     * null is returned.
     */
    public static String readRawResource(Context context, int resId) throws Exception {
        Resources resource = context.getResources();
        InputStream input = resource.openRawResource(resId);
        InputStreamReader iReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(iReader);

        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null)
                builder.append(line).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
