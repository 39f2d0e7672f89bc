// Stand-in for the game's DRM licence server (not rebuilt): on 127.0.0.1, it refuses every licence
// request with HTTP 403. The feature config's DRM API points at it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class DrmServer
{
  public static HttpServer start() throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    server.start();
    return server;
  }
}
