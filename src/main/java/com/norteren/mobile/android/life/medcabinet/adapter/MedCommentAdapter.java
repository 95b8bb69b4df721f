/*
 * Adapts a CommentInfo list, set through setList, into comment_list_item rows, binding each row's
 * time, text and rating through a cached ItemView. The time string is parsed with a fixed pattern
 * and turned into a day label by Utils.getDay.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.CommentInfo;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MedCommentAdapter extends BaseAdapter {

	private Handler mHandler;
	private LayoutInflater listContainer; // 视图容器
	private Context mCtx;

	public final class ItemView { // 自定义控件集合
		public TextView userName;
		public TextView commentContent;
		public TextView time;
		public RatingBar userRate;
		public ImageView index;

	}

	public MedCommentAdapter(Context context) { // 构造函数
		listContainer = LayoutInflater.from(context);
		mCtx = context;
	}

	private ArrayList<CommentInfo> listItems;

	/**
	 * A list that was never set counts as empty, so the view shows no rows until setList runs.
	 */
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	public CommentInfo getItem(int arg0) {
		return listItems != null ? listItems.get(arg0) : null;
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Does not notify the list view; callers need notifyDataSetChanged after replacing the list.
	 */
	public void setList(ArrayList<CommentInfo> list) {
		listItems = list;
	}

	public ArrayList<CommentInfo> getList() {
		return listItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if(convertView == null) {
			itemView = new ItemView();
			convertView = listContainer.inflate(R.layout.comment_list_item, null);
			itemView.userRate = (RatingBar) convertView.findViewById(R.id.item_ratingStar);
			itemView.userName = (TextView)convertView.findViewById(R.id.item_username);
			itemView.time = (TextView)convertView.findViewById(R.id.item_time);
			itemView.index = (ImageView)convertView.findViewById(R.id.item_index);
			itemView.commentContent = (TextView)convertView.findViewById(R.id.item_content);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView)convertView.getTag();
		}
		
		// listItems is read directly here, relying on getCount having returned a non-zero count
		// from a non-null list.
		String date = listItems.get(position).time;
		// A parse failure is only printed, leaving d null, and that null is still passed to
		// Utils.getDay.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date d = null;
		try {
			d = df.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		itemView.time.setText(Utils.getDay(d));
		itemView.commentContent.setText(listItems.get(position).text);
		itemView.userRate.setRating(listItems.get(position).rate);
		return convertView;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
