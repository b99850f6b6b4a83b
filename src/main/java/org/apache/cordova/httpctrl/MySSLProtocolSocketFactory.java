/*
 * Creates TLS client sockets for commons-httpclient from the JVM's default SSLSocketFactory, which
 * every call shares through one final field. Three of the overloads pass straight to that factory.
 * The overload that takes HttpConnectionParams adds a connect timeout: it creates an unconnected
 * socket, binds it and then connects it itself.
 */
package org.apache.cordova.httpctrl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * commons-httpclient 的 https 套接字工厂, 使用系统默认的 SSL 设置.
 */
public class MySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, ConnectTimeoutException {
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means none, so the plain overload connects with no limit.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		SocketFactory plain = factory;
		// The no-argument createSocket gives an unconnected socket, so binding and connecting can
		// be done here in that order.
		Socket socket = plain.createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		// Waits at most timeout milliseconds before failing; for example, 5000 gives five seconds.
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}
}
