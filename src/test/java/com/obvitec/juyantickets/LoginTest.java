package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitec.juyantickets.activity.HomeActivity;
import com.obvitec.juyantickets.activity.LoginActivity;
import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.QrcodeActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.TicketsInfoSP;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.custom.SignIn;
import com.obvitec.juyantickets.custom.SignOuts;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Login: the forms' network chains and the token check, against the server replacement. */
public class LoginTest extends AppTest {
	static final String USER = "13800138000";
	private ActivityController<TabMainActivity> controller;
	private TabMainActivity tabs;

	@Before
	public void notFromUserCenter() {
		AppConstants.isLoginUser = false;
	}

	// Password login reaches the home tab with the QR pass and the user's tickets; the pass
	// opens full screen, and each screen's countdown stops when it closes.
	@Test
	public void passwordLoginShowsQrPassAndTickets() throws Exception {
		passwordLogin(openHome(welcome()), USER, "123456");
		finished(tabs);
		Intent next = popped(tabs, TabMainActivity.class);
		assertEquals(0, next.getIntExtra("tabindex", -1));
		final HomeActivity home;
		synchronized (server) {// the tickets answer comes after the 2 s loading spinner, as on a slow network
			home = openHome(next);
			assertEquals(View.VISIBLE, home.findViewById(R.id.qrCodeLinearLayout).getVisibility());
			assertEquals(View.GONE, home.findViewById(R.id.loginLayout).getVisibility());
			assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.qrCodeImg)).getDrawable()).getBitmap());
			assertEquals("Hi." + USER, text(home, R.id.userAccountTV));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.ticketsInfoTV1).length() > 0;
			}
		});
		String[] tickets = TicketsInfoSP.getTicketsInfoBean().getTicketsName().split(",");
		assertEquals(3, tickets.length);
		Field position = HomeActivity.class.getDeclaredField("position");
		position.setAccessible(true);
		String[] ticket = tickets[position.getInt(home)].split("\n", 2);
		assertEquals(ticket[0], text(home, R.id.ticketsInfoTV1));
		assertEquals(ticket[1], text(home, R.id.ticketsInfoTV));
		home.findViewById(R.id.qrCodeImg).performClick();
		ActivityController<QrcodeActivity> qr = Robolectric.buildActivity(QrcodeActivity.class,
				popped(home, QrcodeActivity.class)).setup();
		assertNotNull(((BitmapDrawable) ((ImageView) qr.get().findViewById(R.id.qrCodeImg)).getDrawable()).getBitmap());
		qr.pause().stop().destroy();
		assertStill((TextView) qr.get().findViewById(R.id.clockTv));
		controller.pause().stop().destroy();
		assertStill((TextView) home.findViewById(R.id.clockTv));
	}

	// On a 720 px phone the login screen's tab indicator shows; recreated by the system, its
	// password form still signs in and opens the tab it was given.
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void loginScreenOnNarrowPhoneRecreatedStillSignsIn() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isMine", 2);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, i).setup();
		assertTrue(c.get().findViewById(R.id.verificationView).getLayoutParams().width > 0);
		final LoginActivity login = c.recreate().get();
		passwordLogin(login, USER, "123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		assertEquals(2, popped(login, TabMainActivity.class).getIntExtra("tabindex", -1));
	}

	// A wrong password or SMS code leaves the form with the server's message.
	@Test
	public void refusedLoginsKeepFormWithServerMessage() throws Exception {
		HomeActivity home = openHome(welcome());
		passwordLogin(home, USER, "000000");
		waitFor(toast("用户名或密码错误"));
		String code = sendCode(home, USER);
		type(home, R.id.verificationET, code.equals("000000") ? "111111" : "000000");
		home.findViewById(R.id.verificationLoginBut).performClick();
		waitFor(toast("验证码错误"));
		assertNull(AccountDBTask.getAccountBean());
		assertNull(shadowOf(tabs).getNextStartedActivity());
		TextView countdown = (TextView) home.findViewById(R.id.verificationTV);
		controller.pause().stop().destroy();// leaving the form stops the code's countdown
		assertStill(countdown);
	}

	// SMS-code login signs in; an activated user gets no set-password page.
	@Test
	public void smsLoginSignsIn() throws Exception {
		smsLogin(USER);
		assertEquals(0, popped(tabs, TabMainActivity.class).getIntExtra("tabindex", -1));
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	// A phone new to the server signs in and gets the set-password page over the tab screen.
	@Test
	public void smsLoginWithNewPhoneOpensSetPassword() throws Exception {
		smsLogin("17" + String.format("%09d", System.nanoTime() % 1000000000L));
		assertEquals(ConfigProvider.getConfigUrl("setpwd"), popped(tabs, MainActivity.class).getStringExtra("url"));
		popped(tabs, TabMainActivity.class);
	}

	// A token signed out at the server signs the user out when the tab screen resumes.
	@Test
	public void signedOutTokenSignsOutOnResume() throws Exception {
		ActivityController<TabMainActivity> c = signedOutAtServer();
		c.start().resume();
		assertSignedOut(c.get());
	}

	// The home tab's ticket refresh meets the signed-out token and signs the user out.
	@Test
	public void signedOutTokenSignsOutFromHomeRefresh() throws Exception {
		ActivityController<TabMainActivity> c = signedOutAtServer();
		c.get().getLocalActivityManager().getActivity("home").findViewById(R.id.refreshImg).performClick();
		assertSignedOut(c.get());
	}

	/** The created tab screen of a signed-in user whose token is then signed out at the server. */
	private static ActivityController<TabMainActivity> signedOutAtServer() throws Exception {
		signIn();
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class, welcome()).create();
		final boolean[] out = { false };
		SignOuts signOuts = new SignOuts(c.get());
		signOuts.signIn();
		signOuts.setOnTestListening(new OnCompleteListening() {
			public void TestListening(int result) {
				out[0] = result == 0;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return out[0];
			}
		});
		return c;
	}

	private static void assertSignedOut(Activity tabs) throws Exception {
		finished(tabs);
		assertEquals(0, popped(tabs, TabMainActivity.class).getIntExtra("tabindex", -1));
		assertNull(AccountDBTask.getAccountBean());
		assertFalse(AsyncHttpRequest.preCookieMap.containsKey("token"));
	}

	static void signIn() throws Exception {
		new SignIn(RuntimeEnvironment.getApplication(), USER, "123456").signIn();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AccountDBTask.getAccountBean() != null;
			}
		});
	}

	private static Intent welcome() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class);
		i.putExtra("headerType", "search");
		i.putExtra("footerType", "visiable");
		return i;
	}

	private HomeActivity openHome(Intent intent) {
		controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
		tabs = controller.get();
		return (HomeActivity) tabs.getLocalActivityManager().getActivity("home");
	}

	private static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The screen started last, of the given class. */
	private static Intent popped(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void passwordLogin(Activity home, String user, String password) {
		home.findViewById(R.id.top_passwordlogin).performClick();
		type(home, R.id.usernameET, user);
		type(home, R.id.passwordET, password);
		home.findViewById(R.id.loginBut).performClick();
	}

	private void smsLogin(String phone) throws Exception {
		HomeActivity home = openHome(welcome());
		type(home, R.id.verificationET, sendCode(home, phone));
		home.findViewById(R.id.verificationLoginBut).performClick();
		finished(tabs);
		assertEquals(phone, AccountDBTask.getAccountBean().getUser().getUserName());
	}

	/** Asks for a code and waits for the countdown's first tick; gives the code the server sent. */
	private static String sendCode(final HomeActivity home, String phone) throws Exception {
		type(home, R.id.verificationNumberET, phone);
		home.findViewById(R.id.verificationTV).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.verificationTV).matches("\\d+ S后重新获取");
			}
		});
		return server.codeOf(phone);
	}

	/** A countdown closed with its screen shows the same a second later. */
	private static void assertStill(TextView countdown) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();// a tick sent before the close
		String shown = countdown.getText().toString();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, countdown.getText().toString());
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
