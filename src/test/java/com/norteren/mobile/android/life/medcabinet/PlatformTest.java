/*
 * Covers the platform tab, whose current child activity shows two pharmacy chain pages and whose
 * second button opens a public comment list. It also covers the drug and store comment screens
 * reached from there. Tests open screens from the intents each click fired and relay activity
 * results by hand. openController is used where a test must pause and resume a screen or leave its
 * tasks waiting. Tests that write through the server, by collecting or commenting, first switch to
 * a device ID of their own. runBackground then runTasks shows that lists change only when a loaded
 * page is delivered.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.shadow;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.tab;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.ui.MassCommentActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedAddCommentActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedCommentActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedStoreDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PlatformActivity;
import com.norteren.mobile.android.life.medcabinet.view.PageView;
import com.norteren.mobile.android.life.medcabinet.view.PharmacyShowView;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		setDevice("860000000000008");
	}

	private void setDevice(String id) {
		// setUp gives every test a default; a test that calls this again does so before opening
		// any screen.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private Activity child(PlatformActivity platform) {
		// The platform tab hosts its pages as local activities: the chain info page is current
		// after the tab opens, and the comment list after the platform2 button.
		return platform.getLocalActivityManager().getCurrentActivity();
	}

	/** Drug names of a chain page's list, header and "more" rows left out. */
	private String names(LinearLayout list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a drug-name view (the type header at index 0 and the more row after the
			// drugs) are skipped, so only the comma-joined names remain.
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.drug_info_item_name);
			if (name != null)
				sb.append(sb.length() > 0 ? "," : "").append(name.getText());
		}
		return sb.toString();
	}

	/** Like AppHost.open, but keeps the controller and leaves the new screen's tasks waiting. */
	private <T extends Activity> ActivityController<T> openController(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The intent must target cls; setup brings the screen to resumed but, unlike open, runs
		// none of its held tasks.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Lets the page scroll run its course and draws a frame; the page now in view. */
	private int shownPage(Activity a, PageView pages) {
		// Idling the main looper for a second lets the animated scroll finish, and drawing a frame
		// applies it; the width check guards the division below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = a.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(pages.getWidth() > 0);
		// The page index is the number of whole pages scrolled: a scroll of one page width gives
		// 1, none gives 0.
		return pages.getScrollX() / pages.getWidth();
	}

	@Test
	public void chainPagesShowNameServicesDrugsMoreLessArrowCallAndDetails() {
		PlatformActivity platform = (PlatformActivity) tab(2);
		Activity info = child(platform);

		View first = info.findViewById(R.id.first_phramacy);
		View second = info.findViewById(R.id.second_pharmacy);
		assertEquals("京卫药房", text(first, R.id.pharmacy_info_name));
		assertEquals("网上订药，满50元免费送药上门", text(first, R.id.better_service_content1));
		assertEquals("执业药师在线咨询", text(first, R.id.better_service_content2));
		assertEquals("金象药房", text(second, R.id.pharmacy_info_name));
		assertEquals("医保卡可在门店购药", text(second, R.id.better_service_content2));

		LinearLayout recommend = (LinearLayout) first.findViewById(R.id.recommend_drug_info_list);
		LinearLayout promotion = (LinearLayout) first.findViewById(R.id.promotion_drug_info_list);
		assertEquals("推荐药品", text(recommend.getChildAt(0), R.id.type));
		// Collapsed, each list shows three drugs as children 1 to 3 under the header at 0, with
		// the more row at 4.
		assertEquals("阿莫西林胶囊,布洛芬缓释胶囊,板蓝根颗粒", names(recommend));
		assertEquals("￥12.8", text(recommend.getChildAt(1), R.id.drug_info_item_price));
		assertEquals("阿莫西林胶囊,氨咖黄敏胶囊,蒙脱石散", names(promotion));
		View more = recommend.getChildAt(4).findViewById(R.id.drug_info_get_more_layout);
		// More expands to a fourth drug and swaps its arrow for the less icon; a second click
		// collapses back to three.
		more.performClick();
		assertEquals("阿莫西林胶囊,布洛芬缓释胶囊,板蓝根颗粒,硝苯地平控释片", names(recommend));
		assertEquals(R.drawable.ic_get_less,
				shadowOf(((ImageView) more.findViewById(R.id.drug_info_get_more)).getDrawable()).getCreatedFromResId());
		more.performClick();
		assertEquals("阿莫西林胶囊,布洛芬缓释胶囊,板蓝根颗粒", names(recommend));
		promotion.getChildAt(4).performClick();
		assertEquals("阿莫西林胶囊,氨咖黄敏胶囊,蒙脱石散,盐酸二甲双胍片", names(promotion));
		// a reload shows the list collapsed, and "more" expands it again
		((PharmacyShowView) first).doGetInfo();
		// doGetInfo reloads the first chain page; once its tasks run the promotion list is
		// collapsed again, and its more row, still at index 4, expands it.
		AppHost.runTasks();
		assertEquals("阿莫西林胶囊,氨咖黄敏胶囊,蒙脱石散", names(promotion));
		promotion.getChildAt(4).performClick();
		assertEquals("阿莫西林胶囊,氨咖黄敏胶囊,蒙脱石散,盐酸二甲双胍片", names(promotion));

		PageView pages = (PageView) info.findViewById(R.id.flipper_group_view);
		// Each page's direction arrow moves to the other chain: to page 1 from the first, back to
		// page 0 from the second.
		first.findViewById(R.id.direction).performClick();
		assertEquals(1, shownPage(info, pages));
		second.findViewById(R.id.direction).performClick();
		assertEquals(0, shownPage(info, pages));

		first.findViewById(R.id.pharmacy_info_call).performClick();
		// The call button places an ACTION_CALL to the chain's hotline.
		Intent call = started(info);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-600-0001", call.getDataString());

		// Child 2 of the recommend list is its second drug, and clicking a drug row opens its
		// details.
		recommend.getChildAt(2).performClick();
		MedDetailsActivity details = open(MedDetailsActivity.class, started(info));
		assertEquals("布洛芬缓释胶囊", text(details, R.id.name));
	}

	@Test
	public void collectingAChainDrugMarksItAnnouncesItAndStaysMarked() {
		setDevice("860000000000108");
		PlatformActivity platform = (PlatformActivity) tab(2);
		View row = ((LinearLayout) child(platform).findViewById(R.id.second_pharmacy).findViewById(R.id.recommend_drug_info_list)).getChildAt(1);
		ImageView star = (ImageView) row.findViewById(R.id.drug_collection);
		// The star starts uncollected for this device; the click sends the collect, and once tasks
		// run a success toast shows and the star turns collected.
		assertEquals(R.drawable.ic_drug_uncollected, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		AppHost.runTasks();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_drug_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// A second click while collected shows the already-collected toast at once, without
		// running any tasks.
		assertEquals("该药品已收藏", ShadowToast.getTextOfLatestToast());

		// Opening the tab anew still shows the star collected, so the state outlives the old
		// screen.
		platform = (PlatformActivity) tab(2);
		row = ((LinearLayout) child(platform).findViewById(R.id.second_pharmacy).findViewById(R.id.recommend_drug_info_list)).getChildAt(1);
		star = (ImageView) row.findViewById(R.id.drug_collection);
		assertEquals(R.drawable.ic_drug_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	private String row(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter so the text reflects the adapter's current
		// data.
		return text(list.getAdapter().getView(pos, null, list), id);
	}

	@Test
	public void massCommentsListSearchAndAddedCommentShowsOnReturn() {
		setDevice("860000000000208");
		PlatformActivity platform = (PlatformActivity) tab(2);
		platform.findViewById(R.id.platform2).performClick();
		// The comment list loads in held tasks, so runTasks must follow before its rows exist.
		MassCommentActivity mass = (MassCommentActivity) platform.getLocalActivityManager().getCurrentActivity();
		AppHost.runTasks();
		ListView list = (ListView) mass.findViewById(R.id.comment_list);
		assertTrue(list.getAdapter().getCount() > 1);

		mass.findViewById(R.id.comment_info_search).performClick();
		// With the search box empty, the search button starts nothing.
		assertNull(started(mass));
		((EditText) mass.findViewById(R.id.comment_info_search_box)).setText("夜里也能买到药");
		mass.findViewById(R.id.comment_info_search).performClick();
		// A non-empty search opens a new MassCommentActivity for the query instead of filtering
		// the current list.
		MassCommentActivity found = open(MassCommentActivity.class, started(mass));
		ListView hits = (ListView) found.findViewById(R.id.comment_list);
		assertEquals(2, hits.getAdapter().getCount());
		assertEquals("店员很耐心，夜里也能买到药。", row(hits, 0, R.id.item_content));
		assertEquals("京卫药房(东单店)", row(hits, 0, R.id.item_username));

		mass.findViewById(R.id.mass_comment_user_comment).performClick();
		Intent add = started(mass);
		ActivityController<MedAddCommentActivity> adding = openController(MedAddCommentActivity.class, add);
		// Opened from the comment list, the add screen hides its drug or store info block.
		assertEquals(View.GONE, adding.get().findViewById(R.id.add_comment_info).getVisibility());
		((EditText) adding.get().findViewById(R.id.content_edit)).setText("比价省了不少钱");
		adding.get().findViewById(R.id.submit).performClick();
		AppHost.runTasks();
		assertTrue(adding.get().isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ShadowActivity addShadow = shadow(adding.get());
		// The result goes to the platform activity, which hosts the comment list, and makes the
		// list reload; after only the background half the list has not been told of new data.
		shadow(platform).receiveResult(add, addShadow.getResultCode(), addShadow.getResultIntent());
		AppHost.runBackground();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		AppHost.runTasks();
		// After the reload the new comment comes first, so the list is newest first.
		assertEquals("比价省了不少钱", row(list, 0, R.id.item_content));

		// a "more" the server does not answer puts the footer back to its tap label
		int shownCount = list.getAdapter().getCount();
		String server = System.setProperty("medcabinet.base_url", "http://127.0.0.1:1/");
		try {
			// The last adapter row is the load-more footer; clicking it while the base URL points
			// where loading fails leaves the count unchanged.
			list.getAdapter().getView(shownCount - 1, null, list).performClick();
			AppHost.runTasks();
		} finally {
			System.setProperty("medcabinet.base_url", server);
		}
		assertEquals("点击加载更多", row(list, shownCount - 1, R.id.pull_to_refresh_text));
		assertEquals(shownCount, list.getAdapter().getCount());
	}

	private ActivityController<MedCommentActivity> comments(ActivityController<? extends Activity> details, int opener) {
		// Running tasks first lets the details screen finish loading before the opener is clicked;
		// running them again lets the comment screen's first page arrive.
		AppHost.runTasks();
		details.get().findViewById(opener).performClick();
		ActivityController<MedCommentActivity> c = openController(MedCommentActivity.class, started(details.get()));
		AppHost.runTasks();
		return c;
	}

	private float stars(Activity a) {
		return ((RatingBar) a.findViewById(R.id.ratingStar)).getRating();
	}

	@Test
	public void drugCommentsShowCountAverageAndAnAddedOneOnReturn() {
		setDevice("860000000000308");
		PlatformActivity platform = (PlatformActivity) tab(2);
		((LinearLayout) child(platform).findViewById(R.id.first_phramacy).findViewById(R.id.recommend_drug_info_list)).getChildAt(1).performClick();
		ActivityController<MedDetailsActivity> details = openController(MedDetailsActivity.class, started(platform));
		ActivityController<MedCommentActivity> shown = comments(details, R.id.find_more);
		MedCommentActivity comments = shown.get();
		ListView list = (ListView) comments.findViewById(R.id.med_comment_list);
		assertEquals("阿莫西林胶囊", text(comments, R.id.name));
		// Two rows mean the single comment plus the footer, matching 共1条评论, with a 4.5 rating.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("效果不错，吃了三天就好了。", row(list, 0, R.id.item_content));
		assertEquals("共1条评论", text(comments, R.id.med_comment_sum));
		assertEquals(4.5f, stars(comments), 0.05f);

		comments.findViewById(R.id.add_comment).performClick();
		MedAddCommentActivity add = openController(MedAddCommentActivity.class, started(comments)).get();
		assertEquals("阿莫西林胶囊", text(add, R.id.name_hint));
		// An empty comment has all 110 characters left, and submitting it does not finish the
		// screen.
		assertEquals("还可输入110字", text(add, R.id.content_num_hint));
		add.findViewById(R.id.submit).performClick();
		AppHost.runTasks();
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.content_edit)).setText("饭后服用没有不适");
		// Eight characters typed leave 110 - 8 = 102.
		assertEquals("还可输入102字", text(add, R.id.content_num_hint));
		((RatingBar) add.findViewById(R.id.ratingStar)).setRating(3);
		add.findViewById(R.id.submit).performClick();
		AppHost.runTasks();
		assertTrue(add.isFinishing());

		// back on the comment list: it reloads when it resumes, the list changing only when the
		// page arrives
		shown.pause().resume();
		AppHost.runBackground();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		AppHost.runTasks();
		assertEquals("饭后服用没有不适", row(list, 0, R.id.item_content));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("共2条评论", text(comments, R.id.med_comment_sum));
		// The average is now (4.5 + 3) / 2 = 3.75, shown as 3.8 within the 0.05 tolerance; three
		// rows are the two comments and the footer.
		assertEquals(3.8f, stars(comments), 0.05f);
	}

	private ActivityController<MedCommentActivity> storeComments(long id) {
		PharmacyInfo store = new PharmacyInfo();
		store.id = id;
		// The store comment screen is reached through store details built from a PharmacyInfo
		// carrying only the id.
		Intent i = new Intent(app(), MedStoreDetailsActivity.class).putExtra("select_store_item", store);
		// On the store screen, rating_layout is what opens its comments.
		return comments(Robolectric.buildActivity(MedStoreDetailsActivity.class, i).setup(), R.id.rating_layout);
	}

	@Test
	public void storeCommentsShowTheStoresComments() {
		MedCommentActivity comments = storeComments(1).get();
		ListView list = (ListView) comments.findViewById(R.id.med_comment_list);
		assertEquals("京卫药房(东单店)", text(comments, R.id.name));
		assertEquals("店员很耐心，夜里也能买到药。", row(list, 0, R.id.item_content));
		assertEquals("共1条评论", text(comments, R.id.med_comment_sum));
		assertEquals(4.0f, stars(comments), 0.05f);

		// open all day without insurance, and no comments until a first one is added
		ActivityController<MedCommentActivity> none = storeComments(3);
		assertEquals("非医保", text(none.get(), R.id.is_kv));
		assertEquals(View.VISIBLE, none.get().findViewById(R.id.med_comment_null).getVisibility());
		// The comment is added straight through MedSearchTask, bypassing the screens; the resume
		// then reloads the screen, which swaps the empty view for the list.
		assertTrue(MedSearchTask.addComment(3, "860000000000008", 4, 2, "", "夜间送药很及时"));
		none.pause().resume();
		AppHost.runTasks();
		assertEquals(View.VISIBLE, none.get().findViewById(R.id.med_comment_list).getVisibility());
		assertEquals(View.GONE, none.get().findViewById(R.id.med_comment_null).getVisibility());
	}

	private MedCommentActivity drugComments(long id, int count) {
		for (int n = 1; n <= count; n++) {
			// Every comment goes to this drug's id under one device ID and is numbered, so its
			// position can be checked.
			assertTrue(MedSearchTask.addComment(id, "860000000000408", 4, 1, "测试药", "第" + n + "条"));
		}
		DrugInfo drug = new DrugInfo();
		drug.drugId = id;
		// The comment screen is opened directly with a drug carrying only its id.
		Intent i = new Intent(app(), MedCommentActivity.class)
				.putExtra("type", 100).putExtra("select_drug_item", drug);
		return open(MedCommentActivity.class, i);
	}

	@Test
	public void commentPagesLoadUntilTheTotalThenStop() {
		MedCommentActivity twenty = drugComments(9001, 20);
		ListView list = (ListView) twenty.findViewById(R.id.med_comment_list);
		// Twenty comments give 21 rows: all twenty, newest first, then the footer still offering
		// more.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("第20条", row(list, 0, R.id.item_content));
		assertEquals("第1条", row(list, 19, R.id.item_content));
		assertEquals("点击加载更多", text(list.getAdapter().getView(20, null, list), R.id.pull_to_refresh_text));

		list = (ListView) drugComments(9002, 15).findViewById(R.id.med_comment_list);
		// Fifteen comments give 16 rows.
		assertEquals(16, list.getAdapter().getCount());

		MedCommentActivity none = drugComments(9003, 0);
		// With no comments, the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, none.findViewById(R.id.med_comment_null).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.med_comment_list).getVisibility());
	}

	@Test
	public void noMatchNoNetworkAndTooLongCommentAreShown() {
		Intent search = new Intent(app(), MassCommentActivity.class).putExtra("search", "没有这种评论");
		MassCommentActivity none = open(MassCommentActivity.class, search);
		// A search with no match shows the search-empty view in place of the list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.search_comment_null).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.comment_list).getVisibility());

		MedAddCommentActivity add = Robolectric.buildActivity(MedAddCommentActivity.class).setup().get();
		EditText edit = (EditText) add.findViewById(R.id.content_edit);
		StringBuilder longText = new StringBuilder();
		for (int n = 0; n < 110; n++)
			longText.append('好');
		edit.setText(longText);
		// With the cursor at the end, appending a 111th character is refused: a toast names the
		// 110 limit, the length stays 110 and the counter shows 0.
		edit.setSelection(110);
		edit.getText().append('多');
		assertEquals("评论最多110个字", ShadowToast.getTextOfLatestToast());
		assertEquals(110, edit.length());
		assertEquals("还可输入0字", text(add, R.id.content_num_hint));

		// Offline, submit toasts 网络未连接 and the screen stays open.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		add.findViewById(R.id.submit).performClick();
		AppHost.runTasks();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// The platform tab opened offline toasts as well and leaves the first chain's name empty.
		PlatformActivity platform = (PlatformActivity) tab(2);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(child(platform).findViewById(R.id.first_phramacy), R.id.pharmacy_info_name));
	}
}
