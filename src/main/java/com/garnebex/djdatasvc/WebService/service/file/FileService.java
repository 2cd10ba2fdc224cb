/*
 * Builds GET requests to /getfile.aspx that fetch a file by id (query a), with a packing flag p
 * (query b). The two methods differ only in whether the caller's checksum is also sent under the
 * last-modified header. Each call starts a fresh BaseRequest, configures it from the
 * RequestConfigurer given to the constructor, attaches the callback and returns whatever execute()
 * gives back.
 */
package com.garnebex.djdatasvc.WebService.service.file;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * 取得設定檔
 */
public class FileService
{
	/**
	 * Header name under which getFileWithLastModified sends the caller's checksum; being public,
	 * other classes can read the same name.
	 */
	public static final String                  BUNDLE_HEADER_LASTMODIFIED = "X-XQMSVC-LASTMODIFIED";
	private static final String                 USERDAtA_HEADER_VERSION    = "X-Xqmsvc-Userdata-Rev";

	/**
	 * Set once in the constructor and handed to every request this service builds; no method here
	 * replaces it.
	 */
	private RequestConfigurer               mRequestSetting;

	public FileService(RequestConfigurer requestSetting)
	{
		mRequestSetting = requestSetting;
	}

	/**
	 * 取得設定檔
	 *
	 * @param checksum
	 * @param id
	 * @param p
	 * @param callback
	 * @return
	 */
	public BaseRequest<String> getFileWithLastModified(String checksum, String id, String p, RequestCallback<String> callback)
	{
		// Example: getFileWithLastModified("abc", "42", "1", cb) gives GET /getfile.aspx with a=42
		// and b=1, and header X-XQMSVC-LASTMODIFIED set to abc.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/getfile.aspx")														// 告訴此服務哪一支程式要呼叫
			.addHeader(BUNDLE_HEADER_LASTMODIFIED, checksum)								// check sum
			.addQueryParam("a", id)														// 檔案ID
			.addQueryParam("b", p)														// 檔案打包(p=1打包,Otherwise no)
			.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
			.execute();																	// 告訴此服務開始運作
	}

	/**
	 * 取得設定檔
	 *
	 * @param id
	 * @param p
	 * @param callback
	 * @return
	 */
	public BaseRequest<String> getFile(String id, String p, RequestCallback<String> callback)
	{
		// No checksum header is added here, so the request carries only the a and b query
		// parameters.
		return new BaseRequest<String>()
			.configure(this.mRequestSetting)												// 告訴此服務設定檔在哪裡
			.setMethod(WebServiceRequest.HttpMethod2.GET)											// 設定請求方法
			.setPath("/getfile.aspx")														// 告訴此服務哪一支程式要呼叫
			.addQueryParam("a", id)														// 檔案ID
			.addQueryParam("b", p)														// 檔案打包(p=1打包,Otherwise no)
			.setRequestCallback(callback)															// 告訴此服務用在request.execute完成時要做的事情
			.execute();																	// 告訴此服務開始運作
	}
}
