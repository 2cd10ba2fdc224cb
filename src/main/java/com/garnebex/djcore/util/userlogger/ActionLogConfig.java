/*
 * Loads the asset actionlog.json and keeps its top-level JSON object as a static map from event
 * name to a pattern map. Every instance and the static lookups share that one map. Event kinds are
 * resolved through findPattern by their name. If the asset cannot be read, the Firebase user
 * logger is switched off and the map is left unchanged.
 */
package com.garnebex.djcore.util.userlogger;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.garnebex.djcore.event.TrackEvent;
import com.garnebex.djcore.util.DjHelper;

import dj.util.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: read the <b>json</b> patterns from the assets, make reference in FireBaseUserLogger</br>
 */

public class ActionLogConfig {

    private static final Logger logger = LoggerFactory.getLogger(ActionLogConfig.class);

    /**
     * Static, so patterns outlive the instance that loaded them; each construction merges into it
     * with putAll, and a name seen again replaces the earlier pattern.
     */
    private static Map<String, LinkedTreeMap<String, Object>>  gPatternMap =
            new HashMap<String, LinkedTreeMap<String, Object>>();

    public ActionLogConfig(final Context context) {
        AssetManager assetManager = context.getAssets();
        byte[] source = null;
        try {
            InputStream inputStream = assetManager.open("actionlog.json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int n = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; n is the count
            // actually read, so a short last chunk writes only its valid bytes.
            while((n = inputStream.read(tmp)) != -1) {
                outputStream.write(tmp, 0, n);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            source = outputStream.toByteArray();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        if(null != source) {
            String jsonStr = new String(source, Charsets.UTF_8);
            Gson gson = new Gson();
            // With Object as the declared value type, Gson turns each nested JSON object into a
            // LinkedTreeMap, which is what the map's value type expects.
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, LinkedTreeMap<String, Object>> map =
                    gson.fromJson(jsonStr, type);
            gPatternMap.putAll(map);
        } else {
            // Reached when the asset is missing or unreadable, because source stays null after the
            // caught exception.
            FirebaseUserLogger.getInstance().setEnable(false);
        }
    }

    public static LinkedTreeMap<String, Object> findPattern(final TrackEvent.TrackEventKind eventKind) {
        return findPattern(eventKind.getName());
    }

    /**
     *
     * @param queryName null or empty returns null
     */
    private static LinkedTreeMap<String, Object> findPattern(String queryName) {
        // A null or empty name yields null without touching the map; otherwise null also means no
        // pattern exists for that name.
        if(!DjHelper.isNullOrEmpty(queryName))
            return gPatternMap.get(queryName);
        else
            return null;
    }
}
