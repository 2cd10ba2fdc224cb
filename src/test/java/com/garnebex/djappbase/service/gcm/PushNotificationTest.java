package com.garnebex.djappbase.service.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

/**
 * Job 24, push notifications: a push message reaches the app's listener service, which hands it
 * to GcmNotificationManager; with the app in the background it is shown as a notification (the
 * alert's first line the expanded title, the second its text). Opening it (the notification's
 * intent to XPNSNotification) starts the app's launcher activity with the push data tagged as a
 * push start, and clears the app's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@After
	public void resetSingleton() throws Exception {
		Field f = GcmNotificationManager.class.getDeclaredField("gManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void pushIsShownAndOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> data = new HashMap<>();
		data.put("badge", "3");
		data.put("alert", "2330 TSMC\nTraded 606.00 x 5");
		data.put("DJData", "{\"type\":\"3\",\"title\":\"2330\"}");
		XqmGcmListenerService service = Robolectric.buildService(XqmGcmListenerService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("2330 TSMC", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("Traded 606.00 x 5", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("2330 TSMC\nTraded 606.00 x 5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The user opens it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(XPNSNotification.LAUNCHAP_ACTION, open.getAction());
		new XPNSNotification().onReceive(app, open);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.garnebex.daq.DJDaqActivity", started.getComponent().getClassName());
		Bundle b = started.getBundleExtra("garnebex_init_page_bundle");
		assertEquals("xpns_request_init", b.getString("garnebex_init_page_request_id"));
		assertEquals("{\"type\":\"3\",\"title\":\"2330\"}", b.getString("DJData"));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.size());
	}

	@Test
	public void aPushAfterTheAppRestartedKeepsTheNotificationShownBefore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		String[] alerts = {"2330 TSMC\nTraded 606.00 x 5", "2317 Hon Hai\nTraded 105.50 x 2"};
		for (String alert : alerts) {
			Map<String, String> data = new HashMap<>();
			data.put("alert", alert);
			XqmGcmListenerService service = Robolectric.buildService(XqmGcmListenerService.class).create().get();
			service.onMessageReceived(new RemoteMessage(data));
			shadowOf(Looper.getMainLooper()).idle();
			// the app's process ends and starts again before the next push
			resetSingleton();
		}
		assertEquals(2, nm.size());
	}
}
