package com.norteren.mobile.android.life.medcabinet.data;

import org.json.JSONObject;

/**
 * One purchase record row: time is "yyyy-MM-dd hh:mm:ss", drugList the drug names as one text.
 */
public class PhurchaseInfo {

	public int id;
	public String time;
	public String pharmacyName;
	public String drugList;

	public PhurchaseInfo() {
	}

	public PhurchaseInfo(JSONObject obj) {
		id = obj.optInt("chId");
		time = obj.optString("time");
		pharmacyName = obj.optString("dsName");
		drugList = obj.optString("drugList");
	}
}
