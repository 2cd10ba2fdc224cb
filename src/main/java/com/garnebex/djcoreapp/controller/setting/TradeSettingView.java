/*
 * Builds a list of trade-default settings from SettingSection data and lets the user change them
 * through radio groups, numeric edit texts and a reset button. Every change is written into one
 * TradeSettingData held in mCurrentTradeSettingData. The constructor inflates the layout and loads
 * the result of copy() on the stored data. Callers then pass the three option lists and, last, the
 * section list, because building the radio buttons indexes into those lists. Each input keeps its
 * SettingEntry under KEY_ITEM_TAG, and each row can be found again by its item tag, so click, text
 * and focus handlers can map a view back to the field it edits. Submit stores the data through
 * TradeSettingHelper and navigates back, close only navigates back, and the reset dialog replaces
 * the data and stores it at once.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.common.CommonResources;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.settings.NameValueItem;
import com.garnebex.djcore.data.settings.OptionEntry;
import com.garnebex.djcore.data.settings.OptionItem;
import com.garnebex.djcore.data.settings.SettingEntry;
import com.garnebex.djcore.data.settings.SettingSection;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.edittext.XEdittext;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.order.OnSelectedListener;
import com.garnebex.djmodetrade.order.TradeButtonLayoutUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系統設定內容頁
 */
@Deprecated
public class TradeSettingView extends LinearLayout implements ResetTradeSettingDefaultView.ResetTradeSettingCancelListener,
        ResetTradeSettingDefaultView.ResetTradeSettingSubmitListener {
    /**
     * Shared theme singleton. It supplies the title color below, the out-of-range message texts
     * and the message box title.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    /**
     * Set only in createSettingRow, on rows whose mode is the group type, alongside the arrow view
     * that is made visible.
     */
    protected final static int KEY_GROUP_TAG = AppResources.IdRes.id_widget_system_setting_row_group_tag;         //儲存組別的key
    /**
     * Every row built by createSettingRow stores its section tag under this key.
     * saveRadioSelection reads it back from the row to decide whether the reset-action branch
     * applies to a checked button.
     */
    protected final static int KEY_GROUP_ITEM_TAG = AppResources.IdRes.id_widget_system_setting_row_group_item_tag; //儲存子項目組別的key
    /**
     * Radio groups, edit texts and the reset button keep their SettingEntry under this key.
     * onItemClicked, the text watcher and the focus checks use it to get from a view back to the
     * setting it edits.
     */
    protected final static int KEY_ITEM_TAG = AppResources.IdRes.id_widget_system_setting_row_item_tag;            //儲存子項目的key

    /**
     * The TAG_ constants are string resource ids, not tags. Each use resolves the text and
     * compares it with SettingEntry.tag ignoring case. This one marks the section-less direction
     * row, whose buttons come from mBSDirectList and mTradeBSDirectItemList.
     */
    protected final static int TAG_BSDIRECT = AppResources.StringRes.trade_setting_item_tag_bsdirect;   	        //BSDIRECT

    /**
     * The stock default account row takes its buttons from mDefaultStockOTList, filtered by the
     * item's valueList, and stores the choice in mDefaultStockOT.
     */
    protected final static int TAG_TRADE_STK_OT = AppResources.StringRes.trade_setting_item_tag_trade_stk_ot;     //TRADE_PT. 現股:預設委託帳別

    /**
     * The futures and options condition rows share one code path and differ only in which
     * TimeInForce list and field of the data they use.
     */
    protected final static int TAG_TRADE_FUT_COND = AppResources.StringRes.trade_setting_item_tag_trade_fut_cond; //TRADE_PT. 期貨:預設委託條件
    protected final static int TAG_TRADE_OPT_COND = AppResources.StringRes.trade_setting_item_tag_trade_opt_cond; //TRADE_PT. 選擇權:預設委託條件

    /**
     * Matched against the section tag, not the item tag. Items in this section get price-type
     * buttons and a name column with weight 2.
     */
    protected final static int TAG_TRADE_PT = AppResources.StringRes.trade_setting_item_group_tag_trade_pt;       //TRADE_PT. 下單設定組別Tag
    /**
     * The buy and sell price-type rows take their buttons from mTradePriceType_BList or
     * mTradePriceType_SList and store the choice in mTradePriceType_B or mTradePriceType_S.
     */
    protected final static int TAG_BUY_PT = AppResources.StringRes.trade_setting_item_tag_buy_pt;       	        //TRADE_PT. 預設買入 委託價類別
    protected final static int TAG_SELL_PT = AppResources.StringRes.trade_setting_item_tag_sell_pt;             //TRADE_PT. 預設賣出 委託價類別

    //欄位變更後處理設定
    protected final static int TAG_RESET_ACTION = AppResources.StringRes.trade_setting_item_group_tag_reset_action;          //欄位變更後處理設定組別

    /**
     * The four volume tags decide both the quantity field an edit text writes and the range pair
     * the text is checked against.
     */
    protected final static int TAG_STK_VOLUME = AppResources.StringRes.trade_setting_item_group_tag_stk_volume;         //預設現股量
    protected final static int TAG_STK_ODD_VOLUME = AppResources.StringRes.trade_setting_item_group_tag_stk_odd_volume; //預設現股零股量
    protected final static int TAG_FUT_VOLUME = AppResources.StringRes.trade_setting_item_group_tag_fut_volume;         //預設期貨量
    protected final static int TAG_OPT_VOLUME = AppResources.StringRes.trade_setting_item_group_tag_opt_volume;         //預設選擇權量

    //送單時
    protected final static int TAG_SEND_ORDER_SYMBOL = AppResources.StringRes.trade_setting_item_group_tag_send_order_symbol;    //標的 SEND_ORDER_ACTION
    /**
     * Each reset-action item pairs an event type with a field. In fillRadioGroup the symbol,
     * quantity and price rows use the keys "0", "1" and "2"; elsewhere they use
     * FIELD_ID_SYMBOL_NAME, FIELD_ID_QTY and FIELD_ID_PRICE.
     */
    protected final static int TAG_SEND_ORDER_QTY = AppResources.StringRes.trade_setting_item_group_tag_send_order_qty;          //數量 SEND_ORDER_ACTION
    protected final static int TAG_SEND_ORDER_PRICE = AppResources.StringRes.trade_setting_item_group_tag_send_order_price;      //委價 SEND_ORDER_ACTION

    //商品切換時
    protected final static int TAG_CHANGE_PRODUCT_SYMBOL = AppResources.StringRes.trade_setting_item_group_tag_change_product_symbol;    //標的 CHANGE_PRODUCT_ACTION
    /**
     * The same three fields as the send-order tags, but under EventType.CHANGE_PRODUCT instead of
     * SEND_ORDER.
     */
    protected final static int TAG_CHANGE_PRODUCT_QTY = AppResources.StringRes.trade_setting_item_group_tag_change_product_qty;          //數量 CHANGE_PRODUCT_ACTION
    protected final static int TAG_CHANGE_PRODUCT_PRICE = AppResources.StringRes.trade_setting_item_group_tag_change_product_price;      //委價 CHANGE_PRODUCT_ACTION

    //重置為預設集
    protected final static int TAG_RESET_TO_DEFAULT = AppResources.StringRes.system_setting_item_tag_resetDefault;   //重置為預設集

    /**
     * Title text. Only its color is set here, from mTitleColorPair.
     */
    protected UIFontTextView mTitle;

    protected RelativeLayout mTitleLayout;

    /**
     * Close leaves without storing anything; submit stores mCurrentTradeSettingData first.
     */
    protected XButton mCloseButton;
    protected XButton mSubmitButton;

    /**
     * Kept so that onSubmit can run buildSettingGroups again on the same sections after the data
     * has been replaced.
     */
    protected List<SettingSection> mSystemSettingData;

    /**
     * A field initializer runs before the constructor body, so this color is ready when
     * setContentView applies it to the title.
     */
    protected ColorPair mTitleColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SettingTitle);

    /**
     * Container that receives one inflated block per section that ends up with at least one row.
     */
    protected LinearLayout mSettingGroupLayout = null;

    /**
     * True until the first buildSettingGroups call inflates the rows. Later calls only restore
     * values into the existing rows, so passing a new section list never adds or removes rows.
     */
    protected boolean mIsInitView = true;

    /****交易模組設定**/
    //outer source
    protected List<OptionItem> mTradeBSDirectItemList;               //現貨預設正反向
    /**
     * Indexed by the positions that TradeSettingHelper.indexOfSecondConfig returns for a quote
     * field name. It must be set before setSettingListData.
     */
    protected List<OptionEntry> mTradePTItemList;                    //交易委託設定
    /**
     * Indexed by the positions that indexOfThirdConfig returns for a ClearMode value. It must be
     * set before setSettingListData.
     */
    protected List<NameValueItem> mResetActionItemList;              //交易委託價格後處理設定

    //交易模組設定資料
    protected TradeSettingData mCurrentTradeSettingData;             //目前交易模組設定
    /**交易模組設定**/

    protected EditText mLastFocusedView = null;
    /**
     * The edit text that most recently gained focus. hasInvalidFocusedInput checks it only while
     * it still holds focus. mLastFocusedView is updated in the other direction, when an edit text
     * loses focus.
     */
    protected EditText mCurrentFocusedView = null;

    /**
     * Created on the first out-of-range message and reused for every later one.
     */
    protected MessageBox mMessageBox;                                //訊息提示框

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Kept for creating the message box.
     */
    private Context mContext;

    /**
     * Inflates and wires the views, then loads the stored settings. The submit listener reads
     * mCurrentTradeSettingData only when it is clicked, so it sees the loaded value.
     */
    public TradeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        // This is the class's own setContentView, not an Activity's: it inflates the layout into
        // this LinearLayout.
        setContentView(AppResources.LayoutRes.layout_widget_settingitem_trade_setting_view);

        //讀取目前設定
        loadCurrentSetting();
    }

    /**
     * Inflating with this as the root attaches the layout's views to this view, which is why the
     * findViewById calls below can reach them.
     */
    private void setContentView(int layoutId) {
        LayoutInflater inflate = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(layoutId, this);

        mCloseButton = this.findViewById(AppResources.IdRes.id_widget_system_setting_closebutton);
        mSubmitButton = this.findViewById(AppResources.IdRes.id_widget_system_setting_submit_button);
        mTitle = this.findViewById(AppResources.IdRes.id_widget_system_setting_title);
        mTitleLayout = this.findViewById(AppResources.IdRes.id_widget_system_setting_title_layout);

        mTitle.setTextColor(mTitleColorPair.foreground);

        //Setting
        mSettingGroupLayout = this.findViewById(AppResources.IdRes.id_system_setting_view_group_list_layout);

        // Close does not touch the stored data. Changes made on this screen live only in
        // mCurrentTradeSettingData, and this handler does not store them.
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        mSubmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the edited data and leaves. When loading found nothing, the screen stays
                // open and only an error is logged.
                if (mCurrentTradeSettingData != null) {
                    TradeSettingHelper.getInstance().setTradeSettingData(mCurrentTradeSettingData);
                    navigateBack();
                } else {
                    logger.error("mCurrentTradeSettingData is null");
                }
            }
        });

    }

    /**
     * Works on the result of copy() rather than on the object the helper returned, so edits reach
     * the helper only through setTradeSettingData. When the helper returns null the field stays
     * null: radio groups get no buttons, and the validating, restoring and saving methods return
     * early.
     */
    private void loadCurrentSetting() {
        TradeSettingData tradeSettingSaved = TradeSettingHelper.getInstance().getTradeSettingData();
        if (tradeSettingSaved != null) {
            this.mCurrentTradeSettingData = tradeSettingSaved.copy();
        }
    }

    /**
     * 設定:現貨預設正反向
     */
    public void setTradeBSDirectItemList(List<OptionItem> tradeBSDirectItemList) {
        // Must be set before setSettingListData. fillRadioGroup looks entries up here by the index
        // that indexOfFirstConfig returns for each ReverseMode value.
        this.mTradeBSDirectItemList = tradeBSDirectItemList;
    }

    /**
     * 設定:交易委託設定
     */
    public void setTradePTItemList(List<OptionEntry> tradePTItemList) {
        // Must be set before setSettingListData. The buy and sell price-type rows read their
        // labels and values from this list.
        this.mTradePTItemList = tradePTItemList;
    }

    /**
     * 設定: 交易委託價格後處理設定
     */
    public void setResetActionItemList(List<NameValueItem> resetActionItemList) {
        // Must be set before setSettingListData. The reset-action rows read their labels and
        // values from this list.
        this.mResetActionItemList = resetActionItemList;

    }

    /**
     * Call after the three option setters. The first call builds the rows, and later calls only
     * re-apply the values held in mCurrentTradeSettingData.
     */
    public void setSettingListData(List<SettingSection> data) {
        this.mSystemSettingData = data;
        buildSettingGroups(this.mSystemSettingData);
    }

    /**
     * A null list does nothing. The first pass inflates the rows and then restores their values;
     * every later pass only restores values.
     */
    private void buildSettingGroups(List<SettingSection> data) {
        if (data == null) return;

        if (mIsInitView) {
            LayoutInflater inflate = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The index i counts hidden sections too, so the margin choice depends on position in
            // data, not among visible blocks. With a hidden first section, the first visible block
            // at i = 1 gets the middle margins unless it is also the last section.
            for (int i = 0; i < data.size(); i++) {
                SettingSection group = data.get(i);

                if (!group.visible) {
                    continue;
                }

                // Each visible section gets its own block, inflated without a parent. It is
                // attached below only if rows end up in it.
                LinearLayout groupLayout = (LinearLayout) inflate.inflate(AppResources.LayoutRes.layout_trade_setting_group_block, null);
                UIFontTextView groupName = groupLayout.findViewById(AppResources.IdRes.id_trade_setting_group_name);
                ViewGroup groupDataLayout = groupLayout.findViewById(AppResources.IdRes.id_trade_setting_group_dock);
                LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // block_margin_2 is used only as the top margin of middle sections. block_margin
                // is the bottom margin of every section except the last.
                float firstGroupMargin = this.getContext().getResources().getDimension(AppResources.DimenRes.system_setting_block_margin_2);
                float otherGroupMargin = this.getContext().getResources().getDimension(AppResources.DimenRes.system_setting_block_margin);

                // With four sections: i = 0 gets a bottom margin only, i = 1 and i = 2 get top and
                // bottom margins, and i = 3 gets none. A single section takes the i == 0 branch.
                if (i == 0) {
                    param.setMargins(0, 0, 0, (int) otherGroupMargin);
                } else if (i == (data.size() - 1)) {
                    param.setMargins(0, 0, 0, 0);
                } else {
                    param.setMargins(0, (int) firstGroupMargin, 0, (int) otherGroupMargin);
                }

                // The margins are applied to the section name view, not to the whole block.
                groupName.setLayoutParams(param);

                // An empty name leaves whatever text the inflated layout already holds.
                if (!DjHelper.isNullOrEmpty(group.name)) {
                    groupName.setText(group.name);
                }

                // Hidden items get no row, but the restore loop below still visits them by tag.
                for (SettingEntry item : group.items) {
                    if (item.visible) {
                        groupDataLayout.addView(createSettingRow(group.tag, item));
                    }
                }

                // Sections with no visible rows are left out. Restoring must come after addView,
                // because restoreItemSelection looks rows up with findViewWithTag on this view,
                // which only reaches attached rows.
                if (groupDataLayout.getChildCount() > 0) {
                    mSettingGroupLayout.addView(groupLayout);
                    for (SettingEntry item : group.items) {
                        restoreItemSelection(item);
                    }
                }
            }
            // Cleared only after the whole list is built, so every later call goes to the restore
            // branch.
            mIsInitView = false;
        } else {
            //恢復設定值
            for (SettingSection group : data) {
                // Uses the same visibility filter as the build pass, so items of hidden sections
                // are not restored.
                if (!group.visible) continue;
                for (SettingEntry item : group.items) {
                    restoreItemSelection(item);
                }
            }
        }
    }

    /**
     * Builds one row for item and returns it. The reset-button mode is the exception: it returns a
     * separate button layout instead. The row is tagged with item.tag, and the input inside it
     * gets item.tag too. findViewWithTag checks a view before its children, so lookups by tag
     * return the row, not the input.
     */
    private ViewGroup createSettingRow(String groupTag, SettingEntry item) {
        LayoutInflater inflate = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row, null);
        LinearLayout nameLayout = layout.findViewById(AppResources.IdRes.id_widget_system_setting_item_name_dock);

        UIFontTextView nameView = layout.findViewById(AppResources.IdRes.id_widget_system_setting_row_text);
        FieldTextView hintView = layout.findViewById(AppResources.IdRes.id_widget_system_setting_row_hint);
        DJRadioGroup radioButtonGroup = layout.findViewById(AppResources.IdRes.id_widget_trade_setting_row_radiogroup);
        XEdittext editText = layout.findViewById(AppResources.IdRes.id_widget_trade_setting_row_edittext);
        XImageView arrowView = layout.findViewById(AppResources.IdRes.id_widget_system_setting_row_group_arrow);

        // A null item returns the bare row, with every optional view left as the layout defines
        // it.
        if (item != null) {
            layout.setTag(item.tag);
            layout.setTag(KEY_GROUP_ITEM_TAG, groupTag); //子項目的組別

            nameView.setText(item.name);
            // The hint field created here is the one the edit-text branch later overwrites with
            // the formatted range. That branch checks the same hint first, so the field exists
            // when it runs.
            if (!DjHelper.isNullOrEmpty(item.hint)) {
                hintView.setVisibility(VISIBLE);

                MultipleLineTextField hintField = new MultipleLineTextField();
                hintField.setOptionalColor(AppResources.ColorRes.color_SYM_SettingTextFG);
                hintField.value = item.hint;
                hintView.setField(hintField);
            }

            // Name column weight: 5 for the direction row and for edit-text rows, 2 for any other
            // row in the price-type section, and the layout's own params for everything else.
            if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BSDIRECT).toString()) == 0 ||
                    item.mode.compareToIgnoreCase(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_edittext).toString()) == 0) {
                nameLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
                nameLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                if (!DjHelper.isNullOrEmpty(groupTag) && groupTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_PT).toString()) == 0) {
                    nameLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
                    nameLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }

            // On radio rows the group carries the item, so onItemClicked and saveRadioSelection
            // can tell which setting a check belongs to.
            if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_radiobutton))) { //RadioButton
                radioButtonGroup.setVisibility(VISIBLE);
                radioButtonGroup.setTag(item.tag);
                radioButtonGroup.setTag(KEY_ITEM_TAG, item);

                //set buttons
                fillRadioGroup(groupTag, item, layout, radioButtonGroup);

                // Every check change is routed through onItemClicked. That method validates any
                // focused edit text first and then stores the choice.
                radioButtonGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
                    @Override
                    public void onCheckedChanged2(View span, int checkedId) {
                        onRadioItemChecked(span, checkedId);
                    }
                });
            } else if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_group))) {
                // Group rows only show an arrow and store their tag under KEY_GROUP_TAG.
                arrowView.setVisibility(VISIBLE);
                layout.setTag(KEY_GROUP_TAG, item.tag);
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_no_row_text_reset))) { //重置為預設集 按鈕
                // The reset item gets its own layout, so the name, hint and arrow views of the row
                // above are not shown. The button label is the first entry of valueList when there
                // is one.
                LinearLayout itemLayout =
                        (LinearLayout) inflate.inflate(AppResources.LayoutRes.layout_widget_system_setting_no_row_text_button, null);

                XButton resetButton = itemLayout.findViewById(AppResources.IdRes.id_widget_system_setting_no_row_text_button);

                if (item.valueList.size() > 0) {
                    resetButton.setText(item.valueList.get(0));
                }
                // Tagged like the radio groups, so onItemClicked can recognise a reset click by
                // the item's tag.
                resetButton.setTag(item.tag);
                resetButton.setTag(KEY_ITEM_TAG, item);

                resetButton.setPressedDrawable(this.getContext().getResources().getDrawable(AppResources.DrawableRes.bg_widget_system_setting_button_no_row_text_reset),
                        true, false);
                resetButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onResetItemClicked(v);
                    }
                });

                return itemLayout;
            } else if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_edittext))) { //Edittext
                // The range pair is used here only to fill the hint, with the minimum first. For
                // example, a hint "range %s-%s" with the pair (1, 499) becomes "range 1-499".
                Pair2 notEqualPair = null;

                if (this.mCurrentTradeSettingData != null) {
                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_VOLUME).toString()) == 0) {
                        notEqualPair = this.mCurrentTradeSettingData.mDefaultSTKRangePair;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_ODD_VOLUME).toString()) == 0) {
                        notEqualPair = this.mCurrentTradeSettingData.mDefaultSTKOddRangePair;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_FUT_VOLUME).toString()) == 0) {
                        notEqualPair = this.mCurrentTradeSettingData.mDefaultFUTRangePair;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_OPT_VOLUME).toString()) == 0) {
                        notEqualPair = this.mCurrentTradeSettingData.mDefaultOPTRangePair;
                    }
                }

                if (notEqualPair != null) {
                    if (!DjHelper.isNullOrEmpty(item.hint)) {
                        String hint = String.format(item.hint, String.valueOf(notEqualPair.first), String.valueOf(notEqualPair.second));

                        hintView.getField().value = hint;
                    }
                }

                editText.setVisibility(VISIBLE);
                editText.setTag(item.tag);
                editText.setTag(KEY_ITEM_TAG, item);

                // Selecting all on focus lets the user replace the value just by typing.
                editText.setSelectAllOnFocus(true);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change is checked without a message box, and only valid text is
                        // parsed into the matching quantity field. Invalid text leaves the
                        // previous quantity in the data. With range (1, 499), typing 5, 50, 500
                        // stores 5, then 50; 500 is rejected, so 50 stays.
                        SettingEntry targetItem = (SettingEntry) editText.getTag(KEY_ITEM_TAG);
                        String valueString = editText.getText().toString();

                        boolean isValidValue = isValueValid(valueString, targetItem, false);

                        if (isValidValue && mCurrentTradeSettingData != null) {
                            String targetTag = (String) editText.getTag();

                            if (!DjHelper.isNullOrEmpty(targetTag)) {
                                // Uses the same four tag comparisons as isValueValid, so the field
                                // written is the one whose range was just checked.
                                if (targetTag.compareToIgnoreCase(getContext().getResources().getString(TAG_STK_VOLUME).toString()) == 0) {
                                    mCurrentTradeSettingData.mDefaultSTKQty = Integer.valueOf(valueString);
                                } else if (targetTag.compareToIgnoreCase(getContext().getResources().getString(TAG_STK_ODD_VOLUME).toString()) == 0) {
                                    mCurrentTradeSettingData.mDefaultSTKOddQty = Integer.valueOf(valueString);
                                } else if (targetTag.compareToIgnoreCase(getContext().getResources().getString(TAG_FUT_VOLUME).toString()) == 0) {
                                    mCurrentTradeSettingData.mDefaultFUTQty = Integer.valueOf(valueString);
                                } else if (targetTag.compareToIgnoreCase(getContext().getResources().getString(TAG_OPT_VOLUME).toString()) == 0) {
                                    mCurrentTradeSettingData.mDefaultOPTQty = Integer.valueOf(valueString);
                                }
                            }
                        }
                    }
                });

                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Validation happens when another edit text gains focus: the one that last
                        // lost focus is checked, with a message box.
                        if (hasFocus) {
                            EditText currentView = (EditText) v;
                            boolean isValidValue = true;

                            mCurrentFocusedView = currentView;

                            EditText lastFocusedView = mLastFocusedView;

                            if (lastFocusedView != null) {
                                SettingEntry targetItem = (SettingEntry) lastFocusedView.getTag(KEY_ITEM_TAG);
                                String valueString = lastFocusedView.getText().toString();

                                isValidValue = isValueValid(valueString, targetItem, true);

                                // If the value is invalid, focus is pulled back to the previous
                                // field and the new one drops focus 100 ms later. If it is valid,
                                // the previous field drops focus 100 ms later and the new one
                                // keeps it. The clearing is posted to the main thread, so it runs
                                // after this requestFocus call.
                                if (!isValidValue) {
                                    MainThread.postDelayed(new ClearFocusRunnable(currentView), 100);
                                    lastFocusedView.requestFocus();
                                } else {
                                    MainThread.postDelayed(new ClearFocusRunnable(lastFocusedView), 100);
                                    currentView.requestFocus();
                                }
                            }
                        } else {
                            // Recorded on blur, so the next edit text to gain focus knows which
                            // value to check.
                            mLastFocusedView = (EditText) v;
                        }
                    }
                });
            }
        }

        return layout;
    }

    /**
     * Returns false when there is no data or no item. For the four volume tags, the text must fall
     * within the matching range pair, inclusive at both ends; any other tag passes. Text that
     * TradeUtil.isInteger rejects counts as -1. With range (1, 499), "0" and "" fail while "1" and
     * "499" pass. When showMessageBox is set, a failure also shows the allowed range.
     */
    private boolean isValueValid(String valueString, SettingEntry targetItem, boolean showMessageBox) {
        if (this.mCurrentTradeSettingData == null || targetItem == null) return false;

        Pair2<Integer, Integer> range = null;

        if (targetItem.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_VOLUME).toString()) == 0) {
            range = this.mCurrentTradeSettingData.mDefaultSTKRangePair;
        } else if (targetItem.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_ODD_VOLUME).toString()) == 0) {
            range = this.mCurrentTradeSettingData.mDefaultSTKOddRangePair;
        } else if (targetItem.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_FUT_VOLUME).toString()) == 0) {
            range = this.mCurrentTradeSettingData.mDefaultFUTRangePair;
        } else if (targetItem.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_OPT_VOLUME).toString()) == 0) {
            range = this.mCurrentTradeSettingData.mDefaultOPTRangePair;
        }

        if (range != null) {
            int max = range.second;
            int min = range.first;

            int value = -1;

            // Only text accepted by TradeUtil.isInteger is parsed; anything else keeps the -1 set
            // above.
            if (TradeUtil.isInteger(valueString)) { //限數字判斷
                value = Integer.valueOf(valueString);
            }

            if (value < min || value > max) {
                if (showMessageBox) {
                    // The pattern #.#### prints the int bounds without decimals, for example 1 and
                    // 499.
                    NumberFormat formatter = new DecimalFormat("#.####");
                    String content = String.format(mUITheme.getUIText(CommonResources.StringRes.string_TAT_ValueOutOfRangeDescription), formatter.format(min), formatter.format(max));

                    showOutOfRangeMessage(content);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * 彈出訊息
     */
    private void showOutOfRangeMessage(String content) {
        // Built once, with its title and OK type. Later calls only swap the message and show the
        // same box again.
        if (mMessageBox == null) {
            mMessageBox = MessageBox.MessageBoxFactory.create(mContext, true);
            mMessageBox.setTitle(mUITheme.getUIText(CommonResources.StringRes.string_TAT_ValueOutOfRange));
            mMessageBox.setType(MessageBox.MessageType.MB_OK);
            mMessageBox.buildAndShow();
        }

        mMessageBox.setMessage(content);
        mMessageBox.show();
    }

    /**
     * Creates the radio buttons for one row and lays them into radioButtonGroup. Each button's tag
     * is the string that saveRadioSelection parses and findButtonByTag matches, so the tag format
     * must agree in all three places. When the source list chosen for the item is null or empty,
     * the whole row is hidden and no buttons are made.
     */
    private void fillRadioGroup(String groupTag, SettingEntry item, ViewGroup layout, DJRadioGroup radioButtonGroup) {
        if (item == null || radioButtonGroup == null || this.mCurrentTradeSettingData == null) {
            return;
        }

        //特別處理
        LayoutInflater inflate = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<DJToolbarRadioButton> list = new ArrayList<DJToolbarRadioButton>();

        // An empty item tag yields no buttons. An empty section tag sends the item to the
        // section-less branch further down.
        if (!DjHelper.isNullOrEmpty(item.tag)) {
            if (!DjHelper.isNullOrEmpty(groupTag)) {
                if (groupTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_PT).toString()) == 0) {
                    //TradePT
                    List<QuoteField> dataItemList = null;

                    // Only the buy and sell tags select a list. Any other item in this section
                    // gets none, so its row is hidden below.
                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BUY_PT).toString()) == 0) {
                        dataItemList = this.mCurrentTradeSettingData.mTradePriceType_BList;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SELL_PT).toString()) == 0) {
                        dataItemList = this.mCurrentTradeSettingData.mTradePriceType_SList;
                    }

                    if (dataItemList == null || dataItemList.size() == 0) {
                        layout.setVisibility(GONE);
                        return;
                    }

                    for (int i = 0; i < dataItemList.size(); i++) {
                        QuoteField dataItem = dataItemList.get(i);

                        // Position of the quote field's name in the helper's price-type config,
                        // used as an index into mTradePTItemList. A result of -1 skips the field,
                        // and invisible entries are skipped too.
                        int index = TradeSettingHelper.getInstance().indexOfSecondConfig(dataItem.getName());
                        if (index != -1) { //有資料
                            OptionEntry entry = this.mTradePTItemList.get(index);

                            if (entry != null && entry.visible) { //資料可見
                                DJToolbarRadioButton radioButton = (DJToolbarRadioButton) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row_radiobutton, null);
                                radioButton.setTimeText(entry.name);
                                // The button keeps entry.value as its tag, which
                                // saveRadioSelection turns back into a field with
                                // QuoteField.fromValue.
                                radioButton.setTag(entry.value);

                                list.add(radioButton);
                            }

                        }
                    }
                } else if (groupTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_RESET_ACTION).toString()) == 0) {
                    // Maps the item tag to an event type and a key into
                    // mOrderActionResetActionListMap. An unmatched tag makes no buttons but leaves
                    // the row visible.
                    EventType eventType = null;
                    String eventTypeCode = null;

                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_SYMBOL).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        eventTypeCode = "0";
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_QTY).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        eventTypeCode = "1";
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_PRICE).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        eventTypeCode = "2";
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_SYMBOL).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        eventTypeCode = "0";
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_QTY).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        eventTypeCode = "1";
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_PRICE).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        eventTypeCode = "2";
                    }

                    if (eventType != null && eventTypeCode != null) {
                        List<ClearMode> dataList = null;

                        List<String> disabledClearModeValues = new ArrayList<>();

                        // For the event type, each key maps to a pair. The first array lists the
                        // ClearMode codes offered as buttons; the second lists codes whose
                        // buttons, if made, are disabled.
                        Map<String, Pair2<String[], String[]>> matchMap = this.mCurrentTradeSettingData.mOrderActionResetActionListMap.get(eventType);

                        if (matchMap != null && matchMap.size() > 0) {
                            Pair2<String[], String[]> target = matchMap.get(eventTypeCode);

                            dataList = new ArrayList<>();

                            for (String code : target.first) {
                                dataList.add(ClearMode.fromValue(code));
                            }

                            for (String code : target.second) {
                                disabledClearModeValues.add(code);
                            }
                        }

                        // No map for the event type, or no codes for the key, hides the row.
                        if (dataList == null || dataList.size() == 0) {
                            layout.setVisibility(GONE);
                            return;
                        }

                        for (int i = 0; i < dataList.size(); i++) {
                            ClearMode dataItem = dataList.get(i);

                            // Index into mResetActionItemList for the mode's value. A result of -1
                            // skips the mode.
                            int index = TradeSettingHelper.getInstance().indexOfThirdConfig(dataItem.getValue());
                            if (index != -1) { //有資料
                                NameValueItem entry = this.mResetActionItemList.get(index);

                                if (entry != null) {
                                    DJToolbarRadioButton radioButton = (DJToolbarRadioButton) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row_radiobutton, null);
                                    radioButton.setTimeText(entry.name);
                                    radioButton.setTag(entry.value);

                                    // Disabled buttons stay in the list, so they keep their place
                                    // in the left, middle and right backgrounds below.
                                    if (disabledClearModeValues.contains(entry.value)) {
                                        radioButton.setEnabled(false);
                                    }
                                    list.add(radioButton);
                                }
                            }
                        }
                    }
                }
            } else {
                // Direction row: the index from indexOfFirstConfig points into
                // mTradeBSDirectItemList, skipping -1 and invisible entries.
                if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BSDIRECT).toString()) == 0) {
                    //BSDIRECT
                    List<ReverseMode> dataItemList = this.mCurrentTradeSettingData.mBSDirectList;

                    if (dataItemList == null || dataItemList.size() == 0) {
                        layout.setVisibility(GONE);
                        return;
                    }

                    for (int i = 0; i < dataItemList.size(); i++) {
                        ReverseMode dataItem = dataItemList.get(i);

                        int index = TradeSettingHelper.getInstance().indexOfFirstConfig(dataItem.getValue());

                        if (index != -1) { //有資料
                            OptionItem entry = this.mTradeBSDirectItemList.get(index);

                            if (entry != null && entry.visible) { //資料可見
                                DJToolbarRadioButton radioButton = (DJToolbarRadioButton) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row_radiobutton, null);
                                radioButton.setTimeText(entry.name);
                                radioButton.setTag(entry.value);

                                list.add(radioButton);
                            }
                        }
                    }
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_STK_OT).toString()) == 0) {
                    //股票 交易委託預設帳別
                    List<AccountType> dataItemList = this.mCurrentTradeSettingData.mDefaultStockOTList;

                    // An empty account list hides the row.
                    if (dataItemList == null || dataItemList.size() == 0) {
                        layout.setVisibility(GONE);
                        return;
                    }

                    for (int i = 0; i < dataItemList.size(); i++) {
                        AccountType dataItem = dataItemList.get(i);

                        // Only account types whose version code appears in item.valueList become
                        // buttons, so valueList limits the choices. The button's tag is that
                        // version code as a string.
                        if (dataItem != null && item.valueList.contains(String.valueOf(dataItem.getVersionCode()))) {
                            DJToolbarRadioButton radioButton = (DJToolbarRadioButton) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row_radiobutton, null);

                            // Labels exist only for cash, margin long and margin short. Any other
                            // listed type gets an empty label.
                            String value = dataItem == AccountType.STK_CASH ? this.getContext().getResources().getString(AppResources.StringRes.string_ot_cash) :
                                    dataItem == AccountType.STK_MARGIN_LONG ? this.getContext().getResources().getString(AppResources.StringRes.string_ot_margin_long) :
                                            dataItem == AccountType.STK_MARGIN_SHORT ? this.getContext().getResources().getString(AppResources.StringRes.string_ot_margin_short) :
                                                    "";

                            radioButton.setTimeText(value);
                            radioButton.setTag(String.valueOf(dataItem.getVersionCode()));

                            list.add(radioButton);
                        }
                    }
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_FUT_COND).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_OPT_COND).toString()) == 0) {
                    //期、選 交易委託預設條件
                    List<TimeInForce> dataItemList = null;

                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_FUT_COND).toString()) == 0) {
                        dataItemList = this.mCurrentTradeSettingData.mDefaultFutureCondList;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_OPT_COND).toString()) == 0) {
                        dataItemList = this.mCurrentTradeSettingData.mDefaultOptionCondList;
                    }

                    if (dataItemList == null || dataItemList.size() == 0) {
                        layout.setVisibility(GONE);
                        return;
                    }

                    for (int i = 0; i < dataItemList.size(); i++) {
                        TimeInForce dataItem = dataItemList.get(i);

                        // Filtered by valueList the same way as the account row, with the
                        // TimeInForce version code serving as both the filter key and the button
                        // tag.
                        if (dataItem != null && item.valueList.contains(String.valueOf(dataItem.getVersionCode()))) {
                            DJToolbarRadioButton radioButton = (DJToolbarRadioButton) inflate.inflate(AppResources.LayoutRes.layout_widget_trade_setting_list_row_radiobutton, null);

                            // Only ROD, FOK, IOC and AON have labels; any other condition gets an
                            // empty one.
                            String value = dataItem == TimeInForce.ROD ? this.getContext().getResources().getString(AppResources.StringRes.string_cond_rod) :
                                    dataItem == TimeInForce.FOK ? this.getContext().getResources().getString(AppResources.StringRes.string_cond_fok) :
                                            dataItem == TimeInForce.IOC ? this.getContext().getResources().getString(AppResources.StringRes.string_cond_ioc) :
                                                    dataItem == TimeInForce.AON ? this.getContext().getResources().getString(AppResources.StringRes.string_cond_aon) :
                                                            "";

                            radioButton.setTimeText(value);
                            radioButton.setTag(String.valueOf(dataItem.getVersionCode()));

                            list.add(radioButton);
                        }
                    }
                }
            }
        }

        // Nothing is laid out when no button was made, which leaves the group's previous content
        // in place.
        if (list.size() > 0) {
            radioButtonGroup.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                DJToolbarRadioButton button = list.get(i);

                //按鈕bg處理
                if (AppConfig.ENABLE_PATENT) {
                    button.setBackgroundResource(AppResources.DrawableRes.bg_order_tradetype_stock_tradetype_button_single);
                } else {
                    if (i == 0) {
                        button.setBackgroundResource(AppResources.DrawableRes.bg_order_tradetype_stock_tradetype_button_left);
                    } else if (i == (list.size() - 1)) {
                        button.setBackgroundResource(AppResources.DrawableRes.bg_order_tradetype_stock_tradetype_button_right);
                    } else {
                        button.setBackgroundResource(AppResources.DrawableRes.bg_order_tradetype_stock_tradetype_button_middle);
                    }
                }
            }

            // A fixed resource string is measured against the first button to estimate the width
            // passed to layoutButtons for the whole group.
            final String text = this.getContext().getResources().getString(com.garnebex.djmodetrade.AppResources.StringIds.estWidthText_Text_3);
            float estimatedTextWidth = TradeButtonLayoutUtil.measureTextWidth(
                    this.getContext(),
                    list.get(0),
                    text
            );

            // The selection callback first re-checks the button that matches the stored data, then
            // resizes the fonts around the selected index.
            TradeButtonLayoutUtil.layoutButtons((int) estimatedTextWidth, radioButtonGroup, list, new OnSelectedListener() {
                @Override
                public void onSelected(int selectedIndex) {
                    restoreItemSelection(item);

                    selectRadioButton(selectedIndex, list);
                }
            });
        }
    }

    /**
     * Hook for subclasses. The default only resizes button fonts through TradeButtonLayoutUtil.
     */
    protected void selectRadioButton(int selectedIndex, List<DJToolbarRadioButton> list) {
        TradeButtonLayoutUtil.adjustButtonFontSize(getContext(), selectedIndex, list);
    }

    /**
     * Pushes the stored value for item back into its row. For radio rows it checks the button
     * whose tag matches the stored value; for edit-text rows it sets the quantity text. Nothing
     * happens when there is no data, no item, or no view with the item's tag under this view. A
     * stored value with no matching button leaves the current check as it is.
     */
    private void restoreItemSelection(SettingEntry item) {
        if (this.mCurrentTradeSettingData == null || item == null) return;

        View view = this.findViewWithTag(item.tag);

        if (view != null) {
            if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_radiobutton))) {
                //radioButton
                DJRadioGroup radioButtonGroup = view.findViewById(AppResources.IdRes.id_widget_trade_setting_row_radiogroup);
                DJToolbarRadioButton targetButton = null;

                // Each tag picks the stored field, and the argument's static type picks the
                // matching findButtonByTag overload.
                if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BSDIRECT).toString()) == 0) {
                    targetButton = this.findButtonByTag(radioButtonGroup, this.mCurrentTradeSettingData.mBSDirect);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_STK_OT).toString()) == 0) {
                    targetButton = this.findButtonByTag(radioButtonGroup, this.mCurrentTradeSettingData.mDefaultStockOT);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_FUT_COND).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_OPT_COND).toString()) == 0) {
                    TimeInForce target = null;

                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_FUT_COND).toString()) == 0) {
                        target = this.mCurrentTradeSettingData.mDefaultFutureCond;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_OPT_COND).toString()) == 0) {
                        target = this.mCurrentTradeSettingData.mDefaultOptionCond;
                    }

                    targetButton = this.findButtonByTag(radioButtonGroup, target);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BUY_PT).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SELL_PT).toString()) == 0) {
                    QuoteField target = null;

                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BUY_PT).toString()) == 0) {
                        target = this.mCurrentTradeSettingData.mTradePriceType_B;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SELL_PT).toString()) == 0) {
                        target = this.mCurrentTradeSettingData.mTradePriceType_S;
                    }

                    targetButton = this.findButtonByTag(radioButtonGroup, target);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_SYMBOL).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_QTY).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_PRICE).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_SYMBOL).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_QTY).toString()) == 0 ||
                        item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_PRICE).toString()) == 0) {
                    EventType eventType = null;
                    TradeFieldId fieldId = null;

                    if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_SYMBOL).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        fieldId = TradeFieldId.FIELD_ID_SYMBOL_NAME;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_QTY).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        fieldId = TradeFieldId.FIELD_ID_QTY;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_PRICE).toString()) == 0) {
                        eventType = EventType.SEND_ORDER;
                        fieldId = TradeFieldId.FIELD_ID_PRICE;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_SYMBOL).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        fieldId = TradeFieldId.FIELD_ID_SYMBOL_NAME;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_QTY).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        fieldId = TradeFieldId.FIELD_ID_QTY;
                    } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_PRICE).toString()) == 0) {
                        eventType = EventType.CHANGE_PRODUCT;
                        fieldId = TradeFieldId.FIELD_ID_PRICE;
                    }

                    // Stays null when the tag, the event map or the field entry is missing, and
                    // findButtonByTag then returns null.
                    ClearMode target = null;

                    if (eventType != null && fieldId != null) {
                        Map<EventType, Map<TradeFieldId, ClearMode>> actionMap = this.mCurrentTradeSettingData.mOrderActionResetActionMap;

                        if (actionMap != null) {
                            Map<TradeFieldId, ClearMode> map = actionMap.get(eventType);

                            if (map != null) {
                                target = map.get(fieldId);
                            }
                        }
                    }
                    targetButton = this.findButtonByTag(radioButtonGroup, target);
                }

                if (targetButton != null) {
                    radioButtonGroup.check(targetButton.getId());
                }

            } else if (item.mode.equals(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_edittext))) {
                //Edittext
                EditText editText = view.findViewById(AppResources.IdRes.id_widget_trade_setting_row_edittext);
                // safeValue stays empty only when the tag matches none of the four volume tags, in
                // which case the text is left unchanged.
                String safeValue = "";

                if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_VOLUME).toString()) == 0) {
                    safeValue = String.valueOf(this.mCurrentTradeSettingData.mDefaultSTKQty);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_STK_ODD_VOLUME).toString()) == 0) {
                    safeValue = String.valueOf(this.mCurrentTradeSettingData.mDefaultSTKOddQty);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_FUT_VOLUME).toString()) == 0) {
                    safeValue = String.valueOf(this.mCurrentTradeSettingData.mDefaultFUTQty);
                } else if (item.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_OPT_VOLUME).toString()) == 0) {
                    safeValue = String.valueOf(this.mCurrentTradeSettingData.mDefaultOPTQty);
                }

                if (!DjHelper.isNullOrEmpty(safeValue)) {
                    editText.setText(safeValue);
                }

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //do nothing
                    }
                });
            }
        }
    }

    /**
     * Direction overload: compares each button's tag with ReverseMode.getValue() ignoring case and
     * returns the first match. It returns null when nothing matches or either argument is null.
     */
    protected DJToolbarRadioButton findButtonByTag(DJRadioGroup group, ReverseMode dataItem) {
        if (group == null || dataItem == null) return null;

        for (int i = 0; i < group.getChildCount(); i++) {
            // Null children are skipped. Every other child is cast to DJToolbarRadioButton with a
            // String tag, which is what fillRadioGroup puts in the group.
            if (group.getChildAt(i) == null) continue;
            DJToolbarRadioButton button = (DJToolbarRadioButton) group.getChildAt(i);

            if (((String) button.getTag()).compareToIgnoreCase(dataItem.getValue()) == 0) {
                return button;
            }
        }

        return null;
    }

    /**
     * Account-type overload: matches the version code as a string, the same form fillRadioGroup
     * puts on these buttons.
     */
    protected DJToolbarRadioButton findButtonByTag(DJRadioGroup group, AccountType dataItem) {
        if (group == null || dataItem == null) return null;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == null) continue;
            DJToolbarRadioButton button = (DJToolbarRadioButton) group.getChildAt(i);

            if (((String) button.getTag()).compareToIgnoreCase(String.valueOf(dataItem.getVersionCode())) == 0) {
                return button;
            }
        }

        return null;
    }

    /**
     * TimeInForce overload: also matches the version code string, as set in the condition branch
     * of fillRadioGroup.
     */
    protected DJToolbarRadioButton findButtonByTag(DJRadioGroup group, TimeInForce dataItem) {
        if (group == null || dataItem == null) return null;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == null) continue;
            DJToolbarRadioButton button = (DJToolbarRadioButton) group.getChildAt(i);

            if (((String) button.getTag()).compareToIgnoreCase(String.valueOf(dataItem.getVersionCode())) == 0) {
                return button;
            }
        }

        return null;
    }

    /**
     * Quote-field overload: matches getName(), while fillRadioGroup tags these buttons with
     * entry.value from mTradePTItemList. A button is found only when those two strings are equal
     * ignoring case.
     */
    protected DJToolbarRadioButton findButtonByTag(DJRadioGroup group, QuoteField dataItem) {
        if (group == null || dataItem == null) return null;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == null) continue;
            DJToolbarRadioButton button = (DJToolbarRadioButton) group.getChildAt(i);

            if (((String) button.getTag()).compareToIgnoreCase(dataItem.getName()) == 0) {
                return button;
            }
        }

        return null;
    }

    /**
     * Clear-mode overload: matches getValue() against the entry.value tag set from
     * mResetActionItemList.
     */
    protected DJToolbarRadioButton findButtonByTag(DJRadioGroup group, ClearMode dataItem) {
        if (group == null || dataItem == null) return null;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == null) continue;
            DJToolbarRadioButton button = (DJToolbarRadioButton) group.getChildAt(i);

            if (((String) button.getTag()).compareToIgnoreCase(dataItem.getValue()) == 0) {
                return button;
            }
        }

        return null;
    }

    //========== Event========================================================
    private boolean hasInvalidFocusedInput() {
        if (mCurrentFocusedView != null && mCurrentFocusedView.hasFocus()) {
            SettingEntry targetItem = (SettingEntry) mCurrentFocusedView.getTag(KEY_ITEM_TAG);
            String valueString = mCurrentFocusedView.getText().toString();

            boolean isValidValue = isValueValid(valueString, targetItem, true);

            if (!isValidValue) {
                mCurrentFocusedView.selectAll();
                return true;
            }
        }

        return false;
    }

    //RadioButton Click
    public void onRadioItemChecked(View span, int checkedId) {
        onItemClicked(span, checkedId);
    }

    //RestButton click
    public void onResetItemClicked(View span) {
        onItemClicked(span, -1);
    }

    protected AlertDialog mAlertDialog;
    protected ResetTradeSettingDefaultView mResetTradeSettingDefaultView;

    /**
     * Shows ResetTradeSettingDefaultView in an AlertDialog, with this view as both the cancel and
     * the submit listener. onCancel and onSubmit below close it through mAlertDialog.
     */
    private void showResetDialog() {
        //Show View
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        mResetTradeSettingDefaultView = new ResetTradeSettingDefaultView(getContext(), null);
        mResetTradeSettingDefaultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mResetTradeSettingDefaultView.setOnResetCancelButtonClickListener(this);
        mResetTradeSettingDefaultView.setOnResetSubmitButtonClickListener(this);

        alertDialogBuilder.setView(mResetTradeSettingDefaultView);
        mAlertDialog = alertDialogBuilder.create();
        // Shown through DialogTracker first; the window size is adjusted afterwards.
        DialogTracker.show(mAlertDialog, null);

        //調整大小
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mAlertDialog.getWindow();

        // Copies the current window attributes, so only width and height change: full width, with
        // height wrapped to the content.
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    /**
     * Reads the SettingEntry from the clicked view. Any focused edit text is validated first,
     * which may show the range message. For the reset item an invalid value blocks the dialog,
     * while a radio choice is stored either way.
     */
    private void onItemClicked(View span, int currentCheckedId) { //RadioButton & ResetButton
        //get items
        SettingEntry targetItem = (SettingEntry) span.getTag(KEY_ITEM_TAG);

        if (this.mCurrentTradeSettingData == null || targetItem == null) {
            return;
        }

        boolean hasInvalidInput = this.hasInvalidFocusedInput();

        if (targetItem.tag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_RESET_TO_DEFAULT).toString()) == 0) {
            if (!hasInvalidInput) {
                showResetDialog();
            }
        } else {
            if (targetItem.mode.compareToIgnoreCase(this.getContext().getResources().getText(AppResources.StringRes.system_setting_type_radiobutton).toString()) == 0) {
                saveRadioSelection(span, currentCheckedId);
            }
        }
    }

    /**
     * view is the radio group that fired. The checked button's tag is parsed into the field named
     * by the item's tag. Nothing changes when no button is found or its tag is empty.
     */
    private void saveRadioSelection(View view, int currentCheckedId) {
        if (this.mCurrentTradeSettingData == null) return;

        DJToolbarRadioButton targetRadioButton = view.findViewById(currentCheckedId);
        String targetValue = null;
        String targetTag = null;
        EventType eventType = null;

        if (targetRadioButton != null) {
            targetValue = (String) targetRadioButton.getTag();
        }

        if (!DjHelper.isNullOrEmpty(targetValue)) {
            SettingEntry targetItem = (SettingEntry) view.getTag(KEY_ITEM_TAG);
            targetTag = targetItem.tag;

            String groupTag = null;
            // The section tag is stored on the row, not on the group, so the row is looked up by
            // the item tag. findViewWithTag returns the row because it is checked before its
            // children.
            View groupItem = this.findViewWithTag(targetTag);

            if (groupItem != null) {
                groupTag = (String) groupItem.getTag(KEY_GROUP_ITEM_TAG);
            }

            if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BSDIRECT).toString()) == 0) {
                this.mCurrentTradeSettingData.mBSDirect = ReverseMode.fromValue(targetValue);
            } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_STK_OT).toString()) == 0) {
                // The stock account type is rebuilt from the stock version code plus the button's
                // code string.
                this.mCurrentTradeSettingData.mDefaultStockOT = AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), targetValue);
            } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_FUT_COND).toString()) == 0) {
                this.mCurrentTradeSettingData.mDefaultFutureCond = TimeInForce.fromString(targetValue);
            } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_TRADE_OPT_COND).toString()) == 0) {
                this.mCurrentTradeSettingData.mDefaultOptionCond = TimeInForce.fromString(targetValue);
            } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_BUY_PT).toString()) == 0) {
                this.mCurrentTradeSettingData.mTradePriceType_B = QuoteField.fromValue(targetValue);
            } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SELL_PT).toString()) == 0) {
                this.mCurrentTradeSettingData.mTradePriceType_S = QuoteField.fromValue(targetValue);
            } else if (groupTag != null && groupTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_RESET_ACTION).toString()) == 0) {
                Map<EventType, Map<TradeFieldId, ClearMode>> actionMap = this.mCurrentTradeSettingData.mOrderActionResetActionMap;

                if (actionMap != null) {

                    // A value that ClearMode.fromValue does not resolve leaves the map unchanged.
                    ClearMode targetActionValue = ClearMode.fromValue(targetValue);

                    if (targetActionValue != null) {
                        TradeFieldId fieldId = null;

                        if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_SYMBOL).toString()) == 0) {
                            eventType = EventType.SEND_ORDER;
                            fieldId = TradeFieldId.FIELD_ID_SYMBOL_NAME;
                        } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_QTY).toString()) == 0) {
                            eventType = EventType.SEND_ORDER;
                            fieldId = TradeFieldId.FIELD_ID_QTY;
                        } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_SEND_ORDER_PRICE).toString()) == 0) {
                            eventType = EventType.SEND_ORDER;
                            fieldId = TradeFieldId.FIELD_ID_PRICE;
                        } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_SYMBOL).toString()) == 0) {
                            eventType = EventType.CHANGE_PRODUCT;
                            fieldId = TradeFieldId.FIELD_ID_SYMBOL_NAME;
                        } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_QTY).toString()) == 0) {
                            eventType = EventType.CHANGE_PRODUCT;
                            fieldId = TradeFieldId.FIELD_ID_QTY;
                        } else if (targetTag.compareToIgnoreCase(this.getContext().getResources().getText(TAG_CHANGE_PRODUCT_PRICE).toString()) == 0) {
                            eventType = EventType.CHANGE_PRODUCT;
                            fieldId = TradeFieldId.FIELD_ID_PRICE;
                        }

                        Map<TradeFieldId, ClearMode> targetMap = actionMap.get(eventType);

                        // An existing field entry is only replaced, not added. For example,
                        // choosing a mode on the send-order quantity row replaces the value stored
                        // under SEND_ORDER and FIELD_ID_QTY.
                        if (fieldId != null && targetMap != null) {
                            if (targetMap.containsKey(fieldId)) {
                                targetMap.remove(fieldId);
                                targetMap.put(fieldId, targetActionValue);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the data unchanged and only closes the dialog.
     */
    @Override
    public void onCancel() {
        mAlertDialog.dismiss();
    }

    /**
     * Replaces the data with the result of copy() on getTradeSetting(), a different getter from
     * the one used when loading. It then redraws the existing rows and stores the data right away,
     * so the reset is kept even if the screen is closed. When the helper returns null, only the
     * dialog closes.
     */
    @Override
    public void onSubmit() {
        //reset data
        TradeSettingData data = TradeSettingHelper.getInstance().getTradeSetting();

        if (data != null) {
            // mIsInitView is already false at this point, so the rebuild below only restores
            // values; the new data does not change which rows exist.
            this.mCurrentTradeSettingData = data.copy();
            //reload
            this.buildSettingGroups(this.mSystemSettingData);

            TradeSettingHelper.getInstance().setTradeSettingData(this.mCurrentTradeSettingData);
        }
        mAlertDialog.dismiss();
    }

    //============Util====================================================================
    class ClearFocusRunnable implements Runnable {
        /**
         * The edit text to release, captured when the runnable is posted.
         */
        private EditText mEditText;

        public ClearFocusRunnable(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void run() {
            // Puts the caret before the last character, then drops focus. For example, the text
            // 123 leaves the caret at 2, and empty text leaves it at 0.
            if (mEditText != null) {
                int length = Math.max(this.mEditText.length() - 1, 0);
                this.mEditText.setSelection(length, length);
                this.mEditText.clearFocus();
            }
        }
    }

    /**
     * Notifies the exit callbacks before dispatching the back command. Both close and submit end
     * here.
     */
    protected void navigateBack() {
        ExitCallbacks.notifyExit();
        com.garnebex.djappbase.page.CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

}
