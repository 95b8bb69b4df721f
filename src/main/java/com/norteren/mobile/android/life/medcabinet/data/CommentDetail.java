/*
 * Builds one comment from JSON. For type 1 it fills name, id and the insurance text from drug
 * fields, and for type 2 it uses pharmacy fields plus an all-day text. Any other type leaves name
 * null, id 0 and depict empty.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import android.content.Context;

import com.norteren.mobile.android.life.medcabinet.R;

import org.json.JSONObject;

public class CommentDetail {

	public String url;
	public int type;
	public String name;
	public String text;
	public String time;
	public int id;
	public float rate;
	public boolean isCollected;
	public int clId;
	public String depict;
	public Context context;
	
	public CommentDetail() {
		
	}
	
	public CommentDetail (JSONObject object, Context context) {
		url = object.optString("imgUrl");
		type = object.optInt("cType");
		text = object.optString("cDetail");
		time = object.optString("addTime");
		// cScore is ten times the rating, so 45 becomes 4.5f.
		rate = object.optInt("cScore") / 10.0f;
		isCollected = object.has("clId");//是否有clId字段
		// optInt gives 0 when clId is absent, which goes with isCollected being false.
		clId = object.optInt("clId");
		depict = "";
		this.context = context;
		if (type == 1) {
			name = object.optString("mName");
			if (object.optInt("mIsInsurance") == 0) {
				depict += context.getResources().getString(R.string.isNotKV);
			} else {
				depict += context.getResources().getString(R.string.isKV);
			}
			id = object.optInt("mId");
		} else if (type == 2) {
			name = object.optString("dsName");
			if (object.optInt("dsIsInsurance") == 0) {
				depict += context.getResources().getString(R.string.isNotKV);
			} else {
				depict += context.getResources().getString(R.string.isKV);
			}
			// The all-day text is appended after the insurance text, and only for pharmacy
			// comments.
			if (object.optInt("dsIsAllDay") == 1) {
				depict += context.getResources().getString(R.string.allday);
			}
			id = object.optInt("dsId");
		}
	}

}
