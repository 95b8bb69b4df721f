/*
 * Shows a map and finds pharmacies within a radius of one chosen point: the device's current
 * position, a saved home or work place, or an address typed in and geocoded. Each way of choosing
 * a point sets mSelectPoint, empties mStoreList, resets mCurrentPage to 1, clears the map markers
 * and then starts MapSearchStoreTask. That task fetches stores page by page, keeps those that
 * match the drug filter, and adds one marker per store, numbered by its position in mStoreList.
 * The handler takes that number back to open a bubble for the store, and the bubble leads on to a
 * store detail or purchase screen. Home and work places are stored in the "med_prefs" preferences
 * as microdegree integers, and the point (0,0) means a place was never saved.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MapView.LayoutParams;
import com.norteren.mobile.android.life.medcabinet.MedicineCabinetApplication;
import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also an OnTouchListener: onTouch closes the store bubble and lets the touch reach the map.
 */
public class MapAroundActivity extends MapActivity implements OnTouchListener {
	// Search radius around the selected point
	private static final int DISTANCE_NEARBY = 20000;

	/**
	 * Pixel offsets passed to the bubble's MapView.LayoutParams in popUpItemView, which adjusts
	 * them for some screen sizes.
	 */
	private static final int ITEM_VIEW_X_OFFSET = -30;
	private static final int ITEM_VIEW_Y_OFFSET = 13;

	/**
	 * mPlaceType takes one of these four values. It decides how the "other" button and the place
	 * dialog behave, and which preference keys a geocode result writes.
	 */
	private static final int PLACE_TYPE_NONE = 0;
	private static final int PLACE_TYPE_HOME = 1;
	private static final int PLACE_TYPE_WORK = 2;
	private static final int PLACE_TYPE_OTHER = 3;

	/**
	 * Applied once in initLayout. The search and tap handlers only animate the map and never
	 * change the zoom.
	 */
	private static final int MAP_ZOOM_LEVEL = 15;

	// With Drug Stores with inventory informations
	private static final int WITH_DRUG = 0;

	// Without Drug Stores (Only medical store information)
	private static final int WITHOUT_DRUG = 1;
	// Page Size of Medical List
	private static final int PAGE_SIZE = 200;

	// Array to Save the provinces and cities
	private int[] province_list = new int[] { R.array.beijing, R.array.tianjin,
			R.array.shanghai, R.array.shandong, R.array.liaoning,
			R.array.jiangsu, R.array.hubei, R.array.guangdong, R.array.hebei,
			R.array.henan, R.array.fujian, R.array.anhui };
	/**
	 * Position chosen in the province spinner. It indexes province_list, and the entries of
	 * R.array.province_list must be in the same order.
	 */
	private int provinceIdx = 0;
	/**
	 * Position chosen in the city spinner, within the string array of the selected province. It
	 * goes back to 0 whenever the province changes, so it never points past a shorter city list.
	 */
	private int cityIdx = 0;

	// Baidu map configuration
	private BMapManager mBMapManager = MedicineCabinetApplication
			.getMapManagerInstance();
	/**
	 * Receives geocode results and holds the progress dialog that the dialog's set button opens,
	 * so the result callback can close it.
	 */
	private MapSearchListener mSearchListener = null;
	/**
	 * Bound to mBMapManager and mSearchListener in onCreate. Its geocode calls answer in
	 * MapSearchListener.onGetAddrResult.
	 */
	private MKSearch mMapSearch = null;
	private MapView mMapview = null;
	private MapController mMapCtrl = null;

	private ImageView mCurrentBtn = null;
	private ImageView mHomeBtn = null;
	private ImageView mWorkBtn = null;
	/**
	 * Opens the place dialog. Its background is the "modify" icon while a saved home or work place
	 * is shown, and it is hidden while the dialog for an unset place is open.
	 */
	private Button mOtherBtn = null;
	// Price comparison and back buttons
	private Button mPriceComBtn = null;
	/**
	 * Visible only when the starting intent passed a drug list; otherwise it is INVISIBLE but
	 * still takes up space.
	 */
	private Button mBackBtn = null;
	/**
	 * The store bubble. initItemView inflates a new one for every popup, so the view fields below
	 * always refer to the latest bubble.
	 */
	private View mItemView = null;

	private LinearLayout mMainLayout = null;
	private TextView mStoreNameTv = null;
	private TextView mStoreTimeTv = null;
	private TextView mPhoneTv = null;
	/**
	 * A TextView that is used as the bubble's confirm button; it opens the purchase detail screen.
	 */
	private TextView mConfrimBtn = null;
	private TextView mDrugListTv = null;
	private TextView mTotalPriceTv = null;

	private LinearLayout mDrugLayout = null;

	/**
	 * Current mode. It is set by the current, home and work buttons, and by the "other" button
	 * only when the mode is NONE or OTHER.
	 */
	private int mPlaceType = PLACE_TYPE_NONE;
	// Set the default position Dialog
	private Dialog mSetPlaceDialog = null;
	private TextView mTitleTv = null;
	private TextView mPlaceHintTv = null;
	private TableRow mProvinceTablerow = null;
	private Spinner mProvinceSpinner = null;
	private Spinner mCitySpinner = null;
	private TextView mAddressTv = null;
	private EditText mPlaceEdit = null;
	private TextView mPlaceErrorTv = null;
	private Button mSetBtn = null;
	private Button mCancelBtn = null;

	// Search Result
	private MapOverlay mCurrentOverlay = null;
	/**
	 * Null until the first location update arrives. Its values are microdegrees, that is degrees
	 * times 1,000,000 as ints.
	 */
	private GeoPoint mCurrentPoint = null;
	/**
	 * Loaded from preferences in onCreate. A missing key gives 0, so an unsaved place becomes
	 * (0,0), which the click listeners treat as unset.
	 */
	private GeoPoint mHomePoint = null;
	private GeoPoint mWorkPoint = null;

	/**
	 * Marker titles for home and work. They fall back to the home_loc and work_loc strings when no
	 * address was saved.
	 */
	private String mHomeAddress = null;
	private String mWorkAddress = null;

	// Selected Point while Page Load
	// 1) Initial Value: mCurrentPoint
	// 2) Home Button Clicked: mHomePoint
	// 3) Work Button Clicked: mWorkPoint
	// 4) Other Button Clicked: The other point
	private GeoPoint mSelectPoint = null;

	/**
	 * Index into mStoreList of the tapped store, or -1 when none. The bubble, its detail listener
	 * and getInfo all read the store at this index.
	 */
	private int mSelectedItem = -1;
	/**
	 * Drug names, each followed by a space, for example "A B ". It is passed to the price
	 * comparison screen.
	 */
	private String mDrugNameList = "";

	/**
	 * Total store count reported by the server for the last request. doInBackground writes it and
	 * onPostExecute reads it to decide whether to fetch another page.
	 */
	private int mTotalNum = 0;
	/**
	 * 1-based page number sent to the server. Every new search point resets it to 1, and
	 * onPostExecute raises it for each chained page.
	 */
	private int mCurrentPage = 1;
	/**
	 * WITH_DRUG when drugs were passed in, which makes the search keep only stores that sell them;
	 * WITHOUT_DRUG keeps every store.
	 */
	private int type = WITH_DRUG;

	/**
	 * Also opened lazily in the dialog and geocode handlers if it is still null there.
	 */
	private SharedPreferences mSettings = null;

	/** List to Save the retrived Medial Objects from Sever **/
	private ArrayList<PharmacyInfo> mStoreList = new ArrayList<PharmacyInfo>();
	/** Drugs list passed in by the starting intent **/
	private ArrayList<DrugInfo> mDrugList = null;
	/**
	 * Ids of the passed drugs, sent with every store search. It stays empty when no drugs were
	 * passed.
	 */
	private ArrayList<Long> mDrugIdList = new ArrayList<Long>();

	/**
	 * Message Handler to pop up or remove the store view for tapped map marks
	 */
	private Handler mHandler = new Handler() {

		// Runs on the UI thread, so it may change the map and bubble views directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Click Medical Store and Delete Store View
			case Utils.MESSAGE_ITEM_TAP:
				// msg.obj must be an Integer. Store markers carry their index in mStoreList, while
				// place markers carry -1, which the next check skips, so only store markers open a
				// bubble.
				mSelectedItem = (Integer) msg.obj;
				if (mSelectedItem >= 0) {
					popUpItemView();
				}
				break;

			// A tap elsewhere on the map closes the bubble. This is the last case, so it has no
			// break.
			case Utils.MESSAGE_MAP_TAP:
				mMapview.removeView(mItemView);
			}
		}

	};

	/**
	 * Switches to current-location mode. Both branches set the same button state, but only the
	 * branch that has a position moves the map and searches.
	 */
	private OnClickListener mCurrentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Without a position the search is deferred: onLocationChanged runs it when the first
			// update arrives, because mPlaceType is now NONE.
			if (mCurrentPoint != null) {
				// Set Place Type 0 & Button View
				mPlaceType = PLACE_TYPE_NONE;
				mOtherBtn.setVisibility(View.VISIBLE);
				mOtherBtn.setBackgroundResource(R.drawable.bg_other_loc);
				mCurrentBtn
						.setImageResource(R.drawable.new_current_loc_clicked);
				mHomeBtn.setImageResource(R.drawable.bg_home_loc);
				mWorkBtn.setImageResource(R.drawable.bg_work_loc);

				// Animate to the Current Location
				mMapCtrl.animateTo(mCurrentPoint);

				// Reset the Layout
				mCurrentPage = 1;
				// The old stores and markers are dropped before the new search, so marker indexes
				// restart at 0. The current-location marker is put back after the clear.
				mSelectPoint = mCurrentPoint;
				mMapview.getOverlays().clear();
				mMapview.getOverlays().add(mCurrentOverlay);
				mStoreList.clear();
				// The bubble's store index would point into the list that was just cleared, so the
				// bubble is removed as well.
				mMapview.removeView(mItemView);

				// Search the medical stores within specific distance
				new MapSearchStoreTask().execute();
			} else {
				Toast.makeText(MapAroundActivity.this, "无法获取当前位置",
						Toast.LENGTH_SHORT).show();

				// Set Place Type 0 & Button View
				mPlaceType = PLACE_TYPE_NONE;
				mOtherBtn.setVisibility(View.VISIBLE);
				mOtherBtn.setBackgroundResource(R.drawable.bg_other_loc);
				mCurrentBtn
						.setImageResource(R.drawable.new_current_loc_clicked);
				mHomeBtn.setImageResource(R.drawable.bg_home_loc);
				mWorkBtn.setImageResource(R.drawable.bg_work_loc);
			}
		}
	};

	/**
	 * Shows the saved home place and searches around it. If home is unset, it opens the place
	 * dialog set up for home instead.
	 */
	private OnClickListener mHomeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set Button related Views
			mCurrentBtn.setImageResource(R.drawable.bg_current_loc);
			mHomeBtn.setImageResource(R.drawable.new_home_loc_clicked);
			mWorkBtn.setImageResource(R.drawable.bg_work_loc);

			mPlaceType = PLACE_TYPE_HOME;

			// (0,0) is the preference default for a missing key, so it counts as "never saved"
			// even though the point object exists.
			if (mHomePoint != null
					&& (mHomePoint.getLatitudeE6() != 0 || mHomePoint
							.getLongitudeE6() != 0)) {

				mOtherBtn.setBackgroundResource(R.drawable.bg_modify_loc);
				mMapCtrl.animateTo(mHomePoint);
				mSelectPoint = mHomePoint;

				mStoreList.clear();
				// This clears every overlay, including the current-location marker, which is not
				// added back in home mode.
				mMapview.getOverlays().clear();
				mMapview.removeView(mItemView);

				mCurrentPage = 1;

				// The index -1 marks a place marker, which the handler ignores when it is tapped.
				MapOverlay markerOverlay = new MapOverlay(MapAroundActivity.this,
						mHandler, R.drawable.icn_position, mHomePoint,
						mHomeAddress, -1);

				mMapview.getOverlays().add(markerOverlay);

				new MapSearchStoreTask().execute();
			} else {

				// Hidden while home is unset. The save paths in the dialog and in onGetAddrResult
				// show it again.
				mOtherBtn.setVisibility(View.GONE);

				// Set The related view properties
				// Title View
				mTitleTv.setText(R.string.home_loc);
				mPlaceHintTv.setText(R.string.home_place_hint);
				mProvinceTablerow.setVisibility(View.VISIBLE);
				mAddressTv.setVisibility(View.VISIBLE);
				mAddressTv.setText(R.string.address_street);

				// Set Error hint
				mPlaceErrorTv.setVisibility(View.GONE);
				// The error text stays hidden until the set button finds an empty address.
				mPlaceErrorTv.setText(R.string.home_place_hint);

				mSetBtn.setText(R.string.submit);
				// In home or work mode this second button does not just close the dialog: its
				// handler saves the current position as the place.
				mCancelBtn.setText(R.string.set_default_place);

				if (mSetPlaceDialog != null && !mSetPlaceDialog.isShowing()) {
					mSetPlaceDialog.show();
				}

			}

		}
	};

	/**
	 * Same as the home listener, but it uses the work point, the work address and the
	 * work-specific dialog texts.
	 */
	private OnClickListener mWorkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set Button related Views
			mCurrentBtn.setImageResource(R.drawable.bg_current_loc);
			mHomeBtn.setImageResource(R.drawable.bg_home_loc);
			mWorkBtn.setImageResource(R.drawable.new_work_loc_clicked);

			mPlaceType = PLACE_TYPE_WORK;

			if (mWorkPoint != null
					&& (mWorkPoint.getLatitudeE6() != 0 || mWorkPoint
							.getLongitudeE6() != 0)) {

				mOtherBtn.setBackgroundResource(R.drawable.bg_modify_loc);
				mMapCtrl.animateTo(mWorkPoint);
				mSelectPoint = mWorkPoint;

				mStoreList.clear();
				mMapview.getOverlays().clear();
				mMapview.removeView(mItemView);

				mCurrentPage = 1;

				MapOverlay markerOverlay = new MapOverlay(MapAroundActivity.this,
						mHandler, R.drawable.icn_position, mWorkPoint,
						mWorkAddress, -1);

				mMapview.getOverlays().add(markerOverlay);

				new MapSearchStoreTask().execute();
			} else {

				mOtherBtn.setVisibility(View.GONE);

				// Set The related view properties
				// Title View
				mTitleTv.setText(R.string.work_loc);
				mPlaceHintTv.setText(R.string.work_place_hint);
				mProvinceTablerow.setVisibility(View.VISIBLE);
				mAddressTv.setVisibility(View.VISIBLE);
				mAddressTv.setText(R.string.address_street);

				// Set Error hint
				mPlaceErrorTv.setVisibility(View.GONE);
				mPlaceErrorTv.setText(R.string.work_place_hint);

				mSetBtn.setText(R.string.submit);
				mCancelBtn.setText(R.string.set_default_place);

				if (mSetPlaceDialog != null && !mSetPlaceDialog.isShowing()) {
					mSetPlaceDialog.show();
				}
			}
		}
	};

	/**
	 * In NONE or OTHER mode it asks for a free-form address to search around. In HOME or WORK mode
	 * it reopens that place's dialog so the saved place can be changed.
	 */
	private OnClickListener mOtherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.d("placeType", "" + mPlaceType);

			if (mPlaceType == PLACE_TYPE_NONE || mPlaceType == PLACE_TYPE_OTHER) {
				// Set Place Type 3 & Button View
				mPlaceType = PLACE_TYPE_OTHER;

				// Title View
				mTitleTv.setText(R.string.other_loc);
				mPlaceHintTv.setText(R.string.other_place_hint);
				// The province row is hidden, but the set button still geocodes within the city
				// last picked in the spinners (the first entries if none was picked).
				mProvinceTablerow.setVisibility(View.GONE);
				mAddressTv.setVisibility(View.GONE);

				// Set Error hint
				mPlaceErrorTv.setVisibility(View.GONE);
				mPlaceErrorTv.setText(R.string.other_place_error_hint);

				mSetBtn.setText(R.string.find);
				// Here the cancel button only closes the dialog, because its handler saves nothing
				// in OTHER mode.
				mCancelBtn.setText(R.string.cancel);

				if (mSetPlaceDialog != null && !mSetPlaceDialog.isShowing()) {
					mSetPlaceDialog.show();
				}

			} else if (mPlaceType == PLACE_TYPE_HOME) {

				mTitleTv.setText(R.string.home_loc);
				mPlaceHintTv.setText(R.string.home_place_hint);
				mProvinceTablerow.setVisibility(View.VISIBLE);
				mAddressTv.setVisibility(View.VISIBLE);
				mAddressTv.setText(R.string.address_street);

				// Set Error hint
				mPlaceErrorTv.setVisibility(View.GONE);
				mPlaceErrorTv.setText(R.string.home_place_hint);

				mSetBtn.setText(R.string.submit);
				mCancelBtn.setText(R.string.set_default_place);

				if (mSetPlaceDialog != null && !mSetPlaceDialog.isShowing()) {
					mSetPlaceDialog.show();
				}
			} else if (mPlaceType == PLACE_TYPE_WORK) {
				// Title View
				mTitleTv.setText(R.string.work_loc);
				mPlaceHintTv.setText(R.string.work_place_hint);
				mProvinceTablerow.setVisibility(View.VISIBLE);
				mAddressTv.setVisibility(View.VISIBLE);
				mAddressTv.setText(R.string.address_street);

				// Set Error hint
				mPlaceErrorTv.setVisibility(View.GONE);
				mPlaceErrorTv.setText(R.string.work_place_hint);

				mSetBtn.setText(R.string.submit);
				mCancelBtn.setText(R.string.set_default_place);

				if (mSetPlaceDialog != null && !mSetPlaceDialog.isShowing()) {
					mSetPlaceDialog.show();
				}
			}

		}
	};

	/**
	 * Opens the purchase detail screen for the store whose bubble is showing, as built by getInfo.
	 */
	private OnClickListener mConfirmLisenter = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Jump to the phurchase detail activity
			Intent intent = new Intent();
			intent.setClass(MapAroundActivity.this,
					PhurchaseDetailActivity.class);

			intent.putExtra("details", getInfo());
			intent.putExtra("back_hint", getString(R.string.tab2));

			startActivity(intent);
		}
	};

	/**
	 * A tap anywhere on the bubble opens that store's detail screen.
	 */
	private OnClickListener mStoreDetailListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Open the details of the selected store
			Intent intent = new Intent();
			intent.setClass(MapAroundActivity.this, MedStoreDetailsActivity.class);
			// mSelectedItem was range-checked when the bubble was built. A new search clears
			// mStoreList and removes the bubble at the same time.
			intent.putExtra("select_store_item", mStoreList.get(mSelectedItem));
			if (mCurrentPoint != null) {
				// The position is added only when it is known, so the detail screen has to handle
				// the case where these extras are missing.
				intent.putExtra("current_latitude", mCurrentPoint.getLatitudeE6());
				intent.putExtra("current_longitude", mCurrentPoint.getLongitudeE6());
			}
			intent.putExtra("back_hint", getString(R.string.tab2));
			startActivity(intent);
		}
	};

	/**
	 * Price comparison button click
	 */
	private OnClickListener mPriceComLisenter = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mStoreList != null && mStoreList.size() > 0) {

				Intent intent = new Intent();
				intent.setClass(MapAroundActivity.this,
						MedPriceCompActivity.class);
				intent.putExtra("select_drug_item", mDrugNameList);
				intent.putParcelableArrayListExtra("select_store_item",
						mStoreList);
				// Sends the search centre, not the device position, to the comparison screen.
				intent.putExtra("store_latitude", mSelectPoint.getLatitudeE6());
				intent.putExtra("store_longitude", mSelectPoint
						.getLongitudeE6());
				intent.putExtra("back_hint", getString(R.string.tab2));

				startActivity(intent);
			}

		}
	};

	private OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Location Listener to Get The Current Location
	 */
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (null != location) {
				// Converts to microdegrees; for example 39.915123 becomes 39915123. The int cast
				// truncates toward zero.
				mCurrentPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6), (int) (location
								.getLongitude() * 1E6));

				// Set current point as selected point
				mSelectPoint = mCurrentPoint;

				// Removes the old current-location marker, so only one is on the map after each
				// update.
				if (mCurrentOverlay != null) {
					mMapview.getOverlays().remove(mCurrentOverlay);
				}

				mCurrentOverlay = new MapOverlay(MapAroundActivity.this,
						mHandler, R.drawable.current_sign, mCurrentPoint,
						getString(R.string.current_loc), -1);

				mMapview.getOverlays().add(mCurrentOverlay);

				Log.d("my location", (int) (location.getLatitude() * 1E6)
						+ ", " + (int) (location.getLongitude() * 1E6));

				// Only current-location mode follows the device. In home, work or other mode an
				// update moves the marker but keeps the search and the view where they are.
				if (mPlaceType == PLACE_TYPE_NONE) {

					if (mStoreList != null) {
						mStoreList.clear();
						mCurrentPage = 1;
						// Clearing also removes mCurrentOverlay, so it is added back before the
						// new search adds store markers.
						mMapview.getOverlays().clear();
						mMapview.removeView(mItemView);
						mMapview.getOverlays().add(mCurrentOverlay);
						// Search the medical stores within specific distance
						new MapSearchStoreTask().execute();
					}

					mMapCtrl.animateTo(mCurrentPoint);
				}

			}
		}
	};

	/**
	 * Builds the map and the search objects, then the views and the dialog, then reads the drug
	 * list and the saved places. initLayout must run before the drug branch, which uses
	 * mPriceComBtn.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_layout);

		// Initialize Baidu Map Related Activitys
		super.initMapActivity(mBMapManager);

		// Listener for geocoding results
		mSearchListener = new MapSearchListener();

		// The listener is created first because init binds it to this search object.
		mMapSearch = new MKSearch();

		// To init address or bus route query
		mMapSearch.init(mBMapManager, mSearchListener);

		initLayout();
		initDialog();
		initItemView();

		// When the extra is absent this is null, and the activity runs without a drug filter.
		mDrugList = getIntent().getParcelableArrayListExtra("select_drug_list");

		if (mDrugList != null && mDrugList.size() > 0) {
			mPriceComBtn.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.VISIBLE);

			mDrugIdList.clear();

			// Builds both the display string and the id list that every store search sends.
			for (DrugInfo drug : mDrugList) {
				mDrugNameList += drug.drugName + " ";
				mDrugIdList.add(drug.drugId);
			}

			String backHint = getIntent().getStringExtra("back_hint");
			if (backHint != null && backHint.trim().length() > 0) {
			}

			type = WITH_DRUG;
		} else {
			mPriceComBtn.setVisibility(View.GONE);
			mBackBtn.setVisibility(View.INVISIBLE);
			type = WITHOUT_DRUG;
		}

		// Get saved Home and Work locations
		mSettings = getSharedPreferences("med_prefs",
				Context.MODE_PRIVATE);

		if (mSettings != null) {
			// A missing key yields 0, so the unset place becomes (0,0).
			mHomePoint = new GeoPoint(mSettings.getInt(
					"home_latitude", 0), mSettings.getInt(
					"home_longitude", 0));

			mWorkPoint = new GeoPoint(mSettings.getInt(
					"work_latitude", 0), mSettings.getInt(
					"work_longitude", 0));

			// The default text is the label that the home marker shows until an address is
			// geocoded.
			mHomeAddress = mSettings.getString("home_address",
					getString(R.string.home_loc));
			mWorkAddress = mSettings.getString("work_address",
					getString(R.string.work_loc));
		}

		// Starts with the current-location button highlighted, which matches the initial
		// PLACE_TYPE_NONE mode.
		mCurrentBtn
				.setImageResource(R.drawable.new_current_loc_clicked);

		// mCurrentPoint is set only by the location listener, which is registered later in
		// onResume.
		if (mBMapManager != null) {
			mBMapManager.start();

			if (mCurrentPoint != null) {
				mMapCtrl.animateTo(mCurrentPoint);
			}
		}

	}

	/**
	 * To Initialize The layout and set related listener
	 */
	private void initLayout() {

		// Looks up the buttons and the map and attaches their click listeners.
		mCurrentBtn = (ImageView) findViewById(R.id.current_loc);
		mHomeBtn = (ImageView) findViewById(R.id.home_loc);
		mWorkBtn = (ImageView) findViewById(R.id.work_loc);
		mOtherBtn = (Button) findViewById(R.id.other_loc);

		// Price comparison and Back buttons
		mPriceComBtn = (Button) findViewById(R.id.price_comp);
		mBackBtn = (Button) findViewById(R.id.back);

		mMapview = (MapView) findViewById(R.id.bmapView);
		mMapCtrl = mMapview.getController();
		// Sets the zoom once; the later handlers only pan the map.
		mMapCtrl.setZoom(MAP_ZOOM_LEVEL);


		mCurrentBtn.setOnClickListener(mCurrentListener);
		mHomeBtn.setOnClickListener(mHomeListener);
		mWorkBtn.setOnClickListener(mWorkListener);
		mOtherBtn.setOnClickListener(mOtherListener);

		mPriceComBtn.setOnClickListener(mPriceComLisenter);
		mBackBtn.setOnClickListener(mBackListener);

	}

	/**
	 * Init the pop-up dialog to set the default Home / Work Address
	 */
	private void initDialog() {
		// The dialog is built once and reused. The click listeners change its title, hints,
		// visible rows and button labels before each show.
		mSetPlaceDialog = new Dialog(this, R.style.dialog);
		mSetPlaceDialog.setContentView(R.layout.set_location_dialog);

		mTitleTv = (TextView) mSetPlaceDialog.findViewById(R.id.title);
		mPlaceHintTv = (TextView) mSetPlaceDialog.findViewById(R.id.place_hint);
		mProvinceTablerow = (TableRow) mSetPlaceDialog
				.findViewById(R.id.province_hint);
		mProvinceSpinner = (Spinner) mSetPlaceDialog.findViewById(R.id.province);
		mCitySpinner = (Spinner) mSetPlaceDialog.findViewById(R.id.city);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.province_list,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvinceSpinner.setAdapter(adapter);
		mProvinceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Create an ArrayAdapter using the string array and a
						// default spinner layout
						ArrayAdapter<CharSequence> adapter = ArrayAdapter
								.createFromResource(MapAroundActivity.this,
										province_list[position],
										android.R.layout.simple_spinner_item);

						// Specify the layout to use when the list of choices
						// appears
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Apply the adapter to the spinner
						mCitySpinner.setAdapter(adapter);
						// The handler records the index after it has swapped the city adapter, so
						// provinceIdx and the city list stay in step.
						provinceIdx = position;

						// Reset the cityIdx
						cityIdx = 0;

						// A new city listener replaces the old one each time the province changes;
						// it only records the city position.
						mCitySpinner
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										cityIdx = position;
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mAddressTv = (TextView) mSetPlaceDialog
				.findViewById(R.id.address_tv);
		mPlaceEdit = (EditText) mSetPlaceDialog
				.findViewById(R.id.place_content);
		mPlaceErrorTv = (TextView) mSetPlaceDialog
				.findViewById(R.id.set_error_hint);
		mSetBtn = (Button) mSetPlaceDialog.findViewById(R.id.confirm);
		mCancelBtn = (Button) mSetPlaceDialog.findViewById(R.id.cancel);

		// Geocodes the typed address within the selected city. The result arrives later in
		// onGetAddrResult, which stores or shows it according to mPlaceType.
		mSetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Geocode the entered address within the selected city

				String address = mPlaceEdit.getText().toString();

				// Empty input shows the error hint and leaves the dialog open, so the user can
				// correct it.
				if (address != null && address.length() > 0) {

					// The city name is looked up from the current province's string array at
					// cityIdx.
					mMapSearch.geocode(address, getResources().getStringArray(
							province_list[provinceIdx])[cityIdx]);

					// The progress dialog is stored on the listener, because the geocode answer
					// arrives there and not here.
					mSearchListener.mProgressDialog = UIUtils
							.showProgressDialog(MapAroundActivity.this,
									R.string.progress_dialog_message);

					if (mSetPlaceDialog != null) {
						mSetPlaceDialog.dismiss();
					}
				} else {
					// Show some error hint on the view
					mPlaceErrorTv.setVisibility(View.VISIBLE);

				}
			}
		});

		// In home or work mode this saves the current position as that place. In NONE or OTHER
		// mode it only closes the dialog.
		mCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPlaceType != PLACE_TYPE_NONE
						&& mPlaceType != PLACE_TYPE_OTHER) {

					// Without a position nothing is saved, and the dialog closes with a warning.
					if (mCurrentPoint == null) {

						Toast.makeText(MapAroundActivity.this, "无法获取当前位置",
								Toast.LENGTH_SHORT).show();
						if (mSetPlaceDialog != null) {
							mSetPlaceDialog.dismiss();
						}
						return;
					}

					if (mSettings == null) {
						mSettings = getSharedPreferences(
								"med_prefs",
								Context.MODE_PRIVATE);
					}

					SharedPreferences.Editor editor = mSettings.edit();

					if (mPlaceType == PLACE_TYPE_HOME) {
						// A new GeoPoint is built from the current coordinates, so later location
						// updates replace mCurrentPoint without changing the saved home point.
						mHomePoint = new GeoPoint(
								mCurrentPoint.getLatitudeE6(),
								mCurrentPoint.getLongitudeE6());

						// Only the coordinates are saved here. The address preference and
						// mHomeAddress keep their old values, so the marker title is unchanged.
						editor.putInt("home_latitude",
								mCurrentPoint.getLatitudeE6());
						editor.putInt("home_longitude",
								mCurrentPoint.getLongitudeE6());

					} else if (mPlaceType == PLACE_TYPE_WORK) {
						mWorkPoint = new GeoPoint(
								mCurrentPoint.getLatitudeE6(),
								mCurrentPoint.getLongitudeE6());

						editor.putInt("work_latitude",
								mCurrentPoint.getLatitudeE6());
						editor.putInt("work_longitude",
								mCurrentPoint.getLongitudeE6());
					}

					// Writes the preferences synchronously before the dialog closes, then searches
					// around the new place as a tap on its button does.
					editor.commit();
					mOtherBtn.setVisibility(View.VISIBLE);
					(mPlaceType == PLACE_TYPE_HOME ? mHomeBtn : mWorkBtn).performClick();
				}

				if (mSetPlaceDialog != null) {
					mSetPlaceDialog.dismiss();
				}

			}
		});

	}

	/**
	 * Init The item View
	 */
	private void initItemView() {
		// Inflates without a parent, because the view is later added to the map with
		// MapView.LayoutParams.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemView = inflater.inflate(R.layout.map_item_layout, null, false);
		mMainLayout = (LinearLayout) mItemView.findViewById(R.id.main_layout);

		mDrugLayout = (LinearLayout) mItemView.findViewById(R.id.drug_layout);
		mStoreTimeTv = (TextView) mItemView.findViewById(R.id.item_time);
		mDrugListTv = (TextView) mItemView.findViewById(R.id.drug_list);
		mStoreNameTv = (TextView) mItemView.findViewById(R.id.item_name);
		mPhoneTv = (TextView) mItemView.findViewById(R.id.item_phone);

		mTotalPriceTv = (TextView) mItemView.findViewById(R.id.total_price);

		mConfrimBtn = (TextView) mItemView.findViewById(R.id.ok);

		mConfrimBtn.setOnClickListener(mConfirmLisenter);
		// The confirm button has its own listener; taps on the rest of the bubble open the store
		// details.
		mItemView.setOnClickListener(mStoreDetailListener);
	}

	/**
	 * Builds the purchase detail of the selected store for the phurchase
	 * detail activity
	 */
	private PhurchaseDetail getInfo() {

		// Copies the selected store into a PhurchaseDetail. Booleans become ints, 1 for true and 0
		// for false, and the route runs from the device position to the store.
		PhurchaseDetail infos = new PhurchaseDetail();

		// It depends on mSelectedItem being a valid index. It is reached only from the bubble,
		// which is built after that check.
		PharmacyInfo pharmacyInfo = mStoreList.get(mSelectedItem);
		GeoPoint point = new GeoPoint(pharmacyInfo.latitude,
				pharmacyInfo.longitude);

		String name = pharmacyInfo.storeName;

		int is_kv = pharmacyInfo.isInsurance ? 1 : 0;
		int allDay = pharmacyInfo.isAllDay ? 1 : 0; // 1-24小时

		infos.pharmacyId = pharmacyInfo.id;
		infos.pharmaceName = name;
		infos.pharmacyUrl = pharmacyInfo.url;

		infos.isAllDay = allDay;
		infos.telephone = pharmacyInfo.telephone;
		infos.pharmacyAddress = pharmacyInfo.address;
		infos.type = pharmacyInfo.type;
		infos.isInsurance = is_kv;

		// X holds latitude and Y holds longitude, both in microdegrees. The start point comes from
		// the current fix, not from the selected place, unless there is no fix yet.
		GeoPoint start = mCurrentPoint != null ? mCurrentPoint : mSelectPoint;
		infos.startPointX = start.getLatitudeE6();
		infos.startPointY = start.getLongitudeE6();

		infos.endPointX = point.getLatitudeE6();
		infos.endPointY = point.getLongitudeE6();

		// The store's drug list object itself is passed on, not a copy of it.
		infos.drugList = pharmacyInfo.mSaleDrugList;

		return infos;
	}

	/**
	 * To Pop up The item view (The bubble in map which stands for the medical
	 * store) when the mark in the map is clicked.
	 */
	private void popUpItemView() {

		// The old bubble must be removed before initItemView replaces mItemView; after that the
		// old view could no longer be found and removed.
		mMapview.removeView(mItemView);

		initItemView();

		Log.d("pop up", "" + mSelectedItem);

		// It guards against a stale index, for example a tap arriving after a new search emptied
		// mStoreList.
		if (mSelectedItem >= 0 && mStoreList != null
				&& mSelectedItem < mStoreList.size()) {
			PharmacyInfo pharmacyInfo = mStoreList.get(mSelectedItem);
			GeoPoint point = new GeoPoint(pharmacyInfo.latitude,
					pharmacyInfo.longitude);

			// Sums the price of each drug the store lists: salePrice when isSale is 1, otherwise
			// drugPrice. For example, 8.5 on sale plus 12.0 gives 20.5.
			float totalPrice = 0.f;

			if (pharmacyInfo.mSaleDrugList != null
					&& pharmacyInfo.mSaleDrugList.size() > 0) {
				// Stores that list drugs get the larger background with the drug row; other stores
				// get the small background with the row hidden.
				mMainLayout.setBackgroundResource(R.drawable.map_popup);
				mDrugLayout.setVisibility(View.VISIBLE);
				String drugListStr = "";

				for (DrugInfo drug : pharmacyInfo.mSaleDrugList) {
					int isSale = drug.isSale;

					drugListStr += drug.drugName + " ";

					if (isSale == 1) {
						totalPrice += drug.salePrice;
					} else {
						totalPrice += drug.drugPrice;
					}
				}

				mDrugListTv.setText(drugListStr);

				mTotalPriceTv.setText(String.format(getString(R.string.total_price),totalPrice));
			} else {
				mMainLayout.setBackgroundResource(R.drawable.map_popup_small);
				mDrugLayout.setVisibility(View.GONE);
			}

			// Builds a status line made of the insurance text, a space and the all-day text.
			String kv = "";

			if (pharmacyInfo.isInsurance) {
				kv += getString(R.string.isKV) + " ";
			} else {
				kv += getString(R.string.isNotKV) + " ";
			}

			if (pharmacyInfo.isAllDay) {
				kv += getString(R.string.allday);
			} else {
				kv += getString(R.string.notallday);
			}

			mStoreTimeTv.setText(kv);
			mStoreNameTv.setText(pharmacyInfo.storeName);
			// Store type 0 uses the ask_telephone format and every other type uses map_telephone;
			// both take the telephone number.
			if (pharmacyInfo.type == 0) {
				mPhoneTv.setText(String.format( getString(R.string.ask_telephone),pharmacyInfo.telephone));
			} else {
				mPhoneTv.setText(String.format( getString(R.string.map_telephone),pharmacyInfo.telephone));
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			
			int xOffset = ITEM_VIEW_X_OFFSET;
			int yOffset = ITEM_VIEW_Y_OFFSET;
			
			// A 540x960 screen gives offsets (-42, -3). Other xhigh-density screens give (-52,
			// -3), and all other screens keep (-30, 13).
			if (width == 540 && height == 960) {
				xOffset = ITEM_VIEW_X_OFFSET - 12;
				yOffset = ITEM_VIEW_Y_OFFSET - 16;
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				xOffset -= 22;
				yOffset -= 16;
			}

			// aligned at the bottom center of the point
			LayoutParams layoutParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					point, xOffset, yOffset, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			// add pop up view
			mMapview.addView(mItemView, layoutParam);

			// Animate to the selected point
			Point pixPoint = new Point();

			// Converts the store point to screen pixels so the new map centre can be offset by
			// pixel amounts.
			mMapview.getProjection().toPixels(point, pixPoint);

			// Moves the map centre right and down by half the bubble's width and height, measured
			// from the store's pixel position.
			mMapCtrl.animateTo(mMapview.getProjection().fromPixels(pixPoint.x
					+ mItemView.getWidth() / 2,
					pixPoint.y + mItemView.getHeight() / 2));

		}
	}

	/**
	 * Required by MapActivity. No route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Tells the application that tab 1 is showing.
		MedicineCabinetApplication.current_tab = 1;

		// Location updates start here and stop in onPause, together with the map manager.
		mBMapManager.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mBMapManager.start();
		MobclickAgent.onResume(this);

		// Warn if no location arrived within 10 seconds
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mCurrentPoint == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MapAroundActivity.this, "无法获取当前位置",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("map", "pause");
		MobclickAgent.onPause(this);

		// Stops updates so that no location callbacks arrive while the activity is in the
		// background.
		mBMapManager.getLocationManager().removeUpdates(mLocationListener);
		mBMapManager.stop();
	}

	@Override
	protected void onRestart() {

		Log.d("map around", "on restart");

		super.onRestart();

	}

	/**
	 * Returning false leaves the event unconsumed, so the map still pans and zooms.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("map activity", "touch");

		mMapview.removeView(mItemView);
		mMapview.invalidate();
		return false;
	}

	/** Inner Class Definition Start **/

	/**
	 * To search address with specific address information
	 */
	class MapSearchListener implements MKSearchListener {

		/**
		 * Set by the dialog's set button just after it calls geocode, and dismissed when the
		 * answer arrives.
		 */
		public ProgressDialog mProgressDialog;

		/**
		 * Handles the answer to a geocode. iError is not read: a null result shows a toast, and a
		 * null point does nothing after closing the progress dialog.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			UIUtils.dismissProgressDialog(mProgressDialog);

			if (result == null) {
				Toast.makeText(MapAroundActivity.this, "查无结果", Toast.LENGTH_SHORT)
						.show();

			} else {

				GeoPoint point = result.geoPt;

				if (point != null) {

					if (mSettings == null) {
						mSettings = getSharedPreferences(
								"med_prefs",
								Context.MODE_PRIVATE);
					}

					// Remove the old marks before the new position mark is added
					mMapview.getOverlays().clear();

					SharedPreferences.Editor editor = mSettings.edit();

					// HOME and WORK save the point and its address and add a marker. OTHER adds a
					// marker but saves nothing.
					if (mPlaceType == PLACE_TYPE_HOME) {
						mHomePoint = point;
						mHomeAddress = result.strAddr;

						editor.putInt("home_latitude",
								point.getLatitudeE6());
						editor.putInt("home_longitude",
								point.getLongitudeE6());
						editor.putString("home_address",
								result.strAddr);

						// Written synchronously, so the new place is saved before the search
						// starts.
						editor.commit();

						mOtherBtn.setVisibility(View.VISIBLE);
						mOtherBtn.setBackgroundResource(R.drawable.bg_modify_loc);
						
						// The place marker gets -1, so tapping it does not open a store bubble.
						MapOverlay markerOverlay = new MapOverlay(MapAroundActivity.this,mHandler,R.drawable.icn_position, point,result.strAddr, -1);
						mMapview.getOverlays().add(markerOverlay);
						
					} else if (mPlaceType == PLACE_TYPE_WORK) {
						mWorkPoint = point;
						mWorkAddress = result.strAddr;

						editor.putInt("work_latitude",
								point.getLatitudeE6());
						editor.putInt("work_longitude",
								point.getLongitudeE6());
						editor.putString("work_address",
								result.strAddr);

						editor.commit();

						mOtherBtn.setVisibility(View.VISIBLE);
						mOtherBtn.setBackgroundResource(R.drawable.bg_modify_loc);
						
						MapOverlay markerOverlay = new MapOverlay(
								MapAroundActivity.this, mHandler,
								R.drawable.icn_position, point, result.strAddr,
								-1);
						
						mMapview.getOverlays().add(markerOverlay);
					} else if (mPlaceType == PLACE_TYPE_OTHER) {
						
						MapOverlay markerOverlay = new MapOverlay(
								MapAroundActivity.this, mHandler,
								R.drawable.icn_position, point, result.strAddr,
								-1);
						
						mMapview.getOverlays().add(markerOverlay);
						
					}

					// After the point is selected the search restarts from page 1, just as a
					// button tap would. The current-location marker is not added back after the
					// clear above.
					mSelectPoint = point;
					// Search the medical stores within specific distance
					mStoreList.clear();
					mCurrentPage = 1;
					mMapview.removeView(mItemView);

					mMapCtrl.animateTo(point);

					new MapSearchStoreTask().execute();

					
				}
			}
		}

		/**
		 * Route results are not used; this listener reacts only to geocode answers.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {

		}

	}

	/**
	 * This class to Search The medical stores around the selected location and
	 * display in the map by mark functions. The search location including the
	 * current location, home or work location.
	 */
	class MapSearchStoreTask extends
			AsyncTask<Long, Object, ArrayList<PharmacyInfo>> {

		/**
		 * Stays null when onPreExecute cancels the task for lack of a network.
		 */
		private ProgressDialog mProgressDialog;

		/**
		 * Network type 0 means no connection. cancel(true) here stops onPostExecute from running,
		 * so no progress dialog is opened in that case.
		 */
		@Override
		public void onPreExecute() {

			// 0: no network connection
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				cancel(true);
				Toast.makeText(
						getApplicationContext(),
						MapAroundActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			} else {
				// progress setting
				mProgressDialog = UIUtils.showProgressDialog(
						MapAroundActivity.this, R.string.progress_dialog_message);
			}
		}

		/**
		 * This function to do the async task
		 */
		@Override
		protected ArrayList<PharmacyInfo> doInBackground(Long... params) {

			// Runs on a worker thread and reads mSelectPoint, mCurrentPage and mDrugIdList as they
			// are when it starts.
			Log.d("map activity", "map search: " + mDrugIdList.size());

			// Get Medical Stores Inventory Info by passing the drug id and
			// current location
			JSONObject object = MedSearchTask.getStoreAround(
					mSelectPoint.getLatitudeE6(), mSelectPoint.getLongitudeE6(),
					DISTANCE_NEARBY, mCurrentPage, PAGE_SIZE, mDrugIdList);

			ArrayList<PharmacyInfo> retList = new ArrayList<PharmacyInfo>();

			if (object != null) {
				// "tn" is the total number of stores across all pages; optInt gives 0 when the key
				// is missing, which stops the paging.
				mTotalNum = object.optInt("tn");
				JSONArray array = object
						.optJSONArray("sellMedicineList");

				if (array != null) {

					for (int i = 0; i < array.length(); i++) {
						// opt returns null for an entry that cannot be read, and such entries are
						// skipped by the null check.
						JSONObject store = (JSONObject) array.opt(i);
						if (store != null) {
							PharmacyInfo pharmacyInfo = new PharmacyInfo(
									store);

							// The store's drugs are already in its mSaleDrugList; the array only tells
							// whether the store sells any of them.
							JSONArray drugObjectlist = store
									.optJSONArray("drugStoreSellMedicine");

							// 表示取到的人在搜索药品
							if (type == WITH_DRUG) {
								// In drug mode a store is kept only if its entry has the drug
								// array; in the other mode every store is kept.
								if (drugObjectlist != null) {
									retList.add(pharmacyInfo);
								}
							} else {
								retList.add(pharmacyInfo);
							}

						}
					}

					// Always returns a list. It is empty when the response or the store array is
					// missing.
					return retList;
				}
			}

			return retList;
		}

		/**
		 * Load new marks for the medical stores based on the returned info.
		 */
		@Override
		protected void onPostExecute(ArrayList<PharmacyInfo> result) {

			// Closes the progress dialog before any markers are added.
			UIUtils.dismissProgressDialog(mProgressDialog);

			if (result != null) {

				int pos = 0;
				// Markers are numbered by their final position in mStoreList. With one page of 200
				// already loaded, the first store of the next page gets index 200.
				int startIdx = mStoreList.size();
				int tn = mTotalNum;
				// The stores are appended before the markers are created, so every marker index is
				// valid for mStoreList.get.
				mStoreList.addAll(result);

				for (PharmacyInfo storeItem : result) {

					// set store name
					String name = storeItem.storeName;

					// set store kv and 24
					int kv = storeItem.isInsurance ? 1 : 0;
					int allDay = storeItem.isAllDay ? 1 : 0;

					int x = storeItem.latitude;
					int y = storeItem.longitude;

					// Picks one of four icons from the insurance and all-day flags: plain,
					// 24-hour, insured, or insured and 24-hour.
					int res = R.drawable.store;
					if (kv == 0) {
						if (allDay == 0) {
							res = R.drawable.store;
						} else {
							res = R.drawable.store_24;
						}
					} else {
						if (allDay == 0) {
							res = R.drawable.kv_store;
						} else {
							res = R.drawable.kv_24_store;
						}
					}

					MapOverlay markerOverlay = new MapOverlay(
							MapAroundActivity.this, mHandler, res, new GeoPoint(
									x, y), name, startIdx + pos);

					mMapview.getOverlays().add(markerOverlay);

					pos++;
				}

				// Redraw the mapview
				mMapview.invalidate();

				// Check and load all submit medical stores around the current
				// position.
				if (tn > mCurrentPage * PAGE_SIZE) {
					mCurrentPage++;
					new MapSearchStoreTask().execute();
				}
			}
		}
	}

}
