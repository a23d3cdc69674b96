/*
 * Runs the remaining screens against the server replacement. Each test builds the tab screen at a
 * chosen tab, reaches child screens through the intents the shadows record, and waits on text,
 * visibility, toasts or finishing. Sign-in is shared through the stored account, and some tests
 * rewrite its token to reach the states they need. Every tab screen built through tabs() is kept
 * in opened and destroyed after the test. Native graphics mode makes images draw and decode with
 * real graphics code.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.juyantickets.activity.AvatorActivity;
import com.obvitec.juyantickets.activity.HomeActivity;
import com.obvitec.juyantickets.activity.HomeListShowActivity;
import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.MessageShowActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.LifeInterfaceWebView;
import com.obvitec.juyantickets.custom.SignIn;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;
import com.obvitec.juyantickets.unit.PullToRefreshWebView;
import com.obvitec.juyantickets.util.Tool;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The remaining screens and bridges: messages, ticket info, avatar, share and pay links. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {
	/**
	 * Filled only by tabs(), so a screen built any other way is not torn down by closeTabs.
	 */
	private final List<ActivityController<TabMainActivity>> opened = new ArrayList<ActivityController<TabMainActivity>>();

	@After
	public void closeTabs() {
		for (ActivityController<TabMainActivity> c : opened)
			c.pause().stop().destroy();
	}

	/**
	 * The listener is attached after signIn() starts the task, and only a result of 0 ends the
	 * wait, so a refused sign-in never satisfies it.
	 */
	private static void signIn(String phone, String pwd) throws Exception {
		final int[] code = { -1 };
		SignIn task = new SignIn(MyApplication.getInstance(), phone, pwd);
		task.signIn();
		task.setOnTestListening(new OnCompleteListening() {
			public void TestListening(int c) {
				code[0] = c;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] == 0;
			}
		});
	}

	private ActivityController<TabMainActivity> tabs(int index) {
		opened.add(Robolectric.buildActivity(TabMainActivity.class,
				new Intent(MyApplication.getInstance(), TabMainActivity.class).putExtra("tabindex", index)).setup());
		return opened.get(opened.size() - 1);
	}

	private static Activity tab(ActivityController<TabMainActivity> tabs, String id) {
		return tabs.get().getLocalActivityManager().getActivity(id);
	}

	/**
	 * Takes the next started intent off the shadow's queue, checks its target class, then builds
	 * and sets up that screen with the same intent so its extras reach it.
	 */
	private static Activity next(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static void waitVisible(final View v, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		});
	}

	/**
	 * Waits until the content most recently loaded into the wrapped web view contains the text, so
	 * after a reload it waits for the new page's content.
	 */
	private static WebView page(Activity main, final String text) throws Exception {
		final WebView wv = ((PullToRefreshWebView) main.findViewById(R.id.wv_main)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return html(wv) != null && html(wv).contains(text);
			}
		});
		return wv;
	}

	private static String html(WebView wv) {
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	// Messages: the dot shows for an unread message, the list shows newest first, then the dot goes.
	@Test
	public void messagesShowAndClearTheDot() throws Exception {
		signIn("13800138000", "123456");
		// Stores readid 0 in the messages preferences before the tab screen is built, so the
		// server's messages count as unread and the dot has to appear.
		MyApplication.getInstance().getSharedPreferences("messages", 0).edit().putInt("readid", 0).commit();
		ActivityController<TabMainActivity> tabs = tabs(0);
		Activity home = tab(tabs, "home");
		View dot = home.findViewById(R.id.pointImg);
		waitVisible(dot, View.VISIBLE);
		home.findViewById(R.id.messageFrameLayout).performClick();
		final ListView list = (ListView) next(home, MessageShowActivity.class).findViewById(R.id.messageList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains("演出提醒"));
		assertTrue(list.getAdapter().getItem(1).toString().contains("欢迎使用电子票"));
		// Pausing and resuming the tab screen lets it check the dot again; it must now be gone
		// because the list has been shown.
		tabs.pause().resume();
		waitVisible(dot, View.GONE);
	}

	// Messages with a dead login: toast, signed out here, the tab screen reopens.
	@Test
	public void messagesWithDeadLoginSignOut() throws Exception {
		signIn("13800138000", "123456");
		AccountBean account = AccountDBTask.getAccountBean();
		// A made-up token is written to the stored account, so the next request meets a dead
		// login.
		account.setAccessToken("dead");
		AccountDBTask.addOrUpdateAccount(account);
		// Built with no intent, the message screen loads at once and has to finish itself on the
		// refused answer.
		Activity messages = Robolectric.buildActivity(MessageShowActivity.class).setup().get();
		waitFor(finishing(messages));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(AccountDBTask.getAccountBean());
		assertEquals(TabMainActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
	}

	// Ticket info: the icon opens the ticket's lines and its seats, one a row.
	@Test
	public void infoIconListsTicketLinesAndSeats() throws Exception {
		signIn("13800138000", "123456");
		AppConstants.position = 0;
		Activity home = tab(tabs(0), "home");
		View info = home.findViewById(R.id.infoImg);
		waitVisible(info, View.VISIBLE);
		info.performClick();
		Activity show = next(home, HomeListShowActivity.class);
		assertEquals("话剧《雷雨》", ((TextView) show.findViewById(R.id.ticketTitle)).getText().toString());
		ListView list = (ListView) show.findViewById(R.id.ticketList);
		String[] rows = { "时间：2027-01-16 19:30", "地点：城市大剧院 一楼", "票数：2张", "1排5座", "1排6座" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], list.getAdapter().getItem(i));
	}

	// Home tickets: after a swipe to the last ticket, a reload with fewer tickets shows its first;
	// emptied seat flags hide the info icon.
	@Test
	public void reloadWithFewerTicketsShowsItsFirst() throws Exception {
		signIn("13900139000", "654321");
		// Kept to swap in later: the token of a second user, read right after that user signs in.
		String none = AccountDBTask.getAccountBean().getAccessToken();// a user without tickets
		signIn("13800138000", "123456");
		Activity home = tab(tabs(0), "home");
		TextView title = (TextView) home.findViewById(R.id.ticketsInfoTV1);
		waitText(title, "话剧《雷雨》");
		// A press at y 10 and a release at y 100 on the title make a 90 px downward swipe.
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		waitText(title, "【已检】儿童剧《小红帽》");
		AccountBean account = AccountDBTask.getAccountBean();
		// Swapping in the second user's token makes the refresh fetch that user's empty ticket
		// list while the home tab still shows the last ticket.
		account.setAccessToken(none);
		AccountDBTask.addOrUpdateAccount(account);
		home.findViewById(R.id.refreshImg).performClick();
		waitText(title, "暂无未观看的演出票");
		((HomeActivity) home).showInfoImg(Tool.getSplitMsg(""), 0);
		// The direct showInfoImg call above passed the split of an empty string for position 0,
		// and the icon has to be hidden afterwards.
		assertEquals(View.GONE, home.findViewById(R.id.infoImg).getVisibility());
	}

	// Map check: the "mine" tab with the flag set checks the config, then reopens the home tab.
	@Test
	public void mapCheckOnMineTabReopensHomeTab() throws Exception {
		// With the map-check flag set, building the tab screen at tab 2 makes the mine tab finish
		// itself and restart the tab screen.
		AppConstants.isCheckMap = true;
		Activity mine = tab(tabs(2), "mine");
		waitFor(finishing(mine));
		assertEquals(0, shadowOf(mine).getNextStartedActivity().getIntExtra("tabindex", -1));
	}

	/** Runs the main looper, animations included, until the view shows the text. */
	private static void waitText(final TextView v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper's clock by 200 ms, so animations between
				// texts progress while waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return text.equals(v.getText().toString());
			}
		});
	}

	// Avatar: the /my page's link opens AvatorActivity; an unreadable pick toasts, a JPEG reaches the server.
	@Test
	public void avatarFromGalleryReachesServer() throws Exception {
		signIn("13900139000", "654321");
		ActivityController<TabMainActivity> tabs = tabs(2);
		Activity mine = tab(tabs, "mine");
		// The second user has no avatar, which the page must show before its avatar link is used.
		WebView wv = page(mine, "未设置头像");
		assertTrue(html(wv).contains("jy://OpenActive?name=avator"));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "jy://OpenActive?name=avator");
		Activity avator = next(mine, AvatorActivity.class);
		avator.findViewById(R.id.pickPhotoBtn).performClick();
		Intent pick = shadowOf(avator).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpeg = new File(avator.getCacheDir(), "picked.jpg");
		// First pick: a file holding plain text, which can't decode as a picture; the screen must
		// toast and stay open.
		Files.write(jpeg.toPath(), "not a picture".getBytes());
		shadowOf(avator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertEquals("未找到该图片", ShadowToast.getTextOfLatestToast());
		assertFalse(avator.isFinishing());
		// The same file is overwritten with a real 16×16 JPEG, and the same pick intent is
		// answered again.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(avator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		waitFor(finishing(avator));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		// Resuming the tab screen makes the mine page load again; the wait ends once that page
		// carries the new picture inline as base64 JPEG.
		tabs.pause().resume();
		page(mine, "<img src=\"data:image/jpeg;base64,");
	}

	// Share: the page's Obvitec.share call opens the share dialog with the page's title and link.
	@Test
	public void shareBridgeOpensShareDialog() throws Exception {
		Activity recommend = tab(tabs(1), "recommend");
		WebView wv = page(recommend, "Obvitec.share(");
		Matcher m = Pattern.compile("Obvitec\\.share\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(html(wv));
		assertTrue(m.find());
		((LifeInterfaceWebView) shadowOf(wv).getJavascriptInterface("Obvitec")).share(m.group(1), m.group(2),
				m.group(3), m.group(4));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(m.group(1), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(m.group(4)));
	}

	// Pay links: AliPay and WxPay (no WeChat) both end on their unpaid redirect page.
	@Test
	public void payLinksEndOnUnpaidRedirectPage() throws Exception {
		// Both flags are cleared so the WxPay link takes the no-WeChat path, which toasts before
		// the result page opens.
		IWXAPI.installed = false;
		AppConstants.isWeiXinPay = false;
		for (String kind : new String[] { "AliPay", "WxPay" }) {
			// A fresh tab screen for each kind, because each link finishes the recommend screen it
			// was sent from.
			Activity recommend = tab(tabs(1), "recommend");
			WebView wv = page(recommend, "jy://" + kind + "?");
			// The link is taken from a double-quoted attribute in the HTML; its &amp; escapes are
			// turned back into & before it is fed to the WebViewClient.
			Matcher m = Pattern.compile("\"(jy://" + kind + "\\?[^\"]*)\"").matcher(html(wv));
			assertTrue(m.find());
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&"));
			waitFor(finishing(recommend));
			if (kind.equals("WxPay"))
				assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
			Activity result = next(recommend, MainActivity.class);
			assertTrue(result.getIntent().getStringExtra("url").contains("/payresult?orderid="));
			page(result, "支付状态：未支付");
		}
	}
}
