package com.garnebex.djcore.data;

import com.garnebex.djcore.data.account.UserAccountData;

/**
 * Both callbacks get the query object back along with the account data for the request.
 */
public interface DataCallback
{

	/**
	 * 當讀回資料成功的時候調用
	 * 
	 * @param p_queryObject 通常為查詢用的物件
	 */
	void onSuccess(Object  p_queryObject, UserAccountData userAccountData);
	
	/**
	 * 當讀回資料失敗的時候調用
	 * @param p_object 通常為查詢用的物件
	 */
	void onFailure(Object p_object, UserAccountData userAccountData);
	
}
