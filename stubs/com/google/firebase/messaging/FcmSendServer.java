// Stand-in for the FCM legacy send endpoint (https://fcm.googleapis.com/fcm/send, not reachable
// here): a tiny HTTP server on 127.0.0.1 that accepts POST /fcm/send, answers with a success
// result and keeps every body it received.
package com.google.firebase.messaging;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FcmSendServer {

    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private volatile boolean print;

    private FcmSendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                // The body is kept as received, with no check of the Authorization header or the
                // JSON, whereas the FCM legacy endpoint answers 401 without a valid server key and
                // 400 for a malformed JSON body.
                String body = read(exchange.getRequestBody());
                synchronized (bodies) {
                    bodies.add(body);
                }
                if (print) {
                    System.out.println(body);
                }
                long now = System.currentTimeMillis();
                // The answer always reports one success and one result, whatever the body names,
                // whereas FCM gives one result per registration token and failures for tokens it
                // does not know.
                byte[] answer = ("{\"multicast_id\":" + now + ",\"success\":1,\"failure\":0,"
                        + "\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:" + now + "%stub\"}]}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    /** Starts a server on port (0: any free port). */
    public static FcmSendServer start(int port) throws IOException {
        return new FcmSendServer(port);
    }

    /** e.g. http://127.0.0.1:8089/fcm/send */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    /** The raw bodies received so far, oldest first. */
    public List<String> received() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs on port args[0] (default 8089) until killed, printing its URL and every body. */
    public static void main(String[] args) throws IOException {
        FcmSendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.print = true;
        System.out.println(server.url());
    }
}
