/*
 * Keeps and prints each body sent to any path on loopback and always answers 204, even to a
 * request with wait=true, for which Discord returns the message.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Discord's webhook endpoint: listens on loopback, prints each body it is sent
 * and keeps it, and answers 204 as Discord does.
 */
public class WebhookReceiver implements AutoCloseable {

    private final HttpServer http;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public WebhookReceiver(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            System.out.println("[webhook] " + exchange.getRequestURI() + " " + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /**
     * java -cp paper-standin.jar standin.WebhookReceiver [port], 8089 when none is given.
     */
    public static void main(String[] args) throws IOException {
        WebhookReceiver receiver = new WebhookReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Webhook receiver on http://127.0.0.1:" + receiver.getPort() + "/");
    }
}
