/*
 * Holds session state for the signed-in member: a server-to-local clock offset, the member's
 * UserSession and a map from exchange code to delayed-quote status. It is an eagerly created
 * singleton whose constructor also stores itself in the base-class gInstance. setServerTime fixes
 * the offset that getLastUpdate, isServerTimeBefore and encryptPair then use as the current server
 * time, and setMemberInfo must be called before the methods that read the member session.
 * isConnected and getStatusLevel read the quote map, treating a missing map as disconnected and
 * level 0.
 */
package com.garnebex.djdatasvc.session;

import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.login.ExchAuth;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.Pair2;

import dj.util.DateUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDataService extends SystemStatus {
    private static final Logger logger = LoggerFactory.getLogger(SessionDataService.class);

    private static SessionDataService gSingleton = new SessionDataService();
    /**
     * Server time minus local time in milliseconds; it starts at 0, so before setServerTime the
     * server time equals the local clock.
     */
    private long mTimeOffset = 0;
    private UserSession mMemberInfo;
    private HashMap<Integer, Integer> mDelayQuoteTypeMap = null; // <exch code:int>-<status:int>

    private SessionDataService() {
        gSingleton = this;
        gInstance = this;
    }

    public static SessionDataService getInstance4() {
        return gSingleton;
    }

    /**
     * 更新 Exchange Code 的即時資訊狀態
     *
     * @param arrDelayQuoteType exchange code to status
     */
    public void setDelayQuoteTypeMap(HashMap<Integer, Integer> arrDelayQuoteType) {
        this.mDelayQuoteTypeMap = arrDelayQuoteType;
    }

    public Pair2<String, String> encryptPair(String readerData, String libPath) {
        Date okDate = getLastUpdate();
        TimestampedCipher cipher = new TimestampedCipher();

        try {
            // The timestamp is the server-adjusted current time from getLastUpdate; any failure is
            // logged and yields a pair of empty strings.
            return cipher.encryptWithTimestamp(readerData, libPath, okDate);
        } catch (Exception e) {
            logger.error("encryption error={}", e);
        }

        return new Pair2<>("", "");
    }

    public void setServerTime(String strDJTime) {
        this.setServerTime(DateUtil.parseDate(strDJTime, "yyyyMMdd-HHmmss", new Date()));
    }

    public void setServerTime(Date dt) {
        Date local = new Date();
        // For a server time of 12:00:05 read when the local clock shows 12:00:00, the offset is
        // 5000 ms, and getLastUpdate later adds those 5000 ms to the local time.
        mTimeOffset = dt.getTime() - local.getTime();
        logger.debug("setServerTime {} local {} timeOffset {}", dt, local, mTimeOffset);
    }

    @Override
    public Date getLastUpdate() {
        Date local = new Date();
        return new Date(local.getTime() + mTimeOffset);
    }

    public void setMemberInfo(UserSession session) {
        mMemberInfo = session;
    }

    @Override
    public UserSession getStatusInfo() {
        return mMemberInfo;
    }

    public int compareDates(Date dtSource, Date dtTo) {
        return dtSource.compareTo(dtTo);
    }

    // Reads the member's int setting for the key from the app preferences
    @Override
    public int getStatusCode(PreferenceKey pk) {
        // The encrypted file-name form of the member ID scopes the setting to this member and is
        // passed with the encrypted app setting to the AppPreferences lookup.
        String userID = mMemberInfo.getEncryptUserFullIDForFileName();
        EncryptedPreference etk = AppContextHolder.getAppSetting();
        AppPreferences ap = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        return ap.getIntSetting(userID, pk, etk);
    }

    @Override
    public boolean isStatusFlagSet(int srcFlag) {
        boolean isValid = false;
        // 會員可看的交易所狀態

        if ((mMemberInfo.getExchAuthMap() != null)) {
            // Auth map keys are the flag as a decimal string, so flag 5 looks up "5"; the result
            // is true only when an entry exists and its mValid is set.
            String key = String.valueOf(srcFlag);

            if (mMemberInfo.getExchAuthMap().containsKey(key)) {
                ExchAuth ea = mMemberInfo.getExchAuthMap().get(key);
                isValid = (ea != null && ea.mValid);
            }
        }

        return isValid;
    }

    @Override
    public boolean isPacketValid(Exchange sourceExchange) {
        boolean isValid = false;
        int sGCoding = sourceExchange.getID();
        // The exchange ID is compared as a string against the member's default exchanges; the
        // result is true only if it appears there.
        int pos = Arrays.asList(mMemberInfo.getExchsDefault()).indexOf(String.valueOf(sGCoding));

        if (pos != -1) {
            isValid = true;
        }

        return isValid;
    }

    public boolean isServerTimeBefore(Date okDate) {
        // True when okDate is earlier than the current server-adjusted time.
        return (compareDates(okDate, getInstance4().getLastUpdate()) < 0);
    }

    @Override
    public boolean isConnected() {
        if (mDelayQuoteTypeMap == null) {
            return false;
        }

        // An empty map counts as not connected, the same as a null one.
        if (mDelayQuoteTypeMap.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public int getStatusLevel(int srcExchCode) {
        if (mDelayQuoteTypeMap == null) {
            return 0;
        }

        // Codes missing from the map report level 0.
        if (mDelayQuoteTypeMap.containsKey(srcExchCode)) {
            return mDelayQuoteTypeMap.get(srcExchCode);
        } else {
            return 0;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
