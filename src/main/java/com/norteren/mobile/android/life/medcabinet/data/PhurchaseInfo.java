package com.norteren.mobile.android.life.medcabinet.data;

import org.json.JSONObject;

/**
 * One purchase record row: time is "yyyy-MM-dd HH:mm:ss", drugNames the drug names as one text.
 */
public class PhurchaseInfo {

	public int id;
	public String time;
	public String pharmacyName;
	public String drugNames;

	public PhurchaseInfo() {
	}

	public PhurchaseInfo(JSONObject obj) {
		id = obj.optInt("chId");
		time = obj.optString("time");
		pharmacyName = obj.optString("dsName");
		drugNames = obj.optString("drugList");
	}
}
