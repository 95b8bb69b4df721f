/*
 * Main search screen: it sends a typed query, a tapped hint or a scanned barcode to the result
 * screen, and it opens multi search. When the starting intent carries a purchase detail under
 * select_store_item, the screen switches to store mode: hints are hidden, the store name is shown
 * and the store detail is passed on with searches. Button listeners hand message codes to mHandler
 * through dispatchMessage, so handleMessage runs at once on the UI thread and holds the routing.
 * Barcode results come back through onActivityResult, either from the scanner or from manual
 * entry.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norteren.mobile.android.life.medcabinet.MedicineCabinetApplication;
import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.data.ProfessionalInfoDetail;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

/**
 * 主查询画面:
 * text search, query hints, barcode scanning and multi search,
 * optionally limited to the drug store passed as "select_store_item".
 * 
 * R.id.title_header: title bar.
 */
public class MedSearchActivity extends BaseActivity {
	private static final String LOG_TAG = "MedSearchActivity";
	private static String[] typeStr = null;

	private PhurchaseDetail mPhurchaseDetail = null;
	/**
	 * -1 means no store. onCreate sets it to the store's pharmacyId in store mode, and searches
	 * attach the store detail only when it differs from -1.
	 */
	private long mStoreId = -1;
	/**
	 * Passed as back_hint to the result and multi search screens. It names either the general
	 * search tab or the store search.
	 */
	private String mTitleStr = null;

	private EditText mQueryEditText = null;
	private ImageView mSearchBtn = null;
	private LinearLayout mScannerBtn = null;
	private Button mMultiSearchBtn = null;
	private Button mBackBtn = null;
	private RelativeLayout mTitleHeaderLayout = null;
	private TextView mSearchStoreTv = null;
	private LinearLayout mMainLayout = null;

	private ProfessionalInfoDetail mDetails = null;
	private LinearLayout mSearchBoxLayout = null;
	private RelativeLayout mQueryLayout = null;
	private TextView[] mQueryHintTvs = null;

	/**
	 * The tapped hint's own text becomes the query. No store is attached, and store mode hides the
	 * hints anyway.
	 */
	private View.OnClickListener mQueryHintSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MedSearchActivity.this, MedSearchResultActivity.class);
			intent.putExtra("query", ((TextView)v).getText().toString());
			intent.putExtra("back_hint", mTitleStr);
			startActivity(intent);
		}
	};

	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// dispatchMessage runs handleMessage at once on the calling thread. Codes are search
			// (with the query), scanner, back and multi search.
			mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_SEARCH, mQueryEditText.getText().toString()));
		}
	};

	private View.OnClickListener mScannerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_SCANNER));
		}
	};
	
	private View.OnClickListener mMultiSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_MULTI_SEARCH));
		}
	};

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a store, this button is drawn as a settings icon in onCreate and opens
			// MorePageActivity. In store mode it finishes and returns to the caller.
			if (mPhurchaseDetail == null) {
				Intent intent = new Intent( MedSearchActivity.this, MorePageActivity.class );
				startActivity( intent );
			} else {
				mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_BACK));
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询
			case Utils.MESSAGE_SEARCH:
				// A missing or blank query, such as three spaces, opens nothing.
				if (msg.obj != null) {
					String query = (String) msg.obj;
					if (query.trim().length() <= 0) {
						return;
					}

					Intent intent = new Intent();
					if (mStoreId != -1) {
						 intent.putExtra("select_store_item", mPhurchaseDetail);
					}
					intent.setClass(MedSearchActivity.this, MedSearchResultActivity.class);
					intent.putExtra("query", query);
					intent.putExtra("back_hint", mTitleStr);
					startActivity(intent);
				}
				break;
			// 二维码扫描
			case Utils.MESSAGE_SCANNER:
				// SCANNER_RESULT_CODE marks the scanner result in onActivityResult.
				Intent intent = new Intent();
				intent.setAction("com.google.zxing.client.android.SCAN");
				intent.setClass(MedSearchActivity.this, CaptureActivity.class);
				startActivityForResult(intent, Utils.SCANNER_RESULT_CODE);
				break;
			// 返回上一个画面
			case Utils.MESSAGE_BACK:
				finish();
				break;
			// multi query
			case Utils.MESSAGE_MULTI_SEARCH:
				// This reuses the variable declared under the scanner case, because switch cases
				// share one scope.
				intent = new Intent();
				// In store mode, multi search gets both the store id and the store detail.
				if (mStoreId != -1) {
					intent.putExtra("store_id", mStoreId);
					intent.putExtra("select_store_item", mPhurchaseDetail);
				}
				intent.setClass(MedSearchActivity.this, MedMultiSearchActivity.class);
				intent.putExtra("back_hint", mTitleStr);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void initLayout() {
		mBackBtn = (Button) findViewById(R.id.back);
		mSearchBtn = (ImageView) findViewById(R.id.search_bar);
		mScannerBtn = (LinearLayout) findViewById(R.id.scanner);
		mMultiSearchBtn = (Button) findViewById(R.id.multi_search);
		mQueryEditText = (EditText) findViewById(R.id.search_box);
		mTitleHeaderLayout = (RelativeLayout) findViewById(R.id.title_header);
		mSearchStoreTv = (TextView) findViewById(R.id.drugstore_name);
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);

		mScannerBtn.setOnClickListener(mScannerListener);
		mSearchBtn.setOnClickListener(mSearchListener);
		mMultiSearchBtn.setOnClickListener(mMultiSearchListener);
		mBackBtn.setOnClickListener(mBackListener);

		mQueryLayout = (RelativeLayout) findViewById(R.id.search_hint_box);
		mSearchBoxLayout = (LinearLayout) findViewById(R.id.new_search_box_layout);
		// Ten hint views, all sharing mQueryHintSearchListener. Each id must exist in the layout,
		// or the loop fails on a null view.
		mQueryHintTvs = new TextView[10];
		mQueryHintTvs[0] = (TextView) findViewById(R.id.btn_hint_1);
		mQueryHintTvs[1] = (TextView) findViewById(R.id.btn_hint_2);
		mQueryHintTvs[2] = (TextView) findViewById(R.id.btn_hint_3);
		mQueryHintTvs[3] = (TextView) findViewById(R.id.btn_hint_4);
		mQueryHintTvs[4] = (TextView) findViewById(R.id.btn_hint_5);
		mQueryHintTvs[5] = (TextView) findViewById(R.id.btn_hint_6);
		mQueryHintTvs[6] = (TextView) findViewById(R.id.btn_hint_7);
		mQueryHintTvs[7] = (TextView) findViewById(R.id.btn_hint_8);
		mQueryHintTvs[8] = (TextView) findViewById(R.id.btn_hint_9);
		mQueryHintTvs[9] = (TextView) findViewById(R.id.btn_hint_10);
		for (TextView tv : mQueryHintTvs) {
			tv.setOnClickListener(mQueryHintSearchListener);
		}
		
		// extra bottom padding on high density screens
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At xhdpi density and above, the main layout gets 30 pixels of bottom padding.
        if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH){
        	mMainLayout.setPadding(0, 0, 0, 30);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.med_search_layout);
		// keep the soft keyboard hidden on start.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initLayout();
		// The store detail decides the mode. Both branches set mTitleStr, which later intents pass
		// on as back_hint.
		mPhurchaseDetail = getIntent().getParcelableExtra("select_store_item");
		if (mPhurchaseDetail == null) {
			// search not limited to a store
			mSearchStoreTv.setVisibility(View.GONE);
			mTitleStr = getString(R.string.tab1);
			mBackBtn.setBackgroundResource(R.drawable.new_setting);
		} else {
			mQueryLayout.setVisibility(View.GONE);
			mBackBtn.setVisibility(View.VISIBLE);
			mBackBtn.setText(R.string.back);
			String backHint = getIntent().getStringExtra("back_hint");
			if (backHint != null && backHint.trim().length() > 0) {
			}

			mStoreId = mPhurchaseDetail.pharmacyId;
			Log.d(LOG_TAG, "store id : " + mStoreId);
			mSearchStoreTv.setVisibility(View.VISIBLE);
			mSearchStoreTv.setText(Utils.makeGrayBlueGrayText(getString(R.string.pre_search)
					, mPhurchaseDetail.pharmaceName
					, getString(R.string.end_search)));
			mTitleHeaderLayout.setBackgroundResource(R.drawable.new_search_in_store);
			mTitleStr = getString(R.string.med_search_store);
		}

	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Sets tab index 0 in the shared application field each time this screen returns to the
		// foreground.
		MedicineCabinetApplication.current_tab = 0;
		
		// make the search box background transparent.
		if (mPhurchaseDetail != null){
			mSearchBoxLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled scan or entry opens nothing.
		if (resultCode == RESULT_OK) {
			// The scanner, then manual barcode entry.
			if (requestCode == Utils.SCANNER_RESULT_CODE) {
				if (data != null) {
					// The code uses barCode without a null check, so the scanner must put
					// SCAN_RESULT in every OK result.
					String barCode = data.getStringExtra("SCAN_RESULT");
					
					// The scanner returns "manual_scanner" to ask for manual entry. That screen's
					// result comes back with MANUAL_SCANNER_RESULT_CODE.
					if (barCode.equals("manual_scanner")){
						Intent intent = new Intent();
						intent.setClass(this, ManualScannerActivity.class);
						intent.putExtra("back_hint", getString(R.string.tab1));
						startActivityForResult(intent, Utils.MANUAL_SCANNER_RESULT_CODE);
					} else {
						Intent intent = new Intent();
						// Barcode searches send item_type 103 with the code as the query, and the
						// manual entry path sends the same value.
						intent.putExtra("item_type", 103);
						intent.putExtra("query", barCode);
						if (mStoreId != -1) {
							intent.putExtra("select_store_item", mPhurchaseDetail);
						}
						intent.setClass(MedSearchActivity.this, MedSearchResultActivity.class);
						intent.putExtra("back_hint", mTitleStr);
						startActivity(intent);
					}
				}

			} else if (requestCode == Utils.MANUAL_SCANNER_RESULT_CODE) {
				if (data != null) {
					String barCode = data.getStringExtra("barcode");
					// Manual entry reports failure with the text manual_scanner_failed, and then
					// nothing opens. Otherwise the entered code is sent as the query.
					if (!barCode.equals("manual_scanner_failed")){
						Intent intent = new Intent();
						intent.putExtra("query", barCode);
						intent.putExtra("item_type", 103);

						intent.setClass(MedSearchActivity.this, MedSearchResultActivity.class);
						intent.putExtra("back_hint", mTitleStr);
						startActivity(intent);
					}
				}
			}
		}
	}
}
