/*
 * Shows the list of warrant search conditions and, when a row is tapped, opens an editor popup for
 * that condition. The popup gets a copy of the condition, so the live list changes only when the
 * popup reports back. The ConditionList given to setWarrantSearchConditionList is shared state:
 * popups call onConditionChanged, which writes the edited values into it and redraws the rows, and
 * onSearchFinished, which tells the owner and frees the popup slot. mCurPopupView holds the open
 * popup and blocks further row taps until it is cleared. The complete, cancel and clear-all
 * buttons forward to the owner's nested WarrantSearchListener, and their enabled or disabled look
 * is painted with gradient backgrounds built here.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.SearchRecord;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The implemented WarrantSearchListener is named in full so that it means the package-level type,
 * not the nested interface below; through it this view receives onConditionChanged and
 * onSearchFinished from the popups it opens.
 */
public class WarrantSearchView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, com.garnebex.djcoreapp.warrant.WarrantSearchListener {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(WarrantSearchView.class);
    private static ThemeManager mUITheme;
    protected static final int DEFAULT_FONT_INDEX = 0;
    protected static final int BACKGROUND_COLOR_KEY;
    protected static final int TITLE_TEXT_COLOR;
    protected static final int LAYOUT_VIEW_WARRANT_SEARCH_VIEW;
    protected static final int LAYOUT_VIEW_WARRANT_SEARCH_ROW_VIEW;
    protected static final int ID_WARRANT_SEARCH_LISTVIEW;
    protected static final int ID_WARRANT_SEARCH_MAIN_VIEW;
    protected static final int ID_WARRANT_SEARCH_TITLE;
    protected static final int ID_WARRANT_SEARCH_COMPLETE_BTN;
    protected static final int ID_WARRANT_SEARCH_CANCEL_BTN;
    protected static final int ID_WARRANT_SEARCH_CLEAN_ALL_CONDITION;
    protected static final int ID_WARRANT_SEARCH_PROCESS_BAR;
    /**
     * Style keys compared in createShaderFactory; a value that matches none of them leaves a
     * button's background unchanged.
     */
    int BUTTON_STYLE_BLACK;
    int BUTTON_STYLE_BLACK_REVERSE;
    int BUTTON_STYLE_RED;
    int BUTTON_STYLE_RED_REVERSE;
    protected ListView mWarrantSearchListView;
    protected ViewGroup mContentView;
    protected WarrantSearchAdapter mWarrantSearchAdapter;
    protected AutoFitTextView mTitle;
    protected XButton mCompleteBtn;
    protected XButton mCancelBtn;
    protected XButton mCleanAllConditionBtn;
    protected XProgressBar mProcessBar;
    /**
     * The live condition list: updateCondition edits its entries in place, and this same object is
     * passed to onComplete.
     */
    protected ConditionList mOriginalWarrantSearchConditionList;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Non-null while a condition popup is open; onItemClick ignores taps until onSearchFinished
     * clears it.
     */
    protected View mCurPopupView;
    protected WarrantSearchListener mListener;
    protected int mFontIndex;
    protected WarrantSearchHistory mWarrantRecent;
    protected boolean mIsAutoValueCondition;
    /**
     * Decides whether the BaseID and BrokerID rows open a popup: SameBase disables the BaseID row
     * and SameBroker disables the BrokerID row.
     */
    SearchType mCurrentGroupType;

    /**
     * Only builds the base view; mContext, mInflater and the view fields stay unset here and must
     * be assigned before onItemClick or applyButtonStyle run.
     */
    protected WarrantSearchView(Context context) {
        super(context);
    }

    public boolean getIsAutoValue() {
        return mIsAutoValueCondition;
    }

    @Override
    public void onClick(View view) {
        // With no listener the buttons do nothing, and clear-all does not even disable the
        // buttons.
        if (mListener == null) {
            return;
        }
        // Buttons are told apart by view ID, so any view registered with this handler under one of
        // these IDs acts the same way.
        if (view.getId() == ID_WARRANT_SEARCH_COMPLETE_BTN) {
            mListener.onComplete(mOriginalWarrantSearchConditionList);
        } else if (view.getId() == ID_WARRANT_SEARCH_CANCEL_BTN) {
            mListener.onCancel();
        } else if (view.getId() == ID_WARRANT_SEARCH_CLEAN_ALL_CONDITION) {
            // Clear-all greys out both buttons before telling the owner; they stay disabled until
            // updateCondition enables them after the next edit.
            disableCleanAllButton();
            disableCompleteButton();
            mListener.onClearAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The row position indexes the live list directly, so the adapter's row order must match
        // the order of conditions.
        Condition condition = mOriginalWarrantSearchConditionList.conditions.get(index);
        // If StockField.fromValue returns null for an unknown ID, the switch below throws a
        // NullPointerException.
        StockField conditionId = StockField.fromValue(condition.ID);
        // Only one tracked popup at a time; a tap while one is open is ignored.
        if (mCurPopupView != null) {
            return;
        }
        switch (conditionId) {
            // These four types open a ConditionSelector on a copy, which reports back through
            // setListener(this) and is not recorded in mCurPopupView.
            case Kind:
            case Share:
            case IV:
            case EGR:
                new ConditionSelector(mContext, copyCondition(condition)).setListener(this);
                break;
            case PDRatio:
                // The stored ranges for this ID are checked against the condition's items before
                // the popup is built from the same mWarrantRecent history.
                filterRecentItems(condition, mWarrantRecent.findRecord(condition.ID));
                // Each popup gets its copy before its load or refresh calls run, and is then
                // recorded as the current popup and announced to the owner.
                WarrantOutMoneyView outMoneyView = new WarrantOutMoneyView(mContext, mWarrantRecent, this);
                outMoneyView.setWarrantSearchCondition(copyCondition(condition));
                outMoneyView.refreshRangeBar();
                outMoneyView.refreshRecentItems();
                mCurPopupView = outMoneyView;
                notifyListenerPopupShown(outMoneyView);
                break;
            case MatchD:
                filterRecentItems(condition, mWarrantRecent.findRecord(condition.ID));
                WarrantMatchDayView matchDayView = new WarrantMatchDayView(mContext, mWarrantRecent, this);
                matchDayView.setWarrantSearchCondition(copyCondition(condition));
                matchDayView.updateRangeBar();
                matchDayView.loadRecentUse();
                mCurPopupView = matchDayView;
                notifyListenerPopupShown(matchDayView);
                break;
            case WVol:
                WarrantVolumeView volumeView = new WarrantVolumeView(mContext, this);
                volumeView.setEditCondition(copyCondition(condition));
                volumeView.loadVolumeList();
                mCurPopupView = volumeView;
                notifyListenerPopupShown(volumeView);
                break;
            case BaseID:
                if (mCurrentGroupType == SearchType.SameBase) {
                    break;
                }
                WarrantSubjectView selectSubjectView = new WarrantSubjectView(mContext, this);
                selectSubjectView.setEditCondition(copyCondition(condition));
                selectSubjectView.loadSubjectGroup();
                selectSubjectView.loadSubjects();
                mCurPopupView = selectSubjectView;
                notifyListenerPopupShown(selectSubjectView);
                break;
            case BrokerID:
                if (mCurrentGroupType == SearchType.SameBroker) {
                    break;
                }
                WarrantBrokerView brokerView = new WarrantBrokerView(mContext, this);
                brokerView.setEditCondition(copyCondition(condition));
                brokerView.loadBrokerGroup();
                brokerView.initBrokerList();
                mCurPopupView = brokerView;
                notifyListenerPopupShown(brokerView);
                break;
            default:
                break;
        }
    }

    // 最近使用的範圍若不在條件選項內, 以預設選項取代
    private void filterRecentItems(Condition key, SearchRecord list) {
        // Each recent value is a "low;high" pair. For example, "10;20" is kept only if both "10"
        // and "20" are Value strings in key.items; otherwise the whole record list is replaced by
        // the defaults.
        for (int i = 0; i < list.getRecordList().size(); i++) {
            RecordValue record = list.getRecordList().get(i);
            String val = record.getValue();
            String[] splitValue = val.split(";");
            boolean has = containsValue(splitValue[0], key.items) && containsValue(splitValue[1], key.items);
            if (!has) {
                refreshSubConditions(key.ID, list);
            }
        }
    }

    /**
     * Builds default records from the sheet conditions in SymbolDataManager, one SearchRecord per
     * condition holding each item's Value. It then overwrites record's list in place with the
     * entries for id, so the caller's SearchRecord in mWarrantRecent changes as well. If the
     * manager has no conditions, record is left as it was.
     */
    private void refreshSubConditions(String id, SearchRecord record) {
        List<Condition> sheetConditionList = SymbolDataManager.getInstance().getConditionManager().getConditions();
        WarrantSearchHistory searchHistory = new WarrantSearchHistory();
        if (sheetConditionList == null) {
            return;
        }
        for (int i = 0; i < sheetConditionList.size(); i++) {
            Condition condition = sheetConditionList.get(i);
            ArrayList<RecordValue> sheetList = new ArrayList<RecordValue>();
            for (int j = 0; j < condition.items.size(); j++) {
                ConditionItem item = condition.items.get(j);
                sheetList.add(new RecordValue(item.Value));
            }
            searchHistory.addRecord(new SearchRecord(condition.ID, sheetList));
        }
        // The lookup result is used without a null check, so id must be the ID of one of the sheet
        // conditions.
        SearchRecord tmpRecord = searchHistory.findRecord(id);
        // The list is cleared and refilled rather than replaced, so every holder of this same list
        // sees the defaults.
        record.getRecordList().clear();
        for (RecordValue str : tmpRecord.getRecordList()) {
            record.getRecordList().add(str);
        }
    }

    /**
     * Exact, case-sensitive match on ConditionItem.Value; an empty item list gives false.
     */
    private boolean containsValue(String value, List<ConditionItem> records) {
        Iterator<ConditionItem> sIterator = records.iterator();
        while (sIterator.hasNext()) {
            ConditionItem s = sIterator.next();
            if (s.Value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The type is stored even when no adapter exists yet, because onItemClick reads it.
     */
    public void setCurrentGroupType(SearchType mCurrentGroupType) {
        this.mCurrentGroupType = mCurrentGroupType;
        if (mWarrantSearchAdapter != null) {
            mWarrantSearchAdapter.setType(mCurrentGroupType);
        }
    }

    /**
     * Tells the owner that a popup was created; without a listener nothing happens.
     */
    private void notifyListenerPopupShown(View view) {
        if (mListener != null) {
            mListener.onPopupShown(view);
        }
    }

    @Override
    public void onConditionChanged(Condition condition) {
        // Writes the popup's edited copy back into the live list before the rows are redrawn.
        updateCondition(condition);
        refreshAdapter();
    }

    @Override
    public void onSearchFinished() {
        if (mListener != null) {
            mListener.onConditionsChanged();
        }
        // The slot is freed after the owner is told, so the next row tap can open a popup; this
        // only drops the reference and does not detach the view.
        clearCurPopupView();
    }

    public void setWarrantSearchConditionList(ConditionList conditionList) {
        // A null list is ignored, and the progress bar stays as it was.
        if (conditionList != null) {
            // INVISIBLE hides the bar but still reserves its space in the layout.
            mProcessBar.setVisibility(View.INVISIBLE);
            // The list object itself is kept, not a copy, so later edits reach the caller's
            // ConditionList.
            mOriginalWarrantSearchConditionList = conditionList;
            mWarrantSearchAdapter.setList(conditionList);
            refreshAdapter();
        }
    }

    private void clearCurPopupView() {
        if (mCurPopupView != null) {
            mCurPopupView = null;
        }
    }

    /**
     * Replaces any earlier listener; null turns the buttons and popup notices into no-ops.
     */
    public void setWarrantSearchListener(WarrantSearchListener listener) {
        mListener = listener;
    }

    private void refreshAdapter() {
        if (mWarrantSearchAdapter != null) {
            mWarrantSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list holding the same Condition objects, so changing a condition through it
     * changes the live list. Collections.copy needs a destination at least as long as the source,
     * which is why the list is filled with nulls first. For example, with 5 conditions, five nulls
     * are added and then overwritten in order.
     */
    public List<Condition> getEditWarrantSearchCondition() {
        List<Condition> conditions = new ArrayList<Condition>();
        Collections.addAll(conditions, new Condition[mOriginalWarrantSearchConditionList.conditions.size()]);
        Collections.copy(conditions, mOriginalWarrantSearchConditionList.conditions);
        return conditions;
    }

    /**
     * Copies the scalar fields and builds fresh ConditionItem objects, so a popup can edit the
     * copy without the row changing until onConditionChanged writes it back.
     */
    public Condition copyCondition(Condition condition) {
        Condition tempCondition = new Condition();
        tempCondition.ID = condition.ID;
        tempCondition.Name = condition.Name;
        tempCondition.Key = condition.Key;
        tempCondition.AllValue = condition.AllValue;
        tempCondition.SetValue = condition.SetValue;
        // The items are copied into a new list, so edits to items in the copy leave the original.
        tempCondition.items = new ArrayList<ConditionItem>();
        for (int i = 0; i < condition.items.size(); i++) {
            tempCondition.items.add(new ConditionItem());
            tempCondition.items.get(i).Type = condition.items.get(i).Type;
            tempCondition.items.get(i).Param = condition.items.get(i).Param;
            tempCondition.items.get(i).Key = condition.items.get(i).Key;
            tempCondition.items.get(i).Value = condition.items.get(i).Value;
            tempCondition.items.get(i).Name = condition.items.get(i).Name;
        }
        if (condition.actionSheetCondition != null) {
            // The nested action-sheet condition is copied by the same rules.
            Condition actionSheetCondition = copyCondition(condition.actionSheetCondition);
            tempCondition.actionSheetCondition = actionSheetCondition;
        }
        return tempCondition;
    }

    /**
     * Updates every live condition whose ID equals the edited one, ignoring case. Item fields are
     * written by index, so the live condition needs at least as many items as the edited one;
     * afterwards the live condition takes the edited item list itself. Both buttons are enabled
     * after the scan even if no ID matched.
     */
    private void updateCondition(Condition condition) {
        for (Condition conditionItem : mOriginalWarrantSearchConditionList.conditions) {
            if (conditionItem.ID.equalsIgnoreCase(condition.ID)) {
                conditionItem.ID = condition.ID;
                conditionItem.SetValue = condition.SetValue;
                for (int i = 0; i < condition.items.size(); i++) {
                    conditionItem.items.get(i).Type = condition.items.get(i).Type;
                    conditionItem.items.get(i).Param = condition.items.get(i).Param;
                    conditionItem.items.get(i).Key = condition.items.get(i).Key;
                    conditionItem.items.get(i).Value = condition.items.get(i).Value;
                    conditionItem.items.get(i).Name = condition.items.get(i).Name;
                }
                conditionItem.items = condition.items;
                conditionItem.AllValue = condition.AllValue;
                conditionItem.Name = condition.Name;
                conditionItem.Key = condition.Key;
            }
        }
        enableCleanAllButton();
        enableCompleteButton();
    }

    /**
     * A disabled button gets the reverse style; the enable methods pair the normal style with
     * setEnabled(true).
     */
    public void disableCompleteButton() {
        if (mCompleteBtn != null) {
            applyButtonStyle(mCompleteBtn, BUTTON_STYLE_BLACK_REVERSE);
            mCompleteBtn.setEnabled(false);
        }
    }

    public void enableCompleteButton() {
        if (mCompleteBtn != null) {
            applyButtonStyle(mCompleteBtn, BUTTON_STYLE_BLACK);
            mCompleteBtn.setEnabled(true);
        }
    }

    public void disableCleanAllButton() {
        if (mCleanAllConditionBtn != null) {
            applyButtonStyle(mCleanAllConditionBtn, BUTTON_STYLE_RED_REVERSE);
            mCleanAllConditionBtn.setEnabled(false);
        }
    }

    public void enableCleanAllButton() {
        if (mCleanAllConditionBtn != null) {
            applyButtonStyle(mCleanAllConditionBtn, BUTTON_STYLE_RED);
            mCleanAllConditionBtn.setEnabled(true);
        }
    }

    /**
     * Paints v with the gradient for the given style and a 4 dp corner radius. For example, at a
     * display density of 2.0, applyDimension gives 2 px per dp, so corner is 8 px. An unknown
     * style returns before the view is touched.
     */
    public void applyButtonStyle(View v, int style) {
        ShaderFactory factory = createShaderFactory(style);
        if (factory == null) {
            return;
        }
        int corner = (int) (4 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, mContext.getResources().getDisplayMetrics()));
        applyBackground(v, factory, corner);
    }

    /**
     * Each factory builds a vertical LinearGradient down the middle of the drawable, from the top
     * (stop 0) to the bottom (stop 1). The drawable calls resize again with its new size, so the
     * gradient always spans the full button height. The two black styles use three stops at 0, 0.5
     * and 1, while the red style repeats one color, giving a flat fill. Returns null for an
     * unmatched style.
     */
    private ShaderFactory createShaderFactory(int style) {
        ShaderFactory shaderFactory = null;
        if (style == BUTTON_STYLE_BLACK) {
            shaderFactory = new ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(width / 2, 0, width / 2, height, new int[]{-10461088, -12566464, -14671840}, new float[]{0, 0.5f, 1}, Shader.TileMode.REPEAT);
                }
            };
        } else if (style == BUTTON_STYLE_BLACK_REVERSE) {
            shaderFactory = new ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(width / 2, 0, width / 2, height, new int[]{-16777216, -13290187, -11513776}, new float[]{0, 0.5f, 1}, Shader.TileMode.REPEAT);
                }
            };
        } else if (style == BUTTON_STYLE_RED) {
            shaderFactory = new ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(width / 2, 0, width / 2, height, new int[]{-65536, -65536}, new float[]{0, 1}, Shader.TileMode.REPEAT);
                }
            };
        } else if (style == BUTTON_STYLE_RED_REVERSE) {
            shaderFactory = new ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    // Color.LTGRAY at both stops gives a flat fill for the disabled clear-all
                    // button.
                    int color = Color.LTGRAY;
                    return new LinearGradient(width / 2, 0, width / 2, height, new int[]{color, color}, new float[]{0, 1}, Shader.TileMode.REPEAT);
                }
            };
        }
        return shaderFactory;
    }

    @SuppressWarnings("deprecation")
    private void applyBackground(View v, ShaderFactory factory, int corner) {
        Drawable[] layers = new Drawable[1];
        PaintDrawable backgroundDrawable = new PaintDrawable();
        backgroundDrawable.setShape(new RectShape());
        backgroundDrawable.setShaderFactory(factory);
        backgroundDrawable.setCornerRadius(corner);
        layers[0] = backgroundDrawable;
        ViewUtils.setBackground(v, new LayerDrawable(layers));
    }

    /**
     * Callbacks to this view's owner for button presses, popup creation and finished popup edits;
     * separate from the package-level listener that this class implements.
     */
    interface WarrantSearchListener {

        /**
         * 功能按鈕事件
         */
        void onComplete(ConditionList warrantSearchCondition);

        /**
         * Sent for the cancel button; this view changes no state of its own.
         */
        void onCancel();

        /**
         * Sent after both buttons are disabled; this view itself changes no conditions.
         */
        void onClearAll();

        /**
         * 條件彈出視窗關閉時呼叫
         */
        void onConditionsChanged();

        /**
         * Receives each popup view that onItemClick records in mCurPopupView, which excludes the
         * ConditionSelector.
         */
        void onPopupShown(View view);
    }

    static {
        // Resource IDs and the theme are resolved once, when the class loads, before any instance
        // exists.
        mUITheme = ThemeManager.getInstance();
        BACKGROUND_COLOR_KEY = AppResources.ColorRes.color_Warrant_Search;
        TITLE_TEXT_COLOR = AppResources.ColorRes.color_GEN_color_GEN_WarrantFilterClearableEditTextBG;
        LAYOUT_VIEW_WARRANT_SEARCH_VIEW = AppResources.LayoutRes.layout_warrant_search_view;
        LAYOUT_VIEW_WARRANT_SEARCH_ROW_VIEW = AppResources.LayoutRes.layout_warrant_search_row_view;
        ID_WARRANT_SEARCH_LISTVIEW = AppResources.IdRes.id_warrant_search_listview;
        ID_WARRANT_SEARCH_MAIN_VIEW = AppResources.IdRes.id_warrant_search_main_view;
        ID_WARRANT_SEARCH_TITLE = AppResources.IdRes.id_warrant_search_title;
        ID_WARRANT_SEARCH_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_complete_button;
        ID_WARRANT_SEARCH_CANCEL_BTN = AppResources.IdRes.id_warrant_search_cancel_button;
        ID_WARRANT_SEARCH_CLEAN_ALL_CONDITION = AppResources.IdRes.id_warrant_search_clean_all_condition;
        ID_WARRANT_SEARCH_PROCESS_BAR = AppResources.IdRes.id_warrant_search_progress_bar;
    }
}
