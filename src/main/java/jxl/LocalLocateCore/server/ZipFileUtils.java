package jxl.LocalLocateCore.server;

import a.a.a.a.c;
import a.a.a.e.f;
import a.a.a.e.m;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Archive helpers. Every unzip overload ends in unzip(File, String, String), and every zip
 * overload ends in the four-argument zip.
 */
public class ZipFileUtils {
	
	private static boolean isNullOrEmpty(CharSequence paramCharSequence){
		return (paramCharSequence == null) || (paramCharSequence.length() == 0);
	}
	public static File[] unzip(final File zipFile, final String dest, final String password) throws a.a.a.c.a_2{
		c zFile = new c(zipFile);
		zFile.b("GBK");
		// An archive that fails this check throws before anything is written to dest.
		if (!zFile.c()) {
			throw new a.a.a.c.a_2("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(dest);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		// password must be non-null here, or toCharArray throws NullPointerException.
		if (zFile.b()) {
			zFile.a(password.toCharArray());
		}
		zFile.a(dest);
		@SuppressWarnings("unchecked")
		List<f> fileHeaderList = zFile.a();
		List<File> extractedFileList = new ArrayList<File>();
		for (f fileHeader : fileHeaderList) {
			// Headers whose p() is true are left out. The rest are resolved against destDir
			// without checking the disk.
			if (!fileHeader.p()) {
				extractedFileList.add(new File(destDir, fileHeader.o()));
			}
		}
		File[] extractedFiles = new File[extractedFileList.size()];
		extractedFileList.toArray(extractedFiles);
		return extractedFiles;
	}
	
	public static File[] unzip(final String zipFileName, final String password) throws a.a.a.c.a_2{
		File zipFile = new File(zipFileName);		
		// zipFileName needs a parent directory. A bare "a.zip" has a null parent and throws
		// NullPointerException.
		return unzip(zipFile, zipFile.getParentFile().getAbsolutePath(), password);
	}
	
	public static File[] unzip(final String zipFileName, final String dest, final String password) throws a.a.a.c.a_2{
		File zipFile = new File(zipFileName);			
		return unzip(zipFile, dest, password);
	}
	public static String zip(final String src){
		return zip(src, null);
	}
	
	public static String zip(final String src, final String password){
		return zip(src, null, password);
	}
	public static String zip(final String src, final String filePath, final String password){
		return zip(src, filePath, true, password);
	}
	
	/**
	 * withSrcDir only matters for directories. Default names: directory "/data/logs" gives
	 * "/data/logs.zip", and file "/data/a.tar.gz" gives "/data/a.tar.zip".
	 */
	public static String zip(final String src, final String filePath, final boolean withSrcDir, final String password){
		File sourceFile = new File(src);
		String zipFilePath;
		if (isNullOrEmpty(filePath)) {
			if(sourceFile.isDirectory()){
				zipFilePath = sourceFile.getParent() + File.separator + sourceFile.getName() + ".zip";
			}else{
				String name = sourceFile.getName();
				int dot = name.lastIndexOf(".");
				String fileName = dot >= 0 ? name.substring(0, dot) : name;
				zipFilePath = sourceFile.getParent() + File.separator + fileName + ".zip";
			}
		}else{
			File _file;
			if (filePath.endsWith(File.separator)) {
				_file = new File(filePath);
			} else {
				// filePath must contain a separator here, or lastIndexOf returns -1 and substring
				// throws.
				_file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
			}
			if(!_file.exists())
				_file.mkdirs();		
				
			// A trailing separator marks filePath as a directory, so "/out/" with "/data/a.txt"
			// gives "/out/a.zip". Otherwise filePath is the archive name itself.
			if (filePath.endsWith(File.separator)) {
				String name = sourceFile.getName();
				int dot = name.lastIndexOf(".");
				String fileName = sourceFile.isDirectory()?name:(dot >= 0 ? name.substring(0, dot) : name);
		        zipFilePath = filePath + fileName + ".zip";  
		    } else {  			
		    	zipFilePath = filePath;  			
		    }  		
		}
			
		
		
		m parameters = new m();
		parameters.a(8);
		parameters.c(5);
		
		
		// Only a non-empty password turns on these settings. Both null and "" produce an
		// unprotected archive.
		if (!isNullOrEmpty(password)) {
			parameters.a(true);
			parameters.b(0);
			parameters.a(password.toCharArray());
		}
		try {
			c zipFile = new c(zipFilePath);
			if (sourceFile.isDirectory()) {
				if (!withSrcDir) {
					// listFiles returns null on an I/O error, which would make addAll throw.
					File[] files = sourceFile.listFiles();
					List<File> sourceFiles = new ArrayList<File>();
		           Collections.addAll(sourceFiles, files);
					zipFile.a(sourceFiles, parameters);
				} else {
					zipFile.b(sourceFile, parameters);
				}
			} else {
				zipFile.a(sourceFile, parameters);
			}
		} catch (a.a.a.c.a_2 e) {
			zipFilePath = null;
		}
		return zipFilePath;
	}
	
}
