/*
 * Shows a full-screen editor where the user picks which home widgets are active and drags them
 * into order, then passes the edited settings back through a callback. The constructor reads the
 * incoming settings twice, into an editable config and a baseline, sizes the slot array and builds
 * the views. loadWidgetModes turns each configured ID into a HomeWidgetMode, bindWidgetClicks ties
 * their check buttons to the slot array, and isModified compares the current order and selection
 * with the baseline to enable OK. OK, cancel and back all end in closeSettings, which notifies the
 * host and releases every mode; after that the config and the mode array are null.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.widget.WidgetSettings;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.home.main.HomePageManager;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.DragCallback;
import com.garnebex.djcoreapp.mode.home.DragSwipeCallback;
import com.garnebex.djcoreapp.mode.home.HomeModeCallback;
import com.garnebex.djcoreview.mode.layout.ModeContainerProvider;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 首頁 widget 設定畫面
 * 依照選取結果與排序write到config
 */
public class HomeWidgetSettingView extends FrameLayout implements BackPressListener {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected DalnoRo mModeContainer;
    protected RecyclerView mWidgetContainer;
    protected TextView mOk;
    protected StatusViewHelper mStatusViewController;
    /**
     * Check buttons of every bound mode, rebuilt on each bindWidgetClicks; the single-slot path
     * walks this list to uncheck all but the clicked button.
     */
    protected List<View> mWidgetCheckableBtns = new ArrayList<>();
    protected boolean mStarted;
    protected HomeWidgetSettingMode.WidgetOrderConfig mConfig;
    /**
     * Baseline for isModified, which compares against it rather than against mConfig.
     */
    protected HomeWidgetSettingMode.WidgetOrderConfig mLastConfig;

    /**
     * One slot per allowed active widget, with null marking an empty slot. In multi-slot mode
     * clicks edit only this array, and it reaches mConfig only when OK is pressed.
     */
    protected HomeModeType[] mCheckedIds;

    protected HomeModeCallback<WidgetSettings> mResultListener;
    /**
     * Mode views in the order used for the saved list string. Once loadWidgetModes has filled it,
     * no entry is null; release sets the whole array to null.
     */
    protected View[] modes = null;
    protected ModeHost mModeHost;
    protected ItemTouchHelper mTouchHelper;

    public HomeWidgetSettingView(@NonNull Context context, @NonNull ModeHost host, @NonNull WidgetSettings original, int maxWidget) {
        super(context);
        mModeHost = host;

        mLastConfig = HomeWidgetSettingMode.WidgetOrderConfig.fromConfig(original);
        mConfig = HomeWidgetSettingMode.WidgetOrderConfig.fromConfig(original);
        boolean hasPermanent = !HomeWidgetSettingMode.PermanentWidgets.isEmpty();
        // The limit grows only when permanent widgets exist and the config already holds more
        // active widgets than allowed. It grows by the permanent count but never past the config's
        // count, e.g. maxWidget 2, one permanent widget and five active IDs give min(5, 3) = 3
        // slots.
        if (hasPermanent && mConfig.activeWidgetIDs.length > maxWidget)
            maxWidget = Math.min(mConfig.activeWidgetIDs.length, maxWidget + HomeWidgetSettingMode.PermanentWidgets.size());
        mCheckedIds = new HomeModeType[maxWidget];
        initViews();
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.layout_home_widget_setting;
    }

    protected void initViews() {
        Context context = getContext();
        ViewGroup root = (ViewGroup) inflate(context, getLayoutRes(), this);
        View mCancel = root.findViewById(R.id.id_widget_setting_cancel);
        mOk = root.findViewById(R.id.id_widget_setting_complete);
        SwitchCompat mSwitch = root.findViewById(R.id.id_mode_widget_setting_switch);
        mModeContainer = root.findViewById(R.id.id_mode_container);
        mWidgetContainer = root.findViewById(R.id.id_home_widget_container);
        mStatusViewController = new StatusViewHelper(this);
        // Cancel goes through onBackPressed, so it reports onEmpty or sends a back command before
        // closing.
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatusViewController != null)
                    mStatusViewController.showLoading();
                if (mResultListener != null && modes != null) {
                    // Joins the IDs of the modes in their current array order with commas and
                    // skips modes without an ID, e.g. IDs a, none, c give "a,c".
                    StringBuilder builder = new StringBuilder(10);
                    for (int i = 0; i < modes.length; i++) {
                        if (modes[i] != null && getWidgetIdOf(modes[i]) != null) {
                            if (builder.length() > 0)
                                builder.append(",");
                            builder.append(getWidgetIdOf(modes[i]));
                        }
                    }
                    // The list string is stored first, then display is normalised, and last the
                    // slot array overwrites the active widgets.
                    mConfig.widgetList.list = builder.toString();
                    mConfig.normalizeDisplay();
                    mConfig.setActiveWidgets(mCheckedIds);
                    // The result must be delivered before closeSettings, because release nulls
                    // mConfig and modes.
                    mResultListener.onResult(mConfig);
                }
                // Runs even without a listener or loaded modes, so OK always dismisses the popup.
                closeSettings();
            }
        });
        if (mSwitch != null) {
            final TextView mSwitchHint = root.findViewById(R.id.id_mode_widget_setting_switch_hint);
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mConfig.setShowWidget(isChecked);
                    // Rebinding applies the new flag to each mode's operations and also reloads
                    // the slots from mConfig, so unsaved multi-slot selections are replaced by
                    // mConfig's active widgets.
                    bindWidgetClicks();
                    if (isChecked)
                        mSwitchHint.setText(R.string.home_mode_widget_setting_switch_on);
                    else
                        mSwitchHint.setText(R.string.home_mode_widget_setting_switch_off);
                }
            });
        }
        if (mModeContainer != null)
            mModeContainer.init(mModeHost);

        // Modes must exist before bindWidgetClicks, which iterates them. The switch listener is
        // already installed, so setChecked below fires it when the stored flag differs from the
        // switch's current state.
        loadWidgetModes(context);
        bindWidgetClicks();
        if (mSwitch != null) {
            mSwitch.setChecked(mConfig.isShowWidget());
        }
        mWidgetContainer.setLayoutManager(new LinearLayoutManager(getContext()));
        HomeWidgetAdapter adapter = createAdapter();
        mWidgetContainer.setAdapter(adapter);
        // The adapter must also implement DragCallback; an override of createAdapter that returns
        // anything else fails this cast.
        mTouchHelper = new ItemTouchHelper(createTouchCallback((DragCallback) adapter));
        mTouchHelper.attachToRecyclerView(mWidgetContainer);
        // OK starts disabled unless the baseline strings already differ from those rebuilt from
        // the loaded modes and slots.
        updateOkButton();
    }

    protected ItemTouchHelper.Callback createTouchCallback(DragCallback callback) {
        return new DragSwipeCallback(callback);
    }

    /**
     * Resolves each active ID in order. A HomeWidget from createWidget gets a new HomeWidgetMode
     * wrapper; failing that, createWidgetMode is tried; failing that, a plain HomeWidgetMode is
     * used if the base page manager knows the ID as a page mode. IDs that resolve to nothing stay
     * null for the second pass. With no active IDs, modes is left as it was.
     */
    protected void loadWidgetModes(Context context) {
        HomeWidget[] widgets = null;
        if (mConfig.activeWidgetIDs != null && mConfig.activeWidgetIDs.length > 0) {
            modes = new HomeWidgetMode[mConfig.activeWidgetIDs.length];
            widgets = new HomeWidget[mConfig.activeWidgetIDs.length];
            HomeWidgetSettingMode helper = (HomeWidgetSettingMode) HomePageManager.getInstance().getHelperById(HomeModeType.HomeWidget.getName());
            for (int idx = 0; idx < modes.length; idx++) {
                Object item = HomeWidgetSettingMode.createWidget(context, HomeModeType.fromValue(mConfig.activeWidgetIDs[idx]), mModeHost);
                if (item == null) {
                    item = HomeWidgetSettingMode.createWidgetMode(context, HomeModeType.fromValue(mConfig.activeWidgetIDs[idx]), mModeHost, false);
                    if (item != null) {
                        modes[idx] = (HomeWidgetMode) item;
                        widgets[idx] = null;
                    } else if (com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageMode(mConfig.activeWidgetIDs[idx]) != null) {
                        modes[idx] = new HomeWidgetMode(context);
                        widgets[idx] = null;
                    }
                } else {
                    widgets[idx] = (HomeWidget) item;
                }
                if (item != null && modes[idx] == null)
                    modes[idx] = new HomeWidgetMode(context);
            }
        }
        // Each resolved mode is initialised, given its view and put in setup mode, then attached
        // to its HomeWidget or, if it still has no ID, to the page mode. Unresolved slots get a
        // bare initialised HomeWidgetMode, so every entry ends up non-null.
        if (modes != null) {
            for (int i = 0; i < modes.length; i++) {
                if (modes[i] != null) {
                    HomeWidgetMode widget = (HomeWidgetMode) modes[i];
                    widget.init(mModeHost);
                    widget.createView();
                    widget.setSetupMode(true);
                    if (widgets[i] != null) {
                        widget.setWidget(widgets[i]);
                    } else {
                        if (widget.getWidgetID() == null && com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageMode(mConfig.activeWidgetIDs[i]) != null)
                            widget.setWidget(com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageMode(mConfig.activeWidgetIDs[i]));
                    }
                } else {
                    HomeWidgetMode widget = new HomeWidgetMode(context);
                    modes[i] = widget;
                    widget.init(mModeHost);
                    logger.warn("wrong Home Widget ID {} from config ", mConfig.activeWidgetIDs[i]);
                }
            }
        }
    }

    protected HomeWidgetAdapter createAdapter() {
        SettingAdapter adapter = new SettingAdapter();
        // Holders reach mTouchHelper through this back-reference to start drags.
        adapter.mMainRef = this;
        return adapter;
    }

    public HomeWidgetSettingView start() {
        // A second call does nothing, and without a mode container the view never counts as
        // started.
        if (!mStarted && mModeContainer != null) {
            mStarted = true;
            mModeContainer.start();
        }
        return this;
    }

    protected void stopModeContainer() {
        if (mModeContainer != null)
            mModeContainer.stop();
    }

    protected void destroyModes() {

        if (mModeContainer instanceof ModeContainerProvider && ((ModeContainerProvider) mModeContainer).getModeContainerBase() != null) {
            ((ModeContainerProvider) mModeContainer).getModeContainerBase().destroy();
        }
        // Each mode is destroyed in its own try, so a failure is logged and the remaining modes
        // are still destroyed.
        if (modes != null && modes.length > 0) {
            for (View item : modes) {
                try {
                    destroyMode(item);
                    logger.info("destroy HomeWidgetMode {} ", item);
                } catch (Exception e) {
                    logger.warn("destroy HomeWidgetMode by release ", e);
                }
            }
        }
        // With these nulled, a later start does nothing and isModified returns false.
        mModeContainer = null;
        mConfig = null;
        modes = null;
    }

    protected void destroyMode(View item) {
        if (item instanceof HomeWidgetMode)
            ((HomeWidgetMode) item).destroy();
    }

    public void release() {
        // The container is stopped before the modes are destroyed; destroyModes drops the
        // container reference, so the view cannot be started again.
        stopModeContainer();
        destroyModes();
        mStarted = false;
    }

    protected void closeSettings() {
        // The host is told to end the full-screen popup before the modes are released.
        if (mModeHost != null)
            mModeHost.onModeWindowNotify(mModeHost, ModeAction.EndFullScreenPopupView, null, this);
        release();
    }

    /**
     * Null for any view that is not a HomeWidgetMode; both list builders skip such entries.
     */
    protected String getWidgetIdOf(View mode) {
        if (mode instanceof HomeWidgetMode) {
            return ((HomeWidgetMode) mode).getWidgetID();
        }
        return null;
    }

    /**
     * Builds one click listener shared by all check buttons, reloads the slots from mConfig, then
     * binds every mode's button. The listener keys on the button's HomeModeType tag and ignores
     * buttons without one.
     */
    protected void bindWidgetClicks() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof HomeModeType) {
                    HomeModeType helper = (HomeModeType) tag;
                    // With a single slot the buttons act like radio buttons. Without permanent
                    // widgets, a newly checked widget replaces the old one, and unchecking the
                    // active widget empties the slot. With permanent widgets, only a permanent
                    // widget can take the slot.
                    if (mCheckedIds.length == 1) {
                        // replace old
                        if (HomeWidgetSettingMode.PermanentWidgets.isEmpty()) {
                            if (helper == mConfig.getActiveWidget()) {
                                if (!((Checkable) v).isChecked()) {
                                    mCheckedIds[0] = null;
                                    // A bare null argument reaches setupWidget as a null array,
                                    // not as a one-element array.
                                    setupWidget(null);
                                }
                            }
                            if (((Checkable) v).isChecked()) {
                                mCheckedIds[0] = helper;
                                // Unlike the multi-slot path, this writes to mConfig at once.
                                setupWidget(helper);
                                for (View item : mWidgetCheckableBtns) {
                                    ((Checkable) item).setChecked(item == v);
                                }
                            }
                        } else if (HomeWidgetSettingMode.PermanentWidgets.contains(helper.getName())) {

                            mCheckedIds[0] = helper;
                            setupWidget(helper);
                            for (View item : mWidgetCheckableBtns) {
                                ((Checkable) item).setChecked(item == v);
                            }
                        }
                    } else if (HomeWidgetSettingMode.PermanentWidgets.contains(helper.getName())) {
                        ((Checkable) v).setChecked(true);
                        // Permanent widgets cannot be unchecked in multi-slot mode; returning
                        // early also skips updateOkButton.
                        return;
                    } else {
                        // A slot holding the clicked widget is cleared, which deselects it;
                        // otherwise seat ends at the last empty slot. E.g. with slots [A, null, B,
                        // null], clicking C gives seat 3 and clicking B clears index 2.
                        int seat = -1;
                        boolean add = true;
                        for (int i = 0; i < mCheckedIds.length; i++) {
                            if (mCheckedIds[i] == helper) {
                                mCheckedIds[i] = null;
                                seat = i;
                                add = false;
                                break;
                            } else {
                                if (mCheckedIds[i] == null) {
                                    seat = i;
                                }
                            }
                        }
                        if (add && seat > -1) {
                            mCheckedIds[seat] = helper;
                        } else {
                            if (add) {
                                // No slot is free: shows a toast with the slot count and reverts
                                // the button.
                                Toast.makeText(getContext(), getStringRes(R.string.home_mode_widget_setting_out_of_display_upper_bound, mCheckedIds.length), Toast.LENGTH_SHORT).show();
                                ((Checkable) v).setChecked(false);
                            }
                        }
                    }
                    updateOkButton();
                }
            }
        };
        mWidgetCheckableBtns.clear();
        // Slots are reloaded from mConfig on every bind, which replaces selections not yet written
        // there.
        for (int i = 0; i < mCheckedIds.length; i++) {
            mCheckedIds[i] = mConfig.getActiveWidget(i);
        }
        if (modes != null) {
            for (View temp : modes) {
                if (temp != null)
                    bindCheckButton(temp, listener);
            }
        }
    }

    protected void bindCheckButton(View mode, final OnClickListener listener) {
        if (mode instanceof HomeWidgetMode) {
            HomeWidgetMode temp = (HomeWidgetMode) mode;
            // The button's tag names its widget type, and the button must implement Checkable.
            View checkBtn = temp.getCheckButton();
            if (checkBtn != null) {
                Checkable check = (Checkable) checkBtn;
                check.setChecked(false);
                for (HomeModeType id : mCheckedIds) {
                    if (id == checkBtn.getTag()) {
                        check.setChecked(true);
                        break;
                    }
                }
                // Operations follow the show-widget flag, which is why the switch triggers a
                // rebind.
                temp.setOperationEnabled(mConfig.isShowWidget());
                checkBtn.setOnClickListener(listener);
                mWidgetCheckableBtns.add(checkBtn);
            }
        }
    }

    protected void setupWidget(HomeModeType... widgetIds) {
        mConfig.setActiveWidgets(widgetIds);
    }

    public void setHomeWidgetSettingCallback(HomeModeCallback<WidgetSettings> callback) {
        mResultListener = callback;
    }

    protected void updateOkButton() {
        if (mOk != null) {
            mOk.setEnabled(isModified());
        }
    }

    /**
     * Rebuilds the list string from mode order and the display string from the names in filled
     * slots, e.g. slots [X, null, Y] give "X,Y". A change is reported when either string differs
     * from the baseline. The show-widget flag is not compared.
     */
    protected boolean isModified() {
        if (modes != null && mCheckedIds != null) {
            StringBuilder list = new StringBuilder(modes.length * 2);
            StringBuilder display = new StringBuilder(mCheckedIds.length * 2);
            for (View item : modes) {
                if (item != null && getWidgetIdOf(item) != null) {
                    if (list.length() > 0)
                        list.append(",");
                    list.append(getWidgetIdOf(item));
                }
            }
            for (HomeModeType item : mCheckedIds) {
                if (item != null) {
                    if (display.length() > 0)
                        display.append(",");
                    display.append(item.getName());
                }
            }
            boolean modified = !mLastConfig.widgetList.list.equals(list.toString()) || !mLastConfig.widgetList.display.equals(display.toString());
            logger.debug("[DEBUG_CHG_SCENE] checkModified - result {} list {} {} display {} {} ", modified, mLastConfig.widgetList.list, list, mLastConfig.widgetList.display, display);
            return modified;
        }
        return false;
    }

    protected String getStringRes(int id, Object... args) {
        return getContext().getString(id, args);
    }

    @Override
    public boolean onBackPressed() {
        // With a listener, reports that nothing was chosen; otherwise asks the host to navigate
        // back. Either way it closes and consumes the event.
        if (mResultListener != null) {
            mResultListener.onEmpty();
        } else {
            mModeHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
        }
        closeSettings();
        return true;
    }

    /**
     * Both creation paths wrap each item in an empty LinearLayout holder that takes this adapter's
     * back-reference.
     */
    class SettingAdapter extends HomeWidgetAdapter implements DragCallback {

        @Override
        public WidgetViewHolder createHolder(ViewGroup parent, int viewType) {
            return createSettingHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createSettingHolder(parent, viewType);
        }

        public SettingViewHolder createSettingHolder(ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            SettingViewHolder holder = new SettingViewHolder(item);
            holder.mMainRef = mMainRef;
            return holder;
        }
    }

    class SettingViewHolder extends WidgetViewHolder {

        public SettingViewHolder(ViewGroup container) {
            super(container);
            mMainRef = HomeWidgetSettingView.this;
        }

        @Override
        protected void attachView(View content) {
            // The cast means only HomeWidgetMode content may be attached here; the widget is told
            // to load once it sits in the container.
            super.attachView(content);
            ((HomeWidgetMode) content).ensureWidgetLoaded(true);
        }

        @Override
        protected View getDragView(View content) {
            // Widget modes are dragged by their drag handle; any other view is dragged by its
            // whole body.
            return content instanceof HomeWidgetMode ? ((HomeWidgetMode) content).mOperationDrag : content;
        }
    }
}
