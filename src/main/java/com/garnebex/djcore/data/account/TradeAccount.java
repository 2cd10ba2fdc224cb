/*
 * Read-only view of one trade account as the rest of the code consumes it, with nested types for
 * its certificate data and settlement type. BaseTradeAccount implements it by filling its fields
 * from server JSON. The default methods at the end are alias names that forward to the core
 * getters, so an implementation only has to provide the abstract ones.
 */
package com.garnebex.djcore.data.account;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.util.NamedMap;

public interface TradeAccount {
    String getUserToken();

    /**
     * Implementations decide identity; BaseTradeAccount compares the row key ignoring case, plus
     * the model id.
     */
    boolean isSameAccount(TradeAccount t);

    String getRowKey();

    String getTSID();

    String getBranchID();

    int getAccKey();

    AccountType getAccType();

    String getPID();

    String getAID();

    String getAccount();

    boolean isStockCredit();

    String getDisplayName();

    String getDisplayAID();

    int getModelID();

    boolean isFirstLogin();

    DayTradeType getDayTradeFlag();

    LoginState getLoginState();


    /**
     * Plain mutable record of certificate data. BaseTradeAccount's builder fills only some fields,
     * leaving isCheckCAStatus, mMima, mCAStatus and mCAPWDVerify at their defaults.
     */
    public class CAAccountData {
        public CertAuthority mCATypeID;
        public String mCAID; //帳號
        public String mCAKey;
        public String mCAFlag;
        public String mCAKind;
        public String mCASN;
        public boolean isCheckCAStatus;
        public String mMima; //密碼
        public String mCAStatus; //憑證狀態
        public int mCAVerify; //憑證驗證狀態(0:未驗證 1:已驗證)
        public String mCAMsg; //憑證訊息
        public String mBirthday;
        public boolean mCAPWDVerify; //憑證密碼驗證(true:驗證通過 false:驗證不通過)
    }

    /**
     * Settlement types keyed by the server code that getName returns; fromValue looks that code up
     * in BY_VALUE_MAP. None carries the empty code, which is what the builder passes when
     * settleType is missing.
     */
    public enum SettleType implements NamedItem {
        None(""),
        FCSettle("1"), //期權專款交割
        FCProprietary("2"), // 期權自營交割
        NTDSettle("3"), //台幣帳戶
        NTDProprietary("4"); //台幣自營帳戶

        static NamedMap<SettleType> BY_VALUE_MAP = new NamedMap<>(SettleType.values());

        private String mValue;

        SettleType(String value) {
            mValue = value;
        }

        @Override
        public String getName() {
            return mValue;
        }

        public static SettleType fromValue(String serverCode) {
            return BY_VALUE_MAP.get(serverCode);

        }
    }

    String getBrokerName();

    CAAccountData getCAAccData();

    boolean hasCA();

    /*
     * The same attributes under the names the trade modes read them by: the account id is the
     * AID, and the broker id and the account type id (the trade system a service is keyed by) the TSID.
     */
    default String getAccountId() { return getAID(); }
    default AccountType getAccountType() { return getAccType(); }
    default String getBrokerID() { return getTSID(); }
    default String getTsid() { return getTSID(); }
    default String getTsId() { return getTSID(); }
    default String getAccountID() { return getAID(); }
    default String getAid() { return getAID(); }
    default String getAccountNo() { return getAccount(); }
    default int getAccountKey() { return getAccKey(); }
    default int getModelId() { return getModelID(); }
    default String getDisplayAccountId() { return getDisplayAID(); }
    default String getDispAID() { return getDisplayAID(); }
    default String getDispName() { return getDisplayName(); }
    default CAAccountData getCAData() { return getCAAccData(); }
    default CAAccountData getCertInfo() { return getCAAccData(); }
    default String getAccountTypeId() { return getTSID(); }
}
