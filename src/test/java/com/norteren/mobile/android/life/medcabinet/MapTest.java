/*
 * Robolectric tests for the map of nearby pharmacies, driven through the Baidu MapView. A
 * simulated GPS location or a saved place is searched around, and each store kept becomes an
 * overlay. Tapping a store opens its bubble, and the bubble leads to store details, to purchase
 * details with a route map, or to a price comparison. Every test starts the local server, holds
 * tasks, and sets a device ID with GPS enabled; the helpers then feed locations and touches and
 * run held tasks after each step. The overlay counts are one marker for the searched point plus
 * one per store kept.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.tab;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.MapAroundActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedPriceCompActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchResultActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedStoreDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PhurchaseDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * The simulated GPS position in microdegrees, the unit GeoPoint takes; 39904200 is 39.9042
	 * degrees.
	 */
	private static final int FIX_LAT = 39904200;
	private static final int FIX_LGT = 116407400;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.holdTasks();
		Context app = RuntimeEnvironment.getApplication();
		// The device ID and an enabled GPS provider are set before any screen is built, so every
		// test's map can receive a location.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000005");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static void giveFix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Dividing by 1e6 turns the microdegree constants into the degrees Location expects.
		l.setLatitude(FIX_LAT / 1e6);
		l.setLongitude(FIX_LGT / 1e6);
		// Stamping both wall-clock and elapsed time marks the location as current.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		AppHost.runTasks();
	}

	private static void tap(MapView map, int lat, int lgt) {
		// Projects the point to pixels with the map's current projection and sends a drag that
		// starts and ends there, which acts as a tap; the point must already be on screen.
		Point p = map.getProjection().toPixels(new GeoPoint(lat, lgt), null);
		drag(map, p.x, p.y, p.x, p.y);
	}

	private static void drag(MapView map, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up share the down time t and are 50 ms apart, with meta state 0.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		// runTasks after the up lets held work queued by the gesture run before the caller
		// asserts.
		AppHost.runTasks();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppHost.runTasks();
	}

	private static String row(ListView list, int pos) {
		// Builds a fresh row view from the adapter instead of reading ListView children, so any
		// position can be read whether or not it is on screen.
		ListAdapter a = list.getAdapter();
		return text(a.getView(pos, null, list), R.id.store_name);
	}

	@Test
	public void mapTabShowsNearStoresAndBubbleLeadsToStoreDetailsSearchInStoreAndPurchase() {
		// Tab 1 is MapAroundActivity; it shows no stores until giveFix supplies a location.
		Activity map = tab(1);
		assertTrue(map instanceof MapAroundActivity);
		giveFix();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// the fix's marker and the five stores within 20 km; the one 21 km away is left out
		assertEquals(6, mv.getOverlays().size());

		// This point lies on the 王府井 store's marker; with no drug chosen, the bubble hides its
		// drug section.
		tap(mv, 39913000, 116410000);
		View bubble = mv.findViewById(R.id.main_layout);
		assertEquals("京卫药房(王府井店)", text(bubble, R.id.item_name));
		assertEquals(View.GONE, bubble.findViewById(R.id.drug_layout).getVisibility());
		// a new search around the fix closes the bubble of the old store list
		click(map.getWindow().getDecorView(), R.id.current_loc);
		// current_loc repeats the search around the location and the old bubble is gone, so the
		// store is tapped again before clicking the bubble opens MedStoreDetailsActivity.
		assertNull(mv.findViewById(R.id.main_layout));
		tap(mv, 39913000, 116410000);
		bubble = mv.findViewById(R.id.main_layout);
		bubble.performClick();

		MedStoreDetailsActivity store = open(MedStoreDetailsActivity.class, started(map));
		View sv = store.getWindow().getDecorView();
		assertEquals("京卫药房(王府井店)", text(sv, R.id.name));
		assertEquals("010-65120002", text(sv, R.id.telephone));
		// The recommendation line lists the store's drug names and their count.
		assertEquals("布洛芬缓释胶囊、盐酸二甲双胍片等2种药品", text(sv, R.id.recommend));
		// phone_call starts ACTION_CALL with a tel: URI built from the shown number.
		click(sv, R.id.phone_call);
		Intent call = started(store);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65120002", call.getDataString());

		// save opens MedSearchActivity limited to this store, whose name shows in drugstore_name;
		// the search then goes through the result, details and purchase screens, each opened from
		// the previous screen's started intent.
		click(sv, R.id.save);
		MedSearchActivity search = open(MedSearchActivity.class, started(store));
		assertTrue(text(search.getWindow().getDecorView(), R.id.drugstore_name).contains("京卫药房(王府井店)"));
		((EditText) search.findViewById(R.id.search_box)).setText("布洛芬");
		click(search.getWindow().getDecorView(), R.id.search_bar);
		MedSearchResultActivity result = open(MedSearchResultActivity.class, started(search));
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		click(details.getWindow().getDecorView(), R.id.save);

		PhurchaseDetailActivity purchase = open(PhurchaseDetailActivity.class, started(details));
		View pv = purchase.getWindow().getDecorView();
		// The purchase screen keeps the store picked on the map and shows the searched drug at
		// that store's price.
		assertEquals("京卫药房(王府井店)", text(pv, R.id.phurchase_detail_pharmacy_name));
		assertEquals("布洛芬缓释胶囊", text(pv, R.id.phurchase_detail_item_drug_name));
		assertEquals("￥15.8", text(pv, R.id.phurchase_detail_item_drug_price));
		assertEquals("东城区王府井大街88号 010-65120002",
				text(pv, R.id.phurchase_detail_pharmacy_address) + " " + text(pv, R.id.phurchase_detail_phone_num));
		// the route starts at the fix, where its map is centred
		MapView route = (MapView) pv.findViewById(R.id.buy_route);
		// A tolerance of 100 microdegrees is about 11 m of latitude.
		assertEquals(FIX_LAT, route.getProjection().fromPixels(route.getWidth() / 2, route.getHeight() / 2).getLatitudeE6(), 100);
	}

	@Test
	public void homeWorkAndOtherPlacesAreGeocodedSavedOrSearchedThroughTheDialog() {
		Activity map = tab(1);
		giveFix();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// Saved places live in med_prefs as microdegree ints plus an address string.
		SharedPreferences prefs = map.getSharedPreferences("med_prefs", Context.MODE_PRIVATE);

		click(map.getWindow().getDecorView(), R.id.home_loc);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("家", text(dialog.getWindow().getDecorView(), R.id.title));
		// Confirming with an empty field keeps the dialog open and shows an error hint that names
		// the place.
		click(dialog.getWindow().getDecorView(), R.id.confirm);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.set_error_hint).getVisibility());
		assertEquals("请输入家的地址", text(dialog.getWindow().getDecorView(), R.id.set_error_hint));

		((EditText) dialog.findViewById(R.id.place_content)).setText("火星基地");
		// An address that geocodes to nothing shows the no-result toast and saves nothing, so
		// home_latitude still reads the 0 default.
		click(dialog.getWindow().getDecorView(), R.id.confirm);
		assertEquals("查无结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getInt("home_latitude", 0));

		// The same Dialog object is reused: text set through the earlier reference reaches the
		// reopened dialog. A found address is saved, and the map is re-centred on it.
		click(map.getWindow().getDecorView(), R.id.home_loc);
		((EditText) dialog.findViewById(R.id.place_content)).setText("中关村");
		click(dialog.getWindow().getDecorView(), R.id.confirm);
		assertEquals(39983700, prefs.getInt("home_latitude", 0));
		assertEquals("中关村", prefs.getString("home_address", null));
		GeoPoint centre = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
		assertEquals(39983700, centre.getLatitudeE6(), 100);
		// the home marker and the five stores within 20 km of it
		assertEquals(6, mv.getOverlays().size());

		click(map.getWindow().getDecorView(), R.id.work_loc);
		assertEquals("单位", text(dialog.getWindow().getDecorView(), R.id.title));
		// Cancelling the work dialog still stores the current location as work, which is FIX_LAT
		// and FIX_LGT.
		click(dialog.getWindow().getDecorView(), R.id.cancel);
		assertEquals(FIX_LAT, prefs.getInt("work_latitude", 0));
		assertEquals(FIX_LGT, prefs.getInt("work_longitude", 0));

		click(map.getWindow().getDecorView(), R.id.current_loc);
		// the fix's marker and the five stores around it
		assertEquals(6, mv.getOverlays().size());
		// other_loc geocodes a place and re-centres the map there without touching the saved home
		// or work coordinates.
		click(map.getWindow().getDecorView(), R.id.other_loc);
		assertEquals("其他地点", text(dialog.getWindow().getDecorView(), R.id.title));
		((EditText) dialog.findViewById(R.id.place_content)).setText("王府井");
		click(dialog.getWindow().getDecorView(), R.id.confirm);
		centre = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
		assertEquals(39914700, centre.getLatitudeE6(), 100);
		assertEquals(39983700, prefs.getInt("home_latitude", 0));
		assertEquals(FIX_LAT, prefs.getInt("work_latitude", 0));
	}

	@Test
	public void checkAroundShowsSellersOnlyComparesPricesAndPurchaseIsCollectedThenDeleted() {
		// Tab 0 is the search screen; the drug's details are reached through the result screen,
		// and check_around opens the map filtered to that drug.
		Activity search = tab(0);
		((EditText) search.findViewById(R.id.search_box)).setText("布洛芬");
		click(search.getWindow().getDecorView(), R.id.search_bar);
		MedSearchResultActivity result = open(MedSearchResultActivity.class, started(search));
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		click(details.getWindow().getDecorView(), R.id.check_around);
		MapAroundActivity map = open(MapAroundActivity.class, started(details));
		giveFix();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// drug 4 is sold by stores 1, 2 and 5 only
		assertEquals(4, mv.getOverlays().size());

		// store 5 lies off the screen to the east; two drags westward bring it into reach
		drag(mv, mv.getWidth() - 10, 190, 10, 190);
		// Each drag spans the width less 20 px at y = 190; the check on p5 makes sure the store is
		// on screen, since tap needs a visible point.
		drag(mv, mv.getWidth() - 10, 190, 10, 190);
		Point p5 = mv.getProjection().toPixels(new GeoPoint(39908000, 116435000), null);
		assertTrue(p5.x > 0 && p5.x < mv.getWidth() && p5.y > 0 && p5.y < mv.getHeight());
		tap(mv, 39908000, 116435000);
		View bubble = mv.findViewById(R.id.main_layout);
		assertEquals("京卫药房(建国门店)", text(bubble, R.id.item_name));
		// The bubble's total is the chosen drug's price at this store.
		assertEquals("总价：￥15.00", text(bubble, R.id.total_price));
		click(bubble, R.id.ok);
		PhurchaseDetailActivity purchase = open(PhurchaseDetailActivity.class, started(map));
		View pv = purchase.getWindow().getDecorView();
		assertEquals("京卫药房(建国门店)", text(pv, R.id.phurchase_detail_pharmacy_name));
		assertEquals("布洛芬缓释胶囊", text(pv, R.id.phurchase_detail_item_drug_name));
		// The route map here carries a single overlay.
		assertEquals(1, ((MapView) pv.findViewById(R.id.buy_route)).getOverlays().size());

		// Collect toggles: the first click switches the button to the cancel label with the
		// success toast, and the second click restores it with the cancelled toast.
		click(pv, R.id.phurchase_detail_collect);
		assertEquals("取消收藏", text(pv, R.id.phurchase_detail_collect));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(pv, R.id.phurchase_detail_collect);
		assertEquals("收藏", text(pv, R.id.phurchase_detail_collect));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

		// A second location before price_comp checks that a repeated search does not add stores
		// twice.
		giveFix();
		click(map.getWindow().getDecorView(), R.id.price_comp);
		MedPriceCompActivity comp = open(MedPriceCompActivity.class, started(map));
		// a store's drugs are its sale list, each once, and not its promotion list
		PharmacyInfo seller = comp.getIntent().<PharmacyInfo>getParcelableArrayListExtra("select_store_item").get(0);
		assertEquals(1, seller.mSaleDrugList.size());
		assertTrue(seller.mPromotionDrugList.isEmpty());
		ListView list = (ListView) comp.findViewById(R.id.drugstore_list);
		// each store once, after a second fix too
		assertEquals(3, list.getAdapter().getCount());
		// The first order is the search order; clicking price_layout re-sorts the rows and puts
		// the 建国门 store first.
		assertEquals("京卫药房(王府井店)", row(list, 0));
		assertEquals("京卫药房(东单店)", row(list, 1));
		assertEquals("京卫药房(建国门店)", row(list, 2));
		click(comp.getWindow().getDecorView(), R.id.price_layout);
		assertEquals("京卫药房(建国门店)", row(list, 0));
		assertEquals("京卫药房(王府井店)", row(list, 1));
		assertEquals("京卫药房(东单店)", row(list, 2));
		// Position 1 of the re-sorted list is the 王府井 store, and the purchase screen opens for it.
		list.performItemClick(null, 1, 1);
		PhurchaseDetailActivity fromRow = open(PhurchaseDetailActivity.class, started(comp));
		assertEquals("京卫药房(王府井店)", text(fromRow.getWindow().getDecorView(), R.id.phurchase_detail_pharmacy_name));
	}

	@Test
	public void chosenDrugsKeepStoresSellingAnyTotalInBubbleAndPurchaseAndComparePrices() {
		// the list the multi-drug screen's map button hands over
		ArrayList<DrugInfo> drugs = new ArrayList<DrugInfo>();
		// Drug IDs 4, 8 and 2 with their names, passed to MapAroundActivity under
		// select_drug_list.
		for (long id : new long[] { 4, 8, 2 }) {
			DrugInfo d = new DrugInfo();
			d.drugId = id;
			d.drugName = id == 4 ? "布洛芬缓释胶囊" : id == 8 ? "蒙脱石散" : "阿莫西林胶囊";
			drugs.add(d);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MapAroundActivity.class)
				.putParcelableArrayListExtra("select_drug_list", drugs);
		MapAroundActivity map = Robolectric.buildActivity(MapAroundActivity.class, i).setup().get();
		giveFix();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// each of the five stores near the fix sells at least one of them
		assertEquals(6, mv.getOverlays().size());

		// At this store the bubble lists the two chosen drugs it sells, each name followed by a
		// space, with their total. The purchase screen then has two rows and its own total, which
		// the test pins separately from the bubble's.
		tap(mv, 39914000, 116418000);
		View bubble = mv.findViewById(R.id.main_layout);
		assertEquals("布洛芬缓释胶囊 蒙脱石散 ", text(bubble, R.id.drug_list));
		assertEquals("总价：￥33.50", text(bubble, R.id.total_price));
		click(bubble, R.id.ok);
		View pv = open(PhurchaseDetailActivity.class, started(map)).getWindow().getDecorView();
		assertEquals(2, ((ViewGroup) pv.findViewById(R.id.phurchase_detail_list)).getChildCount());
		assertEquals("总价：￥35.00", text(pv, R.id.phurchase_detail_total));

		click(map.getWindow().getDecorView(), R.id.price_comp);
		// With several drugs, the comparison list has one row per store; row 4, the fifth, is the
		// farthest store.
		ListView list = (ListView) open(MedPriceCompActivity.class, started(map)).findViewById(R.id.drugstore_list);
		// store 4, the farthest, sells only drug 2 at 9.90
		assertEquals("￥9.90", text(list.getAdapter().getView(4, null, list), R.id.price));
	}

	@Test
	public void savedHomeWithoutAFixIsSearchedAroundAndItsPurchaseRouteStartsThere() {
		// Home is written straight into med_prefs before the map opens, and this test gives no GPS
		// location.
		RuntimeEnvironment.getApplication().getSharedPreferences("med_prefs", Context.MODE_PRIVATE).edit()
				.putInt("home_latitude", FIX_LAT).putInt("home_longitude", FIX_LGT).commit();
		Activity map = tab(1);
		click(map.getWindow().getDecorView(), R.id.home_loc);
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// The search ran around the saved home, so the 王府井 store's marker is there to tap.
		tap(mv, 39913000, 116410000);
		click(mv.findViewById(R.id.main_layout), R.id.ok);
		View pv = open(PhurchaseDetailActivity.class, started(map)).getWindow().getDecorView();
		assertEquals("京卫药房(王府井店)", text(pv, R.id.phurchase_detail_pharmacy_name));
		MapView route = (MapView) pv.findViewById(R.id.buy_route);
		// The route centre equals the saved home, which here shares FIX_LAT, so the route starts
		// at home.
		assertEquals(FIX_LAT, route.getProjection().fromPixels(route.getWidth() / 2, route.getHeight() / 2).getLatitudeE6(), 100);
	}

	@Test
	public void withoutNetworkTheMapSaysSoAndShowsNoStores() {
		Activity map = tab(1);
		// Clearing the active network before giveFix makes the search show the not-connected
		// toast, and only the location marker remains.
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		giveFix();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((MapView) map.findViewById(R.id.bmapView)).getOverlays().size());
	}
}
