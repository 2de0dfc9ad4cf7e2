// Stand-in for the phone operator's billing gateway, which is not rebuilt. OrderCanvas sends its
// two activation requests (one to the operator's proxy address, one to the gateway's host name)
// through the JVM's http.proxyHost/http.proxyPort, which point here. Every request is answered as
// the gateway does: a body line "status=<code>\r\n". The code is 115 (not ordered) unless a test's
// own call to setStatus sets another one, such as 1300 (paid).
// Start beside the game: java stubs/gateway/BillingGateway.java 8080
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BillingGateway {

    private final HttpServer server;
    private volatile int status = 115;
    private volatile int requests = 0;

    public BillingGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests++;
        byte[] body = ("status=" + status + "\r\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void setStatus(int code) {
        status = code;
    }

    public int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BillingGateway(port);
        System.out.println("billing gateway stand-in on 127.0.0.1:" + port + ", answering status=115");
    }
}
