/*
 * Describes one pharmacy store with three optional drug lists, built from a server JSON object,
 * from a Parcel, or from two ready-made lists. The Parcel constructor reads the same fields in the
 * same order that writeToParcel writes them. Each drug list travels as a presence flag, followed
 * by an array of DrugInfo parcelables when the flag is 1, so a null list stays null after a round
 * trip. The JSON constructor always creates all three lists and fills each from its own JSON
 * array.
 */
package com.norteren.mobile.android.life.medcabinet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmacyInfo implements Parcelable {

    public long id;
    public String pharmacyName;
    public String storeName;
    public int type;
    public String url;
    public boolean isInsurance;
    public boolean isAllDay;
    public String address;
    public String telephone;
    /**
     * Stored as the raw integers from dsLatitude and dsLongitude, with no scaling here.
     */
    public int latitude;
    public int longitude;
    public String introduction;
    public float score;
    
    public ArrayList<DrugInfo> mRecommendDrugList;
    public ArrayList<DrugInfo> mPromotionDrugList;
    public ArrayList<DrugInfo> mSaleDrugList;
    
    public String consultantPhone;
    
    /**
     * Read from the JSON key pn.
     */
    public int pharmacyNum;
    
    public String specialService;
    
    public static final Parcelable.Creator<PharmacyInfo> CREATOR = new Creator<PharmacyInfo>() {
        public PharmacyInfo createFromParcel(Parcel parcel) {
            return new PharmacyInfo(parcel);
        }

        public PharmacyInfo[] newArray(int size) {
            return new PharmacyInfo[size];
        }
    };
    
    /**
     * Field order and types must match writeToParcel exactly, or every later value is misread.
     */
    public PharmacyInfo(Parcel parcel){
        id = parcel.readLong();
        type = parcel.readInt();
        pharmacyName = parcel.readString();
        storeName = parcel.readString();
        url = parcel.readString();
        isInsurance = parcel.readInt() == 1;
        isAllDay = parcel.readInt() == 1;
        address = parcel.readString();
        telephone = parcel.readString();
        introduction = parcel.readString();
        latitude = parcel.readInt();
        longitude = parcel.readInt();
        score = parcel.readFloat();
        consultantPhone = parcel.readString();
        pharmacyNum = parcel.readInt();
        specialService = parcel.readString();
        
        Object[] drugArray;

        // Flag 1 means an array follows; flag 0 leaves the list null rather than empty.
        if(parcel.readInt() == 1){
            // The class loader lets readArray rebuild the DrugInfo parcelables, and the instanceof
            // check drops elements of any other type.
            drugArray = parcel.readArray(PharmacyInfo.class.getClassLoader());
            mRecommendDrugList = new ArrayList<DrugInfo>();
            for (Object o : drugArray) {
                if (o instanceof DrugInfo) {
                	mRecommendDrugList.add((DrugInfo) o);
                }
            } 
        }
        
        if(parcel.readInt() == 1){
            drugArray = parcel.readArray(PharmacyInfo.class.getClassLoader());
            mPromotionDrugList = new ArrayList<DrugInfo>();
            for (Object o : drugArray) {
                if (o instanceof DrugInfo) {
                	mPromotionDrugList.add((DrugInfo) o);
                }
            }       
        }
        
        if(parcel.readInt() == 1){
            drugArray = parcel.readArray(PharmacyInfo.class.getClassLoader());
            mSaleDrugList = new ArrayList<DrugInfo>();
            for (Object o : drugArray) {
                if (o instanceof DrugInfo) {
                	mSaleDrugList.add((DrugInfo) o);
                }
            }
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(pharmacyName);
        dest.writeString(storeName);
        dest.writeString(url);
        dest.writeInt(isInsurance ? 1 : 0);
        dest.writeInt(isAllDay ? 1 : 0);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(introduction);
        dest.writeInt(latitude);
        dest.writeInt(longitude);
        dest.writeFloat(score);
        dest.writeString(consultantPhone);
        dest.writeInt(pharmacyNum);
        dest.writeString(specialService);
        
        Object[] drugArray;
        
        // A null list writes only the 0 flag and no array, which keeps the reader in step.
        if(mRecommendDrugList == null){
            dest.writeInt(0);
        }
        else{
            dest.writeInt(1);
            drugArray = mRecommendDrugList.toArray();
            // writeArray writes each DrugInfo as a parcelable through its own writeToParcel,
            // tagged so that readArray knows to build it again.
            dest.writeArray(drugArray);
        }
        
        if(mPromotionDrugList == null){
            dest.writeInt(0);
        }
        else{
            dest.writeInt(1);
            drugArray = mPromotionDrugList.toArray();
            dest.writeArray(drugArray);
        }
        
        if(mSaleDrugList == null){
            dest.writeInt(0);
        }
        else{
            dest.writeInt(1);
            drugArray = mSaleDrugList.toArray();
            dest.writeArray(drugArray);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public PharmacyInfo(){
        
    }
    
    /**
     * Convenience form taking only two lists and a name. Both flags are set true, mSaleDrugList
     * stays null and other fields keep their defaults, so parcelling it writes a 0 flag for the
     * sale list.
     */
    public PharmacyInfo(ArrayList<DrugInfo> mRecommendDrugList, ArrayList<DrugInfo> mPromotionDrugList, String pharmacyName){
    	this.mRecommendDrugList = mRecommendDrugList;
    	this.mPromotionDrugList = mPromotionDrugList;
    	this.pharmacyName = pharmacyName;
    	isInsurance = true;
    	isAllDay = true;
    }
    
    public PharmacyInfo(JSONObject obj) {
    	// All three lists exist even when the JSON has none of the arrays.
    	mRecommendDrugList = new ArrayList<DrugInfo>();
    	mPromotionDrugList = new ArrayList<DrugInfo>();
    	mSaleDrugList = new ArrayList<DrugInfo>();
    	
    	id = obj.optLong("dsId");
    	pharmacyName = obj.optString("dsMainStoreNameC");
    	storeName = obj.optString("dsName");
    	url = obj.optString("imgUrl");
    	isInsurance = obj.optInt("dsIsInsurance") == 1;
    	isAllDay = obj.optInt("dsIsAllDay") == 1;
    	address = obj.optString("dsAddress");
    	telephone = obj.optString("dsTelephone");
    	consultantPhone = obj.optString("dsMainPhone");
    	introduction = obj.optString("dsDetail");
    	latitude = obj.optInt("dsLatitude");
    	longitude = obj.optInt("dsLongitude");
    	// dsCommentScore is ten times the score, so 42 becomes 4.2f.
    	score = obj.optInt("dsCommentScore")/ 10.0f;
    	specialService = obj.optString("dsSpecialService");
    	pharmacyNum= obj.optInt("pn");
    	
    	// type is 1 only when dsMainStoreName is exactly "jinxiang"; "jingwei" and any other or
    	// missing name give 0.
    	String tempName = obj.optString("dsMainStoreName");
    	if (tempName != null && tempName.equals("jingwei")) {
    	    type = 0;
    	}
    	else if (tempName != null && tempName.equals("jinxiang")) {
            type = 1;
        }
    	else {
            type = 0;
        }
    	
    	JSONArray array = obj.optJSONArray("recomendMedicine");
		// length() is never negative, so only a missing key or a non-array value skips the loop.
		if (array != null && array.length() >= 0) {								
			int len = array.length();										
			for (int i = 0; i < len; i++) {
				DrugInfo drug = new DrugInfo(array.optJSONObject(i));
				mRecommendDrugList.add(drug);
			}
		}
		
		// Entries of saleMedicine fill mPromotionDrugList, not mSaleDrugList.
		array = obj.optJSONArray("saleMedicine");
		if (array != null && array.length() >= 0) {								
			int len = array.length();										
			for (int i = 0; i < len; i++) {
				DrugInfo drug = new DrugInfo(array.optJSONObject(i));
				mPromotionDrugList.add(drug);
			}
		}
	
		// drugStoreSellMedicine is the array that fills mSaleDrugList.
		array = obj.optJSONArray("drugStoreSellMedicine");
        if (array != null && array.length() >= 0) {                               
            int len = array.length();                                                                       
            for (int i = 0; i < len; i++) {
                DrugInfo drug = new DrugInfo(array.optJSONObject(i));
                mSaleDrugList.add(drug);
            }
        }	
    }
}
