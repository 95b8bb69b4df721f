/*
 * Shows price-comparison rows for stores from a list of maps keyed "store_name", "is_store_kv",
 * "distance" and "price", filled through setList. Distance and price are formatted by using a
 * string resource as the format pattern, with the map value as its one argument.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MedPriceCompItemAdapter extends BaseAdapter {

	private Handler mHandler;
	private LayoutInflater listContainer; // 视图容器
	private Context mCtx;
	private ArrayList<HashMap<String, Object>> listItems;

	public final class ItemView { // 自定义控件集合
		public TextView storeName;
		public TextView iskv;
		public TextView distance;
		public TextView price;

	}

	public MedPriceCompItemAdapter(Context context) { // 构造函数
		listContainer = LayoutInflater.from(context);
		mCtx = context;
	}

	/**
	 * An unset list counts as empty.
	 */
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	public HashMap<String, Object> getItem(int arg0) {
		return listItems != null ? listItems.get(arg0) : null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Keeps the caller's list without notifying the view; call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		listItems = list;
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return listItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if(convertView == null) {
			itemView = new ItemView();
			convertView = listContainer.inflate(R.layout.med_price_comp_item, null);
			itemView.storeName = (TextView)convertView.findViewById(R.id.store_name);
			itemView.iskv = (TextView)convertView.findViewById(R.id.is_Kv);
			itemView.distance = (TextView)convertView.findViewById(R.id.distance);
			itemView.price = (TextView)convertView.findViewById(R.id.price);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView)convertView.getTag();
		}

		// The resource text is the pattern itself, so its specifier must accept the type stored
		// under "distance"; the same holds for money_sign and "price" below.
		String string = mCtx.getString(R.string.distance_unit);
		// distance
		itemView.distance.setText(String.format(string, listItems.get(position).get("distance")));
		// Values for "store_name" and "is_store_kv" are cast to CharSequence, so any other type
		// there throws ClassCastException.
		itemView.storeName.setText((CharSequence)listItems.get(position).get("store_name"));
		// Logs every bind at debug level with the position and the is_store_kv value.
		Log.d("price comp", "position: " + position + ", kv: " + (CharSequence)listItems.get(position).get("is_store_kv"));
		itemView.iskv.setText((CharSequence)listItems.get(position).get("is_store_kv"));
		// price
		string = mCtx.getString(R.string.money_sign);
		itemView.price.setText(String.format(string, listItems.get(position).get("price")));
		return convertView;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
