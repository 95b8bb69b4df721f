/*
 * Shows a paged list of user comments loaded from the server, in one of two modes. Browse mode has
 * a search box and a write-comment button. Search mode is chosen by a "search" extra: it shows a
 * header with a back button and sends the query with each request. doGetInfo starts
 * RetrieveCommentInfoListTask, which sets pageNum in onPreExecute, fetches and parses a page of
 * DIRECT_INFO_COUNT items in the background, and appends them to the adapter's list in
 * onPostExecute. Footer refresh loads the next page, and a RESULT_OK from the comment screen
 * reloads from page one.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.CommentInfoAdapter;
import com.norteren.mobile.android.life.medcabinet.data.CommentInfo;
import com.norteren.mobile.android.life.medcabinet.task.MassCommentAPI;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MassCommentActivity extends BaseActivity implements PlatformActivity.OnTabActivityResultListener{
	/**
	 * GET clears the list and reloads from page 1. GET_MORE keeps the list and appends the next
	 * page.
	 */
	private final int GET = 0;
    private final int GET_MORE = 1;
    
    private Intent intent;
    private boolean search;
    private RetrieveCommentInfoListTask mRetrieveCommentInfoListTask;
    private JikeListView mListView;
    private CommentInfoAdapter mCommentInfoAdapter;
    private ArrayList<CommentInfo> mCommentInfoList;
    
    private LinearLayout llCommentNull;
    
    private RelativeLayout rlCommentInfoHeader;
    private LinearLayout llCommentInfoSearch;
    private ImageView ivSearch;
    private EditText etSearch;
    /**
     * Stays null in browse mode and is sent to the API unchanged.
     */
    private String query;
    private Button userComment;
    private Button btnBack;
	
    /**
     * Never changed in this class, so every request passes 0 as the type argument.
     */
    private int type = 0;
    /**
     * Shared by the task's phases: set to 1 for GET, raised by one for GET_MORE before the fetch,
     * and lowered again if a GET_MORE fails.
     */
    private int pageNum;
    private final int DIRECT_INFO_COUNT = 15;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        search = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        intent = getIntent();
        // The presence of the extra alone picks search mode, and initUI reads the flag to decide
        // which header to show.
        if(intent.hasExtra("search")){
        	search = true;
        	query = intent.getStringExtra("search");
        }
        setContentView(R.layout.mass_comment_layout);
        initUI();
        initCommentList();
        // This must run after initCommentList, because the task touches mListView,
        // mCommentInfoList and the adapter.
        doGetInfo(type, GET);
        
	}
	
	private void initUI(){
		rlCommentInfoHeader = (RelativeLayout)findViewById(R.id.comment_info_header);
		llCommentInfoSearch = (LinearLayout)findViewById(R.id.comment_info_search_function);
		llCommentNull = (LinearLayout)findViewById(R.id.search_comment_null);
		
		if(!search){
			rlCommentInfoHeader.setVisibility(View.GONE);
			llCommentInfoSearch.setVisibility(View.VISIBLE);
			
			ivSearch = (ImageView)findViewById(R.id.comment_info_search);
 		    etSearch = (EditText)findViewById(R.id.comment_info_search_box);
 		    userComment = (Button)findViewById(R.id.mass_comment_user_comment);
 		  
 		    ivSearch.setOnClickListener(new View.OnClickListener(){

 				@Override
 				public void onClick(View v) {
 					String text = etSearch.getText().toString();
 					// Empty text is ignored. A search opens a new instance of this activity in
 					// search mode on top of this one; it does not filter this list.
 					if(!text.equals("")){
 						Intent intent = new Intent(MassCommentActivity.this,MassCommentActivity.class);
 						intent.putExtra("search", text);
 						startActivity(intent);
 					}
 				}
 		    	
 		    });
 		    
 		    userComment.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(MassCommentActivity.this, "user_comment");
					Intent intent = new Intent(MassCommentActivity.this,MedAddCommentActivity.class);
					intent.putExtra("back_hint", getResources().getString(R.string.platform_tab3));
			        // The add-comment screen is started through the parent activity. Request code
			        // 0 matches the check in onTabActivityResult.
			        getParent().startActivityForResult(intent, 0);
				}
 		    	
 		    });
		}else{
			rlCommentInfoHeader.setVisibility(View.VISIBLE);
			llCommentInfoSearch.setVisibility(View.GONE);
			
			btnBack = (Button)findViewById(R.id.comment_info_back);
			btnBack.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
		
 		
	}
	
	private void initCommentList(){
		mListView = (JikeListView) findViewById(R.id.comment_list);
        mCommentInfoList = new ArrayList<CommentInfo>();
        mCommentInfoAdapter = new CommentInfoAdapter(this, mCommentInfoList);
        mListView.setAdapter(mCommentInfoAdapter);
        mListView.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {

            @Override
            public void onRefresh() {
                doGetInfo(type, GET_MORE);
            }
        });
	}
	
	/**
	 * While a task is RUNNING, new requests are dropped, not queued, so repeated footer refreshes
	 * cannot skip pages. A pending or finished task is replaced by a new one.
	 */
	public void doGetInfo(int type, int flag) {
        if (mRetrieveCommentInfoListTask == null
                || mRetrieveCommentInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveCommentInfoListTask = new RetrieveCommentInfoListTask(this, flag);
            mRetrieveCommentInfoListTask.execute(type);
        }
    }
	
    private class RetrieveCommentInfoListTask extends AsyncTask<Integer, Void, Void> {

        private Context context;
        private JSONObject jsonObject;
        private int flag;
        private ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();

        public RetrieveCommentInfoListTask(Context context, int flag) {
            this.context = context;
            this.flag = flag;
        }

        @Override
        public void onPreExecute() {
            // With no network the task is cancelled, the footer's refresh state is ended and
            // pageNum is left unchanged, so onPostExecute never runs.
            if (NetworkUtil.getNetworkType(context) == 0) {
                cancel(true);
                mListView.onRefreshComplete();
                Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();

            } else if (flag == GET) {
                // The list is emptied and the adapter refreshed before the fetch, so a reload
                // never mixes old and new pages.
                mCommentInfoList.clear();
                mCommentInfoAdapter.refresh(mCommentInfoList);
                pageNum = 1;
            } else {
                // The page advances before the request. For example, with page 1 loaded, a footer
                // refresh asks for page 2.
                pageNum++;
            }
        }

        @Override
        protected Void doInBackground(Integer... arg0) {

        	// pageNum is read here after onPreExecute has set it. The parsed items collect in this
        	// task's own list, not the shown one.
        	jsonObject = MassCommentAPI.getCommentInfoList(pageNum,DIRECT_INFO_COUNT,arg0[0],query);
            if (null == jsonObject) {
                return null;
            }
            // A missing "commentArr" leaves the list empty. An OK status then adds nothing and can
            // show the empty-state view.
            JSONArray array = jsonObject.optJSONArray("commentArr");
            if (null != array && array.length() >= 0) {
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                	// Items are appended to the list the adapter holds in onPostExecute, on the UI
                	// thread.
                	list.add(new CommentInfo(array.optJSONObject(i)));
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // A null response or a non-zero status adds nothing, and a failed "more" gives its page
            // back.
            mListView.onRefreshComplete();
            // This hands back a failed page. If pageNum rose to 3 and the request failed, it
            // returns to 2, so the next footer refresh asks for page 3 again.
            if (flag == GET_MORE && (jsonObject == null || jsonObject.optInt("status") != Utils.RESPONSE_OK)) {
                pageNum--;
            }
            if (jsonObject != null) {
                int status = jsonObject.optInt("status");
                if (status == Utils.RESPONSE_OK) {

                	mCommentInfoList.addAll(list);
                	mCommentInfoAdapter.refresh(mCommentInfoList);

                    // The empty-state layout replaces the list only after a successful response
                    // leaves the adapter with no comments. For example, an OK first page with zero
                    // items shows it.
                    if (!mCommentInfoAdapter.hasCommentInfo()) {
                    	llCommentNull.setVisibility(View.VISIBLE);
                    	mListView.setVisibility(View.GONE);
                    } else {
                    	llCommentNull.setVisibility(View.GONE);
                    	mListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    status = jsonObject.optInt("status");
                }
            }
        }

    }

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// MedAddCommentActivity returns RESULT_OK only after a successful post of type 0, and that
		// triggers a full reload from page 1 so the new comment appears.
		if(requestCode == 0 && resultCode == RESULT_OK){
    		doGetInfo(type,GET);
    	}
		
	}
}
