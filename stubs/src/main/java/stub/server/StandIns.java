package stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts every stand-in server in this JVM with one call: one HTTP server on a free loopback port,
 * which the app reaches through the http.proxyHost/http.proxyPort settings (its URLs keep their host
 * names), and the push stand-in's TCP port. Each stand-in adds its own paths to the HTTP server.
 * The API and login stand-ins are served over HTTPS too: an HTTPS server with a certificate made at
 * start for app.game.example and api.sdkhost.example (JDK keytool, a temporary key store), reached
 * through a small CONNECT proxy on its own port (the https.proxyHost/https.proxyPort settings);
 * clients trust it through {@link #trustingSocketFactory()}.
 */
public final class StandIns {

    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket tunnel;
    private static SSLContext serverContext;
    private static SSLSocketFactory trusting;
    private static final String STORE_PASSWORD = "stand-in";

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

        // stand-in: app API; both also over HTTPS behind the CONNECT proxy
        ApiStandIn.install(http);
        try {
            makeCertificate();
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            LoginStandIn.install(https);
            ApiStandIn.install(https);
            https.start();
            tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in HTTPS server", e);
        }
        startTunnel(tunnel, https.getAddress().getPort());

        // stand-in: push
        PushStandIn.start();

        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        http = null;
        https.stop(0);
        https = null;
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        // stand-in: push stop
        PushStandIn.stop();

    }

    /** The port of the CONNECT proxy in front of the HTTPS server (the https.proxyPort setting); 0 before start. */
    public static synchronized int tunnelPort() {
        return tunnel == null ? 0 : tunnel.getLocalPort();
    }

    /** A socket factory that trusts the stand-ins' certificate, for HttpsURLConnection; null before start. */
    public static synchronized SSLSocketFactory trustingSocketFactory() {
        return trusting;
    }

    /** Makes a key pair and certificate for the API hosts with keytool, once a JVM. */
    private static void makeCertificate() throws Exception {
        if (serverContext != null) return;
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File store = new File(dir, "standin.p12");
        store.deleteOnExit();
        dir.deleteOnExit();
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=app.game.example",
                "-ext", "SAN=dns:app.game.example,dns:api.sdkhost.example", "-storetype", "PKCS12",
                "-keystore", store.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        String out = new String(ApiStandIn.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // The JDK's own provider, whatever other provider a host installs first.
        serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        trusting = client.getSocketFactory();
    }

    /** Answers each CONNECT with 200, then passes the bytes both ways to the HTTPS server. */
    private static void startTunnel(final ServerSocket server, final int target) {
        Thread accept = new Thread("stand-in CONNECT proxy") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        String head = readHead(client.getInputStream());
                        if (!head.startsWith("CONNECT ")) {
                            client.getOutputStream().write("HTTP/1.1 405 CONNECT only\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                            client.close();
                            continue;
                        }
                        Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), target);
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        pipe(client, upstream);
                        pipe(upstream, client);
                    } catch (IOException e) {
                        // closed by stop, or a client gone
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) >= 0; ) {
            b.append((char) c);
            if (b.length() >= 4 && b.substring(b.length() - 4).equals("\r\n\r\n")) break;
        }
        return b.toString();
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread("stand-in CONNECT pipe") {
            @Override
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) >= 0; ) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // one side closed
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
