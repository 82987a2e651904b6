// Stand-in (stubs/) for the Discord webhook and the Modrinth API: not those services.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

/**
 * One HTTP server on 127.0.0.1: each POST (a webhook) is handed to a consumer, and a GET (the
 * version list) is answered with one version whose version_number is the one given.
 * Run: java standin.WebStandIn PORT NEWEST_VERSION
 */
public final class WebStandIn {

    private WebStandIn() {}

    public static HttpServer start(int port, String newestVersion, Consumer<String> posted) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            if (exchange.getRequestMethod().equals("POST")) {
                posted.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                // Any GET, at any path, gets this one-entry list with only version_number, whereas
                // Modrinth's version list holds each version with many more fields.
                answer = ("[{\"version_number\":\"" + newestVersion + "\"}]").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(answer.length == 0 ? 204 : 200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), args[1], body -> System.out.println("[webhook] " + body));
        System.out.println("Web stand-in on http://127.0.0.1:" + http.getAddress().getPort() + "/ (newest version " + args[1] + ")");
    }
}
