/*
 * Shows a list of alert subscriptions, either for the one symbol given at construction or for
 * every subscription with a symbol code, with keyword filtering and a delete mode. Construction
 * inflates the layout, listens to the subscribe manager and the event bus, loads the subscriptions
 * and requests a symbol refresh. Subscribe updates call reloadData, which refetches and rebuilds
 * the list, while purchase-data events fill a symbol-to-value map that is pushed to the adapter on
 * the UI thread. Delete mode starts with hide(), collects SubIDs through adapter callbacks and
 * ends in setChecked(), and reset() undoes the registrations made during construction.
 */
package com.garnebex.djmodealert.AlertMonitor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertListener;
import com.garnebex.djcore.data.alert.AlertPanelView;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.AlertUtil;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.item.QuoteItem;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodealert.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertMonitorView implements AlertPanelView, SubscribeUpdateListener, AlertMonitorAdapter.AlertMonitorAdapterCallback {
    private Context mContext;
    private View mView;
    private ModeWindowListener mHost;
    private ListView mListView;
    private AlertMonitorAdapter mAlertMonitorAdapter;
    private AlertListener mIAlertMonitorViewListener;
    private DataManager mISymbolSvc;
    private AlertDataSource mAlertConditionSvc;
    /**
     * Held in lower case by setTitle; null or empty means no keyword filter.
     */
    private String mKeyword = "";
    /**
     * Chooses whether the empty state offers an add action, and is passed to the adapter on each
     * refreshList.
     */
    private boolean mIsSymbolState = false;
    private enum SortProduct{
        Default, Down, Up
    }
    private enum SortActive{
        Default, Active, UnActive
    }
    private View.OnClickListener mNoDataViewActionListener = null;
    private List<Cond> mAlertUserSubscribes = new ArrayList<>();
    private List<Cond> mAlertUserSubscribesForSort = new ArrayList<>();
    /**
     * SubIDs the user has marked for deletion; entries are added without a duplicate check, and
     * List.remove drops only the first match.
     */
    private List<String> mDeleteSubIdList = new ArrayList<>();
    private boolean mShowTitle = true;
    /**
     * True from hide() until setChecked(); while true, refreshList leaves out rows whose SubID is
     * marked.
     */
    private boolean mShowDeleteState = false;
    private SortProduct mSortProduct = SortProduct.Default;
    private SortActive mSortActive = SortActive.Default;
    /**
     * Symbol ID (V1) to V2 from purchase-data events; also the fallback symbol value in
     * onSubscribeInfoChanged when no TradeSymbolInfo is given.
     */
    private HashMap<String, String> mPurchaseDataMap = new HashMap<>();
    /**
     * Replaced wholesale by onSymbolInfoMapChanged; its symbol names are matched against the
     * keyword.
     */
    private HashMap<String, TradeSymbolInfo> mSymbolInfoMap = new HashMap<>();
    private String mSymbolId;
    private AlertRepository mAlertSubscribeSvc;
    private RelativeLayout mRelativeLayout_ProgressBar;
    private StatusViewHelper mStatusViewController;

    /**
     * ISymbolSvc must be non-null, because initView calls getSubscribeManager on it;
     * mAlertSubscribeSvc is still null at that point, so that branch always runs here.
     */
    public AlertMonitorView(Context context, DataManager ISymbolSvc, String symbolId) {
        mContext = context;
        mISymbolSvc = ISymbolSvc;
        mSymbolId = symbolId;
        initView();
    }

    /**
     * Must be set before onSubscribeInfoChanged gets a non-null cond while an alert listener is
     * set, since it is dereferenced there without a check.
     */
    public void setAlertConditionSvc(AlertDataSource iAlertConditionSvc) {
        mAlertConditionSvc = iAlertConditionSvc;
    }

    private void sendDeleteSubscribes(){
        // 設定刪除警示列表SubID
        mISymbolSvc.getAlertController().setSymbols(mDeleteSubIdList);
    }

    /**
     * The status helper and adapter are created before updateStatusView needs them, and EventBus
     * registration comes before refreshSymbol, so this view is already registered on the bus when
     * the refresh is requested.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.layout_alert_monitor_view, null);
        mListView = (ListView) mView.findViewById(R.id.id_alert_monitor_view_list);
        mRelativeLayout_ProgressBar = (RelativeLayout) mView.findViewById(R.id.id_alert_monitor_view_progressbar_container);
        mStatusViewController = new StatusViewHelper(mView);
        mShowTitle = true;
        if(mAlertSubscribeSvc == null){
            mAlertSubscribeSvc = mISymbolSvc.getSubscribeManager();
        }
        mAlertSubscribeSvc.addListener(this);
        Log.i("alert", "addAlertSubscribeUpdateListener");
        // 取出符合條件的訂閱資訊
        mAlertUserSubscribes = getFilteredSubscribes();
        mAlertMonitorAdapter = new AlertMonitorAdapter(mContext, mISymbolSvc);
        mAlertMonitorAdapter.setAlertMonitorAdapterCallback(this);
        mAlertMonitorAdapter.setAlertUserSubscribes(mAlertUserSubscribes);
        mListView.setAdapter(mAlertMonitorAdapter);
        updateStatusView();
        mPurchaseDataMap.clear();
        EventBus.register(this);
        refreshSymbol();
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
        mNoDataViewActionListener = onClickListener;
    }

    @Override
    public void setModeWindowHost(ModeWindowListener host) {
        mHost = host;
    }

    @Override
    public void setEnabled(boolean flag) {

    }

    /**
     * Shows and hides the progress bar in the same call, which also hides a bar left visible by
     * setChecked. Delete selections and mShowDeleteState are kept, so marked rows stay hidden
     * across the reload.
     */
    private void reloadData(){
        mRelativeLayout_ProgressBar.setVisibility(View.VISIBLE);
        mAlertUserSubscribes = getFilteredSubscribes();
        refreshList();
        mSortProduct = SortProduct.Default;
        mSortActive = SortActive.Default;
        mRelativeLayout_ProgressBar.setVisibility(View.GONE);
        if(mIAlertMonitorViewListener != null){
            mIAlertMonitorViewListener.onCancel();
        }
        updateStatusView();
    }

    /**
     * Order of checks: a non-empty keyword wins, so no matches shows a plain no-data message even
     * in symbol state. Otherwise an empty list gets the add action only in symbol state. For
     * example, keyword "ab" matches SymID "XAB1", since "xab1" contains "ab".
     */
    private void updateStatusView() {
        // A keyword search counts symbol-ID and symbol-name matches, as refreshList lists them.
        if (mKeyword != null && !mKeyword.equals("")) {
            int count = 0;
            for(Cond condition:mAlertUserSubscribes){
                // 條件篩選
                if(condition.SymID != null && (condition.SymID.toLowerCase().contains(mKeyword)
                        || (mSymbolInfoMap != null
                        && mSymbolInfoMap.get(condition.SymID) != null
                        && mSymbolInfoMap.get(condition.SymID).getSymbolName().toLowerCase().contains(mKeyword)))){
                    count ++;
                }
            }
            if(count == 0){
                mStatusViewController.showNoData(mContext.getString(R.string.string_sensor_no_alert_user_subscribe));
            }else {
                mStatusViewController.hideAll();
            }
        } else if (mAlertUserSubscribes.size() == 0) {
            if(mIsSymbolState){
                mStatusViewController.showNoDataWithAction(
                        mContext.getString(R.string.string_sensor_no_alert_user_subscribe),
                        mContext.getText(R.string.ids_alert_monitor_add_action_text),
                        mNoDataViewActionListener
                );
            }else {
                mStatusViewController.showNoData(mContext.getString(R.string.string_sensor_no_alert_user_subscribe));
            }
        } else {
            mStatusViewController.hideAll();
        }
    }

    /**
     * 取出指定商品的訂閱副本，未指定商品時取出所有有商品代碼的訂閱
     * @return 訂閱副本列表
     */
    protected List<Cond> getFilteredSubscribes(){
        // A null result from getAllAlerts gives an empty list. With mSymbolId set, only exact
        // SymID matches are kept; without it, entries whose SymID is null or empty are dropped.
        List<Cond> iniSubscribes = mAlertSubscribeSvc.getAllAlerts();
        List<Cond> filteredSubscribes = new ArrayList<>();
        if(iniSubscribes != null){
            for (Cond aus:iniSubscribes) {
                // 根據商品收到的訂閱資訊會有所不同
                if(mSymbolId != null){
                    if(mSymbolId.equals(aus.SymID)){
                        filteredSubscribes.add(aus.copy());
                    }
                }else if(aus.SymID != null && !aus.SymID.isEmpty()){
                    filteredSubscribes.add(aus.copy());
                }
            }
        }
        return filteredSubscribes;
    }

    /**
     * Each batch adds or overwrites entries by V1 and keeps older keys. For example, {A:1} plus
     * batch [(B,2)] gives {A:1,B:2} and notifies the adapter. An empty list changes nothing and
     * does not notify, while a null result or null list clears the map.
     */
    public void onEvent(DataEvent dataEvent) {
        switch (dataEvent.mKind){
            // 收到庫存資料
            case GetPurchaseData:
                QuoteItemResult quoteItemResult = (QuoteItemResult) dataEvent.mTypeObj;
                if(quoteItemResult != null && quoteItemResult.dataList != null){
                    int size = quoteItemResult.dataList.size();
                    for (int index = 0; index<size; index++){
                        QuoteItem quoteItem = quoteItemResult.dataList.get(index);
                        // 商品代碼為 V1
                        mPurchaseDataMap.put(quoteItem.V1, quoteItem.V2);
                    }
                    if(size > 0){
                        notifyPurchaseDataChanged();
                    }
                }else {
                    mPurchaseDataMap.clear();
                }
                break;
            default:break;
        }
    }

    /**
     * 要求商品更新
     */
    public void refreshSymbol(){
        if(mISymbolSvc != null) {
            mISymbolSvc.refresh();
        }
    }

    /**
     * Posting to the ListView runs the adapter update on the UI thread; the adapter receives this
     * same map instance.
     */
    private void notifyPurchaseDataChanged(){
        if(mAlertMonitorAdapter != null){
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mAlertMonitorAdapter.setPurchaseDataList(mPurchaseDataMap);
                    mAlertMonitorAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View getRootView() {
        return mView;
    }

    @Override
    public void setVisible(boolean visible) {
        mShowTitle = visible;
    }

    /**
     * Only switches the flag and the adapter into delete mode; the list is not rebuilt until the
     * next refreshList.
     */
    @Override
    public void hide() {
        mShowDeleteState = true;
        mAlertMonitorAdapter.setShowDeleteState(true);
    }

    /**
     * isChecked true confirms: marked SubIDs go to the alert controller and the progress bar stays
     * up until reloadData hides it. isChecked false just cancels. Either way the marks are cleared
     * and delete mode ends, and the list is rebuilt only if delete mode was on.
     */
    @Override
    public void setChecked(boolean isChecked) {
        boolean isRefresh = mShowDeleteState;
        mShowDeleteState = false;
        if(isChecked){
            if(mDeleteSubIdList.size() != 0){
                sendDeleteSubscribes();
                mRelativeLayout_ProgressBar.setVisibility(View.VISIBLE);
            }
        }
        mDeleteSubIdList.clear();
        mAlertMonitorAdapter.setShowDeleteState(false);
        if(isRefresh){
            refreshList();
        }
    }

    /**
     * Reverses the subscribe-manager listener and the EventBus registration from initView and
     * drops the alert listener, so no later callbacks reach it.
     */
    @Override
    public void reset() {
        if(mAlertSubscribeSvc != null){
            mAlertSubscribeSvc.removeListener(this);
            Log.i("alert", "removeUserSubscribe");
        }
        if(mAlertMonitorAdapter != null){
            mAlertMonitorAdapter.release();
        }
        mIAlertMonitorViewListener = null;
        EventBus.unregister(this);
        mPurchaseDataMap.clear();
    }

    @Override
    public int getItemCount() {
        return mDeleteSubIdList.size();
    }

    @Override
    public void setAlertListener(AlertListener listener) {
        mIAlertMonitorViewListener = listener;
    }

    @Override
    public int getPosition() {
        return mAlertUserSubscribes.size();
    }

    /**
     * keyword must be non-null. The comparison is made in lower case, so changing "abc" to "ABC"
     * triggers no refresh, and a real change rebuilds the list and status on the main thread.
     */
    @Override
    public void setTitle(String keyword) {
        if (!mKeyword.equals(keyword.toLowerCase())) {
            mKeyword = keyword.toLowerCase();
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                    updateStatusView();
                }
            });
        }
    }

    @Override
    public void setSelected(boolean isSymbolState) {
        mIsSymbolState = isSymbolState;
    }

    private boolean isKeywordEmpty() {
        return mKeyword == null || mKeyword.equals("");
    }

    @Override
    public void onDeleteSelectChanged(String SubID, boolean isAdd, boolean hasDeleteMode) {
        if(isAdd || hasDeleteMode){
            mDeleteSubIdList.add(SubID);
        }else{
            mDeleteSubIdList.remove(SubID);
        }
        refreshList();
        if(mIAlertMonitorViewListener != null){
            mIAlertMonitorViewListener.onStatusChanged(SubID, isAdd, hasDeleteMode);
        }
    }

    @Override
    public void onSubscribeInfoChanged(Cond cond, TradeSymbolInfo tradeSymbolInfo) {
        if(mIAlertMonitorViewListener != null && cond != null) {
            // 若無法提醒就不顯示
            if(!AlertUtil.isAlertable(mAlertConditionSvc.getCondition(cond.CondID))) return;
            String title;
            String symbolValue;
            if(tradeSymbolInfo != null){
                title = tradeSymbolInfo.getSymbolId();
                symbolValue = tradeSymbolInfo.getSymbolName();
            }else if(cond.SymID != null && (symbolValue = mPurchaseDataMap.get(cond.SymID)) != null){
                title = cond.SymID;
            }else {
                return;
            }
            mIAlertMonitorViewListener.onAlertSaved(cond, title, symbolValue, tradeSymbolInfo);
        }
    }

    @Override
    public void onSymbolInfoMapChanged(HashMap<String, TradeSymbolInfo> symbolInfoMap) {
        mSymbolInfoMap = symbolInfoMap;
    }

    /**
     * A row matches when its lower-cased SymID or symbol name contains the keyword, so keyword
     * "ab" keeps SymID "AB12". With no keyword, the loaded list object itself is used. Setting the
     * adapter to null and back makes the ListView rebuild its rows.
     */
    private void refreshList(){
        if(mAlertMonitorAdapter != null){
            List<Cond> condForShow = new ArrayList<>();
            if(isKeywordEmpty()){
                condForShow = mAlertUserSubscribes;
            }else {
                for(Cond condition: mAlertUserSubscribes){
                    if(condition.SymID.toLowerCase().contains(mKeyword)){// 商品代碼或商品名稱
                        condForShow.add(condition);
                    }else if(mSymbolInfoMap != null
                            && mSymbolInfoMap.get(condition.SymID) != null
                            && mSymbolInfoMap.get(condition.SymID).getSymbolName().toLowerCase().contains(mKeyword)){
                        condForShow.add(condition);
                    }
                }
            }
            List<Cond> finalCondForShow = new ArrayList<>();
            if(mShowDeleteState){// 需要過濾顯示刪除列表
                for(Cond condition :condForShow){
                    if(!mDeleteSubIdList.contains(condition.SubID)){
                        finalCondForShow.add(condition);
                    }
                }
            }else {
                finalCondForShow = condForShow;
            }
            mAlertMonitorAdapter.setSymbolState(mIsSymbolState);
            mAlertMonitorAdapter.setAlertUserSubscribes(finalCondForShow);
            mAlertMonitorAdapter.notifyDataSetChanged();
            mListView.setAdapter(null);
            mListView.setAdapter(mAlertMonitorAdapter);
        }
    }

    @Override
    public void onSyncSubscribeUpdate() {
        reloadData();
    }

    @Override
    public void onSubscribeUpdate(DataEvent dataEvent) {
        Log.i("alert", "onSubscribeUpdate");
        reloadData();
    }
}
