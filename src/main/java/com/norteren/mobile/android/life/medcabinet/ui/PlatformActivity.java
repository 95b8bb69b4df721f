/*
 * Hosts two embedded screens, pharmacy info and mass comment, as tabs. It switches between them
 * with its own two header buttons, which also recolour their titles and swap their marker images.
 * Results from screens started through this activity are passed to the embedded activity currently
 * showing, when that activity implements the nested OnTabActivityResultListener.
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

public class PlatformActivity extends TabActivity {
	
	/**
	 * Tab keys. They also become the tab tags "1" and "2", while the host positions are 0 and 1.
	 */
	private final static int TAB_PHARMACY_INFO = 1;
	private final static int TAB_MASS_COMMENT = 2;
	/**
	 * The loop in initTabHost starts at 1 and stops below this value, so it adds exactly two tabs.
	 */
	private final int tabCount = 3;
	
	private TabHost mTabHost;
	private TextView mTv1, mTv2;
	private ImageView mIv1, mIv2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_layout);
		mTabHost = getTabHost();
		
		initTabHost();
		initLayout();
		
	}

	
	
	private void initTabHost() {
		if (mTabHost != null) {
        	for (int i=1; i<tabCount; i++) {
        		addTab(i);
        	}
        }
	}
	
	
	private void initLayout() {
		
		mTv1=(TextView)findViewById(R.id.pharmacy_info);
		mTv2=(TextView)findViewById(R.id.mass_comment);
		
		mIv1=(ImageView)findViewById(R.id.iv1);
		mIv2=(ImageView)findViewById(R.id.iv2);

		findViewById(R.id.platform1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected header gets blue text and the active marker; the other goes back to
				// dark grey and the default marker.
				mTv1.setTextColor(Color.rgb(14, 66, 194));
				mTv2.setTextColor(Color.rgb(33, 33, 33));
				mIv1.setImageResource(R.drawable.bg_news_pos_hint);
				mIv2.setImageResource(R.drawable.bg_news_pos_hint_default);
				// Position 0 is the first tab added, pharmacy info.
				mTabHost.setCurrentTab(0);
			}});
		
		findViewById(R.id.platform2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTv1.setTextColor(Color.rgb(33, 33, 33));
				mTv2.setTextColor(Color.rgb(14, 66, 194));
				mIv1.setImageResource(R.drawable.bg_news_pos_hint_default);
				mIv2.setImageResource(R.drawable.bg_news_pos_hint);
				// Position 1 is the second tab added, mass comment.
				mTabHost.setCurrentTab(1);
			}});
	}
	
	private void addTab(int index) {
		
		Intent intent = new Intent();
		int resId = 0;
		Class<?> cls = null;
		switch (index) {
		case TAB_PHARMACY_INFO: 
			resId = R.drawable.tab_pharmacy_info;
			cls = PharmacyInfoActivity.class;	// 设置该标签对应的activity
			break;
		case TAB_MASS_COMMENT: 
			resId = R.drawable.tab_comment;
			cls = MassCommentActivity.class;	// 设置该标签对应的activity
			break;
		}
		
		// Only indices 1 and 2 reach here, and both set a class; any other index would leave the
		// intent without a target.
		if (cls != null) {
			intent.setClass(this, cls);
		}
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(index)); // 设置标签的id
		tabSpec.setContent(intent);
		// 为标签指定布局
		View indicatorView = prepareTabView(this, resId);
		tabSpec.setIndicator(indicatorView);
		mTabHost.addTab(tabSpec);
		
	}
	private View prepareTabView(Context context, int resId) {
		// Each tab indicator is a fresh copy of platform_tab_layout, inflated without a parent.
		View tabView = LayoutInflater.from(context).inflate(R.layout.platform_tab_layout, null);
		TextView tv = (TextView) tabView.findViewById(R.id.platform_title);
		return tabView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume stores TAB_MASS_COMMENT, which is 2, in the application-wide current_tab
		// field, whichever of this activity's own tabs is shown.
		MedicineCabinetApplication.current_tab = TAB_MASS_COMMENT;
		
	}

	
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Embedded activities that call getParent().startActivityForResult get their result here. It
	// goes to the current tab first, then to super.
	Activity currentActivity = getLocalActivityManager().getCurrentActivity();
	if (currentActivity instanceof OnTabActivityResultListener) {
		OnTabActivityResultListener listener = (OnTabActivityResultListener) currentActivity;
		listener.onTabActivityResult(requestCode, resultCode, data);
	}
	super.onActivityResult(requestCode, resultCode, data);
}
public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
}
