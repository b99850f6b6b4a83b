/*
 * Stand-in for the Welvilio APM agent's TCP ping (com.welvilio.agent.android.util.NativeTcpPing,
 * native code in the vendor SDK), which is not served. ping(host, port) times a TCP connect on the
 * calling thread and keeps the last samples; getPingAverage() is their mean in ms, or 2000 (the
 * agent's "no answer" value) while there is none. Nothing is pinged unless a caller asks.
 */
package com.welvilio.agent.android.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;

public final class NativeTcpPing {

	/** The value an unanswered ping counts as, in ms. */
	public static final int TIMEOUT_MS = 2000;

	private static final int SAMPLES = 10;

	private static final NativeTcpPing INSTANCE = new NativeTcpPing();

	private final ArrayDeque<Integer> samples = new ArrayDeque<Integer>();

	private NativeTcpPing() {
	}

	public static NativeTcpPing getInstance() {
		return INSTANCE;
	}

	/** Connects to host:port once; the time taken (or 2000 on failure) becomes a sample. */
	public int ping(String host, int port) {
		long start = System.nanoTime();
		int ms;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
			ms = (int) Math.min(TIMEOUT_MS, (System.nanoTime() - start) / 1000000L);
		} catch (IOException e) {
			ms = TIMEOUT_MS;
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		synchronized (samples) {
			if (samples.size() == SAMPLES) {
				samples.removeFirst();
			}
			samples.addLast(ms);
		}
		return ms;
	}

	public int getPingAverage() {
		synchronized (samples) {
			if (samples.isEmpty()) {
				return TIMEOUT_MS;
			}
			long sum = 0;
			for (int s : samples) {
				sum += s;
			}
			return (int) (sum / samples.size());
		}
	}
}
