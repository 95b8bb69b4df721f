/*
 * Shows a two-tab screen whose tabs hold CollectionInfoActivity and PhurchaseRecordActivity.
 * onCreate loads the layout, builds one TabSpec per index in index order, then wires the two
 * header views that switch tabs and restyle themselves. onResume records tab 3 in
 * MedicineCabinetApplication.current_tab, which HoverToolActivity reads to mark its fourth button
 * pressed. Activity results that reach this host are passed on to the embedded activity now shown,
 * if it implements OnTabActivityResultListener.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.MedicineCabinetApplication;
import com.norteren.mobile.android.life.medcabinet.R;

public class CollectionParcelActivity extends TabActivity {
	private TabHost mTabHost;
	/**
	 * Number of tabs built by initTabHost; addTab handles indexes 0 and 1 only.
	 */
	private final int tabCount = 2;
	/**
	 * Tab indexes; setCurrentTab selects tabs by the order they were added, so these must match
	 * the order addTab is called in.
	 */
	private static final int TAB_COLLECTION_INFO = 0;
	private static final int TAB_PHURCHASE_INFO = 1;

	private TextView mTv1, mTv2;
	private ImageView mIv1, mIv2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_parcel_layout);

		mTabHost = getTabHost();
		// Tabs are added before initLayout wires the header clicks that call setCurrentTab on
		// them.
		initTabHost();
		initLayout();
	}

	private void initTabHost() {
		if (mTabHost != null) {
			for (int i = 0; i < tabCount; i++) {
				addTab(i);
			}
		}
	}

	private void initLayout() {
		mTv1 = (TextView) findViewById(R.id.collection_info);
		mTv2 = (TextView) findViewById(R.id.phurchase_record);
		mIv1 = (ImageView) findViewById(R.id.iv1);
		mIv2 = (ImageView) findViewById(R.id.iv2);

		// Each header click sets the chosen label to one color and image and the other label to
		// the other pair, then switches tab, so the header style and the shown tab change
		// together.
		findViewById(R.id.platform1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTv1.setTextColor(Color.rgb(14, 66, 194));
						mTv2.setTextColor(Color.rgb(33, 33, 33));
						mIv1.setImageResource(R.drawable.bg_news_pos_hint);
						mIv2.setImageResource(R.drawable.bg_news_pos_hint_default);
						
						mTabHost.setCurrentTab(TAB_COLLECTION_INFO);
					}
				});

		findViewById(R.id.platform2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTv1.setTextColor(Color.rgb(33, 33, 33));
						mTv2.setTextColor(Color.rgb(14, 66, 194));
						mIv1.setImageResource(R.drawable.bg_news_pos_hint_default);
						mIv2.setImageResource(R.drawable.bg_news_pos_hint);
						
						mTabHost.setCurrentTab(TAB_PHURCHASE_INFO);
					}
				});
	}

	/**
	 * Picks the child activity and indicator drawable for index. Any other index hits default,
	 * leaving an Intent with no class and a drawable id of 0, but initTabHost only passes 0 and 1.
	 */
	private void addTab(int index) {
		View tabView = null;
		Intent tabIntent = new Intent();
		int tabTitle = 0;
		switch (index) {
		case TAB_COLLECTION_INFO:
			tabIntent.setClass(this, CollectionInfoActivity.class);
			tabTitle = R.drawable.tab_info_collection;
			break;
		case TAB_PHURCHASE_INFO:
			tabIntent.setClass(this, PhurchaseRecordActivity.class);
			tabTitle = R.drawable.tab_phurchase_record;
			break;
		default:
			break;
		}
		// The tab's tag is its index as text, "0" or "1".
		TabHost.TabSpec tab = mTabHost.newTabSpec(String.valueOf(index));
		tab.setContent(tabIntent);
		tabView = prepareTabView(this, tabTitle);
		tab.setIndicator(tabView);
		mTabHost.addTab(tab);
	}

	/**
	 * The title is shown as the TextView's background drawable, not as text. The view is inflated
	 * without a parent because the TabHost attaches it as the indicator.
	 */
	private View prepareTabView(Context context, int titleRes) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.platform_tab_layout, null);
		TextView tvTabName = (TextView) tabView.findViewById(R.id.platform_title);
		tvTabName.setBackgroundResource(titleRes);
		return tabView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MedicineCabinetApplication.current_tab = 3;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finds the tab activity now shown among the embedded children; only it receives the
		// result, before the superclass handles it.
		Activity currentActivity = this.getLocalActivityManager().getCurrentActivity();
		if (currentActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) currentActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Implemented by a tab's activity to receive the activity results that arrive at this host.
	 */
	public interface OnTabActivityResultListener {
		public void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}
}
