/*
 * Builds the form-encoded body of a trade login request from a LoginInfo and, once the server
 * answers, fills the public fields with the token, an assembled auth JSON, change-password flags,
 * user ids and the parsed account. The constructor copies the login inputs, buildRequestBody reads
 * them, and parseResponse writes the results after the parent class has parsed the response.
 * AuthJsonBuilder turns the raw response into a map that parseResponse reads through the
 * TOKEN_KEY, AUTH_KEY and change-password keys. copy makes a new request that carries the same
 * login inputs.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.StringUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeLogin extends LoginRequest {

    private static final Logger logger = LoggerFactory.getLogger(TradeLogin.class);

    //------------------------------
    // handshake related
    //------------------------------
    // K:V
    private static final String PROP_UID = "uid";     // String
    private static final String PROP_PRIVATE_ID = "fb_id";  // String
    private static final String PROP_USERID2 = "userId";  // String
    private static final String PROP_DATAKEY = "dataKey";  // String

    private static final String UID_NAME = "name";
    // auth json related
    private static final String TOKEN_KEY = "TOKEN_KEY"; // String
    private static final String AUTH_KEY = "AUTH_KEY";  // JSONObject
    /**
     * Read from the response root into the auth JSON, then compared to Y to set mIsNonETradeUser.
     */
    private static final String ISNONETRADEUSER = "isNonETradeUser";

    // change password flags in the auth map
    private static final String INVEST_CHANGE_MIMA_KEY = "INVEST_CHANGE_PASSWORD_KEY";
    private static final String CHANGE_MIMA_KEY = "CHANGE_PASSWORD_KEY";

    // login response data
    public String mXQUserID = "";
    public String mBranchID = "";
    public String mToken = "";
    public String mUserAuthJson;
    public String mName = "";
    public String mUserFullID;
    public String mUID;    // response uid
    public String mPrivateId;
    public int mEnableOversea = 0;
    public boolean mChangePassword = false;
    public boolean mInvestChangePassword = false;
    public boolean mIsBioLogin;
    public String mDataKey;
    public UserAccountData mUIDAccount;
    public Boolean mIsNonETradeUser;


    private int mLoginModeID;

    /**
     * Copies the login inputs only; the response fields keep their initial values until
     * parseResponse runs.
     */
    public TradeLogin(LoginInfo info) {
        mTSID = info.mTSID;
        mLoginType = info.mLoginType;
        mUserID = info.mUserID;
        mMima = info.mMima;
        mBranchID = info.mBranchID;
        mLoginModeID = info.mLoginModeID;
        mEnableOversea = info.mEnableOversea;
        mPWType = info.mMimaType;
        mIsBioLogin = info.mIsBioLogin;
        mDataKey = info.mDataKey;
    }

    // for copy
    public TradeLogin(String tsid) {
        // Only the tsid is set here; copy assigns the remaining inputs after construction.
        mTSID = tsid;
    }

    /**
     * Both formats send the same parameters in the same order, except that xqid comes before bid
     * when mXQUserID is non-null. User, password and xqid go through StringUtil2.encode, while
     * bid, device id, app version and data key are inserted as they are. enableHK is 1 for any
     * non-zero mEnableOversea and bioLogin is 1 when mIsBioLogin is true, otherwise both are 0.
     */
    @Override
    public String buildRequestBody() {
        String body = null;
        // mXQUserID starts as an empty string, so this branch is taken only when a caller has set
        // it to null.
        if(mXQUserID == null){
            body = String.format("type=Trade&mode=%d&user=%s&password=%s&kind=%s&enableHK=%d&" +
                            "bid=%s&uuid=%s&appver=%s&bioLogin=%s&dataKey=%s",
                    mLoginType.getVersionCode(),
                    StringUtil2.encode(mUserID),  // userID
                    StringUtil2.encode(mMima),  // password
                    mPWType != null ? mPWType.getName() : "",
                    isOversea(mTSID) ?1:0, // oversea check
                    mBranchID,
                    DeviceInfo.getDeviceId(),
                    AppContextHolder.getAppBuildInfo().mAppVer,
                    mIsBioLogin == true?1:0,
                    mDataKey
            );
        } else {
            body = String.format("type=Trade&mode=%d&user=%s&password=%s&kind=%s&enableHK=%d&" +
                            "xqid=%s&bid=%s&uuid=%s&appver=%s&bioLogin=%s&dataKey=%s",
                    mLoginType.getVersionCode(),
                    StringUtil2.encode(mUserID),  // userID
                    StringUtil2.encode(mMima),  // password
                    mPWType != null ? mPWType.getName() : "",
                    isOversea(mTSID) ?1:0, // oversea check
                    StringUtil2.encode(mXQUserID),
                    mBranchID,
                    DeviceInfo.getDeviceId(),
                    AppContextHolder.getAppBuildInfo().mAppVer,
                    mIsBioLogin == true?1:0,
                    mDataKey
            );
        }
        return body;
    }



    /**
     * Any non-zero mEnableOversea counts; for example 2 gives enableHK=1.
     */
    private boolean isOversea(String tsid) {
        return mEnableOversea != 0;
    }

    /**
     * Builds a fresh request from the same tsid and copies the login inputs together with the
     * private id, change-password flags, xqid and data key, so the copy can be sent as a new
     * request.
     */
    public LoginRequest copy() {
        TradeLogin req = new TradeLogin(this.mTSID);
        req.mLoginType = this.mLoginType;
        req.mUserID = this.mUserID;
        req.mPrivateId = this.mPrivateId;
        req.mMima = this.mMima;
        req.mBranchID = this.mBranchID;
        req.mLoginModeID = this.mLoginModeID;
        req.mEnableOversea = this.mEnableOversea;
        req.mPWType = this.mPWType;
        req.mChangePassword = this.mChangePassword;
        req.mInvestChangePassword = this.mInvestChangePassword;
        req.mXQUserID = this.mXQUserID;
        req.mDataKey = this.mDataKey;
        return req;
    }

    @Override
    protected void parseResponse(JSONObject jroot) throws Exception {
        // Parent parsing runs before any field here is set, so an exception there leaves all of
        // these fields unchanged.
        super.parseResponse(jroot);

        // build auth map
        AuthJsonBuilder builder = new AuthJsonBuilder();
        Map<String, Object> authMap = builder.buildAuthMap(jroot);
        // These casts rely on AuthJsonBuilder always storing a String token, a JSONObject auth
        // JSON and Boolean flags under these keys.
        mToken = (String) authMap.get(TOKEN_KEY);
        JSONObject authJson = (JSONObject)authMap.get(AUTH_KEY);
        mUserAuthJson = authJson.toString();
        // Both flags are always present in the map, so unboxing never meets null.
        mChangePassword = (boolean) authMap.get(CHANGE_MIMA_KEY);
        mInvestChangePassword = (boolean) authMap.get(INVEST_CHANGE_MIMA_KEY);

        // parse user
        mName = jroot.optString(UID_NAME);
        // getString throws when userId or uid is missing, which fails the parse after the token
        // and flags are already assigned; the optString reads give an empty string instead.
        mUserFullID = jroot.getString(PROP_USERID2);
        mUID = jroot.getString(PROP_UID);
        // Replaces the data key sent in the request with the one returned, or with an empty string
        // when the response has none.
        mDataKey = jroot.optString(PROP_DATAKEY);
        mPrivateId = jroot.optString(PROP_PRIVATE_ID);  // may not exist

        // parse account from packet
        UserAccountData.UserAccountParser parser = new UserAccountData.UserAccountParser();
        // The account is built from this request's tsid, user id and password together with the
        // response.
        mUIDAccount = parser.parse(mTSID, mUserID, mMima, jroot);

        // set request log in flags
        mUIDAccount.setLoginState(LoginState.LOGINED);

        // True only for Y in any case; the builder copies a missing field as an empty string,
        // which gives false.
        mIsNonETradeUser = authJson.optString(ISNONETRADEUSER).compareToIgnoreCase("Y")==0;
    }

    private static class AuthJsonBuilder {
        private final static String KEY_TOKEN = "token";
        private final static String KEY_INVEST = "invest";
        /**
         * Builds the auth map (token, auth json, change password flags) from the login response.
         * @param jroot login response
         * @return auth map
         */
        public Map<String, Object> buildAuthMap(JSONObject jroot) throws Exception {
            // These top-level response fields are copied into the auth JSON as strings; invest is
            // copied too, but is replaced by its 0/1 form further down.
            String[] fieldsToParse = { "exchShift", "defExch", "exchKey", "news", "dataSet", "exch","JDUserID","invest", ISNONETRADEUSER };

            // optString gives an empty string for a missing token or invest, never null.
            String token = jroot.optString(KEY_TOKEN);
            String bInvest = jroot.optString(KEY_INVEST);

            // parse account list
            String[] clientJsonNames = new String[]{ "bid", "aid", "id" , "type"};
            // currentClient is required; getJSONArray throws if it is missing, which aborts the
            // login parse.
            JSONArray clients = jroot.getJSONArray("currentClient");
            JSONArray accountList = new JSONArray();
            boolean bChangePassword = false;      // default N

            // Each client becomes one account object that holds bid, aid, id and type as strings,
            // which are empty when absent.
            for (int i = 0; i < clients.length(); i++) {
                JSONObject jclient = clients.getJSONObject(i);
                JSONObject account = new JSONObject();

                for (String name : clientJsonNames) {
                    String val = jclient.optString(name);
                    if (val != null) {
                        account.put(name, val);
                    }
                }
                accountList.put(account);
                // The flag becomes true if any client reports 1; for example, clients with 0 and 1
                // give true, and an empty client list leaves it false.
                boolean changePassword = jclient.optString("changePassword").equals("1") ? true : false;
                if (changePassword) {
                    bChangePassword = true;
                }
            }

            // After this loop the copied invest value is overwritten: N in any case becomes 0, and
            // every other value, including an absent one, becomes 1.
            JSONObject authJson = new JSONObject();
            for (String name : fieldsToParse) {
                String val = jroot.optString(name);
                if (val != null) {
                    authJson.put(name, val);
                }
            }

            // put accountlist
            authJson.put("accountList", accountList);  // JSONArray as value
            // put "invest" value
            authJson.put("invest", bInvest.equalsIgnoreCase("N") ? "0" : "1");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put(TOKEN_KEY, token); // String
            map.put(AUTH_KEY, authJson); // JSONObject
            map.put(CHANGE_MIMA_KEY, bChangePassword);
            // True only for X in any case; X also maps invest to 1 in the auth JSON.
            map.put(INVEST_CHANGE_MIMA_KEY, bInvest.equalsIgnoreCase("X") ? true : false);
            return map;
        }

    }

}
