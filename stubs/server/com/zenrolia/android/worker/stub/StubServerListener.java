// Stand-in for the app's backend: starts it once per test JVM (surefire listener), outside any Robolectric sandbox.
package com.zenrolia.android.worker.stub;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the stand-in server on 127.0.0.1:80 (HTTP) and :443 (HTTPS, keystore from system property stub.keystore). */
public class StubServerListener extends RunListener {
	static StubServer server;

	@Override
	public void testRunStarted(Description d) throws Exception {
		if (server == null) {
			// One SunJSSE engine now, before Robolectric puts Conscrypt first among the providers: SunJSSE's
			// NamedGroup static init fails ("unhandled field class java.security.spec.ECFieldF2m") after that.
			StubServer.serverContext().createSSLEngine();
			server = StubServer.start(Integer.getInteger("stub.http.port", 80), Integer.getInteger("stub.https.port", 443));
			System.out.println("[stub] listening on http :" + server.httpPort() + " https :" + server.httpsPort());
		}
	}

	@Override
	public void testRunFinished(Result r) {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
