/*
 * Wraps zip4j to extract and create zip archives. The unzip overloads turn their inputs into a
 * File and a destination directory, then share one method. That method checks the archive, applies
 * the password only when the archive is encrypted, extracts everything and returns File objects
 * for the entries that are not directories. The zip overloads fill in defaults (no target path,
 * keep the source directory as root, no password) and end in one method. That method works out the
 * output path, sets deflate compression with optional standard encryption, and returns that path,
 * or null on failure.
 */
package jxl.LocalLocateCore.server;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipFileUtils {
	
	private static boolean isNullOrEmpty(CharSequence paramCharSequence){
		return (paramCharSequence == null) || (paramCharSequence.length() == 0);
	}
	public static File[] unzip(final File zipFile, final String dest, final String password) throws ZipException{
		ZipFile zFile = new ZipFile(zipFile);
		// Entry names are decoded as GBK rather than with the library default.
		zFile.setFileNameCharset("GBK");
		if (!zFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(dest);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		// The password is applied only to encrypted archives; for plain ones it is ignored.
		if (zFile.isEncrypted()) {
			zFile.setPassword(password.toCharArray());
		}
		zFile.extractAll(dest);
		@SuppressWarnings("unchecked")
		List<FileHeader> fileHeaderList = zFile.getFileHeaders();
		List<File> extractedFileList = new ArrayList<File>();
		for (FileHeader fileHeader : fileHeaderList) {
			// Directory headers are left out. The rest are resolved against destDir without
			// checking the disk.
			if (!fileHeader.isDirectory()) {
				extractedFileList.add(new File(destDir, fileHeader.getFileName()));
			}
		}
		File[] extractedFiles = new File[extractedFileList.size()];
		extractedFileList.toArray(extractedFiles);
		return extractedFiles;
	}
	
	public static File[] unzip(final String zipFileName, final String password) throws ZipException{
		File zipFile = new File(zipFileName);		
		// Extracts beside the archive, into the directory that contains it.
		return unzip(zipFile, zipFile.getParentFile().getAbsolutePath(), password);
	}
	
	public static File[] unzip(final String zipFileName, final String dest, final String password) throws ZipException{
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
	
	public static String zip(final String src, final String filePath, final boolean withSrcDir, final String password){
		File sourceFile = new File(src);
		String zipFilePath;
		// With no target path the zip goes beside the source: /data/logs becomes /data/logs.zip,
		// and /data/a.txt becomes /data/a.zip, with only the last extension dropped.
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
			// A target ending in the separator names a directory to put the zip in; otherwise it
			// is the full zip path, and its parent directory is created.
			if (filePath.endsWith(File.separator)) {
				_file = new File(filePath);
			} else {
				_file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
			}
			if(!_file.exists())
				_file.mkdirs();		
				
			if (filePath.endsWith(File.separator)) {
				String name = sourceFile.getName();
				int dot = name.lastIndexOf(".");
				// Inside a target directory, a directory keeps its full name and a file loses its
				// last extension, so target /out/ with a.tar.gz gives /out/a.tar.zip.
				String fileName = sourceFile.isDirectory()?name:(dot >= 0 ? name.substring(0, dot) : name);
		        zipFilePath = filePath + fileName + ".zip";  
		    } else {  			
		    	zipFilePath = filePath;  			
		    }  		
		}
			
		
		
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		
		
		// Encryption is switched on only for a non-empty password; a null or empty one gives an
		// unencrypted archive.
		if (!isNullOrEmpty(password)) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password.toCharArray());
		}
		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			if (sourceFile.isDirectory()) {
				// When withSrcDir is false, the directory's direct children become top-level
				// entries; when it is true, the directory itself is added, so entries sit under
				// its name.
				if (!withSrcDir) {
					File[] files = sourceFile.listFiles();
					ArrayList<File> sourceFiles = new ArrayList<File>();
		           Collections.addAll(sourceFiles, files);
					zipFile.addFiles(sourceFiles, parameters);
				} else {
					zipFile.addFolder(sourceFile, parameters);
				}
			} else {
				zipFile.addFile(sourceFile, parameters);
			}
		} catch (ZipException e) {
			// A zip4j failure is reported by returning null rather than by throwing.
			zipFilePath = null;
		}
		return zipFilePath;
	}
	
}
