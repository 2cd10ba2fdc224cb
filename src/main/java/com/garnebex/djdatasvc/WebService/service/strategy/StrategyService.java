package com.garnebex.djdatasvc.WebService.service.strategy;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

public class StrategyService
{
	/**
	 * The RT_OLD/RT_NEW pair and the SHOW pair share the values "0" and "1", so a constant from
	 * one pair still compiles where the other is meant. Pick by name, not by value.
	 */
	public static final String GET_STRATEGY_RT_OLD                      = "0";
	public static final String GET_STRATEGY_RT_NEW                      = "1";

	public static final String GET_STRATEGY_RT_SHOW_ALL                 = "0";
	public static final String GET_STRATEGY_RT_SHOW_STOCK_ONLY          = "1"; // 股票 only

	/**
	 * Header that carries the client's checksum on the GetStrategy* requests below.
	 */
	public static final String CHECKSUM_HEADER_PARA_NAME = "X-USERMSGSVC-LASTMODIFIED";
	/**
	 * Status the server returns when the checksum still matches, meaning the cached copy can be
	 * kept.
	 */
	public static final int     STATUS_CODE_CHECKSUM_NO_CHANGE = 304;

	private RequestConfigurer mRequestSetting;

	public StrategyService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * 取得我的策略組合明細 名稱，還有內容
	 *
	 * @param enc
	 * @param n
	 * @param useDB
	 * @param checksum
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> getStrategyPackage(String enc, String n, int useDB, String checksum, RequestCallback<T> callback)
	{
		// useDB is sent as an int while the other params are strings.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/UserMsgSvc/GetStrategyPackage?enc=1")								// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", enc)														// enc = 1，代表body可以接受加密的資料
			.addQueryParam("b", n)															// n=NO
			.addQueryParam("c", useDB)														// useDB=2或3
			.addHeader(CHECKSUM_HEADER_PARA_NAME, checksum)
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 取得條件匹配的股票-結果回傳
	 *
	 * @param enc
	 * @param strategyId
	 * @param checksum
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> getStrategyInfo(String enc, String strategyId, String checksum, RequestCallback<T> callback)
	{
		// Reuses the checksum header so a 304 can be returned when the strategy has not changed.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/UserMsgSvc/GetStrategyInfo?enc=1")
			.addQueryParam("a", enc)														// enc = 1，代表body可以接受加密的資料
			.addQueryParam("b", strategyId)
			.addHeader(CHECKSUM_HEADER_PARA_NAME, checksum)
			.setRequestCallback(callback)
			.execute();
	}

	/**
	 * 新增我的策略組合
	 *
	 * @param enc
	 * @param xtmNo
	 * @param base64EncodedString
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> addStrategyPackage(String enc, String xtmNo, String base64EncodedString, RequestCallback<T> callback)
	{
		// The path already has enc=1 in its query, and param a sends the encryption choice again
		// for the response.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)											// 設定請求方法
			.setPath("/UserMsgSvc/AddStrategyPackage?enc=1")								// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", enc)														// 0回傳未加密；1回傳加密
			.addQueryParam("b", xtmNo)														// 用戶的xtm號碼
			.setBody(base64EncodedString)													// body base64編碼的 strategyInfo，需包含在< ml>中
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 更新我的策略組合
	 *
	 * @param enc
	 * @param xtmNo
	 * @param base64EncodedString
	 * @param callback
	 * @return
	 */
	public <T>BaseRequest<T> updateMyStrategyPackage(String enc, String xtmNo, String base64EncodedString, RequestCallback<T> callback)
	{
		// Same params and body as addStrategyPackage; only the path differs.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)											// 設定請求方法
			.setPath("/UserMsgSvc/UpdateMyStrategyPackage?enc=1")
			.addQueryParam("a", enc)														// enc
			.addQueryParam("b", xtmNo)														// 用戶的xtm號碼
			.setBody(base64EncodedString)													// body base64編碼的 strategyInfo，需包含在< ml>中
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();
	}

	/**
	 * 取得條件匹配的股票-結果回傳
	 *
	 * @param enc
	 * @param getSymbolsImmediately
	 * @param n
	 * @param versionFormat
	 * @param checksum
	 * @param base64EncodedString
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> getStrategyResult(String enc, String getSymbolsImmediately, String n, String versionFormat, String checksum, String base64EncodedString, RequestCallback<T> callback)
	{
		// Both a query flag (b) and a body are sent; the inline comments describe b as selecting
		// between the user's own package and the strategyInfo in the body.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)									// 設定請求方法
			.setPath("/UserMsgSvc/GetStrategyResult?enc=1")									// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", enc)														// enc = 1，代表body可以接受加密的資料
			.addQueryParam("b", getSymbolsImmediately)										// 非0：用戶組合取得條件匹配的股票
			.addQueryParam("c", n)
			.addQueryParam("d", versionFormat)
			.addHeader(CHECKSUM_HEADER_PARA_NAME, checksum)									// chechksum
			.setBody(base64EncodedString)													// StrategyInfo：非用戶組合取得條件匹配的股票
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 預覽策略組合-結果回傳
	 *
	 * @param enc
	 * @param getSymbolsImmediately
	 * @param base64EncodedString
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> previewStrategyPackage(String enc, String getSymbolsImmediately, String base64EncodedString, RequestCallback<T> callback)
	{
		// Same as getStrategyResult but with no n, versionFormat or checksum header, so a preview
		// never gets a 304.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)									// 設定請求方法
			.setPath("/UserMsgSvc/PreviewStrategyPackage?enc=1")								// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", enc)														// enc = 1，代表body可以接受加密的資料
			.addQueryParam("b", getSymbolsImmediately)										// 非0：用戶組合取得條件匹配的股票
			.setBody(base64EncodedString)													// StrategyInfo：非用戶組合取得條件匹配的股票
			.setRequestCallback(callback)																// 告訴此服務用在request.execute完成時要做的事情
			.execute();																		// 告訴此服務開始運作
	}

	/**
	 * 取得我的策略組合明細 名稱，還有內容(排除預設策略)
	 *
	 * @param enc
	 * @param n
	 * @param callback
	 * @return
	 */
	public <T>BaseRequest<T> getStrategyScriptHidden(String enc, String n, RequestCallback<T> callback)
	{
		// No checksum header here, so every call fetches the full content.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)									// 設定請求方法
			.setPath("/UserMsgSvc/GetStrategyScriptHidden?enc=1")
			.addQueryParam("a", enc)														// enc = 1，代表body可以接受加密的資料
			.addQueryParam("b", n)
			.setRequestCallback(callback)
			.execute();
	}
}
