/*
 * Turns the map's code/name pairs and Searcher JSON results into Shop and PoiInfo lists.
 * getPoiInfo builds a class-code-to-name map of either POI or SPACE codes. Fast mode matches those
 * names and adds shops that have no location. All mode runs a Searcher query for each matched code
 * and expands the floor-keyed JSON into located shops. searchSpace runs a keyword query and keeps
 * only SPACE hits. parseSearchResult_NearFloor reads the requested floor's results, or those of
 * the nearest floor that has any.
 */
package com.qualatra.bl.indoordata;

import com.google.gson.reflect.TypeToken;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.indoor.IndoorMapActivity;
import com.qualatra.bl.support.SearchResult;
import com.qualatra.bl.support.Shop;
import com.qualatra.nimapapi.geometry.CodeNamePair;
import com.qualatra.nimapapi.search.PoiInfo;
import com.qualatra.nimapapi.search.Searcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchUtil {
	public static final int MODE_FAST = 1;
	public static final int MODE_ALL = 0;

	public static void searchByFastMode(List<Shop> data, String key,  int type) {
		Map<String, String> list ;
		// Type 2 selects POI names and any other type selects SPACE names.
		if (2 == type) {
			list = getPoiInfo(true);
		} else {
			list = getPoiInfo(false);
		}
		if (list != null) {
			Iterator<Map.Entry<String, String>> iterator = list.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String classcode = entry.getKey();
				String name = entry.getValue();
				// This is a plain case-sensitive substring test, so an empty key matches every
				// name.
				if (name.contains(key)) {
					Shop shop = new Shop();
					shop.type = type;
					// Fast-mode shops carry only a name, a class code and the type; the id, floor
					// and coordinates are left empty or zero.
					shop.spaceid = 0;
					shop.placeNo = "";
					shop.shopname = name;
					shop.classcode = classcode;
					shop.floorname = "";
					shop.couponHas = "";
					shop.ActivityHas = "";
					shop.x = 0;
					shop.y = 0;
					if (!CommonUtil.isBlank(shop.shopname)) {
						data.add(shop);
					}
				}
			}
		}
	}

	public static void searchByAllMode(List<Shop> data, String key, int type) {
		Map<String, String> list ;
		if (2 == type) {
			list = getPoiInfo(true);
		} else {
			list = getPoiInfo(false);
		}

		// getPoiInfo returns an empty map rather than null, so this loop simply does nothing when
		// no map is loaded.
		Iterator<Map.Entry<String, String>> iterator = list.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String classcode = entry.getKey();
			String name = entry.getValue();
			if (name.contains(key)) {
				String result = "";
				if (2 == type) {
					result = Searcher.search("", "", classcode, -999, -1, -1,
							-1, 999, 0);
				} else {
					if (name.equals(key)) {
						result = Searcher.search("", "", classcode, -999, -1,
								-1, -1, 999, 0);
					}
				}

				// A blank result (no hit, or a non-POI name that only partly matches) skips just
				// this code.
				if (CommonUtil.isBlank(result)) {
					continue;
				}
				// The result JSON maps a floor number to the hits on that floor.
				Map<Float, List<SearchResult>> map = CommonUtil.g.fromJson(result,
						new TypeToken<Map<Float, List<SearchResult>>>() {
						}.getType());

				Iterator<Map.Entry<Float, List<SearchResult>>> tmpiterator = map
						.entrySet().iterator();
				while (tmpiterator.hasNext()) {
					Map.Entry<Float, List<SearchResult>> tmpentry = tmpiterator
							.next();
					Float floornumber = tmpentry.getKey();
					List<SearchResult> tmplist = tmpentry.getValue();
					for (int i = 0; i < tmplist.size(); i++) {
						SearchResult info = tmplist.get(i);
						Shop shop = new Shop();
						shop.type = type;
						shop.spaceid = info.ID;
						shop.placeNo = info.Code;
						shop.shopname = info.name;
						shop.classcode = info.Type;
						// The floor name is looked up on the building the map currently shows, so
						// this needs a live map instance whose building has that floor.
						shop.floorname = IndoorMapActivity.getMapInstance()
								.getCurBuilding().getFloorByNumber(floornumber)
								.getName();
						shop.couponHas = "";
						shop.ActivityHas = "";
						shop.x = info.CenterX;
						shop.y = info.CenterY;
						if (!CommonUtil.isBlank(shop.shopname)) {
							data.add(shop);
						}
					}
				}
			}
		}
	}

	public static void searchSpace(List<Shop> data, String keyword,
			float floornumber, double centerx, double centery, double distance) {

		// The keyword is matched against the namech, nameen, name and shopcode fields, and the
		// floor, centre and distance arguments are passed through unchanged.
		String result = Searcher.search(keyword, "namech,nameen,name,shopcode",
				"", floornumber, centerx, centery, distance, 999, 0);
		if (!CommonUtil.isBlank(result)) {
			Map<Float, List<SearchResult>> map = CommonUtil.g.fromJson(result,
					new TypeToken<Map<Float, List<SearchResult>>>() {
					}.getType());

			Iterator<Map.Entry<Float, List<SearchResult>>> iterator = map
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Float, List<SearchResult>> entry = iterator.next();
				Float key = entry.getKey();
				List<SearchResult> value = entry.getValue();

				for (int i = 0; i < value.size(); i++) {
					SearchResult info = value.get(i);
					// Class codes starting with "99" are skipped here, the same way getPoiInfo
					// skips them.
					if (info.Type.startsWith("99")) {
						continue;
					}
					Shop shop = new Shop();
					// Only hits whose DataType is SPACE become shops, each tagged with type 3; POI
					// hits are dropped.
					if ("SPACE".equals(info.DataType)) {
						shop.type = 3;
						shop.spaceid = info.ID;
						shop.placeNo = info.Code;
						shop.shopname = info.name;
						shop.classcode = info.Type;
						shop.floorname = IndoorMapActivity.getMapInstance()
								.getCurBuilding().getFloorByNumber(key)
								.getName();
						shop.couponHas = "";
						shop.ActivityHas = "";
						shop.x = info.CenterX;
						shop.y = info.CenterY;
						if (!CommonUtil.isBlank(shop.shopname)) {
							data.add(shop);
						}
					}

				}
			}
		}
	}

	public static List<PoiInfo> parseSearchResult_NearFloor(String result,
			float floorNumber) {

		List<PoiInfo> pois = new ArrayList<PoiInfo>();

		if (CommonUtil.isBlank(result)) {
			return pois;
		}

		TreeMap<Float, List<SearchResult>> map = CommonUtil.g.fromJson(result,
				new TypeToken<TreeMap<Float, List<SearchResult>>>() {
				}.getType());

		// fall back to the nearest floor that has results
		if (!map.containsKey(floorNumber)) {
			// Picks the closest floor, with ties going to the higher one. For floors {1, 4}, a
			// request for 2 gives distances 2 and 1 and picks 1; a request for 2.5 gives 1.5 and
			// 1.5 and picks 4.
			Float floorNumber_higher = map.higherKey(floorNumber);
			Float floorNumber_lower = map.lowerKey(floorNumber);

			// When one side has no floor it is set to an extreme value, so the other side always
			// wins. With an empty map neither key exists, map.get finds nothing and the method
			// returns an empty list.
			if (floorNumber_higher == null) {
				floorNumber_higher = Float.MAX_VALUE;
			}
			if (floorNumber_lower == null) {
				floorNumber_lower = -Float.MAX_VALUE;
			}
			if (Math.abs(floorNumber_higher - floorNumber) > Math
					.abs(floorNumber_lower - floorNumber)) {
				floorNumber = floorNumber_lower;
			} else {
				floorNumber = floorNumber_higher;
			}
		}

		List<SearchResult> list = map.get(floorNumber);

		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				SearchResult info = list.get(i);
				PoiInfo poi = new PoiInfo();
				poi.setFid(info.ID);
				poi.setClassCode(info.Type);
				poi.setFloorName(IndoorMapActivity.getMapInstance()
						.getCurBuilding().getFloorByNumber(floorNumber)
						.getName());
				poi.setName(info.name);
				poi.setX(info.CenterX);
				poi.setY(info.CenterY);
				pois.add(poi);
			}

		}

		return pois;
	}

	/**
	 * Each entry becomes a PoiInfo that carries only its class code and name, appended to the
	 * caller's list.
	 */
	public static void setPoiInfo(List<PoiInfo> poiinfos,
			Map<String, String> poilist) {
		Iterator<Map.Entry<String, String>> poiit = poilist.entrySet()
				.iterator();
		while (poiit.hasNext()) {
			Map.Entry<String, String> entry = poiit.next();
			PoiInfo poiinfo = new PoiInfo();
			poiinfo.setClassCode(entry.getKey());
			poiinfo.setName(entry.getValue());
			poiinfos.add(poiinfo);
		}
	}

	public static Map<String, String> getPoiInfo(Boolean ispoi) {
		Map<String, String> list = new HashMap<String, String>();
		// With no map instance the result is an empty map.
		if (IndoorMapActivity.getMapInstance() != null) {
			List<CodeNamePair> code = IndoorMapActivity.getMapInstance()
					.getDataTypeName();

			if (code != null) {
				for (int i = 0; i < code.size(); i++) {
					CodeNamePair pair = code.get(i);
					// Pairs with a blank type, name or data type are ignored.
					if (CommonUtil.isBlank(pair.getType()) || CommonUtil.isBlank(pair.getName())
							|| CommonUtil.isBlank(pair.getDataType())) {
						continue;
					}
					if (pair.getType().startsWith("99")) {
						continue;
					}
					if (CommonUtil.isBlank(pair.getDataType())
							|| (ispoi ? "POI".equals(pair
									.getDataType())
									: "SPACE".equals(pair
											.getDataType()))) {
						// When a code repeats, the first name seen for it is kept.
						if (!list.containsKey(pair.getType())) {
							list.put(pair.getType(), pair.getName());
						}
					}
				}
			}
		}
		return list;
	}
}
