package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.dalnoro.R;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;

import stub.web.WebData;

/**
 * Job 37, new shares open for subscription: the home shortcut 新股申購
 * (djcmd://openStockSubscriptionPage with its page) opens the subscription page with the web
 * stand-in's offerings (ipos.txt, /getdata.aspx op=29); a tap on an offering opens its dates;
 * the new-listing alert switched on is saved on the web stand-in.
 */
public class StockSubscriptionAppTest extends AppDriver {

	@Test
	public void theShortcutListsTheOfferingsAndAnAlertIsSwitchedOn() throws Exception {
		assertNotNull(startLoggedIn());
		HomeShortcutPagerMode shortcuts = waitFor(HomeShortcutPagerMode.class);
		TextView ipo = findText(shortcuts, "新股申購");
		assertNotNull("no IPO shortcut", ipo);
		((View) ipo.getParent()).performClick();
		ExpandableListView list = await(() -> {
			ExpandableListView l = find(activity.getWindow().getDecorView(), ExpandableListView.class);
			return l != null && l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() > 0 ? l : null;
		});
		assertNotNull("no offerings", list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertSeen(findText(list, "鑽石投資 (6901)"));
		// its labels: the subscription price of ipos.txt under 承銷價
		assertSeen(findText(list, "承銷價 50.00"));
		System.out.println("IPO list: " + save("ipo-list.png"));

		// one offering's detail: a tap on its row opens its dates (subscription 2024/01/08 - 01/10)
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(list.isGroupExpanded(0));
		list.setSelectedChild(0, 0, true);
		relayout();
		assertSeen(findText(list, "2024/01/08"));
		assertSeen(findText(list, "2024/01/10"));
		System.out.println("IPO detail: " + save("ipo-detail.png"));

		// the new-listing alert switched on: saved on the web service
		CompoundButton alert = activity.findViewById(R.id.id_stock_subscription_alert_new_listing_switch);
		alert.performClick();
		List<WebData.Subscription> saved = await(() -> stubs.web.data().subscriptions.getOrDefault("guest", new ArrayList<>()));
		assertEquals(1, saved.size());
		assertEquals("ConditionID_33", saved.get(0).cond.get("CondID").getAsString());
		relayout();
		assertTrue(alert.isChecked());
		assertSeen(activity.findViewById(R.id.id_stock_subscription_alert_new_listing_switch_descTextView), activity.getString(R.string.string_stock_subscription_alert_on));
		System.out.println("IPO alert: " + save("ipo-alert.png"));

		// the title's edit image, the way to the alert list: its title, cancel and save words
		View edit = activity.findViewById(R.id.id_stock_subscription_title_edit_btn);
		assertSeen(edit);
		assertSeen(activity.findViewById(R.id.id_stock_subscription_title_back_btn));
		edit.performClick();
		relayout();
		assertSeen(activity.findViewById(R.id.id_stock_subscription_title), activity.getString(R.string.string_stock_subscription_alert_title));
		assertSeen(activity.findViewById(R.id.id_stock_subscription_title_cancel_btn), activity.getString(R.string.string_UIT_Cancel));
		assertSeen(activity.findViewById(R.id.id_stock_subscription_title_save_btn), activity.getString(R.string.string_UIT_Save));
		// no offering's alert is set: the list's empty view says so
		assertSeen(findText(activity.findViewById(R.id.id_stock_subscription_alert_nodata_view), activity.getString(R.string.string_GEN_DefaultNoData)));
		System.out.println("IPO alert list: " + save("ipo-alert-list.png"));
	}

	static void assertSeen(TextView v, String text) {
		assertSeen(v);
		assertEquals(text, v.getText().toString());
	}

	void relayout() {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
	}
}
