/*
 * Drives single screen parts against the server replacement through Robolectric shadows. Web pages
 * are opened in MainActivity and then fed links and chrome-client callbacks by hand, while the tab
 * screen's home activity supplies the login form and buttons. Sign-ins go through SignIn and
 * answer(), which turns a task's test listener into a result code the test can check.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.custom.QrcodeInfo;
import com.obvitec.juyantickets.custom.SignIn;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.MyApplication;
import com.obvitec.juyantickets.unit.PullToRefreshWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Screens' parts: header title, pull-to-refresh, saved names, logout and file dialogs, double clicks. */
public class ScreenPartsTest extends AppTest {
	/**
	 * Registers a listener on an already started task and waits for its first result code; -1
	 * marks no answer yet, since only codes of 0 or above end the wait.
	 */
	private static int answer(AsyncHttpRequest.Task task) throws Exception {
		final int[] code = { -1 };
		task.setOnTestListening(new OnCompleteListening() {
			public void TestListening(int c) {
				code[0] = c;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] >= 0;
			}
		});
		return code[0];
	}

	/**
	 * Fails the test unless the sign-in task reports 0; later steps read the signed-in account
	 * through AccountDBTask.
	 */
	private static void signIn(String phone, String pwd) throws Exception {
		SignIn task = new SignIn(MyApplication.getInstance(), phone, pwd);
		task.signIn();
		assertEquals(0, answer(task));
	}

	/** A MainActivity page as the app starts one; gives its web view once the page is loaded. */
	private static WebView page(String key) throws Exception {
		// The url extra comes from the config key and headerType default asks for the plain
		// header; the wait ends once page content has gone through loadDataWithBaseURL, where the
		// shadow records it.
		Intent i = new Intent(MyApplication.getInstance(), MainActivity.class)
				.putExtra("url", ConfigProvider.getConfigUrl(key)).putExtra("headerType", "default");
		Activity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		final WebView wv = ((PullToRefreshWebView) a.findViewById(R.id.wv_main)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wv).getLastLoadDataWithBaseURL() != null;
			}
		});
		return wv;
	}

	/** The web view reports the loaded page's title as a real one does; gives the header text. */
	private static String title(WebView wv) {
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		// The title is cut out of the raw HTML: +7 skips the seven characters of the opening tag,
		// so for <title>Buy</title> the entry is Buy.
		shadowOf(wv).pushEntryToHistory(html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
		// Delivering the title through the app's chrome client is what updates the header view
		// read on the next line.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, wv.getTitle());
		return ((TextView) ((Activity) wv.getContext()).findViewById(R.id.headerTitle)).getText().toString();
	}

	/** Pulls down from the top of the page; gives the reloads so far. */
	private static int pull(WebView wv) {
		View v = (View) wv.getParent();
		// A press at y 10 and a release at y 600 on the wrapper make a 590 px downward drag from
		// the page top.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		return shadowOf(wv).getReloadInvocations();
	}

	private static Activity home() {
		return Robolectric.buildActivity(TabMainActivity.class).setup().get().getLocalActivityManager()
				.getActivity("home");
	}

	// Views: the page title sets the header (before '?') and whether a pull at the top reloads.
	@Test
	public void pageTitleSetsHeaderAndPullToRefresh() throws Exception {
		final WebView wv = page("recommend");
		assertEquals("购票", title(wv));
		assertEquals(1, pull(wv));
		// Feeds the settings URL to the app's WebViewClient as a tapped link would; the wait then
		// checks the base URL of the next load.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, ConfigProvider.getConfigUrl("setting"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl.contains("/settings");
			}
		});
		assertEquals("设置", title(wv));
		assertEquals(1, pull(wv));
	}

	// Views: the arrow lists the names of earlier sign-ins, newest first; a tap fills the name.
	@Test
	public void arrowListsSavedNamesAndTapFillsName() throws Exception {
		signIn("13900139000", "654321");
		signIn("13800138000", "123456");
		// Deleting the current account signs the device out, so the home tab shows the login form
		// with its arrow, while both earlier names must still be listed.
		AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
		final Activity home = home();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.spinnerImg) != null;
			}
		});
		home.findViewById(R.id.spinnerImg).performClick();
		// The arrow's list opens in a new window, so the last view added to the window manager is
		// its root; the two getChildAt(0) steps follow that popup's layout to the ListView.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
		View root = windows.get(windows.size() - 1);
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
		assertEquals(2, list.getCount());
		assertEquals("13800138000", list.getItemAtPosition(0));
		assertEquals("13900139000", list.getItemAtPosition(1));
		// Row 1 is clicked with no item view; the name field must then hold that row's name.
		list.performItemClick(null, 1, 1);
		assertEquals("13900139000", ((TextView) home.findViewById(R.id.usernameET)).getText().toString());
	}

	// Views: the logout dialog's cancel keeps the account; OK signs out on the server and device.
	@Test
	public void logoutDialogCancelKeepsAccountOkSignsOut() throws Exception {
		signIn("13800138000", "123456");
		String token = AccountDBTask.getAccountBean().getAccessToken();
		WebView wv = page("my");
		// Checks the page really offers the logout link before the link is fed to the
		// WebViewClient by hand.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("jy://OpenLogout"));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "jy://OpenLogout");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialogCancel).performClick();
		assertFalse(d.isShowing());
		Thread.sleep(600);// JyWebView ignores links for half a second
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(AccountDBTask.getAccountBean());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "jy://OpenLogout");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AccountDBTask.getAccountBean() == null;
			}
		});
		Intent next = shadowOf((Activity) wv.getContext()).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("tabindex", 0));
		QrcodeInfo old = new QrcodeInfo(MyApplication.getInstance(), token, "13800138000");
		old.signIn();
		// The token kept from before logout, replayed afterwards, must give result 3 from the
		// server replacement rather than the 0 of a working sign-in.
		assertEquals(3, answer(old));
	}

	// Views: the page's file input, as the WebView asks: a gallery pick reaches the page, cancel answers null.
	@Test
	public void fileChooserGalleryPickReachesPageCancelAnswersNull() throws Exception {
		WebView wv = page("recommend");
		Activity a = (Activity) wv.getContext();
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		// Starts as the string none, so a null answer can be told apart from the callback never
		// running.
		final Object[] got = { "none" };
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				got[0] = value;
			}
		};
		assertTrue(chrome.onShowFileChooser(wv, page, null));
		ShadowDialog.getLatestDialog().findViewById(R.id.selectGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		// The gallery row is inserted through Robolectric's content resolver and a real 16×16 JPEG
		// is written into it, so an actual image can be read back.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = a.getContentResolver().openOutputStream(picked)) {
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(1, ((Uri[]) got[0]).length);
		assertNotNull(((Uri[]) got[0])[0]);
		// A gallery row whose file can't be read, and a pick with no gallery row, give the page null.
		Uri unreadable = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The first Uri is a second row with the same values but no bytes written; the second is a
		// file Uri in the cache directory that this test never creates.
		for (Uri bad : new Uri[] { unreadable, Uri.fromFile(new File(a.getCacheDir(), "picked.jpg")) }) {
			// Reset before each round, so a null afterwards proves this round answered null.
			got[0] = "none";
			chrome.onShowFileChooser(wv, page, null);
			ShadowDialog.getLatestDialog().findViewById(R.id.selectGallery).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(bad));
			assertNull(got[0]);
		}
		chrome.onShowFileChooser(wv, page, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.selectCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(got[0]);
	}

	// Views: a second click within a second is ignored (HomeActivity's message button).
	@Test
	public void secondClickWithinASecondIsIgnored() throws Exception {
		Activity home = home();
		View button = home.findViewById(R.id.messageFrameLayout);
		button.performClick();
		button.performClick();
		// Advances the shadow clock one second, so the third click falls outside the window in
		// which repeats are ignored.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		button.performClick();
		// Each getNextStartedActivity call takes one intent off the shadow's queue; the first and
		// third clicks started screens and the second did not, so the third call finds none.
		assertNotNull(shadowOf(home).getNextStartedActivity());
		assertNotNull(shadowOf(home).getNextStartedActivity());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
