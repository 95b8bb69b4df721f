/*
 * Shows one saved purchase: pharmacy details, a row per drug with its price, and a driving route
 * on a Baidu map. The record comes either ready-made in the "details" parcelable extra or, when an
 * int "id" extra is present, from RetrievePhurchaseDetailTask, whose onPostExecute calls initUI.
 * initUI fills the views and starts an MKSearch driving search; MapSearchListener receives the
 * result and draws it on mRouteMapview. The collect button runs ToggleCollectionTask, which flips
 * mPhurchaseDetail.isCollected and may replace id. A bottom hover bar slides in and out and jumps
 * to StartActivity tabs.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.norteren.mobile.android.life.medcabinet.MedicineCabinetApplication;
import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.task.CollectionInfoAPI;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

/**
 * Extends MapActivity so that initMapActivity can bind the shared map manager before the layout's
 * MapView and the MKSearch are used.
 */
public class PhurchaseDetailActivity extends MapActivity {
	private Button btnDetailBack;
	private Button btnDetailCollect;
	private FrameImageView ivPharmacyImage;
	private TextView tvPhrmacyName;
	private TextView tvPharmacyDepict;
	private TextView tvPharmacyAddress;
	private TextView tvPharmacyPhoneNum;
	private TextView tvPharmacyPhoneNumHint;
	private ImageView ivPhoneCall;
	private TextView tvTime;
	private TextView tvTotal;
	private LinearLayout mLinearLayout;
	private ImageView ivDiverLine;
	/**
	 * Shared by initUI, the call button and both tasks; it stays null until it is set from the
	 * intent extra or by the fetch task.
	 */
	private PhurchaseDetail mPhurchaseDetail;
	private RetrievePhurchaseDetailTask mRetrievePhurchaseDetailTask;
	private boolean hasRecordId = false;
	/**
	 * Holds -1 when no record id was passed. After a successful add it is replaced by the server's
	 * chId, so a later delete targets the record just created.
	 */
	private int id;
	private Intent intent;
	private String mobId;
	private ToggleCollectionTask mToggleCollectionTask;
    private LinearLayout mBuyRouteLayout = null;
	private MapView mRouteMapview = null;
	private GeoPoint mStartPoint = null;
	private GeoPoint mEndPoint = null;
	/**
	 * Taken from the application at field initialization; onCreate starts it only when it is
	 * non-null.
	 */
	private BMapManager mBMapManager = MedicineCabinetApplication.getMapManagerInstance();
	private MapSearchListener mSearchListener = null;
	private MKSearch mMapSearch = null;
	private MapController mMapCtrl = null;

	protected Button mHoverTool;
	protected LinearLayout mLlHoverTool;
	protected Button mGoTab1;
	protected Button mGoTab2;
	protected Button mGoTab3;
	protected Button mGoTab4;
	protected Button mGoTab5;
	/**
	 * True while the hover bar is shown; each click on mHoverTool flips it.
	 */
	protected boolean mIsShow = false;
	protected Animation mShow;
	protected Animation mDisappear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initHoverTool and the view lookups below use
		// findViewById.
		setContentView(R.layout.phurchase_detail_layout);
		
		initHoverTool();
		
		super.initMapActivity(mBMapManager);
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		mSearchListener = new MapSearchListener();
		mMapSearch = new MKSearch();
		// Driving search results from this MKSearch arrive in mSearchListener.
		mMapSearch.init(mBMapManager, mSearchListener);
		
		intent = getIntent();
		// A missing "id" extra yields the default -1, which selects the parcelable path.
		id = intent.getIntExtra("id", -1);
		if (id == -1) {
			mPhurchaseDetail = getIntent().getParcelableExtra("details");
		} else {
			hasRecordId = true;
		}
		btnDetailBack = (Button)findViewById(R.id.phurchase_detail_back);
		btnDetailCollect = (Button)findViewById(R.id.phurchase_detail_collect);
		ivPharmacyImage = (FrameImageView)findViewById(R.id.phurchase_detail_pharmacy_image);
		tvPhrmacyName = (TextView)findViewById(R.id.phurchase_detail_pharmacy_name);
		tvPharmacyDepict = (TextView)findViewById(R.id.phurchase_detail_pharmacy_depict);
		tvPharmacyAddress = (TextView)findViewById(R.id.phurchase_detail_pharmacy_address);
		tvPharmacyPhoneNum = (TextView)findViewById(R.id.phurchase_detail_phone_num);
		tvPharmacyPhoneNumHint = (TextView)findViewById(R.id.phurchase_detail_phone_num_hint);
		ivPhoneCall = (ImageView)findViewById(R.id.phurchase_detail_call);
		tvTime = (TextView)findViewById(R.id.phurchase_detail_time);
		tvTotal = (TextView)findViewById(R.id.phurchase_detail_total);
		mLinearLayout = (LinearLayout)findViewById(R.id.phurchase_detail_list);
		mBuyRouteLayout = (LinearLayout) findViewById(R.id.buy_route_layout);
		mRouteMapview = (MapView) findViewById(R.id.buy_route);
		ivDiverLine = (ImageView) findViewById(R.id.diver_line);
		mMapCtrl = mRouteMapview.getController();
		// Zoom is fixed at 15 before any route is drawn; the listener only recenters and keeps
		// this zoom.
		mMapCtrl.setZoom(15);
		initListener();
		// The device IMEI is kept here to be sent with a collect request.
		mobId = Utils.getMobileIMEI(this);
		// hasRecordId is true only when a record id was passed, in which case the detail is fetched
		// first and rendered in the task's onPostExecute.
		if (hasRecordId) {
			doGetInfo();
		} else {
			initUI(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}
	/**
	 * Renders mPhurchaseDetail, which must already be set, and then queries the route. The context
	 * argument is used only for the description strings.
	 */
	private void initUI(Context context) {
		String depict = "";
		float total = 0;
		ViewHolder holder = new ViewHolder();
		ImageDownloader mImageDownloader = ImageDownloader.getInstance(this);
		tvPhrmacyName.setText(mPhurchaseDetail.pharmaceName);
		// An isInsurance of 0 gives the isNotKV text, and any other value gives isKV. The allday
		// text is appended only when isAllDay is exactly 1.
		if (mPhurchaseDetail.isInsurance == 0) {
			depict = depict + context.getResources().getString(R.string.isNotKV);
		} else {
			depict = depict + context.getResources().getString(R.string.isKV);
		}
		if (mPhurchaseDetail.isAllDay == 1) {
			depict = depict + context.getResources().getString(R.string.allday);
		}
		tvPharmacyDepict.setText(depict);
		tvPharmacyAddress.setText(mPhurchaseDetail.pharmacyAddress);
		// A type of 0 labels the number with send_telephone; every other type uses telephone.
		if (mPhurchaseDetail.type == 0) {
			tvPharmacyPhoneNumHint.setText(R.string.send_telephone);
		} else {
			tvPharmacyPhoneNumHint.setText(R.string.telephone);
		}
		tvPharmacyPhoneNum.setText(mPhurchaseDetail.telephone);
		// The default type is set on the shared downloader just before this request.
		mImageDownloader.setDefaultType(2);
		mImageDownloader.download(mPhurchaseDetail.pharmacyUrl, ivPharmacyImage);
		tvTime.setText(mPhurchaseDetail.time);
		// Sets the collect button label from isCollected, which the toggle task later changes.
		initCollectionButton();
	
		// Each drug gets a newly inflated row inserted at index i. The single holder only keeps
		// the current row's views while that row is filled.
		for (int i = 0; i < mPhurchaseDetail.drugList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.phurchase_detail_item_layout, null);
			holder.tvDrugName = (TextView)view.findViewById(R.id.phurchase_detail_item_drug_name);
			holder.tvDrugFactory = (TextView)view.findViewById(R.id.phurchase_detail_item_drug_factory);
			holder.tvDrugPrice = (TextView)view.findViewById(R.id.phurchase_detail_item_drug_price);
			holder.tvDrugName.setText(mPhurchaseDetail.drugList.get(i).drugName);
			holder.tvDrugFactory.setText(mPhurchaseDetail.drugList.get(i).drugFactory);
			holder.tvDrugPrice.setText("￥" + String.valueOf(mPhurchaseDetail.drugList.get(i).drugPrice));
			// Prices add up as a float, which the total line formats below.
			total = total + mPhurchaseDetail.drugList.get(i).drugPrice;// 总价格
			mLinearLayout.addView(view, i);
		}
		// The total row and its divider appear only for two or more drugs. For example, prices
		// 12.5 and 7.5 give a formatted total of 20.00. With one drug, the total would repeat its
		// price.
		if (mPhurchaseDetail.drugList.size() > 1) { // 添加总价格
			tvTotal.setVisibility(View.VISIBLE);
			ivDiverLine.setVisibility(View.VISIBLE);
			tvTotal.setText(String.format(getResources().getString(R.string.phurchase_detail_total), total));
		}
		// 查询路线
		mStartPoint = new GeoPoint(mPhurchaseDetail.startPointX, mPhurchaseDetail.startPointY);
		// Kept in a field because MapSearchListener recenters the map on mStartPoint once the
		// route arrives.
		mEndPoint = new GeoPoint(mPhurchaseDetail.endPointX, mPhurchaseDetail.endPointY);
		MKPlanNode start = new MKPlanNode();
		start.pt = mStartPoint;
		MKPlanNode end = new MKPlanNode();
		end.pt = mEndPoint;
		mMapSearch.setDrivingPolicy(0);
		// Only the two points are given, with null in the city arguments. The call returns at
		// once, and the result comes later through onGetDrivingRouteResult.
		mMapSearch.drivingSearch(null, start, null, end);
	}
	
	/**
	 * Answers MapActivity with false, whatever route overlay is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Only the driving callback does work; the other search callbacks are left empty.
	 */
	class MapSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			// A null result is ignored, and the error code is not read.
			if (result != null) {
				RouteOverlay routeOverlay = new RouteOverlay(PhurchaseDetailActivity.this, mRouteMapview);
				// Only the first route of the first plan is drawn. If either is missing, no
				// overlay is added, but the map still recenters.
				if ((result.getPlan(0) != null) && (result.getPlan(0).getRoute(0) != null)) {
					routeOverlay.setData(result.getPlan(0).getRoute(0));
					mRouteMapview.getOverlays().add(routeOverlay);
				} 
				mMapCtrl.animateTo(mStartPoint);
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		
	}
		
	private void initListener() {
		btnDetailBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		btnDetailCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doCollectInfo();
			}
			
		});
		ivPhoneCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before the detail is loaded does nothing. Types 0 and 1 log different
				// analytics events; any other type logs none but still places the call.
				if (mPhurchaseDetail != null) {
					if(mPhurchaseDetail.type == 0) {
						MobclickAgent.onEvent(PhurchaseDetailActivity.this, "jw_store_call");
					}else if(mPhurchaseDetail.type == 1) {
						MobclickAgent.onEvent(PhurchaseDetailActivity.this, "jx_store_call");
					}
					Uri callUri = Uri.parse("tel:" + mPhurchaseDetail.telephone);
					// ACTION_CALL dials straight away instead of opening the dialer, which needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, callUri);
					startActivity(intent);
				}
			}
			
		});
	}
	
	private void doCollectInfo() {
		// An AsyncTask instance runs only once, so a new task is made per click. A click while one
		// is still running is dropped.
		if(mToggleCollectionTask == null || mToggleCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
			mToggleCollectionTask = new ToggleCollectionTask(this);
			mToggleCollectionTask.execute();
		}
	}
	
	public void initCollectionButton() {
		if(mPhurchaseDetail != null && mPhurchaseDetail.isCollected) {
			btnDetailCollect.setText(R.string.info_detail_delete);
		} else {
			btnDetailCollect.setText(R.string.info_detail_collection);
		}
	}
	
	public void doGetInfo() {
		// The same single-run guard as doCollectInfo; a request made while a fetch is running is
		// only logged.
		if(mRetrievePhurchaseDetailTask == null || mRetrievePhurchaseDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrievePhurchaseDetailTask = new RetrievePhurchaseDetailTask(this);
			mRetrievePhurchaseDetailTask.execute();		
			Log.d("tga", "execute");
		} else {
			Log.d("tga", "still running cannnot execute");
		}
	}
	
	private class RetrievePhurchaseDetailTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private JSONObject jsonObject;
		private ProgressDialog mProgressDialog;

		public RetrievePhurchaseDetailTask(Context context) {
			this.context = context;
		}

		@Override
		public void onPreExecute() {
            // With no network the task is cancelled before its background work. AsyncTask then
            // skips onPostExecute, so the views stay unfilled.
            if(NetworkUtil.getNetworkType(context) == 0) {
            	cancel(true);
            	Toast.makeText(context, PhurchaseDetailActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread. mPhurchaseDetail is built from any non-null reply, whatever
			// its status.
			jsonObject = CollectionInfoAPI.getPhurchaseInfoDetail(id);
			if (jsonObject != null) {
				mPhurchaseDetail = new PhurchaseDetail(jsonObject);
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (jsonObject != null) {
				// The views are filled only when status equals Utils.RESPONSE_OK; otherwise the
				// screen stays blank without a message.
				if (jsonObject.optInt("status") == Utils.RESPONSE_OK) {
					initUI(context);
				}
			}
		}
		
	}
	
	private class ToggleCollectionTask extends AsyncTask<Void, Void, Void> {
		private JSONObject jsonObject;
		private Context context;
		private ProgressDialog mProgressDialog;
		
		public ToggleCollectionTask(Context context) {
			this.context = context;
		}

		@Override 
		public void onPreExecute() {
            if(NetworkUtil.getNetworkType(context) == 0) {
            	cancel(true);
            	Toast.makeText(context, PhurchaseDetailActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			if (mPhurchaseDetail != null) {
				// Delete sends id, which is either the record id from the intent or the chId saved
				// by a previous add.
				if (mPhurchaseDetail.isCollected) {  // 删除
					jsonObject = CollectionInfoAPI.DeletePhurchaseInfo(id);
				} else { // 添加
					String str = joinDrugIds();
					// Add sends the pharmacy id, the comma-joined drug ids, the device IMEI and
					// both route points.
					jsonObject = CollectionInfoAPI.CollectPhurchaseInfo(mPhurchaseDetail.pharmacyId, str, mobId, mPhurchaseDetail.startPointX, mPhurchaseDetail.startPointY, mPhurchaseDetail.endPointX, mPhurchaseDetail.endPointY);
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (jsonObject != null) {
				if (jsonObject.optInt("status") == Utils.RESPONSE_OK) {
					// The flag flips only on an OK status; on failure the button label and id stay
					// as they were.
					mPhurchaseDetail.isCollected = !mPhurchaseDetail.isCollected;
					initCollectionButton();
					if (mPhurchaseDetail.isCollected) {// 添加成功之后再添加以下代码
						Toast.makeText(context, R.string.collection_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Only the add path broadcasts this action; the delete path reports
						// through setResult instead.
						intent.setAction("add.new.phurchase.collection");
						context.sendBroadcast(intent);
						// optInt gives 0 if chId is absent, and a later delete would then use 0.
						id = jsonObject.optInt("chId");
					} else {// 收藏删除
						Toast.makeText(context, R.string.delete_collection_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// RESULT_OK with an empty intent reaches the caller when this activity
						// finishes.
						setResult(RESULT_OK, intent);
					}
				}
			}
		}
		
		/**
		 * Joins the drug ids with commas and no trailing comma. The loop stops one short of the
		 * end, and the last id is appended after it: ids 3, 8 and 11 give "3,8,11", and a single
		 * id 5 gives "5".
		 */
		private String joinDrugIds() {
			int i = 0;
			String str = "";
			int len = mPhurchaseDetail.drugList.size();
			for (; i < len - 1; i++) {
				str = str + mPhurchaseDetail.drugList.get(i).drugId + ",";
			}
			str = str + mPhurchaseDetail.drugList.get(i).drugId; 
			return str;
		}
	}

	/**
	 * Holds the three views of the drug row being filled in initUI.
	 */
	static class ViewHolder {
		public TextView tvDrugName;
		public TextView tvDrugFactory;
		public TextView tvDrugPrice;
	}
	
	/**
	 * 底部悬浮条相关操作
	 */
	protected void initHoverTool() {
		// The bar starts hidden, with the up arrow on the toggle button.
		mHoverTool = (Button) findViewById(R.id.hover_tool);
		mHoverTool.setBackgroundResource(R.drawable.hover_tool_up);
		
		mGoTab1 = (Button) findViewById(R.id.go_tab_1);
		mGoTab2 = (Button) findViewById(R.id.go_tab_2);
		mGoTab3 = (Button) findViewById(R.id.go_tab_3);
		mGoTab4 = (Button) findViewById(R.id.go_tab_4);
		mGoTab5 = (Button) findViewById(R.id.go_tab_5);
		
		mLlHoverTool = (LinearLayout) findViewById(R.id.hover_tool_layout);
		mLlHoverTool.setVisibility(View.GONE);
		
		mHoverTool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When hiding, the disappear animation starts and the view is then set to GONE.
				// When showing, the view is made VISIBLE before its animation, so the animation
				// runs on a shown view.
				if (mIsShow) {
					mHoverTool.setBackgroundResource(R.drawable.hover_tool_up);
					mLlHoverTool.startAnimation(mDisappear);
					mLlHoverTool.setVisibility(View.GONE);
				} else {
					mHoverTool.setBackgroundResource(R.drawable.hover_tool_down);
					mLlHoverTool.setVisibility(View.VISIBLE);
					mLlHoverTool.startAnimation(mShow);
				}

				mIsShow = !mIsShow;
			}
		});
		
		// Both calls run during onCreate, so the tab icons are set and mShow and mDisappear are
		// loaded before the first click can use them.
		initHoverToolUI();
		initAnimation();

		mGoTab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tabs are passed as positions 0 to 4, in button order.
				goToTabHost(0);
			}
		});
		
		mGoTab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToTabHost(1);
			}
		});
		
		mGoTab3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToTabHost(2);
			}
		});
		
		mGoTab4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToTabHost(3);
			}
		});
		
		mGoTab5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToTabHost(4);
			}
		});
	}
	
	private void initHoverToolUI() {
		// Each current_tab value from 0 to 4 marks its own tab pressed and the rest default. Any
		// other value leaves the backgrounds from the layout.
		if (MedicineCabinetApplication.current_tab == 0) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_pressed);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 1) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_pressed);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 2) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_pressed);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 3) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_pressed);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 4) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_pressed);
		}
	}
	
	private void goToTabHost(int pos) {
		Intent intent = new Intent(PhurchaseDetailActivity.this, StartActivity.class);
		// If StartActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
		// above it, this one included, and the tab_pos extra goes with the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_pos", pos);
		startActivity(intent);
	}

	private void initAnimation() {
		mShow = AnimationUtils.loadAnimation(this, R.anim.hover_tool_show);
		// setFillAfter keeps each animation's end state after it finishes, instead of snapping
		// back to the start.
		mShow.setFillAfter(true);

		mDisappear = AnimationUtils.loadAnimation(this, R.anim.hover_tool_disappear);
		mDisappear.setFillAfter(true);
	}
}
