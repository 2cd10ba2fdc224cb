package com.garnebex.djcore.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnebex.djcore.event.EventCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Storage contract. Save and remove work on bundle ids, and the queries below work on file ids.
 * Saves report back through the callback.
 */
public interface DataStorage
{

	
	/**
	 * 儲存資料到對應的個人目錄
	 * 
	 * @param p_bundleid
	 * @param p_callback
	 */
	void saveData(String p_bundleid, EventCallback p_callback);

	/**
	 * 儲存快取資料到對應的快取目錄
	 * 
	 * @param p_bundleid
	 * @param p_callback
	 */
	void saveCache(String p_bundleid, EventCallback p_callback);
	
	/**
	 * 刪除指定的資料包
	 * 
	 * @param p_bundleid
	 */
	void removeData(String p_bundleid);
	
	/**
	 * 刪除指定的快取
	 * @param p_bundleid
	 */
	void removeCache(String p_bundleid);
	
	

	/**
	 * 判斷指定的資料是否已過期
	 * @param p_fileid
	 */
	boolean isExpired(String p_fileid);

	/**
	 * 判斷指定的檔案是否存在
	 * @param p_fileid
	 * @return true ： 檔案存在
	 */
	boolean hasFile(String p_fileid);
	
	/**
	 * 檢查目前是否可用
	 */
	boolean isAvailable(String p_fileid);

	/**
	 * 開啟資料串流
	 * @param p_fileid
	 */
	InputStream openStream(String p_fileid);

	/**
	 * 讀取文字
	 * @param p_fileid
	 */
	String readText(String p_fileid);

	/**
	 * 刪除指定的檔案
	 * @param p_fileid
	 * @return true : 找到檔案路徑
	 */
	boolean deleteFile(String p_fileid);

	/**
	 * 讀取圖檔; null when the file does not open or is no image.
	 * @param p_fileid
	 */
	default Bitmap getBitmap(String p_fileid) {
		InputStream stream = openStream(p_fileid);
		if (stream == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// already read
			}
		}
	}
	
	
}
