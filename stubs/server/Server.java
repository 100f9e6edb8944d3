// Stand-in for the app's backend, which cannot be had here: the config service, the file service
// and the sign-in endpoints, on this machine. Run: java stubs/server/Server.java [port] [data folder]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public class Server {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath();
        // The config service answers from the same files that the file service serves.
        Map<String, String> api = Map.of("/api/config", "zmf/config.json", "/api/vip_packages", "zmf/vip_packages.json",
                "/api/constraint", "zmf/constraint.json", "/api/articles", "zmf/articles.json", "/api/apps", "config/apps.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            byte[] body;
            if (path.startsWith("/login")) {
                // A plain stand-in sign-in: it answers with the form fields it was sent.
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = ("{\"signedIn\":true,\"form\":\"" + form + "\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = data.resolve(api.getOrDefault(path, path.substring(1)));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    try {
                        byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
                        exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ serving " + data);
    }
}
