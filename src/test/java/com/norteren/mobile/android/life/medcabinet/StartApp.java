/*
 * Robolectric's native graphics mode and the fixed 360dp by 640dp qualifiers make the saved
 * snapshots real rendered pixels at a fixed size. Each screen is saved only after it is set up;
 * the main screen is also saved only after its tasks have run through AppHost.open.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.view.PageView;

/**
 * The start command (see README): starts the server stand-in, launches the app from its launcher intent, pages
 * through the first-run guide into the main screen and writes what each screen shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		Context context = RuntimeEnvironment.getApplication();
		// The package's launcher intent is passed to MedicineCabinetActivity so the activity sees
		// the same intent a real launch would give it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity guide = Robolectric.buildActivity(MedicineCabinetActivity.class, launch).setup().get();
		save(guide, "1-guide");
		PageView pages = (PageView) guide.findViewById(R.id.flipper_group_view);
		// Scrolls the guide through pages 1, 2 and 3 in order, ending on the last page.
		for (int page = 1; page <= 3; page++) {
			pages.smoothScrollToPage(page);
		}
		// Advances the main looper by 1600 ms, so the scroll animations and any messages delayed
		// up to then run, including the one that starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = started(guide);
		// The next screen's class is taken from the intent itself, and open checks that the two
		// match.
		Activity main = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		save(main, "2-main");
	}

	/**
	 * Draws the window's decor view into an ARGB bitmap of the same size; the view must already be
	 * laid out, because a zero width or height makes createBitmap throw.
	 */
	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// medcabinet.screens can set the output folder; mkdirs also creates any missing parent
		// folders.
		File dir = new File(System.getProperty("medcabinet.screens", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
			// the file even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
