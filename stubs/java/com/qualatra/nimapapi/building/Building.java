/*
 * Stand-in for the indoor map engine "nimapapi" (not served): the building opened from a map data
 * file (index.dat), and its current floor.
 *
 * index.dat is UTF-8 JSON (format version VersionInfo.DATA_FORMAT_VERSION):
 *   {"buildingId":1001, "name":"...", "type":"100000", "angle":0,
 *    "origin":[lon,lat],                  where local (0,0) lies; local units are metres east/north
 *    "defaultFloor":"1F",
 *    "floors":[{"name":"2F","number":2}, ...]                              top floor first
 *    "types":[{"code":"100101","name":"服装","nameen":"Fashion","dataType":"SPACE"}, ...]
 *    "spaces":[{"id":101,"floor":1,"code":"1F-01","name":"...","nameen":"...","type":"100101",
 *               "rect":[x1,y1,x2,y2] or "polygon":[[x,y],...], "links":[11,12]}, ...]
 *    "pois":[{"id":501,"floor":1,"name":"直梯","type":"200101","x":..,"y":..,"links":[..]}, ...]
 *    "nodes":[{"id":1,"floor":1,"x":..,"y":..}, ...]                      the walkable graph
 *    "links":[{"id":11,"from":1,"to":2}, ...]}        a link between floors is a lift/escalator/stair
 * All coordinates are turned into spherical Mercator metres (origin projected plus the local offset),
 * the coordinate system of every engine call.
 */
package com.qualatra.nimapapi.building;

import com.google.gson.Gson;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.map.Projection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Building {

	/** A category of features. */
	public static class Type {
		public String code;
		public String name;
		public String nameen;
		public String dataType;
	}

	/** A space (shop unit, hall...): a polygon on one floor. */
	public static class Space {
		public int id;
		public float floor;
		public String code;
		public String name;
		public String nameen;
		public String type;
		public double[] rect;
		public double[][] polygon;
		public int[] links;
		public transient double cx, cy;
	}

	/** A point of interest on one floor. */
	public static class Poi {
		public int id;
		public float floor;
		public String name;
		public String nameen;
		public String type;
		public double x, y;
		public int[] links;
	}

	/** A node of the walkable graph. */
	public static class Node {
		public int id;
		public float floor;
		public double x, y;
	}

	/** A link of the walkable graph between two nodes; vertical when they lie on different floors. */
	public static class Link {
		public int id;
		public int from;
		public int to;
	}

	private static class FloorData {
		String name;
		float number;
	}

	private static class Data {
		int buildingId;
		String name;
		String type;
		double angle;
		double[] origin;
		String defaultFloor;
		List<FloorData> floors;
		List<Type> types;
		List<Space> spaces;
		List<Poi> pois;
		List<Node> nodes;
		List<Link> links;
	}

	private static Building opened;

	public final int buildingId;
	public final String name;
	public final String type;
	public final double angle;
	public final List<Type> types;
	public final List<Space> spaces;
	public final List<Poi> pois;
	public final Map<Integer, Node> nodes = new LinkedHashMap<Integer, Node>();
	public final Map<Integer, Link> links = new LinkedHashMap<Integer, Link>();
	private final List<Floor> floors = new ArrayList<Floor>();
	private Floor curFloor;

	private Building(Data d) {
		buildingId = d.buildingId;
		name = d.name == null ? "" : d.name;
		type = d.type == null ? "" : d.type;
		angle = d.angle;
		types = d.types == null ? new ArrayList<Type>() : d.types;
		spaces = d.spaces == null ? new ArrayList<Space>() : d.spaces;
		pois = d.pois == null ? new ArrayList<Poi>() : d.pois;
		GeoPoint o = d.origin == null ? new GeoPoint() : Projection.transformLonlatToMercator(d.origin[0], d.origin[1]);
		double ox = o.getX(), oy = o.getY();
		for (FloorData f : d.floors) {
			floors.add(new Floor(f.name, f.number));
		}
		for (Space s : spaces) {
			if (s.polygon == null && s.rect != null) {
				s.polygon = new double[][] { { s.rect[0], s.rect[1] }, { s.rect[2], s.rect[1] }, { s.rect[2], s.rect[3] },
						{ s.rect[0], s.rect[3] } };
			}
			if (s.polygon == null) {
				s.polygon = new double[0][];
			}
			double sx = 0, sy = 0;
			for (double[] p : s.polygon) {
				p[0] += ox;
				p[1] += oy;
				sx += p[0];
				sy += p[1];
			}
			int n = Math.max(1, s.polygon.length);
			s.cx = sx / n;
			s.cy = sy / n;
			if (s.links == null) {
				s.links = new int[0];
			}
		}
		for (Poi p : pois) {
			p.x += ox;
			p.y += oy;
			if (p.links == null) {
				p.links = new int[0];
			}
		}
		if (d.nodes != null) {
			for (Node n : d.nodes) {
				n.x += ox;
				n.y += oy;
				nodes.put(n.id, n);
			}
		}
		if (d.links != null) {
			for (Link l : d.links) {
				if (nodes.containsKey(l.from) && nodes.containsKey(l.to)) {
					links.put(l.id, l);
				}
			}
		}
		curFloor = getFloorByName(d.defaultFloor);
		if (curFloor == null && !floors.isEmpty()) {
			curFloor = floors.get(floors.size() - 1);
		}
	}

	/** Reads a map data file; throws when it cannot be read or describes no floor. */
	public static Building load(File indexFile) throws IOException {
		String json = new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8);
		Data d;
		try {
			d = new Gson().fromJson(json, Data.class);
		} catch (RuntimeException e) {
			throw new IOException("bad map data " + indexFile, e);
		}
		if (d == null || d.floors == null || d.floors.isEmpty()) {
			throw new IOException("no floors in " + indexFile);
		}
		return new Building(d);
	}

	/** The building of the map opened last (what Searcher and Navigation work on), or null. */
	public static synchronized Building opened() {
		return opened;
	}

	public static synchronized void setOpened(Building b) {
		opened = b;
	}

	public List<Floor> getFloors() {
		return floors;
	}

	public Floor getCurFloor() {
		return curFloor;
	}

	public float getCurFloorNumber() {
		return curFloor == null ? 0 : curFloor.getNumber();
	}

	/** Null when the building has no floor of that number. */
	public Floor getFloorByNumber(float number) {
		for (Floor f : floors) {
			if (f.getNumber() == number) {
				return f;
			}
		}
		return null;
	}

	/** Null when the building has no floor of that name. */
	public Floor getFloorByName(String floorName) {
		for (Floor f : floors) {
			if (f.getName().equals(floorName)) {
				return f;
			}
		}
		return null;
	}

	/** An unknown name keeps the current floor. */
	public void setCurFloor(String floorName) {
		Floor f = getFloorByName(floorName);
		if (f != null) {
			curFloor = f;
		}
	}

	// ---- queries used by the view, search and routing ----

	public Space space(int id) {
		for (Space s : spaces) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Poi poi(int id) {
		for (Poi p : pois) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public boolean isVertical(Link l) {
		return nodes.get(l.from).floor != nodes.get(l.to).floor;
	}

	/** Nodes of the floor that a vertical link (lift, escalator, stair) joins to another floor. */
	public List<Node> stairNodes(float floor) {
		List<Node> out = new ArrayList<Node>();
		for (Link l : links.values()) {
			if (isVertical(l)) {
				for (Node n : new Node[] { nodes.get(l.from), nodes.get(l.to) }) {
					if (n.floor == floor && !out.contains(n)) {
						out.add(n);
					}
				}
			}
		}
		return out;
	}

	/** Links lying on one floor. */
	public List<Link> floorLinks(float floor) {
		List<Link> out = new ArrayList<Link>();
		for (Link l : links.values()) {
			if (!isVertical(l) && nodes.get(l.from).floor == floor) {
				out.add(l);
			}
		}
		return out;
	}

	/** The foot of the perpendicular from (x,y) on the segment a-b, clamped to the segment. */
	public static double[] project(double x, double y, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : ((x - ax) * dx + (y - ay) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return new double[] { ax + t * dx, ay + t * dy };
	}

	/** The same-floor link nearest to (x,y), or null when the floor has none. */
	public Link nearestLink(float floor, double x, double y) {
		Link best = null;
		double bestD = Double.MAX_VALUE;
		for (Link l : floorLinks(floor)) {
			Node a = nodes.get(l.from), b = nodes.get(l.to);
			double[] p = project(x, y, a.x, a.y, b.x, b.y);
			double d = Math.hypot(p[0] - x, p[1] - y);
			if (d < bestD) {
				bestD = d;
				best = l;
			}
		}
		return best;
	}

	/** Ray casting; a polygon of fewer than three points contains nothing. */
	public static boolean contains(double[][] polygon, double x, double y) {
		boolean in = false;
		int n = polygon.length;
		if (n < 3) {
			return false;
		}
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = polygon[i][0], yi = polygon[i][1], xj = polygon[j][0], yj = polygon[j][1];
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				in = !in;
			}
		}
		return in;
	}

	/** Bounds {minX, minY, maxX, maxY} of everything on a floor (spaces, POIs, nodes). */
	public double[] bounds(float floor) {
		double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Space s : spaces) {
			if (s.floor == floor) {
				for (double[] p : s.polygon) {
					grow(b, p[0], p[1]);
				}
			}
		}
		for (Poi p : pois) {
			if (p.floor == floor) {
				grow(b, p.x, p.y);
			}
		}
		for (Node n : nodes.values()) {
			if (n.floor == floor) {
				grow(b, n.x, n.y);
			}
		}
		if (b[0] > b[2]) {
			return null;
		}
		return b;
	}

	private static void grow(double[] b, double x, double y) {
		b[0] = Math.min(b[0], x);
		b[1] = Math.min(b[1], y);
		b[2] = Math.max(b[2], x);
		b[3] = Math.max(b[3], y);
	}

	/** Space ids by stall code, in data order. */
	public List<Integer> spaceIdsByCode(String code) {
		List<Integer> out = new ArrayList<Integer>();
		for (Space s : spaces) {
			if (s.code != null && s.code.equals(code)) {
				out.add(s.id);
			}
		}
		return out;
	}

	/** Ids of a feature's links as a list. */
	public static List<Integer> linkList(int[] ids) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : ids) {
			out.add(id);
		}
		return out;
	}
}
