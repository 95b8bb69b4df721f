/*
 * Shows one pharmacy's details and lets the user route to it, call it, open its recommended drugs
 * or open its comments. onCreate takes a PharmacyInfo and the caller's coordinates from the
 * intent, then runs MedStoreDetailsTask when the store has an id. The task checks the network and
 * shows a progress dialog, then fetches the store JSON in the background and fills the views on
 * the UI thread. A successful fetch overwrites the shared fields mPharmacyInfo, mRcommendDrugName
 * and mRecommendNum. Every click listener reads mPharmacyInfo and starts another activity or a
 * phone call from it.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class MedStoreDetailsActivity extends HoverToolActivity {
	private TextView mMedStoreNameTv = null;
	private TextView mIsKVTv = null;
	private TextView mIs24Tv = null;
	private FrameImageView mMedStoreImg = null;
	private LinearLayout mRatingLayout = null;
	private RatingBar mRatingBar = null;
	private ImageView mFindMoreImg = null;
	private TextView mRecommendTv = null;
	private ImageView mRecommendMoreImg = null;
	private TextView mIntroductionTv = null;
	private TextView mTelephoneHintTv = null;
	private TextView mTelphoneTv = null;
	private Button mBackBtn = null;
	private ImageView mTelCallBtn = null;
	private Button mSaveBtn = null;
	
	/**
	 * Filled only by a successful fetch; mRecommendNum stays 0 otherwise, which shows "none" and
	 * leaves the recommend text without a click listener.
	 */
	private String mRcommendDrugName = null;
	private int mRecommendNum = 0;
	private int mCurrentLatitude = 0;
	private int mCurrentLongitude = 0;
	
	private PharmacyInfo mPharmacyInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medstore_details_layout);
		initLayout();
		initHoverTool();
		
		mPharmacyInfo = getIntent().getParcelableExtra("select_store_item");
		// The map passes its current fix as the route start; without a fix they stay 0.
		mCurrentLatitude = getIntent().getIntExtra("current_latitude", 0);
		mCurrentLongitude = getIntent().getIntExtra("current_longitude", 0);
		
		String hint = getIntent().getStringExtra("back_hint");
		Log.d("med store detail", String.valueOf(hint));
		if (hint != null && hint.trim().length() > 0) {
			
		}

		// A store with id -1 makes no fetch, so no view is filled and the save button keeps its
		// layout text.
		if (mPharmacyInfo != null && mPharmacyInfo.id != -1) {
			MedStoreDetailsTask task = new MedStoreDetailsTask();
			task.execute(mPharmacyInfo.id); 
		} 
	}
	
	/**
	 * 实例化布局文件
	 */
	private void initLayout() {
		mMedStoreNameTv = (TextView) findViewById(R.id.name);
		mIsKVTv = (TextView) findViewById(R.id.is_kv);
		mIs24Tv = (TextView) findViewById(R.id.is_24);
		mMedStoreImg = (FrameImageView) findViewById(R.id.med_img);
		mRatingLayout = (LinearLayout) findViewById(R.id.rating_layout);
		mRatingBar = (RatingBar) findViewById(R.id.ratingStar);
		mFindMoreImg = (ImageView) findViewById(R.id.find_more);
		mRecommendTv = (TextView) findViewById(R.id.recommend);
		mRecommendMoreImg = (ImageView) findViewById(R.id.recommend_more);
		mIntroductionTv = (TextView) findViewById(R.id.introduction);
		mTelephoneHintTv = (TextView) findViewById(R.id.telephone_hint);
		mTelphoneTv = (TextView) findViewById(R.id.telephone);
		mBackBtn = (Button) findViewById(R.id.back);
		mSaveBtn = (Button) findViewById(R.id.save);
		mTelCallBtn = (ImageView) findViewById(R.id.phone_call);
		
		mBackBtn.setOnClickListener(mBackListener);
		mSaveBtn.setOnClickListener(mSaveListener);
		mTelCallBtn.setOnClickListener(mTelCallListener);
		mRatingLayout.setOnClickListener(mFindMoreListener);
	}
	
	class MedStoreDetailsTask extends AsyncTask<Long,Object,Object> {
		private ProgressDialog mProgressDialog;
		
		@Override
		public void onPreExecute() {
			// A network type of 0 counts as no connection; returning here means no progress dialog
			// is created.
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				this.cancel(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				return;
			}
			mProgressDialog = UIUtils.showProgressDialog(MedStoreDetailsActivity.this, R.string.progress_dialog_message);
		}
		
		@Override
		protected Object doInBackground(Long... params) {
			Object result = null;
			// params[0] is the store id. A null reply, or any status other than Utils.RESPONSE_OK,
			// leaves every field unchanged and returns null.
			JSONObject object = MedSearchTask.getStoreInfo(params[0]);
			if (object != null) {
				int code = object.optInt("status");
				if (code == Utils.RESPONSE_OK) {
					// This runs on the background thread. onPostExecute tests this field, not
					// result, so after a failed fetch the views show the PharmacyInfo taken from
					// the intent.
					mPharmacyInfo = new PharmacyInfo(object);
					mRcommendDrugName = object.optString("store_sale_drug_name");
					mRecommendNum = object.optInt("store_sale_num");
					result = mPharmacyInfo;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Dismissed before the null check, so the dialog closes whether or not the fetch
			// succeeded.
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (mPharmacyInfo != null) {
				mMedStoreNameTv.setText(mPharmacyInfo.storeName);
				mRatingBar.setRating(mPharmacyInfo.score);

				if (mPharmacyInfo.isInsurance) {
					mIsKVTv.setText(R.string.isKV2);
				} else {
					mIsKVTv.setText(R.string.isNotKV2);
				}

				if (mPharmacyInfo.isAllDay) {
					mIs24Tv.setText(R.string.allday);
				} else {
					mIs24Tv.setText(R.string.notallday);
				}
				// mSaveListener acts only while the button shows this exact text, so the button
				// does nothing until this line has run.
				mSaveBtn.setText(R.string.med_search_store);
				
				// Without an image URL the store's default drawable is shown; otherwise
				// ImageDownloader loads the URL into the frame view.
				if (mPharmacyInfo.url != null) {
					ImageDownloader.getInstance(MedStoreDetailsActivity.this).setDefaultType(2);
					ImageDownloader.getInstance(MedStoreDetailsActivity.this).download(mPharmacyInfo.url, mMedStoreImg);
				} else {
					mMedStoreImg.setImageResource(R.drawable.store_default);
				}

				// With a count of 0 the arrow is hidden and no click listener is set. Otherwise
				// the drug name and count fill the recommend_list format, for example a name with
				// 3 filling its two placeholders.
				if (mRecommendNum == 0) {
					mRecommendMoreImg.setVisibility(View.GONE);
					
					mRecommendTv.setText(R.string.none);
				} else {
					mRecommendTv.setOnClickListener(mRecommendListener);
					
					mRecommendTv
							.setText(String.format(
									getString(R.string.recommend_list),
									mRcommendDrugName, mRecommendNum));
					
				}

				mIntroductionTv.setText(mPharmacyInfo.introduction);

				// A blank or null number hides the call icon. A non-blank one is trimmed in place,
				// so " 12345 " is dialled as "tel:12345" by mTelCallListener.
				if (mPharmacyInfo.telephone != null && mPharmacyInfo.telephone.trim().length() > 0) {
					mPharmacyInfo.telephone = mPharmacyInfo.telephone.trim();
					mTelCallBtn.setVisibility(View.VISIBLE);
					mTelphoneTv.setText(mPharmacyInfo.telephone);
					// Only type 0 changes the hint label; other types keep the layout's hint.
					if (mPharmacyInfo.type == 0) {
						mTelephoneHintTv.setText(R.string.send_telephone);
					}
				} else {
					mTelCallBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 返回按钮的监听器
	 */
	private OnClickListener mBackListener = new OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 保存或者选择药店的监听事件
	 */
	private OnClickListener mSaveListener = new OnClickListener() {
		
		public void onClick(View v) {
			// The text is compared to the string resource set in onPostExecute, which is how a
			// loaded store is told apart.
			if (mSaveBtn.getText().equals(getString(R.string.med_search_store))) {
				if (mPharmacyInfo != null) {
					Intent intent = new Intent();
					PhurchaseDetail phurchaseItem = new PhurchaseDetail();
					// X holds latitude and Y holds longitude, for both the end point here and the
					// start point below; the start is 0,0 when the intent had no coordinates.
					phurchaseItem.endPointY = mPharmacyInfo.longitude;
					phurchaseItem.endPointX = mPharmacyInfo.latitude;
					// The flags travel as ints: 1 for true, 0 for false.
					int isAllDay = 0;
					if (mPharmacyInfo.isAllDay) {
						isAllDay = 1;
					}
					phurchaseItem.isAllDay = isAllDay;
					int isInsurance = 0;
					if (mPharmacyInfo.isInsurance) {
						isInsurance = 1;
					}
					phurchaseItem.isInsurance = isInsurance;
					phurchaseItem.pharmaceName = mPharmacyInfo.storeName;
					phurchaseItem.pharmacyId = mPharmacyInfo.id;
					phurchaseItem.pharmacyUrl = mPharmacyInfo.url;
					phurchaseItem.telephone = mPharmacyInfo.telephone;
					phurchaseItem.pharmacyAddress = mPharmacyInfo.address;
					phurchaseItem.type = mPharmacyInfo.type;
					phurchaseItem.startPointX = mCurrentLatitude;
					phurchaseItem.startPointY = mCurrentLongitude;
					
					intent.putExtra("store_id", mPharmacyInfo.id);
					intent.putExtra("select_store_item", phurchaseItem);
					intent.setClass(MedStoreDetailsActivity.this, MedSearchActivity.class);
					// back_hint carries this screen's title to the opened screen, matching how
					// this activity receives its own back_hint.
					intent.putExtra("back_hint", getString(R.string.medstore_details));
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 给点击的拨打电话按钮的监听事件
	 */
	private OnClickListener mTelCallListener= new OnClickListener() {
		
		public void onClick(View v) {
			if (mPharmacyInfo != null) {
				try {
					// Type 0 and type 1 log different analytics events; any other type dials
					// without logging.
					if (mPharmacyInfo.type == 0) {
						//界面API功能统计
						MobclickAgent.onEvent(MedStoreDetailsActivity.this, "jw_store_call");
					} else if (mPharmacyInfo.type == 1) {
						//界面API功能统计
						MobclickAgent.onEvent(MedStoreDetailsActivity.this, "jx_store_call");						
					}
					
					// ACTION_CALL dials straight away rather than opening the dialer. Any
					// exception here, such as a missing call permission, is printed and ignored,
					// so nothing happens on screen.
					Uri uri = Uri.parse("tel:" + mPharmacyInfo.telephone);
			        Intent intent = new Intent(Intent.ACTION_CALL, uri);
			        startActivity(intent);
			        
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 点击进入推荐销售药品列表页面
	 */
	private OnClickListener mRecommendListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (mPharmacyInfo != null) {
				Intent intent = new Intent();
				intent.setClass(MedStoreDetailsActivity.this, PharmacyInfoActivity.class);
				// PharmacyInfoActivity shows its header with a back button only when an "id" extra
				// is present.
				intent.putExtra("id", mPharmacyInfo.id);
				intent.putExtra("back_hint", getString(R.string.medstore_details));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 进入评论页面的监听
	 */
	private OnClickListener mFindMoreListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (mPharmacyInfo != null) {
				Intent intent = new Intent();
				// The comment screen gets the store type and the whole PharmacyInfo, the fetched
				// one if the task succeeded.
				intent.putExtra("type", Utils.TYPE_DRUG_STORE);
				intent.putExtra("select_store_item", mPharmacyInfo);
				intent.setClass(MedStoreDetailsActivity.this, MedCommentActivity.class);
				intent.putExtra("back_hint", getString(R.string.medstore_details));
				startActivity(intent);
			}
		}
	};
	
}
