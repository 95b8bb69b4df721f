/*
 * Lets the user type feedback of at most WORDS_TOTAL characters and send it with the device id. A
 * text watcher keeps the commit button enabled only within the limit and shows how many characters
 * are left. Commit runs a background task that posts through FeedBackAPI behind a progress dialog;
 * on the OK status it opens CommitSuccessActivity and finishes, otherwise the form stays with its
 * text. The layout also carries the hover toolbar set up by the base class.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.task.FeedBackAPI;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

public class FeedBackActivity extends HoverToolActivity {
	private EditText etContent;
	private Button btnCommit, btnBack;
	private String mobId;

	private CommitFeedBackTask mCommitFeedBackTask;
	private TextView tvLeftWords;
	/**
	 * Character limit; the count uses the String length of the text.
	 */
	private final int WORDS_TOTAL = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		
		// Must follow setContentView, since the base class looks up the toolbar views in this
		// layout.
		initHoverTool();
		
		etContent = (EditText) findViewById(R.id.edit_feedback_content);

		btnCommit = (Button) findViewById(R.id.feed_back_commit);
		btnBack = (Button) findViewById(R.id.feed_back_back);
		mobId = Utils.getMobileIMEI(this);
		
		tvLeftWords = (TextView)findViewById(R.id.left_words);
		
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// For example, 990 characters enables commit and shows 10 left; 1003 disables commit
			// and shows 0, since the count is clamped at zero.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() <= WORDS_TOTAL) {
					btnCommit.setEnabled(true);
				} else {
					btnCommit.setEnabled(false);
				}
				
				int leftWordsCount = WORDS_TOTAL - s.toString().length();
				
				initLeftWords(leftWordsCount >= 0 ? leftWordsCount : 0);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text sends nothing, even though the button is enabled.
				if (!etContent.getText().toString().equals("")) {
					doCommitTask(etContent.getText().toString());
				}
			}
		});
		
		// Shows the full limit before any text is typed.
		initLeftWords(WORDS_TOTAL);
	}
	
	private void initLeftWords(int leftWordsCount) {
		String message = getResources().getString(R.string.left_words_count);
		tvLeftWords.setText(String.format(message, leftWordsCount));
	}

	private void doCommitTask(String content) {
		// A finished task cannot be run again, so a new one is made; a second tap while one is
		// running does nothing.
		if (mCommitFeedBackTask == null || mCommitFeedBackTask.getStatus() != AsyncTask.Status.RUNNING) {
			mCommitFeedBackTask = new CommitFeedBackTask(this);
			mCommitFeedBackTask.execute(content);
		}
	}

	private class CommitFeedBackTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog mProgressDialog;
		private Context context;
		private JSONObject jsonObject;

		public CommitFeedBackTask(Context context) {
			this.context = context;
		}

		public void onPreExecute() {
			mProgressDialog = UIUtils.showProgressDialog(context, R.string.progress_dialog_message);
		}

		protected Void doInBackground(String... arg) {
			jsonObject = FeedBackAPI.feedBack(arg[0], mobId);

			return null;
		}

		@Override
		public void onPostExecute(Void item) {
			// The dialog is closed on every outcome, before the status is checked.
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (jsonObject != null && jsonObject.optInt("status") == Utils.RESPONSE_OK) {
				Intent intent = new Intent(FeedBackActivity.this, CommitSuccessActivity.class);
				startActivity(intent);
				// Finishing means the back button on the success screen leads past this form.
				finish();
			}
		}
	}
}
