/*
 * Shows the FREQACT group's children in a DragSortListView with cancel and complete buttons.
 * setGroups builds a FavoriteEditAdapter over copied nodes, and isCacheChanged and getCache read
 * the edits back from that adapter. Before setGroups they return false and null. Button clicks go
 * to the EditFreqUseViewListener, which is the controller that decides whether to save.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class EditFreqUseView extends RelativeLayout implements View.OnClickListener
{
    private Context                    mContext;
    private UIFontTextView             mCancelButton;
    private UIFontTextView             mCompleteButton;
    private EditFreqUseViewListener    mEditFreqUseListener;
    protected DragSortListView         mListView;
    protected FavoriteEditAdapter mListViewAdapter;

    public EditFreqUseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * initLayout must run first, because initViews looks up the inflated children by id.
     */
    public EditFreqUseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initLayout();
        initViews(context);
    }

    protected void initLayout() {
        LayoutInflater linflater = LayoutInflater.from(getContext());

        linflater.inflate(ResourceIds.LayoutIds.layout_edit_frequse, this);
    }

    protected void initViews(Context context)
    {
        mContext = context;
        mCancelButton   = (UIFontTextView)   findViewById(ResourceIds.IdRes.id_quote_edit_frequse_cancel);
        mCompleteButton = (UIFontTextView)   findViewById(ResourceIds.IdRes.id_quote_edit_frequse_complete);
        mListView       = (DragSortListView) findViewById(ResourceIds.IdRes.id_quote_edit_frequse_listview);

        mCancelButton.setOnClickListener(this);
        mCompleteButton.setOnClickListener(this);
        mCancelButton.buildClickHighlight(true);
        mCompleteButton.buildClickHighlight(true);
    }

    public void setEditFreqUseListener(EditFreqUseViewListener listener) {
        mEditFreqUseListener = listener;
    }

    /**
     * Each call builds a new adapter from fresh copies, discarding edits from the earlier adapter.
     */
    public void setGroups(SymbolNode group)
    {
        mListViewAdapter = new FavoriteEditAdapter(mContext, buildCacheList(group), null, "0");
        mListView.setAdapter(mListViewAdapter);
    }

    /**
     * False until setGroups has created an adapter.
     */
    public boolean isCacheChanged()
    {
        if (mListViewAdapter == null)
            return false;

        return mListViewAdapter.isCacheChanged();
    }

    /**
     * Null until setGroups; afterwards it is the adapter's list in its edited order.
     */
    public List<SymbolNode> getCache()
    {
        if (mListViewAdapter != null)
            return mListViewAdapter.getCacheList();
        else
            return null;
    }

    public void clearAdapter() {
        mListView.setAdapter(null);
    }

    /**
     * Returns an empty list when source is null, when its symbol is not FREQACT (case ignored), or
     * when it has no children.
     */
    protected List<SymbolNode> buildCacheList(SymbolNode source)
    {
        List<SymbolNode> resultList = new ArrayList<>();

        if (source == null || !source.getSymbol().equalsIgnoreCase("FREQACT"))
            return resultList;

        if (source.getChildren() == null)
            return resultList;

        // copy each child so edits do not touch the original group
        for (SymbolNode child : source.getChildren())
        {
            // A new node per child goes into a new list, so reordering the result does not reorder
            // source.getChildren(); the name comes from the child's code.
            TreeNode node = new TreeNode();

            node.setName(child.getCode());
            node.setSymbol(child.getSymbol());
            node.setParent(child.getParent());
            node.setChildren(child.getChildren());
            node.setListType(child.getListType());
            node.setGroupInfo(child.getGroupInfo());

            resultList.add(node);
        }

        return resultList;
    }

    @Override
    public void onClick(View v) {

        // After release sets the listener to null, clicks do nothing.
        if (null == mEditFreqUseListener)
            return;

        if (v.getId() == ResourceIds.IdRes.id_quote_edit_frequse_cancel ) {
            mEditFreqUseListener.onCancel();
        } else if (v.getId() == ResourceIds.IdRes.id_quote_edit_frequse_complete) {
            mEditFreqUseListener.onComplete();
        }
    }

    public interface EditFreqUseViewListener {

        void onCancel();
        void onComplete();
    }
}
