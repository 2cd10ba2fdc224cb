/*
 * Runs a batch file download on an AsyncTask background thread, turning callbacks from a file
 * session into blocking calls. The background step opens a session, waits on m_eventDir for the
 * directory reply, builds an entry for each requested ID that is unknown or modified, then
 * downloads the valid ones one at a time, waiting on m_eventFile for each. Progress -1 hands the
 * entry list to the UI callback, and later values give the index just handled. On completion the
 * result is reported as error or success, after which the session and agent are started. The
 * callback methods and the background thread share the flag and error fields, which are set before
 * each signal.
 */
package com.garnebex.djappbase.support;

import android.os.AsyncTask;

import com.garnebex.djappbase.service.spot.SpotAgent;
import com.garnebex.djappbase.service.spot.SpotAgentFactory;
import com.garnebex.djappbase.service.spot.callback.FileStatusCallback;
import com.garnebex.djappbase.service.spot.file.SpotFileService;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.sync.WaitEvent;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadTask extends AsyncTask<ArrayList<String>, Integer, Void>
		implements FileStatusCallback
{
	private static final Logger logger = LoggerFactory.getLogger(FileDownloadTask.class);

	/**
	 * Resolved from the app key once in the constructor.
	 */
	private final SpotAgent m_appSvc;
	private SpotFileService m_fileDirEntry = null;
	private Callback m_callback;
	
	/**
	 * Each event is reset before its request and signalled by the matching success or error
	 * callback.
	 */
	private WaitEvent m_eventDir = new WaitEvent(false);
	private WaitEvent m_eventFile = new WaitEvent(false);	
	private boolean m_directoryOK;
	private boolean m_fileOK;
	private ErrorInfo m_error;
	
	/**
	 * The same list is passed to onEntries and returned by getEntries, so receivers see entries
	 * whose success flags are still being filled in.
	 */
	private ArrayList<Entry2> m_entries = new ArrayList<Entry2>();

	/**
	 * isValid is false when the session had no info for the ID; fileSize and hasCache are set only
	 * for valid entries, and success only after a download attempt.
	 */
	public static class Entry2 {
		public String fileID;
		public boolean isValid;
		public boolean success;
		public long fileSize;
		public boolean hasCache;
	}

	public FileDownloadTask(String appkey, Callback callback) {
		m_appSvc = SpotAgentFactory.getSpotAgent(appkey);
		m_callback = callback;
	}
	
	public interface Callback {
		void onEntries(FileDownloadTask task, ArrayList<Entry2> entries);
		void onComplete(FileDownloadTask task);
		void onError(FileDownloadTask task, String errCode, String errMsg);
		void onProgress(FileDownloadTask task, int progress);
	}

	@Override
	protected Void doInBackground(ArrayList<String>... params) {
		return downloadFiles(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		onFinished(result);
	}

	/**
	 * Only the first argument list is read; its IDs are copied before any work starts.
	 */
	protected Void downloadFiles(ArrayList<String>... params) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : params[0])
			ids.add(id);
		
		// Reset before the session is created so await waits for this session's directory reply.
		m_eventDir.reset();
		m_directoryOK = false;
		
		try {
			// This task is the session callback, so the directory reply arrives in
			// onDirectoryUpdated or onDirectoryError.
			m_fileDirEntry = m_appSvc.createFileSession(this, false);
			m_eventDir.await();
		} catch (Exception e) {
			e.printStackTrace();
			m_error = new ErrorInfo(ServiceErrorCode.E_DOWNLOADAPPFILE, e);
			return null;
		}
		
		// On a directory error m_error was already set by onDirectoryError, so onFinished reports
		// onError.
		if (!m_directoryOK)
			return null;

		m_error = null;
		
		// 取得有效清單
		for (String id : ids) {
			// Example: for IDs A, B, C where A has no info, B is modified and C is unmodified, the
			// list becomes A invalid, B valid with size and cache flag, and C is left out.
			SpotFileService.FileInfo f = m_fileDirEntry.getFileInfo(id);
			if (f == null) {
				Entry2 e = new Entry2();
				e.fileID = id;
				e.isValid = false;
				e.success = false;
				m_entries.add(e);
			} else if (f.isModified()) {
				Entry2 e = new Entry2();
				e.fileID = id;
				e.isValid = true;
				e.fileSize = f.getFileSize();
				e.hasCache = f.isCached();
				m_entries.add(e);
				continue;
			}
			//f.isModified() == false 不需要下載
		}
		
		// -1 is a marker that makes handleProgress deliver the entry list on the UI thread before
		// any download starts.
		publishProgress(-1);
		
		// 執行下載
		for (int i = 0; i < m_entries.size(); i++) {
			Entry2 e = m_entries.get(i);
			if (e.isValid)
				e.success = downloadFile(e.fileID);
			
			// Published after every entry, valid or not, so progress runs from 0 to size minus 1.
			publishProgress(i);
		}
		
		return null;
	}

	protected void handleProgress(Integer... values) {
		
		super.onProgressUpdate(values);
		int progress = values[0];

		if (progress < 0) {			
			m_callback.onEntries(this, m_entries);
		} else {			
			m_callback.onProgress(this, progress);
		}
	}

	protected void onFinished(Void result) {
		super.onPostExecute(result);

		// m_error is set only by a session-creation failure or a directory error; a failed file
		// only leaves that entry's success false.
		if (m_error != null)
			m_callback.onError(this, m_error.getCode(), m_error.getName());
		else
			m_callback.onComplete(this);

		// The callback is released once the result has been delivered.
		m_callback = null;
		
		// m_fileDirEntry stays null when createFileSession threw.
		if (m_fileDirEntry != null) {
			m_fileDirEntry.onStart();
		}
		if(m_appSvc != null) {
			m_appSvc.start();
		}
	}
	
	//返回ACK(應用檔案目錄)
	@Override
	public void onDirectoryUpdated(SpotFileService entry) {
		m_directoryOK = true;
		m_eventDir.signal();
	}

	//返回ACK(應用檔案目錄)
	@Override
	public void onDirectoryError(SpotFileService entry, String errorCode, String errorMessage) {
		logger.error("onDirectoryError. errCode={} errMsg={}",errorCode,errorMessage);
		m_directoryOK = false;
		// The error is stored before the signal so the waiting thread sees it when await returns.
		m_error = new ErrorInfo(errorCode, errorMessage);
		m_eventDir.signal();
	}
	
	//返回ACK(應用檔案)
	@Override
	public void onFileDownloaded(SpotFileService entry, String fileID) {
		m_fileOK = true;
		m_eventFile.signal();
	}
	
	//返回ACK(應用檔案)
	@Override
	public void onFileDownloadError(SpotFileService entry, String fileID, String errorCode, String errorMessage) {
		logger.error("onFileDownloadError. fileID={} errCode={} errMsg={}",fileID,errorCode,errorMessage);
		// A file failure is logged and only clears m_fileOK; it does not set m_error.
		m_fileOK = false;
		m_eventFile.signal();
	}

	public ArrayList<Entry2> getEntries() {
		return m_entries;
	}
	
	/**
	 * Downloads are serial: each request blocks until its callback signals, and an exception while
	 * waiting counts as failure.
	 */
	private boolean downloadFile(String fileID) {

		m_eventFile.reset();
		m_fileOK = false;
		
		m_fileDirEntry.requestDownload(fileID);

		try {
			m_eventFile.await();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return m_fileOK;
	}
}
