/*
 * Holds one screen-width-specific set of dimension overrides, filled from JSON by Gson, and turns
 * them into pixel sizes keyed by Android resource id. initialize must run before any lookup. It
 * stores the context, package name and display metrics, then resolves each named dimension to a
 * dimen resource id and parses its value string. The lookup methods return the parsed override for
 * an id when one exists and otherwise fall back to the app's own resources.
 */
package com.garnebex.djcore.theme;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.Map;

public class ScreenDimens {


    @SerializedName("ScreenWidth")
    @Since(1.0)
    private String mScreenWidth;


    @SerializedName("Dimens")
    @Since(1.0)
    private HashMap<String, String> mDimens;

    /////////////// instance variables

    private Context mContext;
    private String mPackageName;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Resource id to rounded pixel size; stays null until initialize runs with a non-null Dimens
     * map.
     */
    private HashMap<Integer, Integer> mCustomizedDimeMap;


    /////////////// methods

    public float parseDimension(String dimeVal)
    {
        float result = 0;
        if (dimeVal == null || dimeVal.isEmpty()) {
            return result;
        }

        // Strings of two characters or fewer cannot hold both a number and a unit, so they yield
        // 0.
        if (dimeVal.length() > 2) {

            // the last two characters are the unit, the rest is the number
            String unitLite = dimeVal.substring(dimeVal.length() - 2);
            String valueString = dimeVal.substring(0, dimeVal.length() - 2);
            int unitId = TypedValue.COMPLEX_UNIT_PX;
            switch (unitLite) {
                case "px":
                    unitId = TypedValue.COMPLEX_UNIT_PX;
                    break;

                case "pt":
                    unitId = TypedValue.COMPLEX_UNIT_PT;
                    break;

                case "in":
                    unitId = TypedValue.COMPLEX_UNIT_IN;
                    break;

                case "mm":
                    unitId = TypedValue.COMPLEX_UNIT_MM;
                    break;

                case "sp":
                    unitId = TypedValue.COMPLEX_UNIT_SP;
                    break;

                case "dp":
                    unitId = TypedValue.COMPLEX_UNIT_DIP;
                    break;

                // An unrecognised suffix is treated as pixels, but the last two characters are
                // still cut off before parsing.
                default:
                    unitId = TypedValue.COMPLEX_UNIT_PX;
            }

            // For example "16dp" gives 16 times the display density, which is 32.0 at density 2.0.
            // A non-numeric prefix makes parseFloat throw NumberFormatException.
            result = TypedValue.applyDimension(unitId, Float.parseFloat(valueString), mDisplayMetrics);
        }

        return result;
    }

    private void applyDimens() {

        if (mDimens == null) {
            return;
        }

        mCustomizedDimeMap = new HashMap<>();

        for (Map.Entry<String, String> dime : mDimens.entrySet()) {

            // getIdentifier returns 0 for names not found in this package, so those entries are
            // skipped.
            int id = mContext.getResources().getIdentifier(
                    dime.getKey(),
                    "dimen",
                    mPackageName);

            if (id > 0) {

                float dimeValInPixel = parseDimension(dime.getValue());
                // Overrides are stored rounded, so getDimension3 also returns whole pixels for
                // them; for example "1.5px" becomes 2.
                mCustomizedDimeMap.put(id, Math.round(dimeValInPixel));
            }
        }
    }

    public void initialize(Context context) {

        mContext = context;
        mPackageName = mContext.getPackageName();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        applyDimens();
    }

    public String getScreenWidth() {
        return mScreenWidth;
    }

    public boolean hasCustomDimen(int id) {
        if (mCustomizedDimeMap!=null && mCustomizedDimeMap.size() != 0) {
            return mCustomizedDimeMap.containsKey(id);
        }
        return false;
    }

    public int getDimensionPixelSize3(int id) {

        if (hasCustomDimen(id)) {
            return mCustomizedDimeMap.get(id);
        }
        else {
            return mContext.getResources().getDimensionPixelSize(id);
        }
    }

    public float getDimension3(int id) {
        if (hasCustomDimen(id)) {
            return mCustomizedDimeMap.get(id);
        }
        else {
            return mContext.getResources().getDimension(id);
        }
    }

}
