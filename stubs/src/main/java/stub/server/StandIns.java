package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Starts every stand-in server in this JVM with one call: one HTTP server on a free loopback port,
 * which the app reaches through the http.proxyHost/http.proxyPort settings (its URLs keep their host
 * names), and the push stand-in's TCP port. Each stand-in adds its own paths to the HTTP server.
 */
public final class StandIns {

    private static HttpServer http;

    private StandIns() {
    }

    /** Starts the stand-ins once and returns the HTTP port; later calls return the same port. */
    public static synchronized int start() {
        if (http != null) return http.getAddress().getPort();
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in HTTP server", e);
        }
        // stand-in: login
        LoginStandIn.install(http);

        // stand-in: app API
        ApiStandIn.install(http);

        // stand-in: push
        PushStandIn.start();

        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        http = null;
        // stand-in: push stop
        PushStandIn.stop();

    }
}
