/*
 * Contract for theme packs that resolve drawables and colors by name for a context and expose
 * their theme name and name suffixing.
 */
package com.garnebex.djmodelauncher.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ResourcePack {

    Drawable getDrawable(Context context, String p);
    int getDrawableId(Context context, String name);
    int getColor(Context context, String name);
    String getSuffixedName(String name);
    String getThemeName();

}
