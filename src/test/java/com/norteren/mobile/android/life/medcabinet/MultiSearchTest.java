/*
 * Exercises multi-drug search, online buying, and the path from a store on the map into multi
 * search, against the local server with app tasks held until runTasks. Screens are opened one at a
 * time from the intent the previous screen fired. Because nothing hands results back on its own,
 * add and scanned replay each activity result into the caller by hand before running tasks. The
 * device ID set in setUp reappears as the uid in the expected cart links. online builds
 * MedBuyOnlineActivity directly from either of its two extras forms.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.shadow;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.tab;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.MapAroundActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedBuyOnlineActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedMultiSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchResultActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedStoreDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PhurchaseDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MultiSearchTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("multi-6");
	}

	/** Types a name or indication on the multi search screen and adds what the result list's select button picks. */
	private static Activity add(MedMultiSearchActivity multi, String query, boolean indication) {
		((EditText) multi.findViewById(R.id.med_name)).setText(query);
		// The add button launches MedSearchResultActivity for the typed text; ask is kept so the
		// result can later be delivered to multi against the same launch.
		multi.findViewById(R.id.add_drug).performClick();
		Intent ask = started(multi);
		Activity result = open(MedSearchResultActivity.class, ask);
		Activity picker = result;
		Intent nested = null;
		// An indication query lists indications first; tapping the first one opens a second result
		// screen of drugs, and that nested screen becomes the picker.
		if (indication) {
			ListView ind = (ListView) result.findViewById(R.id.search_indication_result_list);
			ind.performItemClick(ind.getChildAt(0), 0, 0);
			nested = started(result);
			picker = open(MedSearchResultActivity.class, nested);
		}
		ListView list = (ListView) picker.findViewById(R.id.search_drug_result_list);
		// The select button on the first drug row sets the picker's result and finishes it.
		list.getChildAt(0).findViewById(R.id.select).performClick();
		assertTrue(picker.isFinishing());
		if (indication) {
			// With an indication the pick travels two hops: from the picker to the first result
			// screen, which then finishes and passes its own result on to multi.
			shadow(result).receiveResult(nested, shadow(picker).getResultCode(), shadow(picker).getResultIntent());
			assertTrue(result.isFinishing());
		}
		// Hands the result screen's code and data to multi as the answer to ask; runTasks then
		// lets multi process the added drug.
		shadow(multi).receiveResult(ask, shadow(result).getResultCode(), shadow(result).getResultIntent());
		AppHost.runTasks();
		// The picker is returned so a caller can inspect the drug list it offered.
		return picker;
	}

	/** Clicks the scanner on screen a and hands back what the capture screen answers. */
	private static void scanned(Activity a, String answer) {
		a.findViewById(R.id.scanner).performClick();
		// Answers the launch the scanner click made with RESULT_OK and the code under SCAN_RESULT,
		// then runs tasks so the lookup it sets off completes.
		shadow(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", answer));
		AppHost.runTasks();
	}

	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		// Names come straight from the adapter, so rows not yet laid out are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((DrugInfo) list.getAdapter().getItem(i)).drugName);
		}
		return names;
	}

	@Test
	public void multiSearchAddsByNameAndIndicationThenMapOnlineAndDelete() {
		Activity tab = tab(0);
		tab.findViewById(R.id.multi_search).performClick();
		MedMultiSearchActivity multi = open(MedMultiSearchActivity.class, started(tab));
		// The control panel is hidden while the list is empty.
		assertEquals(View.GONE, multi.findViewById(R.id.control_pannel).getVisibility());

		add(multi, "阿莫西林", false);
		// 腹泻 goes through the indication path, and the list keeps drugs in the order they were
		// added.
		add(multi, "腹泻", true);
		ListView list = (ListView) multi.findViewById(R.id.multi_search_list);
		assertEquals("[阿莫西林胶囊, 蒙脱石散]", rows(list).toString());
		assertEquals(View.VISIBLE, multi.findViewById(R.id.control_pannel).getVisibility());

		multi.findViewById(R.id.map_around).performClick();
		Intent map = started(multi);
		assertEquals(MapAroundActivity.class.getName(), map.getComponent().getClassName());
		// The map screen receives both selected drugs as a parcelable list under select_drug_list.
		assertEquals(2, map.<DrugInfo>getParcelableArrayListExtra("select_drug_list").size());

		multi.findViewById(R.id.online_buy).performClick();
		MedBuyOnlineActivity online = open(MedBuyOnlineActivity.class, started(multi));
		// The header lists the selection in order with its count; each chain line lists what that
		// chain sells, and a chain may order the drugs differently from the selection, as the
		// second chain does.
		assertEquals("所选药品：阿莫西林胶囊、蒙脱石散（共2种）", text(online, R.id.drug_list_tv));
		assertEquals("有售：阿莫西林胶囊、蒙脱石散（共2种）", text(online, R.id.jingwei_drug_list));
		assertEquals("有售：蒙脱石散、阿莫西林胶囊（共2种）", text(online, R.id.jinxiang_drug_list));
		online.findViewById(R.id.jingwei).performClick();
		Intent shop = started(online);
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// Choosing the first chain fires an ACTION_VIEW for that chain's item page instead of
		// opening a screen of the app.
		assertEquals("http://jingwei.example.com/item/101.html", shop.getDataString());

		// Tapping a row asks before deleting; cancel closes the dialog and keeps both drugs, while
		// the row's delete button reopens the same dialog, whose delete removes the first drug.
		list.getChildAt(0).findViewById(R.id.touch_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.cancel).performClick();
		assertTrue(!ask.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.delete).performClick();
		assertTrue(!ask.isShowing());
		assertEquals("[蒙脱石散]", rows(list).toString());
	}

	@Test
	public void detailsBuyOnlineShowsChainsAndOpensShopOrCart() {
		Activity tab = tab(0);
		((EditText) tab.findViewById(R.id.search_box)).setText("阿莫西林");
		// started(result) is read without any click, so opening the result screen is enough for it
		// to start MedDetailsActivity.
		tab.findViewById(R.id.search_bar).performClick();
		Activity result = open(MedSearchResultActivity.class, started(tab));
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		details.findViewById(R.id.online_buy).performClick();
		MedBuyOnlineActivity online = open(MedBuyOnlineActivity.class, started(details));

		// Entered from details, the screen shows a single-drug header and both chain layouts, but
		// no drug list under the second chain.
		assertEquals(View.VISIBLE, online.findViewById(R.id.single_drug_header).getVisibility());
		assertEquals("阿莫西林胶囊", text(online, R.id.name));
		assertEquals(View.VISIBLE, online.findViewById(R.id.jingwei_online_layout).getVisibility());
		assertEquals(View.VISIBLE, online.findViewById(R.id.jinxiang_online_layout).getVisibility());
		assertEquals(View.GONE, online.findViewById(R.id.jinxiang_drug_list).getVisibility());

		online.findViewById(R.id.jinxiang).performClick();
		// The second chain's link is a cart URL carrying the device ID as uid and a product id for
		// this drug; the first chain links to an item page.
		assertEquals("http://m.jxdyf.com/shoppingcart/?uid=multi-6&pid=205", started(online).getDataString());
		online.findViewById(R.id.jingwei).performClick();
		assertEquals("http://jingwei.example.com/item/101.html", started(online).getDataString());
	}

	@Test
	public void storeSearchMultiListSelectOpensPurchaseDetail() {
		Activity map = tab(1);
		// A GPS fix on an enabled provider places the map tab; runTasks lets the location reach
		// the map before it is tapped.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.914);
		fix.setLongitude(116.418);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		AppHost.runTasks();
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// GeoPoint takes millionths of a degree, so this is the same point as the fix; its pixel
		// position is where the down and up events land.
		Point p = view.getProjection().toPixels(new GeoPoint(39914000, 116418000), null);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Clicks the map view's most recently added child, which starts the store details screen.
		view.getChildAt(view.getChildCount() - 1).performClick();
		MedStoreDetailsActivity store = open(MedStoreDetailsActivity.class, started(map));
		// From the store, save opens the search screen; what is done from there stays tied to that
		// store, as the save button on scanned details and the later select button show.
		store.findViewById(R.id.save).performClick();
		MedSearchActivity search = open(MedSearchActivity.class, started(store));
		// a barcode scanned in the store opens details that can be saved to the store's list
		scanned(search, "6901234567045");
		MedSearchResultActivity byCode = open(MedSearchResultActivity.class, started(search));
		MedDetailsActivity scannedDetails = open(MedDetailsActivity.class, started(byCode));
		assertEquals(View.VISIBLE, scannedDetails.findViewById(R.id.save).getVisibility());
		search.findViewById(R.id.multi_search).performClick();
		MedMultiSearchActivity multi = open(MedMultiSearchActivity.class, started(search));
		// In this store flow the map search button starts hidden.
		assertEquals(View.GONE, multi.findViewById(R.id.map_search).getVisibility());

		// by indication, the drug's makers offered are only those the store stocks
		Activity picker = add(multi, "感冒", true);
		// The picker for this indication offered 1 + 1 rows, narrowed to what the store stocks.
		assertEquals(1 + 1, ((ListView) picker.findViewById(R.id.search_drug_result_list)).getAdapter().getCount());
		// Scanning with the manual_scanner answer is followed by AppHost.manualPick on multi with
		// a barcode, which adds the second drug.
		scanned(multi, "manual_scanner");
		AppHost.manualPick(multi, "6901234567069");
		assertEquals("[布洛芬缓释胶囊, 氨咖黄敏胶囊]", rows((ListView) multi.findViewById(R.id.multi_search_list)).toString());
		// With drugs chosen in the store flow, the map search button shows 选定 and the control
		// panel stays hidden, unlike in the plain multi search.
		assertEquals(View.VISIBLE, multi.findViewById(R.id.map_search).getVisibility());
		assertEquals("选定", text(multi, R.id.map_search));
		assertEquals(View.GONE, multi.findViewById(R.id.control_pannel).getVisibility());
		multi.findViewById(R.id.map_search).performClick();
		// Selecting opens the purchase detail for the store picked on the map, listing the chosen
		// drugs in the order added.
		PhurchaseDetailActivity detail = open(PhurchaseDetailActivity.class, started(multi));
		assertEquals("京卫药房(东单店)", text(detail, R.id.phurchase_detail_pharmacy_name));
		LinearLayout drugs = (LinearLayout) detail.findViewById(R.id.phurchase_detail_list);
		assertEquals("布洛芬缓释胶囊", text(drugs.getChildAt(0), R.id.phurchase_detail_item_drug_name));
	}

	private static MedBuyOnlineActivity online(long drugId, String name, boolean asList) {
		// asList picks one of the two extras forms the screen accepts: a one-item
		// select_drug_list, or separate drug_id and drug_name.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MedBuyOnlineActivity.class);
		if (asList) {
			DrugInfo d = new DrugInfo();
			d.drugId = drugId;
			d.drugName = name;
			ArrayList<DrugInfo> list = new ArrayList<DrugInfo>();
			list.add(d);
			i.putParcelableArrayListExtra("select_drug_list", list);
		} else {
			i.putExtra("drug_id", drugId).putExtra("drug_name", name);
		}
		return open(MedBuyOnlineActivity.class, i);
	}

	@Test
	public void onlineShowsOnlySellingChainsAndBlankNameOrNoNetworkDoNothing() {
		MedBuyOnlineActivity jx = online(5, "布洛芬缓释胶囊", true);
		// Drug 5 is sold by the second chain only and drug 9 by the first only; drug 3 by neither,
		// so both layouts hide and the chain buttons start nothing.
		assertEquals(View.GONE, jx.findViewById(R.id.jingwei_online_layout).getVisibility());
		assertEquals("有售：布洛芬缓释胶囊（共1种）", text(jx, R.id.jinxiang_drug_list));
		jx.findViewById(R.id.jinxiang).performClick();
		assertEquals("http://m.jxdyf.com/shoppingcart/?uid=multi-6&pid=202", started(jx).getDataString());

		MedBuyOnlineActivity jw = online(9, "硝苯地平控释片", false);
		assertEquals(View.VISIBLE, jw.findViewById(R.id.jingwei_online_layout).getVisibility());
		assertEquals(View.GONE, jw.findViewById(R.id.jinxiang_online_layout).getVisibility());

		MedBuyOnlineActivity none = online(3, "阿莫西林胶囊", false);
		assertEquals(View.GONE, none.findViewById(R.id.jingwei_online_layout).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.jinxiang_online_layout).getVisibility());
		none.findViewById(R.id.jingwei).performClick();
		none.findViewById(R.id.jinxiang).performClick();
		assertEquals(null, started(none));

		Activity tab = tab(0);
		tab.findViewById(R.id.multi_search).performClick();
		MedMultiSearchActivity multi = open(MedMultiSearchActivity.class, started(tab));
		((EditText) multi.findViewById(R.id.med_name)).setText("  ");
		// A name of only spaces counts as blank, so add starts no search.
		multi.findViewById(R.id.add_drug).performClick();
		assertEquals(null, started(multi));

		// With no active network the screen shows the 网络未连接 toast and hides both chains.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MedBuyOnlineActivity off = online(1, "阿莫西林胶囊", false);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, off.findViewById(R.id.jingwei_online_layout).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.jinxiang_online_layout).getVisibility());
	}
}
