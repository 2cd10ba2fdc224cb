/*
 * Shows a group's title, an edit button and a list of its child groups, and swaps the list for an
 * inline frequently-used editor when editing. initView inflates the layout, creates an
 * EditFreqUseController with this view as its listener, and wires the button and list events.
 * setGroupData supplies the node that the button handler and the editor read. The controller
 * reports back through onGroupsChanged, onNotificationClick and onClosed. Selection,
 * portfolio-edit and close events are passed to the SimpleSubGroupListener only when one is set.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.List;

public class SimpleSubGroupView extends RelativeLayout implements EditFreqUseController.EditFreqUseListener
{
    private Context                 mContext;
    private FieldTextView           mTitleView;
    private XButton                 mEditButton;
    private RelativeLayout          mTopContainer;
    private SubGroupView            mSubGroupView;
    /**
     * Root node being shown; it stays null until setGroupData receives a non-null node, and
     * onGroupsChanged rewrites its child list in place.
     */
    private SymbolNode              mGroupRowData;
    private SimpleSubGroupListener  mSimpleSubGroupViewListener;
    private EditFreqUseController   mEditFreqUseController;

    public SimpleSubGroupView(Context context)
    {
        super(context);
        initView(context);
    }

    public SimpleSubGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public SimpleSubGroupView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        mContext = context;

        // Inflating with this view as parent attaches the layout's children, so the findViewById
        // lookups below resolve inside it.
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.layout_simple_subgroup_view, this);

        mTopContainer = (RelativeLayout)findViewById(ResourceIds.IdRes.id_simple_subgroup_view_top_container);

        mTitleView = (FieldTextView)findViewById(ResourceIds.IdRes.id_simple_subgroup_view_title);

        mEditButton = (XButton)findViewById(ResourceIds.IdRes.id_simple_subgroup_view_edit);

        mSubGroupView = (SubGroupView)findViewById(ResourceIds.IdRes.id_simple_subgroup_view_groupview);
        EditFreqUseView mEditFreqUseView           = (EditFreqUseView)findViewById(ResourceIds.IdRes.id_simple_subgroup_view_edit_freq_view);

        // EditFreqUseController
        mEditFreqUseController = new EditFreqUseController();
        // The controller is built here, so it exists from construction on and its callbacks come
        // back to this view.
        mEditFreqUseController.setListener(this);
        mEditFreqUseController.setView(mEditFreqUseView);

        mTitleView.setField(new MultipleLineTextField());

        mSubGroupView.setActionTextViewVisibility(false);

        mEditButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The action derived from the group's symbol picks the branch: EditPortfolio goes
                // to the host listener, EditFreqUse switches to inline editing, and any other
                // value does nothing.
                QuoteEditAction action = QuoteEditAction.highlightGroup(mGroupRowData.getSymbol());
                if (action == QuoteEditAction.EditPortfolio) {
                    if (mSimpleSubGroupViewListener != null) {
                        mSimpleSubGroupViewListener.onAction(action);
                    }
                } else if (action == QuoteEditAction.EditFreqUse) {
                    setEditMode(true);
                }
            }
        });

        mSubGroupView.setSubGroupViewEvenListener(new SubGroupView.SubGroupViewListener()
        {
            @Override
            public void onGroupItemSelected(SymbolNode groupItem, boolean isSubItem, int position, int bgResId)
            {
                if (mSimpleSubGroupViewListener != null) {
                    // Only the node is forwarded; isSubItem, position and bgResId are dropped.
                    mSimpleSubGroupViewListener.onGroupSelected(groupItem);
                }
            }

            @Override
            public void onGroupChanged(SymbolNode groupItem, int position, int bgResId)
            {

            }

            @Override
            public void onActionClicked(QuoteEditAction quoteEditAction)
            {

            }
        });
    }

    public void setSimpleSubGroupViewListener(SimpleSubGroupListener listener)
    {
        mSimpleSubGroupViewListener = listener;
    }

    public void setSymbolService(DataManager dataManager)
    {
        if (mEditFreqUseController != null) {
            mEditFreqUseController.setSymbolService(dataManager);
        }
    }

    public void setGroupData(SymbolNode groupData, final String selectedGroupID)
    {
        // A null node returns early and leaves the title, list and stored node as they were.
        if (groupData == null) {
            return;
        }

        mGroupRowData = groupData;

        mTitleView.setFieldValue(groupData.getCode());
        updateEditButtonVisibility();

        mSubGroupView.setSelectedGroupID(selectedGroupID);
        mSubGroupView.setGroups(groupData);
        // Scrolling waits for a layout pass so item positions are known; the listener removes
        // itself on its first callback, so each setGroupData call scrolls once.
        mSubGroupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewUtils.removeOnGlobalLayoutListener(mSubGroupView, this);
                mSubGroupView.scrollToSelectedGroup();
            }
        });
    }

    private void updateEditButtonVisibility()
    {
        // Uses the same derivation as the click handler, so the button is visible only for the two
        // actions that handler acts on.
        QuoteEditAction action = QuoteEditAction.highlightGroup(mGroupRowData.getSymbol());
        int visibility;
        if (action != null) {
            switch (action) {
                case EditPortfolio:
                case EditFreqUse:
                    visibility = View.VISIBLE;
                    break;
                default:
                    visibility = View.INVISIBLE;
                    break;
            }
        } else {
            // A null action hides the button; INVISIBLE rather than GONE keeps its space in the
            // layout.
            visibility = View.INVISIBLE;
        }

        mEditButton.setVisibility(visibility);
    }

    private void setEditMode(boolean editMode)
    {
        // Entering edit mode hands the current node to the controller; leaving it does not touch
        // the controller.
        if (editMode && mGroupRowData != null) {
            mEditFreqUseController.setRootGroup(mGroupRowData);
        }

        // Both parts use INVISIBLE, so the layout keeps its size while the editor is shown.
        mTopContainer.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        mSubGroupView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
    }

    // EditFreqUseListener
    @Override
    public void onGroupsChanged(List<SymbolNode> assignedNodes)
    {
        if (mSubGroupView != null) {
            // The children are cleared and refilled on the same node, so anything holding
            // mGroupRowData sees the edited set, and the list is then redrawn from it.
            mGroupRowData.getChildren().clear();
            mGroupRowData.getChildren().addAll(assignedNodes);

            mSubGroupView.setGroups(mGroupRowData);
        }
    }

    @Override
    public void onNotificationClick()
    {
        // Leaves edit mode, showing the title and list again.
        setEditMode(false);
    }

    @Override
    public void onClosed()
    {
        // Closing is only forwarded; this view changes none of its own state.
        if (mSimpleSubGroupViewListener != null) {
            mSimpleSubGroupViewListener.onClose();
        }
    }

    /**
     * Callbacks the host implements to receive close, selection and portfolio-edit events.
     */
    public interface SimpleSubGroupListener
    {
        public void onClose();
        public void onGroupSelected(SymbolNode groupNode);
        public void onAction(QuoteEditAction action);
    }
}
