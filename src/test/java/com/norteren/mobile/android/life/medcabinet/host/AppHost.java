/*
 * Two statics hold the harness state. sBaseUrl lasts for the whole JVM, so the server process
 * starts only once. sExecutor is replaced by every holdTasks call, and runTasks and runBackground
 * need holdTasks to have run first. The navigation helpers work as a chain: started takes the next
 * recorded intent, open builds that screen and settles its tasks, and receiveResult returns a
 * finished screen's result the way a real return would.
 */
package com.norteren.mobile.android.life.medcabinet.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.ui.ManualScannerActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;

/**
 * The app's host for tests and for the start command: runs the server stand-in (stubs/server/medserver.py) on
 * 127.0.0.1, points the app at it through the base-URL setting, and runs the app's AsyncTasks on demand; also the
 * small helpers the tests share for following the app from screen to screen.
 */
public final class AppHost {
	/**
	 * Null until the first successful start; after that it is reused by every later call.
	 */
	private static String sBaseUrl;
	private static PausedExecutorService sExecutor;

	private AppHost() {
	}

	/** Starts the server stand-in once per JVM; returns its base URL, which the app now uses. */
	public static synchronized String startServer() throws Exception {
		if (sBaseUrl == null) {
			// The script path is resolved against the working directory, so tests must run from
			// the project root.
			File script = new File("stubs/server/medserver.py").getAbsoluteFile();
			// Errors from the script go to the test's own error output. Its first line on standard
			// output must be "PORT " followed by the port number.
			final Process server = new ProcessBuilder("python3", script.getPath(), "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			String line = out.readLine();
			// line is null when the process closes its output before printing anything.
			if (line == null || !line.startsWith("PORT ")) {
				server.destroy();
				throw new IllegalStateException("server stand-in did not start: " + line);
			}
			// The process is stopped only when the JVM exits, never between tests.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// substring(5) drops the "PORT " prefix, so "PORT 8123" gives a base URL ending in
			// ":8123/".
			sBaseUrl = "http://127.0.0.1:" + line.substring(5).trim() + "/";
		}
		// The property is set on every call, not only the first, so each test leaves it pointing
		// at the running server.
		System.setProperty("medcabinet.base_url", sBaseUrl);
		return sBaseUrl;
	}

	/** Makes the app's AsyncTasks wait until {@link #runTasks()}; call before the screen under test starts. */
	public static void holdTasks() {
		// A fresh executor on each call drops anything still queued from an earlier test.
		sExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sExecutor);
	}

	/** Runs every waiting background task and main-thread message until both are quiet. */
	public static void runTasks() {
		// Each round runs queued background work and then drains the main looper, because results
		// posted there can start new tasks. After 100 busy rounds the method returns without a
		// check that everything has finished.
		for (int i = 0; i < 100; i++) {
			int ran = sExecutor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			// Draining the looper may queue new tasks, so a second runAll checks for them. If it
			// ran something, the loop goes on; if not, one last drain settles the main thread.
			if (ran == 0 && sExecutor.runAll() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	/** Runs the waiting background work only, leaving its results unposted, as while a page still loads. */
	public static void runBackground() {
		// The main looper is not drained, so onPostExecute and other posted results wait until
		// runTasks.
		sExecutor.runAll();
	}

	/** The Robolectric shadow of an activity. */
	public static ShadowActivity shadow(Activity a) {
		return (ShadowActivity) Shadow.extract(a);
	}

	/** The next intent this activity started; if none, the next one its parents (a tab child's hosts) started. */
	public static Intent started(Activity a) {
		// Walks from a tab's child activity up to its hosting activity. getNextStartedActivity
		// removes the intent it returns, so each start is seen only once.
		for (; a != null; a = a.getParent()) {
			Intent i = shadow(a).getNextStartedActivity();
			if (i != null) {
				return i;
			}
		}
		return null;
	}

	/** Starts the screen the intent names (asserting there is one and that it is cls), sets it up and runs its tasks. */
	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		assertNotNull("nothing started", i);
		// Fails when the intent names a different screen from cls.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume before its queued tasks
		// run.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		runTasks();
		return a;
	}

	/**
	 * On the manual entry screen that screen a has just started: enters the code, saves the drug that its details
	 * show and hands the pick back to a.
	 */
	public static void manualPick(Activity a, String code) {
		// a must just have started the manual-entry screen, or open fails.
		Intent manualIntent = started(a);
		ManualScannerActivity manual = open(ManualScannerActivity.class, manualIntent);
		((EditText) manual.findViewById(R.id.manual_barcode_box)).setText(code);
		manual.findViewById(R.id.search_btn).performClick();
		runTasks();
		Intent detailsIntent = started(manual);
		MedDetailsActivity details = open(MedDetailsActivity.class, detailsIntent);
		details.findViewById(R.id.save).performClick();
		// Saving must close the details screen; its result then goes to the manual screen, which
		// must close in turn and pass its own result back to a.
		assertTrue(details.isFinishing());
		shadow(manual).receiveResult(detailsIntent, shadow(details).getResultCode(), shadow(details).getResultIntent());
		assertTrue(manual.isFinishing());
		shadow(a).receiveResult(manualIntent, shadow(manual).getResultCode(), shadow(manual).getResultIntent());
	}

	/** A new StartActivity switched to tab n, its tasks run; returns the tab's current child activity. */
	public static Activity tab(int n) {
		// Each call builds a new StartActivity, so tabs from separate calls share no screen state.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.getTabHost().setCurrentTab(n);
		runTasks();
		return start.getLocalActivityManager().getCurrentActivity();
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id on the activity's screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
