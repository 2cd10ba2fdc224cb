package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal group that keeps at most one CheckableWidget child checked, also through direct
 * children that are not radio buttons, by tracking the checked id.
 */
public class DJRadioGroup extends LinearLayout {

    public static final int INIT_ID = -1;

    private int mCheckedId = INIT_ID;

    private CheckedChangeListener mChildOnCheckedChangeListener;
    /**
     * While true, child check changes are ignored by the tracker so that unchecking the previous
     * child does not re-enter selection logic.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangedListener mOnCheckedChangeListener;
    private PassThroughHierarchyListener mPassThroughListener;

    public DJRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        initListeners();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (mCheckedId != -1) {
            mProtectFromCheckedChange = true;
            setCheckedStateForView(mCheckedId, true);
            mProtectFromCheckedChange = false;
            setCheckedId(mCheckedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof CheckableWidget) {
            final CheckableWidget button = (CheckableWidget) child;
            // A child added already checked takes over the selection and unchecks the prior one,
            // so the last checked child added wins.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != -1) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    //透過此函式檢查並且把底下的元件都設定為不 enabled
    @Override
    public void setEnabled(boolean enabled) {
        boolean isEnabledBefore = this.isEnabled();
        // Unchanged state returns early, so children whose state was changed on their own are not
        // reset.
        if (enabled == isEnabledBefore) {
            return;
        }

        super.setEnabled(enabled);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof CheckableWidget) {
                child.setEnabled(enabled);
            }
        }
    }

    private void initListeners() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyListener();
        // The pass-through listener is installed through super so it stays first; a caller's
        // listener would be wrapped inside it.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the caller's listener is delegated to the pass-through listener
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    /**
     * <p>Sets the selection to the radio button whose ID is passed in parameter.
     * Using -1 as the selection ID clears the selection; such an operation is
     * equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    public void check(int id) {
        // don't even bother
        if (id != -1 && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }

        if (id != -1) {
            setCheckedStateForView(id, true);
        }

        setCheckedId(id);
    }

    /**
     * 設定目前選定的 id，再透過 onCheckedChanged2 的 callback 通知
     *
     * @param id : Id of the checked radio button
     */
    private void setCheckedId(int id) {
        // The listener fires even when the id equals the current one.
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged2(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById also searches nested children, so a matching id deeper in the tree is
        // changed too.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof CheckableWidget) {
            ((CheckableWidget) checkedView).setChecked(checked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }
// =======================================================================================
    /**
     * <p>Clears the selection. When the selection is cleared, no radio button
     * in this group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.</p>
     *
     * @see #check(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        check(-1);
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changes in this group.</p>
     *
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        mOnCheckedChangeListener = listener;
    }
    //========================================================================================


    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public interface OnCheckedChangedListener {
        void onCheckedChanged2( View group, int checkedId);

    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the table layout to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class PassThroughHierarchyListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == DJRadioGroup.this && child instanceof CheckableWidget) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // A missing id is replaced by the hash code so the group can track the child;
                    // two children could in principle share a hash.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((CheckableWidget) child).setOnCheckedChangeWidgetListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            if (parent == DJRadioGroup.this && child instanceof CheckableWidget) {
                ((CheckableWidget) child).setOnCheckedChangeWidgetListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>Tracks the checked state of the child buttons: unchecks the previously
     * checked button and records the newly checked one.</p>
     */
    private class CheckedStateTracker implements CheckedChangeListener {

        /**
         * Called for both checking and unchecking; the id of the calling view becomes the
         * selection either way, as isChecked is not read.
         */
        public boolean onCheckedChanged(View buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return false;
            }

            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;

            setCheckedId(buttonView.getId());

            return false;
        }
    }

}
