/*
 * Stand-in for the indoor map engine "nimapapi" (its map view, a native renderer, is not served): a
 * plain Android View that opens a building from its map data file (index.dat, format in
 * building/Building) and draws the current floor north up: spaces as filled polygons coloured by
 * category (colours from the engine style files mht_bl/mapdata/style/*.style.dat, JSON
 * {"colors":{"<category code>":"#RRGGBB", "background":..., "highlight":..., "route":..., "link":...}}),
 * walkable links, POIs, labels (Chinese and/or English names, shop logos by name), highlighted
 * features, the route computed last, overlay marks (images from mht_bl/image, else a coloured dot)
 * and a compass. A drag pans, two fingers zoom, a double tap zooms in, a tap is reported to the
 * MapSelectedListener. Each refresh() runs one render pass on the main thread: beforeRenderEvent,
 * redraw, afterRenderEvent, with getMapEventType() 1 for the first pass after setRenderFirst(true)
 * and 2 for later ones. Scales are in metres (map units) per screen pixel.
 */
package com.qualatra.nimapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualatra.nimapapi.Route.Navigation;
import com.qualatra.nimapapi.Route.RouteItem;
import com.qualatra.nimapapi.building.Building;
import com.qualatra.nimapapi.building.Floor;
import com.qualatra.nimapapi.geometry.CodeNamePair;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.LinkInfo;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.geometry.POIInfoResult;
import com.qualatra.nimapapi.geometry.PickModel;
import com.qualatra.nimapapi.geometry.SpaceResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapView extends View {

	/** Event type of the first render pass after a map was opened. */
	public static final int EVENT_FIRST_RENDER = 1;
	/** Event type of every later render pass. */
	public static final int EVENT_RENDER = 2;

	private static final String BUILDING_INFO = "building.info";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final OverLayer overLayer = new OverLayer(this);
	private final MapController controller = new MapController(this);
	private HUDElementInfo compass = new HUDElementInfo();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<String, Integer> colors = new HashMap<String, Integer>();
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private final Set<Integer> highlightedSpaces = new HashSet<Integer>();
	private final Set<Integer> highlightedPois = new HashSet<Integer>();
	private final Map<Integer, String> logos = new HashMap<Integer, String>();

	private Building building;
	private File mapDir;
	private File imageDir;
	private boolean opened;
	private boolean renderFirst;
	private boolean framePending;
	private boolean needFit;
	private int eventType;
	private double centerX, centerY;
	private double scale = 0.2;
	private double minScale = 0.02, maxScale = 5;
	private int fontSize = 24;
	private int dpi = 160;
	private boolean showCn = true, showEn = false;
	private boolean clipTextByCollide = true;

	private MapSelectedListener selectedListener;
	private MapRenderEventListener renderListener;
	private MapMoveListener moveListener;

	private float downX, downY, lastX, lastY;
	private boolean dragging, zooming;
	private double pinchDistance, pinchScale;
	private long lastTapTime;
	private float lastTapX, lastTapY;
	private final int touchSlop;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			framePending = false;
			if (building == null || !opened) {
				return;
			}
			eventType = renderFirst ? EVENT_FIRST_RENDER : EVENT_RENDER;
			renderFirst = false;
			if (renderListener != null) {
				renderListener.beforeRenderEvent();
			}
			invalidate();
			if (renderListener != null) {
				renderListener.afterRenderEvent();
			}
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dpi = context.getResources().getDisplayMetrics().densityDpi;
		setClickable(true);
	}

	// ---- opening and closing ----

	/**
	 * Opens the map data file at path (the style argument is unused: styles come from the engine's
	 * style folder). Returns 0, or -1 when the file cannot be read. The building's default floor
	 * becomes current and the view fits that floor.
	 */
	public int openMap(String path, String style) {
		File file = new File(path);
		Building b;
		try {
			b = Building.load(file);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		building = b;
		Building.setOpened(b);
		MapParam.Map_Destoryed = false;
		mapDir = file.getParentFile();
		File mapdata = mapDir.getParentFile() == null ? null : mapDir.getParentFile().getParentFile();
		imageDir = mapdata == null || mapdata.getParentFile() == null ? null : new File(mapdata.getParentFile(), "image");
		loadStyles(mapdata == null ? null : new File(mapdata, "style"));
		loadBuildingInfo();
		resetInitialZoomScale();
		return 0;
	}

	/** Stops rendering the open map; its data stays readable until another map is opened. */
	public void closeMap() {
		opened = false;
		MapParam.Map_Destoryed = true;
		Building.setOpened(null);
		invalidate();
	}

	/** Drops marks, highlights, logos and the shown route. */
	public void cleanScene() {
		overLayer.clear();
		highlightedSpaces.clear();
		highlightedPois.clear();
		logos.clear();
		Navigation.clearRoute();
		invalidate();
	}

	/** Schedules one render pass on the main thread (several calls before it runs make one pass). */
	public void refresh() {
		if (!framePending) {
			framePending = true;
			main.post(frame);
		}
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		if (opened && building != null) {
			Building.setOpened(building);
			MapParam.Map_Destoryed = false;
		}
	}

	public void setRenderFirst(boolean renderFirst) {
		this.renderFirst = renderFirst;
	}

	/** 1 during the first render pass after a map was opened, 2 during later passes, 0 before any. */
	public int getMapEventType() {
		return eventType;
	}

	// ---- listeners ----

	public void setOnMapSelectedListener(MapSelectedListener listener) {
		selectedListener = listener;
	}

	public void setmMapRenderEventListener(MapRenderEventListener listener) {
		renderListener = listener;
	}

	public void setOnMapMoveListener(MapMoveListener listener) {
		moveListener = listener;
	}

	// ---- building queries ----

	/** The open building (null before any map was opened). */
	public Building getCurBuilding() {
		return building;
	}

	public MapController getMapController() {
		return controller;
	}

	public OverLayer getOverLayer() {
		return overLayer;
	}

	/** The building's category ("" without a map). */
	public String getBuildingType() {
		return building == null ? "" : building.type;
	}

	/** Angle of the building to north, in degrees. */
	public double getCurBuildingAngle() {
		return building == null ? 0 : building.angle;
	}

	/** The categories of the building: class code, name, and "POI" or "SPACE". */
	public List<CodeNamePair> getDataTypeName() {
		List<CodeNamePair> out = new ArrayList<CodeNamePair>();
		if (building != null) {
			for (Building.Type t : building.types) {
				out.add(new CodeNamePair(t.code, t.name, t.dataType));
			}
		}
		return out;
	}

	public boolean isPointInPolygon(double x, double y, List<GeoPoint> polygon) {
		if (polygon == null) {
			return false;
		}
		double[][] p = new double[polygon.size()][];
		for (int i = 0; i < p.length; i++) {
			p[i] = new double[] { polygon.get(i).getX(), polygon.get(i).getY() };
		}
		return Building.contains(p, x, y);
	}

	/** Distance to the nearest lift, escalator or stair of the floor; Double.MAX_VALUE if it has none. */
	public double getNearestStairDistance(double x, double y, String floorName) {
		Floor f = building == null ? null : building.getFloorByName(floorName);
		double best = Double.MAX_VALUE;
		if (f != null) {
			for (Building.Node n : building.stairNodes(f.getNumber())) {
				best = Math.min(best, Math.hypot(n.x - x, n.y - y));
			}
		}
		return best;
	}

	/** The walkable link of the floor nearest to (x,y), or null. */
	public LinkInfo getNearestLink(double x, double y, String floorName) {
		Floor f = building == null ? null : building.getFloorByName(floorName);
		if (f == null) {
			return null;
		}
		Building.Link l = building.nearestLink(f.getNumber(), x, y);
		if (l == null) {
			return null;
		}
		Building.Node a = building.nodes.get(l.from), b = building.nodes.get(l.to);
		return new LinkInfo(l.id, a.x, a.y, b.x, b.y);
	}

	public List<Integer> getSpaceIDsByCode(String code) {
		return building == null ? new ArrayList<Integer>() : building.spaceIdsByCode(code);
	}

	/** Null when the building has no space with that id. */
	public SpaceResult getSpaceInfoByID(int id) {
		Building.Space s = building == null ? null : building.space(id);
		if (s == null) {
			return null;
		}
		SpaceResult r = new SpaceResult();
		r.setID(s.id);
		r.setName(s.name);
		r.setCenterX(s.cx);
		r.setCenterY(s.cy);
		r.setFloorNumber(s.floor);
		r.setSpaceCode(s.code == null ? "" : s.code);
		r.setLinkList(Building.linkList(s.links));
		return r;
	}

	/** Null when the building has no POI with that id. */
	public POIInfoResult getPOIInfoByID(int id) {
		Building.Poi p = building == null ? null : building.poi(id);
		if (p == null) {
			return null;
		}
		return new POIInfoResult(p.id, p.name, p.floor, p.x, p.y, Building.linkList(p.links));
	}

	/**
	 * What lies under the screen point on the given floor, tried in this order among the kinds named
	 * in types (comma list of FLOOR, POI, SPACE, OVERLAY_MARK, OVERLAY_POLYLINE): a mark (type 4), a
	 * POI within its dot (2), a space (3), the floor (1); else type 0.
	 */
	public PickModel pickModel(float screenX, float screenY, float floorNumber, String types) {
		String kinds = types == null ? "" : types;
		double x = toMapX(screenX), y = toMapY(screenY);
		Floor floor = building == null ? null : building.getFloorByNumber(floorNumber);
		if (floor == null) {
			return new PickModel(0, "", "", x, y, "", 0, "", floorNumber, null);
		}
		if (kinds.contains("OVERLAY_MARK")) {
			List<Mark> marks = overLayer.getMarks();
			for (int i = marks.size() - 1; i >= 0; i--) {
				Mark m = marks.get(i);
				if (m.getGeoPoint() != null && floor.getName().equals(m.getFloorName()) && markRect(m).contains(screenX, screenY)) {
					return new PickModel(4, m.getMarkType(), "", m.getGeoPoint().getX(), m.getGeoPoint().getY(),
							m.getRelativeInfo(), 0, "", floorNumber, null);
				}
			}
		}
		if (kinds.contains("POI")) {
			double reach = poiRadius() * 1.5 * scale;
			for (Building.Poi p : building.pois) {
				if (p.floor == floorNumber && Math.hypot(p.x - x, p.y - y) <= reach) {
					return new PickModel(2, "", p.type, p.x, p.y, relativeInfo(p.id, p.name, "", 2, p.floor), p.id, p.name,
							p.floor, Building.linkList(p.links));
				}
			}
		}
		if (kinds.contains("SPACE")) {
			for (Building.Space s : building.spaces) {
				if (s.floor == floorNumber && Building.contains(s.polygon, x, y)) {
					return new PickModel(3, "", s.type, s.cx, s.cy, relativeInfo(s.id, s.name, s.code, 3, s.floor), s.id,
							s.name, s.floor, Building.linkList(s.links));
				}
			}
		}
		if (kinds.contains("FLOOR")) {
			double[] b = building.bounds(floorNumber);
			if (b != null && x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
				return new PickModel(1, "", "", x, y, "", 0, floor.getName(), floorNumber, null);
			}
		}
		return new PickModel(0, "", "", x, y, "", 0, "", floorNumber, null);
	}

	private static String relativeInfo(int id, String name, String code, int type, float floor) {
		JsonObject o = new JsonObject();
		o.addProperty("spaceId", id);
		o.addProperty("spaceName", name);
		o.addProperty("spaceCode", code == null ? "" : code);
		o.addProperty("spaceType", type);
		o.addProperty("floornumber", floor);
		return o.toString();
	}

	// ---- scene ----

	/** Highlights the features of the ids; kind is "SPACE" or "POI". */
	public void highlight(int[] ids, String kind) {
		Set<Integer> set = "POI".equals(kind) ? highlightedPois : highlightedSpaces;
		if (ids != null) {
			for (int id : ids) {
				set.add(id);
			}
		}
		invalidate();
	}

	public void unhighlight(String kind) {
		("POI".equals(kind) ? highlightedPois : highlightedSpaces).clear();
		invalidate();
	}

	/** Shows the names of logos[i] on the spaces ids[i]. */
	public void updateLogo(int[] ids, String[] names) {
		for (int i = 0; ids != null && names != null && i < ids.length && i < names.length; i++) {
			logos.put(ids[i], names[i]);
		}
		invalidate();
	}

	public void setMapCenter(double x, double y) {
		centerX = x;
		centerY = y;
		invalidate();
	}

	/** The allowed scale range, in metres per pixel (either order). */
	public void setScaleRange(double a, double b) {
		if (a > 0 && b > 0) {
			minScale = Math.min(a, b);
			maxScale = Math.max(a, b);
			setScale(scale);
		}
	}

	/** Stores the scale range beside the open map (building.info), so the next openMap uses it. */
	public void saveBuildingInfo() {
		if (building == null || mapDir == null) {
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("minScale", minScale);
		o.addProperty("maxScale", maxScale);
		try (FileOutputStream out = new FileOutputStream(new File(mapDir, BUILDING_INFO))) {
			out.write(o.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Font size of labels: text is fontSize/2 pixels high. */
	public void setFontSize(int size) {
		fontSize = size;
		invalidate();
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	/** Fits the current floor into the view (once the view has a size). */
	public void resetInitialZoomScale() {
		if (building == null) {
			return;
		}
		double[] b = building.bounds(building.getCurFloorNumber());
		if (b == null) {
			return;
		}
		centerX = (b[0] + b[2]) / 2;
		centerY = (b[1] + b[3]) / 2;
		if (getWidth() == 0 || getHeight() == 0) {
			needFit = true;
			return;
		}
		needFit = false;
		double s = Math.max((b[2] - b[0]) / getWidth(), (b[3] - b[1]) / getHeight()) * 1.15;
		scale = Math.max(minScale, Math.min(maxScale, s));
		invalidate();
	}

	/** Which names label the spaces: Chinese, English or both. */
	public void configLanguageShow(boolean chinese, boolean english) {
		showCn = chinese;
		showEn = english;
		invalidate();
	}

	/** When set, a label that would overlap one already drawn is left out. */
	public void setTextClipByCollide(boolean clip) {
		clipTextByCollide = clip;
	}

	public HUDElementInfo getCompassInfo() {
		return compass;
	}

	public void setCompassInfo(HUDElementInfo info) {
		if (info != null) {
			compass = info;
		}
		invalidate();
	}

	void setScale(double s) {
		scale = Math.max(minScale, Math.min(maxScale, s));
		invalidate();
	}

	// ---- coordinates ----

	private double toMapX(float sx) {
		return centerX + (sx - getWidth() / 2.0) * scale;
	}

	private double toMapY(float sy) {
		return centerY - (sy - getHeight() / 2.0) * scale;
	}

	private float toScreenX(double x) {
		return (float) (getWidth() / 2.0 + (x - centerX) / scale);
	}

	private float toScreenY(double y) {
		return (float) (getHeight() / 2.0 - (y - centerY) / scale);
	}

	private float poiRadius() {
		return 8 * dpi / 160f;
	}

	private RectF markRect(Mark m) {
		float sx = toScreenX(m.getGeoPoint().getX()), sy = toScreenY(m.getGeoPoint().getY());
		float w = m.getIconWidth(), h = m.getIconHeight();
		if (m.getAlignType() == 0) {
			return new RectF(sx - w / 2, sy - h / 2, sx + w / 2, sy + h / 2);
		}
		return new RectF(sx - w / 2, sy - h, sx + w / 2, sy);
	}

	// ---- styles ----

	private void loadStyles(File styleDir) {
		colors.clear();
		File[] files = styleDir == null ? null : styleDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".style.dat")) {
				continue;
			}
			try {
				JsonObject o = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
				if (o != null && o.has("colors")) {
					Map<String, String> m = new Gson().fromJson(o.get("colors"), new TypeToken<Map<String, String>>() {
					}.getType());
					for (Map.Entry<String, String> e : m.entrySet()) {
						colors.put(e.getKey(), Color.parseColor(e.getValue()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadBuildingInfo() {
		File f = new File(mapDir, BUILDING_INFO);
		if (!f.isFile()) {
			return;
		}
		try {
			JsonObject o = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
			setScaleRange(o.get("minScale").getAsDouble(), o.get("maxScale").getAsDouble());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int color(String key, int fallback) {
		Integer c = colors.get(key);
		return c == null ? fallback : c;
	}

	/** A category without a style colour gets a pale colour of its own, from its code. */
	private int categoryColor(String code) {
		Integer c = colors.get(code);
		if (c != null) {
			return c;
		}
		float[] hsv = { Math.abs((code == null ? 0 : code.hashCode()) % 360), 0.25f, 0.97f };
		return Color.HSVToColor(hsv);
	}

	private Bitmap image(String name) {
		if (name == null || name.isEmpty() || imageDir == null) {
			return null;
		}
		if (!images.containsKey(name)) {
			File f = new File(imageDir, name);
			Bitmap bmp = null;
			if (f.isFile()) {
				try (FileInputStream in = new FileInputStream(f)) {
					bmp = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			images.put(name, bmp);
		}
		return images.get(name);
	}

	// ---- drawing ----

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (needFit) {
			resetInitialZoomScale();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(color("background", Color.rgb(0xEE, 0xEE, 0xEE)));
		if (building == null || !opened || building.getCurFloor() == null) {
			return;
		}
		float floor = building.getCurFloorNumber();
		float text = Math.max(8, fontSize / 2f);
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		// walkable links
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, (float) (2.5 / scale)));
		paint.setColor(color("link", Color.WHITE));
		for (Building.Link l : building.floorLinks(floor)) {
			Building.Node a = building.nodes.get(l.from), b = building.nodes.get(l.to);
			canvas.drawLine(toScreenX(a.x), toScreenY(a.y), toScreenX(b.x), toScreenY(b.y), paint);
		}
		// spaces
		for (Building.Space s : building.spaces) {
			if (s.floor != floor || s.polygon.length < 3) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < s.polygon.length; i++) {
				float px = toScreenX(s.polygon[i][0]), py = toScreenY(s.polygon[i][1]);
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(highlightedSpaces.contains(s.id) ? color("highlight", Color.rgb(0xFF, 0x98, 0x00)) : categoryColor(s.type));
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.5f);
			paint.setColor(Color.rgb(0x75, 0x75, 0x75));
			canvas.drawPath(path, paint);
		}
		// labels
		List<RectF> placed = new ArrayList<RectF>();
		paint.setStyle(Paint.Style.FILL);
		for (Building.Space s : building.spaces) {
			if (s.floor != floor) {
				continue;
			}
			List<String> lines = new ArrayList<String>();
			if (logos.containsKey(s.id)) {
				lines.add("[" + logos.get(s.id) + "]");
			}
			if (showCn && s.name != null && !s.name.isEmpty()) {
				lines.add(s.name);
			}
			if (showEn && s.nameen != null && !s.nameen.isEmpty()) {
				lines.add(s.nameen);
			}
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
			for (double[] p : s.polygon) {
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
			}
			drawLabel(canvas, lines, toScreenX(s.cx), toScreenY(s.cy), text, (float) ((maxX - minX) / scale) - 4, placed);
		}
		// POIs
		float r = poiRadius();
		for (Building.Poi p : building.pois) {
			if (p.floor != floor) {
				continue;
			}
			float px = toScreenX(p.x), py = toScreenY(p.y);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(highlightedPois.contains(p.id) ? color("highlight", Color.rgb(0xFF, 0x98, 0x00)) : color("poi", Color.rgb(0x19, 0x76, 0xD2)));
			canvas.drawCircle(px, py, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(r * 1.3f);
			canvas.drawText(p.name == null || p.name.isEmpty() ? "?" : p.name.substring(0, 1), px, py + r * 0.45f, paint);
			paint.setTextSize(text);
		}
		// route
		List<RouteItem> route = Navigation.getShownRoute();
		if (route != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(4, 6 * dpi / 480f * 2));
			paint.setColor(color("route", Color.rgb(0x21, 0x96, 0xF3)));
			for (int i = 1; i < route.size(); i++) {
				RouteItem a = route.get(i - 1), b = route.get(i);
				if (a.getFloorNumber() == floor && b.getFloorNumber() == floor) {
					canvas.drawLine(toScreenX(a.getX()), toScreenY(a.getY()), toScreenX(b.getX()), toScreenY(b.getY()), paint);
				} else if (a.getFloorNumber() == floor || b.getFloorNumber() == floor) {
					RouteItem c = a.getFloorNumber() == floor ? a : b;
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(toScreenX(c.getX()), toScreenY(c.getY()), r, paint);
					paint.setStyle(Paint.Style.STROKE);
				}
			}
		}
		// marks
		for (Mark m : overLayer.getMarks()) {
			if (m.getGeoPoint() == null || !building.getCurFloor().getName().equals(m.getFloorName())) {
				continue;
			}
			RectF rect = markRect(m);
			Bitmap bmp = image(m.getImageName());
			canvas.save();
			canvas.rotate((float) m.getAngle(), rect.centerX(), rect.centerY());
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, rect, paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(markColor(m.getMarkType()));
				canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 3, paint);
			}
			canvas.restore();
		}
		drawCompass(canvas);
	}

	private static int markColor(String type) {
		if ("start".equals(type)) {
			return Color.rgb(0x2E, 0x7D, 0x32);
		} else if ("end".equals(type)) {
			return Color.rgb(0xC6, 0x28, 0x28);
		} else if ("location".equals(type)) {
			return Color.rgb(0x00, 0x83, 0x8F);
		}
		return Color.rgb(0x6A, 0x1B, 0x9A);
	}

	/**
	 * Draws the lines centred on (x,y); a line wider than maxWidth is drawn smaller to fit, down to
	 * 6 pixels, and left out below that.
	 */
	private void drawLabel(Canvas canvas, List<String> lines, float x, float y, float text, float maxWidth,
			List<RectF> placed) {
		List<String> shown = new ArrayList<String>();
		List<Float> sizes = new ArrayList<Float>();
		float width = 0;
		for (String l : lines) {
			paint.setTextSize(text);
			float w = paint.measureText(l);
			float size = w > maxWidth && w > 0 ? text * maxWidth / w : text;
			if (size < 6) {
				continue;
			}
			shown.add(l);
			sizes.add(size);
			paint.setTextSize(size);
			width = Math.max(width, paint.measureText(l));
		}
		paint.setTextSize(text);
		if (shown.isEmpty()) {
			return;
		}
		float height = 0;
		for (float size : sizes) {
			height += size * 1.2f;
		}
		RectF box = new RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
		if (clipTextByCollide) {
			for (RectF other : placed) {
				if (RectF.intersects(other, box)) {
					return;
				}
			}
		}
		placed.add(box);
		paint.setColor(Color.rgb(0x21, 0x21, 0x21));
		float top = box.top;
		for (int i = 0; i < shown.size(); i++) {
			float size = sizes.get(i);
			paint.setTextSize(size);
			paint.setTypeface(shown.get(i).startsWith("[") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			top += size * 1.2f;
			canvas.drawText(shown.get(i), x, top - size * 0.25f, paint);
		}
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(text);
	}

	private void drawCompass(Canvas canvas) {
		float r = 16 * dpi / 160f;
		float x, y;
		switch (compass.getPosition()) {
		case 1:
			x = compass.getMarginX() + r;
			y = compass.getMarginY() + r;
			break;
		case 2:
			x = compass.getMarginX() + r;
			y = getHeight() - compass.getMarginY() - r;
			break;
		case 3:
			x = getWidth() - compass.getMarginX() - r;
			y = getHeight() - compass.getMarginY() - r;
			break;
		default:
			x = getWidth() - compass.getMarginX() - r;
			y = compass.getMarginY() + r;
			break;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(x, y, r, paint);
		canvas.save();
		canvas.rotate((float) -getCurBuildingAngle(), x, y);
		Path needle = new Path();
		needle.moveTo(x, y - r * 0.8f);
		needle.lineTo(x - r * 0.3f, y);
		needle.lineTo(x + r * 0.3f, y);
		needle.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
		canvas.drawPath(needle, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(r * 0.7f);
		canvas.drawText("N", x, y + r * 0.7f, paint);
		canvas.restore();
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			zooming = false;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				zooming = true;
				pinchDistance = spread(event);
				pinchScale = scale;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				double d = spread(event);
				if (d > 0 && pinchDistance > 0) {
					setScale(pinchScale * pinchDistance / d);
					if (moveListener != null) {
						moveListener.onZoom((float) scale);
					}
				}
			} else if (!zooming) {
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					centerX -= (event.getX() - lastX) * scale;
					centerY += (event.getY() - lastY) * scale;
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
					if (moveListener != null) {
						moveListener.onMove(event);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging && !zooming) {
				long now = event.getEventTime();
				boolean doubleTap = now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()
						&& Math.hypot(event.getX() - lastTapX, event.getY() - lastTapY) < touchSlop * 2;
				lastTapTime = doubleTap ? 0 : now;
				lastTapX = event.getX();
				lastTapY = event.getY();
				if (doubleTap && controller.doubleZoomIn) {
					setScale(scale / 2);
					if (moveListener != null) {
						moveListener.onZoom((float) scale);
					}
				} else {
					performClick();
					if (selectedListener != null) {
						selectedListener.onSelectedGeometry(event.getX(), event.getY());
					}
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private static double spread(MotionEvent e) {
		return Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}
}
