/*
 * Process-wide static holder for a Context, a FileStoreManager, two EncryptedPreference stores and
 * a UserLogInfo, all set by initialize; the build config is set separately through
 * setAppBuildInfo, in either order. Other code reads these through static getters, several of
 * which are aliases for the same field. The message time store is created once when the class
 * loads, and initialize never replaces it.
 */
package com.garnebex.djcore.data;

import android.content.Context;

import com.garnebex.djcore.data.message.MessageTimeStore;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.userlogger.UserLogInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  AppContextHolder
{
    private final static Logger logger = LoggerFactory.getLogger(AppContextHolder.class);
    protected static Context mContext;
    protected static AppConfig mAppBuildInfo;
    protected static FileStoreManager mMgrFileCache;
    protected static EncryptedPreference mAppSetting;
    protected static EncryptedPreference mQuoteTitleSetting;
    protected static UserLogInfo mAppUserLogInfo;
    protected static final MessageTimeStore mMessageTimeStore = new MessageTimeStore();

    public static void initialize(Context ctx)
    {
        // mContext is overwritten even with null, but the other fields are only assigned when ctx
        // is non-null, so a null call keeps whatever an earlier call stored.
        mContext = ctx;


        try
        {
            if (ctx != null)
                mMgrFileCache = new FileStoreManager(ctx);

            if(ctx!=null){
                mAppSetting = new EncryptedPreference(ctx, PreferenceKey.APP_SETTING_NAME.getKey());
                mQuoteTitleSetting = new EncryptedPreference(ctx , PreferenceKey.QUOTE_TITLE_TABLE_PREFERENCE_NAME.getKey());
            }

            if (ctx != null)
                mAppUserLogInfo = new UserLogInfo();
        }
        catch(Exception e)
        {
            // A failure is logged and swallowed, so fields assigned before the failing step keep
            // their new values and the later ones keep their old values, possibly null.
            logger.error("{}", e);
        }
    }

    public static void setAppBuildInfo(AppConfig info)
    {
        mAppBuildInfo = info;
    }

    /** The push message times of this process (kept in memory only). */
    public static MessageTimeStore getMessageTimeStore()
    {
        return mMessageTimeStore;
    }

    public static AppConfig getAppBuildInfo()
    {
        return mAppBuildInfo;
    }

    public static AppConfig getAppResources()
    {
        return getAppBuildInfo();
    }

    public static AppConfig getInstance()
    {
        return getAppBuildInfo();
    }

    public static EncryptedPreference getPreferenceStore()
    {
        return getAppSetting();
    }

    public static EncryptedPreference getAppSetting(){
        return mAppSetting;
    }

    public static EncryptedPreference getQuoteTitleSetting(){
        return mQuoteTitleSetting;
    }

    public static FileStore getFileStore(String tsid)
    {
        // mMgrFileCache stays null until initialize has run with a non-null context; each tsid
        // maps to one cached FileStore.
        return mMgrFileCache.getFileStore(tsid);
    }


    public static UserLogInfo getAppUserLogInfo()
    {
        return mAppUserLogInfo;
    }

}
