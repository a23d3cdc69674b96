/*
 * Opens MainActivity on a page URL and checks what its WebView is handed. Each test builds the
 * activity with a "url" extra, then polls for the last loadDataWithBaseURL call recorded by
 * Robolectric's ShadowWebView, because the page arrives as data some time after the activity is
 * set up. The tests cover the settings page's version check leading to an APK download intent, the
 * my page after sign-in, and a refused connection that recovers through the reload view once a
 * JyServer listens on that port.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.PullToRefreshWebView;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import server.JyServer;

/** Pages in MainActivity: fetched from the server replacement and handed to the WebView. */
public class WebPageTest extends AppTest {
	/**
	 * open sets these fields and the tests and loaded read them, so each test must call open
	 * first.
	 */
	private MainActivity main;
	private WebView web;

	// The settings page's jy://CheckVersion reports the server's newer version.
	@Test
	public void checkVersionOffersServerUpdate() throws Exception {
		open(ConfigProvider.getConfigUrl("setting"));
		assertTrue(loaded().data.contains("jy://CheckVersion"));
		// Robolectric's WebView follows no links, so the test calls the client's URL handler
		// itself, as a tap on that link would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jy://CheckVersion");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// A ProgressDialog is also an AlertDialog and may be the latest one shown, so it
				// is skipped until the version dialog itself appears.
				return d != null && !(d instanceof ProgressDialog);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This runs the main-looper work that the button click posted, before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent apk = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals(ConfigProvider.getConfigUrl("apkurl"), apk.getDataString());
	}

	// The my page is fetched with the token cookie and shows the signed-in user.
	@Test
	public void myPageFetchedWithTokenCookie() throws Exception {
		LoginTest.signIn();
		String url = ConfigProvider.getConfigUrl("my");
		open(url);
		ShadowWebView.LoadDataWithBaseURL page = loaded();
		// The HTML is loaded as data with the page's own URL as base, so relative links in it
		// resolve against the server.
		assertEquals(url, page.baseUrl);
		assertTrue(page.data.contains("Hi." + LoginTest.USER));
		assertTrue(page.data.contains("jy://OpenLogout"));
	}

	// A refused page shows the no_network view; reload fetches it once the server is up.
	@Test
	public void refusedPageShowsNoNetworkThenReloads() throws Exception {
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// the first fetch is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		open("http://localhost:" + port + "/recommend");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.reload) != null;
			}
		});
		View reload = main.findViewById(R.id.reload);
		assertTrue(reload.isShown());
		// The server starts on the very port the page URL names, so the reload fetches the same
		// URL successfully.
		JyServer live = JyServer.start(port, new File("stubs/server"));
		try {
			reload.performClick();
			// "购票" is the /recommend page's title, so finding it shows the page really came from
			// the server.
			assertTrue(loaded().data.contains("购票"));
			assertFalse(reload.isShown());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave the port
			// bound for later tests.
			live.stop();
		}
	}

	private void open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("url", url);
		main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// The WebView sits inside the pull-to-refresh wrapper, and getRefreshableView returns it.
		web = ((PullToRefreshWebView) main.findViewById(R.id.wv_main)).getRefreshableView();
	}

	/**
	 * This returns the most recent recorded call, so a later page in the same activity replaces an
	 * earlier one.
	 */
	private ShadowWebView.LoadDataWithBaseURL loaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf(web).getLastLoadDataWithBaseURL();
	}
}
