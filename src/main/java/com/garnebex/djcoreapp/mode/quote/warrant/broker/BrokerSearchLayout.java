/*
 * Broker picker for a warrant search condition: it inflates a title, a list, a search box and
 * complete, cancel and keyboard buttons, then fills the list from the broker group the presenter
 * loads. Data appears only after setEditCondition, which moves brokers named by custom-order items
 * to the top, builds rows behind a leading row taken from the condition's first item, and marks
 * rows found in SetValue. Typing starts a presenter search whose result returns through
 * showBrokerSearchGroup and replaces the rows, and clearing the text restores the full list.
 * Completing writes the selected codes into the condition and passes it to the listener before
 * dismissing.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.broker;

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
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.warrant.BrokerListAdapter;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves as its own text watcher, click handler, keyboard listener and the BrokerView
 * the presenter reports to, so every UI event and search result ends up here.
 */
public class BrokerSearchLayout extends RelativeLayout
    implements TextWatcher, View.OnClickListener, BrokerView, SoftKeyboardHelper.KeyboardStateListener {
    private static final Logger logger = LoggerFactory.getLogger(BrokerSearchLayout.class);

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
     * Row data as (name, code) pairs given to the adapter in initView; each rebuild clears or
     * appends to this same list and then calls notifyDataSetChanged instead of handing over a new
     * list.
     */
    protected List<Pair2<String, String>> mBrokerList = new ArrayList< Pair2<String, String> >();
    /**
     * The reordered group from the presenter; it is the source for the full list, for selection
     * indexes, and for the parent node of each search.
     */
    protected SymbolNode mBrokerGroup = null;
    /**
     * Latest search result; its rows replace the full list until the search text is cleared.
     */
    protected SymbolNode mBrokerSearchGroup = null;
    protected SoftKeyboardHelper mKeyboardStateWatcher = null;
    protected BrokerPresenter mPresenter;

    /**
     * Passed to the adapter once in initView as an int, so changing it afterwards does not reach
     * that adapter.
     */
    protected int mFontIndex = 0;

    public BrokerSearchLayout(Context context, WarrantSearchListener mListener) {
        super(context);
        mContext = context;
        mWarrantSearchChangeListener = mListener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The presenter is created before initView, and because createPresenter is overridable it
        // runs during construction, before any subclass field initializers.
        mPresenter = createPresenter();
        initView();
    }

    private void initView() {
        //將warrant_broker_view這個view內容呈現出來
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_SEARCH_BROKER_VIEW, null);
        // The findViewById lookups below search this view's children, so the inflated content must
        // be attached first.
        addView(mContentView);

        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_BROKER_TITLE);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_broker_title));
        mSoftwareKeyboard = (XIconButton) findViewById(ID_WARRANT_SEARCH_BROKER_SOFTWARE_KEYBOARD);
        mSoftwareKeyboard.setOnClickListener(this);
        mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_BROKER_COMPLETE_BTN);
        mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_BROKER_CANCEL_BTN);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mEditText = (ClearableEditText) findViewById(ID_WARRANT_SEARCH_BROKER_EDITTEXT);
        mEditText.addTextWatcher(this);
        mEditText.setHint(getResources().getString(AppResources.StringRes.string_warrant_search_broker_hint));

        mKeyboardStateWatcher = new SoftKeyboardHelper((RelativeLayout) mContentView.findViewById(AppResources.IdRes.id_warrant_search_broker), this);
        // Without listening switched on, onKeyboardShown and onKeyboardHidden would not be
        // delivered and the keyboard icon would not track the real keyboard state.
        mKeyboardStateWatcher.setListening(true);

        mBrokerListView  = (ListView) findViewById(ID_WARRANT_SEARCH_BROKER_LISTVIEW);
        mBrokerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new BrokerListAdapter(getContext(), LAYOUT_WARRANT_SEARCH_BROKER_ROW_VIEW, mBrokerList, mFontIndex);
        mBrokerListView.setAdapter(mAdapter);
        initItemClickListener();
    }

    protected BrokerPresenter createPresenter() {
        return new BrokerPresenterImpl(this);
    }

    @Override
    public void setEditCondition(Condition editCondition) {
        mEditCondition = editCondition;
        reorderBrokers();
        buildBrokerList();
    }

    @Override
    public void showBrokerSearchGroup(SymbolNode brokerSearchGroup) {
        mBrokerSearchGroup = brokerSearchGroup;
        showSearchGroup();
    }

    private void initItemClickListener() {
        mBrokerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles by the row's code, so row 0 toggles the empty code; position indexes
                // mBrokerList, which has no leading row while search results are shown.
                mAdapter.toggleSymbol(mBrokerList.get(position).second);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void reorderBrokers() {
        // Null when the condition is null, the sidebar group is missing or the second item's Param
        // matches nothing, and then the list stays empty.
        mBrokerGroup = mPresenter.loadBrokerGroup(mEditCondition);
        if (mBrokerGroup == null) return;

        // go thru selected broker list and pull them top of broker group
        for (int i = mEditCondition.items.size() - 1; i >= 0; i --) {
            ConditionItem ci = mEditCondition.items.get(i);
            if (ci == null || !ITEM_TYPE_CUSTOMIZE_ORDER.equalsIgnoreCase(ci.Type)) continue;

            SymbolNode n = findBroker(mBrokerGroup.getChildren(), ci.Param);
            if (n == null) continue;
            mBrokerGroup.getChildren().remove(n);
            mBrokerGroup.getChildren().add(0, n);
        }
    }

    private static final String ITEM_TYPE_CUSTOMIZE_ORDER = "5";

    private void buildBrokerList() {
        if (mBrokerGroup == null || mEditCondition == null) return;
        // Row 0 takes its name from the first condition item and has an empty code, which is why
        // broker rows start at index 1.
        mBrokerList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));
        for (SymbolNode s : mBrokerGroup.getChildren()) {
            mBrokerList.add(Pair2.of(s.getGroupInfo().getName(), s.getGroupInfo().getCode()));
        }

        updateSelection(mEditCondition);
        mAdapter.notifyDataSetChanged();
    }

    private static SymbolNode findBroker(List<SymbolNode> brokers, String id) {
        // Returns null for a null or empty list or an empty id; otherwise it matches SymbolEx
        // case-insensitively and skips nodes without group info.
        if ((brokers == null || brokers.size() == 0) || DjHelper.isNullOrEmpty(id)) return null;
        for (SymbolNode s : brokers) {
            if (s == null || s.getGroupInfo() == null) continue;
            if (id.equalsIgnoreCase(s.getGroupInfo().SymbolEx)) return s;
        }
        return null;
    }

    private void updateSelection(Condition condition) {
        if(condition == null)
            return;
        if(condition.SetValue.equalsIgnoreCase(condition.AllValue)) { //get all values
            // When SetValue equals AllValue, only row 0 and the empty code are marked, not each
            // broker.
            mAdapter.toggleSelection(0);
            mAdapter.toggleSymbol("");
        } else {
            //select each value of the ';'-separated SetValue in the adapter
            String[] values = condition.SetValue.split(";");
            for(String v : values) {
                for(int i=0; i<mBrokerGroup.getChildren().size(); i++) {
                    if(mBrokerGroup.getChildren().get(i).getGroupInfo().getCode().equals(v)) {
                        // Adapter positions are shifted by one past the leading row: SetValue
                        // "A;B" with B at child index 2 marks position 3.
                        mAdapter.toggleSelection(i+1);
                        mAdapter.toggleSymbol(v);
                    }
                }
            }
        }
    }

    //if "確定"button was clicked, the selected symbols are joined into editCondition.SetValue,
    //then the listener is notified of the changed condition and the search is closed.
    //if "取消"button was clicked, the search is closed without changes.
    @Override
    public void onClick(View v) {
        // Completing saves the selection before dismissing, so the listener receives the updated
        // condition before onDismiss.
        if(v.getId() == ID_WARRANT_SEARCH_BROKER_COMPLETE_BTN) {
            submitSelection();
            mWarrantSearchChangeListener.onDismiss();
        } else if(v.getId() == ID_WARRANT_SEARCH_BROKER_CANCEL_BTN) {
            mWarrantSearchChangeListener.onDismiss();
        } else if(v.getId() == ID_WARRANT_SEARCH_BROKER_SOFTWARE_KEYBOARD) {
            toggleKeyboard();
        }
    }

    public void refreshBrokerList() {
        // Runs only after setEditCondition has loaded a group, which stops the cleared search box
        // from building a list with no data.
        if (mEditCondition == null || mBrokerGroup == null) return; // skip if not ready

        // rebuild list using original broker node
        mBrokerList.clear();
        mBrokerList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));

        List<SymbolNode> brokers = mBrokerGroup.getChildren();
        for (SymbolNode s : brokers) {
            mBrokerList.add(Pair2.of(s.getGroupInfo().getName(), s.getGroupInfo().getCode()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showSearchGroup() {
        refreshSearchList();
    }

    public void refreshSearchList() {
        // Search rows get no leading row, so positions here match mBrokerSearchGroup's children
        // directly.
        if (mBrokerSearchGroup == null) return; // skip if not ready

        mBrokerList.clear();

        for (SymbolNode s : mBrokerSearchGroup.getChildren()) {
            mBrokerList.add(Pair2.of(s.getGroupInfo().getName(), s.getGroupInfo().getCode()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void submitSelection() {
        List< String > selectedSymbols = mAdapter.getSelectedSymbols();
        String Value = "";
        if(selectedSymbols.size()>0) {
            for(String v : selectedSymbols)
                Value = Value + v + ";";
            // Joins the codes and drops the trailing separator: ["A","B"] builds "A;B;" and then
            // "A;B".
            Value = Value.substring(0, Value.length()-1);
        }
        if(Value.equalsIgnoreCase(""))
            Value = mEditCondition.AllValue;
        mEditCondition.SetValue = Value;
        mWarrantSearchChangeListener.copyCondition(mEditCondition);
    }

    private void toggleKeyboard() {
        // The resize mode is set before the keyboard opens, so the window shrinks to fit it.
        if(!mKeyboardStateWatcher.isKeyboardOpened()) {
            setAdjustResize();
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    public void setKeyboardVisible(boolean visible) {
        // Acts only on a real change of state, so repeated calls with the same value leave focus
        // and the icon alone.
        if(visible != mKeyboardStateWatcher.isKeyboardOpened()) {
            mKeyboardStateWatcher.setKeyboardVisible(visible);
            if(visible) {
                mEditText.requestInputFocus();
                setAdjustResize();
            } else {
                mEditText.clearInputFocus();
                setAdjustResize();
            }
            updateKeyboardIcon(visible);
        }
    }

    private void updateKeyboardIcon(boolean isSoftwareKeyboardVisible) {
        if(isSoftwareKeyboardVisible) {
            mSoftwareKeyboard.setIcon(ICON_KEYBOARD_SHOW);
        } else {
            mSoftwareKeyboard.setIcon(ICON_KEYBOARD_HIDE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text rebuilds the full list with its leading row; any other text starts an
        // asynchronous search under mBrokerGroup, and the rows change only when its callback
        // arrives.
        if(DjHelper.isNullOrEmpty(s.toString())) {
            refreshBrokerList();
        } else {
            mPresenter.searchBrokers(mBrokerGroup, s.toString());
        }
    }

    @Override
    public void onKeyboardShown() {
        // Called by the keyboard watcher when the keyboard opens some other way, keeping focus,
        // window mode and icon in step with toggleKeyboard.
        mEditText.requestInputFocus();
        setAdjustResize();
        updateKeyboardIcon(true);
    }

    @Override
    public void onKeyboardHidden() {
        mEditText.clearInputFocus();
        updateKeyboardIcon(false);
    }

    private void setAdjustResize() {
        // Requires the view's context to be an Activity, because the cast is needed to reach its
        // window.
        Window win = ((Activity) getContext()).getWindow();
        if (win.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
