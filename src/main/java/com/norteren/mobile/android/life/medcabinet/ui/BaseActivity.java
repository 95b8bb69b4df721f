package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.Activity;

import com.mobclick.android.MobclickAgent;

/**
 * Base of most screens: reports each screen's resume and pause to the analytics service.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
