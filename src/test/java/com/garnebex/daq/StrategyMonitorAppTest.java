package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.gcm.XPNSNotification;
import com.garnebex.djappbase.service.gcm.XqmGcmListenerService;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.mode.xsat.StrategyMonitorFragment;
import com.garnebex.djcoreapp.mode.xsat.view.StoppedStrategyFragment;

/**
 * Job 37, the auto-trade strategy monitor: the XQ member of the web stand-in (demo, who has the
 * AUTOTRADE right) logs in on the login screen; the auto-trade connection push (type 10.4: the
 * desktop that runs the strategies is connected) is shown and, opened, opens the monitor with the
 * member's running strategy (autotrade.txt) and no connection warning; the title bar's right
 * button opens the stopped strategies.
 * The user stops the running strategy from its row: the web stand-in stops it and the stopped
 * strategies list it too.
 */
public class StrategyMonitorAppTest extends AppDriver {

	@Test
	public void theAutoTradePushOpensTheMonitorOfRunningAndStoppedStrategies() throws Exception {
		assertNotNull("no main tabs", startAsMember());
		// a push is taken once the app holds the push definitions (PUSHMSG_DEF) it reads it by
		assertNotNull("no push definitions", await(() -> new ArrayList<>(PushMsgRegistry.getInstance().getVisibleTypes())));

		Map<String, String> data = new HashMap<>();
		data.put("alert", "XS-PC01 自動交易已連線");
		data.put("DJData", "{\"type\":\"10.4\",\"title\":\"XS-PC01 自動交易已連線\",\"isConnect\":1}");
		XqmGcmListenerService service = Robolectric.buildService(XqmGcmListenerService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// the user opens it: the app comes back with the push
		new XPNSNotification().onReceive(activity.getApplication(), shadowOf(n.contentIntent).getSavedIntent());
		Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertNotNull("the app is not started", back);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, back);

		StrategyMonitorFragment monitor = await(() -> {
			StrategyMonitorFragment m = find(activity.getWindow().getDecorView(), StrategyMonitorFragment.class);
			return m != null && findText(m, "均線突破") != null ? m : null;
		});
		assertNotNull("the monitor with the running strategy does not open", monitor);
		System.out.println("running strategies: " + save("xsat-running.png"));
		assertTrue(seen(findText(monitor, "均線突破")));
		assertTrue(seen(findText(monitor, "示範證券")));
		assertNull("a stopped strategy among the running", findText(monitor, "量價背離"));
		// stop-all with its word, the search image and hint, no empty status lines; a strategy a row, its stop beside its name
		assertNotNull(shownText(monitor, activity.getString(R.string.string_xsat_stop_all)));
		assertTrue(seen(monitor.findViewById(R.id.id_xsat_view_searchImageView)));
		assertEquals(activity.getString(R.string.string_message_center_search_hint), ((TextView) monitor.findViewById(R.id.id_xsat_view_searchEditText)).getHint().toString());
		assertFalse(seen(monitor.findViewById(R.id.id_common_status_rootLayout)));
		View name = findText(monitor, "均線突破"), stop = monitor.findViewById(R.id.id_xsat_list_item_strategyStopTextView);
		int[] at = new int[2], stopAt = new int[2];
		name.getLocationOnScreen(at);
		stop.getLocationOnScreen(stopAt);
		assertTrue("the stop is not beside the name", seen(stop) && stopAt[0] >= at[0] + name.getWidth() && stopAt[1] < at[1] + 3 * name.getHeight());
		// the desktop that runs the strategies reports (the push and the list say so): no warning
		assertEquals(View.GONE, monitor.findViewById(R.id.id_xsat_view_connectionErrorView).getVisibility());

		// the user stops it: the row's stop button, the dialog's confirm; the web stand-in stops it
		monitor.findViewById(R.id.id_xsat_list_item_strategyStopTextView).performClick();
		Dialog ask = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "均線突破") != null ? d : null;
		});
		assertNotNull("no stop dialog", ask);
		ask.findViewById(R.id.id_input_dialog_mainActionTextView).performClick();
		assertNotNull("the strategy is not stopped", await(() -> stubs.web.data().autoTrade.stream()
				.anyMatch(t -> t[1].equals("XS1") && t[7].equals("0")) ? true : null));
		String stopping = activity.getString(R.string.string_xsat_stopping);
		assertNotNull("the row does not show the stop", await(() -> {
			TextView t = findText(monitor, stopping);
			return t != null && seen(t) ? t : null;
		}));
		System.out.println("strategy stopping: " + save("xsat-stop.png"));

		monitor.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		StoppedStrategyFragment stopped = await(() -> {
			StoppedStrategyFragment s = find(activity.getWindow().getDecorView(), StoppedStrategyFragment.class);
			return s != null && findText(s, "量價背離") != null ? s : null;
		});
		assertNotNull("the stopped strategies do not open", stopped);
		System.out.println("stopped strategies: " + save("xsat-stopped.png"));
		assertTrue(seen(findText(stopped, "量價背離")));
		assertTrue(seen(findText(stopped, "示範期貨")));
		assertTrue(seen(findText(stopped, "均線突破")));
	}

	/** The strategy is gone from the desktop before the user stops it: the web stand-in answers the stop with an error, and the monitor offers to send it again instead of telling it sent. */
	@Test
	public void aRefusedStopIsToldAsNotSent() throws Exception {
		assertNotNull("no main tabs", startAsMember());
		CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_XSAT));
		StrategyMonitorFragment monitor = await(() -> {
			StrategyMonitorFragment m = find(activity.getWindow().getDecorView(), StrategyMonitorFragment.class);
			return m != null && findText(m, "均線突破") != null ? m : null;
		});
		assertNotNull("the monitor does not open", monitor);
		stubs.web.data().autoTrade.removeIf(t -> t[1].equals("XS1"));

		monitor.findViewById(R.id.id_xsat_list_item_strategyStopTextView).performClick();
		Dialog ask = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "均線突破") != null ? d : null;
		});
		assertNotNull("no stop dialog", ask);
		ask.findViewById(R.id.id_input_dialog_mainActionTextView).performClick();
		String notSent = activity.getString(R.string.string_xsat_send_error_tip);
		assertNotNull("the refused stop is not told", await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), notSent) != null ? d : null;
		}));
	}
}
