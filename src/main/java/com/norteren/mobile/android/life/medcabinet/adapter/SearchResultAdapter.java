/*
 * Binds a list of DrugInfo records to rows of a list view and turns taps on those rows into
 * Handler messages. Each row is inflated once from search_result_item. Its child views are cached
 * in an ItemView stored as the row's tag, and recycled rows reuse that holder. The item type set
 * through setItemType decides the row layout on every bind: delete mode sends a delete message on
 * tap, select mode shows an index icon with a select button, and any other value shows an index
 * icon with a rating bar. setList must supply data before rows are drawn, and setHandler must be
 * called before any tap in select or delete mode.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	private final static String LOG_TAG = "search result";

	/**
	 * Row holder kept as the tag of the row and of its tappable views. Its position is rewritten
	 * on every bind, so the shared click listeners read the row that the view currently shows.
	 */
	public final class ItemView {
		public FrameImageView drugPic;
		public ImageView index;
		public TextView drugName;
		public TextView drugCompany;
		public RatingBar ratingBar;
		public LinearLayout touchLayout;
		public Button selectBtn;
		public ImageView deleteBtn;
		public ImageView checkDetails;

		public int position;
	}

	/**
	 * Mode values compared in getView; any value other than ITEM_TYPE_SELECT or ITEM_TYPE_DELETE
	 * gets the rating layout, just as ITEM_TYPE_NONE does.
	 */
	public static int ITEM_TYPE_NONE = 0;
	public static int ITEM_TYPE_SELECT = 1;
	public static int ITEM_TYPE_DELETE = 2;

	private LayoutInflater listContainer; // 视图容器
	private ArrayList<DrugInfo> listItems;
	private int mItemType = ITEM_TYPE_NONE;
	/**
	 * 25 icons, so index mode maps list positions 0 to 24 onto idx_1 to idx_25; later rows show no
	 * index icon.
	 */
	private int [] indexIcon={R.drawable.idx_1,R.drawable.idx_2,R.drawable.idx_3,R.drawable.idx_4,R.drawable.idx_5,
	                          R.drawable.idx_6,R.drawable.idx_7,R.drawable.idx_8,R.drawable.idx_9,R.drawable.idx_10,
	                          R.drawable.idx_11,R.drawable.idx_12,R.drawable.idx_13,R.drawable.idx_14,R.drawable.idx_15,
	                          R.drawable.idx_16,R.drawable.idx_17,R.drawable.idx_18,R.drawable.idx_19,R.drawable.idx_20,
	                          R.drawable.idx_21,R.drawable.idx_22,R.drawable.idx_23,R.drawable.idx_24,R.drawable.idx_25};

	private Context mCtx;
	/**
	 * Null until setHandler() is called, and both click listeners use it without a check.
	 */
	private Handler mHandler;

	public SearchResultAdapter(Context context) {
		this.listContainer = LayoutInflater.from(context);
		this.mCtx = context;
	}

	/**
	 * Reports zero rows while no list has been set, so getView is not asked for rows before
	 * setList().
	 */
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	public DrugInfo getItem(int position) {
		// Returns null only when no list is set; a position outside the list throws from
		// ArrayList.get.
		return listItems != null ? listItems.get(position) : null;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear on the next bind; nothing here
	 * tells the list view to refresh.
	 */
	public void setList(ArrayList<DrugInfo> list) {
		this.listItems = list;
	}

	public ArrayList<DrugInfo> getList() {
		return listItems;
	}

	/**
	 * Sends MESSAGE_ITEM_SELECT with the DrugInfo of the tapped row. dispatchMessage runs the
	 * handler at once on the calling thread, and setHandler() must have been called first.
	 */
	private View.OnClickListener  mSelectListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The tag is the ItemView that getView attached to this view, holding the row position
			// from its last bind.
			ItemView itemview = (ItemView)v.getTag();
			if (itemview != null) {
				mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_ITEM_SELECT,listItems.get(itemview.position)));				
			}
		}
	};


	/**
	 * Sends MESSAGE_ITEM_DELETE with the tapped row position as an Integer, using the same immediate
	 * dispatch as select.
	 */
	private View.OnClickListener  mDeleteListener = new View.OnClickListener() {

		public void onClick(View v) {
			ItemView itemview = (ItemView)v.getTag();
			if (itemview != null) {
				// The position is boxed because a Message's obj field holds an Object; the
				// receiver gets the list index, not the DrugInfo that the select message carries.
				mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_ITEM_DELETE,Integer.valueOf(itemview.position)));				
			}
		}
	};


	public View getView(int position, View convertView, ViewGroup parent) {
		{
			ItemView itemView = null;
			// A fresh row is inflated without a parent and its children are looked up once; later
			// binds of the same recycled view take the holder from the tag instead.
			if (convertView == null) {
				itemView = new ItemView();

				convertView = listContainer.inflate(R.layout.search_result_item,
						null);
				itemView.drugPic = (FrameImageView) convertView.findViewById(R.id.pic);
				itemView.index = (ImageView) convertView.findViewById(R.id.index); 
				itemView.drugName = (TextView) convertView.findViewById(R.id.drug_name);

				itemView.drugCompany = (TextView) convertView.findViewById(R.id.drug_company);
				itemView.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingStar);
				itemView.touchLayout = (LinearLayout) convertView.findViewById(R.id.touch_layout);
				itemView.selectBtn = (Button) convertView.findViewById(R.id.select);
				itemView.deleteBtn = (ImageView) convertView.findViewById(R.id.delete);
				itemView.checkDetails = (ImageView) convertView.findViewById(R.id.check_details);

				convertView.setTag(itemView);

			} else {
				itemView = (ItemView) convertView.getTag();
			}

			Log.d(LOG_TAG,"getView ");

			// A null url, which DrugInfo produces when the JSON held the text "null", shows the
			// bundled default picture instead of starting a download on the shared downloader.
			String url  = listItems.get(position).url;			
			if (url != null) {
				Log.d(LOG_TAG,"result: " + url);				
				ImageDownloader.getInstance(mCtx).setDefaultType(1);
				ImageDownloader.getInstance(mCtx).download(url, itemView.drugPic);
			}else
				itemView.drugPic.setImageResource(R.drawable.drug_default);

			itemView.drugName.setText(listItems.get(position).drugName);
			itemView.drugCompany.setText(listItems.get(position).drugFactory);
			// Stored so that the click listeners, which all rows share, can recover which list
			// entry was tapped.
			itemView.position = position;
			// In delete mode both the whole row and the delete icon send MESSAGE_ITEM_DELETE.
			if(mItemType == ITEM_TYPE_DELETE)
			{
				itemView.deleteBtn.setVisibility(View.VISIBLE);
				itemView.touchLayout.setOnClickListener(mDeleteListener);
				itemView.touchLayout.setTag(itemView);
				itemView.deleteBtn.setOnClickListener(mDeleteListener);
				itemView.deleteBtn.setTag(itemView);
				
			}
			else if(mItemType == ITEM_TYPE_SELECT)
			{
				itemView.index.setVisibility(View.VISIBLE);
				// Worked case: position 3 picks indexIcon[3], which is idx_4; position 30 fails
				// the bound check and passes resource 0.
				itemView.index.setImageResource(position < indexIcon.length ? indexIcon[position] : 0);
				itemView.drugPic.setVisibility(View.GONE);				
				itemView.checkDetails.setVisibility(View.VISIBLE);
				itemView.selectBtn.setVisibility(View.VISIBLE);
				// Select mode sends MESSAGE_ITEM_SELECT from a tap anywhere on the row as well as
				// from the select button.
				itemView.touchLayout.setOnClickListener(mSelectListener);
				itemView.touchLayout.setTag(itemView);
				itemView.selectBtn.setOnClickListener(mSelectListener);
				itemView.selectBtn.setTag(itemView);
			}
			else
			{
				// The default layout hides the picture, shows the index icon and rating, and sets
				// no click listener here.
				itemView.index.setVisibility(View.VISIBLE);
				itemView.index.setImageResource(position < indexIcon.length ? indexIcon[position] : 0);
				itemView.drugPic.setVisibility(View.GONE);
				itemView.ratingBar.setVisibility(View.VISIBLE);

				// commentScore is passed unchanged, so the bar shows the raw score parsed from the
				// JSON.
				itemView.ratingBar.setRating(listItems.get(position).commentScore);
				itemView.selectBtn.setVisibility(View.GONE);
				itemView.checkDetails.setVisibility(View.VISIBLE);

			}


			return convertView;
		}
	}

	public int getItemType() {
		return mItemType;
	}

	/**
	 * Takes effect for rows bound after the call; rows already on screen keep their layout until
	 * they are bound again.
	 */
	public void setItemType(int mItemType) {
		this.mItemType = mItemType;
	}

	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}
}
