/*
 * Holds the app's theme as a single shared instance and answers lookups for colors, strings,
 * dimensions, fonts and gradients. loadConfig can build the instance from a JSON config through
 * Gson, and that config may list several themes. getInstance builds an instance lazily when none
 * exists yet. initialize must run before any lookup, because it sets the Context and fills the
 * tables. Within initialize, loadThemes runs first, so every later loader resolves values through
 * the selected theme when there is one and through the plain Android Resources otherwise. Colors,
 * gradients and fonts are kept in tables or caches once resolved.
 */
package com.garnebex.djcore.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.DataAgentManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.uiconfig.ColorGradient;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeManager {
    private final static Logger logger = LoggerFactory.getLogger(ThemeManager.class);

    private final static double _VERSION = 1.0;


    /**
     * Non-static inner class, so an instance of it can only be created through an enclosing
     * ThemeManager.
     */
    public class ScreenInfo
    {
        int mWidth;
        int mHeight;
        int mDesityDPI;
        float mFontScale;
        int mWidDP;
        int mHeiDP;
        int mSizeClass;
    }
    /**
     * The shared instance. getInstance and loadConfig assign it only after initialize has finished
     * on the new object.
     */
    private static ThemeManager    mCurrent;
    

    ////////////////////////////////////////////////////////////////////////////
    //  Serializable

    // Color Setting
    @SerializedName("Settings")
    @Since(_VERSION)
    private ThemeResources mSettings;

    // Supports multi color_theme
    @SerializedName("Themes")
    @Since(_VERSION)
    private List<ThemeResources> mThemes;

    /**
     * Decides which entry of mThemes loadThemes activates. The constructor sets it to the default
     * name, and a deserialized value replaces it.
     */
    protected String				mThemeName;

    // Cache config data latest ver
    protected static String 			mConfigJson = "";
    /**
     * Set to true only after loadConfig succeeds. It tells getInstance to rebuild from mConfigJson
     * instead of creating a bare instance.
     */
    protected static boolean			mInitReady = false;

    ////////////////////////////////////////////////////////////////////////////
    //  Non-Serializable

    // Field color array
    private transient ColorPair[]                   mFieldColorIndexArray = new ColorPair[23];
    /**
     * Sparse because an index appears here only when its high-contrast foreground resource exists.
     */
    private transient SparseArray<ColorPair>        mHighContrastFieldColorIndexArray = new SparseArray<ColorPair>();
    /**
     * Maps each up/down state code to its display text. Codes 0 to 5 are filled by
     * loadUpDownStates.
     */
    private transient SparseArray<String>           mUpDownStateMap = new SparseArray<String>();
    /**
     * Maps trade state codes 0, 1 and 2 to their display text.
     */
    private transient SparseArray<String>           mTradeStateMap  = new SparseArray<String>();
    /**
     * Font table where the list position equals the first TextStyle argument, so getFont(index)
     * can read the entry directly.
     */
    private transient ArrayList<TextStyle> 			mUIFontArray = new ArrayList<TextStyle>();
    
    /**
     * Captured once in initialize. Later changes to the configuration are not reflected here until
     * initialize runs again.
     */
    private transient DisplayMetrics mDisplayMetrics;
    
    /**
     * Cache of parsed gradients keyed by string resource id, filled on first request.
     */
    private transient SparseArray<ColorGradient> m_uiGradientColorMap = new SparseArray<ColorGradient>();
    /**
     * Cache of color pairs keyed by color resource id, filled by getUiColor.
     */
    private transient SparseArray<ColorPair> 	mUiColorMap = new SparseArray<ColorPair>();

    // default theme
    public final String DEFAULT_THEME_NAME = "default";
    
    protected transient Context 		                mContext = null;
    protected transient String		                mPackageName = "";
    protected transient ScreenInfo                  mScreenInfo = null;
    /**
     * When this is null, every lookup falls back to the Context's own Resources.
     */
    private ThemeResources 				mCurrentTheme;

    /**
     * Gson can call this no-arg constructor when it deserializes. The default name is therefore
     * set first, and a name taken from the JSON then overrides it.
     */
    private ThemeManager() {
        mThemeName = DEFAULT_THEME_NAME;
    }

    /**
     * If loadConfig was called before and failed, mCurrent is still null and this returns null,
     * because the failure is only logged.
     */
    public static ThemeManager getInstance() {
        if(mCurrent == null) {
            if ( mInitReady ) {
                // loadConfig assigns mCurrent itself, so nothing is assigned here.
                loadConfig(AppDebug.getContext(), mConfigJson);
            } else {
                ThemeManager xuiManager = new ThemeManager();
                xuiManager.initialize(AppDebug.getContext());
                mCurrent = xuiManager;
            }
        }
        return mCurrent;
    }

    public static ThemeManager getShared() {
        return getInstance();
    }

    /**
     * A null or empty string gives a bare instance with no themes, so all lookups use the Android
     * resources. Note that mConfigJson then stores that null or empty value.
     */
    public static void loadConfig (Context context, String ui_config) {

        try {
            ThemeManager uiManager;
            if (ui_config != null && !ui_config.isEmpty()) {
                uiManager = GsonUtil.fromJson(ui_config, ThemeManager.class);
            } else {
                uiManager = new ThemeManager();
            }

            // mCurrent is assigned only after initialize runs. If initialize throws, mCurrent,
            // mConfigJson and mInitReady keep their previous values.
            uiManager.initialize(context);
            ThemeManager.mCurrent = uiManager;
            ThemeManager.mConfigJson = ui_config;
            mInitReady = true;
        } catch (Exception ex) {
            logger.error("loadUIThemeData error=", ex);
        }
    }

    /**
     * The order of these steps matters. mContext and mPackageName must be set before the loaders
     * run. loadThemes must come first, because the later loaders call getColor, getUIText and
     * getDimensionPixels, and those consult mCurrentTheme.
     */
    protected void initialize(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        loadThemes();
        loadFieldColors();
        loadHighContrastColors();
        loadUpDownStates();
        loadTradeStates();
        loadFonts();
    }

    private void loadThemes(){
        Configuration config = mContext.getResources().getConfiguration();

        int widthDp = config.screenWidthDp;
        int smallestWidthDp = config.smallestScreenWidthDp;
        float fontScale = config.fontScale;
        
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // This string is read only to be logged below.
        String tar = mContext.getString(DataAgentManager.StringIds.string_target_screen_with);
        
        logger.info("XUITheme: Configuration {} FontScale {}", config, config.fontScale);
        logger.info("XUITheme: {}", metrics);
        logger.info("XUITheme: Device Locale {}", Locale.getDefault());
        logger.info("XUITheme: Target resource width {}", tar);

        // A config that has no Settings block still gets an empty ThemeResources here, so
        // mSettings is initialized and never left null.
        if ( mSettings == null ) {
            mSettings = new ThemeResources();
        }
        mSettings.initialize(mContext);

        // The first theme whose name equals mThemeName wins; if none matches, the first list entry
        // is used. For example, with themes "dark" and "light" and the name "default", "dark" is
        // chosen.
        if (mThemes != null && mThemes.size() > 0 ) {

            ThemeResources current = null;
            for (ThemeResources theme : mThemes) {
                if( mThemeName.equals(theme.getThemeName())) {
                    current = theme;
                    break;
                }
            }
            if (current == null ) {
                current = mThemes.get(0);
            }

            if (current != null) {
                current.initialize(mContext);
            }

            mCurrentTheme = current;
        } else {
            // A config with no Themes list, or an empty one, drops back to resource lookups.
            mCurrentTheme = null;
        }


    }


    /**
     * When a resource name is missing, getIdentifier returns 0. With no active theme, getColor(0)
     * makes ContextCompat throw, so that side of the pair becomes white.
     */
    protected void loadFieldColors() {
        for (int i=0; i<mFieldColorIndexArray.length; ++i) {
            ColorPair colorPair = new ColorPair();
            String colorName = String.format("color_field_index_%02d_fg", i);
            String colorBgName = String.format("color_field_index_%02d_bg", i);

            colorPair.foreground = getColor(mContext.getResources().getIdentifier(colorName, "color", mPackageName));
            colorPair.background = getColor(mContext.getResources().getIdentifier(colorBgName, "color", mPackageName));
            mFieldColorIndexArray[i] = colorPair;
        }
    }

    /**
     * Scans the same 23 indices as loadFieldColors. An index is added only when its foreground
     * resource exists. A missing background resource goes through getColor with id 0, the same way
     * as in loadFieldColors.
     */
    protected void loadHighContrastColors() {
        for (int i=0; i<mFieldColorIndexArray.length; ++i) {
            String colorName = String.format("high_contrast_color_field_index_%02d_fg", i);
            int resIndex = mContext.getResources().getIdentifier(colorName, "color", mPackageName);
            if (resIndex == 0) continue;

            ColorPair colorPair = new ColorPair();
            colorPair.foreground = getColor(resIndex);

            String colorBgName = String.format("high_contrast_color_field_index_%02d_bg", i);
            colorPair.background = getColor(mContext.getResources().getIdentifier(colorBgName, "color", mPackageName));
            mHighContrastFieldColorIndexArray.put(i, colorPair);
        }
    }

    /**
     * Text is resolved at load time through getUIText, so it follows the theme and locale that are
     * active while initialize runs.
     */
    protected void loadUpDownStates() {
        mUpDownStateMap.put(0, getUIText(DataAgentManager.StringIds.string_updown_state_not_sed));
        mUpDownStateMap.put(1, getUIText(DataAgentManager.StringIds.string_updown_state_even));
        mUpDownStateMap.put(2, getUIText(DataAgentManager.StringIds.string_updown_state_up_plus));
        mUpDownStateMap.put(3, getUIText(DataAgentManager.StringIds.string_updown_state_down_minus));
        mUpDownStateMap.put(4, getUIText(DataAgentManager.StringIds.string_updown_state_up_triangle));
        mUpDownStateMap.put(5, getUIText(DataAgentManager.StringIds.string_updown_state_down_triangle));
    }

    /**
     * Keys are put out of order. SparseArray keeps its keys sorted, so the order of the put calls
     * does not matter.
     */
    protected void loadTradeStates() {
        mTradeStateMap.put(0, getUIText(DataAgentManager.StringIds.string_trade_state_normal));
        mTradeStateMap.put(2, getUIText(DataAgentManager.StringIds.string_trade_state_pause_up));
        mTradeStateMap.put(1, getUIText(DataAgentManager.StringIds.string_trade_state_pause_down));
    }

    /**
     * Clearing first means that a second call, such as the lazy one from getFont, rebuilds the
     * list instead of appending a duplicate set.
     */
    private void loadFonts(){
        mUIFontArray.clear();

        mUIFontArray.add(new TextStyle(0, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_default_16sp)));
        mUIFontArray.add(new TextStyle(1, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_default_17sp)));
        mUIFontArray.add(new TextStyle(2, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large)));
        mUIFontArray.add(new TextStyle(3, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large2)));
        mUIFontArray.add(new TextStyle(4, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large3)));
        mUIFontArray.add(new TextStyle(5, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large4)));
        mUIFontArray.add(new TextStyle(6, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xlarge)));
        mUIFontArray.add(new TextStyle(7, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_small)));
        mUIFontArray.add(new TextStyle(8, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_small2)));
        mUIFontArray.add(new TextStyle(9, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xsmall)));
        mUIFontArray.add(new TextStyle(10, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xlarge2)));

        // Entries 11 to 16 reuse the sizes of earlier entries with the bold arguments, so each
        // size has a separate index for its bold form.
        mUIFontArray.add(new TextStyle(11, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xlarge)));
        mUIFontArray.add(new TextStyle(12, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large)));
        mUIFontArray.add(new TextStyle(13, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large4)));
        mUIFontArray.add(new TextStyle(14, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large3)));
        mUIFontArray.add(new TextStyle(15, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large2)));
        mUIFontArray.add(new TextStyle(16, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xlarge2)));

        mUIFontArray.add(new TextStyle(17, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_default_18sp)));
        mUIFontArray.add(new TextStyle(18, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_xsmall2)));
        mUIFontArray.add(new TextStyle(19, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_small)));

        mUIFontArray.add(new TextStyle(20, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large5)));
        mUIFontArray.add(new TextStyle(21, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large6)));
        mUIFontArray.add(new TextStyle(22, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large6)));
        mUIFontArray.add(new TextStyle(23, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large7)));
        mUIFontArray.add(new TextStyle(24, "bold",1,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_large7)));

        // Entries 25 to 36 use the same four sizes three times, once for each family name: normal,
        // sans-serif-medium and sans-serif-black.
        mUIFontArray.add(new TextStyle(25, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_xsmall)));
        mUIFontArray.add(new TextStyle(26, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small2)));
        mUIFontArray.add(new TextStyle(27, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small)));
        mUIFontArray.add(new TextStyle(28, "normal",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_large)));

        mUIFontArray.add(new TextStyle(29, "sans-serif-medium",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_xsmall)));
        mUIFontArray.add(new TextStyle(30, "sans-serif-medium",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small2)));
        mUIFontArray.add(new TextStyle(31, "sans-serif-medium",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small)));
        mUIFontArray.add(new TextStyle(32, "sans-serif-medium",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_large)));

        mUIFontArray.add(new TextStyle(33, "sans-serif-black",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_xsmall)));
        mUIFontArray.add(new TextStyle(34, "sans-serif-black",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small2)));
        mUIFontArray.add(new TextStyle(35, "sans-serif-black",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_small)));
        mUIFontArray.add(new TextStyle(36, "sans-serif-black",0,
                getDimensionPixels(DataAgentManager.DimenIds.dimen_font_size_dp_large)));


        // updateMetrics runs only after every entry has been added, once per entry.
        for(int i=0;i<mUIFontArray.size();++i){
            mUIFontArray.get(i).updateMetrics();
        }

    }

    /**
     * An index outside 0 to 22 returns slot 0 from the normal table, even when the high-contrast
     * colors are switched on.
     */
    public ColorPair getFieldColor(int index) {

        if (index < 0 || index >= mFieldColorIndexArray.length) {
            return mFieldColorIndexArray[0];
        }

        // When the shared flag is false, a high-contrast pair for this index takes precedence.
        // Indices that have no such pair still fall through to the normal table.
        if (!mUseDefaultColorSetting) {
            ColorPair colorPair = mHighContrastFieldColorIndexArray.get(index);
            if (colorPair != null) {
                return colorPair;
            }
        }

        return mFieldColorIndexArray[index];

    }

    /**
     * An unknown code logs an error and returns an empty string. For example, getUpDownState(6)
     * returns "".
     */
    public String getUpDownState(int type) {
        if (mUpDownStateMap.indexOfKey(type) >= 0) {
            return mUpDownStateMap.get(type);
        } else {
            logger.error("getUpdownStateString error {}", type);
            return "";
        }
    }

    public String getTradeState(int type) {
        if (mTradeStateMap.indexOfKey(type) >= 0) {
            return mTradeStateMap.get(type);
        } else {
            logger.error("getTradeStateString error {}", type);
            return "";
        }
    }

    /**
     * An id of 0 or less returns a new, uncached pair with a transparent background on every call.
     */
    public ColorPair getUiColor(int resId) {

        if (resId <= 0) {
            ColorPair colors = new ColorPair();
            colors.background = Color.TRANSPARENT;
            return colors;
        }

        int index = mUiColorMap.indexOfKey(resId);
        if (index >= 0) {
            return mUiColorMap.valueAt(index);
        } else {
            ColorPair colors = new ColorPair();
            colors.foreground = getColor(resId);

            // getResourceName returns a fully qualified name such as pkg:color/price_up.
            // getIdentifier resolves the name with _bg appended in that qualified form,
            // pkg:color/price_up_bg.
            String bgColorKey = mContext.getResources().getResourceName(resId) + "_bg";
            int bgResId = mContext.getResources().getIdentifier(bgColorKey, "color", mPackageName);
            if (bgResId > 0) {
                colors.background = getColor(bgResId);
            } else {
                colors.background = Color.TRANSPARENT;
            }
            // Once a pair is cached, later changes to the theme are not picked up for this id.
            mUiColorMap.put(resId, colors);

            return colors;
        }

    }

    /**
     * An id of 0 or less is logged and gives an empty string. Otherwise the text comes from the
     * active theme, or from the resources when there is no theme.
     */
    public String getUIText(int resId) {

        if (resId <= 0) {
            logger.error("getUITextString {}",resId);
            return "";
        }

        if ( mCurrentTheme != null ) {
            return mCurrentTheme.getString2(resId);
        } else {
            return mContext.getResources().getString(resId);
        }
    }

    /**
     * Loads the fonts on demand if initialize has not filled the list. An index out of range
     * returns entry 0.
     */
    public TextStyle getFont(int index){

        if(mUIFontArray.isEmpty()){
            loadFonts();
        }

        if (index < 0 || index >= mUIFontArray.size()) {
            return mUIFontArray.get(0);
        }
        return mUIFontArray.get(index);
    }

    public DisplayMetrics getDisplayMetrics(){
        return mDisplayMetrics;
    }

    /**
     * This and the aliases that follow only delegate to the primary lookups and add no logic.
     */
    public DisplayMetrics getDisplayMetrics2(){
        return getDisplayMetrics();
    }

    public String getString(int resId) {
        return getUIText(resId);
    }

    public int getDimensionPixelSize(int resId) {
        return getDimensionPixels(resId);
    }

    public ColorPair getColorPair(int resId) {
        return getUiColor(resId);
    }

    public ColorPair getColorStyle(int resId) {
        return getUiColor(resId);
    }

    public ColorPair getStateColor(int index) {
        return getFieldColor(index);
    }

    public float getDimension4(int resId) {
        return getDimension(resId);
    }

    public String getUiString(int resId) {
        return getUIText(resId);
    }

    public TextStyle getTextStyle(int index) {
        return getFont(index);
    }

    /**
     * Reads the string resource as a comma list: the first half is the stop positions and the
     * second half is the colors. For example, "0,1,#FF000000,#FFFFFFFF" gives the stops 0 and 1
     * with a black-to-white ramp.
     */
    public ColorGradient getLinearGradient(int resId) {

        if (resId <= 0) {
            logger.error("getLinearGradientColor error {} {}", resId, new Exception());
            return null;
        }

        // The text is resolved before the cache is checked, so a cached id is still looked up on
        // every call.
        String info = getUIText(resId);
        if (info == null || info.isEmpty()) {
            logger.error("getString error {} {}", resId, new Exception());
            return null;
        }

        ColorGradient gradient = m_uiGradientColorMap.get(resId);
        if (gradient != null) return gradient;

        // first half: stop positions, second half: colors
        String[] color_strings = info.split(",");
        // Fewer than four tokens cannot hold two stops with their colors, so this returns null.
        if (color_strings.length < 4) {
            logger.error("Linear Gradient string error {}", info);
            return null;
        }

        gradient = new ColorGradient();
        // With an odd number of tokens, the division rounds down and the last token is ignored.
        // For example, 5 tokens give 2 stops and 2 colors.
        int color_count = color_strings.length / 2;
        gradient.allocate(color_count);

        // A bad number or a bad color string throws out of this method, and nothing is cached for
        // that id.
        for (int i = 0; i < color_count; ++i) {
            gradient.mPosition[i] = Float.parseFloat(color_strings[i]);
        }

        for (int i = color_count; i < color_count * 2; ++i) {
            gradient.mColors[i - color_count] = Color.parseColor(color_strings[i]);
        }

        m_uiGradientColorMap.put(resId, gradient);
        return gradient;
    }

    /**
     * Like the other resource getters below, this asks the active theme first and the Context's
     * resources otherwise.
     */
    public int getInteger(int resId) {
        if ( mCurrentTheme != null ) {
            return mCurrentTheme.getInteger2(resId);
        } else {
            return mContext.getResources().getInteger(resId);
        }
    }

    public int getDimensionPixels(int resId) {
        if ( mCurrentTheme != null ) {
            return mCurrentTheme.getDimensionPixelSize2(resId);
        } else {
            return mContext.getResources().getDimensionPixelSize(resId);
        }
    }

    public float getDimension(int resId) {
        if ( mCurrentTheme != null ) {
            return mCurrentTheme.getDimension2(resId);
        } else {
            return mContext.getResources().getDimension(resId);
        }
    }

    /**
     * Only the fallback path catches failures and substitutes white. Exceptions from the theme's
     * own getColor propagate to the caller.
     */
    public int getColor(int resId) {
        if ( mCurrentTheme != null ) {
            return mCurrentTheme.getColor(resId);
        }
        else {
            try {
                return ContextCompat.getColor(mContext, resId);
            } catch (Exception ex) {
                return Color.WHITE;
            }
        }
    }

    /**
     * Static, so the flag is shared by every instance, including one rebuilt by loadConfig. True
     * keeps getFieldColor on the normal table.
     */
    protected static boolean mUseDefaultColorSetting = true;
    /**
     * Returns a constant false whatever the value of mUseDefaultColorSetting.
     */
    public boolean isHighContrast() {
        return false;
    }

    /**
     * Changes the shared static flag, so the change applies to all instances.
     */
    public void setUseDefaultColorSetting(boolean use_default) {
        ThemeManager.mUseDefaultColorSetting = use_default;
    }
}
