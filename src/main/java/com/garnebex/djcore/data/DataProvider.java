/*
 * Contract for exposing a data source's system status, its storage access, its quote service and
 * an Android Context.
 */
package com.garnebex.djcore.data;

import android.content.Context;

import com.garnebex.djcore.data.quote.QuoteService;

public interface  DataProvider
{

	/**
	 * 取得資料來源系統狀態
	 */
	public SystemStatus getDataSource();

	/**
	 * 取得儲存資料方式
	 */
	public DataStorage getDataStorage();


	/**
	 * 取得資料類型
	 */
	public QuoteService getDataType();


	public Context getContext();



}
