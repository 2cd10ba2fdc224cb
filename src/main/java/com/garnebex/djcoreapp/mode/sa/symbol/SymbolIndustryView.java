/*
 * Shows the related-tick panel for one symbol within an industry, under a header with a title, a
 * back button and previous/next buttons that cycle through a comma-separated symbol list. open()
 * must be called first. It stores the host and symbol, registers a data-event listener and a
 * key-event bus subscription, gets the SymbolKey from the host's symbol service, then inflates the
 * layout and embeds a RelatedTickMode. Data events refresh the title when symbol info arrives for
 * the current symbol, and every event is forwarded to the panel. Back press notifies the listener,
 * sends NAV_BACK to the host and releases the listener, panel and key.
 */
package com.garnebex.djcoreapp.mode.sa.symbol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.symbol.info.RelatedTickMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SymbolIndustryView extends LinearLayout implements KeyEventListener, BackPressListener {

    private ModeHost mModeHost;
    private SymbolKey mSymbolKey;
    /**
     * Created in setupViews and set to null in release; it receives every data event and each
     * symbol change.
     */
    private RelatedTickMode mSymbolRelatedHelper;
    private Context mContext;
    private DataEventDispatcher.SymbolDataListener mSymbolDataEventCallback;
    private SymbolChangeListener mSymbolIndustryViewEventListener;

    private String mSymbolID;
    /**
     * Comma-separated IDs whose order sets the previous/next cycle; entries are compared exactly,
     * so "A, B" yields " B" with a leading space.
     */
    private String mSymbolIDs;
    private String mSymbolListID;
    /**
     * Used in the title instead of the industry name passed to open, so it must be set through
     * setIndustryName.
     */
    private String mIndustryName;
    private TextView mTitleTextView;

    public SymbolIndustryView(Context context) {
        this(context, null);
    }

    public SymbolIndustryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SymbolIndustryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * mModeHost is assigned before loadSymbolKey, which needs the host's symbol service. The key
     * is loaded before setupViews because the RelatedTickMode constructor receives mSymbolKey.
     */
    public void open(ModeHost modeHost, String symbolID, String industryID, String industryName, String updateMMDD){
        mModeHost = modeHost;
        mSymbolID = symbolID;

        mSymbolDataEventCallback = createSymbolDataCallback();
        DataEventDispatcher.addListener(mSymbolDataEventCallback);
        EventBus.register("CALLBACK_KEYEVENT", this);

        loadSymbolKey(symbolID);
        setupViews(industryID, industryName, updateMMDD);
    }

    public void setSymbolIDs(String symbolIDs) {
        mSymbolIDs = symbolIDs;
    }

    public void setSymbolListID(String symbolListID) {
        mSymbolListID = symbolListID;
    }

    public void setIndustryName(String industryName) {
        mIndustryName = industryName;
    }

    public void setSymbolIndustryViewEventListener(SymbolChangeListener symbolIndustryViewEventListener) {
        mSymbolIndustryViewEventListener = symbolIndustryViewEventListener;
    }

    private void setupViews(String industryID, String industryName, String updateMMDD) {
        inflate(mContext, AppResources.LayoutRes.layout_daq_symbol_industry, this);
        setOrientation(LinearLayout.VERTICAL);

        mTitleTextView = findViewById(AppResources.IdRes.id_symbol_industry_title);
        ImageView back = findViewById(AppResources.IdRes.id_symbol_industry_back_icon);
        back.setOnClickListener(createBackClickListener());


        ImageView prev = findViewById(AppResources.IdRes.id_symbol_industry_title_previous_symbol_button);
        ImageView next = findViewById(AppResources.IdRes.id_symbol_industry_title_next_symbol_button);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSymbol(false);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSymbol(true);
            }
        });
        // The header shows updateMMDD until symbol info arrives and updateTitle replaces it with
        // the symbol and industry names.
        mTitleTextView.setText(updateMMDD);

        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mSymbolRelatedHelper = new RelatedTickMode(mContext, mSymbolKey, uiConfig, 27, industryID, industryName, updateMMDD, false);
        mSymbolRelatedHelper.setModeHost(mModeHost);
        // In RelatedTickFragment release() builds the view and tearDown() tears it down.
        mSymbolRelatedHelper.release();
        mSymbolRelatedHelper.setVisible(true);
        // Added after the inflated header, so the panel is the last child of this vertical layout.
        addView(mSymbolRelatedHelper.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private DataEventDispatcher.SymbolDataListener createSymbolDataCallback() {
        return new DataEventDispatcher.SymbolDataListener() {
            @Override
            public void onSymbolDataEventCallback(DataEvent e) {
                // Events of other kinds skip the title update but still reach the panel.
                if (e.mKind == DataEvent.DataEventKind.SymbolInfo) {
                    onSymbolInfoReceived(e.mTypeObj);
                }

                // Both fields are null after release, so events arriving later are ignored.
                if (mSymbolRelatedHelper != null && mSymbolKey != null) {
                    mSymbolRelatedHelper.onDataUpdate(mSymbolKey, e);
                }
            }
        };
    }

    private View.OnClickListener createBackClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // The listener gets the symbol shown now, which differs from the one passed to open after
        // any switch.
        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolIndustryViewEventListener != null) {
            mSymbolIndustryViewEventListener.onSymbolChanged(mSymbolID);
        }

        List<CommandId> args = new ArrayList<>();
        args.add(CommandId.NAV_BACK);

        mModeHost.onModeWindowNotify(this, ModeAction.CommandID, args, null);
        // Runs after the host is notified, because release sets mModeHost to null.
        release();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The press is consumed so default handling never sees it; the switch happens on
                // key up.
                return true; // ignore volume down,up event
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume up goes to the previous symbol and volume down to the next. Without a
                // listener the keys are still consumed, but no switch happens.
                if (mSymbolIndustryViewEventListener != null) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        switchSymbol(false);
                    } else {
                        switchSymbol(true);
                    }
                }
                return true; // volume keys are consumed here
        }
        return super.onKeyUp(keyCode, event);
    }

    private void onSymbolInfoReceived(Object typeObj) {
        if (mSymbolKey != null && typeObj != null) {
            // Only the first element of the pair is read. For example, with first "IBM,MSFT" and a
            // key matching MSFT, the key is refreshed and the title updated once.
            String pairList = ((Pair2<String, String>) typeObj).first;
            String[] keys = pairList.split(","); // comma-separated symbol IDs
            for (String symbolId : keys) {
                if (mSymbolKey.matchesSymbol(symbolId)) {
                    mSymbolKey.refresh();
                    updateTitle();
                }
            }
        }
    }

    private void updateTitle(){
        // Does nothing until the key is ready, so a title update requested too early keeps the
        // previous text.
        if(mSymbolKey != null && mSymbolKey.isReady()){
            String title = mContext.getString(AppResources.StringRes.string_symbol_sa_view_title_text,
                    mSymbolKey.getSymbolInfo().getName(), mIndustryName);
            mTitleTextView.setText(title);
        }
    }

    /**
     * With list "A,B,C": from C, next wraps index 2 to 0 and gives A; from A, previous wraps 0 to
     * 2 and gives C. Nothing changes if the key is null, the list or current ID is empty, the list
     * has fewer than two entries, or the current ID is not in the list, since indexOf -1 leaves
     * newSymbolID empty.
     */
    private void switchSymbol(boolean next) {
        if(mSymbolKey == null){
            return;
        }
        if(DjHelper.isNullOrEmpty(mSymbolIDs) || DjHelper.isNullOrEmpty(mSymbolID)){
            return;
        }
        String[] symbolIDs = mSymbolIDs.split(",");
        if(symbolIDs.length <= 1){
            return;
        }
        String newSymbolID = "";
        List<String> symbolIDList = Arrays.asList(symbolIDs);
        int index = symbolIDList.indexOf(mSymbolID);
        if(index != -1){
            if(next){
                if(index == (symbolIDList.size() -1)){
                    index = 0;
                }
                else{
                    index = index + 1;
                }
                newSymbolID = symbolIDList.get(index);
            }
            else{
                if(index == 0){
                    index = symbolIDList.size() -1;
                }
                else {
                    index = index - 1;
                }
                newSymbolID = symbolIDList.get(index);
            }
        }

        if(!DjHelper.isNullOrEmpty(newSymbolID)){
            changeSymbol(newSymbolID);
        }
    }

    private void changeSymbol(String symbolID) {
        mSymbolID = symbolID;

        // The old key is returned to the service before the new one is requested. The title is
        // then refreshed, but it stays as before if the new key is not ready, until SymbolInfo
        // arrives for it.
        releaseSymbolKey();
        loadSymbolKey(symbolID);
        updateTitle();
        applySymbolKey(mSymbolKey);
    }

    private void loadSymbolKey(String symbolID) {
        mSymbolKey = mModeHost.SymbolSvc().getSymbolKey(symbolID);
    }

    private void releaseSymbolKey() {
        if (mSymbolKey != null) {
            mModeHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
        }
    }

    private void applySymbolKey(SymbolKey symbolKey) {
        if (mSymbolRelatedHelper != null) {
            mSymbolRelatedHelper.changeSymbol(symbolKey);
        }
    }


    /**
     * The data listener is removed first, so no event reaches the panel during teardown. The key
     * is released while mModeHost is still set, because releaseSymbolKey goes through the host.
     */
    private void release() {
        if (mSymbolDataEventCallback != null) {
            DataEventDispatcher.removeListener(mSymbolDataEventCallback);
            mSymbolDataEventCallback = null;
        }

        if (mSymbolRelatedHelper != null) {
            mSymbolRelatedHelper.tearDown();
            mSymbolRelatedHelper = null;
        }

        releaseSymbolKey();
        mContext = null;
        mSymbolKey = null;
        mModeHost = null;

        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    /**
     * Called from onBackPressed with the symbol being shown.
     */
    public interface SymbolChangeListener {
        void onSymbolChanged(String symbolID);
    }
}
