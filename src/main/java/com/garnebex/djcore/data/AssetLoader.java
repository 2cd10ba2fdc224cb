/*
 * Reads files bundled under the app's config asset folder through a static Android context, which
 * setContext must supply before any read. Failures, including a missing file or an unset context,
 * are logged and returned as null or an empty array rather than thrown.
 */
package com.garnebex.djcore.data;

import android.content.Context;

import com.garnebex.djcore.util.AppFileUtil;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetLoader {

    private static final String CONFIG_ROOT = "config";
    private static final String SLASH = "/";
    private static final Logger logger = LoggerFactory.getLogger(AssetLoader.class);
    protected static Context m_context;

    private AssetLoader(){
        // Enforcing static acess.
    }

    public static void setContext(Context context){
        m_context = context;
    }

    public static byte[] readAsset(String name){
        return readAssetBytes(getAssetPath(name));
    }

    /**
     * Example: "appbuildinfo.json" becomes "config/appbuildinfo.json".
     */
    public static String getAssetPath(String name){
        return CONFIG_ROOT + SLASH + name;
    }


    private static byte[] readAssetBytes(String full_name){
        InputStream ins = null;
        try {
            ins = m_context.getAssets().open(full_name);
            if (ins == null) {
                return null;
            }
            return AppFileUtil.readBytes(ins);
        } catch (Exception e) {
            // 可能沒有對應的 bro.assets, 不是錯誤
            logger.error("openAssets({}) exception={}", full_name, e);
            return null;
        } finally {
            // The stream is closed whenever it was opened, and a failure while closing is ignored.
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Takes a path relative to the asset root; unlike readAsset, it adds no config prefix.
     */
    public static String[] listAssets(String parentDir) {
        try {
            return m_context.getAssets().list(parentDir);
        } catch (Exception e) {
            // 可能沒有對應的 assets, 不是錯誤
            return new String[0];
        }
    }
}
