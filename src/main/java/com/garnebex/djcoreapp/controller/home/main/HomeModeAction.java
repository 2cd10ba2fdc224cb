/*
 * Pairs a home mode id with an action name, plus an optional payload; the constants are the action
 * names used with it.
 */
package com.garnebex.djcoreapp.controller.home.main;

public class HomeModeAction {
    public static final String ACTION_RELOAD_MODE = "RELOAD_MODE";
    public static final String ACTION_REFRESH_LAUNCHER_DATA = "REFRESH_LAUNCHER_DATA";
    public static final String ACTION_REFRESH = "ACTION_REFRESH_VIEW";
    public static final String ACTION_POPUP_VIEW_IN_HOME_PAGE = "POPUP_IN_HOME_PAGE";
    public static final String ACTION_OPEN_SETUP_SHORTCUT_LAYOUT = "OPEN_SETUP:ShortcutLayout"; // for shortcut

    // object
    public final String ModeID;
    public final String Action;
    /**
     * The only non-final field, so a payload can be attached after the object is built.
     */
    public Object useObj;

    public HomeModeAction(String id, String action) {
        this.ModeID = id;
        this.Action = action;
    }
}
