// The stand-in for the categories server, which can't be had here: a small working replacement, JDK only.
// It serves the categories named in a plain text file (one name a line, its id the line number), 5 a page,
// and accepts one key. Start: java stubs/CategoryServer.java [port] [data file] [key]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryServer {
    static final int PAGE_SIZE = 5;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/categories.txt");
        String key = args.length > 2 ? args[2] : "app-key";
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/categories", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            int page;
            try {
                page = Integer.parseInt(query.get("page"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            String reply;
            if (!key.equals(query.get("key"))) {
                reply = reply("1", "-1", "The key is not accepted", "");
            } else if (page < 1) {
                reply = reply("0", "0", "The page must be a whole number from 1 up", "");
            } else {
                List<String> names = Files.readAllLines(file, StandardCharsets.UTF_8);
                StringBuilder data = new StringBuilder();
                long first = (page - 1L) * PAGE_SIZE;
                for (long i = first; i < Math.min(first + PAGE_SIZE, names.size()); i++) {
                    data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
                            .append("\",\"name\":").append(quote(names.get((int) i))).append('}');
                }
                reply = reply("1", "1", "", data.toString());
            }
            System.out.println(exchange.getRequestURI() + " -> " + reply);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + file + " on port " + port);
    }

    static String reply(String status, String statusCode, String message, String data) {
        return "{\"status\":\"" + status + "\",\"status_code\":\"" + statusCode + "\",\"message\":" + quote(message)
                + ",\"data\":[" + data + "]}";
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
