/*
 * Keeps the files of one id in a subdirectory of a private app directory. For each file name it
 * also records a content type and an always-show flag, in a SharedPreferences file named after
 * that same id. The root path is static and set by the first constructor, so every store shares
 * it. updateFileContent writes the bytes, then the timestamp, then the metadata; the other methods
 * read these back by file name.
 */
package com.garnebex.djcore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.PrefsEditorWriter;

import dj.util.OutputStreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStore
{
    private static final Logger logger = LoggerFactory.getLogger(FileStore.class);

    /**
     * This path stays empty until the first FileStore is built, so clearAllFiles called earlier
     * passes a File for the empty path.
     */
    private static String g_RootPath = "";

    private static final String FILE_ALWAYS_SHOW_PREF_KEY = "FILE_ALWAYS_SHOW_PREF_KEY_";

    private File m_root;
    private SharedPreferences mMetaPreference;

    private String mTSID;

    private Context mContext;

    public void ensureDirExists()
    {
        if (m_root.exists() == false)
        {
            m_root.mkdirs();
        }
    }

    public FileStore(Context context, String tsid)
    {
        if (g_RootPath.isEmpty())
        {
            g_RootPath = context.getDir(FileStore.class.getSimpleName(), Context.MODE_PRIVATE).getAbsolutePath();
        }

        // Each store's directory is the root plus a separator plus tsid, so tsid "A" gives
        // <root>/A; the same tsid also names the preferences file.
        String path = String.format("%s%s%s", g_RootPath, File.separator, tsid);
        m_root = new File(path);
        mContext = context;
        mTSID = tsid;
        mMetaPreference = context.getSharedPreferences(tsid, Context.MODE_PRIVATE);

        ensureDirExists();
    }

    public Date getLastModifiedDate(String fileName)
    {
        try
        {
            File f = new File(m_root, fileName);

            // Returns null both when the file is missing and when an exception is caught;
            // otherwise it returns the file's modification time in milliseconds as a Date.
            if (f.exists() == false)
            {
                return null;
            }
            else
            {
                return new Date(f.lastModified());
            }

        }
        catch (Exception e)
        {
            logger.error("getLastModifiedDate exception={}", e);
            return null;
        }

    }

    public boolean exists2(String fileName)
    {
        return new File(m_root, fileName).exists();
    }

    public byte[] readFileContent(String fileName)
    {
        try
        {
            File f = new File(m_root, fileName);
            // Returns null for a missing file or for any caught exception; otherwise it returns an
            // array sized to the file length as cast to int.
            if (f.exists() == false)
            {
                logger.error("getFileContent !file.exists()");
                return null;
            }
            else
            {
                int count = (int) f.length();
                java.io.FileInputStream fis = new java.io.FileInputStream(f);
                byte[] bytes = new byte[count];
                fis.read(bytes);
                fis.close();
                return bytes;
            }
        }
        catch (Exception e)
        {
            logger.error("getFileContent exception={}", e);
            return null;
        }
    }

    /**
     * @param fileName    檔名
     * @param data        檔案内容
     * @param lastModTime 最後修改時間，可為null
     * @param meta        檔案類型
     * @param always      是否永遠顯示
     * @return 是否成功
     */
    public boolean updateFileContent(String fileName, byte[] data, Date lastModTime, ContentType meta, boolean always)
    {

        try
        {
            // Recreates the directory in case it was removed after this store was built.
            this.ensureDirExists();

            File f = new File(m_root, fileName);

            FileOutputStream fos = new FileOutputStream(f);
            try
            {
                OutputStreamUtil.writeAll(fos, data);
            }
            finally
            {
                fos.close();
            }

            if (lastModTime != null)
            {
                // This runs after the stream is closed, so the write does not overwrite the time;
                // a null lastModTime keeps the time of the write.
                f.setLastModified(lastModTime.getTime());
            }

            // Metadata is written only after the bytes. If meta is null or a commit fails, the
            // method returns false even though the new content is already on disk.
            updateFileMimeType(fileName, meta.getName(), always);

            return true;
        }
        catch (Exception e)
        {
            logger.error("updateFileContent exception={}", e);
            return false;
        }

    }

    public void updateFileMimeType(String fileName, String mime, boolean always) throws Exception
    {

        // The type is stored under the bare file name and the flag under the prefixed key, so
        // "a.json" also gets "FILE_ALWAYS_SHOW_PREF_KEY_a.json". These are two separate commits,
        // so if the second fails the type stays saved.
        boolean success = PrefsEditorWriter.putString(mMetaPreference.edit(), fileName, mime).commit();
        if (!success)
            throw new Exception("updateFileMimeType error");

        success = mMetaPreference.edit().putBoolean(FILE_ALWAYS_SHOW_PREF_KEY + fileName, always).commit();
        if (!success)
            throw new Exception("updateFileIsAlwaysShow error");
    }

    /**
     * An unknown file gives "" to ContentType.fromString.
     */
    public ContentType getFileMimeType(String fileName)
    {
        return ContentType.fromString(mMetaPreference.getString(fileName, ""));
    }

    public boolean isAlwaysShow(String fileName)
    {
        // Files never written through updateFileContent read as false.
        boolean isAlways = mMetaPreference.getBoolean(FILE_ALWAYS_SHOW_PREF_KEY + fileName, false);

        return isAlways;
    }

    public void deleteAllFiles()
    {
        // Only entries directly in this store's directory are passed to delete; the metadata
        // preferences are not touched.
        File[] fileList = m_root.listFiles();
        for (File file : fileList)
        {
            try
            {
                file.delete();
            }
            catch (Exception e)
            {
                logger.error("delete file exception={}", e);
            }
        }
    }

    public static void clearAllFiles()
    {
        AppFileUtil.clearFolder(new File(g_RootPath));
    }

    public FileInputStream openFileStream(String fileName)
    {
        try
        {
            File f = new File(m_root, fileName);
            if (f.exists() == false)
            {
                logger.error("getFileContent !file.exists()");
                return null;
            }
            else
            {
                // The caller owns the returned stream and must close it; null means the file is
                // missing or could not be opened.
                return new FileInputStream(f);
            }
        }
        catch (Exception e)
        {
            logger.error("getFileContent exception={}", e);
            return null;
        }
    }

}
