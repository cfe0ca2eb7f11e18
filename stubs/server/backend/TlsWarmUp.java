// Part of the backend stand-in's test setup: surefire runs this listener before the first test.
// The JDK's TLS classes set up their curves once per JVM, through whichever provider comes first;
// once Robolectric has installed Conscrypt that fails, so the stand-in's TLS is set up before.
package backend;

import javax.net.ssl.SSLContext;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class TlsWarmUp extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        context.createSSLEngine();
    }
}
