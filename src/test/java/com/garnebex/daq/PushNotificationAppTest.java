package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import com.garnebex.djappbase.service.gcm.XPNSNotification;
import com.garnebex.djappbase.service.gcm.XqmGcmListenerService;
import com.garnebex.mode.DJSymbolTitleMode;

/**
 * Job 36, a push opened: with the app logged in, a price alert's push reaches the app's listener
 * service and shows as a notification; the user opens it and the app opens the page that its
 * type names in the push definitions (PUSHMSG_DEF: type 3, sub type 1,
 * action 1 SymbolSensor: the symbol page of its symbol).
 */
public class PushNotificationAppTest extends AppDriver {

	@Test
	public void aPushIsShownAndOpensThePageOfItsType() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		Map<String, String> data = new HashMap<>();
		data.put("alert", "台積電 2330\n成交價大於等於 600");
		data.put("DJData", "{\"type\":\"3\",\"subtype\":\"1\",\"symbol\":\"2330.TW\"}");
		XqmGcmListenerService service = Robolectric.buildService(XqmGcmListenerService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("台積電 2330", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());

		// the user opens it: the app comes back with the push
		new XPNSNotification().onReceive(activity.getApplication(), shadowOf(n.contentIntent).getSavedIntent());
		Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertNotNull("the app is not started", back);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, back);
		DJSymbolTitleMode title = await(() -> {
			DJSymbolTitleMode t = find(activity.getWindow().getDecorView(), DJSymbolTitleMode.class);
			return t != null && findText(t, "台積電") != null ? t : null;
		});
		assertNotNull("the symbol page of the alert does not open", title);
		System.out.println("push opened: " + save("push-opened.png"));
	}
}
