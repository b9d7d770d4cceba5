// Stand-in for the event's servers, which can't be had here. One HTTP server on port 8000 answers for
// cf2-api.example and api.conference.example; an HTTPS one on 443 answers for the photo bucket
// s3.ap-northeast-2.amazonaws.com. stubs/hosts points those names at this machine
// (-Djdk.net.hosts.file) and the build's certificate is trusted through -Djavax.net.ssl.trustStore.
// It serves the data folder it is given:
//   event/<id>.json          GET /event/<id> (404 with {statusCode, error, message} when absent)
//   apps.json                the releases [{bundle, type, version, url}] that POST /device_info picks from
//   files/resource/<name>    GET /files/resource/<name>
//   example-bucket/...       GET https://s3.ap-northeast-2.amazonaws.com/example-bucket/...
// POST /m/event/<id>/resource/<name>/resource_views counts a view of that resource.
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EventServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static EventServer running;
    private static final Pattern RESOURCE_VIEWS = Pattern.compile("/m/event/([^/]+)/resource/([^/]+)/resource_views");

    /** The data folder served; a test may point it elsewhere. */
    public volatile File data;
    /** "METHOD path" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The fields of each device posted to /device_info. */
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> views = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /** Starts the servers once for this JVM, on the sample data of stubs/data. */
    public static synchronized EventServer get() throws Exception {
        if (running == null) {
            running = new EventServer();
            running.data = new File("stubs/data");
            running.start();
        }
        return running;
    }

    private void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 8000), 0);
        http.createContext("/", this::api);
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            sendFile(exchange);
        });
        https.start();
    }

    private void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        Matcher resourceViews = RESOURCE_VIEWS.matcher(path);

        if (method.equals("GET") && path.startsWith("/event/")) {
            File event = new File(data, "event/" + path.substring("/event/".length()) + ".json");
            if (event.isFile()) {
                send(exchange, 200, JSON, Files.readAllBytes(event.toPath()));
            } else {
                notFound(exchange, "No event " + path.substring("/event/".length()));
            }
        } else if (method.equals("POST") && path.equals("/device_info")) {
            Map<String, String> device = form(exchange);
            devices.add(device);
            Map<String, Object> answer = new LinkedHashMap<>(device);
            answer.put("apps", newestRelease(device.get("bundle"), device.get("type")));
            send(exchange, 200, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && resourceViews.matches()) {
            int count = views.merge(resourceViews.group(1) + "/" + resourceViews.group(2), 1, Integer::sum);
            send(exchange, 200, JSON, gson.toJson(Map.of("resourceId", resourceViews.group(2), "views", count)).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.startsWith("/files/resource/")) {
            sendFile(exchange);
        } else {
            notFound(exchange, "No route for " + method + " " + path);
        }
    }

    private Map<String, String> newestRelease(String bundle, String type) throws IOException {
        File apps = new File(data, "apps.json");
        if (!apps.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(apps.toPath()), StandardCharsets.UTF_8)) {
            List<Map<String, String>> releases = gson.fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
            return releases.stream()
                    .filter(release -> release.get("bundle").equals(bundle) && release.get("type").equals(type))
                    .max(Comparator.comparing(release -> Float.parseFloat(release.get("version"))))
                    .orElse(null);
        }
    }

    private Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return fields;
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        File file = new File(data, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            notFound(exchange, "No file " + exchange.getRequestURI().getPath());
        }
    }

    private void notFound(HttpExchange exchange, String message) throws IOException {
        Map<String, String> error = Map.of("statusCode", "404", "error", "Not Found", "message", message);
        send(exchange, 404, JSON, gson.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
