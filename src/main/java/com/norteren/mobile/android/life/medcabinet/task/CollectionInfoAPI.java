package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

/**
 * Collected drugs and purchase records of one device (mobId).
 */
public class CollectionInfoAPI extends BaseTask {

	public static JSONObject getCollectionInfoList(String mobId) {
		return get("collections", Utils.JSON_MOBILE_ID, mobId);
	}

	public static JSONObject deleteCollectionInfo(int clId) {
		return get("deleteCollection", Utils.JSON_COLLECTION_ID, clId);
	}

	/** Status 100 when the device has no records. */
	public static JSONObject getPhurchaseInfoList(int page, int count, String mobId) {
		return get("purchases", Utils.JSON_PN, page, Utils.JSON_RN, count, Utils.JSON_MOBILE_ID,
				mobId);
	}

	public static JSONObject getPhurchaseInfoDetail(int id) {
		return get("purchase", Utils.JSON_PHURCHASE_ID, id);
	}

	/** drugIds joined by ','; points in E6. Answers the new record's "chId". */
	public static JSONObject CollectPhurchaseInfo(long pharmacyId, String drugIds, String mobId,
			int startLatitude, int startLongitude, int endLatitude, int endLongitude) {
		return post("collectPurchase", Utils.JSON_DS_ID, pharmacyId, Utils.JSON_DRUGIDS, drugIds,
				Utils.JSON_MOBILE_ID, mobId, "startLat", startLatitude, "startLgt", startLongitude,
				"endLat", endLatitude, "endLgt", endLongitude);
	}

	public static JSONObject DeletePhurchaseInfo(int id) {
		return get("deletePurchase", Utils.JSON_PHURCHASE_ID, id);
	}
}
