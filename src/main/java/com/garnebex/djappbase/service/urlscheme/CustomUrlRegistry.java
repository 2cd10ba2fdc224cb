/*
 * Keeps a static registry of custom URL patterns and the set of URL schemes they use, and turns
 * incoming URIs into UrlCommand objects. Patterns come from the launcher shortcuts in the
 * LAUNCHER_DATA file for the app language, loaded lazily by getLauncherConfig and cached in
 * mLauncherConfig. The lowercased schemes are saved as JSON in app settings, so isLauncherUrl can
 * still recognise them when the launcher data cannot be read. convertToCmdUrl sends djcmd URIs to
 * the factory's shortcut resolver and all others to a best-score match over the patterns; the
 * pattern list is locked on itself.
 */
package com.garnebex.djappbase.service.urlscheme;

import android.net.Uri;

import com.google.gson.Gson;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;

import dj.util.Charsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class CustomUrlRegistry {
    private static Logger logger = LoggerFactory.getLogger(CustomUrlRegistry.class);

    public static final String VAR_PARAM_SYMBOL_ID = "SymbolID";
    public static final String VAR_PARAM_LIST_ID = "ListID";
    public static final String VAR_PARAM_ACC_TYPE = "AccType";
    public static final String VAR_PARAM_ORDER_TYPE = "OrderType";

    private static LauncherSettings mLauncherConfig = null;

    /**
     * Patterns in match priority: those with a launcher key go to the front, the rest to the back.
     */
    static final List<CustomUrl> cCustomUrlPatterns = new ArrayList<>(40);

    /**
     * Lowercased schemes of the registered patterns plus those loaded from settings; this class
     * only ever adds to it.
     */
    static final Set<String> CustomUrlScheme = new HashSet<>();

    /**
     * Wrapper so Gson writes the set as a named field, e.g. {"CustomUrlScheme":["a","b"]}.
     */
    static class SchemeStore {
        Set<String> CustomUrlScheme = new HashSet<>();
    }

    private static void saveCustomUrlSchemes() {
        try {
            // An empty set is never written, so a set saved earlier survives.
            if (CustomUrlScheme.size() > 0) {
                SchemeStore store = new SchemeStore();
                store.CustomUrlScheme = CustomUrlScheme;
                Gson gson = new Gson();
                String str = gson.toJson(store);
                if (AppDebug.isLogEnabled()) logger.debug("save custom url scheme {}", str);

                AppContextHolder.getAppSetting().putString(getSchemeFileName(), str, true);

                if (AppDebug.isLogEnabled()) logger.debug("save scheme info: {}", CustomUrlScheme);
            }
        } catch (Exception e) {
            logger.warn("saveData fail {}", e);
        }
    }

    /**
     * Merges the saved schemes into the in-memory set rather than replacing it; a missing, empty
     * or unparsable setting leaves the set unchanged.
     */
    static void loadCustomUrlSchemes() {
        logger.debug("loadInitData - CustomUrlScheme={}", CustomUrlScheme);
        String scheme = AppContextHolder.getAppSetting().getString(getSchemeFileName(), true);

        if (scheme != null && ! scheme.isEmpty()) {
            logger.debug("scheme info {}", scheme);
            try {
                // load data
                Gson gson = new Gson();
                SchemeStore config = gson.fromJson(scheme, SchemeStore.class);
                if (config != null) {
                    if (config.CustomUrlScheme != null) {
                        CustomUrlScheme.addAll(config.CustomUrlScheme);
                    }
                    if (AppDebug.isLogEnabled())
                        logger.debug("load scheme: {}\n scheme: {}", config.CustomUrlScheme, CustomUrlScheme);
                }
            } catch (Exception e) {
                logger.warn("unable to load custom url scheme by {}", scheme, e);
            }
        }
    }

    /**
     * Clears the patterns and the cached launcher config so the next getLauncherConfig rebuilds
     * both, but keeps the scheme set and tops it up from settings.
     */
    public static void resetRegistry() {
        synchronized (cCustomUrlPatterns) {
            cCustomUrlPatterns.clear();
        }
        loadCustomUrlSchemes();
        mLauncherConfig = null;
        UrlLauncherFactory.getInstance().loadCustomUrlScheme();
        if (AppDebug.isLogEnabled()) logger.debug("reset done {} ", CustomUrlScheme.size());
    }

    public static void loadConfigInBackground() {
        logger.info("loadConfigInBackend start");
        resetRegistry();
        // The launcher file is read and parsed on a TaskRunner task, not on the caller's thread.
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // force loading
                    LauncherSettings config = getLauncherConfig();
                    // When no launcher config could be built, the schemes gathered so far, such as
                    // those just loaded from settings, are written back.
                    if (config == null) {
                        saveCustomUrlSchemes();
                    }

                    logger.info("loadConfigInBackend complete! {} ", cCustomUrlPatterns.size());
                } catch (Exception e) {
                    logger.warn("loadConfigInBackend fail! {} ", e);
                }
            }
        });
    }

    /**
     * Builds the config once and caches it; while it is still null each call retries, reading the
     * file again. A setting is cached only when it has launcher data, and only after its shortcut
     * patterns have been registered.
     */
    public static LauncherSettings getLauncherConfig() {
        if (AppDebug.isLogEnabled())
            logger.debug(" getConfig - try to load launcher config data");

        if (mLauncherConfig == null) {
            // e.g. an mAppLang of en gives the file name LAUNCHER_DATA_en.
            String path = String.format("LAUNCHER_DATA_%s", BaseApp.getInstance().getAppBuildInfo().mAppLang);
            byte[] rawData = BaseApp.getInstance().getBundleManager().readFile(path);

            if(rawData != null) {
                LauncherSettings setting = LauncherSettings.parse(new String(rawData, Charsets.UTF_8));
                if (setting != null) {
                    final LauncherData launcherData = setting.getLauncherData();
                    if (launcherData != null) {
                        // register the custom url patterns of the launcher shortcuts
                        if (launcherData.appShortcut != null && launcherData.appShortcut.menuItems != null) {
                            UrlLauncherFactory launcherFactory = UrlLauncherFactory.getInstance();

                            if (AppDebug.isLogEnabled())
                                logger.debug("getConfig - custom url factory = {}", launcherFactory);
                            for (MenuItem2 child : launcherData.appShortcut.menuItems) {
                                if (child != null) {
                                    CustomUrl custom = launcherFactory.toCustomUrl(child);
                                    if (custom != null) {
                                        registerCustomUrl(custom);
                                    }
                                }
                            }
                        }
                        // Cached even when there are no shortcut items, so the file is not read
                        // again until resetRegistry.
                        mLauncherConfig = setting;
                        logCustomUrlPatterns();
                        saveCustomUrlSchemes();
                    }
                }
            }
        }
        return mLauncherConfig;
    }

    public static MenuItem2 findShortcutByPath(String path) {
        // The configured SHORTCUT_PREFIX, empty by default, is put in front of the path, so prefix
        // sc_ and path quote look up sc_quote.
        String pathId = AppConfig.getStringParameter("SHORTCUT_PREFIX", "") + path;
        LauncherSettings launcherConfig = getLauncherConfig();
        if (launcherConfig != null && launcherConfig.getLauncherData() != null
                && launcherConfig.getLauncherData().appShortcut != null) {
            return launcherConfig.getLauncherData().appShortcut.findMenuItem(pathId);
        }
        return null;
    }

    /**
     * Looks up the exact code, without the prefix findShortcutByPath adds.
     */
    public static MenuItem2 findShortcut(String shortcutCode) {
        LauncherSettings launcherConfig = getLauncherConfig();
        if (launcherConfig != null && launcherConfig.getLauncherData() != null
                && launcherConfig.getLauncherData().appShortcut != null) {
            return launcherConfig.getLauncherData().appShortcut.findMenuItem(shortcutCode);
        }
        return null;
    }

    public static void registerCustomUrl(CustomUrl pattern) {
        registerOrReplaceCustomUrl(pattern, false);
    }

    /**
     * Duplicates are found with contains, i.e. equals; a duplicate is ignored unless update is
     * true, in which case it is moved to its priority position. The scheme is recorded lowercased
     * in every case.
     */
    public static void registerOrReplaceCustomUrl(CustomUrl pattern, boolean update) {
        if (pattern != null) {
            synchronized (cCustomUrlPatterns) {
                if (!cCustomUrlPatterns.contains(pattern)) {
                    if (DjHelper.isNullOrEmpty(pattern.mLauncherKey)) {
                        cCustomUrlPatterns.add(pattern);
                    } else {
                        // Inserting at index 0 puts each newer launcher-keyed pattern ahead of
                        // older ones, which gives it the win on a score tie.
                        cCustomUrlPatterns.add(0, pattern);
                    }
                } else if(update) {
                    // update this pattern info
                    cCustomUrlPatterns.remove(pattern);
                    if (DjHelper.isNullOrEmpty(pattern.mLauncherKey)) {
                        cCustomUrlPatterns.add(pattern);
                    } else {
                        cCustomUrlPatterns.add(0, pattern);
                    }
                }
            }

            // Built only for the debug log line below.
            StringBuilder vps = new StringBuilder(30);
            if (pattern.mVarParams != null) {
                for (Pair2<String, String> vp : pattern.mVarParams) {
                    vps.append(vp);
                    vps.append(",");
                }
            }

            if (AppDebug.isLogEnabled())
                logger.debug("registerCustomUrl - {}://{}{}?{} vps={} ", pattern.mScheme, pattern.mHost, pattern.mPath, pattern.mBaseQuery, vps.toString());

            if (!DjHelper.isNullOrEmpty(pattern.mScheme)) {
                // Lowercased so isLauncherUrl can compare schemes regardless of case.
                CustomUrlScheme.add(pattern.mScheme.toLowerCase());
            }
        }
    }

    private static String getSchemeFileName() {
        return "curl_info.json";
    }

    /**
     * Request for a URI opened through a custom URL, keeping the source Uri next to the
     * XpnsMessage fields.
     */
    public static class CustomUrlRequest extends XpnsMessage {
        public final Uri mSrc;

        public CustomUrlRequest(Uri src) {
            super(src);
            mSrc = src;
        }

        @Override
        public XpnsMessage copy() {
            return copyRequest();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyRequest();
        }

        /**
         * Builds a new request from mSrc and copies the listed fields one by one; any field not
         * listed keeps what the constructor gives it.
         */
        public CustomUrlRequest copyRequest() {
            CustomUrlRequest r = new CustomUrlRequest(mSrc);
            r.mUserID = this.mUserID;
            r.mUserPW = this.mUserPW;
            r.mEncodeDate = this.mEncodeDate;
            r.mCaller = this.mCaller;
            r.mIDType = this.mIDType;
            r.mSubType = this.mSubType;
            r.mCondType = this.mCondType;
            r.mForceLogin = this.mForceLogin;
            r.mDJCmd = this.mDJCmd;
            return r;
        }
    }

    /**
     * A non-empty ShortCut query parameter makes any URI a launcher URL; otherwise its lowercased
     * scheme must be in the known set, and a URI with no scheme is rejected.
     */
    public static boolean isLauncherUrl(Uri src) {
        String shortcutName = src.getQueryParameter("ShortCut");
        if(shortcutName != null && !shortcutName.isEmpty()) {
            return true;
        }

        // no launcher config available: reload the saved schemes
        if(getLauncherConfig() == null) {
            loadCustomUrlSchemes();
        }

        if (AppDebug.isLogEnabled()) {
            logger.debug(" isLauncherUrl - after getConfig uri={}, custom-url-scheme={}, launcherConfig={}", src, CustomUrlScheme, mLauncherConfig);
        }

        return src.getScheme() != null && CustomUrlScheme.contains(src.getScheme().toLowerCase());
    }

    public static UrlCommand convertStringToCmdUrl(String src) {
        return convertToCmdUrl(Uri.parse(src));
    }

    /**
     * Returns null for a null URI, a URI without a scheme, or a URI no pattern matches; the djcmd
     * scheme is compared ignoring case.
     */
    public static UrlCommand convertToCmdUrl(Uri src) {
        if (AppDebug.isLogEnabled()) logger.debug("convertToCmdUrl {}", src);
        if (src == null) {
            return null;
        }
        UrlCommand ret = null;
        if (src.getScheme() != null) {
            if ("djcmd".equalsIgnoreCase(src.getScheme())) {
                ret = parseDjCmdUrl(src);
            } else {
                ret = matchCustomUrlPattern(src);
            }
        }
        return ret;
    }

    /**
     * getLauncherConfig runs first so shortcut patterns are registered before matching. Each
     * pattern's score is read right after matches2 is called on it, and the highest score above
     * zero wins; the boolean result is only logged. Because of the strict comparison the first of
     * equal scores wins, so for scores 0, 3, 3 the second pattern is chosen, and launcher-keyed
     * patterns at the front beat others on ties.
     */
    static UrlCommand matchCustomUrlPattern(Uri uri) {
        // get launcher config first
        getLauncherConfig();
        // best match url
        CustomUrl bestMatch = null;
        int score = 0;

        synchronized (cCustomUrlPatterns) {
            for (CustomUrl pattern : cCustomUrlPatterns) {
                boolean match = pattern.matches2(uri);
                if (pattern.score > score) {
                    score = pattern.score;
                    bestMatch = pattern;
                    if (AppDebug.isLogEnabled())
                        logger.debug("{} highest score {} assign matching pattern {} {} ", match, score, bestMatch.mLauncherKey, bestMatch.mCmdUrl);
                }    
            }
        }

        if (bestMatch != null) {
            return createCmdUrlForPattern(bestMatch, uri);
        }
        return null;
    }

    /**
     * A pattern tied to a launcher key resolves only while that shortcut is still in the cached
     * config; other patterns go straight to the factory.
     */
    private static UrlCommand createCmdUrlForPattern(CustomUrl bestMatch, Uri uri) {
        if (!DjHelper.isNullOrEmpty(bestMatch.mLauncherKey)) {
            MenuItem2 child = mLauncherConfig.getLauncherData().appShortcut.findMenuItem(bestMatch.mLauncherKey);
            // the pattern's launcher shortcut must exist
            if (child == null) {
                return null;
            }
        }

        UrlLauncherFactory factory = UrlLauncherFactory.getInstance();
        return factory.resolveLauncher(bestMatch, uri);
    }

    /**
     * The whole djcmd URI is resolved by the factory as a shortcut.
     */
    static UrlCommand parseDjCmdUrl(Uri uri) {
        UrlLauncherFactory launcherFactory = UrlLauncherFactory.getInstance();
        return launcherFactory.resolveShortCut(uri);
    }

    @SuppressWarnings("unused")
    protected static UrlCommand createCmdUrl(String action, Uri uri) {
        Object value;
        HashMap<String, String> params = new HashMap<>();
        
        Set<String> queryNames = uri.getQueryParameterNames();
        if (queryNames != null && queryNames.size() > 0) {
            for (String key : queryNames.toArray(new String[0])) {
	            value = uri.getQueryParameter(key);	            
	            params.put(key, (String) value);
	        }
        }
        
        UrlCommand cmd = UrlParser.parseUrl(action);
        // the link's query joins the shortcut command's own arguments (its page=...), not replaces them
        for (String key : params.keySet()) cmd.putArg(key, params.get(key));
        return cmd;
        
    }

    /**
     * Walks the list only when logging is enabled, holding its lock throughout.
     */
    static void logCustomUrlPatterns() {
        if(AppDebug.isLogEnabled()) {
            synchronized (cCustomUrlPatterns) {
                for(CustomUrl urlPattern : cCustomUrlPatterns) {
                    logger.debug("check out custom url patterns: {}", urlPattern);
                }
            }
        }
    }
}
