/*
 * Holds the logged-in member's session, built from a parsed login result, and implements
 * UserSession mostly by delegating to the active JDAuth. The constructor fills two parallel lists,
 * in which index 0, 1 and 2 are the primary, second and delay PList/JDAuth pairs. It then
 * activates index 0 and derives two encrypted forms of the full user ID. setActiveJDAuth switches
 * the pair and pushes its PList to ServerManager and its key to WebServiceHelper, so the
 * active-entry getters and the web request headers follow each switch. IDs, branch, login type,
 * password type and flags are filled in later through setters.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import android.util.Base64;

import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.data.membership.MemberLevel;
import com.garnebex.djcore.data.membership.PaymentLevel;
import com.garnebex.djcore.data.login.ExchAuth;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemItem;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;

import dj.util.Charsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 會員資料
 */
public class DJMemberInfo implements UserSession {
    private static final Logger logger = LoggerFactory.getLogger(DJMemberInfo.class);

    private String mTSID;
    private String mDispName;
    private String mUserID;
    private String mPrivateID;
    private String mUserMima;
    private LoginType mLoginIDType;
    private PasswordType passwordType;

    /**
     * Parallel to mPLists: the entry at index i pairs with the PList at index i.
     */
    private List<JDAuth>      mJDAuthList = new ArrayList<>();      // JDAuth 資料
    private List<List<ElemItem>> mPLists = new ArrayList<>();     // PList 資料
    private JDAuth        mCurActiveJDAuth;                  // 目前有效的JDAuth
    private int                 mCurrentJDAuthIndex;               // 目前有效的JDAuth index

    private String mToken = "";
    private Boolean mIsNonETradeUser = false;
    private Boolean mIsFirstLogin_NoAccountData = false;

    private String mEncryptFullUserID = "";
    private String mEncryptFullUserIDForFileName = "";

    /**
     * 依prog login的result xml資料來建構
     */
    public DJMemberInfo( DJLoginResultMSvc rslt) {
        // With a null result the lists stay empty and no entry is active. Of the getters that read
        // the active entry, only isValidExch checks for null.
        if(rslt == null) return;
        boolean hasRright = false;
        // The order of these adds defines indexes 0, 1 and 2. An absent list is stored as null,
        // which keeps the positions aligned with mJDAuthList.
        mPLists.add(rslt.pList);
        mPLists.add(rslt.pList2);
        mPLists.add(rslt.pListDelay);

        mJDAuthList.add(JDAuth.from(rslt.jdAuth));
        mJDAuthList.add(JDAuth.from(rslt.jdAuth2));
        mJDAuthList.add(JDAuth.from(rslt.jdAuthDelay));
        // Index 0 must be active before the lines below, because getJDKey and mCurActiveJDAuth are
        // read to build the encrypted IDs.
        setActiveJDAuth(0);
        // Only a JDAuth_2nd element grants the global market right and supplies mWords. Without
        // it, mWords stays null and the right stays false.
        if(rslt.jdAuth2 != null){
            hasRright = true;
            mWords = rslt.jdAuth2.Words;
        }
        hasGlobalMarket = hasRright;
        AesCrypto aesCrypto;
        aesCrypto = new AesCrypto();
        // The full user ID is encrypted with the active entry's JD key and stored as single-line
        // Base64 (NO_WRAP).
        byte[] bytes = aesCrypto.encryptWithSplitKey(mCurActiveJDAuth.getUserFullID(), getJDKey());
        mEncryptFullUserID = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // URL-safe encoding so the value can be used in a file name
        mEncryptFullUserIDForFileName = Base64.encodeToString(aesCrypto.encrypt(mCurActiveJDAuth.getUserFullID(), getMima()), Base64.URL_SAFE|Base64.NO_WRAP);
    }

    /**
     * Returns the UTF-8 text of a fixed Base64 constant, used as the key for the file-name form of
     * the encrypted user ID.
     */
    private String getMima( ) {
        byte[] data = Base64.decode("TUlNQQ==", 0);
        String KEY_MIMA = new String(data,Charsets.UTF_8);
        return KEY_MIMA;
    }

    private boolean hasGlobalMarket = false;
    @Override
    public boolean hasGlobalMarketRight(){
        return hasGlobalMarket;
    }

    @Override
    public void setActiveJDAuth(int index) {
        // The index must be 0, 1 or 2, the three slots filled by the constructor; any other value
        // makes the list lookup throw. The encrypted IDs are not recomputed here, so they keep the
        // values built from index 0.
        mCurrentJDAuthIndex = index;
        mCurActiveJDAuth = mJDAuthList.get(index);
        // reinit runs on every activation, including a switch back to an entry that was already
        // used.
        mCurActiveJDAuth.reinit( );

        // The PList at the same index is handed to ServerManager unchanged, even when it is null.
        // Setting the JD key then updates WebServiceHelper's JD-COOKIE header for the requests
        // that follow.
        ServerManager.applyLoginItems(mPLists.get(index));
        WebServiceHelper.setJDKey(mCurActiveJDAuth.getJDKey());
    }

    @Override
    public int getCurrentJDAuthIndex() {
        return mCurrentJDAuthIndex;
    }

    /**
     * Not part of UserSession, and returns null when the constructor received a null result.
     */
    public JDAuth getCurActiveJDAuth() {
        return mCurActiveJDAuth;
    }


    @Override
    public String getTSID() {
        return mTSID;
    }
    public void setTSID(String tsid) {
        mTSID = tsid;
    }
    public void setDispName(String name) {
        mDispName = name;
    }
    public void setUserID(String uid) {
        mUserID = uid;
    }
    public void setPrivateID(String privateId) {
        mPrivateID = privateId;
    }
    public void setUserMima(String mima) {
        mUserMima = mima;
    }

    @Override
    public boolean IsFirstLogin_NoAccountData() {return mIsFirstLogin_NoAccountData;}

    public void setBranchID(String bid) {
        mBranchID = bid;
    }
    private String mBranchID;
    @Override
    public String getBranchID() {return mBranchID;}

    public void setLoginIDType(LoginType type) {
        mLoginIDType = type;
    }
    @Override
    public LoginType getLoginType() {
        return mLoginIDType;
    }

    public void setPasswordType(PasswordType type) { passwordType = type; }
    @Override
    public PasswordType getPasswordType() { return passwordType; }

    @Override
    public String getUserID() {
        return mUserID;
    }
    public String getPrivateID() { return mPrivateID; }
    @Override
    public String getUserFullID() {
        // Unlike getUserID, which returns the value set through setUserID, this reads the active
        // JDAuth, so it changes after setActiveJDAuth.
        return mCurActiveJDAuth.getUserFullID();
    }
    @Override
    public String getEncryptUserFullID( ) {
        return mEncryptFullUserID;
    }

    @Override
    public String getEncryptUserFullIDForFileName() {
        return mEncryptFullUserIDForFileName;
    }

    @Override
    public String getJDUserID() {
        return mCurActiveJDAuth.getJDUserID();
    }
    @Override
    public String getUserEmail() {
        return mCurActiveJDAuth.getUserEmail();
    }
    @Override
    public String getJDKey() {
        return mCurActiveJDAuth.getJDKey();
    }
    @Override
    public String getDataSet( ) {
        // A null or empty data set is logged as an error but still returned to the caller
        // unchanged.
        String ds = mCurActiveJDAuth.getDataSet();

        if( DjHelper.isNullOrEmpty(ds) ) {
            logger.error("DataSet Null");
        }

        return ds;
    }


    @Override
    public String[] getTradeModule( ) {
        return mCurActiveJDAuth.getTradeModule();
    }

    @Override
    public String[] getFeatures( ) {
        return mCurActiveJDAuth.getFeatures();
    }
    @Override
    public String[] getNews( ) {
        return mCurActiveJDAuth.getNews();
    }
    @Override
    public String[] getExchs( ) {
        return mCurActiveJDAuth.getExchs();
    }
    @Override
    public String[] getExchsDefault( ) {
        return mCurActiveJDAuth.getExchsDefault();
    }

    @Override
    public HashMap<String, ExchAuth> getExchAuthMap( ) {
        return mCurActiveJDAuth.getExchAuthMap();
    }

    public HashMap<String, ExchAuth> getNewsAuthMap() {
        return mCurActiveJDAuth.getNewsAuthMap();
    }

    @Override
    public String getDisClaimerHelp() {
        return mCurActiveJDAuth.getDisClaimerHelp();
    }

    @Override
    public String getDisClaimer() {
        return mCurActiveJDAuth.getDisClaimer();
    }

    @Override
    public boolean isTradeable() {
        return mCurActiveJDAuth.isTradeable();
    }

    /**
     * Set only in the constructor, from JDAuth_2nd.
     */
    private String mWords;
    @Override
    public String getWords() { return mWords;}
    @Override
    public boolean isNonETTradeUser() {
        return mIsNonETradeUser;
    }
    public void setToken(String token) { mToken = token; }
    public void setIsNonETradeUser(Boolean isNonETradeUser) { mIsNonETradeUser = isNonETradeUser; }
    public void setIsFirstLogin_NoAccountData(Boolean aBoolean) { mIsFirstLogin_NoAccountData = aBoolean;}

    @Override
    public MemberLevel getAdviserAuthLevel() {
        return  mCurActiveJDAuth.getAdviserAuthLevel();
    }

    @Override
    public PaymentLevel getPayAuthLevel() {  return mCurActiveJDAuth.getPayAuthLevel();    }

    @Override
    public boolean isValidExch(Exchange exch) {
        // Returns false instead of delegating when no entry is active, as happens after a null
        // login result.
        if(mCurActiveJDAuth == null) {
            return false;
        }
        return mCurActiveJDAuth.isExchValid(exch);
    }
    @Override
    public boolean hasAutoTradeAuth() {
        return mCurActiveJDAuth.hasAutoTradeAuth();
    }

    @Override
    public boolean isXTImportStock() {
        return  mCurActiveJDAuth.isXTImporTStock();
    }
}
