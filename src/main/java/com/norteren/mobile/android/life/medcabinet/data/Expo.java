/*
 * Holds one news topic parsed from JSON, trimming title, summary and time and setting source to a
 * fixed label; readed is false after construction.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import org.json.JSONObject;

public class Expo {
    
    public String id;
    public String title;
    public String digest;
    public String source;
    public String time;
    public boolean readed;

    public Expo(){
        
    }
    
    public Expo(JSONObject object){
    	id = object.optString("topicId");
    	title = object.optString("title").trim();
    	digest = object.optString("summary").trim();
    	source = "国家药监局";
    	time = object.optString("time").trim();
    }
}
