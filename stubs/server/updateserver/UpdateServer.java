// Stand-in for the catalogue update web service that WebServiceRequest reads, which can't be had.
// A plain Java HTTP server on localhost: GET .../category/N, .../author/N, .../publisher/N,
// .../book/N and .../deleted/N answer {"<Result>": [records]} with the records of that kind in its
// data file whose RowVersion is above N. Data file: one record a line, "<kind> <JSON object>";
// lines starting with # are comments.
// Start: java stubs/server/updateserver/UpdateServer.java [port] [data file]
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    private static final Map<String, String> RESULTS = Map.of(
            "category", "UpdatedCategoriesResult",
            "author", "UpdatedAuthorsResult",
            "publisher", "UpdatedPublishersResult",
            "book", "UpdatedBooksResult",
            "deleted", "GetDeletedResult");
    private static final Pattern REQUEST = Pattern.compile(".*/(\\w+)/(\\d+)/?");
    private static final Pattern ROW_VERSION = Pattern.compile("\"RowVersion\"\\s*:\\s*(\\d+)");

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port, Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher request = REQUEST.matcher(exchange.getRequestURI().getPath());
            String result = request.matches() ? RESULTS.get(request.group(1)) : null;
            byte[] body = new byte[0];
            if (result != null) {
                String kind = request.group(1) + " ";
                long above = Long.parseLong(request.group(2));
                StringJoiner records = new StringJoiner(",", "{\"" + result + "\":[", "]}");
                for (String line : lines) {
                    Matcher version = ROW_VERSION.matcher(line);
                    if (line.startsWith(kind) && version.find() && Long.parseLong(version.group(1)) > above) {
                        records.add(line.substring(kind.length()).trim());
                    }
                }
                body = records.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(result != null ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalogue.txt");
        HttpServer server = start(port, data);
        System.out.println("Update service stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/winrest/update/");
    }
}
