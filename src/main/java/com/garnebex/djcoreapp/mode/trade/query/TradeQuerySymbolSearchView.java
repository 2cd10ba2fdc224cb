/*
 * A symbol search panel: typing in the edit text filters a symbol list through SymbolFilterList,
 * and the adapter shows the matches. Picking a row, pressing the search icon, the IME done action
 * or Enter submits a keyword to SearchViewListener. Submitting and closing wait for the soft
 * keyboard. If it is open, mSubmitSymbol or mDoCloseView is set, the keyboard is hidden, and
 * onKeyboardHidden finishes the pending action; otherwise the action runs at once. Animator
 * callbacks flip mOpen: after an opening animation the field gets focus and the keyboard is shown,
 * and after a closing one keyboard listening stops.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.quote.SymbolFilterList;
import com.garnebex.djcoreview.view.quote.SymbolFilterView;

import java.util.ArrayList;
import java.util.List;

public class TradeQuerySymbolSearchView extends FrameLayout implements Animator.AnimatorListener, KeyEventListener, BackPressListener, SoftKeyboardHelper.KeyboardStateListener {

    /**
     * The close request is called without a null check in closeView and onKeyboardHidden, so a
     * listener must be set before closing is possible.
     */
    static public interface SearchViewListener extends SymbolFilterView.SymbolFilterListener {
        void onSymbolSubmitted(String symbolId, String symbolName);

        void onCloseRequested();
    }

    private EditText mFilterSymbol;
    private ImageView mFilterSymbolSearch;
    private ImageView mFilterSymbolClear;
    protected ViewGroup mCloseViewGroup;


    private ListView mListView;
    private SymbolSearchAdapter mDataAdapter;

    /**
     * Text placed in the editor by the last pick or editor submit.
     */
    private String mLastDisplaySymbolString;
    /**
     * Keyword waiting for delivery; it is cleared once delivered.
     */
    private String mLastSubmitSymbolKeyword;
    private String mLastSubmitSymbolName;
    /**
     * Flipped at each animation start, so it tracks open or closed only if open and close
     * animations alternate, starting from closed.
     */
    private boolean mOpen;

    /**
     * A submit is pending until the keyboard finishes hiding.
     */
    private boolean mSubmitSymbol;
    protected SearchViewListener mSymbolSearchViewListener;
    protected SymbolFilterList mSymbolFilterDataProvider;
    protected SoftKeyboardHelper mKeyboardStateWatcher;
    /**
     * A close is pending until the keyboard finishes hiding; it wins over a pending submit.
     */
    private boolean mDoCloseView;

    public TradeQuerySymbolSearchView(Context context) {
        this(context, null);
    }

    public TradeQuerySymbolSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeQuerySymbolSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first, because initViews looks up the inflated children by id.
        inflateLayout();
        initViews();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_trade_query_symbol_search_view, this);
    }

    protected void initViews() {
        mFilterSymbol = (EditText) findViewById(AppResources.IdRes.id_trade_query_symbol_search_edit_text);
        mFilterSymbolSearch = (ImageView) findViewById(AppResources.IdRes.id_trade_query_symbol_search_look);
        mFilterSymbolClear = (ImageView) findViewById(AppResources.IdRes.id_trade_query_symbol_search_clear);
        mCloseViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_trade_query_symbol_search_close);

        mListView = (ListView) findViewById(AppResources.IdRes.id_trade_query_symbol_search_listview);


        mFilterSymbolClear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSymbolInput();
                    }
                }
        );

        mCloseViewGroup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeView();
                    }
                }
        );

        mFilterSymbolSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitFromEditor();
                    }
                }
        );

        mFilterSymbol.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitFromEditor();
                            return true;
                        }
                        return false;
                    }
                }
        );

        mFilterSymbol.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A disabled editor does not refilter, so text set while it is disabled
                        // leaves the list as it is.
                        if (!mFilterSymbol.isEnabled()) {
                            return;
                        }
                        filterSymbols(s.toString());
                    }
                }
        );

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are built in filterSymbols as {first, second}. Index 1 is submitted
                        // as the keyword, and index 0 is kept as the name.
                        String[] selected = mDataAdapter.getDataSource().get(position);
                        mLastDisplaySymbolString = selected[1];
                        // Only the displayed text is normalized; submitKeyword below still gets
                        // the raw selected[1].
                        mLastDisplaySymbolString = SymbolId.normalizeBaseId(mLastDisplaySymbolString);
                        mFilterSymbol.setText(mLastDisplaySymbolString);
                        mLastSubmitSymbolName = selected[0];
                        submitKeyword(selected[1]);
                    }
                }
        );

        mFilterSymbol.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Log.i("test", "onFocusChange:" + hasFocus);
                        // Registration for key events happens on every focus change, whether focus
                        // was gained or lost.
                        EventBus.register(
                                "CALLBACK_KEYEVENT", TradeQuerySymbolSearchView.this
                        );
                    }
                }
        );

        mDataAdapter = new SymbolSearchAdapter(getContext());
        mListView.setAdapter(mDataAdapter);

        if (mKeyboardStateWatcher == null) {
            // The watcher reports keyboard show and hide back to this view, which drives the
            // deferred submit and close.
            mKeyboardStateWatcher = new SoftKeyboardHelper(this, this);
        }
        mKeyboardStateWatcher.setListening(true);
        mKeyboardStateWatcher.setAdjustType(getContext(), this, SoftKeyboardHelper.AdjustType.ZOOM_OUT);

        mFilterSymbol.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleKeyboard();
                    }
                }
        );

        // The provider is created last, so setText calls made earlier in setup find it null, and
        // filterSymbols then shows an empty list.
        mSymbolFilterDataProvider = new SymbolFilterList();
    }

    public void setSymbolSearchViewListener(SearchViewListener symbolSearchViewListener) {
        mSymbolSearchViewListener = symbolSearchViewListener;
    }

    public void setCommListAttr(String commListAttr) {
        mSymbolFilterDataProvider.setCommListAttr(commListAttr);
        // The current text is filtered again, so the list reflects the new attribute without new
        // typing.
        filterSymbols(mFilterSymbol.getText().toString());
    }

    /**
     * Clears the editor and any pending keyword and name, and shows the search icon again.
     */
    public void reset() {
        clearSymbolInput();
        mLastSubmitSymbolKeyword = "";
        mLastSubmitSymbolName = "";
        updateActionButtons("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening is turned on again here because onAnimationEnd turns it off after a closing
        // animation.
        mKeyboardStateWatcher.setListening(true);
    }

    private void clearSymbolInput() {
        mLastDisplaySymbolString = "";
        // setText fires the TextWatcher before setEnabled(true) below, so a previously disabled
        // editor does not refilter here.
        mFilterSymbol.setText("");
        mFilterSymbol.setFocusable(true);
        mFilterSymbol.setFocusableInTouchMode(true);
        mFilterSymbol.setEnabled(true);
    }

    /**
     * Always returns true, so onKeyUp reports Enter as consumed even when the text is empty.
     */
    private boolean submitFromEditor() {

        mLastDisplaySymbolString = mFilterSymbol.getText().toString();
        submitKeyword(mLastDisplaySymbolString);

        return true;
    }

    private void submitKeyword(String keyword) {

        mSubmitSymbol = true;
        mLastSubmitSymbolKeyword = keyword;
        // A pick sets the name before this runs. From the editor, the name is whatever value is
        // left over, with null turned into empty.
        if (mLastSubmitSymbolName == null) {
            mLastSubmitSymbolName = "";
        }
        updateActionButtons(mLastSubmitSymbolKeyword);

        // With the keyboard open, delivery waits for onKeyboardHidden; otherwise it happens now.
        if (mKeyboardStateWatcher.isKeyboardOpened()) {
            hideKeyboard();
        } else {
            notifySymbolSubmitted();
        }
    }

    private void closeView() {
        // The flag is set before hiding so onKeyboardHidden knows to close. The else branch clears
        // it because the close happens at once.
        mDoCloseView = true;
        if (mKeyboardStateWatcher.isKeyboardOpened()) {
            hideKeyboard();
        } else {
            mDoCloseView = false;
            mSymbolSearchViewListener.onCloseRequested();
        }
    }

    private void notifySymbolSubmitted() {
        mSubmitSymbol = false;
        // An empty keyword delivers nothing and keeps the stored name. After delivery both values
        // are cleared, so a later keyboard-hidden event cannot send them again.
        if (mSymbolSearchViewListener != null && !DjHelper.isNullOrEmpty(mLastSubmitSymbolKeyword)) {
            mSymbolSearchViewListener.onSymbolSubmitted(mLastSubmitSymbolKeyword, mLastSubmitSymbolName);
            mLastSubmitSymbolKeyword = "";
            mLastSubmitSymbolName = "";
        }
    }

    /**
     * Empty text shows the search icon, and any other text shows the clear icon instead. INVISIBLE
     * keeps both icons' layout space.
     */
    private void updateActionButtons(String submit) {
        if (DjHelper.isNullOrEmpty(submit)) {
            mFilterSymbolSearch.setVisibility(View.VISIBLE);
            mFilterSymbolClear.setVisibility(View.INVISIBLE);
        } else {
            mFilterSymbolSearch.setVisibility(View.INVISIBLE);
            mFilterSymbolClear.setVisibility(View.VISIBLE);
        }
    }

    private void filterSymbols(String subString) {
        updateActionButtons(subString);
        List<String[]> dataSource = new ArrayList<>();
        if (mSymbolFilterDataProvider != null) {
            List<Pair2<String, String>> filtered = mSymbolFilterDataProvider.filterReversedPairs(subString);
            if (filtered != null) {
                for (Pair2<String, String> item : filtered) {
                    String first = item.first;
                    String second = item.second;
                    // A pair is dropped only when both parts are empty; a pair with one empty part
                    // is still listed.
                    if (DjHelper.isNullOrEmpty(first) && DjHelper.isNullOrEmpty(second)) {
                        continue;
                    }
                    dataSource.add(new String[]{first, second});
                }
            }
        }
        // A null provider or a null result gives the adapter an empty list.
        mDataAdapter.setDataSource(dataSource);
        mDataAdapter.notifyDataSetChanged();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mFilterSymbol, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFilterSymbol.getWindowToken(), 0);
    }

    @Override
    public void onKeyboardShown() {
        Log.i("test", "onKeyboardOpened");
    }

    @Override
    public void onKeyboardHidden() {
        Log.i("test", "onKeyboardClosed");
        Log.i("test", "mDoCloseView:" + mDoCloseView);
        Log.i("test", "mSubmitSymbol:" + mSubmitSymbol);

        // Close takes priority: both flags are cleared and only onCloseRequested runs, even if a
        // submit was also pending.
        if (mDoCloseView) {
            mDoCloseView = false;
            mSubmitSymbol = false;
            mSymbolSearchViewListener.onCloseRequested();
        } else if (mSubmitSymbol) {
            mSubmitSymbol = false;
            notifySymbolSubmitted();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is not consumed here and is handled through onBackPressed. Enter submits the editor
        // text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return submitFromEditor();
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.i("test", "onAnimationStart");
        // Example: the first animation sets mOpen to true and its end shows the keyboard; the next
        // sets false and its end stops listening.
        mOpen = !mOpen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.i("test", "onAnimationEnd:" + mOpen);
        if (mOpen) {
            mFilterSymbol.requestFocus();
            // The cursor is put after the last character so typing continues the existing text.
            mFilterSymbol.setSelection(mFilterSymbol.getText().length());
            Log.i("test", "openkeyboard");
            showKeyboard();
        } else {
            mKeyboardStateWatcher.setListening(false);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. The actual close may wait until the keyboard has finished
        // hiding.
        closeView();
        return true;
    }

    private void toggleKeyboard() {
        if (mKeyboardStateWatcher == null) {
            return;
        }
        boolean isOpen = mKeyboardStateWatcher.isKeyboardOpened();
        if (!isOpen) {
            setSearchOpen(true);
        } else {
            setSearchOpen(false);
        }
    }

    /**
     * The keyboard visibility changes only when it differs from the request, but focus is
     * requested or cleared every time.
     */
    public void setSearchOpen(boolean isOpen) {
        if (mKeyboardStateWatcher == null || mFilterSymbol == null) {
            return;
        }
        boolean isOpened = mKeyboardStateWatcher.isKeyboardOpened();
        if (isOpen != isOpened) {
            mKeyboardStateWatcher.setKeyboardVisible(isOpen);
        }
        if (isOpen) {
            mFilterSymbol.requestFocus();
        } else {
            mFilterSymbol.clearFocus();
        }
    }
}
