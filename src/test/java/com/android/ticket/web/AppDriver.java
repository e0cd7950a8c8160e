package com.android.ticket.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ticket.web.ui.MainActivity;
import com.android.ticket.web.ui.SplashActivity;
import com.loopj.android.http.PersistentCookieStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.TicketWebServer;

/**
 * Drives the app as a person would: started from its launcher, against the back-end replacement
 * on this machine (one server for the whole test run, set before the app reads its addresses).
 */
public final class AppDriver {

	public static final TicketWebServer SERVER = startServer();
	public static final String PASSWORD = "secret1";
	private static final AtomicInteger USERS = new AtomicInteger();

	private static TicketWebServer startServer() {
		TicketWebServer server;
		try {
			server = TicketWebServer.start(0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("ticket.publicAPI", server.getBaseUrl());
		System.setProperty("ticket.locationAPI", server.getBaseUrl());
		return server;
	}

	/** The launcher, then the home screen it opens. */
	public static MainActivity launch() {
		return launchHome().get();
	}

	/** The launcher, then the home screen it opens, with its lifecycle in the test's hands. */
	public static ActivityController<MainActivity> launchHome() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the launcher starts the home screen", home);
		return Robolectric.buildActivity(MainActivity.class, home).setup();
	}

	/** Opens the page that the app asked to start last, with the home paused, saved and stopped beneath it as on a phone. */
	public static <T extends Activity> T nextOver(ActivityController<MainActivity> home, Class<T> type) {
		home.pause();
		T page = next(type);
		home.saveInstanceState(new Bundle()).stop();
		return page;
	}

	/** Back to the home screen once the page over it has finished. */
	public static MainActivity back(ActivityController<MainActivity> home) {
		return home.restart().resume().get();
	}

	/** Opens the activity that the app asked to start last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (back-end answers come on other threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A new account, made with the test's own call to the back end; returns its user name. */
	public static String newUser() {
		String name = "user" + USERS.incrementAndGet() + "x" + System.nanoTime() % 100000;
		assertTrue(post("registerUser", "username=" + name + "&password=" + PASSWORD
				+ "&licensetype=0&licenseno=110101199001011234&email=" + name + "%40example.com&phone=13900139000")
				.contains("\"success\":true"));
		return name;
	}

	/** The test's own form POST to the back end (a SESSIONID field also goes as the session cookie); the answer. */
	public static String post(String path, String form) {
		try {
			HttpURLConnection post = (HttpURLConnection) new URL(SERVER.getBaseUrl() + "/ticket-web/" + path).openConnection();
			post.setDoOutput(true);
			Matcher session = Pattern.compile("SESSIONID=(\\w+)").matcher(form);
			if (session.find()) {
				post.setRequestProperty("Cookie", "JSESSIONID=" + session.group(1));
			}
			post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through the drawer's login entry and the login page; returns the session id. */
	public static String login(MainActivity home, String user, String password) {
		click(home.findViewById(R.id.drawerLoginTv));
		waitUntil("the captcha", () -> home.findViewById(R.id.codeImage) != null
				&& ((ImageView) home.findViewById(R.id.codeImage)).getDrawable() != null);
		String session = new PersistentCookieStore(home).getCookies().get(0).getValue();
		((EditText) home.findViewById(R.id.userTv)).setText(user);
		((EditText) home.findViewById(R.id.pwdTv)).setText(password);
		((EditText) home.findViewById(R.id.codeTv)).setText(SERVER.captchaOf(session));
		click(home.findViewById(R.id.btnLogin));
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the login page to close", () -> home.getSupportFragmentManager().findFragmentByTag("login") == null);
		return session;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** The newest dialog other than a progress dialog, once it is showing. */
	public static AlertDialog dialog() {
		waitUntil("a dialog", () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the newest dialog and forgets it. */
	public static void press(int whichButton) {
		AlertDialog dialog = dialog();
		dialog.getButton(whichButton).performClick();
		ShadowAlertDialog.reset();
		idle();
	}

	/** Taps an item of the newest list dialog and forgets it. */
	public static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		ShadowAlertDialog.reset();
		idle();
	}

	/** The text of the newest toast (MsgTools gives each toast its own view). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView());
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String found = text(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private AppDriver() {
	}
}
