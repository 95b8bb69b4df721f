package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

/**
 * The online chains' pages (pharmacyNum 1 "jingwei", 2 "jinxiang") and collecting their drugs.
 */
public class PharmacyInfoAPI extends BaseTask {

	public static JSONObject getPharmacyInfo(int dsId, int pharmacyNum, String mobId) {
		return get("pharmacy", Utils.JSON_DS_ID, dsId, Utils.JSON_PN, pharmacyNum,
				Utils.JSON_MOBILE_ID, mobId);
	}

	public static JSONObject collectPharmacyInfo(long dsmId, String mobId) {
		return get("collectDrug", Utils.JSON_DS_MID, dsmId, Utils.JSON_MOBILE_ID, mobId);
	}
}
