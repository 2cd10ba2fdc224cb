/*
 * Process-wide holder of theme packs. initialize builds the single instance once, registers the
 * white and black packs under their theme names and selects black; get returns the selected pack.
 */
package com.garnebex.djmodelauncher.theme;

import android.content.Context;

import java.util.HashMap;

public class ThemeManager {

    static ThemeManager gInstance;
    protected Context mContext = null;
    protected HashMap<String, ResourcePack> mResourcePackMap = new HashMap<>();
    protected ResourcePack mCurrentResourcePack = null;

    private ThemeManager() {


    }

    /**
     * to initialize before use.
     */
    public static void initialize(Context context){
        // Later calls are ignored, including the context they pass.
        if(null == gInstance) {
            gInstance = new ThemeManager();
            gInstance.setup(context);
        }
    }

    public static ResourcePack get(){
        // Throws NullPointerException if initialize has not run yet.
        return gInstance.getCurrentPack();
    }

    // set up internally
    private void setup(Context context) {
        mContext = context;
        ResourcePack pack1 = new WhiteResourcePack();
        mResourcePackMap.put(pack1.getThemeName(), pack1);

        ResourcePack pack2 = new BlackResourcePack();
        mResourcePackMap.put(pack2.getThemeName(), pack2);

        mCurrentResourcePack = pack2;
    }

    private ResourcePack getCurrentPack(){
        return mCurrentResourcePack;
    }

}
