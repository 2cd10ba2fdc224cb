package com.garnebex.djdatasvc.WebService.client.xqm;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * 帳號裝置資訊相關 服務
 */

public class DeviceAccountService
{
	/**
	 * Shared by every request this service builds; each method passes it to configure() before
	 * setting method and path.
	 */
	private RequestConfigurer mRequestSetting;

	/**
	 * The configurer is kept as given, so later changes to it show up in requests built
	 * afterwards.
	 */
	public DeviceAccountService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * 盤中回報Token
	 *
	 * @param os
	 * @param notificationToken
	 * @param udid
	 * @param appId
	 * @param deviceName
	 * @param osVersion
	 * @param callback
	 * @param <T>
	 * @return
	 */
	public <T>BaseRequest<T> setDeviceToken(String os, String notificationToken, String udid, String appId, String deviceName, String osVersion, RequestCallback<T> callback)
	{
		// The path already carries enc=1, so the a to f query params are appended after it; their
		// letter keys are positional and must stay in this order of meaning.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)											// 設定請求方法
			.setPath("/SetDeviceToken.aspx?enc=1")										// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", os)													// os
			.addQueryParam("b", notificationToken)									// 序號token
			.addQueryParam("c", udid)												// udid
			.addQueryParam("d", appId)												// app識別碼
			.addQueryParam("e", deviceName)										// 裝置名稱
			.addQueryParam("f", osVersion)										// 作業系統版本
			.setRequestCallback(callback)														// 告訴此服務用在request.execute完成時要做的事情
			.execute();																// 告訴此服務開始運作
	}



	/**
	 * 盤中回報裝置資訊
	 *
	 * @param manufacturer      廠商
	 * @param model             機型
	 * @param osVersion         作業系統
	 * @param notificationToken 請求內容
	 * @param callback          用來處理此 request 訊息的 callback.
	 * @return BaseRequest<T>
	 */
	public <T>BaseRequest<T> addAccount(String manufacturer, String model, int osVersion, String notificationToken, RequestCallback<T> callback)
	{
		// Unlike setDeviceToken, the token travels in the body rather than the query, and
		// osVersion is sent as an int.
		return new BaseRequest<T>()
			.configure(this.mRequestSetting)                                                    // 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.POST)                                      // 設定請求方法
			.setPath("/addAccount")                                      // 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", manufacturer)                                                   // 廠商
			.addQueryParam("b", model)                                                   // 機型
			.addQueryParam("c", osVersion)                                                   // 作業系統
			.setBody(notificationToken)                                                         // 請求內容
			.setRequestCallback(callback)                                                                  // 告訴此服務用在request.execute完成時要做的事情
			.execute();
	}
}
