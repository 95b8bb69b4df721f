/*
 * Adapts PhurchaseInfo records into rows of time, pharmacy name and drug names, showing a day
 * label only on the first row of each run of same-day records. Whether a row starts a run is
 * decided by isTimeDifferent against the row above, so grouping follows list order. refresh swaps
 * in a new list and redraws.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseInfo;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

public class PhurchaseInfoAdapter extends BaseAdapter {

	/**
	 * Leaves list, inflater and context null; only the two-argument constructor sets them.
	 */
	public PhurchaseInfoAdapter() {
	}

	public PhurchaseInfoAdapter(Context context,
			ArrayList<PhurchaseInfo> PhurchaseInfolist) {
		this.context = context;
		this.mPhurchaseInfoList = PhurchaseInfolist;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mPhurchaseInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhurchaseInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.phurchase_record_item_layout, null);
			holder = new ViewHolder();
			holder.tvDay = (TextView) convertView
					.findViewById(R.id.phurchase_day);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.phurchase_time);
			holder.tvPharmacyName = (TextView) convertView
					.findViewById(R.id.phurchase_pharmacy_name);
			holder.tvDrugName = (TextView) convertView
					.findViewById(R.id.phurchase_drug_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhurchaseInfo mPhurchaseInfo = mPhurchaseInfoList.get(position);

		// The header is shown when isTimeDifferent is true, which is for position 0 and for rows
		// whose day differs from the previous row's; it is hidden when the days are the same.
		if (isTimeDifferent(position)) {
			// For records on days A, A, B, A the headers show at rows 0, 2 and 3, since day A
			// recurs after B.
			holder.tvDay.setVisibility(View.VISIBLE);
			holder.tvDay.setText(Utils.getDay(Utils
					.getDate(mPhurchaseInfo.time)));
		} else {
			// GONE rather than INVISIBLE, so grouped rows take no header space; setting visibility
			// in both branches also resets recycled rows.
			holder.tvDay.setVisibility(View.GONE);
		}

		// Each record's time string is parsed by Utils.getDate and formatted by Utils.getTime for
		// the row's own time.
		holder.tvTime.setText(Utils.getTime(Utils.getDate(mPhurchaseInfo.time)));
		holder.tvPharmacyName.setText(mPhurchaseInfo.pharmacyName);
		holder.tvDrugName.setText(mPhurchaseInfo.drugNames);

		return convertView;
	}

	/**
	 * Keeps the caller's list by reference.
	 */
	public void refresh(ArrayList<PhurchaseInfo> PhurchaseInfoList) {
		this.mPhurchaseInfoList = PhurchaseInfoList;
		notifyDataSetChanged();
	}

	/**
	 * Only adjacent records are compared by day, so the result depends on list order; position 0
	 * always returns true.
	 */
	private boolean isTimeDifferent(int position) {
		if (position != 0) {
			// Days are compared as the label strings Utils.getDay produces, and both times are
			// reparsed on each call.
			if (Utils.getDay(Utils.getDate(mPhurchaseInfoList.get(position).time)).equals(
					Utils.getDay(Utils.getDate(mPhurchaseInfoList.get(position - 1).time)))) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	private ArrayList<PhurchaseInfo> mPhurchaseInfoList;
	private LayoutInflater mLayoutInflater;

	static class ViewHolder {
		public TextView tvDay;
		public TextView tvTime;
		public TextView tvPharmacyName;
		public TextView tvDrugName;
	}

	private Context context;

}
