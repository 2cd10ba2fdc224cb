/*
 * Tracks, per data name, the last known version string kept in app settings under a user-specific
 * key, plus which names are currently uploading. isVersionChanged combines the two: an uploading
 * name always reports unchanged, otherwise the stored version is compared with the new one.
 * Version and uploading writes are posted to MainThread and take effect only when that task runs,
 * while reads happen on the calling thread. Each NotifyType overload uses type.toString() as the
 * name.
 */
package com.garnebex.djdatasvc.SymbolService;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djdatasvc.session.SessionDataService;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDataVersionManager
{
    private static final Logger logger = LoggerFactory.getLogger(UserDataVersionManager.class);
    /**
     * Created eagerly, so mPrefs below is looked up when the class loads.
     */
    private static UserDataVersionManager gInstance = new UserDataVersionManager();
    /***
     * 記錄設為上傳中的時間
     */
    protected HashMap<String, Date> mUploadingMap = new HashMap<>();
    /***
     * App 內 preference
     */
    protected AppPreferences mPrefs = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

    public static UserDataVersionManager getInstance()
    {
        return gInstance;
    }

    private UserDataVersionManager()
    {

    }

    public String getLastVersion(final NotifyType type)
    {
        return getLastVersion(type.toString());
    }

    public String getLastVersion(final String name)
    {
        String prefKey = mPrefs.getUserKeyFor(name);
        // Returns "" when nothing is stored, so the first comparison with any non-empty version
        // reports a change.
        return AppContextHolder.getAppSetting().getStringOrDefault(prefKey, "", false);
    }

    public void setLastVersion(final NotifyType type, final String version)
    {
        setLastVersion(type.toString(), version);
    }

    public void setLastVersion(final String name, final String version)
    {
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                logger.debug("setLastVersion {} {}", name, version);

                String prefKey = mPrefs.getUserKeyFor(name);
                // Stored under the same per-user key that getLastVersion reads.
                AppContextHolder.getAppSetting().putString(prefKey, version, false);
            }
        });
    }

    public boolean isUploading(final String name)
    {
        return mUploadingMap.containsKey(name);
    }

    public void setUploading(final NotifyType type, final boolean bUploading)
    {
        setUploading(type.toString(), bUploading);
    }

    public void setUploading(final String name, final boolean bUploading)
    {
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                logger.debug("setUserDataUploading {} {}", name, bUploading);
                if (bUploading) //如果為上傳中狀態，則記錄時間
                {
                    // Only the key's presence is read by isUploading; the stored value is the
                    // session service's last-update date.
                    mUploadingMap.put(name, SessionDataService.getInstance4().getLastUpdate());
                }
                else
                {
                    mUploadingMap.remove(name);
                }
            }
        });
    }

    /***
     *  判斷該類型 Notify data 的版本是否有異動，是否需要去重新取得  data
     *
     * @param type 資料類型
     * @param version 新版本資料
     * @return 是否有異動
     */
    public boolean isVersionChanged(NotifyType type, String version)
    {
        return isVersionChanged(type.toString(), version);
    }

    /***
     *  判斷該類型 Notify data 的版本是否有異動，是否需要去重新取得  data
     *
     * @param name 資料類型
     * @param version 新版本資料
     * @return 是否有異動
     */
    public boolean isVersionChanged(String name, String version)
    {
        // A name still marked as uploading reports no change even if the versions differ.
        if (getInstance().isUploading(name)) // 若為上傳中，不管有沒有不同，都不處理，視為版本相同
        {
            logger.debug("User data {} is uploading.", name);
            return false;
        }

        String lastVersion = getInstance().getLastVersion(name);
        // lastVersion is never null, so a null version simply counts as different.
        if (lastVersion.equals(version)) // 版本相同，不需要處理
        {
            logger.debug("User data {} version is equal {} {}.", name, lastVersion, version);
            return false;
        }

        logger.debug("User data {} version is different {} {}.", name, lastVersion, version);
        return true;
    }
}
