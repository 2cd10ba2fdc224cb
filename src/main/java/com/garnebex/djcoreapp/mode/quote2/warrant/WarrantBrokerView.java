/*
 * Shows a searchable, multi-select list of brokers for one warrant filter condition and writes the
 * chosen codes back to it. setEditCondition must come first. It loads the broker group from the
 * presenter, moves the condition's current broker to the top, fills the shared row list and marks
 * existing choices. Typing asks the presenter to search, showBrokerSearchGroup swaps the rows for
 * the results, and clearing the text restores the full group. Selection lives in the adapter, and
 * each change is followed by updateButtonStates; Complete builds the condition's value from the
 * selection and hands it to the listener before dismissing.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerPresenter;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerPresenterImpl;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerView;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for selecting warrant brokers.
 *
 * <p>Displays a list of brokers (券商) for multi-selection. Text typed into the search
 * field is passed to the presenter for searching. Two action buttons let the
 * user quickly select all brokers or clear the selection.
 *
 * <p>Broker data is loaded via {@link BrokerPresenter#loadBrokerGroup} and results are
 * displayed using {@link WarrantBrokerAdapter}. Selected broker codes are
 * committed back to the condition via {@link WarrantSearchListener#copyCondition}.
 */
public class WarrantBrokerView extends LinearLayout implements TextWatcher, View.OnClickListener,
        BrokerView, SoftKeyboardHelper.KeyboardStateListener {

    private static final Logger logger = LoggerFactory.getLogger(WarrantBrokerView.class);
    private static final String ITEM_TYPE_CUSTOMIZE_ORDER = "5";

    // views
    protected TextView mTitle = null;
    protected TextView mCompleteBtn = null;
    protected TextView mCancelBtn = null;
    protected ClearableEditText mEditText = null;
    protected ImageView mSearchIcon = null;
    protected ListView mBrokerListView = null;
    protected WarrantBrokerAdapter mAdapter = null;
    protected NoDataView2 mNoDataView;
    protected TextView mBrokerDesc;
    protected TextView mNoBrokerSelectedDesc;
    protected TextView mClearAllTv;
    protected TextView mSelectAllTv;

    protected Condition mEditCondition = null;
    /**
     * Rows on screen as (name, code) pairs. The adapter holds this same list, so clearing and
     * refilling it here and then notifying is how the rows change.
     */
    protected List<Pair2<String, String>> mBrokerList = new ArrayList<>();
    /**
     * Full broker group from the presenter. mBrokerSearchGroup holds the last search result and is
     * used only to refill the rows.
     */
    protected SymbolNode mBrokerGroup = null;
    protected SymbolNode mBrokerSearchGroup = null;

    protected SoftKeyboardHelper mKeyboardStateWatcher = null;

    protected WarrantSearchListener mWarrantSearchChangeListener = null;
    protected BrokerPresenter mPresenter;

    public WarrantBrokerView(Context context, WarrantSearchListener l) {
        super(context);
        mWarrantSearchChangeListener = l;
        // The presenter is created before initViews and receives this view. Subclasses can
        // override createPresenter to supply another one.
        mPresenter = createPresenter();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                AppResources.LayoutRes.layout_quote_warrant_broker2,
                this);

        setOrientation(VERTICAL);
        ViewUtils.setBackgroundDrawable(getContext(), this, AppResources.DrawableRes.bg_black);

        mTitle = (TextView) findViewById(AppResources.IdRes.id_warrant_search_title);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_broker_title));
        mCompleteBtn = (TextView) findViewById(AppResources.IdRes.id_warrant_search_complete_button);
        mCancelBtn = (TextView) findViewById(AppResources.IdRes.id_warrant_search_cancel_button);
        mSearchIcon = (ImageView) findViewById(AppResources.IdRes.id_warrant_search_icon);
        mBrokerDesc = (TextView) findViewById(AppResources.IdRes.id_warrant_broker_desc);
        mNoBrokerSelectedDesc = (TextView) findViewById(AppResources.IdRes.id_warrant_broker_no_selected_desc);
        mClearAllTv = (TextView) findViewById(AppResources.IdRes.id_warrant_broker_clear_all);
        mSelectAllTv = (TextView) findViewById(AppResources.IdRes.id_warrant_broker_select_all);

        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mClearAllTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);

        mEditText = (ClearableEditText) findViewById(AppResources.IdRes.id_warrant_search_edittext);
        mEditText.addTextWatcher(this);

        mNoDataView = (NoDataView2) findViewById(AppResources.IdRes.id_warrant_search_broker_no_data);

        mBrokerListView = (ListView) findViewById(AppResources.IdRes.id_warrant_search_broker_listview);
        // The checked icons come from the adapter's code list, not from the list view's own choice
        // state.
        mBrokerListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mAdapter = new WarrantBrokerAdapter(getContext(),
                AppResources.LayoutRes.layout_quote_warrant_subject_item,
                mBrokerList);
        mBrokerListView.setAdapter(mAdapter);

        mKeyboardStateWatcher = new SoftKeyboardHelper(this, this);
        mKeyboardStateWatcher.setListening(true);

        mKeyboardStateWatcher.setAdjustType(getContext(), this, SoftKeyboardHelper.AdjustType.ZOOM_OUT);

        // Tapping the text field opens the keyboard if it is closed and closes it if it is open.
        mEditText.getEditText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });

        setupListeners();
    }

    protected BrokerPresenter createPresenter() {
        return new BrokerPresenterImpl(this);
    }

    @Override
    public void setEditCondition(Condition c) {
        // The order matters: the group must be loaded and reordered before rows are built, and
        // rows must exist before button states are computed.
        mEditCondition = c;
        loadBrokerGroup();
        fillBrokerList();
        updateButtonStates();
    }

    /**
     * 顯示這些 search data
     *
     * @param node data
     */
    @Override
    public void showBrokerSearchGroup(SymbolNode node) {
        // Keeps the result so the rows can be rebuilt from it. The selection is untouched, so
        // choices made before a search stay checked.
        mBrokerSearchGroup = node;
        onSearchGroupChanged();
        updateButtonStates();
    }

    private void setupListeners(){
        mBrokerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the code from the shared row list by the tapped position, so it matches
                // whatever rows are shown at the moment, search results included.
                mAdapter.toggleSelectSymbol(mBrokerList.get(position).second);
                mAdapter.notifyDataSetChanged();
                updateButtonStates();
            }
        });
    }

    private void updateButtonStates(){
        if (mAdapter == null) return;;
        // Complete and clear-all need at least one chosen code. With none chosen, the
        // empty-selection hint replaces the broker description.
        if (mAdapter.getSelectedSymbols().size() == 0){
            mBrokerDesc.setVisibility(View.INVISIBLE);
            mNoBrokerSelectedDesc.setVisibility(View.VISIBLE);
            mClearAllTv.setEnabled(false);
            mCompleteBtn.setEnabled(false);
        }else {
            mBrokerDesc.setVisibility(View.VISIBLE);
            mNoBrokerSelectedDesc.setVisibility(View.INVISIBLE);
            mClearAllTv.setEnabled(true);
            mCompleteBtn.setEnabled(true);
        }

        if (mBrokerList.size() == 0){
            mSelectAllTv.setEnabled(false);
        }else {
            // Select-all stays enabled only while some listed code is unchosen. With A, B and C
            // shown and A and C chosen, B remains, so the button stays enabled; with all three
            // chosen nothing remains, so it is disabled.
            List<String> selects = mAdapter.getSelectedSymbols();
            List<String> filteredList = new ArrayList<>();
            for (int i=0; i<mBrokerList.size(); i++){
                filteredList.add(mBrokerList.get(i).second);
            }
            filteredList.removeAll(selects);
            if (filteredList.size() == 0){
                mSelectAllTv.setEnabled(false);
            }else {
                mSelectAllTv.setEnabled(true);
            }
        }
    }

    private void loadBrokerGroup() {
        // Dereferences the condition, so it needs a non-null one. The second condition item, if
        // present, holds the broker code to move to the front.
        mBrokerGroup = mPresenter.loadBrokerGroup(this.mEditCondition);

        String brokerCode = "";
        //把選中的 broker 提前
        if (mEditCondition.items.size() > 1) {
            ConditionItem reqItem = mEditCondition.items.get(1);
            if (reqItem != null) {
                brokerCode = reqItem.Value;
            }
        }

        if (!DjHelper.isNullOrEmpty(brokerCode)) {
            // Moving the match to index 0 changes the group's child order, which fillBrokerList
            // and refreshBrokerList follow, so the current broker is listed first.
            SymbolNode matchedNode = findBrokerBySymbol(mBrokerGroup.getChildren(), brokerCode);
            if (matchedNode != null) {
                mBrokerGroup.getChildren().remove(matchedNode);
                mBrokerGroup.getChildren().add(0, matchedNode);
            }
        }
    }

    /**
     * Appends one row per broker child in group order, then marks choices from the condition.
     */
    private void fillBrokerList() {
        if (mBrokerGroup == null || mEditCondition == null) return;

        for (SymbolNode node : mBrokerGroup.getChildren()) {
            mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getCode()));
        }

        applySelection(mEditCondition);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Compares each node's SymbolEx ignoring case and skips null nodes and nodes without group
     * info. Returns null for an empty list or an empty code.
     */
    private static SymbolNode findBrokerBySymbol(List<SymbolNode> brokerList, String brokerCode) {
        if (brokerList == null || brokerList.size() == 0) return null;

        if (DjHelper.isNullOrEmpty(brokerCode)) {
            return null;
        }

        for (SymbolNode node : brokerList) {
            if (node == null || node.getGroupInfo() == null) {
                continue;
            }
            String code = node.getGroupInfo().SymbolEx;
            if (brokerCode.equalsIgnoreCase(code)) {
                return node;
            }
        }

        return null;
    }

    private void applySelection(Condition c) {
        if (c == null) return;

        // A value equal to AllValue means every broker, so every listed code is chosen.
        if (c.SetValue.equalsIgnoreCase(c.AllValue)) {
            List<String> symbols = new ArrayList<>();
            for (Pair2<String, String> pair: mBrokerList){
                symbols.add(pair.second);
            }
            mAdapter.selectSymbols(symbols);
            mAdapter.notifyDataSetChanged();
        } else {
            // Otherwise the value is a semicolon-joined code list: "A;C" gives A and C. A code
            // that matches the child at index j is chosen, and its position is recorded as j + 1,
            // which is never the exclusive position 0.
            String[] brokers = c.SetValue.split(";");
            for (String value : brokers) {
                for (int j = 0; j < mBrokerGroup.getChildren().size(); j++) {
                    if (mBrokerGroup.getChildren().get(j).getGroupInfo().getCode().equals(value)) {
                        mAdapter.toggleSelectPosition(j + 1);
                        mAdapter.toggleSelectSymbol(value);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Complete commits before dismissing, so the listener has the new value when the view
        // closes. Cancel dismisses without touching the condition.
        if (v.getId() == AppResources.IdRes.id_warrant_search_complete_button) {
            commitSelection();
            mWarrantSearchChangeListener.onDismiss();
        } else if (v.getId() == AppResources.IdRes.id_warrant_search_cancel_button) {
            mWarrantSearchChangeListener.onDismiss();
        } else if (v.getId() == AppResources.IdRes.id_warrant_broker_select_all) {
            if (mAdapter != null){
                List<String> symbols = new ArrayList<>();
                for (Pair2<String, String> pair: mBrokerList){
                    symbols.add(pair.second);
                }
                mAdapter.selectSymbols(symbols);
                mAdapter.notifyDataSetChanged();
                updateButtonStates();
            }
        } else if (v.getId() == AppResources.IdRes.id_warrant_broker_clear_all){
            if (mAdapter != null){
                // An empty code tells the adapter to clear all choices.
                mAdapter.toggleSelectSymbol("");
                mAdapter.notifyDataSetChanged();
                updateButtonStates();
            }
        }
    }

    /**
     * Restores the full group's rows, for example when the search text is cleared. Selections are
     * kept.
     */
    public void refreshBrokerList() {
        if (mEditCondition == null || mBrokerGroup == null) return;

        mBrokerList.clear();
        for (SymbolNode node : mBrokerGroup.getChildren()) {
            mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getCode()));
        }

        mAdapter.notifyDataSetChanged();
        updateNoDataVisibility();
    }

    private void onSearchGroupChanged() {
        refreshSearchResults();
    }

    public void refreshSearchResults() {
        if (mBrokerSearchGroup != null) {
            mBrokerList.clear();
            for (SymbolNode node : mBrokerSearchGroup.getChildren()) {
                mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getCode()));
            }

            mAdapter.notifyDataSetChanged();
            updateNoDataVisibility();
        }
    }

    private void updateNoDataVisibility(){
        // INVISIBLE rather than GONE keeps the view's layout space reserved.
        mNoDataView.setVisibility(mBrokerList.size() == 0? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Choosing every listed row, or none, stores AllValue; otherwise codes are joined in selection
     * order. With A and C chosen out of five rows, the loop builds "A;C;" and the trailing
     * semicolon is cut to give "A;C".
     */
    private void commitSelection() {
        List<String> selects = mAdapter.getSelectedSymbols();
        String selectedBroker = "";
        if (selects.size() != mBrokerList.size()){
            if (selects.size() > 0) {
                for (String s : selects) {
                    selectedBroker += s + ";";
                }
                selectedBroker = selectedBroker.substring(0, selectedBroker.length()-1);
            }
        }
        if (selectedBroker.equalsIgnoreCase("")) {
            selectedBroker = mEditCondition.AllValue;
        }
        mEditCondition.SetValue = selectedBroker;
        mWarrantSearchChangeListener.copyCondition(mEditCondition);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text brings back the full list. Other text is sent to the presenter with the full
        // group as the source.
        if (DjHelper.isNullOrEmpty(s.toString()) == true) {
            refreshBrokerList();
            mSearchIcon.setVisibility(VISIBLE);
        } else {
            mSearchIcon.setVisibility(INVISIBLE);
            mPresenter.searchBrokers(mBrokerGroup, s.toString());
        }
    }

    @Override
    public void onKeyboardShown() {
        // Resize mode makes the window shrink around the keyboard so that the list stays
        // reachable.
        mEditText.requestInputFocus();
        setAdjustResizeMode();
    }

    @Override
    public void onKeyboardHidden() {
        mEditText.clearInputFocus();
    }

    private void setAdjustResizeMode() {
        // Assumes the view's context is an Activity; otherwise the cast fails. The mode is written
        // only when it differs from the current one.
        Activity activity = ((Activity) getContext());
        Window window = activity.getWindow();

        int adjust = window.getAttributes().softInputMode;
        if (adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void toggleKeyboard() {
        if (mKeyboardStateWatcher == null) return;
        if (mKeyboardStateWatcher.isKeyboardOpened() == false) {
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    public void setKeyboardVisible(boolean visible) {
        if (mKeyboardStateWatcher == null || mEditText == null) return;

        // The helper is asked only when the wanted state differs from the current one. Focus is
        // set or cleared either way.
        if (visible != mKeyboardStateWatcher.isKeyboardOpened()) {
            mKeyboardStateWatcher.setKeyboardVisible(visible);
        }

        if (visible) {
            mEditText.requestFocus();
        } else {
            mEditText.clearFocus();
        }
    }
}
