/*
 * Loads a zipped fingerprint package into memory and answers position and building queries against
 * it. loadData unzips into a scratch directory, parses the index into local collections, loads
 * every block synchronously and swaps the result in only on full success; the scratch directory is
 * deleted before and after. Queries pick candidate blocks by shared AP ids, keep the nearest
 * neighbours by signal distance, cut outliers with a quality-based threshold and interpolate.
 * Public entry points lock the instance, so a reload and a query never overlap.
 */
package jxl.LocalLocateCore.server;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

import jxl.LocalLocateCore.protocol.LGY_Handler;
import jxl.LocalLocateCore.protocol.WifiMap;

/**
 * 本地指纹定位核心。
 * <p>
 * 指纹库：目录 radioDir 下的 list1.pkg，是一个 zip 包（可带密码，密码为 Acore.XXX），解压到
 * unzipDataDir 下读取后即删除。包内 list1.txt 为索引，每行以制表符分隔：
 * <pre>
 * AP	&lt;编号&gt;	&lt;BSSID&gt;	&lt;SSID&gt;
 * BLOCK	&lt;块编号&gt;	&lt;建筑&gt;	&lt;楼层&gt;	&lt;文件名&gt;
 * </pre>
 * 每个块文件一行一个指纹：<code>&lt;指纹编号&gt;	&lt;X&gt;	&lt;Y&gt;	&lt;AP编号&gt;:&lt;信号强度&gt;	...</code>。
 * 空行和以 # 开头的行忽略。
 * <p>
 * 定位：对同一建筑中与扫描有共同接入点的块里的每个指纹，用 Acore.mesc 求去均值后的信号差，
 * rssiDistance 得到信号距离，保留最近的 DEFAULT_MAX_NBR_NO 个近邻；再按扫描质量
 * （jxlCondition / jxlAveDis）定出距离门限、舍去门限外的近邻，按 1/d^p 加权，
 * 多楼层建筑先投票定楼层（decideFloor），最后加权插值得到坐标（Interloc）。
 */
public class LocalServer {

	private static final String TAG = "LocalServer";
	private static final String PACKAGE_NAME = "list1.pkg";
	private static final String INDEX_NAME = "list1.txt";
	private static final String UNZIP_DIR_NAME = "LocalLocateCore";

	/** BSSID（小写）到接入点编号 */
	public Hashtable<String, Integer> macIdHashMap = new Hashtable<String, Integer>();

	/** 最近一次 processFingerInfo 的结果 */
	volatile PointDouble fingerResult;

	private final Context context;
	private final Acore acore;
	private final int maxApFeatureNo;
	private String unzipDataDir;
	private List<Block> blocks = new ArrayList<Block>();
	/** 正在装载的指纹包解压目录，供 loadBlock 使用 */
	private File loadingDir;

	public LocalServer(Context context) {
		this.context = context;
		acore = new Acore();
		maxApFeatureNo = acore.getParameters().max_ap_feature_no;
	}

	public void setUnzipDataDir(String unzipDataDir) {
		this.unzipDataDir = unzipDataDir;
	}

	/**
	 * 装载 radioDir/list1.pkg。成功时替换已装载的指纹库并返回 true；失败时原有数据不变。
	 */
	public synchronized boolean loadData(String radioDir) {
		if (radioDir == null) {
			return false;
		}
		File pkg = new File(radioDir, PACKAGE_NAME);
		if (!pkg.isFile()) {
			Log.w(TAG, "no fingerprint package: " + pkg);
			return false;
		}
		File base = unzipDataDir != null ? new File(unzipDataDir) : context.getFilesDir();
		File dest = new File(base, UNZIP_DIR_NAME);
		// Clears leftovers from an earlier failed run so that old block files cannot be read.
		deleteRecursively(dest);
		if (!dest.mkdirs()) {
			Log.w(TAG, "cannot create " + dest);
			return false;
		}
		try {
			ZipFileUtils.unzip(pkg, dest.getAbsolutePath(), acore.XXX);
			return readPackage(dest);
		} catch (ZipException e) {
			Log.w(TAG, "cannot unzip " + pkg + ": " + e.getMessage());
			return false;
		} finally {
			loadingDir = null;
			deleteRecursively(dest);
		}
	}

	private boolean readPackage(File dir) {
		Hashtable<String, Integer> macs = new Hashtable<String, Integer>();
		List<Block> list = new ArrayList<Block>();
		try {
			// Everything is first built in local collections, so a parse error returns false
			// without touching the loaded data.
			for (String[] fields : readLines(new File(dir, INDEX_NAME))) {
				if ("AP".equals(fields[0]) && fields.length >= 3) {
					// Keys are lower-cased with Locale.US, so lookups must lower-case BSSIDs the
					// same way.
					macs.put(fields[2].trim().toLowerCase(Locale.US),
							Integer.valueOf(fields[1].trim()));
				} else if ("BLOCK".equals(fields[0]) && fields.length >= 5) {
					list.add(new Block(Integer.parseInt(fields[1].trim()), fields[2].trim(),
							fields[3].trim(), fields[4].trim()));
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read index: " + e);
			return false;
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad index line: " + e);
			return false;
		}
		if (macs.isEmpty() || list.isEmpty()) {
			return false;
		}
		loadingDir = dir;
		// run() is called directly on this thread, so every block has finished loading before the
		// Loaded check below.
		new BlockTask(this, list).run();
		for (Block block : list) {
			if (!block.Loaded) {
				return false;
			}
		}
		// Installed only after all blocks loaded; one unreadable block rejects the whole package.
		macIdHashMap.clear();
		macIdHashMap.putAll(macs);
		blocks = list;
		return true;
	}

	/** 读一个块文件的指纹；出错时 block.Loaded 为 false */
	void loadBlock(Block block) {
		block.Loaded = false;
		block.Fingers.clear();
		block.ApIds.clear();
		try {
			File file = new File(loadingDir, block.FileName);
			// 只读解压目录之内的文件
			if (!file.getCanonicalPath().startsWith(
					loadingDir.getCanonicalPath() + File.separator)) {
				Log.w(TAG, "block file outside the package: " + block.FileName);
				return;
			}
			for (String[] fields : readLines(file)) {
				if (fields.length < 3) {
					continue;
				}
				List<int[]> readings = new ArrayList<int[]>();
				// Readings start at field 3. Malformed tokens such as ":-50" or "12" are skipped,
				// but a non-numeric id or level aborts the block.
				for (int i = 3; i < fields.length; i++) {
					String reading = fields[i].trim();
					int colon = reading.indexOf(':');
					if (colon <= 0) {
						continue;
					}
					readings.add(new int[] { Integer.parseInt(reading.substring(0, colon)),
							Integer.parseInt(reading.substring(colon + 1)) });
				}
				if (readings.size() > maxApFeatureNo) {
					// 只保留最强的 maxApFeatureNo 个接入点
					Collections.sort(readings, new Comparator<int[]>() {
						@Override
						public int compare(int[] a, int[] b) {
							// Descending by level, so -40 sorts before -80 and the strongest
							// readings are kept.
							return b[1] - a[1];
						}
					});
					readings = readings.subList(0, maxApFeatureNo);
				}
				FingerInfo finger = new FingerInfo(readings.size());
				finger.Building = block.Building;
				finger.Floor = block.Floor;
				finger.Id = Integer.parseInt(fields[0].trim());
				finger.Xcor = Double.parseDouble(fields[1].trim());
				finger.Ycor = Double.parseDouble(fields[2].trim());
				for (int[] reading : readings) {
					finger.WifiMapArray.put(reading[0], (byte) reading[1]);
					if (reading[0] >= 0) {
						block.ApIds.set(reading[0]);
					}
				}
				// Counted from the map, so an AP listed twice on one line counts once and keeps
				// its last level.
				finger.ApNo = finger.WifiMapArray.size();
				block.Fingers.add(finger);
			}
			block.Loaded = true;
		} catch (IOException e) {
			Log.w(TAG, "cannot read block " + block.Id + ": " + e);
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad line in block " + block.Id + ": " + e);
		}
	}

	/** 用扫描得到的指纹定位；没有数据或没有匹配的指纹时返回 null */
	public synchronized PointDouble locate(FingerInfo finger) {
		fingerResult = null;
		new FingerInfoLoader(this, finger).run();
		return fingerResult;
	}

	synchronized PointDouble processFingerInfo(FingerInfo finger) {
		if (finger == null || finger.WifiMapArray.size() == 0) {
			return null;
		}
		WifiMap scan = finger.WifiMapArray;
		int apNo = scan.size();
		// 同一建筑中与扫描有共同接入点的块
		List<Block> candidates = new ArrayList<Block>();
		Set<String> floors = new HashSet<String>();
		for (Block block : blocks) {
			// A null building searches all blocks. The floors set counts every floor of the
			// building, matched or not, and decides below whether floor voting is used.
			if (finger.Building != null && !finger.Building.equals(block.Building)) {
				continue;
			}
			floors.add(block.Floor);
			for (int i = 0; i < apNo; i++) {
				int key = scan.keyAt(i);
				if (key >= 0 && block.ApIds.get(key)) {
					candidates.add(block);
					break;
				}
			}
		}
		// Published even when empty (as null), so the handler's copy never describes an earlier
		// scan.
		LGY_Handler.blocks = candidates.isEmpty() ? null : candidates
				.toArray(new Block[candidates.size()]);
		if (candidates.isEmpty()) {
			return null;
		}
		PointDouble[] nbrs = findNeighbours(candidates, scan, apNo);
		int nbrNo = acore.resetNbrPointsWeight(nbrs);
		if (nbrNo == 0) {
			return null;
		}
		// 按扫描质量定出距离门限，舍去门限外的近邻（最近的一个总会保留）
		String leadFloor = nbrs[0].Floor;
		// nbrs[0] always matches leadFloor, so floorNo is at least 1 and floorSum / floorNo never
		// divides by zero.
		int floorNo = 0;
		double sum = 0, floorSum = 0;
		for (int i = 0; i < nbrNo; i++) {
			sum += nbrs[i].Dis;
			if (leadFloor == null ? nbrs[i].Floor == null : leadFloor.equals(nbrs[i].Floor)) {
				floorNo++;
				floorSum += nbrs[i].Dis;
			}
		}
		double cut;
		if (acore.jxlCondition1(apNo, nbrNo, floorNo)) {
			if (acore.jxlCondition11(apNo, nbrNo, floorNo)) {
				cut = acore.jxlAveDis11(nbrNo, floorNo, floorSum / floorNo, nbrNo - floorNo);
			} else {
				cut = acore.jxlAveDis12(sum, nbrNo);
			}
		} else if (acore.jxlCondition2(apNo, nbrNo, floorNo)) {
			cut = acore.jxlAveDis2(sum, nbrNo);
		} else if (acore.jxlCondition3(apNo, nbrNo, floorNo)) {
			cut = acore.jxlAveDis3(sum, nbrNo);
		} else {
			// When no quality condition applies, nothing is cut.
			cut = Double.MAX_VALUE;
		}
		// Starts at 1, so the nearest neighbour always survives the cut.
		for (int i = 1; i < nbrNo; i++) {
			if (nbrs[i].Dis > cut) {
				nbrs[i] = null;
			}
		}
		// Recomputed because the cut left gaps in the array.
		acore.resetNbrPointsWeight(nbrs);
		PointDouble point = acore.Interloc(nbrs, floors.size() > 1 ? 1 : 0);
		if (point != null) {
			point.Building = finger.Building != null ? finger.Building : nbrs[0].Building;
		}
		return point;
	}

	/** 所有候选指纹中信号距离最近的 DEFAULT_MAX_NBR_NO 个 */
	private PointDouble[] findNeighbours(List<Block> candidates, WifiMap scan, int apNo) {
		// Only non-negative ids count toward the match requirement. For example, with two such ids
		// and a default of three, two matches are required.
		int known = 0;
		for (int i = 0; i < apNo; i++) {
			if (scan.keyAt(i) >= 0) {
				known++;
			}
		}
		int minMatch = Math.min(acore.DEFAULT_MIN_MATCH_APNO, known);
		PointDouble[] nbrs = new PointDouble[acore.DEFAULT_MAX_NBR_NO];
		// With no usable ids, the all-null array yields zero neighbours downstream.
		if (minMatch <= 0) {
			return nbrs;
		}
		for (Block block : candidates) {
			for (FingerInfo fp : block.Fingers) {
				Mesc mesc = acore.mesc(scan, fp.WifiMapArray);
				if (mesc.MatchNo < minMatch) {
					continue;
				}
				double dis = acore.rssiDistance(mesc.Mds, mesc.MatchNo, apNo, fp.ApNo);
				acore.updateNeighborP(dis, fp, nbrs);
			}
		}
		return nbrs;
	}

	/** 扫描所在的建筑：近邻按权重投票；没有匹配时返回 null */
	public synchronized String getBuilding(FingerInfo finger) {
		if (finger == null || finger.WifiMapArray.size() == 0 || blocks.isEmpty()) {
			return null;
		}
		PointDouble[] nbrs = findNeighbours(blocks, finger.WifiMapArray,
				finger.WifiMapArray.size());
		int nbrNo = acore.resetNbrPointsWeight(nbrs);
		Map<String, Double> weights = new LinkedHashMap<String, Double>();
		for (int i = 0; i < nbrNo; i++) {
			Double w = weights.get(nbrs[i].Building);
			weights.put(nbrs[i].Building, (w == null ? 0 : w) + nbrs[i].P);
		}
		String building = null;
		double best = -1;
		for (Map.Entry<String, Double> e : weights.entrySet()) {
			// Strictly greater, and a LinkedHashMap keeps insertion order, so a tie goes to the
			// building first seen in neighbour order.
			if (e.getValue() > best) {
				building = e.getKey();
				best = e.getValue();
			}
		}
		return building;
	}

	/** 释放指纹库（可重复调用） */
	public synchronized void onDestory() {
		// A new empty list rather than clear(), so a list already handed out elsewhere is not
		// emptied.
		blocks = new ArrayList<Block>();
		macIdHashMap.clear();
		fingerResult = null;
		LGY_Handler.blocks = null;
	}

	private static List<String[]> readLines(File file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are tested after trimming, but "#" only counts as a comment in the
				// first column.
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				// String.split drops trailing empty fields, so a line ending in tabs yields fewer
				// fields; the length checks account for this.
				lines.add(line.split("\t"));
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static void deleteRecursively(File file) {
		// listFiles returns null for plain files and missing paths, so recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
