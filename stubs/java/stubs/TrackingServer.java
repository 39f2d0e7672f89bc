package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local stand-in for the game's tracking servers (event upload, consent and global device id), on
 * 127.0.0.1. The feature config's tracking host and consent api point at it.
 * - POST /glot/binary: a GLOT binary stream; X-ETS-sha1 must be the SHA-1 of the body, and the
 *   header in front must hold the SHA-1 of the rest. Its events are decoded and kept.
 * - PUT /titan: Titan JSON, kept as text.
 * - GET /consent/USER: {"solsatra_tracking": true|false}, as set for that user (false if unset).
 * - GET /assign_global_id/?cid=..: {"gdid": "N"}, a new number each time, unless a status was
 *   queued with failNext (409 or 5xx).
 */
public class TrackingServer {

    private final HttpServer server;
    /** Each accepted GLOT event: its keys, with "data" as a map of the decoded values. */
    public final List<Map<String, Object>> glotEvents = Collections.synchronizedList(new ArrayList<>());
    /** The strings that arrived encrypted, decoded. */
    public final List<String> encryptedValues = Collections.synchronizedList(new ArrayList<>());
    public final List<String> titanBodies = Collections.synchronizedList(new ArrayList<>());
    public final List<String> gdidQueries = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Boolean> consent = Collections.synchronizedMap(new HashMap<>());
    public volatile int consentRequests = 0;
    public volatile int rejected = 0;
    /** Seconds that the server asks the client to wait before its next upload (X-ETS-delay). */
    public volatile int delay = 0;
    private final Deque<Integer> gdidFailures = new ArrayDeque<>();
    private long nextGdid = 1000;

    public TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/glot/binary", this::glot);
        server.createContext("/titan", exchange -> {
            titanBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "PUT".equals(exchange.getRequestMethod()) ? 200 : 405, "");
        });
        server.createContext("/consent/", exchange -> {
            consentRequests++;
            String user = exchange.getRequestURI().getPath().substring("/consent/".length());
            answer(exchange, 200, "{\"solsatra_tracking\": " + consent.getOrDefault(user, false) + "}");
        });
        server.createContext("/assign_global_id/", this::gdid);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next GDID requests answer these statuses, in order. */
    public synchronized void failNext(Integer... statuses) {
        Collections.addAll(gdidFailures, statuses);
    }

    private void gdid(HttpExchange exchange) throws IOException {
        gdidQueries.add(exchange.getRequestURI().getQuery());
        Integer failure;
        long gdid;
        synchronized (this) {
            failure = gdidFailures.poll();
            gdid = nextGdid++;
        }
        if (failure != null) answer(exchange, failure, "");
        else answer(exchange, 200, "{\"gdid\": \"" + gdid + "\"}");
    }

    private void glot(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !sha1(body, 0).equals(exchange.getRequestHeaders().getFirst("X-ETS-sha1")))
                throw new IOException("X-ETS-sha1 does not match the body");
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            if (in.readByte() != 1 || in.readInt() != 3) throw new IOException("no header");
            String inner = (String) value(in);
            int rest = body.length - in.available();
            if (!sha1(body, rest).equals(inner)) throw new IOException("header hash does not match");
            if (in.readByte() != 19) throw new IOException("no stream tag");
            Map<?, ?> payload = (Map<?, ?>) value(in);
            for (Object event : (List<?>) payload.get("events")) {
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) event;
                glotEvents.add(map);
            }
            answer(exchange, 200, "");
        } catch (IOException | RuntimeException e) {
            rejected++;
            answer(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    /** One value of the stream: a typed value, a map (tag 18) or an event (tag 2). */
    private Object value(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case 2: return value(in);
            case 4: return in.readInt();
            case 5: return in.readLong();
            case 6: return in.readFloat();
            case 7: return in.readDouble();
            case 8:
            case 9:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                byte[] key = "JavaGLOTv3".getBytes(StandardCharsets.US_ASCII);
                if (type == 8) return new String(bytes, StandardCharsets.UTF_8);
                for (int i = 0; i < bytes.length; i++) bytes[i] ^= key[i % key.length];
                encryptedValues.add(new String(bytes, StandardCharsets.UTF_8));
                return encryptedValues.get(encryptedValues.size() - 1);
            case 18:
                Map<String, Object> map = new LinkedHashMap<>();
                for (int n = in.readInt(); n > 0; n--) {
                    String name = (String) value(in);
                    if (name.equals("events")) {
                        List<Object> events = new ArrayList<>();
                        if (in.readByte() != 18) throw new IOException("events is no list");
                        for (int e = in.readInt(); e > 0; e--) events.add(value(in));
                        map.put(name, events);
                    } else {
                        map.put(name, value(in));
                    }
                }
                return map;
            default:
                throw new IOException("unknown type " + type);
        }
    }

    private static String sha1(byte[] data, int from) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, from, data.length - from);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("X-ETS-delay", String.valueOf(delay));
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
