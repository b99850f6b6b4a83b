/*
 * Stand-in for zip4j 1.3.x's net.lingala.zip4j.exception.ZipException, which the bundled code
 * calls under its obfuscated name a.a.a.c.a (renamed a_2 by the decompiler). It is the served
 * zip4j 1.3.3 exception itself; the other a.a.a.* stand-ins turn zip4j's exceptions into this one.
 */
package a.a.a.c;

import net.lingala.zip4j.exception.ZipException;

public class a_2 extends ZipException {

	private static final long serialVersionUID = 1L;

	public a_2(String msg) {
		super(msg);
	}

	public a_2(ZipException cause) {
		super(cause.getMessage(), cause, cause.getCode());
	}
}
