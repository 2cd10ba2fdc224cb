/*
 * Persists login credentials and saved trade accounts in an EncryptedPreference. A single login is
 * written under plain keys and copied under keys suffixed with a TSID, and optionally a user id,
 * so each trading system can keep its own last login. Saved trade accounts live as one JSON list
 * under LOGIN_ACCOUNTS: account summaries keyed by main account, each holding per-TSID entries
 * that in turn hold sub-account logins. Every change to that list loads the whole JSON with Gson,
 * edits the objects in memory and writes the whole list back inside a begin/commit transaction on
 * the preference.
 */
package com.garnebex.djappbase.login;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.data.account.AccountSummary;
import com.garnebex.djcore.data.account.LoginAccountInfo;
import com.garnebex.djcore.data.account.SubAccountList;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.version.KeyedItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_ACCOUNTS;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_BRANCHID;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_ENABLE_OVERSEA;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_FACEBOOKID;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_FULLUSERID;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_LOGINMODEID;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_PASSWORD;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_PASSWORD_TYPE;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_TSID;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_TYPE;
import static com.garnebex.djcore.data.preference.PreferenceKey.LOGIN_USERID;

public class LoginStore
{
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Key handed to AesCrypto by encryptId when it builds the id segment of suffixed storage keys.
   */
  private final static String LOGIN_PARAM_SECRET = "YOUR_LOGIN_PARAM_SECRET";
  protected EncryptedPreference mSetting;
  /**
   * One AesCrypto instance shared by every encryptId call on this store.
   */
  private AesCrypto mEncrptSvc = new AesCrypto();
  
  public LoginStore(EncryptedPreference loginPreference)
  {
    mSetting = loginPreference;
  }
  
//=== 儲存及讀取 Login Parameters ===========================================
  /**
   * Construct a brand new LoginInfo instance filled with the values in preference.
   * 
   * @return the stored login parameters, or null if none are stored
   */
  public LoginInfo loadLoginParam()
  {
	// Returns null for a missing or NONE login type, for a non-third-party login without a user
	// id, and for a third-party login without a Facebook id, so a returned LoginInfo always has a
	// type and either a user id or a Facebook id.
	int loginTypeVal = mSetting.getInt(LOGIN_TYPE);
	LoginType loginType = LoginType.fromValue(loginTypeVal);
	if(loginType == null || loginType == LoginType.NONE)
	{
		return null;
	}
	
	LoginInfo param = new LoginInfo();
    param.mLoginType = loginType;
    
    if( ! LoginType.isThirdParty(loginType))
    {
    	// Each key is read with the same boolean flag saveLoginParam writes it with: the full user
    	// id, user id and password use true, the other keys false.
    	param.mTSID = mSetting.getString(LOGIN_TSID, false);
	    param.mFullUserID = mSetting.getString(LOGIN_FULLUSERID, true);
	    param.mUserID = mSetting.getString(LOGIN_USERID, true);
	    param.mBranchID = mSetting.getString(LOGIN_BRANCHID, false);
	    param.mLoginModeID = mSetting.getInt(LOGIN_LOGINMODEID, 0);
	    param.mMima = mSetting.getString(LOGIN_PASSWORD, true);
	    String code = mSetting.getString(LOGIN_PASSWORD_TYPE,  false);
	    // The type is saved as mMimaType.getName(), or as an empty string when mMimaType was null,
	    // so fromCode receives one of those two forms.
	    param.mMimaType = PasswordType.fromCode(code);
	    param.mEnableOversea = mSetting.getInt(LOGIN_ENABLE_OVERSEA, 0);
	    if(DjHelper.isNullOrEmpty(param.mUserID))
	    {
	    	return null;
	    }
    }
    else
    {
    	// Third-party logins store only the Facebook id beside the login type.
    	param.mFacebookID = mSetting.getString(LOGIN_FACEBOOKID, false);
    	if(DjHelper.isNullOrEmpty(param.mFacebookID))
    	{
    		return null;
    	}
    }
	
    return param;
  }
  
  /**
   * Without checking if parameter is valid or not, make a record of the new login parameter.
   * @param loginInfo a valid LoginInfo instance
   */
  public void saveLoginParam(LoginInfo loginInfo)
  {
	mSetting.beginTransaction();

	// LOGIN_TYPE is written for every login, but only the branch for its kind follows, so keys of
	// the other kind keep whatever was stored before.
	mSetting.putInt4(LOGIN_TYPE, loginInfo.mLoginType.getVersionCode());
	if( ! LoginType.isThirdParty(loginInfo.mLoginType))
	{
		mSetting.putString(LOGIN_TSID, loginInfo.mTSID, false);
	    mSetting.putString(LOGIN_FULLUSERID, loginInfo.mFullUserID, true);
	    mSetting.putString(LOGIN_USERID, loginInfo.mUserID, true);
	    mSetting.putString(LOGIN_BRANCHID, loginInfo.mBranchID, false);
	    mSetting.putInt4(LOGIN_LOGINMODEID, loginInfo.mLoginModeID);
	    mSetting.putString(LOGIN_PASSWORD, loginInfo.mMima, true);
	    // A null password type is stored as an empty string rather than skipped.
	    String typeCode = loginInfo.mMimaType != null ? loginInfo.mMimaType.getName() : "";
	    mSetting.putString(LOGIN_PASSWORD_TYPE, typeCode, false);
	    mSetting.putInt4(LOGIN_ENABLE_OVERSEA, loginInfo.mEnableOversea);
	}
	else
    {
		mSetting.putString(LOGIN_FACEBOOKID, loginInfo.mFacebookID, false);
    }
	
	// Commits the plain keys before saveLoginParamFor copies the same values under keys suffixed
	// with loginInfo.mTSID, which runs as a second, separate transaction.
	mSetting.commitTransaction();
	
	/*
	 * 轉存一份 login params
	 */
	saveLoginParamFor(loginInfo.mTSID, loginInfo);
  }

  
  /*
   * 轉換為特定於 TSID 的 storage key
   * 讓每家公司的登入資料，可以分別儲存不同的設定
   */
  protected KeyedItem buildKeyWithSuffix(final KeyedItem key, final String tsID, final String id)
  {
	  // The id is encrypted once here, not on every getKey call. Example: key "K" with tsID "T1"
	  // gives "K_T1_" followed by the Base64 of the encrypted id. A stored value is found again
	  // only when encrypting the same id yields the same bytes.
	  final String encryptID = encryptId(id);

	  return new KeyedItem() {
		@Override
		public String getKey()
		{
			return key.getKey() + "_" + tsID + "_" + encryptID;
		}
	  };
  }

  private String encryptId(String userId)
  {
	  byte[] encrypted = mEncrptSvc.encrypt(userId, LOGIN_PARAM_SECRET);
	  // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the preference
	  // key.
	  return Base64.encodeToString(encrypted, Base64.NO_WRAP);
  }

  public LoginInfo loadLoginParamFor(String tsID)
  {
	// Same reads as loadLoginParam, but every key carries the tsID and an empty id, matching what
	// saveLoginParamFor writes, so one trading system's stored login does not overwrite another's.
	int loginTypeVal = mSetting.getInt(buildKeyWithSuffix(LOGIN_TYPE, tsID, ""));
	LoginType loginType = LoginType.fromValue(loginTypeVal);
	if(loginType == null || loginType == LoginType.NONE)
	{
		return null;
	}
	
	LoginInfo param = new LoginInfo();
    param.mLoginType = loginType;
    
    if( ! LoginType.isThirdParty(loginType))
    {
    	param.mTSID = mSetting.getString(buildKeyWithSuffix(LOGIN_TSID, tsID, ""), false);
	    param.mFullUserID = mSetting.getString(buildKeyWithSuffix(LOGIN_FULLUSERID, tsID, ""), true);
	    param.mUserID = mSetting.getString(buildKeyWithSuffix(LOGIN_USERID, tsID, ""), true);
	    param.mBranchID = mSetting.getString(buildKeyWithSuffix(LOGIN_BRANCHID, tsID, ""), false);
	    param.mLoginModeID = mSetting.getInt(buildKeyWithSuffix(LOGIN_LOGINMODEID, tsID, ""), 0);
	    param.mMima = mSetting.getString(buildKeyWithSuffix(LOGIN_PASSWORD, tsID, ""), true);
	    String code = mSetting.getString(buildKeyWithSuffix(LOGIN_PASSWORD_TYPE, tsID, ""),  false);
	    param.mMimaType = PasswordType.fromCode(code);
	    param.mEnableOversea = mSetting.getInt(buildKeyWithSuffix(LOGIN_ENABLE_OVERSEA, tsID, ""), 0);
	    if(DjHelper.isNullOrEmpty(param.mUserID))
	    {
	    	return null;
	    }
    }
    else
    {
    	param.mFacebookID = mSetting.getString(buildKeyWithSuffix(LOGIN_FACEBOOKID, tsID, ""), false);
    	if(DjHelper.isNullOrEmpty(param.mFacebookID))
    	{
    		return null;
    	}
    }
	
    return param;
  }
  
  public void saveLoginParamFor(String tsID, LoginInfo loginInfo)
  {
	mSetting.beginTransaction();

	// Writes the per-TSID copy that loadLoginParamFor reads; the suffix uses the tsID argument,
	// while the LOGIN_TSID value stored inside is loginInfo.mTSID.
	mSetting.putInt4(buildKeyWithSuffix(LOGIN_TYPE, tsID, ""), loginInfo.mLoginType.getVersionCode());
	if( ! LoginType.isThirdParty(loginInfo.mLoginType))
	{
		mSetting.putString(buildKeyWithSuffix(LOGIN_TSID, tsID, ""), loginInfo.mTSID, false);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_FULLUSERID, tsID, ""), loginInfo.mFullUserID, true);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_USERID, tsID, ""), loginInfo.mUserID, true);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_BRANCHID, tsID, ""), loginInfo.mBranchID, false);
	    mSetting.putInt4(buildKeyWithSuffix(LOGIN_LOGINMODEID, tsID, ""), loginInfo.mLoginModeID);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_PASSWORD, tsID, ""), loginInfo.mMima, true);
	    String typeCode = loginInfo.mMimaType != null ? loginInfo.mMimaType.getName() : "";
	    mSetting.putString(buildKeyWithSuffix(LOGIN_PASSWORD_TYPE, tsID, ""), typeCode, false);
	    mSetting.putInt4(buildKeyWithSuffix(LOGIN_ENABLE_OVERSEA, tsID, ""), loginInfo.mEnableOversea);
	}
	else
    {
		mSetting.putString(buildKeyWithSuffix(LOGIN_FACEBOOKID, tsID, ""), loginInfo.mFacebookID, false);
    }
	
	mSetting.commitTransaction();
  }

  /*
   * 以 TSID 與 user id 組成的 key 另存一份登入參數
   */
  public void saveLoginParamByTsIdAndUserId(LoginInfo loginInfo)
  {
	// Same layout as saveLoginParamFor, but the id segment is the login's user id, so several
	// users under one TSID each get their own set of keys.
	String tsID = loginInfo.mTSID , userID = loginInfo.mUserID;
	mSetting.beginTransaction();

	mSetting.putInt4(buildKeyWithSuffix(LOGIN_TYPE, tsID, userID), loginInfo.mLoginType.getVersionCode());
	if( ! LoginType.isThirdParty(loginInfo.mLoginType))
	{
		mSetting.putString(buildKeyWithSuffix(LOGIN_TSID, tsID, userID), loginInfo.mTSID, false);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_FULLUSERID, tsID, userID), loginInfo.mFullUserID, true);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_USERID, tsID, userID), loginInfo.mUserID, true);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_BRANCHID, tsID, userID), loginInfo.mBranchID, false);
	    mSetting.putInt4(buildKeyWithSuffix(LOGIN_LOGINMODEID, tsID, userID), loginInfo.mLoginModeID);
	    mSetting.putString(buildKeyWithSuffix(LOGIN_PASSWORD, tsID, userID), loginInfo.mMima, true);
	    String typeCode = loginInfo.mMimaType != null ? loginInfo.mMimaType.getName() : "";
	    mSetting.putString(buildKeyWithSuffix(LOGIN_PASSWORD_TYPE, tsID, userID), typeCode, false);
	    mSetting.putInt4(buildKeyWithSuffix(LOGIN_ENABLE_OVERSEA, tsID, userID), loginInfo.mEnableOversea);
	}
	else
    {
		mSetting.putString(buildKeyWithSuffix(LOGIN_FACEBOOKID, tsID, userID), loginInfo.mFacebookID, false);
    }
	
	mSetting.commitTransaction();
  }
  
  /*
   * 找到 account 所符合的項目
   */
  protected AccountSummary findAccount(String mainaccount)
  {
	  if(mSetting == null)
	  {
		  return null;
	  }

	  // Parses the whole stored list on each call, so the returned summary is a fresh object and
	  // editing it changes nothing stored unless a save method writes the list back.
	  Gson gson = new Gson();
	  List<AccountSummary> accounts = loadAccounts(gson);
	  if(accounts == null)
	  {
		  return null;
	  }
	  
	  // trade accounts
	  return findAccountByMainAccount(accounts, mainaccount);
  }

	private List<AccountSummary> loadAccounts(Gson gson)
	{
		List<AccountSummary> accounts;
		// Read with the true flag, as every write of LOGIN_ACCOUNTS in this class uses. A parse
		// error is logged and turned into null, which callers treat like having no saved accounts;
		// Gson also returns null for missing or empty text.
		String json = mSetting.getString(LOGIN_ACCOUNTS, true);
		try
		{
			Type listType = new TypeToken<List<AccountSummary>>(){}.getType();
			accounts = gson.fromJson(json, listType);
		}
		catch (Exception e)
		{
			logger.error("getTradeAllAccounts error:\n{}\n{}", json, e.getMessage());
			accounts = null;
		}
		
	  	return accounts;
	}
  
	private void removeTradeAccount(String tsid, String mainaccount)
	{
	  Gson gson = new Gson();
	  List<AccountSummary> accounts = loadAccounts(gson);
	  if(accounts == null)
	  {
		  return;
	  }
	  
	  // trade accounts
	  AccountSummary account = null;
	  // Main accounts match case-insensitively, the first match wins, and nothing is written when
	  // no summary matches.
	  for(AccountSummary item : accounts)
	  {
		if(item.mainAccount.equalsIgnoreCase(mainaccount))
		{
			account = item;
			break;
		}
	  }

	  if(account == null)
	  {
		  return;
	  }
	  
	  // For trading systems that TradeSystem.isXqOrMdj accepts, the whole summary goes at once;
	  // otherwise only the entry for this TSID is dropped, and the summary goes only when no entry
	  // is left.
	  if(TradeSystem.isXqOrMdj(tsid))
	  {
		  accounts.remove(account);
	  }
	  else
	  {
			List<SubAccountList> subaccounts = new ArrayList<SubAccountList>();
	
		  	if(account.tradeTSAccounts != null)
		  	{
			    for(SubAccountList item : account.tradeTSAccounts)
			    {
			  	    // Entries are kept when their TSID differs from tsid by exact, case-sensitive
			  	    // comparison.
			  	    if( ! item.mTSID.equals(tsid))
			  	    {
			  		    subaccounts.add(item);
			  	    }
			    }
		  	}
		    
		    // A null entry list becomes an empty one here, so such a summary is then removed as
		    // well.
		    account.tradeTSAccounts = subaccounts;
		    
		    if(account.tradeTSAccounts.isEmpty())
		    {
		    	accounts.remove(account);
		    }
		}
	    
	    // The whole list, with the summary edited or removed, is serialized and replaces the
	    // stored JSON.
	    mSetting.beginTransaction();
	    
		mSetting.putString(LOGIN_ACCOUNTS, gson.toJson(accounts), true);
		
		mSetting.commitTransaction();
	}
  
  private AccountSummary findAccountByMainAccount(List<AccountSummary> accounts, String mainaccount)
  {
	  for(AccountSummary account : accounts)
	  {
		if(account.mainAccount.equalsIgnoreCase(mainaccount))
		{
			return account;
		}
	  }
	  
	  return null;
  }
  
  private SubAccountList findTradeAccount(List<SubAccountList> subaccounts, String tsid)
  {
	  for(SubAccountList item : subaccounts)
	  {
		  // Calls equalsIgnoreCase on the tsid argument, so tsid must not be null, while a stored
		  // entry with a null mTSID just fails to match.
		  if(tsid.equalsIgnoreCase(item.mTSID))
		  {
			  return item;
		  }
	  }
	  
	  return null;
  }
  
  /*
   * 儲存一筆的登入資訊
   */
	public void saveTradeLoginParam(String tsid, String mainaccount, LoginInfo loginParam)
	{
		Gson gson = new Gson();
		List<AccountSummary> accounts = loadAccounts(gson);
		if(accounts == null)
		{
			// No stored list, or one that failed to parse, starts a new list, and writing it below
			// replaces whatever was stored.
			accounts = new ArrayList<AccountSummary>();
		}
		
		// trade accounts
		AccountSummary account = findAccountByMainAccount(accounts, mainaccount);
		if(account == null)
		{
			account = new AccountSummary();
			account.mainAccount = mainaccount;
			// A new summary starts at sequence 1; an existing one takes the sequence number from
			// loginParam, so the first save for a main account ignores
			// loginParam.mLoginSequenceNo.
			account.lastLoginSequenceNo = 1;
			accounts.add(account);
		}
		else
		{
			account.lastLoginSequenceNo = loginParam.mLoginSequenceNo;
		}
		
		
		if(account.tradeTSAccounts == null)
		{
			account.tradeTSAccounts = new ArrayList<SubAccountList>();
		}
		
		List<SubAccountList> sub_accounts = account.tradeTSAccounts;
		// Finds or creates the entry for this tsid, then adds or updates the login inside it.
		// Example: saving user "A1" under "T1" for a new main account "M" creates summary M, entry
		// T1 and one login, all written in one JSON string.
		SubAccountList sub_account = findTradeAccount(sub_accounts, tsid);
		if(sub_account == null)
		{
			sub_account = new SubAccountList();
			sub_account.mTSID = tsid;
			sub_accounts.add(sub_account);
		}
		
		upsertSubAccount(sub_account, loginParam);
		
		String json = gson.toJson(accounts);
		
		mSetting.beginTransaction();
		mSetting.putString(LOGIN_ACCOUNTS, json, true);
		mSetting.commitTransaction();
	}
	

	/*
	 * 移除一筆子帳號的登入資訊
	 */
	public void removeSubAccount(String tsid, String mainaccount, String userid, int logintype, int lastLoginSequenceNo)
	{
		
		Gson gson = new Gson();
		List<AccountSummary> accounts = loadAccounts(gson);
		if(accounts == null)
		{
			return;
		}
		
		// trade accounts
		AccountSummary account = findAccountByMainAccount(accounts, mainaccount);
		if(account == null)
		{
			return;
		}
		
		// The new sequence number is persisted only by the two writes below, when the summary has
		// no entry list or after filtering; the early returns for a missing tsid entry or login
		// list leave it unsaved.
		account.lastLoginSequenceNo = lastLoginSequenceNo;
		
		List<SubAccountList> sub_accounts = account.tradeTSAccounts;
		if(sub_accounts == null)
		{
		    mSetting.beginTransaction();
		    
			mSetting.putString(LOGIN_ACCOUNTS, gson.toJson(accounts), true);
			
			mSetting.commitTransaction();

			return;
		}
		
	    SubAccountList sub_account = findTradeAccount(sub_accounts, tsid);
	    if(sub_account == null)
	    {
	    	return;
	    }
		
		List<LoginAccountInfo> subaccounts = sub_account.mArrSubAccountParam;
		if(subaccounts == null)
		{
			return;
		}

		ArrayList<LoginAccountInfo> targetsubaccounts = new ArrayList<LoginAccountInfo>();
		for(LoginAccountInfo subitem : subaccounts)
		{
			if(subitem != null)
			{
				// A login is dropped only when its user id matches case-insensitively and its
				// login type equals logintype. Example: removing "a1" with type 1 drops ("A1", 1)
				// but keeps ("A1", 2); null items are not carried over either.
				if(subitem.userID.compareToIgnoreCase(userid) != 0 || subitem.loginType != logintype)
				{
					targetsubaccounts.add(subitem);
				}				
			}
		}

		// no more sub account
		if(targetsubaccounts.isEmpty())
		{
			// An emptied list is stored as null rather than as an empty list; upsertSubAccount
			// creates a new list on the next save.
			sub_account.mArrSubAccountParam = null;
		}
		else
		{
			sub_account.mArrSubAccountParam = targetsubaccounts;
		}

		mSetting.beginTransaction();
		
		mSetting.putString(LOGIN_ACCOUNTS, gson.toJson(accounts), true);
		
		mSetting.commitTransaction();
	}
	

	/*
	 * 更新一筆已存在帳號下的登入資訊
	 */
	public void updateTradeLoginParam(String tsid, String mainaccount, LoginInfo loginParam)
	{
		Gson gson = new Gson();
		
		// trade accounts
		List<AccountSummary> accounts = loadAccounts(gson);
		// Unlike saveTradeLoginParam this never creates a summary or TSID entry and leaves
		// lastLoginSequenceNo unchanged; it returns without writing when either is missing, though
		// upsertSubAccount may still add a new login under an existing entry.
		if(accounts == null)	{ return ;	}
		
		AccountSummary account = findAccountByMainAccount(accounts, mainaccount);
		if(account == null) { return;	}

		if(account.tradeTSAccounts == null)	{	return;	}
		
		List<SubAccountList> subaccounts = account.tradeTSAccounts;
		SubAccountList trade_account = findTradeAccount(subaccounts, tsid);
		if(trade_account == null)
		{
			return;
		}
		
		upsertSubAccount(trade_account, loginParam);
		
		mSetting.beginTransaction();
		mSetting.putString(LOGIN_ACCOUNTS, gson.toJson(accounts), true);
		mSetting.commitTransaction();
	}
	

	/*
	 * 新增或更新子帳號的登入資訊
	 */
	private void upsertSubAccount(SubAccountList trade_account, LoginInfo loginParam)
	{
		if(trade_account.mArrSubAccountParam == null)
		{
			trade_account.mArrSubAccountParam = new ArrayList<LoginAccountInfo>();
		}
		
		List<LoginAccountInfo> subaccounts = trade_account.mArrSubAccountParam;
		// A new LoginAccountInfo is appended only when findSubAccount finds no match, and fillFrom
		// then copies loginParam into the found or new record, so an existing match is updated in
		// place rather than duplicated.
		LoginAccountInfo sub_account = findSubAccount(subaccounts, loginParam);
		if(sub_account == null)
		{
			sub_account = new LoginAccountInfo();
			subaccounts.add(sub_account);
		}
		
		sub_account.fillFrom(loginParam);
	}
	

	/*
	 * 在 sub account 裡面找特定 id 的 account info
	 */
	private LoginAccountInfo findSubAccount(List<LoginAccountInfo> subaccounts, LoginInfo target)
	{
		for(LoginAccountInfo sub_account : subaccounts)
		{
			if(sub_account != null)
			{
				// Matches first on the login type code. If the stored record has a branch id, both
				// branch id (exact) and user id (case-insensitive) must match; otherwise the user
				// id alone decides. Example: stored ("B1", "u1") matches target ("B1", "U1") but
				// not ("B2", "U1").
				if(sub_account.loginType != target.mLoginType.getVersionCode())
				{
					continue;
				}
				
				if( ! DjHelper.isNullOrEmpty(sub_account.branchID))
				{
					if(sub_account.branchID.equals(target.mBranchID) &&
							sub_account.userID.compareToIgnoreCase(target.mUserID) == 0)
					{
						return sub_account;
					}						
				}
				else if(sub_account.userID.compareToIgnoreCase(target.mUserID) == 0)
				{
					return sub_account;
				}						
			}
		}
		
		return null;
	}
	
	/*
	 * 取出整包的登入資訊
	 */
	public List<SubAccountList> getTradeAccounts(String mainaccount)
	{
		// Returns the entry list of a freshly parsed summary, or null when no summary matches or
		// it holds no list.
		AccountSummary account = findAccount(mainaccount);
		if(account != null)
		{
			return account.tradeTSAccounts;
		}
		
		return null;
	}

	/*
	 * 取出某個 TSID 下所有子帳號的登入資訊
	 */
	public List<LoginInfo> getSubAccountParams(String tsid, String mainaccount, boolean isoversea)
	{
		AccountSummary account = findAccount(mainaccount);
	
		if(account == null || account.tradeTSAccounts == null)
		{
			return null;
		}
		
		SubAccountList trade_account = findTradeAccount(account.tradeTSAccounts, tsid);
		// Returns null, not an empty list, when the summary, its entry list, this tsid's entry or
		// that entry's login list is missing.
		if(trade_account != null && trade_account.mArrSubAccountParam != null)
		{
			List<LoginInfo> logins = new ArrayList<LoginInfo>();
			
			for(LoginAccountInfo item : trade_account.mArrSubAccountParam)
			{
				// Each stored record is copied field by field into a new LoginInfo, so callers can
				// change the results without touching the parsed store objects; mLoginType takes
				// whatever LoginType.fromValue returns for item.loginType.
				LoginInfo login = new LoginInfo();
				
				login.mLoginModeID = item.loginModeID;
				login.mFullUserID = item.fullUserID;
				login.mUserID = item.userID;
				login.mBranchID = item.branchID;
				login.mGroupID = item.groupID;
				login.mDataKey = item.dataKey;
				login.mMima = item.mima;
				login.mTSID = item.tsID;
				login.mLoginType = LoginType.fromValue(item.loginType);
				login.mDisplayUserName = item.displayName;
				login.mIsSaveMima = item.isSavePassword;
				login.mIsLoginLast = item.lastIsLogined;
				login.mLoginSequenceNo = item.loginSequenceNo;
				login.mIsSubAccNeedCAVerify = item.isSubAccNeedCAVerify;
				login.mSimGameName = item.simGameName;
				
				// isoversea only sets mEnableOversea to 1; when it is false the field keeps
				// whatever a new LoginInfo holds.
				if(isoversea)
				{
					login.mEnableOversea = 1;
				}
				
				logins.add(login);
			}
			
			// 不要直接設定那個原始 list, 否則 account store 的資料可能會被影響
			return logins;
		}
		
		return null;
	}
	

	/*
	 * 取出單一個 user id 的登入資訊
	 */
	public LoginInfo getSubAccountParam(String tsid, String mainaccount, String userid, boolean isoversea)
	{
		List<LoginInfo> logins = getSubAccountParams(tsid, mainaccount, isoversea);
		if(logins == null)
		{
			return null;
		}
		
		LoginInfo result = null;
		// User ids compare exactly and case-sensitively here and the first match wins; null comes
		// back when none match or no list exists.
		for (LoginInfo target : logins)
		{
			if(target.mUserID.equals(userid))
			{
				result = target;
				break;
			}
		}
		
		return result;
	}
    
    /*
     * 清除特定的資料
     */
    public void clearLoginParams(String tsid, String mainaccount)
    {
      mSetting.beginTransaction();
      
      // Plain keys written by saveLoginParam, all removed in the same transaction as the suffixed
      // copies below.
      mSetting.removeKey(LOGIN_TYPE); //LOGIN_TYPE
      mSetting.removeKey(LOGIN_TSID);      //LOGIN_TSID
      mSetting.removeKey(LOGIN_FULLUSERID);      //LOGIN_FULLUSERID
      mSetting.removeKey(LOGIN_USERID);      //LOGIN_USERID
      mSetting.removeKey(LOGIN_BRANCHID);      //LOGIN_BRANCHID
      mSetting.removeKey(LOGIN_LOGINMODEID);      //LOGIN_LOGINMODEID
      mSetting.removeKey(LOGIN_PASSWORD);      //LOGIN_PASSWORD
      mSetting.removeKey(LOGIN_PASSWORD_TYPE);      //LOGIN_PASSWORD_TYPE
      mSetting.removeKey(LOGIN_ENABLE_OVERSEA);      //LOGIN_ENABLE_OVERSEA
      mSetting.removeKey(LOGIN_FACEBOOKID);      //LOGIN_FACEBOOKID
      
      // Per-TSID copies written by saveLoginParamFor, which use an empty id segment.
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_TYPE, tsid, ""));
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_TSID, tsid, ""));      //LOGIN_TSID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_FULLUSERID, tsid, ""));      //LOGIN_FULLUSERID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_USERID, tsid, ""));      //LOGIN_USERID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_BRANCHID, tsid, ""));      //LOGIN_BRANCHID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_LOGINMODEID, tsid, ""));      //LOGIN_LOGINMODEID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_PASSWORD, tsid, ""));      //LOGIN_PASSWORD
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_PASSWORD_TYPE, tsid, ""));      //LOGIN_PASSWORD_TYPE
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_ENABLE_OVERSEA, tsid, ""));      //LOGIN_ENABLE_OVERSEA
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_FACEBOOKID, tsid, ""));      //LOGIN_FACEBOOKID
      
      // Copies written by saveLoginParamByTsIdAndUserId; these keys match only when mainaccount
      // equals the user id that was saved there.
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_TYPE, tsid, mainaccount));
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_TSID, tsid, mainaccount));      //LOGIN_TSID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_FULLUSERID, tsid, mainaccount));      //LOGIN_FULLUSERID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_USERID, tsid, mainaccount));      //LOGIN_USERID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_BRANCHID, tsid, mainaccount));      //LOGIN_BRANCHID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_LOGINMODEID, tsid, mainaccount));      //LOGIN_LOGINMODEID
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_PASSWORD, tsid, mainaccount));      //LOGIN_PASSWORD
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_PASSWORD_TYPE, tsid, mainaccount));      //LOGIN_PASSWORD_TYPE
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_ENABLE_OVERSEA, tsid, mainaccount));      //LOGIN_ENABLE_OVERSEA
      mSetting.removeKey(buildKeyWithSuffix(LOGIN_FACEBOOKID, tsid, mainaccount));      //LOGIN_FACEBOOKID
      
      // The saved trade account is removed afterwards by removeTradeAccount, which does its own
      // load, edit and write of the JSON list in a separate transaction.
      mSetting.commitTransaction();
      
      // 也將交易帳號移除
      removeTradeAccount(tsid, mainaccount);
    }
}
