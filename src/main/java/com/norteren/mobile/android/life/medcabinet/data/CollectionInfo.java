/*
 * Parses a pharmacy name and its medicine array from JSON, making one DrugInfo per element;
 * drugList is an empty list when the array is missing.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionInfo {

	public String pharmacyName;
	public ArrayList<DrugInfo> drugList;
	
	public CollectionInfo() {
		
	}
	
	public CollectionInfo(JSONObject obj) {
		pharmacyName = obj.optString("dsMainStoreNameC");
		
		drugList = new ArrayList<DrugInfo>();
		JSONArray array = obj.optJSONArray("drugStoreMedicineArr");
		// length() is never negative, so only a missing key or a non-array value skips the loop.
		if (array != null && array.length() >= 0) {								
			int len = array.length();										
			for (int i = 0; i < len; i++) {
				DrugInfo drug = new DrugInfo(array.optJSONObject(i));
				drugList.add(drug);
			}
		}
	}
}
