/*
 * Checks the news tab: its paged article list with relative ages, loading the next page from the
 * footer row, and opening an article that is marked read on return. It also covers an offline
 * start, after which nothing loads until the network comes back. Tasks are held by
 * AppHost.holdTasks, so runBackground and runTasks separate a load's background half from the part
 * that updates the list.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.shadow;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.tab;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.ExpoActivity;
import com.norteren.mobile.android.life.medcabinet.ui.ExpoDetailActivity;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
	}

	private static View row(JikeListView list, int i) {
		// Passing null as the recycled view makes the adapter inflate a new row each call, so
		// checks see the adapter's current data rather than views laid out earlier.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void newsTabListsPagesOpensArticleAndGreysItOnReturn() {
		ExpoActivity news = (ExpoActivity) tab(4);
		JikeListView list = (JikeListView) news.findViewById(R.id.expo_list);
		ListAdapter adapter = list.getAdapter();
		// The first page holds five articles; the extra row is the load-more footer.
		assertEquals(5 + 1, adapter.getCount());

		View first = row(list, 0);
		assertEquals("春季感冒用药提醒", text(first, R.id.indrustry_news_title));
		assertEquals("感冒药多含相同成分，不宜同时服用两种以上感冒药。", text(first, R.id.indrustry_news_digest));
		assertEquals("国家药监局", text(first, R.id.indrustry_news_source));
		// An age is split into a two-digit number and a unit: minutes here, hours for row 1 (03
		// 小时前) and days for row 2 (01 天前), zero-padded.
		assertTrue(text(first, R.id.indrustry_news_time1).matches("\\d\\d"));
		assertEquals("分钟前", text(first, R.id.indrustry_news_time2));
		assertEquals("03", text(row(list, 1), R.id.indrustry_news_time1));
		assertEquals("小时前", text(row(list, 1), R.id.indrustry_news_time2));
		assertEquals("01", text(row(list, 2), R.id.indrustry_news_time1));
		assertEquals("天前", text(row(list, 2), R.id.indrustry_news_time2));
		// older than a week: the date, split into day and month
		assertTrue(text(row(list, 4), R.id.indrustry_news_time1).matches("\\d\\d"));
		assertTrue(text(row(list, 4), R.id.indrustry_news_time2).matches("\\d\\d月"));

		// the footer loads the next (last) page; the list changes only when it arrives
		row(list, 5).performClick();
		// After the footer click, with only the background half run, the adapter's count still
		// equals the count the list last recorded, so the data has not changed behind the list.
		AppHost.runBackground();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		AppHost.runTasks();
		// The next page adds one article, the sixth, and the footer moves to index 6.
		assertEquals(6 + 1, list.getAdapter().getCount());
		assertEquals("医保药品目录调整说明", text(row(list, 5), R.id.indrustry_news_title));

		row(list, 4).performClick();
		// The article is opened for a result, so the intent is taken from the for-result queue and
		// kept to deliver that result back.
		Intent open = shadow(news).getNextStartedActivityForResult().intent;
		ExpoDetailActivity detail = open(ExpoDetailActivity.class, open);
		assertEquals("警惕假冒保健食品", text(detail.getWindow().getDecorView(), R.id.hot_spot_detail_title));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.hot_spot_detail_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals("来源：国家药监局", text(detail.getWindow().getDecorView(), R.id.hot_spot_detail_source));
		// Each paragraph is indented by four spaces, and an empty paragraph still gets its indent.
		assertEquals("    近期发现部分保健食品冒用批准文号，宣称具有治疗作用。\n    \n    请消费者通过正规渠道购买。\n",
				text(detail.getWindow().getDecorView(), R.id.hot_spot_detail_content));

		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		// Delivering the detail's result is what marks row 4 read: its title turns grey and its
		// hint shows the read rectangle, while row 3 keeps the dark title and the arrow.
		shadow(news).receiveResult(open, shadow(detail).getResultCode(), shadow(detail).getResultIntent());
		View read = row(list, 4);
		assertEquals(Color.rgb(0x8a, 0x8a, 0x8a), ((TextView) read.findViewById(R.id.indrustry_news_title)).getCurrentTextColor());
		assertEquals(R.drawable.bg_rectangle_readed,
				shadowOf(((ImageView) read.findViewById(R.id.rectangle_hint)).getDrawable()).getCreatedFromResId());
		View unread = row(list, 3);
		assertEquals(Color.rgb(0x21, 0x21, 0x21), ((TextView) unread.findViewById(R.id.indrustry_news_title)).getCurrentTextColor());
		assertEquals(R.drawable.bg_arrow_hint,
				shadowOf(((ImageView) unread.findViewById(R.id.arrow_hint)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutNetworkNothingLoadsAndAnUnloadedArticleIsNotMarkedRead() {
		Context app = RuntimeEnvironment.getApplication();
		// The current network info is saved before it is cleared, so it can be restored later in
		// this test.
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ExpoActivity news = (ExpoActivity) tab(4);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		// Offline, the list holds only the footer row.
		assertEquals(1, ((JikeListView) news.findViewById(R.id.expo_list)).getAdapter().getCount());

		ExpoDetailActivity detail = open(ExpoDetailActivity.class,
				new Intent(app, ExpoDetailActivity.class).putExtra("topicId", "1001"));
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.hot_spot_detail_title));
		// A detail that could not load leaves an empty title and reports RESULT_CANCELED with no
		// data, so its article is not marked read.
		assertEquals(Activity.RESULT_CANCELED, shadow(detail).getResultCode());
		assertNull(shadow(detail).getResultIntent());

		// the footer tapped offline goes back to its tap label
		JikeListView list = (JikeListView) news.findViewById(R.id.expo_list);
		row(list, 0).performClick();
		AppHost.runTasks();
		assertEquals("点击加载更多", text(row(list, 0), R.id.pull_to_refresh_text));

		// back online, the footer loads the first page, which the offline start never loaded
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		row(list, 0).performClick();
		AppHost.runTasks();
		// The first article now fills row 0, pushing the footer down.
		assertEquals("春季感冒用药提醒", text(row(list, 0), R.id.indrustry_news_title));
	}
}
