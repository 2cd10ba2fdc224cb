/*
 * Holds one custom URL pattern and scores incoming Android Uri objects against it. The
 * constructors lowercase scheme, host and path, then buildUrl splits the query into fixed
 * parameters (mBaseParams) and bracketed variable parameters (mVarParams) and builds mUrl.
 * matches2 checks an incoming Uri against these fields and leaves a match count in score, reading
 * the factory's nullable variable names. UrlLauncherFactory registers these objects and, in
 * resolveLauncher, reads mLauncherKey, mCmdUrl and mVarParams to build a command. equals and
 * hashCode compare instances by their URL parts.
 */
package com.garnebex.djappbase.service.urlscheme;

import android.net.Uri;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomUrl {
    /**
     * matches2 sets score to SCORE_IRRELEVANT when scheme, host or path differ or an unexpected
     * query appears. It sets score to a literal 100, equal to SCORE_MAX, on an exact match, and to
     * a small count otherwise.
     */
    final public static int SCORE_IRRELEVANT = -100;
    final public static int SCORE_NORMAL = 0;
    final public static int SCORE_MAX = 100;

    protected int score;
    /**
     * When true, matches2 returns after the base parameters are checked and does not require the
     * variable parameters to be present.
     */
    protected boolean allowVarLoss = false;
    final protected String mLauncherKey;
    /**
     * Scheme, host and path are stored lowercased, or as "" when null or empty. mBaseQuery is kept
     * exactly as given and may be null.
     */
    final protected String mScheme, mHost, mPath, mBaseQuery;
    /**
     * @key = query param name
     * @value = query param matching
     */
    private HashMap<String, String> mBaseParams = new HashMap<>();
    /**
     * @first = query param name
     * @second = query param matching
     */
    protected Pair2<String, String>[] mVarParams;
    /**
     * Command used by resolveLauncher when no menu item is found for mLauncherKey.
     */
    final protected String mCmdUrl;
    String mUrl;
    /**
     * With these defaults, matches2 ignores the scheme, compares the host, and compares parameter
     * names and values exactly.
     */
    protected boolean ignoreScheme = true, ignoreHost = false, matchEasing = false;

    public CustomUrl(String launcherKey, String url) {
        // The two nulls give no command URL and a null variable-parameter array, so variable
        // parameters come only from bracketed values in the query.
        this(launcherKey, Uri.parse(url), null, null);
    }


    public CustomUrl(String launcherKey, Uri uri, String cmdUrl, Pair2<String, String>... vars) {
        this(launcherKey, uri.getScheme(), uri.getHost(), uri.getPath(), uri.getQuery(), cmdUrl, vars);
        // This runs after the chained constructor's buildUrl, so the parsed Uri's own text
        // replaces the string built there.
        mUrl = uri.toString();
    }

    public CustomUrl(String launcherKey, String scheme, String host, String path, String queryParams, String cmdUrl, Pair2<String, String>... vars) {
        mLauncherKey = launcherKey;
        mScheme = DjHelper.isNullOrEmpty(scheme) ? "" : scheme.toLowerCase();
        mHost = DjHelper.isNullOrEmpty(host) ? "" : host.toLowerCase();
        mPath = DjHelper.isNullOrEmpty(path) ? "" : path.toLowerCase();
        mBaseQuery = queryParams;
        mVarParams = vars;
        mCmdUrl = cmdUrl;

        // Called last because it reads every field assigned above. Subclass fields are not yet
        // initialised at this point.
        buildUrl();
    }

    public CustomUrl(CmdUrlSource cmdUrlSource, String customUrl, boolean allowVarLoss) {
        this(null, Uri.parse(customUrl), cmdUrlSource.cmdUrl, null);
        this.allowVarLoss = allowVarLoss;
    }

    protected void buildUrl() {
        //  先將字串形式的 querystring 轉成物件
        if (!DjHelper.isNullOrEmpty(mBaseQuery)) {
            List<Pair2<String, String>> varParams = new ArrayList<>(3);
            // mBaseParams 會用來與外部 URL 作比對
            parseQuery(mBaseQuery, mBaseParams, varParams);
            if (mVarParams != null)
                Collections.addAll(varParams, mVarParams);
            // mVarParams is replaced only when the merged list is non-empty, so a null array
            // passed in stays null when nothing bracketed exists.
            if (varParams.size() > 0)
                mVarParams = varParams.toArray(new Pair2[0]);
        }

        if (DjHelper.isNullOrEmpty(mUrl)) {
            String base = String.format("%s://%s%s", mScheme, mHost, mPath);
            if (!DjHelper.isNullOrEmpty(mBaseQuery))
                base = base.concat("?").concat(mBaseQuery);
            mUrl = base;

            if (mVarParams != null && mVarParams.length > 0) {
                if (!base.contains("?"))
                    mUrl = mUrl.concat("?");
                for (Pair2<String, String> v : mVarParams) {
                    // A variable is skipped when its bracketed value already appears anywhere in
                    // the URL, such as b=[X] above, so query variables are not appended twice.
                    if (mUrl.contains(v.second))
                        continue;
                    if (!mUrl.endsWith("?"))
                        mUrl = mUrl.concat("&");
                    mUrl = mUrl.concat(v.first).concat("=").concat(v.second);
                }
            }
        }
    }

    /**
     * Fills queryParams, or a new HashMap when it is null, and returns it. "k=v" maps k to v. "k="
     * maps k to "" and a bare "k" maps k to null. Only the text between the first and second '='
     * is kept as the value. With a null variableParams, bracketed values count as plain values.
     */
    protected final Map<String, String> parseQuery(String queryString, Map<String, String> queryParams, List<Pair2<String, String>> variableParams) {
        if (queryParams == null)
            queryParams = new HashMap<>();

        if (!DjHelper.isNullOrEmpty(queryString)) {
            String[] paramSet = queryString.split("&");
            for (String param : paramSet) {
                String[] tmp = param.split("=");

                if (tmp.length > 1) {
                    if (variableParams != null && tmp[1].matches("\\[.+]")) {
                        variableParams.add(new Pair2<>(tmp[0], tmp[1]));
                    } else {
                        queryParams.put(tmp[0], tmp[1]);
                    }
                } else if (tmp.length > 0) {
                    if (param.indexOf("=") > 0)
                        queryParams.put(tmp[0], "");
                    else queryParams.put(tmp[0], null);
                }
            }
        }
        return queryParams;
    }

    /**
     * Every parameter of the incoming query becomes a plain entry, bracketed or not. With no query
     * the map is empty.
     */
    public Map<String, String> parseQueryParams(Uri uri) {
        String query = uri.getQuery();
        return parseQuery(query, new HashMap<>(), null);
    }

    /**
     * Returns whether uri fits this pattern and records how well in score, resetting score to 0
     * first. Exact text equality is tried first, then field-by-field comparison. score can be left
     * mid-count when the method returns false.
     */
    public boolean matches2(Uri uri) {
        score = 0;

        if (!DjHelper.isNullOrEmpty(mUrl)) {
            if (mUrl.equals(uri.toString())) {
                score = 100;
                return true;
            } else {
                if (!ignoreHost && ignoreScheme) {
                    String urlPre = mUrl.substring(mUrl.indexOf("://") + 3);
                    String uriPre = uri.toString();
                    uriPre = uriPre.substring(uriPre.indexOf("://") + 3);
                    if (urlPre.equals(uriPre)) {
                        score = 100;
                        return true;
                    }
                }
            }
        }

        // compare uri from web to settings in this object
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        scheme = DjHelper.isNullOrEmpty(scheme) ? "" : scheme.toLowerCase();
        host = DjHelper.isNullOrEmpty(host) ? "" : host.toLowerCase();
        path = DjHelper.isNullOrEmpty(path) ? "" : path.toLowerCase();

        if (!ignoreScheme && !mScheme.equals(scheme)) {
            score = SCORE_IRRELEVANT;
            return false;
        }

        if (!ignoreHost && !mHost.equals(host)) {
            score = SCORE_IRRELEVANT;
            return false;
        }

        if (!mPath.equals(path)) {
            score = SCORE_IRRELEVANT;
            return false;
        }

        // director equal
        if (mBaseQuery != null && mBaseQuery.equals(uri.getQuery())) {
            score = 100;
            return true;
        }

        Map<String, String> params = parseQuery(query, null, null);
        // A pattern without a query accepts only incoming URLs without a query.
        if (DjHelper.isNullOrEmpty(mBaseQuery) && !DjHelper.isNullOrEmpty(query)) {
            score = SCORE_IRRELEVANT;
            return false;
        }

        // The score becomes how many base parameters are short. For example, 3 base parameters
        // against 1 incoming parameter gives -2.
        if (mBaseParams.size() > params.size()) { //one of uri parameter is missing
            score = params.size() - mBaseParams.size();
            return false;
        }

        String[] keyArray = mBaseParams.keySet().toArray(new String[0]);
        Set<String> nullable = UrlLauncherFactory.getInstance().getNullableVars();

        // Easing mode compares names ignoring case. Each matched name adds 1, plus 1 more when
        // both values are non-empty and equal ignoring case. A missing or empty value on either
        // side matches any value.
        if (matchEasing) {
            // compare by easing
            String[] paramKeys = params.keySet().toArray(new String[0]);

            for (String key : keyArray) {
                boolean match = false;

                for (String pKey : paramKeys) {
                    if (key.equalsIgnoreCase(pKey)) {
                        match = true;
                        ++score;

                        String v1 = mBaseParams.get(key);
                        String v2 = params.get(pKey);

                        if (!DjHelper.isNullOrEmpty(v1) && !DjHelper.isNullOrEmpty(v2)) {
                            if (!v1.equalsIgnoreCase(v2))
                                return false;
                            else
                                ++score;
                        }
                        break;
                    }
                }

                if (!match)
                    return false;
            }

            // Var checks: each variable present in the incoming query adds 1. A missing variable
            // fails unless its name is in the factory's nullable set.
            if (allowVarLoss || mVarParams == null || mVarParams.length <= 0)
                return true;

            for (Pair2<String, String> pair : mVarParams) {
                boolean eq = false;
                for (String p : paramKeys) {
                    if (pair.first.equalsIgnoreCase(p)) {
                        eq = true;
                        ++score;
                        break;
                    }
                }

                if (!eq)
                    if (nullable == null || !nullable.contains(pair.first))
                        return false;
            }
        } else { // compare by first level element
            // Strict mode: each base parameter must be present by exact name, adding 1, and a
            // non-null base value must be equal, adding 1 more. For base {a=1} and incoming
            // "a=1&b=2" with no variables, the result is true with score 2.
            for (String key : keyArray) {
                if (!params.containsKey(key))
                    return false;

                ++score;

                String v1 = mBaseParams.get(key);
                if (v1 != null) {
                    if (!v1.equals(params.get(key))) {
                        --score;
                        return false;
                    } else {
                        ++score;
                    }
                } else if (params.get(key) != null) {
                    --score;
                    return false;
                }
            }

            if (allowVarLoss || mVarParams == null || mVarParams.length <= 0)
                return true;

            for (Pair2<String, String> p : mVarParams) {
                if (!params.containsKey(p.first)) {
                    if (nullable == null || !nullable.contains(p.first))
                        return false;
                } else ++score;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CustomUrl))
            return false;
        CustomUrl target = (CustomUrl) o;

        // Both mUrl fields being null counts as equal without comparing any other field.
        if (mUrl == null && target.mUrl == null)
            return true;

        if (mUrl != null && target.mUrl != null) {
            // Equal when the URL texts match ignoring case, or when launcher key, command URL,
            // easing flag, host, path and base parameters all agree. The scheme is compared only
            // when this object's ignoreScheme is false.
            return mUrl.equalsIgnoreCase(target.mUrl)
                    || (matchEasing == target.matchEasing
                    && ((mLauncherKey != null && mLauncherKey.equals(target.mLauncherKey)) || (mLauncherKey == null && target.mLauncherKey == null))
                    && ((mCmdUrl != null && mCmdUrl.equals(target.mCmdUrl)) || (mCmdUrl == null && target.mCmdUrl == null))
                    && (ignoreScheme || mScheme.equals(target.mScheme))
                    && mHost.equals(target.mHost)
                    && mPath.equals(target.mPath)
                    && mBaseParams.equals(target.mBaseParams)
            );
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The scheme is hashed only when ignoreScheme is not set. Only fields that agree whenever
        // equals holds are hashed.
        if (ignoreScheme) {
            return Arrays.hashCode(new Object[]{mHost, mPath});
        } else
            return Arrays.hashCode(new Object[]{mScheme, mHost, mPath});
    }

    @Override
    public String toString() {
        // Only non-empty parts are listed, each followed by ", ". CmdUrl is always appended and
        // prints "null" when unset.
        StringBuilder buff = new StringBuilder(255);
        buff.append("{");
        if (!DjHelper.isNullOrEmpty(mLauncherKey))
            buff.append("LauncherKey=").append(mLauncherKey).append(", ");
        if (!DjHelper.isNullOrEmpty(mUrl))
            buff.append("CustomUrl=").append(mUrl).append(", ");
        if (!DjHelper.isNullOrEmpty(mScheme))
            buff.append("CustomUrl.Scheme=").append(mScheme).append(", ");
        if (!DjHelper.isNullOrEmpty(mHost))
            buff.append("CustomUrl.Host=").append(mHost).append(", ");
        if (!DjHelper.isNullOrEmpty(mPath))
            buff.append("CustomUrl.Path=").append(mPath).append(", ");
        if (!DjHelper.isNullOrEmpty(mBaseQuery))
            buff.append("CustomUrl.QueryString=").append(mBaseQuery).append(", ");
        if (mBaseParams != null && mBaseParams.size() > 0)
            buff.append("BaseParams=").append(mBaseParams).append(", ");
        if (mVarParams != null && mVarParams.length > 0) {
            boolean first = true;
            buff.append("VarParams=[");
            for (Pair2<String, String> pair : mVarParams) {
                if (first)
                    first = false;
                else buff.append(",");
                // Variables print as {name=[value]} entries separated by commas inside
                // VarParams=[...].
                buff.append("{").append(pair.first).append("=").append(pair.second).append("}");
            }
            buff.append("], ");
        }
        buff.append("CmdUrl=").append(mCmdUrl).append("}");
        return buff.toString();
    }

    public static class CmdUrlSource {
        final String cmdUrl;

        public CmdUrlSource(String cmdUrl) {
            this.cmdUrl = cmdUrl;
            // The field is assigned before the check, but the exception aborts construction, so no
            // source is ever built with a null or empty command URL.
            if (cmdUrl == null || cmdUrl.isEmpty())
                throw new IllegalArgumentException("CMD Url can not be empty");
        }
    }
}
