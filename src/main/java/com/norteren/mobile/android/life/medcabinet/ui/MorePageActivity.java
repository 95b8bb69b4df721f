package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

/**
 * The settings page of tab 1: help, feedback, about and claim.
 */
public class MorePageActivity extends HoverToolActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_page_layout);
		initHoverTool();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.more1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo(Utils.FROM_HELP);
			}
		});
		findViewById(R.id.more2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MorePageActivity.this, FeedBackActivity.class));
			}
		});
		findViewById(R.id.more3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo(Utils.FROM_ABOUT);
			}
		});
		findViewById(R.id.more4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo(Utils.FROM_CLAIM);
			}
		});
	}

	private void showInfo(int from) {
		Intent intent = new Intent(this, ShowInfoActivity.class);
		intent.putExtra("from", from);
		startActivity(intent);
	}
}
