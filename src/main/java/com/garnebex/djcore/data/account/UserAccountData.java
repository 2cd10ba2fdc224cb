/*
 * Holds one user's login result: identity fields, exchange settings and the trade accounts keyed
 * by row key. UserAccountParser builds it from a login JSON object, and copyFrom merges a newer
 * instance into an existing one. setLoginState pushes the state down to every trade account.
 * mTradeAccList is a transient list view of mRowKeyTradeAccountMap, so after any change to the
 * map, or after Gson loads the object, refreshTradeAccList must run to resync it.
 */
package com.garnebex.djcore.data.account;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.garnebex.djcore.base.request.TradeLogin;
import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAccountData implements AccountGroup {
    protected final String mTSID;
    protected String mUID;
    protected String mUserID;
    protected String mFullUserID;
    protected String mDisplayName;
    protected String mDataset;
    protected boolean mIsPrimary;
    protected boolean mIsSubAccCANeedVerify;
    /**
     * Exchange codes in the order given by the "exch" property; an empty entry leaves a 0 in its
     * slot.
     */
    protected int[] mExchArray = null;
    /**
     * Maps an exchange code to its shift value, parsed from "code:shift" pairs.
     */
    protected Map<Integer, Integer> mExchShiftMap = new HashMap<>();
    @Expose protected transient TradeLogin mCmd;
    /**
     * Keyed by each account's row key. LinkedHashMap keeps insertion order, and
     * refreshTradeAccList copies that order into mTradeAccList.
     */
    protected Map<String, BaseTradeAccount> mRowKeyTradeAccountMap = new LinkedHashMap<>();
    @Expose protected transient ArrayList<TradeAccount> mTradeAccList = new ArrayList<>();
    protected boolean mIsFirstLogin = false;
    @Expose protected transient AesCrypto aesEncryptSvc;
    @Expose protected transient LoginState mLoginState = LoginState.NOT_LOGIN;

    /**
     * Only the TSID and the user ID are set here; everything else is filled by the parser or by
     * copyFrom.
     */
    public UserAccountData(String tsid, String user_id){
        this.mTSID = tsid;
        this.mUserID = user_id;
        aesEncryptSvc = new AesCrypto();
    }

    public void setPrimary(boolean isPrimary){
        this.mIsPrimary = isPrimary;
    }

    public void setCmd(TradeLogin cmdLogin){
        this.mCmd = cmdLogin;
    }

    public TradeLogin getCmd(){
        return mCmd;
    }

    public void setSubAccCANeedVerify(boolean needVerify) {
        mIsSubAccCANeedVerify = needVerify;
    }

    /**
     * Merges another instance into this one. mTSID, mIsPrimary and mLoginState are left as they
     * are. The exchange array and the shift map are shared by reference with other, not copied.
     */
    public void copyFrom(UserAccountData other) {
        this.mUserID = other.mUserID;
        this.mUID = other.mUID;
        this.mFullUserID = other.mFullUserID;
        this.mDisplayName = other.mDisplayName;
        this.mDataset = other.mDataset;
        this.mExchArray = other.mExchArray;
        this.mExchShiftMap = other.mExchShiftMap;
        this.mIsFirstLogin = other.mIsFirstLogin;
        this.mIsSubAccCANeedVerify = other.mIsSubAccCANeedVerify;
        this.mCmd = other.mCmd;


        // Builds the new map in other's key order. Where a row key already exists here, the
        // existing account object is kept and updated in place, so references held elsewhere stay
        // current; new keys take other's object. Row keys missing from other are dropped.
        Map<String, BaseTradeAccount> map =  new LinkedHashMap<>();
        for (String s : other.mRowKeyTradeAccountMap.keySet()) {
            BaseTradeAccount old = mRowKeyTradeAccountMap.get(s);
            BaseTradeAccount acc = other.mRowKeyTradeAccountMap.get(s);
            if (old == null) {
                map.put(s, acc);
            } else {
                old.copyFrom(acc);
                map.put(s, old);
            }
        }
        mRowKeyTradeAccountMap = map;
        refreshTradeAccList();
    }

    /**
     * A null or empty map yields an empty list, never null, so getAccounts can always be iterated.
     */
    public void refreshTradeAccList() {
        if (mRowKeyTradeAccountMap != null && !mRowKeyTradeAccountMap.isEmpty()) {
            mTradeAccList = new ArrayList<>(mRowKeyTradeAccountMap.values());
        } else {
            mTradeAccList = new ArrayList<>();
        }
    }

    public String getTSID(){
        return mTSID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Validity here means only that this is the primary user account.
     */
    @Override
    public boolean isValid(){
        return mIsPrimary;
    }

    public boolean isFirstLogin(){
        return mIsFirstLogin;
    }

    @Override
    public ArrayList<TradeAccount> getAccounts(){
        return mTradeAccList;
    }

    public String getUserID(){
        return mUserID;
    }

    public String getFullUserID() {
        return mFullUserID;
    }

    /**
     * aesEncryptSvc is transient and can be null after Gson deserialization, so it is recreated on
     * demand. The key comes from the current AccountService user info, and NO_WRAP keeps the
     * Base64 text on one line.
     */
    public String getEncryptedFullUserID() {
        if (aesEncryptSvc == null) {
            aesEncryptSvc = new AesCrypto();
        }
        byte[] encData = aesEncryptSvc.encryptWithSplitKey(mFullUserID, AccountService.getInstance().getUserInfo().getJDKey());
        return Base64.encodeToString(encData, Base64.NO_WRAP);
    }

    public String getUID() {
        return mUID;
    }

    public boolean isSubAccNeedVerify(){
        return mIsSubAccCANeedVerify;
    }

    /**
     * Returns the broker name of the first trade account whose name is not null or empty, in list
     * order; returns "" if there is none.
     */
    public String getFirstAccountName(){
        for (TradeAccount tradeAcc : mTradeAccList){
            if(!DjHelper.isNullOrEmpty(tradeAcc.getBrokerName())){
                return tradeAcc.getBrokerName();
            }
        }

        return "";
    }

    public static class UserAccountParser {
        private static final String PROP_USER_ID = "userId";
        private static final String PROP_DISPLAYNAME_XQM = "displayNameXQM";
        private static final String PROP_DISPLAYNAME = "displayName";
        private static final String PROP_UID = "uid";
        private static final String PROP_DATASET = "dataSet";
        private static final String PROP_EXCH = "exch";
        private static final String PROP_EXCHSHIFT = "exchShift";
        private static final String PROP_USERTOKEN = "token";              //子帳戶登入
        private static final String PROP_CURRENTCLIENT = "currentClient";  //子帳戶登入
        private static final String PROP_NEWS ="news";
        private static final String PROP_DEFAULTEXCH = "defExch";
        private static final String PROP_JDUSERID = "JDUserID";

        public UserAccountParser(){
        }

        /**
         * Throws JSONException if "currentClient" or "exch" is missing, and NumberFormatException
         * if an exch or exchShift entry is not an integer.
         */
        public UserAccountData parse(String tsid, String ID, String mima, JSONObject jsonUsr) throws Exception {
            final UserAccountData account = new UserAccountData(tsid, ID);
            account.mUID = jsonUsr.optString(PROP_UID);
            account.mFullUserID= jsonUsr.optString(PROP_USER_ID);
            String displayName = jsonUsr.optString(PROP_DISPLAYNAME_XQM);
            // Prefers "displayNameXQM" and falls back to "displayName" when the first is empty or
            // absent.
            account.mDisplayName= (!DjHelper.isNullOrEmpty(displayName)) ? displayName : jsonUsr.optString(PROP_DISPLAYNAME);
            account.mDataset = jsonUsr.optString(PROP_DATASET);
            String userToken = jsonUsr.optString(PROP_USERTOKEN);

            JSONArray jArr = jsonUsr.getJSONArray(PROP_CURRENTCLIENT);
            BaseTradeAccount.TradeAccountBuilder factory = new BaseTradeAccount.TradeAccountBuilder();
            boolean isSubAccCANeedVerify = false;
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject client = jArr.getJSONObject(i);
                BaseTradeAccount ta = factory.build(tsid, client);
                // Every trade account gets the same user token from the top-level "token"
                // property.
                ta.mUserToken = userToken;

                TradeAccount.CAAccountData caData = ta.getCAAccData();
                if (caData != null) {
                    // The mima passed in is copied into the CA data of each account that has any.
                    caData.mMima = mima;
                }
                
                // Becomes true once any account reports hasCA, and stays true for the rest of the
                // loop.
                if (!isSubAccCANeedVerify && ta.hasCA()) {
                    isSubAccCANeedVerify = true;
                }
                account.mTradeAccList.add(ta);
                account.mRowKeyTradeAccountMap.put(ta.mRowKey, ta);
            }
            account.setSubAccCANeedVerify(isSubAccCANeedVerify);

            // Assigns only when an account reports true, so the flag ends up true if any account
            // is a first login and false otherwise.
            for (TradeAccount ac : account.mTradeAccList) {
                if (ac.isFirstLogin()) {
                    account.mIsFirstLogin = ac.isFirstLogin();
                }
            }

            // split drops trailing empty strings. For example, "1,,3" gives {1, 0, 3}, because the
            // empty middle entry is skipped and its slot stays 0.
            String strExch = jsonUsr.getString(PROP_EXCH);
            String strArray[] = strExch.split(",");
            if(strArray != null && strArray.length>0){
                account.mExchArray = new int[strArray.length];
                for (int i = 0; i < strArray.length; i++)
                {
                    if(!DjHelper.isNullOrEmpty(strArray[i])){
                        account.mExchArray[i] = Integer.parseInt(strArray[i]);
                    }
                }
            }

            // A missing "exchShift" becomes "" through optString. For example, "1:2,3:4" gives
            // {1→2, 3→4}; any piece without exactly one colon is ignored.
            String strMarketShift = jsonUsr.optString(PROP_EXCHSHIFT);
            strArray = strMarketShift.split(",");
            if(strArray != null && strArray.length>0){
                for (String aStrArray : strArray) {
                    if (DjHelper.isNullOrEmpty(aStrArray)) {
                        continue;
                    }
                    String[] items = aStrArray.split(":");
                    if(items != null && items.length == 2){
                        account.mExchShiftMap.put(Integer.valueOf(items[0]), Integer.valueOf(items[1]) );
                    }
                }
            }
            return account;
        }
    }

    public LoginState getLoginState() {
        return mLoginState;
    }

    /**
     * Sets the state on this object and on every trade account in the map, so the whole user moves
     * to the same state at once.
     */
    public void setLoginState(LoginState loginState){
        this.mLoginState = loginState;
        if (mRowKeyTradeAccountMap != null && !mRowKeyTradeAccountMap.isEmpty()) {
            for (BaseTradeAccount acc : mRowKeyTradeAccountMap.values()) {
                acc.setLoginState(loginState);
            }
        }
    }
}
