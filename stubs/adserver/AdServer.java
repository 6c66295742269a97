/*
 * Stand-in for the app's ad server, which is not rebuilt: a small HTTP server on this machine.
 * A POST to /ad is answered with the reply held in the JSON file given at start; a GET under
 * /files/ is answered with that file from the folder given at start (the ad logo and the splash
 * image). It prints each request it gets.
 *
 * Usage: java stubs/adserver/AdServer.java PORT REPLY_JSON FILES_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path reply = Paths.get(args[1]);
        Path files = Paths.get(args[2]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            System.out.println("ad server: POST /ad " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(reply));
        });
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            boolean found = Files.isRegularFile(file);
            System.out.println("ad server: GET " + exchange.getRequestURI() + (found ? "" : " (not found)"));
            if (found) {
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("ad server: listening on http://127.0.0.1:" + port);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
