/*
 * Persists login fields per trade system in the encrypted preference held by LoginStore, under
 * keys built from a PreferenceKey and the TSID. saveLoginSetting writes the login type plus the
 * IID or AID field set, or only the Facebook id for third-party types. loadLoginParam reads the
 * same keys back into a new LoginInfo, and encryptId removes the type key and both field sets.
 * Each group of writes or removals runs inside one beginTransaction/commitTransaction pair.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.login.pa.LoginParamType;

public class LoginSettingStore extends LoginStore {

    public LoginSettingStore(EncryptedPreference preference) {
        super(preference);
    }

    /**
     * A null param writes nothing. The login type key is shared by both param types, so saving an
     * AID setting replaces the type used when loading IID for the same TSID. A parmType other than
     * IID or AID still writes that type key. Only mMima is stored with true as the last argument;
     * the other strings pass false, and loadLoginParam reads each key with the same flag.
     */
    public void saveLoginSetting(LoginParamType parmType, LoginInfo param) {
        if (param == null) {
            return;
        }
        String TSID = param.mTSID;

        mSetting.beginTransaction();
        mSetting.putInt(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PID_TYPE, TSID, ""),
                param.mLoginType.getVersionCode());

        if (parmType == LoginParamType.TYPE_IID) {

            if (LoginType.isThirdParty(param.mLoginType)) {
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_FACEBOOKID, TSID, ""),
                        param.mFacebookID, false);
            }
            else {
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_USERID, TSID, ""),
                        param.mUserID, false);
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD, TSID, ""),
                        param.mMima, true);
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD_TYPE, TSID, ""),
                        param.mMimaType.getName(), false);
            }
        }
        else if (parmType == LoginParamType.TYPE_AID) {
            if (LoginType.isThirdParty(param.mLoginType)) {
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_FACEBOOKID, TSID, ""),
                        param.mFacebookID, false);
            }
            else {
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_USERID, TSID, ""),
                        param.mUserID, false);
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD, TSID, ""),
                        param.mMima, true);
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD_TYPE, TSID, ""),
                        param.mMimaType.getName(), false);
                mSetting.putString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_BRANCH, TSID, ""),
                        param.mBranchID, false);
            }
        }
        mSetting.commitTransaction();
    }

    /**
     * Returns null when no login type is stored for TSID or when the chosen set has no user id.
     * Third-party saves write only the Facebook id, so loading one returns null unless a user id
     * remains from an earlier save. A missing mMima becomes the empty string. For a type other
     * than IID or AID, a LoginInfo with only mLoginType set is returned.
     */
    public LoginInfo loadLoginParam(LoginParamType type, String TSID) {
        LoginInfo param = new LoginInfo();
        param.mLoginType = LoginType.fromValue(mSetting.getInt(
                buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PID_TYPE, TSID, "")));

        if (param.mLoginType == null) {
            // 不存在 param
            return null;
        }

        if (type == LoginParamType.TYPE_IID) {
            String userID = mSetting.getString(
                    buildKeyWithSuffix(PreferenceKey.LOGIN_IID_USERID, TSID, ""), false);
            if (DjHelper.isNullOrEmpty(userID)) {
                return null;
            }
            else {
                param.mUserID = userID;
            }
            param.mMima = mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD, TSID, ""), true);
            param.mMimaType = PasswordType.fromCode(mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD_TYPE, TSID, ""), false));

            if (param.mMima == null) {
                param.mMima = "";
            }
        }
        else if (type == LoginParamType.TYPE_AID) {
            String userID = mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_USERID, TSID, ""), false);
            if (DjHelper.isNullOrEmpty(userID)) {
                return null;
            }
            else {
                param.mUserID = userID;
            }
            param.mMima = mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD, TSID, ""), true);
            param.mMimaType = PasswordType.fromCode(mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD_TYPE, TSID, ""), false));
            if (param.mMima == null) {
                param.mMima = "";
            }
            param.mBranchID = mSetting
                    .getString(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_BRANCH, TSID, ""), false);
        }
        return param;
    }

    /**
     * Removes the shared type key, then the user id, mMima and mMimaType keys of the IID set and
     * of the AID set, plus the AID branch key, all for the given TSID.
     */
    public void encryptId(String TSID) {
        mSetting.beginTransaction();
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PID_TYPE, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_USERID, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_IID_PASSWORD_TYPE, TSID, ""));

        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_USERID, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_PASSWORD_TYPE, TSID, ""));
        mSetting.removeKey(buildKeyWithSuffix(PreferenceKey.LOGIN_AID_BRANCH, TSID, ""));
        mSetting.commitTransaction();
    }
}
