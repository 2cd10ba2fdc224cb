/*
 * Builds a dialog for a list of strategy lines and an optional notice. Callers set the items and
 * the notice, then call show, which builds the content from the current state on each call. show
 * stacks one text line per item, then the notice with its escaped newlines turned into line
 * breaks, all inside a scroll view.
 */
package com.garnebex.djmodestockstrategy.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the strategies of a package, one line each; a strategy updated after the
 * package's trading date is shown in bold. The notice (the package description) goes below the
 * list.
 */
public class StrategyInfoDialog {

    private final Context mContext;
    private final String mTitle;
    /**
     * Holds its own list; updateItems replaces its content and does not keep the caller's list.
     */
    private final List<Item> mItems = new ArrayList<>();
    /**
     * When null or empty, show adds no notice line.
     */
    private String mNotice;
    /**
     * Holds the dialog from the last show call; each call creates a new one.
     */
    private AlertDialog mDialog;

    public StrategyInfoDialog(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    public void updateItems(List<Item> items) {
        mItems.clear();
        // Null leaves the list empty, so show then lists no strategies.
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void setNotice(String notice) {
        mNotice = notice;
    }

    public void show() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        for (Item item : mItems) {
            TextView line = new TextView(mContext);
            line.setText(item.getLabel());
            if (item.isUpdated()) {
                line.setTypeface(Typeface.DEFAULT_BOLD);
            }
            content.addView(line);
        }
        if (!TextUtils.isEmpty(mNotice)) {
            TextView notice = new TextView(mContext);
            notice.setText(StrategyHelper.unescapeNewlines(mNotice));
            content.addView(notice);
        }
        // The scroll view keeps a long list reachable inside the dialog.
        ScrollView scroller = new ScrollView(mContext);
        scroller.addView(content);

        // The close button has no listener; pressing it just dismisses the dialog.
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(scroller)
                .setPositiveButton(R.string.string_GEN_Close, null)
                .create();
        mDialog.show();
    }

    /**
     * One strategy line: its label and whether it was updated after the package's trading date.
     */
    public static class Item {
        private final String mLabel;
        private final boolean mUpdated;

        public Item(String label, boolean updated) {
            mLabel = label;
            mUpdated = updated;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isUpdated() {
            return mUpdated;
        }
    }
}
