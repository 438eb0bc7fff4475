// Stand-in for an obfuscated Google measurement type (com.google.android.gms.measurement.a.eo): the
// SSL socket factory x uses on old platforms only; it hands everything to the platform's default.
package com.google.android.gms.measurement.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class eo extends SSLSocketFactory {

	private final SSLSocketFactory d = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public eo() {
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return d.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return d.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return d.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return d.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return d.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return d.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return d.createSocket(address, port, localAddress, localPort);
	}
}
