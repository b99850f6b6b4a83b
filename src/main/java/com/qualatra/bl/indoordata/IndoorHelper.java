/*
 * Static helpers that keep indoor data on the device under the app path. Map data lives in
 * mht_bl/mapdata/<cityPath>/<indoorId>, and location data lives in
 * mht_bl/location/<cityPath>/<mid>. checkVersion reads the local map.version and radio.version
 * files and sends them with user info to HttpUtils.checkMapVersion. download then fetches each zip
 * URL in the response into a temp.zip, extracts it, and writes the new version file. It posts
 * progress to a Handler as what=4, with the percent in arg1. BuildingIdInfo.json in the city
 * folder holds the mid-to-indoorId pairs, and most path getters create their directories as a side
 * effect.
 */
package com.qualatra.bl.indoordata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.HttpUtils;
import com.qualatra.bl.support.DownloadProgress;
import com.qualatra.bl.support.IndoorIdObject;
import com.qualatra.bl.support.IndoorIdResp;
import com.qualatra.bl.support.LocRecord;
import com.qualatra.bl.support.Mxy;
import com.qualatra.bl.support.VersionRequest;
import com.qualatra.bl.support.VersionResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IndoorHelper {
	// 返回地图存储路径 cityPath + indoorId
	public static String getMapPath(Context _this, String cityPath,
			String indoorId) {
		String str = CommonUtil.getAppPath(_this);
		String mapPath = str + File.separator + "mht_bl" + File.separator
				+ "mapdata" + File.separator + cityPath + File.separator
				+ indoorId;
		// The directory is created only for a non-blank id. A blank indoorId yields
		// ".../mapdata/<cityPath>/" ending in a separator, and nothing is created.
		if (!CommonUtil.isBlank(indoorId)) {
			File pFile = new File(mapPath);
			if (!pFile.exists())
				pFile.mkdirs();
		}

		return mapPath;
	}

	/**
	 * Always creates the city folder, because downloaded map zips are written there as temp.zip
	 * before extraction.
	 */
	public static String getCityPath(Context _this, String cityPath) {
		String str = CommonUtil.getAppPath(_this);
		String cityPathstr = str + File.separator + "mht_bl" + File.separator
				+ "mapdata" + File.separator + cityPath;
		File pFile = new File(cityPathstr);
		if (!pFile.exists())
			pFile.mkdirs();

		return cityPathstr;
	}

	/**
	 * index.dat is the marker for an installed map. Through getMapPath, this check can also create
	 * an empty map directory.
	 */
	public static boolean isMapExist(Context _this, String cityPath,
			String indoorId) {
		String mapPath = getMapPath(_this, cityPath, indoorId);
		String dataFile = mapPath + File.separator + "index.dat";
		File dFile = new File(dataFile);
		return dFile.exists();
	}

	/**
	 * dataMid is sent as req.mid, while mid is parsed into req.indoorId and also picks which local
	 * version files are read.
	 */
	public static VersionResponse checkVersion(Context _this, String cityPath,
			String dataMid, String mid, String wifiver, String geoVer) {
		VersionRequest req = new VersionRequest();
		req.key = "b25f75e537894bd58dc923fd2a7ae6e7";
		req.mid = dataMid;
		req.wifiDataType = "phone";
		req.mac = CommonUtil.userinfo.mac;
		req.username = CommonUtil.userinfo.username;
		req.device = CommonUtil.userinfo.device;
		req.appVersion = CommonUtil.userinfo.appVersion;
		req.dpi = CommonUtil.userinfo.dpi;
		try {
			// A blank mid gives -1. A non-numeric mid such as "12a" throws NumberFormatException,
			// which is caught and also gives -1.
			if (!CommonUtil.isBlank(mid))
				req.indoorId = Integer.parseInt(mid);
			else
				req.indoorId = -1;
		} catch (Exception e) {
			req.indoorId = -1;
			e.printStackTrace();
		}
		// readJsonFile returns "" when map.version is missing, so a map that was never downloaded
		// reports "-1" to the server.
		req.mapver = getMapVersion(_this, cityPath, mid);
		if (CommonUtil.isBlank(req.mapver))
			req.mapver = "-1";
		req.wifiver = getRaidoVersion(_this, cityPath, mid);
		if (CommonUtil.isBlank(req.wifiver))
			req.wifiver = "-1";
		// The caller-supplied geoVer and wifiver travel in separate fmt fields, next to the
		// versions read from disk.
		req.fmtGeoVer = geoVer;
		req.fmtWifiVer = wifiver;

		VersionResponse resp = HttpUtils.checkMapVersion(req);
		return resp;
	}

	public static String getMapVersion(Context _this, String cityPath,
			String indoorId) {
		String mapPath = getMapPath(_this, cityPath, indoorId);
		mapPath = mapPath + File.separator + "map.version";
		return readJsonFile(mapPath);
	}

	public static void writeMapVersion(Context _this, String cityPath,
			String indoorId, String version) {
		String mapPath = getMapPath(_this, cityPath, indoorId);
		mapPath = mapPath + File.separator + "map.version";
		writeJsonFile(version, mapPath);
	}

	/**
	 * Creates an empty lookup file if absent. That empty file reads back as "", so the method
	 * returns null, as it also does when the list is missing or no entry matches.
	 */
	public static String getIndoorIdByMid(Context _this, String cityPath,
			String mid) {

		String file = getCityPath(_this, cityPath) + File.separator
				+ "BuildingIdInfo.json";
		File pFile = new File(file);
		if (!pFile.exists())
			try {
				pFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		String indoorId = null;
		String json = readJsonFile(file);
		if (!CommonUtil.isBlank(json)) {
			IndoorIdResp resp = new IndoorIdResp();
			resp = CommonUtil.g.fromJson(json, IndoorIdResp.class);
			if (resp != null && resp.indoorids != null)
				for (int i = 0; i < resp.indoorids.size(); i++) {
					IndoorIdObject indoor = resp.indoorids.get(i);

					// Stored mids are normalized only in memory: trimmed and stripped of leading
					// zeros, so " 007 " becomes "7" and "000" becomes "". The caller's mid is
					// compared as given, so it must already be in that form.
					indoor.mid = indoor.mid.trim();
					indoor.mid = indoor.mid.replaceFirst("^0*", "");
					if (indoor.mid.equals(mid)) {
						// Returns the first matching entry's indoorId as a string.
						indoorId = indoor.indoorId + "";
						return indoorId;
					}
				}
			else
				return indoorId;
		}
		return indoorId;
	}

	/**
	 * Upserts one pair into BuildingIdInfo.json by reading the whole list, dropping a clashing
	 * entry, appending the new pair and rewriting the file.
	 */
	public static void writeMidByIndoorId(Context _this, String cityPath,
			IndoorIdObject midandindoorid) {

		String file = getCityPath(_this, cityPath) + File.separator
				+ "BuildingIdInfo.json";
		File pFile = new File(file);
		if (!pFile.exists())
			try {
				pFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		String json = readJsonFile(file);
		IndoorIdResp resp = new IndoorIdResp();
		resp = CommonUtil.g.fromJson(json, IndoorIdResp.class);
		// Covers a parse that yields no object, so the list below can always be built.
		if (resp == null) {
			resp = new IndoorIdResp();
		}
		if (resp.indoorids == null)
			resp.indoorids = new ArrayList<IndoorIdObject>();
		// Removes at most one entry: the first whose indoorId equals the new one or whose
		// normalized mid equals the new mid. The loop then stops.
		for (int i = 0; i < resp.indoorids.size(); i++) {
			IndoorIdObject indoor = resp.indoorids.get(i);
			indoor.mid = indoor.mid.trim();
			indoor.mid = indoor.mid.replaceFirst("^0*", "");
			if (indoor.indoorId == midandindoorid.indoorId) {
				indoor.mid = midandindoorid.mid;
				resp.indoorids.remove(i);
				break;
			}
			if (indoor.mid.equals(midandindoorid.mid)) {
				indoor.indoorId = midandindoorid.indoorId;
				resp.indoorids.remove(i);
				break;
			}
		}
		// The new pair is appended at the end, so an updated entry moves to the end of the file.
		resp.indoorids.add(midandindoorid);
		json = CommonUtil.g.toJson(resp);
		writeJsonFile(json, file);
	}


	/**
	 * Returns true only if each requested download succeeded. It returns false early when
	 * extraction leaves temp.zip behind or moving the style files fails, and in those cases no
	 * version file is written.
	 */
	public static boolean download(Context _this, Handler mapHandler,
			VersionResponse resp, String cityPath, String mid) {
		boolean flag1 = true, flag2 = true;

		DownloadProgress progress = new DownloadProgress();
		progress.curprogress = 0;
		progress.totalLength = 0;
		// totalLength sums only the parts that will actually be fetched. The shared progress
		// object then runs from 0 to 100 percent across both downloads together.
		if (!CommonUtil.isBlank(resp.mapurl))
			progress.totalLength += resp.geoSize;
		if (!CommonUtil.isBlank(resp.wifiurl))
			progress.totalLength += resp.wifiSize;
		// Both zips are fetched before anything is extracted. A failed radio download therefore
		// leaves the existing map files and versions untouched.
		if (!CommonUtil.isBlank(resp.mapurl))
			flag1 = downloadZip(mapHandler, progress, resp.mapurl,
					getCityPath(_this, cityPath));
		String str = CommonUtil.getAppPath(_this);
		String citypath = str + File.separator + "mht_bl" + File.separator
				+ "location" + File.separator + cityPath;
		String indoorpath = str + File.separator + "mht_bl" + File.separator
				+ "location" + File.separator + cityPath + File.separator + mid;
		if (!CommonUtil.isBlank(resp.wifiurl))
			flag2 = downloadZip(mapHandler, progress, resp.wifiurl, citypath);
		if (flag1 && flag2) {
			if (!CommonUtil.isBlank(resp.mapurl)) {
				loadZipToPath(getCityPath(_this, cityPath),
						getMapPath(_this, cityPath, mid));
				// loadZipToPath deletes temp.zip only after a successful extraction. A leftover
				// zip therefore signals failure, and the version stays old so the next check
				// requests the data again.
				if (new File(getCityPath(_this, cityPath) + File.separator
						+ "temp.zip").exists())
					return false;
				if (!copyStyleFile(_this, cityPath, mid))
					return false;
				if (!CommonUtil.isBlank(resp.mapurl) && flag1)
					writeMapVersion(_this, cityPath, mid, resp.mapver);
			}
			if (!CommonUtil.isBlank(resp.wifiurl)) {

				// The folder is created if absent so the rename-then-delete below always applies.
				// Renaming to a timestamped name frees indoorpath at once, and the old radio data
				// is removed before fresh extraction.
				File toFile = new File(indoorpath);
				if (!toFile.exists()) {
					toFile.mkdirs();
				}
				File reFile = new File(toFile.getAbsolutePath()
						+ System.currentTimeMillis());
				toFile.renameTo(reFile);
				RecursionDeleteFile(reFile);
				loadZipToPath(citypath, indoorpath);
				if (new File(citypath + File.separator + "temp.zip").exists())
					return false;
				// radio.version lands inside the freshly extracted folder, so it is written only
				// after extraction.
				if (!CommonUtil.isBlank(resp.wifiurl) && flag2)
					writeRadioVersion(_this, cityPath, mid, resp.wifiver);
			}
		}
		return flag1 && flag2;
	}

	/**
	 * Moves every file whose path contains ".style.dat" from the map folder into the shared
	 * mapdata/style folder. It stops with false at the first failed copy.
	 */
	public static Boolean copyStyleFile(Context _this, String cityPath,
			String fid) {
		File mapfile = new File(getMapPath(_this, cityPath, fid));
		File[] files = mapfile.listFiles();
		// listFiles gives null when the map path is not a readable directory, which counts as
		// failure.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile() && f.getPath().contains(".style.dat")) {
					String oldpath = f.getPath();
					String filename = f.getName();
					String str = CommonUtil.getAppPath(_this);
					String newpath = str + File.separator + "mht_bl"
							+ File.separator + "mapdata" + File.separator
							+ "style" + File.separator + filename;
					if (!copyFile(oldpath, newpath)) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the source does not exist, because nothing is copied in that case. Any
	 * exception during the copy gives false.
	 */
	public static Boolean copyFile(String oldPath, String newPath) {

		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				File newfile = new File(newPath);
				// An existing destination is renamed to a timestamped name and then deleted before
				// the new file is created.
				if (newfile.exists()) {
					File refile = new File(newfile.getAbsolutePath()
							+ System.currentTimeMillis());
					newfile.renameTo(refile);
					refile.delete();
				}
				newfile.createNewFile();
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				int byteread = 0; // 读取的字节数
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				// The source is deleted after copying, so callers get move semantics.
				oldfile.delete();
			}
		} catch (Exception e) {
			return false;
		}
		return true;

	}

	/**
	 * Deletes depth-first, children before the parent, because a directory can only be deleted
	 * once it is empty. A path that is neither a file nor a directory is ignored.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			if (file.delete())
				CommonUtil.log("delete file:" + file.getName());
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				if (file.delete())
					CommonUtil.log("delete file:" + file.getName());
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			if (file.delete())
				CommonUtil.log("delete file:" + file.getName());
		}
	}

	/**
	 * Points to location/<cityPath>/<mid>/radio, which is created only for a non-blank mid.
	 */
	public static String getRadioPath(Context _this, String cityPath,
			String mid) {
		String str = CommonUtil.getAppPath(_this);
		String radioPath = str + File.separator + "mht_bl" + File.separator
				+ "location" + File.separator + cityPath + File.separator + mid
				+ File.separator + "radio";
		File pFile = new File(radioPath);
		if (!CommonUtil.isBlank(mid))
			if (!pFile.exists())
				pFile.mkdirs();
		return radioPath;

	}

	public static String getRaidoVersion(Context _this, String cityPath,
			String mid) {
		String radioPath = getRadioPath(_this, cityPath, mid);
		radioPath = radioPath + File.separator + "radio.version";
		return readJsonFile(radioPath);
	}

	public static boolean isRadioExist(Context _this, String cityPath,
			String mid) {
		String radioPath = getRadioPath(_this, cityPath, mid);
		// list1.pkg is the marker for installed radio data.
		String dataFile = radioPath + File.separator + "list1.pkg";
		File dFile = new File(dataFile);
		return dFile.exists();
	}

	public static void writeRadioVersion(Context _this, String cityPath,
			String mid, String version) {
		String mapPath = getRadioPath(_this, cityPath, mid);
		mapPath = mapPath + File.separator + "radio.version";
		writeJsonFile(version, mapPath);
	}

	/**
	 * Decodes the file as UTF-8 one char at a time into the buffer. A missing file gives ""
	 * without opening anything.
	 */
	public static String readJsonFile(String versionFile) {
		StringBuffer buffer;
		FileInputStream fis;
		InputStreamReader isr;
		String ver = "";
		File pFile = new File(versionFile);
		if (!pFile.exists())
			return ver;
		fis = null;
		isr = null;
		buffer = new StringBuffer();
		try {
			fis = new FileInputStream(pFile);
			isr = new InputStreamReader(fis, "UTF-8");
			for (int ch; (ch = isr.read()) > -1;)
				buffer.append((char) ch);
		} catch (Exception e) {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// 读取出错时返回已读取的部分
		ver = buffer.toString();
		return ver;

	}

	/**
	 * Streams the URL body into path/temp.zip, replacing any earlier zip. The count is added to
	 * the shared progress object, so consecutive calls continue the same percentage.
	 */
	public static boolean downloadZip(Handler mapHandler,
			DownloadProgress progress, String _urlStr, String path) {
		boolean success = false;
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		try {
			URL url = new URL(_urlStr);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(60 * 1000);
			// Requests an uncompressed body, so the counted bytes line up with the sizes summed
			// into totalLength.
			con.setRequestProperty("Accept-Encoding", "identity");
			InputStream inputStream = con.getInputStream();
			byte[] buffer = new byte[1024 * 1024];
			String filename = "temp.zip";
			int count = -1;
			int c = 0;
			File file1 = new File(path + File.separator + filename);
			file1.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(file1);
			while ((count = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, count);
				progress.curprogress += count;
				// For example, 300 bytes read so far out of a totalLength of 1200 gives
				// 300*100/1200 = 25, which is sent as arg1.
				c = (int) Math.round((double) (progress.curprogress * 100
						/ progress.totalLength));
				// One message is posted per buffer read.
				Message msg = mapHandler.obtainMessage();
				msg.arg1 = c;
				msg.what = 4;
				mapHandler.sendMessage(msg);
			}
			fileOutputStream.close();
			inputStream.close();
			success = true;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();

		}
		return success;

	}

	/**
	 * Extracts zipPath/temp.zip into toPath. loadZip reports failure by throwing, which is caught
	 * here before the delete, so the zip is deleted only after a successful extraction.
	 */
	public static void loadZipToPath(String zipPath, String toPath) {
		String filename = "temp.zip";
		File zipfile = new File(zipPath + File.separator + filename);
		try {
			FileInputStream fileinputStream = new FileInputStream(zipfile);

			loadZip(fileinputStream, toPath);
			zipfile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void loadZip(InputStream inputStream, String path) {
		File tmp = new File(path);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		try {
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			byte[] buffer = new byte[1024 * 1024];
			while (zipEntry != null) {

				// 跳过指向目标目录之外的条目
				if (!new File(path + File.separator + zipEntry.getName())
						.getCanonicalPath().startsWith(
								tmp.getCanonicalPath() + File.separator)) {
					zipEntry = zipInputStream.getNextEntry();
					continue;
				}

				// An existing file is renamed with a timestamp suffix and deleted, then recreated
				// and filled from the current entry.
				if (!zipEntry.isDirectory()) {
					File tmp1 = new File(path + File.separator
							+ zipEntry.getName());
					if (tmp1.exists()) {
						File refile = new File(tmp1.getAbsolutePath()
								+ System.currentTimeMillis());
						tmp1.renameTo(refile);
						refile.delete();
					}
					tmp1.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(
							tmp1);
					int count = -1;
					while ((count = zipInputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);

					}
					fileOutputStream.close();
				} else {
					File tmp1 = new File(path + File.separator
							+ zipEntry.getName());
					if (!tmp1.exists()) {
						tmp1.mkdirs();
					}
				}

				zipEntry = zipInputStream.getNextEntry();

			}
			zipInputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Truncates the file (append false) and writes the string as UTF-8. Errors are only printed,
	 * so callers cannot tell that a write failed.
	 */
	public static void writeJsonFile(String version, String versionFile) {

		FileOutputStream os;
		os = null;
		try {
			File pFile = new File(versionFile);
			if (!pFile.exists()) {
				pFile.createNewFile();
			}
			os = new FileOutputStream(pFile, false);
			os.write(version.getBytes("UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
	}

	/**
	 * Reads location/<cityPath>/<indoorId>/radiometa.json. A missing or empty file yields a
	 * default new Mxy.
	 */
	public static Mxy readJsonXy(Context _this, String cityPath, String indoorId) {
		String str = CommonUtil.getAppPath(_this);
		String Path = str + File.separator + "mht_bl" + File.separator
				+ "location" + File.separator + cityPath + File.separator
				+ indoorId + File.separator + "radiometa.json";
		Mxy mxy = new Mxy();
		String result = IndoorHelper.readJsonFile(Path);
		if (!CommonUtil.isBlank(result))
			mxy = CommonUtil.g.fromJson(result, Mxy.class);
		return mxy;
	}

	/**
	 * Returns null for a missing or empty file. The TypeToken supplies the generic List<LocRecord>
	 * type to Gson.
	 */
	public static List<LocRecord> readJsonRecord(String Path) {
		List<LocRecord> lst = null;
		String result = IndoorHelper.readJsonFile(Path);
		if (!CommonUtil.isBlank(result))
			lst = CommonUtil.g.fromJson(result,
					new TypeToken<List<LocRecord>>() {
					}.getType());
		return lst;
	}

	public static void writeJsonRecord(String Path, List<LocRecord> records) {
		File pFile = new File(Path);
		if (!pFile.exists()) {
			try {
				pFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With null records the file is only created, and any existing content is left as it was.
		if (records != null) {
			String json = CommonUtil.g.toJson(records);
			writeJsonFile(json, Path);
		}
	}

	/**
	 * Reads mapdata/<cityPath>/<indoorId>/spaceToLogo.json as a string-to-string map. It returns
	 * null when the file is missing or empty.
	 */
	public static Map<String, String> readLogoJsonXy(Context _this,
			String cityPath, String indoorId) {
		String str = CommonUtil.getAppPath(_this);
		String Path = str + File.separator + "mht_bl" + File.separator
				+ "mapdata" + File.separator + cityPath + File.separator
				+ indoorId + File.separator + "spaceToLogo.json";
		String result = IndoorHelper.readJsonFile(Path);
		if (!CommonUtil.isBlank(result)) {
			Map<String, String> xy = CommonUtil.g.fromJson(result,
					new TypeToken<Map<String, String>>() {
					}.getType());
			return xy;
		}
		return null;
	}
}
