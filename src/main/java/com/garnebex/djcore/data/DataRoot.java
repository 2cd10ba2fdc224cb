/*
 * Clears the folder named by the static g_RootPath, which starts as an empty string, through
 * AppFileUtil.clearFolder.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.util.AppFileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataRoot
{

    private final static Logger logger = LoggerFactory.getLogger(DataRoot.class);

    private static String g_RootPath = "";

    private static final String DEFAULT_TAG = "data";

    private File m_root;

    public static void clearRootDirectory()
    {
        AppFileUtil.clearFolder(new File(g_RootPath));
    }

}
