/*
 * Stand-in for the indoor map engine "nimapapi" (not served): searches the spaces and POIs of the
 * building opened last.
 */
package com.qualatra.nimapapi.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualatra.nimapapi.building.Building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Searcher {

	/** No floor filter. */
	public static final float ALL_FLOORS = -999;

	private static class Hit {
		int id;
		String code, name, nameen, type, dataType;
		float floor;
		double x, y, dist;
	}

	/**
	 * Features whose fields contain the keyword (ignoring case; fields is a comma list of namech,
	 * name, nameen, shopcode, blank meaning the name) and whose category is classCode, each filter
	 * applying when not blank; on floor floorNumber unless it is -999; within distance of
	 * (centerX, centerY) when distance is positive, nearest first. Of those, at most maxCount from
	 * index start. The answer is JSON keyed by floor number:
	 * {"1.0":[{"ID","Code","name","Type","DataType","CenterX","CenterY"}, ...], ...}; "" when nothing
	 * matches or no map is open.
	 */
	public static String search(String keyword, String fields, String classCode, float floorNumber, double centerX,
			double centerY, double distance, int maxCount, int start) {
		Building b = Building.opened();
		if (b == null) {
			return "";
		}
		String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		String f = fields == null || fields.trim().isEmpty() ? "name" : fields.toLowerCase(Locale.ROOT);
		List<Hit> hits = new ArrayList<Hit>();
		for (Building.Space s : b.spaces) {
			hits.add(hit(b, s.id, s.code, s.name, s.nameen, s.type, "SPACE", s.floor, s.cx, s.cy));
		}
		for (Building.Poi p : b.pois) {
			hits.add(hit(b, p.id, "", p.name, p.nameen, p.type, "POI", p.floor, p.x, p.y));
		}
		List<Hit> found = new ArrayList<Hit>();
		for (Hit h : hits) {
			if (!kw.isEmpty() && !matches(h, kw, f)) {
				continue;
			}
			if (classCode != null && !classCode.isEmpty() && !classCode.equals(h.type)) {
				continue;
			}
			if (floorNumber != ALL_FLOORS && h.floor != floorNumber) {
				continue;
			}
			h.dist = Math.hypot(h.x - centerX, h.y - centerY);
			if (distance > 0 && h.dist > distance) {
				continue;
			}
			found.add(h);
		}
		if (distance > 0) {
			Collections.sort(found, new Comparator<Hit>() {
				@Override
				public int compare(Hit a, Hit b) {
					return Double.compare(a.dist, b.dist);
				}
			});
		}
		TreeMap<Float, JsonArray> byFloor = new TreeMap<Float, JsonArray>();
		int end = Math.min(found.size(), Math.max(0, start) + Math.max(0, maxCount));
		for (int i = Math.max(0, start); i < end; i++) {
			Hit h = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("ID", h.id);
			o.addProperty("Code", h.code);
			o.addProperty("name", h.name);
			o.addProperty("Type", h.type);
			o.addProperty("DataType", h.dataType);
			o.addProperty("CenterX", h.x);
			o.addProperty("CenterY", h.y);
			if (!byFloor.containsKey(h.floor)) {
				byFloor.put(h.floor, new JsonArray());
			}
			byFloor.get(h.floor).add(o);
		}
		if (byFloor.isEmpty()) {
			return "";
		}
		JsonObject out = new JsonObject();
		for (Float floor : byFloor.keySet()) {
			out.add(String.valueOf(floor), byFloor.get(floor));
		}
		return out.toString();
	}

	private static Hit hit(Building b, int id, String code, String name, String nameen, String type, String dataType,
			float floor, double x, double y) {
		Hit h = new Hit();
		h.id = id;
		h.code = code == null ? "" : code;
		h.name = name == null ? "" : name;
		h.nameen = nameen == null ? "" : nameen;
		h.type = type == null ? "" : type;
		h.dataType = dataType;
		h.floor = floor;
		h.x = x;
		h.y = y;
		return h;
	}

	private static boolean matches(Hit h, String kw, String fields) {
		for (String field : fields.split(",")) {
			String value;
			switch (field.trim()) {
			case "name":
			case "namech":
				value = h.name;
				break;
			case "nameen":
				value = h.nameen;
				break;
			case "shopcode":
				value = h.code;
				break;
			default:
				continue;
			}
			if (value.toLowerCase(Locale.ROOT).contains(kw)) {
				return true;
			}
		}
		return false;
	}
}
