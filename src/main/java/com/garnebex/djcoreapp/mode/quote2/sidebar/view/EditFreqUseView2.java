/*
 * Supplies a sidebar-specific layout and list for the inherited frequently-used editor: it
 * inflates its own layout into itself, binds the cancel, complete and list views, and fills the
 * list from a group node's cached list. Both buttons use this view as their click listener, so
 * their clicks go to the inherited onClick.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.quote.EditFreqUseView;

import java.util.List;

public class EditFreqUseView2 extends EditFreqUseView implements View.OnClickListener {

	private TextView mCancelButton;
	private TextView mCompleteButton;

	public EditFreqUseView2(Context context) {
		this(context, null);
	}

	public EditFreqUseView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditFreqUseView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initLayout() {
		LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_edit_frequse2, this);
	}

	@Override
	protected void initViews(Context context) {
		ViewUtils.applyBackgroundColor(getContext(), this, AppResources.ColorRes.color_default_black);

		mCancelButton = findViewById(AppResources.IdRes.id_quote_edit_frequse_cancel);
		mCompleteButton = findViewById(AppResources.IdRes.id_quote_edit_frequse_complete);
		// mListView is an inherited field, so assigning it here lets inherited code and setGroups
		// work on this layout's list.
		mListView = findViewById(AppResources.IdRes.id_quote_edit_frequse_listview);

		mCancelButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);
	}

	@Override
	public void setGroups(SymbolNode parent) {
		List<SymbolNode> symbolNodes = buildCacheList(parent);

		// Each call builds a fresh adapter instead of updating the old one, so the list shows only
		// the entries of the latest node passed in.
		mListViewAdapter = new EditCommonUseListAdapter(getContext(), symbolNodes, null, "0");

		mListView.setAdapter(mListViewAdapter);
	}
}
