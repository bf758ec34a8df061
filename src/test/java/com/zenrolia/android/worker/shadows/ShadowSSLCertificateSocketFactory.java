/*
 * Gives SSLCertificateSocketFactory's socket methods to the JVM's default SSLSocketFactory under
 * Robolectric. The layered createSocket, which wraps an existing socket, completes the handshake
 * at once and checks the host name with BrowserCompatHostnameVerifier. The other overloads pass
 * straight to the default factory, with no handshake or host check here.
 */
package com.zenrolia.android.worker.shadows;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android 15's SSLCertificateSocketFactory casts every socket to the platform Conscrypt socket, which has no native
 * part under Robolectric. This shadow hands out the JVM's default SSL sockets instead (trusting javax.net.ssl.trustStore,
 * so the backend stand-in's certificate).
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
	/**
	 * Looked up on each call; getDefault returns the process-wide factory built from the
	 * javax.net.ssl system properties.
	 */
	private static SSLSocketFactory delegate() {
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	@Implementation
	protected Socket createSocket(Socket k, String host, int port, boolean close) throws IOException {
		SSLSocket s = (SSLSocket) delegate().createSocket(k, host, port, close);
		// The handshake must finish before verify, because the verifier reads the peer certificate
		// from the session. A host mismatch throws, so no socket is returned.
		s.startHandshake();
		new BrowserCompatHostnameVerifier().verify(host, s);
		return s;
	}

	@Implementation
	protected Socket createSocket() throws IOException {
		// Returns an unconnected socket for the caller to connect later.
		return delegate().createSocket();
	}

	@Implementation
	protected Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
		return delegate().createSocket(addr, port, localAddr, localPort);
	}

	@Implementation
	protected Socket createSocket(InetAddress addr, int port) throws IOException {
		return delegate().createSocket(addr, port);
	}

	@Implementation
	protected Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
		return delegate().createSocket(host, port, localAddr, localPort);
	}

	@Implementation
	protected Socket createSocket(String host, int port) throws IOException {
		return delegate().createSocket(host, port);
	}
}
