/*
 * Stand-in: the small HTTP server on loopback that the stand-ins of the app's servers share (the
 * real services can't be had here). Each service registers under the host the app names; the app
 * reaches it through com.sydania.news.network.ServerOverride, which start() sets, as
 * http://127.0.0.1:{port}/{host}/{path}. Services answer from the data files under stubs/data.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydania.news.network.ServerOverride;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One stand-in service. */
    public interface Service {
        void handle(Exchange exchange) throws IOException;
    }

    /** A request as a service sees it: the path after the host, the query, headers and body. */
    public static final class Exchange {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        private final HttpExchange exchange;

        Exchange(HttpExchange exchange, String host, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.host = host;
            this.path = path;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void setHeader(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        public void respond(int status, String contentType, byte[] content) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean empty = content == null || content.length == 0 || status == 304;
            exchange.sendResponseHeaders(status, empty ? -1 : content.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            }
            exchange.close();
        }

        public void respond(int status, String contentType, String content) throws IOException {
            respond(status, contentType, content == null ? null : content.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers the content with its ETag, or 304 when the request names that ETag already. */
        public void respondTagged(String contentType, byte[] content) throws IOException {
            String eTag = eTag(content);
            setHeader("ETag", eTag);
            if (eTag.equals(header("If-None-Match"))) {
                respond(304, null, (byte[]) null);
            } else {
                respond(200, contentType, content);
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Service> services = new ConcurrentHashMap<>();

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points the app's servers at it. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer standIn = new StandInServer(http);
        http.createContext("/", standIn::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.setProperty(ServerOverride.PROPERTY, standIn.baseUrl());
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public StandInServer register(String host, Service service) {
        services.put(host, service);
        return this;
    }

    public void stop() {
        System.clearProperty(ServerOverride.PROPERTY);
        server.stop(0);
    }

    /** The bytes of a data file under stubs/data. */
    public static byte[] data(String path) throws IOException {
        return Files.readAllBytes(new File(dataDirectory(), path).toPath());
    }

    /** The bytes of a data file under stubs/data, or null where there is none (or the path leaves it). */
    public static byte[] dataIfAny(String path) throws IOException {
        File file = new File(dataDirectory(), path);
        return path.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    private static File dataDirectory() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    /** A quoted SHA-1 of the content. */
    public static String eTag(byte[] content) {
        try {
            return "\"" + new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content)).toString(16) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(HttpExchange http) throws IOException {
        String rawPath = http.getRequestURI().getRawPath();
        int slash = rawPath.indexOf('/', 1);
        String host = slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash);
        String path = slash < 0 ? "/" : rawPath.substring(slash);
        Service service = services.get(host);
        try {
            Exchange exchange = new Exchange(http, host, URLDecoder.decode(path, "UTF-8"));
            if (service == null) {
                exchange.respond(404, "text/plain", "no stand-in for " + host);
            } else {
                service.handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            http.sendResponseHeaders(500, -1);
            http.close();
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
