/*
 * Tracks one app's file directory over a spot data service, downloads single files into a
 * FileStore and reports to a FileStatusCallback. The constructor subscribes at once: it gets the
 * ServiceRef, registers this object as tick listener, refs the AppInfo request and opens a SpotRef
 * on the file list. Directory rows reach a FileDirectory through onUpdate. requestDownload sends a
 * GetFile command whose reply comes back in onData, tagged with the file ID, and is written to the
 * cache. Notifications are posted to the main handler when needNotifyUI is set and otherwise run
 * on the calling thread; after onStart they are all dropped.
 */
package com.garnebex.djappbase.service.spot.file;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djappbase.service.spot.callback.FileStatusCallback;
import com.garnebex.djappbase.service.spot.file.FileDirectory.FileEntry;
import com.garnebex.djappbase.service.file.request.AppInfoRequests;
import com.garnebex.djappbase.service.file.request.FileListRequests;
import com.garnebex.djappbase.service.file.request.GetFileRequests;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcore.base.presenter.BaseViewImpl;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.MainHandler;
import com.garnebex.djcore.util.ResponseMessage;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.model.BaseModel;

import java.util.Date;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotFileService extends BaseViewImpl 
							 implements Handler.Callback,
							 			SpotDataListener, 
							 			SpotTickListener, 
										SpotDetailListener {

    private static final Logger logger = LoggerFactory.getLogger(SpotFileService.class);

	/**
	 * Set once by onStart. onUpdate, onData and every doNotify method check it first.
	 */
	protected boolean					mDisposed;
	protected String					mAppID;
	protected String					mTSID;
	protected ServiceProvider	        mDataAgentHost;
	protected SpotProvider mSpotDataSvc;
	protected FileDirectory     		mFileDir = new FileDirectory();
	protected MainHandler				mHandler;
    protected ServiceRef mServiceRef;
    protected SpotRef mSpotRef;
    protected FileStore mFileCacheService;
	protected FileStatusCallback		mAppFileStatusCB;
	/**
	 * When true, callbacks are posted as messages to mHandler and delivered by handleMessage
	 * instead of being called directly.
	 */
	protected boolean					mNeedNotifyUI;

	public SpotFileService(String appID, String tsID, ServiceProvider host, FileStore fileCacheService, FileStatusCallback fileStatusCallback, boolean needNotifyUI) {
		this.mAppID = appID;
		this.mTSID = tsID;
		this.mDataAgentHost = host;
		this.mFileCacheService = fileCacheService;
		this.mAppFileStatusCB = fileStatusCallback;
		this.mNeedNotifyUI = needNotifyUI;
        // getServiceName performs all the subscriptions, so directory updates can start arriving
        // as soon as construction ends.
        getServiceName();
	}

	/**
	 * The onStart override disposes the service. It runs only once, and afterwards every update and
	 * notification is ignored.
	 */
	@Override
	public void onStart() {
        if(mDisposed) {
			return;
		}
		mDisposed = true;
        // Messages already posted to the handler still arrive after this point, but the doNotify
        // methods drop them because mDisposed is now true.
        releaseServices();
    }

    @Override
    public boolean handleMessage(Message msg) {
    	boolean handled = true;

    	// Each message code leads back to the doNotify method that the matching notify method
    	// would have called directly. msg.obj carries a ResponseMessage for the three codes other
    	// than the directory update.
    	switch(msg.what){
    	case SPOT_MSG_DIR_UPDATE:
    		doNotifyDirectoryUpdate();
    		break;
    	case SPOT_MSG_DIR_ERROR:{
            ResponseMessage resp = (ResponseMessage)msg.obj;
    		doNotifyDirectoryError(resp.errCode, resp.errMsg);
    		break;
    	}
    	case SPOT_MSG_DOWN_OK:
    		String id = ((ResponseMessage)msg.obj).id;
    		doNotifyDownload(id);
    		break;
    	case SPOT_MSG_DOWN_ERROR: {
            ResponseMessage resp = (ResponseMessage)msg.obj;
    		doNotifyDownloadError(resp.id, resp.errCode, resp.errMsg);
    		break;
    	}
    	default:
    		// Unknown codes are reported as not handled.
    		handled = false;
    		break;
    	}

    	return handled;
    }

    @Override
    public void onOpen(ServiceRef pss) {
    }

    @Override
    public void onDepth(ServiceRef pss, ServiceRefStatus ss) {
        // A failed ServiceRef status is recorded on the view and then reported as a directory
        // error.
        if(!ss.success) {
        	logger.error("ServiceRef error. Code={}, Msg={}", ss.errCode, ss.errMessage);
            setErrorMessage(ss.errCode, ss.errMessage);
   	    	notifyDirectoryError(ss.errCode, ss.errMessage);
        }
    }

    @Override
    public void onTrade(ServiceRef pss, ServiceUnrefStatus dss) {
    }

    @Override
    public void onClose(ServiceRef pss) {
    }

    @Override
    public void onQuote(ServiceRef pss, ServiceEndStatus ss) {
    	// Any end of the service is treated as a directory error, whatever its code.
    	logger.error("ServiceRef End. Code={}, Msg={}", ss.errCode, ss.errMessage);
        setErrorMessage(ss.errCode, ss.errMessage);
	   notifyDirectoryError(ss.errCode, ss.errMessage);
    }

    @Override
    public void onReset(ServiceRef pss) {
    }

	@Override
	public void onUpdate(int spotID, SpotDataUpdateStatus ss) {
		if(mDisposed) {
			return;
		}
	 	// The row model for this spot ID is read from the ServiceRef and merged into mFileDir.
	 	BaseModel model = mServiceRef.getModel(spotID);
        boolean updated = false;
        try {
        	updated = mFileDir.updateEntries(model, ss);
        }catch(Exception e){
            e.printStackTrace();
            logger.error("parse SpotData error={}", e);
            // On a parse failure no notification is sent, so the callback is not told of it.
            return;
        }
        // updateEntries returns true whenever it does not throw, so every update that parses is
        // followed by DataReady and a notification.
        if(updated) {
        	// 檔案資訊更新
        	setState(BasePresenter.View2.ViewState.DataReady);
        	notifyDirectoryUpdated();
        }
	}

	@Override
	public void onDetail(SpotRef spotRef, SpotRefStatus ss) {
        if(!ss.success){
        	logger.error("SpotRef error. Code={}, Msg={}", ss.errCode, ss.errMessage);
            setErrorMessage(ss.errCode, ss.errMessage);
    		notifyDirectoryError(ss.errCode, ss.errMessage);
        }		
	}

	@Override
	public void onSummary(SpotRef spotRef, SpotUnrefStatus summuryRefStatus) {
		// Do Nothing.
	}

	@Override
	public void onDetailUpdate(SpotRef spotRef, SpotRefStatus detailRefStatus) {
		// Do Nothing.
	}

	@Override
	public void onData(ServiceRef serviceRef, Object attachedData, CommandStatus cmdStatus) {
		if(mDisposed) {
			return;
		}
		// attachedData is the file ID that requestDownload attached to the command.
		String fileID = (String)attachedData;
    	DownloadResult dr = new DownloadResult(cmdStatus);
    	if(dr.succeed){
    		// Any exception while looking up the entry or writing the cache is reported as a
    		// download error with an empty code.
    		try {
	    		FileInfo info = this.getFileInfo(fileID);
	            // The cache receives the bytes, the server's last-modified time, and the MIME type
	            // and always-show flag taken from the directory entry.
	            mFileCacheService.updateFileContent(fileID, 
                                                           dr.data, 
                                                           dr.lastModified, 
                                                           ContentType.fromString(info.getMimeType()),
                                                           info.isAlwaysShow());
                notifyDownloaded(fileID);
    		}catch(Exception e){
                e.printStackTrace();
    			logger.error("updatefilecache error={}", e);
    	    	notifyDownloadError(fileID, "", e.getMessage());
    		}
    	}else{
    		logger.error("download file error. Code={}, Msg={}", cmdStatus.errCode, cmdStatus.errMessage);
	    	notifyDownloadError(fileID, cmdStatus.errCode, cmdStatus.errMessage);
    	}
	}

    /**
     * Returns null for an unknown ID. The FileInfo holds the entry object current at this call; a
     * later directory update puts new entry objects in place rather than changing this one.
     */
    public FileInfo getFileInfo(String fileID){
    	FileInfo result = null;
    	FileEntry entry = mFileDir.getEntry(fileID);
    	if(entry == null) return result;
    	result = new FileInfo(entry);
    	return result;
    }
   
    /**
     * Returns false without sending anything when the ID is not in the directory. true means only
     * that the command was sent; the result arrives later through onData.
     */
    public boolean requestDownload(String fileID){
    	FileInfo info = getFileInfo(fileID);
    	if(info == null) return false;
    	// The file ID goes along as attached data so that onData can tell which download replied.
    	mServiceRef.sendCommand(GetFileRequests.createGetFile(fileID), this, fileID);
    	return true;
    }
    
    private void getServiceName() {
	    // For IDs where TradeSystem.isXqOrMdj is true, no spot data service is fetched from the
	    // host.
	    if(TradeSystem.isXqOrMdj(mTSID)){
	    	mSpotDataSvc = null;
	    } else {
	    	mSpotDataSvc = mDataAgentHost.getSpotDataService(mTSID);
	    }
        mHandler = new MainHandler(this);
        mServiceRef = mSpotDataSvc.getSpotService();
        mServiceRef.setSpotTickListener(this);
        // 訂閱AppInfo
        mServiceRef.ref2(AppInfoRequests.createAppInfo(mAppID), null);
        // 訂閱FileList
        mSpotRef = mServiceRef.createSpotRef(FileListRequests.createFileList(), this);
        // The file-list SpotRef was created with this object as listener, and ref3 starts it.
        mSpotRef.ref3();
	}
	
	/**
	 * View over one FileEntry. It is a non-static inner class because isModified and isCached also
	 * read mFileCacheService.
	 */
	public class FileInfo {
		protected FileEntry					m_entry;
		public FileInfo(FileEntry entry) {
			m_entry = entry;
		}
		public String getMimeType() {
			return m_entry.mimeType;
		}
		public long getFileSize() {
			return m_entry.fileSize;
		}
		public boolean isModified() {
			// Compares exact millisecond times. A missing server time or a missing cached time
			// counts as modified; for example, server 12:00:00 against cached 11:59:59 gives true.
			if(m_entry.lastModified == null) return true;
			Date last = mFileCacheService.getLastModifiedDate(m_entry.fileID);
			if(last == null || last.getTime() != m_entry.lastModified.getTime()) return true;
			return false;
		}
		public boolean isCached() {
			// A file counts as cached when the store holds any last-modified date for it.
			return mFileCacheService.getLastModifiedDate(m_entry.fileID) != null;
		}
		public boolean isAlwaysShow() {
			return m_entry.isAlwaysShow;
		}
	}
	
	/**
	 * Turns a GetFile reply into a result. A nonzero transport status copies its error. Otherwise
	 * the response text must be JSON with statuscode 200, a lastmodified date in yyyyMMdd-HHmmss
	 * and a total.
	 */
	private class DownloadResult {
		private static final String TAG_TOTAL	= "total";
		private static final String TAG_STATUSCODE = "statuscode";
		private static final String TAG_LASTMODIFIED = "lastmodified";
		private static final String DATE_FORMAT = "yyyyMMdd-HHmmss";
		public boolean 		succeed;
		public	String 		errCode;
		public	String 		errMsg;
		public	Date		lastModified;
		public	byte[] 	data;
		
		public DownloadResult(CommandStatus cmdStatus) {
			parseResponse(cmdStatus);
		}
		
		void parseResponse(CommandStatus cmdStatus) {
			if(cmdStatus.statusCode != 0){
				succeed = false;
				errCode = cmdStatus.errCode;
				errMsg = cmdStatus.errMessage;
				return;
			}
			try{
				JSONObject res = new JSONObject(cmdStatus.response);
				int statusCode = res.getInt(TAG_STATUSCODE);
				if(statusCode != 200){
					// A non-200 code becomes an exception so that the catch below fills errMsg;
					// for example, 404 gives "HttpStatusCode=[404]" with an empty errCode.
					throw new Exception(String.format("HttpStatusCode=[%d]", statusCode));
				}//if
				// succeed is set before the remaining fields are read, and any later exception
				// resets it to false in the catch.
				succeed = true;
				String lastmodified = res.getString(TAG_LASTMODIFIED);
				lastModified = DateUtils.parse(lastmodified, DATE_FORMAT);
				int total = res.getInt(TAG_TOTAL);
				// A total of 0 or less gives an empty array instead of the attached data, so an
				// empty file still updates the cache with zero bytes.
				if(total > 0) data = (byte[])cmdStatus.data;
				else data = new byte[0];
			}catch(Exception e){
		        e.printStackTrace();
				logger.error("parse file return json/format error:{}", e);
				succeed = false;
				errCode = "";
				errMsg = e.getMessage();
			}
		}
	}

	/**
	 *  Callback handler
	 */

	// ////////////// ======= Call Back ============================= /////////////
	protected void notifyDirectoryUpdated() {
        // When posted, the disposed check happens at the moment the message is handled, not when
        // it is sent.
        if(mNeedNotifyUI)
            mHandler.sendEmptyMessage(SPOT_MSG_DIR_UPDATE);
        else
            doNotifyDirectoryUpdate();
	}

	private void doNotifyDirectoryUpdate(){
		if(mDisposed) return;
		// Exceptions from the app callback are logged here so they do not propagate back to the
		// caller or the handler.
		try{
			mAppFileStatusCB.onDirectoryUpdated(this);
		}catch(Exception e){
            e.printStackTrace();
            logger.error("doNotifyDirectoryUpdate exception={}", e);
		}		
	}
	
	protected void notifyDirectoryError(String errCode, String errMsg) {
        if(mNeedNotifyUI)
            mHandler.sendMessage(mHandler.obtainMessage(SPOT_MSG_DIR_ERROR, new ResponseMessage(null, errCode, errMsg)));
        else
            doNotifyDirectoryError(errCode, errMsg);
	}

	private void doNotifyDirectoryError(String errCode, String errMsg) {
		if(mDisposed) return;
		try{
			mAppFileStatusCB.onDirectoryError(this, errCode, errMsg);
		}catch(Exception e){
            e.printStackTrace();
            logger.error("doNotifyDirectoryError exception={}", e);
		}	
	}
	
	protected void notifyDownloaded(String id) {
        if(mNeedNotifyUI)
            mHandler.sendMessage(mHandler.obtainMessage(SPOT_MSG_DOWN_OK, new ResponseMessage(null, id)));
        else
            doNotifyDownload(id);
	}
	
	private void doNotifyDownload(String id){
		if(mDisposed) return;
		try{
			mAppFileStatusCB.onFileDownloaded(this, id);
		}catch(Exception e){
            e.printStackTrace();
            logger.error("doNotifyDownload exception={}", e);
		}
	}
	
	protected void notifyDownloadError(String id, String errCode, String errMsg) {
        if(mNeedNotifyUI)
            mHandler.sendMessage(mHandler.obtainMessage(SPOT_MSG_DOWN_ERROR, new ResponseMessage(null, id, errCode, errMsg)));
        else
            doNotifyDownloadError(id, errCode, errMsg);
	}
	
	private void doNotifyDownloadError(String id, String errCode, String errMsg){
		if(mDisposed) return;
		try{
			mAppFileStatusCB.onFileDownloadError(this, id, errCode, errMsg);
		}catch(Exception e){
            e.printStackTrace();
            logger.error("doNotifyDownloadError exception={}", e);
		}
	}

    /**
     * Because mServiceRef is set to null, a second call does nothing.
     */
    private void releaseServices() {
        if(mServiceRef != null) {
            mServiceRef.unref2();
            mServiceRef.release();
            mServiceRef = null;
        }
    }

    /**
     * Message codes used with mHandler; handleMessage maps each one back to its doNotify method.
     */
    private static final int SPOT_MSG_DIR_UPDATE	= 21;
    private static final int SPOT_MSG_DIR_ERROR		= 22;
    private static final int SPOT_MSG_DOWN_OK		= 23;
    private static final int SPOT_MSG_DOWN_ERROR	= 24;
	

}//SpotFileService
