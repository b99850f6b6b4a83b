/*
 * Runnable that hands each Block in its list to the server's loadBlock, one at a time in list
 * order, and returns once every index has been visited.
 */
package jxl.LocalLocateCore.server;

import java.util.List;

final class BlockTask implements Runnable {

	private LocalServer server;
	private final List blocks;

	BlockTask(LocalServer server, List blocks) {
		this.server = server;
		this.blocks = blocks;
	}

	@Override
	public final void run() {
		for (int i = 0;; i++) {
			if (i >= this.blocks.size()) {
				return;
			}
			this.server.loadBlock((Block) this.blocks.get(i));
		}
	}
}
