/*
 * Stand-in for the auto-update server that android2d.AutoUpdate asks (its URL-UPDATE app property
 * points here), on 127.0.0.1:
 * - POST /check answers "[VERSION_AVAILABLE]=<version>[DOWNLOAD_URL]=<link to /apk>"; any other
 *   method gets an "Error" answer;
 * - GET /version is the wrapper's version check (update.VersionCheckTask): it answers
 *   "[VERSION_AVAILABLE]=<version>[WRAPPER_VERSION_AVAILABLE]=[DOWNLOAD_URL]=<link to /apk>", with
 *   "X-Mandatory: 1" when the query asks for mandatory=1; without its x-gl-d key, an "Error" answer;
 * - /apk serves a small APK with its size (Content-Length);
 * - any other path is a 404, the failing download.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AutoUpdateServer {
    private final HttpServer server;
    /** The APK that /apk serves. */
    public final byte[] apk;

    /** Starts on a free port; the check offers the given version. */
    public AutoUpdateServer(String version) throws IOException {
        apk = buildApk();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/check"))
                answer(exchange, 200, ("POST".equals(exchange.getRequestMethod())
                        ? "[VERSION_AVAILABLE]=" + version + "[DOWNLOAD_URL]=" + url("/apk")
                        : "Error: the check is a POST").getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/version") && exchange.getRequestHeaders().getFirst("x-gl-d") != null) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                if (query.contains("mandatory=1"))
                    exchange.getResponseHeaders().add("X-Mandatory", "1");
                answer(exchange, 200, ("[VERSION_AVAILABLE]=" + version + "[WRAPPER_VERSION_AVAILABLE]=[DOWNLOAD_URL]="
                        + url("/apk")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk"))
                answer(exchange, 200, apk);
            else
                answer(exchange, 404, "Error: not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** A zip, as an APK is, of some 40 kB: big enough to be read in several pieces. */
    private static byte[] buildApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.solsatra.android.GloftAN2P\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            byte[] data = new byte[40000];
            new Random(8).nextBytes(data);
            zip.write(data);
        }
        return bytes.toByteArray();
    }
}
