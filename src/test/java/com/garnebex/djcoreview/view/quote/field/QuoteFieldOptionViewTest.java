package com.garnebex.djcoreview.view.quote.field;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote field option panel builds its views on refresh, with what the setters gave it. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFieldOptionViewTest {

    @Test
    public void aSecondRefreshShowsTheNewTitleInTheOnePanel() {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        // The field text views read the up/down mark setting when their painter loads.
        AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
        QuoteFieldOptionView view = new QuoteFieldOptionView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setTitle("Fields");
        view.refresh();
        view.setTitle("Columns");
        view.refresh();

        assertEquals(1, view.getChildCount());
        FieldTextView title = view.findViewById(ResourceIds.IdRes.id_quote_field_option_title);
        assertEquals("Columns", title.getField().value);
    }
}
