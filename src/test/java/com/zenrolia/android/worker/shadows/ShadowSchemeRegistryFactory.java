package com.zenrolia.android.worker.shadows;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On Android, `new DefaultHttpClient()` registers https with the platform's SSLSocketFactory. Here the client comes
 * from httpclient 4.5, whose default registry expects its own SSLSocketFactory, while Android's (from android-all)
 * wins on the class path. This shadow registers Android's factory the way the platform client does.
 */
@Implements(SchemeRegistryFactory.class)
public class ShadowSchemeRegistryFactory {
	@Implementation
	@SuppressWarnings("deprecation")
	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
