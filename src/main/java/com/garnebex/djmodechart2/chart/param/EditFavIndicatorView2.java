/*
 * Shows a drag-sortable list of the user's selected favourite indicators and saves the list once
 * it has been reordered or shortened. At construction it reads the selection from IndicatorManager
 * and turns each indicator into a TreeNode. Each node's symbol holds either a built-in mapping id
 * or "type:group:script" for an XS script, and the nodes go to EditFavIndicatorAdapter. apply
 * compares the adapter's current order with the manager's selection, rebuilds ScriptLinks and
 * stores them only when the two differ, then reports the result to FavIndicatorEditListener.
 * Cancel, the back key, a configuration change and a match-report notification click all lead to
 * cancel. Both exits unregister key-event and match-report callbacks at once and remove the
 * configuration listener 300 ms later.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditFavIndicatorView2 extends RelativeLayout implements
        ConfigurationCallbacks.ConfigurationListener, KeyEventListener,
        MatchReportCallbacks.MatchReportListener {

    private static final Logger logger = LoggerFactory.getLogger(EditFavIndicatorView2.class);

    private final String TAG = getClass().getSimpleName();

    protected static final int ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN = AppResources.IdRes.id_widget_text_title_bar_leftTextView;
    protected static final int ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN = AppResources.IdRes.id_widget_text_title_bar_rightTextView;
    protected static final int ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT = AppResources.IdRes.id_widget_text_title_bar_titleTextView;
    protected static final int ID_EDIT_FAVORITE_INDICATOR_LISTVIEW = AppResources.IdRes.id_edit_favindicator_listview;

    protected static final int LAYOUT_EDIT_FAVORITE_INDICATOR = AppResources.LayoutRes.layout_edit_favindicator;

    // 功能按钮 TextView Left = 取消 , Right = 確定
    protected TextView mTxtCancel, mTxtApply, mTitle;

    /**
     * Supplies the selected indicators and receives the saved favourites.
     */
    protected IndicatorManager mChartIndicatorManager = null;

    //是否為主圖
    protected boolean mIsbMainCahrt = false;

    /**
     * 自選指標的ListView
     */
    protected DragSortListView mEditFavIndicatorListView = null;

    /**
     * 自選指標的Adapter
     */
    protected EditFavIndicatorAdapter mDragDropListAdapter = null;

    protected ViewGroup mContentView;

    //main context
    protected Context mContext;

    /**
     * Separator between the parts of an XS script symbol. It is also passed to String.split, where
     * ":" has no regex meaning and so matches literally.
     */
    private String HASHCODE_SPLITER = ":";

    /**
     * Set to false by cancel and apply, so a configuration change arriving before the delayed
     * release does not trigger cancel a second time.
     */
    private boolean mbCloseSettingViewWhenRotate = true;

    protected FavIndicatorEditListener mListener;

    /**
     * mListener is called without null checks in cancel and apply, so it must not be null. The
     * three registrations are made only after the content view has been built.
     */
    public EditFavIndicatorView2(Context context, AttributeSet attrs, boolean isbMainCahrt, IndicatorManager manager, FavIndicatorEditListener listener) {
        super(context, attrs);
        mContext = context;
        mIsbMainCahrt = isbMainCahrt;
        mChartIndicatorManager = manager;
        mListener = listener;
        setContentView(LAYOUT_EDIT_FAVORITE_INDICATOR);

        EventBus.register("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.addListener(this);
        ConfigurationCallbacks.addListener(this);
    }

    /**
     * 設定Content View
     *
     * @param layoutResID not null
     */
    private void setContentView(int layoutResID) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added as this layout's only child, which is why
        // findViewById on this view can find the list below.
        mContentView = (ViewGroup) li.inflate(layoutResID, null);
        addView(mContentView);

        if (li != null) {

            //取消、確認、標題TextView
            mTxtCancel = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN);
            mTxtApply = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN);
            mTitle = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT);
            mTitle.setText(ThemeManager.getInstance().getUIText(AppResources.ChartStrings.fav_indicator_setting));

            //註冊離開事件
            bindCancelButton();
            //註冊確認事件
            bindApplyButton();

            //自選指標的ListView
            mEditFavIndicatorListView = (DragSortListView) findViewById(ID_EDIT_FAVORITE_INDICATOR_LISTVIEW);
            //自選指標Adapter裝資料的陣列
            ArrayList<FavIndicatorManager.MappedIndicator> selectedIndicatorList = mChartIndicatorManager.getSelectedIndicators();
            ArrayList<SymbolNode> dataList = new ArrayList<SymbolNode>();
            // For example, a built-in indicator with mMID 12 becomes symbol "12", and an XS script
            // with group g1 and script s1 becomes "<type>:g1:s1".
            buildAdapterItems(selectedIndicatorList, dataList);
            //自選指標Adapter
            mDragDropListAdapter = new EditFavIndicatorAdapter(mContext, dataList, "0");
            mDragDropListAdapter.setHashCodeSpliter(HASHCODE_SPLITER);
            //為ListView設定Adapter
            mEditFavIndicatorListView.setAdapter(mDragDropListAdapter);

            selectedIndicatorList.clear();
        }
    }//end of setContentView

    /**
     * Order: disable the rotation close, drop the match-report and key callbacks, tell the
     * listener, then remove the configuration listener 300 ms later.
     */
    public void cancel() {
        mbCloseSettingViewWhenRotate = false;
        //把 call back 拿掉
        MatchReportCallbacks.removeListener(this);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        mListener.onTAEditFavIndicatorViewCancel();
        MainThread.postDelayed(new ReleaseCallbackTask(this), 300);
    }

    public void apply() {
        mbCloseSettingViewWhenRotate = false;
        // The comparison runs against the adapter's current list before anything is rebuilt, so an
        // unchanged list is never written back.
        boolean isNeedUpdateToServer = hasIndicatorListChanged();
        if (isNeedUpdateToServer) {
            //拖拉後的指標清單
            ArrayList<ScriptLink> favoritesList = buildIndicatorList();
            //儲存自選指標
            mChartIndicatorManager.setFavoriteList(favoritesList);

            favoritesList.clear();

            logger.debug("isNeedUpdateToServer = true, update");
        } else {
            logger.debug("isNeedUpdateToServer = false, no update");
        }
        // The listener is told whether anything was saved, in both branches.
        mListener.onChanged(isNeedUpdateToServer);
        //把 call back 拿掉
        MatchReportCallbacks.removeListener(this);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        MainThread.postDelayed(new ReleaseCallbackTask(this), 300);
    }

    /**
     * Turns each adapter symbol back into a ScriptLink in the adapter's current order. A one-part
     * symbol is a built-in mapping id, resolved to the indicator's mID with empty group and script
     * fields. A multi-part symbol of the XS type keeps its group and script ids.
     */
    private ArrayList<ScriptLink> buildIndicatorList() {
        //拖拉後的指標清單
        ArrayList<SymbolNode> afterDragAdapterList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
        //拖拉後的指標清單Size
        int lastSize = afterDragAdapterList.size();
        //回傳指標清單
        ArrayList<ScriptLink> returnList = new ArrayList<ScriptLink>();

        for (int i = 0; i < lastSize; i++) {
            String tadeInputString = afterDragAdapterList.get(i).getSymbol();
            ScriptLink returnTADE = null;
            // For example, "12" splits into one part and is treated as built-in, while
            // "<type>:g1:s1" splits into three parts.
            String[] arMappingCodes = tadeInputString.split(HASHCODE_SPLITER);
            if (1 == arMappingCodes.length) {
                //內建指標
                int mappingId = Integer.parseInt(tadeInputString);
                int tadeIID = mChartIndicatorManager.getIndicator(mappingId).mID;
                returnTADE = new ScriptLink("" + tadeIID, "", "");
            } else {
                //xsScript指標
                int uiType = Integer.parseInt(arMappingCodes[0]);
                if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript == uiType) {
                    // The lookup uses the type code itself, so every XS entry resolves to the same
                    // indicator id. Only the group and script ids tell them apart.
                    int tadeIID = mChartIndicatorManager.getIndicator(uiType).mID;
                    returnTADE = new ScriptLink("" + tadeIID, arMappingCodes[1], arMappingCodes[2]);
                }
            }
            returnList.add(returnTADE);
        }

        mChartIndicatorManager.updateFavorites(returnList);

        return returnList;
    }

    /**
     * 檢測自選指標清單是否變動(如拖拉,長按刪除.)
     */
    private boolean hasIndicatorListChanged() {
        // Change rules: different sizes mean changed; two empty lists mean unchanged; otherwise
        // entries are compared position by position. A pure reorder therefore counts as a change.
        // For example, a selection of 5 then 8 against adapter symbols "8" then "5" fails at index
        // 0 and returns true.
        ArrayList<FavIndicatorManager.MappedIndicator> indicatorMapping = mChartIndicatorManager.getSelectedIndicators();
        ArrayList<SymbolNode> afterDragAdapterList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
        int start = indicatorMapping.size();
        int end = afterDragAdapterList.size();
        if (start != end) {
            //清單數量不同
            indicatorMapping.clear();
            return true;
        } else if (end == 0) {
            //兩個清單都是0
            return false;
        }

        for (int i = 0; i < start; i++) {
            int indicatorId = indicatorMapping.get(i).mMID;
            String grpGUID = indicatorMapping.get(i).mXSIndGroupID;
            String scriptGUID = indicatorMapping.get(i).mXSScriptGUID;
            String mappingCode = afterDragAdapterList.get(i).getSymbol();
            String[] aryCodes = mappingCode.split(HASHCODE_SPLITER);
            if (1 == aryCodes.length) {
                //內建指標
                int indicatorMappingCode = Integer.parseInt(mappingCode);
                if (indicatorId != indicatorMappingCode) {
                    indicatorMapping.clear();
                    return true;
                }
            } else {
                //xsScript指標
                int xsScriptMappingCode = Integer.parseInt(aryCodes[0]);
                if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript == xsScriptMappingCode) {
                    // A null group or script id on the stored side always counts as a change.
                    if (null == grpGUID || null == scriptGUID ||
                            !grpGUID.equals(aryCodes[1]) ||
                            !scriptGUID.equals(aryCodes[2])) {
                        indicatorMapping.clear();
                        return true;
                    }
                }
            }
        }//end of for

        indicatorMapping.clear();
        return false;
    }

    /**
     * 註冊離開事件
     */
    private void bindCancelButton() {
        mTxtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * 註冊確認事件
     */
    private void bindApplyButton() {
        mTxtApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    /**
     * XS entries are recognised by mID equal to the XS type constant, and their symbol starts with
     * that mID. Built-in entries use mMID instead. A null group or script id is concatenated as
     * the text "null".
     */
    private void buildAdapterItems(ArrayList<FavIndicatorManager.MappedIndicator> selectedListItem, List<SymbolNode> adapterItemList) {

        int size = selectedListItem.size();
        for (int i = 0; i < size; i++) {
            TreeNode symbolNode;
            FavIndicatorManager.MappedIndicator mappedIndicator = selectedListItem.get(i);

            if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript == mappedIndicator.mID) {
                //xsScript
                String mappingCode = mappedIndicator.mID + HASHCODE_SPLITER +
                        mappedIndicator.mXSIndGroupID + HASHCODE_SPLITER +
                        mappedIndicator.mXSScriptGUID;
                symbolNode = new TreeNode(mappedIndicator.mIndicatorName,
                        mappingCode, null, ListType.FREQUENCY_ACT, null);
            } else {
                //內建指標
                symbolNode = new TreeNode(mappedIndicator.mIndicatorName,
                        "" + mappedIndicator.mMID, null, ListType.FREQUENCY_ACT, null);
            }
            adapterItemList.add(symbolNode);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key calls cancel directly instead of going through the button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Goes through the Cancel button's listener, which calls cancel.
        if (mbCloseSettingViewWhenRotate) {
            mTxtCancel.performClick();
        }
    }

    /**
     * Removes only the configuration listener. The key and match-report callbacks are already
     * removed by cancel and apply before this runs.
     */
    class ReleaseCallbackTask implements Runnable {
        ConfigurationCallbacks.ConfigurationListener mCallBack = null;

        public ReleaseCallbackTask(ConfigurationCallbacks.ConfigurationListener view) {
            mCallBack = view;
        }

        @Override
        public void run() {
            if (mCallBack != null) {
                ConfigurationCallbacks.removeListener(mCallBack);
                mCallBack = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is never consumed.
        return false;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // Tapping a match-report notification closes the editor without saving.
        cancel();
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }
}
