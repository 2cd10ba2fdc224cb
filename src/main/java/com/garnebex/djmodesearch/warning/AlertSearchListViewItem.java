/*
 * Displays one search-result row with a symbol name and a shortened symbol ID, both colored from
 * the current theme. create inflates the item layout, wraps it in a new instance and then applies
 * the theme, which looks up the two text views. bind fills those views and keeps the full ID as
 * the view's tag.
 */
package com.garnebex.djmodesearch.warning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesearch.R2;

public class AlertSearchListViewItem extends LinearLayout {
    protected UIFontTextView mSymbolName = null;
    protected UIFontTextView mSymbolID = null;

    public AlertSearchListViewItem(Context context) {
        super(context);
    }

    public AlertSearchListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertSearchListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The root is passed only so the inflated layout gets matching layout params; it is not
     * attached there. The theme step must follow addView because it finds the text views inside
     * the inflated layout.
     */
    public static AlertSearchListViewItem create(Context context, ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View xml = inflater.inflate(R2.Layout2.layout_warning_search_list_view_item, root, false);

        AlertSearchListViewItem ref = new AlertSearchListViewItem(context);
        ref.addView(xml);
        ref.applyTheme();

        return ref;
    }

    protected void applyTheme() {
        ColorPair clr = ThemeManager.getInstance().getUiColor(R2.Color2.color_NEW_NewsFont);
        mSymbolName = (UIFontTextView) findViewById(R2.Id.id_alert_search_list_item_symbol_name);
        mSymbolName.setTextColor(clr.foreground);
        mSymbolID = (UIFontTextView) findViewById(R2.Id.id_alert_search_list_item_symbol_id);
        mSymbolID.setTextColor(clr.foreground);
    }

    /**
     * A null name shows as empty text, but symID must be non-null because isEmpty is called on it.
     * Example: "ABC.X" shows "ABC", ".AB" shows empty text, and "." splits into no parts and is
     * shown whole.
     */
    public void bind(String symID, String symName) {
        if (symName == null) {
            mSymbolName.setText("");
        } else {
            mSymbolName.setText(symName);
        }
        String[] names;
        String mSymKey = symID;
        if (!symID.isEmpty() && (names = symID.split("\\.")).length > 0) {
            mSymKey = names[0]; // display the part before the first dot only.
        }
        mSymbolID.setText(mSymKey);

        setTag(symID); // keep the full symbol ID as the tag.
    }
}
