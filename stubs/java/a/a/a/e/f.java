/*
 * Stand-in for zip4j 1.3.x's net.lingala.zip4j.model.FileHeader under its obfuscated name
 * a.a.a.e.f: wraps one header of the served zip4j 1.3.3 (o() = getFileName, p() = isDirectory).
 */
package a.a.a.e;

import net.lingala.zip4j.model.FileHeader;

public class f {

	private final FileHeader header;

	public f(FileHeader header) {
		this.header = header;
	}

	/** The entry's name inside the archive (getFileName). */
	public String o() {
		return header.getFileName();
	}

	/** Whether the entry is a directory (isDirectory). */
	public boolean p() {
		return header.isDirectory();
	}

	/** The served zip4j header this one hands on to. */
	public FileHeader header() {
		return header;
	}
}
