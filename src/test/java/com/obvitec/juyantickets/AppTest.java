package com.obvitec.juyantickets;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obvitec.juyantickets.activity.HomeActivity;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.JyServer;

/**
 * Base of the app's tests: points the loaded config at the server replacement (started here on a
 * free port, or the one on -Dserver.port) and waits for answers that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static JyServer server;

	@Before
	public void pointConfigAtServer() {
		// The account store and the cookies are static: each test starts signed out.
		AccountDBTask.deleteAccount(null);
		AsyncHttpRequest.preCookieMap.clear();
		String port = System.getProperty("server.port");
		if (port == null) {
			if (server == null)
				server = JyServer.start(0, new File("stubs/server"));
			port = String.valueOf(server.getPort());
		}
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
				AppConstants.APP_WEB_CONFIG, 0);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, ?> e : sp.getAll().entrySet())
			editor.putString(e.getKey(), e.getValue().toString().replace(":8080", ":" + port));
		editor.commit();
	}

	/** HomeActivity's countdown outlives the screen; stop it so it can't tick into later tests. */
	@After
	public void stopHomeCountdowns() throws Exception {
		Method stop = HomeActivity.class.getDeclaredMethod("stopCountdownTimer");
		stop.setAccessible(true);
		for (Activity a : AppConstants.m_TabMainActivity) {
			Activity home = ((ActivityGroup) a).getLocalActivityManager().getActivity("home");
			if (home != null) {
				stop.invoke(home);
				((HomeActivity) home).stopTimer();
			}
		}
		AppConstants.m_TabMainActivity.clear();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
