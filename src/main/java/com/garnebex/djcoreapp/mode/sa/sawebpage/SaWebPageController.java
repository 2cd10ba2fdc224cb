/*
 * Holds the state of one SA web page session and derives from it the page title, two page URLs and
 * the symbol list. Parameters arrive through setSaParams, which loads the symbol list and then
 * picks the SA mode from UIConfig. Binding a symbol creates a symbol key whose info replaces the
 * current symbol and recomputes the mode. refreshSession releases the key and resets the fields,
 * while getSaParams snapshots the current state for reuse. One SaJavaScriptApi is created up front
 * and re-pointed at the current symbol code each time getSaData is called.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.Mode;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.ModeMapping;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.quote.column.RecentSymbolGroup;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaWebPageController implements SaSessionModel {

	public static final Logger logger = LoggerFactory.getLogger(SaWebPageController.class);

	private StockDetail mSymbolInfo;
	/**
	 * 商品分析技術
	 */
	private String mApiID = "";
	private String mListID = "";
	private String mSymbolChangeSrc = "";
	private List<String> mSymbolIDList = new ArrayList<>();
	private Mode mSaModeData;
	private SaJavaScriptApi mSaCalenderJavaScriptApi;
	private SymbolKey mSymbolKey;
	// 記錄外層mode位置
	private ModeWindowListener mModeWindowNotify;

	public SaWebPageController() {
		mSaCalenderJavaScriptApi = new SaJavaScriptApi();
	}

	@Override
	public void setSaParams(SaWebPageParam param) {
		mSymbolInfo = param.getSymbolInfo();
		mApiID = param.getApiID();
		mListID = param.getListID();
		mSymbolChangeSrc = param.getSymbolChangeSrc();
		mModeWindowNotify = param.getModeWindowNotify();

		loadSymbolIdList(mSymbolChangeSrc, mListID);
		setupSaModeData();
	}

	@Override
	public String getSymbolId() {
		// Fills the UI title format with the symbol name and the selected mode's text; the text is
		// empty when no mode was found.
		String symbolName = SaApi.getSymbolName(mSymbolInfo);
		String text = "";
		if (mSaModeData != null) {
			text = mSaModeData.text;
		}

		String titleText = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_symbol_sa_view_title_text);
		return String.format(titleText, symbolName, text);
	}

	@Override
	public String getTitle() {
		// Builds the page URL from the selected mode. Every failed check returns an empty string,
		// except missing mode data, which returns the blank page URL.
		String retUrl = "";
		if (mSymbolInfo == null) {
			logger.error("getUrl：SymbolInfo為Null");
			return retUrl;
		}
		// Every URL builder needs the symbol to pass hasMarketType() first, so an unready symbol
		// returns "" rather than an incomplete URL.
		if (!mSymbolInfo.hasMarketType()) {
			logger.info("getUrl：SymbolInfo尚未Ready");
			return retUrl;
		}
		if (mSaModeData == null) {
			logger.warn("getJavaScriptUrl：SaModeData為Null");
			return SaWebViewClient.EMPTY_URL;
		}
		if (DjHelper.isNullOrEmpty(mSaModeData.apiID)) {
			logger.error("getJavaScriptUrl：ApiID為空");
			return retUrl;
		}
		MarketType st = mSymbolInfo.getMarketType();
		if (st == null) {
			logger.error("getUrl：ST為Null");
			return retUrl;
		}
		int st_sst = st.getValue();
		String itemGroupID = SaApi.getItemGroupID(mSymbolInfo, mSaModeData.apiID);
		if (DjHelper.isNullOrEmpty(itemGroupID)) {
			logger.error("getUrl：ItemGroupID為空");
			return retUrl;
		}

		try {
			String symbolCode = mSymbolInfo.getCode();
			int wiType = mSymbolInfo.getSubSymbolType();
			// The server name is set on SaApi, from the current market server's web server, before
			// the URL is built.
			SaApi.setServerName(ServerManager.getCurrentMarketServer().mWebServer);
			retUrl = mSaModeData.buildUrl(symbolCode, st_sst, wiType, itemGroupID, mSaModeData.apiID, "");
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure retUrl keeps its empty value and is returned as is.
			e.printStackTrace();
		}
		return retUrl;
	}

	@Override
	public String getUrl() {
		// Produces the navigate-to-product script URL after the same checks as getTitle, but
		// combines market type and sub type into one number.
		if (mSymbolInfo == null) {
			logger.error("getJavaScriptUrl：SymbolInfo為Null");
			return "";
		}
		if (!mSymbolInfo.hasMarketType()) {
			logger.info("getJavaScriptUrl：尚未Ready");
			return "";
		}
		if (mSaModeData == null) {
			logger.warn("getJavaScriptUrl：SaModeData為Null");
			return SaWebViewClient.EMPTY_URL;
		}
		if (DjHelper.isNullOrEmpty(mSaModeData.apiID)) {
			logger.error("getJavaScriptUrl：ApiID為空");
			return "";
		}
		MarketType st = mSymbolInfo.getMarketType();
		if (st == null) {
			logger.error("getJavaScriptUrl：ST為Null");
			return "";
		}
		// Market value times 1000 plus sub type, so value 2 with sub type 5 gives 2005.
		final int ST_SST = st.getValue() * 1000 + mSymbolInfo.getSubSymbolType();
		final String NavigateToProductUrl = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_sa_symbol_web_mode_js_navigate_to_product_url);
		final String SymbolID = mSymbolInfo.getCode();
		String UrlEncoder = "";
		try {
			// The fixed callback prefix is percent-encoded before going into the format string; if
			// encoding fails, an empty string is passed in its place.
			UrlEncoder = URLEncoder.encode("djcmd://saveWebData?", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger.error("getJavaScriptUrl：UrlEncoder ErrorMessage = {}", e.getMessage());
		}

		return String.format(NavigateToProductUrl, ST_SST, SymbolID, mSaModeData.apiID, UrlEncoder);
	}

	@Override
	public StockDetail getSymbolInfo() {
		return mSymbolInfo;
	}

	@Override
	public String getExchange() {
		// Returns the list ID taken from the parameters.
		return mListID;
	}

	@Override
	public String getJDKey() {
		// Returns the raw symbol source string, which loadSymbolIdList splits on commas when it is
		// non-empty.
		return mSymbolChangeSrc;
	}

	@Override
	public List<String> getExchs() {
		// Returns the list field itself; refreshSession assigns a new list rather than clearing
		// this one, so earlier callers keep the old contents.
		return mSymbolIDList;
	}

	@Override
	public void setSymbolId(final String symbolID) {
		// Binds a new symbol key rather than just storing the ID, which also reloads symbol info
		// and mode data.
		SaWebPageController.this.bindSymbolKey(symbolID);
	}

	@Override
	public SaJavaScriptApi getSaData() {
		if (mSymbolInfo == null) {
			logger.error("getSaCalenderJavaScriptApi：SymbolInfo為Null");
			return null;
		}
		// Re-points the shared JavaScript API at the current symbol on every call, so the page
		// reads subscriptions for the symbol shown now.
		mSaCalenderJavaScriptApi.setSymbolId(mSymbolInfo.getCode());
		return mSaCalenderJavaScriptApi;
	}

	@Override
	public void clearSession() {
		// Does nothing until a symbol key is bound; otherwise it refreshes the key, takes its
		// symbol info and recomputes the mode data.
		if (mSymbolKey == null) return;
		mSymbolKey.refresh();
		mSymbolInfo = mSymbolKey.getSymbolInfo();
		setupSaModeData();
	}

	@Override
	public void refreshSession() {
		// Releasing the key first also clears mSymbolInfo; then every other field returns to its
		// initial value.
		destroySymbolKey();
		mSaModeData = null;
		mSymbolInfo = null;
		mApiID = "";
		mListID = "";
		mSymbolChangeSrc = "";
		mSymbolIDList = new ArrayList<>();
		mModeWindowNotify = null;
	}

	@Override
	public SaWebPageParam getSaParams() {
		//判斷是否取得SA版型資料
		if (DjHelper.isNullOrEmpty(mApiID)) {
			return null;
		}
		// The snapshot is always tagged SymbolSa, whatever source the session came from.
		SaWebPageParam data = new SaWebPageParam(SaApi.SaSource.SymbolSa);
		data.setSymbolInfo(mSymbolInfo);
		data.setSymbolChangeSrc(mSymbolChangeSrc);
		data.setListID(mListID);
		data.setApiID(mApiID);
		data.setModeWindowNotify(mModeWindowNotify);
		return data;
	}

	@Override
	public ModeWindowListener getModeHost() {
		return mModeWindowNotify;
	}

	/**
	 *  依ApiID在UIConfig的個股SA列表中尋找SA模型，找不到時使用列表中"首個"SA模型
	 */

	private void setupSaModeData() {

		// Any missing input clears the mode data, so the URL builders see null and return early.
		if (DjHelper.isNullOrEmpty(mApiID)) {
			logger.error("setupSaModeData：ApiID為空");
			mSaModeData = null;
			return;
		}

		if (mSymbolInfo == null) {
			logger.error("setupSaModeData：SymbolInfo為Null");
			mSaModeData = null;
			return;
		}

		if (!mSymbolInfo.hasMarketType()) {
			logger.info("setupSaModeData：SymbolInfo尚未Ready");
			mSaModeData = null;
			return;
		}

		MarketType st = mSymbolInfo.getMarketType();
		if (st == null) {
			logger.info("setupSaModeData：ST為Null");
			mSaModeData = null;
			return;
		}
		final int ST_SST = st.getValue();
		final int WI_TYPE = mSymbolInfo.getSubSymbolType();
		// isFirst captures the first non-null mode across all entries, in the map's iteration
		// order, as a fallback. An apiID match replaces it and stops both loops, the outer one
		// through isFind on its next turn.
		boolean isFirst = true;
		boolean isFind = false;
		Mode data = null;

		// UIConfig is read from the object store and queried by market value and sub type for this
		// symbol's SA map.
		UIConfig fileApi = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
		Map<String, UiModeConfig.ModeMapping> symbolSAModeMap = fileApi.getSymbolSAMap(ST_SST, WI_TYPE);
		Set<Entry<String, UiModeConfig.ModeMapping>> symbolSAModeMapEntrySet = symbolSAModeMap.entrySet();

		for (Entry<String, ModeMapping> t : symbolSAModeMapEntrySet) {

			if (isFind) break;

			if (t == null) {
				logger.error("setupSaModeData：SymbolSAModeMapEntrySet為Null");
				continue;
			}

			if (t.getValue() == null) {
				logger.error("setupSaModeData：SymbolSAModeMapEntrySet為Null");
				continue;
			}

			if (t.getValue().list == null) {
				logger.error("setupSaModeData：SymbolSAModeMapEntrySet為Null");
				continue;
			}

			List<Mode> modeMapList = t.getValue().list;

			for (Mode f : modeMapList) {
				if (f == null) {
					logger.error("setupSaModeData：mode為Null");
					continue;
				}

				if (isFirst) {
					isFirst = false;
					// 有可能會發生ServerApiID跟FileApi中並無此版型，所以先assign fileapi中個股第一個SA
					data = f;
				}

				if (mApiID.equals(f.apiID)) {
					isFind = true;
					data = f;
					break;
				}
			}
		}
		// Null only when no entry held a non-null mode.
		mSaModeData = data;
	}

	private void loadSymbolIdList(String symbolChangeSrc, String listId) {
		List<String> symbolIdList;
		// With no source string, IDs come from the recent-symbol group for the list: the first
		// element of each row pair is kept, and the group's services are released afterward.
		if (DjHelper.isNullOrEmpty(symbolChangeSrc)) {
			RecentSymbolGroup symbolService = new RecentSymbolGroup();
			symbolService.setSymbolService(BaseApp.getInstance().getSymbolService());
			symbolService.getRowsFor(null, listId);
			List<Pair2<String, String>> rowList = symbolService.getRows();
			symbolIdList = new ArrayList<>();

			if (rowList != null) {
				for (Pair2<String, String> pair2 : rowList) {
					symbolIdList.add(pair2.first);
				}
			}
			symbolService.releaseServices();
		} else {
			// A source such as "A,B" becomes [A, B]; Arrays.asList gives a fixed-size list, so
			// adding or removing entries throws.
			symbolIdList = Arrays.asList(symbolChangeSrc.split(","));
		}
		mSymbolIDList = symbolIdList;
	}

	/**
	 * 釋放個股註冊Key值物件
	 */
	private void destroySymbolKey() {
		// Without a symbol service the key stays held and nothing is cleared.
		if (mSymbolKey == null) return;
		DataManager symbolService = BaseApp.getInstance().getSymbolService();
		if (symbolService == null) {
			logger.error("destroySymbolKey：SymbolService為Null");
			return;
		}
		symbolService.releaseSymbolKey(mSymbolKey);
		mSymbolKey = null;
		mSymbolInfo = null;
	}

	/**
	 * 註冊取得個股
	 * @param symbolID 商品ID
	 */
	private void bindSymbolKey(String symbolID) {
		DataManager symbolService = BaseApp.getInstance().getSymbolService();
		if (symbolService == null) {
			logger.error("destroySymbolKey：SymbolService為Null");
			return;
		}
		// The old key is released before the new one is created; clearSession then loads the new
		// key's symbol info and mode data.
		if (mSymbolKey != null) {
			destroySymbolKey();
		}
		mSymbolKey = symbolService.createSymbolKey(symbolID);
		clearSession();
	}
}
