/*
 * Looks up drawable and color resources by name in the app's own package: first under the plain
 * name, then under the name with the theme suffix, so a themed variant is used only when no plain
 * resource exists. Subclasses change the suffix by overriding getThemeName. A miss is logged and
 * returns 0, or null for drawables.
 */
package com.garnebex.djmodelauncher.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garnebex.djcore.util.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseResourcePack implements ResourcePack {


    private static final Logger logger = LoggerFactory.getLogger(BaseResourcePack.class);


    protected String appendSuffix(String name){
        // Suffix format is name, underscore, theme name: "bg" becomes "bg_black" for the black
        // theme, and "bg_" here, where the theme name is empty.
        return name +"_"+ getThemeName();
    }

    @Override
    public String getSuffixedName(String name){
        return appendSuffix(name);
    }

    @Override
    public String getThemeName(){
        return "";
    }

    protected int getDrawableResId(Context context, String name){
        int resId = 0;
        if ( name != null && !name.isEmpty()) {
            // getIdentifier returns 0 when nothing matches, so 0 means not found for null, empty
            // and unknown names alike.
            resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return resId;
    }

    protected int getColorResId(Context context, String name){
        int resId = 0;
        if ( name != null && !name.isEmpty()) {
            resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
        }
        return resId;
    }

    @Override
    public int getColor(Context context, String name) {
        int returnCode = 0;
        int resId = getColorResId(context, name);
        // Fallback order, e.g. for "text" under the black theme: "text" is tried first, then
        // "text_black"; a color found under neither name yields 0.
        if(resId <= 0 ){

            // try again
            String suffixed = appendSuffix(name);
            resId = getColorResId(context, suffixed);
        }

        if (resId > 0) {
            returnCode = ViewUtils.getColor(context, resId);
        }
        else{
            logger.error("cannot find drawable id {} in {}", name, getThemeName());
        }

        return returnCode;
    }

    @Override
    public Drawable getDrawable(Context context, String name) {
        Drawable d = null;
        // Returns null when neither the plain nor the suffixed name resolves.
        int resId = getDrawableId(context, name);
        if( resId > 0) {
            d = ViewUtils.getDrawable(context, resId);
        }
        return d;
    }

    @Override
    public int getDrawableId(Context context, String name) {
        int returnCode = 0;
        int resId = getDrawableResId(context, name);
        if(resId <= 0 ){

            // try again
            String suffixed = appendSuffix(name);
            resId = getDrawableResId(context, suffixed);
        }

        if (resId > 0) {
            returnCode = resId;
        }
        else{
            logger.error("cannot find drawable id {} in {}", name, getThemeName());
        }
        return returnCode;
    }



}
