/*
 * Lets the user write and submit a rated comment about a drug, a drug store or, by default, a
 * general topic. Intent extras supply the id, name and caller type, and the type is mapped to 0, 1
 * or 2. Type 0 shows a default avatar instead of the info block. The text watcher keeps the text
 * at LENGTH_MAX_SIZE characters and shows how many remain. Submit runs AddCommentTask, which posts
 * the text, rating, device IMEI, type and name through MedSearchTask.addComment, then closes the
 * screen.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

public class MedAddCommentActivity extends HoverToolActivity {

    /**
     * The character limit. The counter shows this value minus the current length, so 100 typed
     * characters show 10.
     */
    private final static int LENGTH_MAX_SIZE = 110;

    private Button mBackBtn = null;

    private Button mSubmitBtn = null;

    private TextView mNameHint = null;

    private RatingBar mRatingBar = null;

    private TextView mWordCountTv = null;

    private EditText mCommentContentEdit = null;
    
    private LinearLayout llCommentInfo;
    private ImageView defaultAvatar;

    /**
     * Taken from "drug_id" and sent as the target id. It is 0 when the extra is missing.
     */
    private long id = -1;

    private int type = -1;
    private String name = null;

    private Button.OnClickListener mBackListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private Button.OnClickListener mAddcommentListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only a completely empty field is blocked; text made only of spaces is still
            // submitted.
            if (!mCommentContentEdit.getText().toString().equals("")) {
                AddCommentTask commentTask = new AddCommentTask();
                commentTask.execute(mCommentContentEdit.getEditableText().toString());
            }

        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged so that afterTextChanged can check its length.
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            selectionStart = mCommentContentEdit.getSelectionStart();
            selectionEnd = mCommentContentEdit.getSelectionEnd();
            // Past the limit, this removes from one character before the selection start to the
            // selection end, which for a single typed character is that character. It then puts
            // the text back and restores the cursor.
            if (temp.length() > LENGTH_MAX_SIZE) {
                Toast.makeText(MedAddCommentActivity.this, R.string.add_comment_max_length_hint, Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                mCommentContentEdit.setText(s);
                mCommentContentEdit.setSelection(tempSelection);
            }
            // Runs after every change, including the trim above, so the count matches the field's
            // current length.
            mWordCountTv.setText(String.format(getString(R.string.add_comment_word_count), LENGTH_MAX_SIZE - mCommentContentEdit.length()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.med_add_comment_layout);
        initHoverTool();

        id = getIntent().getLongExtra("drug_id", 0);
        name = getIntent().getStringExtra("drug_name");
        // Caller type TYPE_DRUG maps to 1 and TYPE_DRUG_STORE to 2; anything else, including a
        // missing extra, maps to 0.
        int drugtype = getIntent().getIntExtra("type", -1);
        if(drugtype == Utils.TYPE_DRUG) {
        	type = 1;
        } else if(drugtype == Utils.TYPE_DRUG_STORE) {
        	type = 2;
        } else {
            type = 0;
        }
        
        initLayout();

        // This must follow initLayout, which is where mNameHint is found.
        mNameHint.setText(name);
    }

    private void initLayout() {

        mBackBtn = (Button) findViewById(R.id.back);
        mSubmitBtn = (Button) findViewById(R.id.submit);
        mRatingBar = (RatingBar) findViewById(R.id.ratingStar);
        mWordCountTv = (TextView) findViewById(R.id.content_num_hint);
        mCommentContentEdit = (EditText) findViewById(R.id.content_edit);
        mNameHint = (TextView) findViewById(R.id.name_hint);
        llCommentInfo = (LinearLayout) findViewById(R.id.add_comment_info);
        defaultAvatar = (ImageView) findViewById(R.id.add_comment_user);

        mCommentContentEdit.addTextChangedListener(mTextWatcher);
        mWordCountTv.setText(String.format(getString(R.string.add_comment_word_count), LENGTH_MAX_SIZE - mCommentContentEdit.length()));

        mBackBtn.setOnClickListener(mBackListener);
        mSubmitBtn.setOnClickListener(mAddcommentListener);
        
        // The general comment type 0 hides the info block and shows the default avatar. Types 1
        // and 2 do the opposite.
        if (type==0) {
			llCommentInfo.setVisibility(View.GONE);
			defaultAvatar.setVisibility(View.VISIBLE);
		}else {
			llCommentInfo.setVisibility(View.VISIBLE);
			defaultAvatar.setVisibility(View.GONE);
		}
    }

    class AddCommentTask extends AsyncTask<String, Object, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        public void onPreExecute() {
            // Without a network the task is cancelled before a progress dialog exists, so
            // onPostExecute does not run and the screen stays open.
            if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
                cancel(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            mProgressDialog = UIUtils.showProgressDialog(MedAddCommentActivity.this, R.string.progress_dialog_message);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Sends the target id, the device IMEI, the star rating, the mapped type, the name and
            // the comment text. The Boolean it returns decides which toast onPostExecute shows.
            return MedSearchTask.addComment(id, Utils.getMobileIMEI(MedAddCommentActivity.this), mRatingBar.getRating(),
                    type, name, params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            UIUtils.dismissProgressDialog(mProgressDialog);

            if (!result) {
                Toast.makeText(MedAddCommentActivity.this, getString(R.string.add_comment_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MedAddCommentActivity.this, getString(R.string.add_comment_success), Toast.LENGTH_SHORT).show();
                // Only a general comment sets RESULT_OK, which makes MassCommentActivity reload
                // its list. Other types close with the default result.
                if(type == 0) {
                	Intent intent = new Intent();
            	    setResult(RESULT_OK, intent);
                }
            }
            // The screen closes after both success and failure, so a failed comment's text is not
            // kept.
            finish();
        }
    }

}
