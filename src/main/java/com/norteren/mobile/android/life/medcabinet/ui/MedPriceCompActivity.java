/*
 * Shows, for the stores passed in the starting intent, each store's total price for its listed
 * drugs and a rough distance from a given point, and lets the user sort by either. onCreate reads
 * the stores, the drug text and the point from the intent, shows the progress dialog and runs
 * MedPriceComTask. The task's background step builds one map per store, and its post step appends
 * those maps to mPriceList and sorts them by distance. mPriceList is the list the adapter shows,
 * and the two sort buttons re-sort it in place and refresh the adapter. Tapping a row finds the
 * store by its stored index and opens the purchase detail screen.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.MedPriceCompItemAdapter;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Price comparison list of the selected drug stores,
 * sortable by total price or by distance.
 *
 * 返回: finish current activity.
 */
public class MedPriceCompActivity extends HoverToolActivity {
	private static final int PAGE_SIZE = 15;

	private ProgressDialog mProgressDialog = null;
	private Button mBackBtn = null;
	private TextView mDrugListTv = null;
	private ListView mPriceListView = null;
	private Button mPriceLayout = null; 
	private Button mDistanceLayout = null;

	private MedPriceCompItemAdapter mPriceAdapter = null;
	private GeoPoint mCurrentPoint = null;

	private int mCurrentPage = 0;
	private int mTotalNumber = 0;
	private ArrayList<PharmacyInfo> mStoreList = null;
	/**
	 * Rows shown by the adapter, one map per store, filled only in onPostExecute. Keys are
	 * store_name, is_store_kv, distance (Integer), price (Float) and select_store_item, which is
	 * the store's index in mStoreList.
	 */
	private ArrayList<HashMap<String, Object>> mPriceList = new ArrayList<HashMap<String, Object>>();

	/**
	 * price compare.
	 */
	Comparator<HashMap<String, Object>> priceComparator = new Comparator<HashMap<String, Object>>() {

		// Orders rows by ascending total price, so 9.90 comes before 12.35. The price value must
		// be a Float, or the cast throws ClassCastException. The innermost else is reached only
		// when a price is NaN, and it returns -1.
		@Override
		public int compare(HashMap<String, Object> map1,
				HashMap<String, Object> map2) {
			float price1 = (Float) (map1.get("price"));
			float price2 = (Float) (map2.get("price"));

			if (price1 > price2) {
				return 1;
			} else if (price1 < price2) {
				return -1;
			} else {
				if (price1 == price2) {
					return 0;
				} else {
					return -1;
				}
			}
		}
	};

	Comparator<HashMap<String, Object>> distanceComparator = new Comparator<HashMap<String, Object>>() {
		// Orders rows by ascending distance. A larger first value returns 1, and otherwise the
		// difference is returned, which is zero or negative: 120 and 300 give -180. The distance
		// value must be an Integer.
		@Override
		public int compare(HashMap<String, Object> map1,
				HashMap<String, Object> map2) {

			int distance1 = (Integer) (map1.get("distance"));
			int distance2 = (Integer) (map2.get("distance"));

			if (distance1 > distance2) {
				return 1;
			} else {
				return distance1 - distance2;
			}
		}
	};

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	private View.OnClickListener mPriceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks price as the active sort and distance as inactive, then sorts mPriceList in
			// place. The adapter is handed the same list again and told to redraw.
			mPriceLayout.setBackgroundResource(R.drawable.new_price_clicked);
			mDistanceLayout.setBackgroundResource(R.drawable.bg_distance);
			Collections.sort(mPriceList, priceComparator);
			mPriceAdapter.setList(mPriceList);
			mPriceAdapter.notifyDataSetChanged();
			mPriceListView.invalidate();

		}

	};

	private View.OnClickListener mDistanceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same steps as the price button but by distance, which is also the order
			// onPostExecute applies after loading.
			mDistanceLayout.setBackgroundResource(R.drawable.new_distance_clicked);
			mPriceLayout.setBackgroundResource(R.drawable.bg_price);
			Collections.sort(mPriceList, distanceComparator);
			mPriceAdapter.setList(mPriceList);
			mPriceAdapter.notifyDataSetChanged();
			mPriceListView.invalidate();
		}

	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();

			// Sorting reorders mPriceList, so the row position is not the store position. The
			// select_store_item index stored in the row is what locates the store in mStoreList.
			int idx = (Integer) mPriceList.get(position).get("select_store_item");
			intent.putExtra("details", getInfo(idx));
			intent.setClass(MedPriceCompActivity.this,
					PhurchaseDetailActivity.class);
			intent.putExtra("back_hint", getString(R.string.price_com));
			startActivity(intent);
		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.med_price_comp_layout);
		initHoverTool();
		initLayout();

		String backHint = getIntent().getStringExtra("back_hint");
		if (backHint != null && backHint.trim().length() > 0) {
		}
		
		// Stores and drug text come from the starting intent. If the store list is missing, the
		// task builds no rows and the list stays hidden.
		mStoreList = getIntent().getParcelableArrayListExtra("select_store_item");
		String drugList = getIntent().getStringExtra("select_drug_item");
		Log.d("price copm", "druglist: " + drugList);
		mDrugListTv.setText(drugList);

		// The reference point is read as integer E6 coordinates and defaults to 0,0 when absent.
		// It feeds both the distance estimate and the route start in getInfo.
		mCurrentPoint = new GeoPoint(
				getIntent().getIntExtra("store_latitude", 0),
				getIntent().getIntExtra("store_longitude", 0));

		// initLayout has already created the dialog, so it shows while the task runs.
		// onPostExecute or the no-network path in onPreExecute dismisses it.
		if (mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}

		// Started without page arguments; doInBackground does not read its parameter.
		new MedPriceComTask().execute();
	}

	/**
	 * Binds views and listeners, gives the adapter the shared mPriceList and hides the list until
	 * rows arrive. It must run before onCreate reads the intent, because onCreate writes to
	 * mDrugListTv and shows mProgressDialog.
	 */
	private void initLayout() {
		mDrugListTv = (TextView) findViewById(R.id.drug_name_list);
		mPriceListView = (ListView) findViewById(R.id.drugstore_list);

		mBackBtn = (Button) findViewById(R.id.back);
		mPriceLayout = (Button) findViewById(R.id.price_layout);
		mDistanceLayout = (Button) findViewById(R.id.distance_layout);

		mBackBtn.setOnClickListener(mBackListener);
		mPriceLayout.setOnClickListener(mPriceListener);
		mDistanceLayout.setOnClickListener(mDistanceListener);

		mPriceAdapter = new MedPriceCompItemAdapter(this);
		mPriceListView.setAdapter(mPriceAdapter);
		mPriceAdapter.setList(mPriceList);
		mPriceListView.setVisibility(View.GONE);
		mPriceListView.setOnItemClickListener(mItemClickListener);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setTitle(getResources().getString(
				R.string.progress_dialog_title));
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_message));
	}

	/**
	 * Builds the detail for the store at this index of mStoreList, copying its fields and turning
	 * the insurance and all-day flags into 1 or 0. The start point is the reference point from the
	 * intent and the end point is the store, both as E6 latitude and longitude.
	 */
	private PhurchaseDetail getInfo(int position) {

		PhurchaseDetail infos = new PhurchaseDetail();
		PharmacyInfo pharmacyInfo = mStoreList.get(position);
		GeoPoint point = new GeoPoint(pharmacyInfo.latitude,
				pharmacyInfo.longitude);
		String name = pharmacyInfo.storeName;
		int is_kv = pharmacyInfo.isInsurance ? 1 : 0;
		int allDay = pharmacyInfo.isAllDay ? 1 : 0;

		infos.pharmacyId = pharmacyInfo.id;
		infos.pharmaceName = name;
		infos.pharmacyUrl = pharmacyInfo.url;
		infos.isAllDay = allDay;
		infos.telephone = pharmacyInfo.telephone;
		infos.pharmacyAddress = pharmacyInfo.address;
		infos.isInsurance = is_kv;

		infos.startPointX = mCurrentPoint.getLatitudeE6();
		infos.startPointY = mCurrentPoint.getLongitudeE6();
		infos.endPointX = point.getLatitudeE6();
		infos.endPointY = point.getLongitudeE6();
		infos.drugList = pharmacyInfo.mSaleDrugList;

		return infos;
	}

	/**
	 * 计算特定药店的同种药品总价格相关信息
	 *
	 */
	class MedPriceComTask extends
			AsyncTask<Integer, Object, ArrayList<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			// A network type of 0 takes the no-network path: the task is cancelled, the dialog
			// dismissed and a toast shown.
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				// Cancelling before the work means onPostExecute is not called, so the list stays
				// hidden and the dialog is dismissed here.
				cancel(true);
				mProgressDialog.dismiss();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Integer... page) {
			// Builds one row per store in mStoreList order, with idx counting positions for
			// select_store_item. A missing or empty store list returns an empty list.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			int idx = 0;
			if (mStoreList != null && mStoreList.size() > 0) {
				for (PharmacyInfo pharmacyInfo : mStoreList) {
					// 查找药品列表
					String storeName = pharmacyInfo.storeName;

					int latitude = pharmacyInfo.latitude;
					int longitude = pharmacyInfo.longitude;
					// Sum of latitude and longitude differences in E6 units, divided by 8.98.
					// Example: differences of 898 and 0 give 100; the row truncates it to an int.
					double distance = 
						(Math.abs(latitude - mCurrentPoint.getLatitudeE6()) + 
								Math.abs(longitude - mCurrentPoint.getLongitudeE6())) / 8.98;

					int isKv = pharmacyInfo.isInsurance ? 1 : 0;
					int is24 = pharmacyInfo.isAllDay ? 1 : 0;
					// The label is the insurance text, a space, then the all-day text, giving one
					// of four combinations.
					String isStoreKv24 = "";
					if (isKv == 1) {
						isStoreKv24 += getString(R.string.isKV);
					}else{
						isStoreKv24 += getString(R.string.isNotKV);
					}

					if (is24 == 1) {
						isStoreKv24 += " " + getString(R.string.allday);
					} else {
						isStoreKv24 += " " + getString(R.string.notallday);
					}

					float totalPrice = 0;
					ArrayList<DrugInfo> drugList = pharmacyInfo.mSaleDrugList;
					if (drugList != null) {
						// Each drug adds its sale price when isSale is 1 and its regular price
						// otherwise. A 5.00 drug on sale for 4.50 plus an 8.00 drug gives 12.50.
						for (DrugInfo drug : drugList) {
							int isSale = drug.isSale;
							if (isSale == 1) {
								totalPrice += drug.salePrice;
							} else {
								totalPrice += drug.drugPrice;
							}
						}

						// Rounds to cents: 12.349 becomes 1234.9, then 1235, then 12.35, and 9.9
						// stays 9.90. A store with no drug list keeps a total of 0.
						totalPrice = Math.round(totalPrice * 100) / 100f;
					}

					HashMap<String, Object> ret = new HashMap<String, Object>();
					ret.put("store_name", storeName);
					ret.put("is_store_kv", isStoreKv24);
					// Distance is truncated to int to match the Integer cast in
					// distanceComparator, and price is boxed as a Float for priceComparator.
					ret.put("distance", (int) distance);
					ret.put("price", totalPrice);
					ret.put("select_store_item", idx);
					idx++;

					list.add(ret);
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}

			result.size();

			// Rows are appended to the list the adapter already holds. mTotalNumber is the size
			// after the append and decides whether the list is shown.
			mPriceList.addAll(result);
			mTotalNumber = mPriceList.size();

			if (mTotalNumber <= 0) {
				mPriceListView.setVisibility(View.GONE);
			} else {
				mPriceListView.setVisibility(View.VISIBLE);
				mPriceAdapter.notifyDataSetChanged();
				mPriceListView.invalidate();
			}

			// Distance is the default order once loading ends.
			mDistanceLayout.setBackgroundResource(R.drawable.new_distance_clicked);
			mPriceLayout.setBackgroundResource(R.drawable.bg_price);
			Collections.sort(mPriceList, distanceComparator);
			mPriceAdapter.setList(mPriceList);
			mPriceAdapter.notifyDataSetChanged();
			mPriceListView.invalidate();
		}
	}
}
