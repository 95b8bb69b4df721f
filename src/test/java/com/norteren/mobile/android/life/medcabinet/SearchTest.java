/*
 * Tests the text-search flows from the first tab against a local server: the tab's search box, the
 * indication hint buttons, the score area on the details screen and the result screen's own query
 * box. setUp holds AsyncTasks before StartActivity is built, so each lookup runs only when
 * AppHost.open or AppHost.runTasks is called. rows and click build row views straight from a
 * list's adapter and treat the adapter's last item as a footer. The expected names, companies and
 * order are the answers the server gives for each query.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.adapter.SearchResultAdapter;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchResultActivity;
import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StartActivity mStart;
	private Activity mTab;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		mStart = Robolectric.buildActivity(StartActivity.class).setup().get();
		mStart.getTabHost().setCurrentTab(0);
		mTab = mStart.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Types the query into the tab's box, clicks the search bar and returns the intent that was
	 * started, or null when nothing was started, as with a blank query.
	 */
	private Intent searchFromTab(String query) {
		((EditText) mTab.findViewById(R.id.search_box)).setText(query);
		mTab.findViewById(R.id.search_bar).performClick();
		return started(mTab);
	}

	/** The texts of one view of each row the list shows, footer left out. */
	private static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// Stops one short of the adapter count to skip the footer. For example, a count of 3 reads
		// only rows 0 and 1, so a list without a footer would lose its last real row.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A comma goes only between items, so one row gives its text alone and no rows give
			// the empty string.
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	private static void click(ListView list, int pos) {
		// Clicks a freshly built view for the row, so the list's item-click listener receives pos
		// with id 0.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	@Test
	public void drugNameFromTabOneOpensFirstHitsDetails() {
		assertTrue(mTab instanceof MedSearchActivity);
		// A name search gives a result screen that finishes itself and opens the details of its
		// first hit.
		MedSearchResultActivity result = open(MedSearchResultActivity.class, searchFromTab("阿莫西林"));
		assertTrue(result.isFinishing());
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		assertEquals("阿莫西林胶囊", text(details, R.id.name));
		assertEquals("北方制药有限公司", text(details, R.id.producer));
		assertEquals("用于敏感菌所致的呼吸道感染、泌尿生殖道感染及皮肤软组织感染。", text(details, R.id.indication));
		assertEquals("青霉素过敏者禁用。", text(details, R.id.tabu));
		assertEquals("医保", text(details, R.id.is_kv));
		assertEquals("处方药", text(details, R.id.is_cf));
		// The rating bar is compared with a tolerance of 0.01 because it holds a float; the score
		// image is identified by the drawable resource it was created from.
		assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.ratingStar)).getRating(), 0.01f);
		assertEquals(R.drawable.score_1,
				shadowOf(((ImageView) details.findViewById(R.id.score_idx)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void indicationHintListsItsDrugsAndPickOpensDetails() {
		TextView hint = (TextView) mTab.findViewById(R.id.btn_hint_5);
		assertEquals("感冒", hint.getText().toString());
		hint.performClick();
		MedSearchResultActivity result = open(MedSearchResultActivity.class, started(mTab));
		ListView list = (ListView) result.findViewById(R.id.search_indication_result_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Two drug rows appear, so the adapter holds three items once the footer is counted.
		assertEquals("布洛芬缓释胶囊,氨咖黄敏胶囊", rows(list, R.id.drug_name));
		// Position 1 is the second row.
		click(list, 1);
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		assertEquals("氨咖黄敏胶囊", text(details, R.id.name));
		assertEquals("非处方药", text(details, R.id.is_cf));

		// a new query in the result screen's own box starts from an empty list
		((EditText) result.findViewById(R.id.med_name)).setText("腹泻");
		result.findViewById(R.id.add_drug).performClick();
		AppHost.runTasks();
		// Only the new query's hit is shown: the list was cleared before the new results were
		// added.
		assertEquals("蒙脱石散", rows(list, R.id.drug_name));
	}

	@Test
	public void scoreAreaListsDrugsOfThatNameByScoreAndPagesFromFooter() {
		MedSearchResultActivity first = open(MedSearchResultActivity.class, searchFromTab("板蓝根"));
		MedDetailsActivity details = open(MedDetailsActivity.class, started(first));
		// Clicking the score area opens a result screen that, unlike a name search, stays open and
		// lists drugs by score.
		details.findViewById(R.id.score_layout).performClick();
		MedSearchResultActivity byScore = open(MedSearchResultActivity.class, started(details));
		assertTrue(!byScore.isFinishing());
		ListView list = (ListView) byScore.findViewById(R.id.search_drug_result_list);
		String page1 = rows(list, R.id.drug_company);
		// The first page holds 15 rows, so the footer sits at position 15.
		assertEquals(15, page1.split(",").length);
		assertTrue(page1.startsWith("南江药业有限公司,北方制药有限公司,东海药业有限公司,"));
		assertTrue(page1.endsWith(",泰山药业有限公司"));
		// Clicking the footer loads the next page and appends it, which adds one company here.
		click(list, 15);
		AppHost.runTasks();
		assertEquals(page1 + ",金桥制药有限公司", rows(list, R.id.drug_company));
		// The footer has moved to position 16; clicking it again adds nothing, so the count stays
		// at 16 rows plus the footer.
		click(list, 16);
		AppHost.runTasks();
		assertEquals(16 + 1, list.getAdapter().getCount());

		// Position 2 is the third row by score, and its details show score_3.
		click(list, 2);
		MedDetailsActivity third = open(MedDetailsActivity.class, started(byScore));
		assertEquals("东海药业有限公司", text(third, R.id.producer));
		assertEquals(R.drawable.score_3,
				shadowOf(((ImageView) third.findViewById(R.id.score_idx)).getDrawable()).getCreatedFromResId());
		// not sold online: buy online looks inactive
		assertEquals(R.drawable.bg_online_store_unclicked,
				shadowOf(third.findViewById(R.id.online_buy).getBackground()).getCreatedFromResId());

		// rows past the 25 index icons show none
		SearchResultAdapter many = new SearchResultAdapter(byScore);
		// 26 blank entries put a row at position 25, one past the 25 index icons.
		ArrayList<DrugInfo> drugs = new ArrayList<DrugInfo>();
		for (int i = 0; i < 26; i++) {
			drugs.add(new DrugInfo());
		}
		many.setList(drugs);
		assertNull(((ImageView) many.getView(25, null, list).findViewById(R.id.index)).getDrawable());

		// a new query that finds nothing empties the list in step with its adapter
		((EditText) byScore.findViewById(R.id.med_name)).setText("无此药");
		byScore.findViewById(R.id.add_drug).performClick();
		AppHost.runTasks();
		// ListView keeps its own item count until it is notified of a change, so equal counts show
		// that the adapter told the list it is now empty.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void noMatchShowsDialogEmptyQueryStartsNothingNoNetworkSaysSo() {
		// A query of only spaces starts no screen at all.
		assertNull(searchFromTab("   "));

		MedSearchResultActivity result = open(MedSearchResultActivity.class, searchFromTab("无此药"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("没有找到“无此药”的结果", ((TextView) dialog.findViewById(R.id.no_result)).getText().toString());
		// Cancelling the dialog leaves the result screen open with its no-result layout visible
		// and nothing started.
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals(View.VISIBLE, result.findViewById(R.id.no_result_layout).getVisibility());
		assertNull(started(result));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the result screen still opens but shows a toast, stays open and
		// starts no details screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		MedSearchResultActivity offline = open(MedSearchResultActivity.class, searchFromTab("阿莫西林"));
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertTrue(!offline.isFinishing());
		assertNull(started(offline));
	}
}
