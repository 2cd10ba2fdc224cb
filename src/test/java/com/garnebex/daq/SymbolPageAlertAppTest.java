package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.symbol.alert.DaqSymbolAlertMode;
import com.garnebex.djmodealert.AlertConditionSettingViewContainer;

import stub.web.WebData;

/**
 * A price alert set from the symbol page: its alert tab, the tab of the symbol's alert monitor,
 * add, a price, save; the web stand-in keeps it for the symbol. (A class of its own: the app's
 * singletons carry a previous test's connections into the next one in the same JVM.)
 */
@Config(qualifiers = "w411dp-h891dp")
public class SymbolPageAlertAppTest extends AppDriver {

	@Test
	public void setsAnAlertFromTheSymbolPage() throws Exception {
		SymbolPageAppTest.openSymbolPage(this);
		View page = activity.getWindow().getDecorView();
		page.findViewWithTag("3").performClick();
		DaqSymbolAlertMode alerts = waitFor(DaqSymbolAlertMode.class);
		assertNotNull("no alert tab", alerts);
		// no alert yet: the list's no-data image, message and its action to the alert management on the screen
		TextView manage = await(() -> shownText(alerts, activity.getString(R.string.string_message_center_manage_alert)));
		assertNotNull("no action on the empty list", manage);
		View empty = (View) manage.getParent();
		System.out.println("alert tab empty: " + save("symbol-page-alert-empty.png"));
		assertSeen(empty.findViewById(R.id.id_common_status_statusImageView));
		assertTrue("the empty list's message is not on the screen", seen(empty.findViewById(R.id.id_common_status_statusTextView)) && AlertAppTest.onScreen(manage));
		// the alert tab's second tab: the alert monitor of the symbol
		View setTab = await(() -> shownText(page, "Set alert"));
		assertNotNull("no alert setting tab", setTab);
		setTab.performClick();
		View add = await(() -> {
			View v = page.findViewById(R.id.id_alert_monitor_symbol_add);
			return v != null && seen(v) ? v : null;
		});
		assertNotNull("no alert monitor on the page", add);
		add.performClick();
		AlertConditionSettingViewContainer setting = await(() -> find(activity.getWindow().getDecorView(), AlertConditionSettingViewContainer.class));
		assertNotNull("no condition setting", setting);
		SymbolPageAppTest.idle(1000);
		find(setting, EditText.class).setText("600");
		SymbolPageAppTest.idle(500);
		System.out.println("alert setting: " + save("symbol-page-alert-setting.png"));
		setting.findViewById(R.id.alert_condition_setting_title_save).performClick();
		assertNotNull("the alert is not saved on the server for the symbol", await(() -> {
			List<WebData.Subscription> saved = stubs.web.data().subscriptions.getOrDefault("guest", new ArrayList<>());
			return saved.size() == 1 && "2330.TW".equals(saved.get(0).cond.get("SymID").getAsString())
					&& "600".equals(saved.get(0).cond.get("Param_Val").getAsString()) ? saved : null;
		}));
		System.out.println("alert: " + save("symbol-page-alert.png"));
		// fired by the quote stand-in's trades, the alert list tab lists it: its row laid out once (the name's width is set when it changes)
		String sensor = stubs.web.data().subscriptions.get("guest").get(0).subId;
		assertNotNull("the stand-in's trades do not fire it", await(() -> stubs.quote.market().hits(sensor)));
		page.findViewWithTag("31").performClick();
		TextView name = await(() -> {
			TextView t = shownText(alerts, "台積電");
			return t != null && !t.isLayoutRequested() ? t : null;
		});
		assertNotNull("the fired alert is not listed", name);
		assertNotNull("the row does not name its condition", shownText(alerts, "成交價大於等於 600"));
		// its change from the previous close in percent and in price (the up mark before it), as the stand-in fired it
		long change = stubs.quote.market().hits(sensor).get(0).trade.price - stubs.quote.market().book("2330,1").ref;
		String ratio = "+" + java.math.BigDecimal.valueOf(change * 100).divide(java.math.BigDecimal.valueOf(stubs.quote.market().book("2330,1").ref), 2, java.math.RoundingMode.HALF_UP) + "%";
		String[] texts = {ratio, activity.getString(R.string.string_message_center_upMark) + java.math.BigDecimal.valueOf(change, 2)};
		int[] ids = {R.id.id_alert_list_item_quoteChangeRatioTextView, R.id.id_alert_list_item_quoteChangeTextView};
		for (int i = 0; i < 2; i++) {
			TextView t = alerts.findViewById(ids[i]);
			assertTrue("the row's change is not " + texts[i] + ": " + t.getText(), seen(t) && t.getText().toString().equals(texts[i]));
		}
		System.out.println("alert list: " + save("symbol-page-alert-list.png"));
	}
}
