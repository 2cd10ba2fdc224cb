/*
 * Plain trade account built from a server JSON object. The nested builder reads each key into the
 * protected fields. The getters expose those fields read-only; the login state is the one
 * exception, and callers change it through setLoginState. The TSID is fixed at construction, and
 * copyFrom refreshes every other data field from another account, leaving this account's TSID and
 * login state untouched. Two accounts count as the same when their row key (ignoring case) and
 * model id match. Certificate data exists only when the JSON carried a CA id.
 */
package com.garnebex.djcore.data.account;

import com.google.gson.annotations.Expose;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.util.DjHelper;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseTradeAccount implements TradeAccount {
    @Expose
    private static final transient Logger logger = LoggerFactory.getLogger(BaseTradeAccount.class);

    /**
     * Final, so an account never moves to another trade system; copyFrom cannot change it.
     */
    final protected String mTSID;
    protected int mAccKey;
    protected AccountType mAccType;
    protected String mBranchID;
    protected String mPID;
    protected String mAID;
    protected String mAccount;
    protected boolean mStockCredi_t;
    protected String mDisplayName;
    protected String mDisplayAID;

    protected DayTradeType mDayTradeFlag;
    protected SettleType mSettleType;
    @Expose
    protected transient LoginState mLoginState = LoginState.NOT_LOGIN;

    protected int mModelID;
    protected String mUserToken;
    protected String mRowKey;
    protected boolean mIsFirstLogin;
    protected String mBrokerName;
    protected boolean mWithDrawApply;

    protected CAAccountData mCAAccData;

    public BaseTradeAccount(String tsid) {
        mTSID = tsid;
    }

    // 交易系統
    @Override
    public String getTSID() {
        return mTSID;
    }

    // 分公司
    @Override
    public String getBranchID() {
        return mBranchID;
    }

    @Override
    public int getAccKey() {
        return mAccKey;
    }

    @Override
    public AccountType getAccType() {
        return mAccType;
    }

    @Override
    public String getPID() {
        return mPID;
    }

    @Override
    public String getAID() {
        return mAID;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public boolean isStockCredit() {
        return mStockCredi_t;
    }

    // 顯示名稱
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getDisplayAID() {
        return mDisplayAID;
    }

    // 是否第一次登入
    @Override
    public boolean isFirstLogin() {
        return mIsFirstLogin;
    }

    // 日沖資料型別
    @Override
    public DayTradeType getDayTradeFlag() {
        return mDayTradeFlag;
    }

    @Override
    public CAAccountData getCAAccData() {
        return mCAAccData;
    }

    @Override
    public boolean hasCA() {
        // No certificate data means no CA; otherwise any nonzero caVerify counts. The builder
        // defaults a missing caVerify to 1, so a JSON object with a caId but no caVerify gives
        // true.
        if (getCAAccData() == null) {
            return false;
        } else {
            return getCAAccData().mCAVerify != 0;
        }
    }

    @Override
    public int getModelID() {
        return mModelID;
    }

    @Override
    public String getUserToken() {
        return mUserToken;
    }

    @Override
    public String getRowKey() {
        return mRowKey;
    }

    // 判斷是否為同一帳號 (rowKey 與 modelId 相同)
    @Override
    public boolean isSameAccount(TradeAccount t) {
        // Calls getRowKey on this account without a null check, so the row key must be set; built
        // accounts get an empty string when rowKey is absent. Example: row keys "abc" and "ABC"
        // with model id 5 on both are the same account.
        if ((t != null) &&
                getRowKey().equalsIgnoreCase(t.getRowKey()) && getModelID() == t.getModelID()) {
            return true;
        }
        return false;
    }

    @Override
    public String getBrokerName() {
        return mBrokerName;
    }

    @Override
    public LoginState getLoginState() {
        return mLoginState;
    }

    public void setLoginState(LoginState loginState) {
        mLoginState = loginState;
    }

    /**
     * The CA data object is shared by reference, not duplicated, so later edits to its public
     * fields show in both accounts.
     */
    public void copyFrom(BaseTradeAccount acc) {
        mAccKey = acc.mAccKey;
        mAccType = acc.mAccType;
        mBranchID = acc.mBranchID;
        mPID = acc.mPID;
        mAID = acc.mAID;
        mAccount = acc.mAccount;
        mDisplayName = acc.mDisplayName;
        mDisplayAID = acc.mDisplayAID;
        mDayTradeFlag = acc.mDayTradeFlag;
        mSettleType = acc.mSettleType;
        mModelID = acc.mModelID;
        mRowKey = acc.mRowKey;
        mUserToken = acc.mUserToken;
        mBrokerName = acc.mBrokerName;
        mWithDrawApply = acc.mWithDrawApply;
        mStockCredi_t = acc.mStockCredi_t;
        mIsFirstLogin = acc.mIsFirstLogin;
        mCAAccData = acc.mCAAccData;
    }

    /**
     * The constants below are the JSON property names that build reads; rid fills the account key
     * and id fills the PID.
     */
    public static class TradeAccountBuilder {
        private static final String PROP_ACCKEY = "rid";
        private static final String PROP_IID = "id";
        private static final String PROP_BID = "bid"; // 分公司代號
        private static final String PROP_ACCTYPE = "type";
        private static final String PROP_AID = "aid";
        private static final String PROP_STOCKCREDIT = "credit";
        private static final String PROP_DISPLAYNAME = "name";
        private static final String PROP_DISPLAYAID = "dispAid";
        private static final String PROP_DISPLAYAID_XQM = "dispAidXQM";
        private static final String PROP_MODELID = "modelId";
        private static final String PROP_CHANGE_MIMA = "changePassword";
        private static final String PROP_ROWKEY = "rowKey";
        private static final String PROP_ACCOUNT = "account";
        private static final String PROP_DAY_TRADE = "dayTradeFlag";
        private static final String PROP_SETTLETYPE = "settleType";

        private static final String PROP_CA_FLAG = "caFlag";
        private static final String PROP_CA_ID = "caId";
        private static final String PROP_CA_TYPE = "caType";
        private static final String PROP_CA_KEY = "caKey";
        private static final String PROP_CA_KIND = "caKind";
        private static final String PROP_CA_MSG = "caMessage";
        private static final String PROP_CA_NO = "caSeqNo";
        private static final String PROP_CA_BIRTHDAY = "birthDay";
        private static final String PROP_CA_VERIFY = "caVerify";
        private static final String PROP_BROKERNAME = "brokerName";
        private static final String PROP_WITHDRAWAPPLY = "withdrawApply";

        private static final String PROP_CA_STATUS = "caStatus";

        /**
         * rid, type and aid are read with getInt or getString, which throw JSONException when the
         * key is missing or has the wrong type. Every other key is optional: optString gives an
         * empty string and optInt gives zero when the key is absent.
         */
        public BaseTradeAccount build(String tsid, JSONObject obj) throws Exception {
            BaseTradeAccount account = new BaseTradeAccount(tsid);
            account.mAccKey = obj.getInt(PROP_ACCKEY);
            account.mAccType = AccountType.fromValue(obj.getInt(PROP_ACCTYPE));

            account.mBranchID = obj.optString(PROP_BID);
            account.mPID = obj.optString(PROP_IID);
            account.mAID = obj.getString(PROP_AID);
            // Only an integer 1 marks a credit account; 0, 2 or a missing key give false.
            account.mStockCredi_t = obj.optInt(PROP_STOCKCREDIT) == 1;
            account.mDisplayName = obj.optString(PROP_DISPLAYNAME);
            String tmp = obj.optString(PROP_DISPLAYAID_XQM);
            // A non-empty dispAidXQM value wins; otherwise dispAid is used, which is itself empty
            // when missing.
            account.mDisplayAID = DjHelper.isNullOrEmpty(tmp) ? obj.optString(PROP_DISPLAYAID) : tmp;
            account.mModelID = obj.optInt(PROP_MODELID);
            // Any nonzero changePassword value marks a first login.
            account.mIsFirstLogin = obj.optInt(PROP_CHANGE_MIMA) != 0;
            account.mRowKey = obj.optString(PROP_ROWKEY);
            account.mAccount = obj.optString(PROP_ACCOUNT);
            account.mBrokerName = obj.optString(PROP_BROKERNAME);
            account.mSettleType = SettleType.fromValue(obj.optString(PROP_SETTLETYPE));
            // Case-sensitive: only an exact "Y" sets the flag, so "y" leaves it false.
            account.mWithDrawApply = obj.optString(PROP_WITHDRAWAPPLY).equals("Y");

            try {
                // The flag arrives as text. A missing key yields an empty string, parseInt throws,
                // and the catch falls back to DAYTRADE_NO, as it does for any other failure here.
                account.mDayTradeFlag = DayTradeType.fromValue(Integer.parseInt(obj.optString(PROP_DAY_TRADE)));
            } catch (Exception e) {
                account.mDayTradeFlag = DayTradeType.DAYTRADE_NO;
            }

            String tmpCAId = obj.optString(PROP_CA_ID);
            // Without a caId the account keeps a null CA data object, so hasCA returns false.
            if (!tmpCAId.isEmpty()) {
                CAAccountData caAccountData = new CAAccountData();
                caAccountData.mCAID = tmpCAId;

                String tmpCAType = obj.optString(PROP_CA_TYPE);
                if (!tmpCAType.isEmpty()) {
                    try {
                        // Matches the caType text with CertAuthority's valueOf; any exception is
                        // logged and mapped to UNDEFINED, and an empty caType also gives
                        // UNDEFINED.
                        caAccountData.mCATypeID = CertAuthority.valueOf(tmpCAType);
                    } catch (Exception e) {
                        logger.error("TradeAccountBuilder Undefined CAType {}", tmpCAType);
                        caAccountData.mCATypeID = CertAuthority.UNDEFINED;
                    }
                } else {
                    caAccountData.mCATypeID = CertAuthority.UNDEFINED;
                }

                caAccountData.mCAKey = obj.optString(PROP_CA_KEY);
                caAccountData.mCAFlag = obj.optString(PROP_CA_FLAG);
                caAccountData.mCAKind = obj.optString(PROP_CA_KIND);
                caAccountData.mCAMsg = obj.optString(PROP_CA_MSG);
                caAccountData.mCASN = obj.optString(PROP_CA_NO);
                // caVerify defaults to 1 when absent, unlike the other optional integers, which
                // default to 0.
                caAccountData.mCAVerify = obj.optInt(PROP_CA_VERIFY, 1);
                caAccountData.mBirthday = obj.optString(PROP_CA_BIRTHDAY);
                account.mCAAccData = caAccountData;
            }
            return account;
        }
    }


}
