/*
 * Holds shared keys and codes, plus static helpers for styled text and dates. String constants are
 * field and extra names, and int constants are message, request and type codes whose values are
 * unique only within their own group. Each make*Text method escapes its arguments with
 * escapeHtmlCharacter, wraps them in font tags and parses the markup with Html.fromHtml. The date
 * helpers create a new SimpleDateFormat on each call and return null when parsing or formatting
 * fails. getTimeString splits a display time into a number part and a unit part.
 */
package com.norteren.mobile.android.life.medcabinet.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;

public class Utils {

	/** Callback for deleting one item in list */
	public static final int MESSAGE_ITEM_DELETE = 100;

	/** Callback for selecting one item in list */
	public static final int MESSAGE_ITEM_SELECT = 101;

	/** Callback for details of one item in list */
	public static final int MESSAGE_ITEM_DETAILS = 102;

	/** Callback for manual handling of one item in list */
	public static final int MESSAGE_ITEM_MANUAL = 103;

	/**
	 * Tap codes start at 1000, above the 100 to 103 item callbacks, so one handler can receive
	 * both sets without a clash.
	 */
	public static final int MESSAGE_ITEM_TAP = 1000;

	public static final int MESSAGE_MAP_TAP = 1001;

	/**
	 * Has the same value as MANUAL_SCANNER_RESULT_CODE (both 1), so the two cannot be told apart
	 * by value alone.
	 */
	public static final int SELECT_ITEM_CODE = 1;

	public static final int MANUAL_SCANNER_RESULT_CODE = 1;

	public static final int SCANNER_RESULT_CODE = 0;

	public static final String QUERY_STRING = "query";

	/** The key words search result */
	public static final String BACK_HINT = "back_hint";
	/** The drug collection type */
	public static final String TYPE = "type";
	/** The drug collection time */
	public static final String TIME = "time";

	/** The barcode of drug */
	public static final String JSON_BAR_CODE = "barcode";

	/**
	 * Codes 1 to 5 reuse values from SELECT_ITEM_CODE and FROM_HELP to FROM_CLAIM, so compare a
	 * code only against constants from the same group.
	 */
	public static final int MESSAGE_SEARCH = 1;

	public static final int MESSAGE_SCANNER = 2;

	public static final int MESSAGE_BACK = 3;

	/** Message for the manual barcode scanner search */
	public static final int MESSAGE_MANUAL_SCANNER_SEARCH = 4;

	public static final int MESSAGE_MULTI_SEARCH = 5;

	/** The manual barcode scanner key words ok result */
	public static final String MANUAL_SCANNER_OK = "manual_scanner_ok";

	/** The manual barcode scanner key words failed result */
	public static final String MANUAL_SCANNER_FAILED = "manual_scanner_failed";

	/** The manual barcode scanner search result */
	public static final String MANUAL_SCANNER = "manual_scanner";

	/** Used for seeking help, feeding back, about, claim */
	public static final String ADDRESS = "address";

	/**
	 * Marks which screen asked for the address page, and is read together with the ADDRESS key.
	 */
	public static final int FROM_HELP = 1;

	public static final int FROM_ABOUT = 2;

	public static final int FROM_CLAIM = 3;

	public static final int RESPONSE_OK = 0;

	/**
	 * Has the same value as MESSAGE_ITEM_DELETE and TYPE_DRUG (all 100), so compare it only with a
	 * response status.
	 */
	public static final int RESPONSE_ERROR = 100;

	public static final int TYPE_DRUG_SAFETY = 1;

	public static final int TYPE_DRUG_PRICE = 2;
	public static final int TYPE_DURG_NEWS = 3;

	/**
	 * Item type codes start at 100, apart from the news type codes 1 to 3.
	 */
	public static final int TYPE_DRUG = 100;
	public static final int TYPE_DRUG_STORE = 101;

	public static final String TOTAL = "total";
	public static final String JSON_IMG_URL = "imgUrl";

	public static final String STATUS = "status";

	/**
	 * Has the same key as STATUS, so both read the same JSON field.
	 */
	public static final String JSON_RESPONSE = "status";

	// drug
	public static final String JSON_M_ID = "mId";
	public static final String JSON_M_NAME = "mName";
	public static final String JSON_M_MANUFACTURER = "mManufacturer";
	public static final String JSON_M_KEYINGREDIENTS = "mKeyIngredients";
	public static final String JSON_M_INDICATIONS = "mIndications";
	/**
	 * Has the same key as JSON_M_INDICATIONS, so either name reads the same field.
	 */
	public static final String JSON_INDICATIONS = "mIndications";

	public static final String JSON_M_PRICE = "mPrice";
	public static final String JSON_INSURANCE = "mIsInsurance";
	public static final String JSON_ONLINE_URL = "sellUrl";
	public static final String JSON_CONTRAINDICATION = "mContraindications";
	public static final String JSON_DRUGIDS = "drugIds";
	public static final String JSON_DRUG_LIST = "drugList";

	public static final String IS_DRUG_KV = "is_drug_kv";
	public static final String IS_STORE_KV = "is_store_kv";
	public static final String IS_ETHICAL = "is_ethical";
	public static final String IS_RECOMMEND = "is_recommend";

	// collection
	public static final String JSON_COLLECT = "collect";
	public static final String JSON_COLLECTION_ID = "clId";
	public static final String JSON_MOBILE_ID = "mobId";

	// recently viewd drug
	public static final String ADD_NEW_DRUG_COLLECTION = "add.new.drug.collection";
	// phurchase
	public static final String JW_NET_PHURCHASE = "jw_net_phurchase";
	public static final String JX_NET_PHURCHASE = "jx_net_phurchase";
	public static final String JW_STORE_CALL = "jw_store_call";
	public static final String JX_STORE_CALL = "jx_store_call";
	public static final String JW_CONSULT_CALL = "jw_consult";
	public static final String JX_CONSULT_CALL = "jx_consult";

	// recently phurchase record
	public static final String ADD_NEW_PHURCHASE_RECORD_COLLECTION = "add.new.phurchase.collection";
	public static final String JSON_FEED_BACK = "aDetail";
	public static final String JSON_PHURCHASE_ID = "chid";

	// comment
	public static final String JSON_C_MOBID = "cMobId";
	public static final String JSON_C_TITLE = "cTitle";
	public static final String JSON_C_DETAIL = "cDetail";
	public static final String JSON_C_SCORE = "cScore";
	public static final String JSON_C_TYPE = "cType";
	public static final String JSON_COMMENT_SCORE = "mCommentScore";
	public static final String JSON_C_SOURCE_ID = "cSourceId";
	public static final String JSON_COMMENT_DETAIL_ID = "cId";

	// pharmacy
	public static final String JSON_PHARMACY_ID = "id";
	public static final String JSON_PHARMACY_NAME = "drugName";
	// pharmacy store
	public static final String JSON_STORE_ID = "id";
	public static final String JSON_QUERY = "q";
	public static final String JSON_PN = "pn";
	public static final String JSON_RN = "rn";
	public static final String JSON_TN = "tn";
	public static final String IS_24 = "is_24";
	public static final String STORE_ID = "store_id";
	public static final String STORE_NAME = "store_name";
	public static final String STORE_INTRODUCTION = "store_introduction";
	public static final String STORE_IMG_URL = "img_store_url";

	public static final String JSON_DRUG_NAME = "drugname";

	// ds drugstore
	public static final String JSON_DS_NAME = "dsName";
	public static final String JSON_DS_ID = "dsId";
	public static final String JSON_TYPE = "type";
	public static final String JSON_DS_ADDRESS = "dsAddress";
	public static final String JSON_DS_TELEPHONE = "dsTelephone";
	public static final String JSON_DS_LATITUDE = "dsLatitude";
	public static final String JSON_DS_LONGITUDE = "dsLongitude";
	public static final String HOME_ADDRESS = "home_address";
	public static final String HOME_LATITUDE = "home_latitude";
	public static final String HOME_LONGITUDE = "home_longitude";
	public static final String ITEM_TYPE = "item_type";
	public static final String JSON_DS_MPRICE = "dsmPrice";
	public static final String JSON_DS_ISSALE = "dsmIsSale";
	public static final String JSON_DS_SALEPRICE = "dsmSalePrice";
	public static final String JSON_DS_STATUS = "dsmStatus";
	public static final String JSON_DS_DETAIL = "dsDetail";
	public static final String JSON_DS_ISRECOMMENDED = "dsmsIsRecommended";
	public static final String JSON_DS_INSURANCE = "dsIsInsurance";
	public static final String JSON_DS_ALLDAY = "dsIsAllDay";
	public static final String JSON_CAN_SALE_ONLINE = "cansellonline";
	public static final String JSON_BUSINESS = "business";
	public static final String JSON_DS_COMMENT_SCORE = "dsCommentScore";
	public static final String DRUG_USAGE = "drug_usage";
	public static final String DRUG_ID = "drug_id";
	public static final String DRUG_NAME = "drug_name";
	public static final String DRUG_PRODUCER = "drug_producer";
	public static final String DRUG_PRICE = "drug_price";
	public static final String DRUG_INDICATION = "drug_indication";
	public static final String DRUG_TABU = "drug_tabu";
	public static final String DRUG_IMG_URL = "drug_img_url";
	public static final String DRUG_DETAILS_INFO = "drug_details_info";
	public static final String SELECT_STORE_ITEM = "select_store_item";

	public static final String PREFS_NAME = "med_prefs";

	public static final String SELECT_DRUG_ITEM = "select_drug_item";

	public static final String SELECT_DRUG_LIST = "select_drug_list";

	// drug sale list
	public static final String JSON_DS_SELL_LIST = "drugStoreSellMedicine";
	/**
	 * Differs from JSON_M_ID ("mId") only in letter case, and JSON keys are case-sensitive, so the
	 * two name different fields.
	 */
	public static final String JSON_M_iD = "mid";
	public static final String JSON_SELLMEDICINELIST = "sellMedicineList";
	public static final String JSON_SELL_STORE_LIST = "sellDrugStoreList";
	public static final String DRUG_SALE_PRICE = "drug_sale_price";
	public static final String DRUG_SALE_LIST = "drug_sale_list";
	public static final String MIID = "miid";
	/**
	 * Differs from MIID ("miid") only in letter case, so it names a different key.
	 */
	public static final String JSON_DS_MIID = "miId";
	public static final String JSON_DS_MID = "dsmId";
	public static final String JSON_DS_MURL = "dsmUrl";
	public static final String STORE_SALE_DRUG_NAME = "store_sale_drug_name";
	public static final String STORE_SALE_NUM = "store_sale_num";
	public static final String JSON_DS_SALE_NUM = "saleNum";
	// location
	public static final String JSON_LATITUDE = "lat";
	public static final String JSON_LONGITUDE = "lgt";
	public static final String CURRENT_LATITUDE = "current_latitude";
	public static final String CURRENT_LONGITUDE = "current_longitude";
	public static final String JSON_DISTANCE = "area";
	public static final String DISTANCE = "distance";
	public static final String USER_COMMENT = "user_comment";
	public static final String COMMENT = "comment";
	public static final String COMMENT_CONTENT = "comment_content";
	public static final String IS_ONLINE_SALE = "is_on_line";

	public static final String SCORE_IDX = "score_idx";

	public static final String WORK_ADDRESS = "work_address";
	public static final String WORK_LATITUDE = "work_latitude";
	public static final String WORK_LONGITUDE = "work_longitude";

	public static final String COMMENT_RATE = "comment_rate";

	public static final String USER_NAME = "user_name";

	public static final String DRUG_SCORE = "drug_score";
	
	public static final String BASE_URL = "http://203.0.113.8/";
	
	public static final String JSON_PROINFO_DETAIL_ID = "nId";

	public static final String JSON_PROINFO_TYPE = "nType";

	public static final String IS_SALE = "is_sale";

	public static final String DRUG_COMPANY = "drug_company";

	public static final String IMG_DRUG_URL = "img_drug_url";

	public static final String STORE_LATITUDE = "store_latitude";

	public static final String STORE_LONGITUDE = "store_longitude";

	public static final String PRICE = "price";

	public static final String TELEPHONE = "telephone";

	/**
	 * Arguments are escaped, so markup characters in them show as text. "&nbsp" puts a fixed space
	 * between the two colored parts.
	 */
	public static Spanned makeGrayBlueText(String gravyText, String blueText) {
		String tmp = "<font color=\"#666666\">"
				+ Utils.escapeHtmlCharacter(gravyText) + "&nbsp</font>"
				+ "<font color=\"#0062dd\">"
				+ Utils.escapeHtmlCharacter(blueText) + "</font>";

		return (Html.fromHtml(tmp));
	}

	/**
	 * A null argument is escaped to an empty string, so a null input gives styled text with no
	 * characters.
	 */
	public static Spanned makeGrayText(String gravyText) {
		String tmp = "<font color=\"#666666\">"
				+ Utils.escapeHtmlCharacter(gravyText) + "</font>";

		return (Html.fromHtml(tmp));

	}

	public static Spanned makeBlueText(String blueText) {
		String tmp = "<font color=\"#0062dd\">"
				+ Utils.escapeHtmlCharacter(blueText) + "</font>";
		return (Html.fromHtml(tmp));

	}

	/**
	 * Three parts separated by non-breaking spaces, with the middle part in <big> and a darker
	 * color so it stands out between the two outer parts.
	 */
	public static CharSequence makeGrayBlueGrayText(String preText,
			String mDrugStoreName, String subText) {
		String tmp = "<font color=\"#186197\">"
				+ Utils.escapeHtmlCharacter(preText) + "&nbsp</font>"
				+ "<font color=\"#001959\"><big>"
				+ Utils.escapeHtmlCharacter(mDrugStoreName) + "&nbsp</big></font>"
				+ "<font color=\"#186197\">"
				+ Utils.escapeHtmlCharacter(subText) + "</font>";
		return (Html.fromHtml(tmp));

	}
	
	/**
	 * The first part is enlarged with <big>, and the gray part after it keeps normal size.
	 */
	public static CharSequence makeBlueGrayText(String blueText, String grayText) {
		String tmp = "<font color=\"#0062dd\"><big>"
				+ Utils.escapeHtmlCharacter(blueText) + "&nbsp</big></font>"
				+ "<font color=\"#666666\">" + Utils.escapeHtmlCharacter(grayText)
				+ "</font>";
		return (Html.fromHtml(tmp));

	}

	/**
	 * Returns what TelephonyManager.getDeviceId reports, which needs the phone-state permission at
	 * run time.
	 */
	public static String getMobileIMEI(Context mContext) {
		TelephonyManager TelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return TelephonyMgr.getDeviceId();
	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative results: scale 1.5 with
	 * dip 3 gives 4.5 + 0.5 = 5, and dip 1 gives 1.5 + 0.5 = 2.
	 */
	public static int dip2px(float scale, float dipValue) {
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Same rounding as the overload above, with the scale read from the display density.
	 */
	public static int dip2px(Context mContext, float dipValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * A null input becomes an empty string, so callers can join the result into markup without
	 * checking for null.
	 */
	public static String escapeHtmlCharacter(String orig) {
		if (orig == null)
			orig = "";

		// The ampersand must be replaced first; otherwise the entities added below would be
		// escaped again, e.g. "<" would end up as "&amp;lt;".
		orig = orig.replace("&", "&amp;");
		// Quotes and angle brackets become entities so that text inside a font tag cannot open or
		// close tags. For example, "a<b" becomes "a&lt;b".
		orig = orig.replace("'", "&apos;");
		orig = orig.replace("\"", "&quot;");
		orig = orig.replace(">", "&gt;");
		orig = orig.replace("<", "&lt;");

		orig = orig.replace("'", "&#39;");
		orig = orig.replace("\"", "&#34;");
		orig = orig.replace("®", "&reg;");
		orig = orig.replace("©", "&copy;");
		orig = orig.replace("™", "&trade;");

		// Runs last: the entities inserted above hold no spaces, and its own "&" is added after
		// the ampersand step, so it is not escaped again. For example, "a b" becomes "a&nbsp;b",
		// which keeps the words on one line.
		orig = orig.replace(" ", "&nbsp;");

		return orig;
	}

	/*
	 * Get the date from a string in "yyyy-MM-dd HH:mm:ss" form (24-hour clock)
	 */
	public static java.util.Date getDate(String str) {
		// A new formatter on each call avoids sharing one SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = null;
		try {
			// A null or badly formed string throws here, and the catch turns that into a printed
			// stack trace and a null return. SimpleDateFormat is lenient by default, so
			// out-of-range fields roll over instead of failing.
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	// retrieve the day from date
	public static String getDay(java.util.Date date) {
		String day = null;

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A null date throws here and is caught, so the method returns null.
			day = formater.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public static String getTime(java.util.Date date) {
		String time = null;

		// "HH" prints the hour on a 24-hour clock, so 13:05:00 prints as 13:05:00. A null date
		// gives null.
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss");
		try {
			time = formater.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Returns {number, unit}. A relative time such as "5分钟前" (minutes ago) gives {"05", "分钟前"}:
	 * the unit starts at the marker, and a one-character number is padded to two digits. A null
	 * argument throws NullPointerException.
	 */
	public static String[] getTimeString(String time) {
		String[] times = new String[2];
		int split;
		// The markers are checked in the order minutes, hours, days. A string with nothing before
		// the marker gives an empty number, which stays unpadded because its length is 0.
		if (time.contains("分钟前")) {
			split = time.indexOf("分钟前");
			times[1] = time.substring(split);
			times[0] = time.substring(0, split);
			if (times[0].length() == 1) {
				times[0] = "0" + times[0];
			}
			return times;
		} else if (time.contains("小时前")) {
			split = time.indexOf("小时前");
			times[1] = time.substring(split);
			times[0] = time.substring(0, split);
			if (times[0].length() == 1) {
				times[0] = "0" + times[0];
			}
			return times;
		} else if (time.contains("天前")) {
			split = time.indexOf("天前");
			times[1] = time.substring(split);
			times[0] = time.substring(0, split);
			if (times[0].length() == 1) {
				times[0] = "0" + times[0];
			}
			return times;
		} else {
			// Handles a dash-separated date: the part after the first '-' is split again at the
			// next '-'. For example, "Y-11-30" gives rest "11-30", so times[0] is "30" and
			// times[1] is "11月".
			split = time.indexOf('-');
			String rest = time.substring(split + 1);
			// With fewer than two '-', this split is -1, and rest.substring(0, -1) below throws
			// StringIndexOutOfBoundsException.
			split = rest.indexOf('-');
			// Takes everything after the second '-', so any trailing time such as " 10:00" stays
			// in the day part, and the day is not padded.
			times[0] = rest.substring(split + 1);
			times[1] = rest.substring(0, split) + "月";
			return times;
		}
	}
}
