/*
 * Exercises the indoor map's Wi-Fi fingerprint locator under Robolectric. Each test sets the scan
 * results that the shadow Wi-Fi manager returns, opens the map or calls the service, and waits
 * until the locator's ACT_UPDATE_LOCAL broadcasts of one TYPE grow in number. Scans are built from
 * the mall's radio map in the stub server's zip. That zip holds list1.pkg, itself a zip with
 * list1.txt (access points by index) and block files (one surveyed point per line: id, x, y, then
 * index:level pairs). Assertions compare the broadcast FLOOR, X and Y with that point, or check
 * the route texts, a local upload socket, the log folder or the stub server's records.
 */
package jxl.LocalLocateCore.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;

import com.qualatra.bl.R;
import com.qualatra.bl.indoor.IndoorScreens;
import com.qualatra.bl.indoordata.RecordUtil;
import com.qualatra.nimapapi.Route.Navigation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.IndoorApi;

/**
 * The Wi-Fi fingerprint locator, bound by the indoor map once the mall's map is open;
 * scans are the results a test sets on Robolectric's Wi-Fi manager.
 */
public class LocateTest extends IndoorScreens {

	@After
	public void logOff() {
		// setIsLogFile is a static call, so the flag outlives the test;
		// scansAreLoggedWhenTheLogIsOn turns it on, and without this the tests after it would log
		// too.
		LogDebug.setIsLogFile(false);
	}

	/** list1.txt and the block files of the shipped mall's radio map. */
	private static Map<String, String> radioFiles() throws Exception {
		// pkg stays null if the outer zip has no radio/list1.pkg, and then the
		// ByteArrayInputStream below throws a NullPointerException.
		byte[] pkg = null;
		// The path is relative to the working directory, and the archive is read again on every
		// call; one readingsAt call reads it twice, once for the block and once through bssids.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get("stubs/server/data/indoor/wifi_radio_1001.zip")))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().equals("radio/list1.pkg")) {
					// readAll stops at the end of the current entry, because ZipInputStream.read
					// returns -1 there, so only list1.pkg's bytes are kept.
					pkg = readAll(in);
				}
			}
		}
		Map<String, String> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pkg))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				// Keys are the entry names as stored, so the lookups of "list1.txt" and
				// "block_1.txt" need those files at the root of the inner zip.
				files.put(e.getName(), new String(readAll(in), StandardCharsets.UTF_8));
			}
		}
		return files;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The loop ends when read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** The scan a phone standing on surveyed point fingerId of block file gets: that point's readings. */
	private static List<ScanResult> readingsAt(String block, int fingerId) throws Exception {
		Map<Integer, String> bssids = bssids();
		for (String line : radioFiles().get(block).split("\n")) {
			String[] f = line.split("\t");
			// The "#" test comes before parseInt, so comment lines are skipped; any other line
			// whose first field is not an integer, a blank line included, throws
			// NumberFormatException.
			if (!line.startsWith("#") && Integer.parseInt(f[0]) == fingerId) {
				List<ScanResult> scan = new ArrayList<>();
				// Fields from index 3 on are "apIndex:level" pairs; for example, "5:-62" becomes
				// the BSSID of access point 5 heard at -62.
				for (int i = 3; i < f.length; i++) {
					String[] ap = f[i].split(":");
					// An index missing from list1.txt gives a reading with a null BSSID.
					scan.add(heard(bssids.get(Integer.parseInt(ap[0])), Integer.parseInt(ap[1])));
				}
				return scan;
			}
		}
		throw new AssertionError("no finger " + fingerId);
	}

	/** The access points of the radio map by index. */
	private static Map<Integer, String> bssids() throws Exception {
		Map<Integer, String> bssids = new HashMap<>();
		for (String line : radioFiles().get("list1.txt").split("\n")) {
			String[] f = line.split("\t");
			// Only lines whose first field is "AP" count: the second field is the index and the
			// third is the BSSID.
			if (f[0].equals("AP")) {
				bssids.put(Integer.parseInt(f[1]), f[2]);
			}
		}
		return bssids;
	}

	private static ScanResult heard(String bssid, int level) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		// All test readings share this SSID and 2437 MHz, so they differ only in BSSID and level.
		r.SSID = "BL-Mall";
		r.level = level;
		r.frequency = 2437;
		return r;
	}

	/** x, y of surveyed point fingerId. */
	private static double[] point(String block, int fingerId) throws Exception {
		for (String line : radioFiles().get(block).split("\n")) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && Integer.parseInt(f[0]) == fingerId) {
				return new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]) };
			}
		}
		throw new AssertionError();
	}

	private static void scanGives(List<ScanResult> scan) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The shadow keeps this list and returns it to every later scan until it is set again.
		Shadows.shadowOf(wifi).setScanResults(scan);
	}

	/** The ACT_UPDATE_LOCAL broadcasts of one TYPE the locator has sent so far. */
	private static List<Intent> fixes(int type) {
		List<Intent> out = new ArrayList<>();
		// a copy: the locator's threads broadcast while the test reads
		for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
			// getIntExtra defaults to 0, so a broadcast without TYPE could only match type 0,
			// which no test asks for.
			if (i != null && "ACT_UPDATE_LOCAL".equals(i.getAction()) && i.getIntExtra("TYPE", 0) == type) {
				out.add(i);
			}
		}
		return out;
	}

	private static Intent lastFix(int type) {
		List<Intent> f = fixes(type);
		// Returns null while none has been sent, and the waitFor conditions test for that.
		return f.isEmpty() ? null : f.get(f.size() - 1);
	}

	/** Opens the map from the home tab and waits until the locator has loaded the mall's fingerprints. */
	private void openMapWithLocator() {
		// The empty scan keeps the locator from hearing the mall while the map opens, until a test
		// sets readings.
		scanGives(new ArrayList<>());
		openMap();
		// The first broadcast of this TYPE marks the load; theMapLoadsTheMallsFingerprints checks
		// that its STATUS is 0.
		waitFor("the fingerprints", () -> lastFix(-2004746238) != null);
	}

	// ---- load the fingerprint data the map downloaded ----

	@Test
	public void theMapLoadsTheMallsFingerprints() {
		openMapWithLocator();
		assertEquals(0, lastFix(-2004746238).getIntExtra("STATUS", -1));
	}

	// ---- locate once and route from my location ----

	@Test
	public void routeFromMyLocationUsesAFixFromAWifiScan() throws Exception {
		openMapWithLocator();
		pickShop("书店", "示例书店");
		// The count is taken before the click, so the wait passes only on a broadcast sent after
		// it.
		int before = fixes(142802948).size();
		scanGives(readingsAt("block_1.txt", 20));
		map.findViewById(R.id.navgation_btn_up).performClick();
		waitFor("the fix", () -> fixes(142802948).size() > before);
		Intent fix = lastFix(142802948);
		assertEquals(0, fix.getIntExtra("STATUS", -1));
		assertEquals("F1", fix.getStringExtra("FLOOR"));
		waitFor("the route", () -> "我的位置".equals(startText()));
		assertEquals("示例书店", endText());
		assertNotNull(Navigation.getShownRoute());
	}

	/** The fingerprint match: a scan equal to a surveyed point's readings locates the phone on that point. */
	@Test
	public void aSurveyedPointsReadingsLocateThePhoneThere() throws Exception {
		openMapWithLocator();
		// Each row holds the block file, the finger id and the floor that the fix must report.
		for (Object[] p : new Object[][] { { "block_1.txt", 20, "F1" }, { "block_2.txt", 97, "F2" } }) {
			int before = fixes(142802948).size();
			scanGives(readingsAt((String) p[0], (Integer) p[1]));
			service.getMyLoc("1001");
			waitFor("the fix", () -> fixes(142802948).size() > before);
			Intent fix = lastFix(142802948);
			double[] at = point((String) p[0], (Integer) p[1]);
			assertEquals(p[2], fix.getStringExtra("FLOOR"));
			// The fix may land up to 2.5 from the surveyed x and y.
			assertEquals(at[0], fix.getDoubleExtra("X", -1), 2.5);
			assertEquals(at[1], fix.getDoubleExtra("Y", -1), 2.5);
		}
	}

	/**
	 * A scan off the survey grid, at F1 (32,22): what make_wifi_radio.py's model hears there, each
	 * reading up to 2 dB off, and one foreign network. Fingerprints that share only part of the
	 * scan (F2 (5,30)) must not outrank those that hear all of it.
	 */
	@Test
	public void aScanBetweenSurveyedPointsIsPlacedOnItsFloorNearby() throws Exception {
		openMapWithLocator();
		// These are six access point spots per floor: i 0 to 5 is floor 0 (F1) and 6 to 11 is the
		// floor above, and i is the index in list1.txt.
		int[][] spots = { { 10, 10 }, { 30, 10 }, { 50, 10 }, { 10, 30 }, { 30, 30 }, { 50, 30 } };
		int[] off = { -2, 2, 2, -2, -2, -1, -1, 2, 1, -2, 2, 0 };
		Map<Integer, String> bssids = bssids();
		List<ScanResult> scan = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			int floor = i / 6;
			// This is the distance from (32,22), with the upper floor's spots shifted 3 in x; the
			// floor of 1 keeps log10 from going to zero or negative. For i=4, spot (30,30):
			// d=hypot(2,-8)=8.25, round(-35-28*0.916)=-61, plus off[4]=-2 gives -63.
			double d = Math.max(1, Math.hypot(32 - spots[i % 6][0] - 3 * floor, 22 - spots[i % 6][1]));
			int level = (int) Math.round(-35 - 28 * Math.log10(d) - 18 * floor) + off[i];
			// Weaker readings are dropped. For i=8: d=hypot(-21,12)=24.2, -35-38.7-18 rounds to
			// -92, and with +1 that is -91, so it is not heard.
			if (level >= -90) {
				scan.add(heard(bssids.get(i), level));
			}
		}
		// This BSSID is not in list1.txt, so it is a network the radio map does not know.
		scan.add(heard("0a:00:00:00:00:02", -70));
		scanGives(scan);
		int before = fixes(142802948).size();
		service.getMyLoc("1001");
		waitFor("the fix", () -> fixes(142802948).size() > before);
		Intent fix = lastFix(142802948);
		assertEquals("F1", fix.getStringExtra("FLOOR"));
		// The allowed error off the grid is 5, wider than the 2.5 used for surveyed points.
		assertEquals(32, fix.getDoubleExtra("X", -1), 5);
		assertEquals(22, fix.getDoubleExtra("Y", -1), 5);
	}

	@Test
	public void aScanHearingNoneOfTheMallsAccessPointsLeavesTheStartToPick() {
		openMapWithLocator();
		pickShop("书店", "示例书店");
		int before = fixes(142802948).size();
		ScanResult other = new ScanResult();
		other.BSSID = "0a:00:00:00:00:01";
		other.SSID = "elsewhere";
		other.level = -40;
		List<ScanResult> scan = new ArrayList<>();
		scan.add(other);
		scanGives(scan);
		map.findViewById(R.id.navgation_btn_up).performClick();
		waitFor("the answer", () -> fixes(142802948).size() > before);
		// STATUS defaults to 0 here, so a broadcast without STATUS fails this check.
		assertTrue(lastFix(142802948).getIntExtra("STATUS", 0) != 0);
		// An empty start text means the failed fix did not fill in my location.
		assertEquals("", startText());
		assertEquals("示例书店", endText());
	}

	// ---- continuous locating while navigating, the building ----

	@Test
	public void navigationStreamsFixesThatMoveTheMarker() throws Exception {
		// The readings are set before the map opens, so the navigation fixes that start with the
		// map hear point 20 of block_1.
		scanGives(readingsAt("block_1.txt", 20));
		openMap();
		// This waits for a navigation broadcast with STATUS 0, not just any broadcast of that
		// TYPE.
		waitFor("a navigation fix", () -> lastFix(-2004746236) != null && lastFix(-2004746236).getIntExtra("STATUS", -1) == 0);
		waitFor("my position on the map", () -> {
			// The marker that the fixes move is the overlay mark of type "location".
			for (com.qualatra.nimapapi.geometry.Mark m : mapView().getOverLayer().getMarks()) {
				if ("location".equals(m.getMarkType())) {
					return true;
				}
			}
			return false;
		});
		assertEquals("F1", lastFix(-2004746236).getStringExtra("FLOOR"));
	}

	@Test
	public void theLocatorTellsWhichBuildingThePhoneIsIn() throws Exception {
		openMapWithLocator();
		// The point is from block_2, and the building must still be named "1001".
		scanGives(readingsAt("block_2.txt", 78));
		service.getBuildInfo();
		waitFor("the building", () -> lastFix(142737409) != null);
		assertEquals(0, lastFix(142737409).getIntExtra("STATUS", -1));
		assertEquals("1001", lastFix(142737409).getStringExtra("BUILDINGNAME"));
	}

	// ---- scan log, position upload, visited positions ----

	@Test
	public void scansAreLoggedWhenTheLogIsOn() throws Exception {
		LogDebug.setIsLogFile(true);
		openMapWithLocator();
		int before = fixes(142802948).size();
		scanGives(readingsAt("block_1.txt", 20));
		service.getMyLoc("1001");
		waitFor("the fix", () -> fixes(142802948).size() > before);
		File dir = new File(Environment.getExternalStorageDirectory(), "0log");
		File[] logs = dir.listFiles();
		// There must be exactly one file in 0log; a second log file would fail the test.
		assertTrue(logs != null && logs.length == 1);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		// It is enough that the first reading's BSSID appears in the log.
		assertTrue(log, log.contains(readingsAt("block_1.txt", 20).get(0).BSSID));
	}

	@Test
	public void aConfiguredUploadSendsTheFix() throws Exception {
		// Port 0 takes a free port, with a backlog of 1, bound to the loopback address only.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// accept throws SocketTimeoutException if no upload connects within 30 s.
			server.setSoTimeout(30000);
			openMapWithLocator();
			// The upload is configured before getMyLoc, so the fix it produces is sent to this
			// server's port.
			service.setUploadLocConfig(true, 0, "127.0.0.1", server.getLocalPort());
			scanGives(readingsAt("block_1.txt", 20));
			int before = fixes(142802948).size();
			service.getMyLoc("1001");
			waitFor("the fix", () -> fixes(142802948).size() > before);
			try (Socket s = server.accept()) {
				// Only the first line is read, so the upload must hold its JSON object on one
				// line.
				JSONObject sent = new JSONObject(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
				assertEquals("1001", sent.getString("building"));
				assertEquals("F1", sent.getString("floor"));
				double[] at = point("block_1.txt", 20);
				assertEquals(at[0], sent.getDouble("x"), 2.5);
			}
		}
	}

	@Test
	public void visitedPositionsAreUploadedWhenTheMapCloses() throws Exception {
		// the records earlier maps left in RecordUtil's buffer (fewer than 11 are kept back) go
		Field field = RecordUtil.class.getDeclaredField("records");
		// get(null) works only because records is a static field.
		field.setAccessible(true);
		List<?> buffer = (List<?>) field.get(null);
		// Holding RecordUtil.class's monitor shuts out RecordUtil's static synchronized methods
		// while the buffer is emptied.
		synchronized (RecordUtil.class) {
			buffer.clear();
		}
		// Clearing the stub server means records(1001) holds only what this test uploads.
		IndoorApi.reset();
		scanGives(readingsAt("block_1.txt", 20));
		openMap();
		waitFor("a navigation fix", () -> lastFix(-2004746236) != null && lastFix(-2004746236).getIntExtra("STATUS", -1) == 0);
		// the map records each fix on a thread of its own, as it closes on another
		waitFor("the map's record of the fix", () -> !buffer.isEmpty());
		map.findViewById(R.id.iv_cancel).performClick();
		assertTrue(map.isFinishing());
		start(new Intent(map, com.qualatra.bl.indoor.IndoorSearchActivity.class));
		// This waits until the stub server holds records for building 1001 once the search screen
		// opens.
		waitFor("the records", () -> !IndoorApi.records(1001).isEmpty());
		// each record is one of the navigation fixes the locator broadcast
		List<String> floors = new ArrayList<>();
		for (Intent fix : fixes(-2004746236)) {
			floors.add(fix.getStringExtra("FLOOR"));
		}
		// The first uploaded record's floor must be the floor of one of the navigation broadcasts.
		assertTrue(floors.contains(IndoorApi.records(1001).get(0).get("floor").getAsString()));
	}
}
