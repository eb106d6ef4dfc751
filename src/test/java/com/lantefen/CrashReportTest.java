/*
 * Checks that the default uncaught-exception handler is ExceptionUpToServer's instance. It then
 * calls the handler directly while a substitute application, whose ExitApp only records its flag,
 * sits in GlobalVar, and waits for the report to reach the server. The real application is put
 * back in a finally block, so a failure inside the handler cannot leave the substitute in place
 * for later tests.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.lantefen.system.manager.ExceptionUpToServer;
import com.lantefen.system.manager.GlobalVar;

/** A crash: the handler that the start installs sends the report to the server's sysbug page, then exits. */
public class CrashReportTest extends AppTest {

	@Test
	public void crashReportReachesTheServerBeforeTheAppExits() throws Exception {
		WeitongApplication app = (WeitongApplication) RuntimeEnvironment.getApplication();
		signIn("13800000009", "pw9", 1);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(ExceptionUpToServer.getInstance(), handler);
		boolean[] abnormalExit = { false };
		// ExitApp ends the process (System.exit); this one only records how it was asked to exit
		GlobalVar.g_Application = new WeitongApplication() {
			{
				// The instance initializer gives the substitute the real application as its base
				// context, so its Context calls still work.
				attachBaseContext(app);
			}

			@Override
			public void ExitApp(boolean IsOkEixt) {
				// false means an abnormal exit, which the test expects after a crash.
				abnormalExit[0] = !IsOkEixt;
			}
		};
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			GlobalVar.g_Application = app;
		}
		assertTrue(abnormalExit[0]);
		// The report may arrive after the handler returns, so the test waits for it.
		waitFor(() -> !server.crashReports.isEmpty());
		Map<String, String> report = server.crashReports.get(0);
		assertEquals("13800000009", report.get("username"));
		assertTrue(report.get("error").contains("java.lang.IllegalStateException: boom"));
	}
}
