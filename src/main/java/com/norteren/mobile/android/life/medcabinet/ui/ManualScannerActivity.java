/*
 * Lets the user type a barcode, looks the drug up over the network, and passes a drug chosen on
 * the details screen back to this screen's caller. ManualScannerView reports the back and search
 * actions by sending messages to mHandler. A search runs BarCodeSearchTask, whose onPostExecute
 * either shows a "no result" toast and closes, or opens MedDetailsActivity with SELECT_ITEM_CODE.
 * onActivityResult then returns the chosen drug with RESULT_OK. The store id read from the
 * launching intent is carried unchanged to the details screen.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.task.MedSearchTask;
import com.norteren.mobile.android.life.medcabinet.utils.NetworkUtil;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;
import com.norteren.mobile.android.life.medcabinet.view.ManualScannerView;

import org.json.JSONObject;

public class ManualScannerActivity extends HoverToolActivity {

    private ManualScannerView mManualScannerView = null;

    /**
     * Stays -2 when the caller sends no "store_id"; whatever value is held is forwarded to
     * MedDetailsActivity on a successful lookup.
     */
    private long mStoreId = -2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManualScannerView = new ManualScannerView(this);
        setContentView(mManualScannerView);
        initHoverTool();

        mStoreId = getIntent().getLongExtra("store_id", -2);
        String backHint = getIntent().getStringExtra("back_hint");

        if (backHint != null) {
            int len = backHint.trim().length();
        }

        // The view has no other way to reach this activity, so the back and search actions only
        // work once this handler is set.
        mManualScannerView.setHandler(mHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("manual scanner", "result: " + resultCode + ", request: " + requestCode);
        // Only the details screen started with SELECT_ITEM_CODE can close this one. When it returns
        // a drug, that drug is forwarded to this activity's caller. Any other result leaves the
        // manual entry screen open.
        if ((resultCode == RESULT_OK) && (requestCode == Utils.SELECT_ITEM_CODE) && (data != null)) {
            Intent scanner_intent = new Intent();

            DrugInfo drug = data.getParcelableExtra("select_drug_item");
            scanner_intent.putExtra("select_drug_item", drug);

            setResult(RESULT_OK, scanner_intent);
            finish();
        }
    }

    /**
     * MESSAGE_BACK closes the screen. MESSAGE_MANUAL_SCANNER_SEARCH carries the typed barcode
     * string in obj and starts a lookup. Other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Utils.MESSAGE_BACK:
                    finish();
                    break;
                case Utils.MESSAGE_MANUAL_SCANNER_SEARCH:
                    String barcode = (String) msg.obj;
                    BarCodeSearchTask barcodeSearchTask = new BarCodeSearchTask();
                    barcodeSearchTask.execute(barcode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the barcode lookup off the UI thread. The barcode field is saved in doInBackground so
     * that onPostExecute can put it in the failure message.
     */
    class BarCodeSearchTask extends AsyncTask<String, Object, DrugInfo> {
        String barcode = null;

        @Override
        protected void onPreExecute() {
            // A network type of 0 cancels the task here. AsyncTask then delivers onCancelled
            // instead of onPostExecute, so the screen stays open and only the toast appears.
            if (NetworkUtil.getNetworkType(getApplicationContext()) == 0) {
                cancel(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        @Override
        protected DrugInfo doInBackground(String... params) {
            DrugInfo info = null;

            barcode = params[0];
            // A null response or a status other than RESPONSE_OK leaves info null, which
            // onPostExecute treats as "not found".
            JSONObject jsonObject = MedSearchTask.getDrugInfoByBarCode(params[0]);
            if (jsonObject != null) {
                int res = jsonObject.optInt("status");
                if (res == Utils.RESPONSE_OK) {
                    info = new DrugInfo(jsonObject);
                }
            }

            return info;
        }

        @Override
        protected void onPostExecute(DrugInfo result) {

            // A null result covers both a failed request and a non-OK status. The barcode goes
            // into the message via String.format, and the screen closes.
            if (result == null) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.manual_no_result), barcode), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(ManualScannerActivity.this, MedDetailsActivity.class);
                // The store id passes through untouched, so the details screen sees the same value
                // this screen received.
                intent.putExtra("store_id", mStoreId);
                intent.putExtra("select_drug_item", result);
                // The back_hint for the details screen is the start_scanner string, not the hint
                // this screen was given.
                intent.putExtra("back_hint", getString(R.string.start_scanner));

                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, Utils.SELECT_ITEM_CODE);
            }
        }
    }
}
