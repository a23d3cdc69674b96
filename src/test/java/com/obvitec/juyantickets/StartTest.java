/*
 * Starts the app at the splash screen, polls until WelcomeActivity finishes itself, and checks
 * that the activity it started is TabMainActivity. It then builds TabMainActivity from that same
 * intent and checks that the home tab holds a HomeActivity whose login layout is visible.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvitec.juyantickets.activity.HomeActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;
import com.obvitec.juyantickets.activity.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start: splash, then two seconds later the tab screen with the home tab's login form. */
public class StartTest extends AppTest {
	@Test
	public void splashOpensTabScreenWithLoginForm() throws Exception {
		// setup() takes the splash through create, start and resume, so its hand-off timer is
		// running before the wait begins.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("screen: WelcomeActivity");
		// The splash hands off by finishing itself, so the test waits on isFinishing rather than
		// sleeping for a fixed time.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		// This reads the intent the splash passed to startActivity, so building TabMainActivity
		// from it keeps any extras the splash set.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		// Tab activities are registered in the LocalActivityManager under their tag, and exist
		// only if the real TabHost code ran to create them.
		Activity home = tabs.getLocalActivityManager().getActivity("home");
		assertTrue(home instanceof HomeActivity);
		// The visibility is read before the assertion, so the printed line names the screen
		// actually shown even when the assertion then fails.
		boolean loginForm = home.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE;
		System.out.println("screen: TabMainActivity, home tab HomeActivity"
				+ (loginForm ? " (login form)" : " (QR pass)"));
		assertTrue(loginForm);
	}
}
