package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

/**
 * The trade page as a user meets it after the login: its five tabs (place, order, match, holding,
 * more) with the place tab open on the stock order box; a symbol typed into the box is looked up
 * at the stand-ins and shown with its name and its trading unit.
 */
public class TradePlaceAppTest extends AppDriver {

	@Test
	public void opensTheStockOrderBoxAndTakesASymbol() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();

		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		System.out.println("place: " + save("trade-place.png"));
		assertEquals(Arrays.asList("Trade place", "Trade order query", "Trade match query", "Trade holding query",
				"Trade more options"), texts(activity.findViewById(R.id.id_trade_toolbar_page_button_holder)));
		assertEquals(Arrays.asList("Buy", "Sell"), await(() -> texts(shown(place, R.id.id_action_type_bs))));

		// the user types the symbol into the box's symbol field and submits it
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		assertNotNull("no symbol field", symbol);
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2330");
		symbolText.onEditorAction(EditorInfo.IME_ACTION_DONE);

		TextView name = await(() -> findText(symbol, "台積電"));
		System.out.println("symbol: " + save("trade-place-symbol.png"));
		assertNotNull("the symbol's name is not shown", name);
		assertEquals("台積電 2330", name.getText().toString());
		// the symbol's trading unit (shares a lot) from its symbol information
		assertEquals("1000", await(() -> {
			TextView unit = (TextView) shown(place, R.id.id_tradebar_trade_unit_value);
			return unit != null && "1000".equals(unit.getText().toString()) ? "1000" : null;
		}));
	}

	/** The shown view of the id under the root (the boxes of other products may hold one too). */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	static List<String> texts(View bar) {
		List<TextView> views = new ArrayList<>();
		if (bar != null) collect(bar, TextView.class, views);
		List<String> out = new ArrayList<>();
		for (TextView t : views) if (t.getText().length() > 0) out.add(t.getText().toString());
		return out;
	}

	static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}
}
