/*
 * Main screen: a tab host with five embedded activities, for search, around, platform, collection
 * and more. Each tab gets an indicator whose title is a string resource and whose background is a
 * drawable. A back press asks for confirmation in a dialog before the activity finishes, and a new
 * intent with a "tab_pos" extra selects a tab.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;

public class StartActivity extends TabActivity {

	/**
	 * Tab indices double as the host positions and as the tags "0" to "4", because addTab is
	 * called in index order.
	 */
	private final static int TAB_SEARCH = 0;
	private final static int TAB_AROUND = 1;
	private final static int TAB_PLATFORM = 2;
	private final static int TAB_COLLECTION = 3;
	private final static int TAB_EXPO = 4;
	/**
	 * Must match the number of cases in addTab; it also bounds the range accepted in onNewIntent.
	 */
	private final int tabCount = 5;		//tab个数
	private TabHost mTabHost;
	private static final int DIALOG_BACK_MESSAGE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_layout);
		
		mTabHost = getTabHost();
		initTabHost();
	}

	private void initTabHost() {
		
		if (mTabHost != null) {
        	for (int i=0; i<tabCount; i++) {
        		addTab(i);
        	}
        }
	}
	
	private void addTab(int index) {

		Intent intent = new Intent();
		String tabName = null;
		int resId = 0;
		Class<?> cls = null;
		switch (index) {
		case TAB_SEARCH:
			tabName = getResources().getString(R.string.tab1);
			resId = R.drawable.tab_med_search;
			cls = MedSearchActivity.class;	// 设置该标签对应的activity
			break;
		case TAB_AROUND:
			tabName = getResources().getString(R.string.tab2);
			resId = R.drawable.tab_around;
			cls = MapAroundActivity.class;	// 设置该标签对应的activity
			break;
		case TAB_PLATFORM:
			tabName = getResources().getString(R.string.tab3);
			resId = R.drawable.tab_platform;
			cls = PlatformActivity.class;	// 设置该标签对应的activity
			break;
		case TAB_COLLECTION:
			tabName = getResources().getString(R.string.tab4);
			resId = R.drawable.tab_collection;
			cls = CollectionParcelActivity.class;
			break;
		case TAB_EXPO:
			tabName = getResources().getString(R.string.tab5);
			resId = R.drawable.tab_more;
			cls = ExpoActivity.class;
			break;
		}
		
		// Every index from 0 to 4 sets a class, so this check matters only for an index outside
		// that range.
		if (cls != null) {
			intent.setClass(this, cls);
		}
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(index)); // 设置标签的id
		tabSpec.setContent(intent);
		// 为标签指定布局
		View indicatorView = prepareTabView(this, tabName, resId);
		tabSpec.setIndicator(indicatorView);
		mTabHost.addTab(tabSpec);
		
	}
	private View prepareTabView(Context context, String tabName, int resId) {
		// The title text and background drawable come from addTab for each tab.
		View tabView = LayoutInflater.from(context).inflate(R.layout.start_tab_layout, null);
		TextView tv = (TextView) tabView.findViewById(R.id.tvTitle);
		tv.setText(tabName);
		tv.setBackgroundResource(resId);
		return tabView;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press opens the dialog. Returning true keeps that
		// press from reaching super, so back never closes the activity directly; held-key repeats
		// and the key-up still go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) { 
			this.showDialog(DIALOG_BACK_MESSAGE);
			return true;
		}else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A managed dialog: showDialog creates it once for this id and reuses it afterwards. OK
		// finishes the activity, while cancel has no listener and only dismisses the dialog.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_BACK_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_back_title)
					.setMessage(R.string.dialog_back_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							StartActivity.this.finish();
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra gives -1, and -1 or any index of 5 or more is ignored, so the current
		// tab stays. For example, tab_pos 3 opens collection.
		int tabPos = intent.getIntExtra("tab_pos", -1);
		if(tabPos >= 0 && tabPos < tabCount){
			mTabHost.setCurrentTab(tabPos);
		}
	}

}
