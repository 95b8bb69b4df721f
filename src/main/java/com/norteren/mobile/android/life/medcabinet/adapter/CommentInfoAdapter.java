/*
 * Adapts a list of CommentInfo records into comment_list_item rows, caching each row's four views
 * in a ViewHolder tag so recycled rows skip the lookups. refresh swaps in a new list and asks the
 * list view to redraw.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.CommentInfo;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

public class CommentInfoAdapter extends BaseAdapter {

	/**
	 * Leaves the list, inflater and context null; only the two-argument constructor sets the
	 * inflater, so rows can only be built after using it.
	 */
	public CommentInfoAdapter() {
	}

	public CommentInfoAdapter(Context context,
			ArrayList<CommentInfo> commentInfolist) {
		this.context = context;
		this.mCommentInfoList = commentInfolist;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCommentInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.comment_list_item,
					null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_username);
			holder.rbRate = (RatingBar) convertView
					.findViewById(R.id.item_ratingStar);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_time);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentInfo mCommentInfo = mCommentInfoList.get(position);
		holder.tvName.setText(mCommentInfo.name);
		holder.rbRate.setRating(mCommentInfo.rate);
		holder.tvText.setText(mCommentInfo.text);
		// The stored time string is turned into a Date by Utils.getDate and then into a day label
		// by Utils.getDay.
		holder.tvTime.setText(Utils.getDay(Utils.getDate(mCommentInfo.time)));

		return convertView;
	}

	/**
	 * Keeps a reference to the caller's list itself rather than a copy.
	 */
	public void refresh(ArrayList<CommentInfo> commentInfoList) {
		this.mCommentInfoList = commentInfoList;
		notifyDataSetChanged();
	}

	/**
	 * True for any non-empty list; a null list throws, as in getCount.
	 */
	public boolean hasCommentInfo() {
		if (mCommentInfoList.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private ArrayList<CommentInfo> mCommentInfoList;
	private LayoutInflater mLayoutInflater;
	static class ViewHolder {
		public TextView tvName;
		public RatingBar rbRate;
		public TextView tvTime;
		public TextView tvText;
	}

	private Context context;

}
