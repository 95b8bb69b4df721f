package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

/**
 * News calls: the list (zero-based pages) and one article.
 */
public class ExpoAPI extends BaseTask {

	private static final int PAGE_SIZE = 5;

	public static JSONObject getExpoList(int page) {
		return get("expoList", Utils.JSON_PN, page, Utils.JSON_RN, PAGE_SIZE);
	}

	public static JSONObject getExpoDetail(String topicId) {
		return get("expoDetail", "topicId", topicId);
	}
}
