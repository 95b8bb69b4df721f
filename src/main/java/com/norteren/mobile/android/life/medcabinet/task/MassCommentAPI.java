package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

/**
 * All users' comments, newest first, optionally filtered by a query.
 */
public class MassCommentAPI extends BaseTask {

	public static JSONObject getCommentInfoList(int page, int count, int type, String query) {
		return get("massComments", Utils.JSON_PN, page, Utils.JSON_RN, count, Utils.JSON_TYPE,
				type, Utils.JSON_QUERY, query);
	}
}
