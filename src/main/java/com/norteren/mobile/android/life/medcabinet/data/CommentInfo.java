/*
 * Parses a comment's type, text, time and rating from JSON. The target name comes from mName for
 * type 1 and from dsName for type 2, and is left null for any other type.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import org.json.JSONObject;

public class CommentInfo {

	public int type; //评论目标类型
	public String name; //评论目标的名称
	public String text; //评论文本
	public String time; //评论时间
	public float rate; // 用户评分
	
	public CommentInfo() {
		
	}
	
	public CommentInfo(JSONObject obj) {
		type = obj.optInt("cType");
		text = obj.optString("cDetail");
		time = obj.optString("addTime");
		if(type == 1){
			name = obj.optString("mName");
		}
		else if(type == 2){
			name = obj.optString("dsName");
		}
		// For example, cScore 35 gives 3.5f.
		rate = obj.optInt("cScore")/10.0f;
	}
}
