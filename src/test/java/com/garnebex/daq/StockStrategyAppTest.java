package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodestockstrategy.view.browse.cond.GroupCondView;
import com.garnebex.djmodestockstrategy.view.browse.cond.SingleCondView;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;

/**
 * Job 37, the stock strategy screener: the home shortcut 選股 (djcmd://openStrategySetting)
 * opens the strategy page (its limits from XQM.xtm.uiconfig.json, its groups from TabInfo) with the
 * user's strategy package from the web stand-in (/UserMsgSvc/GetStrategyPackage), and the stocks
 * its run finds, with their names and prices from the quote stand-in; a package that finds no stock
 * shows its no-data row; a tap on a package opens it with its stocks and its actions, whose 編輯
 * opens its edit page.
 */
public class StockStrategyAppTest extends AppDriver {

	@Test
	public void theScreenerListsAStrategyWithTheStocksItFinds() throws Exception {
		assertNotNull(startLoggedIn());
		HomeShortcutPagerMode shortcuts = waitFor(HomeShortcutPagerMode.class);
		TextView open = findText(shortcuts, "選股");
		assertNotNull("no screener shortcut", open);
		((View) open.getParent()).performClick();
		StockStrategyMode mode = waitFor(StockStrategyMode.class);
		assertNotNull("no screener", mode);
		// the user's package (strategypackages.txt: S01 close above its 5-day mean, S03 three days up) and its group
		TextView pkg = await(() -> findText(mode, "站上均線"));
		assertSeen(pkg);
		assertSeen(findText(mode, "技術面"));
		// its run over the stand-ins' bars: the stocks meeting both, named with their prices
		List<String> names = await(() -> {
			List<String> shown = new ArrayList<>();
			collectFieldValues(mode, shown);
			return shown.contains("台積電") && shown.contains("元大台灣50") ? shown : null;
		});
		assertNotNull("no stocks of the run", names);
		// a package whose strategies no stock meets (S01 and S02: above and below the mean) shows its no-data row
		TextView none = await(() -> findText(mode, "站上又跌破均線"));
		assertSeen(none);
		assertSeen(findText((View) none.getParent().getParent(), "查無資料"));
		System.out.println("screener: " + save("strategy-list.png"));

		// a tap on the package opens it with the stocks its run finds
		((View) pkg.getParent().getParent()).performClick();
		GroupCondView page = waitFor(GroupCondView.class);
		assertNotNull("the package does not open", page);
		assertNotNull("no stocks in the package", await(() -> {
			List<String> shown = new ArrayList<>();
			collectFieldValues(page, shown);
			return shown.contains("台積電") && shown.contains("元大台灣50") ? shown : null;
		}));
		System.out.println("package: " + save("strategy-package.png"));
		// its actions side by side, each with room for its word; 編輯 opens the edit page, the package's name on one line
		for (String action : new String[] {"策略條件", "加入自選", "編輯"}) {
			TextView t = findText(page, action);
			assertTrue(action + " has no room of its own", seen(t) && t.getWidth() > t.getPaint().measureText(action) + 16);
		}
		findText(page, "編輯").performClick();
		SingleCondView edit = waitFor(SingleCondView.class);
		assertNotNull("no edit page", edit);
		System.out.println("package edit: " + save("strategy-edit.png"));
		assertEquals("the package's name is squeezed", 1, findText(edit, "站上均線").getLineCount());
	}

	/** The values of the field views shown with a size. */
	static void collectFieldValues(View v, List<String> out) {
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return;
		if (v instanceof FieldTextView) {
			FieldTextView f = (FieldTextView) v;
			if (f.getField() != null && f.getField().value != null) out.add(f.getField().value);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectFieldValues(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
