package com.garnebex.djappbase.widget.inappwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import stub.web.WebData;
import stub.web.WebStub;

/**
 * Which pages the in-app web view opens itself: the white list and the block list come from the
 * web service (GetWebViewWhiteList, as the app loads them at start), then each link is checked
 * against them (the rest go to the outside browser).
 */
@RunWith(RobolectricTestRunner.class)
public class InAppWhiteListTest {

	WebStub stub;

	@Before
	public void start() throws Exception {
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), new File(WebData.ASSETS_DIR))).start(0, 0, 0, 0, 0);
		stub.data().props.setProperty("webview.allow", "127.0.0.1,*.mail.test");
		stub.data().props.setProperty("webview.block", "127.0.0.1/outside");
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.resetModels();
		ServerRegistry.configure(null, null, new String[]{stub.url()}, null);
		AtomicReference<Object> got = new AtomicReference<>();
		WebServiceHelper.getNameServerModel().getService("DAQ", new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> r) {
				got.set(r);
			}

			@Override
			public void onError(ServiceException e) {
				got.set(e);
			}
		});
		Object reply = await(got);
		ElemServicePoint point = DjHelper.readXml(ElemServicePoint.class, ((Response<?>) reply).getStream());
		ServerManager.buildWebServers(point.Services.itmes);
	}

	@After
	public void stop() {
		InAppWebView.InAppWhiteList.clear();
		InAppWebView.InAppBlockList.clear();
		stub.stop();
	}

	static Object await(AtomicReference<Object> got) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (got.get() == null && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return got.get();
	}

	@Test
	public void theServersListsDecideWhichLinksOpenInTheApp() throws Exception {
		AtomicReference<Object> done = new AtomicReference<>();
		InAppWebView.initInAppWhiteList(() -> done.set("ok"), () -> done.set("failed"));
		assertEquals("ok", await(done));

		// a listed host, and a host under a listed domain (*.)
		assertTrue(InAppWebView.isUrlAllowed("http://127.0.0.1:18080/XQLite", true));
		assertTrue(InAppWebView.isUrlAllowed("https://news.mail.test/today", true));
		// an unlisted host, a blocked page of a listed host, a PDF (not shown in the app)
		assertFalse(InAppWebView.isUrlAllowed("https://other.test/", true));
		assertFalse(InAppWebView.isUrlAllowed("http://127.0.0.1/outside", true));
		assertFalse(InAppWebView.isUrlAllowed("http://127.0.0.1/guide.pdf", true));
	}
}
