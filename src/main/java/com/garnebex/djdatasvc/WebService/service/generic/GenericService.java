/*
 * Looks up a service entry by id with a GET. The path depends on ServerRegistry.isXtm():
 * /getservice when it is true, /getservice.aspx otherwise. Apart from that path, both branches
 * build the same request from the shared RequestConfigurer and return what execute() gives back.
 */
package com.garnebex.djdatasvc.WebService.service.generic;

import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * General Service 的主要功能在於讓App或React更有彈性的使用的功能
 */

public class GenericService
{
	/**
	 * Set once in the constructor and used by both branches of getService.
	 */
	private RequestConfigurer mRequestSetting;

	public GenericService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * 取得restful服務接口(由後台控制)
	 *
	 * @param serviceId
	 * @param callback
	 * @return
	 */
	public BaseRequest<String> getService(String serviceId, RequestCallback<String> callback)
	{
		// Checked on every call rather than once at construction, so the path follows the
		// registry's answer at the moment of the call.
		if (ServerRegistry.isXtm())
		{
			return new BaseRequest<String>()
				.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
				.setMethod(WebServiceRequest.HttpMethod2.GET)					// 設定請求方法
				.setPath("/getservice")											// 告訴此服務哪一支程式要呼叫 (XTM)
				.addQueryParam("a", serviceId)												// 服務ID
				.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
				.execute();																	// 告訴此服務開始運作
		}
		else
		{
			return new BaseRequest<String>()
				.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
				.setMethod(WebServiceRequest.HttpMethod2.GET)					// 設定請求方法
				.setPath("/getservice.aspx")									// 告訴此服務哪一支程式要呼叫
				.addQueryParam("a", serviceId)												// 服務ID
				.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
				.execute();																	// 告訴此服務開始運作
		}
	}
}
