package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.ExpoAdapter;
import com.norteren.mobile.android.life.medcabinet.data.Expo;
import com.norteren.mobile.android.life.medcabinet.task.ExpoAPI;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpoActivity extends BaseActivity {
	private ArrayList<Expo> mExpoList;
	private ExpoAdapter mExpoAdapter;
	private JikeListView mListView;
	private RetrieveExpoListTask mRetrieveExpoListTask;
	/**
	 * Zero-based page passed to ExpoAPI. It advances only when a page has loaded and it is never
	 * reset, so results keep appending to mExpoList.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expo_activity_layout);

		init();
		doRetrieveTask();
	}

	private void init() {
		mListView = (JikeListView) findViewById(R.id.expo_list);
		mExpoList = new ArrayList<Expo>();
		mExpoAdapter = new ExpoAdapter(this, mExpoList);
		mListView.setAdapter(mExpoAdapter);

		mListView.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {

			@Override
			public void onRefresh() {
				doRetrieveTask();
			}
		});
	}

	private void doRetrieveTask() {
		// A new task starts only if none is running, so refreshes during a load do not start a
		// second fetch.
		if (mRetrieveExpoListTask == null
				|| mRetrieveExpoListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveExpoListTask = new RetrieveExpoListTask(this);
			mRetrieveExpoListTask.execute();
		}
	}

	private class RetrieveExpoListTask extends AsyncTask<Void, Void, Void> {
		private JSONObject jsonObject;
		private Context context;
		private ArrayList<Expo> list = new ArrayList<Expo>();

		public RetrieveExpoListTask(Context context) {
			this.context = context;
		}

		@Override
		public void onPreExecute() {
			// 0 means no network connection is available
			if (NetworkUtil.getNetworkType(context) == 0) {
				// With no network the task is cancelled before doInBackground and a toast is
				// shown. A cancelled task does not reach onPostExecute, so the footer refresh
				// ends here.
				cancel(true);
				mListView.onRefreshComplete();
				Toast.makeText(context, 
						getResources().getString(R.string.no_network), 
						Toast.LENGTH_SHORT).show();
			}
		}

		protected Void doInBackground(Void... params) {

			jsonObject = ExpoAPI.getExpoList(page);
			if (jsonObject != null) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				// Expected response: data.articles is an array, and each element becomes one Expo
				// appended to the list in onPostExecute. An error answer may have no data.
				JSONArray expoArray = dataObject == null ? null : dataObject.optJSONArray("articles");
				if (expoArray != null && expoArray.length() >= 0) {
					int len = expoArray.length();
					for (int i = 0; i < len; i++) {
						list.add(new Expo(expoArray.optJSONObject(i)));
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void feed) {
			// Status 0 marks success. Only then is the page added and the adapter refreshed; the
			// footer refresh always ends.
			if (jsonObject != null && jsonObject.optInt("status") == Utils.RESPONSE_OK) {
				page++;
				mExpoList.addAll(list);
				mExpoAdapter.refresh(mExpoList);
			}
			mListView.onRefreshComplete();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is the tapped item's position in mExpoList. On RESULT_OK that item is marked
		// read, and negative codes are ignored.
		if (resultCode == RESULT_OK && requestCode >= 0) {
			mExpoList.get(requestCode).readed = true;
			mExpoAdapter.refresh(mExpoList);
		}
	}
}
