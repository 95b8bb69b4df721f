// Stand-in for the Baidu map SDK's geocoding data: the few places MKSearch.geocode knows, by city
// (as the app's province arrays name them) and name, with their position in microdegrees.
package com.baidu.mapapi;

class MKPlaces {
	static final Object[][] PLACES = {
		{ "北京", "北京西站", 39894600, 116322000 },
		{ "北京", "中关村", 39983700, 116316400 },
		{ "北京", "王府井", 39914700, 116410800 },
		{ "北京", "天安门", 39908700, 116397500 },
		{ "上海", "人民广场", 31232300, 121474900 },
		{ "上海", "外滩", 31240000, 121490600 },
		{ "天津", "天津站", 39136200, 117210400 },
		{ "广州", "广州塔", 23106400, 113324500 },
		{ "南京", "新街口", 32041900, 118784400 },
		{ "武汉", "黄鹤楼", 30544600, 114302200 },
		{ "济南", "趵突泉", 36661100, 117016500 },
		{ "沈阳", "沈阳故宫", 41796300, 123456300 },
		{ "郑州", "二七广场", 34756300, 113672700 },
	};

	/** The first place whose name the address contains, within the city when the table has it. */
	static GeoPoint find(String address, String city) {
		boolean known = false;
		for (Object[] place : PLACES) {
			known |= city != null && city.contains((String) place[0]);
		}
		for (Object[] place : PLACES) {
			if ((!known || city.contains((String) place[0])) && address.contains((String) place[1])) {
				return new GeoPoint((Integer) place[2], (Integer) place[3]);
			}
		}
		return null;
	}
}
