/*
 * Drives a symbol title pane. It holds one symbol key for the shown symbol, subscribes to that
 * symbol's quotes while the pane is active and visible, and feeds symbol info and quote updates
 * into the header view. Users step to the previous or next symbol of a group with title gestures
 * or volume keys; the group is either a comma-separated ID string or a RecentSymbolGroup. A step
 * only asks the host to change the symbol, and the new ID comes back through onSymbolIDChange,
 * which reloads the key, quotes and group index. Status texts, portfolio adds and trade requests
 * go to the host through onModeWindowNotify, and for futures with sub-symbol type 1 an inner
 * holder first collects trade info for the two symbols of a split.
 */
package com.garnebex.djappbase.controller.symbol2;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.callback.StateNotifier;
import com.garnebex.djcoreview.symbol.SymbolNameToucher;
import com.garnebex.djcoreview.symbol.SymbolTitleListener;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.view.quote.column.RecentSymbolGroup;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolPaneMode extends DalnoRoBase implements QuoteService.QuoteFieldListener, KeyEventListener, SymbolTitleListener {
  private static final Logger logger = LoggerFactory.getLogger(SymbolPaneMode.class);
  /**
   * Both fling thresholds are handed to the header view when the layout is built.
   */
  protected final int FLING_MIN_DISTANCE = 60;
  protected final int FLING_MIN_VELOCITY = 0;
  protected SymbolTitleView mSymbolHeaderView;
  private SymbolKey mSymbolKey;
  private String mSymbolID;
  protected View mLayout = null;
  private RecentSymbolGroup mGroupList;
  private String mGroupListID;
  /**
   * Position of the current symbol in the group; -1 means it has not been found yet.
   */
  private int mListIndex = -1;
  /**
   * Tracks whether a quote subscription is open for the current key, so subscribe and unsubscribe
   * each happen at most once per key.
   */
  private boolean mQuoteRefed = false;
  private boolean mIsLandscape = false;
  /**
   * Set when a symbol step is sent to the host and cleared when onSymbolIDChange arrives; while
   * set, volume keys are ignored.
   */
  protected boolean mIsSymbolChanging = false;
  /**
   * Last status text sent to the host, so an unchanged status is not sent again; empty means no
   * status is shown.
   */
  private String mLastStatusText = "";
  protected ComposedSymbolHolder mComposedSymbolInfo;
  /**
   * Comma-separated symbol IDs; when non-empty they take precedence over mGroupList for both index
   * lookup and stepping.
   */
  private String mGroupSymbolIDs = null;

  public SymbolPaneMode(Context context) {
    super(context);
  }

  // ------------------------------------------------
  // DalnoRoBase
  // ------------------------------------------------

  @Override
  protected void onInitialize() {
    super.onInitialize();
    logger.debug("Initialize");
    registerEvent();
  }

  @Override
  public void onDestroy() {

    // Releasing the key first also ends its quote subscription, since destroySymbolKey
    // unsubscribes while the key is still set.
    destroySymbolKey();
    if (mComposedSymbolInfo != null) {
      mComposedSymbolInfo.releaseSymbolKeys();
      mComposedSymbolInfo = null;
    }
    if (mLayout != null) {
      ((ViewGroup) mLayout).removeAllViews();
      mLayout = null;
    }
    if (mSymbolHeaderView != null) {
      mSymbolHeaderView.release();
      mSymbolHeaderView = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onTerminate() {
    logger.debug("Terminate");
    unregisterEvent();
    super.onTerminate();
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    logger.debug("onCreateView");
    if (mLayout == null) {
      // The layout is inflated only once and returned again on later calls.
      mLayout = inflater.inflate(AppResources.layout.layout_mode_symbol_tilte_view, null);
      mLayout.setClickable(true);

      mSymbolHeaderView = (SymbolTitleView) mLayout.findViewById(AppResources.id.id_symbol_pane_title_view);
      mSymbolHeaderView.setFlingThresholds(FLING_MIN_DISTANCE, FLING_MIN_VELOCITY);
      mSymbolHeaderView.setSymbolTitle(this);

      // If the symbol ID arrived before the view existed, the key is loaded now so the header can
      // be filled.
      if (mSymbolKey == null || mSymbolKey.getStockDetail() == null) {
        loadSymbolKey();
      }
    }

    return mLayout;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mIsLandscape = true;
    }
    else {
      mIsLandscape = false;
    }
    // The host gets a list holding the new configuration, the header view and its name view, in
    // that order.
    List tmpList = new LinkedList();
    tmpList.add(newConfig);
    tmpList.add(mSymbolHeaderView);
    tmpList.add(mSymbolHeaderView.getSymbolNameView());
    mHost.onModeWindowNotify(this, ModeAction.NotifyCharModeConfigChanged, tmpList, null);
  }
  
  // ------------------------------------------------
  // DataEvent
  // ------------------------------------------------

  @Override
  public void onDataEvent(DataEvent e) {
    switch (e.mKind) {
      case SymbolInfo:
        logger.debug("event = SymbolInfo");
        // Symbol info updates are handled whenever a key is loaded.
        if (mSymbolKey != null) {
          handleSymbolInfoEvent(e.mTypeObj);
        }
        break;

      // On a tick the index is recomputed so mListIndex follows the group's current rows.
      case Tick:
        logger.debug("event = Tick");
        if (mGroupList != null) {
          updateSymbolIndex();
          mGroupList.releaseServices();
        }
        break;

      case FutureSplit:
        logger.debug("event = FutureSplit");
        handleFutureSplit((SymbolConversion) e.mTypeObj);
        break;

      default:
        break;
    }
  }

  private void updateSymbolIndex() {
    // ID-string branch: if the current ID is not in the string, mListIndex keeps its old value;
    // the group's services are still released and its rows are not consulted.
    if (this.mGroupSymbolIDs != null && !this.mGroupSymbolIDs.equals("")) {
      String[] symbolIDs = mGroupSymbolIDs.split(",");
      for (int idx = 0 ; idx < symbolIDs.length ; idx++) {
        if (symbolIDs[idx].equals(mSymbolID)) {
          mListIndex = idx;
          break;
        }
      }
      if (mGroupList != null)
        mGroupList.releaseServices();
      return ;
    }
    // Row branch: the index is reset to -1 and each matching row overwrites it, so the last match
    // wins; with no match it stays -1.
    if (mGroupList != null && mGroupList.getRows() != null && !mGroupList.getRows().isEmpty()) {
      List<Pair2<String, String>> symbolGroup = mGroupList.getRows();
      mListIndex = -1;
      StringBuilder builder = new StringBuilder();
      builder.append("updateGroupList [");
      for (int idx = 0 ; idx < symbolGroup.size() ; idx++) {
        builder.append(" " + symbolGroup.get(idx).first + ",");
        if (symbolGroup.get(idx).first.contentEquals(mSymbolID)) {
          mListIndex = idx;
        }
      }
      builder.append("] index=" + mListIndex + " [" + mSymbolID + "]");
      logger.debug("updateGroupList {}", builder.toString());
      mGroupList.releaseServices();
    }
  }

  private void handleFutureSplit(SymbolConversion res) {
    // A split must yield exactly two result IDs; index 0 is taken as the closing leg and index 1
    // as the opening leg.
    if (res.mResultSymbolID.size() != 2) {
      //error.
      logger.error("ERROR split");
      return ;
    }
    StockDetail data = mSymbolKey.getStockDetail();
    
    logger.debug("handleFutureMakeSplit {} {}", data.getCode(), res);
    // Results for another source symbol are ignored; codes are compared without regard to case.
    if (!data.getCode().equalsIgnoreCase(res.mSourceSymbolID.get(0))) {
      return ;
    }
    // Only one holder is built; it lives until the symbol changes or the pane is destroyed.
    if (mComposedSymbolInfo == null) {
      final String codeClose = res.mResultSymbolID.get(0);
      final String codeOpen = res.mResultSymbolID.get(1);
      logger.debug("requestSymbolInfo {} {}", codeClose, codeOpen);
      mComposedSymbolInfo = new ComposedSymbolHolder(codeClose, codeOpen);
    }
  }

  private void handleSymbolInfoEvent(Object type) {
    if (mSymbolKey != null && type != null) {
      // The payload's first value is a comma-separated list of updated IDs; each one is checked
      // against the current key and passed to the holder for its two keys.
      Pair2<String, String> kv = (Pair2<String, String>) type;
      String[] ids = kv.first.split(",");
      for (String id : ids) {
        if (mSymbolKey.matchesSymbol(id)) {
         refreshSymbolHeader();
        }
        if (mComposedSymbolInfo != null) {
          mComposedSymbolInfo.onSymbolUpdate(id);
        }
      }
    }
  }

  private void refreshSymbolHeader() {
    // The key is refreshed before its detail is read, so the header gets current data.
    mSymbolKey.refresh();
    StockDetail info = mSymbolKey.getStockDetail();
    if (mSymbolHeaderView != null) {
      mSymbolHeaderView.setSymbolQuote(info);
    }
    // For futures with sub-symbol type 1 the symbol service is asked, with no listener, to set
    // trade options for the code.
    if (info.getMarketType() == MarketType.TW_FUTURE && info.getSubSymbolType() == 1) {
      logger.debug("onRequestFutureSplit {}", info.getCode());
      mHost.SymbolSvc().setTradeOption(info.getCode(), (ConversionListener) null);
    }
  }

  private boolean isGroupListChanged(String groupListID) {
    // Null-safe comparison: two nulls mean no change, exactly one null means a change, otherwise
    // the IDs are compared by content.
    if (mGroupListID == null && groupListID == null) {
      return false;
    }
    else if (mGroupListID == null && groupListID != null) {
      return true;
    }
    else if (mGroupListID != null && groupListID == null) {
      return true;
    }
    return !mGroupListID.contentEquals(groupListID);
  }

  public void setGroupSymbolIDs(String ids) {
    mGroupSymbolIDs = ids;
  }

  /**
   * The first argument is used as the symbol to show and the second as the group list ID; a null
   * first argument leaves all state untouched.
   */
  @Override
  protected void onSymbolIDChange(String oldSymbolID, String newSymbolID, String data) {
    super.onSymbolIDChange(oldSymbolID, newSymbolID, data);

    if (oldSymbolID != null) {
      // Split-leg info belongs to the old symbol, so the holder and its keys are dropped.
      if (mComposedSymbolInfo != null) {
        mComposedSymbolInfo.releaseSymbolKeys();
        mComposedSymbolInfo = null;
      }
      mSymbolID = oldSymbolID;
      boolean groupIsChanged = isGroupListChanged(newSymbolID);
      logger.debug("onSymbolIDChange symbolID={} groupListID={} isGroupChange={}", oldSymbolID, newSymbolID, groupIsChanged);
      if (groupIsChanged) {
        mGroupListID = newSymbolID;
      }
      if (mSymbolHeaderView != null) {
        // The ID is shown as placeholder text until the key's data arrives.
        mSymbolHeaderView.setPlaceholderText(mSymbolID);
      }
      reloadSymbolData(groupIsChanged);
      // Cleared only after the reload, which re-enables volume-key stepping.
      mIsSymbolChanging = false;
      clearSymbolStatus();
    }
  }

  @Override
  protected void onActive(boolean active, boolean visible) {
    super.onActive(active, visible);

    logger.debug("onActive, active = " + active + ", foreground = " + visible);
    // Only the two pure states act: active and visible adds the quote listener, registers for
    // CALLBACK_KEYEVENT, subscribes quotes and builds the group if a list ID is set; inactive and
    // hidden undoes all of this and clears the status. Mixed states change nothing.
    if (active && visible) {
      mHost.QuoteSvc().addListener(this);
      EventBus.register("CALLBACK_KEYEVENT", this);
      createQuoteRef();
      if (mGroupListID != null)
        createSymbolGroup2();
    }
    if (!active && !visible) {
      mHost.QuoteSvc().removeListener(this);
      EventBus.unregister("CALLBACK_KEYEVENT", this);
      destroyQuoteRef();
      clearSymbolStatus();
    }
  }

  private void reloadSymbolData(boolean groupIsChanged) {
    // Order matters: the old key and its subscription are released before the new key is loaded
    // and subscribed. When the group changed, building the new group also recomputes the index;
    // otherwise only the index is recomputed against the current rows.
    destroySymbolKey();
    if (groupIsChanged)
      destroySymbolGroup();
    ensureSymbolReady();
    if (groupIsChanged)
      createSymbolGroup2();
    if (!groupIsChanged)
      updateSymbolIndex();
  }

  private void ensureSymbolReady() {
    loadSymbolKey();
    createQuoteRef();
  }

  private void loadSymbolKey() {
    try {
      // Acts only when no key is held and an ID is set, so repeated calls reuse the held key. If
      // the data is not ready yet, the header is filled later by a SymbolInfo event. Exceptions
      // are only logged.
      if (mSymbolKey == null && !DjHelper.isNullOrEmpty(mSymbolID)) {
        mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
        if (mSymbolHeaderView != null && mSymbolKey != null && mSymbolKey.isDataReady()) {
          refreshSymbolHeader();
        }
      }
    }
    catch (Exception e) {
      logger.error("{}", e);
    }
  }

  private void createQuoteRef() {
    if (mSymbolKey != null) {
      // Guarded by mQuoteRefed so repeated activation does not subscribe twice.
      if (!mQuoteRefed) {
        logger.debug("createQuoteRef {}", mSymbolKey.getStockDetail().getCode());
        mHost.QuoteSvc().subscribe(mSymbolKey.getStockDetail().getCode());
        mQuoteRefed = true;
      }
    }
  }

  private void createSymbolGroup2() {
    logger.debug("createSymbolGroup {}", mGroupList);
    // The group object is created once and reused; later calls load the rows for mGroupListID
    // again and recompute the index.
    if (mGroupList == null) {
      mGroupList = new RecentSymbolGroup();
      mGroupList.setSymbolService(mHost.SymbolSvc());
    }
    try {
      mGroupList.getRowsFor(null, mGroupListID);
      updateSymbolIndex();
    }
    catch (Exception e) {
      logger.error("createSymbolGroup() error. {} {}", mGroupList,  e.getLocalizedMessage());
    }
  }

  private void destroySymbolKey() {
    logger.debug("destroySymbolKey {}", mSymbolKey);
    if (mSymbolKey != null) {
      // Unsubscribes first, because destroyQuoteRef needs the key's code.
      destroyQuoteRef();
      mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
      mSymbolKey = null;
    }
  }

  private void destroyQuoteRef() {
    if (mSymbolKey != null) {
      if (mQuoteRefed) {
        logger.debug("destroyQuoteRef {}", mSymbolKey.getStockDetail().getCode());
        mHost.QuoteSvc().unsubscribe(mSymbolKey.getStockDetail().getCode());
        mQuoteRefed = false;
      }
    }
  }

  private void destroySymbolGroup() {
    logger.debug("destroySymbolGroup {}", mGroupList);
    if (mGroupList != null) {
      // The group object is kept and only its services and rows are reset, so createSymbolGroup2
      // can reuse it.
      mGroupList.releaseServices();
      mGroupList.reload();
    }
  }

  // ------------------------------------------------
  // SymbolTitleListener
  // ------------------------------------------------

  @Override
  public void onChangeDirection(SymbolNameToucher.ToucherListener toucher) {
    if (toucher != null) {

      // With an ID string set, stepping wraps around its entries. Example: with 4 IDs at index 0,
      // Previous gives (0-1+4)%4 = 3 and Next gives 1.
      if (this.mGroupSymbolIDs != null && !this.mGroupSymbolIDs.equals("")) {
        String[] symbolIDs = this.mGroupSymbolIDs.split(",");
        final int size = symbolIDs.length;

        if (toucher == SymbolNameToucher.ToucherListener.Previous) {
          mListIndex = (mListIndex - 1 + size) % size;
        }
        else if (toucher == SymbolNameToucher.ToucherListener.Next) {
          mListIndex = (mListIndex + 1) % size;
        }

        mIsSymbolChanging = true;
        String cId = symbolIDs[mListIndex];
        if (!DjHelper.isNullOrEmpty(cId)) {
          // The host receives the new symbol together with the group list ID and the ID string.
          sendChangeSymbolID(cId, mGroupListID, mGroupSymbolIDs);
        }
        else {
          logger.error("symbol Id is null or empty.");
        }
        return ;
      }

      if (toucher == null || mGroupList == null || mGroupList.getRows().isEmpty()) {
        return;
      }

      // Row stepping wraps the same way. From index -1, Next gives 0 and Previous gives size - 2,
      // e.g. 3 for five rows.
      final int size = mGroupList.getRows().size();

      if (toucher == SymbolNameToucher.ToucherListener.Previous) {
        mListIndex = (mListIndex - 1 + size) % size;
      }
      else if (toucher == SymbolNameToucher.ToucherListener.Next) {
        mListIndex = (mListIndex + 1) % size;
      }
    
      mIsSymbolChanging = true;
      String cId = mGroupList.getRows().get(mListIndex).first;
      
      if (!DjHelper.isNullOrEmpty(cId)) {
        // Row-based stepping sends an empty ID string.
        sendChangeSymbolID(cId, mGroupListID, "");
      }
      else {
        logger.error("symbol Id is null or empty.");
      }
    }
  }

  @Override
  public void setOrderSide(OrderSide bs) {
    
    TradeSymbolInfo baseInfo= null, targetInfo = null;
    // mSymbolKey must be set here, since its detail is read without a null check.
    StockDetail info = mSymbolKey.getStockDetail();

    if (info != null) {
      // A future with sub-symbol type 1 trades as two legs, base from leg 0 and target from leg 1.
      // If the holder lacks either leg's info, the side is stored and replayed from onSymbolUpdate
      // once both arrive; with no holder nothing is opened. Other symbols trade with one base info
      // and a null target.
      if (info.getMarketType() == MarketType.TW_FUTURE && info.getSubSymbolType() == 1) {
        if (mComposedSymbolInfo != null) {
          if (!mComposedSymbolInfo.hasAllSymbolInfos()) {
            mComposedSymbolInfo.setBuyOrSell(bs);
            return ;
          }
          baseInfo = mComposedSymbolInfo.getSymbolInfo(0);
          targetInfo = mComposedSymbolInfo.getSymbolInfo(1);
        }
      }
      else {
        baseInfo = new TradeSymbolInfo(info);
      }
    }
    if (baseInfo == null) {
      return ;
    }
    logger.debug("setOrderSide {} {} {}", bs, baseInfo, targetInfo);
    // Product and account types are left as None and the group list ID is attached; the state
    // notifier is set before the host opens the trade page.
    TradeParams params = new TradeParams();
    params.setBS(bs);
    params.setSymbolBaseInfos(baseInfo, targetInfo);
    params.setTT(ProductType.None);
    params.setOT(AccountType.None);
    params.setListID(mGroupListID);
    StateNotifier.notifyStateChanged(true);
    mHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, params);
  }

  /**
   * A tap on the symbol title adds the symbol to the portfolio.
   */
  @Override
  public void refresh() {
    // The host receives a one-element list holding the current symbol ID.
    List<String> ids = new ArrayList<String>();
    ids.add(mSymbolID);
    mHost.onModeWindowNotify(this, ModeAction.AddPortfolio, ids, null);
  }

  @Override
  public FieldTextView getSymbolNameView() {
    return mSymbolHeaderView.getSymbolNameView();
  }

  // ------------------------------------------------
  // KeyEventListener
  // ------------------------------------------------

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    logger.debug("onKeyDown {} {}", keyCode, event);
    // Volume keys are consumed on key-down too; the step itself happens on key-up.
    return keyCode == KeyEvent.KEYCODE_VOLUME_UP
        || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    logger.debug("onKeyUp {} {}", keyCode, event);
    // Steps are ignored while a change is pending or in landscape. Volume up steps to the previous
    // symbol and volume down to the next, through the header's setNameTouchListener.
    if (!mIsSymbolChanging && !mIsLandscape) {
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        mSymbolHeaderView.setNameTouchListener(SymbolNameToucher.ToucherListener.Previous);
        mIsSymbolChanging = true;
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        mSymbolHeaderView.setNameTouchListener(SymbolNameToucher.ToucherListener.Next);
        mIsSymbolChanging = true;
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected void onUIReset() {
    super.onUIReset();
  }
  
  // ------------------------------------------------
  // QuoteFieldListener
  // ------------------------------------------------

  @Override
  public int[] getQuoteDataItemFieldID() {
    // Both field-ID lists come from the header view, which must exist when the quote service asks.
    return mSymbolHeaderView.getQuoteDataItemFieldID();
  }

  @Override
  public int[] getQuoteFieldID() {
    return mSymbolHeaderView.getQuoteFieldID();
  }

  @Override
  public void onQuoteTableUpdate(String symbolID, SettleState settleState, QuoteValue[] values, Field[] fields) {
    if (mSymbolKey != null && mSymbolKey.matchesSymbol(symbolID)) {

      // fields[4] and fields[5] are passed on as status code and status date; the header then
      // redraws from the same update.
      updateQuoteStatus(symbolID, settleState, fields[4].value, fields[5].value);
      mSymbolHeaderView.updateQuoteFields(settleState, values, fields, mSymbolKey.getStockDetail());
    }
  }

  private void updateQuoteStatus(String symbolID, SettleState settleState, String statusCode, String statusDate) {
    // Status is shown when the preference allows it, or in any case for a stopped-trading state.
    boolean allowShowStatus = ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).isShowSymbolStatus()
                            || (settleState == SettleState.StopTrading);

    if (!allowShowStatus) {
      return ;
    }
    List<String> list = TradeStatusText.buildStatusTexts(mContext, symbolID,
                                                         settleState, statusCode,
                                                         statusDate);

    // The builder's list holds the status text at index 0 and the hint at index 1.
    String statusText = list.get(0);
    String hintText = list.get(1);

    // Nothing is sent if the text is unchanged; an empty new text clears the shown status.
    if (!mLastStatusText.equals(statusText)) {
      if (statusText.equals("")) {
        clearSymbolStatus();
      }
      else {
        showSymbolStatus(statusText, hintText);
      }
    }
  }

  private void showSymbolStatus(String statusText, String hintText) {
    // Sends only while a key is held and subscribed; mLastStatusText changes only when a notice is
    // actually sent, so a skipped text is tried again on the next update.
    if (mSymbolKey != null && mQuoteRefed) {
      mLastStatusText = statusText;

      List list = new ArrayList<>();
      // Payload order: true, the symbol ID, the status text and the hint.
      list.add(Boolean.valueOf(true));
      list.add(mSymbolID);
      list.add(statusText);
      list.add(hintText);
      mHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, list, null);
    }
  }

  private void clearSymbolStatus() {
    // Clearing always notifies the host with false and the symbol ID, even when no status was
    // shown.
    mLastStatusText = "";

    List list = new ArrayList<>();
    list.add(Boolean.valueOf(false));
    list.add(mSymbolID);
    mHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, list, null);
  }

  
  // Collects trade info for the two symbols a future splits into; a pending
  // trade request is replayed once both are available.
  private class ComposedSymbolHolder {

    SymbolKey[] mSymbolKeys;
    TradeSymbolInfo[] mSymbolInfos;
    OrderSide mBuyOrSell = null;

    /**
     * Keys for both legs are acquired; a leg whose detail is already ready, has a market type and
     * is valid gets its trade info at once and its key is released. Other legs wait for
     * onSymbolUpdate.
     */
    public ComposedSymbolHolder(String close, String open) {
      mSymbolKeys = new SymbolKey[] {
          mHost.SymbolSvc().getSymbolKey(close),
          mHost.SymbolSvc().getSymbolKey(open)
      };
      mSymbolInfos = new TradeSymbolInfo[mSymbolKeys.length];

      for (int i = 0 ; i < mSymbolKeys.length ; i++) {
        if (mSymbolKeys[i].isDataReady()) {
          StockDetail info = mSymbolKeys[i].getStockDetail();
          if (info != null && info.hasMarketType() && info.isValid()) {
            mSymbolInfos[i] = new TradeSymbolInfo(info);
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKeys[i]);
          }
        }
      }
    }

    private boolean containsSymbol(String symbolID) {
      for (SymbolKey k : mSymbolKeys) {
        if (k.matchesSymbol(symbolID))
          return true;
      }
      return false;
    }

    public void onSymbolUpdate(String symbolID) {
      if (containsSymbol(symbolID)) {

        logger.debug("ComposedSymbolHolder.handleSymbolInfo {}", symbolID);

        // Only the matching leg is refreshed; once its detail is ready and valid, its trade info
        // is stored and its key released.
        for (int i = 0 ; i < mSymbolKeys.length ; i++) {
          if (mSymbolKeys[i].matchesSymbol(symbolID)) {

            mSymbolKeys[i].refresh();
            if (mSymbolKeys[i].isDataReady()) {
              StockDetail info = mSymbolKeys[i].getStockDetail();
              if (info != null && info.hasMarketType() && info.isValid()) {
                mSymbolInfos[i] = new TradeSymbolInfo(info);
                mHost.SymbolSvc().releaseSymbolKey(mSymbolKeys[i]);
              }
            }
          }
        }

        // A side stored by setOrderSide is replayed through the outer setOrderSide once both legs
        // have info.
        if (mBuyOrSell != null) {
          if (hasAllSymbolInfos()) {
            setOrderSide(mBuyOrSell);
          }
        }
      }
    }

    public boolean hasAllSymbolInfos() {
      for (TradeSymbolInfo t : mSymbolInfos) {
        if (t == null) {
          return false;
        }
      }
      return true;
    }

    public TradeSymbolInfo getSymbolInfo(int which) {
      // Out-of-range indexes return null.
      if (which >= 0 && which < mSymbolInfos.length) {
        return mSymbolInfos[which];
      }
      return null;
    }

    public void releaseSymbolKeys() {
      // Hands each leg's key back to the symbol service.
      for (SymbolKey k : mSymbolKeys) {
        mHost.SymbolSvc().releaseSymbolKey(k);
      }
    }

    public void setBuyOrSell(OrderSide bs) {
      mBuyOrSell = bs;
    }
  }
}
