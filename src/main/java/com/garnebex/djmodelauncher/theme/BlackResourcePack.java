/*
 * Theme pack whose resource lookups fall back to names ending in "_black".
 */
package com.garnebex.djmodelauncher.theme;

public class BlackResourcePack  extends BaseResourcePack {

    @Override
    public String getThemeName(){
        return "black";
    }
}
