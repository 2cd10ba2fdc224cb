/*
 * Uploads a user's watch-list symbols by GET, sending the checksum as query a and the list as
 * query b. The two methods send this to different server paths: the second one targets the broker
 * endpoint. Each call builds a fresh BaseRequest from the constructor's RequestConfigurer,
 * attaches the callback and returns what execute() gives back.
 */
package com.garnebex.djdatasvc.WebService.service.symbollist;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * 上傳自選股資料(自選股)
 */

public class SymbolListService
{
	/**
	 * Set once in the constructor and used by both upload methods.
	 */
	private RequestConfigurer mRequestSetting;

	public SymbolListService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * 上傳自選股資料
	 *
	 * @param checksum
	 * @param symbolList
	 * @param callback
	 * @return
	 */
	public BaseRequest<String> uploadSymbolList(String checksum, String symbolList, RequestCallback<String> callback)
	{
		// The whole symbol list travels in the query string, because this is a GET and no body is
		// set.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/UploadSymbolListToSysJust?enc=1")											// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", checksum)
			.addQueryParam("b", symbolList)
			.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
			.execute();																	// 告訴此服務開始運作
	}

	/**
	 * 上傳自選股資料至券商
	 *
	 * @param checksum
	 * @param symbolList
	 * @param callback
	 * @return
	 */
	public BaseRequest<String> uploadSymbolListToBroker(String checksum, String symbolList, RequestCallback<String> callback)
	{
		// Identical to uploadSymbolList except for the path; both build the same a and b
		// parameters.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/UploadSymbolListToKGI?enc=1")											// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", checksum)
			.addQueryParam("b", symbolList)
			.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
			.execute();																	// 告訴此服務開始運作
	}
}
