/*
 * Holds one drug, optionally as sold by a pharmacy. It is built from a server JSON object or
 * rebuilt from a Parcel so it can pass between Android components. writeToParcel and the Parcel
 * constructor handle the same fields in the same order and types, so a change to one must be
 * mirrored in the other. The JSON constructor rescales prices and turns a literal "null" picture
 * URL into null.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DrugInfo implements Parcelable {

	/**
	 * # 药品ID
	 */
	public long drugId = -1;
	
	/**
	 * # 药品名称
	 */
	public String drugName = null;
	
	/**
	 * # 药品url
	 */
	public String url = null;

	/**
	 * # 药品公司
	 */
	public String drugFactory = null;
	
	/**
	 * # 药品价格
	 */
	public float drugPrice = 0;
	
	/**
	 * # 药品作用
	 */
	public String drugIndications = null;
	
	/**
	 * # 药品禁忌
	 */
	public String drugTabu = null;
	
	/**
	 * # 是否医保
	 */
	public int isKv = 0;
	
	/**
	 * # 是否可特价
	 */
	public int isSale = 0;
	
	/**
	 * # 特价
	 */
	public float salePrice = 0;

	/**
	 * # 是否支持送药
	 */
	public int canSellonline = 0;
	
	/**
	 * # 评价分数
	 */
	public float commentScore = 0;
	
	/**
	 * # 排名
	 */
	public int ranking = 1;
	
	public int isEthical = 0;

	/**
	 * # 药店Id
	 */
	public long drugStoreId;
	
	/**
	 * # 药店名称
	 */
	public String pharmacyName;
	
	public boolean isCollected;
	
	public int clId;
	
	/**
	 * An empty instance keeps the field defaults, drugId -1 and ranking 1; the JSON constructor
	 * replaces them with 0 when the keys are missing.
	 */
	public DrugInfo() {
	}

	public static final Parcelable.Creator<DrugInfo> CREATOR = new Creator<DrugInfo>() {
		public DrugInfo createFromParcel(Parcel parcel) {
			return new DrugInfo(parcel);
		}

		public DrugInfo[] newArray(int size) {
			return new DrugInfo[size];
		}
	};

	/**
	 * Reads fields in the exact order writeToParcel wrote them; a mismatch in order or type shifts
	 * every later field.
	 */
	public DrugInfo(Parcel parcel) {
		drugId = parcel.readLong();
		drugName = parcel.readString();
		drugFactory = parcel.readString();
		drugPrice = parcel.readFloat();
		drugIndications = parcel.readString();
		drugTabu = parcel.readString();
		isKv = parcel.readInt();
		isSale = parcel.readInt();
		salePrice = parcel.readFloat();
		canSellonline = parcel.readInt();
		commentScore = parcel.readFloat();
		ranking = parcel.readInt();
		isEthical = parcel.readInt();
		url = parcel.readString();
		drugStoreId = parcel.readLong();
		pharmacyName = parcel.readString();
		// The boolean is carried as an int, with 1 for true.
		isCollected = parcel.readInt() == 1;
		clId = parcel.readInt();
	}

	public DrugInfo(JSONObject obj) {
		drugId = obj.optLong("mId");
		drugName = obj.optString("mName");
		drugStoreId = obj.optLong("dsmId");
		pharmacyName = obj.optString("dsMainStoreName");
		isCollected = obj.optBoolean("isStore");
		clId = obj.optInt("clId");
		drugFactory = obj.optString("mManufacturer");
		// Prices arrive as integers scaled by 100: mPrice 1250 becomes 12.5f, and a missing key
		// gives 0.
		drugPrice = obj.optInt("mPrice") / 100.0f;
		drugIndications = obj.optString("mIndications");
		url = obj.optString("imgUrl");
		drugTabu = obj.optString("mContraindications");
		isKv = obj.optInt("dsIsInsurance");
		isSale = obj.optInt("dsmIsSale");
		salePrice = obj.optInt("dsmSalePrice") / 100.0f;
		canSellonline = obj.optInt("cansellonline");
		// optDouble returns NaN when the key is missing, and the cast keeps NaN.
		commentScore = (float)obj.optDouble("mCommentScore");
		ranking = obj.optInt("Ranking");	
		isEthical = obj.optInt("mIsEthical");
		// Turns the literal text "null" into a real null, which the adapter treats as having no
		// picture.
		if(url!=null&&url.equals("null"))
			url=null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(drugId);
		dest.writeString(drugName);
		dest.writeString(drugFactory);
		dest.writeFloat(drugPrice);
		dest.writeString(drugIndications);
		dest.writeString(drugTabu);
		dest.writeInt(isKv);
		dest.writeInt(isSale);
		dest.writeFloat(salePrice);
		dest.writeInt(canSellonline);
		dest.writeFloat(commentScore);
		dest.writeInt(ranking);
		dest.writeInt(isEthical);
		dest.writeString(url);
		dest.writeLong(drugStoreId);
		dest.writeString(pharmacyName);
		dest.writeInt(isCollected ? 1 : 0);
		dest.writeInt(clId);
	}
}
