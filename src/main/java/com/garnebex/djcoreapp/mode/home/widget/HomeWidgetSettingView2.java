/*
 * Builds the widget settings list as one WidgetItemView row per configured active ID, in config
 * order. Rows whose ID fails HomeWidgetSettingMode.isWidgetId are built non-editable. The adapter
 * gives every row a LinearLayout holder whose drag handle is the row's drag view. bindCheckButton
 * ties each row's check button to the inherited checked-ID set and click listener. It works
 * through state inherited from the base view: mConfig, modes, mCheckedIds, mWidgetCheckableBtns
 * and mStarted.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.homepage.HomePageManager;
import com.garnebex.djcore.data.widget.WidgetConfig;
import com.garnebex.djcore.data.widget.WidgetSettings;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.DragCallback;
import com.garnebex.djcoreapp.mode.home.DragSwipeCallback;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedImageView;

import java.util.ArrayList;

public class HomeWidgetSettingView2 extends HomeWidgetSettingView {

    public HomeWidgetSettingView2(Context context, ModeHost modeHost, WidgetSettings settings, int page) {
        super(context, modeHost, settings, page);
    }

    @Override
    protected void loadWidgetModes(Context context) {
        // A null or empty active ID array leaves the inherited modes array untouched.
        if (mConfig.activeWidgetIDs != null && mConfig.activeWidgetIDs.length > 0) {
            ArrayList<WidgetItemView> tempList = new ArrayList<>();
            for (int i = 0; i < mConfig.activeWidgetIDs.length; i++) {
                // Non-widget IDs get editable=false, so their check button and drag handle start
                // disabled; both kinds of ID still go through getPageMode.
                if (HomeWidgetSettingMode.isWidgetId(mConfig.activeWidgetIDs[i])) {
                    tempList.add(new WidgetItemView(context, HomePageManager.getInstance().getPageMode(mConfig.activeWidgetIDs[i])));
                } else {
                    tempList.add(new WidgetItemView(context, HomePageManager.getInstance().getPageMode(mConfig.activeWidgetIDs[i]), false));
                }
            }
            // Replaces modes wholesale; row order matches the order of activeWidgetIDs.
            modes = tempList.toArray(new View[0]);
        }
    }

    @Override
    protected HomeWidgetAdapter createAdapter() {
        WidgetAdapter adapter = new WidgetAdapter();
        adapter.mMainRef = this;
        return adapter;
    }

    @Override
    protected ItemTouchHelper.Callback createTouchCallback(DragCallback callback) {
        return new DragSwipeCallback(callback, false);
    }

    @Override
    protected String getWidgetIdOf(View view) {
        // Any view that is not a WidgetItemView yields null instead of an ID.
        if(view instanceof WidgetItemView) {
            return ((WidgetItemView)view).config.id;
        }

        return null;
    }

    @Override
    protected void bindCheckButton(View view, View.OnClickListener onClick) {
        if(view instanceof WidgetItemView) {
            WidgetItemView target = (WidgetItemView) view;
            // bindCheckState tags the button with the row's HomeModeType and enables both
            // controls, so the enabled state set below is the one that sticks.
            View checkableButton = target.bindCheckState();

            if (checkableButton != null) {
                ((Checkable) checkableButton).setChecked(false);
                // Matching uses reference equality against the tag set in bindCheckState; the
                // button stays unchecked when no ID matches.
                for (HomeModeType id : mCheckedIds) {
                    if (id == checkableButton.getTag()) {
                        ((Checkable) checkableButton).setChecked(true);
                        break;
                    }
                }

                // Re-applies the real state: the controls stay enabled only if the config is
                // available and the row was built editable.
                target.setCheckEnabled(mConfig.isAvailable() && target.editable);

                checkableButton.setOnClickListener(onClick);
                // Permanent widgets still get the listener and are collected, but their button is
                // disabled and made INVISIBLE, which keeps its layout space.
                if(HomeWidgetSettingMode.PermanentWidgets.contains(target.config.id)) {
                    checkableButton.setEnabled(false);
                    checkableButton.setVisibility(View.INVISIBLE);
                }
                // Every bound button is collected, including the hidden ones of permanent widgets.
                mWidgetCheckableBtns.add(checkableButton);
            }
        }
    }

    @Override
    public void release() {
        // Only stops the mode container and clears the started flag; the rows and the collected
        // buttons are kept.
        stopModeContainer();
        mStarted = false;
    }

    /**
     * Both holder-creation entry points delegate to createItemHolder, so every holder is a
     * DragViewHolder.
     */
    class WidgetAdapter extends HomeWidgetAdapter {
        @Override
        public WidgetViewHolder createHolder(ViewGroup parent, int type) {
            return createItemHolder(parent, type);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createItemHolder(parent, type);
        }

        public DragViewHolder createItemHolder(ViewGroup parent, int type) {
            // The holder root is an empty wrap-content LinearLayout.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            DragViewHolder holder = new DragViewHolder(layout);
            // Overwrites the reference set in the DragViewHolder constructor with the adapter's;
            // createAdapter points both at this view.
            holder.mMainRef = mMainRef;
            return holder;
        }

    }

    class DragViewHolder extends WidgetViewHolder {
        public DragViewHolder(ViewGroup itemView) {
            super(itemView);
            mMainRef = HomeWidgetSettingView2.this;
        }

        @Override
        protected View getDragView(View view) {
            // Item rows are dragged by their drag handle; any other view acts as its own drag
            // handle.
            return view instanceof WidgetItemView ? ((WidgetItemView)view).mOperationDrag : view;
        }
    }

    /**
     * One settings row: inflates the item layout into itself, shows the page mode title, and
     * enables or disables its check button and drag handle together.
     */
    class WidgetItemView extends FrameLayout {
        CheckedImageView mCheckBtn;
        TextView mWidgetName;
        ViewGroup mMainView;
        View mOperationBlock;
        View mOperationDrag;

        protected WidgetConfig.PageMode config;
        /**
         * Fixed at construction; bindCheckButton combines it with config availability.
         */
        protected final boolean editable;

        public WidgetItemView(Context context, WidgetConfig.PageMode config) {
            this(context, config, true);
        }

        public WidgetItemView(Context context, WidgetConfig.PageMode config, boolean editable) {
            super(context);
            this.config = config;
            this.editable = editable;
            initViews(context);
        }

        private void initViews(Context context) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inflate(context, AppResources.LayoutRes.layout_home_widget_setting_item, this);
            mMainView = (ViewGroup) findViewById(AppResources.IdRes.id_home_widget_title_bar_group);
            mWidgetName = (TextView) findViewById(AppResources.IdRes.id_home_widget_name);
            mOperationBlock = findViewById(AppResources.IdRes.id_home_widget_operation);
            mOperationDrag = findViewById(AppResources.IdRes.id_home_widget_drag);
            mCheckBtn = (CheckedImageView) findViewById(AppResources.IdRes.id_home_widget_check_btn);

            mWidgetName.setText(config.title);

            // The initial enabled state follows editable until bindCheckState or setCheckEnabled
            // changes it.
            setCheckEnabled(editable);
        }

        public void setCheckEnabled(boolean enable) {
            mCheckBtn.setEnabled(enable);
            mOperationDrag.setEnabled(enable);
        }

        public View bindCheckState() {
            // The tag is HomeModeType.fromValue of the config ID and is what bindCheckButton
            // compares against mCheckedIds.
            mCheckBtn.setTag(HomeModeType.fromValue(config.id));
            mCheckBtn.setEnabled(true);
            mOperationDrag.setEnabled(true);
            return mCheckBtn;
        }
    }
}
