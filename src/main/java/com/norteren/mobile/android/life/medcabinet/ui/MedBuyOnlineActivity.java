/*
 * Shows where one or more chosen drugs can be bought online and sends the user to the purchase
 * pages of the two stores named "jinxiang" and "jingwei". onCreate reads either a parcelable drug
 * list (multi mode) or single-drug extras from the intent, fills the matching header, then starts
 * OnlineStoreSearchTask. That task sends the drug ids to the store search in the background, fills
 * the per-store sell lists and name strings, and then, on the UI thread, reveals the layout of
 * each store it found. The two logo click listeners read those sell lists, so they do nothing
 * until a search has filled them.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.task.BaseTask;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.ImageDownloader;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedBuyOnlineActivity extends HoverToolActivity{

    private LinearLayout mSingleDrugLayout = null;
    private TextView mMedNameTv = null;
    private TextView mIsKVTv = null;
    private TextView mIsCfTv = null;
    private FrameImageView mMedImg = null;
    
    private LinearLayout mMultiDrugLayout = null;
    private TextView mMultiDrugTv = null;
    private Button mBackBtn = null;
    
    private ImageView mJinxiangLogo = null;
    private TextView mJinxiangTv = null;
    private ImageView mJingweiLogo = null;
    private TextView mJingweiTv = null;
    
    private ImageView mDivider = null;
    private LinearLayout mJingweiOnlineLayout = null;
    private LinearLayout mJinxiangOnlineLayout = null;
    
    /**
     * True when the drugs come from single-drug extras and false when "select_drug_list" is
     * present. It is set once in onCreate, and the task reads it to pick which ids to send and
     * whether to show each store's drug list.
     */
    private boolean mSingleOrMulti = true;
    
    /**
     * Collects every store the search returned, including store names that get no layout of their
     * own.
     */
    private ArrayList<PharmacyInfo> mOnlineStoreList = new ArrayList<PharmacyInfo>();
    private ArrayList<DrugInfo> mMultiDrugList = null;
    
    /**
     * Stays -1 when the intent has no "drug_id", and in single mode it is sent to the search as
     * is.
     */
    private long mDrugId = -1;
    private String mDrugName = null;
    private String mDrugImgUrl = null;
    /**
     * Only the value 1 counts as yes, so the default -1 shows the "not" text, and the same holds
     * for mIsCf.
     */
    private int mIsKv = -1;
    private int mIsCf = -1;
    public static final String JINXIANG_BUYER_URL_BASE = "http://m.jxdyf.com/shoppingcart/?uid=";
    
    /**
     * Each map holds the drug's "mName" under the key "storeName", plus its "sellUrl". The task
     * fills it on a background thread and the jingwei listener reads it.
     */
    private ArrayList<HashMap<String, String>> mJingweiSellList = new ArrayList<HashMap<String, String>>();
    /**
     * Drug names joined with "、", built in doInBackground and shown in multi mode by
     * onPostExecute.
     */
    private String mJingweiDrugNameList = "";
    
    ArrayList<HashMap<String, String>> mJinxiangSellList = new ArrayList<HashMap<String, String>>();
    private String mJinxiangDrugNameList = "";
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.med_buy_online_layout);
        
        initLayout();
        initHoverTool();
        
        // Null when the extra is absent, and that is what selects single mode.
        mMultiDrugList = getIntent().getParcelableArrayListExtra("select_drug_list");
        if (mMultiDrugList != null) {
            Log.d("buy online", "multi online");
            
            mSingleOrMulti = false;
            mMultiDrugLayout.setVisibility(View.VISIBLE);
            mSingleDrugLayout.setVisibility(View.GONE);
            String drugNameList = "";
 
            // The separator is added after every name but the last, so the names A, B and C become
            // "A、B、C".
            for (int i = 0; i < mMultiDrugList.size(); i++) {
                if (i == (mMultiDrugList.size() - 1)) {
                    drugNameList = drugNameList + mMultiDrugList.get(i).drugName;
                } else {
                drugNameList = drugNameList + mMultiDrugList.get(i).drugName + "、";
                }
            }
            
            // The format gets the joined names and the count, for example "A、B、C" and 3.
            mMultiDrugTv.setText(String.format(getString(R.string.sell_online_drug_list), drugNameList, mMultiDrugList.size()));
        } else {
            Log.d("buy online", "single online");
            
            mSingleOrMulti = true;
            mMultiDrugLayout.setVisibility(View.GONE);
            mSingleDrugLayout.setVisibility(View.VISIBLE);
            
            // Each missing extra keeps its default of -1 or null, and a null name or image URL is
            // handled below.
            mDrugId = getIntent().getLongExtra("drug_id", -1);
            mDrugName = getIntent().getStringExtra("drug_name");
            mIsKv = getIntent().getIntExtra("is_drug_kv", -1);
            mIsCf = getIntent().getIntExtra("is_ethical", -1);
            mDrugImgUrl = getIntent().getStringExtra("img_drug_url");
        }

        String backHint = getIntent().getStringExtra("back_hint");
        if (backHint != null) {
            backHint.trim().length();
        }
        
        if (mSingleOrMulti) {
            if (mIsKv == 1) {
                mIsKVTv.setText(R.string.isKV2);
            } else {
                mIsKVTv.setText(R.string.isNotKV2);
            }
            
            if (mIsCf == 1) {
                mIsCfTv.setText(R.string.iscf);
            } else {
                mIsCfTv.setText(R.string.isNotcf);
            }
            
            // A null URL shows the bundled default drawable; otherwise the shared downloader loads
            // the image into mMedImg.
            if (mDrugImgUrl != null) {
                ImageDownloader.getInstance(MedBuyOnlineActivity.this).setDefaultType(1);
                ImageDownloader.getInstance(MedBuyOnlineActivity.this).download(mDrugImgUrl, mMedImg);
            } else {
                mMedImg.setImageResource(R.drawable.drug_default);
            }
            
            mMedNameTv.setText(mDrugName);
        }
        
        // Started last because doInBackground reads mSingleOrMulti, mDrugId and mMultiDrugList,
        // which must already be set.
        new OnlineStoreSearchTask().execute();
    }
    
    /**
     * Runs right after setContentView, since findViewById needs the inflated layout and onCreate
     * uses these views straight away.
     */
    private void initLayout() {
        mSingleDrugLayout = (LinearLayout)findViewById(R.id.single_drug_header);
        mMedNameTv = (TextView)findViewById(R.id.name);
        mIsKVTv = (TextView)findViewById(R.id.is_kv);
        mIsCfTv = (TextView)findViewById(R.id.is_cf);
        mMedImg = (FrameImageView)findViewById(R.id.med_img);
        
        mBackBtn = (Button)findViewById(R.id.back);
        mMultiDrugLayout = (LinearLayout)findViewById(R.id.multi_drug_layout);
        mMultiDrugTv = (TextView)findViewById(R.id.drug_list_tv);
        mJingweiLogo = (ImageView) findViewById(R.id.jingwei);
        mJingweiTv = (TextView) findViewById(R.id.jingwei_drug_list);
        mJinxiangLogo = (ImageView) findViewById(R.id.jinxiang);
        mJinxiangTv = (TextView) findViewById(R.id.jinxiang_drug_list);
        
        mDivider = (ImageView) findViewById(R.id.divider1);
        
        mJingweiOnlineLayout = (LinearLayout) findViewById(R.id.jingwei_online_layout);
        mJinxiangOnlineLayout = (LinearLayout) findViewById(R.id.jinxiang_online_layout);
        
        mBackBtn.setOnClickListener(mBackListener);
        mJingweiLogo.setOnClickListener(mJingweiListener);
        mJinxiangLogo.setOnClickListener(mJinxiangListener);
    }
    
    /**
     * The execute() parameters are ignored; the ids come from the activity's fields.
     */
    class OnlineStoreSearchTask extends AsyncTask<Long, Object, ArrayList<PharmacyInfo>> {
        
        private ProgressDialog mProgressDialog;

        /**
         * Runs on the UI thread before the background work, so it can show the toast or the
         * dialog.
         */
        @Override
        public void onPreExecute() {
            // 先检测是否有网络连接
            if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
                // A network type of 0 is treated as offline. Cancelling means onPostExecute is not
                // called, and mProgressDialog is never created.
                this.cancel(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                mProgressDialog = UIUtils.showProgressDialog(MedBuyOnlineActivity.this, R.string.progress_dialog_message);
            }
        }

        @Override
        protected ArrayList<PharmacyInfo> doInBackground(Long... params) {
            // Single mode sends one id, and multi mode sends one id per selected drug, in list
            // order.
            ArrayList<Long> drugIdList = new ArrayList<Long>();
            if (mSingleOrMulti) {
                drugIdList.add(mDrugId);
            } else {
                for (DrugInfo info : mMultiDrugList) {
                    drugIdList.add(info.drugId);
                }
            }
            // A null reply, a status other than RESPONSE_OK or a missing "sellDrugStoreList" makes
            // the method return null, and onPostExecute then reveals nothing.
            JSONObject json = MedSearchTask.onlineStoreSearch(drugIdList);
            
            if (json != null) {
                int status = json.optInt("status");
                if (status == Utils.RESPONSE_OK) {
                    // Cleared before refilling so that a repeated search does not stack duplicate
                    // entries in the sell lists.
                    mJinxiangSellList.clear();
                    mJingweiSellList.clear();
                    
                    JSONArray pharmacyInfoArray = json.optJSONArray("sellDrugStoreList");
                    if (pharmacyInfoArray != null) {
                        ArrayList<PharmacyInfo> pharmacyInfoList = new ArrayList<PharmacyInfo>();
                        for (int i = 0; i < pharmacyInfoArray.length(); i++) {
                            PharmacyInfo pharmacyInfo = new PharmacyInfo();
                            JSONObject obj = (JSONObject) pharmacyInfoArray.opt(i);
                            String sellurl = obj.optString("sellUrl");
                            String mainStoreName = obj.optString("dsMainStoreName");
                            
                            JSONArray drugList = obj.optJSONArray("drugList");
                            
                            if (drugList != null) {
                                Log.d("online search", mainStoreName);
                                // Only the exact lowercase names "jinxiang" and "jingwei" fill a
                                // sell list, and any other store is only recorded as a
                                // PharmacyInfo.
                                if (mainStoreName != null && mainStoreName.equals("jinxiang")) {
                                    for (int j = 0; j < drugList.length(); j++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject drugJson = (JSONObject) drugList.opt(j);
                                        map.put("storeName", drugJson.optString("mName"));
                                        // With two drugs X and Y, the string grows by "X、" and
                                        // then "Y", so the last name gets no separator.
                                        if (j == (drugList.length() - 1))
                                            mJinxiangDrugNameList = mJinxiangDrugNameList + drugJson.optString("mName");
                                        else
                                            mJinxiangDrugNameList = mJinxiangDrugNameList + drugJson.optString("mName") + "、";
                                        map.put("sellUrl", drugJson.optString("sellUrl"));
                                        Log.d("json", "json sellUrlL: " + drugJson.optString("sellUrl"));
                                        mJinxiangSellList.add(map);
                                    }
                                }
                                
                                if (mainStoreName != null && mainStoreName.equals("jingwei")) {
                                    for (int j = 0; j < drugList.length(); j++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject drugJson = (JSONObject) drugList.opt(j);
                                        map.put("storeName", drugJson.optString("mName"));
                                        
                                        // Same joining as the jinxiang branch, added to
                                        // mJingweiDrugNameList.
                                        if (j == (drugList.length() - 1))
                                            mJingweiDrugNameList = mJingweiDrugNameList + drugJson.optString("mName");
                                        else
                                            mJingweiDrugNameList = mJingweiDrugNameList + drugJson.optString("mName") + "、";
                                        Log.d("json", "jingwei sell: " + mJingweiDrugNameList);
                                        map.put("sellUrl", drugJson.optString("sellUrl"));
                                        mJingweiSellList.add(map);
                                    }
                                }
                            }
                            
                            // Every store entry yields a PharmacyInfo, even one without a
                            // drugList, using its store-level name and sellUrl.
                            pharmacyInfo.pharmacyName = mainStoreName;
                            pharmacyInfo.url = sellurl;
                            pharmacyInfoList.add(pharmacyInfo);
                        }
                        // An empty array gives an empty list rather than null, so onPostExecute
                        // runs its loop zero times.
                        return pharmacyInfoList;
                    }
                }
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<PharmacyInfo> result) {
            // dismiss progressdialog
            UIUtils.dismissProgressDialog(mProgressDialog);
            
            // With a null result, the store layouts keep whatever visibility the layout file gives
            // them.
            if (result != null) {
                
                for (PharmacyInfo info : result) {
                    Log.d("post", info.pharmacyName);
                    if (info.pharmacyName != null && info.pharmacyName.equals("jinxiang")) {
                        mJinxiangOnlineLayout.setVisibility(View.VISIBLE);
                        // Single mode hides the per-store drug list, since the header already
                        // names the one drug; only the jinxiang branch also hides mDivider.
                        if (mSingleOrMulti) {
                            mDivider.setVisibility(View.GONE);
                            mJinxiangTv.setVisibility(View.GONE);
                        } else {
                            // Shows the joined names and the count, for example "X、Y" and 2.
                            mJinxiangTv.setText(String.format(getString(R.string.sell_drug_list), mJinxiangDrugNameList, mJinxiangSellList.size()));
                        }
                    }
                    if (info.pharmacyName != null && info.pharmacyName.equals("jingwei")) {
                        Log.d("jingwei", "set visible");
                        mJingweiOnlineLayout.setVisibility(View.VISIBLE);
                        if (mSingleOrMulti) {
                            mJingweiTv.setVisibility(View.GONE);
                        } else {
                            mJingweiTv.setText(String.format(getString(R.string.sell_drug_list), mJingweiDrugNameList, mJingweiSellList.size()));
                        }
                    }
                }
                // Appended after the views are set, so this list keeps growing across searches.
                mOnlineStoreList.addAll(result);

            }
        }
    }

    /**
     * Closes the screen.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    private View.OnClickListener mJinxiangListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty list makes the click do nothing, which is the case before the search
            // finishes or when jinxiang sold nothing.
            if (mJinxiangSellList != null && mJinxiangSellList.size() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                
                String purchaseUrl = null;
                for (int i = 0; i < mJinxiangSellList.size(); i++) {
                    String sellUrl = mJinxiangSellList.get(i).get("sellUrl");
                    Log.d("online", "sellUrl: " + sellUrl);
                    // The product id is the text between the first "-" and the last ".": for
                    // "item-1234.html", dashIndex is 4 and dotIndex is 9, so drugId is "1234".
                    int dashIndex = sellUrl.indexOf("-");
                    int dotIndex = sellUrl.lastIndexOf(".");
                    String drugId = sellUrl.substring(dashIndex + 1, dotIndex);
                    // Each pass builds the cart URL from the device IMEI and that product id. Only
                    // the last pass's URL survives the loop to be opened, so with one item nothing
                    // is fetched in the background.
                    purchaseUrl = JINXIANG_BUYER_URL_BASE + Utils.getMobileIMEI(MedBuyOnlineActivity.this) + "&pid=" + drugId;
                    // every item but the last is added to the cart in the background; the last opens in the browser
                    if (i < mJinxiangSellList.size() - 1) {
                        BaseTask.httpGet(purchaseUrl);
                    }
                }
                // Records the purchase click as a MobclickAgent event before the browser opens.
                MobclickAgent.onEvent(MedBuyOnlineActivity.this, "jx_net_phurchase");
                
                intent.setData(Uri.parse(purchaseUrl));
    
                MedBuyOnlineActivity.this.startActivity(intent);
            } 
            
        }
    };
    
    private View.OnClickListener mJingweiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the jinxiang flow, only the first entry is used: its sellUrl is opened
            // directly and no cart URL is built.
            if (mJingweiSellList != null && mJingweiSellList.size() > 0) {
                MobclickAgent.onEvent(MedBuyOnlineActivity.this, "jw_net_phurchase");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mJingweiSellList.get(0).get("sellUrl")));
                
                MedBuyOnlineActivity.this.startActivity(i);
            }
        }
    };
}
