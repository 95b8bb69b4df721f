package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import org.json.JSONObject;

public class FeedBackAPI extends BaseTask {

	public static JSONObject feedBack(String content, String mobId) {
		return post("feedback", Utils.JSON_FEED_BACK, content, Utils.JSON_MOBILE_ID, mobId);
	}
}
