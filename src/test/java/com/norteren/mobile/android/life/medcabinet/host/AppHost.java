package com.norteren.mobile.android.life.medcabinet.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's host for tests and for the start command: runs the server stand-in (stubs/server/medserver.py) on
 * 127.0.0.1, points the app at it through the base-URL setting, and runs the app's AsyncTasks on demand.
 */
public final class AppHost {
	private static String sBaseUrl;
	private static PausedExecutorService sExecutor;

	private AppHost() {
	}

	/** Starts the server stand-in once per JVM; returns its base URL, which the app now uses. */
	public static synchronized String startServer() throws Exception {
		if (sBaseUrl == null) {
			File script = new File("stubs/server/medserver.py").getAbsoluteFile();
			final Process server = new ProcessBuilder("python3", script.getPath(), "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			String line = out.readLine();
			if (line == null || !line.startsWith("PORT ")) {
				server.destroy();
				throw new IllegalStateException("server stand-in did not start: " + line);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			sBaseUrl = "http://127.0.0.1:" + line.substring(5).trim() + "/";
		}
		System.setProperty("medcabinet.base_url", sBaseUrl);
		return sBaseUrl;
	}

	/** Makes the app's AsyncTasks wait until {@link #runTasks()}; call before the screen under test starts. */
	public static void holdTasks() {
		sExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sExecutor);
	}

	/** Runs every waiting background task and main-thread message until both are quiet. */
	public static void runTasks() {
		for (int i = 0; i < 100; i++) {
			int ran = sExecutor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && sExecutor.runAll() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}
}
