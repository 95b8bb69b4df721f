/*
 * Drives the more page under Robolectric, starting from the search tab's settings button. It
 * covers the help, about and disclaimer screens, then the feedback form with its character
 * counter, send progress and success screen. It also covers the form's over-limit, empty and
 * failed-send cases. Each test starts the local server and holds the app's tasks, so
 * AppHost.runTasks decides when queued work completes; that is what lets a test see the progress
 * dialog before the send finishes.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.tab;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.CommitSuccessActivity;
import com.norteren.mobile.android.life.medcabinet.ui.FeedBackActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MorePageActivity;
import com.norteren.mobile.android.life.medcabinet.ui.ShowInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		Context app = RuntimeEnvironment.getApplication();
		// Fixes the device ID the app reads from TelephonyManager, so every run sees the same
		// value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000010");
	}

	private static int backgroundRes(View v) {
		// Reports the drawable resource a view's background was inflated from, which is how the
		// tests tell the settings button and each title bar apart without comparing images.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static MorePageActivity openMorePage() {
		Activity search = tab(0);
		// On the search tab the view with id back carries the settings drawable; the assert below
		// checks that before it is clicked.
		View settings = search.findViewById(R.id.back);
		assertEquals(R.drawable.new_setting, backgroundRes(settings));
		settings.performClick();
		// started(search) takes the intent the click fired, and open builds MorePageActivity from
		// it.
		return open(MorePageActivity.class, started(search));
	}

	/** Clicks the entry on screen from and opens the screen it starts, which must be expected. */
	private static Activity openEntry(Activity from, int entry, Class<? extends Activity> expected) {
		from.findViewById(entry).performClick();
		return open(expected, started(from));
	}

	@Test
	public void settingsButtonOpensEachEntryWithItsOwnTextAndTitle() {
		MorePageActivity more = openMorePage();
		// Each row holds the entry id, the expected body text and the expected title-bar drawable;
		// all three entries open ShowInfoActivity and differ only in what it shows.
		int[][] infos = {{R.id.more1, R.string.help_intro_content, R.drawable.bg_title_bar_help},
				{R.id.more3, R.string.about_us_content, R.drawable.bg_title_bar_about},
				{R.id.more4, R.string.impunity_claim_content, R.drawable.bg_title_bar_claim}};
		for (int[] info : infos) {
			Activity show = openEntry(more, info[0], ShowInfoActivity.class);
			assertEquals(show.getString(info[1]), text(show, R.id.show_info_text));
			assertEquals(info[2], backgroundRes(show.findViewById(R.id.show_info_title)));
			// The logo is visible on the about entry (more3) alone, so its visibility must match
			// whether this row is that entry.
			assertEquals(info[0] == R.id.more3, show.findViewById(R.id.jike_logo).getVisibility() == View.VISIBLE);
			show.findViewById(R.id.show_info_back).performClick();
			// Back finishes the info screen while the more page stays open for the next row.
			assertTrue(show.isFinishing());
		}

		Activity feedback = openEntry(more, R.id.more2, FeedBackActivity.class);
		assertEquals("还可以输入1000字", text(feedback, R.id.left_words));
		EditText content = (EditText) feedback.findViewById(R.id.edit_feedback_content);
		content.setText("希望增加用药提醒");
		// Typing the eight characters of the message leaves 1000 - 8 = 992.
		assertEquals("还可以输入992字", text(feedback, R.id.left_words));
		feedback.findViewById(R.id.feed_back_commit).performClick();
		// The dialog is still up because held tasks have not run; runTasks completes the send,
		// which dismisses it, starts the success screen and finishes the form.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppHost.runTasks();
		assertFalse(progress.isShowing());
		Intent success = started(feedback);
		assertEquals(CommitSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertTrue(feedback.isFinishing());

		Activity done = open(CommitSuccessActivity.class, success);
		done.findViewById(R.id.commit_success_back).performClick();
		assertTrue(done.isFinishing());

		more.findViewById(R.id.back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void feedbackRefusesPastLimitSendsNothingEmptyAndKeepsTextWhenSendFails() {
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.edit_feedback_content);
		Button commit = (Button) feedback.findViewById(R.id.feed_back_commit);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 1000; i++) {
			words.append('药');
		}
		content.setText(words);
		// Exactly 1000 characters leaves 0 and still allows sending; one more keeps the count at 0
		// rather than going negative and disables the button.
		assertEquals("还可以输入0字", text(feedback, R.id.left_words));
		assertTrue(commit.isEnabled());
		content.setText(words + "好");
		assertEquals("还可以输入0字", text(feedback, R.id.left_words));
		assertFalse(commit.isEnabled());

		content.setText("");
		assertTrue(commit.isEnabled());
		// An empty form keeps the button enabled, but clicking it shows no dialog and starts
		// nothing.
		commit.performClick();
		AppHost.runTasks();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(started(feedback));

		// Points the app's base URL where the send fails; the finally puts the previous value back
		// so later tests reach the local server again.
		String server = System.setProperty("medcabinet.base_url", "http://127.0.0.1:1/");
		try {
			content.setText("无法连接");
			commit.performClick();
			AppHost.runTasks();
		} finally {
			System.setProperty("medcabinet.base_url", server);
		}
		// After the failure the dialog is dismissed, nothing is started, the form stays open and
		// the typed text is kept.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started(feedback));
		assertFalse(feedback.isFinishing());
		assertEquals("无法连接", content.getText().toString());
	}
}
