/*
 * Shows either a list of drug name strings or a list of DrugInfo indication results in
 * indication_list_item rows. The string list wins in getCount and getItem whenever it is non-null.
 * getView instead picks its source from mItemType, so callers must keep the set list and the item
 * type in step.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;

import java.util.ArrayList;

public class MedIndicationSearchAdapter extends BaseAdapter {
	
	/**
	 * Row binding modes: ONLINE reads listItems, and NONE and INDICATION both read drugName from
	 * mIndicationList.
	 */
	public static final int ITEM_TYPE_NONE = 0;
	public static final int ITEM_TYPE_ONLINE = 1;
	public static final int ITEM_TYPE_INDICATION = 2;

	private Handler mHandler;
	private LayoutInflater listContainer; // 视图容器
	private Context mCtx;
	private ArrayList<String> listItems = null;
	private ArrayList<DrugInfo> mIndicationList = null;
	private int mItemType = ITEM_TYPE_NONE;

	public final class ItemView { // 自定义控件集合
		public LinearLayout itemLayout;
		public TextView drugName;

	}

	public MedIndicationSearchAdapter(Context context) { // 构造函数
		listContainer = LayoutInflater.from(context);
		mCtx = context;
	}

	/**
	 * For example, with listItems null and five indication results set, the count is 5; setting
	 * any non-null listItems, even an empty one, hides the indication results.
	 */
	public int getCount() {
		return listItems != null ? listItems.size() 
				: mIndicationList != null ? mIndicationList.size() : 0;
	}

	public Object getItem(int position) {
		return listItems != null ? listItems.get(position) 
				: mIndicationList != null ? mIndicationList.get(position) : null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Neither setter notifies the list view, so callers refresh it themselves.
	 */
	public void setList(ArrayList<String> list) {
		listItems = list;
	}

	public ArrayList<String> getList() {
		return listItems;
	}
	
	public void setIndicationList(ArrayList<DrugInfo> list) {
		mIndicationList = list;
	}

	public ArrayList<DrugInfo> getIndicationList() {
		return mIndicationList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if(convertView == null) {
			itemView = new ItemView();
			convertView = listContainer.inflate(R.layout.indication_list_item, null);
			itemView.itemLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			itemView.drugName = (TextView)convertView.findViewById(R.id.drug_name);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView)convertView.getTag();
		}

		// An itemType outside the three constants matches no case and leaves the row's previous
		// text.
		switch (mItemType) {
		case ITEM_TYPE_ONLINE:
			itemView.itemLayout.setBackgroundResource(R.drawable.bg_item_content);
			itemView.drugName.setText(listItems.get(position));
			break;
		case ITEM_TYPE_NONE:
		case ITEM_TYPE_INDICATION:
			itemView.drugName.setText(mIndicationList.get(position).drugName);
			break;
		}
		return convertView;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getItemType() {
		return mItemType;
	}

	public void setItemType(int itemType) {
		mItemType = itemType;
	}
}
