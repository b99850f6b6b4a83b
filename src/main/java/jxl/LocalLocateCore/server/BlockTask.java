package jxl.LocalLocateCore.server;

import java.util.List;

final class BlockTask implements Runnable {

	private LocalServer server;
	private final List blocks;

	BlockTask(LocalServer paramLocalServer, List paramList) {
		this.server = paramLocalServer;
		this.blocks = paramList;
	}

	@Override
	public final void run() {
		// The size is re-read every pass, so blocks appended while running are also handed on in
		// order. Each element must be a Block.
		for (int i = 0;; i++) {
			if (i >= this.blocks.size()) {
				return;
			}
			LocalServer.access$9500(this.server, (Block) this.blocks.get(i));
		}
	}
}
