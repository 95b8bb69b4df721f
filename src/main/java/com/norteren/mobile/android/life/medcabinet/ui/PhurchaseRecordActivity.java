/*
 * Shows the device's purchase records as a paged list, fetched 15 rows per page using the device
 * IMEI as the key. doGetInfo starts a RetrievePhurchaseRecordListTask. Its onPreExecute resets or
 * advances the shared pageNum, its doInBackground fetches and parses one page, and its
 * onPostExecute appends that page and switches between the list and the empty placeholder. A fresh
 * load runs on create and whenever the "add.new.phurchase.collection" broadcast arrives. Further
 * pages come from the list footer or its last row, and a row whose detail screen returns a
 * successful result with data is removed here.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.PhurchaseInfoAdapter;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseInfo;
import com.norteren.mobile.android.life.medcabinet.task.CollectionInfoAPI;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhurchaseRecordActivity extends BaseActivity 
						implements CollectionParcelActivity.OnTabActivityResultListener{
	
	/**
	 * Page to request next. A fresh load sets it to 1, a "more" load raises it before fetching,
	 * and a failed "more" load lowers it again.
	 */
	private int pageNum = 1;
	private final int DIRECT_INFO_COUNT = 15;
	private String mobId;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Set by the broadcast so the next onResume redraws the adapter from mPhurchaseInfoList;
	 * cleared after that redraw.
	 */
	private boolean mRefresh = false;
	public static final int INFO_GET = 0;
	public static final int INFO_GET_MORE = 1;
	private LinearLayout llPhurchaseRecordNull;
	
	private RetrievePhurchaseRecordListTask mRetrievePhurchaseRecordListTask;
	private JikeListView mListView;
	private ArrayList<PhurchaseInfo> mPhurchaseInfoList;
	private PhurchaseInfoAdapter mPhurchaseInfoAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phurchase_record_layout);
		llPhurchaseRecordNull = (LinearLayout)findViewById(R.id.phurchase_record_null);
		initPhurchaseRecordList();
		mobId = Utils.getMobileIMEI(this);
		// Any matching broadcast reloads from page 1 for as long as the receiver stays registered,
		// which ends in onDestroy.
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				doGetInfo(INFO_GET);
				mRefresh = true;
			}

		};

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("add.new.phurchase.collection");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		doGetInfo(INFO_GET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRefresh) {
			mPhurchaseInfoAdapter.refresh(mPhurchaseInfoList);
			mRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			// Pairs with the registration in onCreate; a receiver left registered would outlive
			// the activity.
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	private void initPhurchaseRecordList() {
		mListView = (JikeListView)findViewById(R.id.phurchase_record_list);
		mPhurchaseInfoList = new ArrayList<PhurchaseInfo>();
		mPhurchaseInfoAdapter = new PhurchaseInfoAdapter(this, mPhurchaseInfoList);
		mListView.setAdapter(mPhurchaseInfoAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View view,int position, long id) {
				// Rows outside the adapter's range give null here and go to specialItemClicked
				// instead of the detail screen.
				PhurchaseInfo mPhurchaseInfo = getPhurchaseInfo(position);
				if (mPhurchaseInfo == null) {
					specialItemClicked(position);
				}else {
					Intent intent = new Intent(PhurchaseRecordActivity.this, PhurchaseDetailActivity.class);
					intent.putExtra("id", mPhurchaseInfo.id);
					intent.putExtra("back_hint", getResources().getString(R.string.phurchase_info));
					// The request code is the row position. The parent tab activity starts the
					// screen, so the result comes back through onTabActivityResult, which removes
					// the row at that position.
					getParent().startActivityForResult(intent, position);
				}
			}
	     });
		
		mListView.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {
			public void onRefresh() {
				doGetInfo(INFO_GET_MORE);
			}
		});
	}
	
	private void specialItemClicked(int position) {
		// Only the list view's last position starts a "more" load. For example, if the list view
		// counts 16 rows over 15 records, clicking position 15 falls outside the adapter, equals
		// 16 - 1, and loads the next page.
		int count = mListView.getCount();
		if (position == count-1) { 
			doGetInfo(INFO_GET_MORE);
		}
	}
	
	private PhurchaseInfo getPhurchaseInfo(int position) {
		if (position >= 0 && position<mPhurchaseInfoAdapter.getCount()) {
			return (PhurchaseInfo)mPhurchaseInfoAdapter.getItem(position);
		}
		return null;
	}
	
	private void doGetInfo(int flag) {
		// At most one task runs at a time. A request made while one is RUNNING is dropped, not
		// queued, so a footer pull during a reload does nothing.
		if (mRetrievePhurchaseRecordListTask == null || mRetrievePhurchaseRecordListTask.getStatus() != RetrievePhurchaseRecordListTask.Status.RUNNING) {
			mRetrievePhurchaseRecordListTask = new RetrievePhurchaseRecordListTask(this, flag);
			mRetrievePhurchaseRecordListTask.execute();
		}
	}
	
	private class RetrievePhurchaseRecordListTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		JSONObject jsonObject;
		int getInfoFlag;
		private Context context;
		private ArrayList<PhurchaseInfo> list = new ArrayList<PhurchaseInfo>();
		
		public RetrievePhurchaseRecordListTask(Context context, int flag) {
			this.context = context;
			this.getInfoFlag = flag;
		}

		@Override
		public void onPreExecute() {

			int nwType = NetworkUtil.getNetworkType(context);
			
			// A network type of 0 is treated as offline. The task is cancelled before pageNum or
			// the list change, so paging state stays as it was; only the footer refresh ends.
			if (nwType == 0) {
				this.cancel(true);
				mListView.onRefreshComplete();
				Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A fresh load empties the shown list before the fetch, so old rows never mix with
			// page 1. A "more" load moves pageNum on, e.g. from 2 to 3, before doInBackground
			// reads it.
			if (getInfoFlag == INFO_GET) {
				pageNum = 1;
				mPhurchaseInfoList.clear();
				mPhurchaseInfoAdapter.refresh(mPhurchaseInfoList);
			}else if(getInfoFlag == INFO_GET_MORE) {
				pageNum++;
			}
		}

		protected Void doInBackground(Void... unused) {
			// Runs off the UI thread and fills only the task's own list; the shared list is
			// changed in onPostExecute on the UI thread.
			jsonObject = CollectionInfoAPI.getPhurchaseInfoList(pageNum, DIRECT_INFO_COUNT, mobId);
			if (jsonObject != null) {
				JSONArray mJsonArray = jsonObject.optJSONArray("buyDrugList");
				// New rows are appended in onPostExecute, so the list keeps every page loaded so far.
				if (mJsonArray != null && mJsonArray.length()>=0) {
					int len = mJsonArray.length();
					for(int i=0;i<len;i++){
						list.add(new PhurchaseInfo(mJsonArray.optJSONObject(i)));
					}
				}
			}
			
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			// Any answer ends the footer refresh; a "more" that loaded nothing gives its page back.
			mListView.onRefreshComplete();
			// For example, with pageNum raised from 2 to 3, a failed page 3 sets it back to 2, so
			// the next pull asks for page 3 again.
			if (getInfoFlag == INFO_GET_MORE && (jsonObject == null || jsonObject.optInt("status") != Utils.RESPONSE_OK)) {
				pageNum--;
			}
			if(jsonObject != null){
				// Status 0 shows the list. Status 100 shows the empty placeholder, unless earlier
				// pages are shown. Any other status leaves the views as they are.
				if(jsonObject.optInt("status") == Utils.RESPONSE_OK){
					mListView.setVisibility(View.VISIBLE);
					llPhurchaseRecordNull.setVisibility(View.GONE);
					mPhurchaseInfoList.addAll(list);
					mPhurchaseInfoAdapter.refresh(mPhurchaseInfoList);
				}else if(jsonObject.optInt("status") == 100 && mPhurchaseInfoList.isEmpty()){
					llPhurchaseRecordNull.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}
	}

	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode = position
		if (resultCode == RESULT_OK) {
			if (data != null) {
				mPhurchaseInfoList.remove(requestCode);
				mPhurchaseInfoAdapter.refresh(mPhurchaseInfoList);
				
				// Removing the last row swaps in the empty placeholder, just as a status-100
				// answer would.
				if(mPhurchaseInfoList.size() == 0){
					llPhurchaseRecordNull.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}
	}
}
