/*
 * Parses a news article whose body is a JSON array of paragraphs; content is empty when that array
 * is missing.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpoDetail {
	public String title;
	public String time;
	public String source;
	public ArrayList<String> content;

	public ExpoDetail() {

	}

	public ExpoDetail(JSONObject obj) {
		title = obj.optString("title").trim();
		time = obj.optString("time").trim();
		source = obj.optString("source").trim();
		
    	content = new ArrayList<String>(); 
    	JSONArray summary = obj.optJSONArray("summary");
 		int count = summary == null ? 0 : summary.length();
 		for(int i=0;i<count;i++){
 			// Each paragraph gets a four-space indent and has one fixed phrase removed wherever it
 			// appears.
 			content.add("    " + summary.optString(i).replace("附：假冒保健食品名单", ""));
 		}
	}
}
