/*
 * Shows a picker for a warrant search's subject: a list of symbols built from the condition's
 * group, a text field that filters them, and complete/cancel buttons. setEditCondition asks the
 * presenter for the subject group and fills mSubjectList with an "all" row plus one row per child.
 * Typing sends the text to the presenter, whose result comes back through setSubjectSearchGroup
 * and replaces the rows; clearing the text restores the full list. A row tap only marks its symbol
 * in the adapter, and Complete writes that symbol into the condition and hands the condition to
 * the listener. A soft-keyboard watcher keeps the edit-text focus and the keyboard button icon in
 * step with the keyboard.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subject;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.warrant.WarrantSubjectAdapter;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubjectLayout extends RelativeLayout implements TextWatcher, View.OnClickListener, SubjectView, SoftKeyboardHelper.KeyboardStateListener {

    private static final Logger logger = LoggerFactory.getLogger(SubjectLayout.class);

    protected ViewGroup mContentView = null;
    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected AutoFitTextView mTitle = null;
    protected XButton mCompleteBtn = null;
    protected XButton mCancelBtn = null;
    protected XIconButton mSoftwareKeyboard = null;
    protected ClearableEditText mEditText = null;
    protected ListView mSubjecListView = null;
    protected WarrantSubjectAdapter mAdapter = null;
    protected WarrantSearchListener mWarrantSearchChangeListener = null;
    protected Condition mEditCondition = null;
    /**
     * Backing rows as (name, symbol) pairs; every rebuild clears and refills this same list object
     * and then notifies the adapter it was given to.
     */
    protected List<Pair2<String, String>> mSubjectList = new ArrayList<>();
    /**
     * Full subject group from the presenter; filtering searches it, and an empty filter rebuilds
     * the unfiltered rows from it.
     */
    protected SymbolNode mSubjectGroup = null;
    /**
     * Latest filter result; its children replace the rows, without an "all" row.
     */
    protected SymbolNode mSubjectSearchGroup = null;
    protected SoftKeyboardHelper mKeyboardStateWatcher = null;
    /**
     * Passed to the adapter while initViews runs in the constructor, where it is still 0.
     */
    protected int mFontIndex = 0;

    protected SubjectPresenter mPresenter;

    public SubjectLayout(Context context, WarrantSearchListener listener) {
        super(context);
        mContext = context;
        mWarrantSearchChangeListener = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The presenter is created before initViews. Because createPresenter is called from the
        // constructor, a subclass override runs before that subclass's own field initializers.
        mPresenter = createPresenter();
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then added, so the findViewById calls below search this
        // layout's own subtree.
        mContentView = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_warrant_subject_view, null);
        addView(mContentView);

        mTitle = (AutoFitTextView) findViewById(AppResources.IdRes.id_warrant_search_subject_title);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_subject_title));

        mSoftwareKeyboard = (XIconButton) findViewById(AppResources.IdRes.id_warrant_search_subject_keyboard_button);
        mSoftwareKeyboard.setOnClickListener(this);

        mCompleteBtn = (XButton) findViewById(AppResources.IdRes.id_warrant_search_subject_complete);
        mCancelBtn = (XButton) findViewById(AppResources.IdRes.id_warrant_search_subject_cancel);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mEditText = (ClearableEditText) findViewById(AppResources.IdRes.id_warrant_search_subject_edittext);
        mEditText.addTextWatcher(this);
        mEditText.setHint(getResources().getString(AppResources.StringRes.string_warrant_search_subject_hint));

        RelativeLayout container = (RelativeLayout) mContentView.findViewById(AppResources.IdRes.id_warrant_search_subject);
        // The watcher observes the container and reports through onKeyboardShown and
        // onKeyboardHidden; listening is switched on at once so keyboard changes are seen from the
        // start.
        mKeyboardStateWatcher = new SoftKeyboardHelper(container, this);
        mKeyboardStateWatcher.setListening(true);

        mSubjecListView = (ListView) findViewById(AppResources.IdRes.id_warrant_search_subject_listview);
        mSubjecListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter starts over an empty mSubjectList; rows appear only after setEditCondition
        // or a search result.
        mAdapter = new WarrantSubjectAdapter(getContext(), AppResources.LayoutRes.layout_warrant_search_subject_row_view, mSubjectList, mFontIndex);
        mSubjecListView.setAdapter(mAdapter);
        bindItemClick();
    }

    /**
     * Hook for subclasses to supply another presenter; the default passes this layout as the
     * SubjectView that receives search results.
     */
    protected SubjectPresenter createPresenter() {
        return new SubjectPresenterImpl(this);
    }

    @Override
    public void setEditCondition(Condition editCondition) {
        mEditCondition = editCondition;
        mSubjectGroup = mPresenter.loadSubjectGroup(mEditCondition);
        rebuildSubjectList();
    }

    @Override
    public void setSubjectSearchGroup(SymbolNode subjectSearchGroup){
        mSubjectSearchGroup = subjectSearchGroup;
        onSearchGroupChanged();
    }

    /**
     * Unlike updateSubjectList, this also restores the selection from the condition. Example: a
     * first item named All and children X (symbol "a") and Y (symbol "b") give the rows (All, ""),
     * (X, "a"), (Y, "b").
     */
    private void rebuildSubjectList(){
        if(mEditCondition == null) return;
        if(mSubjectGroup == null) return;
        mSubjectList.clear();
        // first row stands for "all", with an empty symbol
        mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));
        for (SymbolNode node : mSubjectGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }
        selectCurrentSubject(mEditCondition);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selection is kept by symbol. A SetValue equal to AllValue, ignoring case, maps to the empty
     * symbol of the first row; any other SetValue is used as the symbol directly.
     */
    private void selectCurrentSubject(Condition editCondition){
        if(editCondition == null) return;
        if(editCondition.SetValue.equalsIgnoreCase(editCondition.AllValue)){
            mAdapter.setSelectSymbol("");
        }else{
            mAdapter.setSelectSymbol(editCondition.SetValue);
        }
    }

    /**
     * Builds the same rows as rebuildSubjectList but leaves the adapter's selected symbol alone,
     * so a choice made while filtering survives clearing the text.
     */
    private void updateSubjectList(){
        if(mEditCondition == null) return;
        if(mSubjectGroup == null) return;
        mSubjectList.clear();
        mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));
        for (SymbolNode node : mSubjectGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only this one of the three TextWatcher callbacks acts. An empty field restores the full list
     * at once; any other text goes to the presenter, and its result arrives through
     * setSubjectSearchGroup.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(DjHelper.isNullOrEmpty(s.toString())) {
            updateSubjectList();
            return;
        }
        mPresenter.filterSubjects(mSubjectGroup, s.toString());
    }

    private void onSearchGroupChanged(){
        displaySearchResults();
    }

    /**
     * Search rows have no "all" entry, so the empty-symbol row can't be tapped while a filter is
     * shown. A null result leaves the current rows in place.
     */
    public void displaySearchResults() {
        if(mSubjectSearchGroup == null) return;
        mSubjectList.clear();
        for (SymbolNode node : mSubjectSearchGroup.getChildren()) {
            mSubjectList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only Complete writes to the condition; Cancel dismisses and leaves the condition as it
        // was.
        if(v.getId() == AppResources.IdRes.id_warrant_search_subject_complete){
            commitSelection();
            mWarrantSearchChangeListener.onDismiss();
        }else if(v.getId() == AppResources.IdRes.id_warrant_search_subject_cancel){
            mWarrantSearchChangeListener.onDismiss();
        }else if(v.getId() == AppResources.IdRes.id_warrant_search_subject_keyboard_button){
            toggleKeyboard();
        }
    }

    /**
     * A tap stores the row's symbol, not its position, so the choice stays meaningful when
     * filtering refills the rows.
     */
    private void bindItemClick() {
        mSubjecListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
                mAdapter.setSelectSymbol(mSubjectList.get(position).second);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * An empty selected symbol, which is what the first row carries, becomes the condition's
     * AllValue; any other symbol is stored as SetValue. It changes mEditCondition in place, so
     * setEditCondition must have run before Complete is pressed.
     */
    private void commitSelection() {
        String symbol = mAdapter.getSelectSymbol();
        if(DjHelper.isNullOrEmpty(symbol)){
            mEditCondition.SetValue = mEditCondition.AllValue;
        }else{
            mEditCondition.SetValue = symbol;
        }
        mWarrantSearchChangeListener.copyCondition(mEditCondition);
    }

    /**
     * Decides from the watcher's view of the keyboard, and switches the window to resize mode
     * before showing it.
     */
    private void toggleKeyboard(){
        if(!mKeyboardStateWatcher.isKeyboardOpened()) {
            adjustSoftInputMode();
            setKeyboardVisible(true);
        }else{
            setKeyboardVisible(false);
        }
    }

    /**
     * Does nothing when the keyboard is already in the requested state, so repeated calls don't
     * refocus the field or reapply the input mode.
     */
    public void setKeyboardVisible(boolean isVisible) {
        if(isVisible != mKeyboardStateWatcher.isKeyboardOpened()){
            mKeyboardStateWatcher.setKeyboardVisible(isVisible);
            if(isVisible){
                mEditText.requestInputFocus();
                adjustSoftInputMode();
            }else {
                mEditText.clearInputFocus();
                adjustSoftInputMode();
            }
            updateKeyboardIcon(isVisible);
        }
    }

    private void updateKeyboardIcon(boolean isVisible){
        if(isVisible) mSoftwareKeyboard.setIcon(AppResources.DrawableRes.icon_keyboard_show);
        else mSoftwareKeyboard.setIcon(AppResources.DrawableRes.icon_keyboard_hide);
    }

    /**
     * Called by the watcher, so focus, input mode and icon follow the keyboard whichever way it
     * was opened.
     */
    @Override
    public void onKeyboardShown() {
        mEditText.requestInputFocus();
        adjustSoftInputMode();
        updateKeyboardIcon(true);
    }

    @Override
    public void onKeyboardHidden() {
        mEditText.clearInputFocus();
        updateKeyboardIcon(false);
    }

    /**
     * Requires the context to be an Activity, or the cast throws. The whole softInputMode value is
     * compared, so a mode that adds state flags to resize still differs and is replaced by plain
     * resize.
     */
    private void adjustSoftInputMode() {
        Window window = ((Activity) getContext()).getWindow();
        if(window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
