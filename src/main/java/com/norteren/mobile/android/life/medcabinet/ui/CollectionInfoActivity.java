package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.CollectionInfo;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.task.CollectionInfoAPI;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab child of CollectionParcelActivity: the drugs this device collected, grouped by pharmacy
 * chain. Reloads when PharmacyShowView broadcasts a new collection.
 */
public class CollectionInfoActivity extends BaseActivity {
	private ListView mListView;
	private LinearLayout llCollectionInfoNull;
	private ArrayList<CollectionInfo> mCollectionList = new ArrayList<CollectionInfo>();
	private CollectionAdapter mAdapter;
	private BroadcastReceiver mBroadcastReceiver;
	private RetrieveCollectionInfoTask mRetrieveTask;
	private DeleteCollectionInfoTask mDeleteTask;
	private String mobId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_info_layout);
		mobId = Utils.getMobileIMEI(this);

		mListView = (ListView) findViewById(R.id.collection_info_list);
		llCollectionInfoNull = (LinearLayout) findViewById(R.id.collection_info_null);
		mAdapter = new CollectionAdapter();
		mListView.setAdapter(mAdapter);

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				doGetInfo();
			}
		};
		registerReceiver(mBroadcastReceiver, new IntentFilter(Utils.ADD_NEW_DRUG_COLLECTION));
		doGetInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Without a network the task is cancelled with a toast and null comes back; else the shown
	 * progress dialog, on the tab host's window (a tab child's own window cannot show it).
	 */
	private ProgressDialog showProgressOrCancel(AsyncTask<?, ?, ?> task) {
		if (NetworkUtil.getNetworkType(this) == 0) {
			task.cancel(true);
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return null;
		}
		return UIUtils.showProgressDialog(getParent() != null ? getParent() : this, R.string.progress_dialog_message);
	}

	private void doGetInfo() {
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveCollectionInfoTask();
			mRetrieveTask.execute();
		}
	}

	private void doDelete(DrugInfo drug) {
		if (mDeleteTask == null || mDeleteTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeleteTask = new DeleteCollectionInfoTask(drug);
			mDeleteTask.execute();
		}
	}

	private void showList() {
		mAdapter.notifyDataSetChanged();
		boolean empty = mCollectionList.isEmpty();
		llCollectionInfoNull.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private class RetrieveCollectionInfoTask extends AsyncTask<Void, Void, ArrayList<CollectionInfo>> {
		private ProgressDialog mProgressDialog;
		private JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			mProgressDialog = showProgressOrCancel(this);
		}

		@Override
		protected ArrayList<CollectionInfo> doInBackground(Void... params) {
			ArrayList<CollectionInfo> list = new ArrayList<CollectionInfo>();
			jsonObject = CollectionInfoAPI.getCollectionInfoList(mobId);
			if (jsonObject != null) {
				JSONArray array = jsonObject.optJSONArray(Utils.JSON_COLLECT);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						CollectionInfo info = new CollectionInfo(array.optJSONObject(i));
						if (!info.drugList.isEmpty()) {
							list.add(info);
						}
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<CollectionInfo> list) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			// A failed request keeps what is shown.
			if (jsonObject != null) {
				mCollectionList.clear();
				if (jsonObject.optInt(Utils.STATUS) == Utils.RESPONSE_OK) {
					mCollectionList.addAll(list);
				}
				showList();
			}
		}
	}

	private class DeleteCollectionInfoTask extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog mProgressDialog;
		private DrugInfo drug;

		DeleteCollectionInfoTask(DrugInfo drug) {
			this.drug = drug;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = showProgressOrCancel(this);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return CollectionInfoAPI.deleteCollectionInfo(drug.clId);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (jsonObject != null && jsonObject.optInt(Utils.STATUS) == Utils.RESPONSE_OK) {
				for (int i = mCollectionList.size() - 1; i >= 0; i--) {
					CollectionInfo info = mCollectionList.get(i);
					info.drugList.remove(drug);
					if (info.drugList.isEmpty()) {
						mCollectionList.remove(i);
					}
				}
				showList();
				Toast.makeText(CollectionInfoActivity.this, R.string.delete_collection_success, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One row per chain; its drugs are rows in the row's own LinearLayout.
	 */
	private class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCollectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCollectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(CollectionInfoActivity.this);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.collection_info_item_layout, parent, false);
			}
			CollectionInfo info = mCollectionList.get(position);
			((TextView) convertView.findViewById(R.id.collection_drug_item_pharmacy_name)).setText(info.pharmacyName);
			LinearLayout llDrugs = (LinearLayout) convertView.findViewById(R.id.collection_drug_info_list);
			llDrugs.removeAllViews();
			for (final DrugInfo drug : info.drugList) {
				View row = inflater.inflate(R.layout.collection_drug_item_layout, llDrugs, false);
				((TextView) row.findViewById(R.id.collection_drug_item_drug_name)).setText(drug.drugName);
				((TextView) row.findViewById(R.id.collection_drug_item_drug_factory)).setText(drug.drugFactory);
				((TextView) row.findViewById(R.id.collection_drug_item_drug_price)).setText("￥" + drug.drugPrice);
				row.findViewById(R.id.collection_drug_item_drug_info).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CollectionInfoActivity.this, MedDetailsActivity.class);
						intent.putExtra("drug_id", drug.drugId);
						intent.putExtra("back_hint", getString(R.string.collection_info));
						startActivity(intent);
					}
				});
				row.findViewById(R.id.collection_drug_item_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDelete(drug);
					}
				});
				llDrugs.addView(row);
			}
			return convertView;
		}
	}
}
