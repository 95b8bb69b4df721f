/*
 * Chooses the first screen from a "first_come" flag in the private preferences file "sp". A
 * returning user sees the home layout and is sent to StartActivity after 1.5 s. A new user gets a
 * four-page guide whose indicator images follow PageView page changes. The flag is written false
 * as soon as the guide opens, and reaching the last page schedules the same delayed move to
 * StartActivity. onDestroy removes both pending runnables.
 */
package com.norteren.mobile.android.life.medcabinet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;
import com.norteren.mobile.android.life.medcabinet.view.PageView;
import com.mobclick.android.MobclickAgent;

public class MedicineCabinetActivity extends Activity implements PageView.OnPagedViewChangeListener {
	private static final long TIME_SPLASH_DISAPPEAR = 1500;
	private Handler mHandler = new Handler();
	private PageView mPageView;
	private ImageView[] mPages;
	private SharedPreferences mSP;
	private SharedPreferences.Editor mEditor;
	private boolean mFirstCome;
	private View mView;

	/**
	 * Opens StartActivity and finishes this activity so Back does not return here; mGuideRunnable
	 * below does the same, and each is posted and removed under its own reference.
	 */
	private Runnable mSplashRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MedicineCabinetActivity.this, StartActivity.class);
			MedicineCabinetActivity.this.startActivity(intent);
			MedicineCabinetActivity.this.finish();
		}
	};
	private Runnable mGuideRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MedicineCabinetActivity.this, StartActivity.class);
			MedicineCabinetActivity.this.startActivity(intent);
			MedicineCabinetActivity.this.finish();
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSP = this.getSharedPreferences("sp", MODE_PRIVATE);
        mFirstCome = mSP.getBoolean("first_come", true);
        if (!mFirstCome) {
        	// not new come, go to home
        	mView = LayoutInflater.from(this).inflate(R.layout.home_page_layout, null);
        	mHandler.postDelayed(mSplashRunnable, TIME_SPLASH_DISAPPEAR);
        } else {
        	// new user, show guide
        	mView = LayoutInflater.from(this).inflate(R.layout.guide_layout, null);
        	mPageView = (PageView)mView.findViewById(R.id.flipper_group_view);
        	mPageView.setOnPageChangeListener(this);
        	
        	mPages = new ImageView[4];
        	mPages[0] = (ImageView) mView.findViewById(R.id.page1);
        	mPages[1] = (ImageView) mView.findViewById(R.id.page2);
        	mPages[2] = (ImageView) mView.findViewById(R.id.page3);
        	mPages[3] = (ImageView) mView.findViewById(R.id.page4);
        	
        	// The flag is committed before any guide page is viewed, so leaving the guide partway
        	// still counts as seen on the next launch.
        	mEditor = mSP.edit();
        	mEditor.putBoolean("first_come", false);
        	mEditor.commit();
        	initPagesPoint(0);
        }
        setContentView(mView);
        MobclickAgent.setDefaultReportPolicy(this, 0);
        MobclickAgent.updateOnlineConfig(this);
    }
	
	@Override
	protected void onDestroy() {
		// Leaving before the delay ends opens nothing.
		mHandler.removeCallbacks(mSplashRunnable);
		mHandler.removeCallbacks(mGuideRunnable);
		super.onDestroy();
	}

	/**
	 * Gives the indicator at index the current-page background and all others the not-current one;
	 * on the returning-user path mPages stays null and nothing happens.
	 */
	private void initPagesPoint(int index) {
		if (mPages != null) {
			for (int i = 0; i < mPages.length; i++) {
				if (i == index) {
					mPages[i].setBackgroundResource(R.drawable.bg_page_current);
				} else {
					mPages[i].setBackgroundResource(R.drawable.bg_page_not_current);
				}
			}
		}
	}

	@Override
	public void onScroll(int x) {
	}

	@Override
	public void onStartTracking(PageView which) {
	}

	@Override
	public void onStopTracking(PageView which) {
	}

	@Override
	public void onPageChanged(PageView which, int before, int current) {
		initPagesPoint(current);
		// Index 3 is the last of the four pages. Removing before posting keeps at most one pending
		// launch: reaching page 3, swiping back and returning within 1.5 s restarts the wait
		// instead of launching twice.
		if (current == 3) {
			mHandler.removeCallbacks(mGuideRunnable);
			mHandler.postDelayed(mGuideRunnable, TIME_SPLASH_DISAPPEAR);
		}
	}
}
