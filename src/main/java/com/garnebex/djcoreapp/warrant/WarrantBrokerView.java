/*
 * Shows a broker picker for one warrant search condition: a title, a search box, complete and
 * cancel buttons, a keyboard toggle and a single-choice list. The caller sets the condition with
 * setEditCondition, then calls loadBrokerGroup and then initBrokerList, since each step reads
 * state the one before set up. The rows live in mBrokerList, which the adapter shares, so every
 * rebuild edits that list in place and then calls notifyDataSetChanged. Typing swaps the rows for
 * search results and clearing the text restores the full group. Complete writes the chosen symbols
 * back into the condition before telling the listener the search is finished.
 */
package com.garnebex.djcoreapp.warrant;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as listener for its own text box, its buttons and the keyboard helper, so all input for the
 * panel is handled in this class.
 */
public class WarrantBrokerView extends RelativeLayout
        implements TextWatcher, View.OnClickListener, SoftKeyboardHelper.KeyboardStateListener {

    private static final Logger logger = LoggerFactory.getLogger(WarrantBrokerView.class);

    protected static final int LAYOUT_WARRANT_SEARCH_BROKER_VIEW = AppResources.LayoutRes.layout_warrant_broker_view;
    protected static final int LAYOUT_WARRANT_SEARCH_BROKER_ROW_VIEW = AppResources.LayoutRes.layout_warrant_search_broker_row_view;

    protected static final int ID_WARRANT_SEARCH_BROKER_TITLE = AppResources.IdRes.id_warrant_search_broker_title;
    protected static final int ID_WARRANT_SEARCH_BROKER_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_broker_complete;
    protected static final int ID_WARRANT_SEARCH_BROKER_CANCEL_BTN = AppResources.IdRes.id_warrant_search_broker_cancel;
    protected static final int ID_WARRANT_SEARCH_BROKER_EDITTEXT = AppResources.IdRes.id_warrant_search_broker_edittext;
    protected static final int ID_WARRANT_SEARCH_BROKER_SOFTWARE_KEYBOARD = AppResources.IdRes.id_warrant_search_broker_keyboard_button;
    protected static final int ID_WARRANT_SEARCH_BROKER_LISTVIEW = AppResources.IdRes.id_warrant_search_broker_listview;

    protected static final int ICON_KEYBOARD_SHOW = AppResources.DrawableRes.icon_keyboard_show;
    protected static final int ICON_KEYBOARD_HIDE = AppResources.DrawableRes.icon_keyboard_hide;

    /**
     * Item type that marks a condition item whose Param names a broker for loadBrokerGroup to move
     * to the top of the list.
     */
    private static final String ITEM_TYPE_CUSTOMIZE_ORDER = "5"; //自訂排序

    protected ViewGroup mContentView = null;
    protected Context mContext = null;
    protected LayoutInflater mInflater = null;

    protected AutoFitTextView mTitle = null;
    protected XButton mCompleteBtn = null;
    protected XButton mCancelBtn = null;
    protected XIconButton mSoftwareKeyboard = null;
    protected ClearableEditText mEditText = null;
    protected ListView mBrokerListView = null;

    protected BrokerListAdapter mAdapter = null;

    protected WarrantSearchListener mWarrantSearchChangeListener = null;

    protected Condition mEditCondition = null;

    /**
     * Rows shown by the list, first being the display name and second the symbol id; when built
     * from the group, row 0 is the all entry with an empty symbol. The adapter holds this same
     * list object, so it has to be changed in place and not reassigned.
     */
    protected List<Pair2<String, String>> mBrokerList = new ArrayList<>();
    /**
     * Broker group set by loadBrokerGroup and null until that call finds one; initBrokerList,
     * refreshBrokerList and searches all read it.
     */
    protected SymbolNode mBrokerGroup = null;
    /**
     * Latest search result, stored by the callback in afterTextChanged and read by
     * showSearchResults.
     */
    protected SymbolNode mBrokerSearchGroup = null;

    protected SoftKeyboardHelper mKeyboardStateWatcher = null;
    /**
     * Handed to the adapter when it is built; nothing in this class changes it afterwards.
     */
    protected int mFontIndex = 0;

    public WarrantBrokerView(Context context, WarrantSearchListener changeListener) {
        super(context);

        mContext = context;

        mWarrantSearchChangeListener = changeListener;

        // initViews inflates through this inflater, so it has to be fetched before that call.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    private void initViews() {
        // Inflated without a root and then added as a child, so the findViewById calls below
        // search this inflated layout.
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_SEARCH_BROKER_VIEW, null);
        addView(mContentView);

        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_BROKER_TITLE);
        mTitle.setText(this.getResources().getString(AppResources.StringRes.string_warrant_search_broker_title));
        mSoftwareKeyboard = (XIconButton) findViewById(ID_WARRANT_SEARCH_BROKER_SOFTWARE_KEYBOARD);
        mSoftwareKeyboard.setOnClickListener(this);
        mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_BROKER_COMPLETE_BTN);
        mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_BROKER_CANCEL_BTN);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mEditText = (ClearableEditText) findViewById(ID_WARRANT_SEARCH_BROKER_EDITTEXT);
        mEditText.addTextWatcher(this);
        mEditText.setHint(this.getResources().getString(AppResources.StringRes.string_warrant_search_broker_hint));

        // Watches the panel's root layout for keyboard changes and reports them through
        // onKeyboardShown and onKeyboardHidden; listening starts at once.
        mKeyboardStateWatcher = new SoftKeyboardHelper((RelativeLayout)
                mContentView.findViewById(AppResources.IdRes.id_warrant_search_broker), this);
        mKeyboardStateWatcher.setListening(true);

        mBrokerListView = (ListView) findViewById(ID_WARRANT_SEARCH_BROKER_LISTVIEW);
        mBrokerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter gets mBrokerList itself, which is why later rebuilds edit that list rather
        // than replace it.
        mAdapter = new BrokerListAdapter(getContext(), LAYOUT_WARRANT_SEARCH_BROKER_ROW_VIEW, mBrokerList, mFontIndex);
        mBrokerListView.setAdapter(mAdapter);

        setupBrokerListClick();
    }

    public void setEditCondition(Condition c) {
        mEditCondition = c;
    }

    private void setupBrokerListClick() {
        mBrokerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mBrokerList directly, so tapping the all row passes an
                // empty symbol, and during a search the position refers to a search result.
                mAdapter.toggleSymbol(mBrokerList.get(position).second);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadBrokerGroup() {
        SymbolTree sidebarTree = SymbolDataManager.getInstance().getGroup(DataCategory.Sidebar);

        if (sidebarTree == null) return;

        // Item 1's Param locates one broker in the sidebar tree and its parent becomes the group
        // to list, so the condition must be set and hold at least two items before this call. If
        // the tree or the broker is not found, mBrokerGroup stays as it was.
        SymbolTree targetGroup = sidebarTree.findDescendant(mEditCondition.items.get(1).Param);
        if (targetGroup == null) return;

        // The reordering below works on the tree returned by copyNodeTree, not on the sidebar tree
        // itself.
        mBrokerGroup = SymbolUtils.copyNodeTree(null, targetGroup.getParent());

        // Walking the items backwards and moving each custom-order match to the front keeps their
        // item order: with type "5" items A then B, B moves first, then A goes ahead of it, giving
        // A, B, then the rest.
        for (int i=mEditCondition.items.size()-1; i>=0; i--) {
            ConditionItem item = mEditCondition.items.get(i);
            if (item != null && ITEM_TYPE_CUSTOMIZE_ORDER.equalsIgnoreCase(item.Type)) {
                SymbolNode node = findBrokerItem(mBrokerGroup.getChildren(), item.Param);
                if (node != null) {
                    mBrokerGroup.getChildren().remove(node);
                    mBrokerGroup.getChildren().add(0, node);
                }
            }
        }
    }

    /**
     * Returns the first node whose SymbolEx matches the symbol ignoring case, or null for a null
     * or empty list, an empty symbol, or no match.
     */
    private static SymbolNode findBrokerItem(List<SymbolNode> list, String symbol) {
        if (list == null || list.size() == 0 || DjHelper.isNullOrEmpty(symbol)) return null;

        for (SymbolNode node : list) {
            if (node != null && node.getGroupInfo() != null) {
                if (symbol.equalsIgnoreCase(node.getGroupInfo().SymbolEx)) {
                    return node;
                }
            }
        }
        return null;
    }

    public void initBrokerList() {
        // Appends to mBrokerList without clearing it, unlike refreshBrokerList, and does nothing
        // if loadBrokerGroup found no group.
        if ((mBrokerGroup == null) || (mEditCondition == null)) return;

        // Row 0 takes the name of the condition's first item and an empty symbol, standing for all
        // brokers.
        mBrokerList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));
        for (SymbolNode node : mBrokerGroup.getChildren())
            mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        // The selection refers to rows by index, so it is restored only after the rows exist.
        restoreSelection(mEditCondition);
        mAdapter.notifyDataSetChanged();
    }

    private void restoreSelection(Condition c) {
        if (c == null) return;

        // A condition still at its all value selects row 0 and the empty symbol; otherwise each
        // ';'-separated symbol is matched against the group's symbol ids.
        if (c.SetValue.equalsIgnoreCase(c.AllValue)) {
            mAdapter.toggleSelection(0);
            mAdapter.toggleSymbol("");
        } else {
            String[] symbols = c.SetValue.split(";");
            for (String symbol : symbols) {
                // Example: SetValue "A;C" over children A, B, C selects rows 1 and 3. Unlike the
                // other comparisons in this class this match is case-sensitive, and a symbol not
                // in the group selects nothing.
                for (int i=0; i < mBrokerGroup.getChildren().size(); i++) {
                    if (mBrokerGroup.getChildren().get(i).getGroupInfo().getSymbolId().equals(symbol)) {
                        // row 0 is the "all" entry, so broker rows are offset by one
                        mAdapter.toggleSelection(i + 1);
                        mAdapter.toggleSymbol(symbol);
                    }
                }
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == ID_WARRANT_SEARCH_BROKER_COMPLETE_BTN) {
            // The condition is updated before onSearchFinished so the listener sees the new value;
            // cancel skips this and leaves SetValue as it was.
            commitSelection();
            mWarrantSearchChangeListener.onSearchFinished();
        } else if (v.getId() == ID_WARRANT_SEARCH_BROKER_CANCEL_BTN) {
            mWarrantSearchChangeListener.onSearchFinished();
        } else if (v.getId() == ID_WARRANT_SEARCH_BROKER_SOFTWARE_KEYBOARD) {
            toggleKeyboard();
        }
    }

    public void refreshBrokerList() {
        // Rebuilds the full group with the all row, as initBrokerList does but after clearing; it
        // runs when the search text is emptied and does not touch the adapter's selection.
        if ((mEditCondition == null) || (mBrokerGroup == null)) return;

        mBrokerList.clear();
        mBrokerList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));
        for (SymbolNode node : mBrokerGroup.getChildren()) {
            mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void applySearchResults() {
        showSearchResults();
    }

    public void showSearchResults() {
        // Search results replace every row and carry no all row, so positions are not offset by
        // one here; nothing changes until a search has returned.
        if (mBrokerSearchGroup != null) {
            mBrokerList.clear();

            for (SymbolNode node : mBrokerSearchGroup.getChildren()) {
                mBrokerList.add(Pair2.of(node.getGroupInfo().getName(), node.getGroupInfo().getSymbolId()));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void commitSelection() {
        List<String> selectedSymbols = mAdapter.getSelectedSymbols();
        // Joins the selected symbols with ';' and drops the last separator: A and B give "A;B;"
        // and then "A;B".
        String output = "";
        if (selectedSymbols.size() > 0) {
            for (String name : selectedSymbols) {
                output += name + ";";
            }
            output = output.substring(0, output.length() - 1);
        }

        // An empty result falls back to AllValue; a selection holding only the empty all symbol
        // ends here too, since ";" trims to "".
        if (output.equalsIgnoreCase("")) {
            output = mEditCondition.AllValue;
        }

        mEditCondition.SetValue = output;
        mWarrantSearchChangeListener.onConditionChanged(mEditCondition);
    }

    private void toggleKeyboard() {
        // Decides from the helper's opened state, and before showing sets the window to resize for
        // the keyboard.
        if (mKeyboardStateWatcher.isKeyboardOpened()) {
            setKeyboardVisible(false);
        } else {
            setAdjustResize();
            setKeyboardVisible(true);
        }
    }

    public void setKeyboardVisible(boolean visible) {
        // Acts only on a real change, so focus and icon are left alone when the keyboard is
        // already in the asked state.
        if (visible != mKeyboardStateWatcher.isKeyboardOpened()) {
            mKeyboardStateWatcher.setKeyboardVisible(visible);
            if (visible) {
                mEditText.requestInputFocus();
                setAdjustResize();
            } else {
                mEditText.clearInputFocus();
                setAdjustResize();
            }
            updateKeyboardIcon(visible);
        }
    }

    private void updateKeyboardIcon(boolean visible) {
        if (visible) {
            // The show icon appears while the keyboard is open and the hide icon while it is
            // closed.
            mSoftwareKeyboard.setIcon(ICON_KEYBOARD_SHOW);
        } else {
            mSoftwareKeyboard.setIcon(ICON_KEYBOARD_HIDE);
        }
    }

    public void afterTextChanged(Editable s) {
        // Empty text restores the full group; any other text starts a search over mBrokerGroup,
        // whose result arrives later through the callback.
        if (DjHelper.isNullOrEmpty(s.toString())) {
            refreshBrokerList();
        } else {
            SymbolDataManager.getInstance().createSearchHost().loadRows(mBrokerGroup, s.toString(), new RowLoader.RowLoaderCallback() {
                @Override
                public void onRowsLoaded(RowLoader loader, SymbolNode searchGroup) {
                    mBrokerSearchGroup = searchGroup;
                    applySearchResults();
                }
            });
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onKeyboardShown() {
        // Keeps focus, window mode and icon in step when the keyboard opens by some means other
        // than the toggle button.
        mEditText.requestInputFocus();
        setAdjustResize();
        updateKeyboardIcon(true);
    }

    @Override
    public void onKeyboardHidden() {
        // The same for closing, except that the window mode is left as it was set.
        mEditText.clearInputFocus();
        updateKeyboardIcon(false);
    }

    private void setAdjustResize() {
        // Needs the view to have been built with an Activity context; the mode is written only
        // when it differs from adjust-resize.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        int current = window.getAttributes().softInputMode;
        if (current !=
                android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window.setSoftInputMode(
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
