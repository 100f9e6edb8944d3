// Stand-in for the app's backend, which cannot be had here: the config service, the file service
// and sign-in, on this machine. Run: java stubs/server/Server.java [port]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public class Server {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of("stubs/server/data");
        // The config service answers from the files that the file service serves.
        Map<String, String> api = Map.of("/api/config", "zmf/config.json", "/api/vip_packages", "zmf/vip_packages.json",
                "/api/constraint", "zmf/constraint.json", "/api/articles", "zmf/articles.json", "/api/apps", "config/apps.json");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = data.resolve(api.getOrDefault(path, path.substring(1)));
            int status = 200;
            byte[] body;
            if (path.startsWith("/login")) {
                // Sign-in is not rebuilt: it answers with the form fields it was sent.
                body = ("{\"signedIn\":true,\"form\":\"" + new String(exchange.getRequestBody().readAllBytes()) + "\"}").getBytes();
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5.digest(body)));
            } else {
                status = 404;
                body = "not found".getBytes();
            }
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }
}
