/*
 * Shows a full-screen list of underlying subjects for one warrant search condition and writes the
 * picked subject back into it. setEditCondition must come first: it asks the presenter for the
 * subject tree, then fills mSubjectList with an "all" row followed by one row per child symbol,
 * and highlights the current value. Typing hands the text and that tree to the presenter's
 * filterSubjects, while setSubjectSearchGroup swaps the rows for a result group; clearing the text
 * restores the full list. A row tap stores the choice in the condition, passes the condition to
 * the listener and dismisses the panel.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectLayout;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectPresenter;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectPresenterImpl;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectView;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantSubjectSearchView extends LinearLayout
        implements TextWatcher, View.OnClickListener, SubjectView, SoftKeyboardHelper.KeyboardStateListener {

    private final static Logger logger = LoggerFactory.getLogger(SubjectLayout.class);

    protected TextView mTitle = null;
    protected TextView mCancelTv;
    protected ClearableEditText mEditText = null;
    protected ImageView mSearchIcon = null;
    protected ListView mSubjecListView = null;
    protected WarrantSubjectAdapter mAdapter = null;
    protected WarrantSearchListener mWarrantSearchChangeListener = null;
    protected NoDataView2 mNoDataView;

    /**
     * Reference to the caller's condition, so applySelectedSubject changes its SetValue directly
     * before handing it to copyCondition.
     */
    protected Condition mEditCondition = null;
    /**
     * Row data given to mAdapter: first is the display name, second the symbol id, and an empty id
     * stands for the condition's "all" value. It is refilled in place, and each refill ends with
     * notifyDataSetChanged.
     */
    protected List<Pair2<String, String>> mSubjectList = new ArrayList<>();

    /**
     * Full subject tree from the presenter, used to rebuild the list and passed as the scope of
     * text filtering; mSubjectSearchGroup holds the latest filtered group.
     */
    protected SymbolNode mSubjectGroup = null;
    protected SymbolNode mSubjectSearchGroup = null;

    protected SoftKeyboardHelper mKeyboardStateWatcher = null;
    protected SubjectPresenter mPresenter;

    public WarrantSubjectSearchView(Context context, WarrantSearchListener l) {
        super(context);
        mWarrantSearchChangeListener = l;
        mPresenter = createPresenter();
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_quote_warrant_subject2, this);
        setOrientation(VERTICAL);
        ViewUtils.setBackgroundDrawable(getContext(), this, R.drawable.bg_black);

        // This panel commits on row tap, so the layout's complete button is hidden; INVISIBLE
        // keeps its space in the title row.
        this.findViewById(R.id.id_warrant_search_complete_button).setVisibility(INVISIBLE);

        mTitle = (TextView) this.findViewById(R.id.id_warrant_search_title);
        mTitle.setText(this.getResources().getString(R.string.string_warrant_search_subject_title));

        mCancelTv = (TextView) this.findViewById(R.id.id_warrant_search_cancel_button);
        mCancelTv.setOnClickListener(this);

        mEditText = (ClearableEditText) this.findViewById(R.id.id_warrant_search_edittext);
        mSearchIcon = (ImageView) this.findViewById(R.id.id_warrant_search_icon);
        mEditText.addTextWatcher(this);

        mNoDataView = (NoDataView2) this.findViewById(R.id.id_warrant_search_subject_no_data);

        mSubjecListView = (ListView) this.findViewById(R.id.id_warrant_search_subject_listview);
        mSubjecListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new WarrantSubjectAdapter(
                getContext(),
                R.layout.layout_quote_warrant_subject_item,
                mSubjectList);
        mSubjecListView.setAdapter(mAdapter);

        // This view is both the watched view and the keyboard listener, so the helper reports to
        // onKeyboardShown and onKeyboardHidden here.
        mKeyboardStateWatcher = new SoftKeyboardHelper(this, this);
        mKeyboardStateWatcher.setListening(true);
        mKeyboardStateWatcher.setAdjustType(getContext(), this, SoftKeyboardHelper.AdjustType.ZOOM_OUT);
        // A tap on the text field flips the keyboard rather than only opening it, so a second tap
        // hides it again.
        mEditText.getEditText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });

        setupItemClickListener();
    }

    protected SubjectPresenter createPresenter() {
        return new SubjectPresenterImpl(this);
    }

    @Override
    public void setEditCondition(Condition edit) {
        mEditCondition = edit;
        // If the presenter yields no tree, refreshSubjects returns and the list is left as it was.
        mSubjectGroup = mPresenter.loadSubjectGroup(edit);
        refreshSubjects();
    }

    @Override
    public void setSubjectSearchGroup(SymbolNode group) {
        mSubjectSearchGroup = group;
        onSearchGroupChanged();
    }

    /**
     * Builds the unfiltered rows and re-highlights the condition's value. Row 0 takes the name of
     * the condition's first item with an empty id, so this needs items to be non-empty, and
     * tapping that row resets SetValue to AllValue.
     */
    private void refreshSubjects() {
        if (mEditCondition == null || mSubjectGroup == null) {
            return;
        }

        mSubjectList.clear();
        mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));

        for (SymbolNode node : mSubjectGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }

        selectSubjectValue(mEditCondition);
        mAdapter.notifyDataSetChanged();
        updateNoDataVisibility();
    }

    /**
     * An "all" value is highlighted through the empty id of row 0; e.g. SetValue "ALL" with
     * AllValue "all" compares equal ignoring case and selects "". Any other SetValue is passed as
     * the symbol id to highlight.
     */
    private void selectSubjectValue(Condition condition) {
        if (condition == null) return;

        if (condition.SetValue.equalsIgnoreCase(condition.AllValue)) {
            mAdapter.setSelectSymbol("");
        } else {
            mAdapter.setSelectSymbol(condition.SetValue);
        }
    }

    /**
     * Same rows as refreshSubjects, but the adapter's current highlight is kept rather than
     * re-read from the condition.
     */
    private void rebuildSubjectList() {
        if (mEditCondition == null || mSubjectGroup == null) {
            return;
        }

        mSubjectList.clear();
        mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));

        for (SymbolNode node : mSubjectGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }

        mAdapter.notifyDataSetChanged();
        updateNoDataVisibility();
    }

    private void onSearchGroupChanged() {
        showSearchResults();
    }

    /**
     * Adds no "all" row, so position 0 here is the first match, not the reset entry; an empty
     * result shows the no-data view.
     */
    public void showSearchResults() {
        if (mSubjectSearchGroup == null) return;

        mSubjectList.clear();

        for (SymbolNode node : mSubjectSearchGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }

        mAdapter.notifyDataSetChanged();
        updateNoDataVisibility();
    }

    private void updateNoDataVisibility() {
        mNoDataView.setVisibility(mSubjectList.size() == 0 ? VISIBLE : INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_warrant_search_cancel_button) {
            // Cancel dismisses without writing SetValue, so the condition keeps its earlier value.
            mWarrantSearchChangeListener.onDismiss();
        }

    }

    private void setupItemClickListener() {
        mSubjecListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's symbol id becomes the selection; on the full list, row 0 has an
                // empty id, which applySelectedSubject turns into AllValue.
                mAdapter.setSelectSymbol(mSubjectList.get(position).second);
                mAdapter.notifyDataSetChanged();
                applySelectedSubject();
                mWarrantSearchChangeListener.onDismiss();
            }
        });
    }

    /**
     * Needs setEditCondition to have run, since it writes into mEditCondition. A null or empty
     * selection maps to AllValue; otherwise the symbol id is stored.
     */
    private void applySelectedSubject() {
        String selected = mAdapter.getSelectSymbol();
        if (DjHelper.isNullOrEmpty(selected)) {
            mEditCondition.SetValue = mEditCondition.AllValue;
        } else {
            mEditCondition.SetValue = selected;
        }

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

        // Empty text restores the full tree and the search icon; any other text hides the icon and
        // asks the presenter to filter mSubjectGroup by that text.
        if (DjHelper.isNullOrEmpty(s.toString())) {
            rebuildSubjectList();
            mSearchIcon.setVisibility(View.VISIBLE);
        } else {
            mSearchIcon.setVisibility(View.INVISIBLE);
            mPresenter.filterSubjects(mSubjectGroup, s.toString());
        }
    }

    @Override
    public void onKeyboardShown() {
        // The field takes input focus once the keyboard is up, then the window is switched to
        // resize for it.
        mEditText.requestInputFocus();
        adjustSoftInputMode();
    }

    @Override
    public void onKeyboardHidden() {
        mEditText.clearInputFocus();
    }

    /**
     * The view's context must be an Activity for this cast to succeed; the early return skips
     * setting a mode that is already ADJUST_RESIZE.
     */
    private void adjustSoftInputMode() {
        Window window = ((Activity) getContext()).getWindow();
        if (window.getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Decides from the helper's tracked keyboard state, not from focus, and asks for the opposite
     * state.
     */
    private void toggleKeyboard() {

        if (mKeyboardStateWatcher == null) {
            return;
        }

        if (!mKeyboardStateWatcher.isKeyboardOpened()) {
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    /**
     * The helper is asked to change the keyboard only when the requested state differs from its
     * tracked one. Focus is requested or cleared on every call, so calling with the current state
     * still brings focus in line.
     */
    public void setKeyboardVisible(boolean visible) {

        if (mKeyboardStateWatcher == null) {
            return;
        }

        if (mEditText == null) {
            return;
        }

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
