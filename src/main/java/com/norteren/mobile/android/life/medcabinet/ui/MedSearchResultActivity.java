/*
 * Shows paged drug search results for a query passed in the starting Intent. Results appear as a
 * drug list, an indication list, or a single barcode lookup that jumps straight to details.
 * onCreate reads the store, item type, selected drug name and query from the Intent, then
 * setQueryString clears both lists and starts a SearchTask. The task picks a MedSearchTask call
 * from mStoreId and mShowIndicationOrDrug, and the reply's "type" can switch that mode before
 * onPostExecute appends the page or shows the no-result dialog. Clicks and adapter callbacks go
 * through mHandler, which opens MedDetailsActivity, returns a chosen drug to the caller, or
 * finishes.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.MedIndicationSearchAdapter;
import com.norteren.mobile.android.life.medcabinet.adapter.SearchResultAdapter;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.JikeListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedSearchResultActivity extends HoverToolActivity {
	/**
	 * These values are also compared with the "type" field of the server reply, which SearchTask
	 * copies into mShowIndicationOrDrug, so they must match the server's numbering.
	 */
	private final static int TYPE_INDICATION = 0;
	private final static int TYPE_DRUG = 1;
	private final static int TYPE_BARCODE = 2;
	
	/**
	 * Used both as the request size and in the "all pages loaded" test in doInBackground.
	 */
	private static int PAGE_SIZE = 15;
	private String mQueryStr;
	/**
	 * -1 means no store was passed in; any other value selects the in-store search and makes
	 * detail screens receive mPhurchaseDetail.
	 */
	private long mStoreId = -1;
	private PhurchaseDetail mPhurchaseDetail = null;
	/**
	 * Next page to request, starting at 1; only onPostExecute advances it, after a page with
	 * results arrives.
	 */
	private int mCurrentPage = 1;
	/**
	 * Filled from the reply's "tn"; 0 means unknown, which turns off the all-loaded check so a
	 * request is always made.
	 */
	private int mTotalNumber = 0;
	private int mItemType = SearchResultAdapter.ITEM_TYPE_NONE;

	private ProgressDialog mProgressDialog = null;
	private Dialog mNoresultDialog = null;
	private RelativeLayout mNoResultLayout = null;
	private Button mSubmitBtn = null;
	private Button mCancelBtn = null;
	private TextView mNoResultTv = null;
	private TextView mDialogNoResultTv = null;
	private EditText mResearBox = null;
	private ImageView mResearchBtn = null;
	private Button mBackBtn = null;
	private Button mDrugBackBtn = null;
	private String mTitleStr = null;
	private String backHint = null;

	/**
	 * Inflated once and added to mListFrameLayout when the first drug page arrives; its parent
	 * being null is how onPostExecute knows it is not shown yet.
	 */
	private View mSubView = null;

	private JikeListView mDrugListView = null;
	private SearchResultAdapter mDrugAdapter = null;
	private FrameLayout mListFrameLayout = null;

	private JikeListView mIndicationListView = null;
	private MedIndicationSearchAdapter mIndicationAdapter = null;

	private ArrayList<DrugInfo> mIndicationSearchList = new ArrayList<DrugInfo>();
	private ArrayList<DrugInfo> mDrugSearchList = new ArrayList<DrugInfo>();

	/**
	 * Starts as drug mode; setDrugName switches it to indication, item type 103 to barcode, the
	 * reply's "type" overwrites it, and a re-search resets it to drug.
	 */
	private int mShowIndicationOrDrug = TYPE_DRUG;
	/**
	 * Null or empty means no drug is chosen, which makes an indication-mode search fall back to a
	 * plain query search.
	 */
	private String mSelectedDrugName = "";

	/**
	 * dispatchMessage is used on this handler, so messages are handled at once on the calling
	 * thread, not queued. MESSAGE_ITEM_DETAILS opens details and keeps this screen.
	 * MESSAGE_ITEM_SELECT returns the chosen drug to the caller. 103 opens details and closes this
	 * screen. MESSAGE_BACK closes it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Utils.MESSAGE_ITEM_DETAILS:
				Intent detailsIntent = new Intent();
				// obj is cast to Long, so senders must put the drug id there; arg1 is the 1-based
				// list position from mDrugItemClickListener.
				detailsIntent.putExtra("drug_id", (Long) msg.obj);
				Log.d("search result", "idx: " + msg.arg1);
				detailsIntent.putExtra("score_idx", msg.arg1);
				// The store item is passed on only when a store was given, so details are not tied
				// to a store otherwise.
				if (mStoreId != -1) {
					detailsIntent.putExtra("select_store_item", mPhurchaseDetail);
				}
				detailsIntent.setClass(MedSearchResultActivity.this,
						MedDetailsActivity.class);
				detailsIntent.putExtra("back_hint", mTitleStr);
				startActivity(detailsIntent);
				
				break;
			case Utils.MESSAGE_ITEM_SELECT:
				Intent intent = new Intent();
				// obj is cast to DrugInfo here, so any sender of this message must put a DrugInfo
				// in it.
				intent.putExtra("select_drug_item", (DrugInfo) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 103:
				// Sent only by onPostExecute in barcode mode, with the first result's ranking and
				// drug id.
				Intent barcodeDetailsIntent = new Intent();
				barcodeDetailsIntent.putExtra("drug_id", (Long) msg.obj);
				Log.d("search result", "idx: " + msg.arg1);
				barcodeDetailsIntent.putExtra("score_idx", msg.arg1);
				barcodeDetailsIntent.setClass(MedSearchResultActivity.this,
						MedDetailsActivity.class);
				barcodeDetailsIntent.putExtra("back_hint", mTitleStr);
				startActivity(barcodeDetailsIntent);
				finish();
				break;
			case Utils.MESSAGE_BACK:
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.med_search_result_layout);
		initHoverTool();

		mPhurchaseDetail = (PhurchaseDetail) getIntent().getParcelableExtra(
				"select_store_item");
		// When the extra is absent, mStoreId stays -1 and every search uses the store-free calls.
		if (mPhurchaseDetail != null) {
			mStoreId = mPhurchaseDetail.pharmacyId;
			Log.d("med search result", "storeId: " + mStoreId);
		}

		// initLayout must come before setQueryString, which calls notifyDataSetChanged on both
		// adapters with no null check.
		initLayout();
		backHint = getIntent().getStringExtra("back_hint");
		if (backHint != null && backHint.trim().length() != 0) {
		}
		// setItemType and setDrugName both set the mode before the search starts; setDrugName runs
		// second, so item type 103 with a non-empty drug name ends in indication mode.
		setItemType(getIntent().getIntExtra("item_type",
				SearchResultAdapter.ITEM_TYPE_NONE));
		setDrugName(getIntent().getStringExtra("select_drug_item"));
		setQueryString(getIntent().getStringExtra("query"));
	}

	public void setHandler() {
		// Re-attaches mHandler to whichever adapters exist; initLayout already does this once.
		if (mDrugAdapter != null) {
			mDrugAdapter.setHandler(mHandler);
		}
		if (mIndicationAdapter != null) {
			mIndicationAdapter.setHandler(mHandler);
		}
	}

	/**
	 * This resets paging for a new query. Both lists are cleared. A null query clears the
	 * lists but starts no search.
	 */
	public void setQueryString(String queryStr) {
		mDrugSearchList.clear();
		mIndicationSearchList.clear();
		mDrugAdapter.notifyDataSetChanged();
		mIndicationAdapter.notifyDataSetChanged();
		mTotalNumber = 0;
		mCurrentPage = 1;
		mQueryStr = queryStr;
		if (mQueryStr != null) {
			// The task gets the page and size as parameters, though the in-store branch reads the
			// same fields directly.
			new SearchTask().execute(mCurrentPage, PAGE_SIZE);
		}
	}

	public void setItemType(int itemType) {
		// item type 103 requests a barcode lookup
		if (itemType == 103) {
			mShowIndicationOrDrug = TYPE_BARCODE;
			// The adapter is given ITEM_TYPE_NONE instead, so it never sees the value 103.
			itemType = SearchResultAdapter.ITEM_TYPE_NONE;
		}
		mItemType = itemType;
		if (mDrugAdapter != null) {
			mDrugAdapter.setItemType(mItemType);
		}
	}

	private void initLayout() {
		mBackBtn = (Button) findViewById(R.id.back);
		mListFrameLayout = (FrameLayout) findViewById(R.id.list_frame);
		mNoResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout);
		mNoResultTv = (TextView) findViewById(R.id.search_no_result);
		mResearBox = (EditText) findViewById(R.id.med_name);
		mResearchBtn = (ImageView) findViewById(R.id.add_drug);
		mTitleStr = getString(R.string.search_result);

		// With a null root the inflated view is not attached anywhere; onPostExecute adds it to
		// the frame later.
		mSubView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.med_search_result_sub_view, null, true);
		mDrugListView = (JikeListView) mSubView
				.findViewById(R.id.search_drug_result_list);
		mDrugBackBtn = (Button) mSubView.findViewById(R.id.drug_back);
		mDrugAdapter = new SearchResultAdapter(this);
		mDrugAdapter.setList(mDrugSearchList);
		mDrugAdapter.setHandler(mHandler);
		mDrugAdapter.setItemType(mItemType);

		mDrugListView.setOnItemClickListener(mDrugItemClickListener);
		mDrugListView.setAdapter(mDrugAdapter);
		// Loads the page after the last one shown, because onPostExecute has already advanced
		// mCurrentPage.
		mDrugListView.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {
			public void onRefresh() {
				new SearchTask().execute(mCurrentPage, PAGE_SIZE);
			}
		});

		// The indication list is in the main layout, while the drug list sits in mSubView laid
		// over it.
		mIndicationListView = (JikeListView) findViewById(R.id.search_indication_result_list);
		mIndicationAdapter = new MedIndicationSearchAdapter(this);
		mIndicationAdapter.setIndicationList(mIndicationSearchList);
		mIndicationAdapter.setHandler(mHandler);

		mIndicationListView.setOnItemClickListener(mIndicationItemClickListener);
		mIndicationListView.setAdapter(mIndicationAdapter);
		mIndicationListView
				.setOnFooterRefreshListener(new JikeListView.OnFooterRefreshListener() {
					public void onRefresh() {
						new SearchTask().execute(mCurrentPage, PAGE_SIZE);
					}
				});

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setTitle(getResources().getString(
				R.string.progress_dialog_title));
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_message));

		mDrugBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the name means a later indication-mode page falls back to
				// drugSearchByQuery.
				mSelectedDrugName = null;
				mSubView.setAnimation(AnimationUtils.loadAnimation(
						MedSearchResultActivity.this, R.anim.push_right_out));
				mListFrameLayout.removeView(mSubView);
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dispatchMessage runs handleMessage at once, so finish happens inside this click.
				mHandler.dispatchMessage(mHandler
						.obtainMessage(Utils.MESSAGE_BACK));
			}
		});
		mResearchBtn.setOnClickListener(mReSearchListener);

		initDialog();
	}

	private void initDialog() {
		mNoresultDialog = new Dialog(this, R.style.dialog);
		mNoresultDialog.setContentView(R.layout.search_no_result_dialog);
		mSubmitBtn = (Button) mNoresultDialog.findViewById(R.id.submit);
		mCancelBtn = (Button) mNoresultDialog.findViewById(R.id.cancel);
		mDialogNoResultTv = (TextView) mNoresultDialog
				.findViewById(R.id.no_result);

		mSubmitBtn.setOnClickListener(mNoResultListener);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel, submit and a back-press cancel all reveal the in-page no-result layout;
				// only submit also changes its text.
				mNoResultLayout.setVisibility(View.VISIBLE);
				if (mNoresultDialog != null) {
					mNoresultDialog.dismiss();
				}
			}

		});

		mNoresultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mNoResultLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setDrugName(String name) {
		mSelectedDrugName = name;
		// A null or blank name leaves the mode as it was, such as barcode set by setItemType.
		if (mSelectedDrugName != null && mSelectedDrugName.trim().length() > 0) {
			mShowIndicationOrDrug = TYPE_INDICATION;
		}
	}

	class SearchTask extends AsyncTask<Integer, Object, ArrayList<DrugInfo>> {

		@Override
		protected void onPreExecute() {
			// A network type of 0 is treated as offline; cancelling here stops the search, so
			// onPostExecute does not run and both lists just end their refresh.
			if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
				mDrugListView.onRefreshComplete();
				mIndicationListView.onRefreshComplete();
				this.cancel(true);
				Toast.makeText(
						getApplicationContext(),
						MedSearchResultActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		protected ArrayList<DrugInfo> doInBackground(Integer... params) {
			// every page has already been loaded
			if (mTotalNumber > 0
					&& mCurrentPage * PAGE_SIZE - mTotalNumber >= PAGE_SIZE) {
				return null;
			}

			JSONObject jsonObj = null;
			ArrayList<DrugInfo> mDrugInfoList = new ArrayList<DrugInfo>();
			if (mStoreId == -1) {
				// Indication mode with no selected drug name is searched the same way as drug
				// mode.
				if (mShowIndicationOrDrug == TYPE_DRUG
						|| (mShowIndicationOrDrug == TYPE_INDICATION && (mSelectedDrugName == null || mSelectedDrugName
								.length() == 0))) {
					jsonObj = MedSearchTask.drugSearchByQuery(mQueryStr,
							params[0], params[1]);
				} else if (mShowIndicationOrDrug == TYPE_INDICATION
						&& mSelectedDrugName != null
						&& mSelectedDrugName.length() > 0) {
					jsonObj = MedSearchTask.drugSearchByName(mQueryStr,
							mSelectedDrugName, params[0], params[1]);
				} else if (mShowIndicationOrDrug == TYPE_BARCODE) {
					// The barcode reply itself is parsed into one DrugInfo, but it is returned
					// only if its status is OK.
					jsonObj = MedSearchTask.getDrugInfoByBarCode(mQueryStr);
					if (jsonObj != null) {
						DrugInfo mDrugInfo = new DrugInfo(jsonObj);
						mDrugInfoList.add(mDrugInfo);
					}
				}
			} else {
				String query = null;
				String name = null;
				String code = null;
				if (mShowIndicationOrDrug == TYPE_DRUG) {
					query = mQueryStr;
				} else if (mShowIndicationOrDrug == TYPE_INDICATION) {
					query = mQueryStr;
					name = mSelectedDrugName;
				} else if (mShowIndicationOrDrug == TYPE_BARCODE) {
					code = mQueryStr;
				}

				// One call covers all three modes; whichever of query, name or code is not set
				// stays null.
				jsonObj = MedSearchTask.drugSearchInStore(mStoreId, query,
						name, code, mCurrentPage, PAGE_SIZE);
			}

			if (jsonObj == null) {
				return null;
			}

			// optInt gives 0 when "status" is missing, which counts as a failure unless
			// RESPONSE_OK is 0.
			int res = jsonObj.optInt("status");
			if (res != Utils.RESPONSE_OK) {
				return null;
			} else {
				// The total is stored even when drugList is absent, which affects the next
				// all-loaded check.
				mTotalNumber = jsonObj.optInt("tn");
				JSONArray mDruglist = null;
				int type = jsonObj.optInt("type");

				mDruglist = jsonObj.optJSONArray("drugList");
				if (mDruglist != null) {
					// The server's type overrides the requested mode, so a drug search answered
					// with type 0 fills the indication list.
					mShowIndicationOrDrug = type;
					if (type == TYPE_DRUG) {
						for (int i = 0; i < mDruglist.length(); i++) {
							JSONObject objContent = (JSONObject) mDruglist
									.opt(i);
							DrugInfo mDrugInfo = new DrugInfo(objContent);
							mDrugInfoList.add(mDrugInfo);
						}
					} else if (type == TYPE_INDICATION) {
						for (int i = 0; i < mDruglist.length(); i++) {
							JSONObject objContent = (JSONObject) mDruglist
									.opt(i);
							DrugInfo mDrugInfo = new DrugInfo(objContent);
							mDrugInfoList.add(mDrugInfo);
						}
					} else if (type == 3) {
						// Type 3 builds one DrugInfo from the whole reply; the mode then becomes
						// 3, which matches neither list branch in onPostExecute.
						DrugInfo mDrugInfo = new DrugInfo(jsonObj);
						mDrugInfoList.add(mDrugInfo);
					}
				} else {
					// With no drugList, only barcode mode returns something: the single item
					// parsed from the barcode reply.
					if (mShowIndicationOrDrug == TYPE_BARCODE) {
						if (mDrugInfoList == null || mDrugInfoList.size() <= 0) {
							return null;
						}
					} else {
						return null;
					}
				}
			}

			return mDrugInfoList;
		}

		protected void onPostExecute(ArrayList<DrugInfo> result) {

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Log.d("search result", "type: " + mShowIndicationOrDrug);
			// A barcode hit opens the first result's details through message 103, which also
			// closes this screen.
			if (mShowIndicationOrDrug == TYPE_BARCODE) {
				if (result == null) {
					mDrugListView.setVisibility(View.GONE);
					mIndicationListView.setVisibility(View.GONE);
					
					if (mNoresultDialog != null) {
						mDialogNoResultTv.setText(String.format(
								getString(R.string.no_result), mQueryStr));
						mNoresultDialog.show();
					}
				} else {
					Message msg = mHandler.obtainMessage(103);
					msg.arg1 = result.get(0).ranking;
					msg.obj = result.get(0).drugId;
					mHandler.dispatchMessage(msg);
				}
			} else {
				// Null with a total of 0 means nothing was found or the first request failed; null
				// with a known total means the last page was passed or a later request failed.
				if (result == null && mTotalNumber == 0) {
					mIndicationListView.onRefreshComplete();
					mDrugListView.onRefreshComplete();
					if (mNoresultDialog != null) {
						mDialogNoResultTv.setText(String.format(
								getString(R.string.no_result), mQueryStr));
						mNoresultDialog.show();
					}
				} else if (result == null) {
					mIndicationListView.onRefreshComplete();
					mDrugListView.onRefreshComplete();
				} else {
					int ret = result.size();
					Log.d("result", "total number: " + mTotalNumber
							+ " ret: " + ret);
					// A non-empty page, or a known total, counts as success even when the page
					// itself is empty.
					if (mTotalNumber > 0 || ret > 0) {
						mCurrentPage++;
						if (mShowIndicationOrDrug == TYPE_DRUG) {
							mDrugSearchList.addAll(result);
							mDrugAdapter.notifyDataSetChanged();
							mDrugListView.invalidate();
							mDrugListView.onRefreshComplete();
							mDrugBackBtn.setVisibility(View.VISIBLE);
							mDrugListView.setVisibility(View.VISIBLE);
							// Runs only for the first drug page, while the sub view is still
							// detached.
							if (mSubView.getParent() == null) {
								// When the caller was tab1 or the store search, the list is
								// skipped and the first drug's details open in place of this
								// screen.
								if (getString(R.string.tab1).equals(backHint) ||
										getString(R.string.med_search_store).equals(backHint)) {
									Intent intent = new Intent();
									intent.putExtra("drug_id",
											mDrugSearchList.get(0).drugId);
									intent.setClass(
											MedSearchResultActivity.this,
											MedDetailsActivity.class);
									if (mStoreId != -1) {
										intent.putExtra("select_store_item",
												mPhurchaseDetail);
									}
									intent.putExtra("back_hint", backHint);
									startActivity(intent);
									finish();
								} else {
									// Detail screens opened from the drug list will show this new
									// title as their back hint.
									mTitleStr = getString(R.string.sort_by_comment);
									mListFrameLayout.addView(mSubView);
								}
							}
						} else if (mShowIndicationOrDrug == TYPE_INDICATION) {
							for (DrugInfo drugInfo : result) {
								mIndicationSearchList.add(drugInfo);
							}
							mIndicationListView.setVisibility(View.VISIBLE);
							mIndicationListView.onRefreshComplete();
							mIndicationAdapter.notifyDataSetChanged();
							mIndicationListView.invalidate();
						}
						mNoResultLayout.setVisibility(View.GONE);
					} else {
						mDrugListView.setVisibility(View.GONE);
						mIndicationListView.setVisibility(View.GONE);
						if (mNoresultDialog != null) {
							mDialogNoResultTv.setText(String.format(
									getString(R.string.no_result), mQueryStr));
							mNoresultDialog.show();
						}
					}
				}
			}

		}
	}

	private View.OnClickListener mNoResultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mNoResultLayout.setVisibility(View.VISIBLE);
			mNoResultTv.setText(R.string.submit_result);
			if (mNoresultDialog != null) {
				mNoresultDialog.dismiss();
			}
		}
	};

	private View.OnClickListener mReSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A re-search always searches by plain query, whatever mode the last reply set.
			mShowIndicationOrDrug = TYPE_DRUG;
			setQueryString(mResearBox.getText().toString());
		}
	};

	private AdapterView.OnItemClickListener mDrugItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			Message msg = mHandler.obtainMessage(
					Utils.MESSAGE_ITEM_DETAILS,
					mDrugSearchList.get(pos).drugId);
			// Details receive a 1-based position as score_idx.
			msg.arg1 = pos + 1;
			mHandler.dispatchMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int request, int result, Intent i) {
		Log.d("medsearch", "request code: " + request + ", result code: "
				+ result);
		// A nested search screen started from an indication returns RESULT_OK with the chosen
		// drug; passing it up and finishing unwinds the whole chain to the first caller.
		if (result == RESULT_OK && request == Utils.SELECT_ITEM_CODE) {
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private AdapterView.OnItemClickListener mIndicationItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			// Storing the name also changes which call later pages use while in indication mode.
			mSelectedDrugName = mIndicationSearchList.get(pos).drugName;

			// Under multi_search, an indication opens a nested copy of this screen that searches
			// by the drug name. SELECT_ITEM_CODE ties it to onActivityResult.
			if (getString(R.string.multi_search).equals(backHint)) {
				Intent intent = new Intent();
				intent.putExtra("back_hint",
						getString(R.string.search_result));
				intent.putExtra("query", mSelectedDrugName);
				intent.putExtra("item_type", mItemType);
				if (mStoreId != -1) {
					intent.putExtra("select_store_item", mPhurchaseDetail);
				}
				intent.setClass(MedSearchResultActivity.this,
						MedSearchResultActivity.class);
				startActivityForResult(intent, Utils.SELECT_ITEM_CODE);
			} else {
				Intent intent = new Intent();
				intent.putExtra("drug_id",
						mIndicationSearchList.get(pos).drugId);
				if (mStoreId != -1) {
					intent.putExtra("select_store_item", mPhurchaseDetail);
				}
				intent.setClass(MedSearchResultActivity.this,
						MedDetailsActivity.class);
				intent.putExtra("back_hint", mTitleStr);
				startActivity(intent);
			}

		}
	};
}
