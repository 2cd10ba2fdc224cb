/*
 * Builds a dialog in code: a vertical layout with an optional centred title, a scrolling table and
 * a hidden progress bar. show() stores the header and creates the views, and fillTable rebuilds
 * every row from that header plus the item list. updateData and setProgressVisible work on the
 * views kept from the latest show(), so before the first show() they do nothing.
 */
package com.garnebex.djcoreview.widget.messagebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

/**
 * Message box that shows a two-column table (a header row and one row per item) under a title,
 * with a spinner for data still on its way. The rows can be replaced while the box is open.
 */
public class TableMessageBox
{
	/**
	 * The title is added only when this is true and a non-null title is passed.
	 */
	private final boolean mHasTitle;
	private final boolean mCancelable;

	/**
	 * These fields hold the views of the most recent show() and are replaced by each new one.
	 */
	private Dialog m_dialog;
	private TableLayout m_table;
	private ProgressBar m_progress;
	/**
	 * The header is kept so that updateData can put it back above the new rows.
	 */
	private Pair2<String, String> m_header;

	public TableMessageBox(boolean hasTitle, boolean cancelable)
	{
		mHasTitle = hasTitle;
		mCancelable = cancelable;
	}

	/**
	 * Opens the box on the activity; a box already open is closed first. The listener hears the
	 * dismissal.
	 */
	public void show(Activity activity, String title, Pair2<String, String> header,
			List<Pair2<String, String>> items, DialogInterface.OnDismissListener listener)
	{
		if (activity == null)
		{
			return;
		}
		// Dismissing the earlier dialog also notifies the dismiss listener it was given.
		if (m_dialog != null && m_dialog.isShowing())
		{
			m_dialog.dismiss();
		}
		m_header = header;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// 12 dp converted to pixels, for example density 2.0 gives 24 px; the cast truncates any
		// fraction.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		if (mHasTitle && title != null)
		{
			TextView titleView = new TextView(activity);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, 0, 0, pad);
			root.addView(titleView);
		}

		m_table = new TableLayout(activity);
		// Stretching lets the name and value columns share the full width.
		m_table.setStretchAllColumns(true);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(m_table);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		m_progress = new ProgressBar(activity);
		m_progress.setVisibility(ProgressBar.GONE);
		root.addView(m_progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

		// This needs m_table and m_header to be set, so it must stay after both assignments above.
		fillTable(items);

		m_dialog = new Dialog(activity, ResourceIds.StyleResources.Dialog);
		m_dialog.setContentView(root);
		// One flag controls both the back key and a touch outside the dialog.
		m_dialog.setCancelable(mCancelable);
		m_dialog.setCanceledOnTouchOutside(mCancelable);
		m_dialog.setOnDismissListener(listener);
		m_dialog.show();
	}

	public void setProgressVisible(boolean visible)
	{
		// The bar is null before the first show(), and then the call is ignored.
		if (m_progress != null)
		{
			m_progress.setVisibility(visible ? ProgressBar.VISIBLE : ProgressBar.GONE);
		}
	}

	/** Replaces the rows under the header of the open box. */
	public void updateData(List<Pair2<String, String>> items)
	{
		if (m_table != null)
		{
			fillTable(items);
		}
	}

	private void fillTable(List<Pair2<String, String>> items)
	{
		// Every row, the header included, is removed and rebuilt. For example, a header and 3
		// items make 4 rows, and updateData with 2 items leaves 3 rows. A null list leaves only
		// the header.
		m_table.removeAllViews();
		if (m_header != null)
		{
			addRow(m_header);
		}
		if (items != null)
		{
			for (Pair2<String, String> item : items)
			{
				addRow(item);
			}
		}
	}

	private void addRow(Pair2<String, String> item)
	{
		// The table's context is the activity passed to show().
		TableRow row = new TableRow(m_table.getContext());
		TextView name = new TextView(m_table.getContext());
		name.setText(item.first);
		TextView value = new TextView(m_table.getContext());
		value.setText(item.second);
		// Values line up at the end of their cell, and names at the start.
		value.setGravity(Gravity.END);
		row.addView(name);
		row.addView(value);
		m_table.addView(row);
	}
}
