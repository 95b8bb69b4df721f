package com.norteren.mobile.android.life.medcabinet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A store with the drugs to buy there and the route to it. Points are E6: X latitude, Y
 * longitude. A record read from the server (it has a "chId") counts as collected.
 */
public class PhurchaseDetail implements Parcelable {

	public long pharmacyId = -1;
	public String pharmaceName;
	public String pharmacyUrl;
	public String pharmacyAddress;
	public String telephone;
	public String time;
	public int type;
	public int isInsurance;
	public int isAllDay;
	public int startPointX;
	public int startPointY;
	public int endPointX;
	public int endPointY;
	public ArrayList<DrugInfo> drugList;
	public boolean isCollected;

	public PhurchaseDetail() {
	}

	public PhurchaseDetail(JSONObject obj) {
		isCollected = obj.has("chId");
		time = obj.optString("time");
		pharmacyId = obj.optLong("dsId", -1);
		pharmaceName = obj.optString("dsName");
		pharmacyUrl = obj.isNull("imgUrl") ? null : obj.optString("imgUrl");
		pharmacyAddress = obj.optString("dsAddress");
		telephone = obj.optString("dsTelephone");
		// "jinxiang" stores are type 1, all others type 0, as in PharmacyInfo.
		type = "jinxiang".equals(obj.optString("dsMainStoreName")) ? 1 : 0;
		isInsurance = obj.optInt("dsIsInsurance");
		isAllDay = obj.optInt("dsIsAllDay");
		startPointX = obj.optInt("startLat");
		startPointY = obj.optInt("startLgt");
		endPointX = obj.optInt("endLat");
		endPointY = obj.optInt("endLgt");
		drugList = new ArrayList<DrugInfo>();
		JSONArray array = obj.optJSONArray("drugList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				drugList.add(new DrugInfo(array.optJSONObject(i)));
			}
		}
	}

	public static final Parcelable.Creator<PhurchaseDetail> CREATOR = new Creator<PhurchaseDetail>() {
		public PhurchaseDetail createFromParcel(Parcel parcel) {
			return new PhurchaseDetail(parcel);
		}

		public PhurchaseDetail[] newArray(int size) {
			return new PhurchaseDetail[size];
		}
	};

	/**
	 * Same order as writeToParcel. A null drug list stays null.
	 */
	public PhurchaseDetail(Parcel parcel) {
		pharmacyId = parcel.readLong();
		pharmaceName = parcel.readString();
		pharmacyUrl = parcel.readString();
		pharmacyAddress = parcel.readString();
		telephone = parcel.readString();
		time = parcel.readString();
		type = parcel.readInt();
		isInsurance = parcel.readInt();
		isAllDay = parcel.readInt();
		startPointX = parcel.readInt();
		startPointY = parcel.readInt();
		endPointX = parcel.readInt();
		endPointY = parcel.readInt();
		isCollected = parcel.readInt() == 1;
		drugList = parcel.createTypedArrayList(DrugInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(pharmacyId);
		dest.writeString(pharmaceName);
		dest.writeString(pharmacyUrl);
		dest.writeString(pharmacyAddress);
		dest.writeString(telephone);
		dest.writeString(time);
		dest.writeInt(type);
		dest.writeInt(isInsurance);
		dest.writeInt(isAllDay);
		dest.writeInt(startPointX);
		dest.writeInt(startPointY);
		dest.writeInt(endPointX);
		dest.writeInt(endPointY);
		dest.writeInt(isCollected ? 1 : 0);
		dest.writeTypedList(drugList);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
