/*
 * Shows a confirmation screen, which FeedBackActivity opens after a successful submit, with one
 * button that closes it.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norteren.mobile.android.life.medcabinet.R;

public class CommitSuccessActivity extends BaseActivity {
	private Button btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_success_layout);
		
		btnBack = (Button)findViewById(R.id.commit_success_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FeedBackActivity has already finished itself, so closing here does not return to
				// the feedback form.
				finish();
			}
		});
	}
}
