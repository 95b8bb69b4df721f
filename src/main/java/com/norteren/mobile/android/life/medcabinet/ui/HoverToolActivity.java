/*
 * Base screen for activities that carry a collapsible toolbar of five buttons leading to the five
 * tabs of StartActivity. A subclass calls initHoverTool after setContentView; it finds the views,
 * hides the bar, marks the button of the tab stored in MedicineCabinetApplication.current_tab as
 * pressed, loads the show and hide animations, and wires the clicks. The toggle button flips
 * mIsShow and its own icon each time, and every tab button restarts StartActivity at the chosen
 * tab with activities above it cleared.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norteren.mobile.android.life.medcabinet.MedicineCabinetApplication;
import com.norteren.mobile.android.life.medcabinet.R;

public class HoverToolActivity extends BaseActivity {
	protected Button mHoverTool;
	protected Button mGoTab1, mGoTab2, mGoTab3, mGoTab4, mGoTab5;
	protected LinearLayout mLlHoverTool;
	/**
	 * Not read or written by the code shown.
	 */
	private int mTranslateHeight;

	protected Animation mShow, mDisappear;

	/**
	 * True while the bar is shown; starts false to match the GONE set in initHoverTool.
	 */
	protected boolean mIsShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs a layout holding the hover_tool, go_tab_1 to go_tab_5 and hover_tool_layout views; it
	 * must run after setContentView, or the lookups return null.
	 */
	protected void initHoverTool() {
		mHoverTool = (Button) findViewById(R.id.hover_tool);
		mHoverTool.setBackgroundResource(R.drawable.hover_tool_up);

		mGoTab1 = (Button) findViewById(R.id.go_tab_1);
		mGoTab2 = (Button) findViewById(R.id.go_tab_2);
		mGoTab3 = (Button) findViewById(R.id.go_tab_3);
		mGoTab4 = (Button) findViewById(R.id.go_tab_4);
		mGoTab5 = (Button) findViewById(R.id.go_tab_5);

		mLlHoverTool = (LinearLayout) findViewById(R.id.hover_tool_layout);
		mLlHoverTool.setVisibility(View.GONE);

		mHoverTool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On hide the animation starts before the view is set GONE; on show the view is
				// made visible first so the animation has something to draw.
				if (mIsShow) {
					mHoverTool.setBackgroundResource(R.drawable.hover_tool_up);
					mLlHoverTool.startAnimation(mDisappear);
					mLlHoverTool.setVisibility(View.GONE);
				} else {
					mHoverTool.setBackgroundResource(R.drawable.hover_tool_down);
					mLlHoverTool.setVisibility(View.VISIBLE);
					mLlHoverTool.startAnimation(mShow);
				}

				// The flag is flipped after the branch, so the branch chosen reflects the state
				// before this click.
				mIsShow = !mIsShow;
			}
		});

		initHoverToolUI();
		// The animations are loaded here during setup, so they exist before any toggle click can
		// use them.
		initAnimation();
		mGoTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button positions map to tab indexes 0 to 4 in StartActivity.
				goToTabHost(0);
			}
		});

		mGoTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToTabHost(1);
			}
		});

		mGoTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToTabHost(2);
			}
		});

		mGoTab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToTabHost(3);
			}
		});

		mGoTab5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToTabHost(4);
			}
		});
	}

	/**
	 * Reads the shared tab index set by the tab screens, for example 3 from
	 * CollectionParcelActivity.onResume, which marks the fourth button pressed and the rest
	 * default. Values outside 0 to 4 change no backgrounds.
	 */
	private void initHoverToolUI() {
		if (MedicineCabinetApplication.current_tab == 0) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_pressed);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 1) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_pressed);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 2) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_pressed);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 3) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_pressed);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_default);
		} else if (MedicineCabinetApplication.current_tab == 4) {
			mGoTab1.setBackgroundResource(R.drawable.tab_med_search_default);
			mGoTab2.setBackgroundResource(R.drawable.tab_around_default);
			mGoTab3.setBackgroundResource(R.drawable.tab_platform_default);
			mGoTab4.setBackgroundResource(R.drawable.tab_collection_default);
			mGoTab5.setBackgroundResource(R.drawable.tab_more_pressed);
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing StartActivity in the task
	 * and brings it forward; "tab_pos" carries the chosen tab index.
	 */
	private void goToTabHost(int pos) {
		Intent intent = new Intent(this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_pos", pos);
		startActivity(intent);
	}

	private void initAnimation() {
		mShow = AnimationUtils.loadAnimation(this, R.anim.hover_tool_show);
		// Fill-after keeps each animation's final frame in place once it ends, instead of snapping
		// back.
		mShow.setFillAfter(true);
		mDisappear = AnimationUtils.loadAnimation(this, R.anim.hover_tool_disappear);
		mDisappear.setFillAfter(true);
	}
}
