/*
 * Shows one drug's details and links to related screens. The drug arrives either as a parcelable
 * extra (when drug_id is -1) or is fetched by id in MedDetailsTask, whose onPostExecute fills the
 * same views and fields. mStoreId, taken from a purchase detail or a store_id extra, decides
 * whether the control panel and Save button show and what Save does: return the drug to the caller
 * or open a purchase detail containing it. The listeners that need a drug return early while
 * mDrugInfo is null, which lasts until the extra is read or the fetch succeeds.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MedDetailsActivity extends HoverToolActivity {
	/**
	 * Score badges in order, 25 entries: a score index n from 1 to 25 maps to indexIcon[n - 1], so
	 * 3 shows score_3, and any other value shows the first badge.
	 */
	private int[] indexIcon = {
			R.drawable.score_1,
			R.drawable.score_2,
			R.drawable.score_3,
			R.drawable.score_4,
			R.drawable.score_5,
			R.drawable.score_6,
			R.drawable.score_7,
			R.drawable.score_8,
			R.drawable.score_9,
			R.drawable.score_10,
			R.drawable.score_11,
			R.drawable.score_12,
			R.drawable.score_13,
			R.drawable.score_14,
			R.drawable.score_15,
			R.drawable.score_16,
			R.drawable.score_17,
			R.drawable.score_18,
			R.drawable.score_19,
			R.drawable.score_20,
			R.drawable.score_21,
			R.drawable.score_22,
			R.drawable.score_23,
			R.drawable.score_24,
			R.drawable.score_25 
		};
	
	private static final String LOG_TAG = "MedDetailsActivity"; 
	
	private TextView mMedNameTv = null;
	private TextView mIsKVTv = null;
	private TextView mIsCfTv = null;
	private FrameImageView mMedImg = null;
	private TableRow mRatingLayout = null;
	private LinearLayout mScoreLayout =null;
	private RatingBar mRatingBar = null;
	private ImageView mScoreIdxImg = null;
	private ImageView mFindMoreImg = null;
	private TextView mProducerTv = null;
	private TextView mIndicationTv = null;
	private TextView mIndicationTmpTv = null;
	private TextView mUsertabuTv = null;
	private LinearLayout mControlPannel = null;
	private Button mBackBtn = null;
	private Button mSaveBtn = null;
	private Button mCheckaroundBtn = null;
	private Button mBuyOnlineBtn = null;
	
	private PhurchaseDetail mPhurchaseDetail = null;
	/**
	 * -1 means the drug is passed as a parcelable extra rather than fetched by id.
	 */
	private long mDrugId = -1;
	// -2: no store, -1: a drug is being picked and returned to the caller, >= 0: pharmacy id
	private long mStoreId = -2;
	/**
	 * Starts from the score_idx extra; when the drug comes as an extra, its ranking replaces this.
	 */
	private int mScoreIdx = 0;
	
	private DrugInfo mDrugInfo = null;
	/**
	 * The drug handed back to the caller by Save when mStoreId is -1.
	 */
	private DrugInfo mRetDrugInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.med_details_layout);
		this.initLayout();
		this.initHoverTool();
		
		String backText = getIntent().getStringExtra("back_hint");
		if (backText != null && backText.trim().length() > 0) {
		}
		
		mDrugId = getIntent().getLongExtra("drug_id", -1);
		mScoreIdx = getIntent().getIntExtra("score_idx", 0);
		Log.d(LOG_TAG, "score idx: " + mScoreIdx);
		// The range check keeps the array index in bounds: 0, a negative value or 26 would
		// otherwise index outside the 25 entries, so those fall back to the first badge.
		if (mScoreIdx > 0 && mScoreIdx <= 25) {
			mScoreIdxImg.setVisibility(View.VISIBLE);
			mScoreIdxImg.setImageResource(indexIcon[mScoreIdx-1]);
		} else {
			mScoreIdxImg.setVisibility(View.VISIBLE);
			mScoreIdxImg.setImageResource(indexIcon[0]);
		}
		
		// A purchase detail takes priority over the store_id extra, and its pharmacyId becomes the
		// store id; with neither, the default -2 means no store.
		mPhurchaseDetail = getIntent().getParcelableExtra("select_store_item");
		if (mPhurchaseDetail != null) {
			mStoreId = mPhurchaseDetail.pharmacyId;
		} else {
			mStoreId = getIntent().getLongExtra("store_id", -2);
		}
		Log.d(LOG_TAG, "store id: " + mStoreId);
		
		// -2 shows the panel without Save, -1 shows both, and a pharmacy id hides the panel but
		// keeps Save.
		if (mStoreId == -2) {
			mControlPannel.setVisibility(View.VISIBLE);
			mSaveBtn.setVisibility(View.GONE);
		} else if (mStoreId == -1) {
			mControlPannel.setVisibility(View.VISIBLE);
			mSaveBtn.setVisibility(View.VISIBLE);
		}
		else {
			mControlPannel.setVisibility(View.GONE);
			mSaveBtn.setVisibility(View.VISIBLE);
		}
		
		// Picks where the drug comes from: the intent for -1, the network for any other id.
		if (mDrugId == -1) {
			mDrugInfo = this.getIntent().getParcelableExtra("select_drug_item");
			
			if (mDrugInfo == null) {
				// With no drug extra the views keep their layout defaults and the drug-dependent
				// listeners stay inert, since mDrugInfo remains null.
				return;
			}
			
			// mRetDrugInfo refers to the same object as mDrugInfo; it is what Save hands back to the
			// caller.
			mRetDrugInfo = mDrugInfo;
			
			if (mDrugInfo.url != null) {
				// The default type is set on the downloader before each download, the same way as
				// in onPostExecute.
				ImageDownloader.getInstance(this).setDefaultType(1);
				ImageDownloader.getInstance(this).download(mDrugInfo.url, mMedImg);
			} else {
				mMedImg.setImageResource(R.drawable.drug_default);
			}
			
			// The drug's own ranking overrides the score_idx extra read above, using the same
			// range check and fallback.
			mScoreIdx = mDrugInfo.ranking;
			Log.d(LOG_TAG, "score idx: " + mScoreIdx);
			if (mScoreIdx > 0 && mScoreIdx <= 25) {
				mScoreIdxImg.setVisibility(View.VISIBLE);
				mScoreIdxImg.setImageResource(indexIcon[mScoreIdx-1]);
			} else {
				mScoreIdxImg.setVisibility(View.VISIBLE);
				mScoreIdxImg.setImageResource(indexIcon[0]);
			}
			
			if (mDrugInfo.isKv == 1) {
				mIsKVTv.setText(R.string.isKV2);
			} else {
				mIsKVTv.setText(R.string.isNotKV2);
			}
			
			if (mDrugInfo.isEthical == 1) {
				mIsCfTv.setText(R.string.iscf);
			} else {
				mIsCfTv.setText(R.string.isNotcf);
			}
			
			mMedNameTv.setText(mDrugInfo.drugName);
			mProducerTv.setText(mDrugInfo.drugFactory);
			mIndicationTv.setText(mDrugInfo.drugIndications);
			// Both indication views get the same text; the tap handlers in initLayout swap which
			// one is visible.
			mIndicationTmpTv.setText(mDrugInfo.drugIndications);
			mUsertabuTv.setText(mDrugInfo.drugTabu);
			mRatingBar.setRating(mDrugInfo.commentScore);
			// Any value of 1 or more enables online buying; otherwise the button shows its
			// disabled background and is made unclickable.
			if (mDrugInfo.canSellonline >= 1) {
				mBuyOnlineBtn.setBackgroundResource(R.drawable.bg_online_store);
				mBuyOnlineBtn.setClickable(true);
			} else {
				mBuyOnlineBtn.setBackgroundResource(R.drawable.bg_online_store_unclicked);
				mBuyOnlineBtn.setClickable(false);
			}
			
		} else {
			// The views are filled later in onPostExecute on the UI thread, so until then they
			// show layout defaults.
			MedDetailsTask medDetailsTask = new MedDetailsTask();
			medDetailsTask.execute(mDrugId);
		}
	}

	/**
	 * Must run after setContentView so findViewById finds these views, and before onCreate uses
	 * any of the fields.
	 */
	private void initLayout() {
		mMedNameTv = (TextView) this.findViewById(R.id.name);
		mIsKVTv = (TextView) this.findViewById(R.id.is_kv);
		mIsCfTv = (TextView) this.findViewById(R.id.is_cf);
		mScoreIdxImg = (ImageView) this.findViewById(R.id.score_idx);
		mMedImg = (FrameImageView) this.findViewById(R.id.med_img);
		mScoreLayout = (LinearLayout) this.findViewById(R.id.score_layout);
		mRatingBar = (RatingBar) this.findViewById(R.id.ratingStar);
		mFindMoreImg = (ImageView) this.findViewById(R.id.find_more);
		mProducerTv = (TextView) this.findViewById(R.id.producer);
		mIndicationTv = (TextView) this.findViewById(R.id.indication);
		mIndicationTmpTv = (TextView) this.findViewById(R.id.indication_tmp);
		mUsertabuTv = (TextView) this.findViewById(R.id.tabu);
		mControlPannel = (LinearLayout) this.findViewById(R.id.control_pannel);
		mSaveBtn = (Button) this.findViewById(R.id.save);
		mBackBtn = (Button) this.findViewById(R.id.back);
		mCheckaroundBtn = (Button) this.findViewById(R.id.check_around);
		mBuyOnlineBtn = (Button) this.findViewById(R.id.online_buy);
		
		// The listener fields are set by field initializers, which run before onCreate, so they
		// are non-null here.
		mSaveBtn.setOnClickListener(mSaveListener);		
		mBackBtn.setOnClickListener(mBackListener);	
		mCheckaroundBtn.setOnClickListener(mCheckaroundListener);
		mBuyOnlineBtn.setOnClickListener(mBuyOnlineListener);
		mFindMoreImg.setOnClickListener(mFindMoreListener);
		
		mScoreLayout.setOnClickListener(mScoreListener);
		
		// Tapping either indication view hides it and shows the other, toggling between the two.
		mIndicationTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIndicationTmpTv.setVisibility(View.VISIBLE);
				mIndicationTv.setVisibility(View.GONE);
			}
		});
		
		mIndicationTmpTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIndicationTmpTv.setVisibility(View.GONE);
				mIndicationTv.setVisibility(View.VISIBLE);
			}
		});
	}

	
	/**
	 * Save acts on mStoreId: -1 returns the drug as the result and finishes, a pharmacy id opens
	 * the purchase detail, and -2 does nothing, matching the hidden button.
	 */
	private View.OnClickListener mSaveListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mStoreId == -1) {
				if (mRetDrugInfo != null) {
					Intent intent = new Intent();
					intent.putExtra("select_drug_item", mRetDrugInfo);
					MedDetailsActivity.this.setResult(RESULT_OK, intent);
					MedDetailsActivity.this.finish();
				}	
			} else if (mStoreId >= 0) {
				// A store id given without its purchase detail has nothing to save into.
				if (mDrugInfo == null || mPhurchaseDetail == null)
					return;

				// Replaces the purchase detail's drug list with a one-element list, changing the
				// object this activity holds before it is passed on.
				ArrayList<DrugInfo> drugList = new ArrayList<DrugInfo>();
				drugList.add(mDrugInfo);
				mPhurchaseDetail.drugList = drugList;

				Intent intent = new Intent();
				intent.setClass(MedDetailsActivity.this, PhurchaseDetailActivity.class);
				intent.putExtra("details", mPhurchaseDetail);
				intent.putExtra("back_hint", getString(R.string.med_details));
				MedDetailsActivity.this.startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			MedDetailsActivity.this.finish();
		}
	};
	
	/**
	 * Opens the map with a one-element drug list under select_drug_list.
	 */
	private View.OnClickListener mCheckaroundListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDrugInfo == null)
				return;

			Intent intent = new Intent();
			intent.setClass(MedDetailsActivity.this, MapAroundActivity.class);
			
			ArrayList<DrugInfo> drugList = new ArrayList<DrugInfo>();
			drugList.add(mDrugInfo);
			intent.putParcelableArrayListExtra("select_drug_list", drugList);
			intent.putExtra("back_hint", getString(R.string.med_details));
			MedDetailsActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Sends the drug's fields as separate extras instead of the parcelable.
	 */
	private View.OnClickListener mBuyOnlineListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDrugInfo == null)
				return;

			Intent intent = new Intent();
			intent.putExtra("drug_id", mDrugInfo.drugId);
			intent.putExtra("drug_name", mDrugInfo.drugName);
			intent.putExtra("is_drug_kv", mDrugInfo.isKv);
			intent.putExtra("is_ethical", mDrugInfo.isEthical);
			intent.putExtra("img_drug_url", mDrugInfo.url);
			intent.setClass(MedDetailsActivity.this, MedBuyOnlineActivity.class);
			intent.putExtra("back_hint", getString(R.string.med_details));
			MedDetailsActivity.this.startActivity(intent);
		
		}
	};
	
	/**
	 * Opens the comment screen with the drug and Utils.TYPE_DRUG as its type.
	 */
	private View.OnClickListener mFindMoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDrugInfo == null)
				return;

			Intent intent = new Intent();
			intent.putExtra("type", Utils.TYPE_DRUG);
			intent.putExtra("select_drug_item", mDrugInfo);
			intent.setClass(MedDetailsActivity.this, MedCommentActivity.class);
			intent.putExtra("back_hint", getString(R.string.med_details));
			MedDetailsActivity.this.startActivity(intent);
		
		}
	};
	
	/**
	 * Tapping the score area runs a search for the drug's name.
	 */
	private View.OnClickListener mScoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDrugInfo == null)
				return;

			Intent intent = new Intent();
			intent.putExtra("back_hint", getString(R.string.med_details));
			intent.putExtra("query", mDrugInfo.drugName);
			intent.setClass(MedDetailsActivity.this, MedSearchResultActivity.class);
			MedDetailsActivity.this.startActivity(intent);
		
		}
	};
	

	/**
	 * Fetches one drug by id off the UI thread: the id goes to doInBackground as params[0], and
	 * the resulting DrugInfo, or null, reaches onPostExecute.
	 */
	class MedDetailsTask extends AsyncTask<Long, Object, DrugInfo> {
		private ProgressDialog mProgressDialog;
		
		@Override
		public void onPreExecute() {
			// a network type of 0 means there is no connection
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so without
				// a connection no dialog is shown and the views stay unfilled.
				this.cancel(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				return;
			}	
			mProgressDialog = UIUtils.showProgressDialog(MedDetailsActivity.this, R.string.progress_dialog_message);
		}

		@Override
		protected DrugInfo doInBackground(Long... params) {
			// A null response yields a null result, which onPostExecute treats as nothing to show.
			JSONObject json = MedSearchTask.getDrugInfoByDrugId(params[0]);
			if (json == null) {
				return null;
			}
			
			return new DrugInfo(json);
		}
		
		@Override
		protected void onPostExecute(DrugInfo result) {
			// Dismissed before the null check so the dialog closes on a failed fetch too.
			UIUtils.dismissProgressDialog(mProgressDialog);
			
			if (result == null) {
				return;
			}
			
			// Both fields point to the fetched drug, so Save returns it and the other listeners
			// start working.
			mRetDrugInfo = result;
			mDrugInfo = result;
			
			if (mDrugInfo.isKv == 1) {
				mIsKVTv.setText(R.string.isKV2);
			} else {
				mIsKVTv.setText(R.string.isNotKV2);
			}
			
			if (mDrugInfo.isEthical == 1) {
				mIsCfTv.setText(R.string.iscf);
			} else {
				mIsCfTv.setText(R.string.isNotcf);
			}
			
			if (mDrugInfo.canSellonline >= 1) {
				mBuyOnlineBtn.setBackgroundResource(R.drawable.bg_online_store);
				mBuyOnlineBtn.setClickable(true);
			} else {
				mBuyOnlineBtn.setBackgroundResource(R.drawable.bg_online_store_unclicked);
				mBuyOnlineBtn.setClickable(false);
			}
			
			
			if (mDrugInfo.url != null) {
				ImageDownloader.getInstance(MedDetailsActivity.this).setDefaultType(1);
				ImageDownloader.getInstance(MedDetailsActivity.this).download(mDrugInfo.url, mMedImg);
			} else {
				mMedImg.setImageResource(R.drawable.drug_default);
			}
			
			mMedNameTv.setText(mDrugInfo.drugName);
			mProducerTv.setText(mDrugInfo.drugFactory);
			mIndicationTv.setText(mDrugInfo.drugIndications);
			mIndicationTmpTv.setText(mDrugInfo.drugIndications);
			mUsertabuTv.setText(mDrugInfo.drugTabu);
			mRatingBar.setRating(mDrugInfo.commentScore);
			
		}
	}
}
