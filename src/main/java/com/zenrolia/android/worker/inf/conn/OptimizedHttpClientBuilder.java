/*
 * Builds an Apache HttpClient backed by a thread-safe connection manager. Each static factory
 * returns a builder preset with 60-second connect and socket timeouts, an 8 KB socket buffer,
 * plain HTTP on port 80, and TLS on port 443. The chainable setters then change the shared
 * parameters and scheme registry, and buildHttpClient combines both into a client.
 */
package com.zenrolia.android.worker.inf.conn;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OptimizedHttpClientBuilder
{
	/**
	 * Value in milliseconds, 60 * 1000 = 60000, applied to both the connect timeout and the socket
	 * read timeout.
	 */
	public static final int HTTP_PARAMS_CONNECTION_TIMEOUT = 60 * 1000;
	/**
	 * Value in bytes: 8 * 1024 = 8192.
	 */
	public static final int HTTP_PARAMS_SOCKET_BUFFER_SIZE = 8 * 1024;

	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;

	private HttpParams httpParams;
	private SchemeRegistry schemeRegistry;
	

	private OptimizedHttpClientBuilder()
	{
		super();
	}

	private static OptimizedHttpClientBuilder init(Context context)
	{
		OptimizedHttpClientBuilder optimizedHttpClientBuilder = new OptimizedHttpClientBuilder();

		optimizedHttpClientBuilder.httpParams = new BasicHttpParams();
		optimizedHttpClientBuilder.schemeRegistry = new SchemeRegistry();

		optimizedHttpClientBuilder.httpConnectionTimeout(HTTP_PARAMS_CONNECTION_TIMEOUT);
		optimizedHttpClientBuilder.httpSocketOperationTimeout(HTTP_PARAMS_CONNECTION_TIMEOUT);
		optimizedHttpClientBuilder.httpSocketBufferSize(HTTP_PARAMS_SOCKET_BUFFER_SIZE);

		optimizedHttpClientBuilder.httpPort(HTTP_PORT);
		// A null context, as passed by the no-argument newInstance, means TLS sessions are not
		// cached.
		optimizedHttpClientBuilder.httpsPort(HTTPS_PORT, context);

		return optimizedHttpClientBuilder;
	}

	public static OptimizedHttpClientBuilder newInstance()
	{
		return init(null);
	}
	
	public static OptimizedHttpClientBuilder newInstance(Context context)
	{
		return init(context);
	}

	public OptimizedHttpClientBuilder httpParam(String parameterName, Object parameterValue)
	{
		this.httpParams.setParameter(parameterName, parameterValue);
		return this;
	}

	public OptimizedHttpClientBuilder httpConnectionTimeout(int connectionTimeoutInMs)
	{
		HttpConnectionParams.setConnectionTimeout(this.httpParams, connectionTimeoutInMs);
		return this;
	}

	public OptimizedHttpClientBuilder httpSocketOperationTimeout(int soTimeoutInMs)
	{
		HttpConnectionParams.setSoTimeout(this.httpParams, soTimeoutInMs);
		return this;
	}

	public OptimizedHttpClientBuilder httpSocketBufferSize(int bufferSize)
	{
		HttpConnectionParams.setSocketBufferSize(this.httpParams, bufferSize);
		return this;
	}

	public OptimizedHttpClientBuilder httpPort(int port)
	{
		// Registering a scheme name again replaces the earlier entry, so a later call changes the
		// HTTP port.
		this.schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
		return this;

	}

	/**
	 * 注册并创建SSL socket
	 */
	public OptimizedHttpClientBuilder httpsPort(int port,Context context)
	{
		// The first argument is the TLS handshake timeout in milliseconds. With a context, an
		// SSLSessionCache lets later connections resume earlier sessions; without one, each
		// connection does a full handshake.
		SocketFactory socketFactory = SSLCertificateSocketFactory.getHttpSocketFactory(60 * 1000,
				context == null ? null : new SSLSessionCache(context));
		Scheme sch = new Scheme("https", socketFactory, port);
		this.schemeRegistry.register(sch);

		return this;

	}

	/**
	 * 注册并创建SSL socket
	 */
	public OptimizedHttpClientBuilder httpsPort(int port)
	{
		return httpsPort(port,null);
	}

	public HttpClient buildHttpClient()
	{
		// Uses the params and registry as they stand now, so setters called before this are
		// reflected in the client. The pooled, thread-safe manager lets one client serve requests
		// from several threads.
		ClientConnectionManager clicm = new ThreadSafeClientConnManager(this.httpParams, this.schemeRegistry);
		HttpClient hc = new DefaultHttpClient(clicm, this.httpParams);
		return hc;
	}
}
