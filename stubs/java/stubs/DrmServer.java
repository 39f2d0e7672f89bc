// Stand-in for the game's DRM licence and subscription servers (not rebuilt), on 127.0.0.1. Both
// always refuse: a DRM licence request gets HTTP 403, and /subscription answers HTTP 200 with a
// body that is no RSA answer, which the subscription check reads as a refusal. The feature
// config's DRM and subscription APIs point at it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DrmServer
{
  /** On the given port of 127.0.0.1, or a free one for 0. */
  public static HttpServer start(int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    server.createContext("/subscription", exchange -> {
      byte[] body = "cmVmdXNlZA==".getBytes(StandardCharsets.US_ASCII);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(body);
      }
      exchange.close();
    });
    server.start();
    return server;
  }
}
