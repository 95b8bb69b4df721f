/*
 * Adapts Expo items into news-style rows with a view-holder cache, greying the title, times and
 * source and swapping the rectangle and arrow icons for items marked read. Each bind also sets a
 * click listener that opens ExpoDetailActivity with the item's id as "topicId" through
 * startActivityForResult. The row position is the request code, so the host activity can tell
 * which row came back. refresh replaces the list and redraws.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.Expo;
import com.norteren.mobile.android.life.medcabinet.ui.ExpoDetailActivity;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

public class ExpoAdapter extends BaseAdapter {

	/**
	 * The context must be an Activity, since the row click handler casts it to start the detail
	 * screen for a result.
	 */
	public ExpoAdapter(Context context, ArrayList<Expo> expoList) {
		mContext = context;
		mExpotList = expoList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mExpotList.size();
	}

	@Override
	public Object getItem(int position) {
		return mExpotList.get(position);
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
					R.layout.indrustry_news_activity_listitem, null);
			holder = new ViewHolder();
			holder.rec = (ImageView) convertView
					.findViewById(R.id.rectangle_hint);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.arrow_hint);
			holder.title = (TextView) convertView
					.findViewById(R.id.indrustry_news_title);
			holder.digest = (TextView) convertView
					.findViewById(R.id.indrustry_news_digest);
			holder.source = (TextView) convertView
					.findViewById(R.id.indrustry_news_source);
			holder.time1 = (TextView) convertView
					.findViewById(R.id.indrustry_news_time1);
			holder.time2 = (TextView) convertView
					.findViewById(R.id.indrustry_news_time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Expo expo = mExpotList.get(position);
		// Both branches set every colour and icon because a recycled row keeps the styling of the
		// item it showed before.
		if (expo.readed) {
			holder.title.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time1.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time2.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.source.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.rec.setImageResource(R.drawable.bg_rectangle_readed);
			holder.arrow.setImageResource(R.drawable.bg_arrow_hint_reader);
		} else {
			holder.title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.time1.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.time2.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.source.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.rec.setImageResource(R.drawable.bg_rectangle);
			holder.arrow.setImageResource(R.drawable.bg_arrow_hint);
		}

		holder.title.setText(expo.title);
		holder.source.setText(expo.source);
		holder.digest.setText(expo.digest);
		// Only indices 0 and 1 of the array from Utils.getTimeString are read, so it must hold at
		// least two strings.
		String[] times = Utils.getTimeString(expo.time);
		holder.time1.setText(times[0]);
		holder.time2.setText(times[1]);
		
		// A new listener is set on every bind so a recycled row opens the item it now shows;
		// tapping the third row, for example, sends request code 2 and that item's id.
		final int pos = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExpoDetailActivity.class);
				intent.putExtra("topicId", expo.id);
				((Activity) mContext).startActivityForResult(intent, pos);
			}
		});

		return convertView;
	}

	public void refresh(ArrayList<Expo> expoList) {
		this.mExpotList = expoList;
		notifyDataSetChanged();
	}

	/**
	 * Supplied by the constructor or refresh and used by reference.
	 */
	private ArrayList<Expo> mExpotList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	static class ViewHolder {
		public ImageView rec;
		public ImageView arrow;
		public TextView title;
		public TextView digest;
		public TextView source;
		public TextView time1;
		public TextView time2;
	}

}
