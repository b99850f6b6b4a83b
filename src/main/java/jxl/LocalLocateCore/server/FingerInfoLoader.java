/*
 * Runnable that runs the server's processFingerInfo on the held FingerInfo and stores the result
 * in the server's shared fingerResult field.
 */
package jxl.LocalLocateCore.server;

final class FingerInfoLoader implements Runnable {

	private final FingerInfo info;
	private LocalServer server;

	FingerInfoLoader(LocalServer paramLocalServer, FingerInfo paramFingerInfo) {
		this.server = paramLocalServer;
		this.info = paramFingerInfo;
	}

	@Override
	public final void run() {
		this.server.fingerResult = this.server.processFingerInfo(this.info);
	}
}
