package com.norteren.mobile.android.life.medcabinet.data;

/**
 * A professional info entry (Utils.JSON_PROINFO_DETAIL_ID, Utils.JSON_PROINFO_TYPE).
 */
public class ProfessionalInfoDetail {

	public int nId;
	public int nType;
}
