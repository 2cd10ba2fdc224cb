/*
 * Hands out one FileStore per tsid: it creates the store on the first request and caches it in a
 * map, locking on that map. Each later request returns the cached store after making sure its
 * directory exists again.
 */
package com.garnebex.djcore.data;

import android.content.Context;

import java.util.HashMap;

public class FileStoreManager
{

    private HashMap<String, FileStore> m_fcMap = new HashMap<String, FileStore>();

    protected Context m_context;

    public FileStoreManager(Context context)
    {

        m_context = context;
    }

    public FileStore getFileStore(String tsid)
    {
        FileStore fc;
        synchronized (m_fcMap)
        {
            fc = m_fcMap.get(tsid);
            if (fc != null)
            {
                fc.ensureDirExists();
                return fc;
            }
            fc = new FileStore(m_context, tsid);
            m_fcMap.put(tsid, fc);
            return fc;
        }
    }

}
