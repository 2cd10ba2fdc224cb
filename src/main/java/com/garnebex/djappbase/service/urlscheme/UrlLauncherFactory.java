/*
 * Creates and uses the single factory that turns registered CustomUrl patterns into UrlCommand
 * objects. loadCustomUrlScheme reads an XML bundle file and registers one CustomUrl per configured
 * match rule. resolveLauncher later takes a matched CustomUrl and the incoming Uri, fills
 * bracketed placeholders in the command URL with query values, and merges the query into the
 * command's arguments. NULLABLE_VAR, exposed through getNullableVars, decides which variables
 * CustomUrl.matches2 may find missing. IGNORE_ARGS lists the arguments dropped from every resolved
 * command.
 */
package com.garnebex.djappbase.service.urlscheme;

import android.net.Uri;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.urlscheme.config.CustomUrlSchemeConfig;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;

import dj.util.Charsets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UrlLauncherFactory {
    protected static boolean needToLoadCustomUrlScheme;
    /**
     * Variable names that may be absent from an incoming URL without failing a match.
     */
    final static HashSet<String> NULLABLE_VAR;
    protected static final HashSet<String> IGNORE_ARGS;
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    static {
        NULLABLE_VAR = new HashSet<>();
        NULLABLE_VAR.add("SymbolID");
        NULLABLE_VAR.add("OrderType");
        NULLABLE_VAR.add("AccType");
        NULLABLE_VAR.add("ListID");
        NULLABLE_VAR.add("TSID");
        NULLABLE_VAR.add("AID");
        IGNORE_ARGS = new HashSet<>();
        // "Action" is removed from resolved arguments. A parameter such as Action=buy can select
        // which pattern matches without being passed on to the command.
        IGNORE_ARGS.add("Action");
    }

    protected static UrlLauncherFactory instance;

    protected UrlLauncherFactory() {

    }

    protected void init() {
    }

    /**
     * Lazily installs an empty anonymous subclass when no subclass registered itself first.
     */
    public static UrlLauncherFactory getInstance() {
        if (instance == null) {
            registerInstance(new UrlLauncherFactory() {
            });
        }
        return instance;
    }

    /**
     * Only the first non-null instance is kept; later calls do nothing. Installing an instance
     * also resets CustomUrlRegistry.
     */
    protected static void registerInstance(final UrlLauncherFactory i) {
        if (instance == null && i != null) {
            instance = i;
            CustomUrlRegistry.resetRegistry();
            // instance is already set here, so getInstance returns it instead of registering
            // again.
            UrlLauncherFactory.getInstance().logger.debug("load Factory by {} ", i);
        }
    }

    void loadCustomUrlScheme() {
        // init runs on every call, even when loading is then skipped because the flag is false.
        init();

        if (!needToLoadCustomUrlScheme) {
            return;
        }

        byte[] configBytes = BaseApp.getInstance().getBundleManager().readFile("CustomURLScheme");
        if (configBytes == null) {
            return;
        }

        logger.debug("start load custom url from bundle config {}", "CustomURLScheme");

        String configString = new String(configBytes, Charsets.UTF_8);
        try {
            CustomUrlSchemeConfig config = DjHelper.readXmlString(CustomUrlSchemeConfig.class, configString);
            if (config != null && config.config != null) {
                CustomUrlSchemeConfig.SchemeRule schemeRule = config.config;

                String scheme = schemeRule.scheme;
                logger.debug(" ready to load custom url, scheme={}", scheme);

                if (DjHelper.isNullOrEmpty(scheme) || schemeRule.cmdGroups == null) {
                    logger.debug(" empty scheme of custom url scheme={}, cmd-groups={} ", scheme, schemeRule.cmdGroups);
                } else {
                    // The placeholders are filled with replaceFirst, so '$' or '\' inside
                    // configured values is treated as replacement syntax rather than literal text.
                    String schemeUrl = "${SCHEME}://${CMD}?${Param}=${matchReg}".replaceFirst("\\$\\{SCHEME\\}", scheme);
                    for (CustomUrlSchemeConfig.CmdRule cmdRule : schemeRule.cmdGroups) {
                        String cmd = cmdRule.cmd;
                        if (DjHelper.isNullOrEmpty(cmd) || cmdRule.actionFormat == null) {
                            logger.debug(" empty cmd of custom url {} cmd={}, action-format={} ", schemeUrl, cmd, cmdRule.actionFormat);
                        } else {
                            String cmdUrl = schemeUrl.replaceFirst("\\$\\{CMD\\}", cmd);

                            CustomUrlSchemeConfig.ActionFormatRule actionFormatRule = cmdRule.actionFormat;
                            String param = actionFormatRule.param;
                            if (DjHelper.isNullOrEmpty(param) || actionFormatRule.matchUrls == null || actionFormatRule.matchUrls.size() <= 0)
                                logger.debug(" empty param of custom url {} param={}, match-urls={}", cmdUrl, param, actionFormatRule.matchUrls);
                            else {
                                for (CustomUrlSchemeConfig.MatchUrlRule matchUrlRule : actionFormatRule.matchUrls) {
                                    String regValue = matchUrlRule.matchReg;
                                    String urlValue = matchUrlRule.url;
                                    if (DjHelper.isNullOrEmpty(regValue) || DjHelper.isNullOrEmpty(urlValue)) {
                                        logger.debug(" unavailable config setting of {}?{}={} to url={} ", cmd, param, regValue, urlValue);
                                    } else {
                                        String customUrl = cmdUrl
                                                .replaceFirst("\\$\\{Param\\}", param)
                                                .replaceFirst("\\$\\{matchReg\\}", regValue);
                                        Uri urlSchemeUri = Uri.parse(urlValue);

                                        // check var params
                                        String[] varParamKeys = urlSchemeUri.getQueryParameterNames().toArray(new String[0]);
                                        if (varParamKeys != null && param.length() > 0) {
                                            StringBuilder varParamString = new StringBuilder(20);
                                            for (String varParamKey : varParamKeys) {
                                                String varParamValue = urlSchemeUri.getQueryParameter(varParamKey);
                                                // Only target-URL query values wrapped in brackets,
                                                // such as SymbolID=[SymbolID], are copied, so the
                                                // pattern can later accept and substitute them.
                                                if (varParamValue.matches("\\[.+\\]")) { // 是變數
                                                    if (varParamString.length() > 0)
                                                        varParamString.append("&");
                                                    varParamString.append(varParamKey).append("=").append(varParamValue);
                                                }
                                            }

                                            if (varParamString.length() > 0) {
                                                if (customUrl.indexOf("?") > 0)
                                                    customUrl = customUrl.concat("&");
                                                else customUrl = customUrl.concat("?");

                                                customUrl = customUrl.concat(varParamString.toString());
                                            }
                                        }

                                        CustomUrl.CmdUrlSource source = new CustomUrl.CmdUrlSource(urlValue);
                                        // The target URL becomes the command URL. allowVarLoss is
                                        // true, so these patterns still match when the incoming
                                        // URL lacks the variables.
                                        CustomUrlRegistry.registerCustomUrl(new CustomUrl(source, customUrl, true));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            logger.debug("finishing load custom url from bundle config {}", "CustomURLScheme");
        } catch (Exception e) {
            // Any parse or registration exception ends this load and is logged as a warning, not
            // rethrown.
            logger.warn(" loadCustomUrlConfig fail ", e);
        }
    }

    public CustomUrl toCustomUrl(MenuItem2 menuItem2) {
        String customUrlString = menuItem2.customUrl;
        if (!DjHelper.isNullOrEmpty(customUrlString)) {
            // Returns null for a menu item without a custom URL.
            return new CustomUrl(menuItem2.kila, customUrlString);
        } else {
            return null;
        }
    }

    public UrlCommand resolveLauncher(CustomUrl customUrl, Uri uri) {
        // The menu item's URL takes precedence over the pattern's command URL. Null is returned
        // only when neither exists.
        MenuItem2 menuItem2 = CustomUrlRegistry.findShortcut(customUrl.mLauncherKey);
        String cmd;

        if (menuItem2 == null && customUrl.mCmdUrl == null) {
            logger.error("Cannot find menu item {} ", customUrl.mLauncherKey);
            return null;
        } else if (menuItem2 == null) {
            logger.debug("no match menu item by cmd {} ", customUrl.mCmdUrl);
            cmd = customUrl.mCmdUrl;
        } else {
            logger.debug("Find menu item {} ", customUrl.mLauncherKey);
            cmd = menuItem2.url;
        }

        if (customUrl.mVarParams != null && customUrl.mVarParams.length > 0) {
            for (Pair2 param : customUrl.mVarParams) {
                String value = uri.getQueryParameter((String) param.first);
                if (value == null)
                    value = "";
                cmd = cmd.replaceAll("\\[".concat(((String) param.second).substring(1)), Matcher.quoteReplacement(value));
            }
        }

        UrlCommand command = UrlParser.parseUrl(cmd);
        // Incoming query parameters override the command's own arguments that have the same name.
        if (command.mArgs != null && command.mArgs.size() > 0)
            command.mArgs.putAll(customUrl.parseQueryParams(uri));
        else
            command.mArgs = (HashMap<String, String>) customUrl.parseQueryParams(uri);

        // Ignore useless arguments
        if (IGNORE_ARGS.size() > 0) {
            String ignoreValue;
            for (String arg : IGNORE_ARGS) {
                ignoreValue = command.mArgs.remove(arg);
                if (ignoreValue != null)
                    logger.debug("UrlLauncher - ignore arg {} with value {} from custom url {} for cmd {}", arg, ignoreValue, uri.toString(), cmd);
            }
        }
        // The menu item, possibly null, travels with the command for its consumer.
        command.mUserObj = menuItem2;

        logger.debug("Custom - {} Cmd - {} args - {}", uri.toString(), cmd, command.mArgs);

        return command;
    }

    public UrlCommand resolveShortCut(Uri uri) {
        // Returns null when the "ShortCut" parameter is missing or empty, or when no menu item has
        // that path.
        String path = uri.getQueryParameter("ShortCut");
        if (path != null && !path.isEmpty()) {
            MenuItem2 menuItem2 = CustomUrlRegistry.findShortcutByPath(path);
            if (menuItem2 == null) {
                logger.error("Cannot find menu item {}", path);
                return null;
            }
            UrlCommand command = CustomUrlRegistry.createCmdUrl(menuItem2.url, uri);
            if (command != null)
                command.mUserObj = menuItem2;
            return command;
        }
        return null;
    }

    /**
     * Subclasses can override this to change which missing variables matches2 tolerates.
     */
    protected Set<String> getNullableVars() {
        return NULLABLE_VAR;
    }
}
