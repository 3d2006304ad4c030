// Stand-in for the time zone web API that AddCountryActivity downloads its zone list from (these
// machines cannot reach it): a small HTTP server answering GET /v2/list-time-zone with the same
// JSON shape, computed at each request from the machine's own time zone data (Debian's tzdata:
// /usr/share/zoneinfo/zone.tab and iso3166.tab) and java.time.
// Run on its own: java -cp target/classes timezoneapi.TimeZoneApiServer [port]
package timezoneapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeZoneApiServer {

    private static final Path ZONEINFO = Paths.get("/usr/share/zoneinfo");

    /** Starts the server on 127.0.0.1 and the given port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/list-time-zone", exchange -> {
            byte[] body = listTimeZones().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** {"status":"OK","message":"","zones":[{countryCode, countryName, zoneName, gmtOffset, timestamp}…]} */
    static String listTimeZones() throws IOException {
        Map<String, String> countries = new HashMap<>();
        for (String[] row : rows("iso3166.tab")) {
            countries.put(row[0], row[1]);
        }

        Instant now = Instant.now();
        StringBuilder json = new StringBuilder("{\"status\":\"OK\",\"message\":\"\",\"zones\":[");
        String separator = "";
        for (String[] row : rows("zone.tab")) {
            int offset;
            try {
                offset = ZoneId.of(row[2]).getRules().getOffset(now).getTotalSeconds();
            } catch (DateTimeException e) {
                continue;
            }
            json.append(separator)
                    .append("{\"countryCode\":").append(quote(row[0]))
                    .append(",\"countryName\":").append(quote(countries.getOrDefault(row[0], row[0])))
                    .append(",\"zoneName\":").append(quote(row[2]))
                    .append(",\"gmtOffset\":").append(offset)
                    .append(",\"timestamp\":").append(now.getEpochSecond() + offset)
                    .append('}');
            separator = ",";
        }
        return json.append("]}").toString();
    }

    private static Iterable<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(ZONEINFO.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Time zone API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
