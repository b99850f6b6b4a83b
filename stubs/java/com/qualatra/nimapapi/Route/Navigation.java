/*
 * Stand-in for the indoor map engine "nimapapi" (not served): shortest walking route over the
 * walkable graph of the building opened last (Dijkstra). A link between floors (lift, escalator,
 * stair) costs its length plus FLOOR_CHANGE_COST metres per floor. The route drawn on the map is
 * the one computed last with draw set, until clearRoute.
 */
package com.qualatra.nimapapi.Route;

import com.qualatra.nimapapi.building.Building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class Navigation {

	/** Extra cost, in metres, of changing one floor. */
	public static final double FLOOR_CHANGE_COST = 15;

	private static List<RouteItem> shown;

	private static final int SOURCE = Integer.MIN_VALUE;
	private static final int TARGET = Integer.MIN_VALUE + 1;

	/** An access from a free point onto the graph: the foot on a link and the cost to its ends. */
	private static class Access {
		Building.Link link;
		double[] foot;
		double toFoot;
	}

	public static synchronized void clearRoute() {
		shown = null;
	}

	/** The route drawn on the map, or null. */
	public static synchronized List<RouteItem> getShownRoute() {
		return shown;
	}

	/**
	 * Route from (startX,startY) on startFloor to (endX,endY) on endFloor. Each end enters the graph
	 * through the given links (those of its space or POI) or, when none are given, through the
	 * nearest link of its floor. Returns the points of the route, start and end included, or null
	 * when no map is open or the ends are not connected.
	 */
	public static List<RouteItem> computeNaviPath(float startFloor, double startX, double startY, int[] startLinks,
			float endFloor, double endX, double endY, int[] endLinks, boolean draw) {
		Building b = Building.opened();
		if (b == null) {
			return null;
		}
		List<Access> from = access(b, startFloor, startX, startY, startLinks);
		List<Access> to = access(b, endFloor, endX, endY, endLinks);
		if (from.isEmpty() || to.isEmpty()) {
			return null;
		}
		// graph: node id -> (neighbour id -> cost); the virtual SOURCE and TARGET join through feet
		Map<Integer, Map<Integer, Double>> g = new HashMap<Integer, Map<Integer, Double>>();
		for (Building.Link l : b.links.values()) {
			Building.Node a = b.nodes.get(l.from), c = b.nodes.get(l.to);
			double cost = Math.hypot(a.x - c.x, a.y - c.y) + FLOOR_CHANGE_COST * Math.abs(a.floor - c.floor);
			edge(g, a.id, c.id, cost);
		}
		Map<Integer, double[]> feet = new HashMap<Integer, double[]>();
		int footId = -1;
		for (Access s : from) {
			int id = footId--;
			feet.put(id, s.foot);
			edge(g, SOURCE, id, s.toFoot);
			joinFoot(g, b, id, s);
			for (Access t : to) {
				// both ends on one link: walk along it directly
				if (t.link.id == s.link.id) {
					edge(g, SOURCE, TARGET, s.toFoot + Math.hypot(s.foot[0] - t.foot[0], s.foot[1] - t.foot[1]) + t.toFoot);
				}
			}
		}
		for (Access t : to) {
			int id = footId--;
			feet.put(id, t.foot);
			edge(g, id, TARGET, t.toFoot);
			joinFoot(g, b, id, t);
		}
		Map<Integer, Integer> prev = new HashMap<Integer, Integer>();
		Map<Integer, Double> dist = new HashMap<Integer, Double>();
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((x, y) -> Double.compare(x[0], y[0]));
		dist.put(SOURCE, 0.0);
		queue.add(new double[] { 0, SOURCE });
		Set<Integer> done = new HashSet<Integer>();
		while (!queue.isEmpty()) {
			double[] top = queue.poll();
			int u = (int) top[1];
			if (!done.add(u)) {
				continue;
			}
			if (u == TARGET) {
				break;
			}
			Map<Integer, Double> next = g.get(u);
			if (next == null) {
				continue;
			}
			for (Map.Entry<Integer, Double> e : next.entrySet()) {
				double d = top[0] + e.getValue();
				Double old = dist.get(e.getKey());
				if (old == null || d < old) {
					dist.put(e.getKey(), d);
					prev.put(e.getKey(), u);
					queue.add(new double[] { d, e.getKey() });
				}
			}
		}
		if (!dist.containsKey(TARGET)) {
			return null;
		}
		List<Integer> path = new ArrayList<Integer>();
		for (Integer v = TARGET; v != null; v = prev.get(v)) {
			path.add(v);
		}
		Collections.reverse(path);
		List<RouteItem> route = new ArrayList<RouteItem>();
		for (int v : path) {
			if (v == SOURCE) {
				add(route, startFloor, startX, startY);
			} else if (v == TARGET) {
				add(route, endFloor, endX, endY);
			} else if (v < 0) {
				double[] f = feet.get(v);
				add(route, (float) f[2], f[0], f[1]);
			} else {
				Building.Node n = b.nodes.get(v);
				add(route, n.floor, n.x, n.y);
			}
		}
		if (draw) {
			synchronized (Navigation.class) {
				shown = route;
			}
		}
		return route;
	}

	private static void add(List<RouteItem> route, float floor, double x, double y) {
		if (!route.isEmpty()) {
			RouteItem last = route.get(route.size() - 1);
			if (last.getFloorNumber() == floor && last.getX() == x && last.getY() == y) {
				return;
			}
		}
		route.add(new RouteItem(floor, x, y));
	}

	private static void edge(Map<Integer, Map<Integer, Double>> g, int a, int c, double cost) {
		link(g, a, c, cost);
		if (a != SOURCE && c != TARGET) {
			link(g, c, a, cost);
		}
	}

	private static void link(Map<Integer, Map<Integer, Double>> g, int a, int c, double cost) {
		Map<Integer, Double> m = g.get(a);
		if (m == null) {
			m = new HashMap<Integer, Double>();
			g.put(a, m);
		}
		Double old = m.get(c);
		if (old == null || cost < old) {
			m.put(c, cost);
		}
	}

	/** Joins a foot on a link to both ends of that link. */
	private static void joinFoot(Map<Integer, Map<Integer, Double>> g, Building b, int id, Access a) {
		Building.Node n1 = b.nodes.get(a.link.from), n2 = b.nodes.get(a.link.to);
		edge(g, id, n1.id, Math.hypot(a.foot[0] - n1.x, a.foot[1] - n1.y));
		edge(g, id, n2.id, Math.hypot(a.foot[0] - n2.x, a.foot[1] - n2.y));
	}

	private static List<Access> access(Building b, float floor, double x, double y, int[] linkIds) {
		List<Building.Link> candidates = new ArrayList<Building.Link>();
		if (linkIds != null) {
			for (int id : linkIds) {
				Building.Link l = b.links.get(id);
				if (l != null && !b.isVertical(l) && b.nodes.get(l.from).floor == floor) {
					candidates.add(l);
				}
			}
		}
		if (candidates.isEmpty()) {
			Building.Link l = b.nearestLink(floor, x, y);
			if (l != null) {
				candidates.add(l);
			}
		}
		List<Access> out = new ArrayList<Access>();
		for (Building.Link l : candidates) {
			Building.Node a = b.nodes.get(l.from), c = b.nodes.get(l.to);
			double[] p = Building.project(x, y, a.x, a.y, c.x, c.y);
			Access acc = new Access();
			acc.link = l;
			acc.foot = new double[] { p[0], p[1], floor };
			acc.toFoot = Math.hypot(p[0] - x, p[1] - y);
			out.add(acc);
		}
		return out;
	}
}
