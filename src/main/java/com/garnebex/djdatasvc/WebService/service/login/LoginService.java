package com.garnebex.djdatasvc.WebService.service.login;

import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * 登入相關 服務
 */
public class LoginService
{

	private RequestConfigurer mRequestSetting;

	public LoginService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * Returns the raw BaseRequest type even though it is built as BaseRequest<String>, so callers
	 * lose the type argument.
	 */
	public BaseRequest login(String account, String passwordData, String appId, String appVersion, String osVersion, String uuid, RequestCallback<String> callback)
	{
		// The password goes as query param b of a GET request, alongside the path's enc=1.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)														// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)													// 設定請求方法
			.setPath("/login.aspx?enc=1")																	// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", account)																	// xtm
			.addQueryParam("b", passwordData)																// 密碼
			.addQueryParam("c", appId)																		// appid
			.addQueryParam("d", appVersion)																	// app版本
			.addQueryParam("e", osVersion)																	// 裝置系統版本
			.addQueryParam("uuid", uuid)
			.setRequestCallback(callback)																			// 告訴此服務用在request.execute完成時要做的事情
			.execute();																					// 告訴此服務開始運作
	}

	/**
	 * The device name and OS version come from DeviceInfo, not from the caller, unlike login,
	 * which takes osVersion as an argument.
	 */
	public BaseRequest trustLogin(String trustKey, String appId, String appVersion, String uuid, String base64, String f, RequestCallback<String> callback)
	{
		// The request is kept in a variable rather than executed in the chain, so the optional f
		// param can be added before execute().
		BaseRequest<String> request = new BaseRequest<String>()
			.configure(this.mRequestSetting)																// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)													// 設定請求方法
			.setPath("/trustlogin.aspx?enc=1")																// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", trustKey)																			// trustkey
			.addQueryParam("b", appId)																			// appid
			.addQueryParam("c", appVersion)																			// appver
			.addQueryParam("d", DeviceInfo.getDeviceName())													// 裝置名稱
			.addQueryParam("e", DeviceInfo.getOsVersion())													// 裝置OS版本
			.addQueryParam("uuid", uuid)
			.setBody(base64)																				// base64 內容
			.setRequestCallback(callback);																				// 告訴此服務用在request.execute完成時要做的事情
		// f is added only when it is neither null nor empty, so the server sees no f key at all in
		// that case, rather than an empty value.
		if (!DjHelper.isNullOrEmpty(f))																		// 有值時才帶入 f 參數
			request.addQueryParam("f", f);
		// execute() must come after every param is added, or f would be left out of the request.
		return request.execute();																			// 告訴此服務開始運作
	}

	/**
	 * 訪客登入<br>
	 * 未登入時做訪客登入所用
	 *
	 * @param xtm
	 * @param enc
	 * @param appId
	 * @param appVersion
	 * @param osVersion
	 * @param uuid
	 * @return
	 */
	public BaseRequest noAuthLogin(String xtm, String enc, String appId, String appVersion, String osVersion, String uuid, RequestCallback<String> callback)
	{
		// The path fixes f=1 in the query, and enc is sent separately as param b.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)														// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)													// 設定請求方法
			.setPath("/noauthlogin.aspx?f=1")
			.addQueryParam("a", xtm)																		// xtm
			.addQueryParam("b", enc)																		// enc
			.addQueryParam("c", appId)																		// appid
			.addQueryParam("d", appVersion)																	// app版本
			.addQueryParam("e", osVersion)																	// 裝置系統版本
			.addQueryParam("uuid", uuid)
			.setRequestCallback(callback)																			// 告訴此服務用在request.execute完成時要做的事情
			.execute();																					// 告訴此服務開始運作
	}

	/**
	 * 密碼修改
	 *
	 * @param account
	 * @param newPwdData
	 * @param appId
	 * @param appVersion
	 * @param opPwdData
	 * @param callback
	 * @return
	 */
	public BaseRequest changePassword(String account, String newPwdData, String appId, String appVersion, String opPwdData, RequestCallback<String> callback)
	{
		// The path has no enc=1, unlike login; the old password goes in e and the new one in b.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)														// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)													// 設定請求方法
			.setPath("/changepassword.aspx")																// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", account)																	// 帳號
			.addQueryParam("b", newPwdData)																	// 新密碼
			.addQueryParam("c", appId)																		// appid
			.addQueryParam("d", appVersion)																	// app版本
			.addQueryParam("e", opPwdData)																	// 舊密碼
			.setRequestCallback(callback)																			// 告訴此服務用在request.execute完成時要做的事情
			.execute();																					// 告訴此服務開始運作
	}

	/**
	 * 取得 WebView 可以使用的 Domain
	 *
	 * @param callback
	 * @return
	 */
	public <T>BaseRequest<T> getWebViewWhiteList(RequestCallback<T> callback)
	{
		// Takes no params; the response is the list of domains the WebView may load.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)							// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)					// 設定請求方法
			.setPath("/GetWebViewWhiteList")								// 告訴此服務哪一支程式要呼叫
			.setRequestCallback(callback)				// 告訴此服務用在request.execute完成時要做的事情
			.execute();														// 告訴此服務開始運作
	}

	/**
	 * 交易功能登入
	 *
	 * @param xtm
	 * @param broker
	 * @param brkcfg
	 * @param base64Encode
	 * @return
	 */
	public <T>BaseRequest<T> setTradeAccount(String xtm, String broker, int brkcfg, String base64Encode, RequestCallback<T> callback)
	{
		// brkcfg is an int query param, and the account data goes in the body.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)	// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)					// 設定請求方法
			.setPath("/SetTradeAccount") 						// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", xtm)										// xtm
			.addQueryParam("b", broker)									// broker
			.addQueryParam("c", brkcfg)										// brkcfg
			.setBody(base64Encode)									// base64 內容
			.setRequestCallback(callback)		// 告訴此服務用在request.execute完成時要做的事情
			.execute();														// 告訴此服務開始運作
	}

	/**
	 * 選擇權策略組合資料
	 *
	 * @param callback
	 * @return
	 */
	public <T>BaseRequest<T> getOptionStrategyInfo(RequestCallback<T> callback)
	{
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)													// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)									// 設定請求方法
			.setPath("/GetOptionStrategyInfo.aspx")				// 告訴此服務哪一支程式要呼叫
			.setRequestCallback(callback)																	// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 取得選擇權組合的小策略類型
	 *
	 * @param arraySortSymbol
	 * @param CallOrPut
	 * @param arraySortHVIV
	 * @param toOrFrom
	 * @param callback
	 * @return
	 */
	public <T>BaseRequest<T> getOptionStrategyType(String arraySortSymbol, OrderSide CallOrPut, String arraySortHVIV, OrderSide toOrFrom, RequestCallback<T> callback)
	{
		// The OrderSide values go to addQueryParam as objects, so how they render in the query
		// depends on that overload.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)									// 設定請求方法
			.setPath("/GetOptionStrategyType.aspx")			// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", arraySortSymbol)
			.addQueryParam("b", CallOrPut)
			.addQueryParam("c", arraySortHVIV)
			.addQueryParam("d", toOrFrom)
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 查詢其他平台註冊用戶登入狀態
	 * <p>
	 * a. 執行查詢動作的 App
	 * b. 欲查詢的 App
	 *
	 * @param appId
	 * @param appCheck
	 * @param callback
	 */
	public <T>BaseRequest<T> getOtherPlatformUserOnline(String appId, String appCheck, RequestCallback<T> callback)
	{
		// enc is added as a plain query param here instead of being part of the path as in the
		// other methods.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)
			.setMethod(WebServiceRequest.HttpMethod2.GET)
			.setPath("/GetOtherPlatformUserOnline")
			.addQueryParam("a", appId)
			.addQueryParam("b", appCheck)
			.addQueryParam("enc", "1")
			.setRequestCallback(callback)
			.execute();
	}
}
