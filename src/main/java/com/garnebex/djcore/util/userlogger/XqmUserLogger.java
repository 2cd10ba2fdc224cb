/*
 * Collects user-action log entries and uploads them in encrypted batches once the server config
 * has arrived. After start, a WebUserApi SystemEvent supplies the LogRequester, and its public-key
 * response sets the size budget and key, creates the UserLogStore and starts the upload timer.
 * insertLog posts entries to the worker, and handleMessage stores, uploads or clears by message
 * code. A failed config fetch clears mEnable, which turns the logger off.
 */
package com.garnebex.djcore.util.userlogger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.event.TrackEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.request.LogRequester;
import com.garnebex.djcore.util.userlogger.crypto.AesEncryptor;
import com.garnebex.djcore.util.userlogger.crypto.RsaEncryptor;
import com.garnebex.djcore.util.userlogger.datamodel.LogResult;
import com.garnebex.djcore.util.userlogger.datamodel.PublicKeyResult;
import com.garnebex.djcore.util.userlogger.datamodel.log.LogPayload;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XqmUserLogger implements Handler.Callback {
	private static final boolean DBG = true;
	private static final int DEFAULT_MAXIMUM_SIZE = 512;
	private static final int DEFAULT_ACTSIZE_THRESHOLD = 0;
	private static final String DEFAULT_LOG_ENCODING = "UTF8";
	private static final String DEFAULT_DATA_TYPE = "1";
	private static final String DEFAULT_IS_COMPRESSED = "0";
	private static final String DEFAULT_AES_KEY_TYPE = "1";
	private static final String DEFAULT_PUBLIC_KEY_TYPE = "0";
	private static final String RANDOM_KEY_TABLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final int MSG_REPORT = 1;
	private static final int MSG_UPLOAD = 2;
	private static final int MSG_CLEAR = 3;
	private static final String BEGIN_PUBLIC_KEY_TOKEN = "-----BEGIN PUBLIC KEY-----";
	private static final String END_PUBLIC_KEY_TOKEN = "-----END PUBLIC KEY-----";
	private static XqmUserLogger gInstance = new XqmUserLogger();
	private Logger logger = LoggerFactory.getLogger(XqmUserLogger.class);
	/**
	 * Filled by addHeaders. uploadLogs and MSG_REPORT read the UserID, AppID, Res, OS, Ver, Lang
	 * and Host keys from it.
	 */
	private LinkedHashMap<String, String> mHeader = new LinkedHashMap<>();
	private LogRequester mUserApiObj;
	private UserLogStore mUserLogData;
	private UserLogHandler mLoggerWorker;
	private Context mContext;
	private int mMaximumSizeKB;
	private String mPublicKey;
	private boolean mAlreadyBegin = false;
	/**
	 * Cleared by shutdown. While it is false, insertLog, uploadLogs, stop, destroy and the
	 * WebUserApi event do nothing.
	 */
	private boolean mEnable = true;

	private XqmUserLogger() {
	}

	public static XqmUserLogger getInstance() {
		return gInstance;
	}

	/**
	 * Must run before insertLog, which uses mLoggerWorker without a null check. A second call is
	 * ignored until stop clears mAlreadyBegin.
	 */
	public void start(Context context) {
		if (mAlreadyBegin) {
			return;
		}

		EventBus.register(gInstance);
		XqmUserUrlComposer.getInstance().register();

		mContext = context;
		mLoggerWorker = new UserLogHandler(this, MSG_UPLOAD);
		mAlreadyBegin = true;
	}

	public void addHeaders(Map<String, String> headers) {
		for (String key : headers.keySet()) {
			mHeader.put(key, headers.get(key));
		}
	}

	public void flush() {
		if (mLoggerWorker != null) {
			mLoggerWorker.startUploadTimer();
		}
	}

	public void pause() {
		if (mLoggerWorker != null) {
			mLoggerWorker.stopUploadTimer();
		}
	}

	public void stop() {
		if (mEnable) {
			if (mLoggerWorker != null) {
				mLoggerWorker.stopUploadTimer();
				mLoggerWorker.removeDefaultMessages();
			}

			XqmUserUrlComposer.getInstance().unregister();

			// Without a store, later MSG_REPORT entries and uploads are ignored until a new config
			// response creates one.
			mUserLogData = null;

			mAlreadyBegin = false;
		}
	}

	public void destroy() {
		if (mEnable) {
			if (mLoggerWorker != null) {
				mLoggerWorker.clearHandler();
				mLoggerWorker = null;
			}

			EventBus.unregister(gInstance);

			mContext = null;
		}
	}

	/**
	 * Without a requester, or when the key request fails, the logger shuts itself down; on success
	 * the flow continues in handleConfigResponse.
	 */
	private void fetchConfig() {
		if (mUserApiObj != null) {
			mUserApiObj.getPublicKey(DEFAULT_PUBLIC_KEY_TYPE, new RequestCallback<String>() {
				@Override
				public void onSuccess(Response<String> result) {
					handleConfigResponse(result);
				}

				@Override
				public void onError(ServiceException e) {
					ErrorInfo errorInfo = DjHelper.toErrorResult(e);
					logger.error("{}", errorInfo.mErrMsg);
					shutdown();
				}
			});
		} else {
			shutdown();
		}
	}

	private void handleConfigResponse(Response response) {
		// Runs even if parsing threw, in which case the earlier size and key stay in place
		// (initially 0 and null).
		parseConfig(response);

		if (mUserLogData == null) {
			mUserLogData = new UserLogStore();
		}

		if (mLoggerWorker != null) {
			mLoggerWorker.startUploadTimer();
		}
	}

	private void parseConfig(Response response) {
		try {
			PublicKeyResult root = DjHelper.readXml(PublicKeyResult.class, response.getStream());

			if (!DjHelper.isNullOrEmpty(root.EMaxSize.Value)) {
				mMaximumSizeKB = Integer.parseInt(root.EMaxSize.Value);
			} else {
				mMaximumSizeKB = DEFAULT_MAXIMUM_SIZE;
			}

			if (root.PublicKey == null) {
				mPublicKey = "";
			} else {
				// Strips the PEM begin and end markers and the surrounding whitespace, so only the
				// key body reaches RsaEncryptor.
				mPublicKey = root.PublicKey.replace(BEGIN_PUBLIC_KEY_TOKEN, "").replace(END_PUBLIC_KEY_TOKEN, "").trim();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error("{}", e1);
		}
	}

	private void shutdown() {
		// These teardown steps run before mEnable is cleared, because stop and destroy do nothing
		// once it is false.
		pause();
		stop();
		destroy();
		mEnable = false;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Does nothing when the app has no UserLogInfo. Otherwise the event carries UserLogInfo.copy
	 * of it, not the shared instance that putValue writes to.
	 */
	public static void postEvent(TrackEvent.TrackEventKind eventKind, Object senderObj, Object eventObj) {
		UserLogInfo logInfo = AppContextHolder.getAppUserLogInfo();
		if (logInfo != null) {
			UserLogInfo copyLogInfo = UserLogInfo.copy(logInfo);
			EventBus.post(new TrackEvent(eventKind, copyLogInfo, senderObj, eventObj));
		}
	}

	public static void putValue(UserLogInfo.InfoKey key, String value) {
		UserLogInfo logInfo = AppContextHolder.getAppUserLogInfo();
		if (logInfo != null) {
			logInfo.put(key, value);
		}
	}

	/**
	 * senderObj must not be null, because its class name is logged. Entries reach the store only
	 * in handleMessage, and are dropped there until a config response has created mUserLogData.
	 */
	public void insertLog(String url, LinkedTreeMap<String, String> params, Object senderObj) {
		if (mEnable) {
			logger.debug("insert a log...url: {}, sender: {}", url, senderObj.getClass().getSimpleName());
			if (params != null) {
				for (String key : params.keySet()) {
					logger.debug("insert a log...params key:{}, value:{}", key, params.get(key));
				}
			}

			LogEntry logEntry = new LogEntry(url, params, senderObj);
			mLoggerWorker.sendMessage(logEntry, MSG_REPORT);
		}
	}

	private void uploadLogs() {
		if (!mEnable) {
			return;
		}

		if (mUserLogData == null) {
			return;
		}

		// The same pretty-printed form is measured and sent, so the measured sizes include its
		// whitespace.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		String userID = mHeader.get("UserID");

		String tmpActKey = DEFAULT_AES_KEY_TYPE;

		LogPayload clientRpt = new LogPayload();
		clientRpt.appID = mHeader.get("AppID");
		clientRpt.userID = userID;
		clientRpt.res = mHeader.get("Res");
		clientRpt.osVer = mHeader.get("OS");
		clientRpt.appVer = mHeader.get("Ver");
		clientRpt.lang = mHeader.get("Lang");
		clientRpt.host = mHeader.get("Host");

		String clientRptJson = gson.toJson(clientRpt);

		float headerSize = measureSizeKB(clientRptJson, "headertmp", ".log");
		// The rest of the budget goes to entries: with a 512 KB limit and a 0.7 KB header,
		// queryLogs gets (long) 511.3 = 511.
		long actLimitKB = (long) (mMaximumSizeKB - headerSize);

		Set<com.garnebex.djcore.util.userlogger.datamodel.log.LogEntry> actNodes = mUserLogData.queryLogs(userID, actLimitKB);
		String actNodesJson = gson.toJson(actNodes);

		float actSize = measureSizeKB(actNodesJson, "acttmp", ".log");

		if (actNodes.size() > 0) {
			if (!(actSize < DEFAULT_ACTSIZE_THRESHOLD)) {
				for (com.garnebex.djcore.util.userlogger.datamodel.log.LogEntry actNode : actNodes) {
					clientRpt.acts.add(actNode);
				}

				String rawClientData = gson.toJson(clientRpt);
				// Each upload uses a fresh 32-byte key for the JSON. That key is encrypted with
				// the server's public key and sent as uppercase hex next to the message.
				byte[] aesKey = generateRandomKey();
				String encodedMsg = AesEncryptor.encrypt(aesKey, rawClientData);
				byte[] encryptedAesKey = RsaEncryptor.encrypt(aesKey, mPublicKey);
				String encryptedAesKeyHex = toHex(encryptedAesKey);

				logger.debug("-----------------user log start---------------------");
				logger.debug("header size...{}", headerSize);
				logger.debug("act size...{}", actSize);
				logger.debug("Client Side log...{}", rawClientData);
				logger.debug("-----------------user log end-----------------------");

				if (mUserApiObj != null) {
					mUserApiObj.uploadData(tmpActKey, encryptedAesKeyHex, DEFAULT_DATA_TYPE, DEFAULT_IS_COMPRESSED, DEFAULT_LOG_ENCODING, encodedMsg, new RequestCallback<String>() {
						@Override
						public void onSuccess(Response<String> result) {
							try {
								LogResult response = DjHelper.readXml(LogResult.class, result.getStream());
								int rspCode = Integer.parseInt(response.Code);
								logger.debug("result code: {}", rspCode);
								// A non-negative code, or a batch larger than the whole budget,
								// empties the store. On an error code, a parse failure or a
								// transport error, the entries stay stored.
								if (rspCode >= 0 || actSize > mMaximumSizeKB) {
									mUserLogData.cleanUp();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

						@Override
						public void onError(ServiceException e) {
							ErrorInfo errorInfo = DjHelper.toErrorResult(e);
							logger.error("{}", errorInfo.mErrMsg);
						}
					});
				}
			}
		}
	}

	/**
	 * Measures size by writing the string to a temp file in the app's files directory and reading
	 * its length, so 2048 bytes give 2.0. Any exception, including one from the null context after
	 * destroy, yields 0.
	 */
	private float measureSizeKB(String testString, String prefix, String suffix) {
		float kb = 0.0f;
		try {
			File tempFile = File.createTempFile(prefix, suffix, mContext.getFilesDir());
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
			bw.write(testString);
			bw.close();
			kb = (float) tempFile.length() / 1024.0f;

			boolean result = tempFile.delete();
			if (!result) {
				tempFile.deleteOnExit();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0.0f;
		}

		return kb;
	}

	/**
	 * Each of the 32 characters is drawn uniformly from the table with SecureRandom. The table is
	 * all ASCII, so UTF-8 yields 32 bytes.
	 */
	private byte[] generateRandomKey() {
		SecureRandom sr = new SecureRandom();
		int keySize = 32;
		StringBuilder result = new StringBuilder(keySize);

		int length = RANDOM_KEY_TABLE.length();
		for (int begin = 0; begin < keySize; begin++) {
			result.append(RANDOM_KEY_TABLE.charAt(sr.nextInt(length)));
		}

		try {
			return result.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return new byte[]{};
		}
	}

	private String toHex(byte[] src) {
		char[] HEXTABLE = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'

		};

		char[] chars = new char[2 * src.length];
		for (int j = 0; j < src.length; j++) {
			// The mask maps negative bytes into 128..255, so both nibble indexes stay within
			// 0..15: byte -1 becomes 0xff and prints as "FF".
			int v = src[j] & 0xff;
			chars[2 * j] = HEXTABLE[v >>> 4];
			chars[2 * j + 1] = HEXTABLE[v & 0xf];
		}
		return new String(chars);
	}

	public void onEvent(SystemEvent event) {
		switch (event.mKind) {
			// Each such event replaces the requester and fetches the config again.
			case WebUserApi:
				if (mEnable) {
					mUserApiObj = (LogRequester) event.mTypeObj;
					fetchConfig();
				}
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_REPORT:
				if (mUserLogData != null) {
					LogEntry entry = (LogEntry) msg.obj;
					// The action time comes from SystemStatus's last update, formatted as
					// yyyyMMdd-HHmmss, not from the device clock.
					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
					Date actDate = SystemStatus.getInstance().getLastUpdate();
					String actTime = dateFormatter.format(actDate);
					mUserLogData.insertLog(mHeader.get("UserID"), actTime, entry.mUrl, entry.mParams);
				}

				break;
			case MSG_UPLOAD:
				uploadLogs();
				break;
			case MSG_CLEAR:
				if (mUserLogData != null) {
					mUserLogData.reset();
				}

				pause();
				break;
			default:
				// Unknown codes return false, so the Handler's own handleMessage still gets the
				// message.
				return false;
		}

		return true;
	}

	/**
	 * Carries one insertLog call's URL, parameters and sender to handleMessage as the message
	 * object.
	 */
	private class LogEntry {
		String mUrl;
		LinkedTreeMap<String, String> mParams;
		@SuppressWarnings("unused")
		Object mSender;

		private LogEntry(String url, LinkedTreeMap<String, String> params, Object sender) {
			mUrl = url;
			mParams = params;
			mSender = sender;
		}
	}
}
