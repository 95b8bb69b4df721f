/*
 * Shows one fixed text page, chosen as help, about or a disclaimer by the launching intent's
 * "from" extra, with a back button that closes the page.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

public class ShowInfoActivity extends HoverToolActivity {
	
	private TextView tvTitle;
	private TextView tvText;
	private TextView tvBlank;
	private Button btnBack;
	private ImageView ivLogo;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_info_layout);
		initHoverTool();
		tvTitle = (TextView)findViewById(R.id.show_info_title);
		tvText = (TextView)findViewById(R.id.show_info_text);
		tvBlank = (TextView)findViewById(R.id.show_info_blank);
		btnBack = (Button)findViewById(R.id.show_info_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		ivLogo = (ImageView)findViewById(R.id.jike_logo);
		// Kept so that initUI can read the "from" extra.
		intent = getIntent();
		initUI();
	}

	private void initUI() {
		// Help, about with the logo, or the claim. A missing extra gives -1, which
		// matches no case and leaves the layout's defaults.
		int from = intent.getIntExtra("from", -1);
		// The cases need the FROM_ constants to be distinct compile-time constants. Help and the
		// claim show the blank spacer; only about shows the logo.
		switch(from) {
		case Utils.FROM_HELP:
			tvBlank.setVisibility(View.VISIBLE);
			tvText.setText(R.string.help_intro_content);
			tvTitle.setBackgroundResource(R.drawable.bg_title_bar_help);
			break;
		case Utils.FROM_ABOUT:
			ivLogo.setVisibility(View.VISIBLE);
			tvText.setText(R.string.about_us_content);
			tvTitle.setBackgroundResource(R.drawable.bg_title_bar_about);
			break;
		case Utils.FROM_CLAIM:
			tvBlank.setVisibility(View.VISIBLE);
			tvText.setText(getResources().getString(R.string.impunity_claim_content));
			tvTitle.setBackgroundResource(R.drawable.bg_title_bar_claim);
			break;
		}
	}
}
