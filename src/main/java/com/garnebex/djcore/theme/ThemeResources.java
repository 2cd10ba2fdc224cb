/*
 * Holds a theme read from JSON by Gson, with string, color, integer and boolean overrides keyed by
 * resource name and a list of per-screen-width dimension sets. initialize resolves every name to a
 * resource id in the app package and builds id-keyed override maps, dropping names that match no
 * resource. Each getter returns the override for an id when one exists and otherwise reads the
 * app's own resources, so initialize must run before any getter.
 */
package com.garnebex.djcore.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.DataAgentManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeResources {

    @SerializedName("Name")
    @Since(1.0)
    private String mThemeName = "";


    @SerializedName("Strings")
    @Since(1.0)
    private HashMap<String, String> mStrings;


    @SerializedName("Colors")
    @Since(1.0)
    private HashMap<String, String> mColors;


    @SerializedName("Dimens")
    @Since(1.0)
    private List<ScreenDimens> mDimens;


    @SerializedName("Integers")
    @Since(1.0)
    private HashMap<String, Integer> mIntegers;

    @SerializedName("Booleans")
    @Since(1.0)
    private HashMap<String, Boolean> mBooleans;


    /////////////// instance variables

    private Context mContext;
    private String mPackageName;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Chosen screen-width dimension set; null when none matched, which sends dimension lookups
     * straight to resources.
     */
    private ScreenDimens mCustomizedDimes;
    private HashMap<Integer, String> mCustomizedStringMap;
    private HashMap<Integer, Integer> mCustomizedColorMap;
    private HashMap<Integer, Integer> mCustomizedIntegerMap;
    private HashMap<Integer, Boolean> mCustomizedBooleanMap;


    /////////////// methods

    private void applyDimens() {

        if (mDimens == null) {
            return;
        }

        // The target width comes from a string resource of this app and is compared by exact
        // string equality; the first match wins.
        String targetWidth = mContext.getString(DataAgentManager.StringIds.string_target_screen_with);
        ScreenDimens customizedDimens = null;

        for (ScreenDimens dimens : mDimens) {
            if (targetWidth.equals(dimens.getScreenWidth())) {
                customizedDimens = dimens;
                break;
            }
        }

        if (customizedDimens != null) {
            customizedDimens.initialize(mContext);
            mCustomizedDimes = customizedDimens;
        }

        // The list is cleared whether or not a set matched, so a later initialize call keeps the
        // previously chosen set instead of choosing again.
        mDimens = null;
    }

    private void applyStrings() {

        if (mStrings == null) {
            return;
        }

        mCustomizedStringMap = new HashMap<>();

        for (Map.Entry<String, String> stringPair : mStrings.entrySet()) {

            int stringId = mContext.getResources().getIdentifier(
                    stringPair.getKey(),
                    "string",
                    mPackageName);

            if (stringId > 0) {
                mCustomizedStringMap.put(stringId, stringPair.getValue());
            }
        }
    }

    private void applyColors() {

        if (mColors == null) {
            return;
        }

        mCustomizedColorMap = new HashMap<>();

        for (Map.Entry<String, String> colorEntry : mColors.entrySet()) {

            // Parsing happens before the id lookup, so a malformed color string throws
            // IllegalArgumentException even when its name matches no resource; "#FF0000" parses to
            // 0xFFFF0000.
            int color = Color.parseColor(colorEntry.getValue());
            int colorId = mContext.getResources().getIdentifier(
                    colorEntry.getKey(),
                    "color",
                    mPackageName);

            // Resource ids are positive; getIdentifier returns 0 for unknown names, so those
            // entries are dropped.
            if (colorId > 0) {
                mCustomizedColorMap.put(colorId, color);
            }
        }
    }

    private void applyIntegers() {

        if (mIntegers == null) {
            return;
        }

        mCustomizedIntegerMap = new HashMap<>();

        for (Map.Entry<String, Integer> integerPair : mIntegers.entrySet()) {

            int integerId = mContext.getResources().getIdentifier(
                    integerPair.getKey(),
                    "integer",
                    mPackageName);

            if (integerId > 0) {
                mCustomizedIntegerMap.put(integerId, integerPair.getValue());
            }
        }
    }

    private void applyBooleans() {

        if (mBooleans == null) {
            return;
        }

        mCustomizedBooleanMap = new HashMap<>();

        for (Map.Entry<String, Boolean> integerPair : mBooleans.entrySet()) {

            int integerId = mContext.getResources().getIdentifier(
                    integerPair.getKey(),
                    "boolean",
                    mPackageName);

            if (integerId > 0) {
                mCustomizedBooleanMap.put(integerId, integerPair.getValue());
            }
        }
    }

    /**
     * The context must be set first because every apply step resolves names through its resources.
     */
    public void initialize(Context context) {

        mContext = context;
        mPackageName = mContext.getPackageName();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        applyStrings();
        applyColors();
        applyDimens();

        applyIntegers();
        applyBooleans();
    }

    public String getThemeName() {
        return mThemeName;
    }


    public int getInteger2(int id) {

        // Falls back to Resources.getInteger, which throws if the id names no integer resource.
        if (mCustomizedIntegerMap != null && mCustomizedIntegerMap.size() > 0 && mCustomizedIntegerMap.containsKey(id)) {
            return mCustomizedIntegerMap.get(id);
        }

        return mContext.getResources().getInteger(id);
    }

    public int getDimensionPixelSize2(int id) {

        // Once a width set has matched, it handles every dimension id itself, including its own
        // fallback to resources.
        if (mCustomizedDimes != null) {
            return mCustomizedDimes.getDimensionPixelSize3(id);
        }
        else {
            return mContext.getResources().getDimensionPixelSize(id);
        }
    }

    public float getDimension2(int id) {

        if (mCustomizedDimes != null) {
            return mCustomizedDimes.getDimension3(id);
        }
        else {
            return mContext.getResources().getDimension(id);
        }
    }


    /**
     * Overrides win; otherwise ContextCompat resolves the color, and any exception during that
     * lookup returns -1.
     */
    public int getColor(int colorId) {

        if (mCustomizedColorMap != null && mCustomizedColorMap.size() > 0 && mCustomizedColorMap.containsKey(colorId)) {
            return mCustomizedColorMap.get(colorId);
        }
        else {
            try {
                return ContextCompat.getColor(mContext, colorId);
            }
            catch (Exception e) {
                return -1;
            }
        }
    }

    public String getString2(int id) {

        // Override text is returned as stored from the JSON, with no formatting applied.
        if (mCustomizedStringMap != null && mCustomizedStringMap.size()>0 && mCustomizedStringMap.containsKey(id)) {

            return mCustomizedStringMap.get(id);
        }
        else {
            return mContext.getResources().getString(id);
        }
    }

}
