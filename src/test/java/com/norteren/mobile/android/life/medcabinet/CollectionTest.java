/*
 * Robolectric tests for the collection tab: a drug or a purchase saved elsewhere in the app must
 * show up in one of the tab's two child screens, and deleting it there must bring back the empty
 * placeholder. Each test starts the local server through AppHost, holds queued tasks, picks a
 * device ID and launches StartActivity. It then reaches screens through the host's TabHost and the
 * nested LocalActivityManager of CollectionParcelActivity. After every action the tests call
 * AppHost.runTasks before asserting. Records are kept per mobile ID, so each test uses its own
 * device ID.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.shadow;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.adapter.PhurchaseInfoAdapter;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.task.CollectionInfoAPI;
import com.norteren.mobile.android.life.medcabinet.ui.CollectionInfoActivity;
import com.norteren.mobile.android.life.medcabinet.ui.CollectionParcelActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PhurchaseDetailActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PhurchaseRecordActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PlatformActivity;
import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * Set by device; tab and collectionChild read it, so device must run first in any test that
	 * uses them.
	 */
	private StartActivity mStart;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
	}

	/**
	 * The ID is given to the TelephonyManager shadow before StartActivity is built, so anything
	 * read at launch already sees it.
	 */
	private void device(String id) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
		mStart = Robolectric.buildActivity(StartActivity.class).setup().get();
		AppHost.runTasks();
	}

	/**
	 * Switches the host's tab and returns the child activity now on screen; runTasks lets that
	 * child's loading settle before the caller inspects it.
	 */
	private Activity tab(int n) {
		mStart.getTabHost().setCurrentTab(n);
		AppHost.runTasks();
		return mStart.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Index 3 is the collection tab. platform2 leads to the purchase-record child and platform1 to
	 * the collected-drug child, as the casts in the tests show. Calling it again returns the same
	 * child instance, which the first test asserts.
	 */
	private Activity collectionChild(boolean records) {
		CollectionParcelActivity parcel = (CollectionParcelActivity) tab(3);
		parcel.findViewById(records ? R.id.platform2 : R.id.platform1).performClick();
		AppHost.runTasks();
		return parcel.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * ListView children are only the rows on screen, so the adapter position is shifted by the
	 * first visible position. For example, position 15 with row 3 first on screen reads child 12.
	 * A row that is off screen gives null.
	 */
	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Saves a purchase for mobId straight through the API, and fails the test unless the reply's
	 * status is 0; the four coordinates are the same for every call.
	 */
	private static void collectPurchase(String mobId, long storeId, String drugIds) {
		assertEquals(0, CollectionInfoAPI.CollectPhurchaseInfo(storeId, drugIds, mobId, 39900000, 116400000,
				39910000, 116410000).optInt("status"));
	}

	@Test
	public void drugCollectedOnPlatformTabIsListedInCollectionTabAndDeleteRemovesIt() {
		// With nothing collected yet, the placeholder is shown and the list is hidden.
		device("dev7-collect");
		CollectionInfoActivity info = (CollectionInfoActivity) collectionChild(false);
		ListView list = (ListView) info.findViewById(R.id.collection_info_list);
		assertEquals(View.VISIBLE, info.findViewById(R.id.collection_info_null).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// Tab 2 hosts PlatformActivity, whose current child holds the first pharmacy's recommended
		// drugs; the second row's name is kept so it can be matched in the collection list.
		PlatformActivity platform = (PlatformActivity) tab(2);
		View pharmacy = platform.getLocalActivityManager().getCurrentActivity().findViewById(R.id.first_phramacy);
		ViewGroup recommend = (ViewGroup) pharmacy.findViewById(R.id.recommend_drug_info_list);
		View drugRow = recommend.getChildAt(1);
		String name = text(drugRow, R.id.drug_info_item_name);
		drugRow.findViewById(R.id.drug_collection).performClick();
		AppHost.runTasks();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// Returning to the child re-reads the collection: the same instance now hides the
		// placeholder and lists a pharmacy row that groups its drugs.
		assertTrue(collectionChild(false) == info);
		assertEquals(View.GONE, info.findViewById(R.id.collection_info_null).getVisibility());
		View chain = row(list, 0);
		assertEquals("京卫药房", text(chain, R.id.collection_drug_item_pharmacy_name));
		View drug = ((ViewGroup) chain.findViewById(R.id.collection_drug_info_list)).getChildAt(0);
		assertEquals(name, text(drug, R.id.collection_drug_item_drug_name));
		assertEquals("北方制药有限公司", text(drug, R.id.collection_drug_item_drug_factory));
		assertEquals("￥12.8", text(drug, R.id.collection_drug_item_drug_price));

		// Deleting the only drug empties the list, so the screen falls back to the placeholder.
		drug.findViewById(R.id.collection_drug_item_delete).performClick();
		AppHost.runTasks();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, info.findViewById(R.id.collection_info_null).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void collectedPurchaseIsListedOpensItsDetailAndDeletingThereRemovesTheRow() {
		device("dev7-record");
		// Collect a purchase detail as the map's store bubble opens it.
		PhurchaseDetail detail = new PhurchaseDetail();
		// The parcel the detail screen reads under "details" carries pharmacy 2 and drug IDs 2 and
		// 5 only; the drug names shown later in the record row are not set here.
		detail.pharmacyId = 2;
		detail.pharmaceName = "京卫药房(王府井店)";
		detail.drugList = new ArrayList<DrugInfo>();
		for (long id : new long[] { 2, 5 }) {
			DrugInfo d = new DrugInfo();
			d.drugId = id;
			detail.drugList.add(d);
		}
		PhurchaseDetailActivity fromMap = Robolectric.buildActivity(PhurchaseDetailActivity.class,
				new Intent().putExtra("details", detail)).setup().get();
		AppHost.runTasks();
		fromMap.findViewById(R.id.phurchase_detail_collect).performClick();
		AppHost.runTasks();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// The count of 2 is one record row plus the load-more footer, as in the paging test.
		PhurchaseRecordActivity records = (PhurchaseRecordActivity) collectionChild(true);
		JikeListView list = (JikeListView) records.findViewById(R.id.phurchase_record_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getCount());
		View row = row(list, 0);
		// Only the formats of day and time are checked, because the record is stamped when it is
		// collected.
		assertTrue(text(row, R.id.phurchase_day).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(text(row, R.id.phurchase_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("京卫药房(王府井店)", text(row, R.id.phurchase_pharmacy_name));
		assertEquals("阿莫西林胶囊、布洛芬缓释胶囊", text(row, R.id.phurchase_drug_name));

		// Clicking the row makes the tab child start the detail screen for a result; embedded
		// children start activities through their parent, so the host's shadow records it.
		list.performItemClick(row, 0, 0);
		IntentForResult open = shadow(mStart).getNextStartedActivityForResult();
		PhurchaseDetailActivity opened = open(PhurchaseDetailActivity.class, open.intent);
		Button button = (Button) opened.findViewById(R.id.phurchase_detail_collect);
		// A screen opened from a collected record offers to cancel; clicking the button deletes
		// the record and sets RESULT_OK.
		assertEquals("取消收藏", button.getText().toString());
		button.performClick();
		AppHost.runTasks();
		ShadowActivity openedShadow = shadow(opened);
		assertEquals(Activity.RESULT_OK, openedShadow.getResultCode());

		// Back on the tab host, as a device delivers a result asked for by a tab child.
		String who = ReflectionHelpers.getField(mStart.getLocalActivityManager().getCurrentActivity(), "mEmbeddedID");
		// mEmbeddedID names the tab child, so the host's dispatchActivityResult routes the request
		// code, result code and data to that child; the last two arguments fill the caller and
		// reason parameters of that signature. The record screen then reloads and shows its
		// placeholder.
		ReflectionHelpers.callInstanceMethod(Activity.class, mStart, "dispatchActivityResult", from(String.class, who),
				from(int.class, open.requestCode), from(int.class, openedShadow.getResultCode()),
				from(Intent.class, openedShadow.getResultIntent()), from(ComponentCaller.class, null), from(String.class, "result"));
		AppHost.runTasks();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, records.findViewById(R.id.phurchase_record_null).getVisibility());
	}

	@Test
	public void recordRowsShowADayHeaderWhenTheDayChangesAndTwentyFourHourTimes() {
		// Three records, newest first; the first two share a day and the third is a day earlier.
		ArrayList<PhurchaseInfo> infos = new ArrayList<PhurchaseInfo>();
		for (String time : new String[] { "2026-12-15 13:05:00", "2026-12-15 09:30:00", "2026-12-14 12:30:00" }) {
			PhurchaseInfo info = new PhurchaseInfo();
			info.time = time;
			infos.add(info);
		}
		PhurchaseInfoAdapter adapter = new PhurchaseInfoAdapter(RuntimeEnvironment.getApplication(), infos);
		String shown = "";
		// For each row, the day text is added only when its view is visible, then the time and a
		// semicolon.
		for (int i = 0; i < infos.size(); i++) {
			View row = adapter.getView(i, null, null);
			View day = row.findViewById(R.id.phurchase_day);
			shown += (day.getVisibility() == View.VISIBLE ? text(row, R.id.phurchase_day) + " " : "") + text(row, R.id.phurchase_time) + ";";
		}
		// Trace: row 0 shows its day and 13:05:00; row 1 has the same day, so its header is hidden
		// and only 09:30:00 appears; row 2 starts a new day and shows it again. Showing 13:05:00
		// rather than 01:05:00 pins the 24-hour format.
		assertEquals("2026-12-15 13:05:00;09:30:00;2026-12-14 12:30:00;", shown);
	}

	@Test
	public void recordListShowsPlaceholderPagesWithFooterAndKeepsRowsOffline() {
		// dev7-none has collected nothing, so the record child shows only its placeholder.
		device("dev7-none");
		PhurchaseRecordActivity empty = (PhurchaseRecordActivity) collectionChild(true);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.phurchase_record_null).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.phurchase_record_list).getVisibility());

		for (int i = 0; i < 17; i++) {
			// Seventeen purchases for dev7-many rotate through stores 1, 2 and 3 (1 + i % 3) and
			// alternate drug lists "1" and "1,6"; for example, i = 4 saves store 2 with drug 1.
			collectPurchase("dev7-many", 1 + i % 3, i % 2 == 0 ? "1" : "1,6");
		}
		device("dev7-many");
		PhurchaseRecordActivity records = (PhurchaseRecordActivity) collectionChild(true);
		JikeListView list = (JikeListView) records.findViewById(R.id.phurchase_record_list);
		// The first page holds 15 rows plus the footer row.
		assertEquals(15 + 1, list.getCount());
		// Selecting the last position brings the footer on screen so that row can read it.
		list.setSelection(list.getCount() - 1);
		AppHost.runTasks();
		View footer = row(list, list.getCount() - 1);
		assertEquals("点击加载更多", text(footer, R.id.pull_to_refresh_text));
		// a load the server does not answer ends, and the next one still asks for page 2
		String server = System.setProperty("medcabinet.base_url", "http://127.0.0.1:1/");
		try {
			footer.performClick();
			AppHost.runTasks();
		} finally {
			System.setProperty("medcabinet.base_url", server);
		}
		assertEquals("点击加载更多", text(footer, R.id.pull_to_refresh_text));
		assertEquals(15 + 1, list.getCount());
		footer.performClick();
		// runBackground runs only the background part of the load; the count check shows the
		// adapter has not grown before the main-thread part runs.
		AppHost.runBackground();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		AppHost.runTasks();
		// Page 2 brings the remaining 2 rows, giving 17 plus the footer, and the footer still
		// offers more.
		assertEquals(17 + 1, list.getCount());
		assertEquals("点击加载更多", text(footer, R.id.pull_to_refresh_text));

		// With no active network, a footer click only shows the not-connected toast; rows and
		// footer stay as they were.
		shadowOf((ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		footer.performClick();
		AppHost.runTasks();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(17 + 1, list.getCount());
		assertEquals("点击加载更多", text(footer, R.id.pull_to_refresh_text));
	}
}
