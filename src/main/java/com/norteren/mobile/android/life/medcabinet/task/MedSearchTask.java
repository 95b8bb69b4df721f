package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Drug, store and comment calls of the server. Pages are one-based.
 */
public class MedSearchTask extends BaseTask {

	public static JSONObject drugSearchByQuery(String query, int page, int size) {
		return get("search", Utils.JSON_QUERY, query, Utils.JSON_PN, page, Utils.JSON_RN, size);
	}

	/** Drugs of one name within the drugs the query (an indication) found. */
	public static JSONObject drugSearchByName(String query, String name, int page, int size) {
		return get("search", Utils.JSON_QUERY, query, Utils.JSON_DRUG_NAME, name,
				Utils.JSON_PN, page, Utils.JSON_RN, size);
	}

	public static JSONObject getDrugInfoByBarCode(String code) {
		return get("drug", Utils.JSON_BAR_CODE, code);
	}

	public static JSONObject getDrugInfoByDrugId(long id) {
		return get("drug", Utils.JSON_M_ID, id);
	}

	public static JSONObject drugSearchInStore(long storeId, String query, String name,
			String code, int page, int size) {
		return get("storeSearch", Utils.JSON_DS_ID, storeId, Utils.JSON_QUERY, query,
				Utils.JSON_DRUG_NAME, name, Utils.JSON_BAR_CODE, code, Utils.JSON_PN, page,
				Utils.JSON_RN, size);
	}

	public static JSONObject getStoreInfo(long id) {
		return get("store", Utils.JSON_DS_ID, id);
	}

	public static JSONObject onlineStoreSearch(ArrayList<Long> drugIds) {
		return get("onlineStore", Utils.JSON_DRUGIDS, join(drugIds));
	}

	/** Stores within distance metres of the point (E6); drugIds may be empty. */
	public static JSONObject getStoreAround(int latitudeE6, int longitudeE6, int distance,
			int page, int size, ArrayList<Long> drugIds) {
		return get("storeAround", Utils.JSON_LATITUDE, latitudeE6, Utils.JSON_LONGITUDE,
				longitudeE6, Utils.JSON_DISTANCE, distance, Utils.JSON_PN, page, Utils.JSON_RN,
				size, Utils.JSON_DRUGIDS, join(drugIds));
	}

	/** cType 1 drug, 2 store. */
	public static JSONObject getCommentInfoById(int page, int size, int cType, long id) {
		return get("comments", Utils.JSON_PN, page, Utils.JSON_RN, size, Utils.JSON_C_TYPE,
				cType, Utils.JSON_C_SOURCE_ID, id);
	}

	/**
	 * type 0 general, 1 drug, 2 store; the rating (stars) is sent in tenths. True on status 0.
	 */
	public static boolean addComment(long id, String mobId, float rating, int type, String name,
			String content) {
		JSONObject json = post("addComment", Utils.JSON_C_SOURCE_ID, id, Utils.JSON_C_MOBID,
				mobId, Utils.JSON_C_SCORE, Math.round(rating * 10), Utils.JSON_C_TYPE, type,
				Utils.JSON_C_TITLE, name, Utils.JSON_C_DETAIL, content);
		return json != null && json.optInt(Utils.STATUS, -1) == Utils.RESPONSE_OK;
	}

	static String join(ArrayList<Long> ids) {
		if (ids == null || ids.size() == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(id);
		}
		return sb.toString();
	}
}
