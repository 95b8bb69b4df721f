package com.norteren.mobile.android.life.medcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PlatformActivity;
import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;
import com.norteren.mobile.android.life.medcabinet.view.PageView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
	}

	private Intent nextStarted(Activity a) {
		return ((ShadowActivity) Shadow.extract(a)).getNextStartedActivity();
	}

	@Test
	public void firstRunPagesGuideThenLaterRunShowsSplashBothOpenTabs() {
		ActivityController<MedicineCabinetActivity> first = Robolectric.buildActivity(MedicineCabinetActivity.class).setup();
		PageView guide = (PageView) first.get().findViewById(R.id.flipper_group_view);
		assertNotNull(guide);
		for (int page = 1; page <= 3; page++) {
			guide.smoothScrollToPage(page);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(StartActivity.class.getName(), nextStarted(first.get()).getComponent().getClassName());
		assertTrue(first.get().isFinishing());

		ActivityController<MedicineCabinetActivity> later = Robolectric.buildActivity(MedicineCabinetActivity.class).setup();
		assertEquals(null, later.get().findViewById(R.id.flipper_group_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(StartActivity.class.getName(), nextStarted(later.get()).getComponent().getClassName());
	}

	@Test
	public void startShowsFiveTabsSwitchesByTabPosAndAsksBeforeQuitting() {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = c.get();
		assertEquals(5, start.getTabHost().getTabWidget().getTabCount());
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof MedSearchActivity);

		c.newIntent(new Intent().putExtra("tab_pos", 2));
		assertEquals(2, start.getTabHost().getCurrentTab());
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof PlatformActivity);

		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(!start.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());
	}
}
