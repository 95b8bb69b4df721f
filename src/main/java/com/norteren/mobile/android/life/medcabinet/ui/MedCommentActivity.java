/*
 * Shows the comment list for one drug or one pharmacy, chosen by the "type" intent extra, and
 * loads the comments one page at a time. onCreate reads the item from the intent, fills the header
 * fields and loads its image or a placeholder. onResume resets paging and starts MedCommentTask
 * for page 1, and the list footer starts later pages. The task fetches JSON off the UI thread and
 * stores the total count and average rating in activity fields. onPostExecute then grows
 * mCommentList, the list the adapter holds, and switches between the list and the empty-state
 * layout.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.MedCommentAdapter;
import com.norteren.mobile.android.life.medcabinet.data.CommentInfo;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 药品/药店评论列表页面
 * 
 */
public class MedCommentActivity extends HoverToolActivity {
	private ProgressDialog mProgressDialog = null;
	private TextView mMedNameTv = null;// 名字
	private TextView mIsKVTv = null;// 是否双卡通用
	private TextView mIsCfTv = null;// 是否处方药
	private FrameImageView mMedImg = null;// 图片
	private RatingBar mAverageRatingBar = null;// 平均分数
	private TextView mCommentSumTv = null;// 多少人评论
	private JikeListView mCommentListView = null;
	private MedCommentAdapter mAdapter = null;
	private ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();
	private Button mBackBtn = null;
	private Button mAddCommentBtn = null;
	// 页数大小
	private static final int PAGE_SIZE = 15;
	private int mIs24;
	private int mIsKv;
	private int mType = -1;// 药品还是药店
	/**
	 * Set in onCreate and sent to the server as the comment-type argument of getCommentInfoById,
	 * so the query targets drug or store comments.
	 */
	private int cType = 0; // 1药品 2药店
	private DrugInfo mDrugInfo = null;
	private PharmacyInfo mPharmacyInfo = null;
	private String mImgUrl = null;
	private LinearLayout llMedCommentNull = null;
	private String mName = null;
	/**
	 * Id of the drug or store whose comments are requested, taken from the parcelable in the
	 * intent.
	 */
	private long mId = -1;
	private int isCf;
	private float mAverageRate = 0.0f;
	/**
	 * 1-based page number, advanced by the footer refresh before each later request.
	 */
	private int mCurrentPage = 1;
	/**
	 * Comment total reported by the server under "tn". It stays 0 until the first response, which
	 * disables the end-of-list check in doInBackground.
	 */
	private int mTotalNumber = 0;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};
	/**
	 * Both branches use the same "drug_id" and "drug_name" keys, so the add-comment screen reads
	 * one pair of extras for either kind; only the back_hint text differs.
	 */
	private View.OnClickListener mAddcommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(MedCommentActivity.this, "comment");
			Intent intent = new Intent();
			intent.putExtra("type", mType);
			if (mType == Utils.TYPE_DRUG) {
				intent.putExtra("drug_id", mDrugInfo.drugId);
				intent.putExtra("drug_name", mDrugInfo.drugName);
				intent.putExtra("back_hint", getString(R.string.med_details));
			} else {
				intent.putExtra("drug_id", mPharmacyInfo.id);
				intent.putExtra("drug_name", mPharmacyInfo.storeName);
				intent.putExtra("back_hint",
						getString(R.string.medstore_details));
			}

			intent.setClass(MedCommentActivity.this,
					MedAddCommentActivity.class);
			MedCommentActivity.this.startActivity(intent);
		}

	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.med_comments_details_layout);
		initHoverTool();
		// Defaults to -1 when the extra is missing. Any value other than Utils.TYPE_DRUG takes the
		// pharmacy branch below.
		mType = getIntent().getIntExtra("type", -1);

		// A drug has no all-day flag, so mIs24 is fixed at 0. In the store branch the pharmacy
		// booleans become 1 or 0, so later code can compare ints for both kinds.
		if (mType == Utils.TYPE_DRUG) {
			mDrugInfo = getIntent().getParcelableExtra(
					"select_drug_item");
			mImgUrl = mDrugInfo.url;
			mIs24 = 0;
			mIsKv = mDrugInfo.isKv;
			isCf = mDrugInfo.isEthical;
			mId = mDrugInfo.drugId;
			mName = mDrugInfo.drugName;
			View ll= findViewById(R.id.title);
			ll.setBackgroundResource(R.drawable.new_med_comment_title);
		} else {
			mPharmacyInfo = getIntent().getParcelableExtra(
					"select_store_item");
			mImgUrl = mPharmacyInfo.url;
			mIs24 = mPharmacyInfo.isAllDay ? 1 : 0;
			mIsKv = mPharmacyInfo.isInsurance ? 1 : 0;// 是否双卡
			mName = mPharmacyInfo.storeName;
			mId = mPharmacyInfo.id;
			View ll= findViewById(R.id.title);
			ll.setBackgroundResource(R.drawable.new_store_comment_title);
		}

		// Runs after the fields above are set, because it copies mName into the title and must
		// look up mMedImg before the image download below.
		initLayout();

		// 下载图片
		if (mImgUrl != null) {
			ImageDownloader.getInstance(this).download(mImgUrl, mMedImg);
		} else {
			if (mType == Utils.TYPE_DRUG) {
				ImageDownloader.getInstance(this).setDefaultType(1);
				mMedImg.setImageResource(R.drawable.drug_default);
			} else {
				ImageDownloader.getInstance(this).setDefaultType(2);
				mMedImg.setImageResource(R.drawable.store_default);
			}
		}
		// 药品
		if (mType != Utils.TYPE_DRUG_STORE) {
			cType = 1;
			if (mIsKv == 1) {
				mIsKVTv.setText(R.string.isKV2);
			} else {
				mIsKVTv.setText(R.string.isNotKV2);
			}

			if (isCf == 1) {
				mIsCfTv.setText(R.string.iscf);
			} else {
				mIsCfTv.setText(R.string.isNotcf);
			}
			// 药店
		} else {
			cType = 2;
			if (mIsKv == 0) {
				mIsKVTv.setText(R.string.isNotKV2);
			} else {
				mIsKVTv.setText(R.string.isKV2);
			}

			if (mIs24 == 0) {
				mIsCfTv.setText(R.string.notallday);
			} else {
				mIsCfTv.setText(R.string.allday);
			}
		}

		String message = getIntent().getStringExtra("back_hint");
		if (message != null && message.trim().length() > 0) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the return from MedAddCommentActivity, reloads from page 1 so a
		// newly added comment can appear. Without the clear, page 1 would be appended again after
		// the old rows.
		mCommentList.clear();
		mCurrentPage = 1;
		mTotalNumber = 0;
		// The two arguments arrive in doInBackground as params[0] (page) and params[1] (page
		// size).
		new MedCommentTask()
				.execute(mCurrentPage, PAGE_SIZE);
		mAdapter.notifyDataSetChanged();
		mCommentListView.invalidate();
	}

	private void initLayout() {
		mMedNameTv = (TextView) findViewById(R.id.name);
		mIsKVTv = (TextView) findViewById(R.id.is_kv);
		mIsCfTv = (TextView) findViewById(R.id.is_cf);
		mMedImg = (FrameImageView) findViewById(R.id.med_img);

		// 显示评分比重
		mAverageRatingBar = (RatingBar) findViewById(R.id.ratingStar);

		mCommentSumTv = (TextView) findViewById(R.id.med_comment_sum);
		llMedCommentNull = (LinearLayout) findViewById(R.id.med_comment_null);
		mCommentListView = (JikeListView) findViewById(R.id.med_comment_list);
		mAdapter = new MedCommentAdapter(this);
		mAdapter.setHandler(mHandler);
		mAdapter.setList(mCommentList);
		mCommentListView.setAdapter(mAdapter);
		mCommentListView
				.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {
					@Override
					public void onRefresh() {
						// Pre-increment, so after page 1 the next request is for page 2. The
						// counter advances before the task checks the network or the end of the
						// list.
						new MedCommentTask().execute(++mCurrentPage, PAGE_SIZE);
					}
				});
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setTitle(getResources().getString(
				R.string.progress_dialog_title));
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_message));
		mBackBtn = (Button) findViewById(R.id.back);
		mAddCommentBtn = (Button) findViewById(R.id.add_comment);

		mBackBtn.setOnClickListener(mBackListener);
		mAddCommentBtn.setOnClickListener(mAddcommentListener);

		mMedNameTv.setText(mName);

		mAverageRatingBar.setRating(mAverageRate);
		mCommentSumTv.setText(String.format(getString(R.string.med_comment_sum),
				mTotalNumber));

		mCommentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int postion, long id) {
					}
				});
	}

	class MedCommentTask extends AsyncTask<Integer, Object, Object> {
		@Override
		protected void onPreExecute() {
			// Check for internet connectivity
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				cancel(true);
				mCommentListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Integer... params) {
			ArrayList<CommentInfo> list = null;
			// Skips the request once the requested page lies wholly past the total. Example: with
			// tn=20, page 2 gives 30-20=10, which is under 15, so it fetches. Page 3 gives
			// 45-20=25, so it returns null. With tn=30, page 3 gives 15 and is also skipped.
			if (mTotalNumber > 0
					&& mCurrentPage * PAGE_SIZE
							- mTotalNumber >= PAGE_SIZE)
				return list;
			JSONObject json = MedSearchTask.getCommentInfoById(params[0],
					params[1], cType, mId);
			if (json != null) {
				// These fields are written on the background thread and read by onPostExecute and
				// by the next request's end-of-list check.
				mTotalNumber = json.optInt("tn");
				mAverageRate = (float) json.optDouble("comment_rate");
				JSONArray jsonList = json.optJSONArray("commentArr");

				if (jsonList != null && jsonList.length() >= 0) {
					int len = jsonList.length();
					list = new ArrayList<CommentInfo>();
					// Each element of "commentArr" is turned into one CommentInfo through its
					// JSONObject constructor, keeping the server's order.
					for (int i = 0; i < len; i++) {
						list.add(new CommentInfo(jsonList.optJSONObject(i)));
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object obj) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Log.d("post", "" + mTotalNumber);
			// The page is appended here, on the UI thread, to the list the adapter displays, so
			// later pages add to earlier ones instead of replacing them.
			if (obj != null) {
				mCommentList.addAll((ArrayList<CommentInfo>) obj);
			}
			// A null result comes from a failed request or a skipped past-the-end page. It only
			// ends the footer refresh and leaves the shown list and header as they were. A total
			// of zero or less shows the empty-state layout instead of the list.
			if (obj == null) {
				mCommentListView.onRefreshComplete();
			} else if (mTotalNumber <= 0) {
				mCommentListView.setVisibility(View.GONE);
				llMedCommentNull.setVisibility(View.VISIBLE);
			} else {
				mCommentListView.setVisibility(View.VISIBLE);
				llMedCommentNull.setVisibility(View.GONE);
				// The header count and rating are refreshed on every page, so they follow the
				// latest server totals rather than the values shown at startup.
				mCommentSumTv.setText(String.format(
						getString(R.string.med_comment_sum), mTotalNumber));
				mAverageRatingBar.setRating(mAverageRate);
				mAdapter.notifyDataSetChanged();
				mCommentListView.onRefreshComplete();
				mCommentListView.onRefresh();
				mCommentListView.invalidate();
			}
		}

	}
}
