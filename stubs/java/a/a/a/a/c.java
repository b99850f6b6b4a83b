/*
 * Stand-in for zip4j 1.3.x's net.lingala.zip4j.core.ZipFile under its obfuscated name a.a.a.a.c:
 * hands every call on to the served zip4j 1.3.3 ZipFile and reports its failures as a.a.a.c.a_2.
 */
package a.a.a.a;

import a.a.a.c.a_2;
import a.a.a.e.f;
import a.a.a.e.m;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class c {

	private final ZipFile zipFile;

	public c(File file) throws a_2 {
		try {
			zipFile = new ZipFile(file);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	public c(String fileName) throws a_2 {
		try {
			zipFile = new ZipFile(fileName);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** setFileNameCharset. */
	public void b(String charset) throws a_2 {
		try {
			zipFile.setFileNameCharset(charset);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** isValidZipFile. */
	public boolean c() {
		return zipFile.isValidZipFile();
	}

	/** isEncrypted. */
	public boolean b() throws a_2 {
		try {
			return zipFile.isEncrypted();
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** setPassword. */
	public void a(char[] password) throws a_2 {
		try {
			zipFile.setPassword(password);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** extractAll into the directory dest. */
	public void a(String dest) throws a_2 {
		try {
			zipFile.extractAll(dest);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** getFileHeaders, each wrapped as a.a.a.e.f. */
	public List<f> a() throws a_2 {
		try {
			List<?> headers = zipFile.getFileHeaders();
			List<f> list = new ArrayList<f>();
			if (headers != null) {
				for (Object header : headers) {
					list.add(new f((FileHeader) header));
				}
			}
			return list;
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** addFiles. */
	public void a(List<File> files, m parameters) throws a_2 {
		try {
			zipFile.addFiles(new ArrayList<File>(files), parameters);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** addFolder. */
	public void b(File folder, m parameters) throws a_2 {
		try {
			zipFile.addFolder(folder, parameters);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** addFile. */
	public void a(File file, m parameters) throws a_2 {
		try {
			zipFile.addFile(file, parameters);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}
}
