/*
 * Robolectric tests for launch and the tab host. MedicineCabinetActivity shows a paged guide on
 * the first run and a plain splash on later runs. Either way it opens StartActivity after a delay,
 * which the tests cover by idling the main looper for 1600 ms. StartActivity holds five tabs,
 * switches tab from a "tab_pos" extra delivered through onNewIntent, and asks for confirmation
 * before quitting on back. Inner screens return to a chosen tab by starting StartActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.CollectionParcelActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MorePageActivity;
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

	@Test
	public void firstRunPagesGuideThenLaterRunShowsSplashBothOpenTabs() {
		ActivityController<MedicineCabinetActivity> first = Robolectric.buildActivity(MedicineCabinetActivity.class).setup();
		PageView guide = (PageView) first.get().findViewById(R.id.flipper_group_view);
		assertNotNull(guide);
		// Pages 1 to 3 are scrolled one by one; after the last page and the delay, StartActivity
		// is started and the launcher finishes.
		for (int page = 1; page <= 3; page++) {
			guide.smoothScrollToPage(page);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(StartActivity.class.getName(), started(first.get()).getComponent().getClassName());
		assertTrue(first.get().isFinishing());

		ActivityController<MedicineCabinetActivity> later = Robolectric.buildActivity(MedicineCabinetActivity.class).setup();
		// The second launch finds no guide view, so the first run's state persists between
		// launches.
		assertEquals(null, later.get().findViewById(R.id.flipper_group_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(StartActivity.class.getName(), started(later.get()).getComponent().getClassName());

		// Back during the splash leaves the app: nothing opens after the delay
		ActivityController<MedicineCabinetActivity> left = Robolectric.buildActivity(MedicineCabinetActivity.class).setup();
		// Back, followed by the full teardown, must cancel the pending start: nothing is started
		// even after the delay passes.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertNull(started(left.get()));
	}

	@Test
	public void startShowsFiveTabsSwitchesByTabPosAndAsksBeforeQuitting() {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = c.get();
		assertEquals(5, start.getTabHost().getTabWidget().getTabCount());
		// The first tab holds MedSearchActivity.
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof MedSearchActivity);

		// newIntent hands the intent to the running activity, as a singleTop relaunch would;
		// tab_pos 2 selects PlatformActivity.
		c.newIntent(new Intent().putExtra("tab_pos", 2));
		assertEquals(2, start.getTabHost().getCurrentTab());
		assertTrue(start.getLocalActivityManager().getCurrentActivity() instanceof PlatformActivity);

		// Back shows a dialog and leaves the activity running; only the dialog's positive button
		// finishes it, once the looper runs the posted work.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(!start.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());
	}

	@Test
	public void hoverToolOnInnerScreenOpensChosenTab() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		Activity search = c.get().getLocalActivityManager().getCurrentActivity();
		// The search screen's back button starts MorePageActivity, which carries the hover tool;
		// its panel stays hidden until the tool is clicked.
		search.findViewById(R.id.back).performClick();
		MorePageActivity inner = open(MorePageActivity.class, started(search));
		View panel = inner.findViewById(R.id.hover_tool_layout);
		assertEquals(View.GONE, panel.getVisibility());
		inner.findViewById(R.id.hover_tool).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// go_tab_4 leads to the tab showing CollectionParcelActivity, the same tab CollectionTest
		// reaches with setCurrentTab(3).
		inner.findViewById(R.id.go_tab_4).performClick();
		Intent back = started(inner);
		assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// CLEAR_TOP hands the intent to the running StartActivity's onNewIntent only as singleTop.
		Context app = RuntimeEnvironment.getApplication();
		// c.newIntent delivers the intent whatever the launch mode, so reading the mode from the
		// package manager ties the test to the manifest; without this check the test would pass
		// even where a device would create a new StartActivity.
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, StartActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		c.newIntent(back);
		assertTrue(c.get().getLocalActivityManager().getCurrentActivity() instanceof CollectionParcelActivity);
	}
}
