/*
 * Shows one pharmacy's details and drug lists inside an inflated LinearLayout, loading the data
 * from the network and letting the user collect drugs. doGetInfo starts a background fetch that
 * reads dsId, pharmacyNum and mobId, so setDsId and setPharmacyNum must be called before it. On a
 * successful reply the fetch builds mPharmacyInfo and fills the name, the two service lines and
 * both drug lists, and it wires the call button. Each list shows a header, at most ITEM_COUNT drug
 * rows and, when there are more, a row that expands or collapses the rest. Tapping a drug row
 * opens its details, and tapping its icon starts a collect request that updates the icon and
 * broadcasts the change.
 */
package com.norteren.mobile.android.life.medcabinet.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.data.PharmacyInfo;
import com.norteren.mobile.android.life.medcabinet.task.PharmacyInfoAPI;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.PharmacyInfoActivity;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.UIUtils;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class PharmacyShowView extends LinearLayout {
    /**
     * Task handles are kept so that doGetInfo and doCollectInfo can skip starting a second task
     * while the last one is still RUNNING.
     */
    private RetrievePharmacyInfoListTask mRetrievePharmacyInfoListTask;
    private CollectPharmacyInfoTask mCollectPharmacyInfoTask;
    private TextView tvPharmacyName;
    private ImageView ivPharmacyCall;

    private TextView tvSpecialService1;
    private TextView tvSpecialService2;

    private LinearLayout llRecommend;
    private LinearLayout llPromotion;

    private ImageView ivRecommendMore;
    private ImageView ivPromotionMore;

    private ImageView ivDirection;

    private PharmacyInfo mPharmacyInfo;
    private Context context;
    /**
     * Drug rows shown per list before expansion; the child index arithmetic in showLeftDrugInfo
     * and deleteLeftDrugInfo depends on it, plus one header row.
     */
    private final int ITEM_COUNT = 3;
    /**
     * 1 or 2 chooses the direction arrow, the page it scrolls to and the analytics event; it is
     * also sent with the info request. At 0 no arrow is set up.
     */
    private int pharmacyNum = 0;
    private int dsId;
    /**
     * Device identifier sent with both the info request and the collect request; only the
     * two-argument constructor sets it.
     */
    private String mobId;

    /**
     * True means the list is collapsed, so the next tap on its more row expands it. addDrugList
     * resets both flags to true.
     */
    private boolean recommendMore = true;
    private boolean promotionMore = true;

    public PharmacyShowView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is the constructor used when the view is inflated from XML; it is the one that builds
     * the child views and reads the device id.
     */
    public PharmacyShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
        mobId = Utils.getMobileIMEI(context);
    }

    private void initLayout() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout, and that is
        // what lets the findViewById calls below find them.
        mInflater.inflate(R.layout.pharmacy_show_view_layout, this, true);

        tvPharmacyName = (TextView) findViewById(R.id.pharmacy_info_name);
        ivPharmacyCall = (ImageView) findViewById(R.id.pharmacy_info_call);

        tvSpecialService1 = (TextView) findViewById(R.id.better_service_content1);
        tvSpecialService2 = (TextView) findViewById(R.id.better_service_content2);

        llRecommend = (LinearLayout) findViewById(R.id.recommend_drug_info_list);
        llPromotion = (LinearLayout) findViewById(R.id.promotion_drug_info_list);

        ivDirection = (ImageView) findViewById(R.id.direction);
    }

    private void addDrugList() {
        final LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A single holder is reused for every row, so its fields only point at the row being
        // built; listeners capture final locals instead.
        final ViewHolder holder = new ViewHolder();

        // Clearing first keeps a repeated refresh from stacking a second copy of each list, which
        // is rebuilt collapsed.
        llRecommend.removeAllViews();
        llPromotion.removeAllViews();
        recommendMore = true;
        promotionMore = true;

        if (mPharmacyInfo != null) {
            // The header row is always child 0 of each list, which is why expanded rows are later
            // inserted at index i + 1.
            View view = mLayoutInflater.inflate(R.layout.drug_info_item_hint_layout, null);
            holder.tvType = (TextView) view.findViewById(R.id.type);
            holder.tvType.setText(R.string.drug_recommendation);
            llRecommend.addView(view);

            // Clamps the row count to ITEM_COUNT: 5 drugs give 3 rows, 2 drugs give 2 rows, and an
            // empty list gives none.
            int size = mPharmacyInfo.mRecommendDrugList.size() > ITEM_COUNT ? ITEM_COUNT : mPharmacyInfo.mRecommendDrugList.size();
            for (int i = 0; i < size; i++) {
                view = mLayoutInflater.inflate(R.layout.drug_info_item_layout, null);
                holder.tvDrugName = (TextView) view.findViewById(R.id.drug_info_item_name);
                holder.tvDrugFactory = (TextView) view.findViewById(R.id.drug_info_item_factory);
                holder.tvDrugPrice = (TextView) view.findViewById(R.id.drug_info_item_price);
                holder.ivCollection = (ImageView) view.findViewById(R.id.drug_collection);

                // Held in a final local so that each click listener keeps this row's drug after
                // the loop moves on.
                final DrugInfo mDrugInfo = mPharmacyInfo.mRecommendDrugList.get(i);

                holder.tvDrugName.setText(mDrugInfo.drugName);
                holder.tvDrugFactory.setText(mDrugInfo.drugFactory);
                holder.tvDrugPrice.setText("￥" + mDrugInfo.drugPrice);

                initCollectView(holder.ivCollection, mDrugInfo.isCollected);

                // Opens the detail screen for this drug, passing its id and a back-label string.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, MedDetailsActivity.class);
                        intent.putExtra("drug_id", mDrugInfo.drugId);
                        intent.putExtra("back_hint", getResources().getString(R.string.platform_tab2));
                        context.startActivity(intent);
                    }
                });

                // Copied out of the holder because holder.ivCollection is overwritten on the next
                // loop pass, and the listener must keep this row's icon.
                final ImageView ivCollection = holder.ivCollection;
                holder.ivCollection.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Recommended rows check the flag here and show a toast for a drug that is
                        // already collected, so no task is started for it.
                        if (mDrugInfo.isCollected) {
                            Toast.makeText(context, R.string.drug_collected, Toast.LENGTH_SHORT).show();
                        } else {
                            doCollectInfo(mDrugInfo, ivCollection);
                        }
                    }
                });

                llRecommend.addView(view);
            }

            // The more row is added only when some drugs are hidden, and it goes last: with the
            // header and three rows before it, it sits at index 4.
            if (mPharmacyInfo.mRecommendDrugList.size() > ITEM_COUNT) {
                view = mLayoutInflater.inflate(R.layout.drug_info_item_more_layout, null);
                holder.llGetMore = (LinearLayout) view.findViewById(R.id.drug_info_get_more_layout);
                ivRecommendMore = (ImageView) view.findViewById(R.id.drug_info_get_more);
                ivRecommendMore.setImageResource(R.drawable.ic_get_more);
                holder.llGetMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Expands or collapses according to the current flag and then flips the
                        // flag, so taps alternate.
                        if (recommendMore) {
                            showLeftDrugInfo(llRecommend, mPharmacyInfo.mRecommendDrugList, ivRecommendMore);
                        } else {
                            deleteLeftDrugInfo(llRecommend, mPharmacyInfo.mRecommendDrugList, ivRecommendMore);
                        }
                        recommendMore = !recommendMore;
                    }
                });
                llRecommend.addView(view);
            }

            view = mLayoutInflater.inflate(R.layout.drug_info_item_hint_layout, null);
            holder.tvType = (TextView) view.findViewById(R.id.type);
            holder.tvType.setText(R.string.drug_promotion);
            llPromotion.addView(view);

            size = mPharmacyInfo.mPromotionDrugList.size() > ITEM_COUNT ? ITEM_COUNT : mPharmacyInfo.mPromotionDrugList.size();
            for (int i = 0; i < size; i++) {
                view = mLayoutInflater.inflate(R.layout.drug_info_item_layout, null);
                holder.tvDrugName = (TextView) view.findViewById(R.id.drug_info_item_name);
                holder.tvDrugFactory = (TextView) view.findViewById(R.id.drug_info_item_factory);
                holder.tvDrugPrice = (TextView) view.findViewById(R.id.drug_info_item_price);
                holder.ivCollection = (ImageView) view.findViewById(R.id.drug_collection);

                final DrugInfo mDrugInfo = mPharmacyInfo.mPromotionDrugList.get(i);

                holder.tvDrugName.setText(mDrugInfo.drugName);
                holder.tvDrugFactory.setText(mDrugInfo.drugFactory);
                holder.tvDrugPrice.setText("￥" + mDrugInfo.drugPrice);

                initCollectView(holder.ivCollection, mDrugInfo.isCollected);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, MedDetailsActivity.class);
                        intent.putExtra("drug_id", mDrugInfo.drugId);
                        intent.putExtra("back_hint", getResources().getString(R.string.platform_tab2));
                        context.startActivity(intent);
                    }
                });

                final ImageView ivCollection = holder.ivCollection;
                holder.ivCollection.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Promotion rows pass every tap on, but for an already collected drug
                        // doInBackground sends nothing, jsonObject stays null and onPostExecute
                        // changes nothing.
                        doCollectInfo(mDrugInfo, ivCollection);
                    }
                });
                llPromotion.addView(view);
            }

            if (mPharmacyInfo.mPromotionDrugList.size() > ITEM_COUNT) {
                view = mLayoutInflater.inflate(R.layout.drug_info_item_more_layout, null);
                holder.llGetMore = (LinearLayout) view.findViewById(R.id.drug_info_get_more_layout);
                ivPromotionMore = (ImageView) view.findViewById(R.id.drug_info_get_more);
                ivPromotionMore.setImageResource(R.drawable.ic_get_more);
                holder.llGetMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (promotionMore) {
                            showLeftDrugInfo(llPromotion, mPharmacyInfo.mPromotionDrugList, ivPromotionMore);
                        } else {
                            deleteLeftDrugInfo(llPromotion, mPharmacyInfo.mPromotionDrugList, ivPromotionMore);
                        }
                        promotionMore = !promotionMore;
                    }
                });
                llPromotion.addView(view);
            }
        }
    }

    /**
     * Sends a collect request for one drug, then on success flips that drug's flag, redraws its
     * icon, broadcasts the change and shows a toast.
     */
    class CollectPharmacyInfoTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;
        private Context context;
        private DrugInfo mDrugInfo;
        private ImageView iv;
        private JSONObject jsonObject;

        public CollectPharmacyInfoTask(Context context, DrugInfo mDrugInfo, ImageView iv) {
            this.context = context;
            this.mDrugInfo = mDrugInfo;
            this.iv = iv;
        }

        @Override
        public void onPreExecute() {
            // A network type of 0 is taken to mean no connection; cancelling here stops
            // doInBackground from running, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (NetworkUtil.getNetworkType(context) == 0) {
                cancel(true);
                Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (!mDrugInfo.isCollected) {
                // The request identifies the drug by its drugStoreId together with the device id,
                // not by drugId.
                jsonObject = PharmacyInfoAPI.collectPharmacyInfo(mDrugInfo.drugStoreId, mobId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            UIUtils.dismissProgressDialog(mProgressDialog);

            // Only an OK status counts; the flag is flipped, e.g. false becomes true, and the icon
            // is redrawn to match.
            if (jsonObject != null && jsonObject.optInt("status") == Utils.RESPONSE_OK) {
                mDrugInfo.isCollected = !mDrugInfo.isCollected;
                initCollectView(iv, mDrugInfo.isCollected);

                Intent intent = new Intent();
                // Announces the change under this action string so any registered receiver can
                // react to the new collection.
                intent.setAction("add.new.drug.collection");
                context.sendBroadcast(intent);

                Toast.makeText(context, R.string.collection_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the icon for the collected or the uncollected state.
     */
    private void initCollectView(ImageView iv, boolean collect) {
        if (collect) {
            iv.setImageResource(R.drawable.ic_drug_collected);
        } else {
            iv.setImageResource(R.drawable.ic_drug_uncollected);
        }
    }

    /**
     * Inflates rows for drugs ITEM_COUNT through size - 1 and inserts each at index i + 1, after
     * the header and the first three rows. With 5 drugs, drugs 3 and 4 land at indices 4 and 5,
     * which pushes the more row from index 4 to 6.
     */
    private void showLeftDrugInfo(LinearLayout mLinearLayout, ArrayList<DrugInfo> drugList, ImageView ivMore) {

        ViewHolder holder = new ViewHolder();

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = ITEM_COUNT; i < drugList.size(); i++) {
            View view = mLayoutInflater.inflate(R.layout.drug_info_item_layout, null);
            holder.tvDrugName = (TextView) view.findViewById(R.id.drug_info_item_name);
            holder.tvDrugFactory = (TextView) view.findViewById(R.id.drug_info_item_factory);
            holder.tvDrugPrice = (TextView) view.findViewById(R.id.drug_info_item_price);
            holder.ivCollection = (ImageView) view.findViewById(R.id.drug_collection);

            final DrugInfo mDrugInfo = drugList.get(i);

            holder.tvDrugName.setText(mDrugInfo.drugName);
            holder.tvDrugFactory.setText(mDrugInfo.drugFactory);
            holder.tvDrugPrice.setText("￥" + mDrugInfo.drugPrice);

            initCollectView(holder.ivCollection, mDrugInfo.isCollected);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, MedDetailsActivity.class);
                    intent.putExtra("drug_id", mDrugInfo.drugId);
                    intent.putExtra("back_hint", getResources().getString(R.string.platform_tab2));
                    context.startActivity(intent);
                }
            });

            final ImageView iv = holder.ivCollection;
            holder.ivCollection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doCollectInfo(mDrugInfo, iv);
                }
            });

            // Inserting at i + 1 rather than appending keeps the more row at the bottom.
            mLinearLayout.addView(view, i + 1);
            ivMore.setImageResource(R.drawable.ic_get_less);
        }
    }

    private void deleteLeftDrugInfo(LinearLayout mLinearLayout, ArrayList<DrugInfo> drugList, ImageView ivMore) {
        // Removes from index ITEM_COUNT + 1 = 4 the size - 3 rows that showLeftDrugInfo added:
        // with 5 drugs it removes indices 4 and 5, leaving the header, three rows and the more
        // row.
        mLinearLayout.removeViews(ITEM_COUNT + 1, drugList.size() - ITEM_COUNT);
        ivMore.setImageResource(R.drawable.ic_get_more);
    }

    /**
     * Fetches the pharmacy data in the background and, on success, rebuilds the whole view from
     * the reply.
     */
    private class RetrievePharmacyInfoListTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private JSONObject jsonObject = null;

        public RetrievePharmacyInfoListTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            if (NetworkUtil.getNetworkType(context) == 0) {
                cancel(true);
                Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // dsId and pharmacyNum are read here, at run time, so values set after execute() but
            // before this runs are still used.
            jsonObject = PharmacyInfoAPI.getPharmacyInfo(dsId, pharmacyNum, mobId);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // mPharmacyInfo is replaced, and the views refreshed, only when status is 0.
            if (jsonObject != null && jsonObject.optInt("status") == Utils.RESPONSE_OK) {
                mPharmacyInfo = new PharmacyInfo(jsonObject);
                tvPharmacyName.setText(mPharmacyInfo.pharmacyName);
                parseSpecialService();
                addDrugList();
                // The call listener is replaced on each successful load. It logs an analytics
                // event that depends on pharmacyNum and then dials the consultant phone with
                // ACTION_CALL, which Android allows only with the CALL_PHONE permission.
                ivPharmacyCall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (pharmacyNum == 1) {
                            MobclickAgent.onEvent(context, "jw_net_phurchase");
                        } else if (pharmacyNum == 2) {
                            MobclickAgent.onEvent(context, "jx_net_phurchase");
                        }

                        Uri callUri = Uri.parse("tel:" + mPharmacyInfo.consultantPhone);
                        Intent intent = new Intent(Intent.ACTION_CALL, callUri);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // The special services come as two parts separated by '@'
        private void parseSpecialService() {
            // indexOf finds the first '@': "A@B@C" gives "A" and "B@C", "A@" gives "A" and "", and
            // with no '@' the whole text goes to the first line.
            int split = mPharmacyInfo.specialService.indexOf('@');
            if (split < 0) {
                tvSpecialService1.setText(mPharmacyInfo.specialService);
                tvSpecialService2.setText("");
                return;
            }
            tvSpecialService1.setText(mPharmacyInfo.specialService.substring(0, split));
            tvSpecialService2.setText(mPharmacyInfo.specialService.substring(split + 1));
        }
    }

    /**
     * Scratch holder for the views of the row being built; it is not attached to any view as a
     * tag.
     */
    private class ViewHolder {

        public TextView tvType;

        public TextView tvDrugName;

        public TextView tvDrugFactory;

        public TextView tvDrugPrice;

        public ImageView ivCollection;

        public LinearLayout llGetMore;
    }

    /**
     * 1 shows a right arrow that scrolls the shared pager to page 1, and 2 shows a left arrow that
     * scrolls it to page 0; any other value leaves the arrow untouched. It uses ivDirection, so
     * the layout must already be inflated.
     */
    public void setPharmacyNum(int num) {
        pharmacyNum = num;

        if (num == 1) {
            ivDirection.setImageResource(R.drawable.bg_to_right);
            ivDirection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager is a static field of another screen and may be null, so the scroll
                    // only happens when it exists.
                    if(PharmacyInfoActivity.mPageView != null) {
                        PharmacyInfoActivity.mPageView.smoothScrollToPage(1);
                    }
                }
            });
        } else if (num == 2) {
            ivDirection.setImageResource(R.drawable.bg_to_left);
            ivDirection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(PharmacyInfoActivity.mPageView != null) {
                        PharmacyInfoActivity.mPageView.smoothScrollToPage(0);
                    }
                }
            });
        }
    }

    public void setDsId(int id) {
        dsId = id;
    }

    /**
     * An AsyncTask can run only once, so every fetch gets a new instance; a task that is finished,
     * pending or cancelled is replaced, and only a RUNNING one blocks this call.
     */
    public void doGetInfo() {
        if (mRetrievePharmacyInfoListTask == null || mRetrievePharmacyInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrievePharmacyInfoListTask = new RetrievePharmacyInfoListTask(context);
            mRetrievePharmacyInfoListTask.execute();
        }
    }

    /**
     * Only one collect runs at a time across all rows; a tap on any icon while one is RUNNING is
     * ignored.
     */
    private void doCollectInfo(DrugInfo mDrugInfo, ImageView iv) {
        if (mCollectPharmacyInfoTask == null || mCollectPharmacyInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mCollectPharmacyInfoTask = new CollectPharmacyInfoTask(context, mDrugInfo, iv);
            mCollectPharmacyInfoTask.execute();
        }
    }
}
