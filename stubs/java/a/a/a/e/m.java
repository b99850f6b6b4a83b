/*
 * Stand-in for zip4j 1.3.x's net.lingala.zip4j.model.ZipParameters under its obfuscated name
 * a.a.a.e.m: the served zip4j 1.3.3 parameters, with the short names the bundled code calls.
 */
package a.a.a.e;

import net.lingala.zip4j.model.ZipParameters;

public class m extends ZipParameters {

	/** setCompressionMethod (8 = deflate). */
	public void a(int compressionMethod) {
		setCompressionMethod(compressionMethod);
	}

	/** setCompressionLevel (5 = normal). */
	public void c(int compressionLevel) {
		setCompressionLevel(compressionLevel);
	}

	/** setEncryptFiles. */
	public void a(boolean encryptFiles) {
		setEncryptFiles(encryptFiles);
	}

	/** setEncryptionMethod (0 = standard PKWARE encryption). */
	public void b(int encryptionMethod) {
		setEncryptionMethod(encryptionMethod);
	}

	/** setPassword. */
	public void a(char[] password) {
		setPassword(password);
	}
}
