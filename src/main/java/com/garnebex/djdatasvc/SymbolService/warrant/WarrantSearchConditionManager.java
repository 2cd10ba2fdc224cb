/*
 * Keeps warrant search condition lists for seven fixed indexes, along with default search
 * settings. refresh asks the data storage for the cached defaults, passing itself under the key
 * WARRANT_SEARCH2, and starts one WarrantConditionFetcher per index. Fetch replies are posted to
 * the main thread and collected in a download map. Once that map holds an entry for every index,
 * it is copied into the map that queries read. Queries return deep copies, except getConditions.
 * search uploads through a WarrantConditionSaver with this manager as host handler, so successful
 * saves update the stored lists.
 */
package com.garnebex.djdatasvc.SymbolService.warrant;

import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.warrant.ResultHandler;
import com.garnebex.djcore.data.warrant.WarrantCallbacks;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrant.model.WarrantSearch;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.UserDataVersionManager;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>權證搜尋條件管理員</p>
 */
public class WarrantSearchConditionManager implements EventCallback, WarrantCallbacks.Listener, ResultHandler, ConditionManager {
	private final static Logger logger = LoggerFactory.getLogger(WarrantSearchConditionManager.class);
	/**
	 * Its length, seven, is the count that marks a download round complete and caps the reported
	 * progress.
	 */
	private final static String[] WARRANT_CONDITION_LIST = { "WARRANTSEARCH1", "WARRANTSEARCH2", "WARRANTSEARCH3",
			"WARRANTSEARCH4", "WARRANTSEARCH5", "WARRANTSYMBOL", "WARRANTBROKER" };
	private final static String WarrantSameBaseConditionID = "WARRANTSYMBOL"; // 標的相同權證
	private final static String WarrantSameBrokerConditionID = "WARRANTBROKER"; // 同證券商權證
	private final static String DefaultWarrantSearchConditionIDPrefix = "WARRANTSEARCH";

	protected DataProvider mIAppServiceHost = null;
	/**
	 * The lists served by findCondition. They are filled only by a complete download round or a
	 * successful save.
	 */
	private HashMap<String, ConditionList> mWarrantSearchConditionListMap = new HashMap<String, ConditionList>();
	/**
	 * Holds every fetch outcome per index, with an empty list for failures. It is keyed by index,
	 * so a repeated fetch replaces its entry.
	 */
	private HashMap<String, ConditionList> mWarrantSearchConditionListDownloadMap = new HashMap<String, ConditionList>();
	private ConditionManager.ProgressListener mDownloadFinishedCallback = null;
	private ConditionManager.Callback mWarrantSearchConditionChangedCallback = null;

	private WarrantSearch mWarrantSearchDefault = null;

	public void setHost(DataProvider aIAppServiceHost) {
		this.mIAppServiceHost = aIAppServiceHost;
	}

	/**
	 * Clears the callbacks and both maps but keeps mWarrantSearchDefault, so refresh will not
	 * reload the defaults afterwards.
	 */
	public void reset() {
		this.mDownloadFinishedCallback = null;
		this.mWarrantSearchConditionChangedCallback = null;
		// Both maps are cleared, so after reset only new answers are counted.
		this.mWarrantSearchConditionListDownloadMap.clear();
		this.mWarrantSearchConditionListMap.clear();
	}

	@Override
	public void setListener(ConditionManager.ProgressListener iDownloadCallback) {
		this.mDownloadFinishedCallback = iDownloadCallback;
	}

	public void setChangedCallback(ConditionManager.Callback iConditionChangedCallback) {
		this.mWarrantSearchConditionChangedCallback = iConditionChangedCallback;
	}

	@Override
	public void refresh() {
		// Only requested while no defaults are loaded. onResult(Object) parses the InputStream it
		// receives into mWarrantSearchDefault.
		if (this.mWarrantSearchDefault == null) {
			this.mIAppServiceHost.getDataStorage().saveCache("WARRANT_SEARCH2", WarrantSearchConditionManager.this);
		}

		// Each fetcher reports back through onConditionLoaded or onValueSet.
		for (int i = 0; i < WARRANT_CONDITION_LIST.length; ++i) {
			// 自行取得權證搜尋條件
			new WarrantConditionFetcher(mIAppServiceHost).fetch(WARRANT_CONDITION_LIST[i], WarrantSearchConditionManager.this);
		}
	}

	@Override
	public ConditionList findCondition(String strConditionName) {
		if (strConditionName == null) {
			return null;
		}
		// An unknown name gives null. Otherwise a deep copy is returned, so caller edits do not
		// reach the stored list.
		ConditionList list = mWarrantSearchConditionListMap.get(strConditionName);
		return copyConditionList(list);
	}

	@Override
	public ConditionList getCurrentList() {
		if (this.mWarrantSearchDefault == null) {
			logger.error("mWarrantSearchDefault is null");
			return null;
		}
		return copyConditionList(this.mWarrantSearchDefault.mDefaultConditionList);
	}

	@Override
	public ConditionList getRootList() {
		if (this.mWarrantSearchDefault == null) {
			logger.error("mWarrantSearchDefault is null");
			return null;
		}

		// Each auto value's ID is mapped to a StockField, and its SetValue is written into the
		// matching condition of the copy. The stored defaults stay unchanged.
		ConditionList list = copyConditionList(this.mWarrantSearchDefault.mDefaultConditionList);
		for (Condition c : this.mWarrantSearchDefault.mAutoValueList) {
			StockField key = StockField.fromValue(c.ID);
			list.findCondition(key).SetValue = c.SetValue;
		}
		return list;
	}

	@Override
	public List<Condition> getConditions() {
		if (this.mWarrantSearchDefault == null) {
			logger.error("mWarrantSearchDefault is null");
			return null;
		}
		// The history list is returned as stored, not copied.
		return this.mWarrantSearchDefault.mDefaultHistoryList;
	}

	@Override
	public void onConditionLoaded(WarrantCallbacks callbacks, final String index, final ConditionList list) {
		// Posted to the main thread so both maps are only changed there.
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				// 取得特定權證搜尋條件
				logger.info("onGetWarrantSearchConditionCallbackOK {}", index);
				mWarrantSearchConditionListDownloadMap.put(index, list);
				checkAllDownloaded();
			}
		});
	}

	@Override
	public void onValueSet(WarrantCallbacks callbacks, final String index, final String message) {
		MainThread.post(new Runnable() {
			public void run() {
				// 取得特定權證搜尋條件失敗
				logger.info("onGetWarrantSearchConditionCallbackFailed {}", index);
				// A failed fetch still stores an empty list, so that index counts toward
				// completion.
				mWarrantSearchConditionListDownloadMap.put(index, new ConditionList());
				checkAllDownloaded();
			}
		});
	}

	private void checkAllDownloaded() {
		// The download map is not cleared afterwards, so once all seven are present every later
		// reply copies it again. For example, a first round after reset reports progress (7,0) for
		// replies one to six and (7,7) for the seventh.
		if (mWarrantSearchConditionListDownloadMap.size() == WARRANT_CONDITION_LIST.length) {
			mWarrantSearchConditionListMap.putAll(mWarrantSearchConditionListDownloadMap);
		}
		if (mWarrantSearchConditionListDownloadMap.size() > WARRANT_CONDITION_LIST.length) {
			logger.error("mWarrantSearchConditionListDownloadMap size wrong {} {}", mWarrantSearchConditionListDownloadMap.size(),
					mWarrantSearchConditionListDownloadMap.keySet());
		}
		logger.debug("checkAllDownloaded callback");
		if (mDownloadFinishedCallback != null) {
			int size = mWarrantSearchConditionListMap.size();
			// Progress is the size of the stored map, capped at the list length.
			int finish = size > WARRANT_CONDITION_LIST.length ? WARRANT_CONDITION_LIST.length : size;
			mDownloadFinishedCallback.onProgress(WARRANT_CONDITION_LIST.length, finish);
		}
		// A change notice follows every reply, not only the one that completes the round.
		notifyConditionChanged();
	}

	@Override
	public void onResult(Object obj) {
		try {
			// The result is expected to be an InputStream. Any other type throws, and the
			// exception is only logged.
			final InputStream is = (InputStream) obj;
			if (is == null) {
				return;
			}

			byte[] bytes = AppFileUtil.readBytes(is);
			if (bytes == null || bytes.length <= 0) {
				return;
			}
			final String body = new String(bytes, Charsets.UTF_8);

			// Drops any text before the first '<'. For example, "ab<x/>" becomes "<x/>", while an
			// index of 0 or -1 keeps the whole body.
			int idx = body.indexOf("<");
			final String xml = (idx > 0) ? body.substring(idx) : body;
			this.mWarrantSearchDefault = DjHelper.readXmlString(WarrantSearch.class, xml);
		} catch (Exception e) {
			logger.error("{}", e);
		}
	}

	@Override
	public void onError(ErrorInfo error) {
		logger.error("{}", error);
	}

	@Override
	public void onResult(String index, boolean isSuccess, String message, ConditionList list) {
		if (isSuccess) {
			if (list != null) {
				// Stores the saved list object itself, not a copy, so it replaces that index's
				// entry until the next complete download round.
				this.mWarrantSearchConditionListMap.put(index, list);
			}
		}
	}

	@Override
	public void search(String index, ConditionList list, ResultHandler callback) {
		// A new saver is used for each call, with this manager as host handler so a successful
		// save lands in the stored map.
		new WarrantConditionSaver(mIAppServiceHost, this).save(index, list, callback);
	}

	private ConditionList copyConditionList(ConditionList list) {
		if (list == null) {
			return null;
		}
		ConditionList newList = new ConditionList();
		newList.Name = list.Name;
		newList.conditions = null;
		// An empty or null conditions list becomes null in the copy.
		if (list.conditions != null && list.conditions.size() > 0) {
			newList.conditions = new ArrayList<Condition>();
			for (Condition c : list.conditions) {
				newList.conditions.add(copyCondition(c));
			}
		}
		return newList;
	}

	private Condition copyCondition(Condition c) {
		Condition copy = new Condition();
		copy.ID = c.ID;
		copy.Name = c.Name;
		copy.Key = c.Key;
		copy.AllValue = c.AllValue;
		copy.SetValue = c.SetValue;
		// The copy always has a non-null items list, even when the source's items list is null.
		copy.items = new ArrayList<ConditionItem>();
		if (c.items != null) {
			for (ConditionItem i : c.items) {
				ConditionItem newItem = new ConditionItem();
				newItem.Type = i.Type;
				newItem.Param = i.Param;
				newItem.Key = i.Key;
				newItem.Value = i.Value;
				newItem.Name = i.Name;
				copy.items.add(newItem);
			}
		}
		// 有些 object 會是 null，如 condition.actionSheetCondition
		if (c.actionSheetCondition != null) {
			// The nested condition is deep copied by the same rule.
			copy.actionSheetCondition = copyCondition(c.actionSheetCondition);
		}
		return copy;
	}

	/**
	 * 權證搜尋條件名單改變了
	 */
	protected void notifyConditionChanged() {
		if (this.mWarrantSearchConditionChangedCallback == null) {
			return;
		}

		MainThread.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because reset can clear the callback before the posted task runs.
				if (mWarrantSearchConditionChangedCallback != null) {
					mWarrantSearchConditionChangedCallback.onDone();
				}
			}
		});
	}

	@Override
	public void setSelected(String index) {
		// Fetches a single index. Its reply goes into the download map the same way as a refresh
		// reply.
		new WarrantConditionFetcher(mIAppServiceHost).fetch(index, this);
	}

	public void resetWarrantConditions() {
		for (int i = 0; i < WARRANT_CONDITION_LIST.length; ++i) {
			// Sets every index's stored revision to "0".
			UserDataVersionManager.getInstance().setLastVersion(WARRANT_CONDITION_LIST[i], "0");
		}
	}

}
