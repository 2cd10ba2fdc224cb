/*
 * Renders the order screen's overseas symbol picker: an area button that opens an action sheet of
 * the broker's areas, and a dock that shows either a tap hint or the found symbol's ID and name.
 * setTradeAccount must be called first; it finds the broker's overseas setting by the account's
 * TSID, caches it and applies the broker's default area. Area choices and symbol taps go out
 * through OnEventListener, and the host pushes a found symbol back with refreshSymbol or clears it
 * with clearSelection or reset.
 */
package com.garnebex.djmodetrade.order.symbol.oversea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class TradeOrderOverseaSelectSymbolControl
        extends LinearLayout
        implements View.OnClickListener{

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * Fetched once when the class loads and shared by every instance; broker lookups read its
     * brokers list.
     */
    private static final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

    // 國家/區域 顯示按鈕
    private ViewGroup mAreaBtnDock;
    private XButton mAreaBtn;

    // 當 mSymbolNameView 為空, 即未選擇以查詢任何商品時, 顯示 mHintViewDock
    // 以供使用者點選後進入查詢功能
    private ViewGroup mHintViewDock;
    private UIFontTextView mHintView;

    // 當 mSymbolNameView 為非空, 即已查詢到商品時, 顯示 mDisplayDockView
    // 並將商品名稱顯示於 mSymbolNameView
    private ViewGroup mDisplayDockView;
    private UIFontTextView mSymbolIDView;
    private FieldTextView mSymbolNameView;

    public OnEventListener mOnEventListener;

    private TradeAccount mSelectAccount;
    /**
     * Cache of the current broker's overseas setting, filled lazily by getBrokerOverseaSetting and
     * cleared when the account changes or the selection is reset.
     */
    private BrokerList.Broker.OverseaSetting mBrokerOverseaSetting;

    //以下參數為選取按鈕對應到的區域, 作為後續選取商品的搜尋條件
    private int mSelectedAreaIndex = Omits.OmitInt;
    /**
     * Broker's default area index; Omits.OmitInt means none. Until the user picks an area,
     * buildAreaItems highlights this index instead of the selected one.
     */
    private int mDefaultAreaIndex = Omits.OmitInt;

    public TradeOrderOverseaSelectSymbolControl(Context context,
                                                AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutIds.layout_widget_oversea_select_symbol_control, this);

        mAreaBtnDock = (ViewGroup)findViewById(AppResources.IdRes.id_select_area_btn_dock);
        mAreaBtn = (XButton)findViewById(AppResources.IdRes.id_select_area_btn);

        mDisplayDockView = (ViewGroup)findViewById(AppResources.IdRes.id_select_symbol_display_dock);
        mSymbolIDView = (UIFontTextView)findViewById(AppResources.IdRes.id_select_symbol_id);
        mSymbolNameView = (FieldTextView)findViewById(AppResources.IdRes.id_select_symbol_name);

        mHintViewDock = (ViewGroup)findViewById(AppResources.IdRes.id_select_symbol_control_hint_dock);
        mHintView = (UIFontTextView)findViewById(AppResources.IdRes.id_select_symbol_control_text);

        updateDockVisibility(true);
        initSymbolNameField();

        // Taps land on the docks, not their inner views, and onClick tells the docks apart by view
        // ID.
        mAreaBtnDock.setOnClickListener(this);
        mHintViewDock.setOnClickListener(this);
        mDisplayDockView.setOnClickListener(this);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mAreaBtnDock.getId()) {
            //選擇國家
            OverseaSetting setting = getBrokerOverseaSetting(mSelectAccount);
            // The sheet opens only when the broker offers two or more areas; with one area there
            // is nothing to choose.
            if (setting != null && setting.areaList != null && setting.areaList.size() > 1) {
                showAreaDialog();
            }
        } else if ((view.getId() == mHintViewDock.getId()) || view.getId() == mDisplayDockView.getId()) {
            //商品查詢
            if (mOnEventListener != null && mSelectAccount != null) {
                OverseaArea querryArea = null;
                OverseaSetting setting = getBrokerOverseaSetting(mSelectAccount);
                // An unset or out-of-range index leaves querryArea null, so the listener receives
                // null as the area.
                if (setting != null && setting.areaList != null
                        && mSelectedAreaIndex >= 0 && mSelectedAreaIndex < setting.areaList.size()) {
                    querryArea = new OverseaArea(setting.areaList.get(mSelectedAreaIndex));
                }
                // Sends an empty keyword and a query count of 30; skipped while no account is set.
                mOnEventListener.onSymbolClick(this, querryArea, "", mSelectAccount.getTSID(), TEST_OVERSEA_DATA_COUNT);
            }
        }
    }

    private void showAreaDialog() {
        ActionSheet actionSheet = new ActionSheet(getContext()).create()
                .setCancelable(false)
                .setCancelOnTouchOutside(true)
                .setTitle(getResources().getString(AppResources.StringIds.string_select_country));

        // Same cached setting as in onClick; when it is null the sheet is shown with only its
        // title and no items.
        final OverseaSetting overseaSetting = getBrokerOverseaSetting(mSelectAccount);

        if (overseaSetting!=null) {
            List<Pair2<String, ActionSheet.ItemColor>> itemList = buildAreaItems(overseaSetting.areaList);

            for (int i=0; i<itemList.size(); i++) {
                Pair2<String, ActionSheet.ItemColor> item = itemList.get(i);
                actionSheet.addItem(
                        item.first,
                        item.second,
                        new ActionSheet.OnItemClickListener() {
                            @Override
                            public void onItemClick2(int itemID, int i) {
                                // The listener's second argument is used as the area index, and
                                // selectAreaIfValid checks it against the list size before
                                // selecting.
                                if (overseaSetting!=null) {
                                    selectAreaIfValid(overseaSetting.areaList, i);
                                }
                            }
                        },
                        i);
            }
        }
        actionSheet.show();
    }

    private List<Pair2<String, ActionSheet.ItemColor>> buildAreaItems(List<OverseaSetting.ExchangeCodeType> areaList) {
        List<Pair2<String, ActionSheet.ItemColor>> items = new ArrayList<>();
        if (areaList != null) {
            for(int i=0; i<areaList.size(); i++) {
                OverseaSetting.ExchangeCodeType area = areaList.get(i);
                String areaDescription = formatAreaName(area.name, area.shortName);
                // Highlights the default area until the user picks one, then the picked one. For
                // example, default 0 with no pick marks item 0; after picking 2, only item 2 is
                // marked.
                if ((mSelectedAreaIndex == Omits.OmitInt && i==mDefaultAreaIndex)
                    || (mSelectedAreaIndex != Omits.OmitInt && i==mSelectedAreaIndex)) {
                    items.add(Pair2.of(areaDescription, ActionSheet.ItemColor.Selected));
                } else {
                    items.add(Pair2.of(areaDescription, ActionSheet.ItemColor.Normal));
                }
            }
        }
        return items;
    }

    private String formatAreaName(String name, String shortName) {
        // For name Japan and short name JP this gives "Japan (JP)"; a null part prints as the text
        // null.
        return name + " ("+shortName+")";
    }

    private void initSymbolNameField() {
        // The name view draws a MultipleLineTextField, so names are written into the field's value
        // and the view is invalidated instead of calling setText.
        MultipleLineTextField field = new MultipleLineTextField();
        field.setOptionalColor(AppResources.ColorIds.color_SYM_SymbolTextFG);
        mSymbolNameView.setField(field);
    }

    public void reset(){
        clearSelection();
    }

    /**
     * Switches back to the hint dock and blanks the ID and name; the chosen area and the account
     * are kept.
     */
    public void clearSelection(){
        updateDockVisibility(true);
        mSymbolIDView.setText("");
        mSymbolNameView.getField().value="";
        mSymbolNameView.invalidate();
    }

    public void refreshSymbol(Pair2<String, String> symbol) {
        if (symbol==null) return;

        // Any non-null pair switches to the display dock, even when both parts are empty.
        updateDockVisibility(false);

        String symbolID = symbol.first;
        // An empty or null part leaves the previously shown ID or name in place.
        if (!DjHelper.isNullOrEmpty(symbolID)) {
            mSymbolIDView.setText(symbolID);
        }

        String symbolName = symbol.second;
        logger.debug("TRACE_SYMBOL_NAME, refreshSymbolSelectViewString, symbolName={}", symbolName);
        if (!DjHelper.isNullOrEmpty(symbolName)) {
            mSymbolNameView.getField().value = symbolName;
            mSymbolNameView.invalidate();
        }
    }

    /**
     * Exactly one dock is visible. The other is set INVISIBLE, not GONE, so it keeps its layout
     * space, and visibility changes only when it differs from the target.
     */
    private void updateDockVisibility(boolean bShowHint) {
        if (bShowHint) {
            if (mHintViewDock.getVisibility() != View.VISIBLE) {
                mHintViewDock.setVisibility(View.VISIBLE);
            }
            if (mDisplayDockView.getVisibility() == View.VISIBLE) {
                mDisplayDockView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mHintViewDock.getVisibility() == View.VISIBLE) {
                mHintViewDock.setVisibility(View.INVISIBLE);
            }
            if (mDisplayDockView.getVisibility() != View.VISIBLE) {
                mDisplayDockView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**********
     *   國家 / 區域 相關
     **********/

    public List<ExchangeCodeType> getSupportAreaList() {
        List<ExchangeCodeType> areaList = null;
        OverseaSetting setting = getBrokerOverseaSetting(mSelectAccount);
        if (setting != null) {
            areaList = setting.areaList;
        }
        return areaList;
    }

    public OverseaArea getSelectArea() {
        OverseaArea retArea = null;
        // Null while no area is selected; otherwise each call builds a fresh OverseaArea copy.
        if (this.mSelectAccount != null && mSelectedAreaIndex!= Omits.OmitInt) {
            OverseaSetting setting = getBrokerOverseaSetting(mSelectAccount);
            if (setting != null) {
                retArea = new OverseaArea(setting.areaList.get(mSelectedAreaIndex));
            }
        }
        return retArea;
    }

    public void setTradeAccount(TradeAccount _account) {
        // TSID serves both as the account's identity here and as the broker ID for setting
        // lookups.
        final String oldAccountId = this.mSelectAccount != null ? this.mSelectAccount.getTSID() : null;

        this.mSelectAccount = _account;
        // A null previous ID never equals the new one, so the first account always counts as a
        // change; setting the same TSID again changes nothing.
        if (_account != null && !_account.getTSID().equals(oldAccountId)) {
            // 帳號變更時, 依新帳號的海外設定重設區域
            mBrokerOverseaSetting = null;
            OverseaSetting setting = getBrokerOverseaSetting(mSelectAccount);
            if (setting != null) {
                // Resetting first sets mSelectedAreaIndex to Omits.OmitInt, so selectArea below
                // cannot skip the default as already selected. It also empties the cache, which
                // the next lookup refills.
                resetAreaButton();
                // Assigned after the reset, which would otherwise set it back to Omits.OmitInt.
                this.mDefaultAreaIndex = setting.defaultArea;
                applyDefaultArea(setting.areaList, this.mDefaultAreaIndex);
            }
        } else if (_account == null) {
            resetAreaButton();
        }
    }

    private OverseaSetting getBrokerOverseaSetting(TradeAccount tradeAccount) {
        // Looks up only on a cache miss, and the account argument is ignored once a setting is
        // cached. A broker with no match leaves the cache null, so the lookup runs again on the
        // next call.
        if (mBrokerOverseaSetting==null && tradeAccount!=null) {
            String brokerID = tradeAccount.getTSID();
            BrokerList.Broker broker = mBrokerConfig.brokers.findBroker(brokerID);
            if (broker != null) mBrokerOverseaSetting = broker.overseaSetting;
        }
        return mBrokerOverseaSetting;
    }

    private void resetSelectionState() {
        mBrokerOverseaSetting = null;
        mDefaultAreaIndex = Omits.OmitInt;
        mSelectedAreaIndex = Omits.OmitInt;
    }

    private void resetAreaButton() {
        mAreaBtn.setText("");
        resetSelectionState();
    }

    private void applyDefaultArea(List<ExchangeCodeType> list, int defaultArea) {
        // An empty list or no default leaves the area unselected, and the listener is not called.
        if (list != null && list.size() > 0 && defaultArea!=Omits.OmitInt) {
            selectAreaIfValid(list, defaultArea);
        }
    }

    /******
     * 將使用者所選擇的國家/區域選項, 呈現到按鈕上.
     */
    public void selectArea(Integer area) {
        // Choosing the current index again returns early without notifying the listener; a null
        // area always goes through.
        if (area != null && mSelectedAreaIndex==area) return;

        mSelectedAreaIndex = area != null ? area.intValue() : Omits.OmitInt;
        // Area data comes from TradeDefaults by broker TSID and index, not from the cached
        // setting's list.
        ExchangeCodeType exchangeCodeType = area != null ? TradeDefaults.getAreaByIndex(mSelectAccount.getTSID(), area) : null;

        // When that lookup finds nothing, the index stays set, but the button is blanked and the
        // listener gets null.
        if (exchangeCodeType!=null && area!=null) {
            OverseaArea selectedOverseaArea = new OverseaArea(exchangeCodeType);
            mAreaBtn.setText(selectedOverseaArea.shortName);
            if (mOnEventListener!=null) mOnEventListener.onAreaSelected(selectedOverseaArea);
        } else {
            mAreaBtn.setText("");
            if (mOnEventListener!=null) mOnEventListener.onAreaSelected(null);
        }
    }

    private void selectAreaIfValid(List<ExchangeCodeType> list, int area) {
        // A null or empty list, or an index at or above the list size, selects nothing and reports
        // null to the listener.
        if (list != null && list.size() > 0 && area<list.size()) {
            selectArea(area);
        } else {
            selectArea((Integer)null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The three docks are the click targets, so they are enabled and disabled together with
        // the control.
        super.setEnabled(enabled);
        mAreaBtnDock.setEnabled(enabled);
        mDisplayDockView.setEnabled(enabled);
        mHintViewDock.setEnabled(enabled);
    }

    /**************************************************************/
    //      COMPONENT RESPONSE HANDLER FUNCTIONS
    /**************************************************************/
    public interface OnEventListener {
        /**
         * Called on every area change that is not skipped, with a copied OverseaArea, or with null
         * when the area is cleared or not found.
         */
        void onAreaSelected(OverseaArea area);
        /**
         * In calls from onClick, control is this widget, querryArea may be null, keyWord is empty
         * and brokerId is the account's TSID.
         */
        void onSymbolClick(Object control, OverseaArea querryArea, String keyWord, String brokerId, int queryCount);
    }

    private static final int TEST_OVERSEA_DATA_COUNT = 30;
    private static final String TEST_OVERSEA_DATA_ALL = "";
}
