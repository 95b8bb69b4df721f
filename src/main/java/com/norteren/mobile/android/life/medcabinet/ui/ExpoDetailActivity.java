/*
 * Shows one article whose id comes from the "topicId" extra. onCreate binds the views and starts a
 * background task that fetches the detail through ExpoAPI and, when the answer carries the OK
 * status, fills title, time, source and body from the first element of data.articles. Only after a
 * successful load does it set RESULT_OK, which ExpoActivity uses to mark the entry read.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.ExpoDetail;
import com.norteren.mobile.android.life.medcabinet.task.ExpoAPI;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpoDetailActivity extends BaseActivity {

	/**
	 * Article id passed to ExpoAPI.getExpoDetail; it is null when the launching intent has no
	 * "topicId" extra.
	 */
	private String mId;

	private ImageView mIvBack;
	private TextView mTvTitle;
	private TextView mTvTime;
	private TextView mTvSource;
	private TextView mTvContent;
	private RetrieveExpoDetailTask mRetrieveExpoDetailTask;
	private ExpoDetail mExpoDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expo_detail_activity_layout);
		init();
		doRetrieveInfoTask();
	}

	private void init() {
		Intent intent = getIntent();
		mId = intent.getStringExtra("topicId");
		mIvBack = (ImageView) findViewById(R.id.back);
		mTvTitle = (TextView) findViewById(R.id.hot_spot_detail_title);
		mTvTime = (TextView) findViewById(R.id.hot_spot_detail_time);
		mTvSource = (TextView) findViewById(R.id.hot_spot_detail_source);
		mTvContent = (TextView) findViewById(R.id.hot_spot_detail_content);

		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void doRetrieveInfoTask() {
		// A new task is created for each call, since an AsyncTask runs only once; while one is
		// running, further calls are ignored.
		if (mRetrieveExpoDetailTask == null
				|| mRetrieveExpoDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveExpoDetailTask = new RetrieveExpoDetailTask(this);
			mRetrieveExpoDetailTask.execute();
		}
	}

	class RetrieveExpoDetailTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private JSONObject json;

		public RetrieveExpoDetailTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// 0 means no network connection is available
			if (NetworkUtil.getNetworkType(mContext) == 0) {
				// A task cancelled here never runs onPostExecute, so the views keep their layout
				// text and no result is set.
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		protected Void doInBackground(Void... params) {
			json = ExpoAPI.getExpoDetail(mId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any other status or no answer leaves the screen unfilled without a message.
			if (json != null && json.optInt("status") == Utils.RESPONSE_OK) {
				JSONObject dataObject = json.optJSONObject("data");
				JSONArray expoArray = dataObject.optJSONArray("articles");
				// Only the first article in the array is shown.
				mExpoDetail = new ExpoDetail(expoArray.optJSONObject(0));
				mTvTitle.setText(mExpoDetail.title);

				// Empty time or source is skipped, so those views keep what the layout gave them.
				if (!mExpoDetail.time.equals("")) {
					mTvTime.setText(mExpoDetail.time);
				}

				if (!mExpoDetail.source.equals("")) {
					mTvSource.setText(getString(R.string.from) + mExpoDetail.source);
				}

				// Each content entry is appended on its own line after whatever text the view
				// already holds.
				for (String item : mExpoDetail.content) {
					mTvContent.append(item);
					mTvContent.append("\n");
				}

				// Returns the launching intent with RESULT_OK; a screen that waits for the result
				// sees success only after the detail has been shown.
				setResult(RESULT_OK, getIntent());
			}
		}
	}
}
