/*
 * Binds quote fields into text views for the warrant search list, reusing the default quote
 * adapter and only changing how the third column is colored.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreapp.mode.quote2.QuoteDefaultAdapter;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class WarrantSearchFieldView extends QuoteDefaultAdapter {

    public WarrantSearchFieldView(Context ctx, String fields, boolean indicator, boolean title, boolean udqPrice) {
        super(ctx, fields, indicator, title, udqPrice);
    }

    @Override
    protected void onBindField(FieldTextView view, Field field, int column, int row) {
        // Column index 2 is the third column; the other columns get no extra setup here.
        if (column == 2) {
            view.setOptionalColorKey(0);
            view.setUIColorEnabled(true);
        }
    }

}
