/*
 * Base class for the Robolectric tests. Before each test it starts the local operator server,
 * points the app's server address at it and clears the remembered tab. After each test it stops
 * the server and fails if the server recorded any password sent in clear. signIn seeds the account
 * on both sides, and texts and dialogText read shown text. looping and assertNoWorkerLeft count
 * worker threads stuck in Looper.loop, and waitFor pumps the main looper while the app's own
 * threads work.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.stubserver.OperatorServer;
import com.lantefen.system.manager.GlobalVar;

/** Runs each test with the operator's server replacement on 127.0.0.1 and ServerIp pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected OperatorServer server;

	@Before
	public void startServer() {
		server = OperatorServer.start();
		// Must come after start, so the address the app uses points at this running instance.
		server.pointServerIp();
		// The last chosen tab is kept in a static for the process; each test starts as a new one.
		ApplicationMain.m_CurentSelectTabIndex = -1;
	}

	@After
	public void stopServer() {
		server.stop();
		// The server is stopped before the check, so a failed check still leaves no server running
		// into the next test.
		assertTrue("sent in clear: " + server.passwordsInClear, server.passwordsInClear.isEmpty());
	}

	/** An account on the server that the app has registered, as WebRegisterUser leaves it. */
	protected void signIn(String phone, String password, double balance) {
		// Seeds both sides: the server account with its balance, and the stored credentials,
		// registered flag and GlobalVar copies that the app reads.
		server.addAccount(phone, password, balance);
		// commit, unlike apply, writes synchronously, so the values are in place before the test
		// goes on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", phone).putString("password", password)
				.putBoolean("registered", true).commit();
		GlobalVar.phonenum = phone;
		GlobalVar.Password = password;
	}

	/** The texts of a view and the views in it, in order, each followed by '|'. */
	static String texts(View v) {
		// A TextView ends the descent and only its own text is taken; a view that is neither a
		// TextView nor a ViewGroup adds nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String s = "";
		// Children are visited in index order, so a dialog with a title and two buttons gives
		// "title|first|second|".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** All texts of the dialog shown last. */
	static String dialogText() {
		// getLatestDialog gives null when no dialog has been shown since the last ShadowDialog
		// reset, and this line then throws.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Threads that sit in Looper.loop() under code of this class: workers whose looper is never quit. */
	protected static long looping(Class<?> c) {
		// A thread counts when its stack holds both a Looper.loop frame and a frame of a nested or
		// anonymous class of c, i.e. a name starting with c's name followed by '$'; frames of c
		// itself do not count.
		return Thread.getAllStackTraces().values().stream()
				.filter(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))
						&& Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith(c.getName() + "$")))
				.count();
	}

	/** Once the workers of this class have done their job, none of them is left in Looper.loop(). */
	protected static void assertNoWorkerLeft(Class<?> c, long before) throws InterruptedException {
		// The pause gives threads that have finished their job time to leave Looper.loop before
		// they are counted.
		Thread.sleep(300);
		// Compared with a count taken before the test's work, so loopers left by earlier tests or
		// other code do not fail the check.
		assertEquals("workers left looping in " + c.getSimpleName(), before, looping(c));
	}

	/** Runs the main looper until the condition holds, for work that the app does on its own threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds; each round first runs whatever the app's
		// threads posted to the main looper, since results reach the UI there.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One more idle runs work posted during the last sleep before the final check, which fails
		// the test on timeout.
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}
}
