/*
 * Theme pack whose resource lookups fall back to names ending in "_white".
 */
package com.garnebex.djmodelauncher.theme;

public class WhiteResourcePack extends BaseResourcePack {


    @Override
    public String getThemeName(){
        return "white";
    }

}
