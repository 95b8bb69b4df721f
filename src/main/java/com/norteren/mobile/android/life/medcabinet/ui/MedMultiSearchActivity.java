/*
 * Builds a list of drugs that the user picks one at a time, then hands that list to an
 * online-purchase screen, a nearby-map screen or a purchase-detail screen. A name typed into the
 * field, or one filled in from a barcode scan, opens a search screen for a result. Each drug that
 * comes back is appended to mSearchList, which the SearchResultAdapter displays directly. Rows are
 * removed through one shared delete dialog, reached either by tapping a row or by a delete message
 * the adapter posts to mHandler. The incoming "store_id" extra picks the mode: without it the list
 * is free-standing, and with it the list is attached to the passed purchase record.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.adapter.SearchResultAdapter;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PhurchaseDetail;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

/**
 * 多种药品添加页面
 * 
 */

public class MedMultiSearchActivity extends HoverToolActivity {
	private static final String LOG_TAG = "MedMultiSearchActivity";
	private Button mBackBtn = null;
	private EditText mDrugNameEditText = null;
	private ImageView mSearchDrugBtn = null;
	private Button mScannerBtn = null;
	private Button mMapSearchBtn = null;
	private LinearLayout mControlPanel = null;
	private Button mOnlineBtn = null;
	private Button mCheckAround = null;
	private ListView mListView = null;
	private SearchResultAdapter mAdapter = null;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged redraws the rows. It is also passed unchanged as the "select_drug_list"
	 * extra.
	 */
	private ArrayList<DrugInfo> mSearchList = new ArrayList<DrugInfo>();
	private Dialog mDeleteDialog = null;
	private Button mDialogDeleteBtn = null;
	private Button mDialogCancelBtn = null;
	/**
	 * -2 is the default read when the intent has no "store_id". onCreate turns it into -1, so from
	 * then on a negative value means no store and zero or more means a store.
	 */
	private long mStoreId = -2;
	/**
	 * Holds the index of the row marked for deletion. It is set just before the dialog opens and
	 * read by the dialog's delete button.
	 */
	private int mSelectedPosition = -1;
	private PhurchaseDetail mPhurchaseDetail;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MESSAGE_ITEM_DELETE is the adapter's delete request; msg.obj must hold the row position
			// as an Integer. The dialog's delete button removes that row.
			case Utils.MESSAGE_ITEM_DELETE:
				mSelectedPosition = (Integer) msg.obj;
				if (mDeleteDialog != null && !mDeleteDialog.isShowing()) {
					mDeleteDialog.show();
				}
				break;
			// MESSAGE_BACK closes this screen.
			case Utils.MESSAGE_BACK:
				MedMultiSearchActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.med_multi_search_layout);
		initHoverTool();
		mBackBtn = (Button) findViewById(R.id.back);
		mMapSearchBtn = (Button) findViewById(R.id.map_search);
		mDrugNameEditText = (EditText) findViewById(R.id.med_name);
		mSearchDrugBtn = (ImageView) findViewById(R.id.add_drug);
		mScannerBtn = (Button) findViewById(R.id.scanner);
		mListView = (ListView) findViewById(R.id.multi_search_list);
		mControlPanel = (LinearLayout) findViewById(R.id.control_pannel);
		mCheckAround = (Button) findViewById(R.id.map_around);
		mOnlineBtn = (Button) findViewById(R.id.online_buy);
		mAdapter = new SearchResultAdapter(this);
		mAdapter.setHandler(mHandler);
		// Rows here are shown with the delete item type, while the search screen is asked for the
		// select type so that its rows can be picked.
		mAdapter.setItemType(SearchResultAdapter.ITEM_TYPE_DELETE);
		mAdapter.setList(mSearchList);
		mListView.setAdapter(mAdapter);
		mBackBtn.setOnClickListener(mBackListener);
		mSearchDrugBtn.setOnClickListener(mSearchDrugListener);
		mScannerBtn.setOnClickListener(mScannerListener);
		mMapSearchBtn.setOnClickListener(mMapSearchListener);
		mOnlineBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("back_hint", getString(R.string.multi_search));
				intent.putParcelableArrayListExtra("select_drug_list", mSearchList);
				intent.setClass(MedMultiSearchActivity.this, MedBuyOnlineActivity.class);
				startActivity(intent);
			}
		});
		mCheckAround.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("back_hint", getString(R.string.multi_search));
				intent.putParcelableArrayListExtra("select_drug_list", mSearchList);
				intent.setClass(MedMultiSearchActivity.this, MapAroundActivity.class);
				startActivity(intent);
			}
		});
		String hint = getIntent().getStringExtra("back_hint");
		
		if(hint != null) {
			hint.trim().length();
		}
		
		initDialog();
		// Example: with no extra, -2 is read and the first branch runs; a caller passing 5 gets
		// the store branch.
		mStoreId = getIntent().getLongExtra("store_id", -2l);
		Log.d(LOG_TAG, "multisearch store id: " + mStoreId);
		
		// In free mode the map button is labelled for a map search but hidden, and the control
		// panel appears after the first pick. In store mode the button reads "select" and leads to
		// the purchase detail screen.
		if (mStoreId == -2) {
			mStoreId = -1;
			mMapSearchBtn.setText(R.string.multi_search_in_map);
			mMapSearchBtn.setVisibility(View.GONE);
		} else {
			// mPhurchaseDetail is only set in store mode; the "select" branch of
			// mMapSearchListener writes the drug list into it.
			mPhurchaseDetail = (PhurchaseDetail) getIntent().getParcelableExtra("select_store_item");
			mMapSearchBtn.setText(R.string.select);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int postion, long id) {
				mSelectedPosition = postion;
				if (mDeleteDialog != null && !mDeleteDialog.isShowing()) {
					mDeleteDialog.show();
				}
			}
		});
	}

	private void initDialog() {
		// The dialog is built once per activity and reused for every deletion; only
		// mSelectedPosition changes between uses.
		mDeleteDialog = new Dialog(this, R.style.dialog);
		mDeleteDialog.setContentView(R.layout.delete_dialog_layout);
		mDialogDeleteBtn = (Button) mDeleteDialog.findViewById(R.id.delete);
		mDialogCancelBtn = (Button) mDeleteDialog.findViewById(R.id.cancel);
		mDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDeleteDialog != null && mDeleteDialog.isShowing())
					mDeleteDialog.dismiss();
			}
		});
		mDialogDeleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSearchList != null) {
					// remove(int) deletes by position, so mSelectedPosition must still be a valid
					// index into mSearchList.
					mSearchList.remove(mSelectedPosition);
				}
				// The list was changed directly, so the adapter must be told or it keeps drawing
				// the removed row.
				mAdapter.notifyDataSetChanged();
				mListView.invalidate();
				if (mDeleteDialog != null && mDeleteDialog.isShowing())
					mDeleteDialog.dismiss();
			}
		});
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			MedMultiSearchActivity.this.finish();
		}
	};

	private View.OnClickListener mSearchDrugListener = new View.OnClickListener() {
		public void onClick(View v) {
			String query = mDrugNameEditText.getText().toString();
			// An empty or whitespace-only query starts nothing.
			if(query != null && query.trim().length() > 0) {
				Intent intent = new Intent();
				intent.setClass(MedMultiSearchActivity.this, MedSearchResultActivity.class);
				// with a valid store id the selected purchase record is passed along too
				if(mStoreId >= 0) {
					intent.putExtra("store_id", mStoreId);
					intent.putExtra("select_store_item", mPhurchaseDetail);
				} else {
					intent.putExtra("store_id", mStoreId);
				}
				intent.putExtra("query", query);
				intent.putExtra("item_type", SearchResultAdapter.ITEM_TYPE_SELECT);
				intent.putExtra("back_hint", getString(R.string.multi_search));
				startActivityForResult(intent, Utils.SELECT_ITEM_CODE);
			}
		}
	};

	private View.OnClickListener mScannerListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// The explicit class makes this start the bundled CaptureActivity. Its answer returns
			// under SCANNER_RESULT_CODE.
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.setClass(MedMultiSearchActivity.this, CaptureActivity.class);
			intent.putExtra("back_hint", getString(R.string.multi_search));
			startActivityForResult(intent, Utils.SCANNER_RESULT_CODE);
		}
	};

	private View.OnClickListener mMapSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// The label set in onCreate decides the target, so the button text doubles as the mode
			// flag.
			if (mMapSearchBtn.getText().equals(getString(R.string.multi_search_in_map))) {
				intent.putParcelableArrayListExtra("select_drug_list", mSearchList);
				intent.setClass(MedMultiSearchActivity.this, MapAroundActivity.class);
			} else if (mMapSearchBtn.getText().equals(getString(R.string.select))){
				// Copies the entries into a new list so that the purchase record gets its own list
				// object, not the one the adapter shows.
				ArrayList<DrugInfo> list = new ArrayList<DrugInfo>();
				for(int i = 0; i < mSearchList.size(); i++) {
					Log.d("multi-search", mSearchList.get(i).drugName);
					list.add(mSearchList.get(i));
				}
				mPhurchaseDetail.drugList = list;
				intent.putExtra("details", mPhurchaseDetail);
				intent.setClass(MedMultiSearchActivity.this, PhurchaseDetailActivity.class);
			}
			intent.putExtra("back_hint", getString(R.string.multi_search));
			startActivity(intent);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MedMultiSearchActivity", "request code: " + requestCode + ", result code: " + resultCode);
		// A cancelled or failed result is ignored, so the list and the name field stay unchanged.
		if (resultCode == RESULT_OK) {

			// SCANNER_RESULT_CODE is the barcode scanner and SELECT_ITEM_CODE is a drug pick. Both
			// the search result screen and the manual scanner report back under the latter.
			if (requestCode == Utils.SCANNER_RESULT_CODE) {
				if (data != null) {
					String barCode = data.getStringExtra("SCAN_RESULT");
					// The scanner returns this marker when the user asks for manual entry. The
					// manual screen's request code equals SELECT_ITEM_CODE, so its answer is handled
					// as a drug pick.
					if (barCode.equals("manual_scanner")) {
						Intent intent = new Intent();
						intent.setClass(this, ManualScannerActivity.class);
						// Manual entry is always started in free mode with -1, whatever mStoreId
						// holds.
						intent.putExtra("store_id", -1L);
						intent.putExtra("back_hint", getString(R.string.multi_search));
						startActivityForResult(intent, Utils.MANUAL_SCANNER_RESULT_CODE);
					} else {
						// A scanned code only fills the name field; the user still presses search
						// to look it up.
						mDrugNameEditText.setText(barCode);
					}
				}
			} else if (requestCode == Utils.SELECT_ITEM_CODE) {
				Log.d(LOG_TAG, "here!!!");
				if (data != null) {
					// Both screens started with SELECT_ITEM_CODE return the chosen drug under
					// "select_drug_item".
					DrugInfo drugItem = (DrugInfo) data.getParcelableExtra("select_drug_item");
					if(drugItem != null) {
						mSearchList.add(drugItem);
						mAdapter.notifyDataSetChanged();
						mListView.invalidate();
						// Free mode shows the panel with the online and around buttons; store mode
						// shows the select button instead.
						if(mSearchList.size() > 0) {
							if(mStoreId < 0)
								mControlPanel.setVisibility(View.VISIBLE);
							else
								mMapSearchBtn.setVisibility(View.VISIBLE);
						} else {
							mMapSearchBtn.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}
}
